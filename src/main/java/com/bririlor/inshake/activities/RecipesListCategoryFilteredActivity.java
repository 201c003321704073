/*
 * Shows the recipes of one category: the category id arrives as an intent extra, the controllers
 * look up the category and its recipes, and each recipe becomes an inflated row in a scrolling
 * list below a header image. onCreate drives a fixed order: setView builds the rows and assigns
 * inner and contScroll, clickItemListener then attaches a click to each of those rows, and
 * setScrollViewToolbar ties the toolbar title strip to the list's scroll position. Tapping a row
 * opens RecipeActivity and closes this screen; the search menu item opens search scoped to the
 * same category.
 */
package com.bririlor.inshake.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.Constants;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.Utils;
import com.bririlor.inshake.views.MyNestedScroll;
import com.bririlor.inshake.views.MySimpleScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class RecipesListCategoryFilteredActivity extends BaseActivity {

    private FloatingActionButton floatingActionButton;
    /**
     * Recipes of the category in row order; clickItemListener maps row i back to recipes.get(i).
     */
    private List<Recipe> recipes;
    private CategoryController mCategoryController;
    private RecipeController mRecipeController;
    private Category category;
    private Typeface fontRB;
    private Typeface fontRSB;
    private Typeface fontRR;
    /**
     * Row container, assigned in setView only when recipes is non-null.
     */
    private LinearLayout inner;
    /**
     * Category id from the starting intent; also passed on to RecipeActivity and to search.
     */
    private String filter;
    private MyNestedScroll myNestedScroll;
    private LinearLayout contScroll;
    /**
     * Toolbar strip whose scroll position is set from myNestedScroll's scroll rather than by the
     * user.
     */
    private MySimpleScrollView scrollViewToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes_list_category_filtered);
        getWindow().setBackgroundDrawable(null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fontRB = Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
        fontRSB = Typeface.createFromAsset(getAssets(), "raleway_semi_bold.ttf");
        fontRR = Typeface.createFromAsset(getAssets(), "raleway_regular.ttf");
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        myNestedScroll = (MyNestedScroll) findViewById(R.id.my_nested_scroll);

        Intent intent = getIntent();
        // Without this extra nothing below runs and the screen keeps the bare layout.
        if (intent.getExtras().containsKey("recipes_list_filtered_activity_intent")) {
            filter = intent.getStringExtra("recipes_list_filtered_activity_intent");
            // Controllers are created only if not yet set; both lookups use the same category id.
            if (mRecipeController == null) {
                mRecipeController = new RecipeController();
            }
            recipes = mRecipeController.getRecipesByCategoryId(filter);
            if (mCategoryController == null) {
                mCategoryController = new CategoryController();
            }
            category = mCategoryController.getCategoryById(filter);
            // An unknown category id closes the screen at once; setView reads category's fields,
            // so it must not run then.
            if (category == null) {
                finish();
            } else {
                // Order matters: clickItemListener walks the rows setView adds, and the scroll
                // link reads contScroll assigned there.
                setView();
                clickItemListener();
                setScrollViewToolbar();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setView() {

        new Utils().imageLoaderInst(getApplicationContext());

        final TextView textViewNameCategoryRecipes = (TextView) findViewById(R.id.text_view_filter_category_name_category);
        TextView textViewNumberRecipes = (TextView) findViewById(R.id.text_view_filter_category_number_recipes);
        TextView textViewNameCategoryRecipesToolbar = (TextView) findViewById(R.id.text_view_filter_category_name_category_toolbar);
        scrollViewToolbar = (MySimpleScrollView) findViewById(R.id.scrollView_toolbar);
        // Not user-scrollable; setScrollViewToolbar sets its scroll position instead.
        scrollViewToolbar.setIsScrollable(false);
        final ImageView imageViewBackground = (ImageView) findViewById(R.id.personal_background_image);

        // Keep the header image at a 312:201 aspect ratio
        imageViewBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Checked before every draw: when the height differs from width*201/312 (integer
                // division, so width 1080 gives 695), the height is set explicitly, except on
                // low-density screens, which get WRAP_CONTENT; returning true lets the draw
                // proceed.
                if (imageViewBackground.getHeight() != imageViewBackground.getWidth() * 201 / 312) {
                    if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        imageViewBackground.setLayoutParams(layoutParams);
                    } else {
                        int heigthImage = imageViewBackground.getWidth() * 201 / 312;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heigthImage);
                        imageViewBackground.setLayoutParams(layoutParams);
                    }
                }
                return true;
            }
        });

        textViewNameCategoryRecipes.setTypeface(fontRB);
        textViewNumberRecipes.setTypeface(fontRR);
        textViewNameCategoryRecipesToolbar.setTypeface(fontRB);

        // Null or empty list: alert the user and show zero; for an empty but non-null list the
        // count block further down writes the same text again.
        if (recipes == null || recipes.size() == 0) {
            MyAlertDialog myAlertDialog = new MyAlertDialog(this);
            myAlertDialog.showAlertDialog(getString(R.string.no_recipes_found_in_this_category), null);
            textViewNumberRecipes.setText("0 " + getString(R.string.recipes));
        }

        // category is non-null here because onCreate finishes instead of calling setView
        // otherwise.
        textViewNameCategoryRecipes.setText(category.getName().toUpperCase());

        if (textViewNameCategoryRecipesToolbar != null) {
            textViewNameCategoryRecipesToolbar.setText(category.getName().toUpperCase());
        }

        // With an icon key, that key picks the FAB icon via getIconPathByKey and the header
        // background via getListImages; both load with memory and disk caching in RGB_565.
        if (category.getIcon() != null) {

            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(null)
                    .showImageOnFail(null)
                    .showImageOnLoading(null)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true)
                    .build();

            track(category.getIcon());

            String iconUri = Constants.getIconPathByKey(category.getIcon());
            imageLoader.displayImage(iconUri, floatingActionButton, options);

            String imageUri = Constants.getListImages(category.getIcon());
            imageLoader.displayImage(imageUri, imageViewBackground, options);
        }

        // Assigned whether or not recipes exist, so setScrollViewToolbar can always read its
        // padding.
        contScroll = (LinearLayout) findViewById(R.id.linear_container_scroll);
        if (recipes != null) {
            // Singular label only for exactly one recipe; 0 and 2 or more use the plural.
            if (recipes.size() == 1) {
                textViewNumberRecipes.setText(String.valueOf(recipes.size()) + " " + getString(R.string.recipe));
            } else {
                textViewNumberRecipes.setText(String.valueOf(recipes.size()) + " " + getString(R.string.recipes));

            }

            inner = (LinearLayout) findViewById(R.id.cont_scroll);

            // One row per recipe, appended to inner in list order, which the index mapping in
            // clickItemListener relies on.
            for (int i = 0; i < recipes.size(); i++) {

                View item = getLayoutInflater().inflate(R.layout.item_recipe_filter, null);

                LinearLayout linearLayoutCont = (LinearLayout) item.findViewById(R.id.container_item_recipe_filter);
                ImageView imageViewRecipeItem = (ImageView) item.findViewById(R.id.image_view_item_recipe_filter);
                TextView textViewName = (TextView) item.findViewById(R.id.text_view_name_item_recipe_filter);
                TextView textViewFavorite = (TextView) item.findViewById(R.id.text_view_sub_recipes_filter);

                textViewName.setTypeface(fontRSB);
                textViewFavorite.setTypeface(fontRR);

                // Colors alternate by index: row 0 gets oddItemColor, row 1 evenItemColor, and so
                // on.
                if (i % 2 == 0) {
                    linearLayoutCont.setBackgroundColor(ContextCompat.getColor(this, R.color.oddItemColor));
                } else {
                    linearLayoutCont.setBackgroundColor(ContextCompat.getColor(this, R.color.evenItemColor));
                }

                ImageLoader imageLoader = ImageLoader.getInstance();
                // Rows show the fondo2 drawable while loading, on failure and when the image URI
                // is empty.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .resetViewBeforeLoading(true)
                        .showImageForEmptyUri(R.drawable.fondo2)
                        .showImageOnFail(R.drawable.fondo2)
                        .showImageOnLoading(R.drawable.fondo2)
                        .build();

                imageLoader.displayImage(recipes.get(i).getImage(), imageViewRecipeItem, options);
                textViewName.setText(recipes.get(i).getName());
                // Favorites count is the length of the bookmarks array, or 0 when it is null.
                if (recipes.get(i).getBookmarks() != null) {
                    textViewFavorite.setText(String.valueOf(recipes.get(i).getBookmarks().length) + " " + getString(R.string.favorites));
                } else {
                    textViewFavorite.setText("0" + " " + getString(R.string.favorites));
                }

                textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_favorites, 0, 0, 0);
                inner.addView(item);
            }

            myNestedScroll.setImageViewBackGround(imageViewBackground);
            myNestedScroll.setInner(contScroll);
        }
    }

    private void setScrollViewToolbar() {

        // Posting defers registering the scroll listener to a later pass of the UI message queue.
        myNestedScroll.post(new Runnable() {
            public void run() {

                ViewTreeObserver viewTreeObserver = myNestedScroll.getViewTreeObserver();
                viewTreeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        final int scrollY = myNestedScroll.getScrollY();
                        // The strip moves only once scrollY passes the FAB height minus the list's
                        // top padding, then follows by the excess: with a 168 px FAB and 100 px
                        // padding the threshold is 68, so scrollY 100 scrolls it 32 and scrollY 50
                        // keeps it at 0.
                        if (scrollY > (floatingActionButton.getHeight() - contScroll.getPaddingTop())) {
                            scrollViewToolbar.setScrollY(scrollY - (floatingActionButton.getHeight() - contScroll.getPaddingTop()));
                        } else {
                            scrollViewToolbar.setScrollY(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives row i a click that opens RecipeActivity for recipes.get(i), passing the recipe id and
     * the category id, then closes this screen; it relies on child i of inner being the row built
     * for recipe i.
     */
    private void clickItemListener() {
        if (recipes != null) {
            for (int i = 0; i < inner.getChildCount(); i++) {
                // Copied into a final local so each listener keeps its own index.
                final int finalI = i;
                View item = inner.getChildAt(i);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent showRecipeDetail = new Intent(RecipesListCategoryFilteredActivity.this, RecipeActivity.class);
                        showRecipeDetail.putExtra("recipe_detail_id_intent", recipes.get(finalI).getId());
                        showRecipeDetail.putExtra("recipes_list_filtered_activity_intent", filter);
                        startActivity(showRecipeDetail);
                        finish();
                        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right slide after the default back handling.
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item opens search through Utils.activityIntent with this category id and an
        // origin tag; every item, search included, is still passed on to super.
        if (item.getItemId() == R.id.search) {
            new Utils().activityIntent(filter, false, "recipes_category_filtered_activity", "search_activity", this);
            overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        }
        return super.onOptionsItemSelected(item);
    }
}
