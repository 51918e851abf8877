package ru.dravotro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.dravotro.share.utils.SharedHelper;

/** The launcher stores the app info and, with no session, asks for the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public StandInServer server = new StandInServer();

    @Test public void launcherWithoutSessionStoresAppInfoAndOpensSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app info arrives over real HTTP, so the looper is polled until it is stored.
        StandInServer.idleUntil(() -> SharedHelper.INSTANCE.getAppInfo() != null);
        assertNotNull(SharedHelper.INSTANCE.getAppInfo().view);
        // Reads the next Intent that MainActivity started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
