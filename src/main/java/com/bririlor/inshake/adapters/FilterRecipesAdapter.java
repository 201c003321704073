/*
 * Renders recipes as striped list rows with a loaded photo, the recipe name, a subtitle of
 * comma-joined category names and a leading icon chosen by the recipe's tag. The typefaces, a
 * black color filter and a Utils helper are built once in the constructor. getView inflates a new
 * row each time and reads everything from the recipe at that position.
 */
package com.bririlor.inshake.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FilterRecipesAdapter extends ArrayAdapter<Recipe> {

    private Context context;
    private Typeface fontRSB;
    private Typeface fontCR;
    private List<Recipe> recipes;
    private ColorFilter colorFilter;
    private Utils utils;

    public FilterRecipesAdapter(Context _context, List<Recipe> _recipes){
        super(_context, R.layout.item_recipe_filter, _recipes);
        context = _context;
        recipes = _recipes;

        fontRSB = Typeface.createFromAsset(context.getAssets(), "raleway_semi_bold.ttf");
        fontCR = Typeface.createFromAsset(context.getAssets(), "cookie_regular.ttf");

        // LightingColorFilter multiplies each RGB channel by the first color and adds the second;
        // with both black, every pixel becomes black and alpha is kept.
        colorFilter = new LightingColorFilter(Color.BLACK, Color.BLACK);

        utils = new Utils();
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    public View getView(int posicion, View convertView, ViewGroup parent){

        // A new row on every call, so nothing from a previous recipe carries over, such as an old
        // tag icon or subtitle.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_recipe_filter, null);

        LinearLayout linearLayoutCont = (LinearLayout) convertView.findViewById(R.id.container_item_recipe_filter);
        ImageView imageViewRecipe = (ImageView) convertView.findViewById(R.id.image_view_item_recipe_filter);
        TextView textViewName = (TextView) convertView.findViewById(R.id.text_view_name_item_recipe_filter);
        TextView textViewSub = (TextView) convertView.findViewById(R.id.text_view_sub_recipes_filter);

        // Even positions count as odd rows because the first row is index 0: rows 0 and 2 get
        // oddItemColor, row 1 gets evenItemColor.
        if(posicion % 2 == 0){
            linearLayoutCont.setBackgroundColor(ContextCompat.getColor(context, R.color.oddItemColor));
        } else {
            linearLayoutCont.setBackgroundColor(ContextCompat.getColor(context, R.color.evenItemColor));
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Options are built on each call. Images are cached in memory only, and fondo2 fills in
        // while loading, on failure and when the image URI is null or empty.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.fondo2)
                .showImageOnFail(R.drawable.fondo2)
                .showImageOnLoading(R.drawable.fondo2)
                .build();

        imageLoader.displayImage(recipes.get(posicion).getImage(), imageViewRecipe, options);

        textViewName.setText(recipes.get(posicion).getName());

        //categories
        if(recipes.get(posicion).getCategoriesArray()!=null){
            // Names are joined with ", " and the last one gets a trailing space: [Mango, Kiwi]
            // gives "Mango, Kiwi " and [Mango] gives "Mango ". An empty list gives "" but still
            // sets the typeface.
            StringBuilder categories = new StringBuilder();
            for(int i = 0; i < recipes.get(posicion).getCategoriesArray().size(); i++){
                if(recipes.get(posicion).getCategoriesArray().size() > 1){
                    if(i < recipes.get(posicion).getCategoriesArray().size() - 1){
                        categories.append(recipes.get(posicion).getCategoriesArray().get(i).getName()).append(", ");
                    } else {
                        categories.append(recipes.get(posicion).getCategoriesArray().get(i).getName()).append(" ");
                    }
                } else {
                    categories.append(recipes.get(posicion).getCategoriesArray().get(i).getName()).append(" ");
                }
            }
            textViewSub.setText(categories.toString());
            textViewSub.setTypeface(fontCR);
        }

        // Runs whether or not categories exist; with a null array the subtitle keeps its inflated
        // text and typeface but can still receive a tag icon.
        textViewName.setTypeface(fontRSB);

        // Tags 1, 2 and 3 pick the milkshake, juice and smoothie icons for the subtitle; any other
        // tag leaves it without an icon.
        switch (recipes.get(posicion).getTag()){
            case 1:
                Drawable myIconMilk = utils.getIconDrawable(R.drawable.milkshake_icon, context);
                assert myIconMilk != null;
                myIconMilk.setColorFilter(colorFilter);
                // The icon is set by resource id on the left, with no top, right or bottom
                // drawable.
                textViewSub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.milkshake_icon, 0, 0, 0);
                break;
            case 2:
                Drawable myIconJuice = utils.getIconDrawable(R.drawable.juice_icon, context);
                assert myIconJuice != null;
                myIconJuice.setColorFilter(colorFilter);
                textViewSub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.juice_icon, 0, 0, 0);
                break;
            case 3:
                Drawable myIconSmothie = utils.getIconDrawable(R.drawable.smoothie_icon, context);
                assert myIconSmothie != null;
                myIconSmothie.setColorFilter(colorFilter);
                textViewSub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.smoothie_icon, 0, 0, 0);
                break;
        }

        return convertView;

    }


}
