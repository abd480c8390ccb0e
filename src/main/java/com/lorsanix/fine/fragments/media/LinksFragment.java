/*
 * Lists messages that hold links, labelling each row with the message's whole text rather than
 * just the link. Loading goes through a ProfilePresenter built on this fragment, and onError only
 * logs its call site.
 */
package com.lorsanix.fine.fragments.media;

import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.presenters.users.ProfilePresenter;

/**
 * Messages holding links exchanged with a user or in a group.
 */
public class LinksFragment extends MessagesListFragment {

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter(this);
    }

    @Override
    protected String label(MessagesModel messagesModel) {
        return messagesModel.getMessage();
    }

    public static void onError(Throwable throwable) {
        AppHelper.log();
    }
}
