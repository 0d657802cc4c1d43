/*
 * Converts JSON text and objects from server and login responses into the app's shared static
 * models: events into Events, places into City, user accounts into User, and category names into
 * Category. Each parser reads every field through an isNull guard and falls back to a fixed
 * default, so a missing key or a JSON null never stops a record. The methods keep no state between
 * calls; they write their results straight into static fields or lists on the model classes. A
 * JSONException is printed and swallowed, so callers get no error signal and must read the models
 * to see what was stored.
 */
package com.dalvotor.event.connectivity;

import android.content.Context;

import com.dalvotor.event.AppController;
import com.dalvotor.event.model.Category;
import com.dalvotor.event.model.City;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-constant enum used as a process-wide singleton; callers reach the parsers through
 * Parser.istance.
 */
public enum Parser {

    istance;

    private static final String TAG = "PARSER";


    /**
     * Expects a JSON array of event objects and appends one Events.event per element; unlike
     * parseCity it does not clear the target list first.
     */
    public void parseEvent(String response) {


        try {


            JSONArray rootArray = new JSONArray(response);

            int length = rootArray.length();


            // The try wraps the whole loop, so a JSONException on element i stops the loop; events
            // already added from elements 0 to i-1 stay in Events.
            for (int i = 0; i < length; i++) {

                JSONObject child;
                child = rootArray.getJSONObject(i);

                // Defaults used when a key is absent or JSON null: empty string for most text, and
                // the literal "title" for the title.
                String id = "", title = "title", name = "", category, cover, startTime, startDate, startUTC, description, url, location, city, address, site, ticket, origin;
                Double lat = 0.0, lon = 0.0, price;


                Boolean top = false;

                if (!child.isNull("id")) {
                    id = child.getString("id");
                }

                if (!child.isNull("title")) {
                    title = child.getString("title");
                }

                if (!child.isNull("name")) {
                    name = child.getString("name");
                }

                if (!child.isNull("category")) {
                    category = child.getString("category");
                } else {
                    category = "";
                }


                if (!child.isNull("cover")) {
                    cover = child.getString("cover");
                } else {
                    cover = "";
                }

                if (!child.isNull("startTime")) {
                    startTime = child.getString("startTime");
                } else {
                    startTime = "";
                }
                if (!child.isNull("startDate")) {
                    startDate = child.getString("startDate");
                } else {
                    startDate = "";
                }
                if (!child.isNull("startUTC")) {
                    startUTC = child.getString("startUTC");
                } else {
                    startUTC = "";
                }

                if (!child.isNull("description")) {
                    description = child.getString("description");
                } else {
                    description = "";
                }

                if (!child.isNull("url")) {
                    url = child.getString("url");
                } else {
                    url = "";
                }

                if (!child.isNull("location")) {
                    location = child.getString("location");
                } else {
                    location = "";
                }

                // lat and lon start at 0.0, so an event without coordinates is placed at 0,0
                // rather than rejected.
                if (!child.isNull("lat")) {
                    lat = child.getDouble("lat");
                }

                if (!child.isNull("lon")) {
                    lon = child.getDouble("lon");
                }

                if (!child.isNull("city")) {
                    city = child.getString("city");
                } else {
                    city = "";
                }
                if (!child.isNull("address")) {
                    address = child.getString("address");
                } else {
                    address = "";
                }

                if (!child.isNull("top")) {
                    top = child.getBoolean("top");
                }

                if (!child.isNull("site")) {
                    site = child.getString("site");
                } else {
                    site = "";
                }

                if (!child.isNull("ticket")) {
                    ticket = child.getString("ticket");
                } else {
                    ticket = "";
                }

                if (!child.isNull("origin")) {
                    origin = child.getString("origin");
                } else {
                    origin = "";
                }

                // A missing price becomes 0.0 here, while parseEventUnique uses -1.0 for the same
                // case.
                if (!child.isNull("price")) {

                    price = child.getDouble("price");
                } else {
                    price = 0.0;
                }
                // Turns the comma-separated category text into hashtags; values of two characters
                // or fewer, including the empty string, get no leading '#'.
                if (!category.startsWith("#") && category.length() > 2)
                    category = '#' + category;

                // ", " must be replaced before ","; reversed, "#music, art" would become "#music #
                // art" instead of "#music #art".
                category = category.replace(", ", " #");
                category = category.replace(",", " #");

                // Field order must match the Events.event constructor, where city comes before lat
                // and lon and address after them.
                Events.addItem(new Events.event(id, title, name, category, cover, startTime, startDate, startUTC, description, url, location, city, lat, lon, address, top, site, ticket, origin, price));

            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

    }

    /**
     * Same field handling as parseEvent, but for one JSON object whose result replaces
     * Events.ITEM.
     */
    public void parseEventUnique(String response) {


        try {


            JSONObject child = new JSONObject(response);


            String id = "", title = "title", name = "", category, cover, startTime, startDate, startUTC, description, url, location, city, address, site, ticket, origin;
            Double lat, lon, price;

            Boolean top = false;

            if (!child.isNull("id")) {
                id = child.getString("id");
            }

            if (!child.isNull("title")) {
                title = child.getString("title");
            }

            if (!child.isNull("name")) {
                name = child.getString("name");
            }

            if (!child.isNull("category")) {
                category = child.getString("category");
            } else {
                category = "";
            }


            if (!child.isNull("cover")) {
                cover = child.getString("cover");
            } else {
                cover = "";
            }

            if (!child.isNull("startTime")) {
                startTime = child.getString("startTime");
            } else {
                startTime = "";
            }
            if (!child.isNull("startDate")) {
                startDate = child.getString("startDate");
            } else {
                startDate = "";
            }
            if (!child.isNull("startUTC")) {
                startUTC = child.getString("startUTC");
            } else {
                startUTC = "";
            }

            if (!child.isNull("description")) {
                description = child.getString("description");
            } else {
                description = "";
            }

            if (!child.isNull("url")) {
                url = child.getString("url");
            } else {
                url = "";
            }

            if (!child.isNull("location")) {
                location = child.getString("location");
            } else {
                location = "";
            }

            if (!child.isNull("lat")) {
                lat = child.getDouble("lat");
            } else {
                lat = 0.0;
            }

            if (!child.isNull("lon")) {
                lon = child.getDouble("lon");
            } else {
                lon = 0.0;
            }

            if (!child.isNull("city")) {
                city = child.getString("city");
            } else {
                city = "";
            }
            if (!child.isNull("address")) {
                address = child.getString("address");
            } else {
                address = "";
            }

            if (!child.isNull("top")) {
                top = child.getBoolean("top");
            }

            if (!child.isNull("site")) {
                site = child.getString("site");
            } else {
                site = "";
            }

            if (!child.isNull("ticket")) {
                ticket = child.getString("ticket");
            } else {
                ticket = "";
            }

            if (!child.isNull("origin")) {
                origin = child.getString("origin");
            } else {
                origin = "";
            }

            // A missing price is stored as -1.0, so callers can tell "no price given" apart from a
            // price of 0.
            if (!child.isNull("price")) {
                price = child.getDouble("price");
            } else {
                price = -1.0;
            }

            if (!category.startsWith("#") && category.length() > 2)
                category = '#' + category;

            category = category.replace(", ", " #");
            category = category.replace(",", " #");


            // Assigned only after all reads succeed; on a JSONException Events.ITEM keeps its
            // earlier value.
            Events.ITEM = new Events.event(id, title, name, category, cover, startTime, startDate, startUTC, description, url, location, city, lat, lon, address, top, site, ticket, origin, price);

        } catch (JSONException je) {
            je.printStackTrace();
        }

    }

    /**
     * Rebuilds the City list from a JSON array of places.
     */
    public void parseCity(String response) {
        // Cleared before parsing, so a JSONException partway through leaves only the cities read
        // before the failure.
        City.clearAll();
        try {

            JSONArray rootArray = new JSONArray(response);
            int length = rootArray.length();


            for (int i = 0; i < length; i++) {

                JSONObject child = rootArray.getJSONObject(i);

                String name, id, locType;
                Double lat = 0.0, lon = 0.0, radiusKm;


                // The id is the element's index in this response, e.g. "0", "1", so ids are only
                // stable for one response.
                id = "" + i;

                if (!child.isNull("name")) {
                    name = child.getString("name");
                } else {
                    name = "";
                }

                // Keeps the bare place name before region and country code are appended; both
                // forms go into City.city.
                String tempName = name;
                if (!child.isNull("locType")) {
                    locType = child.getString("locType");
                } else {
                    locType = "";
                }

                // Builds the display label, e.g. name "Rome", region "Lazio", cc "IT" gives "Rome,
                // Lazio, IT"; a region or cc of one character or fewer is skipped.
                if (!child.isNull("region")) {
                    String region = child.getString("region");
                    if (region.length() > 1)
                        name = name + ", " + region;
                }

                if (!child.isNull("cc")) {
                    String cc = child.getString("cc");
                    if (cc.length() > 1)
                        name = name + ", " + cc;
                }

                if (!child.isNull("lat")) {
                    lat = child.getDouble("lat");
                }

                if (!child.isNull("lon")) {
                    lon = child.getDouble("lon");
                }

                // A missing radius_km becomes 0.0.
                if (!child.isNull("radius_km")) {
                    radiusKm = child.getDouble("radius_km");
                } else {
                    radiusKm = 0.0;
                }

                City.addItem(new City.city(id, name, lat, lon, tempName, radiusKm, locType));

            }


        } catch (JSONException je) {
            je.printStackTrace();
        }
    }


    /**
     * Builds a pending user from a Facebook profile object and the given location, storing it in
     * User.PRE_USER with provider "facebook", verified set to true and an empty category list.
     */
    public void parseUserFacebook(JSONObject response, String locationEventa){
        try {

            String id = "", name = "", picture, firstName, lastName, email, birthday, location;


            if (!response.isNull("id")) {
                id = response.getString("id");
            }

            if (!response.isNull("name")) {
                name = response.getString("name");
            }

            if (!response.isNull("picture")) {
                picture = response.getString("picture");
            }

            if (!response.isNull("first_name")) {
                firstName = response.getString("first_name");
            } else {
                firstName = "";
            }

            if (!response.isNull("last_name")) {
                lastName = response.getString("last_name");
            } else {
                lastName = "";
            }

            if (!response.isNull("email")) {
                email = response.getString("email");
            } else {
                if (!response.isNull("name")) {
                    email = response.getString("name") + "@facebook.com";
                } else {
                    email = "";
                }
            }

            if (!response.isNull("birthday")) {
                birthday = response.getString("birthday");
            } else {
                birthday = "";
            }

            // location must be an object with a name key, otherwise getJSONObject or getString
            // throws; with no location the "city" value saved in the "settings" preferences is
            // used.
            if (!response.isNull("location")) {
                location = response.getJSONObject("location").getString("name");
            } else {
                location = AppController.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("city", "");
            }

            User.MESSAGE = "";
            // Both assignments come after every read, so a failure leaves User.MESSAGE and
            // User.PRE_USER as they were.
            User.PRE_USER = new User.user("", id, locationEventa, "facebook", name, firstName, lastName, email, birthday, location, true, "", new ArrayList<String>());

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the signed-in user from the server's account object into User.USER and stores the
     * server's message text in User.MESSAGE; note the location argument comes first here but
     * second in parseUserFacebook.
     */
    public void parseUser(String locationEventa, JSONObject response){
        try {
            String uid = "", username = "", firstName, lastName, email, birthday, picture, created ,location, message= "";
            Boolean verified = false;
            List<String> categoryList = new ArrayList<>();

            if (!response.isNull("uid")) {
                uid = response.getString("uid");
            }

            if (!response.isNull("username")) {
                username = response.getString("username");
            }

            if (!response.isNull("firstname")) {
                firstName = response.getString("firstname");
            } else {
                firstName = "";
            }

            if (!response.isNull("lastname")) {
                lastName = response.getString("lastname");
            } else {
                lastName = "";
            }

            if (!response.isNull("email")) {
                email = response.getString("email");
            } else {
                email = "";
            }

            if (!response.isNull("birthday")) {
                birthday = response.getString("birthday");
            } else {
                birthday = "";
            }

            if (!response.isNull("picture")) {
                picture = response.getString("picture");
            }

            if (!response.isNull("locationEventa")) {
                location = response.getString("locationEventa");
            } else {
                location = "";
            }

            if (!response.isNull("verified")) {
                verified = response.getBoolean("verified");
            }

            if (!response.isNull("created")) {
                created = response.getString("created");
            } else {
                created = "";
            }

            if (!response.isNull("message")) {
                message = response.getString("message");
            }
            // Each entry of the categories array is added as a string; a missing or null key
            // leaves the list empty rather than null.
            if(!response.isNull("categories"))
            {
                for(int i = 0; i <response.getJSONArray("categories").length(); i++ ){
                   categoryList.add(response.getJSONArray("categories").getString(i));
                }
            }
            // Set only after all fields are read; a JSONException leaves the earlier User.MESSAGE
            // and User.USER in place.
            User.MESSAGE = message;
            User.USER = new User.user(uid, "", "", locationEventa, username, firstName, lastName, email, birthday, location, verified, created, categoryList);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Replaces Category.ITEMS with one unselected item per array entry, hyphens turned into
     * spaces, e.g. "live-music" becomes "live music".
     */
    public void parseCategories(JSONArray response) {
        // Assigned before the loop, so ITEMS is non-null afterwards even for an empty array or a
        // failed read.
        Category.ITEMS = new ArrayList<>();
        try {
            //Categorie singole
            for (int i = 0; i < response.length(); i++) {
                Category.ITEMS.add(new Category.CategoryItem(false, response.get(i).toString().replace("-", " ")));

            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

}
