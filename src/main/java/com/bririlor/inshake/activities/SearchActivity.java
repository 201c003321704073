/*
 * Runs the recipe search screen: a toolbar with back navigation above a search field that stays
 * expanded. onCreate reads a type filter once from the launching intent and wires the listeners.
 * Each accepted query replaces the contents of the container with a recipe list fragment built
 * from the query and that filter. Tapping a result opens that recipe through Utils, and touches on
 * the root layout hide the soft keyboard.
 */
package com.bririlor.inshake.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.fragments.RecipesListFragment;
import com.bririlor.inshake.fragments.RecipesListFragment_;
import com.bririlor.inshake.utils.Utils;

import java.util.Calendar;

public class SearchActivity extends BaseActivity
    implements SearchView.OnQueryTextListener, RecipesListFragment.OnRecipesItemClickLister,
    View.OnTouchListener {
  private Toolbar toolbar;
  private SearchView searchView;
  /**
   * Set only in onCreate: the string extra, "favorites", or null. It is passed unchanged to every
   * results fragment.
   */
  private String typeFilter;
  /**
   * Wall-clock time in ms of the last accepted submit. It starts at 0, so the first non-empty
   * submit always passes the 200 ms check.
   */
  private long lastSearchTime = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    // Clears the window background so only the layout's own background is drawn behind the
    // content.
    getWindow().setBackgroundDrawable(null);
    toolbar = (Toolbar) findViewById(R.id.tool_bar);
    searchView = (SearchView) findViewById(R.id.search_view);
    setSupportActionBar(toolbar);
    assert getSupportActionBar() != null;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    //Typeface font object
    Typeface fontRB = Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
    TextView titleToolbar = (TextView) findViewById(R.id.title_toolbar);
    titleToolbar.setTypeface(fontRB);
    //Listeners
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    // Expands the search view immediately, so the text field is open without a tap on the search
    // icon.
    searchView.onActionViewExpanded();
    searchView.setQueryHint(getString(R.string.search_recipes));
    searchView.setOnQueryTextListener(this);
    //Extracting data from intent
    Intent intent = getIntent();
    // The launching intent must carry extras, because getExtras() is dereferenced directly. When
    // both keys are present, the string filter wins over the favorites key.
    if (intent.getExtras().containsKey("recipes_list_filtered_activity_intent")) {
      typeFilter = intent.getStringExtra("recipes_list_filtered_activity_intent");
    } else if (intent.getExtras().containsKey("filter_favorite_recipe")) {
      typeFilter = "favorites";
    } else {
      typeFilter = null;
    }
    //Initialize the image loader
    new Utils().imageLoaderInst(this);
    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rootLayout);
    // Routes touches on the root layout to onTouch, which hides the keyboard.
    relativeLayout.setOnTouchListener(this);
  }

  @Override protected void onResume() {
    super.onResume();
    // The toolbar and search container colours are reapplied on every resume, not only on
    // creation.
    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.coralAppColor));
    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.container_search_view);
    linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.coralAppColor));
  }

  @Override protected void onPause() {
    super.onPause();
  }

  /**
   * The finish() call and the left-to-right transition are both applied after the default back
   * handling.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    finish();
    overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
  }

  @Override public boolean onQueryTextSubmit(String query) {
    long actualSearchTime = Calendar.getInstance().getTimeInMillis();
    // A submit is accepted only if it is non-empty and arrives more than 200 ms after the last
    // accepted one. For example, with the last at 10 000, a submit at 10 150 is ignored and one at
    // 10 201 is accepted. Ignored submits do not move lastSearchTime.
    if (query.length() != 0 && actualSearchTime > lastSearchTime + 200) {
      lastSearchTime = actualSearchTime;
      showRecipesListFiltered(query);
      trackEvent("Search", query);
    }
    // Returning false leaves the SearchView's default submit handling in place.
    return false;
  }

  @Override public boolean onQueryTextChange(String newText) {
    // Clearing the text re-expands the view, so the field stays open after it is emptied.
    if (newText.isEmpty()) {
      searchView.onActionViewExpanded();
    }
    return false;
  }

  private void showRecipesListFiltered(String filter) {
    RecipesListFragment recipesListFragment = new RecipesListFragment();
    // The results always start at position 0, with the query as the text filter and the intent's
    // type filter.
    recipesListFragment = RecipesListFragment_.builder()
        .position(0)
        .filter(filter)
        .typeFilter(typeFilter)
        .build();
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // replace swaps out any previous results fragment, so only one list is shown. The transaction
    // is not added to the back stack, so back leaves the screen rather than stepping through
    // earlier searches.
    fragmentTransaction.replace(R.id.container, recipesListFragment);
    fragmentTransaction.commit();
  }

  @Override public void onRecipesItemClick(String _id) {
    new Utils().activityIntent(_id, false, "search_activity", "recipe_activity",
        this);
    // The slide transition is applied to the recipe screen that was just launched.
    overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    // Returns false so the touch is not consumed, and views under the touch still get it.
    if (!(v instanceof SearchView)) new Utils().hideSoftKeyboard(this);
    return false;
  }
}
