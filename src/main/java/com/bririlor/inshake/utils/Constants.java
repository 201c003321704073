package com.bririlor.inshake.utils;

import com.bririlor.inshake.R;

import java.util.Arrays;
import java.util.List;

/**
 * Intent keys, the Wi-Fi network code and the image URIs (Universal Image Loader form) of each
 * category icon key.
 */
public class Constants {

    public static final String RECIPE_ID = "recipe_id";
    public static final String RECIPE_TIME_FINISHED = "recipe_time_finished";
    public static final String RECIPE_TIME_TEXT = "recipe_time_text";

    /** What NetworkConnection.haveNetworkConnection returns when Wi-Fi is up. */
    public static final int HAS_NETWORK_WIFI = 1;

    /** The category icon keys the server sends, in the order of the drawable lists below. */
    private static final List<String> KEYS = Arrays.asList("fruit", "milk", "green", "premium");

    /** Coloured icon of a category (category screen's button). */
    public static String getIconPathByKey(String key) {
        return uri(key, R.drawable.category_icon_fruit, R.drawable.category_icon_milk,
                R.drawable.category_icon_green, R.drawable.category_icon_premium);
    }

    /** White icon of a category, drawn over its card. */
    public static String getIconPathByKeyWhite(String key) {
        return uri(key, R.drawable.category_icon_white_fruit, R.drawable.category_icon_white_milk,
                R.drawable.category_icon_white_green, R.drawable.category_icon_white_premium);
    }

    /** Header image of a category's recipe list. */
    public static String getListImages(String key) {
        return uri(key, R.drawable.category_image_fruit, R.drawable.category_image_milk,
                R.drawable.category_image_green, R.drawable.category_image_premium);
    }

    /** Light background image of a category card, under the white icon. */
    public static String getListImagesWhite(String key) {
        return uri(key, R.drawable.category_image_white_fruit, R.drawable.category_image_white_milk,
                R.drawable.category_image_white_green, R.drawable.category_image_white_premium);
    }

    /** Returns the drawable URI at the key's index, or null for an unknown key. */
    private static String uri(String key, int... drawables) {
        int i = KEYS.indexOf(key);
        return i < 0 ? null : "drawable://" + drawables[i];
    }
}
