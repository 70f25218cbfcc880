package com.transsion.kolun;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.transsion.kolun.content.KolunEventListener;
import com.transsion.kolun.content.Persona;
import com.transsion.kolun.content.UserContext;
import com.transsion.kolun.util.AndroidHiddenApi;
import com.transsion.kolun.util.KolunLog;

/**
 * Client for the "kolun" system service; every call returns null or does nothing when the service
 * is absent or fails, instead of throwing.
 */
public class Kolun {
    public static final String KOLUN_LIVING = "KolunLiving";
    private static final String TAG = "Kolun";
    private final Context mContext;
    private IKolunCore mCore;

    public Kolun(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is NonNull");
        }
        // Keeps the application context so this object does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static boolean isSystemServiceExists() {
        IBinder service = AndroidHiddenApi.ServiceManagerProxy.getService("kolun");
        return service != null;
    }

    public Persona getPersona() {
        Persona persona = Persona.getInstance();
        // Type 1 is read as persona labels; loadFromBytes may receive null when the service is
        // unavailable.
        persona.loadFromBytes(getLabels(1));
        return persona;
    }

    public UserContext getUserContext() {
        UserContext userContext = UserContext.getInstance();
        // Type 0 is read as user context labels, with the same null case as getPersona.
        userContext.loadFromBytes(getLabels(0));
        return userContext;
    }

    public byte[] getLabels(int type) {
        try {
            return getKolunCore().getLabels(getOpPackageName(), type);
        } catch (RemoteException | NullPointerException ignore) {
            KolunLog.w(TAG, "service is not ready or feature not supported " + ignore);
        }
        return null;
    }

    public void listenKolunEvent(KolunEventListener listener, int bitField) {
        try {
            getKolunCore().listen(getOpPackageName(), listener.callback, bitField);
        } catch (RemoteException | NullPointerException ignore) {
            KolunLog.w(TAG, "service is not ready or feature not supported " + ignore);
        }
    }

    public IBinder getModule(String name) {
        try {
            return getKolunCore().getModule(getOpPackageName(), name);
        } catch (RemoteException | NullPointerException ignore) {
            KolunLog.w(TAG, "service is not ready or feature not supported " + ignore);
        }
        return null;
    }

    public IBinder getAnalysis(String name) {
        try {
            return getKolunCore().getAnalysis(getOpPackageName(), name);
        } catch (RemoteException | NullPointerException ignore) {
            KolunLog.w(TAG, "service is not ready or feature not supported " + ignore);
        }
        return null;
    }

    public IBinder getVersionController() {
        try {
            return getKolunCore().getVersionController(getOpPackageName());
        } catch (RemoteException | NullPointerException ignore) {
            KolunLog.w(TAG, "service is not ready or feature not supported " + ignore);
        }
        return null;
    }

    public IBinder getBinder(String... binderNames) {
        try {
            return getKolunCore().getBinder(getOpPackageName(), binderNames);
        } catch (RemoteException | NullPointerException ignore) {
            KolunLog.w(TAG, "service is not ready or feature not supported " + ignore);
        }
        return null;
    }

    public void registerBinder(String binderName, IBinder binder) {
        try {
            getKolunCore().registerBinder(getOpPackageName(), binder, binderName);
        } catch (RemoteException | NullPointerException ignore) {
            KolunLog.w(TAG, "service is not ready or feature not supported " + ignore);
        }
    }

    /**
     * Looks the binder up lazily and caches it; a missing service is not cached, so later calls
     * retry the lookup.
     */
    protected IKolunCore getKolunCore() {
        if (mCore == null) {
            IBinder service = AndroidHiddenApi.ServiceManagerProxy.getService("kolun");
            if (service == null) {
                return null;
            }
            mCore = IKolunCore.Stub.asInterface(service);
        }
        return mCore;
    }

    /**
     * The caller's package name is sent with every request so the service can tell callers apart.
     */
    protected String getOpPackageName() {
        return mContext.getPackageName();
    }

    protected Context getContext() {
        return mContext;
    }


}
