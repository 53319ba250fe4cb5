package com.sh.androidptsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sh.androidptsdk.example.GameActivity;
import com.sh.androidptsdk.utils.DGG_SDK;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sdkserver.SdkStubServer;

/**
 * Starts the stub server, gives the game's manifest meta-data through Robolectric's package
 * manager and starts the example game Activity, which initialises the SDK and asks for a login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static SdkStubServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @BeforeClass
    public static void startServer() {
        server = SdkStubServer.start(GameActivity.MARKET_ID);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The SDK's singletons outlive a test in Robolectric's class loader: start each test afresh. */
    protected static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected GameActivity startGame() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("AppsFlyerDevKey", "test-dev-key");
        meta.putString("FacebookAppID", "1234567890");
        meta.putString("Google_Web_ClientId", "test-web-client-id");
        meta.putString("LineChannelID", "1650000000");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        waitFor(() -> DGG_SDK.getInstance().getDynamicInfo() != null);
        return activity;
    }

    /** Runs the main looper (and its clock) until cond holds, while HTTP answers arrive. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected DialogFragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? f : null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String tag, int id) {
        return (T) shown(tag).getView().findViewById(id);
    }
}
