/*
 * Keeps a local copy of recipes in an ORMLite database and answers the app's recipe queries from
 * it. refreshRecipes fetches the list through Retrofit. On success, saveRecipesInBackground runs
 * off the UI thread and replaces every stored recipe along with its comments, directions and
 * ingredients. onRecipesIsSaved then posts an OnRecipesIsRefreshed event on the UI thread. Readers
 * load recipes through the recipe DAO and refresh each recipe's categories through the category
 * controller before returning them. Bookmarks link the logged-in user profile and recipes in both
 * directions, and each side is saved separately.
 */
package com.bririlor.inshake.controllers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.bririlor.inshake.api.RetrofitProvider;
import com.bririlor.inshake.database.DatabaseManager;
import com.bririlor.inshake.events.OnRecipesIsRefreshed;
import com.bririlor.inshake.events.recipe.OnRecipesIsLoadedFromDatabase;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Comment;
import com.bririlor.inshake.models.Direction;
import com.bririlor.inshake.models.Ingredient;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.DebugUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

@EBean
public class RecipeController extends BaseController {

    @RootContext
    Context context;

    /**
     * Recipe table access keyed by String, so queryForId and the "id" column filters below all
     * take recipe ids as text.
     */
    private Dao<Recipe, String> recipeDao;
    private UserController mUserController;
    private CommentController mCommentController;
    private CategoryController mCategoryController;
    private DirectionController mDirectionController;
    private IngredientController mIngredientController;

    /**
     * DatabaseManager.getHelper() must already return a helper when this bean is built, since the
     * constructor reads the recipe DAO from it. The helper controllers are created with new, so
     * each is this controller's own instance.
     */
    public RecipeController() {
        this.recipeDao = DatabaseManager.getHelper().getRecipeDao();
        mUserController = new UserController();
        mCommentController = new CommentController();
        mCategoryController = new CategoryController();
        mDirectionController = new DirectionController();
        mIngredientController = new IngredientController();
    }

    /**
     * Replaces the stored set rather than merging. Because the tables are cleared first, a recipe
     * missing from the new list is gone afterwards, and every listed one is written fresh with its
     * children. An empty list leaves the recipe, comment, direction and ingredient tables empty.
     */
    public void saveRecipes(List<Recipe> recipes) {
        deleteAllRecipes();
        createOrUpdateAllRecipes(recipes);
    }

    /**
     * Runs saveRecipes on a background thread and only then announces completion, so listeners of
     * the refresh event find the saved data when they query.
     */
    @Background
    void saveRecipesInBackground(List<Recipe> recipes) {
        saveRecipes(recipes);
        onRecipesIsSaved();
    }

    /**
     * Posted from the UI thread, so subscribers can touch views directly.
     */
    @UiThread
    void onRecipesIsSaved() {
        post(new OnRecipesIsRefreshed());
    }

    /**
     * The request runs asynchronously, so this method returns before any data is saved. Success
     * hands the body to the background save. A non-success HTTP status and a transport failure
     * both post the plain string "error" instead of an event object.
     */
    public void refreshRecipes(Context context) {
        RetrofitProvider retrofitProvider = new RetrofitProvider(context);
        Call<List<Recipe>> call = retrofitProvider.getAPIRecipes().getRecipes();
        call.enqueue(new Callback<List<Recipe>>() {
            @Override
            public void onResponse(Response<List<Recipe>> response) {
                if (response.isSuccess()) {
                    saveRecipesInBackground(response.body());
                } else {
                    post("error");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                post("error");
            }
        });
    }

    //region CRUD Recipe
    public void deleteAllRecipes() {
        // Children are cleared along with recipes so no comment, direction or ingredient outlives
        // the recipe it belonged to; categories are not cleared. The first SQLException stops the
        // remaining steps and is only logged, so a caller cannot tell a partial clear from a full
        // one.
        try {
            TableUtils.clearTable(DatabaseManager.getHelper().getConnectionSource(), Recipe.class);
            TableUtils.clearTable(DatabaseManager.getHelper().getConnectionSource(), Comment.class);
            TableUtils.clearTable(DatabaseManager.getHelper().getConnectionSource(), Direction.class);
            TableUtils.clearTable(DatabaseManager.getHelper().getConnectionSource(), Ingredient.class);
            mUserController.deleteAllUsersWithoutUserProfile();
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
    }

    public void createOrUpdateRecipe(Recipe recipe) {
        // Category ids are updated before the write so the stored row carries them. Children are
        // saved after the recipe row, and each receives the recipe to link to. If the recipe write
        // throws, none of them is saved.
        try {
            recipe.updateCategoriesIds();
            recipeDao.createOrUpdate(recipe);
            mCommentController.createOrUpdateAllComments(recipe.getComments(), recipe);
            mDirectionController.createAllDirection(recipe.getDirections(), recipe);
            mIngredientController.createAllIngredient(recipe.getIngredients(), recipe);
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
    }

    /**
     * Only the recipe row is re-saved. The comment is added to the in-memory collection but is not
     * written through the comment controller here. A recipe whose comment collection is null is
     * saved unchanged.
     */
    public void addCommentToRecipe(String _idRecipe, Comment comment) {
        try {
            Recipe recipe = recipeDao.queryForId(_idRecipe);
            if (recipe.getComments() != null) {
                recipe.getComments().add(comment);
            }
            recipeDao.createOrUpdate(recipe);
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
    }

    /**
     * Both lookups run first. The comment leaves the recipe's collection only when both were
     * found. It is then deleted through the comment controller, and the recipe row is saved again.
     */
    public void deleteCommentToRecipe(String _idRecipe, String _idComment) {
        try {
            Comment comment = mCommentController.getCommentById(_idComment);
            Recipe recipe = recipeDao.queryForId(_idRecipe);
            if (recipe != null && comment != null) {
                recipe.getComments().remove(comment);
            }
            mCommentController.deleteComment(comment);
            recipeDao.createOrUpdate(recipe);
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
    }

    /**
     * Returns null, not an empty list, when the query fails, so callers must check for it.
     */
    public List<Recipe> getAllRecipes() {
        try {
            List<Recipe> recipes = recipeDao.queryForAll();
            for (Recipe recipe : recipes) {
                mCategoryController.refreshCategoriesInRecipe(recipe);
            }
            return recipes;
        } catch (SQLException e) {
            DebugUtil.log(e);
            return null;
        }
    }

    /**
     * A failed count is reported as empty, the same answer as a table with zero rows.
     */
    public boolean recipesIsEmpty() {
        try {
            return recipeDao.countOf() == 0;
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
        return true;
    }

    /**
     * Same load as getAllRecipes, but on a background thread, with the result delivered through
     * the bus as OnRecipesIsLoadedFromDatabase. A failure posts the string "error" on the same
     * bus. Unlike the save path, the event is posted from the background thread itself.
     */
    @Background
    public void getAllRecipesInBackground() {
        try {
            List<Recipe> recipes = recipeDao.queryForAll();
            for (Recipe itemRecipe : recipes) {
                mCategoryController.refreshCategoriesInRecipe(itemRecipe);
            }
            BusProvider.getInstance().post(new OnRecipesIsLoadedFromDatabase(recipes));
        } catch (SQLException e) {
            DebugUtil.log(e);
            BusProvider.getInstance().post("error");
        }
    }

    /**
     * Each recipe is saved on its own, so a failing one is logged and the loop continues with the
     * next.
     */
    public void createOrUpdateAllRecipes(List<Recipe> recipes) {
        for (Recipe recipe : recipes) {
            createOrUpdateRecipe(recipe);
        }
    }

    /**
     * Null when no row has this id or the query fails; categories are refreshed only for a found
     * recipe.
     */
    public Recipe getRecipeById(String _id) {
        try {
            Recipe recipe = recipeDao.queryForId(_id);
            if (recipe != null) {
                mCategoryController.refreshCategoriesInRecipe(recipe);
            }
            return recipe;
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
        return null;
    }
    //endregion

    public void addBookmarkToRecipe(String _idRecipe) {
        // Links both sides: the user id goes onto the recipe and the recipe id onto the profile.
        // Nothing is deduplicated, so a second call adds a second copy. Example: 2 recipe
        // bookmarks become a 3-slot copy with the user id at index 2. Without a profile or a stored
        // recipe nothing changes; a recipe without a bookmark array starts an empty one.
        Recipe recipe = getRecipeById(_idRecipe);
        User user = mUserController.getUserProfile();
        // A profile whose bookmark array is null also leaves both sides unchanged, whereas a
        // recipe's null array is replaced with an empty one.
        if (recipe != null && user != null && user.getBookmarks() != null) {
            if (recipe.getBookmarks() == null) recipe.setBookmarks(new String[0]);
            String[] arrayBookmarkRecipe = Arrays.copyOf(recipe.getBookmarks(), recipe.getBookmarks().length + 1);
            arrayBookmarkRecipe[recipe.getBookmarks().length] = user.getId();
            recipe.setBookmarks(arrayBookmarkRecipe);
            // Saving through createOrUpdateRecipe also rewrites the recipe's comments, directions
            // and ingredients.
            createOrUpdateRecipe(recipe);

            String[] arrayBookmarkUser = Arrays.copyOf(user.getBookmarks(), user.getBookmarks().length + 1);
            arrayBookmarkUser[user.getBookmarks().length] = recipe.getId();
            user.setBookmarks(arrayBookmarkUser);
            // Saving as the profile deletes the current profile row first, then writes this user
            // back as logged in.
            mUserController.createOrUpdateUserProfile(user);
        }
    }

    public void deleteBookmarkToRecipe(String _idRecipe) {
        // Rebuilds both arrays without every matching id and without null slots. Example: ["a",
        // null, "u1", "b"] for user "u1" becomes ["a", "b"]. Without a profile or a stored recipe
        // nothing changes; a missing array counts as empty.
        Recipe recipe = getRecipeById(_idRecipe);
        User user = mUserController.getUserProfile();
        if (recipe == null || user == null) return;
        if (recipe.getBookmarks() == null) recipe.setBookmarks(new String[0]);
        if (user.getBookmarks() == null) user.setBookmarks(new String[0]);

        List<String> tempArrayBookmarkRecipe = new ArrayList<>();
        for (int i = 0; i < recipe.getBookmarks().length; i++) {
            if (recipe.getBookmarks()[i] != null && !recipe.getBookmarks()[i].equals(user.getId())) {
                tempArrayBookmarkRecipe.add(recipe.getBookmarks()[i]);
            }
        }
        recipe.setBookmarks(tempArrayBookmarkRecipe.toArray(new String[0]));
        // A failing recipe save is only logged inside createOrUpdateRecipe, so the user side below
        // is still rebuilt and saved.
        createOrUpdateRecipe(recipe);

        List<String> tempArrayBookmarkUser = new ArrayList<>();
        for (int i = 0; i < user.getBookmarks().length; i++) {
            if (user.getBookmarks()[i] != null && !user.getBookmarks()[i].equals(recipe.getId())) {
                tempArrayBookmarkUser.add(user.getBookmarks()[i]);
            }
        }
        user.setBookmarks(tempArrayBookmarkUser.toArray(new String[0]));
        mUserController.createOrUpdateUserProfile(user);
    }

    /**
     * Name matching uses SQL LIKE with the term wrapped in %, so it matches anywhere in the name,
     * and any % or _ in the term acts as a wildcard. A null term becomes the text "null" through
     * string concatenation. A null typeFilter searches all recipes, "favorites" limits the search
     * to the profile's bookmarks, and any other value is taken as a category id. Returns null when
     * a query fails.
     */
    public List<Recipe> getRecipesByName(String term, String typeFilter) {
        try {
            List<Recipe> recipes = new ArrayList<>();
            if (typeFilter == null) {
                recipes = recipeDao.queryBuilder().where().like("name", "%" + term + "%").query();
            } else {
                switch (typeFilter) {
                    case "favorites":
                        User user = mUserController.getUserProfile();
                        if (user == null || user.getBookmarks() == null) break; // no favourites, so no matches
                        recipes = recipeDao.queryBuilder().where().like("name", "%" + term + "%")
                                .and().in("id", user.getBookmarks()).query();
                        break;
                    default:
                        // The category is looked up by id first. An unknown id gives an empty
                        // list, which makes filterByCategory return no recipes. Name matching runs
                        // in SQL, while the category check happens in memory against each recipe's
                        // category id array.
                        QueryBuilder<Category, String> categoryQueryBuilder = DatabaseManager.getHelper().getCategoryDao().queryBuilder();
                        categoryQueryBuilder.where().eq("id", typeFilter);
                        List<Category> categories = categoryQueryBuilder.query();

                        QueryBuilder<Recipe, String> recipeQueryBuilder = recipeDao.queryBuilder();
                        recipeQueryBuilder.where().like("name", "%" + term + "%");
                        List<Recipe> resultByName = recipeQueryBuilder.query();

                        recipes = filterByCategory(resultByName, categories);
                        break;
                }
            }

            // Categories are refreshed for every returned recipe, whichever branch produced it.
            for (Recipe recipe : recipes) {
                mCategoryController.refreshCategoriesInRecipe(recipe);
            }
            return recipes;
        } catch (SQLException e) {
            DebugUtil.log(e);
            return null;
        }
    }

    /**
     * True only if the profile's bookmark array holds this recipe id. Null slots never match, and
     * no profile or no array gives false.
     */
    public boolean compareBookmarkOfUserProfile(String _idRecipe) {
        User user = mUserController.getUserProfile();
        if (user != null && user.getBookmarks() != null) {
            for (String idRecipe : user.getBookmarks()) {
                if (_idRecipe.equals(idRecipe)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Keeps each recipe whose category id array contains _id, at most once thanks to the break.
     * Recipes with a null array are skipped, and kept ones get their categories refreshed.
     */
    private List<Recipe> filterByCategory(List<Recipe> recipes, String _id) {
        List<Recipe> filtered = new ArrayList<>();
        for (Recipe recipe : recipes) {
            if (recipe.getCategoriesIds() != null) {
                for (int i = 0; i < recipe.getCategoriesIds().length; i++) {
                    if (recipe.getCategoriesIds()[i].equals(_id)) {
                        mCategoryController.refreshCategoriesInRecipe(recipe);
                        filtered.add(recipe);
                        break;
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * A recipe is kept once if any of its ids matches any given category. matched ends the outer
     * loop after the first match so the recipe is not added again. Recipes with null category ids
     * are dropped.
     */
    private List<Recipe> filterByCategory(List<Recipe> recipes, List<Category> categories) {
        List<Recipe> filtered = new ArrayList<>();
        for (Recipe recipe : recipes) {
            if (recipe.getCategoriesIds() == null) continue;
            for (int i = 0; i < recipe.getCategoriesIds().length; i++) {
                boolean matched = false;
                for (Category category : categories) {
                    if (recipe.getCategoriesIds()[i].equals(category.getId())) {
                        mCategoryController.refreshCategoriesInRecipe(recipe);
                        filtered.add(recipe);
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * Loads every recipe and filters in memory rather than in SQL; returns null when the load
     * fails.
     */
    public List<Recipe> getRecipesByCategoryId(String _id) {
        try {
            List<Recipe> recipes = recipeDao.queryForAll();
            return filterByCategory(recipes, _id);
        } catch (SQLException e) {
            DebugUtil.log(e);
            return null;
        }
    }

    /**
     * Unlike most readers here it never returns null: no profile, no array, an empty array or any
     * exception gives an empty list.
     */
    public List<Recipe> getRecipesByBookmarkUser() {
        try {
            User user = mUserController.getUserProfile();
            // Returning early also keeps an empty array out of the in clause.
            if (user == null || user.getBookmarks() == null || user.getBookmarks().length <= 0) {
                return new ArrayList<>();
            }

            QueryBuilder<Recipe, String> recipeQueryBuilder = recipeDao.queryBuilder();
            List<Recipe> recipes = recipeQueryBuilder.where().in("id", user.getBookmarks()).query();

            for (Recipe recipe : recipes) {
                mCategoryController.refreshCategoriesInRecipe(recipe);
            }
            return recipes;
        } catch (SQLException e) {
            DebugUtil.log(e);
            return new ArrayList<>();
        } catch (Exception e) {
            DebugUtil.log(e);
            return new ArrayList<>();
        }
    }

    /**
     * Sorts by the id string, descending for "recently" and ascending for "oldest". Any other key,
     * and no profile or no bookmarks, returns an empty list; an SQLException returns null.
     */
    public List<Recipe> getRecipesByBookmarkUserOrdered(String keyOrder) {
        try {
            List<Recipe> recipes = new ArrayList<>();
            User user = mUserController.getUserProfile();
            if (user == null || user.getBookmarks() == null) return recipes;
            QueryBuilder<Recipe, String> recipeQueryBuilder = recipeDao.queryBuilder();
            recipeQueryBuilder.where().in("id", user.getBookmarks());

            // keyOrder must not be null, because the string switch then throws
            // NullPointerException and only SQLException is caught here. The where clause set
            // above stays on the builder, so orderBy only adds sorting. Ids compare as text, so
            // ascending order puts "r10" before "r9".
            switch (keyOrder) {
                case "get_recipes_order_recently":
                    recipes = recipeQueryBuilder.orderBy("id", false).query();
                    break;
                case "get_recipes_order_oldest":
                    recipes = recipeQueryBuilder.orderBy("id", true).query();
                    break;
            }

            for (Recipe recipe : recipes) {
                mCategoryController.refreshCategoriesInRecipe(recipe);
            }
            return recipes;
        } catch (SQLException e) {
            DebugUtil.log(e);
        }
        return null;
    }
}
