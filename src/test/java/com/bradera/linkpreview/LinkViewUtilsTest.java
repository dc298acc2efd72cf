package com.bradera.linkpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradera.service.CatfishMessageObject;
import com.obbenex.paytrenmessenger.AppTestRunner;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A link in a chat message gets its preview from a page served on localhost. */
@RunWith(AppTestRunner.class)
public class LinkViewUtilsTest {

    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        String page = "<html><head><title>Plain title</title>"
                + "<meta property=\"og:title\" content=\"Market opens\">"
                + "<meta name=\"description\" content=\"Prices rise\">"
                + "<meta name=\"author\" content=\"Desk\">"
                + "<meta property=\"og:image\" content=\"/img/cover.png\"></head><body></body></html>";
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        reply("/news/1.html", "text/html; charset=utf-8", page.getBytes("UTF-8"));
        reply("/img/cover.png", "image/png", png.toByteArray());
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    private void reply(String path, final String type, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void pageLinkInAMessageGetsTitleDescriptionAuthorAndImage() {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.first_url = LinkViewUtils.getFirstLinkCapture("read this " + base + "/news/1.html. now");
        assertEquals(base + "/news/1.html", msg.first_url);
        assertFalse(LinkViewUtils.useImageMeta(msg.first_url));

        assertTrue(LinkViewUtils.fetchDataUsingJSOUP(msg));
        assertEquals("Market opens", msg.title);
        assertEquals("Prices rise", msg.desc);
        assertEquals("Desk", msg.author);
        assertTrue(new File(msg.imagethumb_uri).isFile());
    }

    @Test
    public void imageLinkIsItsOwnPreview() {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.first_url = base + "/img/cover.png";
        assertTrue(LinkViewUtils.useImageMeta(msg.first_url));
        assertTrue(LinkViewUtils.fetchDataUsingHttpGet(msg, true));
        assertEquals("cover.png", msg.title);
        assertTrue(new File(msg.imagethumb_uri).isFile());
    }

    @Test
    public void textWithoutALinkCapturesNothing() {
        assertEquals("", LinkViewUtils.getFirstLinkCapture("see you at 10.30"));
    }
}
