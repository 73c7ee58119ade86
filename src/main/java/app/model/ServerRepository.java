/*
 * Keeps the VPN server list in static memory and chooses a server from it. getServers returns the
 * list that saveServers last parsed once serversUpdated is set. Otherwise it returns the cached
 * list, refilled from the file cache under "vpnListKey" when empty. parseServers turns JSON into
 * load-sorted entries with an auto-select copy at index 0, and stores the entry matching the saved
 * sid in selectedServer. selectServer returns that entry before anything else. The write lock is
 * held while a list is cleared and refilled.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import app.cache.FileCache;
import app.cache.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRepository {
    public static final String[] FALLBACK_HOSTS = {
            "203.0.113.10",
            "203.0.113.11",
            "203.0.113.12"
    };

    /**
     * Both lists are filled in place while writeLock is held, and the volatile references are
     * never reassigned.
     */
    public static volatile List<ServerInfo> cachedServers = new ArrayList<>();
    public static volatile List<ServerInfo> refreshedServers = new ArrayList<>();
    /**
     * Tells which list is current: true after saveServers, false after a reload from the file
     * cache.
     */
    public static boolean serversUpdated = false;
    /**
     * Index of the previous random pick, kept across calls so pickRandomServer can avoid returning
     * the same slot twice in a row.
     */
    public static int lastPickIndex;
    public static ServerInfo selectedServer;

    public static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    public static final Lock readLock = rwLock.readLock();
    public static final Lock writeLock = rwLock.writeLock();

    public static List<ServerInfo> getServers(Context context, SharedPreferences prefs) {
        // After saveServers the refreshed list wins while it is non-empty. With the flag false, a
        // non-empty cache wins. Every other case rebuilds the cache from the file, including a
        // save that parsed nothing.
        if (refreshedServers != null && refreshedServers.size() > 0 && serversUpdated) {
            return refreshedServers;
        } else if (cachedServers != null && cachedServers.size() > 0 && !serversUpdated) {
            return cachedServers;
        } else {
            writeLock.lock();
            try {
                cachedServers.clear();
                JSONArray json = FileCache.getInstance(context).getJsonArray("vpnListKey");
                parseServers(cachedServers, json, prefs);
                serversUpdated = false;
            } catch (Exception e) {
                // On any exception the list keeps the entries added so far and gains one fallback
                // auto-select server.
                cachedServers.add(createFallbackServer());
            } finally {
                writeLock.unlock();
            }
            return cachedServers;

        }
    }

    public static void saveServers(Context context, JSONArray servers, SharedPreferences prefs) {
        writeLock.lock();
        try {
            refreshedServers.clear();
            // The array is written to the file before parsing, so getServers can later rebuild the
            // cache from it.
            FileCache.getInstance(context).putJsonArray("vpnListKey", servers);
            parseServers(refreshedServers, servers, prefs);
            // Set even when no item parsed. getServers then sees an empty refreshed list and
            // reloads from the file.
            serversUpdated = true;
        } finally {
            writeLock.unlock();
        }

    }

    public static ServerInfo selectServer(Context context, String selectedServerSid, SharedPreferences prefs) {
        // A server matched by an earlier parse is returned as-is, ignoring the sid argument.
        if (selectedServer != null) {
            return selectedServer;
        }

        List<ServerInfo> servers = getServers(context, prefs);
        if (servers.size() == 0) {
            return null;
        }

        // "0001" is the id that applyDefaults gives the auto-select entry, so this asks for a
        // fresh random copy.
        if (selectedServerSid.equals("0001")) {
            return pickRandomServer(servers);
        }

        ServerInfo selectedServer = null;
        for (ServerInfo server : servers) {
            if (selectedServerSid.equals(server.serverId)) {
                selectedServer = server;
                break;
            }
        }

        // Index 1 is the first real server after the auto-select slot, the lowest-load one after
        // sorting. A list holding only the fallback entry yields null.
        if (selectedServer == null && servers.size() >= 2) {
            selectedServer = servers.get(1);
        }

        return selectedServer;
    }

    public static void parseServers(List<ServerInfo> servers, JSONArray json, SharedPreferences prefs) {
        if (json == null) {
            return;
        }

        // With nothing saved the default is the auto-select id, so no specific server is matched.
        String selectedServerSid = prefs.getString("SelectedServerSid", "0001");
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject node = json.getJSONObject(i);

                ServerInfo server  = new ServerInfo();
                server.ip = node.getString("ip");
                server.cityName = node.getString("ci");
                server.countryCode = node.getString("co");
                server.countryName = node.getString("con");
                server.serverId = node.getString("sid");
                server.load = node.getInt("c");
                // Read only to require it: an item without an integer "st" throws and is skipped
                // like any malformed item.
                node.getInt("st");
                try {
                    server.ping = node.getInt("p");
                } catch (JSONException exn) {
                    // A missing or non-integer "p" keeps the server with a ping of 500 instead of
                    // dropping it.
                    server.ping = 500;
                }
                servers.add(server);

                if (selectedServerSid.equals(server.serverId)) {
                    // If several items share the saved sid, the last one parsed wins.
                    selectedServer = server;
                }
            } catch (JSONException exn) {
            }
        }

        if (selectedServerSid.equals("0001")) {
            // Clears a match left by an earlier parse while auto-select is saved.
            selectedServer = null;
        }

        try {
            // Sorts by ascending load. Any failure while sorting is ignored.
            Collections.sort(servers);
        } catch (Exception ignored) {}

        // Puts an auto-select entry at index 0, so real servers start at index 1. Its slot is held
        // during the pick, which skips index 0.
        servers.add(0, null);
        // With fewer than two real servers the list size is at most 2, so the auto-select entry
        // becomes a fallback host instead of the one real server.
        servers.set(0, pickRandomServer(servers));
    }

    public static ServerInfo createFallbackServer() {
        ServerInfo server = new ServerInfo();
        server.ip = FALLBACK_HOSTS[PrefsHelper.randomInt(0, FALLBACK_HOSTS.length - 1)];
        applyDefaults(server);
        server.ping = 443;
        return server;
    }

    /** 从列表前几个服务器中随机选取一个（避免与上次相同），返回标记为自动选择的副本. */
    public static ServerInfo pickRandomServer(List<ServerInfo> servers) {
        int index = 0;
        ServerInfo server = null;
        // Lists of size 0 to 2 skip the pick and end in a fallback server.
        if (servers != null && servers.size() > 2) {
            index = servers.size() > 5 ? 5 : servers.size();
            // The pick falls in 1 to index - 1, which is at most 1 to 4 because index is first
            // capped at 5.
            index = PrefsHelper.randomInt(1, index - 1);
            // Example: for size 10 the range is 1 to 4. If 3 is drawn again it steps down to 2,
            // and a repeated 1 moves up to 2.
            if (index != lastPickIndex) {
                lastPickIndex = index;
            } else if (index == 1) {
                lastPickIndex = 2;
            } else {
                lastPickIndex--;
            }
            try {
                server = servers.get(lastPickIndex);
            } catch (IndexOutOfBoundsException e) {
                if (servers.size() >= 2) {
                    server = servers.get(1);
                } else {
                    server = null;
                }
            }
        }

        if (server == null) {
            return createFallbackServer();
        }

        // A new object takes only ip and ping from the chosen entry plus the auto-select defaults,
        // leaving the list entry unchanged.
        ServerInfo copy = new ServerInfo();
        copy.ip = server.getIp();
        applyDefaults(copy);
        copy.ping = server.getPing();
        return copy;
    }

    public static void applyDefaults(ServerInfo server) {
        // These values mark an entry as auto-select. selectServer and parseServers test for the
        // "0001" id.
        server.cityName = "faster server";
        server.countryCode = "default_flag";
        server.countryName = "Auto Select";
        server.serverId = "0001";
        server.load = 0;
    }
}
