/*
 * Saves the chosen server's display name, id and country code to shared preferences, and builds a
 * default connection config. That config gets a random fallback host, port 443 and the local key,
 * mode and id settings from applyLocalSettings. createDefaultConfig also stores the drawn fallback
 * host in the static selectedHost.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import app.cache.PrefsHelper;

import java.util.UUID;

public final class ServerPreferences {
    public static String selectedHost;

    public static void saveSelectedServer(SharedPreferences prefs, ServerInfo server) {
        String city = server.cityName;
        String country = server.countryName;
        // An empty city gives the country alone, e.g. "Japan" rather than "Japan - Tokyo".
        String name = !city.isEmpty() ? country + " - " + city : country;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SelectedServerName", name);
        editor.putString("SelectedServerSid", server.serverId);
        editor.putString("SelectedServerCountryCode", server.countryCode);
        editor.apply();
    }

    public static ServerConfig createDefaultConfig(Context context, SharedPreferences prefs) {
        ServerConfig config = new ServerConfig();
        // Draws an index from PrefsHelper.randomInt between 0 and the last slot of the three
        // fallback hosts.
        String host = ServerRepository.FALLBACK_HOSTS[PrefsHelper.randomInt(
                0, ServerRepository.FALLBACK_HOSTS.length - 1)];

        config.host_4 = host;
        config.userName = "account1@mail.example";
        config.password = "PASSWORD_PLACEHOLDER_1";
        config.dispName = "USA";

        // For any other package name the host and credentials are replaced. selectedHost below
        // still records the randomly drawn fallback host.
        if (!context.getPackageName().equals("com.ixlenia.fishvpn")) {
            config.host_4 = "203.0.113.20";
            config.userName = "account2@mail.example";
            config.password = "PASSWORD_PLACEHOLDER_2";
        }

        applyLocalSettings(config, prefs);

        // Set after applyLocalSettings, which never touches the port.
        config.port = 443;

        selectedHost = host;

        return config;
    }

    public static void applyLocalSettings(ServerConfig config, SharedPreferences prefs) {
        // A missing WHERE_ARE value or a stored 0 selects the first key; any other stored int
        // selects the second.
        if (prefs.getInt("WHERE_ARE", 0) == 0) {
            config.privateKey = "local:PRIVATE_KEY_PLACEHOLDER_1";
        } else {
            config.privateKey = "local:PRIVATE_KEY_PLACEHOLDER_2";
        }
        config.bypassMode = 0;
        config.selectedAppsMode = ServerConfig.SelectedAppsMode.SELECTED_APPS_DISABLE;
        // Each call makes a fresh random UUID, so two configs built from the same prefs get
        // different ids.
        config.configId = UUID.randomUUID();
        config.dnsForwarderId = 1L;
    }
}
