/*
 * Serves an HTML page from a local JDK HttpServer, has Bob send Alice a text containing its URL,
 * then polls the stored conversation through a second client until a message carries a titled link
 * preview. The page holds both a title tag and an og:title meta, and the test expects the og:title
 * and the description meta to be stored. The second path answers 503 on its first request and 200
 * afterwards, so that test passes only if the preview fetch is tried again.
 */
package com.dornebex.chat;

import static org.junit.Assert.assertEquals;

import com.bradera.base.Bradera;
import com.bradera.base.Callback;
import com.bradera.model.Message;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.obbenex.paytrenmessenger.Users;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A link in a friend's chat message gets the page's preview (title, description) stored with the message. */
@RunWith(AppTestRunner.class)
public class LinkPreviewTest {
    private Phones p;
    private HttpServer web;

    @Before
    public void setUp() throws Exception {
        p = new Phones();
        byte[] page = ("<html><head><title>Plain title</title><meta property=\"og:title\" content=\"Market opens\">"
                + "<meta name=\"description\" content=\"Prices rise\"></head><body></body></html>").getBytes("UTF-8");
        // Port 0 lets the system pick a free port; previewOf reads it back to build the URL.
        web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/news/1.html", ex -> {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        // a page that is down at the first fetch and up at the next
        int[] asked = {0};
        web.createContext("/news/2.html", ex -> {
            // The counter sits in a one-element array so the handler lambda can change it; the
            // post-increment means only the very first request gets 503.
            int code = asked[0]++ == 0 ? 503 : 200;
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(code, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        web.start();
    }

    @After
    public void tearDown() {
        web.stop(0);
        p.stop();
    }

    @Test
    public void friendsLinkGetsItsPagePreview() {
        previewOf("/news/1.html");
    }

    @Test
    public void pageDownAtFirstGetsItsPreviewWhenBack() {
        previewOf("/news/2.html");
    }

    private void previewOf(String path) {
        String url = "http://localhost:" + web.getAddress().getPort() + path;
        p.bobSays("read " + url + " now");

        Bradera b = Users.connect();
        Message[] got = {null};
        Users.await(() -> {
            // Each poll starts a fresh fetch of up to 100 of Bob's messages from 0; onData keeps
            // the last message whose preview has a title.
            b.chatFetchMessagesWithLimit(p.bob, 0L, 100, new Callback.PrivateFetchMessagesCallback() {
                @Override
                public void onData(List<Message> messages) {
                    for (Message m : messages) if (m.getLinkPreview() != null && m.getLinkPreview().getLinkTitle() != null) got[0] = m;
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
            // The 300 ms pause gives the asynchronous fetch time to reach onData before the
            // condition is read.
            Users.await(() -> true, 300);
            return got[0] != null;
        }, 15000);
        b.destroy();
        assertEquals("Market opens", got[0].getLinkPreview().getLinkTitle());
        assertEquals("Prices rise", got[0].getLinkPreview().getLinkDescription());
        // The stored URL must match the full URL Bob sent, port included.
        assertEquals(url, got[0].getLinkPreview().getLinkURL());
    }
}
