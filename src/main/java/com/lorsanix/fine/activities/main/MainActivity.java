package com.lorsanix.fine.activities.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lorsanix.fine.R;
import com.lorsanix.fine.activities.main.welcome.CompleteRegistrationActivity;
import com.lorsanix.fine.activities.settings.SettingsActivity;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.api.apiServices.GroupsService;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.fragments.home.ContactsFragment;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.PermissionHandler;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.models.users.contacts.PusherContacts;
import com.lorsanix.fine.services.MainService;

import org.greenrobot.eventbus.EventBus;

import io.realm.Realm;

/**
 * The home screen: the contacts, with the group conversations synced once.
 */
public class MainActivity extends Activity {

    private static final int SETTINGS = 1;

    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceManager.needsUsername(this)) {
            startActivity(new Intent(this, CompleteRegistrationActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        realm = WhatsCloneApplication.getRealm();
        if (PreferenceManager.getToken(this) != null && !AppHelper.isServiceRunning(this, MainService.class)) {
            startService(new Intent(this, MainService.class));
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.main_content, new ContactsFragment()).commit();
            new GroupsService(realm, this, APIService.create(this)).getGroups()
                    .subscribe(groups -> AppHelper.log(), throwable -> AppHelper.log());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The tab reads the phone book, which needs the permission; once granted, "ContactsPermission" syncs.
        if (PermissionHandler.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            EventBus.getDefault().post(new PusherContacts("CONTACTS_FRAGMENT_SELECTED"));
        } else {
            PermissionHandler.requestPermission(this, Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, SETTINGS, Menu.NONE, R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_CONTACTS) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new PusherContacts("ContactsPermission"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }
}
