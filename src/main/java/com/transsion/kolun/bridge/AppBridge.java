/*
 * Lets a client app reach another installed app, named by its package name, by binding to one of
 * its services, by using its content provider, or by watching the default network for HTTP work.
 * AppBridge holds the application context, the package name and a type code, and each nested
 * subclass supplies connect() and disconnect(), which callers invoke in pairs after constructing
 * an instance. ServiceBridge keeps a bind state under a lock and forwards ServiceConnection events
 * to overridable hooks. MessengerBridge uses those hooks to wrap the binder in a Messenger and
 * flush messages queued before the link came up. ContentProviderBridge hands out a resolver only
 * when the target package is installed and enabled, and HttpBridge registers a default-network
 * callback and records the last network event.
 */
package com.transsion.kolun.bridge;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.transsion.kolun.util.KolunLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 如果桥连接的对方应用提供了一个服务、ContentProvider、http服务，客户端使用该类初始化一个桥，通过这个桥和对方
 * 交互。AppBridge只是一个基类。
 * 使用该其子类的方法步骤：创建子类对象，然后connect()或disconnect()即可
 */
public abstract class AppBridge {
    /**
     * Type codes kept in mType and returned by getBridgeType(); the ServiceBridge constructors
     * without a type argument fall back to TYPE_SERVICE.
     */
    protected static final int TYPE_SERVICE = 0;
    protected static final int TYPE_SERVICE_AIDL = 1;
    protected static final int TYPE_SERVICE_MESSENGER = 2;
    protected static final int TYPE_CONTENT_PROVIDER = 3;
    protected static final int TYPE_HTTP = 4;
    private static final boolean DEBUG = true;
    /**
     * Built once in the constructor from the runtime subclass name and the package, e.g.
     * "MessengerBridge[pkg]", so log lines show which concrete bridge and target they belong to.
     */
    public final String TAG;
    private final Context mContext;
    private final String mPackageName;
    private final int mType;

    public AppBridge(Context context, String packageName, int type) {
        // Both checks run before any field is set; the type code itself is not validated.
        if (packageName == null || context == null) {
            throw new IllegalArgumentException("context, packageName,  must not null, "
                    + " [ " + context + " " + packageName + " ]");
        }
        TAG = this.getClass().getSimpleName() + "[" + packageName + "]";
        mPackageName = packageName;
        // Keeps the application context rather than the one passed in, so the bridge does not hold
        // onto an Activity or Service; every bind, unbind and resolver lookup goes through this
        // context.
        mContext = context.getApplicationContext();
        mType = type;
    }

    /**
     * Package-private in the base; ServiceBridge and ContentProviderBridge widen them to public,
     * while HttpBridge keeps them protected.
     */
    abstract boolean connect();

    abstract void disconnect();

    public Context getContext() {
        return mContext;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getBridgeType() {
        return mType;
    }

    /**
     * Returns true only when the package manager knows the package and its ApplicationInfo.enabled
     * flag is set; a null or empty name returns false without a lookup, and NameNotFoundException
     * or any other exception leaves applicationInfo null, so the result is false.
     */
    private static boolean isAppExistAndEnabled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        ApplicationInfo applicationInfo = null;
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (Exception e) {

        }
        return applicationInfo != null && applicationInfo.enabled;
    }

    /**
     * 绑定一个服务的桥，如果直接使用该类，并且使用 connect() 方法，需要
     * 传递完整的intent参数，最好使用子类 {@link AidlBridge} 或者
     * {@link MessengerBridge}
     */
    public static class ServiceBridge extends AppBridge {
        /**
         * For the Intent constructors this is taken from the intent and is null when that intent
         * carries no explicit component.
         */
        private final ComponentName mComponentName;
        private final Intent mIntent;
        /**
         * Guards mServiceState and mBound; it is shared by the connection callbacks,
         * bindService(), disconnect() and getServiceState().
         */
        private final Object mLock = new Object();
        private final int mFlag;
        private volatile ServiceState mServiceState = ServiceState.UNKNOWN;
        // True while a bindService call succeeded and unbindService has not yet been called.
        private boolean mBound = false;

        public ServiceBridge(Context context, String packageName, Intent intent, int type) {
            super(context, packageName, type);
            if (intent == null) {
                throw new IllegalArgumentException(" intent must not null, " + " [ " + context + " "
                        + packageName + " " + null + "]");
            }
            mComponentName = intent.getComponent();
            mIntent = intent;
            // Every constructor except the one taking flags binds with BIND_AUTO_CREATE.
            mFlag = Context.BIND_AUTO_CREATE;
        }

        public ServiceBridge(Context context, String packageName, String serviceName, int type) {
            super(context, packageName, type);
            if (serviceName == null) {
                throw new IllegalArgumentException("ServiceName must not null, " + " [ "
                        + context + " " + packageName + " " + null + " ]");
            }
            mComponentName = new ComponentName(packageName, serviceName);
            mIntent = new Intent();
            mIntent.setComponent(mComponentName);
            mFlag = Context.BIND_AUTO_CREATE;
        }

        public ServiceBridge(Context context, String packageName, Intent intent) {
            super(context, packageName, TYPE_SERVICE);
            if (intent == null) {
                throw new IllegalArgumentException(" intent must not null, " + " [ " + context + " "
                        + packageName + " " + null + "]");
            }
            mComponentName = intent.getComponent();
            mIntent = intent;
            mFlag = Context.BIND_AUTO_CREATE;
        }

        public ServiceBridge(Context context, String packageName, String serviceName) {
            super(context, packageName, TYPE_SERVICE);
            if (serviceName == null) {
                throw new IllegalArgumentException("serviceName must not null, " + " [ " + context
                        + " " + packageName + " " + null + " ]");
            }
            mComponentName = new ComponentName(packageName, serviceName);
            mIntent = new Intent();
            mIntent.setComponent(mComponentName);
            mFlag = Context.BIND_AUTO_CREATE;
        }

        /**
         * 如果需要自己设置绑定flag，可以自己调用这个构造函数，使用类似
         * {@link Context#BIND_AUTO_CREATE Context.BIND_AUTO_CREATE}
         * Context.BIND_IMPORTANT Context.BIND_ALLOW_OOM_MANAGEMENT
         * Context.BIND_WAIVE_PRIORITY Context.BIND_ABOVE_CLIENT
         * Context.BIND_ADJUST_WITH_ACTIVITY
         *
         * @param flags 绑定服务时使用的flag
         */
        public ServiceBridge(Context context, String packageName, String serviceName,
                             int type, int flags) {
            super(context, packageName, type);
            if (serviceName == null) {
                throw new IllegalArgumentException("serviceName must not null, " + " [ " + context
                        + " " + packageName + " " + null + " ]");
            }
            mComponentName = new ComponentName(packageName, serviceName);
            mIntent = new Intent();
            mIntent.setComponent(mComponentName);
            mFlag = flags;
        }

        /**
         * UNKNOWN before the first bind, BINDING after bindService returned true, REFUSE after it
         * returned false, CONNECTED after onServiceConnected, DISCONNECTED after
         * onServiceDisconnected or disconnect().
         */
        protected enum ServiceState {
            REFUSE, BINDING, CONNECTED, DISCONNECTED, UNKNOWN;
        }

        /**
         * Each callback updates the state under mLock and then calls the hook after releasing it,
         * so subclass hooks, such as MessengerBridge's, which takes its own monitor and reads the
         * state again, never run while holding mLock.
         */
        private final ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                synchronized (mLock) {
                    mServiceState = ServiceState.CONNECTED;
                }
                onBridgeConnected(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (mLock) {
                    mServiceState = ServiceState.DISCONNECTED;
                }
                onBridgeDisconnected();
            }

        };

        /**
         * 如果需要感知桥"重新连接/意外断开"的事件，请实现该方法
         */
        protected void onBridgeConnected(IBinder service) {
        }

        /**
         * 如果需要感知桥"意外断开"的事件，请实现该方法（重新连接不会触发）
         */
        protected void onBridgeDisconnected() {
        }

        public ServiceState getServiceState() {
            synchronized (mLock) {
                return mServiceState;
            }
        }

        protected void bindService() {
            synchronized (mLock) {
                KolunLog.d(DEBUG, TAG, "bindServiceLocked : " + mIntent + " " + mServiceState);
                // Skipped only in CONNECTED, so repeated connect() calls do not bind again while
                // connected; from UNKNOWN, BINDING, REFUSE or DISCONNECTED it issues a fresh
                // bindService.
                if (mServiceState != ServiceState.CONNECTED) {
                    // 该方法调用后的结果可能立即返回true,false，可能以后返回，有可能调用的时候执行了onServiceConnected
                    // 所以将状态立刻置位 BINDING
                    if (getContext().bindService(mIntent, mConnection, mFlag)) {
                        mServiceState = ServiceState.BINDING;
                        // Records that unbindService is now owed, whatever state later callbacks
                        // set.
                        mBound = true;
                    } else {
                        // REFUSE is what MessengerBridge.sendMessage checks to drop a message
                        // instead of queuing it.
                        mServiceState = ServiceState.REFUSE;
                    }
                }
            }
        }

        @Override
        public boolean connect() {
            // Always returns true even when the system refused the bind; callers learn the outcome
            // from getServiceState().
            bindService();
            return true;
        }

        @Override
        public void disconnect() {
            // Unbinds only after a successful bind, so calling disconnect() twice or before
            // connect() does nothing; the DISCONNECTED state lets a later connect() bind again.
            synchronized (mLock) {
                // 断开连接，并不需要判断package是否存在
                if (mBound) {
                    getContext().unbindService(mConnection);
                    mBound = false;
                    mServiceState = ServiceState.DISCONNECTED;
                }
            }
        }
    }

    /**
     * Binds with TYPE_SERVICE_AIDL; its hooks are empty, so a subclass overrides onBridgeConnected
     * to turn the IBinder into its AIDL interface.
     */
    public static class AidlBridge extends ServiceBridge {

        public AidlBridge(Context context, String packageName, String serviceName) {
            super(context, packageName, serviceName, TYPE_SERVICE_AIDL);
        }

        public AidlBridge(Context context, String packageName, Intent intent) {
            super(context, packageName, intent, TYPE_SERVICE_AIDL);
        }

        @Override
        protected void onBridgeConnected(IBinder service) {
        }

        @Override
        protected void onBridgeDisconnected() {
        }

    }

    public static class MessengerBridge extends ServiceBridge {
        /**
         * Messages sent before the Messenger exists, in send order; guarded by this object's
         * monitor.
         */
        private final List<Message> mMessageList = new ArrayList<Message>();

        /**
         * Messenger around the remote binder; null before the first connection and after each
         * disconnection.
         */
        private Messenger mTheOtherSide;
        /**
         * Set only by the callback constructor; with the other constructors it stays null and no
         * state changes are reported.
         */
        private MessengerStateCallback mCallback;

        public MessengerBridge(Context context, String packageName,
                               String serviceName, int bindFlags) {
            super(context, packageName, serviceName, TYPE_SERVICE_MESSENGER, bindFlags);
        }

        /**
         * 桥"重新连接/意外断开"时，触发回调
         */
        public MessengerBridge(Context context, String packageName, String serviceName,
                               MessengerStateCallback callback) {
            super(context, packageName, serviceName, TYPE_SERVICE_MESSENGER);
            mCallback = callback;
        }

        public MessengerBridge(Context context, String packageName, String serviceName) {
            super(context, packageName, serviceName, TYPE_SERVICE_MESSENGER);
        }

        public MessengerBridge(Context context, String packageName, Intent intent) {
            super(context, packageName, intent, TYPE_SERVICE_MESSENGER);
        }

        @Override
        protected void onBridgeConnected(IBinder service) {
            // Holding this monitor across the flush and the clear stops sendMessage from adding a
            // message in between. Queued messages go out in order, and the list is cleared after
            // the loop whatever each send returned.
            synchronized (this) {
                mTheOtherSide = new Messenger(service);
                // 如果信使缓存里面有消息，就发送之
                int size = mMessageList.size();
                for (int i = 0; i < size; i++) {
                    sendMessageInner(mMessageList.get(i));
                }
                mMessageList.clear();
            }
            // Runs after the monitor is released, so the callback can call sendMessage without
            // re-entering the flush.
            if (mCallback != null) mCallback.onMessengerStateChanged(mTheOtherSide, true);
        }

        @Override
        protected void onBridgeDisconnected() {
            synchronized (this) {
                mTheOtherSide = null;
            }
            if (mCallback != null) mCallback.onMessengerStateChanged(null, false);
        }

        /**
         * CONNECTED sends at once and queues only if the send fails; BINDING re-binds and queues;
         * any other state binds and queues unless the bind was refused.
         */
        public void sendMessage(Message message) {
            boolean needQueue = false;
            synchronized (this) {
                // getServiceState() takes mLock while this monitor is held, so the lock order is
                // this then mLock; the connection callbacks release mLock before the hooks take
                // this, so the two orders never cross.
                if (getServiceState() == ServiceState.CONNECTED) {
                    needQueue = !sendMessageInner(message);
                } else if (getServiceState() == ServiceState.BINDING) {
                    // 上次绑定尚未完成，重新绑定并将消息入队
                    needQueue = true;
                    KolunLog.w(TAG, "Last binding failed!");
                    bindService();
                } else {
                    // 尚未连接，使用bindService来建立连接，
                    // 绑定被拒绝则丢弃消息，否则入队
                    bindService();
                    // Reads the state bindService just set: from UNKNOWN a bind returning true
                    // gives BINDING and the message is queued, while false gives REFUSE and the
                    // message is dropped.
                    needQueue = getServiceState() != ServiceState.REFUSE;
                    if (!needQueue) {
                        KolunLog.v(TAG, "drop message, cause service state is " + getServiceState());
                    }
                }
                if (needQueue) {
                    queueMessageLocked(message);
                }
            }
        }

        /**
         * Caller must hold this object's monitor, as sendMessage does.
         */
        private void queueMessageLocked(Message message) {
            mMessageList.add(message);
        }

        /**
         * if have message, will popup one, else return null
         */
        private Message dequeueActionLocked() {
            // Removes from index 0, so messages come out oldest first; returns null when the list
            // is empty.
            Message message = null;
            if (mMessageList.size() > 0) {
                message = mMessageList.remove(0);
            }
            return message;
        }

        // 判断对象存在，但是不保证此对象是否可用
        private boolean sendMessageInner(Message message) {
            // Re-entrant: callers already hold this monitor, so taking it again does not block.
            synchronized (this) {
                boolean succeeded = false;
                // 连接没有建立或者已经断开，则不能发送数据
                if (mTheOtherSide != null) {
                    try {
                        // A RemoteException is logged and reported as false, which makes
                        // sendMessage queue the message.
                        mTheOtherSide.send(message);
                        succeeded = true;
                    } catch (RemoteException e) {
                        KolunLog.w(true, TAG, "Failed to send message " + e);
                    }
                }
                return succeeded;
            }
        }

        /**
         * Receives the new Messenger with true on connection and null with false on disconnection.
         */
        public interface MessengerStateCallback {
            /**
             * @param state true连接，false断开
             */
            void onMessengerStateChanged(Messenger messenger, boolean state);
        }
    }

    public static class ContentProviderBridge extends AppBridge {

        private final Uri mUri;
        /**
         * Set by a successful connect() and cleared by disconnect(); observerDataChange relies on
         * it through the mIsConnected check.
         */
        private ContentResolver mResolver;
        /**
         * At most one observer is registered at a time; a second non-null registration throws.
         */
        private volatile ContentObserver mContentObserver;
        private volatile boolean mIsConnected = false;

        public ContentProviderBridge(Context context, String packageName, Uri uri) {
            super(context, packageName, TYPE_CONTENT_PROVIDER);
            if (uri == null) {
                throw new IllegalArgumentException("uri must not null, "
                        + " [ " + context + " " + packageName + " " + null + " ]");
            }
            mUri = uri;
        }

        public boolean isConnected() {
            return mIsConnected;
        }

        @Override
        public boolean connect() {
            // 获取资源之前先确认对方app是否存在
            if (isAppExistAndEnabled(getContext(), getPackageName())) {
                mResolver = getContext().getContentResolver();
                mIsConnected = true;
            }
            return mIsConnected;
        }

        @Override
        public void disconnect() {
            // Unregisters before the resolver is dropped below, because after that the observer
            // could no longer be removed.
            if (mContentObserver != null) {
                mResolver.unregisterContentObserver(mContentObserver);
            }
            mIsConnected = false;
            mResolver = null;
            mContentObserver = null;
        }

        protected Uri getUri() {
            return mUri;
        }

        protected ContentResolver getResolver() {
            return mResolver;
        }

        /**
         * another way to get callback when data change in the other side database(a bridged
         * application side), a better way may be use {@link ContentObserver#onChange(boolean, Uri)}
         */
        public interface Observer {
            void onDataChanged();
        }

        /**
         * @param ob      如果为null, 关闭这个监听,如果非空，打开这个监听
         * @param handler 这个参数只有在ob非空的时候, 才生效
         */
        protected void observerDataChange(final Observer ob, Handler handler)
                throws IllegalArgumentException, IllegalStateException {
            // Preconditions: the bridge must be connected, a non-null ob needs a handler, and only
            // one non-null ob may be active; passing null turns the current observer off.
            if (!mIsConnected) {
                throw new IllegalStateException("bridge is disconnected");
            }
            if (ob != null && handler == null) {
                throw new IllegalArgumentException("handler is null");
            }
            if (ob != null && mContentObserver != null) {
                throw new IllegalStateException("only observer one time");
            }
            synchronized (this) {
                if (ob != null) {
                    if (mContentObserver == null) {
                        // onChange runs on the handler's thread and calls ob without passing the
                        // changed URI on.
                        mContentObserver = new ContentObserver(handler) {
                            @Override
                            public void onChange(boolean selfChange) {
                                ob.onDataChanged();
                            }
                        };
                    }
                    // notifyForDescendants is true, so changes to URIs below mUri also trigger the
                    // observer.
                    mResolver.registerContentObserver(mUri, true, mContentObserver);
                } else if (mContentObserver != null) {
                    // the other case(ob == null && mContentObserver == null) no need do
                    mResolver.unregisterContentObserver(mContentObserver);
                    mContentObserver = null;
                }
            }
        }
    }

    /**
     * 监听默认网络状态变化的桥
     */
    public static class HttpBridge extends AppBridge {
        /**
         * Values written by the network callback; getNetworkStatus() returns 0 until the first
         * event arrives.
         */
        protected static final int NETWORK_STATUS_AVAILABLE = 1;
        protected static final int NETWORK_STATUS_ON_LOST = 2;
        protected static final int NETWORK_STATUS_UNAVAILABLE = 3;

        public HttpBridge(Context context, String packageName) {
            super(context, packageName, TYPE_HTTP);
        }

        private volatile boolean mIsConnected = false;
        private ConnectivityManager mConnectivityManager;
        private int mNetworkStatus;

        /**
         * Each override records the event in mNetworkStatus before calling the matching
         * overridable hook, so a hook sees the new status.
         */
        private final ConnectivityManager.NetworkCallback mNetworkCallback =
                new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        mNetworkStatus = NETWORK_STATUS_AVAILABLE;
                        HttpBridge.this.onAvailable(network);
                    }

                    @Override
                    public void onLost(Network network) {
                        mNetworkStatus = NETWORK_STATUS_ON_LOST;
                        HttpBridge.this.onLost(network);
                    }

                    @Override
                    public void onUnavailable() {
                        mNetworkStatus = NETWORK_STATUS_UNAVAILABLE;
                        HttpBridge.this.onUnavailable();
                    }
                };

        @SuppressLint("MissingPermission")
        private void registerNetworkCallback() {
            if (null == mNetworkCallback) {
                return;
            }
            // Already registered by an earlier connect().
            if (null != mConnectivityManager) {
                return;
            }
            // If no ConnectivityManager is returned, nothing is registered and the field stays
            // null, so a later connect() tries again.
            mConnectivityManager =
                    (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != mConnectivityManager) {
                // The default-network variant reports the system's current default network rather
                // than a requested one; it needs the ACCESS_NETWORK_STATE permission, which the
                // SuppressLint annotation keeps lint from checking here.
                mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            }
        }

        @Override
        protected boolean connect() {
            registerNetworkCallback();
            // This flag only records that connect() ran; whether a network is up is read from
            // getNetworkStatus().
            mIsConnected = true;
            return true;
        }

        @Override
        protected void disconnect() {
            if (null != mConnectivityManager) {
                // Clearing the manager lets the next connect() register the same callback object
                // again.
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
                mConnectivityManager = null;
            }
            mIsConnected = false;
        }

        protected boolean isConnected() {
            return mIsConnected;
        }

        /**
         * Hooks for subclasses, called from the network callback after mNetworkStatus is updated.
         */
        protected void onAvailable(Network network) {
        }

        protected void onLost(Network network) {
        }

        protected void onUnavailable() {
        }

        /**
         * Last recorded network event; disconnect() does not reset it.
         */
        protected int getNetworkStatus() {
            return mNetworkStatus;
        }

        public interface HttpCallback {

            void networkAvailable();

            void networkLost();

            void onResponse(int code, String body);

            void onFailure(Throwable t);
        }
    }
}
