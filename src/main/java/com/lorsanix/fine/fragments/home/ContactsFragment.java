/*
 * Shows stored contacts in a plain list and forwards user actions and bus events to a
 * ContactsPresenter built with this fragment. The presenter is created in onCreateView, started in
 * onActivityCreated once the list and refresh views exist, and stopped in onDestroy. It calls back
 * into showContacts, which fills the adapter, remembers the list for clicks and ends the refresh
 * spinner. Pulling down asks the presenter for contacts, and contact events from the bus reach it
 * on the main thread.
 */
package com.lorsanix.fine.fragments.home;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.activities.messages.MessagesActivity;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.users.contacts.ContactsModel;
import com.lorsanix.fine.models.users.contacts.PusherContacts;
import com.lorsanix.fine.presenters.users.ContactsPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import io.realm.Realm;

/**
 * The stored contacts; pulling the list down syncs them with the phone book.
 */
public class ContactsFragment extends Fragment {

    private ContactsPresenter presenter;
    private SwipeRefreshLayout refresh;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows, so a clicked position picks the matching
     * contact.
     */
    private List<ContactsModel> shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        refresh = view.findViewById(R.id.contacts_refresh);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.contacts_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> openConversation(shown.get(position)));
        presenter = new ContactsPresenter(this);
        refresh.setOnRefreshListener(presenter::requestContacts);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.start();
    }

    public void showContacts(List<ContactsModel> contacts) {
        showContacts(contacts, false);
    }

    public void showContacts(List<ContactsModel> contacts, boolean newContact) {
        shown = contacts;
        adapter.clear();
        for (ContactsModel contact : contacts) {
            // A contact without a username is shown by phone number.
            adapter.add(contact.getUsername() != null ? contact.getUsername() : contact.getPhone());
        }
        stopRefreshing();
    }

    /** Opens the conversation with that contact, with its stored id, else 0. */
    private void openConversation(ContactsModel contact) {
        Realm realm = WhatsCloneApplication.getRealm();
        ConversationsModel conversation = realm.where(ConversationsModel.class)
                .a("RecipientID", contact.getId()).a("isGroup", false).h();
        realm.close();
        // With no stored one-to-one conversation, the activity gets conversationID 0. On this path
        // groupID is always 0 and isGroup false.
        startActivity(new Intent(getActivity(), MessagesActivity.class)
                .putExtra("conversationID", conversation != null ? conversation.getId() : 0)
                .putExtra("recipientID", contact.getId())
                .putExtra("groupID", 0)
                .putExtra("isGroup", false));
    }

    public void stopRefreshing() {
        refresh.setRefreshing(false);
    }

    /** The tab shows: the sync it starts is under way. */
    public void onSelected() {
        // Only turns the spinner on; showContacts or stopRefreshing must turn it off.
        refresh.setRefreshing(true);
    }

    /**
     * These static hooks only log where they were called from.
     */
    public static void showError(Throwable throwable) {
        AppHelper.log();
    }

    public static void showLoading() {
        AppHelper.log();
    }

    public static void hideLoading() {
        AppHelper.log();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PusherContacts pusherContacts) {
        presenter.onEventMainThread(pusherContacts);
    }

    @Override
    public void onDestroy() {
        // Stopped before super.onDestroy, while the fragment is still whole.
        presenter.stop();
        super.onDestroy();
    }
}
