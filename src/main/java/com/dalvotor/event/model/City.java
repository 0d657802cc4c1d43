/*
 * Holds city search results in static state shared across the app: ITEMS in server order and
 * ITEM_MAP by name, plus aroundMe and CURRENT_CITY, the latter read by AppIndexingUtil to build
 * its indexing action. getServerCities queues a Volley JsonArrayRequest through AppController. On
 * a response it empties both collections with clearAll, passes the array text to
 * Parser.istance.parseCity and then hands ITEMS to the listener, so each search replaces the
 * previous results rather than adding to them. The nested city type is a plain holder whose fields
 * are package-visible as well as reachable through accessors.
 */
package com.dalvotor.event.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dalvotor.event.AppController;
import com.dalvotor.event.connectivity.Connection;
import com.dalvotor.event.connectivity.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class City {

    public static city aroundMe;
    public static List<city> ITEMS = new ArrayList<city>();

    /**
     * City items by name.
     */
    public static Map<String, city> ITEM_MAP = new HashMap<String, city>();
    public static String CURRENT_CITY = "";

    /**
     * Appends and indexes by name; a repeated name overwrites the map entry while ITEMS keeps both
     * items.
     */
    public static void addItem(city item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.getName(), item);
    }

    /**
     * Inserts at position i and shifts later items; i must lie between 0 and ITEMS.size(), or
     * ArrayList throws IndexOutOfBoundsException. Example: with three items, i = 3 appends and i =
     * 4 throws.
     */
    public static void addItem(int i, city item) {
        ITEMS.add(i, item);
        ITEM_MAP.put(item.getName(), item);
    }

    /**
     * Empties both collections together so ITEMS and ITEM_MAP stay consistent; getServerCities
     * relies on this before each parse.
     */
    public static void clearAll(){
        ITEMS.clear();

        ITEM_MAP.clear();
    }

    public static class city {

        String id;

        String name;
        Double lat;

        Double lon;

        String region;

        String country;

        String city;

        Double radius;

        String locType;

        public city(String id, String name, Double lat, Double lon, String city, Double radius, String locType) {
            setId(id);
            setName(name);
            setLat(lat);
            setLon(lon);
            setCity(city);
            setRadius(radius);
            setLocType(locType);
        }
        /**
         * For entries without coordinates: lat, lon and locType stay null, so getLat() and
         * getLon() return null Doubles that throw NullPointerException if unboxed.
         */
        public city(String id, String name, String city, Double radius) {
            setId(id);
            setName(name);
            setCity(city);
            setRadius(radius);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public Double getLon() {
            return lon;
        }

        public void setLon(Double lon) {
            this.lon = lon;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public Double getRadius() {
            return radius;
        }

        public void setRadius(Double radius) {
            this.radius = radius;
        }

        public String getLocType() {
            return locType;
        }

        public void setLocType(String locType) {
            this.locType = locType;
        }
    }

    /**
     * Unlike Category's listener, the error callback carries no details, so a caller cannot tell a
     * network failure from a parse failure.
     */
    public static abstract class OnConnectionResponseListener<T> {

        public abstract void onConnectionResponseSuccess(T items);

        public abstract void onConnectionResponseError();
    }

    /**
     * Searches cities matching q; a failed request or a parse failure goes to the error callback.
     */
    public static void getServerCities(String q, final OnConnectionResponseListener<List<city>> listener) {
        JsonArrayRequest cityreq = new JsonArrayRequest(Connection.getApiSearchCities(q),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            City.clearAll();
                            Parser.istance.parseCity(response.toString());
                            listener.onConnectionResponseSuccess(ITEMS);

                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onConnectionResponseError();
            }

        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(cityreq, "Request cities");
    }
}
