package com.bea.sync.common.report;

/**
 * Stand-in for the host framework's ReportItem: one message of a status report with its type.
 */
public class ReportItem {

    public enum Type {
        ERROR,
        WARNING
    }

    private final String message;
    private final Type type;

    private ReportItem(String message, Type type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }

    public String toString() {
        return type + ": " + message;
    }

    public static class Factory {

        public static ReportItem newInstance(String message, Type type) {
            return new ReportItem(message, type);
        }
    }
}
