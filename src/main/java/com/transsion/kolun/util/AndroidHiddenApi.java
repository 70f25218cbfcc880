/*
 * Reaches hidden static methods of the Android platform through reflection, namely
 * ServiceManager.getService, ActivityThread.isSystem, Environment.getDataSystemDirectory and the
 * SystemProperties getters, and also offers generic helpers that create objects or call methods by
 * name. Each nested proxy resolves its Class and Method on the first call, keeps them in static
 * fields, and reuses them on later calls. Any reflection failure is logged through KolunLog.w and
 * turned into a fallback value: null, false, or the default the caller supplied. The four
 * SystemProperties getters share one cached Class, so whichever of them runs first loads it for
 * the rest.
 */
package com.transsion.kolun.util;

import android.annotation.SuppressLint;
import android.os.IBinder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *   AndroidHiddenApi：通过反射调用 Android 隐藏 Api
 *   ServiceManager 、ActivityThread 、Environment 、SystemProperties 等
 */
public class AndroidHiddenApi {
    /**
     * Log tag shared by all the nested proxies and helpers.
     */
    private static final String TAG = "AndroidHiddenApi";

    /**
     * 反射ServiceManager类方法 getService(String name)
     * 获取IBinder类对象
     */
    public static class ServiceManagerProxy {
        /**
         * A null value means not yet resolved. If Class.forName fails, the field stays null and
         * the next call tries again.
         */
        private static Class<?> sClass;
        private static Method sGetServiceMethod;

        static {
            sClass = null;
            sGetServiceMethod = null;
        }

        /**
         * 静态方法 getService(String name)
         * @param name  名称
         * @return      返回 IBinder类对象
         */
        public static IBinder getService(String name) {
            try {
                if (sClass == null) {
                    sClass = Class.forName("android.os.ServiceManager");
                }
                //反射调用：getService(String name) 无需实例化
                if (sGetServiceMethod == null) {
                    // getDeclaredMethod only finds methods declared on ServiceManager itself, with
                    // exactly one String parameter.
                    sGetServiceMethod = sClass.getDeclaredMethod("getService", new Class[]{String.class});
                    // setAccessible lets the cached Method be called even though the member is not
                    // public.
                    sGetServiceMethod.setAccessible(true);
                }
                // The receiver is null because getService is static. Any of the caught failures
                // falls through to return null, so a null result can mean either that no such
                // service was found or that the reflection failed.
                return (IBinder) sGetServiceMethod.invoke(null, new Object[]{name});
            } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
                 KolunLog.w(TAG, "Warning : invoke ServiceManager.getService, " + e);
            }
            return null;
        }
    }

    /**
     * 反射ActivityThread类方法 isSystem()
     * 是否为系统
     */
    public static class ActivityThreadProxy {
        private static Class<?> sClass;
        private static Method sIsSystemMethod;

        static {
            sClass = null;
            sIsSystemMethod = null;
        }

        /**
         * 是否为系统
         * @return boolean
         */
        public static boolean isSystem() {
            try {
                if (sClass == null) {
                    sClass = Class.forName("android.app.ActivityThread");
                }
                //反射调用： isSystem() 无需实例化
                if (sIsSystemMethod == null) {
                    sIsSystemMethod = sClass.getDeclaredMethod("isSystem", new Class[0]);
                    sIsSystemMethod.setAccessible(true);
                }
                // The boxed Boolean returned by invoke is unboxed here into the primitive return
                // value.
                return (Boolean) sIsSystemMethod.invoke(null, new Object[0]);
            } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
                KolunLog.w(TAG, "Warning : invoke ActivityThread.isSystem, " + e);
            }
            // On failure the caller gets false, so an error reads the same as "not the system
            // process".
            return false;
        }
    }

    /**
     * 反射Environment类方法 getDataSystemDirectory()
     * 获取系统路径
     */
    public static class EnvironmentProxy {
        private static Class<?> sClass;
        private static Method sGetDataSystemDirectory;

        static {
            sClass = null;
            sGetDataSystemDirectory = null;
        }

        /**
         * 静态方法 getDataSystemDirectory()
         * @return File
         */
        public static File getDataSystemDirectory() {
            try {
                if (sClass == null) {
                    sClass = Class.forName("android.os.Environment");
                }
                //反射调用：getDataSystemDirectory() 无需实例化
                if (sGetDataSystemDirectory == null) {
                    sGetDataSystemDirectory = sClass.getDeclaredMethod("getDataSystemDirectory", new Class[0]);
                    sGetDataSystemDirectory.setAccessible(true);
                }
                return (File) sGetDataSystemDirectory.invoke(null, new Object[0]);
            } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
                KolunLog.w(TAG, "Warning : invoke Environment.getDataSystemDirectory, " + e);
            }
            // A null File means the directory could not be obtained through reflection.
            return null;
        }
    }

    /**
     * 反射 SystemProperties 类方法
     * getBoolean(String key, boolean def)
     * getInt(String key, int def)
     * get(String key, String def)
     * getLong(String key, long def)
     */
    public static class SystemPropertiesProxy {
        private static Class<?> sClass;
        private static Method sGetLongMethod;
        private static Method sGetIntMethod;
        private static Method sGetBooleanMethod;
        private static Method sGetStringMethod;

        static {
            sClass = null;
            sGetLongMethod = null;
            sGetIntMethod = null;
            sGetBooleanMethod = null;
            sGetStringMethod = null;
        }

        /**
         * 静态方法 getBoolean(String key, boolean def)
         * @param key   key
         * @param def   默认数值
         * @return      boolean
         */
        public static boolean getBoolean(final String key, final boolean def) {
            try {
                if (sClass == null) {
                    sClass = Class.forName("android.os.SystemProperties");
                }
                //反射调用： getBoolean(String key, boolean def) 无需实例化
                if (sGetBooleanMethod == null) {
                    // Boolean.TYPE is the primitive boolean class. It must match the primitive
                    // parameter of getBoolean(String, boolean), and Boolean.class would not be
                    // found.
                    sGetBooleanMethod = sClass.getDeclaredMethod("getBoolean", new Class[]{String.class, Boolean.TYPE});
                    sGetBooleanMethod.setAccessible(true);
                }
                // def is autoboxed into the argument array, and SystemProperties applies it when
                // the key is unset.
                return (Boolean) sGetBooleanMethod.invoke(null, new Object[]{key, def});
            } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException
                    | NoSuchMethodException | ClassNotFoundException e) {
                KolunLog.w(TAG, "Warning : invoke SystemProperties.getBoolean, " + e);
            }
            // On any failure the caller's default comes back, so the caller cannot tell a failed
            // call apart from an absent property.
            return def;
        }

        /**
         * 静态方法 getInt(String key, int def)
         * @param key   key
         * @param def   默认数值
         * @return      int
         */
        public static int getInt(final String key, final int def) {
            try {
                if (sClass == null) {
                    sClass = Class.forName("android.os.SystemProperties");
                }
                //反射调用： getInt(String key, int def) 无需实例化
                if (sGetIntMethod == null) {
                    // Integer.TYPE selects the primitive int overload getInt(String, int).
                    sGetIntMethod = sClass.getDeclaredMethod("getInt", new Class[]{String.class, Integer.TYPE});
                    sGetIntMethod.setAccessible(true);
                }
                return (Integer) sGetIntMethod.invoke(null, new Object[]{key, def});
            } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException
                    | NoSuchMethodException | ClassNotFoundException e) {
                KolunLog.w(TAG, "Warning : invoke SystemProperties.getInt, " + e);
            }
            return def;
        }

        /**
         * 静态方法 get(String key, String def)
         * @param key   key
         * @param def   默认数值
         * @return      String
         */
        @SuppressLint("PrivateApi")
        public static String getString(final String key, final String def) {
            try {
                if (sClass == null) {
                    sClass = Class.forName("android.os.SystemProperties");
                }
                //反射调用： get(String key, String def) 无需实例化
                if (sGetStringMethod == null) {
                    // The platform method is named "get" and takes a String default; here it is
                    // exposed under the name getString.
                    sGetStringMethod = sClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
                    sGetStringMethod.setAccessible(true);
                }
                return (String) sGetStringMethod.invoke(null, new Object[]{key, def});
            } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException
                    | NoSuchMethodException | ClassNotFoundException e) {
                KolunLog.w(TAG, "Warning : invoke SystemProperties.getString, " + e);
            }
            return def;
        }

        /**
         * 静态方法 getLong(String key, long def)
         * @param key   key
         * @param def   默认数值
         * @return      long
         */
        public static long getLong(final String key, final long def) {
            try {
                if (sClass == null) {
                    sClass = Class.forName("android.os.SystemProperties");
                }
                //反射调用： getLong(String key, long def) 无需实例化
                if (sGetLongMethod == null) {
                    // Long.TYPE selects the primitive long overload getLong(String, long).
                    sGetLongMethod = sClass.getDeclaredMethod("getLong", new Class[]{String.class, Long.TYPE});
                    sGetLongMethod.setAccessible(true);
                }
                return (Long) sGetLongMethod.invoke(null, new Object[]{key, def});
            } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException
                    | NoSuchMethodException | ClassNotFoundException e) {
                KolunLog.w(TAG, "Warning : invoke SystemProperties.getLong, " + e);
            }
            return def;
        }
    }

    //通过反射调用构造器创建实例
    public static Object getInstance(final String className, final Class[] parameterTypes, final Object[] parameterValues) throws IllegalArgumentException {
        // A null class name throws IllegalArgumentException to the caller. Every lookup or
        // construction failure after this check is only logged and turns into a null return.
        if (className == null) {
            throw new IllegalArgumentException("class name must not null");
        }
        try {
            // Class.forName loads the class by name; construction is then delegated to the
            // Class-based overload below.
            return getInstance(Class.forName(className), parameterTypes, parameterValues);
        } catch (ClassNotFoundException e) {
            KolunLog.w(TAG, "Warning : invoke getInstance, " + e);
        } catch (Exception e) {
            KolunLog.w(TAG, "Warning : invoke getInstance ", e);
        }
        return null;
    }

    //通过反射调用构造器创建实例
    public static Object getInstance(final Class<?> clasz, final Class[] parameterTypes, final Object[] parameterValues) throws IllegalArgumentException {
        if (clasz == null) {
            throw new IllegalArgumentException("class must not null");
        }
        try {
            // The types must exactly match the declared constructor parameters. For example, an
            // int parameter needs Integer.TYPE, because Integer.class will not match it.
            Constructor<?> constructor = clasz.getDeclaredConstructor(parameterTypes);
            // Allows private or package-private constructors to be called.
            constructor.setAccessible(true);
            // parameterValues are unboxed or cast to the declared parameter types. A count or type
            // mismatch throws IllegalArgumentException, which is caught below and gives null.
            return constructor.newInstance(parameterValues);
        } catch (InstantiationException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            KolunLog.w(TAG, "Warning : invoke getInstance, " + e);
        } catch (Exception e) {
            KolunLog.w(TAG, "Warning : invoke getInstance ", e);
        }
        return null;
    }

    //通过反射调用方法，o 为 null 时调用静态方法
    public static Object invoke(final String className, final Object o, final String methodName, final Object... params) throws IllegalArgumentException {
        // Null checks on the class and method names throw to the caller. Failures after these
        // checks are logged and return null.
        if (className == null) {
            throw new IllegalArgumentException("class name must not null");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("method name must not null");
        }
        try {
            Class.forName(className);
            // Delegates to the Class-based overload, which works out the parameter types from the
            // arguments.
            return invoke(Class.forName(className), o, methodName, params);
        } catch (ClassNotFoundException e) {
            KolunLog.w(TAG, "Warning : invoke  " + methodName + ", " + e);
        } catch (Exception e) {
            KolunLog.w(TAG, "Warning : invoke  " + methodName + ", " + e);
        }
        return null;
    }

    //通过反射调用方法，参数类型取自参数对象的运行时类型
    public static Object invoke(final Class<?> clasz, final Object o, final String methodName, final Object... params) throws IllegalArgumentException {
        if (clasz == null) {
            throw new IllegalArgumentException("class  must not null");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("method name must not null");
        }
        try {
            // paramsTypes stays null when params is null, and getDeclaredMethod treats a null
            // array like an empty one, so the lookup then matches a method with no parameters.
            Class[] paramsTypes = null;
            if (params != null) {
                paramsTypes = new Class[params.length];
                for (int i = 0; i < params.length; i++) {
                    // The type used for lookup is each argument's runtime class. For example,
                    // passing 5 gives Integer.class, so a method declared as foo(int) is not
                    // found, and a method taking List is not found when an ArrayList is passed. A
                    // null element throws NullPointerException here, which is caught below and
                    // gives null.
                    paramsTypes[i] = params[i].getClass();
                }
            }
            Method method = clasz.getDeclaredMethod(methodName, paramsTypes);
            method.setAccessible(true);
            // When o is null only a static method can succeed; for an instance method the failure
            // is caught and null is returned. Void methods also return null, so null alone does
            // not show whether the call happened.
            return method.invoke(o, params);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            KolunLog.w(TAG, "Warning : invoke  " + methodName + ", " + e);
        } catch (Exception e) {
            KolunLog.w(TAG, "Warning : invoke  " + methodName + ", " + e);
        }
        return null;
    }
}
