package com.lorsanix.fine.activities.profile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.lorsanix.fine.R;
import com.lorsanix.fine.presenters.users.EditProfilePresenter;

/**
 * A new username for the signed-in user.
 */
public class EditUsernameActivity extends Activity {

    private EditProfilePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_username);
        presenter = new EditProfilePresenter(this);
        presenter.initServices();
        findViewById(R.id.save_username).setOnClickListener(v -> presenter.updateUsername(
                ((EditText) findViewById(R.id.username_field)).getText().toString(), false));
    }

    @Override
    protected void onDestroy() {
        presenter.closeRealm();
        super.onDestroy();
    }
}
