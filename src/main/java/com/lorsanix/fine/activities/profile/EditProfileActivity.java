package com.lorsanix.fine.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.models.users.Pusher;
import com.lorsanix.fine.models.users.contacts.ContactsModel;
import com.lorsanix.fine.presenters.users.EditProfilePresenter;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * The signed-in user's profile: a new image from the gallery or the camera, and the username.
 */
public class EditProfileActivity extends Activity {

    private EditProfilePresenter presenter;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        image = findViewById(R.id.edit_profile_image);
        findViewById(R.id.edit_username).setOnClickListener(v -> startActivity(new Intent(this, EditUsernameActivity.class)));
        findViewById(R.id.gallery).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 5));
        findViewById(R.id.camera).setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 6));
        EventBus.getDefault().register(this);
        presenter = new EditProfilePresenter(this);
        presenter.initServices();
    }

    public void showProfile(ContactsModel contactsModel) {
        ((TextView) findViewById(R.id.edit_username)).setText(contactsModel.getUsername());
        ((TextView) findViewById(R.id.edit_status)).setText(contactsModel.getStatus());
        ((TextView) findViewById(R.id.edit_phone)).setText(contactsModel.getPhone());
        if (contactsModel.getImage() != null && !"null".equals(contactsModel.getImage())) {
            Picasso.with(this).load(APIService.url("http://chat-server.example/image/rowImage/" + contactsModel.getImage(), "server.url"))
                    .placeholder(R.drawable.image_placeholder).into(image);
        }
    }

    public static void onError(Throwable throwable) {
        AppHelper.log();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EditProfilePresenter.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Pusher pusher) {
        switch (pusher.getAction()) {
            case "ImageProfilePath":
                presenter.updateImage(pusher.getData());
                Picasso.with(this).cancelRequest(image);
                image.setImageURI(Uri.fromFile(new File(pusher.getData())));
                break;
            case "updateUserName":
                presenter.loadProfile();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        presenter.closeRealm();
        super.onDestroy();
    }
}
