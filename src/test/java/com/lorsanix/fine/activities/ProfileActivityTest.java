/*
 * Checks the profile screen for a single user and for a group, along with the group menu actions
 * exit and delete, against the test server and the default Realm. Tests either seed messages with
 * TestApp.message or load the signed-in user and the server's groups through groups(). They then
 * open ProfileActivity with a userID or groupID extra and read its text views and the lists of the
 * media, documents and links fragments. Menu item 1 exits the group and item 2 deletes it; each
 * action also runs once in a state where it is refused, and the test checks the stored data does
 * not change.
 */
package com.lorsanix.fine.activities;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.TestApp;
import com.lorsanix.fine.activities.profile.ProfileActivity;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.api.apiServices.GroupsService;
import com.lorsanix.fine.api.apiServices.UsersService;
import com.lorsanix.fine.fragments.media.DocumentsFragment;
import com.lorsanix.fine.fragments.media.LinksFragment;
import com.lorsanix.fine.fragments.media.MediaFragment;
import com.lorsanix.fine.models.groups.GroupsModel;
import com.lorsanix.fine.models.groups.MembersGroupModel;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import io.realm.Realm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private final Realm realm = Realm.getDefaultInstance();

    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    /**
     * setup() takes the activity through create, start and resume, so loading has begun when the
     * controller returns; each test destroys it when done.
     */
    private static ActivityController<ProfileActivity> open(String extra, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(extra, id);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup();
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first attached fragment of the requested class and treats its root view as a
     * ListView; get() throws if no such fragment is attached, and the cast fails if the root is
     * another kind of view.
     */
    private static String list(ProfileActivity activity, Class<?> fragment) {
        ListView list = (ListView) activity.getFragmentManager().getFragments().stream()
                .filter(fragment::isInstance).findFirst().get().getView();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.append(list.getAdapter().getItem(i)).append(';');
        }
        return items.toString();
    }

    @Test
    public void userProfileShowsTheUserAndListsMediaDocumentsAndLinks() throws Exception {
        // Five messages, of which only the first three are between users 1 and 2 with a zero
        // fourth argument; each expected list holds exactly one item from those three, so the
        // carol.jpg and group.jpg rows must be left out.
        TestApp.message(1, 2, 1, 0, "", "beach.jpg", "null");
        TestApp.message(2, 1, 2, 0, "", "null", "notes.pdf");
        TestApp.message(3, 2, 1, 0, "look at www.trails.example", "null", "null");
        TestApp.message(4, 3, 1, 0, "", "carol.jpg", "null");
        TestApp.message(5, 2, 0, 10, "", "group.jpg", "null");
        ActivityController<ProfileActivity> controller = open("userID", 2);
        ProfileActivity activity = controller.get();
        assertTrue(TestApp.await(() -> text(activity, R.id.profile_name).equals("bob")));
        assertEquals("Available", text(activity, R.id.profile_details));
        // "1 media" counts only the image, not the document or the link.
        assertEquals("1 media", text(activity, R.id.profile_media_count));
        assertEquals("beach.jpg;", list(activity, MediaFragment.class));
        assertEquals("notes.pdf;", list(activity, DocumentsFragment.class));
        assertEquals("look at www.trails.example;", list(activity, LinksFragment.class));
        controller.destroy();
    }

    @Test
    public void groupProfileShowsTheGroupMembersAndListsEachMessageOnceAfterTwoSyncs() throws Exception {
        // Syncing twice stores the same server data twice over; the lists below must still hold
        // each message once.
        groups();
        groups();
        ActivityController<ProfileActivity> controller = open("groupID", 11);
        ProfileActivity activity = controller.get();
        // Members are joined with a newline, in this order.
        assertTrue(TestApp.await(() -> text(activity, R.id.profile_members).equals("alice\ncarol")));
        assertEquals("Book club", text(activity, R.id.profile_name));
        assertEquals("reading.pdf;", list(activity, DocumentsFragment.class));
        assertEquals("The list: https://books.example/list;", list(activity, LinksFragment.class));
        controller.destroy();
    }

    /** Stores the signed-in user and the server's groups, as the home screen does. */
    private void groups() throws Exception {
        // The signed-in user's info is requested before the groups, and the wait below needs both
        // the groups stream to emit and the second condition on the contacts store to hold, so no
        // test starts on a half-filled store.
        APIService api = APIService.create(RuntimeEnvironment.getApplication());
        new UsersService(realm, RuntimeEnvironment.getApplication(), api).getContactInfo(TestApp.ALICE).subscribe();
        List<Object> synced = new ArrayList<>();
        // Emissions are collected only so the wait can see that at least one arrived.
        new GroupsService(realm, RuntimeEnvironment.getApplication(), api).getGroups().subscribe(synced::add);
        assertTrue(TestApp.await(() -> !synced.isEmpty() && realm.where(ContactsModel.class).a("id", TestApp.ALICE).h() != null));
    }

    private int messages(int conversationID) {
        return realm.where(MessagesModel.class).a("conversationID", conversationID).f().size();
    }

    @Test
    public void exitGroupWritesTheExitMessageUnderAFreeIdAndMarksMeLeftAndARefusalWritesNothing() throws Exception {
        // Four messages are tied to conversation 5 before the sync.
        for (int id = 1; id <= 4; id++) {
            TestApp.message(id, 2, 1, 0, "hi alice", "null", "null").setConversationID(5);
        }
        groups();
        realm.where(MessagesModel.class).a("conversationID", 5).f().c();
        // Snapshot of the stored messages and their texts; after the exit, each of these same
        // objects must still carry its old text, which would fail if the exit message were written
        // over an existing row.
        List<MessagesModel> kept = new ArrayList<>(realm.where(MessagesModel.class).f());
        List<String> texts = kept.stream().map(MessagesModel::getMessage).collect(Collectors.toList());
        ConversationsModel conversation = realm.where(ConversationsModel.class).a("groupID", 11).h();
        // Counted before opening, so the exit must add exactly one message to the group's
        // conversation.
        int before = messages(conversation.getId());
        ActivityController<ProfileActivity> controller = open("groupID", 11);
        // Menu item 1 is exit.
        shadowOf(controller.get()).clickMenuItem(1);
        assertTrue(TestApp.await(() -> messages(conversation.getId()) == before + 1));
        assertEquals(texts, kept.stream().map(MessagesModel::getMessage).collect(Collectors.toList()));
        assertEquals("0x0i5ela0x0", conversation.getLastMessage());
        // Only the membership in group 11 is marked as left; user 1's membership in group 10 must
        // stay as it was.
        assertTrue(realm.where(MembersGroupModel.class).a("groupID", 11).a("userId", 1).h().isLeft());
        assertFalse(realm.where(MembersGroupModel.class).a("groupID", 10).a("userId", 1).h().isLeft());
        controller.destroy();

        // A second exit from the same group; the ignored wait lets any write land, and the count
        // must stay at before + 1.
        ActivityController<ProfileActivity> again = open("groupID", 11);
        shadowOf(again.get()).clickMenuItem(1);
        TestApp.await(() -> false);
        assertEquals(before + 1, messages(conversation.getId()));
        again.destroy();
    }

    @Test
    public void deleteGroupRemovesItsConversationAndMessagesAndARefusalKeepsThem() throws Exception {
        groups();
        // Group 10 is the refused case: after the pause, both the group and its conversation must
        // still be stored.
        ActivityController<ProfileActivity> refused = open("groupID", 10);
        shadowOf(refused.get()).clickMenuItem(2);
        TestApp.await(() -> false);
        assertNotNull(realm.where(GroupsModel.class).a("id", 10).h());
        assertNotNull(realm.where(ConversationsModel.class).a("groupID", 10).h());
        refused.destroy();

        // The conversation id is read before the delete, since afterwards no conversation with
        // groupID 11 is left to ask.
        int conversationID = realm.where(ConversationsModel.class).a("groupID", 11).h().getId();
        ActivityController<ProfileActivity> controller = open("groupID", 11);
        shadowOf(controller.get()).clickMenuItem(2);
        assertTrue(TestApp.await(() -> realm.where(GroupsModel.class).a("id", 11).h() == null));
        assertNull(realm.where(ConversationsModel.class).a("groupID", 11).h());
        assertEquals(0, messages(conversationID));
        // A successful delete also finishes the screen.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
