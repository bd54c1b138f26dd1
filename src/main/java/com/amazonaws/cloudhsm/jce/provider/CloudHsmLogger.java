package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.JniLogger;

/**
 * This class is used to log messages via JniLogger.
 * Custom logging can be implemented by replacing the contents of these methods.
 */
final class CloudHsmLogger {

    private final String className;
    private final String classSimpleName;

    CloudHsmLogger(Class<?> clazz) {
        className = clazz.getName();
        classSimpleName = clazz.getSimpleName();
    }

    /**
     * Logs an message at the trace level via JniLogger.
     * 
     * @param message The message to be logged
     */
    void trace(String message) {
        JniLogger.trace(this.getLogLocation(), message);
    }

    /**
     * Logs an message at the debug level via JniLogger.
     * 
     * @param message The message to be logged
     */
    void debug(String message) {
        JniLogger.debug(this.getLogLocation(), message);
    }

    /**
     * Logs an message at the info level via JniLogger.
     * 
     * @param message The message to be logged
     */
    void info(String message) {
        JniLogger.info(this.getLogLocation(), message);
    }

    /**
     * Logs an message at the warn level via JniLogger.
     * 
     * @param message The message to be logged
     */
    void warn(String message) {
        JniLogger.warn(this.getLogLocation(), message);
    }

    /**
     * Logs an message at the error level via JniLogger.
     * 
     * @param message The message to be logged
     */
    void error(String message) {
        JniLogger.error(this.getLogLocation(), message);
    }

    /**
     * Returns with the current stacktrace and gets the proper line# of when the method was called
     *
     * @return String of the location this class was called in
     */
    private String getLogLocation() {

        StringBuilder logLocation = new StringBuilder();

        logLocation.append(classSimpleName);

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            // Get the first occurrence of class name in the stack trace
            if (className.equals(stackTrace[i].getClassName())) {
                logLocation.append(
                        "." + stackTrace[i].getMethodName()
                                + ":" + stackTrace[i].getLineNumber());
                break;
            }
        }
        return logLocation.toString();
    }
}
