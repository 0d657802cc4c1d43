package com.dalvotor.event;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.activity.LoginActivity;
import com.dalvotor.event.model.Events;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventListTest extends AppTest {

    @Test
    public void launchLoadsFirstPageAndAsksForLogin() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final EventListActivity activity = Robolectric.buildActivity(EventListActivity.class, launch).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals(10, Events.ITEMS.size());
        assertTrue(started(activity, LoginActivity.class));
        assertEquals("A MILANO DA OGGI", ((TextView) activity.findViewById(R.id.filter_exposed)).getText().toString().toUpperCase());
        assertTrue(activity.findViewById(R.id.no_event_list).getVisibility() != View.VISIBLE);
    }
}
