package app.util;

import app.common.CommonUtils;

public final class AdsConfig {
    public static AdsConfig instance;
    public String splashId;
    public boolean splashShowFlag;

    public String connectId;
    public boolean connectShowFlag;
    public boolean connectReloadFlag;

    public String nativeId;
    public boolean nativeShowFlag;

    public static synchronized AdsConfig getInstance() {
        if (instance == null) {
            instance = new AdsConfig();
        }
        return instance;
    }

    @Override
    public String toString() {
        final StringBuilder sb = CommonUtils.newBuilderWith("AdsConfigDomain{splashId='");
        CommonUtils.appendWithChar(sb, splashId, '\'', ", splashShowFlag=");
        sb.append(splashShowFlag);
        sb.append(", connectId='");
        CommonUtils.appendWithChar(sb, connectId, '\'', ", connectShowFlag=");
        sb.append(connectShowFlag);
        sb.append(", connectReloadFlog=");
        sb.append(connectReloadFlag);
        sb.append(", nativeId='");
        CommonUtils.appendWithChar(sb, nativeId, '\'', ", nativeShowFlag=");
        sb.append(nativeShowFlag);
        sb.append('}');
        return sb.toString();
    }
}
