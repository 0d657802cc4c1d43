/*
 * Runs a two-step registration screen inside one fragment container: a profile form first, then a
 * category list, with one button moving between them. The button's handler finds out which
 * fragment is in the container by its class name. On the profile step it moves on only when the
 * form validates, swaps in the category list and relabels the button. On the category step it
 * sends the account update through User and closes the screen. Analytics events mark each step,
 * and the update's callbacks report the result with toasts.
 */
package com.dalvotor.event.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.fragment.CategoryListFragment;
import com.dalvotor.event.fragment.ProfileFragment;
import com.dalvotor.event.fragment.SettingsFragment;
import com.dalvotor.event.model.User;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.util.MixPanelUtil;
import com.dalvotor.event.view.FontButton;

public class RegisterActivity extends FragmentActivity {

    private static final String TAG = "RegisterActivity" ;
    /**
     * Stored so the toasts inside the anonymous update listener can use this activity as their
     * Context.
     */
    private Context activity;

    private ProfileFragment mProfileFragment;
    private CategoryListFragment mCategoryListFragment;
    private SettingsFragment mSettingFragment;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_registration);

        activity = this;

        // A boolean resource lets some device configurations force landscape.
        if( this.getResources().getBoolean(R.bool.landscape_only)) {
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        User.user profile = User.USER;

        mProfileFragment = new ProfileFragment();

        // The profile form always starts in the container; the click handler relies on the
        // container holding one of the two fragment classes it switches on.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_complete_profile, mProfileFragment).commit();

        final FontButton update = (FontButton) findViewById(R.id.registrationButton);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is chosen by the fully qualified class name of whatever is in the
                // container, so a fragment of any other class matches no case and the click does
                // nothing.
                String currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_complete_profile).getClass().getName();
                Log.i(TAG, currentFragment);

                switch (currentFragment) {
                    case "com.dalvotor.event.fragment.ProfileFragment":
                        // On an invalid form nothing happens: no transaction, the button text is
                        // unchanged and the keyboard stays up, so the user stays on step one.
                        if (mProfileFragment.getmFormSignup().isValid()) {
                            mCategoryListFragment = new CategoryListFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_complete_profile, mCategoryListFragment).commit();
                            // The same button now triggers the second case on its next click.
                            update.setText(getString(R.string.save));
                            GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), TAG, "Step 1 ");

                            if (v != null) {
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                        }
                        break;
                    case "com.dalvotor.event.fragment.CategoryListFragment":
                        if (v != null) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), TAG, "Step 2");
                        // The update runs asynchronously and reports back through the listener. On
                        // success the user is identified in MixPanel before the user's properties
                        // are set and the screen closes; on error it stays, so Save can be tried
                        // again.
                        User.updateAccount( new User.OnConnectionResponseListener<String>() {
                            // On successful update
                            public void onConnectionResponseSuccess(String response) {

                                Toast.makeText( activity,
                                        getString(R.string.update_profile),
                                        Toast.LENGTH_SHORT  ).show();

                                // submit info to mixpanel
                                MixPanelUtil.setIdentify();
                                // set user's properties to mixpanel
                                MixPanelUtil.setUserProp(User.USER);
                                finish();
                            }
                            // on error
                            public void onConnectionResponseError(VolleyError error) {
                                Toast.makeText( activity,
                                        getString(R.string.noConnectionError),
                                        Toast.LENGTH_SHORT  ).show();
                            }
                        });

                        break;
                }
            }
        });

        if( this.getResources().getBoolean(R.bool.landscape_only)) {
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
