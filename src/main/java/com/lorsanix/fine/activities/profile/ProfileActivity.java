package com.lorsanix.fine.activities.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.fragments.media.DocumentsFragment;
import com.lorsanix.fine.fragments.media.LinksFragment;
import com.lorsanix.fine.fragments.media.MediaFragment;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.models.groups.GroupsModel;
import com.lorsanix.fine.models.groups.MembersGroupModel;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.Pusher;
import com.lorsanix.fine.models.users.contacts.ContactsModel;
import com.lorsanix.fine.presenters.users.ProfilePresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * A user's or a group's profile, started with the extra userID or groupID.
 */
public class ProfileActivity extends Activity {

    private static final int EXIT_GROUP = 1;
    private static final int DELETE_GROUP = 2;

    private ProfilePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.media_lists, new MediaFragment())
                    .add(R.id.media_lists, new DocumentsFragment())
                    .add(R.id.media_lists, new LinksFragment())
                    .commit();
        }
        presenter = new ProfilePresenter(this);
        presenter.loadProfile();
    }

    public void showUser(ContactsModel contactsModel) {
        show(R.id.profile_name, contactsModel.getUsername() != null ? contactsModel.getUsername() : contactsModel.getPhone());
        show(R.id.profile_details, contactsModel.getStatus());
    }

    public void showGroup(GroupsModel groupsModel) {
        show(R.id.profile_name, groupsModel.getGroupName());
        show(R.id.profile_details, getString(R.string.created_by, groupsModel.getCreatorID()));
    }

    public void showMedia(List<MessagesModel> messagesModels) {
        show(R.id.profile_media_count, getString(R.string.media_count, messagesModels.size()));
    }

    public void showGroupMembers(GroupsModel groupsModel) {
        showMembers(groupsModel.getMembers());
    }

    public void showMembers(List<MembersGroupModel> membersGroupModels) {
        StringBuilder members = new StringBuilder();
        for (MembersGroupModel member : membersGroupModels) {
            members.append(member.getUsername() != null ? member.getUsername() : member.getPhone());
            if (member.isLeft()) {
                members.append(' ').append(getString(R.string.member_left));
            }
            members.append('\n');
        }
        show(R.id.profile_members, members.toString().trim());
    }

    /** Deleting the group failed. */
    public void onDeleteGroupFailed() {
        AppHelper.showToast(this, getString(R.string.error_message));
    }

    /** Leaving the group failed. */
    public void onExitGroupFailed() {
        AppHelper.showToast(this, getString(R.string.error_message));
    }

    public static void onError(Throwable throwable) {
        AppHelper.log();
    }

    private void show(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().hasExtra("groupID")) {
            menu.add(Menu.NONE, EXIT_GROUP, Menu.NONE, R.string.exit_group);
            menu.add(Menu.NONE, DELETE_GROUP, Menu.NONE, R.string.delete_group);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == EXIT_GROUP) {
            AppHelper.showDialog(this, getString(R.string.exit_group));
            presenter.exitGroup();
            return true;
        }
        if (item.getItemId() == DELETE_GROUP) {
            AppHelper.showDialog(this, getString(R.string.delete_group));
            presenter.deleteGroup();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Pusher pusher) {
        switch (pusher.getAction()) {
            case "exitGroup":
                AppHelper.showToast(this, pusher.getData());
                break;
            case "exitThisGroup":
                presenter.loadGroupMembers(pusher.getId());
                break;
            case "deleteGroup":
                AppHelper.showToast(this, pusher.getData());
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }
}
