/*
 * Sends analytics to Mixpanel through the MixpanelAPI instance held by AppController. Each track
 * method builds a JSONObject that always has "source" set to "android", adds at most one caller
 * value, and passes it to track. Identity calls (setIdentify, setAlias, trackSignup) do nothing
 * unless User.USER is set, and trackSignup fixes the order in which alias, profile, identity and
 * the signup event are sent.
 */
package com.dalvotor.event.util;

import com.dalvotor.event.AppController;
import com.dalvotor.event.model.User;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class MixPanelUtil {

    /**
     * Event names as sent to Mixpanel, each string used exactly as written, spaces included.
     */
    private static final String USER_REGISTERED = "User Registered";
    private static final String EVENT_LOVED = "Event Loved";
    private static final String EVENT_UNLOVED = "Event Unloved";
    private static final String SEARCH = "Search";
    private static final String GO_TO_EVENT = "Go to Event";
    private static final String EVENT_SHARE = "Share Event Page";
    private static final String GO_MAP = "Go Event Map ";
    private static final String SPONSOR = "Click Sponsor Page";
    private static final String NEXT_EVENT = "Click next Events";
    private static final String BAR_RATE = "Rate";
    private static final String OPEN_SEARCH = "OpenSearchHeader";
    private static final String BUY_TICKET = "Buy Ticket";

    /**
     * Looks up the shared MixpanelAPI from AppController on every call; nothing is cached here.
     */
    private static MixpanelAPI get() {
        return AppController.getInstance().getMixpanelApi();
    }

    /**
     * Makes later events carry the logged-in user's uid. With no user it does nothing.
     */
    public static void setIdentify() {
        if(User.USER != null) {
            get().identify(User.USER.getUid());
        }
    }

    /**
     * With null as the original id, Mixpanel links the uid to the device's current distinct id.
     */
    public static void setAlias() {
        if(User.USER != null) {
            get().alias(User.USER.getUid(), null);
        }
    }

    /**
     * u must not be null, since its getters are called unchecked. The "$"-prefixed keys are
     * registered as super properties, so they are attached to every later event. They are not set
     * on a people profile. If a put throws, the keys already added are still registered.
     */
    public static void setUserProp(User.user u) {
        JSONObject peopleProperties = new JSONObject();
        try {
            peopleProperties.put("$email", u.getEmail())
                    .put("$created", u.getCreated())
                    .put("$first_name", u.getFirstName())
                    .put("$last_name", u.getLastName())
                    .put("Location", u.getCity());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        get().registerSuperProperties(peopleProperties);
    }


    public static void track(String eventName, JSONObject propertie) {
        get().track(eventName, propertie);
    }

    /**
     * Sends the event with no properties.
     */
    public static void track(String eventName) {
        get().track(eventName, null);
    }



    /**
     * The order is alias, then profile, then identify, then the event, so the signup event already
     * goes out under the uid with the user's properties attached. For example,
     * trackSignup("email") sends {"source":"android","registerType":"email"}.
     */
    public static void trackSignup(String registerType) {
        if(User.USER != null) {
            setAlias();
            setUserProp(User.USER);
            JSONObject propertie = new JSONObject();
            try {
                propertie.put("source", "android")
                        .put("registerType", registerType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            setIdentify();
            track(USER_REGISTERED, propertie);
        }
    }

    /**
     * Like the other no-argument trackers below, this sends only {"source":"android"} under its
     * own event name.
     */
    public static void trackLoved() {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(EVENT_LOVED, propertie);
    }

    public static void trackUnloved() {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(EVENT_UNLOVED, propertie);
    }

    /**
     * JSONObject.put with a null value removes the key, so trackSearch(null) sends only the
     * source. trackSearch("Roma") sends {"source":"android","City":"Roma"}.
     */
    public static void trackSearch(String city) {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
            propertie.put("City", city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(SEARCH, propertie);
    }

    public static void trackOpenSearch() {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(OPEN_SEARCH, propertie);
    }

    /**
     * Sends the site under the "Site" key, the same key trackBuyTicket uses for a different event.
     */
    public static void trackGoEvent(String site) {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
            propertie.put("Site", site);
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(GO_TO_EVENT, propertie);
    }


    public static void trackBuyTicket(String site) {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
            propertie.put("Site", site);
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(BUY_TICKET, propertie);
    }


    public static void trackSponsorPage() {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(SPONSOR, propertie);
    }


    public static void trackEventShare() {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(EVENT_SHARE, propertie);
    }


    public static void trackGoMap() {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(GO_MAP, propertie);
    }


    public static void trackNextEvents() {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(NEXT_EVENT, propertie);
    }


    /**
     * The rate is sent as a string under "rate", exactly as the caller passes it.
     */
    public static void trackBarRate(String rate) {
        JSONObject propertie = new JSONObject();
        try {
            propertie.put("source", "android");
            propertie.put("rate", rate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        track(BAR_RATE, propertie);
    }

}
