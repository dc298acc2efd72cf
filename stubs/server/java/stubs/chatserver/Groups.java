/*
 * STAND-IN (test side): groups ("conference" topics, cfrc_*) and group privileges (priv_*) of the chat server
 * stand-in (see ChatServer). A topic is "publisher:objsequence"; its members are the publisher and the PINs of
 * "recipients". Members are told through their mailbox: CONFRC_CREATE (message = title) when added, CONFRC_JOINED,
 * CONFRC_INVITEDBY, CONFRC_LEAVE, CONFRC_DROP, and for every group message a CONFRC_MESSAGE with an empty message,
 * on which the app fetches the topic's messages (cfrc_getmessagesz) from its topic rdcounter. Topic messages are
 * numbered 1, 2, ... (their rdcounter); a fetch returns those numbered rdcounter and up (the app keeps the last one
 * it stored and skips messages it has). Errors: 65 no such topic, 69 not a member, 70 not allowed.
 * Privileges (GROUP_PRIVILEGE_*: 1 owner, 2 administrator, 3 moderator, 4 member): priv_create makes the record with
 * the publisher as administrator (the app acts only on that level); codes: 0 done, 1 refused or no privilege, 3 none
 * (the POSTs, read by parsingResponse, answer a refusal as {"error":{"code":n}}).
 */
package stubs.chatserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Groups {
    static final int CREATE = 26, DROP = 27, JOINED = 28, LEAVE = 29, MESSAGE = 30, INVITEDBY = 47, NEW_TITLE = 68, NEW_TOPIC_MESSAGE = 69;
    static final int INVALID_TOPIC = 65, INVALID_MEMBER = 69, INVALID_ACTION = 70;
    static final int ADMIN = 2, BLOCK = 50;

    static final class Topic {
        String owner, title, message;
        long seq;
        final Set<String> members = new LinkedHashSet<>();
        final List<Json.Obj> messages = new ArrayList<>();
    }

    static final class Priv {
        int type;
        final Map<String, Integer> users = new LinkedHashMap<>();
    }

    private final ChatServer s;
    private final Map<String, Topic> topics = new HashMap<>();
    private final Map<String, Priv> privs = new HashMap<>();

    Groups(ChatServer s) {
        this.s = s;
        s.route("/cfrc_create_nojoin", this::create);
        s.route("/cfrc_invite", this::invite);
        s.route("/cfrc_leave", r -> leave(r, r.s("userpin", ""), false));
        s.route("/cfrc_delmember", r -> leave(r, r.s("delpin", ""), true));
        s.route("/cfrc_drop", this::drop);
        s.route("/cfrc_sendmessage", this::sendMessage);
        s.route("/cfrc_gettopicmsg", r -> {
            Topic t = topic(r);
            if (t != null) r.ok("code", 0, "message", t.message, "objectowner", t.owner, "objsequence", t.seq);
        });
        s.route("/cfrc_getmessages", r -> messages(r, false));
        s.route("/cfrc_getmessagesz", r -> messages(r, true));
        s.route("/cfrc_getmemberlstdetail", this::memberList);
        s.route("/priv_create", this::privCreate);
        s.route("/priv_set_uid", this::privSet);
        s.route("/priv_get_uid", r -> {
            Priv p = priv(r);
            if (p == null) return;
            String uid = r.s("userid", "");
            Integer level = p.users.get(uid);
            if (level == null) r.ok("code", 1, "userid", uid, "privilegekey", key(r));
            else r.ok("code", 0, "userid", uid, "privilege", level, "privilegekey", key(r), "privilegetype", p.type);
        });
        s.route("/priv_get_info", r -> {
            Priv p = priv(r);
            if (p == null) return;
            Json.Arr members = new Json.Arr();
            for (Map.Entry<String, Integer> e : p.users.entrySet()) members.add(Json.obj("userid", e.getKey(), "privilege", e.getValue()));
            r.ok("code", 0, "privilegekey", key(r), "privilegetype", p.type, "membercount", members.size(), "members", members.toString());
        });
        s.route("/priv_get_type", r -> {
            Priv p = priv(r);
            if (p != null) r.ok("code", 0, "privilegekey", key(r), "privilegetype", p.type);
        });
        s.route("/priv_change_type", r -> {
            Priv p = privs.get(key(r));
            if (p == null || !isAdmin(p, r.s("executorid", ""))) { r.error(p == null ? 3 : 1); return; }
            p.type = r.i("grouptype", p.type);
            r.ok("code", 0, "privilegekey", key(r), "privilegetype", p.type);
        });
        s.route("/priv_del_all", r -> {
            if (privs.remove(key(r)) == null) r.error(3);
            else r.ok("code", 0, "privilegekey", key(r));
        });
    }

    /** The topic of userpin/publisherpin/objsequence with the caller a member; otherwise the error is the reply. */
    private Topic topic(ChatServer.Req r) {
        Topic t = topics.get(r.s("publisherpin", "") + ":" + r.l("objsequence", 0));
        if (t == null) r.error(INVALID_TOPIC);
        else if (!t.members.contains(r.s("userpin", ""))) { r.error(INVALID_MEMBER); return null; }
        return t;
    }

    private Json.Obj note(int type, Topic t, String sender, String message) {
        return s.mail(type, sender, message, t.seq).put("objsequence", t.seq).put("objectowner", t.owner);
    }

    private void tell(Topic t, Json.Obj msg, String except) {
        for (String m : t.members) if (!m.equals(except)) s.deliver(m, msg);
    }

    private void create(ChatServer.Req r) {
        String owner = r.s("userpin", "");
        long seq = r.l("objsequence", 0);
        if (!s.accounts.containsKey(owner)) { r.error(INVALID_MEMBER); return; }
        Topic t = topics.get(owner + ":" + seq);
        if (t == null) {   // a repeated create (a retry) keeps the topic as it is
            t = new Topic();
            t.owner = owner;
            t.seq = seq;
            t.title = r.s("title", "");
            t.message = r.s("message", "");
            t.members.add(owner);
            for (String pin : ChatServer.split(r.s("recipients"))) if (s.accounts.containsKey(pin)) t.members.add(pin);
            topics.put(owner + ":" + seq, t);
            Json.Obj msg = note(CREATE, t, owner, t.title);
            if (!r.s("username", "").trim().isEmpty()) msg.put("sendername", r.s("username"));
            tell(t, msg, owner);
        }
        r.ok("code", 0, "objectowner", owner, "objsequence", seq, "timestamp", System.currentTimeMillis());
    }

    private void invite(ChatServer.Req r) {
        Topic t = topic(r);
        if (t == null) return;
        String pin = r.s("pintoinvite", "");
        if (!s.accounts.containsKey(pin)) { r.error(INVALID_ACTION); return; }
        if (t.members.add(pin)) {
            s.deliver(pin, note(CREATE, t, t.owner, t.title));
            s.deliver(pin, note(INVITEDBY, t, pin, r.s("userpin")));
            tell(t, note(JOINED, t, pin, ""), pin);
        }
        r.ok("code", 0, "timestamp", System.currentTimeMillis());
    }

    /** cfrc_leave (the caller leaves) and cfrc_delmember (the publisher or an administrator removes delpin). */
    private void leave(ChatServer.Req r, String pin, boolean removedByOther) {
        Topic t = topic(r);
        if (t == null) return;
        if (removedByOther) {
            Priv p = privs.get(t.owner + ":" + t.seq);
            if (!r.s("userpin", "").equals(t.owner) && (p == null || !isAdmin(p, r.s("userpin", "")))) { r.error(INVALID_ACTION); return; }
            if (!t.members.contains(pin)) { r.error(INVALID_MEMBER); return; }
        }
        Json.Obj msg = note(LEAVE, t, pin, "");
        tell(t, msg, null);
        t.members.remove(pin);
        if (t.members.isEmpty()) topics.remove(t.owner + ":" + t.seq);
        r.ok("code", 0, "timestamp", System.currentTimeMillis());
    }

    private void drop(ChatServer.Req r) {
        Topic t = topic(r);
        if (t == null) return;
        if (!r.s("userpin", "").equals(t.owner)) { r.error(INVALID_ACTION); return; }
        tell(t, note(DROP, t, t.owner, t.title), t.owner);
        topics.remove(t.owner + ":" + t.seq);
        r.ok("code", 0, "timestamp", System.currentTimeMillis());
    }

    private void sendMessage(ChatServer.Req r) {
        Topic t = topic(r);
        if (t == null) return;
        String u = r.s("userpin", "");
        int type = r.i("messagetype", 1);
        Json.Obj m = note(type, t, u, r.s("message", ""));
        m.put("sequence", r.l("msgsequence", 0)).put("rdcounter", (long) t.messages.size() + 1);
        if (!r.s("username", "").trim().isEmpty()) m.put("sendername", r.s("username"));
        if (r.s("dataseq") != null) m.put("dataseq", r.l("dataseq", 0));
        t.messages.add(m);
        if (type == NEW_TITLE) t.title = r.s("message", "");
        if (type == NEW_TOPIC_MESSAGE) t.message = r.s("message", "");
        tell(t, note(MESSAGE, t, u, ""), u);
        r.ok("code", 0, "timestamp", System.currentTimeMillis());
    }

    private void messages(ChatServer.Req r, boolean zip) {
        Topic t = topic(r);
        if (t == null) return;
        long from = Math.max(1, r.l("rdcounter", 1));
        Json.Arr list = new Json.Arr();
        for (int i = (int) from - 1; i < t.messages.size(); i++) list.add(t.messages.get(i));
        Object body = list.size() == 0 ? Json.obj("empty", Json.obj(), "rdcounter", from)
                : Json.obj("messages", list, "rdcounter", (long) t.messages.size());
        if (!zip) { r.json(body); return; }
        r.bytes(ChatServer.deflateRaw(Json.write(body).getBytes(StandardCharsets.UTF_8)));
        r.headers.put("Content-Encoding", "catfishstream");
    }

    /** Members in blocks of BLOCK; blockcount is the number of the last block (the app asks while blocknum < it). */
    private void memberList(ChatServer.Req r) {
        Topic t = topic(r);
        if (t == null) return;
        List<String> all = new ArrayList<>(t.members);
        int block = Math.max(0, r.i("blocknum", 0)), last = Math.max(0, (all.size() - 1) / BLOCK);
        Json.Arr members = new Json.Arr();
        for (int i = block * BLOCK; i < Math.min(all.size(), (block + 1) * BLOCK); i++) members.add(Json.obj("pin", all.get(i), "name", s.displayName(all.get(i))));
        r.json(Json.obj("confrcmemberinfo", Json.obj("members", members, "totalmember", all.size(), "blockcount", last,
                "blocknum", block, "curmember", members.size())));
    }

    private static String key(ChatServer.Req r) { return r.s("pubid", "") + ":" + r.s("objseq", ""); }

    private Priv priv(ChatServer.Req r) {
        Priv p = privs.get(key(r));
        if (p == null) r.ok("code", 3, "privilegekey", key(r));
        return p;
    }

    private static boolean isAdmin(Priv p, String pin) {
        Integer level = p.users.get(pin);
        return level != null && level <= ADMIN;
    }

    /** priv_create makes the record (the publisher becomes administrator) or, when it exists, sets its type. */
    private void privCreate(ChatServer.Req r) {
        Priv p = privs.get(key(r));
        if (p == null) {
            p = new Priv();
            p.users.put(r.s("pubid", ""), ADMIN);
            privs.put(key(r), p);
        }
        p.type = r.i("grouptype", 0);
        r.ok("code", 0, "privilegekey", key(r), "privilegetype", p.type);
    }

    /** priv_set_uid: an administrator sets the level of the listed users; level 0 takes it away. */
    private void privSet(ChatServer.Req r) {
        Priv p = privs.get(key(r));
        if (p == null || !isAdmin(p, r.s("executorid", ""))) { r.error(p == null ? 3 : 1); return; }
        int level = r.i("privilege", 0);
        for (String pin : ChatServer.split(r.s("userid"))) {
            if (level <= 0) p.users.remove(pin);
            else p.users.put(pin, level);
        }
        r.ok("code", 0, "privilegekey", key(r), "membercount", p.users.size());
    }
}
