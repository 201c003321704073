/*
 * Persists recipe ingredients in the local database and reads them back by id. createAllIngredient
 * sets the owning recipe on each ingredient, then upserts it. SQLException is logged rather than
 * thrown, and a failed lookup returns null.
 */
package com.bririlor.inshake.controllers;

import com.j256.ormlite.dao.Dao;
import com.bririlor.inshake.database.DatabaseManager;
import com.bririlor.inshake.models.Ingredient;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.DebugUtil;

import java.sql.SQLException;
import java.util.Collection;

public class IngredientController {

  private Dao<Ingredient,String> ingredientDao;

  public IngredientController(){
    this.ingredientDao = DatabaseManager.getHelper().getIngredientDao();
  }

  public void createOrUpdateIngredient(Ingredient ingredient){
    try {
      // Inserts a new row, or updates the row that has the same id.
      this.ingredientDao.createOrUpdate(ingredient);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
  }

  public void createAllIngredient(Collection<Ingredient> ingredients, Recipe recipe){
    // Null input saves nothing. If one ingredient fails, the error is logged and the loop
    // continues with the next.
    if (ingredients != null) {
      for ( Ingredient ingredient : ingredients){
        ingredient.setRecipe(recipe);
        createOrUpdateIngredient(ingredient);
      }
    }
  }

  public Ingredient getIngredientById(String _id){
    Ingredient ingredient = null;
    try {
      // Also yields null when no ingredient has this id.
      ingredient = ingredientDao.queryForId(_id);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
    return ingredient;
  }
}
