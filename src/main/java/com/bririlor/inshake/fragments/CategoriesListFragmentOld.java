/*
 * Shows the category list as a grid inside a pull-to-refresh layout and reports a tapped
 * category's id to the host activity. The first time the page becomes visible with nothing loaded,
 * it either shows a no-connection child fragment or opens a full-screen progress dialog and starts
 * requestCategories. The async callback fills the shared categories list, rebuilds the adapter and
 * shows the grid, or shows an error child fragment. onResume registers the tap and scroll
 * listeners and closes the dialog. The two public retry methods re-enable refresh, hide their
 * container, request again and call onResume.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.CategoriesGridAdapter;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.ParseJson;
import com.bririlor.inshake.utils.Request;

import java.util.ArrayList;

public class CategoriesListFragmentOld extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key written by newInstance and read into position in onCreate; within this class the
     * value is only stored.
     */
    public static final String ARG_POSITION = "position";
    /**
     * Key under which onSaveInstanceState stores the grid's scroll state and onCreate reads it
     * back into mListInstanceState.
     */
    private static final String LIST_INSTANCE_STATE = "listViewInstance";
    protected int position;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout frameLayoutInternetContainer;
    private FrameLayout frameLayoutErrorContainer;
    /**
     * Null until the first non-null response has been parsed; setUserVisibleHint and the request
     * callback use null to mean nothing loaded yet. Because it lives on the fragment and not on
     * the view, onCreateView can rebuild the adapter from it.
     */
    private ArrayList<Category> categories = null;
    private CategoriesGridAdapter categoriesGridAdapter;
    private GridView gridView;
    private Parcelable mListInstanceState = null;
    /**
     * Only created in setUserVisibleHint; the request callback, both error paths and onResume all
     * close it if it is showing.
     */
    private Dialog progressDialog = null;
    // Container Activity must implement this interface
    private OnCategoriesItemClickListener mCallBack;

    public static CategoriesListFragmentOld newInstance(int position) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_POSITION, position);
        CategoriesListFragmentOld fragment = new CategoriesListFragmentOld();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
        if (savedInstanceState != null) {
            mListInstanceState = savedInstanceState.getParcelable(LIST_INSTANCE_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_fragment_list_categories);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.coralAppColor));
        swipeRefreshLayout.setOnRefreshListener(this);
        frameLayoutInternetContainer = (FrameLayout) rootView.findViewById(R.id.no_internet_container_fragment_recipes_list);
        frameLayoutErrorContainer = (FrameLayout) rootView.findViewById(R.id.container_error_fragment);
        gridView = (GridView) rootView.findViewById(R.id.grid_view_categories);
        // When the view is recreated while this instance still holds a loaded list, the grid is
        // refilled at once without a new request.
        if (categories != null) {
            categoriesGridAdapter = new CategoriesGridAdapter(getActivity(), categories);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(categoriesGridAdapter);
        }
        // Shows the grid and restores its scroll state from the Bundle saved by
        // onSaveInstanceState.
        if (mListInstanceState != null) {
            gridView.setVisibility(View.VISIBLE);
            gridView.onRestoreInstanceState(mListInstanceState);
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Defers the connectivity check and request to a later turn of the current thread's
        // message loop instead of running them inside the refresh callback.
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
        // Loads only the first time the page becomes visible with no list; later visits rely on
        // the kept list or on pull-to-refresh.
        if (isVisibleToUser && categories == null) {
            if (!new Request().isOnline(getActivity())) {
                instNetDisabledFragment();
            } else {
                // A full-screen black-theme dialog with no title and a transparent background
                // whose only content is the progress_infinity layout.
                progressDialog = new Dialog(getContext(), android.R.style.Theme_Black);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.progress_infinity, null);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                progressDialog.setContentView(view);
                progressDialog.show();
                requestCategories();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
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

    @Override
    public void onResume() {
        super.onResume();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The tapped position indexes categories directly, because the adapter was built from that
        // same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Send the event to the host activity
                mCallBack.onCategoriesItemClick(categories.get(position).getId());
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                // Refresh is allowed only at the very top. Scrolled so that the first visible
                // position is 3, it is disabled; at position 0 with the first child's top equal to
                // the top padding, it is enabled. With no children it stays disabled.
                if (gridView != null && gridView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = gridView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = gridView.getChildAt(0).getTop() == gridView.getPaddingTop();
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(LIST_INSTANCE_STATE, gridView.onSaveInstanceState());
    }

    /**
     * Stops the spinner, closes the dialog and disables refresh, then swaps the grid for a
     * NetDisabledFragment added to the child back stack under "net".
     */
    private void instNetDisabledFragment() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        swipeRefreshLayout.setEnabled(false);
        gridView.setVisibility(View.GONE);
        frameLayoutInternetContainer.setVisibility(View.VISIBLE);
        NetDisabledFragment netDisabledFragment = new NetDisabledFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.no_internet_container_fragment_recipes_list, netDisabledFragment);
        fragmentTransaction.addToBackStack("net");
        fragmentTransaction.commit();
    }

    /**
     * Retry after the no-connection screen. The grid is not made visible here; the request
     * callback does that on success.
     */
    public void setNetDisabledFragmentShow() {
        swipeRefreshLayout.setEnabled(true);
        frameLayoutInternetContainer.setVisibility(View.GONE);
        requestCategories();
        // Calling onResume again closes any dialog still showing and registers the grid listeners
        // anew.
        onResume();
    }

    /**
     * Same steps as instNetDisabledFragment, but it shows ErrorFragment.newInstance(1) in the
     * error container, under "error".
     */
    private void instErrorFragment() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        swipeRefreshLayout.setEnabled(false);
        gridView.setVisibility(View.GONE);
        frameLayoutErrorContainer.setVisibility(View.VISIBLE);
        ErrorFragment errorFragment = ErrorFragment.newInstance(1);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_error_fragment, errorFragment);
        fragmentTransaction.addToBackStack("error");
        // A response can arrive after the state was saved (app in the background).
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Retry after the error screen. It checks connectivity first, so an offline device gets the
     * no-connection screen instead of another request.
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
        // The response is handled on the callback. A null response with nothing loaded shows the
        // error fragment (which closes the dialog); with a list loaded it only stops the refresh
        // spinner.
        GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true, false, null, new Request().makeUrl(1, getActivity()), 0, null, getActivity(), new GenericAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted(String response) {
                if (response != null) {
                    ParseJson parseJson = new ParseJson();
                    // A non-null response always replaces the stored list, so a parse result that
                    // is empty or null drops any list shown before.
                    categories = parseJson.parseArrayGsonCategory(response);
                    if (categories != null) {
                    }
                    // An empty list is treated like a failed parse and shows the error fragment.
                    // For example, a response that parses to zero categories leaves the grid
                    // hidden.
                    if (categories != null && categories.size() != 0) {
                        categoriesGridAdapter = new CategoriesGridAdapter(getActivity(), categories);
                        frameLayoutErrorContainer.setVisibility(View.GONE);
                        frameLayoutInternetContainer.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setAdapter(categoriesGridAdapter);
                    } else {
                        instErrorFragment();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (categories == null) {
                    instErrorFragment();
                }
                // Runs after every response, success or failure, so a pull-to-refresh spinner
                // never stays on.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        genericAsyncTask.execute();
    }

    /**
     * Container Activity must implement this interface
     */
    public interface OnCategoriesItemClickListener {
        void onCategoriesItemClick(String id);
    }
}
