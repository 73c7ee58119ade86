// Stand-in for the second interstitial ad path of an obfuscated ad library (not served here):
// its interstitial is never ready.
package b.e.e;

public class l0 {

    public static boolean a() {
        return false;
    }
}
