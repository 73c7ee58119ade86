// Stand-in for the second interstitial ad path of an obfuscated ad library (not served here):
// showing does nothing.
package b.e.e;

public class m0 {

    public void u() {
    }

    public static class c_2 {
        public static final m0 a = new m0();
    }
}
