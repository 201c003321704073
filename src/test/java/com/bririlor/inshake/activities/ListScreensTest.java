/*
 * Robolectric tests that drive the list screen's three-page pager and the screens it opens, all
 * against the server set up by the shared rule. Each test opens a screen through `list` or
 * `category` and moves the pager with `page`. It then checks the views, the intents the app
 * started, the latest dialog, the local database through the controllers, and the server's JSON
 * read directly with `Request`. A test goes offline by clearing the shadow ConnectivityManager's
 * active network. Tests that need to control timing make `ShadowPausedAsyncTask` collect
 * background work in a list, then release it with `answer` at the chosen moment.
 */
package com.bririlor.inshake.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bririlor.inshake.App;
import com.bririlor.inshake.PaidBilling;
import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.CategoriesAdapter;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.fragments.NetDisabledFragment;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.views.MyScrollView;
import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screen (J10) and what it opens: recipes (J11), categories (J12), favourites (J13), a
 * category's recipes (J14), search (J15), premium unlock (J31) and the drawer (J32), run against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * The Robolectric application, used as the context for intents, controllers, preferences,
     * string lookups and system services in every test and helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A JUnit rule, so the server is set up before and torn down after each test. The counts
     * asserted below (six recipes, four categories) come from its data.
     */
    @Rule
    public final ExternalResource server = App.server();

    // ---- one test a job ----

    @Test
    public void j10_pagerTabsAndSearchWithinFavourites() throws Exception {
        // Stores the recipes locally before the screen opens, unlike the first-load test, which
        // starts from an empty store.
        App.loadRecipes();
        ListActivity screen = list("home_activity");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        SmartTabLayout tabs = (SmartTabLayout) screen.findViewById(R.id.tabs);
        // Opened with the "home_activity" key, the screen lands on index 1, the Recipes tab, out
        // of three pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Recipes", ((TextView) tabs.getTabAt(1)).getText().toString());
        tabs.getTabAt(0).performClick();
        // The tab click only requests the page change; settling lets the pager reach page 0 before
        // it is read.
        App.settle(300);
        assertEquals(0, pager.getCurrentItem());
        // The search opened from the favourites page must carry the favourites filter key.
        shadowOf(screen).clickMenuItem(R.id.search);
        Activity search = App.next();
        assertTrue(search instanceof SearchActivity);
        assertTrue(search.getIntent().hasExtra("filter_favorite_recipe"));
    }

    @Test
    public void j11_firstLoadFromServerThenTapOpensRecipe() throws Exception {
        // No recipes are stored first, so any rows shown must come from the server.
        ListActivity screen = list("home_activity");
        final ListView rows = (ListView) page(screen, 1).getView().findViewById(R.id.list_view);
        // The load is asynchronous, so the adapter is polled until it exists and holds all six
        // rows.
        assertTrue(App.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6));
        assertEquals(6, new RecipeController().getAllRecipes().size());
        // Child view 0 and position 0 coincide only because the list is unscrolled.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity recipe = App.next();
        assertTrue(recipe instanceof RecipeActivity);
        // The intent carries only an id, so it is resolved to a name through the database and
        // compared with the name of the first row's adapter item.
        assertEquals(names(rows).get(0), nameOf(recipe.getIntent().getStringExtra("recipe_detail_id_intent")));
    }

    @Test
    public void j12_categoriesFromServerTapOpensTheCategory() throws Exception {
        ListActivity screen = list("home_activity");
        final RecyclerView grid = categories(screen);
        // Waits for all four categories to arrive from the server before any card is read.
        assertTrue(App.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4));
        // Extra time so the cards are laid out and bound; `card` needs a view holder at the
        // position.
        App.settle(200);
        // Card 0 is a free category, so its lock overlay is hidden even without an account.
        assertEquals(View.GONE, card(grid, 0).findViewById(R.id.framelayout_locked).getVisibility());
        card(grid, 0).performClick();
        Activity category = App.next();
        assertTrue(category instanceof RecipesListCategoryFilteredActivity);
        assertEquals("FRUIT", text(category, R.id.text_view_filter_category_name_category));
        // `rowNames` reads only children that hold a name view, so other children of the container
        // are skipped.
        assertEquals(Arrays.asList("Berry Milkshake", "Fresh Orange Juice", "Kiwi Spinach Smoothie"),
                rowNames((ViewGroup) category.findViewById(R.id.cont_scroll)));
    }

    @Test
    public void j13_favouritesRecentFirstSortAToZThenTapOpensRecipe() throws Exception {
        App.loadRecipes();
        // Signs in before the screen opens so the favourites page shows this account's bookmarks
        // and name.
        App.signIn("ana@example.com", "shake123");
        // The "list_activity_favorites" key opens the pager on page 0.
        ListActivity screen = list("list_activity_favorites");
        View favourites = page(screen, 0).getView();
        assertEquals("Ana Ruiz", text(favourites, R.id.text_view_name_user));
        View header = favourites.findViewById(R.id.personal_background_image); // as find 3: 312:201
        // Integer arithmetic, so the height is checked against the truncated value: a width of 624
        // must give a height of 624 * 201 / 312 = 402.
        assertEquals(header.getWidth() * 201 / 312, header.getHeight());
        ViewGroup rows = (ViewGroup) favourites.findViewById(R.id.cont_scroll);
        // Default order before any sort is picked: most recent bookmark first.
        assertEquals(Arrays.asList("Green Detox Smoothie", "Berry Milkshake"), rowNames(rows));
        // Picker value 1 is the A-to-Z order, which reverses these two rows.
        sort(screen, favourites, 1);
        assertEquals(Arrays.asList("Berry Milkshake", "Green Detox Smoothie"), rowNames(rows));
        rows.getChildAt(1).performClick();
        // Child indexes of the container can differ from positions in the `rowNames` list, because
        // that list skips children without a name view.
        assertEquals("r1", App.next().getIntent().getStringExtra("recipe_detail_id_intent"));
    }

    @Test
    public void j14_categoryScreenHeaderRowsTapAndSearch() throws Exception {
        App.loadRecipes();
        // c3 is the category whose two stored recipes are listed below.
        Activity category = category("c3");
        assertEquals("2 recipes", text(category, R.id.text_view_filter_category_number_recipes));
        ViewGroup rows = (ViewGroup) category.findViewById(R.id.cont_scroll);
        assertEquals(Arrays.asList("Green Detox Smoothie", "Kiwi Spinach Smoothie"), rowNames(rows));
        shadowOf(category).clickMenuItem(R.id.search);
        // Search from a category screen passes the category id on, so the search stays within it.
        assertEquals("c3", App.next().getIntent().getStringExtra("recipes_list_filtered_activity_intent"));
        rows.getChildAt(1).performClick();
        // Read from the application's queue of started activities.
        Intent recipe = started();
        assertEquals("r5", recipe.getStringExtra("recipe_detail_id_intent"));
        assertEquals("c3", recipe.getStringExtra("recipes_list_filtered_activity_intent"));
        // Opening a recipe from the category screen also closes that screen.
        assertTrue(category.isFinishing());
    }

    @Test
    public void j15_searchFromTheRecipesPageThenTapOpensRecipe() throws Exception {
        // A first launch: the list's first load fetches the recipes, then the categories.
        ListActivity screen = list("home_activity");
        // Polls the database rather than a view, because the categories page is never shown here;
        // it also makes sure the store is filled before the search runs.
        assertTrue(App.await(() -> new CategoryController().getAllCategories().size() == 4));
        shadowOf(screen).clickMenuItem(R.id.search);
        SearchActivity search = (SearchActivity) App.next();
        ListView results = search(search, "shake");
        // Results come back in this order, and only recipes whose names contain the query appear.
        assertEquals(Arrays.asList("Berry Milkshake", "Banana Shake"), names(results));
        // Position 1 is the second result, so the started recipe is that row's id.
        results.performItemClick(results.getChildAt(1), 1, 1);
        Intent recipe = started();
        assertEquals("r4", recipe.getStringExtra("recipe_detail_id_intent"));
        // The detail intent records the search screen as its caller.
        assertEquals("search_activity", recipe.getStringExtra("intent_key"));
    }

    @Test
    public void j31_lockedCategoryShowsUnlockAndPurchaseStaysUnpaid() throws Exception {
        App.loadRecipes();
        App.signIn("ana@example.com", "shake123");
        ListActivity screen = list("home_activity");
        RecyclerView grid = categories(screen);
        // Card 3 is the premium category; for a signed-in account with the "user" role its lock
        // overlay shows.
        assertEquals(View.VISIBLE, card(grid, 3).findViewById(R.id.framelayout_locked).getVisibility());
        View unlock = openUnlock(grid);
        assertEquals("Go premium for $2.99", text(unlock, R.id.texteView_signup));
        // The bottom bar of the unlock view starts the purchase.
        unlock.findViewById(R.id.linearLayout_bottom).performClick();
        // Without the paid billing shadow the purchase fails, so the alert title is polled until
        // it shows the "not completed" text.
        assertTrue(App.await(() -> app.getString(R.string.purchase_not_completed).equals(alert())));
        assertEquals("user", new UserController().getUserProfile().getRole());
        assertEquals("user", serverUser().getString("role"));
        // The lock stays after the failed purchase, since the role stayed "user".
        assertEquals(View.VISIBLE, card(grid, 3).findViewById(R.id.framelayout_locked).getVisibility());
    }

    @Test
    public void j32_drawerMovesBetweenListProfileAndSettings() throws Exception {
        App.loadRecipes();
        App.signIn("ana@example.com", "shake123");
        ListActivity screen = list("home_activity");
        // Drawer item 1 opens the profile screen; each `started()` call consumes one intent from
        // the queue.
        drawer(screen, 1);
        assertEquals(ProfileActivity.class.getName(), started().getComponent().getClassName());
        drawer(screen, 2);
        assertEquals(HelpActivity.class.getName(), started().getComponent().getClassName());
        // Item 0 starts nothing, because the list is already open; it only moves the pager to page
        // 0.
        drawer(screen, 0);
        assertNull(started());
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
    }

    // ---- rules, branches and error paths ----

    /** J11, J12: offline with nothing stored the list shows the empty screen; touching it, still offline, the offline screen; the categories page shows the offline screen. */
    @Test
    public void j11_offlineFirstOpenShowsEmptyThenOfflineScreen() throws Exception {
        // Connectivity is cut before the screen opens, so its first load already finds no network.
        offline();
        ListActivity screen = list("home_activity");
        View recipes = page(screen, 1).getView();
        // Polled, because the empty screen appears only after the load finds nothing stored.
        assertTrue(App.await(() -> recipes.findViewById(R.id.container_error_fragment).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, recipes.findViewById(R.id.list_view).getVisibility());
        // Called directly, as the error view's touch handler would call it; still offline, it
        // switches to the offline screen.
        screen.OnTouchScreenError();
        App.settle(300);
        assertEquals(View.VISIBLE, recipes.findViewById(R.id.no_internet_container_fragment_recipes_list).getVisibility());
        // The categories page, reached while still offline, shows its own offline screen and hides
        // its grid.
        View categories = page(screen, 2).getView();
        assertEquals(View.VISIBLE, categories.findViewById(R.id.no_internet_container_fragment_recipes_list).getVisibility());
        assertEquals(View.GONE, categories.findViewById(R.id.recyclerView_categories).getVisibility());
    }

    // J12, find 8: opened on the favourites offline, the Categories tab shows its offline screen (no crash).
    @Test
    public void j12_offlineCategoriesTabFromFavourites() throws Exception {
        offline();
        // Opened on the favourites page while offline; moving to page 2 must still build the
        // offline categories page.
        ListActivity screen = list("list_activity_favorites");
        View categories = page(screen, 2).getView();
        assertEquals(View.VISIBLE, categories.findViewById(R.id.no_internet_container_fragment_recipes_list).getVisibility());
        assertEquals(View.GONE, categories.findViewById(R.id.recyclerView_categories).getVisibility());
    }

    // J12, find 39: the pager drops the categories page before its answer arrives; the answer is let go (no crash).
    @Test
    public void j12_categoriesAnswerAfterThePageWent() throws Exception {
        // Each background task started from here on is held in this list, and none runs until
        // `answer`.
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ListActivity screen = list("home_activity");
        // From page 0 the pager keeps only one neighbour, so page 2 is torn down while its request
        // is held.
        page(screen, 0);
        // Runs the held requests after the page is gone, so their answers arrive with no view to
        // fill.
        answer(requests);
        // Returning to page 2 builds the page again, and it must load and show all four
        // categories.
        RecyclerView grid = categories(screen);
        assertTrue(App.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4));
    }

    // J12, find 19: the network drops while the shown categories page loads; the loader goes.
    @Test
    public void j12_categoriesLoaderGoesWhenTheNetworkDrops() throws Exception {
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ListActivity screen = list("home_activity");
        // Showing page 2 starts the categories load; the request is held, so its loading dialog
        // stays up.
        page(screen, 2);
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // The network drops before the held request runs, so the answer arrives offline and must
        // close the loader.
        offline();
        answer(requests);
        assertFalse(loader.isShowing());
    }

    /** J33: without an account, the favourites' offline screen goes once a tap finds the network back. */
    @Test
    public void j33_favouritesOfflineScreenRetriesOnceOnline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network info so it can be restored after going offline.
        NetworkInfo online = manager.getActiveNetworkInfo();
        offline();
        ListActivity screen = list("list_activity_favorites");
        // Offline and without an account, the favourites screen places the offline fragment in the
        // sort container.
        Fragment net = screen.getSupportFragmentManager().findFragmentById(R.id.sort_fragment_container);
        assertTrue(net instanceof NetDisabledFragment);
        shadowOf(manager).setActiveNetworkInfo(online);
        // A single ACTION_DOWN on the fragment's view is the tap that checks the network again;
        // now online, the fragment goes.
        net.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        App.settle(300);
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.sort_fragment_container));
    }

    /** J11: pulling to refresh fetches the recipes from the server again into the database. */
    @Test
    public void j11_pullToRefreshReloadsFromServer() throws Exception {
        App.loadRecipes();
        ListActivity screen = list("home_activity");
        // Deletes after the screen has loaded, so only the refresh can bring the six recipes back.
        new RecipeController().deleteAllRecipes();
        ((SwipeRefreshLayout.OnRefreshListener) page(screen, 1)).onRefresh();
        assertTrue(App.await(() -> new RecipeController().getAllRecipes().size() == 6));
    }

    /** J12: role "premium" (after a purchase) opens the premium category (role "user" and no profile keep it locked: the J31 tests). */
    @Test
    public void j12_premiumLockByRole() throws Exception {
        App.loadRecipes();
        App.signIn("ben@example.com", "smoothie1");
        // Runs the purchase before the screen opens, so the role is already "premium" when the
        // cards bind.
        App.buyPremium();
        ListActivity screen = list("home_activity");
        RecyclerView grid = categories(screen);
        // The premium card is unlocked, and tapping it opens the category instead of the unlock
        // dialog.
        assertEquals(View.GONE, card(grid, 3).findViewById(R.id.framelayout_locked).getVisibility());
        card(grid, 3).performClick();
        Activity premium = App.next();
        assertEquals(Arrays.asList("Golden Mango Lassi"), rowNames((ViewGroup) premium.findViewById(R.id.cont_scroll)));
    }

    /** J13 (mend 7 and the empty view): without an account the favourites page shows, empty. */
    @Test
    public void j13_withoutAccountFavouritesPageShowsEmpty() throws Exception {
        App.loadRecipes();
        ListActivity screen = list("list_activity_favorites");
        View favourites = page(screen, 0).getView();
        // Even signed out, the favourites key still opens on page 0.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty_favorites).getVisibility());
        assertEquals("0 favorite recipes", text(favourites, R.id.text_view_number_favorites_1));
    }

    /** J13: "oldest first" reads the bookmarks back from the database; cancel keeps the order. */
    @Test
    public void j13_sortOldestFirstAndCancel() throws Exception {
        App.loadRecipes();
        App.signIn("ana@example.com", "shake123");
        ListActivity screen = list("list_activity_favorites");
        View favourites = page(screen, 0).getView();
        ViewGroup rows = (ViewGroup) favourites.findViewById(R.id.cont_scroll);
        // Picker value 3 orders oldest first, the reverse of the default order.
        sort(screen, favourites, 3);
        assertEquals(Arrays.asList("Berry Milkshake", "Green Detox Smoothie"), rowNames(rows));
        // Opens the sort sheet again, then cancels it; the order saved last must stay.
        favourites.findViewById(R.id.filter1).performClick();
        App.settle(300);
        screen.findViewById(R.id.text_view_cancel_sort_fragment).performClick();
        App.settle(300);
        assertEquals(Arrays.asList("Berry Milkshake", "Green Detox Smoothie"), rowNames(rows));
        // The rows still react to taps once the sheet has closed.
        assertTrue(rows.getChildAt(1).isClickable());
    }

    /** J14: a category with no stored recipes says so; an unknown category closes the screen. */
    // J14, find 3: the category's header image keeps the 312:201 ratio
    @Test
    public void j14_categoryHeaderKeepsItsRatio() throws Exception {
        App.loadRecipes();
        View header = category("c3").findViewById(R.id.personal_background_image);
        // Same integer ratio check as on the favourites header: width 624 gives height 402.
        assertEquals(header.getWidth() * 201 / 312, header.getHeight());
    }

    @Test
    public void j14_emptyAndUnknownCategory() throws Exception {
        App.loadRecipes();
        // Deletes the stored recipes, so the category screen finds none.
        new RecipeController().deleteAllRecipes();
        Activity empty = category("c1");
        // The alert title reports an empty category; the header count shows zero.
        assertEquals(app.getString(R.string.no_recipes_found_in_this_category), alert());
        assertEquals("0 recipes", text(empty, R.id.text_view_filter_category_number_recipes));
        // c9 is not a stored category, so the screen closes itself at once.
        assertTrue(category("c9").isFinishing());
    }

    /** J15: search within favourites, within one category, and the "no results" alert (mend 6). */
    @Test
    public void j15_searchInFavouritesInCategoryAndNoResults() throws Exception {
        App.loadRecipes();
        // The favourites search while signed out finds nothing.
        Intent signedOut = new Intent(app, SearchActivity.class).putExtra("filter_favorite_recipe", "");
        assertEquals(0, search(App.open(SearchActivity.class, signedOut), "smoothie").getCount());
        App.signIn("ana@example.com", "shake123");
        Intent favourites = new Intent(app, SearchActivity.class).putExtra("filter_favorite_recipe", "");
        // Signed in, the same favourites search finds only this account's bookmarked match.
        assertEquals(Arrays.asList("Green Detox Smoothie"), names(search(App.open(SearchActivity.class, favourites), "smoothie")));
        Intent fruit = new Intent(app, SearchActivity.class).putExtra("recipes_list_filtered_activity_intent", "c1");
        // The category id limits the search to that category's recipes.
        assertEquals(Arrays.asList("Kiwi Spinach Smoothie"), names(search(App.open(SearchActivity.class, fruit), "smoothie")));
        Intent all = new Intent(app, SearchActivity.class).putExtra("intent_key", "list_activity");
        // A search over all recipes with no match shows the "no results" alert.
        assertEquals(0, search(App.open(SearchActivity.class, all), "tea").getCount());
        assertEquals(app.getString(R.string.no_search_results), alert());
    }

    /** J31: signed out, purchase goes through the login gate; its OK answer starts the purchase. */
    @Test
    public void j31_signedOutPurchaseGoesThroughLoginGate() throws Exception {
        App.loadRecipes();
        ListActivity screen = list("home_activity");
        View unlock = openUnlock(categories(screen));
        unlock.findViewById(R.id.linearLayout_bottom).performClick();
        // Signed out, the purchase first starts the login screen with the unlock key, instead of
        // starting billing.
        Intent gate = shadowOf(screen).getNextStartedActivity();
        assertEquals(EnterLoginActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(gate.hasExtra("login_activity_to_unlock_intent"));
        // Signs in before the result arrives, so the purchase that follows the OK result has an
        // account.
        App.signIn("ana@example.com", "shake123");
        // Delivers RESULT_OK to the list screen as if the login screen had finished.
        shadowOf(screen).receiveResult(gate, Activity.RESULT_OK, null);
        // Runs the main looper's queued work for 300 ms, so the purchase started by the result can
        // begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(App.await(() -> app.getString(R.string.purchase_not_completed).equals(alert())));
    }

    /** J31: a paid answer (the test's PaidBilling) sends the purchase and premium, stores the role and unlocks. */
    @Test
    @Config(shadows = PaidBilling.class)
    public void j31_paidPurchaseMakesUserPremiumAndUnlocks() throws Exception {
        App.loadRecipes();
        App.signIn("ana@example.com", "shake123");
        ListActivity screen = list("home_activity");
        final RecyclerView grid = categories(screen);
        openUnlock(grid).findViewById(R.id.linearLayout_bottom).performClick();
        // The local profile role changes first, so it is polled before the server and the card are
        // checked.
        assertTrue(App.await(() -> "premium".equals(new UserController().getUserProfile().getRole())));
        // Extra time for the server update and for the grid to rebind card 3 without its lock.
        App.settle(300);
        assertEquals("premium", serverUser().getString("role"));
        assertEquals(View.GONE, card(grid, 3).findViewById(R.id.framelayout_locked).getVisibility());
    }

    // J11, find 15: rows shown while scrolling the recipes leave no pre-draw listener behind on the window.
    @Test
    public void j11_scrolledRowsLeaveNoPreDrawListeners() throws Exception {
        App.loadRecipes();
        ListActivity screen = list("home_activity");
        ListView rows = (ListView) page(screen, 1).getView().findViewById(R.id.list_view);
        // Counts the listeners before any scrolling, because the window may already hold some.
        int before = preDrawListeners(rows);
        // Jumping between the last row (5) and the first (0), twice, makes the list bind and drop
        // rows repeatedly.
        for (int position : new int[]{5, 0, 5, 0}) {
            rows.setSelection(position);
            App.settle(200);
        }
        assertEquals(before, preDrawListeners(rows));
    }

    // J12, find 5: a card that showed the locked premium category, bound to a free category without an icon key, shows and reports it unlocked.
    @Test
    public void j12_recycledCardOfAFreeCategoryWithoutIconIsUnlocked() {
        Gson gson = new Gson();
        // Gson's fromJson reads the single-quoted JSON leniently. The second category has no
        // "icon" key, so that field stays unset.
        List<Category> list = Arrays.asList(gson.fromJson("{'_id':'c4','name':'Premium','icon':'premium','premium':true}", Category.class),
                gson.fromJson("{'_id':'c5','name':'Tea','premium':false}", Category.class));
        CategoriesAdapter adapter = new CategoriesAdapter(app, list);
        // An array so the lambda can write to it. It starts true, so the assertion fails if the
        // click never reports.
        final boolean[] locked = {true};
        adapter.setOnCategoryClickListener((category, isLocked) -> locked[0] = isLocked);
        // Builds one holder and binds it first to the locked premium category and then to the free
        // one, as a recycled card would be.
        CategoriesAdapter.CategoryViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.framelayout_locked).getVisibility());
        assertFalse(locked[0]);
    }

    // J13, find 28: after a drag away from the top, a new pull at the top starts from its own first move, so the header keeps its size.
    @Test
    public void j13_newPullAtTheTopStartsFromItsOwnFirstMove() throws Exception {
        App.loadRecipes();
        App.signIn("ana@example.com", "shake123");
        ListActivity screen = list("list_activity_favorites");
        View favourites = page(screen, 0).getView();
        MyScrollView scroll = (MyScrollView) favourites.findViewById(R.id.personal_scrollView);
        // Starts away from the top so the first drag scrolls the content.
        scroll.scrollTo(0, 100);
        assertEquals(100, scroll.getScrollY());
        // A drag upward from y 300 to 260 while scrolled, then released.
        touch(scroll, MotionEvent.ACTION_DOWN, 300);
        touch(scroll, MotionEvent.ACTION_MOVE, 280);
        touch(scroll, MotionEvent.ACTION_MOVE, 260);
        touch(scroll, MotionEvent.ACTION_UP, 260);
        scroll.scrollTo(0, 0);
        // Back at the top, a new gesture starts at y 600 and its first move stays at 600. The
        // distance is zero, so the header scale must stay at exactly 1.
        touch(scroll, MotionEvent.ACTION_DOWN, 600);
        touch(scroll, MotionEvent.ACTION_MOVE, 600);
        assertEquals(1f, favourites.findViewById(R.id.personal_background_image).getScaleX(), 0f);
    }

    // ---- helpers ----

    /** The pre-draw listeners on the window's view tree observer. */
    private static int preDrawListeners(View view) throws Exception {
        // Reads the observer's private listener collection by reflection and calls its own `size`
        // method; the count covers every view attached to that window.
        Field field = ViewTreeObserver.class.getDeclaredField("mOnPreDrawListeners");
        field.setAccessible(true);
        Object listeners = field.get(view.getViewTreeObserver());
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (int) size.invoke(listeners);
    }

    private static void touch(View view, int action, float y) {
        // Builds the event with down and event times of 0, x fixed at 10, and no meta state, then
        // calls `onTouchEvent` directly. Parent interception and dispatch are skipped.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** The list screen as Utils.activityIntent starts it, with the caller's key. */
    private ListActivity list(String from) {
        // The screen receives the caller key that selects its start page; 500 ms of settling lets
        // the first page load begin.
        ListActivity screen = App.open(ListActivity_.class, ListActivity_.intent(app).get().putExtra("intent_key", from));
        App.settle(500);
        return screen;
    }

    /** The category screen as the list screen opens it. */
    private Activity category(String id) {
        // Passes only the category id extra, the same key the search screen reads for a category
        // scope.
        return App.open(RecipesListCategoryFilteredActivity.class,
                new Intent(app, RecipesListCategoryFilteredActivity.class).putExtra("recipes_list_filtered_activity_intent", id));
    }

    private static Fragment page(ListActivity screen, int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        // Selecting the page also builds it; after settling, callers read the fragment's view from
        // the adapter's `getItem` for that index.
        pager.setCurrentItem(index);
        App.settle(300);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static RecyclerView categories(ListActivity screen) {
        // As a side effect this moves the pager to the categories page.
        return (RecyclerView) page(screen, 2).getView().findViewById(R.id.recyclerView_categories);
    }

    private static View card(RecyclerView grid, int position) {
        // `findViewHolderForAdapterPosition` returns null for a position that is not laid out, so
        // this throws if the card is not bound yet.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the premium category, which must be locked, and answers the unlock dialog's view (over half the screen wide). */
    private static View openUnlock(RecyclerView grid) {
        // Tapping a locked card opens the unlock dialog, read back as the latest shadow dialog.
        card(grid, 3).performClick();
        App.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.findViewById(R.id.linearLayout_bottom).getRootView();
        // The dialog's root must be more than half the screen width: a 1080-pixel screen needs
        // over 540.
        assertTrue(root.getWidth() * 2 > grid.getRootView().getWidth()); // readable, not wrapped narrow
        return root;
    }

    /** Opens the sort sheet from the favourites page, picks an order and saves it. */
    private static void sort(ListActivity screen, View favourites, int order) {
        // Opens the sort sheet, sets the picker value directly and saves; each step settles so the
        // sheet's views exist before the next one.
        favourites.findViewById(R.id.filter1).performClick();
        App.settle(300);
        ((NumberPicker) screen.findViewById(R.id.number_picker_select_filter)).setValue(order);
        screen.findViewById(R.id.text_view_save_sort_fragment).performClick();
        App.settle(300);
    }

    /** Taps an item of a screen's drawer. */
    private static void drawer(Activity screen, int item) {
        ListView items = (ListView) screen.findViewById(R.id.left_drawer);
        // Child index equals position only while the drawer list is unscrolled.
        items.performItemClick(items.getChildAt(item), item, item);
        App.settle(300);
    }

    /** The intent of the screen that the app last started, or null. */
    private Intent started() {
        // Each call removes one intent from the shadow application's queue, so consecutive calls
        // return consecutive starts.
        return shadowOf(app).getNextStartedActivity();
    }

    private static ListView search(SearchActivity screen, String query) {
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery(query, true);
        App.settle(300);
        // The results list sits inside the container, which is why it is looked up there.
        return (ListView) screen.findViewById(R.id.container).findViewById(R.id.list_view);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's Recipe items rather than views, so rows that are not laid out still
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Recipe) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /** The names shown in rows of item_recipe_filter. */
    private static List<String> rowNames(ViewGroup rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Children without the name view are left out, so the indexes in this list need not
            // match the container's child indexes.
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.text_view_name_item_recipe_filter);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static String nameOf(String recipeId) {
        // Looks the recipe up in the local database; an id that is not stored makes `getName`
        // throw.
        return new RecipeController().getRecipeById(recipeId).getName();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The title of the alert showing, or null. */
    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown, when the last one is dismissed, or when it has no
        // title view.
        TextView title = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    private JSONObject serverUser() throws Exception {
        // Uses the token stored at sign-in. The answer for makeUrl index 3 is a JSON object that
        // includes the account's "role".
        String token = new Preferences(app).loadStringPreferences("token");
        return new JSONObject(new Request().getJson(new Request().makeUrl(3, app), token));
    }

    /** Sends the requests held back by the test's executor, then lets their answers arrive. */
    private static void answer(List<Runnable> requests) {
        // Restores the default executor first, so tasks started by the answers run normally; the
        // held runnables then run in order on this thread.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable request : requests) request.run();
        App.settle(300);
    }

    private void offline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the tests go offline; it lasts until a test sets the
        // network info again.
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
