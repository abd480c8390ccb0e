/*
 * Base for the profile's media, document and link lists. A subclass supplies the presenter and the
 * row text, while this class owns the ListView, the adapter and the presenter's lifetime.
 * onCreateView builds the list before onActivityCreated creates the presenter and calls
 * loadProfile, so the adapter exists when results arrive through showMessages. onDestroy releases
 * the presenter.
 */
package com.lorsanix.fine.fragments.media;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.presenters.users.ProfilePresenter;

import java.util.List;

/**
 * A profile's list of messages of one kind, loaded by its own ProfilePresenter.
 */
public abstract class MessagesListFragment extends Fragment {

    private ProfilePresenter presenter;
    private ArrayAdapter<String> adapter;

    protected abstract ProfilePresenter createPresenter();

    /** What the list shows of a message. */
    protected abstract String label(MessagesModel messagesModel);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = createPresenter();
        presenter.loadProfile();
    }

    public void showMessages(List<MessagesModel> messagesModels) {
        // Each call replaces the rows, so a second delivery does not duplicate the first.
        adapter.clear();
        for (MessagesModel messagesModel : messagesModels) {
            adapter.add(label(messagesModel));
        }
    }

    @Override
    public void onDestroy() {
        presenter.release();
        super.onDestroy();
    }
}
