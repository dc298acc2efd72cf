/*
 * STAND-IN (test side): files, profile photos, the P2P relay, the key-value store, the repository and stickers of
 * the chat server stand-in (see ChatServer).
 * - user data: an object is "owner:objsequence", uploaded in chunks (storeusrdata, byte ranges inclusive), with a
 *   name/type/description (setdsname/getdsname), info (usrdatainfo), a short link (getusrslink) and downloads by
 *   object or link (getusrdata, getusrdataslink). A download past the bytes stored so far of an unfinished object
 *   answers an empty 200 with "X-CatfishProtocol: p2pwaitblock"; past the end, 404.
 * - profile photo: updatephoto chunks (byte 0 starts a new photo), photocomplete, photodelete, getuserphoto.
 * - P2P: p2popenchannel tells the recipient (P2PCHANNELOPEN), p2pstore appends (the relay keeps everything, so the
 *   sender never has to wait), p2pget hands out what is there or a wait block; new data for a waiting receiver is
 *   signalled with P2PDATAREADY, the last byte with P2PENDOFDATA; p2pcommit closes the channel.
 * - datastorage_*: per user and data name, key -> value; "data" of get_all/get_byrange is a JSON array of
 *   {key, value}; codes: 0 done, 2 key exists (insert), 3 no such key (the POSTs, read by parsingResponse, answer
 *   those as {"error":{"code":n}}). update also creates the key (the app updates keys it never inserted).
 * - repository: repo_get?rpk=serversetting is a ZIP holding one JSON file that lists this server as host, stream and
 *   registration server and the push port as push host; other keys hold what ChatServer.putRepo stored. With bs/be
 *   repo_get gives that byte range.
 * - stickers: the .cfs/.zip files under the app's assets (system property chatserver.assets, else src/main/assets):
 *   a ZIP whose 'manifest' has "pk" is a package (getstickerpackage?pk=), one with "id" a sticker (getsticker?id=);
 *   the stickers inside a package are served too; getstickerinfo?id= / getstickerpackageinfo?pk= give the size.
 * - /fzstream (the stream service): requests sealed with this stand-in's OWN RSA key (StreamCrypto; the tests point
 *   the app's streaming certificate at it). fzsti?fl=link or ?ow=owner&oq=objsequence answers, sealed for the
 *   sender, {"info":{fname,pubid,pub,dtsize,size,seq,mtype,desc,dttype,fl}} of that object; thumb?fl=link the
 *   thumbnail: the object stored under the "objsequencethumb" its description names (a video's), or an image
 *   itself. Unknown links, no thumbnail, or a request this key can't open: 404.
 * - /dlfizzlink?user=DLFIZZAPP&fl=link (plain, the URL the video and audio players stream from): the bytes of the
 *   object of that link, stored so far; unknown link: 404.
 */
package stubs.chatserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class Files {
    static final int P2PCHANNELOPEN = 13, P2PDATAREADY = 14, P2PENDOFDATA = 16;
    static final int NOT_FOUND = 9, OUT_OF_ORDER = 134;

    /** Bytes written at growing offsets; a write at an offset below the end replaces the tail from there. */
    static final class Blob {
        byte[] b = new byte[0];
        boolean write(long off, byte[] chunk) {
            if (off < 0 || off > b.length) return false;
            byte[] n = Arrays.copyOf(b, (int) off + chunk.length);
            System.arraycopy(chunk, 0, n, (int) off, chunk.length);
            b = n;
            return true;
        }
    }

    static final class DataObj {
        final Blob blob = new Blob();
        int size, type;
        String name, desc, slink;
    }

    static final class Channel {
        String sender, recipient, name;
        int type, size;
        long id, seq, opened;
        final Blob blob = new Blob();
        boolean receiverWaiting, ended;
    }

    static final class RepoObj {
        final String name, mime;
        final byte[] data;
        RepoObj(String name, String mime, byte[] data) { this.name = name; this.mime = mime; this.data = data; }
    }

    private final ChatServer s;
    private final Map<String, DataObj> data = new HashMap<>();
    private final Map<String, String> slinks = new HashMap<>();
    private final Map<String, Channel> channels = new HashMap<>();
    private final Map<String, Map<String, TreeMap<String, String>>> kv = new HashMap<>();
    private final Map<String, RepoObj> repo = new HashMap<>();
    private final Map<String, byte[]> stickers = new HashMap<>(), packages = new HashMap<>();
    private final StreamCrypto stream = new StreamCrypto();

    Files(ChatServer s) {
        this.s = s;
        loadStickers(new File(System.getProperty("chatserver.assets", "src/main/assets")));

        // user data
        s.route("/storeusrdata", r -> {
            String key = r.s("u", "") + ":" + r.l("oq", 0);
            DataObj o = data.computeIfAbsent(key, k -> new DataObj());
            o.size = r.i("dz", o.size);
            long b = r.l("b", 0);
            if (!o.blob.write(b, r.body)) { r.error(OUT_OF_ORDER); return; }
            r.ok("chunksize", r.body.length, "datasize", o.size, "bytestart", b, "byteend", b + r.body.length - 1, "objsequence", r.l("oq", 0));
        });
        s.route("/usrdatainfo", r -> {
            DataObj o = data.get(r.s("friendpin", "") + ":" + r.l("objsequence", 0));
            if (o == null) { r.error(NOT_FOUND); return; }
            r.json(Json.obj("datastorageinfo", Json.obj("userpin", r.s("friendpin"), "objsequence", r.l("objsequence", 0),
                    "datasize", o.size, "size", o.blob.b.length)));
        });
        s.route("/getusrdata", r -> {
            DataObj o = data.get(r.s("f", "") + ":" + r.l("oq", 0));
            range(r, o == null ? null : o.blob.b, r.l("b", 0), r.l("e", -1), o != null && o.blob.b.length < o.size);
        });
        s.route("/setdsname", r -> {
            DataObj o = data.computeIfAbsent(r.s("friendpin", "") + ":" + r.l("objsequence", 0), k -> new DataObj());
            o.name = r.s("dtname", "");
            o.type = r.i("dttype", 0);
            o.desc = r.s("dtdesc", "");
            r.ok("code", 0);
        });
        s.route("/getdsname", r -> {
            DataObj o = data.get(r.s("friendpin", "") + ":" + r.l("objsequence", 0));
            if (o == null || o.name == null) { r.error(NOT_FOUND); return; }
            r.ok("datatype", o.type, "dataname", o.name, "description", o.desc);
        });
        s.route("/getusrslink", r -> {
            String key = r.s("friendpin", "") + ":" + r.l("objsequence", 0);
            DataObj o = data.get(key);
            if (o == null) { r.error(NOT_FOUND); return; }
            if (o.slink == null) {
                do o.slink = s.hex(16).toLowerCase(); while (slinks.containsKey(o.slink));
                slinks.put(o.slink, key);
            }
            r.ok("slink", o.slink);
        });
        s.route("/getusrdataslink", r -> {
            DataObj o = data.get(slinks.get(r.s("zl", "")));
            range(r, o == null ? null : o.blob.b, r.l("b", 0), r.l("e", -1), o != null && o.blob.b.length < o.size);
        });
        // the players' plain stream of a link (dlfizzlink?user=DLFIZZAPP&fl=link)
        s.route("/dlfizzlink", r -> {
            DataObj o = data.get(slinks.get(r.s("fl", "")));
            range(r, o == null ? null : o.blob.b, 0, -1, false);
        });
        // the stream service: the request is sealed with this stand-in's own key (StreamCrypto), the fzsti reply for
        // the sender's key; fzsti?fl= (a link) or fzsti?ow=&oq= (an object) gives the info, thumb?fl= the thumbnail
        s.route("/fzstream", r -> {
            StreamCrypto.Opened req = stream.open(new String(r.body, StandardCharsets.ISO_8859_1));
            if (req == null) { r.status(404); return; }
            int q = req.text.indexOf('?');
            Map<String, String> p = new HashMap<>();
            ChatServer.Req.decode(q < 0 ? null : req.text.substring(q + 1), StandardCharsets.ISO_8859_1, p);
            String key = p.containsKey("fl") ? slinks.get(p.get("fl")) : p.get("ow") + ":" + p.get("oq");
            DataObj o = key == null ? null : data.get(key);
            String path = q < 0 ? req.text : req.text.substring(0, q);
            byte[] thumb;
            if (o != null && path.equals("/fzsti")) {
                String owner = key.substring(0, key.lastIndexOf(':'));
                Json.Obj info = Json.obj("fname", o.name, "pubid", owner, "pub", s.displayName(owner), "dtsize", o.size,
                        "size", o.blob.b.length, "seq", Long.valueOf(key.substring(key.lastIndexOf(':') + 1)),
                        "mtype", o.name == null ? null : URLConnection.guessContentTypeFromName(o.name), "desc", o.desc,
                        "dttype", o.type, "fl", o.slink);
                r.bytes(stream.seal(req.keyc, Json.write(Json.obj("info", info)).getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.US_ASCII));
            } else if (o != null && path.equals("/thumb") && (thumb = thumbnail(key, o)) != null) {
                r.bytes(thumb);
            } else {
                r.status(404);
            }
        });

        // profile photo
        s.route("/updatephoto", r -> {
            ChatServer.Account a = s.accounts.get(r.s("u", ""));
            if (a == null) { r.error(NOT_FOUND); return; }
            long b = r.l("b", 0);
            if (b == 0) {
                a.photo = new byte[0];
                a.photoDone = false;
                a.photoSize = r.i("p", 0);
            }
            Blob blob = new Blob();
            blob.b = a.photo;
            if (!blob.write(b, r.body)) { r.error(OUT_OF_ORDER); return; }
            a.photo = blob.b;
            r.ok("chunksize", r.body.length, "photosize", a.photoSize, "bytestart", b, "byteend", b + r.body.length - 1);
        });
        s.route("/photocomplete", r -> {
            ChatServer.Account a = s.accounts.get(r.s("userpin", ""));
            if (a == null) { r.error(NOT_FOUND); return; }
            a.photoDone = a.photo.length > 0;
            a.photoSize = a.photo.length;
            r.ok("code", 0);
        });
        s.route("/photodelete", r -> {
            ChatServer.Account a = s.accounts.get(r.s("userpin", ""));
            if (a == null) { r.error(NOT_FOUND); return; }
            a.photo = new byte[0];
            a.photoSize = 0;
            a.photoDone = false;
            r.ok("code", 0);
        });
        s.route("/getuserphoto", r -> {
            ChatServer.Account a = s.accounts.get(r.s("f", ""));
            range(r, a == null || a.photoSize == 0 ? null : a.photo, r.l("b", 0), r.l("e", -1), a != null && !a.photoDone);
        });

        // P2P relay
        s.route("/p2popenchannel", r -> {
            Channel c = new Channel();
            c.sender = r.s("userpin", "");
            c.recipient = r.s("recipient", "");
            c.type = r.i("binarystream_type", 0);
            c.size = r.i("datasize", 0);
            c.id = r.l("channelid", 0);
            c.name = r.s("dataname", "");
            c.seq = r.l("sequence", 0);
            c.opened = System.currentTimeMillis();
            if (!s.accounts.containsKey(c.sender) || !s.accounts.containsKey(c.recipient)) { r.error(NOT_FOUND); return; }
            channels.put(c.sender + ":" + c.id, c);
            s.deliver(c.recipient, p2p(P2PCHANNELOPEN, c, 0, c.size - 1));
            r.ok();
        });
        s.route("/p2pstore", r -> {
            Channel c = channels.get(r.s("userpin", "") + ":" + r.l("channelid", 0));
            if (c == null) { r.status(404); return; }
            long b = r.l("bytestart", 0);
            if (b > c.blob.b.length) {
                r.json(Json.obj("p2pwaitblock", Json.obj("bytestart", c.blob.b.length, "lastbytestored", c.blob.b.length - 1, "lastbyteread", c.blob.b.length - 1)));
                return;
            }
            c.blob.write(b, r.body);
            if (c.blob.b.length >= c.size && !c.ended) {
                c.ended = true;
                s.deliver(c.recipient, p2p(P2PENDOFDATA, c, 0, c.blob.b.length - 1));
            } else if (c.receiverWaiting) {
                s.deliver(c.recipient, p2p(P2PDATAREADY, c, b, c.blob.b.length - 1));
            }
            c.receiverWaiting = false;
            r.ok();
        });
        s.route("/p2pchannelinfo", r -> {
            Channel c = channels.get(r.s("senderpin", "") + ":" + r.l("channelid", 0));
            if (c == null || !c.recipient.equals(r.s("userpin"))) { r.status(404); return; }
            r.json(Json.obj("p2pchannelinfo", Json.obj("sender", c.sender, "datasize", c.size, "channelid", c.id,
                    "timestamp", c.opened, "dataname", c.name, "binarystream_type", c.type)));
        });
        s.route("/p2pget", r -> {
            Channel c = channels.get(r.s("senderpin", "") + ":" + r.l("channelid", 0));
            if (c == null || !c.recipient.equals(r.s("userpin"))) { r.status(404); return; }
            boolean more = c.blob.b.length < c.size;
            range(r, c.blob.b, r.l("bytestart", 0), r.l("byteend", -1), more);
            if (r.out.length == 0 && more) c.receiverWaiting = true;
        });
        s.route("/p2pcommit", r -> {
            channels.remove(r.s("senderpin", "") + ":" + r.l("channelid", 0));
            r.ok();
        });

        // key-value store
        s.route("/datastorage_insert_data", r -> {
            TreeMap<String, String> m = kv(r);
            if (m.containsKey(r.s("key", ""))) { r.error(2); return; }
            m.put(r.s("key", ""), r.s("data", ""));
            r.ok("code", 0, "nic", r.s("nic"), "keymetadata", r.s("dataname"), "keydata", r.s("key"));
        });
        s.route("/datastorage_update_data", r -> {
            kv(r).put(r.s("key", ""), r.s("newdata", ""));
            r.ok("code", 0, "nic", r.s("nic"), "keymetadata", r.s("dataname"), "keydata", r.s("key"));
        });
        s.route("/datastorage_delete_data", r -> {
            if (kv(r).remove(r.s("key", "")) == null) { r.error(3); return; }
            r.ok("code", 0, "nic", r.s("nic"), "keymetadata", r.s("dataname"), "keydata", r.s("key"));
        });
        s.route("/datastorage_get_data_all", r -> entries(r, kv(r)));
        s.route("/datastorage_get_data_count", r -> r.ok("code", 0, "nic", r.s("nic"), "count", kv(r).size()));
        s.route("/datastorage_get_data_bykey", r -> {
            String v = kv(r).get(r.s("key", ""));
            if (v == null) { r.ok("code", 3, "message", "no such key"); return; }
            r.ok("code", 0, "nic", r.s("nic"), "keymetadata", r.s("dataname"), "keydata", r.s("key"), "data", v, "count", 1);
        });
        // range n from key: the n entries from key on; a negative n the -n entries up to key
        s.route("/datastorage_get_data_byrange", r -> {
            TreeMap<String, String> m = kv(r);
            int n = r.i("range", 0);
            NavigableMap<String, String> part = n >= 0 ? m.tailMap(r.s("key", ""), true) : m.headMap(r.s("key", ""), true).descendingMap();
            TreeMap<String, String> out = new TreeMap<>();
            for (Map.Entry<String, String> e : part.entrySet()) {
                if (out.size() >= Math.abs(n)) break;
                out.put(e.getKey(), e.getValue());
            }
            entries(r, out);
        });

        // repository and stickers
        s.route("/repo_get", r -> {
            RepoObj o = repoObj(r.s("rpk", ""));
            if (o == null) { r.status(404); return; }
            if (r.s("bs") == null) r.bytes(o.data);
            else range(r, o.data, r.l("bs", 0), r.l("be", -1), false);
        });
        s.route("/repo_getinfo", r -> {
            RepoObj o = repoObj(r.s("rpk", ""));
            if (o == null) r.notFound();
            else r.ok("size", o.data.length, "objname", o.name, "mimetype", o.mime);
        });
        s.route("/getsticker", r -> range(r, stickers.get(r.s("id", "")), r.l("bs", 0), r.l("be", -1), false));
        s.route("/getstickerpackage", r -> range(r, packages.get(r.s("pk", "")), r.l("bs", 0), r.l("be", -1), false));
        // what the download executors ask first: the archive's size (the rest they read from its manifest)
        s.route("/getstickerinfo", r -> stickerInfo(r, "id", stickers));
        s.route("/getstickerpackageinfo", r -> stickerInfo(r, "pk", packages));
    }

    private static void stickerInfo(ChatServer.Req r, String key, Map<String, byte[]> files) {
        byte[] zip = files.get(r.s(key, ""));
        if (zip == null) r.notFound();
        else r.ok(key, r.s(key), "size", zip.length, "timestamp", System.currentTimeMillis());
    }

    private Json.Obj p2p(int type, Channel c, long start, long end) {
        return Json.obj("messagetype", type, "sender", c.sender, "channelid", c.id, "chunksize", c.blob.b.length,
                "bytestart", start, "byteend", end, "sequence", c.seq);
    }

    /**
     * A download of bytes b..e (inclusive; e below b: to the end). Nothing there: 404, or a wait block while more is
     * to come.
     */
    static void range(ChatServer.Req r, byte[] bytes, long b, long e, boolean more) {
        if (bytes == null) { r.status(404); return; }
        b = Math.max(0, b);
        if (b >= bytes.length) {
            if (!more) { r.status(404); return; }
            r.out = new byte[0];
            r.headers.put("X-CatfishProtocol", "p2pwaitblock");
            return;
        }
        long end = e < b ? bytes.length - 1 : Math.min(e, bytes.length - 1);
        r.bytes(Arrays.copyOfRange(bytes, (int) b, (int) end + 1));
    }

    /** An object's thumbnail: the one its uploader stored with it ("objsequencethumb" in its description), once
     *  complete; else an image is its own; else none. */
    private byte[] thumbnail(String key, DataObj o) {
        Object desc = null;
        try { desc = Json.parse(o.desc); } catch (RuntimeException notJson) {}
        if (desc instanceof Map && ((Map<?, ?>) desc).get("objsequencethumb") != null) {
            DataObj t = data.get(key.substring(0, key.lastIndexOf(':') + 1) + ((Map<?, ?>) desc).get("objsequencethumb"));
            return t == null || t.blob.b.length == 0 || t.blob.b.length < t.size ? null : t.blob.b;
        }
        String mime = o.name == null ? null : URLConnection.guessContentTypeFromName(o.name);
        return mime != null && mime.startsWith("image/") && o.blob.b.length >= o.size ? o.blob.b : null;
    }

    /** The streaming certificate of this stand-in's own key (StreamCrypto.cert). */
    String streamCert() {
        return stream.cert();
    }

    private TreeMap<String, String> kv(ChatServer.Req r) {
        return kv.computeIfAbsent(r.s("nic", ""), k -> new HashMap<>()).computeIfAbsent(r.s("dataname", ""), k -> new TreeMap<>());
    }

    private static void entries(ChatServer.Req r, Map<String, String> m) {
        Json.Arr list = new Json.Arr();
        for (Map.Entry<String, String> e : m.entrySet()) list.add(Json.obj("key", e.getKey(), "value", e.getValue()));
        r.ok("code", 0, "nic", r.s("nic"), "keymetadata", r.s("dataname"), "data", list.toString(), "count", list.size());
    }

    void putRepo(String key, String name, String mime, byte[] bytes) {
        synchronized (s) {
            repo.put(key, new RepoObj(name, mime, bytes));
        }
    }

    private RepoObj repoObj(String key) {
        if (repo.containsKey(key) || !ChatServer.SETTINGS_REPO.equals(key)) return repo.get(key);
        return new RepoObj("serversetting.zip", "application/zip", settingsZip());
    }

    /** {"success":{host,push,stream,registration: [{ip,port,weight}]}}, zipped, with this server in every list. */
    private byte[] settingsZip() {
        Json.Arr self = new Json.Arr().add(Json.obj("ip", ChatServer.HOST, "port", s.port(), "weight", 1));
        Json.Arr push = new Json.Arr().add(Json.obj("ip", ChatServer.HOST, "port", s.pushPort(), "weight", 1));
        String json = Json.write(Json.obj("success", Json.obj("host", self, "push", push, "stream", self, "registration", self)));
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("serversetting.json"));
                z.write(json.getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadStickers(File dir) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) loadStickers(f);
            else if (f.getName().endsWith(".cfs") || f.getName().endsWith(".zip")) {
                try {
                    addSticker(java.nio.file.Files.readAllBytes(f.toPath()));
                } catch (IOException | RuntimeException e) {
                    s.log("sticker file " + f + " skipped: " + e);
                }
            }
        }
    }

    /** Files a sticker or package ZIP by its manifest; the sticker ZIPs inside a package are filed too. */
    private void addSticker(byte[] zip) throws IOException {
        Map<?, ?> manifest = null;
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                byte[] b = ChatServer.readAll(z);
                if (e.getName().equals("manifest")) manifest = (Map<?, ?>) Json.parse(new String(b, StandardCharsets.UTF_8));
                else if (e.getName().endsWith(".cfs")) addSticker(b);
            }
        }
        if (manifest == null) return;
        if (manifest.get("pk") != null && manifest.get("is") instanceof List) packages.put(String.valueOf(manifest.get("pk")), zip);
        else if (manifest.get("id") != null) stickers.put(String.valueOf(manifest.get("id")), zip);
    }
}
