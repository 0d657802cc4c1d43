/*
 * Supplies rows for the city search suggestions from a cursor whose "text" column holds each city
 * name. newView inflates search_item, and bindView fills it from the cursor's current row. A row
 * whose text equals the R.string.geo label shows the itemView1 layout instead of itemView. Both
 * branches set both visibilities, so a recycled row never keeps the wrong layout.
 */
package com.dalvotor.event.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;

import java.util.List;

/**
 * Classe per l'item utilizzato nella barra di ricerca per la selezione delle città
 */

public class CityAdapter extends CursorAdapter {

    private Context context;
    private TextView text;
    private ImageView image;
    private List<String> items;

    public CityAdapter(Context context, Cursor c) {
        // The false flag turns off automatic requery; the cursor is only replaced from outside.
        super(context, c, false);

        this.context = context;
        this.items = items;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.search_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        // Get the city
        String city = cursor.getString(cursor.getColumnIndex("text"));

        // Current City
        if (city.equals(AppController.getInstance().getResources().getString(R.string.geo))) {
            // The geo label marks the current-location entry, which uses its own layout inside the
            // same row.
            view.findViewById(R.id.itemView1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.itemView).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.itemView1).setVisibility(View.GONE);
            view.findViewById(R.id.itemView).setVisibility(View.VISIBLE);
        }

        // Aggiorno il titolo
        text = (TextView) view.findViewById(R.id.item);
        // The cursor must have a "text" column; getColumnIndex returns -1 otherwise and the read
        // fails.
        text.setText(cursor.getString(cursor.getColumnIndex("text")));
    }

}
