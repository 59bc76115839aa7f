/*
 * Reads and writes Android system properties by calling a platform class that is not part of the
 * public API through reflection. A static initializer looks up the class and each needed method
 * once and caches them in static fields. Each public accessor checks its cached Method, invokes it
 * with a null receiver because the target methods are static, and falls back instead of throwing
 * when the method is missing or the call fails. The nested logger turns load and invoke failures
 * into warning lines under a single tag.
 */
package com.norlelor.android.dlna.sdk.mediarenderer;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reflective access to the hidden android.os.SystemProperties API; falls back to defaults when unavailable.
 */
public class SystemProperties {
    private static final String CLASS_NAME_SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String METHOD_NAME_GET = "get";
    private static final String METHOD_NAME_GET_INT = "getInt";
    private static final String METHOD_NAME_GET_LONG = "getLong";
    private static final String METHOD_NAME_GET_BOOLEAN = "getBoolean";
    private static final String METHOD_NAME_SET = "set";
    /**
     * Stays null when the platform class cannot be loaded; every Method field below then also
     * stays null, so all accessors fall back.
     */
    private static Class<?> sClassSystemProperties = null;
    /**
     * Holds the one-argument overload of get; the next field holds the overload that also takes a
     * default string.
     */
    private static Method sMethodGet1 = null;
    private static Method sMethodGet2 = null;
    private static Method sMethodGetInt = null;
    private static Method sMethodGetLong = null;
    private static Method sMethodGetBoolean = null;
    private static Method sMethodSet = null;

    static {
        // Catches Throwable rather than Exception, so errors raised while loading are logged
        // instead of breaking static initialization of this class.
        try {
            sClassSystemProperties = Class.forName(CLASS_NAME_SYSTEM_PROPERTIES);
        } catch (Throwable e) {
            ErrorLog.loadClassError(CLASS_NAME_SYSTEM_PROPERTIES, e);
        }

        // Method lookup is skipped when the class is absent, which leaves every cached Method
        // null.
        if (sClassSystemProperties != null) {
            // Each lookup has its own try, so one missing overload does not stop the rest from
            // resolving.
            try {
                sMethodGet1 = sClassSystemProperties.getMethod(METHOD_NAME_GET, String.class);
            } catch (Exception e) {
                ErrorLog.loadMethodError(CLASS_NAME_SYSTEM_PROPERTIES, METHOD_NAME_GET, e);
            }

            try {
                sMethodGet2 = sClassSystemProperties.getMethod(METHOD_NAME_GET, String.class, String.class);
            } catch (Exception e) {
                ErrorLog.loadMethodError(CLASS_NAME_SYSTEM_PROPERTIES, METHOD_NAME_GET, e);
            }

            try {
                sMethodGetInt = sClassSystemProperties.getMethod(METHOD_NAME_GET_INT, String.class, int.class);
            } catch (Exception e) {
                ErrorLog.loadMethodError(CLASS_NAME_SYSTEM_PROPERTIES, METHOD_NAME_GET_INT, e);
            }

            try {
                sMethodGetLong = sClassSystemProperties.getMethod(METHOD_NAME_GET_LONG, String.class, long.class);
            } catch (Exception e) {
                ErrorLog.loadMethodError(CLASS_NAME_SYSTEM_PROPERTIES, METHOD_NAME_GET_LONG, e);
            }

            try {
                sMethodGetBoolean = sClassSystemProperties.getMethod(METHOD_NAME_GET_BOOLEAN, String.class, boolean.class);
            } catch (Exception e) {
                ErrorLog.loadMethodError(CLASS_NAME_SYSTEM_PROPERTIES, METHOD_NAME_GET_BOOLEAN, e);
            }

            try {
                sMethodSet = sClassSystemProperties.getMethod(METHOD_NAME_SET, String.class, String.class);
            } catch (Exception e) {
                ErrorLog.loadMethodError(CLASS_NAME_SYSTEM_PROPERTIES, METHOD_NAME_SET, e);
            }
        }
    }

    /**
     * Returns the empty string when the method is unavailable or the call throws, because this
     * overload has no caller default to fall back on.
     */
    public static String get(String key) {
        try {
            if (sMethodGet1 != null) {
                return (String)sMethodGet1.invoke(null, key);
            }
        } catch (Exception e) {
            ErrorLog.invokeMethodError(sClassSystemProperties, sMethodGet1, e);
        }

        return "";
    }

    /**
     * The default is passed to the platform call and also returned on any local failure, so
     * callers get def in both cases.
     */
    public static String get(String key, String def) {
        try {
            if (sMethodGet2 != null) {
                return (String)sMethodGet2.invoke(null, key, def);
            }
        } catch (Exception e) {
            ErrorLog.invokeMethodError(sClassSystemProperties, sMethodGet2, e);
        }

        return def;
    }

    /**
     * The int default is boxed for the reflective call, and the Integer result is unboxed on
     * return; a null result would throw during unboxing, which the catch turns into returning def.
     */
    public static int getInt(String key, int def) {
        try {
            if (sMethodGetInt != null) {
                return (Integer)sMethodGetInt.invoke(null, key, def);
            }
        } catch (Exception e) {
            ErrorLog.invokeMethodError(sClassSystemProperties, sMethodGetInt, e);
        }

        return def;
    }

    public static long getLong(String key, long def) {
        try {
            if (sMethodGetLong != null) {
                return (Long)sMethodGetLong.invoke(null, key, def);
            }
        } catch (Exception e) {
            ErrorLog.invokeMethodError(sClassSystemProperties, sMethodGetLong, e);
        }

        return def;
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            if (sMethodGetBoolean != null) {
                return (Boolean)sMethodGetBoolean.invoke(null, key, def);
            }
        } catch (Exception e) {
            ErrorLog.invokeMethodError(sClassSystemProperties, sMethodGetBoolean, e);
        }

        return def;
    }

    /**
     * Does nothing when the method is unavailable; exceptions from the underlying call arrive
     * wrapped by invoke and are logged, not rethrown, so callers cannot tell whether the write
     * took effect.
     */
    public static void set(String key, String value) {
        try {
            if (sMethodSet != null) {
                sMethodSet.invoke(null, key, value);
            }
        } catch (Exception e) {
            ErrorLog.invokeMethodError(sClassSystemProperties, sMethodSet, e);
        }
    }

    /**
     * Formats reflection failures as single warning lines; every message ends with the Throwable's
     * toString, which gives its class name and message.
     */
    static class ErrorLog {
        public static final String TAG = "AndroidHideApiError";

        public static void loadClassError(String className, Throwable e) {
            StringBuilder builder = new StringBuilder();
            builder.append("load class ");
            builder.append(className);
            builder.append(" failed, error msg: ");
            builder.append(e);
            Log.w(TAG, builder.toString());
        }

        public static void loadMethodError(String className, String methodName, Throwable e) {
            StringBuilder builder = new StringBuilder();
            builder.append("load method ");
            builder.append(className);
            builder.append(".");
            builder.append(methodName);
            builder.append(" failed, error msg: ");
            builder.append(e);
            Log.w(TAG, builder.toString());
        }

        public static void loadFieldError(String className, String fieldName, Throwable e) {
            StringBuilder builder = new StringBuilder();
            builder.append("load field ");
            builder.append(className);
            builder.append(".");
            builder.append(fieldName);
            builder.append(" failed, error msg: ");
            builder.append(e);
            Log.w(TAG, builder.toString());
        }

        /**
         * Null class or method arguments become empty segments rather than throwing while the
         * failure is being reported.
         */
        public static void invokeMethodError(Class<?> clazz, Method method, Throwable e) {
            StringBuilder builder = new StringBuilder();
            builder.append("invoke method ");
            builder.append((clazz != null) ? clazz.getCanonicalName() : "");
            builder.append(" ");
            builder.append((method != null) ? method.toString() : "");
            builder.append(" failed, error msg: ");
            builder.append(e);
            Log.w(TAG, builder.toString());
        }
    }
}
