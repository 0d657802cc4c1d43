/*
 * DaoUtil sends two network calls through the shared Volley queue held by AppController. A
 * popularity increment is a GET whose result is only logged. A push registration is a POST of a
 * JSON body whose outcome reaches the caller through OnConnectionResponseListener. URLs and bodies
 * come from Connection.
 */
package com.dalvotor.event.connectivity;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvotor.event.AppController;

import org.json.JSONObject;

public class DaoUtil {

    static final String TAG = "DaoUtil";

    /**
     * This is fire-and-forget: the caller gets no result, and both the response and any error are
     * only logged.
     */
    public static void incrementPopularity(String seo) {
        BooleanRequest incrementRequest = new BooleanRequest(Request.Method.GET, Connection
                .getApiIncrementPopularity(seo), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    Log.d(TAG, "onResponse: " + response.toString());

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.toString());
            }
        });

        // Adding request to request queue
        AppController.getInstance().

                addToRequestQueue(incrementRequest, "increment popularity"
                );
    }

    /**
     * A null or empty id reports an error at once, with a null message, and no request is queued.
     */
    public static void registerForGcm(String registrationId, final OnConnectionResponseListener<Boolean> listener) {

        if (TextUtils.isEmpty(registrationId)) {
            listener.onConnectionResponseError(null);
            return;
        }
        // Built from the public constants rather than getRegisterForGcmPostUrl, so it follows the
        // event.api scheme switch and has no registerForPush? suffix.
        String url = Connection.HTTPS + Connection.SERVER_PROD + Connection.API_URL_PUSH;
        Log.d("addActivity","url "+url);

        // Each call to getRegisterForGcmPostBody creates a new object, so the logged body and the
        // sent body are separate but equal instances.
        Log.d("addActivity","body "+Connection.getRegisterForGcmPostBody(registrationId));

        JsonObjectRequest registerRequest = new JsonObjectRequest(Request.Method.POST, url, Connection.getRegisterForGcmPostBody
                (registrationId), new Response
                .Listener<JSONObject>
                () {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("", "onResponse: " + response.toString());
                    // Any JSON object response counts as success, whatever its contents.
                    listener.onConnectionResponseSuccess(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onConnectionResponseError(null);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                // If the server answers with a bare true, JsonObjectRequest cannot parse it as a
                // JSONObject, and the error message contains Value true of, so that case is mapped
                // to success.
                if (error.getMessage() != null && error.getMessage().contains("Value true of")) {
                    listener.onConnectionResponseSuccess(true);
                }
                else {
                    listener.onConnectionResponseError(null);
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(registerRequest, "registration request"
        );
    }

    /**
     * In the shown calls, onConnectionResponseError always receives a null message.
     */
    public static abstract class OnConnectionResponseListener<T> {
        public abstract void onConnectionResponseSuccess(T result);

        public abstract void onConnectionResponseError(String message);

    }
}
