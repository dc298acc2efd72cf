/*
 * Shows an about screen with the app version and handles two options-menu items, one opening a
 * feedback email chooser and one showing a dialog through AlbusDialog. onCreateView inflates the
 * layout, writes the version text, keeps references to the icon, version and title views, and then
 * opts into the options menu. After that, menu clicks reach onOptionsItemSelected, which either
 * handles the item itself or passes it to the superclass.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.bradera.service.CatfishService;
import com.obbenex.paytrenmessenger.R;

public class AboutFragment extends Fragment{

    private static final String TAG = "AboutFragment";
    
    private ImageView ivApp = null;
    private TextView tvVersion = null;
    private TextView tvTitle = null;

    /**
     * Takes no arguments, so the fragment is created without any argument bundle.
     */
    public static AboutFragment newInstance() {
        AboutFragment page = new AboutFragment();
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about,
                container, false);
        
        // The shown version joins the app_version string resource and the version CatfishService
        // reports with a dot; for example "2.1" and "7" give "2.1.7".
        TextView tv_appversion = (TextView) v.findViewById(R.id.bradera_app_version);
        tv_appversion.setText(getResources().getString(R.string.app_version) + "." + CatfishService.getCatfishVersion());
        
        ivApp = (ImageView) v.findViewById(R.id.iv_app);
        // Looks up the same id as tv_appversion, so tvVersion refers to the view whose text was
        // just set.
        tvVersion = (TextView) v.findViewById(R.id.bradera_app_version);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        
        // Without this call the host does not route options-menu callbacks to this fragment, and
        // onOptionsItemSelected would not be reached.
        setHasOptionsMenu(true);
        
        return v;
    }

    /**
     * Hands the site address to whichever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    protected void openBraderaSite() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.chatapp.example"));
        startActivity(i);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ends as true when one of the two items was handled here; otherwise it carries the
        // superclass result.
        boolean retVal = false;
        switch (item.getItemId()) {
            case R.id.feedback:
                Intent email = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL expects an array of addresses, hence the one-element array, and
                // createChooser lets the user pick the mail app.
                email.setType("text/email");
                email.putExtra(Intent.EXTRA_EMAIL,
                        new String[] {
                            getString(R.string.support_email_address)});
                email.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.feedback_subject));
                email.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.feedback_text));
                startActivity(Intent.createChooser(email,
                        "Send Feedback"));
                retVal = true;
                break;
            case R.id.contributors:
                Bundle bundle = new Bundle();
                // The bundle's "dialog" value matches the id passed to showDialog, 58.
                bundle.putInt("dialog", 58);
                AlbusDialog.showDialog(58,
                        new DialogUI().getDialogInterface(), getActivity(),
                        bundle, getActivity().getSupportFragmentManager());
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }   
    
}
