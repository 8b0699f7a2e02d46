package ru.drarito.intellectsms.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.drarito.intellectsms.model.LogMessage;

import timber.log.Timber;

/**
 * Timber tree that keeps the most recent log lines in memory for the log screen.
 */
public class LogCacheTree extends Timber.Tree {

    /**
     * Once more than 500 lines are held the oldest is dropped, so the list stays at 500.
     */
    private static final int MAX_LOGS = 500;

    private final LinkedList<LogMessage> logs = new LinkedList<>();

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Timber may log from any thread, so every access locks logs. Priority, tag and throwable
        // are dropped.
        synchronized (logs) {
            logs.add(LogMessage.Create(message));
            if (logs.size() > MAX_LOGS) {
                logs.removeFirst();
            }
        }
    }

    public List<LogMessage> getLogs() {
        synchronized (logs) {
            // Returns a copy, so callers can iterate while logging goes on.
            return new ArrayList<>(logs);
        }
    }
}
