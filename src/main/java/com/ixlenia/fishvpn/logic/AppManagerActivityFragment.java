/*
 * Base for fragments that list apps with proxy checkboxes; subclasses create listView and adapter
 * and fill apps. A checkbox change or a row click updates the tagged AppInfo's proxied flag, then
 * saveProxied stores the proxied uids and the whole list, which getProxiedPackages reads back
 * statically. filterSmartApps picks the apps with one smart flag value and saves once on first
 * use.
 */
package com.ixlenia.fishvpn.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.model.AppInfo;
import app.ui.adapter.AppListAdapter;
import app.cache.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AppManagerActivityFragment extends Fragment
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public ListView listView;
    public AppListAdapter adapter;
    public List<AppInfo> apps;


    /**
     * Package names of saved apps marked proxied, in saved order; an empty array when none is.
     */
    public static String[] getProxiedPackages(Context context) {
        List<AppInfo> appInfos = PrefsHelper.loadAppList(context);

        ArrayList<String> packages = new ArrayList<>();
        for (AppInfo app : appInfos) {
            if(app.isProxied()) {
                packages.add(app.getPackageName());
            }
        }
        String[] result = new String[packages.size()];
        packages.toArray(result);
        return result;
    }

    public List<AppInfo> filterSmartApps(boolean showSmartApps) {
        Context context = getContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // An empty marker means this has not run before: the current state is saved once and the
        // marker written, so later calls skip this.
        String firstInSmartApp = pref.getString("firstInSmartApp1", "");
        if(firstInSmartApp.isEmpty()) {
            saveProxied(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("firstInSmartApp1", "already set smart app");
            editor.apply();
        }

        List<AppInfo> smartApps = new ArrayList<>();
        if(apps != null && apps.size() > 0) {
            for (AppInfo app : apps) {
                if(app.isSmartApp() == showSmartApps) {
                    smartApps.add(app);
                }
            }
        }
        return smartApps;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Expects the checkbox tag to be the row's AppInfo; the save runs even when the tag is
        // null.
        AppInfo info = (AppInfo) buttonView.getTag();
        if (info != null) {
            info.setProxied(isChecked);
        }
        saveProxied(getContext());
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag is a CheckBox whose own tag is the AppInfo; the flag flips and
        // the box is set to match it.
        CheckBox box = (CheckBox) v.getTag();
        AppInfo info = (AppInfo) box.getTag();
        if (info != null) {
            info.setProxied(!info.isProxied());
            box.setChecked(info.isProxied());
        }
        saveProxied(getContext());
    }

    public final void saveProxied(Context context) {
        if(apps == null) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Example: proxied uids 10050 and 10072 give "10050|10072|", with a trailing separator;
        // none gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (AppInfo app : apps) {
            if (app.isProxied()) {
                sb.append(Integer.toString(app.getUid()));
                sb.append("|");
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Proxyed", sb.toString());
        editor.apply();

        PrefsHelper.saveAppList(context, apps);
    }
}
