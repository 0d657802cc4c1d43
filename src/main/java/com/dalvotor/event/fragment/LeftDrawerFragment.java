package com.dalvotor.event.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.dalvotor.event.R;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.adapter.LeftDrawerMenuItemAdapter;
import com.dalvotor.event.model.LeftDrawerMenuItem;
import com.dalvotor.event.util.MixPanelUtil;
import com.dalvotor.event.util.Navigator;

import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class LeftDrawerFragment extends Fragment {

  /**
   * Remember the position of the selected item.
   */
  private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

  private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

  /**
   * A pointer to the current callbacks instance (the Activity).
   */
  private LeftNavigationDrawerCallbacks mCallbacks;

  /**
   * Helper component that ties the action bar to the navigation drawer.
   */
  private ActionBarDrawerToggle mDrawerToggle;

  /**
   * Both fields stay null until setUp() is called, so the drawer methods check them before use.
   */
  private DrawerLayout mDrawerLayout;
  private ListView mDrawerListView;
  private View mFragmentContainerView;

  /**
   * This value is saved in onSaveInstanceState but never read back from the bundle.
   */
  private int mCurrentSelectedPosition = 0;
  private boolean mFromSavedInstanceState;

  private RelativeLayout mConcertsView;

  private List<LeftDrawerMenuItem> leftDrawerMenuItem;
  private LeftDrawerMenuItemAdapter leftDrawerMenuItemAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for this
    // fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.left_fragment_drawer, container, false);
    mDrawerListView = (ListView) root.findViewById(R.id.list_menu);

    mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
      }
    });

    /**
     * Create Items
     */
    setLeftDrawerMenuItem(((EventListActivity) getActivity()).createLeftDrawerMenuItems());
    setLeftDrawerMenuItemAdapter(new LeftDrawerMenuItemAdapter(getContext(),
        R.layout.left_drawer_menu_item,
        getLeftDrawerMenuItem()));
    mDrawerListView.setAdapter(getLeftDrawerMenuItemAdapter());

    /**
     * RatingBar settings
     */
    initRatingBar(getActivity(), root);

    return root;
  }

  /**
   * Init RatingBar settings
   *
   * @param activity activity used to open the rate or feedback page
   * @param view     root view containing the RatingBar
   */
  private void initRatingBar(final Activity activity, View view) {
    // Step size 1 limits the rating to whole stars from 0 to 5.
    RatingBar mRatingBar = (RatingBar) view.findViewById(R.id.drawer_rating_bar);
    mRatingBar.setStepSize(1.0f);
    mRatingBar.setNumStars(5);
    mRatingBar.setRating(0.0f);
    mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        MixPanelUtil.trackBarRate(Float.toString(rating));
        // Only a 5-star rating counts as greater than 4 and opens the rate page. Ratings of 1 to 4
        // open the feedback page. Every change is tracked first, whether or not it came from the
        // user.
        if (rating > 4)
          Navigator.openAppRatePage(activity);
        else
          Navigator.openSendFeedback(activity);
      }
    });
  }

  /**
   * Users of this fragment must call this method to set up the navigation drawer interactions.
   *
   * @param fragmentId   The android:id of this fragment in its activity's layout.
   * @param drawerLayout The DrawerLayout containing this fragment's UI.
   */
  public void setUp(int fragmentId, DrawerLayout drawerLayout) {
    // The activity must already have this fragment's container in its layout.
    // mFragmentContainerView is the view that is opened and closed.
    mFragmentContainerView = getActivity().findViewById(fragmentId);
    mDrawerLayout = drawerLayout;

    // ActionBarDrawerToggle ties together the proper interactions
    // between the sliding drawer and the action bar app icon
    mDrawerToggle = new ActionBarDrawerToggle(
        getActivity(),                    /* host Activity */
        mDrawerLayout,                    /* DrawerLayout object */
        R.string.a, /* "open drawer" description for accessibility */
        R.string.share  /* "close drawer" description for accessibility */
    ) {
      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // The drawer can finish animating after the fragment is detached. getActivity() would then
        // be null.
        if (!isAdded()) {
          return;
        }

        getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!isAdded()) {
          return;
        }

        getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }
    };

    // Defer code dependent on restoration of previous instance state.
    mDrawerLayout.post(new Runnable() {
      @Override
      public void run() {
        mDrawerToggle.syncState();
      }
    });

    mDrawerLayout.setDrawerListener(mDrawerToggle);
  }

  /**
   * Chiude il drawer e notifica la voce selezionata
   */
  private void selectItem(int position) {
    // An item click can happen before setUp(). In that case the drawer is not closed, but the host
    // is still notified.
    if (mDrawerLayout != null) {
      mDrawerLayout.closeDrawer(mFragmentContainerView);
    }
    // mCallbacks is null after onDetach, so a late click is dropped.
    if (mCallbacks != null) {
      mCallbacks.onLeftNavigationDrawerItemSelected(position);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      mCallbacks = (LeftNavigationDrawerCallbacks) context;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forward the new configuration the drawer toggle component.
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // If the drawer is open, show the drawer's menu in the action bar.
    if (mDrawerLayout != null && isDrawerOpen()) {
      inflater.inflate(R.menu.activity_right_drawer, menu);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  public boolean isDrawerOpen() {
    return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
  }

  public void openDrawer() {
    if (mDrawerLayout != null && mFragmentContainerView != null)
      mDrawerLayout.openDrawer(mFragmentContainerView);
  }

  public void closeDrawer() {
    if (mDrawerLayout != null && mFragmentContainerView != null)
      mDrawerLayout.closeDrawer(mFragmentContainerView);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar home/up action should open or close the drawer.
    // ActionBarDrawerToggle will take care of this.
    if (mDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    item.getItemId();

    return super.onOptionsItemSelected(item);
  }

  /**
   * Callbacks interface that all activities using this fragment must implement.
   */
  public static interface LeftNavigationDrawerCallbacks {
    // Called when an item in the navigation drawer is selected.
    void onLeftNavigationDrawerItemSelected(int position);
  }

  public List<LeftDrawerMenuItem> getLeftDrawerMenuItem() {
    return leftDrawerMenuItem;
  }

  public void setLeftDrawerMenuItem(List<LeftDrawerMenuItem> leftDrawerMenuItem) {
    this.leftDrawerMenuItem = leftDrawerMenuItem;
  }

  public LeftDrawerMenuItemAdapter getLeftDrawerMenuItemAdapter() {
    return leftDrawerMenuItemAdapter;
  }

  public void setLeftDrawerMenuItemAdapter(LeftDrawerMenuItemAdapter leftDrawerMenuItemAdapter) {
    this.leftDrawerMenuItemAdapter = leftDrawerMenuItemAdapter;
  }
}
