/*
 * Shows the signed-in user's bookmarked recipes as a scrolling list under a profile header, with a
 * sort panel that can slide in from a child fragment. onCreate reads the stored token, the user
 * profile and the bookmarked recipes. onCreateView inflates the layout and binds the header views
 * through loadUserData. onResume then builds one row per recipe with setItems, or only re-sorts
 * with orderRecipes when setPositionOrder has raised the order flag. Child 0 of the list container
 * stays in place across rebuilds, and each later row maps to the recipe one index below its child
 * position. setSortFragmentEnabled switches the rows between dimmed, locked sort mode and normal
 * mode by rerunning onResume, and row clicks go to the host activity through
 * OnFavoriteRecipeItemClickListener.
 */
package com.bririlor.inshake.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.utils.Utils;
import com.bririlor.inshake.views.MyScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoritesListFragment extends BaseFragment {

    /**
     * Switches between sort mode and normal mode. The onResume loop reapplies the state to each
     * row, setting scrolling, clickability, container dimming and the filter-click listener.
     */
    public void setSortFragmentEnabled(boolean value) {

        sortFragmentEnabled = value;

        // On disable, the container background is set fully opaque here. The onResume loop then
        // sets it back to 0 for each row after the header, so it only stays at 255 when no such
        // row exists.
        if (!value) {

            frameLayoutContainer.getBackground().setAlpha(255);
        }

        // Calls onResume directly so the new mode reaches every row. Unless the order flag is set,
        // this also reloads the user and recipes and rebuilds the rows.
        onResume();
    }

    //Recipes filter
    private int positionOrder;
    /**
     * Raised by setPositionOrder and lowered by the next onResume, which then sorts the current
     * rows instead of reloading them.
     */
    private boolean order;

    /**
     * Positions 0 to 3 select an ordering in orderRecipes, and -1 skips sorting. Because
     * positionOrder starts at 0, the reload in onResume still applies the "recently" query even if
     * this is never called.
     */
    public void setPositionOrder(int position) {
        positionOrder = position;
        order = true;
    }


    private static final String ARG_POSITION = "position";

    /**
     * Filled from the ARG_POSITION argument in onCreate.
     */
    protected int position;

    private Preferences preferences = new Preferences();
    private String token;
    private User user;
    private RecipeController mRecipeController;
    /**
     * Row order in inner must match this list, because a click on child i opens the recipe at
     * index i - 1.
     */
    private List<Recipe> favoritesRecipe;
    private UserController mUserController;
    /**
     * inner holds the header row at child 0, followed by one inflated row per recipe.
     */
    private LinearLayout inner, innerLayout, emptyFavorites;
    private ImageView imageViewUser, imageViewBackground;
    private TextView textViewNumberFavorites1;
    private RelativeLayout relativeLayoutFilter1, relativeLayoutFilter2;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private MyScrollView myScrollView;
    private ImageButton filter1;
    private Typeface fontRSB, fontRR;
    private FrameLayout frameLayoutContainer;
    private View rootView;
    private boolean sortFragmentEnabled;

    public FavoritesListFragment() {
    }

    /**
     * @return A new instance of fragment FavoritesListFragment.
     */
    public static FavoritesListFragment newInstance(int position) {

        FavoritesListFragment fragment = new FavoritesListFragment();

        // The position is put in the argument bundle so onCreate can read it back when the
        // fragment is created.
        Bundle args = new Bundle();

        args.putInt(ARG_POSITION, position);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            position = getArguments().getInt(ARG_POSITION);
        }

        // Preferences must be bound to the activity before the token is read.
        preferences.initPreferences(getActivity());

        token = preferences.loadStringPreferences("token");

        // user, imageLoader and options are only set when a token exists, and loadUserData reads
        // them only on that same branch.
        if (token != null) {

            if (mUserController == null) {

                mUserController = new UserController();
            }

            user = mUserController.getUserProfile();

            imageLoader = ImageLoader.getInstance();

            // Avatar options: the image is cached in memory and on disk, has rounded corners, and
            // shows the default profile drawable while loading, for an empty URI and on failure.
            options = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new RoundedBitmapDisplayer((int) new Utils().getPixelsScaleDensity(5, getActivity()))).cacheOnDisk(true).resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.profile_user_image).displayer(new RoundedBitmapDisplayer((int) new Utils().getPixelsScaleDensity(5, getActivity())))
                    .showImageOnFail(R.drawable.profile_user_image).displayer(new RoundedBitmapDisplayer((int) new Utils().getPixelsScaleDensity(5, getActivity())))
                    .showImageOnLoading(R.drawable.profile_user_image).displayer(new RoundedBitmapDisplayer(5)).build();
        }

        if (mRecipeController == null) {

            mRecipeController = new RecipeController();
        }

        // This first load only decides, in onCreateView, whether the empty message or the filter
        // button is shown. onResume loads the list again before building rows.
        favoritesRecipe = mRecipeController.getRecipesByBookmarkUser();

        // Both fonts are created once here and reused for every row that setItems inflates.
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");

        fontRR = Typeface.createFromAsset(getActivity().getAssets(), "raleway_regular.ttf");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_favorites_list, container, false);

        filter1 = (ImageButton) rootView.findViewById(R.id.filter1);

        myScrollView = (MyScrollView) rootView.findViewById(R.id.personal_scrollView);

        myScrollView.setScrollable(true);

        emptyFavorites = (LinearLayout) rootView.findViewById(R.id.empty_favorites);
        TextView textViewEmptyFavorites = (TextView) rootView.findViewById(R.id.text_view_empty_favorites);
        textViewEmptyFavorites.setTypeface(fontRR);

        // Must run before onResume, which relies on the inner, frameLayoutContainer and
        // textViewNumberFavorites1 fields bound here.
        loadUserData();

        // Only the visibility is chosen here. The rows themselves are added later in onResume.
        if (favoritesRecipe == null || favoritesRecipe.isEmpty()) {

            emptyFavorites.setVisibility(View.VISIBLE);
            filter1.setVisibility(View.GONE);

        } else {

            emptyFavorites.setVisibility(View.GONE);
            filter1.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Binds the list views and makes the sort container transparent. With a token, it also fills
     * in name, email and avatar; without one, it only acts when offline, by showing
     * NetDisabledFragment.
     */
    private void loadUserData() {

        inner = (LinearLayout) rootView.findViewById(R.id.cont_scroll);
        innerLayout = (LinearLayout) rootView.findViewById(R.id.inner_layout);
        frameLayoutContainer = (FrameLayout) rootView.findViewById(R.id.sort_fragment_container);
        // The sort container starts transparent. Opening the sort panel dims it to alpha 110.
        frameLayoutContainer.getBackground().setAlpha(0);
        textViewNumberFavorites1 = (TextView) rootView.findViewById(R.id.text_view_number_favorites_1);

        if (token != null) {


            TextView textViewNameUser = (TextView) rootView.findViewById(R.id.text_view_name_user);
            TextView textViewEmailUser = (TextView) rootView.findViewById(R.id.text_view_email_user);
            relativeLayoutFilter1 = (RelativeLayout) rootView.findViewById(R.id.relative_filter_1);
            relativeLayoutFilter1.setBackgroundColor(getResources().getColor(R.color.oddItemColor));
            relativeLayoutFilter2 = (RelativeLayout) rootView.findViewById(R.id.relative_filter_2);
            relativeLayoutFilter2.setBackgroundColor(getResources().getColor(R.color.oddItemColor));

            // The name falls back to the "unavailable" text only when it is null. The email also
            // falls back when it is an empty string, because TextUtils.isEmpty covers both cases.
            textViewNameUser.setText(user.getDisplayName() != null ? user.getDisplayName() : getString(R.string.unavailable_information));

            textViewEmailUser.setText(!TextUtils.isEmpty(user.getEmail()) ? user.getEmail() : getString(R.string.unavailable_information));

            textViewNameUser.setTypeface(fontRSB);
            textViewEmailUser.setTypeface(fontRR);
            textViewNumberFavorites1.setTypeface(fontRSB);

            imageViewUser = (ImageView) rootView.findViewById(R.id.image_view_profile);
            imageViewBackground = (ImageView) rootView.findViewById(R.id.personal_background_image);

            // Runs before every draw of the background image, and keeps resizing it until its
            // height fits the 312:201 ratio.
            imageViewBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    // Skips the work once the fragment is being removed or is detached, because
                    // getResources and getActivity need an attached fragment.
                    if (!isRemoving() && isAdded()) {

                        int heigthImage = 0;

                        // The height keeps the 312:201 ratio, multiplying before the integer
                        // division: a width of 1080 gives 1080 * 201 / 312 = 695. Once the height
                        // matches that value, the layout is left alone.
                        if (imageViewBackground.getHeight() != (imageViewBackground.getWidth() * 201 / 312)) {

                            // On low-density screens the height is left to wrap its content
                            // instead of being forced to the ratio. In both branches the avatar
                            // becomes a 60 dp square, pulled up 30 dp over the background with 20
                            // dp of space below.
                            if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {

                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                                imageViewBackground.setLayoutParams(layoutParams);

                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) new Utils().getPixelsScaleDensity(60, getActivity())
                                        , (int) new Utils().getPixelsScaleDensity(60, getActivity()));
                                layoutParams1.setMargins(0, -(int) new Utils().getPixelsScaleDensity(30, getActivity()), 0, (int) new Utils().getPixelsScaleDensity(20, getActivity()));
                                layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
                                imageViewUser.setLayoutParams(layoutParams1);

                            } else {

                                heigthImage = (imageViewBackground.getWidth() * 201 / 312);

                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        heigthImage);
                                imageViewBackground.setLayoutParams(layoutParams);

                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) new Utils().getPixelsScaleDensity(60, getActivity())
                                        , (int) new Utils().getPixelsScaleDensity(60, getActivity()));
                                layoutParams1.setMargins(0, -(int) new Utils().getPixelsScaleDensity(30, getActivity()), 0, (int) new Utils().getPixelsScaleDensity(20, getActivity()));
                                layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
                                imageViewUser.setLayoutParams(layoutParams1);
                            }
                        }
                    }

                    // Returning true lets the current draw go ahead. New layout params take effect
                    // in a later layout pass.
                    return true;
                }
            });

            // Loads the profile picture asynchronously with the rounded-corner options built in
            // onCreate.
            imageLoader.displayImage(user.getPicture(), imageViewUser, options);

        } else {

            // Without a token, the NetDisabledFragment is shown only when the device is offline.
            // Otherwise nothing is bound for the user.
            if (!new Request().isOnline(getActivity())) {

                instNetDisabledFragment();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setItems() {

        // Appends rows after whatever inner already holds and never clears it. Callers clear it
        // first: onResume keeps only child 0, and orderRecipes puts back only the header.
        for (Recipe recipe : favoritesRecipe) {

            emptyFavorites.setVisibility(View.GONE);
            filter1.setVisibility(View.VISIBLE);

            // Each row is inflated without a parent and then attached with addView.
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_recipe_filter, null);

            ImageView imageView = (ImageView) item.findViewById(R.id.image_view_item_recipe_filter);

            TextView textViewName = (TextView) item.findViewById(R.id.text_view_name_item_recipe_filter);
            TextView textViewFavorite = (TextView) item.findViewById(R.id.text_view_sub_recipes_filter);

            textViewName.setTypeface(fontRSB);
            textViewFavorite.setTypeface(fontRR);

            // Row options use the fondo2 drawable as placeholder, error and empty-URI image, and
            // cache in memory only.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.fondo2)
                    .showImageOnFail(R.drawable.fondo2)
                    .showImageOnLoading(R.drawable.fondo2).build();

            imageLoader.displayImage(recipe.getImage(), imageView, options);

            textViewName.setText(recipe.getName());

            // The count is the length of the bookmarks array. A null array shows "0", for example
            // "0 favorites".
            if (recipe.getBookmarks() != null) {

                textViewFavorite.setText(String.valueOf(recipe.getBookmarks().length) + " " + getString(R.string.favorites));

            } else {

                textViewFavorite.setText("0 " + getString(R.string.favorites));
            }

            textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_favorites, 0, 0, 0);

            inner.addView(item);
        }

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_name_email);

        myScrollView.setInner(innerLayout);
        // The scroll view also receives the number of recipes alongside the filter rows and the
        // name/email block.
        myScrollView.setRelativeLayout(relativeLayoutFilter1, relativeLayoutFilter2, linearLayout, favoritesRecipe.size());
        myScrollView.setImageViewBackGround(imageViewBackground, imageViewUser);

        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        myScrollView.setFrameLayout(frameLayout);
    }

    /**
     * Rebuilds the rows in the order chosen by positionOrder, and does nothing at all for -1.
     */
    public void orderRecipes() {

        if (positionOrder != -1) {

            if (inner != null) {

                if (inner.getChildCount() > 0) {

                    inner.removeAllViews();
                }

                // Restores relativeLayoutFilter1 as child 0, so the i - 1 mapping in onResume
                // still holds.
                inner.addView(relativeLayoutFilter1);
            }

            switch (positionOrder) {

                // Cases 0 and 3 replace the list with a new query result. Cases 1 and 2 sort the
                // current list in place.
                case 0:

                    favoritesRecipe = null;

                    favoritesRecipe = mRecipeController.getRecipesByBookmarkUserOrdered("get_recipes_order_recently");

                    break;

                case 1:

                    // Sorts A to Z ignoring case: "b" and "Apple" come out as Apple, b.
                    Collections.sort(favoritesRecipe, new Comparator<Recipe>() {

                        @Override
                        public int compare(Recipe lhs, Recipe rhs) {

                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }
                    });

                    break;

                case 2:

                    // Sorts Z to A with case counted: "b" (98) sorts before "Apple" (65), and a
                    // lowercase name always sorts above an uppercase one.
                    Collections.sort(favoritesRecipe, new Comparator<Recipe>() {

                        @Override
                        public int compare(Recipe lhs, Recipe rhs) {

                            return rhs.getName().compareTo(lhs.getName());
                        }
                    });

                    break;

                case 3:

                    favoritesRecipe = null;

                    favoritesRecipe = mRecipeController.getRecipesByBookmarkUserOrdered("get_recipes_order_oldest");

                    break;

                default:
                    break;
            }

            // If a query returns null, no rows are rebuilt and only the header stays in inner.
            if (favoritesRecipe != null) {

                setItems();
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        track("favorites");

        // A pending order only re-sorts the current list. Otherwise the whole list is reloaded.
        if (order) {

            orderRecipes();

            order = false;

        } else {

            preferences.initPreferences(getActivity());

            token = preferences.loadStringPreferences("token");

            if (token != null) {

                if (mUserController == null) {

                    mUserController = new UserController();
                }

                user = mUserController.getUserProfile();
            }

            // Removes every row except child 0. For example, with 5 children, 4 views are removed
            // starting at index 1.
            if (inner.getChildCount() > 1) {

                inner.removeViews(1, (inner.getChildCount() - 1));
            }

            if (mRecipeController == null) {

                mRecipeController = new RecipeController();
            }

            favoritesRecipe = mRecipeController.getRecipesByBookmarkUser();

            if (favoritesRecipe != null && !favoritesRecipe.isEmpty()) {

                textViewNumberFavorites1.setText(String.valueOf(favoritesRecipe.size()) + " "
                        + getResources().getString(R.string.favorite_recipes));

                // setItems builds the rows, and orderRecipes below then clears and rebuilds them
                // in positionOrder's order.
                setItems();

            } else {

                textViewNumberFavorites1.setText("0 " + getResources().getString(R.string.favorite_recipes));

                emptyFavorites.setVisibility(View.VISIBLE);

                filter1.setVisibility(View.GONE);

                // The empty message becomes a child of inner, so the loop below attaches a click
                // listener to it too.
                inner.addView(emptyFavorites);
            }

            if (favoritesRecipe != null && favoritesRecipe.size() > 0) {

                orderRecipes();
            }
        }

        // Starts at 1 to skip the header. finalI maps child 3 to recipe index 2.
        for (int i = 1; i < inner.getChildCount(); i++) {

            final int finalI = i - 1;

            View item = inner.getChildAt(i);

            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // This guard stops the empty-message row from indexing into an empty list.
                    if (favoritesRecipe != null && favoritesRecipe.size() > 0) {

                        mCallbackClick.onFavoriteRecipeItemClick(favoritesRecipe.get(finalI).getId());
                    }
                }
            });

            // Reset on each pass and then overridden by the branch below, so the state set for the
            // last row wins.
            myScrollView.setScrollable(true);

            // In sort mode, rows and scrolling are locked, the container is dimmed to 110, and
            // filter clicks do nothing.
            if (sortFragmentEnabled) {

                myScrollView.setScrollable(false);
                item.setClickable(false);
                frameLayoutContainer.getBackground().setAlpha(110);

                myScrollView.setListener(new MyScrollView.OnFilterClickListener() {

                    @Override
                    public void onFilterClick() {

                    }
                });

            } else {

                myScrollView.setScrollable(true);
                item.setClickable(true);
                frameLayoutContainer.getBackground().setAlpha(0);

                myScrollView.setListener(new MyScrollView.OnFilterClickListener() {

                    @Override
                    public void onFilterClick() {

                        // Switching to sort mode first reruns onResume, so every row is locked
                        // before the panel is added.
                        setSortFragmentEnabled(true);
                        frameLayoutContainer.setVisibility(View.VISIBLE);
                        frameLayoutContainer.getBackground().setAlpha(110);

                        SortFragment sortFragment = new SortFragment();

                        Bundle bundle = new Bundle();
                        // Passes the current order so SortFragment can start from it.
                        bundle.putInt("position", positionOrder);

                        sortFragment.setArguments(bundle);

                        // Uses the child manager, so the panel lives inside this fragment. The
                        // "sort" back-stack entry lets Back remove it.
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out,
                                R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
                        transaction.add(R.id.sort_fragment_container, sortFragment);
                        transaction.addToBackStack("sort");
                        transaction.commit();
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    // Container Activity must implement this interface
    public interface OnFavoriteRecipeItemClickListener {
        /**
         * Receives the id of the clicked recipe.
         */
        void onFavoriteRecipeItemClick(String id);
    }

    private OnFavoriteRecipeItemClickListener mCallbackClick;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {

            mCallbackClick = (OnFavoriteRecipeItemClickListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString()
                    + " must implement OnFavoriteRecipeItemClickListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Dropped on detach so the fragment holds no reference to the activity.
        mCallbackClick = null;
    }

    /**
     * Unlike the sort panel, this uses the fragment's own manager, not the child manager, and is
     * pushed under the back-stack name "net".
     */
    private void instNetDisabledFragment() {

        // The container is made visible so the added fragment can be seen.
        frameLayoutContainer.setVisibility(View.VISIBLE);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.sort_fragment_container, new NetDisabledFragment());
        transaction.addToBackStack("net");
        transaction.commit();
    }
}
