/*
 * Robolectric tests of how MainService handles incoming chat messages and of
 * MessagesPopupActivity. setUp creates the service and connects a second socket as Bob; received()
 * emits a new_message from Bob and waits until it is stored, and popup() builds the activity the
 * service started, so tests can check what it shows, marks read and clears.
 */
package com.lorsanix.fine.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.TestApp;
import com.lorsanix.fine.activities.popups.MessagesPopupActivity;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import io.realm.Realm;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private final Realm realm = Realm.getDefaultInstance();
    private ServiceController<MainService> service;
    private Socket bob;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        service = Robolectric.buildService(MainService.class).create();
        bob = TestApp.socket("token-bob").connect();
        // Both the service's static socket and Bob's must be connected before a test emits.
        assertTrue(TestApp.await(() -> bob.connected() && MainService.getSocket().connected()));
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        bob.disconnect();
        service.destroy();
    }

    private ConversationsModel received(JSONObject message) throws Exception {
        // JSONObject.put changes the caller's object in place, adding Bob as sender 2 and the
        // literal "null" for every file field.
        bob.emit("new_message", message.put("senderID", 2).put("username", "bob").put("imageFile", "null")
                .put("videoFile", "null").put("audioFile", "null").put("documentFile", "null"));
        // Waits by message text, so each test's text must be unique in the store; the conversation
        // is found through the stored message's conversationID.
        assertTrue(TestApp.await(() -> realm.where(MessagesModel.class).a("message", message.optString("message")).h() != null));
        return realm.where(ConversationsModel.class).equalTo("id",
                realm.where(MessagesModel.class).a("message", message.optString("message")).h().getConversationID()).findFirst();
    }

    /** The popup MainService opened, with the text of the view it shows by that id. */
    private MessagesPopupActivity popup(int textId, String text) throws Exception {
        // getNextStartedActivity consumes the intent, so it is null when nothing was started and
        // the next line then throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessagesPopupActivity.class.getName(), intent.getComponent().getClassName());
        MessagesPopupActivity popup = Robolectric.buildActivity(MessagesPopupActivity.class, intent).setup().get();
        assertTrue(TestApp.await(() -> ((TextView) popup.findViewById(textId)).getText().toString().equals(text)));
        return popup;
    }

    @Test
    public void aMessageIsStoredNotifiedAndShownInThePopupWhichMarksItRead() throws Exception {
        ConversationsModel conversation = received(new JSONObject().put("recipientID", 1).put("message", "ping"));
        assertEquals("1", conversation.getUnreadMessageCounter());
        assertEquals(1, notifications.size());
        MessagesPopupActivity popup = popup(R.id.popup_sender, "bob");
        // Opening the popup brings the counter to "0", sets the message's status to 3, lists it
        // once, shows "alice" and removes the notification.
        assertTrue(TestApp.await(() -> "0".equals(conversation.getUnreadMessageCounter())));
        assertEquals(3, realm.where(MessagesModel.class).a("message", "ping").h().getStatus());
        assertEquals(1, ((RecyclerView) popup.findViewById(R.id.popup_messages)).getAdapter().getItemCount());
        assertEquals("alice", ((TextView) popup.findViewById(R.id.popup_me)).getText().toString());
        assertEquals(0, notifications.size());
        // The recipient image is filled in later, so it is awaited rather than asserted.
        assertTrue(TestApp.await(() -> "bob.png".equals(conversation.getRecipientImage())));
    }

    @Test
    public void aGroupMessageIsShownAndMarkedReadButMyOwn() throws Exception {
        ConversationsModel conversation = received(new JSONObject().put("isGroup", true).put("groupID", 10).put("message", "hike?"));
        // A message from user 1 in the same conversation, to check that the popup leaves its
        // status at 0 while Bob's reaches 3.
        TestApp.message(90, 1, 0, 10, "mine", "null", "null").setConversationID(conversation.getId());
        popup(R.id.popup_sender, "Hiking");
        assertTrue(TestApp.await(() -> realm.where(MessagesModel.class).a("message", "hike?").h().getStatus() == 3));
        assertEquals(0, realm.where(MessagesModel.class).equalTo("id", 90).findFirst().getStatus());
        assertEquals(0, notifications.size());
    }

    @Test
    public void aPopupWithNoStoredConversationChangesNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesPopupActivity.class)
                .putExtra("conversationID", 99).putExtra("recipientID", 3).putExtra("groupID", 0);
        MessagesPopupActivity popup = Robolectric.buildActivity(MessagesPopupActivity.class, intent).setup().get();
        assertTrue(TestApp.await(() -> ((TextView) popup.findViewById(R.id.popup_sender)).getText().toString().equals("carol")));
        // A condition that never holds, with its result ignored, gives any late write time to land
        // before the store is checked to have no conversations.
        TestApp.await(() -> false);
        assertEquals(0, realm.where(ConversationsModel.class).e());
    }
}
