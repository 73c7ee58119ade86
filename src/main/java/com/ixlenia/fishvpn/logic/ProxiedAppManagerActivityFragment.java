/*
 * Lists the apps whose smart flag is true. onCreate filters apps and builds the adapter, and
 * onCreateView attaches it to listView, so both exist before updateApps' runnable uses them.
 * updateApps always stores the new list but refreshes only when attached to an activity, posting
 * the refilter and redraw to the UI thread.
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

public class ProxiedAppManagerActivityFragment extends AppManagerActivityFragment {
    public List<AppInfo> proxiedApps = new ArrayList<>();

    @SuppressLint("ValidFragment")
    public ProxiedAppManagerActivityFragment(List<AppInfo> apps) {
        this.apps = apps;
    }

    public void updateApps(List<AppInfo> apps) {
        this.apps = apps;
        // Without an activity the list is only stored; the next onCreate filters it.
        if(getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                proxiedApps = filterSmartApps(true);
                adapter.setApps(proxiedApps);
                listView.invalidateViews();
                listView.refreshDrawableState();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxiedApps = filterSmartApps(true);
        adapter = new AppListAdapter(getContext(), proxiedApps, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_app_manager, container, false);

        listView = rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public ProxiedAppManagerActivityFragment() {
    }
}
