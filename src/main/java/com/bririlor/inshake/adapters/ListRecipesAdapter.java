/*
 * Fills each row of a recipe list from the Recipe at that position. It loads the recipe image
 * through Universal Image Loader and keeps that image at a 312:201 shape with a pre-draw listener.
 * It then sets the title, categories, time, drink type and bookmark count. The constructor loads
 * two asset fonts once, so every row built by getView reuses them instead of reading the assets
 * again.
 */
package com.bririlor.inshake.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.Utils;
import com.bririlor.inshake.views.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ListRecipesAdapter extends ArrayAdapter<Recipe> {
    /**
     * Rows are read by position from this list, the same list handed to ArrayAdapter.
     */
    private List<Recipe> recipes;
    private Context context;
    /**
     * Semi-bold face for the title, time, drink type and bookmark count.
     */
    private Typeface fontRSB;
    /**
     * Face used only for the category line.
     */
    private Typeface fontLT;

    public ListRecipesAdapter(Context context, List<Recipe> recipes)
    {
        super(context, R.layout.item_recipes, recipes);
        this.context = context;
        this.recipes = recipes;
        this.fontRSB = Typeface.createFromAsset(context.getAssets(), "raleway_semi_bold.ttf");
        this.fontLT = Typeface.createFromAsset(context.getAssets(), "lobster_two_regular.otf");

        Utils utils = new Utils();

        // Clears any color filter on the drawables Utils returns for the three drink-type icons
        // that getView sets on rows.
        utils.getIconDrawable(R.drawable.milkshake_icon, context).clearColorFilter();
        utils.getIconDrawable(R.drawable.juice_icon, context).clearColorFilter();
        utils.getIconDrawable(R.drawable.smoothie_icon, context).clearColorFilter();
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View contentView, ViewGroup Parent)
    {

        LayoutInflater inflater = LayoutInflater.from(context);

        // Each call inflates a new row with its own views and listener, and contentView is not
        // read. With a null parent, the root layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.item_recipes,null);

        TextView recipeTitle = (TextView) view.findViewById(R.id.item_recipe_title2);
        TextView recipeCategory = (TextView) view.findViewById(R.id.item_recipe_category2);
        TextView recipeTime = (TextView) view.findViewById(R.id.item_recipe_time2);
        TextView recipeType = (TextView) view.findViewById(R.id.item_recipe_type2);
        TextView recipeFavorites = (TextView) view.findViewById(R.id.item_recipe_favorite2);
        // Final so the pre-draw listener below can read it.
        final MyImageView recipeImage = (MyImageView) view.findViewById(R.id.image_item_recipe);

        // Keep the image at a 312:201 aspect ratio
        recipeImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw()
            {
                // Target height is width * 201 / 312 with integer division, e.g. width 624 gives
                // 402. The listener runs this check before every draw until a measured image has
                // that height, then removes itself, so it holds no row once the row is gone.
                // Returning true lets the draw go ahead. At 120 dpi the height is left to wrap
                // content instead.
                if (!(recipeImage.getHeight() == (recipeImage.getWidth() * 201) / 312)) {
                    if(context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        recipeImage.setLayoutParams(lp);
                    }else {
                        int heigthImage = (recipeImage.getWidth() * 201) / 312;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heigthImage);
                        recipeImage.setLayoutParams(lp);
                    }
                } else if (recipeImage.getWidth() > 0) {
                    recipeImage.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });

        ImageView iconRecipeType = (ImageView) view.findViewById(R.id.icon_item_recipe_type2);
        recipeImage.setRadius(new Utils().getPixelsScaleDensity(5, context), true);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Every state without a loaded bitmap (no URI, failed load, still loading) shows the fondo
        // drawable. RGB_565 stores two bytes per pixel instead of four, and EXACTLY scales the
        // decoded image to the view's target size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.fondo)
                .showImageOnFail(R.drawable.fondo)
                .showImageOnLoading(R.drawable.fondo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();

        // The URL comes from Recipe.getImage, and the memory and disk caches let a row that is
        // shown again skip a new download.
        imageLoader.displayImage(recipes.get(position).getImage(), recipeImage, options);
        // A null name leaves the layout's default title text and font.
        if(recipes.get(position).getName() != null) {
            recipeTitle.setText(recipes.get(position).getName());
            recipeTitle.setTypeface(fontRSB);
        }

        // Joins category names with a comma and space between them and a single space after the
        // last one. For example, Fruit and Cold give "Fruit, Cold ", one category Fruit gives
        // "Fruit ", and an empty list gives empty text.
        if(recipes.get(position).getCategoriesArray()!= null) {
            StringBuilder categories = new StringBuilder();
            for (int i = 0; i < recipes.get(position).getCategoriesArray().size(); i++) {
                if ( recipes.get(position).getCategoriesArray().size() > 1 && i < recipes.get(position).getCategoriesArray().size()-1) {
                    categories.append(recipes.get(position).getCategoriesArray().get(i).getName()).append(", ");
                } else {
                    categories.append(recipes.get(position).getCategoriesArray().get(i).getName()).append(" ");
                }
            }
            recipeCategory.setText(categories.toString());
            recipeCategory.setTypeface(fontLT);
        }

        // The time is shown as the bare number from getTime, with no unit added here.
        recipeTime.setText(String.valueOf(recipes.get(position).getTime()));
        recipeTime.setTypeface(fontRSB);

        // Tags 1, 2 and 3 pick milkshake, juice and smoothie. Any other tag leaves the icon and
        // type text as the layout has them, though the font below is still set.
        switch (recipes.get(position).getTag()) {
            case 1:
                iconRecipeType.setImageResource(R.drawable.milkshake_icon);
                recipeType.setText(context.getString(R.string.milkshake));
                break;
            case 2:
                iconRecipeType.setImageResource(R.drawable.juice_icon);
                recipeType.setText(context.getString(R.string.juice));

                break;
            case 3:
                iconRecipeType.setImageResource(R.drawable.smoothie_icon);
                recipeType.setText(context.getString(R.string.smoothie));

                break;
        }

        recipeType.setTypeface(fontRSB);
        // The count is the length of the bookmarks array, and a null array counts as 0.
        if(recipes.get(position).getBookmarks()!=null) {
            recipeFavorites.setText(String.valueOf(recipes.get(position).getBookmarks().length));
        }else {
            recipeFavorites.setText(String.valueOf(0));
        }
        recipeFavorites.setTypeface(fontRSB);

        return view;
    }
}
