/*
 * Tests SimpleFetcher against a JDK HttpServer on an ephemeral loopback port. The handler echoes
 * the request method, body and Content-Type, repeated 300 times. Each fetch result therefore
 * proves what was sent and that the whole response was read. A stream whose read always throws
 * shows that streamToArray turns an IOException into null.
 */
package com.ixlenia.fishvpn.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleFetcherTest {
    @Test
    public void fetchGetsAndPostsAndAFailingReadGivesNull() throws Exception {
        // Port 0 makes the OS pick a free port, which is read back when the URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] out = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes())
                    + " " + ex.getRequestHeaders().getFirst("Content-Type")).repeat(300).getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/x";
        try {
            // Passing null for both body and type must send a GET with no Content-Type header.
            assertEquals("GET  null".repeat(300), new String(SimpleFetcher.fetch(url, null, null)));
            assertEquals("POST a=1 text/plain".repeat(300),
                    new String(SimpleFetcher.fetch(url, "a=1".getBytes(), "text/plain")));
        } finally {
            // stop(0) closes the server at once, in finally, so a failing assertion does not leave
            // the port open.
            http.stop(0);
        }
        assertNull(SimpleFetcher.streamToArray(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        }));
    }
}
