/*
 * Connection builds request URLs by concatenating a scheme, the server base and an endpoint, plus
 * query fragments appended in a fixed order. It also builds JSON request bodies for login,
 * sign-up, profile updates and push registration, always with the key android. DaoUtil reads its
 * public constants directly to build the push URL. The class keeps no state beyond constants read
 * once at class load. Body builders catch JSONException and still return what was filled so far.
 */
package com.dalvotor.event.connectivity;

import android.util.Log;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the API request URLs and the JSON request bodies.
 */
public final class Connection {
    /**
     * Read-only endpoints (cities, categories, event search, event by seo, popularity) always use
     * this plain scheme, whatever event.api holds, while account endpoints use HTTPS.
     */
    public static final String HTTP = "http://";
    // The system property event.api (host:port/path/) points the app at another API server, such as
    // the replacement in stubs/api, over plain HTTP.
    public static final String HTTPS = System.getProperty("event.api") == null ? "https://" : "http://";
    //production server
    public static final String SERVER_PROD = System.getProperty("event.api", "www.api-host.example/api/");
    /**
     * Public so that DaoUtil can join it to HTTPS and SERVER_PROD itself.
     */
    public static final String API_URL_PUSH = "reg_user_device";
    /**
     * A trailing ? lets the first parameter be appended directly, for example cities? plus term=x
     * gives cities?term=x.
     */
    private static final String API_CITY = "cities?";
    private static final String API_SERVER_CATEGORIES = "categories?";
    private static final String API_EVENT_SEARCH_PAGING = "events_search_paging?";
    private static final String API_RECOMENDED_EVENT_SEARCH_PAGING = "recommended_events_search_paging?";
    /**
     * Used as a path prefix, with the escaped seo as the next segment and no query string.
     */
    private static final String API_EVENT = "event/";
    private static final String API_INCREMENT_POPULARITY = "increment_pop?";
    private static final String API_LOGIN_WITH_EMAIL = "login_with_email?";
    private static final String API_NEW_SIGNUP = "sign_up?";
    private static final String API_SIGNUP = "signup?";
    private static final String API_SIGNUP_FB = "signup_with_facebook";
    private static final String API_USER_IS_REGISTRED = "user_is_registered?";
    private static final String API_SIGNUP_GO = "signup_with_google";
    private static final String API_UPDATE_ACCOUNT = "update_user_profile?";
    private static final String API_RECOVERY_PASSWORD =
            "recovery_password?";
    private static final String API_KEY = "key=android";
    private static final String API_URL_PUSH_NOTIFICATION =
            "";
    /**
     * Parameters without a leading & open a query right after the ?, and those with & follow an
     * earlier parameter.
     */
    private static final String PARAM_LAT = "lat=";
    private static final String PARAM_LON = "&lon=";
    private static final String PARAM_TERM = "term=";
    private static final String PARAM_SEO = "seo=";
    private static final String PARAM_PAGE = "&p=";
    private static final String PARAM_RADIUS = "&radius=";
    private static final String PARAM_DATE = "&d=";
    private static final String PARAM_CATEGORY = "&category=";
    private static final String PARAM_EMAIL = "email=";
    private static final String PARAM_USERNAME = "&user=";

    /**
     * Uses application/x-www-form-urlencoded rules, so a space becomes + and @ becomes %40. On any
     * exception, including a null input, it returns null, and concatenation then puts the text
     * null into the URL.
     */
    private static String escapeStringParameter(String input) {
        try {
            return URLEncoder.encode(input, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getApiSearchCities(String query) {
        query = escapeStringParameter(query);
        return HTTP + SERVER_PROD + API_CITY + PARAM_TERM + query;
    }

    /**
     * The URL ends with term= and no value after it.
     */
    public static String getApiServerCategories() {
        return HTTP + SERVER_PROD + API_SERVER_CATEGORIES + PARAM_TERM;
    }

    /**
     * category must be non-null because equals is called on it, and * leaves the category filter
     * out. The Double values are written through toString, so null becomes null, and date is not
     * escaped. For example, 45.5, 9.2, page 2, radius 10.0, date today and category * give
     * ...events_search_paging?lat=45.5&lon=9.2&p=2&radius=10.0&d=today.
     */
    public static String getApiSearchEventsPage(Double lat, Double lon, int page, Double radius,
                                                String date, String category) {

        if (category.equals("*"))
            return HTTP + SERVER_PROD + API_EVENT_SEARCH_PAGING + PARAM_LAT + lat + PARAM_LON + lon
                    + PARAM_PAGE + page + PARAM_RADIUS + radius + PARAM_DATE + date;
        else
            return HTTP + SERVER_PROD + API_EVENT_SEARCH_PAGING + PARAM_LAT + lat + PARAM_LON + lon
                    + PARAM_PAGE + page + PARAM_RADIUS + radius + PARAM_DATE + date +
                    PARAM_CATEGORY + category;
    }

    public static String getApiSearchEventSeo(String seo) {
        seo = escapeStringParameter(seo);
        return HTTP + SERVER_PROD + API_EVENT + seo;
    }

    /**
     * The seo value is appended as given, without escaping, unlike getApiSearchEventSeo.
     */
    public static String getApiIncrementPopularity(String seo) {
        return HTTP + SERVER_PROD + API_INCREMENT_POPULARITY + PARAM_SEO + seo;
    }

    /**
     * The account endpoints below carry their data in POST bodies and use the HTTPS scheme, which
     * event.api can switch to http.
     */
    public static String getApiSignupFb() {
        return HTTPS + SERVER_PROD + API_SIGNUP_FB;
    }


    public static String getApiSignupGo() {
        return HTTPS + SERVER_PROD + API_SIGNUP_GO;
    }


    public static String getApiUpdateAccount() {
        return HTTPS + SERVER_PROD + API_UPDATE_ACCOUNT;
    }

    public static String getApiNewSignup() {
        return HTTPS + SERVER_PROD + API_NEW_SIGNUP;
    }

    public static String getApiLoginWithEmail() {
        return HTTPS + SERVER_PROD + API_LOGIN_WITH_EMAIL;
    }

    public static String getApiIsUserRegistred(String email) {
        return HTTPS + SERVER_PROD + API_USER_IS_REGISTRED + PARAM_USERNAME + escapeStringParameter(email);
    }

    public static String getApiRecoveryPassword(String email){
        return HTTPS + SERVER_PROD + API_RECOVERY_PASSWORD + PARAM_EMAIL + escapeStringParameter(email);
    }

    /**
     * Returns only a relative string, reg_user_deviceregisterForPush?, with no scheme or server.
     */
    public static String getRegisterForGcmPostUrl() {
        return API_URL_PUSH + "registerForPush?";
    }

    /**
     * Returns a JSONObject rather than a string, because DaoUtil passes it straight to a
     * JsonObjectRequest.
     */
    public static JSONObject getRegisterForGcmPostBody(String token) {
        JSONObject body = new JSONObject();
        try {
            body.put("key", "android");
            body.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }


    /**
     * With Android's JSONObject, putting a null value removes the key, so a null email or password
     * is left out of the body.
     */
    public static String getLoginEmailBodyPost(String username, String password) {
        JSONObject bodyPost = new JSONObject();
        try {
            bodyPost.put("key", "android");
            bodyPost.put("email", username);
            bodyPost.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyPost.toString();
    }



    public static String getSignUpBodyPost(String username, String email, String password) {
        JSONObject bodyPost = new JSONObject();
        try {
            bodyPost.put("key", "android");
            bodyPost.put("username", username);
            bodyPost.put("email", email);
            bodyPost.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyPost.toString();
    }

    /**
     * categories must be non-null, and they are joined with commas, so [music, art] gives
     * music,art and an empty list gives an empty string. Both the joined string and the full body,
     * which includes the email, are written to the log.
     */
    public static String getUpdateAccountBodyPost(String firstName, String lastName, String
            birthday, String location, String email, String username,
                                                  List<String> categories) {
        String categ = "";


        for (int i = 0; i < categories.size(); i++) {
            if (i == 0)
                categ = categories.get(i);
            else
                categ = categ + "," + categories.get(i);
        }
        JSONObject bodyPost = new JSONObject();

        try {
            bodyPost.put("key", "android")
                    .put("username", username)
                    .put("email", email)
                    .put("firstname", firstName)
                    .put("lastname", lastName)
                    .put("birthday", birthday)
                    .put("location", location)
                    .put("categories", categ);
            Log.i("TAG", categ);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Connection", bodyPost.toString());
        return bodyPost.toString();
    }



    /**
     * put returns the same object, which lets the calls chain, and picture is always sent as an
     * empty string.
     */
    public static String getSignUpFbBodyPost(String fid, String token, String firstName, String
            lastName, String email, String location, String birthday) {
        JSONObject bodyPost = new JSONObject();
        try {
            bodyPost.put("key", "android")
                    .put("fid", fid)
                    .put("token", token)
                    .put("picture", "")
                    .put("email", email)
                    .put("firstname", firstName)
                    .put("lastname", lastName)
                    .put("birthday", birthday)
                    .put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyPost.toString();
    }

    /**
     * Each optional field is added only when present. The email check tests gid, so email is sent
     * only when gid is non-null, even if email itself is set.
     */
    public static String getSignUpGoBodyPost(String gid, String token, String firstName, String
            lastName, String email, String location, String birthday) {
        JSONObject bodyPost = new JSONObject();

        try {
            bodyPost.put("key", "android");
            if(gid!= null )
                bodyPost.put("gid", gid);
            bodyPost.put("picture", "");
            if(gid!= null )
                bodyPost.put("email", email);
            if(token!= null )
                bodyPost.put("token", token);
            if(firstName!= null )
                bodyPost.put("firstname", firstName);
            if(lastName!= null )
                bodyPost.put("lastname", lastName);
            if(birthday!=null )
                bodyPost.put("birthday", birthday);
            if(location!= null )
                bodyPost.put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyPost.toString();
    }


    /**
     * Every field is put without a check, and null arguments drop out of the JSON because put
     * removes the key for a null value.
     */
    public static String getNewSignUpBodyPost(String fid, String gid, String token, String picture, String firstName, String
            lastName, String email, String password, String location, String birthday) {
        JSONObject bodyPost = new JSONObject();
        try {
            bodyPost.put("key", "android");
            bodyPost.put("gid", gid);
            bodyPost.put("fid", fid);
            bodyPost.put("picture", picture);
            bodyPost.put("email", email);
            bodyPost.put("token", token);
            bodyPost.put("firstname", firstName);
            bodyPost.put("lastname", lastName);
            bodyPost.put("birthday", birthday);
            bodyPost.put("location", location);
            bodyPost.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyPost.toString();
    }


}
