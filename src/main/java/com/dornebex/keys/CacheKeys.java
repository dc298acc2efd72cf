/*
 * Builds the string keys for cached entries by joining a fixed prefix, an id and, for all but one
 * method, a sequence number with dots. For example, statuskey("u1", 7) gives "status.u1.7".
 * officialnamekey takes no sequence, so each official id maps to one key. The prefixes differ, so
 * the same id and sequence give a different key for each kind of entry.
 */
package com.dornebex.keys;

public class CacheKeys {

    public static String namekey(String userid, long statusseq) {
        return "name." + userid +"." + String.valueOf(statusseq);
    }

    public static String namefromkey(String userid, long statusseq) {
        return "name.from." + userid +"." + String.valueOf(statusseq);
    }

    public static String statuskey(String userid, long statusseq) {
        return "status."+userid+"."+String.valueOf(statusseq);
    }

    public static String photoprofilekey(String userid, long statusseq) {
        return "pp."+userid+"."+String.valueOf(statusseq);
    }

    public static String newfriendkey(String userid, long statusseq) {
        return "nf."+userid+"."+String.valueOf(statusseq);
    }

    public static String msgtextkey(String userid, long sequence) {
        return "msg."+userid+"."+String.valueOf(sequence);
    }

    public static String convtextkey(String userid, long sequence) {
        return "conv."+userid+"."+String.valueOf(sequence);
    }

    public static String officialnamekey(String offcid) {
        return "name.official."+offcid;
    }

    public static String officialmsgkey(String offcid, long sequence) {
        return "msg.official."+offcid+"."+String.valueOf(sequence);
    }
}
