package com.bririlor.inshake.controllers;

import android.content.Context;

import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.models.User;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Generated subclass. Each getInstance_ call makes a new controller with new child controllers, so
 * state is not shared between instances.
 */
public final class LoginController_
    extends LoginController
{

    private Context context_;

    private LoginController_(Context context) {
        context_ = context;
        init_();
    }

    public static LoginController_ getInstance_(Context context) {
        return new LoginController_(context);
    }

    private void init_() {
        recipeController = RecipeController_.getInstance_(context_);
        userController = UserController_.getInstance_(context_);
        categoryController = CategoryController_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and rebuilds every child controller, dropping the previous ones.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Queued on the main thread even when called from there, so it runs after the current work.
     */
    void refreshCategories(final User user, final Context context) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginController_.super.refreshCategories(user, context);
            }

        }
        , 0);
    }

    void refreshRecipes(final User user, final Context context) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginController_.super.refreshRecipes(user, context);
            }

        }
        , 0);
    }

    void onUserIsRegistred(final User user) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginController_.super.onUserIsRegistred(user);
            }

        }
        , 0);
    }

    /**
     * Runs the parent body on a background worker.
     */
    void registerLoggedUser(final User user, final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    LoginController_.super.registerLoggedUser(user, context);
                } catch (Throwable e) {
                    // A throwable goes to the default uncaught handler, so a failed save is not
                    // lost silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void saveRecipes(final User user, final List<Recipe> response, final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    LoginController_.super.saveRecipes(user, response, context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void saveCategories(final User user, final List<Category> response, final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    LoginController_.super.saveCategories(user, response, context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
