/*
 * The signed-in user's profile and settings, opened from the drawer's first entry. It hosts
 * ProfileFragment and SettingsFragment, which keep their changes in User.USER and the "settings"
 * preferences themselves. EventListActivity notices those preference changes while it is paused
 * and, on return, reloads the list and sends the account update.
 */
package com.dalvotor.event.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvotor.event.R;
import com.dalvotor.event.fragment.ProfileFragment;
import com.dalvotor.event.fragment.SettingsFragment;

public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // After recreation the fragment manager restores both fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_container, new ProfileFragment())
                    .add(R.id.settings_container, new SettingsFragment())
                    .commit();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_actionbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((RelativeLayout) toolbar.findViewById(R.id.image_profile)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
