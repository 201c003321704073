package com.bririlor.inshake.controllers;

import android.content.Context;

import com.bririlor.inshake.models.Category;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class CategoryController_
    extends CategoryController
{

    private Context context_;

    private CategoryController_(Context context) {
        context_ = context;
        init_();
    }

    public static CategoryController_ getInstance_(Context context) {
        return new CategoryController_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Queues the parent body on the main thread with no delay.
     */
    void onCategoriesIsRefreshed() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CategoryController_.super.onCategoriesIsRefreshed();
            }

        }
        , 0);
    }

    void saveCategories(final List<Category> response, final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            // A throwable from the task goes to the default uncaught handler instead of being
            // dropped. On Android this normally ends the process.
            public void execute() {
                try {
                    CategoryController_.super.saveCategories(response, context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
