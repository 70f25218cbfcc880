package com.transsion.kolun.content;

/**
 * The user-context labels that the kolun service keeps for this app (label type 0); null or empty
 * while the service is absent.
 */
public final class UserContext {
    private static final UserContext INSTANCE = new UserContext();
    private byte[] mLabels;

    private UserContext() {
    }

    public static UserContext getInstance() {
        return INSTANCE;
    }

    public synchronized void loadFromBytes(byte[] labels) {
        mLabels = labels;
    }
}
