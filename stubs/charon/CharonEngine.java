// Stands in for the native IKEv2 engine that CharonVpnService drives: it takes the settings text
// written by ConfigBuilder, reads it back, and reports connected when the settings hold a server,
// port, user and password, failed otherwise. It sends no traffic.
package charon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharonEngine {
    /** The last settings text handed over, and its values under their dotted keys. */
    public String settings;
    public Map<String, String> values = new HashMap<>();
    public boolean connected;

    public boolean connect(String settings) {
        this.settings = settings;
        values.clear();
        List<String> groups = new ArrayList<>();
        for (String line : settings.split("\n")) {
            if (line.endsWith(" {")) {
                groups.add(line.substring(0, line.length() - 2));
            } else if (line.equals("}")) {
                groups.remove(groups.size() - 1);
            } else if (line.contains("=")) {
                int eq = line.indexOf('=');
                String value = line.substring(eq + 1);
                if (value.startsWith("\"")) {
                    // Drops the quotes and undoes the escaping: a backslash keeps the next char.
                    value = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
                }
                groups.add(line.substring(0, eq));
                values.put(String.join(".", groups), value);
                groups.remove(groups.size() - 1);
            }
        }
        connected = !isEmpty("connection.server") && !isEmpty("connection.port")
                && !isEmpty("connection.username") && !isEmpty("connection.password");
        return connected;
    }

    public boolean isEmpty(String key) {
        String value = values.get(key);
        return value == null || value.isEmpty();
    }

    public void disconnect() {
        connected = false;
    }
}
