/*
 * A plain mutable holder of one connection's settings, which CharonVpnService copies field by
 * field into engine configuration keys.
 */
package app.model;

import java.util.UUID;

/**
 * The settings of one VPN connection, filled by ServerPreferences.createDefaultConfig.
 */
public class ServerConfig {
    public enum SelectedAppsMode { SELECTED_APPS_DISABLE, SELECTED_APPS_EXCLUDE, SELECTED_APPS_ONLY }

    public String host_4;
    public String userName;
    public String password;
    public String dispName;
    public String privateKey;
    public int bypassMode;
    /**
     * CharonVpnService calls name() on this field and toString() on configId, so both must be set
     * before a connect.
     */
    public SelectedAppsMode selectedAppsMode;
    public UUID configId;
    public long dnsForwarderId;
    public int port;
}
