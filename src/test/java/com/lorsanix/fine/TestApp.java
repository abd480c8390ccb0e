package com.lorsanix.fine;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import chatserver.ChatServer;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the chat server stand-in once per JVM and seeds what sign-up stores.
 */
public final class TestApp {

    public static final int ALICE = 1;
    private static ChatServer server;

    public static ChatServer start() throws Exception {
        if (server == null) {
            server = new ChatServer(0);
            server.start();
        }
        server.reset();
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("fine", Context.MODE_PRIVATE).edit()
                .putInt("userID", ALICE).putString("token", "token-alice").commit();
        return server;
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
