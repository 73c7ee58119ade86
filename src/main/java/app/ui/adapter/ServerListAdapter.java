/*
 * Shows servers as rows with a country flag, the country name, the city name and a badge. Rows are
 * drawn from shownItems, a copy of the list passed in. The server whose id matches the stored
 * selection gets a light gray background. The badge appears once a server's load reaches the limit
 * from PrefsHelper.getMaxCount. Row views are recycled through a ServerViewHolder kept as the
 * view's tag.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ServerBadge;
import app.model.ServerInfo;
import app.cache.PrefsHelper;

import com.ixlenia.fishvpn.R;
import com.ixlenia.fishvpn.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends BaseAdapter {

    public final Activity activity;
    public List<ServerInfo> servers;
    public List<ServerInfo> shownItems = new ArrayList<>();

    public ServerListAdapter(Activity activity, List<ServerInfo> servers) {
        this.activity = activity;
        this.servers = servers;
        shownItems.addAll(this.servers);
    }

    @Override
    public int getCount() {
        if (shownItems != null && !shownItems.isEmpty()) {
            return shownItems.size();
        }
        return 0;
    }

    @Override
    public ServerInfo getItem(int position) {
        try {
            return shownItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            // An out-of-range position falls back to the first server, or to null when there are
            // none, instead of throwing.
            return shownItems.size() > 0 ? shownItems.get(0) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ServerViewHolder holder;
        final ServerInfo server;
        View view = convertView;
        // Because getItem doesn't throw, a bad position gives the first server or null; a null
        // server leaves the row unbound.
        server = getItem(position);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.server_list_item, null);
            holder = new ServerViewHolder();
            holder.flag = view.findViewById(R.id.iv_flag);
            holder.nameView = view.findViewById(R.id.tv_server_name);
            holder.detailView = view.findViewById(R.id.tv_server_detail);
            holder.badgeView = view.findViewById(R.id.tv_server_badge);
            view.setTag(holder);
        } else {
            holder = (ServerViewHolder) view.getTag();
        }


        // A null server returns the view as it is, so a recycled row may still show the previous
        // server's data.
        if (server == null) return view;

        // Lower margin as server detail will not be visible
        if (server.cityName.isEmpty()) {
            // Each branch sets fresh layout params, so a recycled row doesn't keep the previous
            // server's top margin of 10.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 10, 0, 0);
            holder.nameView.setLayoutParams(p);
        } else {
            holder.nameView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        SharedPreferences preferences = activity.getSharedPreferences("FistVPNPrefs", Context.MODE_PRIVATE);
        // When no selection has been stored, the id "0001" is compared instead, so a server with
        // that id shows as selected.
        String selectedServerSid = preferences.getString("SelectedServerSid", "0001");

        // Set background color to lightgray if server is the active one
        if (selectedServerSid.equals(server.serverId)) {
            view.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
            view.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        holder.nameView.setText(server.countryName);
        holder.detailView.setText(server.cityName);

        ServerBadge badge = ServerBadge.fromCountryCode(server.countryCode);
        // When fromCountryCode yields no badge, the default flag resource is shown.
        int flagResourceId = (badge != null) ? badge.flagResId : R.drawable.flag_country_default;

        holder.flag.setImageResource(flagResourceId);

        // The badge shows once load reaches the limit: with a limit of 80, a load of 79 hides it
        // and a load of 80 shows it. INVISIBLE, rather than GONE, keeps the badge's layout space.
        if (server.load < PrefsHelper.getMaxCount(preferences)) {
            holder.badgeView.setVisibility(View.INVISIBLE);
        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Holds the four row views, looked up once at inflation and reused when the row is recycled.
     */
    public class ServerViewHolder {
        public RoundedImageView flag;
        public TextView nameView;
        public TextView detailView;
        public TextView badgeView;
    }
}
