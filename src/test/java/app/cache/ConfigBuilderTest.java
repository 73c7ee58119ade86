/*
 * Checks ConfigBuilder's text: dotted keys become nested blocks, and plain values come before
 * blocks at each level. Keys with spaces or equals signs, empty keys and null keys are dropped. A
 * repeated key keeps its first place but takes the new value, true is written as "1", and quotes
 * and backslashes are escaped.
 */
package app.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigBuilderTest {
    @Test
    public void nestsDottedKeysIgnoresInvalidOnesEscapesAndKeepsOrder() {
        String text = new ConfigBuilder()
                .set("a.b.c", "1")
                .set("p", "0")
                .set("q", 2)
                .set("bad key", "3").set("k=v", "3").set("", "3").set(null, "3")
                .set("p", "z")
                .set("a.d", true)
                .build();
        assertEquals("p=\"z\"\nq=\"2\"\na {\nd=\"1\"\nb {\nc=\"1\"\n}\n}\n", text);
        assertEquals("v=\"x\\\\\\\"y\"\n", new ConfigBuilder().set("v", "x\\\"y").build());
    }
}
