/*
 * Fetches chat groups and their members from a remote groups API and mirrors them into the local
 * Realm store, returning RxJava Observables that do network work on the io scheduler and deliver
 * results on the Android main thread. For the group list, each server group is checked against the
 * current user's membership. A live membership gets a local group conversation built from copies
 * of the server messages, and a deleted membership has its stored conversation, messages and group
 * removed. An empty server list clears all stored groups and group conversations. The remaining
 * methods read stored groups or members, refresh one group or a member list, or forward create,
 * leave and delete requests.
 */
package com.lorsanix.fine.api.apiServices;

import android.content.Context;

import com.lorsanix.fine.api.APIGroups;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.Files.backup.RealmBackupRestore;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.models.groups.GroupResponse;
import com.lorsanix.fine.models.groups.GroupsModel;
import com.lorsanix.fine.models.groups.MembersGroupModel;
import com.lorsanix.fine.models.messages.ConversationsModel;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.Pusher;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class GroupsService {

    /**
     * Shared by every method that reads or writes locally, except the single-group refresh and the
     * member save, which also take a Realm from WhatsCloneApplication.getRealm().
     */
    Realm realm;
    Context context;
    private APIGroups groupsApi;
    private APIService apiService;
    /**
     * A field rather than a local because a local assigned inside the write lambda would have to
     * be effectively final; it carries the new conversation id out to the event posted after the
     * block.
     */
    int lastBackupId = 0;

    public GroupsService(Realm realm, Context context, APIService apiService) {
        this.context = context;
        this.realm = realm;
        this.apiService = apiService;
    }


    /**
     * Built on first use and reused afterwards, so every request method shares one API instance
     * bound to the base URL below.
     */
    private APIGroups getApi() {
        if(groupsApi == null) {
            groupsApi = apiService.createService(APIGroups.class, "https://chat-api.example/");
        }
        return groupsApi;
    }

    public final Observable<List<GroupsModel>> getGroups() {
        // Because observeOn comes before map, the whole reconciliation below, including every
        // Realm access, runs on the main thread after the one second delay.
        return getApi().groups().delay(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(groups -> {
                List<GroupsModel> left = new ArrayList<>();
                // An empty server list is treated as the user belonging to no groups, which sends
                // control to the clearing branch near the end.
                if (groups.size() != 0) {
                    // The label lets the scan stop at the first member entry that matches the
                    // current user; any later entries in that group are not examined.
                    nextGroup:
                    for (final GroupsModel model : groups) {
                        List<MembersGroupModel> membersGroupModels = model.getMembers();
                        for (MembersGroupModel membersGroupModel : membersGroupModels) {
                            if (membersGroupModel.getUserId() == PreferenceManager.getCurrentUserId(context)) {
                                if (!membersGroupModel.isDeleted()) {
                                    int groupID = model.getId();
                                    // A conversation is built only when none is stored for this
                                    // groupID, so calling getGroups again does not duplicate
                                    // conversations or messages.
                                    boolean exists = realm.a(ConversationsModel.class).a("groupID", groupID).e() != 0;
                                    if (!exists) {
                                        final RealmList<MessagesModel> messagesModels = new RealmList<>();
                                        realm.a(transactionRealm -> {
                                            // Taken once per group before the loop so that every
                                            // copied message and the conversation itself share the
                                            // same conversation id.
                                            final int conversationID = RealmBackupRestore.nextConversationId();
                                            // Ends up holding the id of the last message copied,
                                            // and becomes the conversation's lastMessageId. If
                                            // nothing is copied, it stays 0, for example when the
                                            // only message is a marker already stored.
                                            int primaryKeyValue = 0;
                                            for (MessagesModel messagesModel : model.getMessages()) {
                                                // Marker messages are copied only if the group has none stored yet
                                                if (messagesModel.getMessage().equals("0x0i3del0x0")) {
                                                    int groupID1 = model.getId();
                                                    String message1 = messagesModel.getMessage();
                                                    boolean exists1 = transactionRealm.a(MessagesModel.class)
                                                            .a("groupID", groupID1)
                                                            .a("isGroup", true)
                                                            .a("message", message1).e() != 0;
                                                    if (!exists1) {
                                                        primaryKeyValue = RealmBackupRestore.nextMessageId();
                                                        MessagesModel newMessage = new MessagesModel();
                                                        newMessage.setId(primaryKeyValue);
                                                        newMessage.setDate(messagesModel.getDate());
                                                        newMessage.setSenderID(messagesModel.getSenderID());
                                                        newMessage.setRecipientID(0);
                                                        newMessage.setPhone(messagesModel.getPhone());
                                                        newMessage.setStatus(3);
                                                        newMessage.setUsername(messagesModel.getUsername());
                                                        newMessage.setGroup(true);
                                                        newMessage.setMessage(messagesModel.getMessage());
                                                        newMessage.setGroupID(model.getId());
                                                        newMessage.setConversationID(conversationID);
                                                        newMessage.setImageFile(messagesModel.getImageFile());
                                                        newMessage.setVideoFile(messagesModel.getVideoFile());
                                                        newMessage.setAudioFile(messagesModel.getAudioFile());
                                                        newMessage.setDocumentFile(messagesModel.getDocumentFile());
                                                        newMessage.setVideoThumbnailFile(messagesModel.getVideoThumbnailFile());
                                                        newMessage.setFileUpload(messagesModel.isFileUpload());
                                                        newMessage.setFileDownLoad(messagesModel.isFileDownLoad());
                                                        newMessage.setFileSize(messagesModel.getFileSize());
                                                        newMessage.setDuration(messagesModel.getDuration());
                                                        transactionRealm.b(newMessage);
                                                        messagesModels.a(newMessage);
                                                    }
                                                }
                                                // Every non-marker message is always copied, and
                                                // like marker copies it gets a fresh id from
                                                // nextMessageId rather than keeping the server's id.
                                                if (!messagesModel.getMessage().equals("0x0i3del0x0")) {
                                                    primaryKeyValue = RealmBackupRestore.nextMessageId();
                                                    MessagesModel newMessage = new MessagesModel();
                                                    newMessage.setId(primaryKeyValue);
                                                    newMessage.setDate(messagesModel.getDate());
                                                    newMessage.setSenderID(messagesModel.getSenderID());
                                                    newMessage.setRecipientID(0);
                                                    newMessage.setPhone(messagesModel.getPhone());
                                                    newMessage.setStatus(3);
                                                    newMessage.setUsername(messagesModel.getUsername());
                                                    newMessage.setGroup(true);
                                                    newMessage.setMessage(messagesModel.getMessage());
                                                    newMessage.setGroupID(model.getId());
                                                    newMessage.setConversationID(conversationID);
                                                    newMessage.setImageFile(messagesModel.getImageFile());
                                                    newMessage.setVideoFile(messagesModel.getVideoFile());
                                                    newMessage.setAudioFile(messagesModel.getAudioFile());
                                                    newMessage.setDocumentFile(messagesModel.getDocumentFile());
                                                    newMessage.setVideoThumbnailFile(messagesModel.getVideoThumbnailFile());
                                                    newMessage.setFileUpload(messagesModel.isFileUpload());
                                                    newMessage.setFileDownLoad(messagesModel.isFileDownLoad());
                                                    newMessage.setFileSize(messagesModel.getFileSize());
                                                    newMessage.setDuration(messagesModel.getDuration());
                                                    transactionRealm.b(newMessage);
                                                    messagesModels.a(newMessage);
                                                }
                                            }
                                            // The server's message list on the group is replaced
                                            // by the local copies before the group is passed to
                                            // transactionRealm.b.
                                            model.setMessages(messagesModels);
                                            transactionRealm.b(model);
                                            ConversationsModel conversationsModel = new ConversationsModel();
                                            conversationsModel.setId(conversationID);

                                            // Example: messages [text, marker] with no marker
                                            // stored and nextMessageId returning 7 then 8 gives
                                            // lastMessageId 8; if that marker was already stored
                                            // it is skipped and the value is 7.
                                            conversationsModel.setLastMessageId(primaryKeyValue);
                                            conversationsModel.setRecipientID(0);
                                            conversationsModel.setCreatorID(model.getCreatorID());
                                            conversationsModel.setRecipientUsername(model.getGroupName());
                                            conversationsModel.setRecipientImage(model.getGroupImage());
                                            conversationsModel.setGroupID(model.getId());
                                            conversationsModel.setMessageDate(model.getCreatedDate());
                                            conversationsModel.setGroup(true);
                                            conversationsModel.setMessages(messagesModels);
                                            conversationsModel.setStatus(3);
                                            // The unread counter is stored as a string, so it
                                            // starts as "0", not as a number.
                                            conversationsModel.setUnreadMessageCounter("0");
                                            conversationsModel.setCreatedOnline(true);
                                            transactionRealm.b(conversationsModel);
                                            lastBackupId = conversationID;
                                        });
                                        // Posted only for a newly built conversation, never for
                                        // groups whose conversation already existed.
                                        EventBus.getDefault().post(new Pusher("new_message_conversation_new_row", lastBackupId));
                                    }
                                    continue nextGroup;
                                } else {
                                    // Reached when the current user's member entry is marked
                                    // deleted; the stored group, its conversation and that
                                    // conversation's messages are removed.
                                    realm.b(transactionRealm -> {
                                        GroupsModel model1 = transactionRealm.a(GroupsModel.class)
                                                .a("id", model.getId()).h();

                                        ConversationsModel conversationsModel = transactionRealm.a(ConversationsModel.class)
                                                .a("groupID", model.getId()).h();

                                        if (conversationsModel != null) {
                                            // Both the conversation and the group row are deleted
                                            // only inside this check, so a conversation whose id
                                            // is 0 leaves everything in place.
                                            if (conversationsModel.getId() != 0) {
                                                EventBus.getDefault().post(new Pusher("deleteConversation", conversationsModel.getId()));
                                                transactionRealm.a(MessagesModel.class)
                                                        .a("conversationID", conversationsModel.getId()).f().c();
                                                conversationsModel.deleteFromRealm();
                                                model1.deleteFromRealm();
                                            }
                                        }
                                    });
                                    // Collected so that removeAll below drops this group from the
                                    // list handed back and stored at the end.
                                    left.add(model);
                                    continue nextGroup;
                                }
                            }
                        }
                    }
                } else {
                    // Runs only for an empty server list: every stored group is cleared, and every
                    // group conversation is removed along with its messages.
                    realm.b(transactionRealm -> {
                        transactionRealm.a(GroupsModel.class).f().c();
                        for (ConversationsModel conversationsModel : transactionRealm.a(ConversationsModel.class)
                                .a("isGroup", true).f()) {
                            // The event and the message query read the conversation id before
                            // deleteFromRealm, since a Realm object can no longer be read once it
                            // is deleted.
                            EventBus.getDefault().post(new Pusher("deleteConversation", conversationsModel.getId()));

                            transactionRealm.a(MessagesModel.class)
                                    .a("conversationID", conversationsModel.getId())
                                    .f().c();
                            conversationsModel.deleteFromRealm();
                        }
                    });
                }

                // Looks for stored messages whose id is 0 and removes them, with separate
                // callbacks for success and failure.
                boolean hasToBeDeleted = realm.a(MessagesModel.class).a("id", 0).e() != 0;
                if (hasToBeDeleted) {
                    realm.a(transactionRealm -> {
                        for (MessagesModel messagesModel : transactionRealm.a(MessagesModel.class)
                                .a("id", 0).f()) {
                            messagesModel.deleteFromRealm();
                        }
                    }, () -> {
                        AppHelper.log();
                    }, error -> {
                        new StringBuilder("messagesModel with 0 id failed to remove ").append(error.getMessage());
                        AppHelper.log();
                    });
                }
                // A group I was deleted from is not stored again.
                groups.removeAll(left);
                realm.b();
                // The value returned is the result of realm.a(groups), not the server objects, and
                // it includes groups where the current user has no member entry at all.
                List<GroupsModel> results = realm.a(groups);
                realm.c();
            return results;
        });
    }

    /**
     * Returns the server's group as soon as it arrives; storing it runs in a separate
     * fire-and-forget Observable on the computation scheduler with its own Realm, so the caller is
     * not told whether the save succeeded.
     */
    public final Observable<GroupsModel> getGroup2(int id) {
        Observable<GroupsModel> serverRequest = getApi().getGroup(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(groupsModel -> {
                    Observable.create((ObservableOnSubscribe<Void>) emitter -> {
                            try {
                                Realm backgroundRealm = WhatsCloneApplication.getRealm();
                                backgroundRealm.b();
                                backgroundRealm.b(groupsModel);
                                backgroundRealm.c();
                                // The background Realm is closed unless backgroundRealm.i()
                                // returns true.
                                if (!backgroundRealm.i())
                                    backgroundRealm.close();
                                emitter.onComplete();
                            } catch (Exception e) {
                                emitter.onError(e);
                            }
                        })
                        .subscribeOn(Schedulers.computation())
                        .subscribe();
                    return groupsModel;
                });
        return serverRequest;
    }

    /**
     * Always emits exactly one item: the stored group when it exists and isLoaded() is true,
     * otherwise an empty new GroupsModel, for example when no group with this id is stored.
     */
    public final Observable<GroupsModel> getLocalGroup(int id) {
        GroupsModel model = realm.a(GroupsModel.class).a("id", id).h();
        if (model != null)
            return Observable.just(model).filter(GroupsModel::isLoaded).switchIfEmpty(Observable.just(new GroupsModel()));
        else
            return Observable.just(new GroupsModel());
    }

    /**
     * The server response is passed through unchanged; nothing is written locally here, and
     * members is sent as a single string.
     */
    public final Observable<GroupResponse> createGroup2(int id, RequestBody name, RequestBody username, RequestBody image, String members) {
        Observable<GroupResponse> serverRequest = getApi().createGroup(id, name, username, image, members)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    return response;
                });
        return serverRequest;
    }


    public final Observable<List<MembersGroupModel>> getLocalMembers(int groupID) {
        // The query runs when this method is called, not when the Observable is subscribed,
        // because Observable.just takes an already computed value.
        Observable<List<MembersGroupModel>> localRequest = Observable.just(realm.a(MembersGroupModel.class).a("groupID", groupID).f());
        return localRequest;
    }

    public final Observable<List<MembersGroupModel>> fetchGroupMembers(int groupID) {
        // The map step runs on the main thread, so saveMembers, including its 500 ms pause, runs
        // there as well.
        Observable<List<MembersGroupModel>> serverRequest = getApi().groupMembers(groupID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(membersGroupModels -> {
                    return saveMembers(membersGroupModels);
                });
        return serverRequest;
    }

    /**
     * Whenever the server list is non-empty, this clears the stored MembersGroupModel rows of the
     * group being fetched. An empty list keeps the old rows. The clear goes through
     * the realm field, while the new rows go through a separate Realm from WhatsCloneApplication.
     */
    private List<MembersGroupModel> saveMembers(final List<MembersGroupModel> membersGroupModels) {
        Realm backgroundRealm = WhatsCloneApplication.getRealm();
        if (membersGroupModels.size() != 0) {
            realm.b(transactionRealm -> {

                // The group id is taken only from the first element, so the list is expected to
                // hold members of a single group.
                transactionRealm.a(MembersGroupModel.class).a("groupID", membersGroupModels.get(0).getGroupID()).f().c();
            });
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        // The rows are written and read back through the separate background Realm, and the list
        // returned is the result of backgroundRealm.a, not the input list.
        backgroundRealm.b();
        List<MembersGroupModel> results = backgroundRealm.a(membersGroupModels);
        backgroundRealm.c();
        if (!backgroundRealm.i())
            backgroundRealm.close();
        return results;
    }


    /**
     * Forwards the exit request and delivers the server response on the main thread; no local rows
     * are changed here.
     */
    public final Observable<GroupResponse> leaveGroup(int groupID) {
        Observable<GroupResponse> serverRequest = getApi().exitGroup(groupID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return serverRequest;
    }

    /**
     * Like leaveGroup, this only forwards the delete request; any local cleanup happens the next
     * time getGroups reconciles the list.
     */
    public final Observable<GroupResponse> removeGroup(int groupID) {
        Observable<GroupResponse> serverRequest = getApi().deleteGroup(groupID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return serverRequest;
    }

}
