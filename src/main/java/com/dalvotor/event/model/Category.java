/*
 * Keeps the app-wide category list in two static collections, ITEMS in order and ITEM_MAP by
 * title, and fetches categories from the server with Volley. addItem writes to both collections so
 * they stay in step, but it needs ITEMS to hold a list, which this class never assigns. Both
 * getServerCategories variants queue a JsonArrayRequest through AppController and hand the JSON
 * array to Parser.istance.parseCategories. Only the listener variant reports the result or the
 * failure back.
 */
package com.dalvotor.event.model;

import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dalvotor.event.AppController;
import com.dalvotor.event.connectivity.Connection;
import com.dalvotor.event.connectivity.Parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class Category {

    private static final String TAG = "Category";
    public static List<CategoryItem> ITEMS;

    /**
     * Category items by title.
     */
    public static Map<String, CategoryItem> ITEM_MAP = new HashMap<String, CategoryItem>();

    /**
     * A duplicate title replaces the map entry but leaves both items in ITEMS, so the two
     * collections can then differ in size.
     */
    public static void addItem(CategoryItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.getTitle(), item);
    }

    public static class CategoryItem {

        private boolean value;

        private String title;

        public CategoryItem(boolean value, String title) {
            setTitle(title);
            setValue(value);
        }

        /**
         * value keeps Java's default of false.
         */
        public CategoryItem(String title) {
            setTitle(title);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean getValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }

    /**
     * Receives the outcome of the listener variant of getServerCategories; the error side gets
     * either Volley's own error or a ParseError wrapping the thrown exception.
     */
    public static abstract class OnConnectionResponseListener<T> {
        public abstract void onConnectionResponseSuccess(T items);

        public abstract void onConnectionResponseError(VolleyError error);
    }

    /**
     * Fetches categories and hands the listener ITEMS after parsing; a failed request, or an
     * exception from parsing or the listener, goes to the listener's error callback.
     */
    public static void getServerCategories(final OnConnectionResponseListener<List<CategoryItem>> listener) {
        JsonArrayRequest categoryreq = new JsonArrayRequest(Connection.getApiServerCategories(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Parser.istance.parseCategories(response);
                            // The listener gets the shared static ITEMS list itself, as it stands
                            // once parseCategories returns, not a copy made here.
                            listener.onConnectionResponseSuccess(ITEMS);
                            Log.i(TAG, "" + response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onConnectionResponseError(error);
            }
        });
        AppController.getInstance().addToRequestQueue(categoryreq, "categories server request");
    }

    /**
     * Fire-and-forget variant: parsing still runs on success, but a request failure or a parse
     * exception is dropped after its stack trace, so callers see the result only through ITEMS.
     */
    public static void getServerCategories() {
        JsonArrayRequest categoryreq = new JsonArrayRequest(Connection.getApiServerCategories(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Parser.istance.parseCategories(response);
                            Log.i(TAG, "" + response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(categoryreq, "categories server request");
    }
}
