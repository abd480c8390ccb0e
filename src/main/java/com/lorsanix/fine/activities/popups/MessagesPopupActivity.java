package com.lorsanix.fine.activities.popups;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.adapters.recyclerView.messages.MessagesAdapter;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.models.groups.GroupsModel;
import com.lorsanix.fine.models.groups.MembersGroupModel;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.Pusher;
import com.lorsanix.fine.models.users.contacts.ContactsModel;
import com.lorsanix.fine.presenters.messages.MessagesPopupPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * A received message over whatever is on screen: who it is from and the conversation's messages.
 */
public class MessagesPopupActivity extends Activity {

    private MessagesPopupPresenter presenter;
    private MessagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_popup);
        RecyclerView list = findViewById(R.id.popup_messages);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessagesAdapter(this, null);
        list.setAdapter(adapter);
        presenter = new MessagesPopupPresenter(this);
        presenter.loadData();
    }

    /** The signed-in user. */
    public void showCurrentUser(ContactsModel contactsModel) {
        ((TextView) findViewById(R.id.popup_me)).setText(contactsModel.getUsername());
    }

    /** Whom the message is from. */
    public void showSender(ContactsModel contactsModel) {
        ((TextView) findViewById(R.id.popup_sender)).setText(
                contactsModel.getUsername() != null ? contactsModel.getUsername() : contactsModel.getPhone());
    }

    public void showGroup(GroupsModel groupsModel) {
        ((TextView) findViewById(R.id.popup_sender)).setText(groupsModel.getGroupName());
    }

    /** The group's members, who may have sent the messages. */
    public void showMembers(List<MembersGroupModel> membersGroupModels) {
        StringBuilder names = new StringBuilder();
        for (MembersGroupModel member : membersGroupModels) {
            names.append(names.length() == 0 ? "" : ", ").append(member.getUsername());
        }
        ((TextView) findViewById(R.id.popup_members)).setText(names);
    }

    public void showMessages(List<MessagesModel> messagesModels) {
        adapter.setMessages(messagesModels);
    }

    public static void onError(Throwable throwable) {
        AppHelper.log();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Pusher pusher) {
        if (pusher.getAction().equals("new_message")
                && pusher.getId() == getIntent().getIntExtra("conversationID", 0)) {
            adapter.addMessage(pusher.getMessagesModel());
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
