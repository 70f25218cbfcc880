package com.transsion.kolun.content;

/**
 * The persona labels that the kolun service keeps for this app (label type 1); null or empty
 * while the service is absent.
 */
public final class Persona {
    private static final Persona INSTANCE = new Persona();
    private byte[] mLabels;

    private Persona() {
    }

    public static Persona getInstance() {
        return INSTANCE;
    }

    public synchronized void loadFromBytes(byte[] labels) {
        mLabels = labels;
    }
}
