/*
 * Runs the recipe, user and category controllers against the real database under Robolectric.
 * setUp seeds two categories, three recipes and a logged-in profile u1 before each test. Each test
 * then drives bookmarks, searches and reads through the controllers and checks what comes back.
 * Records are built from single-quoted JSON, which Gson's lenient parsing accepts.
 */
package com.bririlor.inshake.controllers;

import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Comment;
import com.bririlor.inshake.models.Ingredient;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.models.User;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, through the controllers and the real database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * One Gson instance serves every fixture and holds no per-test state.
     */
    private static final Gson GSON = new Gson();
    private RecipeController recipes;
    private UserController users;

    /**
     * Runs before each test, so every test starts with r1 and r3 in category c1, r2 in c2, and
     * profile u1 with no bookmarks.
     */
    @Before
    public void setUp() {
        recipes = new RecipeController();
        users = new UserController();
        CategoryController categories = new CategoryController();
        categories.createOrUpdateCategory(GSON.fromJson("{'_id':'c1','name':'Classic','icon':'classic'}", Category.class));
        categories.createOrUpdateCategory(GSON.fromJson("{'_id':'c2','name':'Tropical','icon':'tropical'}", Category.class));
        recipes.createOrUpdateRecipe(recipe("r1", "Mojito", "c1"));
        recipes.createOrUpdateRecipe(recipe("r2", "Pina Colada", "c2"));
        recipes.createOrUpdateRecipe(recipe("r3", "Old Fashioned", "c1"));
        users.createOrUpdateUserProfile(user("u1"));
    }

    /**
     * The children's ids derive from the recipe id: for "r1" the comment is "r1m", the direction
     * "r1d", the ingredient "r1i" and the comment author "ar1". The id, name and category are
     * spliced in unescaped, so none may contain a single quote.
     */
    private static Recipe recipe(String id, String name, String category) {
        return GSON.fromJson("{'_id':'" + id + "','name':'" + name + "','bookmarks':[],"
                + "'categories':[{'_id':'" + category + "'}],"
                + "'comments':[{'_id':'" + id + "m','body':'Great','rating':4,'author':{'_id':'a" + id + "','displayName':'Ann'}}],"
                + "'directions':[{'_id':'" + id + "d','position':1,'description':'Shake'}],"
                + "'ingredients':[{'_id':'" + id + "i','description':'Ice'}]}", Recipe.class);
    }

    private static User user(String id) {
        return GSON.fromJson("{'_id':'" + id + "','role':'user','bookmarks':[]}", User.class);
    }

    /**
     * Keeps list order, so assertions on names check order as well as content.
     */
    private static List<String> names(List<Recipe> list) {
        List<String> names = new ArrayList<>();
        for (Recipe recipe : list) names.add(recipe.getName());
        return names;
    }

    /**
     * Saving u2 as the profile replaces u1 as the profile. deleteAllUsersWithoutUserProfile then
     * removes u1 but keeps u2.
     */
    @Test
    public void theLoggedInProfileStaysTheOneSuchRow() {
        users.createOrUpdateUserProfile(user("u2"));
        users.createOrUpdateUser(user("u2"));
        assertEquals("u2", users.getUserProfile().getId());

        users.deleteAllUsersWithoutUserProfile();
        assertNull(users.getUserById("u1"));
        assertEquals("u2", users.getUserProfile().getId());
    }

    /**
     * Both sides are written: the recipe's bookmarks gain the profile id, and the profile's
     * bookmarks gain the recipe id.
     */
    @Test
    public void aBookmarkIsAddedToAndRemovedFromBothSides() {
        recipes.addBookmarkToRecipe("r1");
        assertArrayEquals(new String[]{"u1"}, recipes.getRecipeById("r1").getBookmarks());
        assertArrayEquals(new String[]{"r1"}, users.getUserProfile().getBookmarks());
        assertTrue(recipes.compareBookmarkOfUserProfile("r1"));

        recipes.deleteBookmarkToRecipe("r1");
        assertEquals(0, recipes.getRecipeById("r1").getBookmarks().length);
        assertEquals(0, users.getUserProfile().getBookmarks().length);
        assertFalse(recipes.compareBookmarkOfUserProfile("r1"));
    }

    /**
     * Matching is by substring and ignores case ("moj" finds "Mojito"). The second argument
     * narrows the search to bookmarks with "favorites", to a category by its id, or not at all
     * with null. With "o" in favourites, only Old Fashioned comes back, although Mojito also
     * contains "o", because only r3 is bookmarked.
     */
    @Test
    public void searchByNameWithinFavouritesAndWithinACategory() {
        recipes.addBookmarkToRecipe("r3");
        assertEquals(List.of("Mojito"), names(recipes.getRecipesByName("moj", null)));
        assertEquals(List.of("Old Fashioned"), names(recipes.getRecipesByName("o", "favorites")));
        assertEquals(List.of("Pina Colada"), names(recipes.getRecipesByName("a", "c2")));
        assertTrue(recipes.getRecipesByName("zzz", null).isEmpty());
    }

    /**
     * r3 is bookmarked before r1, so "recently" lists Old Fashioned first and "oldest" lists
     * Mojito first.
     */
    @Test
    public void favouritesInBothOrders() {
        recipes.addBookmarkToRecipe("r3");
        recipes.addBookmarkToRecipe("r1");
        assertEquals(List.of("Old Fashioned", "Mojito"), names(recipes.getRecipesByBookmarkUserOrdered("get_recipes_order_recently")));
        assertEquals(List.of("Mojito", "Old Fashioned"), names(recipes.getRecipesByBookmarkUserOrdered("get_recipes_order_oldest")));
        assertEquals(2, recipes.getRecipesByBookmarkUser().size());
    }

    /**
     * The recipe JSON gave only the category id, yet the name read back is "Tropical", taken from
     * the saved category.
     */
    @Test
    public void aSavedRecipeReadsBackWithItsPartsAndCategories() {
        Recipe recipe = recipes.getRecipeById("r2");
        assertEquals("Tropical", recipe.getCategories().get(0).getName());
        Comment comment = recipe.getCommetsArray().get(0);
        assertEquals("Ann", comment.getAuthor().getDisplayName());
        assertEquals(4, comment.getRating());
        assertEquals("Shake", recipe.getDirectionsArray().get(0).getDescription());
        assertEquals("Ice", recipe.getIngredientsArray().get(0).getDescription());
        assertEquals(List.of("Mojito", "Old Fashioned"), names(recipes.getRecipesByCategoryId("c1")));
    }

    // J17, finds 36, 32: signed out, or for a recipe not stored, bookmarking changes nothing, and the ordered favourites are empty.
    @Test
    public void withoutAProfileOrRecipeBookmarksChangeNothing() {
        // r9 was never saved, so this bookmark must change nothing. The profile is then removed,
        // so the add and delete on r1 run with no signed-in user.
        recipes.addBookmarkToRecipe("r9");
        users.deleteUserProfile();
        recipes.addBookmarkToRecipe("r1");
        recipes.deleteBookmarkToRecipe("r1");
        assertEquals(0, recipes.getRecipeById("r1").getBookmarks().length);
        assertTrue(recipes.getRecipesByBookmarkUserOrdered("get_recipes_order_recently").isEmpty());
    }

    // J13, J17, finds 38, 24, 32, 36, 18: a profile and a recipe stored without bookmarks (and the recipe without categories) count as empty.
    @Test
    public void missingBookmarksAndCategoriesCountAsEmpty() {
        // Re-saving u1 without a bookmarks field leaves its bookmarks absent rather than empty,
        // and the next three calls must treat that as no bookmarks.
        users.createOrUpdateUserProfile(GSON.fromJson("{'_id':'u1','role':'user'}", User.class));
        assertFalse(recipes.compareBookmarkOfUserProfile("r1"));
        assertTrue(recipes.getRecipesByName("o", "favorites").isEmpty());
        assertTrue(recipes.getRecipesByBookmarkUserOrdered("get_recipes_order_oldest").isEmpty());
        users.createOrUpdateUserProfile(user("u1"));
        // r4 is saved with neither bookmarks nor categories. Bookmarking it must still record u1,
        // and the category search below must skip it without failing.
        recipes.createOrUpdateRecipe(GSON.fromJson("{'_id':'r4','name':'Daiquiri'}", Recipe.class));
        recipes.addBookmarkToRecipe("r4");
        assertArrayEquals(new String[]{"u1"}, recipes.getRecipeById("r4").getBookmarks());
        assertEquals(List.of("Pina Colada"), names(recipes.getRecipesByName("a", "c2")));
    }

    // Models, finds 12, 22: the server's UTC timestamps read as the same instant on a device outside UTC.
    @Test
    public void utcTimestampsKeepTheirInstantOutsideUtc() {
        // The default zone is JVM-wide, so it is saved here and restored in finally, which keeps
        // later tests on the original zone even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            String created = "{'created':'2016-03-01T10:00:00.000Z'}";
            // The expected millis are the instant the UTC string names, and Recipe and Ingredient
            // must both parse to it. Reading the string as Madrid local time would shift it by the
            // zone's offset.
            assertEquals(1456826400000L, GSON.fromJson(created, Recipe.class).getCreated().getTime());
            assertEquals(1456826400000L, GSON.fromJson(created, Ingredient.class).getCreated().getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
