package com.dornebex.profile;

import static org.junit.Assert.assertTrue;

import com.bradera.service.CatfishRESTAPI.MessageType;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.chatserver.ChatServer;

/**
 * A friend on another phone: it talks to the chat-server stand-in over plain HTTP with the calls and parameters the
 * app itself sends (CatfishRESTAPI), so the app under test receives what a real friend's device would make it receive.
 */
final class Peer {
    final ChatServer s;
    final String pin, name;

    private Peer(ChatServer s, String pin, String name) {
        this.s = s;
        this.pin = pin;
        this.name = name;
    }

    /** Phone sign-up (send_verification, verify_number, register_bradera_byphone) and the profile name. */
    static Peer signUp(ChatServer s, String phone, String name) throws Exception {
        post(s, "/send_verification", null, "phone", phone);
        post(s, "/verify_number", null, "phone", phone, "vercode", s.verificationCode(phone));
        String reply = post(s, "/register_bradera_byphone", null, "phone", phone);
        Matcher m = Pattern.compile("\"nic\":\"(\\w+)\"").matcher(reply);
        assertTrue(reply, m.find());
        post(s, "/setusername", null, "u", m.group(1), "un", name);
        return new Peer(s, m.group(1), name);
    }

    /** Accepts a friend request of pin (notify ACCEPTFRD). */
    void accept(String pin) throws Exception {
        post(s, "/notify", null, "u", this.pin, "r", pin, "mt", mt(MessageType.ACCEPTFRD), "m", "", "sq", "1");
    }

    /** Sets the status and tells the friends (setuserstatus, friendlistbcast STATUSUPDT); returns its sequence. */
    long postStatus(String status) throws Exception {
        long seq = System.currentTimeMillis();
        post(s, "/setuserstatus", null, "u", pin, "us", status, "xq", String.valueOf(seq));
        bcast(MessageType.STATUSUPDT, pin, status, seq, seq);
        return seq;
    }

    /** Uploads a profile photo in one chunk and tells the friends (updatephoto, photocomplete, PHOTOUPDT). */
    void setPhoto(byte[] jpeg) throws Exception {
        post(s, "/updatephoto?u=" + pin + "&b=0&p=" + jpeg.length, jpeg);
        post(s, "/photocomplete", null, "userpin", pin);
        bcast(MessageType.PHOTOUPDT, pin, " ", System.currentTimeMillis(), 0);
    }

    /**
     * Uploads a file as a fizzlink (storeusrdata in one chunk, setdsname, getusrslink) and shares it with pin as the
     * fizzlink list does (SHARE_SLINK carrying the link's JSON); returns the short link.
     */
    String shareFizzlink(String pin, String name, byte[] data, String caption) throws Exception {
        long seq = System.currentTimeMillis();
        post(s, "/storeusrdata?u=" + this.pin + "&oq=" + seq + "&dz=" + data.length + "&b=0&e=" + (data.length - 1), data);
        post(s, "/setdsname", null, "userpin", this.pin, "friendpin", this.pin, "objsequence", String.valueOf(seq),
                "dtname", name, "dttype", "0", "dtdesc", caption);
        String link = link(seq);
        String json = new org.json.JSONObject().put("slink", "bradera://fl.bradera.com/" + link).put("message", caption)
                .put("filename", name).put("filesize", data.length + " B").put("filepath", "/sdcard/" + name).put("timestamp", String.valueOf(seq))
                .put("simplelink", link).toString();
        post(s, "/sendmessage", null, "u", this.pin, "r", pin, "mt", mt(MessageType.SHARE_SLINK), "m", json, "sq", String.valueOf(seq));
        return link;
    }

    /**
     * Sends pin a video message as the chat's video attach does: the clip and its thumbnail uploaded as two objects
     * (the clip's description names the thumbnail's, "objsequencethumb"), its link, then DATASEND_WCOMMENT; returns
     * the link.
     */
    String sendVideo(String pin, byte[] clip, byte[] thumb, String caption) throws Exception {
        long seq = System.currentTimeMillis(), thumbSeq = seq + 1;
        post(s, "/storeusrdata?u=" + this.pin + "&oq=" + seq + "&dz=" + clip.length + "&b=0&e=" + (clip.length - 1), clip);
        post(s, "/storeusrdata?u=" + this.pin + "&oq=" + thumbSeq + "&dz=" + thumb.length + "&b=0&e=" + (thumb.length - 1), thumb);
        post(s, "/setdsname", null, "userpin", this.pin, "friendpin", this.pin, "objsequence", String.valueOf(seq),
                "dtname", "clip.mp4", "dttype", "1", "dtdesc", new org.json.JSONObject().put("desc", caption).put("objsequencethumb", thumbSeq).toString());
        String link = link(seq);
        String json = new org.json.JSONObject().put("message", caption).put("name", "clip.mp4").put("slink", link).put("tipe", "video").toString();
        post(s, "/sendmessage", null, "u", this.pin, "r", pin, "mt", mt(MessageType.DATASEND_WCOMMENT), "m", json, "sq", String.valueOf(seq));
        return link;
    }

    /** The short link of this phone's object seq (getusrslink). */
    private String link(long seq) throws Exception {
        Matcher m = Pattern.compile("\"slink\":\"(\\w+)\"").matcher(post(s, "/getusrslink", null, "userpin", pin,
                "friendpin", pin, "objsequence", String.valueOf(seq)));
        assertTrue(m.find());
        return m.group(1);
    }

    /** What the server has for this phone (getmessages: everything waiting, then taken as delivered). */
    String inbox() throws Exception {
        return post(s, "/getmessages", null, "userpin", pin);
    }

    /** Waits until this phone has been sent a message of type t; returns all it was sent meanwhile. */
    String awaitMail(MessageType t) {
        String type = "\"messagetype\":" + mt(t);
        StringBuilder got = new StringBuilder();
        com.obbenex.paytrenmessenger.Users.await(() -> got.append(Setup.call(this::inbox)).indexOf(type) >= 0, 20000);
        return got.toString();
    }

    /** friendlistbcast of a message of type t about owner's object objseq. */
    void bcast(MessageType t, String owner, String message, long seq, long objseq) throws Exception {
        post(s, "/friendlistbcast", null, "u", pin, "un", name, "mt", mt(t), "r", owner, "m", message,
                "oq", String.valueOf(objseq), "mq", String.valueOf(seq), "ow", owner);
    }

    static String mt(MessageType t) {
        return String.valueOf(t.ordinal());
    }

    static String post(ChatServer s, String path, byte[] body, String... kv) throws Exception {
        return new String(bytes(s, path, body, kv), StandardCharsets.UTF_8);
    }

    static byte[] bytes(ChatServer s, String path, byte[] body, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            q.append(q.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ChatServer.HOST + ":" + s.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", body == null ? "application/x-www-form-urlencoded" : "application/octet-stream");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body == null ? q.toString().getBytes(StandardCharsets.UTF_8) : body);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }
}
