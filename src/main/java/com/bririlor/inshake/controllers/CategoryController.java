/*
 * Keeps the local category table in step with the server and reads categories back for recipes.
 * refreshCategories enqueues the categories request. On success, saveCategories runs on a
 * background thread, clears the table and inserts the response, then posts OnCategoriesIsRefreshed
 * from the UI thread. An HTTP error or a network failure posts the plain string "error" instead.
 * Each DAO call catches SQLException and logs it, so these methods return null or nothing rather
 * than throwing.
 */
package com.bririlor.inshake.controllers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.bririlor.inshake.api.RetrofitProvider;
import com.bririlor.inshake.database.DatabaseManager;
import com.bririlor.inshake.events.OnCategoriesIsRefreshed;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.DebugUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.Response;

@EBean
public class CategoryController extends BaseController{

  /**
   * ORMLite DAO keyed by the String id, taken from DatabaseManager.getHelper() when the controller
   * is built.
   */
  private Dao<Category,String> categoryDao;

  public CategoryController(){
    this.categoryDao = DatabaseManager.getHelper().getCategoryDao();
  }

  public void deleteAllCategories(){
    try {
      // Deletes every row but keeps the table, so later inserts need no schema step.
      TableUtils.clearTable(DatabaseManager.getHelper().getConnectionSource(), Category.class);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
  }

  public void createOrUpdateCategory(Category category){
    try {
      // createOrUpdate inserts when no row has this id and updates the existing row otherwise.
      this.categoryDao.createOrUpdate(category);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
  }

  public ArrayList<Category> getAllCategories(){
    ArrayList<Category> list = null;
    try {
      // On SQLException this returns null, not an empty list, so callers have to check for null.
      list = new ArrayList<>(this.categoryDao.queryForAll());
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
    return list;
  }

  /**
   * Each category is saved by its own call, so a row that fails is logged and the remaining rows
   * are still written.
   */
  public void createAllCategories(List<Category> categories) {
    for (Category cat : categories){
      createOrUpdateCategory(cat);
    }
  }

  public Category getCategoryById(String _id){
    Category category = null;
    try {
      // Returns null both when no row has this id and when the query fails.
      category = categoryDao.queryForId(_id);
    } catch (SQLException e) {
      DebugUtil.log(e);
    }
    return category;
  };

  /**
   * The Background annotation moves this work off the main thread. Because the table is cleared
   * before inserting, categories missing from the response are dropped rather than kept.
   */
  @Background
  void saveCategories(List<Category> response,Context context) {
    deleteAllCategories();
    createAllCategories(response);
    onCategoriesIsRefreshed();
  }

  /**
   * Posting from the main thread means subscribers using EventBus's default delivery receive the
   * event on that thread.
   */
  @UiThread
  void onCategoriesIsRefreshed(){
    post(new OnCategoriesIsRefreshed());
  }
  
  public void refreshCategories(final Context context){
    DebugUtil.log("refreshCategories");
    RetrofitProvider retrofitProvider = new RetrofitProvider(context);

    // Retrofit calls onResponse for any HTTP reply, so non-2xx codes reach the else branch.
    // onFailure covers requests that got no reply.
    retrofitProvider.getAPIRecipes().getCategories().enqueue(new Callback<List<Category>>() {
      @Override
      public void onResponse(Response<List<Category>> response) {
        DebugUtil.log("refreshCategories - response");
        if (response.isSuccess()) {
          DebugUtil.log("refreshCategories - response - success");
          // The refresh event is posted only after this background save has finished.
          saveCategories(response.body(),context);
        } else {
          DebugUtil.log("refreshCategories - response - fail : "+ response.code());
          //error
          post("error");
        }
      }

      @Override
      public void onFailure(Throwable t) {
        DebugUtil.log("refreshCategories - onFailure");
        // Network failures post the same plain string as HTTP errors, so subscribers cannot tell
        // the two apart by the payload.
        post("error");
      }


    });
  }
  
  /**
   * Fills the recipe's categories from local rows only when ids exist and the list is still empty,
   * so a second call adds nothing. Ids with no stored category are skipped: ids {"a","b"} with
   * only "a" stored leave one category in the list.
   */
  public void refreshCategoriesInRecipe(Recipe recipe){

  if (recipe.getCategoriesIds() != null && recipe.getCategories().size() == 0) {
    for (int i = 0; i < recipe.getCategoriesIds().length ; i++) {
      Category category = getCategoryById(recipe.getCategoriesIds()[i]);
      if (category != null) {
        recipe.getCategories().add(category);
      }
    }
  }
  }

}
