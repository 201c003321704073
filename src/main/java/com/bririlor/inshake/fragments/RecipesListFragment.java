/*
 * Shows recipes in a ListView in one of two modes chosen by the filter argument: with no filter it
 * is a swipe-to-refresh list fed from the server and the local store, and with a filter it shows
 * the store's search results on each resume. Server data arrives through requestRecipes, which
 * parses and stores it on a worker thread and then redraws through refreshRecipes, either directly
 * or from onCategoriesIsRefreshed when no categories are stored yet. EventBus subscribers on the
 * main thread start reloads and put database results into the shared recipes field that every
 * display path reads. Offline and empty states swap the list for child fragments kept on the child
 * back stack, and two public methods hide them again and rerun onResume. A tap highlights its row
 * and notifies the host activity, and on return that row's favourites count is refreshed.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.FilterRecipesAdapter;
import com.bririlor.inshake.adapters.ListRecipesAdapter;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.events.OnCategoriesIsRefreshed;
import com.bririlor.inshake.events.OnLanguageIsChanged;
import com.bririlor.inshake.events.OnRecipesShouldBeRefreshed;
import com.bririlor.inshake.events.recipe.OnRecipesIsLoadedFromDatabase;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.DebugUtil;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.ParseJson;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.views.MyImageView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AndroidAnnotations generates a subclass that inflates this layout, fills the FragmentArg fields
 * from the arguments and injects the ViewById and Bean fields before init runs.
 */
@EFragment(R.layout.fragment_recipes_list)
public class RecipesListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "home";

    /**
     * Null selects the home list with swipe refresh; any other value is a search term passed to
     * getRecipesByName together with typeFilter.
     */
    @FragmentArg
    String filter;

    @FragmentArg
    String typeFilter;

    @ViewById(R.id.list_view)
    ListView listView;

    @ViewById(R.id.swipe_refresh_layout_fragment_list_recipes)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bean
    RecipeController mRecipeController;

    @Bean
    CategoryController mCategoryController;

    @ViewById(R.id.container_error_fragment)
    FrameLayout frameLayoutErrorContainer;

    @ViewById(R.id.no_internet_container_fragment_recipes_list)
    FrameLayout frameLayoutInternetContainer;

    @FragmentArg
    int position;


    /**
     * Null means nothing has been loaded yet, which onRefresh and onRecipeIsLoadedFromDatabase
     * test for; requestRecipes assigns it from its worker thread.
     */
    private List<Recipe> recipes = null;
    private ListRecipesAdapter listRecipesAdapter;
    /**
     * Adapter position of the last tapped row, or -1 before any tap; onResume uses it to update
     * that row's favourites count.
     */
    private int positionClick = -1;
    private ProgressDialog progressDialog = null;

    @AfterViews
    void init() {
        frameLayoutInternetContainer.setVisibility(View.GONE);
        frameLayoutErrorContainer.setVisibility(View.GONE);
        // Only the home list gets a working refresh listener; a search list starts with swiping
        // disabled.
        if (filter == null) {
            swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.coralAppColor));
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before the highlight so onResume can find this row again after the detail
                // screen returns.
                positionClick = position;
                // The tint multiplies the image and the four backgrounds with the selected colour;
                // onScroll removes it again, and search rows get none.
                if (filter == null) {
                    MyImageView imageView = (MyImageView) view.findViewById(R.id.image_item_recipe);
                    imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);

                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_recipe_container2);
                    linearLayout.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);

                    LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.item_recipe_container3);
                    linearLayout2.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);

                    LinearLayout linearStroke1 = (LinearLayout) view.findViewById(R.id.item_stroke1);
                    linearStroke1.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);

                    LinearLayout linearStroke2 = (LinearLayout) view.findViewById(R.id.item_stroke2);
                    linearStroke2.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);
                }

                // The host is only notified while attached (mCallBack is cleared in onDetach) and
                // when the recipe has an id.
                if (mCallBack != null && recipes.get(position).getId() != null) {
                    mCallBack.onRecipesItemClick(recipes.get(position).getId());
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (filter == null) {
                    MyImageView imageView = (MyImageView) view.findViewById(R.id.image_item_recipe);
                    imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);

                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_recipe_container2);
                    linearLayout.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);

                    LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.item_recipe_container3);
                    linearLayout2.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);

                    LinearLayout linearStroke1 = (LinearLayout) view.findViewById(R.id.item_stroke1);
                    linearStroke1.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);

                    LinearLayout linearStroke2 = (LinearLayout) view.findViewById(R.id.item_stroke2);
                    linearStroke2.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.item_recipe_selected), PorterDuff.Mode.MULTIPLY);
                }

                // Returning false leaves the long press unconsumed, so the list may go on to its
                // default long-press handling.
                return false;
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // clear the selection highlight of every visible item
                for (int i = 0; i < visibleItemCount; i++) {
                    // Rows whose layout has no image_item_recipe are skipped entirely; when the
                    // image is present, the four containers are expected to be there too.
                    MyImageView imageView = (MyImageView) view.getChildAt(i).findViewById(R.id.image_item_recipe);
                    if (imageView != null) {
                        imageView.clearColorFilter();
                        LinearLayout linearLayout = (LinearLayout) view.getChildAt(i).findViewById(R.id.item_recipe_container2);
                        linearLayout.getBackground().clearColorFilter();

                        LinearLayout linearLayout2 = (LinearLayout) view.getChildAt(i).findViewById(R.id.item_recipe_container3);
                        linearLayout2.getBackground().clearColorFilter();

                        LinearLayout linearStroke1 = (LinearLayout) view.getChildAt(i).findViewById(R.id.item_stroke1);
                        linearStroke1.getBackground().clearColorFilter();

                        LinearLayout linearStroke2 = (LinearLayout) view.getChildAt(i).findViewById(R.id.item_stroke2);
                        linearStroke2.getBackground().clearColorFilter();
                    }
                }

                // Swiping is allowed only when the first row is shown with its top at 0. For
                // example, with the first row scrolled up by 10 pixels its getTop is -10 and
                // swiping is turned off. This runs in both modes, which is why onRefresh also
                // handles a set filter.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(enable);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The work is posted to the main thread's queue and runs after the current refresh
        // callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The offline screen is shown only for the home list when nothing has been loaded;
                // once recipes exist, a refresh still goes to requestRecipes.
                if (!(new Request().isOnline(getActivity())) && filter == null && recipes == null) {
                    instNetDisabledFragment();
                } else {
                    if (filter == null) {
                        requestRecipes();
                    } else {
                        // A search list has nothing to fetch, so the spinner started by the swipe
                        // is simply stopped.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

    }

    public interface OnRecipesItemClickLister {

        void onRecipesItemClick(String id);
    }

    private OnRecipesItemClickLister mCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement the click interface, or attaching fails with a
            // ClassCastException that names the activity.
            mCallBack = (OnRecipesItemClickLister) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement interfaz");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    /**
     * Being sticky, the most recent event of this type is also delivered when the subscriber
     * registers. The isAdded and isRemoving guard keeps a detached or closing fragment from
     * starting a request.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLanguageIsChanged(OnLanguageIsChanged event) {
        if (isAdded() && !isRemoving()) {
            requestRecipes();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRecipesShouldBeRefreshed(OnRecipesShouldBeRefreshed event) {
        if (isAdded() && !isRemoving()) {
            // Only reloads the local store; nothing is fetched from the server here.
            mRecipeController.getAllRecipesInBackground();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRecipeIsLoadedFromDatabase(OnRecipesIsLoadedFromDatabase event) {
        hiddeLoading();

        swipeRefreshLayout.setRefreshing(false);
        // The list is replaced only when it is missing or its size changed. For example, if 20
        // recipes are shown and the event carries 20 edited ones, the list is not redrawn, while
        // 21 would redraw it.
        if (recipes == null || recipes.size() != event.recipes.size()) {

            recipes = event.recipes;
            refreshRecipes();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        track(SCREEN_NAME);

        if (filter == null) {
            // An empty store while online starts a full download behind the loading dialog.
            // Otherwise any loaded list whose count differs from the ListView is redrawn, or the
            // spinner is shown, and then the store is reloaded in the background.
            if ((new Request().isOnline(getActivity())) && (mRecipeController.recipesIsEmpty())) {
                showLoading();
                requestRecipes();
            } else {
                if (recipes != null && recipes.size() > 0 && listView.getCount() != recipes.size()) {
                    refreshRecipes();
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                }
                mRecipeController.getAllRecipesInBackground();
            }
        } else {
            if (filter != null) {
                // Search results come from the local store by name and type, not from the server.
                recipes = mRecipeController.getRecipesByName(filter, typeFilter);

                // No match (an empty list) or a failed query (null) raises the no-results alert.
                if (filter != null && (recipes == null || recipes.isEmpty())) {
                    MyAlertDialog mAlertDialog = new MyAlertDialog(getActivity());
                    mAlertDialog.showAlertDialog(getString(R.string.no_search_results), null);
                }
            }
            // On this path filter is always set, so the list ends up with a FilterRecipesAdapter
            // over the search results.
            if (recipes != null) {
                if (filter != null) {
                    FilterRecipesAdapter filterRecipesAdapter = new FilterRecipesAdapter(getActivity(), recipes);
                    frameLayoutInternetContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(filterRecipesAdapter);
                } else {
                    listRecipesAdapter = new ListRecipesAdapter(getActivity(), recipes);
                    frameLayoutInternetContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(listRecipesAdapter);
                }
            } else if (filter == null && !(new Request().isOnline(getActivity()))) {
                instNetDisabledFragment();
            }
        }
        try {
            // refresh the favorites count of the last clicked item
            if (positionClick != -1) {
                // The child index is the adapter position minus the first visible position. For
                // example, tapped position 7 with position 4 at the top gives child 3. A row
                // scrolled out of view gives no child and is skipped.
                final View v = listView.getChildAt(positionClick - listView.getFirstVisiblePosition());
                if (v != null) {
                    TextView numberFavorites = (TextView) v.findViewById(R.id.item_recipe_favorite2);
                    // The recipe is read again from the store so a bookmark added on the detail
                    // screen shows up. A missing bookmarks array shows 0, and any failure, for
                    // example no stored recipe, also shows 0.
                    Recipe recipe = mRecipeController.getRecipeById(recipes.get(positionClick).getId());
                    try {
                        if (recipe.getBookmarks() != null) {
                            numberFavorites.setText(String.valueOf(recipe.getBookmarks().length));
                        } else {
                            numberFavorites.setText(String.valueOf(0));
                        }
                    } catch (Exception e) {
                        numberFavorites.setText(String.valueOf(0));
                    }
                }
            }
        } catch (Exception e) {
            // An outer failure, such as positionClick beyond a list that has since shrunk, is
            // logged instead of stopping the resume.
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops both progress indicators, disables swiping and hides the list, then adds
     * NetDisabledFragment to the child back stack under "net" so setNetDisabledFragmentShow can
     * pop it.
     */
    private void instNetDisabledFragment() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        hiddeLoading();
        swipeRefreshLayout.setEnabled(false);
        listView.setVisibility(View.GONE);
        frameLayoutInternetContainer.setVisibility(View.VISIBLE);
        NetDisabledFragment fragmentNetDisabled = new NetDisabledFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.no_internet_container_fragment_recipes_list, fragmentNetDisabled);
        fragmentTransaction.addToBackStack("net");
        fragmentTransaction.commit();
    }


    /**
     * Undoes instNetDisabledFragment: it re-enables swiping, hides the container and pops the
     * child fragment, then rebinds any loaded recipes from a copy of the list.
     */
    public void setNetDisabledFragmentShow() {
        swipeRefreshLayout.setEnabled(true);
        frameLayoutInternetContainer.setVisibility(View.GONE);
        getChildFragmentManager().popBackStack();

        // With an empty store onResume below sends the request; a second one would store the
        // recipes at the same time from another thread.
        if (!mRecipeController.recipesIsEmpty()) requestRecipes();
        if (recipes != null) {
            listRecipesAdapter = new ListRecipesAdapter(getActivity(), new ArrayList<>(recipes));
            frameLayoutInternetContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(listRecipesAdapter);
        }
        // onResume is called directly to rerun its loading logic, which also repeats the screen
        // tracking call.
        onResume();
    }

    /**
     * Same pattern as the offline screen, but it uses the error container and ErrorFragment with
     * argument 0 under the back stack name "error".
     */
    private void instErrorFragment() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        hiddeLoading();
        swipeRefreshLayout.setEnabled(false);
        listView.setVisibility(View.GONE);
        frameLayoutErrorContainer.setVisibility(View.VISIBLE);
        ErrorFragment fragmentError = ErrorFragment.newInstance(0);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_error_fragment, fragmentError);
        fragmentTransaction.addToBackStack("error");
        // A response can arrive after the state was saved (app in the background).
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides the error container, then retries the download when online or falls back to the
     * offline screen, and finally reruns onResume.
     */
    public void setDisabledErrorFragmentShow() {
        hiddeLoading();
        swipeRefreshLayout.setEnabled(true);
        frameLayoutErrorContainer.setVisibility(View.GONE);

        if ((new Request().isOnline(getActivity()))) {
            requestRecipes();
        } else {
            instNetDisabledFragment();
        }

        onResume();
    }

    /**
     * Redraws the list from recipes while keeping the scroll position. For example, with row 12 at
     * the top, setSelection(12) puts it back after the adapter is replaced. A null or empty list
     * shows the error screen instead.
     */
    private void refreshRecipes() {
        if (recipes != null && recipes.size() != 0) {
            try {
                int position = listView.getFirstVisiblePosition();
                for (Recipe recipe : recipes) {
                    // Each recipe's categories are filled in from the category store before the
                    // rows are built.
                    mCategoryController.refreshCategoriesInRecipe(recipe);
                }

                // The adapter gets its own copy of the list, so a later reassignment or change of
                // recipes does not alter the rows on screen.
                listRecipesAdapter = new ListRecipesAdapter(getActivity(), new ArrayList<Recipe>(recipes));

                frameLayoutErrorContainer.setVisibility(View.GONE);
                frameLayoutInternetContainer.setVisibility(View.GONE);

                listView.setVisibility(View.VISIBLE);

                listView.setAdapter(listRecipesAdapter);
                listView.setSelection(position);
            } catch (Exception e) {
                DebugUtil.log(e);
            }
        } else {
            hiddeLoading();
            instErrorFragment();
        }

        // Runs on every path, so the loading dialog and spinner are always stopped, even after the
        // error screen or a caught exception.
        hiddeLoading();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCategoriesIsRefreshed(OnCategoriesIsRefreshed onCategoriesIsRefreshed) {
        // Only the unfiltered list waits for the categories; a search keeps its own results.
        if (filter == null) {
            refreshRecipes();
        }
    }

    private void requestRecipes() {
        // The context is taken while still attached, because the worker thread passes it to
        // refreshCategories later.
        final Context context = getContext();
        GenericAsyncTask mAsyncTask = new GenericAsyncTask(true, false,
                null, (new Request()).makeUrl(0, getActivity()), 0,
                null, getActivity(), new GenericAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted(final String json) {
                // A response that arrives after the fragment is detached or closing only closes
                // the loading dialog.
                if (isAdded() && !isRemoving()) {
                    if (json != null) {
                        // This Handler binds to the looper of the thread running this callback, so
                        // handleMessage runs there rather than on the worker thread; it checks
                        // attachment again before redrawing.
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                hiddeLoading();
                                if (isAdded() && !isRemoving()) {
                                    refreshRecipes();
                                }
                            }
                        };
                        // parse and store the recipes off the main thread
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<Recipe> recipesListRequested = new ParseJson().parseArrayGsonRecipes(json);
                                // The store is emptied before the new recipes are written, so
                                // recipes missing from the response are dropped. The list is then
                                // read back from the store instead of using the parsed list.
                                mRecipeController.deleteAllRecipes();
                                mRecipeController.createOrUpdateAllRecipes(recipesListRequested);
                                recipes = mRecipeController.getAllRecipes();
                                // With no stored categories, no redraw message is sent;
                                // onCategoriesIsRefreshed redraws the list when that event is
                                // posted.
                                if (mCategoryController.getAllCategories() == null ||
                                        mCategoryController.getAllCategories().size() == 0) {
                                    mCategoryController.refreshCategories(context);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        });
                        thread.start();
                    } else {
                        // A null response only stops the progress indicators, and the current list
                        // and screen stay as they were.
                        hiddeLoading();
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } else {
                    hiddeLoading();
                }
            }
        });
        mAsyncTask.execute();
    }
}
