/*
 * Pins the rules the app's list and filters rest on by calling each helper directly and asserting
 * its exact result. It covers the JSON parsing into Events and City, the request URLs and JSON
 * bodies built by Connection, the DateUtil date rules and CalculateDistance. Events.ITEMS,
 * Events.ITEM and City.ITEMS are static and shared, so the counts below hold only if a test starts
 * with them empty. The expected display dates are built with java.time in the JVM's default locale
 * and zone, so they follow the Robolectric qualifiers a test sets.
 */
package com.dalvotor.event;

import android.provider.Settings;

import com.dalvotor.event.connectivity.Connection;
import com.dalvotor.event.connectivity.Parser;
import com.dalvotor.event.model.City;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.util.CalculateDistance;
import com.dalvotor.event.util.DateUtil;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the list and the filters rest on: parsing, request URLs and bodies, dates, distances.
 */
public class RulesTest extends AppTest {

    @Test
    public void parseEventAppendsWithDefaultsAndTurnsCategoriesIntoHashtags() {
        // One element from a first page, so the count of 5 checks that the next page is appended
        // and does not replace it.
        Parser.istance.parseEvent("[{\"name\":\"first\"}]");
        // Six elements, but only four count: 1 + 4 = 5 means the bare number 7 stops the page, and
        // the object after it is never added.
        Parser.istance.parseEvent("[{\"title\":null},"
                + "{\"category\":\"music, jazz,rock\",\"price\":12.5,\"lat\":45.1,\"lon\":9.2,\"top\":true,\"site\":\"to\"},"
                + "{\"category\":\"ab\"},{\"category\":\"#art,dance\"},7,{\"title\":\"after the bad one\"}]");
        // Appended to what was there; the malformed element ends the page.
        assertEquals(5, Events.ITEMS.size());
        assertEquals("first", Events.ITEMS.get(0).getName());
        Events.event bare = Events.ITEMS.get(1);
        // A null title is read as the text "title", missing strings as "", missing numbers as 0
        // and a missing top as false.
        assertEquals("title", bare.getTitle());
        assertEquals("", bare.getName());
        assertEquals("", bare.getCategory());
        assertEquals("", bare.getStartUTC());
        assertEquals("", bare.getSite());
        assertEquals(0.0, bare.getPrice(), 0);
        assertEquals(0.0, bare.getLat(), 0);
        assertEquals(0.0, bare.getLon(), 0);
        assertFalse(bare.getTop());
        Events.event full = Events.ITEMS.get(2);
        // Categories with a comma are split, trimmed, prefixed with "#" and joined by spaces:
        // "music, jazz,rock" gives "#music #jazz #rock".
        assertEquals("#music #jazz #rock", full.getCategory());
        assertEquals(12.5, full.getPrice(), 0);
        assertEquals(45.1, full.getLat(), 0);
        assertTrue(full.getTop());
        // A single category with no comma is kept as it is, and a leading "#" is not doubled:
        // "#art,dance" gives "#art #dance".
        assertEquals("ab", Events.ITEMS.get(3).getCategory());
        assertEquals("#art #dance", Events.ITEMS.get(4).getCategory());
    }

    @Test
    public void parseEventUniqueSetsTheItemWithMissingPriceMinusOne() {
        // Unlike parseEvent, this sets only Events.ITEM, and a missing price becomes -1 instead of
        // 0.
        Parser.istance.parseEventUnique("{\"name\":\"one\",\"category\":\"food,vino\"}");
        Events.event one = Events.ITEM;
        assertEquals("one", one.getName());
        assertEquals("title", one.getTitle());
        assertEquals("#food #vino", one.getCategory());
        assertEquals(-1.0, one.getPrice(), 0);
        assertEquals(0.0, one.getLat(), 0);
        assertTrue(Events.ITEMS.isEmpty());
        // Input that is not JSON must leave Events.ITEM as the very same object.
        Parser.istance.parseEventUnique("not an event");
        assertSame(one, Events.ITEM);
    }

    @Test
    public void parseCityReplacesTheListAndNamesCitiesWithRegionAndCountry() {
        // A city added beforehand, so the assertions at the end show that parseCity replaces both
        // the list and ITEM_MAP.
        City.addItem(new City.city("9", "Old", "Old", 1.0));
        Parser.istance.parseCity("[{\"name\":\"Roma\",\"region\":\"Lazio\",\"cc\":\"IT\",\"lat\":41.9,\"lon\":12.5,"
                + "\"radius_km\":25,\"locType\":\"city\"},{\"name\":\"Vaduz\",\"region\":\"\",\"cc\":\"LI\"},"
                + "{\"name\":\"X\",\"region\":\"A\",\"cc\":\"B\"},{}]");
        assertEquals(4, City.ITEMS.size());
        City.city rome = City.ITEMS.get(0);
        // Ids are each element's position written as text, so the empty object at the end gets
        // "3".
        assertEquals("0", rome.getId());
        // The name joins name, region and cc with ", ", and an empty region is skipped: "Vaduz,
        // LI".
        assertEquals("Roma, Lazio, IT", rome.getName());
        assertEquals("Roma", rome.getCity());
        assertEquals(41.9, rome.getLat(), 0);
        assertEquals(25.0, rome.getRadius(), 0);
        assertEquals("city", rome.getLocType());
        assertEquals("Vaduz, LI", City.ITEMS.get(1).getName());
        assertEquals("X", City.ITEMS.get(2).getName());
        City.city bare = City.ITEMS.get(3);
        assertEquals("3", bare.getId());
        assertEquals("", bare.getName());
        assertEquals(0.0, bare.getLat(), 0);
        assertEquals(0.0, bare.getRadius(), 0);
        assertEquals("", bare.getLocType());
        assertFalse(City.ITEM_MAP.containsKey("Old"));
    }

    @Test
    public void requestUrlsLeaveOutAllCategoriesAndEncodeOnlyWhereMeant() {
        // The expected URLs have no category parameter when the category is "*", and they still
        // send an empty "d=". The radius is written as a double, so 50.0 appears, not 50.
        String api = "http://" + SERVER.getApiSetting();
        assertEquals(api + "events_search_paging?lat=45.46&lon=9.17&p=2&radius=50.0&d=",
                Connection.getApiSearchEventsPage(45.46, 9.17, 2, 50.0, "", "*"));
        assertEquals(api + "events_search_paging?lat=41.9&lon=12.5&p=1&radius=10.0&d=5/3/2016&category=concerti",
                Connection.getApiSearchEventsPage(41.9, 12.5, 1, 10.0, "5/3/2016", "concerti"));
        // The city term is form-encoded: a space becomes "+", "à" becomes its two UTF-8 bytes and
        // "&" becomes %26.
        assertEquals(api + "cities?term=San+Don%C3%A0+%26+Co", Connection.getApiSearchCities("San Donà & Co"));
        assertEquals(api + "categories?term=", Connection.getApiServerCategories());
        // The seo is encoded inside the event path, but increment_pop sends it raw.
        assertEquals(api + "event/a%2Fb+c", Connection.getApiSearchEventSeo("a/b c"));
        assertEquals(api + "increment_pop?seo=a/b c", Connection.getApiIncrementPopularity("a/b c"));
        assertEquals(api + "user_is_registered?&user=a%2Bb%40x.it", Connection.getApiIsUserRegistred("a+b@x.it"));
        assertEquals(api + "recovery_password?email=a%2Bb%40x.it", Connection.getApiRecoveryPassword("a+b@x.it"));
    }

    @Test
    public void requestBodiesCarryTheAndroidKeyJoinCategoriesAndDropNulls() throws Exception {
        // Every body carries the key "android".
        JSONObject login = new JSONObject(Connection.getLoginEmailBodyPost("m@x.it", "pw"));
        assertEquals("android", login.getString("key"));
        assertEquals("m@x.it", login.getString("email"));
        assertEquals("pw", login.getString("password"));
        JSONObject update = new JSONObject(Connection.getUpdateAccountBodyPost("Mario", "Rossi", "1/1/1980",
                "Milano", "m@x.it", "mario", Arrays.asList("concerti", "food", "sport")));
        assertEquals("android", update.getString("key"));
        // Categories are joined by commas with no spaces; an empty list gives "".
        assertEquals("concerti,food,sport", update.getString("categories"));
        assertEquals("Milano", update.getString("location"));
        assertEquals("", new JSONObject(Connection.getUpdateAccountBodyPost("Mario", "Rossi", "", "", "m@x.it",
                "mario", Collections.<String>emptyList())).getString("categories"));
        // Null arguments leave their keys out of the sign-up body; they are not written as null
        // values.
        JSONObject signUp = new JSONObject(Connection.getNewSignUpBodyPost(null, null, null, "", "Mario", "Rossi",
                "m@x.it", "pw", "Milano", ""));
        assertFalse(signUp.has("fid") || signUp.has("gid") || signUp.has("token"));
        assertEquals("pw", signUp.getString("password"));
    }

    @Test
    public void nextFridayIsThisWeeksUntilThursdayThenNextWeeks() {
        // 4 March 2016 is a Friday. Monday to Thursday give that Friday, while Friday, Saturday
        // and Sunday give the one a week later, 11 March.
        LocalDate friday = new LocalDate(2016, 3, 4);
        assertEquals(friday, DateUtil.calcNextFriday(new LocalDate(2016, 2, 29)));
        assertEquals(friday, DateUtil.calcNextFriday(new LocalDate(2016, 3, 3)));
        assertEquals(friday.plusWeeks(1), DateUtil.calcNextFriday(friday));
        assertEquals(friday.plusWeeks(1), DateUtil.calcNextFriday(new LocalDate(2016, 3, 5)));
        assertEquals(friday.plusWeeks(1), DateUtil.calcNextFriday(new LocalDate(2016, 3, 6)));
    }

    @Test
    public void utcTimesReadHourZeroAndGoogleDatesTurnAround() {
        assertEquals(Instant.parse("2016-03-04T18:30:00Z").toEpochMilli(), (long) DateUtil.getMillis("2016-03-04T18:30:00Z"));
        // A UTC hour of 00 must read as that hour of that day, not fail or shift by a day.
        assertEquals(Instant.parse("2016-03-04T00:30:00Z").toEpochMilli(), (long) DateUtil.getMillis("2016-03-04T00:30:00Z"));
        // The input "yyyy-MM-dd" comes back day first with zeros kept: "2016-03-04" gives
        // "04/03/2016".
        assertEquals("04/03/2016", DateUtil.convertGoogleFormat("2016-03-04"));
    }

    /**
     * Formats the same instant that the checks pass to getFormat, in the default zone and locale,
     * so the comparison does not depend on where the test runs.
     */
    private static String shown(String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.getDefault())
                .format(Instant.parse("2016-03-04T18:30:00Z").atZone(ZoneId.systemDefault()));
    }

    @Test
    public void displayedDateFollowsMonthFirstOrderAndClockSetting() {
        // Under the default configuration the month comes first and a 12-hour clock is used.
        assertEquals(shown("EEE, MMM d - hh:mm a"), DateUtil.getFormat("2016-03-04T18:30:00Z"));
        // Setting TIME_12_24 to "24" in the system settings must switch the same call to HH:mm
        // without an AM/PM marker.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals(shown("EEE, MMM d - HH:mm"), DateUtil.getFormat("2016-03-04T18:30:00Z"));
    }

    @Test
    @Config(qualifiers = "it-rIT")
    public void displayedDateFollowsDayFirstOrder() {
        // The Italian qualifier puts the day before the month and uses a 24-hour clock without any
        // setting.
        assertEquals(shown("EEE, d MMM - HH:mm"), DateUtil.getFormat("2016-03-04T18:30:00Z"));
    }

    @Test
    public void distanceIsGreatCircleInKilometres() {
        assertEquals(0.0, CalculateDistance.distFrom(45.46, 9.17, 45.46, 9.17), 0);
        // One degree of latitude on the equator is 6371 × π / 180 ≈ 111.19 km, so the earth radius
        // used is checked too.
        assertEquals(111.19, CalculateDistance.distFrom(0, 0, 1, 0), 0.01);
        assertEquals(476.88, CalculateDistance.distFrom(45.4642, 9.19, 41.9028, 12.4964), 0.01);
        // Swapping the two points must give the same distance within 1e-9.
        assertEquals(CalculateDistance.distFrom(41.9028, 12.4964, 45.4642, 9.19),
                CalculateDistance.distFrom(45.4642, 9.19, 41.9028, 12.4964), 1e-9);
    }
}
