/*
 * The info screen opened by the drawer's last entry: a toolbar whose logo closes it, and the
 * contact text.
 */
package com.dalvotor.event.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvotor.event.R;

public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // The toolbar has to be installed as the action bar first; the getSupportActionBar calls
        // below rely on that.
        Toolbar toolbar = (Toolbar) findViewById(R.id.contact_actionbar);
        setSupportActionBar(toolbar);

        // With the home icon and the title hidden, the toolbar shows only the views of its own
        // layout, including the logo area.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((RelativeLayout) toolbar.findViewById(R.id.image_contact)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish removes this screen, so the user returns to the screen beneath it.
                finish();
            }
        });
    }
}
