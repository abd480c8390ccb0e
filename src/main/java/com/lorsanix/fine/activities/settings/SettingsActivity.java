package com.lorsanix.fine.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.activities.PrivacyActivity;
import com.lorsanix.fine.activities.profile.EditProfileActivity;
import com.lorsanix.fine.models.users.contacts.ContactsModel;
import com.lorsanix.fine.presenters.users.SettingsPresenter;

public class SettingsActivity extends Activity {

    private SettingsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.username).setOnClickListener(v -> startActivity(new Intent(this, EditProfileActivity.class)));
        findViewById(R.id.settings_privacy).setOnClickListener(v -> startActivity(new Intent(this, PrivacyActivity.class)));
        presenter = new SettingsPresenter(this);
        presenter.initService();
    }

    public void showContactInfo(ContactsModel contactsModel) {
        ((TextView) findViewById(R.id.username)).setText(contactsModel.getUsername());
        ((TextView) findViewById(R.id.phone)).setText(contactsModel.getPhone());
        ((TextView) findViewById(R.id.status)).setText(contactsModel.getStatus());
    }

    @Override
    protected void onDestroy() {
        presenter.closeRealm();
        super.onDestroy();
    }
}
