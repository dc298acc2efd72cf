package com.bradera.base;

import com.bradera.model.Group;
import com.bradera.model.User;
import com.bradera.signal.Signal;

import java.util.Map;

/**
 * Base listener for lifecycle and signal events. Every sub-interface extends it, so each
 * implementer also supplies these four methods.
 */
public interface IBradera {
    // Bradera will fire this when it is started
    void onBraderaStarted();

    // Bradera will fire this when it is stopped
    void onBraderaStopped();

    void onRegisterProgress();

    boolean onSignalEvent(Signal signal);

    interface IBraderaActivityAction extends IBradera {
        // Bradera can fire this when starting an activity or big UI process
        void onBraderaAction(Constant.ActivityAction activityAction);

        // Bradera can fire this when an upgrade is available or required
        void onBraderaUpgrade(int canUpgrade, int mustUpgrade);
    }

    // Change of state in registration process
    interface IBraderaRegistration extends IBradera {
        // Bradera will fire this on registration failed
        void onSignalRegistrationError();

        // Bradera will fire this when registration complete
        void onSignalRegistrationComplete();

        // Bradera will fire this when user need to login again
        void onSignalUserNeedToLogin();

        // Bradera will fire this when user need to upgrade
        void onSignalUserNeedToUpgrade(String name);
    }

    /**
     * Delivers the sender, the unread count and the message type along with the raw Signal.
     */
    interface IBraderaNewMessage extends IBradera {
        // Bradera can fire this whenever there is incoming new unread message
        boolean onSignalEventNewMessage(Signal signal, User user, int numUnread, String type);
    }

    interface IBraderaNewMessageGroup extends IBradera {
        // Bradera can fire this whenever there is incoming new unread group message
        boolean onSignalEventNewMessageGroup(Signal signal, String groupMessageId);
    }

    /**
     * Two overloads: one reports progress for a single fizzId, the other reports whole download
     * and upload maps keyed by String. Implementers need both.
     */
    interface IBraderaUpdateProgress extends IBradera{
        boolean onSignalUpdateProgress(Signal signal, String fizzId, int uploadProgress, int totalProgress);
        boolean onSignalUpdateProgress(Signal signal, Map<String,Integer> downloadProgress, Map<String,Integer> uploadProgress);
    }

  /**
   * Mirrors Callback.ProgressUploadDownload method for method, without the Signal parameter that
   * IBraderaUpdateProgress passes.
   */
  interface IBraderaUploadDownloadProgress extends IBradera{
    boolean onUpdateProgressDownloadNUpload(String fizzId, int uploadProgress, int totalProgress);
    boolean onHasProgressUploadDownNUpload(Map<String,Integer> downloadProgress, Map<String,Integer> uploadProgress);
  }

    interface IBraderaUpdates extends IBradera {
        boolean onSignalEventNewUpdates(int numUnread, String type);
    }

    interface IBraderaBlacklist extends IBradera {
        // Bradera will fire this when we receive blackist push notification (Blacklist arrived)
        boolean onSignalNameReady();
    }

    interface IBraderaGroupMemberUpdate extends IBradera {
        // Bradera will fire this when group detail has updated (there's new person in the group or a member exit)
        boolean onSignalEventGroupMemberUpdated(Signal signal, String topicId);
    }

    /**
     * The deleted Group object is passed to the handler, not just its ID.
     */
    interface IBraderaGroupDelete extends IBradera {
        // Bradera will fire this when a group is deleted and hand over the group info
        boolean onSignalEventGroupDelete(Signal signal, Group group);
    }
}
