/*
 * Holds the fixtures the Robolectric tests share. start launches the ChatServer once per JVM on an
 * HTTP port and a realtime port and publishes them as the server.url and socket.url system
 * properties; then, on every call, it resets the server, runs over the five Realm model types and
 * signs in as ALICE. Provider, socket and message let a test seed the phone book, connect as
 * another user and store messages, and await drives the main looper until a condition holds.
 */
package com.lorsanix.fine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lorsanix.fine.models.groups.GroupsModel;
import com.lorsanix.fine.models.groups.MembersGroupModel;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import chatserver.ChatServer;
import io.realm.Realm;
import io.realm.RealmModel;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.ServerSocket;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the chat server stand-in once per JVM, seeds it and what sign-up stores, and empties
 * the local store.
 */
public final class TestApp {

    public static final int ALICE = 1;
    /**
     * Static, so the server outlives each test and later calls reuse it.
     */
    private static ChatServer server;

    public static ChatServer start() throws Exception {
        if (server == null) {
            server = new ChatServer(0);
            server.start();
            int port;
            // Port 0 lets the system pick a free port; the probe socket is closed before
            // startRealtime so that port can be bound again.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            server.startRealtime(port);
            // MainService passes the socket.url key when it builds its socket, and socket(token)
            // below reads this property.
            System.setProperty("socket.url", "http://127.0.0.1:" + port + "/");
        }
        // reset runs on every call, while start and startRealtime run only on the first.
        server.reset();
        Realm realm = Realm.getDefaultInstance();
        // Every listed model type is processed; a type left out of this list is not touched here.
        for (Class<? extends RealmModel> type : Arrays.asList(ContactsModel.class, MessagesModel.class,
                ConversationsModel.class, GroupsModel.class, MembersGroupModel.class)) {
            realm.where(type).f().c();
        }
        // Rebuilt from server.port() on every call, after reset.
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
        // Stores ALICE's sign-in again, so one left by a test that signed in as another user does
        // not carry over.
        signIn(ALICE, "token-alice");
        return server;
    }

    /** A device's content provider that answers every query with the same rows. */
    public abstract static class Provider extends ContentProvider {

        /**
         * Each row needs one value per projected column, in projection order, because it is added
         * to a cursor built from the caller's projection. For UtilsPhone's query that is {number,
         * name}.
         */
        protected abstract Object[][] rows();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // selection, args and sortOrder are ignored, so every query returns all rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows()) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Another seeded user's realtime client, not yet connected. */
    public static Socket socket(String token) throws URISyntaxException {
        // Uses the same options as MainService, so the server sees this client the way it sees the
        // app; the caller connects it.
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        options.query = "token=" + token;
        return IO.socket(System.getProperty("socket.url"), options);
    }

    /** Signs in as another seeded user. */
    public static void signIn(int userID, String token) {
        // commit writes synchronously, so the values can be read as soon as this returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("fine", Context.MODE_PRIVATE).edit()
                .putInt("userID", userID).putString("token", token).commit();
    }

    /** A stored message between two users, or in a group when groupID is not 0. */
    public static MessagesModel message(int id, int senderID, int recipientID, int groupID, String text, String image, String document) {
        // Fields not set here, such as conversationID, status and date, keep their default values.
        MessagesModel message = new MessagesModel();
        message.setId(id);
        message.setSenderID(senderID);
        message.setRecipientID(recipientID);
        message.setGroupID(groupID);
        // isGroup follows groupID, so 0 means a private message.
        message.setGroup(groupID != 0);
        message.setMessage(text);
        message.setImageFile(image);
        // Video and audio are stored as the text "null", not as Java null, while image and
        // document are stored as passed in.
        message.setVideoFile("null");
        message.setAudioFile("null");
        message.setDocumentFile(document);
        Realm.getDefaultInstance().b(message);
        return message;
    }

    /** Runs the main looper, its clock in step, until done holds, for at most five seconds. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // Each pass moves the looper's clock on by 50 ms and sleeps 50 ms of real time so other
        // threads can deliver; 100 passes make five seconds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A final idle runs the tasks already due, and done is checked once more, so the result
        // can turn true on that last check.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
