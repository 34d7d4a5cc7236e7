/*
 * Wraps one java.util.logging Logger, mapping error to SEVERE and warn to WARNING, and passes the
 * message and throwable on unchanged.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of one class, handing on to java.util.logging.
 */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void error(String msg, Throwable t) {
        logger.log(Level.SEVERE, msg, t);
    }

    public void warn(String msg, Throwable t) {
        logger.log(Level.WARNING, msg, t);
    }
}
