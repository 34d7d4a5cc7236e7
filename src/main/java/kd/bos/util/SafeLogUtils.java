/*
 * Logs an error through a new Log for the given class on each call.
 */
package kd.bos.util;

import kd.bos.logging.LogFactory;

public class SafeLogUtils {

    public static void error(Class<?> clazz, String msg, Throwable t) {
        LogFactory.getLog(clazz).error(msg, t);
    }
}
