package com.dalvotor.event.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvotor.event.AppController;
import com.dalvotor.event.connectivity.Connection;
import com.dalvotor.event.connectivity.Parser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Origin passed to Parser.parseUser for accounts of the app's own server.
     */
    private static final String ORIGIN_EMAIL = "email";

    /**
     * The signed-in user, as the server last described it.
     */
    public static user USER;

    /**
     * A user read from Facebook, before the server knows it.
     */
    public static user PRE_USER;

    /**
     * The message of the last server answer about a user.
     */
    public static String MESSAGE = "";

    public static class user {

        String uid;

        String fid;

        String token;

        String origin;

        String userName;

        String firstName;

        String lastName;

        String email;

        String birthday;

        String city;

        Boolean verified;

        String created;

        List<String> categoryList;

        /**
         * uid is the server's id, fid the Facebook id, token the sign-in token and origin where the
         * account comes from ("facebook" or the server's "email"); city is the user's location.
         */
        public user(String uid, String fid, String token, String origin, String userName, String firstName,
                    String lastName, String email, String birthday, String city, Boolean verified,
                    String created, List<String> categoryList) {
            this.uid = uid;
            this.fid = fid;
            this.token = token;
            this.origin = origin;
            this.userName = userName;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.birthday = birthday;
            this.city = city;
            this.verified = verified;
            this.created = created;
            this.categoryList = categoryList;
        }

        public String getUid() {
            return uid;
        }

        public String getUserName() {
            return userName;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public Boolean getVerified() {
            return verified;
        }

        public String getCreated() {
            return created;
        }

        public List<String> getCategoryList() {
            return categoryList;
        }

        public void setCategoryList(List<String> categoryList) {
            this.categoryList = categoryList;
        }
    }

    public static abstract class OnConnectionResponseListener<T> {

        public abstract void onConnectionResponseSuccess(T response);

        public abstract void onConnectionResponseError(VolleyError error);
    }

    /**
     * Logs in; the listener gets USER, verified or not, and MESSAGE holds the server's message.
     */
    public static void loginWithEmail(String email, String password, final OnConnectionResponseListener<user> listener) {
        send(Request.Method.POST, Connection.getApiLoginWithEmail(),
                Connection.getLoginEmailBodyPost(email, password), new OnConnectionResponseListener<String>() {
                    @Override
                    public void onConnectionResponseSuccess(String message) {
                        listener.onConnectionResponseSuccess(USER);
                    }

                    @Override
                    public void onConnectionResponseError(VolleyError error) {
                        listener.onConnectionResponseError(error);
                    }
                });
    }

    /**
     * Signs up; the listener gets the server's message, "Register" for a new account (then in
     * USER) or "Already" for a known email.
     */
    public static void newSignUp(String fid, String gid, String token, String picture, String firstName,
                                 String lastName, String email, String password, String location,
                                 String birthday, OnConnectionResponseListener<String> listener) {
        send(Request.Method.POST, Connection.getApiNewSignup(), Connection.getNewSignUpBodyPost(fid, gid, token,
                picture, firstName, lastName, email, password, location, birthday), listener);
    }

    /**
     * Looks up the user by the stored username; the listener gets USER. An unknown user is an
     * error.
     */
    public static void user_is_registered(String username, final OnConnectionResponseListener<user> listener) {
        send(Request.Method.GET, Connection.getApiIsUserRegistred(username), null,
                new OnConnectionResponseListener<String>() {
                    @Override
                    public void onConnectionResponseSuccess(String message) {
                        listener.onConnectionResponseSuccess(USER);
                    }

                    @Override
                    public void onConnectionResponseError(VolleyError error) {
                        listener.onConnectionResponseError(error);
                    }
                });
    }

    /**
     * Sends USER's profile; USER becomes the server's copy and the listener gets its message.
     */
    public static void updateAccount(OnConnectionResponseListener<String> listener) {
        send(Request.Method.POST, Connection.getApiUpdateAccount(), Connection.getUpdateAccountBodyPost(
                USER.getFirstName(), USER.getLastName(), USER.getBirthday(), USER.getCity(), USER.getEmail(),
                USER.getUserName(), USER.getCategoryList()), listener);
    }

    /**
     * Asks for a password reset mail; the listener gets "Success" when the email is known. USER is
     * left as it is.
     */
    public static void recovery_password(String email, final OnConnectionResponseListener<String> listener) {
        JsonObjectRequest recoveryreq = new JsonObjectRequest(Connection.getApiRecoveryPassword(email),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onConnectionResponseSuccess(response.optString("message"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onConnectionResponseError(error);
            }
        });
        AppController.getInstance().addToRequestQueue(recoveryreq, "Request recovery password");
    }

    /**
     * Sends body (none when null) and reads the answer into USER and MESSAGE through Parser; the
     * listener gets MESSAGE.
     */
    private static void send(int method, String url, String body, final OnConnectionResponseListener<String> listener) {
        JSONObject jsonBody = null;
        try {
            if (body != null)
                jsonBody = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest userreq = new JsonObjectRequest(method, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Parser.istance.parseUser(ORIGIN_EMAIL, response);
                        listener.onConnectionResponseSuccess(MESSAGE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onConnectionResponseError(error);
            }
        });
        AppController.getInstance().addToRequestQueue(userreq, "Request user");
    }
}
