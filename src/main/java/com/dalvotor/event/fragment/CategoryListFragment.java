/*
 * Shows the category list and copies the user's chosen categories onto the current user when the
 * screen stops. The list data lives in the static Category.ITEMS, shared with the rest of the app,
 * so selections survive across fragment instances. Categories are fetched from the server only
 * while ITEMS is still null; otherwise the cached list is shown at once. onStop reads the selected
 * flags back from the same list.
 */
package com.dalvotor.event.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.dalvotor.event.R;
import com.dalvotor.event.adapter.CategoryItemAdapter;
import com.dalvotor.event.model.Category;
import com.dalvotor.event.model.User;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends Fragment {

    private static final String TAG = "CategoryListFragment";
    private ListView mCategoryList;
    private SharedPreferences sharedPref;

    /**
     * The preferences are looked up once per fragment instance and kept for later use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(sharedPref == null)
            sharedPref = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        mCategoryList = (ListView) rootView.findViewById(R.id.id_lw_category);

        // null means categories were never loaded; an empty list counts as loaded and is not
        // fetched again.
        if(Category.ITEMS == null) {
            Category.getServerCategories(new Category.OnConnectionResponseListener<List<Category.CategoryItem>>() {
                @Override
                public void onConnectionResponseSuccess(List<Category.CategoryItem> response) {
                    // The adapter reads the static Category.ITEMS rather than the response
                    // argument. A fragment that has left its activity has no list to fill.
                    if (isAdded())
                        mCategoryList.setAdapter(new CategoryItemAdapter(getActivity(), R.layout.category_item, Category.ITEMS));
                }

                // On a failed request the list view stays without an adapter, and a later view
                // creation tries again since ITEMS is still null.
                @Override
                public void onConnectionResponseError(VolleyError error) {
                }
            });
        }
        else
        {
            mCategoryList.setAdapter(new CategoryItemAdapter(getActivity(), R.layout.category_item, Category.ITEMS));
        }


        return rootView;
    }

    /**
     * Collects the titles of items whose value is true and stores them on the signed-in user,
     * replacing any earlier list.
     */
    @Override
    public void onStop() {
        if(Category.ITEMS!=null){
            List<String> selectedCategories = new ArrayList<>();
            for(Category.CategoryItem item : Category.ITEMS)
            {
                if(item.getValue())
                    selectedCategories.add(item.getTitle());

            }
            // With no signed-in user the selections stay only in Category.ITEMS.
            if (User.USER != null)
                User.USER.setCategoryList(selectedCategories);
        }
        super.onStop();
    }



}
