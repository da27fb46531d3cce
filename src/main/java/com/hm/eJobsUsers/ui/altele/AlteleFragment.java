/*
 * Builds the account screen, where each row shares one click handler and opens its sub-screen with
 * addFragment. refresh() switches the rows between the logged-in and logged-out sets by reading
 * the login state on the inherited gs. The login and phone screens get a reference back to this
 * fragment, so they can reach refresh() and setPhoneNumber() later. Logout clears the stored user,
 * ends any Facebook session and returns to the home screen.
 */
package com.hm.eJobsUsers.ui.altele;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.bottom_view;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.account.FragmentTelefon;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.account.NotificationFragment;
import com.hm.eJobsUsers.ui.account.SetariFragment;
import com.hm.eJobsUsers.ui.account.TutorialFragment;
import com.hm.eJobsUsers.ui.rating.RateDTHandler;
import com.hm.eJobsUsers.ui.rating.RateFragmentStars;

/**
 * The "more" tab ("Contul meu"): account entries (login or logout, phone confirmation, settings,
 * notifications) and app entries (terms, tutorial, rating).
 */
public class AlteleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until onCreateView runs; refresh() checks it before touching any of the views below.
     */
    View rootView;
    TextView txtTitle, txtUser, txtTelefon;
    View rowLogin, rowLogout, rowTelefon, rowSetari, rowNotificari;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row and label below is looked up in this inflated tree, so the layout must contain
        // all of these ids.
        rootView = inflater.inflate(R.layout.fragment_altele, null);
        // Takes the taps so they do not reach the screen underneath when opened on top of it.
        rootView.setOnClickListener(this);

        txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        txtUser = (TextView) rootView.findViewById(R.id.txt_user);
        txtTelefon = (TextView) rootView.findViewById(R.id.txt_telefon);
        txtTitle.setTypeface(TypeFaces.getMontSerratBold());
        txtUser.setTypeface(TypeFaces.getOpenSans());

        rowLogin = rootView.findViewById(R.id.row_login);
        rowLogout = rootView.findViewById(R.id.row_logout);
        rowTelefon = rootView.findViewById(R.id.row_telefon);
        rowSetari = rootView.findViewById(R.id.row_setari);
        rowNotificari = rootView.findViewById(R.id.row_notificari);

        // All rows report to onClick, which picks the action by view id. The root view's own id
        // matches no case, so background taps reach the default branch and do nothing.
        rowLogin.setOnClickListener(this);
        rowLogout.setOnClickListener(this);
        rowTelefon.setOnClickListener(this);
        rowSetari.setOnClickListener(this);
        rowNotificari.setOnClickListener(this);
        rootView.findViewById(R.id.row_tc).setOnClickListener(this);
        rootView.findViewById(R.id.row_tutorial).setOnClickListener(this);
        rootView.findViewById(R.id.row_rate).setOnClickListener(this);

        // Called before the view is returned, so the first frame already shows the rows for the
        // current login state.
        refresh();
        bottom_view bar = (bottom_view) rootView.findViewById(R.id.bottom_bar);
        bar.isWhiteColor = true;
        // Index 3 is this screen's entry in the shared bottom bar; the applications screen uses
        // index 1 the same way.
        bar.selectIndex(3);
        return rootView;
    }

    /**
     * Shows the entries that fit the login state; called again after a login.
     */
    @Override
    public void refresh() {
        super.refresh();
        // A refresh that arrives before onCreateView would find the row fields still null, so it
        // stops here.
        if (rootView == null)
            return;
        if (gs.isLoggedIn()) {
            rowLogin.setVisibility(View.GONE);
            rowLogout.setVisibility(View.VISIBLE);
            rowTelefon.setVisibility(View.VISIBLE);
            rowSetari.setVisibility(View.VISIBLE);
            rowNotificari.setVisibility(View.VISIBLE);
            // Falls back from the full name to getNume() when the first is null or blank. For
            // example, a full name of "  " trims to length 0, so getNume() is shown; if that is
            // blank too, the label is hidden.
            String name = gs.getFullName();
            if (name == null || name.trim().length() == 0)
                name = gs.getNume();
            txtUser.setText(name);
            txtUser.setVisibility(name == null || name.trim().length() == 0 ? View.GONE : View.VISIBLE);
            // Both texts leave out the number. setPhoneNumber() later writes a label that includes
            // it, and the next refresh() replaces that label again.
            if (gs.phone_confirmed) {
                txtTelefon.setText("Număr de telefon confirmat");
            } else {
                txtTelefon.setText("Confirmă numărul de telefon");
            }
        } else {
            rowLogin.setVisibility(View.VISIBLE);
            rowLogout.setVisibility(View.GONE);
            rowTelefon.setVisibility(View.GONE);
            rowSetari.setVisibility(View.GONE);
            rowNotificari.setVisibility(View.GONE);
            txtUser.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.row_login:        login();                            break;
            case R.id.row_logout:       logout();                           break;
            case R.id.row_telefon:      confirmPhone();                     break;
            case R.id.row_setari:       addFragment(new SetariFragment());  break;
            case R.id.row_notificari:   addFragment(new NotificationFragment()); break;
            case R.id.row_tc:           showTerms();                        break;
            case R.id.row_tutorial:     addFragment(new TutorialFragment()); break;
            case R.id.row_rate:         rate();                             break;
            default:                    break;
        }
    }

    private void login() {
        LoginFragment fragment = new LoginFragment();
        // The login screen keeps this fragment as its parent and is added under the
        // "LOGIN_FRAGMENT" tag.
        fragment.parent = this;
        fragment.isOnTop = true;
        addFragment(fragment, "LOGIN_FRAGMENT");
    }

    /**
     * Forgets the user here and on Facebook, then goes to the home screen.
     */
    private void logout() {
        // Local user data is removed first. The Facebook logout runs only when a Facebook profile
        // is present, so users who logged in another way skip that call.
        gs.deleteUserData();
        Profile currentProfile = Profile.getCurrentProfile();
        if (currentProfile != null) {
            LoginManager.getInstance().logOut();
        }
        ((MainActivity) getActivity()).goToHome();
    }

    private void confirmPhone() {
        FragmentTelefon fragment = new FragmentTelefon();
        fragment.parent2 = this;
        // With no CV loaded, the phone screen starts with an empty number. Its edit flag is set
        // when the number is already confirmed.
        fragment.phoneNo = gs.cv != null ? gs.cv.telefon : "";
        fragment.edit = gs.phone_confirmed;
        addFragment(fragment);
    }

    /**
     * Called by FragmentTelefon once the number is confirmed.
     */
    public void setPhoneNumber(String numar) {
        // Without a CV only the label changes. Otherwise the number and the CV's own
        // phone_confirmed flag are written; the gs.phone_confirmed value read by refresh() is not
        // touched here.
        if (gs.cv != null) {
            gs.cv.telefon = numar;
            gs.cv.phone_confirmed = 1;
        }
        txtTelefon.setText("Număr de telefon confirmat: " + numar);
    }

    /**
     * The terms, read only.
     */
    private void showTerms() {
        TCFragment tc = new TCFragment();
        tc.hasAcc = true;
        tc.isSimple = true;
        addFragment(tc);
    }

    /**
     * The star rating, or the "already rated" popup when this version was rated.
     */
    private void rate() {
        // Checked on each tap, so rating this version switches later taps to the popup.
        if (RateDTHandler.didRateThisVersion()) {
            addFragment(new FragmentRatePopup());
        } else {
            addFragment(new RateFragmentStars());
        }
    }

    @Override
    public String getScreenName() {
        return "Altele";
    }
}
