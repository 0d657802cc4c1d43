/*
 * Shows saved events from the static list WishEventList.evList as cards in a RecyclerView.
 * onCreateViewHolder inflates each card, and the holder sends row taps to Callbacks with the
 * event's name. onBindViewHolder fills in the distance or city, the date in the device zone, the
 * saved icon and the ticket button. Confirming the removal dialog deletes the stored record and
 * drops the event from evMap and evList before notifying the adapter. That notification runs the
 * holder's removal animation. Adapter positions index evList directly, so the list and the adapter
 * must change together.
 */
package com.dalvotor.event.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.app.AlertDialog;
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
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.CalculateDistance;
import com.dalvotor.event.util.Callbacks;
import com.dalvotor.event.util.DateUtil;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.util.MixPanelUtil;
import com.dalvotor.event.util.SetAlarm;
import com.dalvotor.event.util.ShareEvent;
import com.dalvotor.event.view.FontTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
 * The adapter holds no copy of the events; every count, bind and click reads the shared static
 * evList.
 */
public class WishEventAdapter extends RecyclerView.Adapter<WishEventAdapter.WishEventsViewHolder> {

	DisplayImageOptions options;
	private final Context context;
	private int lastPosition = -1;
	/**
	 * Reassigned on every bind; it is only read to pick the distance unit.
	 */
	private SharedPreferences sharedPref;
    private static final String TAG = "WishEventAdapter";
	/**
	 * Receives the name of the tapped event from the row click listener set up in the view holder.
	 */
	private Callbacks mCallbacks;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WishEventAdapter( Context context, Callbacks callbacks) {
		this.context = context;
		mCallbacks = callbacks;
	}

	@Override
	public int getItemCount() {
		// The count comes straight from the static list, so any change to evList made elsewhere
		// needs a matching notify call, or positions will point at the wrong events.
		return WishEventList.evList.size();
	}

	@Override
	public void onBindViewHolder(final WishEventsViewHolder holder, int i) {
		final WishEventList ev = WishEventList.evList.get(i);

		sharedPref = context.getSharedPreferences(
				"settings", Context.MODE_PRIVATE);

		String km;
		String distance;
		// Prints at most one decimal digit and drops a trailing zero: 3.14 becomes "3.1" and 5.0
		// becomes "5".
		DecimalFormat df = new DecimalFormat(
				"#############################.#");
		String citta = City.CURRENT_CITY;
		String currentCity = context.getResources().getString(R.string.geo);

		// A distance is shown only when the selected city is the geo entry and a location has been
		// set; otherwise the event's city goes in parentheses.
		if (citta.equals(currentCity)) {
			if (City.aroundMe.getLat() != null) {
				double lon = ev.getLon();
				double lat = ev.getLat();

				// The result is printed as-is when the unit setting is "KM". Any other setting
				// divides it by 1.609344, so 8.05 gives 5.002, which prints as " (5MI)" when the
				// stored unit is "MI".
				double dist = CalculateDistance.distFrom(lat, lon, City.aroundMe.getLat(), City.aroundMe.getLon());
				if (sharedPref.getString("unitaMisura", "KM").equals("KM")) {
					distance = df.format(dist);
					km = " (" + distance + sharedPref.getString("unitaMisura", "KM") + ")";
				} else {
					distance = df.format(dist / 1.609344);
					km = " (" + distance + sharedPref.getString("unitaMisura", "MI") + ")";
				}
			} else {
				km = " (" + ev.getCity() + ")";
			}
		} else
			km = " (" + ev.getCity() + ")";

		final String cover = ev.getCover();
		ImageLoader.getInstance().displayImage(cover, holder.cover);
		holder.titleLine.setText(ev.getTitle());

		if(!ev.getCategory().equals("")){
			holder.tags.setText(ev.getCategory());
			holder.tags.setVisibility(View.VISIBLE);
		}else
			holder.tags.setVisibility(View.GONE);

		holder.place.setText(ev.getLocation() + km);


		// Each listener captures the event bound at this moment; recycled rows get new listeners
		// on their next bind.
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareEvent.onClick(context, ev);
				GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Share", TAG);
			}
		});
		

		holder.add_calendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Calendar", "goCalendar", TAG);

				// ACTION_EDIT with the calendar event type opens a prefilled new-event editor.
				// Only the begin time is passed, so the end time is left for the user or the
				// calendar app to set.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				// Needed for startActivity to work when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra(CalendarContract.Events.TITLE, ev.getTitle());
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION,
						ev.getLocation());
				long beginTime = DateUtil.getMillis(ev.getStartUTC());
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
						beginTime);

				intent.putExtra(CalendarContract.Events.DESCRIPTION, ev.getDescrizione());
				context.startActivity(intent);
			}
		});
		
		holder.saved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setPositiveButton(context.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position is read when the user confirms, not taken from the bound
						// index i, because earlier removals shift the rows.
						int pos = holder.getAdapterPosition();
						// Both the database lookup by id and the map removal by name read
						// evList.get(pos), so they must run before the list entry is removed.
						// Otherwise they would act on the following event.
						WishEventList savedEvent = WishEventList.findById(WishEventList.class, WishEventList.evList.get(pos).getId());
						savedEvent.delete();
						WishEventList.evMap.remove(WishEventList.evList.get(pos).getName());
						WishEventList.evList.remove(pos);

						// Triggers animateRemoveImpl on this row and shifts the rows below it
						// without a full rebind.
						notifyItemRemoved(pos);

						MixPanelUtil.trackUnloved();
						GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "SaveEvent", "Cancel", TAG);
						SetAlarm.scheduleAlarms(context, 5000);
					}
				});

				alert.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
						
				AlertDialog alertD = alert.create();
				alertD.setTitle(context.getResources().getString(R.string.cancel_event));
				alertD.show();
			}
		});
		
		holder.unsaved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// The start string is parsed as UTC and shifted into the device's default zone. For
		// example, a start of 18:30:00Z shows as 20:30 in a zone at UTC+2.
		DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
				.withZoneUTC().parseDateTime(ev.getStartUTC())
				.withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));

		java.util.Date date = dateTime.toDate();
		long dateInMillis = date.getTime();

		DateTimeFormatter format = DateTimeFormat.forPattern("EEEE, d MMMM"); // Esempio: Mercoledì, 27 giugno
		// Month-first locales get "EEEE, MMMM d", year-first locales get a short weekday, and all
		// others keep day-first. If the locale's order can't be read, the code falls back to
		// day-first.
		try {
			char[] order = DateFormat.getDateFormatOrder(context);
			if (order[0] == 'M' && order[1] == 'd' && order[2] == 'y') {
				format = DateTimeFormat.forPattern("EEEE, MMMM d");
			} else if (order[0] == 'y' && order[1] == 'M' && order[2] == 'd') {
				format = DateTimeFormat.forPattern("EEE, MMMM d");
			}
		} catch (IllegalArgumentException e) {
			format = DateTimeFormat.forPattern("EEEE, d MMMM");
		}

		// "HH" runs from 00 to 23, so midnight prints as 00:00.
		DateTimeFormatter hour = DateTimeFormat.forPattern("HH:mm"); // 00:00
		// The 12-hour pattern prints 20:30 as "08:30 PM".
		if (!DateFormat.is24HourFormat(context))
			hour = DateTimeFormat.forPattern("hh:mm a");

		holder.data.setText(format.print(dateInMillis) + " - " + hour.print(dateInMillis));

		Boolean isTop = ev.getTop();
		String ticket = ev.getSite();
		String link = ev.getTicketLink();

		if (holder.place.length() < 1) {
			holder.iconPlace.setVisibility(View.GONE); // se non c'è il luogo
		} else
			holder.iconPlace.setVisibility(View.VISIBLE);
		if (holder.data.length() < 1) {
			holder.iconData.setVisibility(View.GONE); // se non c'è la data
		} else
			holder.iconData.setVisibility(View.VISIBLE);

		// The saved or unsaved icon comes from a stored-record query by name, not from being in
		// evList. A row whose record is gone shows the unsaved icon.
		List<WishEventList> tempEv = WishEventList.find(WishEventList.class, "name = ?", ev.getName());
		if (tempEv.size() == 0) {
			holder.saved.setVisibility(View.GONE);
			holder.unsaved.setVisibility(View.VISIBLE);
		} else {
			holder.saved.setVisibility(View.VISIBLE);
			holder.unsaved.setVisibility(View.GONE);
		}

		if (isTop) {
			holder.nastroTop.setVisibility(View.VISIBLE);
		} else
			holder.nastroTop.setVisibility(View.GONE);

		// "eb" controls only the free label and hides booking. The six booking codes go to
		// setButtonBuy, which shows booking and hides free. Unknown codes hide both.
		switch (ticket) {

			case "eb":
				Float prezzo = ev.getPrice();
				// A price of exactly 0 shows the free label, and -0.1 or any positive price hides
				// it; other values leave free as it was. The booking button is hidden, as for
				// unknown sites.
				if (prezzo == 0) {
					holder.free.setVisibility(View.VISIBLE);
				} else if (prezzo == -0.1f || prezzo > 0.0) {
					holder.free.setVisibility(View.GONE);
				}
				holder.buttonBooking.setVisibility(View.INVISIBLE);
				break;
			case "to":
				setButtonBuy(ticket, link, holder);
				break;
			case "gnammo":
				setButtonBuy(ticket, link, holder);
				break;
			case "tb":
				setButtonBuy(ticket, link, holder);
				break;
			case "gmr":
				setButtonBuy(ticket, link, holder);
				break;
			case "vg":
				setButtonBuy(ticket, link, holder);
				break;
			case "sw":
				setButtonBuy(ticket, link, holder);
				break;
			default:
				holder.free.setVisibility(View.GONE);
				holder.buttonBooking.setVisibility(View.INVISIBLE);
				break;

		}

	}

	@Override
	public WishEventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the card itself; the parent is
		// passed only so the card's layout params resolve.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);
		return new WishEventsViewHolder(itemView);
	}

	/**
	 * Extends the recyclerview-animators holder so the library's item animators call
	 * animateAddImpl and animateRemoveImpl for this row.
	 */
	public class WishEventsViewHolder extends AnimateViewHolder {
		FrameLayout container;
		LinearLayout wrapper2;
		ImageView cover;
		FontTextView titleLine;
		FontTextView tags;
		FontTextView time;
		FontTextView place;
		FontTextView data;
		ImageView iconPlace;
		ImageView iconData;
		RelativeLayout nastroTop;
		FontTextView free;
		FontTextView buttonBooking;
		ImageButton share;
		ImageButton add_calendar;
		ImageView saved;
		ImageView unsaved;

		WishEventsViewHolder(View itemView) {
			super(itemView);
			container  = (FrameLayout) itemView.findViewById(R.id.item_layout_container);
			wrapper2	= (LinearLayout) itemView.findViewById(R.id.ContentWrapper2);

			// Views within items
			cover = (ImageView) itemView.findViewById(R.id.ImageViewCover);
			titleLine = (FontTextView) itemView.findViewById(R.id.textViewTitle);

			tags = (FontTextView) itemView.findViewById(R.id.textViewTags);
			place = (FontTextView) itemView
    					.findViewById(R.id.textViewPlace);
    		data = (FontTextView) itemView.findViewById(R.id.textViewData);
    		free = (FontTextView) itemView.findViewById(R.id.textViewBuy);
    		iconPlace = (ImageView) itemView.findViewById(R.id.icon_place);
    		iconData = (ImageView) itemView.findViewById(R.id.icon_data);
			share = (ImageButton) itemView.findViewById(R.id.share_from_card);
			add_calendar = (ImageButton) itemView.findViewById(R.id.addcalendar_from_card);

			saved = (ImageView) itemView.findViewById(R.id.saved_from_card);
    		unsaved = (ImageView) itemView.findViewById(R.id.unsaved_from_card);
    		nastroTop = (RelativeLayout) itemView.findViewById(R.id.nastroTop);
    		buttonBooking = (FontTextView) itemView.findViewById(R.id.RelativeLayoutBuy);

			// The event is looked up at click time by layout position, so a tap after a removal
			// still finds the event now shown in that row.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCallbacks.onItemSelected(WishEventList.evList.get(getLayoutPosition()).getName());
				}
			});
		}

		// Removal animation: the item moves up while fading out.
		@Override
		public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
			ViewCompat.animate(itemView)
					// Move item up by 30% of its height
					.translationY(-itemView.getHeight() * 0.3f)
					// Fade to completely transparent
					.alpha(0)
					// Make the animation last 300 milliseconds
					.setDuration(300)
					// Set our listener
					.setListener(listener)
					// Start the animation!
					.start();
		}

		// Add animation: the reverse of animateRemoveImpl(), restoring
		// position and full opacity.
		@Override
		public void animateAddImpl(ViewPropertyAnimatorListener listener) {
			ViewCompat.animate(this.itemView)
					.translationY(0)
					.alpha(1)
					.setDuration(300)
					.setListener(listener)
					.start();
		}
	}
	
	/**
	 * Called on each bind for a booking site, replacing any listener the recycled row had. The
	 * click records the site in both analytics tools and then opens the ticket link in whatever
	 * app handles the URI.
	 */
	private void setButtonBuy(final String site, final String link, WishEventsViewHolder holder) {
		holder.buttonBooking.setVisibility(View.VISIBLE);
		holder.free.setVisibility(View.GONE);
		holder.buttonBooking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MixPanelUtil.trackBuyTicket(site);
				GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Buy", site, TAG);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
			}
		});
	}

}
