/*
 * Reports taps on RecyclerView rows to a listener and offers deletion of a saved event on long
 * press. Touches reach a GestureDetector through onInterceptTouchEvent, and that method remembers
 * the RecyclerView so the gesture callbacks can find the row under the touch. A long press asks
 * for confirmation. On yes, the event is removed from the database, from the static lists in
 * WishEventList and from the adapter, and then the alarms are rescheduled. Row indexes are taken
 * to match positions in WishEventList.evList.
 */
package com.dalvotor.event.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.model.WishEventList;

public class RecyclerItemEventListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemEventListener {
        /**
         * position is the adapter position and can be RecyclerView.NO_POSITION when the row's data
         * is still pending.
         */
        void onItemClick(View childView, int position);
    }

    private Context context;
    private RecyclerView recyclerView;
    GestureDetector mGestureDetector;
    private OnItemEventListener mClickListener;

    public RecyclerItemEventListener(Context context, OnItemEventListener listener) {
        mClickListener = listener;
        this.context = context;
        // Returning true from onSingleTapUp makes the detector's onTouchEvent report the finger-up
        // of a tap. That is when onItemClick fires. A long press comes later through onLongPress
        // instead.
        mGestureDetector = new GestureDetector(context, new RecyclerViewOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Stored for the gesture callbacks, which get only a MotionEvent. A long press can only
        // come after at least one event has passed through here.
        this.recyclerView = recyclerView;
        // Because && short-circuits, the detector is fed only events over a row and only while a
        // listener is set.
        if (childView != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
            mClickListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            // Returning true claims the gesture, so the rest of its events go to the empty
            // onTouchEvent.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }


    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(final MotionEvent e) {
            // The saved event under the press is taken now and found again by its id when the
            // button is clicked, so a list that scrolled or changed meanwhile loses that event and
            // no other. A press on no row asks nothing.
            View pressed = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A press on a row whose adapter position is pending is treated like a press on no
            // row.
            int pressedPos = pressed == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(pressed);
            if (pressedPos == RecyclerView.NO_POSITION)
                return;
            // The id is taken from evList at the adapter position, so the list and the adapter
            // must share the same order.
            final Long pressedId = WishEventList.evList.get(pressedPos).getId();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(context.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Linear search by id. If ids repeat, the last match wins.
                    int currentPos = RecyclerView.NO_POSITION;
                    for (int i = 0; i < WishEventList.evList.size(); i++) {
                        if (WishEventList.evList.get(i).getId().equals(pressedId))
                            currentPos = i;
                    }
                    if (currentPos == RecyclerView.NO_POSITION)
                        return;
                    // The id and the name are read from evList before the entry is removed. The
                    // same index is then used to notify the adapter.
                    WishEventList.findById(WishEventList.class, WishEventList.evList.get(currentPos).getId()).delete();
                    WishEventList.evMap.remove(WishEventList.evList.get(currentPos).getName());
                    WishEventList.evList.remove(currentPos);
                    recyclerView.getAdapter().notifyItemRemoved(currentPos);
                    GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "SaveEvent", "Cancel", "LongClick");
                    // Asks SetAlarm to start SetAlarmService about five seconds (5000 ms) after
                    // the deletion.
                    SetAlarm.scheduleAlarms(context, 5000);
                }
            });
            builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Do nothing
                }
            });
            AlertDialog alert = builder.create();
            alert.setTitle(context.getResources().getString(R.string.cancel_event));
            alert.show();

            super.onLongPress(e);
        }

        /**
         * Returns the default result; item clicks are reported from onInterceptTouchEvent instead.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            recyclerView.getChildLayoutPosition(view);
            Log.i("single tap ", " confirmed");
            return super.onSingleTapConfirmed(e);
        }


    }
}
