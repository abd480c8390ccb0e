/*
 * Coordinates contact loading and syncing for either a contacts fragment or the privacy activity,
 * depending on which constructor was used. start() builds a UsersService over the shared Realm and
 * an APIService, so it must run before loadContacts, requestContacts or any event handling, which
 * all dereference usersService. The fragment path registers the fragment on EventBus and loads
 * stored contacts; the activity path only fetches a status message. requestContacts and the
 * CONTACTS_FRAGMENT_SELECTED event read the device's phone book on the io scheduler and push it to
 * the server through syncContacts. stop() closes the Realm and unregisters the fragment.
 */
package com.lorsanix.fine.presenters.users;

import android.Manifest;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.lorsanix.fine.R;
import com.lorsanix.fine.activities.PrivacyActivity;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.api.apiServices.UsersService;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.fragments.home.ContactsFragment;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.PermissionHandler;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.helpers.UtilsPhone;
import com.lorsanix.fine.interfaces.Presenter;
import com.lorsanix.fine.models.users.contacts.PusherContacts;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContactsPresenter implements Presenter {
    ContactsFragment fragment;
    PrivacyActivity activity;
    /**
     * Taken from the application in either constructor and closed in stop(), so the presenter
     * should not be started again after stop().
     */
    private Realm realm;
    UsersService usersService;
    /**
     * Set by the pushed action before each requestContacts call; when true it hides the loading
     * indicator, the waiting toast and the fragment error, but not the error dialog.
     */
    boolean profileUpdated = false;

    public ContactsPresenter(PrivacyActivity activity) {
        this.activity = activity;
        realm = WhatsCloneApplication.getRealm();
    }

    public ContactsPresenter(ContactsFragment fragment) {
        this.fragment = fragment;
        realm = WhatsCloneApplication.getRealm();
    }

    @Override
    public void start() {
        // Each constructor sets only one of fragment or activity, so this branch picks the
        // fragment or activity flow.
        if (fragment != null) {
            // EventBus throws if an already registered subscriber registers again, which would
            // happen if start() ran twice.
            if (!EventBus.getDefault().isRegistered(fragment)) {
                EventBus.getDefault().register(fragment);
            }
            APIService service = APIService.create(fragment.getActivity());
            usersService = new UsersService(realm, fragment.getActivity(), service);
            loadContacts(false);
        } else if (activity != null) {
            APIService service = APIService.create(activity);
            usersService = new UsersService(realm, activity, service);
            // In the activity flow only the server status is fetched; a successful response's
            // message is shown to the user, anything else is only logged.
            usersService.getStatus()
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        activity.showMessage(response.getMessage());
                    } else {
                        new StringBuilder().append(" ").append(response.getMessage()); AppHelper.log();
                    }
                }, e -> {
                    new StringBuilder().append(" ").append(e.getMessage()); AppHelper.log();
                });
        }

    }

    /**
     * newContact is passed straight to showContacts; every one of the three callbacks stops the
     * refresh indicator, so it stops whether the stream emits, fails or completes.
     */
    public void loadContacts(boolean newContact) {
        try {
            usersService.getContacts()
                .subscribe(statusResponse -> {
                    fragment.showContacts(statusResponse, newContact);
                    fragment.stopRefreshing();
                }, e -> {
                    fragment.stopRefreshing();
                    ContactsFragment.showError(e);
                }, () -> {
                    ContactsFragment.hideLoading();
                    fragment.stopRefreshing();
                });
            // Runs right after subscribing, in its own try so that failing to store the count is
            // only logged and does not reach the outer catch.
            try {
                PreferenceManager.saveContactsCount(fragment.getActivity(), usersService.getContactsCount());
            } catch (Exception e) {
                    AppHelper.log();
            }
        }
        catch (Exception e){
            AppHelper.log();
        }
    }

    @Override
    public void stop() {
        realm.close();
        if (fragment != null){
            EventBus.getDefault().unregister(fragment);
        }

    }

    public void requestContacts() {
        // Without READ_CONTACTS nothing is read or synced; the permission is requested instead.
        if (PermissionHandler.hasPermission(fragment.getActivity(), Manifest.permission.READ_CONTACTS)) {
            AppHelper.log();
            if (!profileUpdated) {
                ContactsFragment.showLoading();
            }

            // Wrapping the phone-book read in an Observable lets subscribeOn move it to the io
            // scheduler, and any exception becomes onError rather than escaping.
            Observable.create((ObservableEmitter<List> subscriber) -> {
                try {
                    subscriber.onNext(UtilsPhone.getPhoneContacts());
                    subscriber.onComplete();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe((List bContacts) -> {
                        usersService.syncContacts(bContacts)
                                .subscribe(statusResponse ->{
                                    fragment.showContacts(statusResponse);
                                    if (!profileUpdated) {
                                        AppHelper.showToast(fragment.getActivity(), fragment.getString(R.string.wait_while_updating));
                                    }
                                }, e -> {
                                    if (!profileUpdated) {
                                        ContactsFragment.showError(e);
                                    }
                                    // Shown on every sync failure, even when profileUpdated
                                    // suppressed the fragment error; the OK button only dismisses
                                    // it and cancelling is disabled.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                                    builder.setMessage(fragment.getString(R.string.onErrorLoading_toast));
                                    builder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
                                    });
                                    builder.setCancelable(false);
                                    builder.show();
                                }, () -> {
                                    if (!profileUpdated) {
                                        ContactsFragment.hideLoading();
                                    }
                                });

                    });
            // Started immediately, without waiting for the contact read or sync; its result and
            // errors are only logged.
            usersService.fetchProfile(PreferenceManager.getToken(fragment.getActivity()))
                    .subscribe(userProfileResponse -> {
                       AppHelper.log();
                    }, e -> {
                        AppHelper.log();
                    });

        } else {
            AppHelper.log();
            PermissionHandler.requestPermission(fragment.getActivity(), Manifest.permission.READ_CONTACTS);
        }
    }

    public void onEventMainThread(PusherContacts pusherContacts) {
        // Actions are matched as exact, case-sensitive strings; any other action is ignored.
        switch (pusherContacts.getAction()) {
            case "ContactsPermission":
                // A permission event resets profileUpdated, so the resync shows the loading
                // indicator, toast and errors again.
                profileUpdated = false;
                requestContacts();
                break;
            case "profileImageUpdated":
                profileUpdated = true;
                requestContacts();
                break;
            case "CONTACTS_FRAGMENT_SELECTED":
                // Syncs only while no contacts are stored: a count of 0 triggers onSelected and a
                // full read and sync, while a count of 5 does nothing.
                if (usersService.getContactsCount() == 0) {
                    fragment.onSelected();

                    Observable.create((ObservableEmitter<List> subscriber) -> {
                        try {
                            subscriber.onNext(UtilsPhone.getPhoneContacts());
                            subscriber.onComplete();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .subscribe((List bContacts) -> {
                                usersService.syncContacts(bContacts)
                                        .subscribe(statusResponse -> {
                                            // A null response is skipped for display, but the
                                            // delayed profile fetch below is still scheduled.
                                            if (statusResponse != null) {
                                                fragment.showContacts(statusResponse);
                                            }
                                            // Waits 2000 ms after the sync result before fetching
                                            // the profile; unlike requestContacts, the fetch here
                                            // follows the sync instead of running alongside it.
                                            new Handler().postDelayed(()-> {
                                                usersService.fetchProfile(PreferenceManager.getToken(fragment.getActivity()))
                                                        .subscribe(userProfileResponse -> {
                                                            AppHelper.log();
                                                        }, e -> {
                                                            AppHelper.log();
                                                        });
                                            }, 2000);
                                        }, e -> {
                                            // A sync failure here only reaches the fragment's
                                            // error display; no dialog is shown.
                                            ContactsFragment.showError(e);
                                        }, () -> {

                                        });

                            });

                }

                break;
        }
    }
}
