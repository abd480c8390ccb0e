/*
 * Exercises the chat screen between the signed-in user and bob, with a real socket client acting
 * as bob and MainService holding the app's own connection. setUp connects both and waits until
 * each reports connected, so events emitted in the tests reach the app. open() stores conversation
 * 5 with one incoming and one outgoing message, then starts MessagesActivity. Tests drive the send
 * field, the attach button, the menu and the title, and watch bob's socket, the Realm store and
 * the RecyclerView. tearDown destroys the activity first, then disconnects bob and stops the
 * service.
 */
package com.lorsanix.fine.activities.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.TestApp;
import com.lorsanix.fine.activities.profile.ProfileActivity;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.contacts.ContactsModel;
import com.lorsanix.fine.services.MainService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    private final Realm realm = Realm.getDefaultInstance();
    /**
     * Copy-on-write because the socket's listeners add from the socket's thread while the test
     * thread streams over the list.
     */
    private final List<JSONObject> bobReceived = new CopyOnWriteArrayList<>();
    private ServiceController<MainService> service;
    private Socket bob;
    private ActivityController<MessagesActivity> controller;
    private MessagesActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        service = Robolectric.buildService(MainService.class).create();
        bob = TestApp.socket("token-bob");
        // Listeners are registered before connect, so no event arriving right after connecting is
        // missed; each event's first argument is kept and cast to JSONObject.
        for (String event : new String[]{"new_message", "typing", "stop_typing", "message_seen"}) {
            bob.on(event, args -> bobReceived.add((JSONObject) args[0]));
        }
        bob.connect();
        assertTrue(TestApp.await(() -> bob.connected() && MainService.getSocket().connected()));
    }

    @After
    public void tearDown() {
        // controller is still null if a test fails before calling open().
        if (controller != null) {
            controller.destroy();
        }
        bob.disconnect();
        service.destroy();
    }

    /** Opens my conversation with bob, with one message of his and one of mine stored. */
    private void open() {
        open(2);
    }

    /**
     * recipientID goes only into the intent, while the stored conversation always names recipient
     * 2, so open(99) shows user 99 on the same conversation 5.
     */
    private void open(int recipientID) {
        ConversationsModel conversation = new ConversationsModel();
        conversation.setId(5);
        conversation.setRecipientID(2);
        conversation.setMessages(new io.realm.RealmList<>());
        // One unread message, matching the single incoming one; opening must reset this to "0".
        conversation.setUnreadMessageCounter("1");
        realm.b(conversation);
        TestApp.message(1, 2, 1, 0, "hi alice", "null", "null").setConversationID(5);
        TestApp.message(2, 1, 2, 0, "hi bob", "null", "null").setConversationID(5);
        // groupID 0 and isGroup false make this a one-to-one chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class)
                .putExtra("conversationID", 5).putExtra("recipientID", recipientID).putExtra("groupID", 0).putExtra("isGroup", false);
        controller = Robolectric.buildActivity(MessagesActivity.class, intent).setup();
        activity = controller.get();
    }

    private int shown() {
        return ((RecyclerView) activity.findViewById(R.id.messages_list)).getAdapter().getItemCount();
    }

    private static MessagesModel stored(int id) {
        return Realm.getDefaultInstance().where(MessagesModel.class).equalTo("id", id).findFirst();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.messages_status)).getText().toString();
    }

    /**
     * Sets the field and then clicks send, so each send reads the text present at its own click.
     */
    private void send(String text) {
        ((EditText) activity.findViewById(R.id.message_field)).setText(text);
        activity.findViewById(R.id.send).performClick();
    }

    private boolean bobReceived(String text) {
        return bobReceived.stream().anyMatch(m -> m.optString("message").equals(text));
    }

    @Test
    public void openShowsTheMessagesAndMarksTheIncomingOnesRead() throws Exception {
        open();
        // The test treats status 3 as read: the incoming message reaches it on open, while the
        // outgoing one stays at 0.
        assertTrue(TestApp.await(() -> stored(1).getStatus() == 3));
        assertEquals(2, shown());
        assertEquals(0, stored(2).getStatus());
        assertEquals("0", realm.where(ConversationsModel.class).equalTo("id", 5).findFirst().getUnreadMessageCounter());
        assertTrue(TestApp.await(() -> ((TextView) activity.findViewById(R.id.messages_title)).getText().toString().equals("bob")));
    }

    @Test
    public void sendStoresAndShowsTheMessageAndBobReceivesItButAnEmptyFieldSendsNothing() throws Exception {
        open();
        // A whitespace-only field must send nothing; after the pause the list still has only the
        // two stored rows.
        send("   ");
        TestApp.await(() -> false);
        assertEquals(2, shown());
        send("on my way");
        assertTrue(TestApp.await(() -> bobReceived("on my way")));
        assertEquals(3, shown());
        assertEquals(5, realm.where(MessagesModel.class).a("message", "on my way").h().getConversationID());

        // Two quick sends: each shows and sends its own message.
        send("first");
        // The second send follows the first without a wait, so each must carry its own text and
        // neither may be lost or doubled.
        send("second");
        assertTrue(TestApp.await(() -> bobReceived("first") && bobReceived("second")));
        RecyclerView list = activity.findViewById(R.id.messages_list);
        // Rows 3 and 4 come after the three earlier messages; findViewHolderForAdapterPosition
        // returns null for a row not laid out, which would fail here.
        for (int row = 3; row < 5; row++) {
            TextView text = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.message_text);
            assertEquals(row == 3 ? "first" : "second", text.getText().toString());
        }
    }

    @Test
    public void aPickedFileIsUploadedAndSentWithTheServerName() throws Exception {
        open();
        File photo = new File(activity.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.attach).performClick();
        // The attach button must start a picker for a result; its intent is reused to deliver the
        // result as if photo.png was chosen.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The name bob receives only has to end in "_photo.png", since the upload gets a new name.
        assertTrue(TestApp.await(() -> bobReceived.stream().anyMatch(m -> m.optString("imageFile").endsWith("_photo.png"))));
        MessagesModel sent = realm.where(MessagesModel.class).a("conversationID", 5).a("senderID", 1).f().get(1);
        assertTrue(sent.isFileUpload());
        // The stored name must be "image_", then digits, then the original file name.
        assertTrue(sent.getImageFile().matches("image_\\d+_photo.png"));
    }

    @Test
    public void realtimeEventsFromBobChangeTheScreen() throws Exception {
        open();
        assertTrue(TestApp.await(() -> status().equals("online")));
        // bob's events carry his id as sender and the user's id as recipient, so the screen
        // applies them to this chat.
        bob.emit("typing", new JSONObject().put("senderID", 2).put("recipientID", 1));
        assertTrue(TestApp.await(() -> status().equals("typing…")));
        bob.emit("stop_typing", new JSONObject().put("senderID", 2).put("recipientID", 1));
        assertTrue(TestApp.await(() -> status().equals("online")));
        // The seen event names conversation 9 rather than 5, yet the outgoing message must still
        // turn read, so the screen cannot be matching it by this conversation id.
        bob.emit("message_seen", new JSONObject().put("senderID", 2).put("recipientID", 1).put("conversationID", 9));
        assertTrue(TestApp.await(() -> stored(2).getStatus() == 3));
        // The new message has no conversationID; the assertion below expects it stored under 5,
        // the open conversation.
        bob.emit("new_message", new JSONObject().put("id", 77).put("senderID", 2).put("recipientID", 1)
                .put("message", "see you").put("imageFile", "null").put("videoFile", "null")
                .put("audioFile", "null").put("documentFile", "null"));
        assertTrue(TestApp.await(() -> shown() == 3));
        assertEquals(5, realm.where(MessagesModel.class).a("message", "see you").h().getConversationID());
    }

    @Test
    public void blockAndUnblockStoreItAndSwitchTheMenuAndInputAndARefusalShowsTheError() throws Exception {
        open();
        // Waits until contact 2 is stored, because the block state is read from that row.
        assertTrue(TestApp.await(() -> realm.where(ContactsModel.class).equalTo("id", 2).findFirst() != null));
        shadowOf(activity).clickMenuItem(1);
        assertTrue(TestApp.await(() -> realm.where(ContactsModel.class).equalTo("id", 2).findFirst().isBlocked()));
        assertTrue(TestApp.await(() -> !activity.findViewById(R.id.message_field).isEnabled()));
        // The menu is built again on a fresh RoboMenu, so item 1's title can be read as it would
        // now be shown.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Unblock", menu.findItem(1).getTitle().toString());
        shadowOf(activity).clickMenuItem(1);
        assertTrue(TestApp.await(() -> activity.findViewById(R.id.message_field).isEnabled()));
        assertFalse(realm.where(ContactsModel.class).equalTo("id", 2).findFirst().isBlocked());

        // The server knows no user 99: blocking them is refused.
        controller.destroy();
        open(99);
        shadowOf(activity).clickMenuItem(1);
        // The refusal appears as a toast with the generic error string.
        assertTrue(TestApp.await(() -> activity.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theTitleOpensTheProfile() {
        open();
        activity.findViewById(R.id.messages_title).performClick();
        // The title click must start ProfileActivity for the conversation's recipient, 2, passed
        // as userID.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("userID", 0));
    }
}
