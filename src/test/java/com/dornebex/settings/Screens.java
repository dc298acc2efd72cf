package com.dornebex.settings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.bradera.base.Bradera;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import stubs.chatserver.ChatServer;

/** Shared steps of the settings and background tests: screens started as the app starts them, toasts, a second user. */
public final class Screens {

    private Screens() {
    }

    /** The activity the given one starts next (waited for), created and shown as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        T activity = type.cast(Users.follow(from));
        Users.await(() -> true, 0);
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Users.await(() -> true, 0);
        return activity;
    }

    /** Types into an EditText, or into the EditText a custom field shows. */
    public static void type(View field, String text) {
        EditText et = field instanceof EditText ? (EditText) field : shownEditText((ViewGroup) field);
        et.setText(text);
    }

    private static EditText shownEditText(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            EditText e = c.getVisibility() != View.VISIBLE ? null
                    : c instanceof EditText ? (EditText) c : c instanceof ViewGroup ? shownEditText((ViewGroup) c) : null;
            if (e != null) return e;
        }
        return null;
    }

    /** The view of the dialog fragment shown under tag, or null. */
    public static View dialog(Activity activity, String tag) {
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || !f.isAdded() ? null : f.getView();
    }

    /** Text of the last toast, trimmed: the e-cash toasts carry it in their own view. */
    public static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        View v = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
        return (v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast()).trim();
    }

    /** A user who signed up by phone on another device, straight against the stand-in; returns his PIN. */
    public static String otherUser(ChatServer s, String phone, String name) throws Exception {
        call(s, "/send_verification?phone=" + phone);
        call(s, "/verify_number?phone=" + phone + "&vercode=" + s.verificationCode(phone));
        String pin = call(s, "/register_bradera_byphone?phone=" + phone).getJSONObject("success").getString("nic");
        call(s, "/setusername?u=" + pin + "&un=" + URLEncoder.encode(name, "UTF-8"));
        return pin;
    }

    public static JSONObject call(ChatServer s, String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ChatServer.HOST + ":" + s.port() + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(sc.hasNext() ? sc.next() : "{}");
        } finally {
            c.disconnect();
        }
    }

    /** The app's user asks the other user for friendship (as the add-friend screen does); he accepts on his phone. */
    public static void befriend(ChatServer s, String other) {
        Bradera b = Users.connect();
        boolean[] done = {false, false};
        b.userRequestAddFriend(other, Users.done(() -> done[0] = true));
        Users.await(() -> done[0], 10000);
        assertTrue(new CatfishRESTAPI().acceptFriend(host(s), other, CatfishService.getUserPIN(),
                CatfishRESTAPI.uniqueMonotonicSequence()).hasSuccess());
        Users.await(() -> {
            b.userCheckIsFriend(other, Users.done(() -> { }, () -> done[1] = true));   // fails once a friend
            Users.await(() -> true, 300);
            return done[1];
        }, 20000);
        b.destroy();
    }

    /** The other user's phone sends the app's user a text, through the app's own REST client. */
    public static void say(ChatServer s, String from, String text) {
        assertTrue(new CatfishRESTAPI().sendMessage(host(s), from, CatfishService.getUserPIN(), text,
                CatfishRESTAPI.uniqueMonotonicSequence()).hasSuccess());
    }

    static String host(ChatServer s) {
        return ChatServer.HOST + ":" + s.port();
    }
}
