package com.lorsanix.fine.activities.main.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.lorsanix.fine.R;
import com.lorsanix.fine.presenters.users.EditProfilePresenter;

/**
 * The last step of sign-up: the username.
 */
public class CompleteRegistrationActivity extends Activity {

    private EditProfilePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_registration);
        presenter = new EditProfilePresenter(this);
        presenter.initServices();
        findViewById(R.id.save_username).setOnClickListener(v -> presenter.updateUsername(
                ((EditText) findViewById(R.id.username_field)).getText().toString(), true));
    }

    @Override
    protected void onDestroy() {
        presenter.closeRealm();
        super.onDestroy();
    }
}
