/*
 * Shows each category as a row with a selected and an unselected marker, and derives each row's
 * state from whether its title is in User.USER's category list. getView copies that state into
 * Category.ITEMS at the same position, so the adapter's list must share Category.ITEMS's order. A
 * tap flips the marker, the stored value and the user's list. It then writes a new random number
 * to the "settings" preferences, so the stored value usually changes after each toggle.
 */
package com.dalvotor.event.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.model.Category;
import com.dalvotor.event.model.User;
import com.dalvotor.event.util.GA;

import java.util.List;
import java.util.Random;

/**
 * Classe per l'item utilizzato nel caricamento delle categorie
 */

public class CategoryItemAdapter extends ArrayAdapter<Category.CategoryItem> {

    /**
     * Static, so every adapter instance shares the editor created by the most recent constructor.
     */
    private static SharedPreferences.Editor editor;
    Context context;
    private SharedPreferences sharedPref;

    public CategoryItemAdapter(Context context, int resId,
                               List<Category.CategoryItem> items) {
        super(context, resId, items);

        setContext(context);

        // Get the shared preferences
        sharedPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The editor is created once here and reused by every click listener for the preference
        // write.
        editor = sharedPref.edit();
    }

    /**
     * Get view, set value e listening per selezione
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a new row is inflated from category_item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.category_item, parent,
                    false);
        }

        try {
            final Category.CategoryItem categoryItem = getItem(position);

            TextView textView = (TextView) convertView.findViewById(R.id.category_text);
            // Titles are shown upper-cased, but matching against the user's list below uses the
            // original title.
            textView.setText(categoryItem.getTitle().toUpperCase());

            // The check runs on every bind, so a recycled row never keeps the marker state of the
            // item it showed before.
            if (User.USER.getCategoryList().contains(categoryItem.getTitle())) {
                Category.ITEMS.get(position).setValue(true);
                convertView.findViewById(R.id.category_true).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.category_false).setVisibility(View.GONE);
            } else {
                Category.ITEMS.get(position).setValue(false);
                convertView.findViewById(R.id.category_true).setVisibility(View.GONE);
                convertView.findViewById(R.id.category_false).setVisibility(View.VISIBLE);
            }

            // The listener is replaced on each bind, so it always acts on the item and position of
            // this binding.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // getValue was set during the bind above; a true value means the tap
                    // deselects.
                    if (categoryItem.getValue() == true) {
                        v.findViewById(R.id.category_true).setVisibility(View.GONE);
                        v.findViewById(R.id.category_false).setVisibility(View.VISIBLE);
                        Category.ITEMS.get(position).setValue(false);

                        User.USER.getCategoryList().remove(Category.ITEMS.get(position).getTitle());
                    } else {
                        v.findViewById(R.id.category_true).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.category_false).setVisibility(View.GONE);
                        Category.ITEMS.get(position).setValue(true);

                        User.USER.getCategoryList().add(Category.ITEMS.get(position).getTitle());
                    }

                    // nextInt(1000) gives 0 to 999 under the "random" key; apply saves
                    // asynchronously without blocking the click.
                    editor.putLong("random", new Random().nextInt(1000));
                    editor.apply();
                }
            });

        } catch (NullPointerException ne) {
            // GA
            GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                    "catAdapt", "error");
        }

        // If a null was hit above, the row is still returned, possibly only partly bound.
        return convertView;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
