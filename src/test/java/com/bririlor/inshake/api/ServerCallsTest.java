package com.bririlor.inshake.api;

import android.content.Context;

import com.bririlor.inshake.api.vo.auth.request.SignInRequestVO;
import com.bririlor.inshake.api.vo.auth.request.SignUpRequestVO;
import com.bririlor.inshake.api.vo.auth.result.SignInResultVO;
import com.bririlor.inshake.api.vo.auth.result.SignUpResultVO;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.CategoryController_;
import com.bririlor.inshake.database.DatabaseManager;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.ParseJson;
import com.bririlor.inshake.utils.Request;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit.Response;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server jobs through the app's own classes, against the replacement server started here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerCallsTest {

    private Context context;
    private final Request request = new Request();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DatabaseManager.init(context);
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    private static SignInRequestVO credentials(String email, String password) {
        SignInRequestVO vo = new SignInRequestVO();
        vo.email = email;
        vo.password = password;
        return vo;
    }

    private static SignUpRequestVO newAccount(String email) {
        User user = new User();
        user.setFirstName("Dan");
        user.setLastName("Lee");
        user.setDisplayName("Dan Lee");
        user.setEmail(email);
        user.setPassword("pw1");
        return new SignUpRequestVO(user);
    }

    private String token(String email, String password) throws Exception {
        String body = request.postUser(request.makeUrl(4, context), new Gson().toJson(credentials(email, password)));
        return new JSONObject(body).getString("token");
    }

    @Test
    public void categoriesAreFetchedAndStored() throws Exception {
        CategoryController_.getInstance_(context).refreshCategories(context);
        CategoryController categories = new CategoryController();
        for (int i = 0; i < 200 && categories.getAllCategories().size() < 4; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(4, categories.getAllCategories().size());
        assertTrue(categories.getCategoryById("c4").getPremium());
    }

    @Test
    public void signInAnswersTheTokenAndTheProfile() throws Exception {
        Response<SignInResultVO> response = new RetrofitProvider(context).getAPIUser()
                .signIn(credentials("ana@example.com", "shake123")).execute();
        assertNotNull(response.body().token);
        assertEquals("u1", response.body().user.getId());
        assertTrue(response.body().user.getProviders().getMejor().isHas());
    }

    @Test
    public void aWrongPasswordIsAnswered401() throws Exception {
        assertEquals(401, new RetrofitProvider(context).getAPIUser()
                .signIn(credentials("ana@example.com", "wrong")).execute().code());
    }

    @Test
    public void signUpAnswersTheNewAccount() throws Exception {
        Response<SignUpResultVO> response = new RetrofitProvider(context).getAPIUser()
                .signUp(newAccount("dan@example.com")).execute();
        assertNotNull(response.body().token);
        assertEquals("Dan Lee", response.body().user.getDisplayName());
        assertEquals("user", response.body().user.getRole());
    }

    @Test
    public void aTakenEmailIsAnswered409() throws Exception {
        assertEquals(409, new RetrofitProvider(context).getAPIUser()
                .signUp(newAccount("ben@example.com")).execute().code());
    }

    @Test
    public void aProfileUpdateIsAnsweredUserUpdate() throws Exception {
        String token = token("ana@example.com", "shake123");
        User me = new ParseJson().parseUser(request.getJson(request.makeUrl(16, context), token));
        me.setFirstName("Anna");
        assertEquals("user_update", request.putUser(request.makeUrl(3, context), new Gson().toJson(me), token));
        assertEquals("Anna", new ParseJson().parseUser(request.getJson(request.makeUrl(16, context), token)).getFirstName());
    }

    @Test
    public void aPasswordChangeIsAnsweredPasswordUpdate() throws Exception {
        String token = token("ana@example.com", "shake123");
        String url = request.makeUrl(9, context);
        assertEquals("error_current_password_incorrect",
                request.putPassword(url, "{\"currentPassword\":\"wrong\",\"newPassword\":\"new1\"}", token));
        assertEquals("password_update",
                request.putPassword(url, "{\"currentPassword\":\"shake123\",\"newPassword\":\"new1\"}", token));
        assertNotNull(token("ana@example.com", "new1"));
    }
}
