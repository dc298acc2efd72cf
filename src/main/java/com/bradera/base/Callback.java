/*
 * Defines the callback contract for asynchronous results. Every listener implements the
 * no-argument onSuccess and onError from the outer interface, and each nested interface adds the
 * method that carries its payload, usually an onData overload. The nested interfaces only extend
 * Callback and declare no state, so a caller picks the nested type that matches the data it
 * expects, and one object can implement several of them. Where nested types declare identical
 * signatures, such as onData(int) or onData(List<User>), a single implementation serves all of
 * them.
 */
package com.bradera.base;

import com.bradera.eventdialog.EventDialogModel;
import com.bradera.facebook.SyncObject;
import com.bradera.model.Category;
import com.bradera.model.Chat;
import com.bradera.model.Comment;
import com.bradera.model.Fizzlink;
import com.bradera.model.Group;
import com.bradera.model.LinkPreview;
import com.bradera.model.Message;
import com.bradera.model.Notification;
import com.bradera.model.Update;
import com.bradera.model.User;

import java.util.List;
import java.util.Map;

/**
 * Both methods here stay abstract in every subtype, so callbacks that report through onData or an
 * overloaded onSuccess must still implement this parameterless pair.
 */
public interface Callback {

  // Bradera can fire this when it is executed successfully. If it has parameters then it will fire the subclass of this.
  void onSuccess();

  // Bradera can fire this when it is executed unsuccessfully. If it has parameters then it will fire the subclass of this.
  void onError();

  //PRIVATE MESSAGES
  // Fetch active friends caller
  interface PrivateFetchActiveFriendsCallback extends Callback {
    void onData(List<User> userList);
  }

  // Next fetch friends callback
  interface UserFetchFriendsCallback extends Callback {
    void onData(List<User> friendList);
  }

  interface PrivateFetchMessagesCountCallback extends Callback {
    void onData(int count);
  }

  interface UserFetchContactListCallback extends Callback {
    void onData(List<User> uncatfizList);
  }

  interface UserFetchBlackListCallback extends Callback {
    void onData(List<User> uncatfizList);
  }

  interface GetCountCallback extends Callback {
    void onData(int count);
  }

  interface PrivateFetchMessagesCallback extends Callback {
    void onData(List<Message> messageList);
  }

  interface privateFetchChatsCallback extends Callback {
    void onData(List<Chat> chatList);
  }

    //FRIENDS
    interface AddFriendCallback extends Callback {
        void onDataFriend(User friend);
    }

    /**
     * Unlike most subtypes, this one splits outcomes across five methods, so an implementer tells
     * apart friend, non-friend, cached non-friend, missing nic and picture results by which method
     * is called rather than by inspecting a payload.
     */
    interface NicProfileCallback extends Callback {
        void onDataFriend(User friend); // Data is fetched
        void onDataNotFriend(User friend); // Data is fetched
        void onDataNotFriendCache(User user); //Data is fetched from cache
        void onNicProfileNotfound(); //couldn't find nic
        void onPictureSuccess(); //Data is fetched
    }

  interface FetchFriendCallback extends Callback {
    void onData(User friend, String relation);
  }

  interface FetchConnectedCallback extends Callback {
    void onData(Boolean iConnected);
  }

  interface FetchIDMitraCallback extends Callback {
    /**
     * These methods sit beside the inherited onSuccess() and onError(). The String version of
     * onSuccess does not replace the no-argument one, so both need bodies, and failures carry a
     * code and message through onFailed.
     */
    void onSuccess(String memberId);
    void onFailed(String errorCode, String errorMessage);
  }

  //LINK PREVIEW
    interface FetchLinkPreviewCallback extends Callback {
        void onData(LinkPreview linkPreview);
    }

    //UPDATES
    interface UpdatesFetchRecentNews extends Callback {
        void onData(List<Update> updateList);
    }

    interface UserFetchProfileCallback extends Callback {
        void onData(User user);
    }

    interface UserFetchSyncContactBraderaRequestCallback extends Callback {
        void onData(List<User> user);
    }

    interface UserFetchPendingRequestCallback extends Callback {
        void onData(List<User> user);
    }

    interface UserFetchOfficalsCallback extends Callback {
        void onData(List<User> user);
    }

    interface UserFetchFriendsRequestCallback extends Callback {
        void onData(List<User> user);
    }

    interface UserDeletePendingRequestCallback extends Callback {
        void onData(List<User> user);
    }

    interface AcceptFriendCallback extends Callback {
        /**
         * The accept outcome reaches onData as an int error code, separate from the inherited
         * onError().
         */
        void onData(int errorCode);
    }

    interface FetchStatusComment extends Callback {
        void onData(List<Comment> userList);
    }

    interface UserFetchStatusLike extends Callback {
        void onData(List<User> userList);
    }

    interface OnSendLikeCallback extends Callback {
        void onData(int likeCount);
    }

    interface UserBlockFriend extends Callback {
        void onData(User user);
    }

    interface OnUpdateFriendAlias extends Callback {
        /**
         * onData hands back the user key and alias together with an error code, letting the
         * receiver match the result to the friend it updated.
         */
        void onData(String userKey, String alias, int errorCode);
    }

  //NOTIFICATION
  interface FetchNotificationCallback extends Callback {
    void onData(List<Notification> notifs);
  }

  //CATEGORY
  interface FetchCategoryCallback extends Callback {
    void onData(List<Category> category);
  }

    interface FetchUserCategoryCallback extends Callback {
        void onData(List<User> userList);
    }

  interface FetchUserCategoriesCallback extends Callback {
    void onData(List<Category> category);
  }

  //SYNC CALLBACK
  interface FetchSyncCallback extends Callback{
    void onData(List<SyncObject> syncObjects);
  }

  // GROUP MESSAGE
  interface FetchGroupMessagesCallback extends Callback {

    void onData(List<Message> messages);
  }

    interface FetchGroupMessagesWithLimitCallback extends Callback {
        void onData(List<Message> messages);
    }

  interface FetchGroupMessageLikesCallback extends Callback {

    void onData(List<User> likeList);
  }

  interface GroupMessageCountCallback extends Callback {

    void onData(int numPelanggan);
  }

  interface FetchEventDialogCallback extends Callback {

    void onData(List<EventDialogModel> events);
  }

  // REGISTRATION
  interface RegistrationCallback extends Callback {

    void onAlreadyRegistered();
  }

  //FIZZLINK CALLBACK
  interface FizzlinkInfo extends Callback{
    /**
     * The Fizzlink details arrive as separate arguments, with screenshots as a String array, while
     * FizzlinkDownloadDetails below delivers a whole Fizzlink object.
     */
    void onData(String name, String description, int price, String[] screenshots);
  }

  interface FizzlinkDownloadDetails extends Callback{
    void onData(Fizzlink fizzlink);
  }

  interface ProgressUploadDownload extends Callback{
    /**
     * Same signatures and return types as IBradera.IBraderaUploadDownloadProgress, so a single
     * method can satisfy both when a class implements both interfaces.
     */
    boolean onUpdateProgressDownloadNUpload(String id, int uploadProgress, int totalProgress);
    /**
     * Both progress methods return boolean, unlike the void methods elsewhere here, and the map
     * variant passes separate String-to-Integer maps for download and upload progress.
     */
    boolean onHasProgressUploadDownNUpload(Map<String,Integer> downProgress,Map<String,Integer> uploadProgress);
  }

  interface FizzlinkUploadedList extends Callback{
    void onData(List<Fizzlink> fizzlinks);
  }

  // GROUPS
  interface FetchGroupCallback extends Callback {

    void onData(Group group, String memberId);
  }

  interface UserFetchGroupMembersCallback extends Callback {

    void onData(List<User> members);
  }

  interface UserFetchGroupsCallback extends Callback {

    void onData(List<Group> groups);
  }

  interface IsGroupMute extends Callback {

    void onGroupMute(boolean iriMute);
  }

  interface OnGroupDeleted extends Callback {
    /**
     * onSuccess(String) overloads rather than overrides the inherited onSuccess(), so implementers
     * supply both.
     */
    void onSuccess(String groupID);
  }

  // PAYMENT
  interface PaytrenLoginCallback extends Callback {
    void onSuccessLoginToPaytren();

    /**
     * onError(String, int) likewise sits beside the inherited onError() as an overload, and the
     * two are distinct methods.
     */
    void onError(String errorCode, int statusCode);
  }

  interface FetchObjectCallback extends Callback {
    /**
     * onData receives a plain Object, so the receiver must cast it to whatever type the caller
     * delivered.
     */
    void onData(Object obj);
  }

  interface FetchIntegerObjectCallback extends Callback {
    void onData(Integer integer);
  }

  // STREAM
  interface StreamHasThumbnailCallback extends Callback {
    void onStreamHasThumbnail(String url, int position);
  }

  interface FetchStringObjectCallback extends Callback {
    void onData(String str);
  }
}
