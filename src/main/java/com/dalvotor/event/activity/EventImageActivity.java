/*
 * Shows the cover of the event in Events.ITEM, opened by tapping the cover in the detail
 * fragment. The image comes through the shared image loader, with the app logo for an empty
 * cover.
 */
package com.dalvotor.event.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dalvotor.event.R;
import com.dalvotor.event.model.Events;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_image);

        ImageView image = (ImageView) findViewById(R.id.event_image);

        if (Events.ITEM != null) {
            ImageLoader.getInstance().displayImage(Events.ITEM.getCover(), image);
        }
    }
}
