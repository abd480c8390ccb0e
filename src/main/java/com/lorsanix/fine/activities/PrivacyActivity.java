package com.lorsanix.fine.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.presenters.users.ContactsPresenter;

/**
 * Privacy: shows the signed-in user's status as the server has it.
 */
public class PrivacyActivity extends Activity {

    private ContactsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        presenter = new ContactsPresenter(this);
        presenter.start();
    }

    public void showMessage(String message) {
        ((TextView) findViewById(R.id.privacy_status)).setText(message);
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
    }
}
