/*
 * Loads every saved event ordered by start_long ascending into WishEventList's shared static list
 * and a name-keyed map, then shows them top to bottom in a RecyclerView through a
 * WishEventAdapter. Item clicks go to the Callbacks object the hosting activity supplies in
 * onAttach. A no-op callback is used before attach and after detach. onResume asks the adapter to
 * redraw, so the list is refreshed each time the fragment comes back to the foreground.
 */
package com.dalvotor.event.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotor.event.R;
import com.dalvotor.event.adapter.WishEventAdapter;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.Callbacks;

import java.util.HashMap;

public class SavedEventListFragment extends Fragment {

    // The fragment's current callback object, which is notified of list item clicks.
    private Callbacks mCallbacks = sDummyCallbacks;
    static final String TAG = "SavedEventListFragment";

    private RecyclerView mRecyclerView;
    private WishEventAdapter mEventAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Shared no-op callback that ignores selections, so a click arriving while no activity is
     * attached calls nothing.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null selection arguments fetch all rows. The shared static list is replaced each time
        // the fragment is created.
        WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);
        // Keyed by event name, so when two events share a name the later one in start order
        // overwrites the earlier in the map, while both stay in the list.
        WishEventList.evMap = new HashMap<>();
        for (WishEventList e : WishEventList.evList) {
            WishEventList.evMap.put(e.getName(), e);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter receives the callbacks current at this moment. onAttach runs before
        // onCreateView, so this is the activity, and the reset in onDetach changes only this
        // fragment's field, not the adapter's.
        setArrayAdapter(new WishEventAdapter(getActivity(), mCallbacks));

        View view = inflater.inflate(R.layout.fragment_saved_event_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView1);
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//top to bottom
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (getArrayAdapter() != null) {
            mRecyclerView.setAdapter(getArrayAdapter());
            android.util.Log.i("set", "adapter");
        }

        if (null != savedInstanceState) {
            Log.i(TAG, "savedInstanceState");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Safe to dereference because onCreateView, which always installs the adapter, runs before
        // onResume.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("detach", "");
        mCallbacks = sDummyCallbacks;
    }

    public void setArrayAdapter(WishEventAdapter mEventAdapter) {
        this.mEventAdapter = mEventAdapter;
    }

    public WishEventAdapter getArrayAdapter() {
        return mEventAdapter;
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }
}
