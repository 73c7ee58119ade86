/*
 * Backs a list of installed apps, where each row shows the app's name, its icon and a checkbox
 * that mirrors whether the app is proxied. Rows are drawn from shownItems, a copy of apps that
 * setApps rebuilds. Icons are read from the shared FileCache as PNG bytes keyed by package name.
 * When an icon is absent or won't decode, it is fetched from PackageManager and written back to
 * the cache.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AppInfo;
import app.model.ItemViewHolder;
import app.cache.FileCache;

import com.ixlenia.fishvpn.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

    public final Context context;
    public final PackageManager packageManager;
    public final FileCache iconCache;

    public List<AppInfo> apps;
    /**
     * Items actually displayed; since it starts as a copy, later additions or removals on the
     * passed list show only after setApps.
     */
    public List<AppInfo> shownItems = new ArrayList<>();

    public View.OnClickListener clickListener;
    public CompoundButton.OnCheckedChangeListener checkListener;

    public AppListAdapter(Context context, List<AppInfo> apps, CompoundButton.OnCheckedChangeListener checkedChangeListener, View.OnClickListener clickListener) {
        this.context = context;
        this.apps = apps;
        this.shownItems.addAll(this.apps);
        this.checkListener = checkedChangeListener;
        this.clickListener = clickListener;
        packageManager = context.getPackageManager();
        iconCache = FileCache.getInstance(context);
    }

    /**
     * Replaces the source list, refills shownItems from it and asks the list view to redraw; the
     * list must not be null because addAll reads it.
     */
    public void setApps(List<AppInfo> list) {
        if (shownItems != null)
            shownItems.clear();
        else shownItems = new ArrayList<>();
        apps = list;
        shownItems.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (shownItems != null && !shownItems.isEmpty()) {
            return shownItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            return shownItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            // An out-of-range position falls back to the first item, or to null when the list is
            // empty, instead of throwing.
            return shownItems.size() > 0 ? shownItems.get(0) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        final AppInfo app = shownItems.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.app_item, null);
            TextView textView = convertView.findViewById(R.id.app_item_text);
            CheckBox checkBox = convertView.findViewById(R.id.app_switch);
            ImageView imageView = convertView.findViewById(R.id.app_icon);
            holder = new ItemViewHolder(checkBox, textView, imageView);
            // Listeners are attached only when a row is first inflated; recycled rows keep them,
            // and only their text, icon and tags are refreshed below.
            holder.textView.setOnClickListener(clickListener);
            holder.checkBox.setOnCheckedChangeListener(checkListener);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.textView.setText(app.getName());
        Drawable icon = null;
        String packageName = app.getPackageName();
        try {
            // getBytes also refreshes the entry's access time, and an expired entry is deleted and
            // yields null, so the icon is then fetched again.
            if (iconCache.getBytes(packageName) != null) {
                byte[] bitmapBytes = iconCache.getBytes(packageName);
                // An empty entry, or bytes that don't decode, leave icon null, so the system icon
                // is loaded and cached in place of it.
                Bitmap bitmap = (bitmapBytes.length == 0) ? null : BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                if (bitmap != null)
                    icon = new BitmapDrawable(bitmap);
            }
            if (icon == null) {
                icon = packageManager.getApplicationIcon(packageName);
                iconCache.putDrawable(packageName, icon);
            }
        } catch (Exception e) {
            // Any failure, such as getApplicationIcon throwing NameNotFoundException for a package
            // that is no longer installed, shows the launcher icon instead.
            icon = context.getResources().getDrawable(R.drawable.ic_launcher);
        }
        holder.imageView.setImageDrawable(icon);

        CheckBox checkBox = holder.checkBox;
        // The shared listeners find their target through these tags: the checkbox carries its
        // AppInfo, and the name text carries the checkbox.
        checkBox.setTag(app);
        checkBox.setChecked(app.isProxied());
        holder.textView.setTag(checkBox);

        return convertView;
    }
}
