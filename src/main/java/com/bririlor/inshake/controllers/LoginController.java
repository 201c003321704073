/*
 * Signs a user in by Facebook token, email sign-in or sign-up, then loads the local data the app
 * needs before announcing the login. Each successful auth response stores its token in Preferences
 * and starts a chain that alternates threads. User rows are written in the background; categories
 * are fetched on the UI thread and saved in the background; recipes are fetched and saved the same
 * way; OnUserIsLoggedIn is posted last. Failures inside the chain go to the BusProvider bus, while
 * email sign-in and sign-up report auth errors to the bus the caller passes.
 */
package com.bririlor.inshake.controllers;

import android.content.Context;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bririlor.inshake.api.RetrofitProvider;
import com.bririlor.inshake.api.vo.auth.request.FacebookLoginRequestVO;
import com.bririlor.inshake.api.vo.auth.request.SignInRequestVO;
import com.bririlor.inshake.api.vo.auth.request.SignUpRequestVO;
import com.bririlor.inshake.api.vo.auth.result.SignInResultVO;
import com.bririlor.inshake.api.vo.auth.result.SignUpResultVO;
import com.bririlor.inshake.events.login.OnLoginIsCancelled;
import com.bririlor.inshake.events.login.OnLoginWentWrong;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.fragments.BaseFragment;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.Preferences;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.Response;

@EBean
public class LoginController extends BaseController{

  /**
   * Root context of the bean, used to build the Retrofit provider and Preferences in signUp and
   * signin.
   */
  @RootContext
  Context context;

  /**
   * Used only at the end of the chain, to store the fetched recipes.
   */
  @Bean
  RecipeController recipeController;

  @Bean
  UserController userController;

  /**
   * Its delete and insert methods are called directly, so the refresh done here does not post
   * OnCategoriesIsRefreshed.
   */
  @Bean
  CategoryController categoryController;

  /**
   * Deletes the old profile first so only the new user's profile remains. The user is also stored
   * as a regular user row. Then the categories, then recipes chain runs, which posts the login event.
   */
  @Background
  void registerLoggedUser(User user,Context context){
    userController.deleteUserProfile();
    userController.createOrUpdateUserProfile(user);
    userController.createOrUpdateUser(user);
    refreshCategories(user,context);
  }

  @Background
  void saveRecipes(User user,List<Recipe> response,Context context) {
    // The user is announced only after the recipes are stored, so a subscriber to OnUserIsLoggedIn
    // can read them straight away.
    recipeController.saveRecipes(response);
    onUserIsRegistred(user);
  }

  @Background
  void saveCategories(User user,List<Category> response,Context context) {
    // Clearing first drops categories the server no longer returns. The recipe request starts only
    // after these inserts are done.
    categoryController.deleteAllCategories();
    categoryController.createAllCategories(response);
    refreshRecipes(user,context);
  }

  /**
   * Switches to the main thread before enqueuing. A non-2xx reply posts "error" and a failed
   * request posts its message string; either one ends the chain before recipes load and before the
   * login event.
   */
  @UiThread
  void refreshCategories(final User user, final Context context){
    RetrofitProvider retrofitProvider = new RetrofitProvider(context);

    retrofitProvider.getAPIRecipes().getCategories().enqueue(new Callback<List<Category>>() {

      @Override
      public void onResponse(Response<List<Category>> response) {
        if (response.isSuccess()) {
          saveCategories(user,response.body(),context);
        } else {
          post("error");
        }
      }

      @Override
      public void onFailure(Throwable t) {
        post(t.getMessage());
      }

    });
  }

  /**
   * Second fetch of the chain. Any failure posts "error" to the BusProvider bus, and
   * OnUserIsLoggedIn is then never sent.
   */
  @UiThread
  void refreshRecipes(final User user, final Context context){
    RetrofitProvider retrofitProvider = new RetrofitProvider(context);

    retrofitProvider.getAPIRecipes().getRecipes().enqueue(new Callback<List<Recipe>>() {

      @Override
      public void onResponse(Response<List<Recipe>> response) {
        if (response.isSuccess()) {
          saveRecipes(user,response.body(),context);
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


  /**
   * Posts on the main thread directly to the BusProvider bus, the same bus that post(Object) uses.
   */
  @UiThread
  void onUserIsRegistred(User user){
    BusProvider.getInstance().post(new OnUserIsLoggedIn(user));
  }

  /**
   * Initialises the Facebook SDK with the application context, then registers login callbacks on
   * the LoginManager singleton. The returned CallbackManager must receive the host's activity
   * results for these callbacks to run.
   */
  public CallbackManager registerFacebookCallback(final BaseFragment baseFragment){
    FacebookSdk.sdkInitialize(baseFragment.getContext().getApplicationContext());

    final Context context = baseFragment.getContext().getApplicationContext();
    CallbackManager callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
          // A success without an access token posts nothing, so the UI gets no event at all.
          if (loginResult.getAccessToken() != null) {

            // Sends the Facebook token, the type "bearer", and the expiry date turned into text by
            // String.valueOf.
            FacebookLoginRequestVO requestVO = new FacebookLoginRequestVO(String.valueOf(loginResult.getAccessToken().getToken()),"bearer",String.valueOf(loginResult.getAccessToken().getExpires()));
            RetrofitProvider retrofitProvider = new RetrofitProvider(baseFragment.getContext().getApplicationContext());
            retrofitProvider.getAPIUser().signInFacebook(requestVO).enqueue(new Callback<SignInResultVO>() {

              @Override
              public void onResponse(Response<SignInResultVO> response) {
                if (response.isSuccess()) {
                  Preferences preferences = new Preferences(context);
                  // The token is saved before the chain starts, so it stays stored even if the
                  // later category or recipe fetch fails.
                  preferences.saveStringPreferences("token",response.body().token);
                  registerLoggedUser(response.body().user,context);

                } else {
                  // Facebook auth errors carry the HTTP code and go to the BusProvider bus, unlike
                  // those from signUp and signin.
                  post(new OnLoginWentWrong(response.code()));
                }
              }

              @Override
              public void onFailure(Throwable t) {
                // Only this path hides the fragment's loader directly, before posting the failure
                // message.
                baseFragment.hiddeLoading();
                post(t.getMessage());
              }

            });
          }
        }

        @Override
        public void onCancel() {
          // A cancellation is reported as its own event, separate from errors.
          post(new OnLoginIsCancelled());
        }

        @Override
        public void onError(FacebookException exception) {
          // The exception goes to the shared bus, where the panel hides its loader and shows the
          // error alert.
          exception.printStackTrace();
          post(exception);
        }
      });

    return callbackManager;
  }

  /**
   * Sends the user as a sign-up request. On success the flow continues exactly as after sign-in:
   * the token is saved and the data chain starts.
   */
  public void signUp(User user,final EventBus bus){
    RetrofitProvider retrofitProvider = new RetrofitProvider(context);

    SignUpRequestVO requestVO = new SignUpRequestVO(user);

    retrofitProvider.getAPIUser().signUp(requestVO).enqueue(new Callback<SignUpResultVO>() {

      @Override
      public void onResponse(Response<SignUpResultVO> response) {
        if (response.isSuccess()) {
          Preferences preferences = new Preferences(context);
          preferences.saveStringPreferences("token",response.body().token);
          registerLoggedUser(response.body().user,context);
        } else {
          // Auth errors go to the bus the caller passed and carry the HTTP code. Once the chain
          // starts, its errors go to the BusProvider bus instead.
          post(new OnLoginWentWrong(response.code()),bus);
        }
      }

      @Override
      public void onFailure(Throwable t) {
        // Posts the Throwable itself, whereas the Facebook path posts only its message.
        post(t,bus);
      }

    });
  }

  /**
   * Same flow as signUp; only the request sent differs.
   */
  public void signin(SignInRequestVO signInRequestVO,final EventBus bus){
    RetrofitProvider retrofitProvider = new RetrofitProvider(context);

    retrofitProvider.getAPIUser().signIn(signInRequestVO).enqueue(new Callback<SignInResultVO>() {

      @Override
      public void onResponse(Response<SignInResultVO> response) {
        if (response.isSuccess()) {
          Preferences preferences = new Preferences(context);
          preferences.saveStringPreferences("token",response.body().token);
          registerLoggedUser(response.body().user,context);
        } else {
          post(new OnLoginWentWrong(response.code()),bus);
        }
      }

      @Override
      public void onFailure(Throwable t) {
        post(t,bus);
      }

    });
  }


}
