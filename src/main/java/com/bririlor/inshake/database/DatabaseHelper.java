/*
 * Creates the ORMLite tables for the six models listed in TABLES and hands out one DAO per model,
 * keyed by String id. onCreate and onUpgrade walk the same array, and an upgrade of any kind drops
 * every table and rebuilds them empty. SQLException from ORMLite is rethrown unchecked throughout,
 * so callers never handle it.
 */
package com.bririlor.inshake.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Comment;
import com.bririlor.inshake.models.Direction;
import com.bririlor.inshake.models.Ingredient;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.models.User;

import java.sql.SQLException;

/**
 * Creates the six tables and hands out their DAOs. The local data is a cache of the server, so an
 * upgrade drops and recreates the tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "inshake.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The single list driving both create and drop; a model left out gets no table, and its DAO
     * calls would then fail.
     */
    private static final Class<?>[] TABLES = {Recipe.class, Ingredient.class, Category.class,
            Comment.class, Direction.class, User.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // The open-helper callbacks can't throw SQLException, so it is wrapped; a failure here
            // aborts opening the database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // Passing true makes ORMLite ignore drop errors, so a table that doesn't exist yet
                // is skipped instead of stopping the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreates the tables empty, so every cached row is lost on any version change.
        onCreate(database, connectionSource);
    }

    public Dao<Recipe, String> getRecipeDao() {
        return dao(Recipe.class);
    }

    public Dao<Category, String> getCategoryDao() {
        return dao(Category.class);
    }

    public Dao<Comment, String> getCommentDao() {
        return dao(Comment.class);
    }

    public Dao<Direction, String> getDirectionDao() {
        return dao(Direction.class);
    }

    public Dao<Ingredient, String> getIngredientDao() {
        return dao(Ingredient.class);
    }

    public Dao<User, String> getUserDao() {
        return dao(User.class);
    }

    /**
     * ORMLite caches DAOs per class, so the getters above return the same DAO on repeated calls
     * instead of building a new one each time.
     */
    private <T> Dao<T, String> dao(Class<T> table) {
        try {
            return getDao(table);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
