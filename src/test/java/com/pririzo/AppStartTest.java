/*
 * Starts the app under Robolectric and checks, in one test, that the application object is
 * AdmobApplication, that the SDK registers exactly four BaseAppService services in this order,
 * that the started activity is the one AppActivity tracks with the splash started after it, and
 * that the server receives app_init and app_open.
 */
package com.pririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pririzo.baseservice.BaseAppService;
import com.pririzo.core.SdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private TestApp app;

    @After
    public void tearDown() {
        // Stopping also puts the SDK singletons back, since Robolectric keeps them between tests.
        app.stop();
    }

    @Test
    public void manifestStartsTheApplicationItsServicesAndTheMainActivityWithTheSplashOverIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdmobApplication);
        app = TestApp.start();

        List<String> services = new ArrayList<>();
        for (BaseAppService service : SdkManager.getInstance().getAppManager().getServices(BaseAppService.class)) {
            services.add(service.getClass().getSimpleName());
        }
        assertEquals(List.of("YHApp", "YHPay", "YHTrack", "CoreTrack"), services);
        assertSame(app.activity(), AppActivity.appActivity());
        assertEquals(List.of(AppActivity.class, SplashActivity.class), app.host.started);
        // The events reach the server asynchronously, so they are waited for; other events may
        // arrive too, as only containment is checked.
        app.waitFor("app_init and app_open", () -> app.eventNames().containsAll(List.of("app_init", "app_open")));
    }
}
