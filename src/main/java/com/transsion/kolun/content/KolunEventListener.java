package com.transsion.kolun.content;

import android.os.Binder;
import android.os.IBinder;

/**
 * A listener that Kolun.listenKolunEvent hands to the service; the service reaches it through
 * its callback binder.
 */
public class KolunEventListener {
    public final IBinder callback = new Binder();
}
