/*
 * Shows nearby events in a paged RecyclerView and loads them from the event server one page at a
 * time. populate removes the Volley cache entry for the requested URL when the device is online,
 * then asks Events for the page at the current PAGE. Its success callback builds a new adapter for
 * a first page or refresh, or just notifies the existing one for a scroll page, and toggles the
 * progress, empty and connection-error views. The scroll listener asks for the next page when the
 * end of the list is near, and a swipe refresh clears the events and starts again from page 1.
 * PAGE and the adapter are static, so they are shared by every instance and outlive view rebuilds,
 * while isLoading keeps scroll requests from overlapping.
 */
package com.dalvotor.event.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.adapter.EventAdapter;
import com.dalvotor.event.connectivity.CheckNetwork;
import com.dalvotor.event.connectivity.Connection;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.util.Callbacks;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.util.MixPanelUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.SlideInBottomAnimationAdapter;

public class EventListFragment extends Fragment {

  private static final String TAG = "EventListFragment";

  /**
   * Il client page request a Eventa Server
   */
  private static int PAGE = 1;

  private LocationManager locationManager;

  private LinearLayoutManager mLayoutManager;
  private static ProgressDialog pd;

  /**
   * Layout per il refresh tramite swipe
   */
  private SwipeRefreshLayout mySwipeRefreshLayout;

  /**
   * Carica la view degli item con i dati della specifica classe item
   */
  private static EventAdapter mEventAdapter;

  /**
   * Create {@link RecyclerView}
   */
  protected RecyclerView mRecyclerView;

  /**
   * Set by the scroll listener before it requests a page and cleared in the success callback of
   * populate; while true, further scrolling requests nothing.
   */
  boolean isLoading = false;

  /**
   * currentTotalItemCount is read from the layout manager on each scroll and from the adapter
   * after each successful load.
   */
  private int currentTotalItemCount, currentScrollState,
      currentVisibleItemCount;

  /**
   * Carica la pagina successiva durante lo scroll
   */
  RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView myRecyclerView, int dx, int dy) {

      /**
       * Prendo il numero di item presenti nel recyclerview
       */
      currentTotalItemCount = myRecyclerView.getLayoutManager().getItemCount();

      /**
       * La posizione dell'item nel recyclerview
       */
      int firstVisiblePosition = ((LinearLayoutManager) myRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

      // Example: with 20 items loaded and first visible position 14, 20 < 7 + 14 holds and the
      // next page is requested; at position 13, 20 < 20 fails and nothing happens.
      if (!isLoading) {
        /**
         * Carica altri item quando mancano meno di 7 item
         * dopo il primo visibile
         */
        if (currentTotalItemCount < 7 + firstVisiblePosition) {

          // RecyclerView also calls onScrolled with zero deltas after a layout pass, so this check
          // keeps a short list that fits on screen from loading pages without any scroll.
          if (dx != 0 || dy != 0) {
            // The flag is raised before the request, so scroll events that arrive while it is in
            // flight neither bump PAGE again nor send a duplicate request.
            isLoading = true;

            /**
             * Si aggiunge ad ogni scrolled una pagina al request di eventa server
             */
            PAGE = PAGE + 1;

            // newPage is true, so the success callback keeps the current adapter and only notifies
            // it; date, radius and category are read from the activity when the call is made.
            populate(EventListActivity.getDate(),
                    true,
                    EventListActivity.getRADIUS(),
                    EventListActivity.getCATEGORY());

            MixPanelUtil.trackNextEvents();

            Log.i(TAG, "scrolled");
          }
        }
      }
    }


  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /*
     * Leggo lo stato dei Google Play Services
     */
    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    int googlePlay_StatusCode = googleApiAvailability.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
    /*
     * Allerto l' utente se i Google Play Services non sono disponibili
     */
    if (googlePlay_StatusCode != ConnectionResult.SUCCESS) {
      // This only warns and setup goes on either way; the numeric status code is appended after
      // the string resource and closed with a parenthesis.
      Toast.makeText(getActivity().getApplicationContext(),
          getResources().getString(R.string.googlePlay) + googlePlay_StatusCode + ")",
          Toast.LENGTH_LONG).show();
    }

    /**
     * Ottieni posizione
     */
    locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_event_list, container, false);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    mRecyclerView.setHasFixedSize(false);
    // A layout manager serves one RecyclerView only, so each rebuilt view gets its own.
    mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(mLayoutManager);
    // The adapter is static and outlives the view, so a rebuilt view shows the events already
    // loaded without a new request.
    if (getArrayAdapter() != null) {
      mRecyclerView.setAdapter(new SlideInBottomAnimationAdapter(getArrayAdapter()));
      Log.i("set", "adapter");
    }
    if (savedInstanceState != null) {
      Log.i("Create", "view");
    }
    // onActivityCreated configures this layout, so it has to be found here, before that callback
    // runs.
    mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    /**
     * Imposto il colore dell' animazione.
     */
    mySwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.eventa_orange));

    /**
     * {@link SwipeRefreshLayout.OnRefreshListener} for refreshes.
     */
    mySwipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
            // This method performs the actual data-refresh operation.
            mySwipeRefreshLayout.setRefreshing(false);
            // The swipe spinner is stopped first, so the only loading indicator is the progress
            // bar that populate makes visible.
            myUpdateOperation();
          }
        }
    );

  }

  /**
   * Start the refresh operation.
   */
  private void myUpdateOperation() {

    // The stored events are cleared and the page reset to 1 before the request, and newPage false
    // makes the success callback build a fresh adapter, so the list restarts from the first page.
    Events.clearAll();
    setPage(1);
    GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
        "Update", "EventListFragment");
    populate(EventListActivity.getDate(),
            false,
            EventListActivity.getRADIUS(),
            EventListActivity.getCATEGORY());
  }

  @Override
  public void onStart() {
    super.onStart();
    // The listener is added here and removed in onStop, so scroll-triggered loads happen only
    // while the fragment is started.
    if (mRecyclerView != null)
      mRecyclerView.addOnScrollListener(scrollListener);
  }

  @Override
  public void onStop() {
    mRecyclerView.removeOnScrollListener(scrollListener);
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      // Before the first load there is no adapter, and the resulting exception is swallowed, so a
      // resume at that point does nothing.
      mRecyclerView.getAdapter().notifyDataSetChanged();
    } catch (NullPointerException e) {

    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * A dummy implementation of the {@link Callbacks} interface that does
   * nothing. Used only when this fragment is not attached to an activity.
   */
  private static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onItemSelected(String id) {
    }
  };

  /**
   * The fragment's current callback object, which is notified of list item
   * clicks.
   */
  private Callbacks mCallbacks = sDummyCallbacks;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Activities containing this fragment must implement its callbacks.
    try {
      // The cast fails at attach time when the context lacks the interface; mCallbacks is handed
      // to each new EventAdapter and used for the two-pane first-item selection.
      mCallbacks = (Callbacks) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    Log.i("detach", "");
    // Reset the active callbacks interface to the dummy implementation.
    mCallbacks = sDummyCallbacks;
  }

  /**
   * Requests the page held in PAGE rather than a parameter; newPage true adds a page to the
   * current list, false replaces the adapter as for a first load or refresh.
   */
  public void populate(String date,
                       final Boolean newPage,
                       final double radius,
                       final String category) {

    try {
      // getView is null when the view is not created yet; the exception is printed and the request
      // is still sent.
      getView().findViewById(R.id.dowloadProgressBar).setVisibility(View.VISIBLE);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

    /**
     * Prende il singleton RequestQueue
     * e remove apiUrl + date da cache
     */
    try {
      // The key is built from the same latitude, longitude, PAGE, radius, date and category as the
      // request below, so the removal drops that page's cached response; when offline the entry is
      // left in place.
      if(CheckNetwork.isInternetAvailable(getActivity().getApplicationContext())) {
        final RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        Cache cache = requestQueue.getCache();
        String cachedUrl = Connection.getApiSearchEventsPage(EventListActivity.getLAT(),
                EventListActivity.getLON(),
                PAGE,
                radius,
                date,
                category);
        cache.remove(cachedUrl);
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    // The listener captures newPage, radius and category, and the error path reuses them for its
    // retry.
    Events.getServerEvents(EventListActivity.getLAT(),
        EventListActivity.getLON(),
        radius,
        PAGE,
        date,
        category,
        new Events.OnConnectionResponseListener<List<Events.event>>() {
          @Override
          public void onConnectionResponseSuccess(final List<Events.event> upcomingEvents) {
            // A page that arrives after the fragment left its activity has no screen to fill.
            if (!isAdded())
              return;
            try {
              getView().findViewById(R.id.dowloadProgressBar).setVisibility(View.GONE);
            } catch (NullPointerException e) {
              e.printStackTrace();
            }

            /**
             * newPage = true se scrollo
             */
            if (!newPage) {
              // For a first page or refresh a new adapter replaces the shared one and is wrapped
              // in the slide-in animation; for a scroll page this branch is skipped and the
              // existing adapter is only notified below.
              setArrayAdapter(new EventAdapter(getActivity(), mCallbacks));
              mRecyclerView.setAdapter(new SlideInBottomAnimationAdapter(getArrayAdapter()));
            }

            if (getActivity().findViewById(R.id.event_detail_container) != null) {
              // If the detail container view is present, the activity
              // is in two-pane mode: select the first item.
              if (Events.ITEMS.size() > 0) {
                // Only a first page or refresh selects the first event for the detail pane, so
                // loading more pages never changes the selection.
                if (!newPage) {
                  Events.ITEM = Events.ITEMS.get(0);
                  mCallbacks.onItemSelected(Events.ITEMS.get(0).getName());
                }
              }
            }

            // A scroll page can reach here with no adapter on the RecyclerView, for example after
            // the view was rebuilt; the shared adapter is attached then.
            if (mRecyclerView.getAdapter() == null) {
              mRecyclerView.setAdapter(new SlideInBottomAnimationAdapter(getArrayAdapter()));
            }
            if (getArrayAdapter() != null) {
              getArrayAdapter().notifyDataSetChanged();
            }

            mRecyclerView.setBackgroundResource(R.color.white);
            isLoading = false;
            // Resynced from the adapter, so the next scroll check works from the count after this
            // page was added.
            currentTotalItemCount = mRecyclerView.getAdapter().getItemCount();
            try {
              getView().findViewById(R.id.internet).setVisibility(View.GONE);
            } catch (NullPointerException e) {
              e.printStackTrace();
            }
            Log.i("eventi", "" + upcomingEvents);
            // The empty-list view depends on the shared Events.ITEMS, not on upcomingEvents, so a
            // scroll page that adds nothing keeps the earlier events on screen.
            if (Events.ITEMS.size() == 0) {
              try {
                getView().findViewById(R.id.no_event_list).setVisibility(View.VISIBLE);
              } catch (NullPointerException e) {
                e.printStackTrace();
              }
            } else {
              try {
                getView().findViewById(R.id.no_event_list).setVisibility(View.GONE);
              } catch (NullPointerException e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onConnectionResponseError(VolleyError error) {
            try {
              getView().findViewById(R.id.dowloadProgressBar).setVisibility(View.GONE);
            } catch (NullPointerException e) {
              e.printStackTrace();
            }

            // The shared adapter is attached again so the events loaded before the failure stay on
            // screen.
            if (getArrayAdapter() != null) {
              mRecyclerView.setAdapter(new SlideInBottomAnimationAdapter(getArrayAdapter()));
              getArrayAdapter().notifyDataSetChanged();
            }

            /**
             * Mostra la vista di errore connessione, che al click riprova il caricamento
             */
            try {
              // The connection-error view replaces the empty-list view, and tapping it repeats the
              // same request.
              getView().findViewById(R.id.internet).setVisibility(View.VISIBLE);
              getView().findViewById(R.id.no_event_list).setVisibility(View.GONE);
              RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.internet);
              rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The retry reuses newPage, radius and category and the unchanged PAGE, so it
                  // asks for the same page; only the date is read again.
                  populate(EventListActivity.getDate(), newPage, radius, category);
                }
              });
            } catch (NullPointerException exception) {
              exception.printStackTrace();
            }
            /**
             * {@link NoConnectionError} class signals that no network is available.
             */
            if (error instanceof NoConnectionError) {
              try {
                if (isAdded()) {
                  Toast.makeText(getActivity(),
                      getResources().getString(R.string.noConnectionError),
                      Toast.LENGTH_LONG).show();
                }
              } catch (NullPointerException e) {
                e.printStackTrace();
              }
            }
            /**
             * {@link TimeoutError} class signals when there is no response after the socket connection.
             */
            else if (error instanceof TimeoutError) {
              try {
                if (isAdded()) {
                  Toast.makeText(getActivity(),
                      getResources().getString(R.string.noConnectionError),
                      Toast.LENGTH_LONG).show();
                }
              } catch (NullPointerException e) {
                e.printStackTrace();
              }
            }
            /**
             * {@link AuthFailureError} class signals when there is a authentication error that occurs.
             */
            else if (error instanceof AuthFailureError) {
              try {
                if (isAdded()) {
                  Toast.makeText(getActivity(),
                      getResources().getString(R.string.noConnectionError),
                      Toast.LENGTH_LONG).show();
                }
              } catch (NullPointerException e) {
                e.printStackTrace();
              }
            }
            /**
             * {@link ServerError} class signals errors when having bad response from the server.
             */
            else if (error instanceof ServerError) {
              try {
                if (isAdded()) {
                  Toast.makeText(getActivity(),
                      getResources().getString(R.string.noConnectionError),
                      Toast.LENGTH_LONG).show();
                }
              } catch (NullPointerException e) {
                e.printStackTrace();
              }
            }
            /**
             * {@link NetworkError} class signals a network error while performing the request.
             */
            else if (error instanceof NetworkError) {
              try {
                if (isAdded()) {
                  Toast.makeText(getActivity(),
                      getResources().getString(R.string.noConnectionError),
                      Toast.LENGTH_LONG).show();
                }
              } catch (NullPointerException e) {
                e.printStackTrace();
              }
            }
            /**
             * {@link ParseError} class signals the parsing of the response of the request.
             */
            else if (error instanceof ParseError) {
              try {
                if (isAdded()) {
                  Toast.makeText(getActivity(),
                      getResources().getString(R.string.noConnectionError),
                      Toast.LENGTH_LONG).show();
                }
              } catch (NullPointerException e) {
                e.printStackTrace();
              }
            }
          }
        }
    );
  }

  /**
   * The field is static, so this replaces the adapter that every instance and every rebuilt view
   * read through getArrayAdapter.
   */
  public void setArrayAdapter(EventAdapter adapter) {
    this.mEventAdapter = adapter;
  }

  public EventAdapter getArrayAdapter() {
    return mEventAdapter;
  }

  /**
   * PAGE is static, so resetting it here also changes the page the next populate call of any
   * instance requests.
   */
  public void setPage(int page) {
    this.PAGE = page;
  }


  public RecyclerView getmRecyclerView() {
    return mRecyclerView;
  }

}
