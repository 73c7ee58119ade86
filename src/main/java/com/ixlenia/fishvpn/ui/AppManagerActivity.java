/*
 * Lets the user choose which installed apps go through the tunnel. onCreate connects the two
 * fragments from the layout with the tab group. A worker thread then builds the app list from
 * PackageManager merged with the saved flags, saves it and hands it to the UI. Only one fragment's
 * list is visible at a time, and onCheckedChanged swaps which one that is.
 */
package com.ixlenia.fishvpn.ui;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlenia.fishvpn.R;
import com.ixlenia.fishvpn.logic.ProxiedAppManagerActivityFragment;
import com.ixlenia.fishvpn.logic.UnProxiedAppManagerActivityFragment;

import app.cache.PrefsHelper;
import app.model.AppInfo;
import app.ui.AppListUpdateTask;
import app.ui.adapter.AppListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-app proxy screen. The two tab fragments come from the layout; the tabs show one fragment's
 * ListView at a time. selectedAppsAdapter and allAppsAdapter are the Proxied and Not proxied
 * fragments' adapters, and listView is the ListView of the tab on screen.
 */
public class AppManagerActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    public ProxiedAppManagerActivityFragment proxiedFragment;
    public UnProxiedAppManagerActivityFragment unProxiedFragment;
    public ListView listView;
    public AppListAdapter allAppsAdapter;
    public AppListAdapter selectedAppsAdapter;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments declared in the layout have their views and adapters once it is inflated.
        setContentView(R.layout.activity_app_manager);
        // findFragmentById finds them because setContentView has already created the layout's
        // fragments.
        proxiedFragment = (ProxiedAppManagerActivityFragment) getSupportFragmentManager().findFragmentById(R.id.proxied_tab);
        unProxiedFragment = (UnProxiedAppManagerActivityFragment) getSupportFragmentManager().findFragmentById(R.id.not_proxied_tab);
        selectedAppsAdapter = proxiedFragment.adapter;
        allAppsAdapter = unProxiedFragment.adapter;
        // Starts on the Not proxied list, so the first onCheckedChanged call below has a list to
        // hide.
        listView = unProxiedFragment.listView;
        RadioGroup tabs = findViewById(R.id.tabs);
        // Applied once by hand because the listener only fires on later changes.
        onCheckedChanged(tabs, tabs.getCheckedRadioButtonId());
        tabs.setOnCheckedChangeListener(this);

        // Shown before the thread starts; ProgressDialog.show makes a dialog that cannot be
        // cancelled, so the user cannot act on the still empty lists.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading_apps));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Querying PackageManager and loading every label can be slow, which is why this
                // runs off the main thread.
                List<AppInfo> apps = loadInstalledApps();
                // Saved before the UI receives it, so the next merge in loadInstalledApps starts
                // from these flags.
                PrefsHelper.saveAppList(AppManagerActivity.this, apps);
                // The task refreshes both adapters with the whole list and closes the dialog; the
                // fragments' filtered lists are posted right behind it and replace it.
                runOnUiThread(new AppListUpdateTask(AppManagerActivity.this, true, null));
                proxiedFragment.updateApps(apps);
                unProxiedFragment.updateApps(apps);
            }
        }).start();
    }

    /**
     * Hides the ListView on screen and shows the checked tab's.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The old list is hidden first; if the same tab stays checked, both lines hit one view and
        // it ends up visible.
        listView.setVisibility(View.GONE);
        listView = checkedId == R.id.tab_proxied ? proxiedFragment.listView : unProxiedFragment.listView;
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * One AppInfo per installed app. proxied and isSmartApp are taken from the saved list; an app
     * not saved before is neither, so its isSmartApp equals its proxied.
     */
    public List<AppInfo> loadInstalledApps() {
        List<AppInfo> saved = PrefsHelper.loadAppList(this);
        PackageManager pm = getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        // Flag 0 returns every installed application without extra metadata.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            AppInfo app = new AppInfo();
            app.setUid(info.uid);
            app.setName(info.loadLabel(pm).toString());
            app.setPackageName(info.packageName);
            // The loop has no break, so a package saved twice takes its flags from the last entry;
            // with n installed and m saved apps the merge makes n × m comparisons.
            for (AppInfo old : saved) {
                if (info.packageName.equals(old.getPackageName())) {
                    app.setProxied(old.isProxied());
                    app.setSmartApp(old.isSmartApp());
                }
            }
            apps.add(app);
        }
        return apps;
    }
}
