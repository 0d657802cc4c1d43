package com.dalvotor.event.model;

import com.dalvotor.event.util.DateUtil;
import com.orm.SugarRecord;

import java.util.HashMap;
import java.util.List;

/**
 * A saved event, stored by Sugar ORM in its own table. It holds the event's fields, plus the start
 * in millis (column start_long, for ordering and the reminder queries) and whether its reminder
 * has been shown (column notify). SugarRecord's own id is the row id; the event's id is eventId.
 */
public class WishEventList extends SugarRecord {

    /**
     * In-memory cache of the saved events, in start_long order, and the same events keyed by
     * name. Static fields are not stored by Sugar.
     */
    public static List<WishEventList> evList;
    public static HashMap<String, WishEventList> evMap;

    private String eventId;
    private String title;
    private String name;
    private String category;
    private String cover;
    private String startTime;
    private String startDate;
    private String startUTC;
    private String description;
    private String url;
    private String location;
    private String city;
    private Double lat;
    private Double lon;
    private String address;
    private Boolean top;
    private String site;
    private String ticket;
    private String origin;
    private Float price;
    private long startLong;
    private boolean notify;

    /**
     * Needed by Sugar to build records from query results.
     */
    public WishEventList() {
    }

    /**
     * Copies the event; startUTC must be in the "yyyy-MM-dd'T'HH:mm:ss'Z'" form, or this throws.
     */
    public WishEventList(Events.event ev) {
        this.eventId = ev.getId();
        this.title = ev.getTitle();
        this.name = ev.getName();
        this.category = ev.getCategory();
        this.cover = ev.getCover();
        this.startTime = ev.getStartTime();
        this.startDate = ev.getStartDate();
        this.startUTC = ev.getStartUTC();
        this.description = ev.getDescrizione();
        this.url = ev.getUrl();
        this.location = ev.getLocation();
        this.city = ev.getCity();
        this.lat = ev.getLat();
        this.lon = ev.getLon();
        this.address = ev.getAddress();
        this.top = ev.getTop();
        this.site = ev.getSite();
        this.ticket = ev.getTicketLink();
        this.origin = ev.getOrigin();
        this.price = ev.getPrice().floatValue();
        this.startLong = DateUtil.getMillis(ev.getStartUTC());
        this.notify = false;
    }

    public static void clearAll() {
        evList.clear();
        evMap.clear();
    }

    public String getEventId() {
        return eventId;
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
        return description;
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
        return ticket;
    }

    public String getOrigin() {
        return origin;
    }

    public Float getPrice() {
        return price;
    }

    public boolean getNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
