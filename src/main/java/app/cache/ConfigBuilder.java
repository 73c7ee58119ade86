package app.cache;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ConfigBuilder {
    public final Node root = new Node();

    /**
     * Keys are dotted paths: "net.port" stores "port" under group node "net". A null key, an empty
     * one, or one holding #, {, }, =, a double quote, newline, tab or space is silently ignored.
     */
    public ConfigBuilder set(String key, String value) {
        Pattern validKey = Pattern.compile("[^#{}=\"\\n\\t ]+");
        boolean isValidKey = key != null && validKey.matcher(key).matches();
        if (isValidKey) {
            String[] path = key.split("\\.");
            String[] groups = Arrays.copyOfRange(path, 0, path.length-1);
            Node current = root;
            for (String group : groups) {
                Node subnode = current.children.get(group);
                if (subnode == null) {
                    subnode = new Node();
                    current.children.put(group, subnode);
                }
                current = subnode;
            }
            // Setting an existing key replaces its value but keeps its first output position.
            current.values.put(path[path.length-1], value);
        }
        return this;
    }

    public ConfigBuilder set(String key, Integer value) {
        return set(key, value == null ? null : value.toString());
    }

    public ConfigBuilder set(String key, Boolean value) {
        // Booleans are written as "1" or "0".
        return set(key, value == null ? null : value ? "1" : "0");
    }

    public String build() {
        StringBuilder builder = new StringBuilder();
        appendNode(root, builder);
        return builder.toString();
    }

    /**
     * Writes this node's values first, then each child as a braced block, both in insertion order.
     * A null value gives "key=" with no quotes.
     */
    public final void appendNode(Node node, StringBuilder builder) {
        for (Map.Entry<String, String> entry : node.values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.append(key).append('=');
            if (value != null) {
                builder.append("\"");
                // Backslashes must be escaped before quotes; the other order would double the
                // backslash just added before each quote.
                builder.append(value.replace("\\", "\\\\").replace("\"", "\\\""));
                builder.append("\"");
            }
            builder.append('\n');
        }
        for (Map.Entry<String, Node> entry : node.children.entrySet()) {
            String key = entry.getKey();
            Node value = entry.getValue();
            builder.append(key).append(" {\n");
            appendNode(value, builder);
            builder.append("}\n");
        }
    }

    public class Node {
        public LinkedHashMap<String, String> values = new LinkedHashMap<>();
        public LinkedHashMap<String, Node> children = new LinkedHashMap<>();
    }

}
