/*
 * Robolectric tests of GroupsService against the chat server reached through APIService, with
 * results checked in the Realm store. sync() subscribes to getGroups() and waits for the emitted
 * list, so tests call it after seeding the store to see how local groups, group conversations and
 * their messages are reconciled with the server's list.
 */
package com.lorsanix.fine.api;

import android.content.Context;

import com.lorsanix.fine.TestApp;
import com.lorsanix.fine.api.apiServices.GroupsService;
import com.lorsanix.fine.models.groups.GroupResponse;
import com.lorsanix.fine.models.groups.GroupsModel;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.realm.Realm;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupsServiceTest {

    private final Realm realm = Realm.getDefaultInstance();
    private GroupsService groupsService;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        Context context = RuntimeEnvironment.getApplication();
        groupsService = new GroupsService(realm, context, APIService.create(context));
    }

    /**
     * AtomicReference carries the list from whichever thread emits it to the test thread; await
     * must see it non-null or the test fails.
     */
    private List<GroupsModel> sync() throws InterruptedException {
        AtomicReference<List<GroupsModel>> groups = new AtomicReference<>();
        groupsService.getGroups().subscribe(groups::set);
        assertTrue(TestApp.await(() -> groups.get() != null));
        return groups.get();
    }

    private ConversationsModel conversation(int groupID) {
        return realm.where(ConversationsModel.class).a("groupID", groupID).h();
    }

    @Test
    public void getGroupsStoresNewGroupsWithConversationAndCopiedMessages() throws Exception {
        sync();
        ConversationsModel conversation = conversation(10);
        assertEquals("Hiking", conversation.getRecipientUsername());
        // Group 10's conversation is named after the group and holds two messages; the second is
        // tied to it by id and is its last message.
        assertEquals(2, conversation.getMessages().size());
        MessagesModel copied = conversation.getMessages().get(1);
        assertEquals("Saturday at 8?", copied.getMessage());
        assertEquals(conversation.getId(), copied.getConversationID());
        assertEquals(copied.getId(), conversation.getLastMessageId());
        // A known group keeps its conversation.
        sync();
        // Still one conversation for group 10 with two messages, so a second sync copies nothing
        // twice.
        assertEquals(1, realm.where(ConversationsModel.class).a("groupID", 10).e());
        assertEquals(2, realm.where(MessagesModel.class).a("conversationID", conversation.getId()).e());
    }

    @Test
    public void getGroupsRemovesAGroupIAmDeletedFromAndAllGroupsOnAnEmptyList() throws Exception {
        // A local group 12 with conversation 7 and one message, none of which the server lists for
        // this user, so sync must remove all three.
        GroupsModel old = new GroupsModel();
        old.setId(12);
        realm.b(old);
        ConversationsModel conversation = new ConversationsModel();
        conversation.setId(7);
        conversation.setGroupID(12);
        conversation.setGroup(true);
        realm.b(conversation);
        TestApp.message(70, 3, 0, 12, "Welcome", "null", "null").setConversationID(7);
        sync();
        assertNull(conversation(12));
        assertEquals(0, realm.where(MessagesModel.class).a("conversationID", 7).e());
        assertEquals(0, realm.where(GroupsModel.class).a("id", 12).e());

        // User 4 gets an empty list from the server, and every local group and group conversation
        // is then removed.
        TestApp.signIn(4, "token-dave");
        assertEquals(0, sync().size());
        assertEquals(0, realm.where(GroupsModel.class).e());
        assertEquals(0, realm.where(ConversationsModel.class).a("isGroup", true).e());
    }

    @Test
    public void createGroup2CreatesTheGroupOnTheServer() throws Exception {
        MediaType text = MediaType.parse("text/plain");
        AtomicReference<GroupResponse> response = new AtomicReference<>();
        // Name, creator and image go as text/plain parts and the member ids as a comma-separated
        // string.
        groupsService.createGroup2(TestApp.ALICE, RequestBody.create(text, "Climbing"), RequestBody.create(text, "alice"),
                RequestBody.create(text, "climb.png"), "2,4").subscribe(response::set);
        assertTrue(TestApp.await(() -> response.get() != null));
        assertTrue(response.get().isSuccess());
        AtomicReference<GroupsModel> created = new AtomicReference<>();
        // The server is expected to give the new group id 13 and three members, the two given ids
        // plus one more.
        groupsService.getGroup2(13).subscribe(created::set);
        assertTrue(TestApp.await(() -> created.get() != null));
        assertEquals("Climbing", created.get().getGroupName());
        assertEquals(3, created.get().getMembers().size());
    }
}
