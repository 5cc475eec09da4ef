package com.welvirex.app.leaderboard;

/**
 * Actions that earn leaderboard points; value is the number of points one action is worth.
 */
public enum Action {
    /**
     * These values are the points scale: a post is worth five likes.
     */
    Like(1),
    AddComment(2),
    Post(5),
    AddProfilePic(10);

    private final int value;

    Action(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
