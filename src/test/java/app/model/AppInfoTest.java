/*
 * Checks that AppInfo's equals and hashCode cover uid, name, package name and the proxied and
 * smart-app flags. Identical values give equal objects with equal hashes, and changing any one
 * field breaks both.
 */
package app.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class AppInfoTest {
    static AppInfo info(int uid, String name, String pkg, boolean proxied, boolean smart) {
        AppInfo a = new AppInfo();
        a.setUid(uid);
        a.setName(name);
        a.setPackageName(pkg);
        a.setProxied(proxied);
        a.setSmartApp(smart);
        return a;
    }

    @Test
    public void equalsAndHashCodeAgreeOnAllFiveFields() {
        AppInfo a = info(10050, "One", "com.one", true, false);
        assertEquals(a, info(10050, "One", "com.one", true, false));
        assertEquals(a.hashCode(), info(10050, "One", "com.one", true, false).hashCode());
        for (AppInfo other : new AppInfo[]{info(10061, "One", "com.one", true, false),
                info(10050, "Two", "com.one", true, false), info(10050, "One", "com.two", true, false),
                info(10050, "One", "com.one", false, false), info(10050, "One", "com.one", true, true)}) {
            assertNotEquals(a, other);
            // The test also demands different hashes for these particular values, which is
            // stricter than the hashCode contract.
            assertNotEquals(a.hashCode(), other.hashCode());
        }
        // Two default instances, with no fields set, still compare equal.
        assertEquals(new AppInfo(), new AppInfo());
        assertNotEquals(new AppInfo(), info(0, "One", "com.one", false, false));
    }
}
