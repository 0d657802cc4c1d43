/*
 * Shows one event, read from the shared Events.ITEM, as a detail screen with cover image, title,
 * description, tags, date, an add-to-calendar action, a booking or event-page link and a small map
 * with a pin. onCreateView reads the event and fills the views. When Google Play services is
 * available, it also requests the map asynchronously, and onMapReady then configures the map and
 * calls setUpMap to place the marker. Map, marker and info-window clicks all go through
 * onNavClick, which hands the coordinates to an external maps app. Lifecycle callbacks forward to
 * the MapView and bracket an app-indexing view between onStart and onStop.
 */
package com.dalvotor.event.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.connectivity.DaoUtil;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.DateUtil;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.util.MixPanelUtil;
import com.dalvotor.event.util.Navigator;
import com.dalvotor.event.view.FontButton;
import com.dalvotor.event.view.FontTextView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * Shows the details of the current event, with its location on a map.
 */
public class EventDetailFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "EventDetailFragment";
    /**
     * The event on screen, copied from the static Events.ITEM in onCreateOptionsMenu and
     * onCreateView; methods reading event data check it for null, and getAction relies on its
     * callers here checking first.
     */
    private Events.event mItem;
    private Menu menu;
    private MapView mMapView;
    /**
     * Booking or event-page link; starts empty, is replaced with the event's ticket link in
     * onCreateView, and is read by the click listeners only when they fire.
     */
    private String ticket = "";//booking ticket
    private GoogleMap mMap = null;
    /**
     * Copied from the event in onCreateView; title and location feed the calendar intent, while
     * location and city become the marker's title and snippet.
     */
    private String city, title, location, Url;
    private LatLng eventLatLng;
    /**
     * Set by setUpMap only when the event has usable coordinates and stays null otherwise, which
     * is why each showInfoWindow call checks it.
     */
    private Marker marker;
    private List<WishEventList> wel;
    /**
     * Play services availability code; only ConnectionResult.SUCCESS leads to a MapView being
     * bound, otherwise mMapView stays null.
     */
    private int result;
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Used only for app indexing; it is connected in onStart and disconnected in onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail, menu);
        // Read again here so the wishlist icon does not depend on onCreateView having run first.
        mItem = Events.ITEM;
        if (mItem != null) {
            //set icon for wishlist
            wel = WishEventList.find(WishEventList.class, "name = ?", mItem.getName());

            // The icon is only set when the inflated menu actually contains the wishlist item.
            if (menu.findItem(R.id.action_add_wishlist) != null) {
                if (wel.size() == 0) {
                    menu.findItem(R.id.action_add_wishlist).setIcon(R.drawable.ic_action_heart_outline);
                } else {
                    menu.findItem(R.id.action_add_wishlist).setIcon(R.drawable.ic_action_heart);
                }
            }
        }
        this.menu = menu;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mItem = Events.ITEM;
        if (mItem != null) {
            title = mItem.getTitle();
            city = mItem.getCity();
            location = mItem.getLocation();
        }
        View v = inflater.inflate(R.layout.fragment_detail, container, false);
        try {
            // Initializes the maps library so BitmapDescriptorFactory and CameraUpdateFactory can
            // be used in setUpMap; a failure is swallowed and the availability check below decides
            // whether a map is shown.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
        }

        result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable
                (getActivity().getApplicationContext());
        // Without Play services the MapView is never looked up, so mMapView stays null and each
        // lifecycle forward below catches the resulting NullPointerException.
        if (result == ConnectionResult.SUCCESS) {
            mMapView = (MapView) v.findViewById(R.id.map);
            try {
                // The map arrives later through onMapReady; MapView.onCreate receives the saved
                // state so the view can restore itself, and any exception here hides the map and
                // reports it to analytics instead.
                mMapView.getMapAsync(this);
                mMapView.onCreate(savedInstanceState);
                mMapView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                mMapView.setVisibility(View.GONE);
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "exception", "map", "EventDetailFragment");
            }
        }
        if (mItem != null) {
            final String descrizione = mItem.getDescrizione();
            String category = mItem.getCategory();
            Url = mItem.getUrl();
            String cover = mItem.getCover();
            final String site = mItem.getSite();
            ticket = mItem.getTicketLink();

            Log.i("type evento:*****", site);

            ImageView ImageViewCover = (ImageView) v.findViewById(R.id.ImageViewCover);

            TextView textViewDescription = (TextView) v.findViewById(R.id.textViewDescription1);

            // The second displayer call replaces the first, so covers fade in over 500 ms when
            // loaded from network or disk but not from memory; a null or empty cover URI shows the
            // app logo, and covers are cached in memory only.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .displayer(new SimpleBitmapDisplayer())
                    .displayer(new FadeInBitmapDisplayer(500, true, true, false))
                    .showImageForEmptyUri(R.drawable.logo_orange)
                    .resetViewBeforeLoading(true)
                    .build();

            ImageLoader.getInstance().displayImage(cover, ImageViewCover, options);

            ImageViewCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Points the shared Events.ITEM back at this event before opening the image
                    // screen, overwriting whatever it held after this view was built.
                    Events.ITEM = mItem;
                    Navigator.openEventImageActivity(getActivity());
                }
            });

            TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            textViewTitle.setText(title);

            textViewDescription.setText(descrizione);

            TextView textViewTags = (TextView) v.findViewById(R.id.textViewtags);
            textViewTags.setText(category);
            // An empty category hides the whole tags row rather than leaving an empty label.
            if (category.length() < 1) {
                View wrapperTags = v.findViewById(R.id.WrapperTags);
                wrapperTags.setVisibility(View.GONE);
            }
            FontTextView textViewData = (FontTextView) v.findViewById(R.id.textViewData);
            textViewData.setText(DateUtil.getFormat(mItem.getStartUTC()));
            // setAllCaps exists only from API 14, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                textViewData.setAllCaps(true);


            RelativeLayout addCalendar = (RelativeLayout) v.findViewById(R.id.addcalendar);

            addCalendar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Calendar", "goCalendar", "EventDetailFragment");
                    // ACTION_EDIT with the calendar event MIME type opens a new-event screen
                    // prefilled from these extras; beginTime takes epoch milliseconds, produced
                    // from the event's UTC start by DateUtil.getMillis.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title", title);
                    intent.putExtra("eventLocation", location);
                    intent.putExtra("beginTime", DateUtil.getMillis(mItem.getStartUTC()));
                    intent.putExtra("description", descrizione);

                    startActivity(intent);
                }
            });
            FontButton relativeLayoutBuy = (FontButton) v.findViewById(R.id.relativeLayoutBuy);

            RelativeLayout wrapper = (RelativeLayout) v.findViewById(R.id.wrapperGoPageEvent);

            //for booking ticket
            switch (site) {
                // Each of these site codes gets the booking button through setButtonBuy with the
                // same ticket link; any other site falls to the default, which shows the
                // event-page wrapper only when the link starts with "http", so an empty link never
                // makes it visible.
                case "eb":
                    setButtonBuy(relativeLayoutBuy, site);
                    break;
                case "sw":
                    setButtonBuy(relativeLayoutBuy, site);
                    break;
                case "to":
                    setButtonBuy(relativeLayoutBuy, site);
                    break;
                case "tb":
                    setButtonBuy(relativeLayoutBuy, site);
                    break;
                case "gmr":
                    setButtonBuy(relativeLayoutBuy, site);
                    break;
                case "vg":
                    setButtonBuy(relativeLayoutBuy, site);
                    break;
                case "gnammo":
                    setButtonBuy(relativeLayoutBuy, site);
                    break;
                default:
                    if (ticket.startsWith("http")) {
                        wrapper.setVisibility(View.VISIBLE);
                        wrapper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tracked as a go-to-event action, unlike the booking button,
                                // which tracks a ticket purchase; both send the same analytics Buy
                                // event.
                                MixPanelUtil.trackGoEvent(site);
                                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Buy", site, "EventDetailFragment");
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket));
                                startActivity(i);
                            }
                        });
                    }
                    break;
            }
            // Runs on every view creation, so each rebuild of this view for the same event counts
            // again.
            DaoUtil.incrementPopularity(mItem.getName());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // mMapView is null when Play services was unavailable, and the catch absorbs that
            // case; reopening the info window keeps the pin's label visible after returning.
            mMapView.onResume();
            if (marker != null)
                marker.showInfoWindow();

        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before the indexing view starts, and onStop ends the view before
        // disconnecting; getAction is only built when an event is present.
        mGoogleApiClient.connect();
        if (mItem != null)
            AppIndex.AppIndexApi.start(mGoogleApiClient, getAction());
    }

    @Override
    public void onStop() {
        if (mItem != null)
            AppIndex.AppIndexApi.end(mGoogleApiClient, getAction());
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The MapView must receive pause, destroy and low-memory calls from its host to manage
            // its own resources; the same null-map guard applies.
            mMapView.onPause();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mMapView.onDestroy();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            mMapView.onLowMemory();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Lets the MapView add its own state to the bundle that onCreateView later passes to
            // MapView.onCreate.
            mMapView.onSaveInstanceState(outState);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Opens an external maps app on the event's coordinates. If the event or its coordinates are
     * missing, the miss is only reported to analytics and nothing else happens.
     */
    public void onNavClick() {

        // Both coordinates must be present; zero values are not rejected here, unlike in setUpMap.
        if (mItem != null && mItem.getLat() != null && mItem.getLon() != null) {
            // Builds a geo URI that searches for the coordinates, e.g. lat 45.46 and lon 9.19 give
            // "geo:0,0?q=45.46,9.19".
            String name_place_navigator = "geo:0,0?q=" + mItem.getLat() + "," + mItem.getLon();
            GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Maps", "goNavigator", "EventDetailFragment");
            MixPanelUtil.trackGoMap();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(name_place_navigator));
            // Map callbacks can arrive after the fragment is detached, when startActivity would
            // throw, so the intent is only started while added.
            if (isAdded()) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There are no navigator application", Toast.LENGTH_SHORT).show();
                }
            }
        } else GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Maps", "errorLatLonNull", "EventDetailFragment");
    }

    @Override
    public void onMapReady(GoogleMap map) {

        mMap = map;

        // Gestures are off so the small map cannot be panned, while zoom buttons stay; taps are
        // routed to the external navigator instead.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // setUpMap needs mMap to be set first; the info window is then opened so location and city
        // show without a tap.
        setUpMap();
        if (marker != null)
            marker.showInfoWindow();

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                onNavClick();
                if (marker != null)
                    marker.showInfoWindow();
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onNavClick();
                if (marker != null)
                    marker.showInfoWindow();
            }

        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                onNavClick();
                if (marker != null)
                    marker.showInfoWindow();
                // Returning false keeps the default marker behaviour of centring the camera and
                // opening the info window after onNavClick.
                return false;
            }
        });
    }

    /**
     * Sets up the map.
     * setUpMap() is called only when we are sure that mMap is not null and
     * the Google Play services APK
     * is available and set up correctly on the device.
     */
    private void setUpMap() {
        // Missing coordinates, like 0,0 below, leave the map without a marker.
        if (mItem != null && mItem.getLat() != null && mItem.getLon() != null) {
            double LatMap = mItem.getLat();
            double LonMap = mItem.getLon();
            // Only the exact pair 0,0 is skipped; a single zero coordinate, such as 45.0 and 0.0,
            // still gets a marker.
            if (LatMap != 0 || LonMap != 0) {
                eventLatLng = new LatLng(LatMap, LonMap);

                // setMyLocationEnabled requires fine or coarse location permission at runtime;
                // without either, the map shows only the event pin.
                if (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                }

                marker = mMap.addMarker(new MarkerOptions().position(eventLatLng));

                marker.setTitle(location);
                marker.setSnippet(city);

                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_navigator_36px));
                // Centres the camera on the pin at zoom level 14.
                if (eventLatLng != null)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eventLatLng, 14));
            }
        }
    }

    /**
     * Shows the booking button labelled from R.string.booking; ticket is read on click, not here,
     * so the link opened is the one held at click time.
     */
    private void setButtonBuy(FontButton relativeLayoutBuy, final String site) {
        relativeLayoutBuy.setVisibility(View.VISIBLE);
        relativeLayoutBuy.setText(getResources().getString(R.string.booking));
        relativeLayoutBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MixPanelUtil.trackBuyTicket(site);
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Buy", site, "EventDetailFragment");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket));
                startActivity(i);
            }
        });
    }

    /**
     * Title of the current event, set in onCreateView; null before that runs or when no event was
     * selected, and the same holds for getUrl.
     */
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return Url;
    }

    /**
     * Builds the app-indexing view action for the current event by dropping the first 20
     * characters of its URL and appending the rest to the app deep-link path; mItem must be
     * non-null and its URL at least 20 characters long.
     */
    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName(mItem.getTitle())
                .setDescription(mItem.getDescrizione())
                .setUrl(Uri.parse("android-app://com.dalvotor.event/https/www.listings.example/eventi/" + mItem.getUrl().substring(20)))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

}
