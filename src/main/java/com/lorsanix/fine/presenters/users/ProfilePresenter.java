/*
 * Presenter for a profile screen and its media, documents and links fragments. It loads the
 * profile's user or group data from local and server sources, routes each result to the view it
 * was built with, and handles leaving or deleting a group. Each constructor stores one view and a
 * Realm from WhatsCloneApplication.getRealm(). loadProfile reads the userID and groupID extras
 * from that view's activity intent and must run before loadGroupMembers, exitGroup or deleteGroup,
 * because it sets groupId and the services they use. exitGroup and deleteGroup write to Realm
 * after the server answers and announce changes as Pusher events on the default EventBus, and
 * release unregisters the activity and closes the Realm.
 */
package com.lorsanix.fine.presenters.users;

import com.lorsanix.fine.R;
import com.lorsanix.fine.activities.profile.ProfileActivity;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.api.apiServices.GroupsService;
import com.lorsanix.fine.api.apiServices.MessagesService;
import com.lorsanix.fine.api.apiServices.UsersService;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.fragments.media.DocumentsFragment;
import com.lorsanix.fine.fragments.media.LinksFragment;
import com.lorsanix.fine.fragments.media.MediaFragment;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.Files.backup.RealmBackupRestore;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.helpers.UtilsPhone;
import com.lorsanix.fine.helpers.notifications.NotificationsManager;
import com.lorsanix.fine.interfaces.Presenter;
import com.lorsanix.fine.models.groups.GroupsModel;
import com.lorsanix.fine.models.groups.MembersGroupModel;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.Pusher;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import io.realm.Realm;
import io.realm.RealmList;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class ProfilePresenter implements Presenter {

    private GroupsService groupsService;
    private MessagesService messagesService;
    /**
     * Non-null only when built from ProfileActivity. It is the only view that gets contact, group
     * and member data and EventBus registration.
     */
    ProfileActivity activity;
    private MediaFragment mediaFragment;
    private DocumentsFragment documentsFragment;
    private LinksFragment linksFragment;
    private APIService apiService;
    /**
     * Taken in every constructor and closed in release, so the presenter's Realm work must happen
     * before release.
     */
    final Realm realm;
    /**
     * Holds the userID intent extra once loadProfile finds it, and stays 0 otherwise.
     */
    private int userId;
    /**
     * Stays 0 until loadProfile reads a groupID extra. exitGroup and deleteGroup both act on this
     * value.
     */
    int groupId;


    /**
     * Each of the four constructors stores exactly one view and leaves the other three null. The
     * one non-null view then picks the branch in loadProfile, loadUserMessages and
     * loadGroupMessages.
     */
    public ProfilePresenter(ProfileActivity activity) {
        this.activity = activity;
        realm = WhatsCloneApplication.getRealm();
    }

    public ProfilePresenter(MediaFragment mediaFragment) {
        this.mediaFragment = mediaFragment;
        realm = WhatsCloneApplication.getRealm();

    }

    public ProfilePresenter(DocumentsFragment documentsFragment) {
        this.documentsFragment = documentsFragment;
        realm = WhatsCloneApplication.getRealm();

    }

    public ProfilePresenter(LinksFragment linksFragment) {
        this.linksFragment = linksFragment;
        realm = WhatsCloneApplication.getRealm();

    }



    /**
     * Run once the view exists. The userID and groupID checks are independent, so an intent
     * carrying both loads both sets of data.
     */
    public void loadProfile() {
        // Created first because loadUserMessages and loadGroupMessages both use it, on every
        // branch below.
        messagesService = new MessagesService(realm);


        if (activity != null) {
            // EventBus throws if a subscriber is registered twice, so this check lets loadProfile
            // be called again on the same activity.
            if (!EventBus.getDefault().isRegistered(activity))
                EventBus.getDefault().register(activity);

            apiService = APIService.create(activity);

            // Without this extra the user branch is skipped, and userId keeps its previous value
            // or 0.
            if (activity.getIntent().hasExtra("userID")) {
                userId = activity.getIntent().getExtras().getInt("userID");
                int id = userId;
                UsersService usersService = new UsersService(realm, activity, apiService);
                // Both user sources report to the same handler, so showUser may be called twice
                // with user data.
                usersService.getContactInfoLocal(id)
                        .subscribe(o -> activity.showUser(o)
                                , o -> ProfileActivity.onError(o));
                usersService.getContactInfo(id)
                        .subscribe(o -> activity.showUser(o)
                                , o -> ProfileActivity.onError(o));

                // A failure while loading messages is only logged, so the groupID block below
                // still runs.
                try {
                    loadUserMessages(userId);

                } catch (Exception e) {
                    AppHelper.log();
                }

            }


            if (activity.getIntent().hasExtra("groupID")) {
                groupId = activity.getIntent().getExtras().getInt("groupID");
                int id = groupId;

                // groupsService is assigned only here, on the activity path with a groupID extra.
                // loadGroupMembers, exitGroup and deleteGroup use it and the activity
                // directly, so they require a presenter built from ProfileActivity whose intent
                // carried groupID.
                groupsService = new GroupsService(realm, activity, apiService);
                groupsService.getLocalGroup(id)
                        .subscribe(o -> activity.showGroup(o)
                                , o -> ProfileActivity.onError(o));
                // The local and fetched group both go to activity.showGroup, and both member lists
                // go to activity.showMembers.
                groupsService.getGroup2(id)
                        .subscribe(o -> activity.showGroup(o)
                                , o -> ProfileActivity.onError(o));
                groupsService.fetchGroupMembers(id)
                        .subscribe(o -> activity.showMembers(o)
                                , o -> ProfileActivity.onError(o));
                groupsService.getLocalMembers(id)
                        .subscribe(o -> activity.showMembers(o)
                                , o -> ProfileActivity.onError(o));

                try {
                    loadGroupMessages(groupId);


                } catch (Exception e) {
                    AppHelper.log();

                }


            }
        } else if (mediaFragment != null) {
            // The fragment branches load only message lists, with no contact, group or member
            // data. They read the host activity's intent, so the fragment must be attached when
            // loadProfile runs.
            apiService = APIService.create(mediaFragment.getActivity());


            if (mediaFragment.getActivity().getIntent().hasExtra("userID")) {
                userId = mediaFragment.getActivity().getIntent().getExtras().getInt("userID");
                try {
                    loadUserMessages(userId);

                } catch (Exception e) {
                    AppHelper.log();
                }


            }


            if (mediaFragment.getActivity().getIntent().hasExtra("groupID")) {
                groupId = mediaFragment.getActivity().getIntent().getExtras().getInt("groupID");
                try {
                    loadGroupMessages(groupId);

                } catch (Exception e) {
                    AppHelper.log();
                }


            }


        } else if (documentsFragment != null) {
            apiService = APIService.create(documentsFragment.getActivity());


            if (documentsFragment.getActivity().getIntent().hasExtra("userID")) {
                userId = documentsFragment.getActivity().getIntent().getExtras().getInt("userID");
                try {
                    loadUserMessages(userId);

                } catch (Exception e) {
                    AppHelper.log();
                }


            }

            if (documentsFragment.getActivity().getIntent().hasExtra("groupID")) {
                groupId = documentsFragment.getActivity().getIntent().getExtras().getInt("groupID");
                try {
                    loadGroupMessages(groupId);

                } catch (Exception e) {
                    AppHelper.log();
                }


            }

        } else if (linksFragment != null) {
            apiService = APIService.create(linksFragment.getActivity());


            if (linksFragment.getActivity().getIntent().hasExtra("userID")) {
                userId = linksFragment.getActivity().getIntent().getExtras().getInt("userID");
                try {
                    loadUserMessages(userId);

                } catch (Exception e) {
                    AppHelper.log();
                }


            }

            if (linksFragment.getActivity().getIntent().hasExtra("groupID")) {
                groupId = linksFragment.getActivity().getIntent().getExtras().getInt("groupID");
                try {
                    loadGroupMessages(groupId);

                } catch (Exception e) {
                    AppHelper.log();
                }


            }

        }
    }

    /**
     * Passes the profile user's id together with the signed-in user's id. For example, profile
     * user 7 viewed by current user 3 gives getUserMedia(7, 3). The first check is a separate if,
     * but only one view field is ever set, so only one branch fires.
     */
    private void loadUserMessages(int id) {
        if (activity != null) {
            messagesService.getUserMedia(id, PreferenceManager.getCurrentUserId(activity))
                    .subscribe(o -> activity.showMedia(o)
                            , o -> ProfileActivity.onError(o));
        }
        // Media and the activity load media, documents and links their own kind, all with
        // the current user id from PreferenceManager.
        if (mediaFragment != null) {
            messagesService.getUserMedia(id, PreferenceManager.getCurrentUserId(mediaFragment.getActivity()))
                    .subscribe(o -> mediaFragment.showMessages(o)
                            , o -> MediaFragment.onError(o));
        } else if (documentsFragment != null) {
            messagesService.getUserDocuments(id, PreferenceManager.getCurrentUserId(documentsFragment.getActivity()))
                    .subscribe(o -> documentsFragment.showMessages(o)
                            , o -> DocumentsFragment.onError(o));
        } else if (linksFragment != null) {
            messagesService.getUserLinks(id, PreferenceManager.getCurrentUserId(linksFragment.getActivity()))
                    .subscribe(o -> linksFragment.showMessages(o)
                            , o -> LinksFragment.onError(o));
        }
    }


    /**
     * Unlike loadUserMessages, the group queries take only the group id and not the current user
     * id.
     */
    private void loadGroupMessages(int id) {
        if (activity != null) {
            // The group's media go to the activity and media, its documents to documents, its links
            // to links.
            messagesService.getGroupMedia(id)
                    .subscribe(o -> activity.showMedia(o)
                            , o -> ProfileActivity.onError(o));
        } else if (mediaFragment != null) {
            messagesService.getGroupMedia(id)
                    .subscribe(o -> mediaFragment.showMessages(o)
                            , o -> MediaFragment.onError(o));
        } else if (documentsFragment != null) {
            messagesService.getGroupDocuments(id)
                    .subscribe(o -> documentsFragment.showMessages(o)
                            , o -> DocumentsFragment.onError(o));
        } else if (linksFragment != null) {
            messagesService.getGroupLinks(id)
                    .subscribe(o -> linksFragment.showMessages(o)
                            , o -> LinksFragment.onError(o));
        }

    }


    /**
     * The Realm is closed whichever view the presenter holds. Only the activity was registered on
     * EventBus, so only it is unregistered.
     */
    @Override
    public void release() {
        if (activity != null)
            EventBus.getDefault().unregister(activity);

        realm.close();
    }

    /**
     * The parameter shadows the groupId field and is used instead of it. Here the fetched group
     * goes to showGroupMembers, while loadProfile sends it to showGroup.
     */
    public void loadGroupMembers(int groupId) {

        groupsService.getGroup2(groupId)
                .subscribe(o -> activity.showGroupMembers(o)
                        , o -> ProfileActivity.onError(o));
        groupsService.getLocalMembers(groupId)
                .subscribe(o -> activity.showMembers(o)
                        , o -> ProfileActivity.onError(o));


    }


    /**
     * Sends the leave request for the groupId field. Only a successful response changes local
     * data, while an unsuccessful one shows the server's message in a snackbar and a request error
     * calls onExitGroupFailed.
     */
    public void exitGroup() {
        groupsService.leaveGroup(groupId)
                .subscribe(contactResponse -> {
                    if (contactResponse.isSuccess()) {
                        // Store the exit message locally and mark the current user as having left the group
                        realm.a(realm1 -> {
                            // String.valueOf on a Joda DateTime gives its ISO 8601 text, which
                            // becomes the stored message date.
                            DateTime createdAt = new DateTime();
                            String timeStamp = String.valueOf(createdAt);
                            // The conversation for this group and the current user's contact row
                            // must both exist, because their getters are called without null
                            // checks.
                            ConversationsModel model = realm1.a(ConversationsModel.class).a("groupID", groupId).h();
                            ContactsModel contact = realm1.a(ContactsModel.class).a("id", PreferenceManager.getCurrentUserId(activity)).h();
                            // If the phone book has no name for the number, the username falls
                            // back to the raw phone number below.
                            String userName = UtilsPhone.getContactName(activity, contact.getPhone());
                            int lastMessageId;
                            try {
                                // The new id is one more than the largest stored id. If the
                                // query throws, it falls back to 1.
                                lastMessageId = RealmBackupRestore.nextMessageId();
                                AppHelper.log();
                            } catch (Exception e) {
                                // Any exception from nextMessageId gives the new message id 1.
                                lastMessageId = 1;
                                new StringBuilder("last message  ID   0 Exception").append(e.getMessage());
                                AppHelper.log();
                            }
                            RealmList<MessagesModel> messages = model.getMessages();
                            MessagesModel newMessage = new MessagesModel();
                            newMessage.setId(lastMessageId);
                            newMessage.setDate(timeStamp);
                            newMessage.setSenderID(contact.getId());
                            newMessage.setStatus(0);
                            if (userName != null) {
                                newMessage.setUsername(userName);
                            } else {
                                newMessage.setUsername(contact.getPhone());
                            }
                            newMessage.setGroup(true);
                            // The same marker text is stored as the message body and as the
                            // conversation's last message, rather than any readable words.
                            newMessage.setMessage("0x0i5ela0x0");
                            newMessage.setGroupID(groupId);
                            newMessage.setConversationID(model.getId());
                            // Each file field holds the four-letter text "null", not a Java null,
                            // and size and duration hold "0".
                            newMessage.setImageFile("null");
                            newMessage.setVideoFile("null");
                            newMessage.setAudioFile("null");
                            newMessage.setDocumentFile("null");
                            newMessage.setVideoThumbnailFile("null");
                            newMessage.setFileUpload(true);
                            newMessage.setFileDownLoad(true);
                            newMessage.setFileSize("0");
                            newMessage.setDuration("0");
                            messages.a(newMessage);
                            model.setLastMessage("0x0i5ela0x0");
                            model.setLastMessageId(lastMessageId);
                            model.setMessages(messages);
                            model.setStatus(0);
                            // The unread counter is stored as the string "0", not an integer.
                            model.setUnreadMessageCounter("0");
                            model.setCreatedOnline(true);
                            realm1.b(model);

                            // The membership row is looked up by the current user id in this group.
                            MembersGroupModel member = realm1.a(MembersGroupModel.class).a("userId", PreferenceManager.getCurrentUserId(activity)).a("groupID", groupId).h();
                            // Besides marking the user as left, this also removes any admin flag
                            // in the same step.
                            member.setLeft(true);
                            member.setAdmin(false);
                            realm1.b(member);

                            // Both events are posted from inside the first callback, so listeners
                            // hear of the new message and the updated conversation before the
                            // dialog is hidden.
                            EventBus.getDefault().post(new Pusher("exitNewGroup", groupId,newMessage));
                            EventBus.getDefault().post(new Pusher("new_message_conversation", model.getId()));

                        }, () -> {
                            // The second callback hides the dialog, posts the server's message and
                            // the group id, then restarts the activity.
                            AppHelper.hideDialog();
                            EventBus.getDefault().post(new Pusher("exitGroup", contactResponse.getMessage()));
                            EventBus.getDefault().post(new Pusher("exitThisGroup", groupId));
                            AppHelper.restartActivity(activity);


                        }, e -> {
                            // The third callback posts the app's generic error string instead of
                            // the server's message.
                            AppHelper.hideDialog();
                            EventBus.getDefault().post(new Pusher("exitGroup", activity.getString(R.string.error_message)));
                            new StringBuilder("error while exiting group").append(e.getMessage());
                            AppHelper.log();

                        });

                    } else {
                        AppHelper.hideDialog();
                        AppHelper.showSnackbar(activity, activity.findViewById(R.id.content_frame)
                                , contactResponse.getMessage(), R.color.errorColor);

                    }
                }, e -> {
                    // Wrapped so that an exception from hiding the dialog or from
                    // onExitGroupFailed is logged and not thrown.
                    try {
                        AppHelper.hideDialog();
                        activity.onExitGroupFailed();
                    } catch (Exception ex) {
                        AppHelper.log();
                    }
                });

    }

    public void deleteGroup() {
        groupsService.removeGroup(groupId)
                .subscribe(response -> {
                    // An unsuccessful response hides the dialog and shows the server's message,
                    // and no local data is changed.
                    if (!response.isSuccess()) {
                        AppHelper.hideDialog();
                        AppHelper.showSnackbar(activity, activity.findViewById(R.id.content_frame)
                                , response.getMessage(), R.color.errorColor);
                    } else {
                        AppHelper.hideDialog();

                        // The conversation is found by group id before any deletion. Its id is
                        // then kept in a final local so the later lambdas can use it after the row
                        // is gone.
                        ConversationsModel model = realm.a(ConversationsModel.class).a("groupID", groupId).h();

                        final int conversationID = model.getId();
                        // This event is posted before any local row is deleted, so listeners get
                        // the conversation id while the data still exists.
                        EventBus.getDefault().post(new Pusher("deleteConversation", conversationID));

                        // Delete the conversation's messages first, then the conversation and the group
                        realm.a(realm1 -> {
                                    realm1.a(MessagesModel.class).a("conversationID", conversationID).f().c();
                                }, () -> {
                                    AppHelper.log();
                                    // This second call sits inside the first call's second
                                    // callback, so the conversation and group rows are handled
                                    // only after that callback runs.
                                    realm.a(realm1 -> {
                                        ConversationsModel conversationsModel = realm1.a(ConversationsModel.class).a("id", conversationID).h();
                                        // Both the conversation and the group row must exist,
                                        // because neither lookup result is checked for null before
                                        // deleteFromRealm.
                                        conversationsModel.deleteFromRealm();
                                        GroupsModel groupsModel = realm1.a(GroupsModel.class).a("id", groupId).h();
                                        groupsModel.deleteFromRealm();


                                    }, () -> {
                                        AppHelper.log();
                                        // After the rows are gone, listeners get the server's
                                        // message, a MessagesCounter event and a notification
                                        // check through cancelIfAllRead.
                                        EventBus.getDefault().post(new Pusher("deleteGroup", response.getMessage()));
                                        EventBus.getDefault().post(new Pusher("MessagesCounter"));
                                        NotificationsManager.cancelIfAllRead(activity);

                                    }, e -> {
                                        // A failure while deleting the conversation or group is
                                        // only logged, and no deleteGroup event is posted.
                                        new StringBuilder("Delete conversation failed  ProfilePresenter").append(e.getMessage());
                                        AppHelper.log();
                                    });

                                }, e -> {
                                    new StringBuilder("Delete message failed ProfilePresenter").append(e.getMessage());
                                    AppHelper.log();
                                }
                        );


                    }
                }, e -> {
                    // A request error hides the dialog and calls onDeleteGroupFailed, and any
                    // exception from either is only logged.
                    try {
                        AppHelper.hideDialog();
                        activity.onDeleteGroupFailed();
                    } catch (Exception ex) {
                        AppHelper.log();
                    }

                });

    }


}
