/*
 * Tests the split app list of AppManagerActivity against packages installed in Robolectric's
 * package manager. open() polls until the background load has filled the not-proxied fragment and
 * closed the progress dialog. Tests then find rows by package and click inside views built by
 * row(). Proxy choices are checked twice: through the uid string under "Proxyed" in the default
 * preferences, and through AppManagerActivityFragment.getProxiedPackages.
 */
package com.ixlenia.fishvpn.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import app.cache.FileCache;
import app.cache.PrefsHelper;
import app.model.AppInfo;
import app.ui.adapter.AppListAdapter;

import com.ixlenia.fishvpn.R;
import com.ixlenia.fishvpn.logic.AppManagerActivityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        // The label drops the first four characters, so "com.one" shows as "one". That is why the
        // test expects the name "two".
        info.applicationInfo.nonLocalizedLabel = pkg.substring(4);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    AppManagerActivity open() throws InterruptedException {
        // Cleared so no icon cached by an earlier test is read back instead of the package
        // manager's icon.
        FileCache.instances.clear();
        AppManagerActivity a = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // At most 100 rounds of 50 ms, about five seconds. The loop stops once the dialog is gone
        // and the unproxied list has been set.
        for (int i = 0; i < 100 && (a.progressDialog.isShowing() || a.unProxiedFragment.apps == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more sleep and idle lets work posted at the end of loading reach the adapters before
        // assertions run.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static View row(AppListAdapter adapter, String pkg) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView inflates a new row each time, so clicks land on a
            // fresh row bound to that item. A package that is not in the adapter gives null.
            if (((AppInfo) adapter.getItem(i)).getPackageName().equals(pkg)) return adapter.getView(i, null, null);
        }
        return null;
    }

    String proxyed() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("Proxyed", null);
    }

    @Test
    public void listsAppsInTheirTabsAndSavesTicksAndTaps() throws Exception {
        // The uids give "Proxyed" its values: each proxied uid followed by "|".
        install("com.one", 10050);
        install("com.two", 10061);
        AppInfo saved = new AppInfo();
        saved.setPackageName("com.two");
        saved.setProxied(true);
        saved.setSmartApp(true);
        // A saved proxied entry puts com.two in the selected tab only; the assertions below check
        // it is absent from the all-apps adapter.
        PrefsHelper.saveAppList(app, new ArrayList<>(Arrays.asList(saved)));

        AppManagerActivity a = open();
        // The proxied tab is shown first, and the not-proxied list is hidden until its tab is
        // picked.
        assertEquals(View.VISIBLE, a.proxiedFragment.listView.getVisibility());
        assertEquals(View.GONE, a.unProxiedFragment.listView.getVisibility());
        assertEquals(1, a.selectedAppsAdapter.getCount());
        assertEquals("two", ((AppInfo) a.selectedAppsAdapter.getItem(0)).getName());
        assertNotNull(row(a.allAppsAdapter, "com.one"));
        assertNull(row(a.allAppsAdapter, "com.two"));
        ((RadioButton) a.findViewById(R.id.tab_not_proxied)).performClick();
        // Switching tabs swaps which fragment list the activity's listView refers to.
        assertSame(a.unProxiedFragment.listView, a.listView);
        assertEquals(View.GONE, a.proxiedFragment.listView.getVisibility());

        ((CheckBox) row(a.allAppsAdapter, "com.one").findViewById(R.id.app_switch)).performClick();
        // Ticking com.one adds its uid ahead of the saved one, so "Proxyed" becomes
        // "10050|10061|". The package list follows the same order.
        assertEquals("10050|10061|", proxyed());
        assertEquals(Arrays.asList("com.one", "com.two"),
                Arrays.asList(AppManagerActivityFragment.getProxiedPackages(app)));

        // Tapping the text of a selected-tab row unproxies that app, leaving "10050|".
        row(a.selectedAppsAdapter, "com.two").findViewById(R.id.app_item_text).performClick();
        assertEquals("10050|", proxyed());
        assertEquals(Arrays.asList("com.one"), Arrays.asList(AppManagerActivityFragment.getProxiedPackages(app)));
    }

    @Test
    public void iconIsCachedOnFirstShowAndReadBackAfter() throws Exception {
        install("com.one", 10050);
        // The first icon is 7 pixels wide; the replacement below is 9 wide, so the width tells
        // which one the row drew.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.one",
                new BitmapDrawable(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)));
        AppManagerActivity a = open();
        // Building the row is what writes the icon bytes into FileCache, keyed by package name.
        row(a.allAppsAdapter, "com.one");
        assertNotNull(FileCache.getInstance(app).getBytes("com.one"));

        // The package manager now has another icon: the row still shows the cached one.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.one",
                new BitmapDrawable(Bitmap.createBitmap(9, 5, Bitmap.Config.ARGB_8888)));
        ImageView icon = row(a.allAppsAdapter, "com.one").findViewById(R.id.app_icon);
        // An intrinsic width of 7 proves the second row decoded the cached bytes instead of asking
        // the package manager again.
        assertEquals(7, icon.getDrawable().getIntrinsicWidth());
    }
}
