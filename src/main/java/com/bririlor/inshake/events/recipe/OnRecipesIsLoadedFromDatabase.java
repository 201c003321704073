/*
 * Event carrying a list of Recipe objects in a public mutable field, set at construction.
 */
package com.bririlor.inshake.events.recipe;

import com.bririlor.inshake.models.Recipe;

import java.util.List;

public class OnRecipesIsLoadedFromDatabase {
    public List<Recipe> recipes;

    public OnRecipesIsLoadedFromDatabase(List<Recipe> recipes) {
        this.recipes = recipes;
    }
}
