/*
 * Binds the shared static Events.ITEMS list to event cards, filling each card with its cover,
 * title, category, place with distance or city name, local start date and time, top ribbon and,
 * for some source sites, a buy button. Card buttons share the event, open the calendar editor, and
 * save or unsave the event as WishEventList database rows. After each change they reload the
 * static evMap and evList, which is sorted by start time, to keep them in step with the database.
 * Tapping a card stores the event in Events.ITEM and passes its name to the Callbacks listener.
 */
package com.dalvotor.event.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.model.City;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.CalculateDistance;
import com.dalvotor.event.util.Callbacks;
import com.dalvotor.event.util.DateUtil;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.util.MixPanelUtil;
import com.dalvotor.event.util.SetAlarm;
import com.dalvotor.event.util.ShareEvent;
import com.dalvotor.event.view.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Classe per l'item utilizzato nell'inserimento degli eventi
 */

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventsViewHolder> {

    private static final String TAG = "EventAdapter";

    private int lastPosition = -1;
    private final Context context;

    // Definizione dell'oggetto callback che rappresenterà l'interfaccia di
    // interazione con la classe chiamante
    private static Callbacks mCallbacks;

    /**
     * The listener goes into a static field, so the adapter created last receives card taps from
     * the holders of every instance.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EventAdapter(Context context, Callbacks listener) {
        this.context = context;

        // Adesso possiamo – tramite l'oggetto Callbacks che rappresenta l'interfaccia
        // con la classe chiamante – avere un ancoraggio fra adapter e mainActivity
        mCallbacks = listener;
    }

    // Indico il numero di eventi presenti nella classe Events
    @Override
    public int getItemCount() {
        // The count comes straight from the static list; after that list changes, the adapter must
        // be notified before the RecyclerView shows it.
        return Events.ITEMS.size();
    }

    // Bindo a ogni evento il rispettivo view holder tramite l'indice dell'array
    @Override
    public void onBindViewHolder(EventsViewHolder holder, int position) {

        // Final, so the click listeners below capture this binding's event; they are set again on
        // every bind, so a recycled holder never acts on an old event.
        final Events.event ev = Events.ITEMS.get(position);

        // Variabile settings
        sharedPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // La distanza fra 2 geopoint e la stampo a schermo
        String distance;
        // The pattern keeps at most one decimal digit and drops a trailing zero: 12.34 prints
        // "12.3" and 5.0 prints "5".
        DecimalFormat df = new DecimalFormat("#############################.#");

        // Creates a placeholder around-me city with the geo label when none exists yet, so the
        // checks below never read a null.
        if (City.aroundMe == null) {
            City.aroundMe = new City.city("0", context.getResources().getString(R.string.geo),
                    context.getResources().getString(R.string.geo),
                    Double.parseDouble("50.0"));
        }

        // The distance is shown only when the geo label is the current city and a latitude is
        // known; otherwise the event's city appears in brackets.
        if (City.CURRENT_CITY.equals(context.getResources().getString(R.string.geo)) &&
                 City.aroundMe.getLat() != null) {
            double distanceKm = CalculateDistance.distFrom(
                    ev.getLat(),
                    ev.getLon(),
                    City.aroundMe.getLat(),
                    City.aroundMe.getLon());

            // With "KM", 12.34 km becomes " (12.3KM)".
            if (sharedPref.getString("unitaMisura", "KM").equals("KM")) {
                distance = " (" + df.format(distanceKm) + sharedPref
                        .getString("unitaMisura", "KM") + ")";
            } else {
                // Any stored unit other than "KM" divides by 1.609344 km per mile, so 16.09344 km
                // prints "10"; the suffix is the stored unit string itself.
                distance = " (" + df.format(distanceKm / 1.609344) + sharedPref
                        .getString("unitaMisura", "MI") + ")";
            }
        } else {
            distance = " (" + ev.getCity() + ")";
        }

        String cover = ev.getCover();

        // Applico la cover all'imageView
        ImageLoader.getInstance().displayImage(cover, holder.cover);

        holder.titleLine.setText(ev.getTitle());

        // Mostro i tag solo se presenti
        if (!(ev.getCategory().equals(""))) {
            holder.tags.setText(ev.getCategory());
            holder.tags.setVisibility(View.VISIBLE);
        } else {
            holder.tags.setVisibility(View.GONE);
        }

        // The location is followed by the distance or city suffix built above.
        holder.place.setText(ev.getLocation() + distance);

        // Condivido l'evento
        holder.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareEvent.onClick(context, ev);

                // GA
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                        "Share", "EventAdapter");
            }
        });

        // Inserisco nel calendario e prevedo anche il salvataggio dell'evento
        holder.add_calendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Preferiti dalla lista evento
                List<WishEventList> evList = WishEventList.find(WishEventList.class, "name = ?", ev.getName());

                // Aggiungo l'evento nei Preferiti
                if (ev != null && evList.size() == 0) {
                    // A row is inserted only when none exists with this name, so repeated taps do
                    // not add duplicates; the calendar still opens on every tap.
                    WishEventList eventList = new WishEventList(ev);
                    eventList.save();

                    // Aggiorno l'icona dell'item
                    holder.saved.setVisibility(View.VISIBLE);
                    holder.unsaved.setVisibility(View.GONE);

                    // Aggiungo nel contenitore in memoria
                    WishEventList.evMap.put(eventList.getName(), eventList);
                    // Reloads the whole list from the database, sorted by start_long ascending, so
                    // the in-memory copy includes the new row in order.
                    WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);

                    // GA
                    GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                            "SaveEvent", "SaveFromCalendar", "EventAdapter");

                    // Avvio l'alarmManager
                    SetAlarm.scheduleAlarms(context, 5000L);
                }

                // GA
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                        "Calendar", "goCalendar", "EventAdapter");
                // ACTION_EDIT with the calendar event MIME type opens a prefilled event editor;
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.Events.TITLE, ev.getTitle());
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, ev.getLocation());
                // The begin time comes from DateUtil's conversion of the UTC start string into
                // milliseconds.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DateUtil.getMillis(ev.getStartUTC()));
                intent.putExtra(CalendarContract.Events.DESCRIPTION, ev.getDescrizione());
                context.startActivity(intent);
            }
        });

        // Rimuovo l'elemento dalla memoria e dal database
        holder.saved.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Preferiti dalla lista evento
                List<WishEventList> evList = WishEventList.find(WishEventList.class, "name = ?", ev.getName());

                // GA
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                        "SaveEvent", "Cancel", "EventAdapter");

                // Mixpanel
                MixPanelUtil.trackUnloved();

                // Delete
                WishEventList eventList = WishEventList.findById(WishEventList.class, evList.get(0).getId());
                // Deletes the first row found for this name. The saved icon is shown only when a
                // row existed at bind time, and get(0) above throws when the lookup finds none.
                eventList.delete();

                // Rimuovo l'elemento dalla memoria
                WishEventList.evMap.remove(ev.getName());
                // Reloads the list after the delete so it matches the database in start order.
                WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);

                // Avvio l'alarmManager
                SetAlarm.scheduleAlarms(context, 5000L);

                // Aggiorno gli stati grafici dell'item
                holder.saved.setVisibility(View.GONE);
                holder.unsaved.setVisibility(View.VISIBLE);
            }
        });


        // Mi segno su disco l'evento

        holder.unsaved.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Aggiungo l'evento
                WishEventList eventList = new WishEventList(ev);
                // Inserts without a lookup and relies on the unsaved icon being shown only when
                // binding found no row with this name.
                eventList.save();

                // Aggiorno l'icona dell'item
                holder.saved.setVisibility(View.VISIBLE);
                holder.unsaved.setVisibility(View.GONE);

                // Mixpanel
                MixPanelUtil.trackLoved();

                // GA
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                        "SaveEvent", "Save", "EventAdapter");

                // Avvio l'alarmManager
                SetAlarm.scheduleAlarms(context, 5000L);

                // Aggiungo l'evento nel contenitore in memoria
                WishEventList.evMap.put(eventList.getName(), eventList);
                // The map is keyed by event name and the list is refreshed in start order, as in
                // the other handlers.
                WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);
            }
        });

        // Preparo la data dell'item
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Start times are parsed as UTC in the form "2016-05-01T21:30:00Z", then moved to the
        // device zone before formatting; HH is the 0-23 hour field.
        DateTime dt = dtfOut.withZoneUTC().parseDateTime(ev.getStartUTC());
        // Moves the instant into the device's default zone; the formatters below print the
        // resulting milliseconds.
        DateTime juDate = dt.withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
        long milliseconds = juDate.toDate().getTime();
        // The default shows the full weekday, the day number, then the month name.
        String myFormatString = "EEEE, d MMMM";
        DateTimeFormatter df2 = DateTimeFormat.forPattern(myFormatString);
        try {
            char[] dateFormatOrder = DateFormat.getDateFormatOrder(context);
            // A month-first system order puts the month name before the day.
            if (dateFormatOrder[0] == 'M' && dateFormatOrder[1] == 'd' && dateFormatOrder[2] == 'y') {
                myFormatString = "EEEE, MMMM d";
                df2 = DateTimeFormat.forPattern(myFormatString);
            } else if (dateFormatOrder[0] == 'y' && dateFormatOrder[1] == 'M' && dateFormatOrder[2] == 'd') {
                myFormatString = "EEE, MMMM d";
                df2 = DateTimeFormat.forPattern(myFormatString);
            }
        } catch (IllegalArgumentException e) {
            // Ordine della data non valido: resta il formato predefinito
        }
        // Il formato dell'orario dipende dalle preferenze dell'utente
        DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");
        // In 12-hour mode the time prints as "09:30 PM"; otherwise midnight prints as "00".
        if (!DateFormat.is24HourFormat(context)) {
            timeFormat = DateTimeFormat.forPattern("hh:mm a");
        }
        // Date and time are joined with " - " and use the same instant.
        holder.data.setText(df2.print(milliseconds) + " - " + timeFormat.print(milliseconds));

        // alto is unboxed in the if below, so a null top flag would throw.
        Boolean alto = ev.getTop();
        final String sito = ev.getSite();
        final String url = ev.getTicketLink();

        // Each icon is hidden when its text view is empty.
        if (holder.place.length() < 1) {
            holder.iconPlace.setVisibility(View.GONE);
        } else {
            holder.iconPlace.setVisibility(View.VISIBLE);
        }

        if (holder.data.length() < 1) {
            holder.iconData.setVisibility(View.GONE);
        } else {
            holder.iconData.setVisibility(View.VISIBLE);
        }

        // Preferiti dalla lista evento
        List<WishEventList> evList = WishEventList.find(WishEventList.class, "name = ?", ev.getName());

        // Salvataggio evento
        if (evList.size() == 0) {
            holder.saved.setVisibility(View.GONE);
            holder.unsaved.setVisibility(View.VISIBLE);
        } else {
            holder.saved.setVisibility(View.VISIBLE);
            holder.unsaved.setVisibility(View.GONE);
        }

        // Evento in top
        if (alto) {
            // Visibilità del messaggio
            holder.nastroTop.setVisibility(View.VISIBLE);
        } else {
            // Visibilità del messaggio
            holder.nastroTop.setVisibility(View.GONE);
        }

        // A switch on a String throws when it is null, so every event needs a site code.
        switch (sito) {
            case "eb":
                // For "eb", a price of exactly 0 shows the free label.
                if (ev.getPrice() == 0) {
                    // Visibilità del messaggio
                    holder.free.setVisibility(View.VISIBLE);
                } else {
                    // A price of -0.1 or above 0 hides the label. Any other negative price leaves
                    // it as a previous binding left it.
                    if (ev.getPrice() == -0.1 || ev.getPrice() > 0) {
                        // Label prezzo
                        holder.free.setVisibility(View.GONE);
                    }
                }
                // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
                holder.buttonBooking.setVisibility(View.INVISIBLE);
                break;

            // These site codes get a buy button that opens the ticket link.
            case "to":
                // setButtonBuy shows the button and opens this event's ticket link.
                setButtonBuy(sito, url, holder);
                break;
            case "sw":
                setButtonBuy(sito, url, holder);
                break;
            case "gnammo":
                setButtonBuy(sito, url, holder);
                break;
            case "tb":
                setButtonBuy(sito, url, holder);
                break;
            case "vg":
                setButtonBuy(sito, url, holder);
                break;
            case "gmr":
                setButtonBuy(sito, url, holder);
                break;

            // Unknown site codes hide both the free label and the buy button.
            default:
                holder.free.setVisibility(View.GONE);
                holder.buttonBooking.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // Inflaziono il modello del layout degli item personalizzati e ritorno un view in questo caso
    @Override
    public EventsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each holder inflates event_item without attaching it; the RecyclerView adds it to the
        // parent.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_item, viewGroup, false);
        return new EventsViewHolder(v);
    }

    /**
     * Implementazione del pulsante Buy in caso di evento di terze parti
     */
    private void setButtonBuy(final String sito, final String url, final EventsViewHolder holder) {
        // Shows the button, hides the free label and replaces any earlier listener, so the click
        // uses this binding's site code and URL.
        holder.buttonBooking.setVisibility(View.VISIBLE);
        holder.free.setVisibility(View.GONE);
        holder.buttonBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The site code goes to Mixpanel and is the GA label before the link opens in a
                // viewer through ACTION_VIEW.
                MixPanelUtil.trackBuyTicket(sito);
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                        "Buy", sito, "EventAdapter");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The ViewHolder used by this adapter
     */
    public class EventsViewHolder extends AnimateViewHolder {

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        FrameLayout container;
        LinearLayout wrapper2;
        FontTextView time;
        ImageView cover, iconData, iconPlace;
        FontTextView titleLine, tags, place, data, free;
        ImageButton share, add_calendar;
        ImageView saved, unsaved;
        RelativeLayout nastroTop;
        FontTextView buttonBooking;

        EventsViewHolder(View v) {
            super(v);
            container = (FrameLayout) v.findViewById(R.id.item_layout_container);
            wrapper2 = (LinearLayout) v.findViewById(R.id.ContentWrapper2);
            cover = (ImageView) v.findViewById(R.id.ImageViewCover);
            titleLine = (FontTextView) v.findViewById(R.id.textViewTitle);
            tags = (FontTextView) v.findViewById(R.id.textViewTags);
            place = (FontTextView) v.findViewById(R.id.textViewPlace);
            data = (FontTextView) v.findViewById(R.id.textViewData);
            free = (FontTextView) v.findViewById(R.id.textViewBuy);
            iconPlace = (ImageView) v.findViewById(R.id.icon_place);
            iconData = (ImageView) v.findViewById(R.id.icon_data);
            share = (ImageButton) v.findViewById(R.id.share_from_card);
            add_calendar = (ImageButton) v.findViewById(R.id.addcalendar_from_card);
            saved = (ImageView) v.findViewById(R.id.saved_from_card);
            unsaved = (ImageView) v.findViewById(R.id.unsaved_from_card);
            nastroTop = (RelativeLayout) v.findViewById(R.id.nastroTop);
            buttonBooking = (FontTextView) v.findViewById(R.id.RelativeLayoutBuy);

            // Caricamento selezione della card
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Events.ITEM is set before the callback runs, so the receiver can read the
                    // chosen event there.
                    Events.ITEM = Events.ITEMS.get(getLayoutPosition());
                    mCallbacks.onItemSelected(Events.ITEMS.get(getLayoutPosition()).getName());
                }
            });
        }

        @Override
        public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
            // Removal slides the card up by 30% of its height while fading it over 300 ms; a 200
            // px card moves up 60 px.
            ViewCompat.animate(itemView)
                    .translationY(-itemView.getHeight() * 0.3f)
                    .alpha(0)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }

        @Override
        public void animateAddImpl(ViewPropertyAnimatorListener listener) {
            // Adding moves the card back to its resting offset and makes it fully opaque over the
            // same 300 ms.
            ViewCompat.animate(itemView)
                    .translationY(0)
                    .alpha(1)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }
    }

    // Variabile settings
    private SharedPreferences sharedPref;
}
