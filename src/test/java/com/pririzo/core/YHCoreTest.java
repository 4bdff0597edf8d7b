/*
 * Robolectric tests of the deep link kept at startup and of silent login, each starting its own
 * TestApp that tearDown stops. silentLogin waits for either callback and returns the user id, or
 * the error text prefixed with error.
 */
package com.pririzo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.net.Uri;

import com.pririzo.TestApp;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.tracklib.YHInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YHCoreTest {
    private TestApp app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theLinkThatOpensTheAppIsTheDeepLink() {
        // The app is started from this URI, which YHInstance must report as the deep link.
        app = TestApp.start(Uri.parse("carfight://invite?code=7"));
        assertEquals("carfight://invite?code=7", YHInstance.getInstance().getDeepLink());
    }

    @Test
    public void aRandomAccountSkipsTheSavedTokenAndLooksLikeANewDevice() {
        app = TestApp.start();
        String first = silentLogin();
        assertEquals(first, silentLogin());
        // Until randomAccount, repeated silent logins give the same id. After it, the saved token
        // is skipped and each login gets a fresh id, different from the first and from each other.
        YHInstance.getInstance().randomAccount();
        String random = silentLogin();
        assertNotEquals(first, random);
        assertNotEquals(random, silentLogin());
    }

    private String silentLogin() {
        String[] uid = new String[1];
        YHLogin.getInstance().silentLogin(app.activity(), new YHLoginCallback() {
            @Override
            public void onSuccess(YHLoginResponse response) {
                uid[0] = response.getUserId();
            }

            @Override
            public void onError(Exception e) {
                uid[0] = "error " + e.getMessage();
            }
        });
        app.waitFor("a login", () -> uid[0] != null);
        return uid[0];
    }
}
