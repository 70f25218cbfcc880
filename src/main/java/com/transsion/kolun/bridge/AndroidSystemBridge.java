package com.transsion.kolun.bridge;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.transsion.kolun.util.KolunLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Process-wide registry of sessions, each pairing a context, handler and listener with one
 * broadcast receiver and one settings observer.
 */
public class AndroidSystemBridge {

    private static final String TAG = "AndroidSystemBridge";
    private static final Object sLock = new Object();
    private static volatile AndroidSystemBridge sAndroidSystemBridge = null;
    private final SparseArray<Backend> mBackends = new SparseArray<>();

    /**
     * action of the intent sent when a listened setting changes.
     */
    public static final String ACTION_SETTING_CHANGE = "setting_change";

    private AndroidSystemBridge() {

    }

    /**
     * Double-checked locking; the field is volatile so another thread never sees a partly built
     * instance.
     */
    public static AndroidSystemBridge getInstance() {
        // Double Check Locking for Singleton pattern
        AndroidSystemBridge instance = sAndroidSystemBridge;
        if (instance == null) {
            synchronized (sLock) {
                instance = sAndroidSystemBridge;
                if (instance == null) {
                    instance = new AndroidSystemBridge();
                    sAndroidSystemBridge = instance;
                }
            }
        }
        return instance;
    }


    /**
     * Session ids are the current number of backends, so they run 0, 1, 2 and so on. close never
     * removes an entry, so ids stay unique. The registry is locked on mBackends everywhere.
     */
    public static int getSession(Context context, Handler handler,
                                 AndroidSystemEventListener listener) {
        int session;
        AndroidSystemBridge bridge = getInstance();
        synchronized (bridge.mBackends) {
            session = bridge.mBackends.size();
            bridge.mBackends.put(session, new Backend(context, handler, listener));
        }
        return session;
    }

    /**
     * must invoke {@link #getSession(Context, Handler, AndroidSystemEventListener)} first.
     * <pre>
     * for instance
     *  IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
     *  bridge.listenBroadcast(session, filter);
     * </pre>
     */
    public void listenBroadcast(int session, IntentFilter filter) {
        synchronized (mBackends) {
            Backend backend = mBackends.get(session);
            if (backend == null) {
                throw new RuntimeException("must invoke getSession");
            }
            // Only one receiver per session is allowed at a time. cancelListenBroadcast clears the
            // field, so the session can listen again afterwards.
            if (backend.broadcastReceiver != null) {
                throw new RuntimeException("must invoke listenBroadcast once");
            }
            backend.broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (backend.listener != null) {
                        backend.listener.onAndroidSystemEvent(new AndroidSystemEvent(intent));
                    }
                }
            };
            // The context is weakly held; if it has been collected the receiver is created but
            // never registered.
            Context context = backend.weakContext.get();
            if (context != null) {
                context.registerReceiver(backend.broadcastReceiver, filter, null, backend.handler);
            }
        }
    }

    public void cancelListenBroadcast(int session) {
        synchronized (mBackends) {
            Backend backend = mBackends.get(session);
            if (backend == null) {
                throw new RuntimeException("must invoke getSession");
            }
            if (backend.broadcastReceiver != null) {
                Context context = backend.weakContext.get();
                if (context != null) {
                    // Unregistering a receiver that is not registered throws, so the error is
                    // swallowed.
                    try {
                        context.unregisterReceiver(backend.broadcastReceiver);
                    } catch (Exception ignore) {
                    }
                }
                backend.broadcastReceiver = null;
            }
        }
    }

    /**
     * Throws when the session does not exist; listening again to the same setting does not
     * register twice.
     */
    public void listenSetting(int session, int type, String name, String defaultValue) {
        synchronized (mBackends) {
            Backend backend = mBackends.get(session);
            if (backend == null) {
                throw new RuntimeException("must invoke getSession");
            }
            backend.settingObserver.listen(type, name, defaultValue);
        }
    }

    public void listenSetting(int session, int type, String name) {
        // An empty string is the default value reported when the setting is unset.
        listenSetting(session, type, name, "");
    }

    public void cancelListenSetting(int session, int type, String name) {
        synchronized (mBackends) {
            Backend backend = mBackends.get(session);
            if (backend == null) {
                throw new RuntimeException("must invoke getSession");
            }
            backend.settingObserver.unListen(type, name);
        }
    }

    /**
     * Stops the receiver and the settings observer but keeps the backend in the registry, so the
     * session id stays taken.
     */
    public void close(int session) {
        synchronized (mBackends) {
            Backend backend = mBackends.get(session);
            if (backend == null) {
                KolunLog.w(TAG, "session is not exist : " + session);
                return;
            }
            if (backend.broadcastReceiver != null) {
                Context context = backend.weakContext.get();
                if (context != null) {
                    try {
                        context.unregisterReceiver(backend.broadcastReceiver);
                    } catch (Exception ignore) {
                    }
                }
            }
            backend.settingObserver.unListen();
        }
    }

    private static class Backend {
        private final WeakReference<Context> weakContext;
        private BroadcastReceiver broadcastReceiver;
        private final AndroidSystemEventListener listener;
        private final Handler handler;
        private final SettingObserver settingObserver;

        public Backend(Context context, Handler handler,
                       AndroidSystemEventListener listener) {
            this.weakContext = new WeakReference<>(context);
            this.handler = handler;
            this.listener = listener;
            // Settings changes are delivered on the same handler as broadcasts.
            settingObserver = new SettingObserver(this, handler);
        }
    }

    private static class SettingObserver extends ContentObserver {
        private final Backend backend;
        /**
         * Keyed by settings URI, which is how onChange finds the matching entry.
         */
        private final HashMap<Uri, SettingInfo> mSettingInfoMap = new HashMap<>();

        public SettingObserver(Backend backend, Handler handler) {
            super(handler);
            this.backend = backend;
        }

        public void listen(int type, String name, String defaultValue) {
            synchronized (this) {
                SettingInfo info = searchLocked(type, name);
                if (info == null) {
                    info = new SettingInfo(type, name, defaultValue);
                    mSettingInfoMap.put(info.uri, info);
                }
                if (!info.registered) {
                    Context context = backend.weakContext.get();
                    if (context != null) {
                        info.registered = true;
                        // One observer instance is registered for every URI the session listens
                        // to.
                        context.getContentResolver()
                                .registerContentObserver(info.uri, false, this);
                        // Sends the current value right away, so the listener gets a first value
                        // without waiting for a change.
                        onChange(true, info.uri);
                    }
                }
            }
        }

        /**
         * Only clears the flag, so onChange drops events for this setting. The content observer
         * stays registered, and a later listen registers it a second time.
         */
        public void unListen(int type, String name) {
            synchronized (this) {
                SettingInfo info = searchLocked(type, name);
                if (info != null && info.registered) {
                    info.registered = false;
                }
            }
        }

        /**
         * Unregisters the observer from every URI at once, but the registered flags stay set, so
         * listen will not register them again.
         */
        public void unListen() {

            Context context = backend.weakContext.get();
            if (context != null) {
                context.getContentResolver().unregisterContentObserver(this);
            }
        }

        /**
         * Linear scan by type and name; the caller must hold the lock on this observer.
         */
        private SettingInfo searchLocked(int type, String name) {
            for (SettingInfo info : mSettingInfoMap.values()) {
                if (info != null && info.equals(type, name)) {
                    return info;
                }
            }
            return null;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            SettingInfo info = null;
            // Only the map lookup is locked; the listener is called outside the lock.
            synchronized (this) {
                info = mSettingInfoMap.get(uri);
            }
            if (info != null && info.registered && backend.listener != null) {
                String value = getSettingValue(info);
                Intent intent = new Intent(ACTION_SETTING_CHANGE);
                intent.putExtra("type", info.type);
                intent.putExtra("name", info.name);
                intent.putExtra("value", value);
                backend.listener.onAndroidSystemEvent(new AndroidSystemEvent(intent));
            }
        }

        private String getSettingValue(SettingInfo info) {
            // A null name has a null URI and cannot be queried, so the default value is used.
            if (info.name == null) {
                return info.defaultValue;
            }
            String ret = null;
            Context context = backend.weakContext.get();
            if (context == null) {
                return info.defaultValue;
            }
            ContentResolver resolver = context.getContentResolver();
            switch (info.type) {
                case SettingInfo.SETTING_GLOBAL:
                    ret = Settings.Global.getString(resolver, info.name);
                    break;
                case SettingInfo.SETTING_SECURE:
                    ret = Settings.Secure.getString(resolver, info.name);
                    break;
                case SettingInfo.SETTING_SYSTEM:
                    ret = Settings.System.getString(resolver, info.name);
                    break;
                default:
                    break;
            }
            // Also falls back to the default value for an unknown type or a setting that is not
            // set.
            return ret != null ? ret : info.defaultValue;
        }
    }

    public static class SettingInfo {
        final int type;
        final String name;
        final String defaultValue;
        final Uri uri;
        public static final int SETTING_GLOBAL = 0;
        public static final int SETTING_SECURE = 1;
        public static final int SETTING_SYSTEM = 2;

        boolean registered;

        SettingInfo(int type, String name, String defaultValue) {
            this.type = type;
            this.name = name;
            this.defaultValue = defaultValue;
            // The URI is null for a null name or an unknown type.
            this.uri = getUri(type, name);
            registered = false;
        }

        boolean equals(int type, String name) {
            return type == this.type
                    && TextUtils.equals(name, this.name);
        }

        boolean equals(SettingInfo o) {
            // Compares URI references, not URI contents.
            return o != null && o.uri == uri;
        }

        private Uri getUri(int type, String name) {
            if (name == null) {
                return null;
            }
            Uri uri = null;
            switch (type) {
                case SettingInfo.SETTING_GLOBAL:
                    uri = Settings.Global.getUriFor(name);
                    break;
                case SettingInfo.SETTING_SECURE:
                    uri = Settings.Secure.getUriFor(name);
                    break;
                case SettingInfo.SETTING_SYSTEM:
                    uri = Settings.System.getUriFor(name);
                    break;
                default:
                    break;
            }
            return uri;
        }

    }

    public static class AndroidSystemEvent {

        public final Intent mIntent;

        AndroidSystemEvent(Intent intent) {
            mIntent = intent;
        }

        /**
         * use to get the data wrapped into the intent
         *
         * @return the intent of this event
         */
        public Intent getIntent() {
            return mIntent;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("AndroidSystemEvent {");
            if (mIntent != null) {
                sb.append(mIntent);
            }
            sb.append(" }");
            return sb.toString();
        }
    }

    public interface AndroidSystemEventListener {
        /**
         * on android system event callback
         *
         * @param event {@link AndroidSystemEvent}
         */
        void onAndroidSystemEvent(AndroidSystemEvent event);
    }


}
