/*
 * Lists the apps whose smart flag is false. Unlike the proxied list, filtering and adapter
 * creation happen in onCreateView, so every new view is built from the current apps. updateApps
 * always stores the new list; when attached it refilters and redraws on the UI thread, using the
 * listView and adapter from onCreateView.
 */
package com.ixlenia.fishvpn.logic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixlenia.fishvpn.R;

import app.model.AppInfo;
import app.ui.adapter.AppListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UnProxiedAppManagerActivityFragment extends AppManagerActivityFragment {

    public List<AppInfo> unproxiedApps = new ArrayList<>();

    @SuppressLint("ValidFragment")
    public UnProxiedAppManagerActivityFragment(List<AppInfo> apps) {
        this.apps = apps;
    }

    public void updateApps(List<AppInfo> apps) {
        this.apps = apps;
        // Before an activity is attached, the stored list is filtered when onCreateView next runs.
        if(getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unproxiedApps = filterSmartApps(false);
                adapter.setApps(unproxiedApps);
                listView.invalidateViews();
                listView.refreshDrawableState();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_app_manager_1, container, false);

        listView = rootView.findViewById(R.id.listView);
        unproxiedApps = filterSmartApps(false);
        adapter = new AppListAdapter(getContext(), unproxiedApps, this, this);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Leaves apps null until updateApps sets it; filtering then yields an empty list.
     */
    public UnProxiedAppManagerActivityFragment() {
    }
}
