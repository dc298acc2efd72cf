package com.dornebex.authentication2;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import com.obbenex.paytrenmessenger.R;
import com.obbenex.paytrenmessenger.Users;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Small screen helpers for the account tests (and the start command): follow started activities, type, click, read toasts. */
public final class Screens {

    private Screens() {
    }

    static Activity auth(AuthenticationType page) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AuthenticationActivity.class);
        i.putExtra("page", page);
        return Robolectric.buildActivity(AuthenticationActivity.class, i).setup().get();
    }

    /** From the launcher (new device): introduction, phone page, its "sign in with e-mail" link. */
    static Activity signInPage() {
        Activity intro = Users.follow(Robolectric.buildActivity(com.dornebex.launchscreen.LaunchScreenActivityNew.class).setup().get());
        click(intro, R.id.btn_get_started);
        Activity phone = Users.follow(intro);
        click(phone, R.id.tv_sign_in);
        return Users.follow(phone);
    }

    /** Types into an EditText, or into the shown EditText of a CustomEditText. */
    public static void type(Activity a, int id, String text) {
        field(a, id).setText(text);
        Users.await(() -> true, 0);
    }

    /** The EditText with this id, or the shown EditText inside the view with this id (a CustomEditText). */
    public static EditText field(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof EditText ? (EditText) v : shownEditText((ViewGroup) v);
    }

    private static EditText shownEditText(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c.getVisibility() != View.VISIBLE) continue;
            if (c instanceof EditText) return (EditText) c;
            if (c instanceof ViewGroup) {
                EditText e = shownEditText((ViewGroup) c);
                if (e != null) return e;
            }
        }
        return null;
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (!v.isEnabled()) throw new AssertionError("disabled: " + a.getResources().getResourceEntryName(id));
        v.performClick();
    }

    /** Waits for the dialog fragment shown under tag and returns its view. */
    static View dialog(Activity a, String tag) {
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        Users.await(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 20000);
        return fm.findFragmentByTag(tag).getView();
    }

    /** Waits for a toast and returns its text (the app pads it with spaces). */
    static String toast() {
        Users.await(() -> ShadowToast.getLatestToast() != null, 20000);
        return ShadowToast.getTextOfLatestToast().trim();
    }
}
