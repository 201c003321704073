/*
 * Fills a grid of category tiles, building each one fresh on every getView call with a rounded
 * square background, a centered icon and a label. Three pre-draw listeners adjust layout just
 * before each frame: the background and its shadow are forced square, the icon is centered, and
 * the label is centered, padded down and given its typeface. The images depend on the user profile
 * read once in the constructor. Users whose role is not "user" get the category's own background
 * and a visible icon; everyone else gets the plain category background and no icon.
 */
package com.bririlor.inshake.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.Constants;
import com.bririlor.inshake.utils.Utils;
import com.bririlor.inshake.views.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * adapter for the categories grid
 * */

public class CategoriesGridAdapter extends ArrayAdapter<Category> {

    private Context context;
    private ArrayList<Category> categories;
    /**
     * Read once at construction and never replaced, so a role change needs a new adapter.
     */
    private User mUser;
    private Typeface fontRSB;

    public CategoriesGridAdapter(Context _context, ArrayList<Category> _categories){
        super(_context, R.layout.item_categories_grid, _categories);
        context = _context;
        categories = _categories;

        fontRSB = Typeface.createFromAsset(context.getAssets(), "raleway_semi_bold.ttf");

        UserController userController = new UserController();
        mUser = userController.getUserProfile();
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    public View getView(int posicion, View convertView, ViewGroup Parent){

        // The passed view is always replaced by a new inflation, so rows are never recycled and
        // each call attaches fresh listeners to fresh views.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_categories_grid, null);
        final MyImageView imageViewCategory = (MyImageView) convertView.findViewById(R.id.image_view_categories_grid);
        final MyImageView imageViewCategorySadow = (MyImageView) convertView.findViewById(R.id.image_view_sadow_categories_grid);
        final ImageView imageViewIconCategory = (ImageView) convertView.findViewById(R.id.image_view_icon_categories_grid);
        final TextView textViewCategory = (TextView) convertView.findViewById(R.id.text_view_categories_grid);

        // One radius for both image layers so the shadow outline matches the picture.
        float radius = new Utils().getPixelsScaleDensity(5, context);
        imageViewCategory.setRadius(radius, false);
        imageViewCategorySadow.setRadius(radius, false);

        ViewTreeObserver vtoImage = imageViewCategory.getViewTreeObserver();
        vtoImage.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Forces a square: a tile 300 px wide and 200 px tall gets height 300 on both
                // image and shadow, and the next pass sees equal sides and changes nothing.
                // Returning true lets the frame draw.
                if(imageViewCategory.getWidth() != imageViewCategory.getHeight()){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,imageViewCategory.getWidth());
                    imageViewCategory.setLayoutParams(params);
                    imageViewCategorySadow.setLayoutParams(params);
                }
                return true;
            }
        });

        ViewTreeObserver vtoIcon = imageViewIconCategory.getViewTreeObserver();
        vtoIcon.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // These params are rebuilt and set on every pre-draw pass, not only the first.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageViewIconCategory.setLayoutParams(params);
                return true;
            }
        });

        ViewTreeObserver vtoText = textViewCategory.getViewTreeObserver();
        vtoText.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The label sits in the centered box but is pushed down by a top padding derived
                // from 100 through Utils.getPixelsScaleDensity.
                textViewCategory.setPadding(0, (int) new Utils().getPixelsScaleDensity(100, context), 0, 0);
                textViewCategory.setLayoutParams(params);
                textViewCategory.setTypeface(fontRSB);
                return true;
            }
        });

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Background options: fondo2 covers loading, failure and an empty URI, whereas the icon
        // options below show nothing in those cases.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.fondo2)
                .showImageOnFail(R.drawable.fondo2)
                .showImageOnLoading(R.drawable.fondo2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();
        DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .showImageOnLoading(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();

        String uri;
        String uri2 = null;

        // A category without an icon key gets no image loads, and its views show only what the
        // layout inflates.
        if(categories.get(posicion).getIcon() != null) {
            String icon = categories.get(posicion).getIcon();

            if(mUser!=null && !mUser.getRole().equalsIgnoreCase("user")){
                uri = Constants.getListImagesWhite(icon);
                uri2 = Constants.getIconPathByKeyWhite(icon);
            } else {
                uri = "drawable://" + R.drawable.category_background;
                // The icon URI is still resolved and loaded for these users even though the icon
                // view is hidden just below.
                uri2 = Constants.getIconPathByKeyWhite(icon);
            }
            imageLoader.displayImage(uri, imageViewCategory, options);
            imageLoader.displayImage(uri2, imageViewIconCategory, options2);

            if(mUser!=null && !mUser.getRole().equalsIgnoreCase("user")){
                imageViewIconCategory.setVisibility(View.VISIBLE);
            } else {
                imageViewIconCategory.setVisibility(View.GONE);
            }

        }

        return convertView;

    }



}
