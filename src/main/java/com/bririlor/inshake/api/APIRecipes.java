/*
 * Retrofit endpoints that fetch the whole recipe list and the category list from the recipes and
 * categories paths.
 */
package com.bririlor.inshake.api;

import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Recipe;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;

public interface APIRecipes {
    @GET("recipes")
    Call<List<Recipe>> getRecipes();

    @GET("categories")
    Call<List<Category>> getCategories();
}
