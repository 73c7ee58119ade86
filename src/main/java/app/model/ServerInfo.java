/*
 * Plain record of one VPN server's address, location, id, load and ping. Its natural order uses
 * load alone.
 */
package app.model;

/**
 * VPN服务器对象
 */
public class ServerInfo implements Comparable {

    public String ip;
    public String countryName;
    public String cityName;
    public String countryCode;
    public String serverId;
    public int load;
    public int ping;

    public String getIp() {
        return ip;
    }

    public int getPing() {
        return ping;
    }

    @Override
    public int compareTo(Object server) {
        int load = ((ServerInfo) server).load;
        // Lower load sorts first, so load 3 comes before load 7. Ping plays no part in the order.
        return this.load > load ? 1 : (this.load < load ? -1 : 0);
    }
}
