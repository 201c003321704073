package com.bririlor.inshake.utils;

import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Comment;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.models.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the server's JSON into the app's models with Gson, and a new comment into its request body.
 */
public class ParseJson {

    private final Gson gson = new Gson();

    public User parseUser(String json) {
        return gson.fromJson(json, User.class);
    }

    public Recipe parseRecipe(String json) {
        return gson.fromJson(json, Recipe.class);
    }

    public ArrayList<Recipe> parseArrayGsonRecipes(String json) {
        return gson.fromJson(json, new TypeToken<ArrayList<Recipe>>() { }.getType());
    }

    public ArrayList<Category> parseArrayGsonCategory(String json) {
        return gson.fromJson(json, new TypeToken<ArrayList<Category>>() { }.getType());
    }

    /**
     * The comment the server created; its author is the given profile, the row the app keeps for
     * the signed-in user.
     */
    public Comment parseComment(String json, User author) throws JSONException {
        Comment comment = gson.fromJson(new JSONObject(json).toString(), Comment.class);
        comment.setAuthor(author);
        return comment;
    }

    /** The body sent for a new comment: its text and rating. */
    public String parseCommentToJSon(Comment comment) {
        JsonObject json = new JsonObject();
        json.addProperty("body", comment.getBody());
        json.addProperty("rating", comment.getRating());
        return json.toString();
    }
}
