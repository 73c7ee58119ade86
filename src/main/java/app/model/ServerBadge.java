/*
 * Ties each supported country code to its flag drawable and offers a lookup from code strings that
 * ignores case.
 */
package app.model;

import com.ixlenia.fishvpn.R;

/**
 * The flag of each country code the server data names.
 */
public enum ServerBadge {
    US(R.drawable.flag_us),
    DE(R.drawable.flag_de),
    IN(R.drawable.flag_in),
    GB(R.drawable.flag_gb),
    JP(R.drawable.flag_jp),
    SG(R.drawable.flag_sg),
    FR(R.drawable.flag_fr),
    NL(R.drawable.flag_nl),
    CA(R.drawable.flag_ca);

    public final int flagResId;

    ServerBadge(int flagResId) {
        this.flagResId = flagResId;
    }

    /**
     * The badge of a country code, in any case, or null for a code without an entry.
     */
    public static ServerBadge fromCountryCode(String countryCode) {
        // A linear scan over the constants: de finds DE, and because equalsIgnoreCase is false for
        // null, a null code also gives null.
        for (ServerBadge badge : values()) {
            if (badge.name().equalsIgnoreCase(countryCode)) {
                return badge;
            }
        }
        return null;
    }
}
