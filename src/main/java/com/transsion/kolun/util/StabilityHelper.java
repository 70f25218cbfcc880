/*
 * Keeps named threads from taking down the process on an uncaught exception. Adding a name to a
 * shared ignore list also tries, through reflection, to wrap the platform's uncaught-exception
 * pre-handler. The wrapper logs and returns for listed threads and forwards all others to the
 * handler it wraps. startNewHandleThread registers the name, sets a per-thread handler, then
 * starts the HandlerThread.
 */
package com.transsion.kolun.util;

import android.os.HandlerThread;

import com.transsion.kolun.KolunBuild;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StabilityHelper {

    private static final String TAG = "StabilityHelper";
    private Object sOriginUncaughtExceptionPreHandler = null;
    /**
     * Set only after the wrapper is installed, so a skipped or failed hook is tried again on the
     * next new name.
     */
    private static boolean sHasHookUncaughtExceptionPreHandler = false;
    /**
     * Every access locks this list, since the wrapper reads it from whichever thread is failing.
     */
    private static List<String> sIgnoreThreadList = new ArrayList<>();
    /**
     * Used for threads started without a handler in non-debuggable builds; it logs which thread
     * threw but not the throwable.
     */
    private static final Thread.UncaughtExceptionHandler sDefaultExceptionHandler
            = (t, e) -> KolunLog.e(TAG, "catch exception from " + t);

    public static void addIgnoreThread(String threadName) {
        synchronized (sIgnoreThreadList) {
            // Duplicate names are ignored, and the hook is attempted only when a new name is
            // added.
            if (!sIgnoreThreadList.contains(threadName)) {
                sIgnoreThreadList.add(threadName);
                hookThreadUncaughtExceptionPreHandler();
            }
        }
    }

    public static void removeIgnoreThread(String threadName) {
        synchronized (sIgnoreThreadList) {
            if (sIgnoreThreadList.contains(threadName)) {
                sIgnoreThreadList.remove(threadName);
            }
        }
    }

    /**
     * Wraps the current pre-handler unless it is null, is already a wrapper, or is not an
     * UncaughtExceptionHandler; reflection failures are logged and leave the flag false.
     */
    private static void hookThreadUncaughtExceptionPreHandler() {
        if (sHasHookUncaughtExceptionPreHandler) {
            return;
        }
        Method getUncaughtExceptionPreHandlerMethod = null;
        try {
            getUncaughtExceptionPreHandlerMethod = Thread.class.getDeclaredMethod(
                    "getUncaughtExceptionPreHandler");
            getUncaughtExceptionPreHandlerMethod.setAccessible(true);
            Object ueh = getUncaughtExceptionPreHandlerMethod.invoke(null);
            if (ueh != null && !(ueh instanceof StabilityHelper.UncaughtExceptionPreHandler)
                    && ueh instanceof Thread.UncaughtExceptionHandler) {
                Method setUncaughtExceptionPreHandlerMethod = Thread.class
                        .getDeclaredMethod("setUncaughtExceptionPreHandler",
                                Thread.UncaughtExceptionHandler.class);
                setUncaughtExceptionPreHandlerMethod.setAccessible(true);
                setUncaughtExceptionPreHandlerMethod.invoke(null,
                        new StabilityHelper.UncaughtExceptionPreHandler(
                                (Thread.UncaughtExceptionHandler) ueh));
                sHasHookUncaughtExceptionPreHandler = true;
            }
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException ex) {
            KolunLog.w(TAG, "Failed to hookThreadUncaughtExceptionPreHandler", ex);
        }
    }

    private static class UncaughtExceptionPreHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mUncaughtExceptionPreHandler;

        public UncaughtExceptionPreHandler(Thread.UncaughtExceptionHandler ueh) {
            this.mUncaughtExceptionPreHandler = ueh;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Matching is by name, so any thread sharing a listed name is ignored too.
            if (thread != null) {
                synchronized (sIgnoreThreadList) {
                    if (sIgnoreThreadList.contains(thread.getName())) {
                        KolunLog.w(TAG, "uncaughtException in " + thread,
                                throwable);
                        return;
                    }
                }
            }

            try {
                this.mUncaughtExceptionPreHandler.uncaughtException(thread, throwable);
            } catch (RuntimeException | Error e) {
                // failures of the original pre-handler are swallowed
            }

        }
    }

    public static HandlerThread startNewHandleThread(String threadName) {
        return startNewHandleThread(threadName, 5, null);
    }

    public static HandlerThread startNewHandleThread(String threadName, int priority) {
        return startNewHandleThread(threadName, priority, null);
    }

    public static HandlerThread startNewHandleThread(
            String threadName, int priority, final Thread.UncaughtExceptionHandler handler) {
        HandlerThread thread = new HandlerThread(threadName, priority);
        // The name is registered before start, so an exception thrown as soon as the looper runs
        // is already covered.
        addIgnoreThread(threadName);
        // An explicit handler wins; with none, debuggable builds keep the thread's usual handling.
        if (handler != null) {
            thread.setUncaughtExceptionHandler(handler);
        } else if (!KolunBuild.IS_DEBUGGABLE) {
            thread.setUncaughtExceptionHandler(sDefaultExceptionHandler);
        }
        thread.start();
        return thread;
    }
}
