/*
 * Shows a two-column grid of categories, backed by local storage through CategoryController and
 * refreshed from a remote request. A null categories field means nothing loaded; while it is null,
 * becoming visible or resuming online starts a fetch, and being offline swaps in a child offline
 * fragment. requestCategories stores the parsed response, reloads it from storage and rebuilds the
 * adapter, or shows a child error fragment when storage is left empty. The public show methods
 * remove those screens and retry. Category clicks go to the host activity, which onAttach requires
 * to implement OnCategoriesItemClickListener. Bus events update the adapter's user, refetch on a
 * language change, and fill an empty grid from storage.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.CategoriesAdapter;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.events.OnCategoriesIsRefreshed;
import com.bririlor.inshake.events.OnLanguageIsChanged;
import com.bririlor.inshake.events.OnUserRoleIsChanged;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.GridSpacingItemDecoration;
import com.bririlor.inshake.utils.ParseJson;
import com.bririlor.inshake.utils.Request;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_categories_list)
public class CategoriesListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * DEFAULT ATTRIBUTES
     */
    private static final String LIST_INSTANCE_STATE = "listViewInstance";
    /**
     * Passed to track, so the hit reads like "EN_categories".
     */
    private static final String SCREEN_NAME = "categories";

    /**
     * The host activity; set in onAttach and cleared to null in onDetach. Every click handler
     * built here calls it.
     */
    private OnCategoriesItemClickListener mCallBack;

    /**
     * VIEW BIND ANNOTATIONS
     */

    @ViewById(R.id.swipe_refresh_layout_fragment_list_categories) SwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.recyclerView_categories) RecyclerView mContent;

    @ViewById(R.id.container_error_fragment) FrameLayout frameLayoutErrorContainer;

    @ViewById(R.id.no_internet_container_fragment_recipes_list) FrameLayout frameLayoutInternetContainer;


    /**
     * RECYLCER VIEW VARIABLES
     */
    private CategoriesAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Kept so rebuilds in onCategoriesIsRefreshed and requestCategories add the spacing decoration
     * only when none is held yet.
     */
    private GridSpacingItemDecoration mItemDecorator;

    /**
     * Null means nothing loaded, which setUserVisibleHint and onResume use to decide whether to
     * fetch. If a fetch leaves storage empty this can hold an empty list; those two checks treat
     * that as loaded, and onCategoriesIsRefreshed does not.
     */
    private ArrayList<Category> categories = null;

    /**
     * CONTROLLERS
     */

    @Bean
    CategoryController mCategoryController;

    @Bean
    UserController mUserController;


    /**
     * Runs after views are bound. It fills the grid from stored categories; a page already shown
     * (hinted visible before its views existed) then gets the first-visible handling.
     */
    @AfterViews void init() {
        categories = mCategoryController.getAllCategories();
        // Nothing stored counts as nothing loaded: the page then fetches, or shows the offline screen.
        if (categories != null && categories.isEmpty()) categories = null;
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.coralAppColor));
        swipeRefreshLayout.setOnRefreshListener(this);
        if (categories != null) {
            // Two columns, matching the spanCount given to the spacing decoration below.
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
            mAdapter = new CategoriesAdapter(getActivity(),
                    categories);
            mContent.setVisibility(View.VISIBLE);
            // RecyclerView Element
            mContent.setLayoutManager(mLayoutManager);
            mContent.setAdapter(mAdapter);

            // Spacing is added only from Lollipop up; older versions show the grid without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int spanCount = 2;
                final int spacing = 20;
                final boolean includeEdge = true;
                mItemDecorator = new GridSpacingItemDecoration(spanCount, spacing, includeEdge);
                mContent.addItemDecoration(mItemDecorator);
            }

            // A click passes the category id and the adapter's locked flag to the host activity.
            mAdapter.setOnCategoryClickListener(new CategoriesAdapter.OnCategoryItemClickListener() {
                @Override
                public void onCatgoryItemClick(Category category, Boolean locked) {
                    mCallBack.onCategoriesItemClick(category.getId(), locked);
                }
            });
        }
        if (getUserVisibleHint()) setUserVisibleHint(true);

    }

    @Override
    public void onRefresh() {
        // Posting to a Handler built on the calling thread defers the online check until the
        // current callback returns. Offline, the offline screen also stops the refresh spinner.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (new Request().isOnline(getActivity())) {
                    requestCategories();
                } else {
                    instNetDisabledFragment();
                }

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On the first visible moment with nothing loaded, either show the loader and fetch, or
        // show the offline screen. Before the views are bound (the pager hints a page it has not
        // attached yet) init does this instead.
        if (isVisibleToUser && categories == null && getView() != null) {
            if (!new Request().isOnline(getActivity())) {

                instNetDisabledFragment();

            } else {
                showLoading();
                requestCategories();
            }
        }
    }

    /**
     * Casts the host to the listener and fails at once with a clearer message if it does not
     * implement it. Click handlers can then call mCallBack without a type check.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallBack = (OnCategoriesItemClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement interfaces");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserRoleIsChanged(OnUserRoleIsChanged onUserRoleIsChanged) {
        // The adapter is null until a grid has been built; without one, the role change is
        // dropped. With one, only the user is swapped and the list redrawn.
        if (mAdapter != null) {
            mAdapter.setUser(onUserRoleIsChanged.getUser());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLanguageIsChanged(OnLanguageIsChanged onLanguageIsChanged) {
        // Refetches on any language change, without the online check or loader used elsewhere.
        requestCategories();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCategoriesIsRefreshed(OnCategoriesIsRefreshed onCategoriesIsRefreshed) {
        // Only fills a grid that is unloaded or empty; a populated grid is kept even if storage
        // changed. A null read from storage leaves the grid untouched.
        if (categories == null || categories.size() == 0) {
            categories = mCategoryController.getAllCategories();
            if (categories != null) {
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
                mAdapter = new CategoriesAdapter(getActivity(),
                        categories);
                mContent.setVisibility(View.VISIBLE);
                // RecyclerView Element
                mContent.setLayoutManager(mLayoutManager);
                mContent.setAdapter(mAdapter);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final int spanCount = 2;
                    final int spacing = 20;
                    final boolean includeEdge = true;
                    // The decorator held from an earlier build is reused, so spacing is not added
                    // a second time.
                    if (mItemDecorator == null) {
                        mItemDecorator = new GridSpacingItemDecoration(spanCount, spacing,
                                includeEdge);
                        mContent.addItemDecoration(mItemDecorator);
                    }
                }

                mAdapter.setOnCategoryClickListener(new CategoriesAdapter.OnCategoryItemClickListener() {
                    @Override
                    public void onCatgoryItemClick(Category category, Boolean locked) {
                        mCallBack.onCategoriesItemClick(category.getId(), locked);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        track(SCREEN_NAME);
        // Offline, resuming does nothing, so a disabled refresh layout stays disabled. Online,
        // pull-to-refresh is re-enabled and a fetch starts only while categories is null. The
        // screen hit is sent either way.
        if (new Request().isOnline(getActivity())) {

            swipeRefreshLayout.setEnabled(true);
            if (categories == null) {
                requestCategories();
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Net disabled fragment
     */

    private void instNetDisabledFragment() {
        // Stops the spinner, hides the loader, disables pulling, hides the grid, and adds an
        // offline fragment to the child back stack under "net". setNetDisabledFragmentShow relies
        // on that back-stack entry to pop it. Plain commit throws if called after state was saved.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        hiddeLoading();
        swipeRefreshLayout.setEnabled(false);
        mContent.setVisibility(View.GONE);
        frameLayoutInternetContainer.setVisibility(View.VISIBLE);
        NetDisabledFragment netDisabledFragment = new NetDisabledFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.no_internet_container_fragment_recipes_list,
                netDisabledFragment);
        fragmentTransaction.addToBackStack("net");
        fragmentTransaction.commit();
    }

    /**
     * Takes the offline screen off, requests categories, then runs onResume. The request completes
     * asynchronously, so onResume can find categories still null and send a second request.
     */
    public void setNetDisabledFragmentShow() {
        swipeRefreshLayout.setEnabled(true);
        frameLayoutInternetContainer.setVisibility(View.GONE);
        // Pops the latest child back-stack entry, which is the offline fragment when
        // instNetDisabledFragment ran last.
        getChildFragmentManager().popBackStack();
        requestCategories();
        onResume();
    }

    /*ERROR FRAGMENT*/

    private void instErrorFragment() {
        // Same teardown as the offline screen, but an error fragment goes into the error container
        // under the back-stack name "error".
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        hiddeLoading();
        swipeRefreshLayout.setEnabled(false);
        mContent.setVisibility(View.GONE);
        frameLayoutErrorContainer.setVisibility(View.VISIBLE);
        ErrorFragment errorFragment = ErrorFragment.newInstance(1);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_error_fragment, errorFragment);
        fragmentTransaction.addToBackStack("error");
        // A response can arrive after the state was saved (app in the background).
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides the error container, then fetches when online or switches to the offline screen when
     * not. onResume then sends a screen hit and re-enables refresh when online.
     */
    public void setDisabledErrorFragmentShow() {
        swipeRefreshLayout.setEnabled(true);
        frameLayoutErrorContainer.setVisibility(View.GONE);
        if (new Request().isOnline(getActivity())) {
            requestCategories();
        } else {
            instNetDisabledFragment();
        }
        onResume();
    }

    private void requestCategories() {

        // The response runs through the callback below. A null response leaves stored categories
        // untouched, and the callback only hides the loader and stops the refresh spinner. A page
        // detached meanwhile (the pager dropped it, or the screen went) ignores the response.
        GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true, false, null,
                new Request().makeUrl(1, getActivity()),
                0, null, getActivity(), new GenericAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted(String response) {
                if (!isAdded()) return;
                if (response != null) {

                    ArrayList<Category> categoriesListRequested = new ParseJson().parseArrayGsonCategory(response);

                    // Stored rows are wiped only when something was loaded before; the parsed
                    // categories are then upserted one by one. For example, with A and B stored
                    // and shown, a response of B and C leaves B and C. With categories null,
                    // nothing is wiped and the response merges into storage.
                    if (categories != null) {
                        mCategoryController.deleteAllCategories();
                    }


                    for (Category category : categoriesListRequested) {
                        mCategoryController.createOrUpdateCategory(category);
                    }

                    // The grid is rebuilt from what storage now holds, not from the parsed list
                    // itself.
                    categories = mCategoryController.getAllCategories();


                    // When storage is still empty or unreadable after a non-null response, the
                    // error screen replaces the grid.
                    if (categories != null && categories.size() != 0) {
                        mLayoutManager = new GridLayoutManager(getActivity(), 2);
                        mAdapter = new CategoriesAdapter(getActivity(),
                                categories);

                        // Falls back to a plain instance when the injected controller is absent.
                        if (mUserController == null) {
                            mUserController = new UserController();
                        }

                        // Only this build path gives a new adapter the current user profile; the
                        // others leave it to an OnUserRoleIsChanged event.
                        mAdapter.setUser(mUserController.getUserProfile());


                        mContent.setVisibility(View.VISIBLE);
                        // RecyclerView Element
                        mContent.setLayoutManager(mLayoutManager);
                        mContent.setAdapter(mAdapter);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            final int spanCount = 2;
                            final int spacing = 20;
                            final boolean includeEdge = true;

                            if (mItemDecorator == null) {
                                mItemDecorator = new GridSpacingItemDecoration(spanCount,
                                        spacing,
                                        includeEdge);

                                mContent.addItemDecoration(mItemDecorator);
                            }
                        }
                        mAdapter.setOnCategoryClickListener(new CategoriesAdapter.OnCategoryItemClickListener() {
                            @Override
                            public void onCatgoryItemClick(Category category, Boolean locked) {
                                mCallBack.onCategoriesItemClick(category.getId(), locked);
                            }
                        });

                        // Success clears both overlay containers and shows the grid.
                        frameLayoutErrorContainer.setVisibility(View.GONE);
                        frameLayoutInternetContainer.setVisibility(View.GONE);
                        mContent.setVisibility(View.VISIBLE);
                    } else {
                        instErrorFragment();
                    }

                }
                // Runs for null and non-null responses alike; after instErrorFragment this repeats
                // harmlessly, since hiddeLoading acts only on a showing dialog.
                hiddeLoading();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        genericAsyncTask.execute();


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Contract the host activity must meet: it receives the clicked category's id and whether the
     * adapter marked it locked.
     */
    public interface OnCategoriesItemClickListener {
        public void onCategoriesItemClick(String categoryId, boolean isLocked);
    }
}
