/*
 * Completes an app-list load on an AppManagerActivity. With refresh set, it reloads the saved app
 * list from preferences into both the all-apps and selected-apps adapters; otherwise it attaches
 * the given adapter to the activity's list view. In both cases it then closes the activity's
 * progress dialog if one is showing.
 */
package app.ui;

import app.cache.PrefsHelper;
import app.model.AppInfo;

import com.ixlenia.fishvpn.ui.AppManagerActivity;
import app.ui.adapter.AppListAdapter;

import java.util.List;

public class AppListUpdateTask implements Runnable {

    public final AppManagerActivity activity;
    /**
     * Chooses the branch in run(); when true, the adapter field is not used.
     */
    public final boolean refresh;
    public final AppListAdapter adapter;

    public AppListUpdateTask(AppManagerActivity activity, boolean refresh, AppListAdapter adapter) {
        this.activity = activity;
        this.refresh = refresh;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (refresh) {
            List<AppInfo> allApps = PrefsHelper.loadAppList(activity.getApplicationContext());
            // Both adapters receive the same list instance that was loaded from preferences.
            activity.allAppsAdapter.setApps(allApps);
            activity.selectedAppsAdapter.setApps(allApps);
        } else {
            activity.listView.setAdapter(adapter);
        }
        // The null check allows for no dialog; an IllegalArgumentException from dismiss() is swallowed
        // so it cannot escape run().
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            try {
                activity.progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
