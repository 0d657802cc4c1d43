/*
 * Keeps the app's shared event state in statics: ITEMS, the list of loaded events, and ITEM, the
 * one the detail screens show. getServerEvents and getServerEvent queue Volley requests through
 * AppController. On an answer they hand the JSON to Parser, which fills ITEMS or ITEM, and then
 * pass the result to the caller's listener. event is the plain value holder both sides use, built
 * from server data or from a saved wish-list row. ITEMS shrinks only through clearAll; otherwise
 * every page appends to the pages before it.
 */
package com.dalvotor.event.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvotor.event.AppController;
import com.dalvotor.event.connectivity.Connection;
import com.dalvotor.event.connectivity.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Events {

    /**
     * Events of every page loaded so far, in the order the server sent them.
     */
    public static List<event> ITEMS = new ArrayList<event>();

    /**
     * The event the detail screens show.
     */
    public static event ITEM;

    public static void addItem(event item) {
        ITEMS.add(item);
    }

    /**
     * After this, the next getServerEvents answer starts counting its page from index 0.
     */
    public static void clearAll() {
        ITEMS.clear();
    }

    /**
     * Holds one event; all fields are set once in the constructor and exposed only through
     * getters.
     */
    public static class event {

        String id;

        String title;

        String name;

        String category;

        String cover;

        String startTime;

        String startDate;

        String startUTC;

        String descrizione;

        String url;

        String location;

        String city;

        Double lat;

        Double lon;

        String address;

        Boolean top;

        String site;

        String ticketLink;

        String origin;

        Double price;

        public event(String id, String title, String name, String category, String cover, String startTime,
                     String startDate, String startUTC, String descrizione, String url, String location,
                     String city, Double lat, Double lon, String address, Boolean top, String site,
                     String ticketLink, String origin, Double price) {
            this.id = id;
            this.title = title;
            this.name = name;
            this.category = category;
            this.cover = cover;
            this.startTime = startTime;
            this.startDate = startDate;
            this.startUTC = startUTC;
            this.descrizione = descrizione;
            this.url = url;
            this.location = location;
            this.city = city;
            this.lat = lat;
            this.lon = lon;
            this.address = address;
            this.top = top;
            this.site = site;
            this.ticketLink = ticketLink;
            this.origin = origin;
            this.price = price;
        }

        /**
         * Rebuilds an event from a saved row; the row keeps the event's id as eventId. The price
         * (a Float there) goes through its text, so a stored -0.1 stays -0.1.
         */
        public event(WishEventList w) {
            // Saved rows keep the event's own id as eventId, so the id passed here is the server
            // id, not the row id.
            this(w.getEventId(), w.getTitle(), w.getName(), w.getCategory(), w.getCover(), w.getStartTime(),
                    w.getStartDate(), w.getStartUTC(), w.getDescrizione(), w.getUrl(), w.getLocation(),
                    w.getCity(), w.getLat(), w.getLon(), w.getAddress(), w.getTop(), w.getSite(),
                    w.getTicketLink(), w.getOrigin(), Double.valueOf(String.valueOf(w.getPrice())));
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }

        public String getCover() {
            return cover;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getStartUTC() {
            return startUTC;
        }

        public String getDescrizione() {
            return descrizione;
        }

        public String getUrl() {
            return url;
        }

        public String getLocation() {
            return location;
        }

        public String getCity() {
            return city;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLon() {
            return lon;
        }

        public String getAddress() {
            return address;
        }

        public Boolean getTop() {
            return top;
        }

        public String getSite() {
            return site;
        }

        public String getTicketLink() {
            return ticketLink;
        }

        public String getOrigin() {
            return origin;
        }

        public Double getPrice() {
            return price;
        }
    }

    /**
     * One callback shape for both requests: T is a page of events for getServerEvents and a single
     * event for getServerEvent.
     */
    public static abstract class OnConnectionResponseListener<T> {

        public abstract void onConnectionResponseSuccess(T items);

        public abstract void onConnectionResponseError(VolleyError error);
    }

    /**
     * Requests one page of events. Parser appends them to ITEMS; the listener gets only the events
     * of this page, so an empty page arrives as an empty list.
     */
    public static void getServerEvents(Double lat, Double lon, Double radius, int page, String date, String category,
                                       final OnConnectionResponseListener<List<event>> listener) {
        // Connection takes page before radius, the reverse of this method's own parameter order.
        JsonArrayRequest eventsreq = new JsonArrayRequest(Connection.getApiSearchEventsPage(lat, lon, page, radius, date, category),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The size before parsing marks where this page begins. With 20 events
                        // already loaded and a page of 10, the listener gets indexes 20 to 29.
                        int first = ITEMS.size();
                        // Volley delivers responses on the main thread, so every change Parser
                        // makes to ITEMS happens on that one thread.
                        Parser.istance.parseEvent(response.toString());
                        // subList is only a view that a later append or clearAll would break, so
                        // the listener gets a copy instead.
                        listener.onConnectionResponseSuccess(new ArrayList<event>(ITEMS.subList(first, ITEMS.size())));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves ITEMS as it was and passes the Volley error on
                // unchanged.
                listener.onConnectionResponseError(error);
            }
        });
        // The tag lets the queue cancel every pending events request at once with cancelAll.
        AppController.getInstance().addToRequestQueue(eventsreq, "Request events");
    }

    /**
     * Requests the event named seo; Parser puts it in ITEM, which the listener gets.
     */
    public static void getServerEvent(String seo, final OnConnectionResponseListener<event> listener) {
        JsonObjectRequest eventreq = new JsonObjectRequest(Connection.getApiSearchEventSeo(seo),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing must finish before the listener runs, because the listener reads
                        // its event from ITEM.
                        Parser.istance.parseEventUnique(response.toString());
                        listener.onConnectionResponseSuccess(ITEM);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onConnectionResponseError(error);
            }
        });
        // This request uses its own tag, so cancelling event pages does not cancel a single-event
        // lookup.
        AppController.getInstance().addToRequestQueue(eventreq, "Request event");
    }
}
