/*
 * Runs the main list screen once its views are bound: init sets up the toolbar, a three-page pager
 * with its tabs, and the drawer. The pages are favourites at 0, all recipes at 1 and categories at
 * 2, and several callbacks below branch on the pager's current index, so they depend on that
 * order. Child fragments reach this activity through the listener interfaces it implements.
 * Recipe, search and category taps leave for other screens, and a locked category opens the unlock
 * dialog. A purchase event from the bus starts the store flow, whose two chained server calls end
 * by posting OnUserRoleIsChanged.
 */
package com.bririlor.inshake.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.DrawerItemClickListener;
import com.bririlor.inshake.adapters.DrawerListAdapter;
import com.bririlor.inshake.adapters.ViewPagerAdapter;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.events.OnStartPurchasePremium;
import com.bririlor.inshake.events.OnUserRoleIsChanged;
import com.bririlor.inshake.fragments.CategoriesListFragment;
import com.bririlor.inshake.fragments.CategoriesListFragment_;
import com.bririlor.inshake.fragments.ErrorFragment;
import com.bririlor.inshake.fragments.FavoritesListFragment;
import com.bririlor.inshake.fragments.NetDisabledFragment;
import com.bririlor.inshake.fragments.RecipesListFragment;
import com.bririlor.inshake.fragments.RecipesListFragment_;
import com.bririlor.inshake.fragments.SortFragment;
import com.bririlor.inshake.fragments.UnlockDialogFragment;
import com.bririlor.inshake.models.DrawerItem;
import com.bririlor.inshake.models.Method;
import com.bririlor.inshake.models.Receipt;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.ParseJson;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.utils.Utils;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The main screen: a pager of favourites, all recipes and categories under tabs, the drawer, and
 * a search action. It hosts the list fragments' callbacks and buys premium through the store.
 */
@EActivity(R.layout.activity_list)
public class ListActivity extends BaseActivity implements RecipesListFragment.OnRecipesItemClickLister,
        FavoritesListFragment.OnFavoriteRecipeItemClickListener, CategoriesListFragment.OnCategoriesItemClickListener,
        SortFragment.OnFragmentInteractionListener, ErrorFragment.OnTouchScreenErrorListener,
        NetDisabledFragment.OnTouchScreenInternetListener {

    /**
     * Product id used both for the price shown in the unlock dialog and for the purchase itself,
     * so both refer to the same store item.
     */
    private static final String PREMIUM_SKU = "premium";

    /**
     * Filled by AndroidAnnotations from the layout; they are null until init runs, so nothing may
     * touch them earlier.
     */
    @ViewById(R.id.tool_bar) Toolbar toolbar;
    @ViewById(R.id.tabs) SmartTabLayout tabs;
    @ViewById(R.id.view_pager) ViewPager viewPager;
    @ViewById(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @ViewById(R.id.drawer_content) LinearLayout mDrawerContent;

    /**
     * Assigned in init and then used by the callbacks without null checks, so the callbacks rely
     * on init having run first.
     */
    private FavoritesListFragment favoritesListFragment;
    private RecipesListFragment recipesListFragment;
    private CategoriesListFragment categoriesListFragment;

    /**
     * Runs after view injection; adding the fragments in the order favourites, recipes, categories
     * is what fixes the page indexes 0, 1 and 2 tested in onOptionsItemSelected,
     * OnTouchScreenError and OnTouchScreenInternet.
     */
    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_drawer_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // The favourites and recipes fragments receive their page index (0 and 1); the categories
        // fragment is built without one.
        favoritesListFragment = FavoritesListFragment.newInstance(0);
        recipesListFragment = RecipesListFragment_.builder().position(1).build();
        categoriesListFragment = CategoriesListFragment_.builder().build();
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), this, true);
        adapter.addFragment(favoritesListFragment);
        adapter.addFragment(recipesListFragment);
        adapter.addFragment(categoriesListFragment);
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        // Each title labels the tab at the same index, so listTitles is expected to have no more
        // entries than the three pages.
        String[] titles = getResources().getStringArray(R.array.listTitles);
        for (int i = 0; i < titles.length; i++) {
            ((TextView) tabs.getTabAt(i)).setText(titles[i]);
        }
        // Coming back from a login that started on the favourites opens them again.
        viewPager.setCurrentItem("list_activity_favorites".equals(getIntent().getStringExtra("intent_key")) ? 0 : 1);
        // Called after the pager exists, because the drawer's item listener is handed viewPager.
        mNavigationDrawer();
    }

    /**
     * Styles the drawer title and the log-out footer, then fills the list from entries 0, 1 and 2
     * of drawerTitles, so that array needs at least three entries.
     */
    private void mNavigationDrawer() {
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
        TextView textFooter = (TextView) findViewById(R.id.text_footer);
        ((TextView) findViewById(R.id.title_drawer)).setTypeface(Typeface.createFromAsset(getAssets(), "diavlo_medium_regular.ttf"));
        textFooter.setTypeface(Typeface.createFromAsset(getAssets(), "raleway_regular.ttf"));
        textFooter.setText(getString(R.string.log_out));
        ((ImageView) findViewById(R.id.image_footer)).setImageResource(R.drawable.power_off_icon_drawer);

        String[] mDrawerTitles = getResources().getStringArray(R.array.drawerTitles);
        ArrayList<DrawerItem> mArrayItemsDrawer = new ArrayList<>();
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[0], R.drawable.home_icon_drawer));
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[1], R.drawable.profile_icon_drawable));
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[2], R.drawable.ic_settings));
        mDrawerList.setAdapter(new DrawerListAdapter(this, mArrayItemsDrawer));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(viewPager, mDrawerLayout, mDrawerContent, this, 0));

        // A stored token marks a signed-in account, so only then are the token, the local profile
        // and the Facebook session cleared; the cached recipes and categories are wiped in every
        // case.
        findViewById(R.id.drawer_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences preferences = new Preferences(ListActivity.this);
                if (preferences.loadStringPreferences("token") != null) {
                    preferences.deleteStringPreferences("token");
                    new UserController().deleteUserProfile();
                    LoginManager.getInstance().logOut();
                }
                new RecipeController().deleteAllRecipes();
                new CategoryController().deleteAllCategories();
                // CLEAR_TOP removes any activities above an existing HomeActivity in the task, and
                // finish also drops this screen, so Back can't return here after logging out.
                Intent returnHomeIntent = new Intent(ListActivity.this, HomeActivity.class);
                returnHomeIntent.putExtra("user_disconnect_intent", "user_disconnect");
                returnHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(returnHomeIntent);
                finish();
                // Called after startActivity and finish so this animation replaces the default
                // transition.
                overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // On the favourites page the search stays within them.
            new Utils().activityIntent(null, viewPager.getCurrentItem() == 0, "list_activity", "search_activity", this);
            overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the recipe screen for the tapped id; the favourites callback forwards here, so both
     * lists navigate the same way.
     */
    @Override
    public void onRecipesItemClick(String id) {
        new Utils().activityIntent(id, false, "list_activity", "recipe_activity", this);
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }

    @Override
    public void onFavoriteRecipeItemClick(String id) {
        onRecipesItemClick(id);
    }

    @Override
    public void onCategoriesItemClick(String categoryId, boolean isLocked) {
        // A locked category opens the unlock dialog, priced from the store for PREMIUM_SKU,
        // instead of its list; an unlocked one opens the filtered list with the category id as the
        // extra.
        if (isLocked) {
            new UnlockDialogFragment().show(getSupportFragmentManager(), "unlock", InAppBilling.getPrice(this, PREMIUM_SKU));
        } else {
            Intent intent = new Intent(this, RecipesListCategoryFilteredActivity.class);
            intent.putExtra("recipes_list_filtered_activity_intent", categoryId);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        }
    }

    /**
     * Sort sheet: -1 is cancel; any other value orders the favourites. The sheet closes either way.
     */
    @Override
    public void onFragmentInteraction(int position) {
        // The test is position >= 0, so any negative value, not only -1, skips the reorder; for
        // example 2 sets the favourites order to 2, then the sheet closes.
        if (position >= 0) {
            favoritesListFragment.setPositionOrder(position);
        }
        // The sheet sits on the favourites fragment's own child back stack, so it is popped there;
        // the flag is then cleared.
        favoritesListFragment.getChildFragmentManager().popBackStack();
        favoritesListFragment.setSortFragmentEnabled(false);
    }

    @Override
    public void OnTouchScreenError() {
        // Only page 2 routes to the categories fragment; every other page, 0 included, goes to the
        // recipes fragment.
        if (viewPager.getCurrentItem() == 2) {
            categoriesListFragment.setDisabledErrorFragmentShow();
        } else {
            recipesListFragment.setDisabledErrorFragmentShow();
        }
    }

    @Override
    public void OnTouchScreenInternet() {
        // Routed by page: 0 pops this activity's stack, 2 goes to the categories fragment, and any
        // other page to the recipes fragment.
        if (viewPager.getCurrentItem() == 0) {
            // The favourites put their offline screen on this activity's back stack.
            getSupportFragmentManager().popBackStack();
        } else if (viewPager.getCurrentItem() == 2) {
            categoriesListFragment.setNetDisabledFragmentShow();
        } else {
            recipesListFragment.setNetDisabledFragmentShow();
        }
    }

    /**
     * The store answers the purchase. A paid one is sent to the server with its receipt, premium
     * is set there, and the new role unlocks the categories.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStartPurchasePremium(OnStartPurchasePremium event) {
        // The event is sticky, so one posted before this subscriber registers is still delivered
        // on registration, on the main thread; an unpaid result only shows an alert and sends
        // nothing.
        InAppBilling.purchase(this, PREMIUM_SKU, new InAppBilling.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(boolean paid, String signature, String purchaseData) {
                if (!paid) {
                    new MyAlertDialog(ListActivity.this).showAlertDialog(getString(R.string.purchase_not_completed), null);
                    return;
                }
                Receipt receipt = new Receipt();
                receipt.signature = signature;
                // purchaseData is parsed into a JSON object so it nests as an object inside the
                // request body rather than as a quoted string; this assumes the store's data is a
                // JSON object.
                receipt.data = new JsonParser().parse(purchaseData).getAsJsonObject();
                // The second request has no body and is only started from the first one's
                // completion callback, so the profile is fetched only after the receipt call has
                // finished.
                new GenericAsyncTask(true, true, new Gson().toJson(new Method(receipt)), new Request().makeUrl(15, ListActivity.this),
                        15, null, ListActivity.this, new GenericAsyncTask.OnAsyncTaskCompleted() {
                    @Override
                    public void asyncTaskCompleted(String json) {
                        new GenericAsyncTask(true, true, null, new Request().makeUrl(13, ListActivity.this), 13, null,
                                ListActivity.this, new GenericAsyncTask.OnAsyncTaskCompleted() {
                            @Override
                            public void asyncTaskCompleted(String json) {
                                // The fetched profile is saved locally before the role change is
                                // posted, so anything reacting to the event finds the new role
                                // stored.
                                User user = new ParseJson().parseUser(json);
                                new UserController().createOrUpdateUserProfile(user);
                                BusProvider.getInstance().post(new OnUserRoleIsChanged(user));
                            }
                        }).execute();
                    }
                }).execute();
            }
        });
    }
}
