package com.symedex.fubalytics.utils;

/**
 * Helper class to build prefixed log tags. The logging methods are no-ops.
 *
 */
public class LogUtils {

    private static final String LOG_PREFIX  = "fubalytics_";
    /**
     * The prefix is 11 characters, so at most 12 characters of the given string are kept.
     */
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Android limits log tags to 23 characters.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Create a log tag that is no longer than {@code MAX_LOG_TAG_LENGTH}
     * characters.
     *
     * This method prepends the {@code LOG_PREFIX} to the given string. If the
     * resulting tag is too long, the given string is truncated at the end.
     *
     * @param str the string to append to the {@code LOG_PREFIX}
     * @return the log tag; guaranteed to be less or equals than {@code
     * MAX_LOG_TAG_LENGTH}
     */
    public static String makeLogTag(String str) {
        // Longer strings are cut to maxSize characters, e.g. a 20-character name keeps its first
        // 11, giving a 22-character tag.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            final int maxSize = MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1;
            return LOG_PREFIX + str.substring(0, maxSize);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Create a log tag based on the simple name of the class (via a call to
     * {@link Class#getSimpleName()}), with the {@code LOG_PREFIX} prepended.
     *
     * @param cls the class for which we want a new log TAG generated.
     * @return the log tag; Guaranteed to be less or equals than {@code
     * MAX_LOG_TAG_LENGTH}
     */
    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * Every logging method has an empty body, so calls cost only argument evaluation.
     */
    public static void LOGD(final String tag, String message) {
    }

    public static void LOGD(final String tag, String message, Throwable cause) {
    }

    public static void LOGV(final String tag, String message) {
    }

    public static void LOGV(final String tag, String message, Throwable cause) {
    }

    public static void LOGI(final String tag, String message) {
    }

    public static void LOGI(final String tag, String message, Throwable cause) {
    }

    public static void LOGW(final String tag, String message) {
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
    }

    public static void LOGE(final String tag, String message) {
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
    }

    /**
     * Private constructor; the class holds only static helpers.
     */
    private LogUtils() {
    }
}
