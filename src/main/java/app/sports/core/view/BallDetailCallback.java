package app.sports.core.view;

/**
 * What the fragments of the match detail screen ask of their host activity.
 */
public interface BallDetailCallback {
    /** Shows unread on the private chat tab; 0 clears it. */
    void updateUnreadBadge(int unread);

    /** Sends a friend request to the anchor, or opens the chat when already friends. */
    void onFriendAction();
}
