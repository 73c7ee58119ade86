/*
 * Holds one process-wide ad configuration: unit ids and show flags for the splash, connect and
 * native placements. It has a lazily created shared instance and a readable text form.
 */
package app.util;


public final class AdsConfig {
    /**
     * The field is public and non-final, so code can read or replace it without going through
     * getInstance.
     */
    public static AdsConfig instance;
    public String splashId;
    public boolean splashShowFlag;

    public String connectId;
    public boolean connectShowFlag;
    public boolean connectReloadFlag;

    public String nativeId;
    public boolean nativeShowFlag;

    /**
     * The method is synchronized, so concurrent first callers cannot each create their own
     * instance.
     */
    public static synchronized AdsConfig getInstance() {
        if (instance == null) {
            instance = new AdsConfig();
        }
        return instance;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdsConfigDomain{splashId='");
        sb.append(splashId).append('\'').append(", splashShowFlag=");
        sb.append(splashShowFlag);
        sb.append(", connectId='");
        sb.append(connectId).append('\'').append(", connectShowFlag=");
        sb.append(connectShowFlag);
        sb.append(", connectReloadFlog=");
        sb.append(connectReloadFlag);
        sb.append(", nativeId='");
        sb.append(nativeId).append('\'').append(", nativeShowFlag=");
        sb.append(nativeShowFlag);
        sb.append('}');
        return sb.toString();
    }
}
