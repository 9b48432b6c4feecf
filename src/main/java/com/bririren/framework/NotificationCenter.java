/*
 * A single shared instance keeps a list of listeners and, on each push, hands the same
 * notifications array to every listener in the order they registered. A push from another thread
 * is queued onto the event dispatch thread, while a push made on that thread is delivered at once,
 * before pushNotification returns.
 */
package com.bririren.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Hands pushed notifications to its listeners on the event dispatch thread.
 */
public final class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();
    /**
     * The copy-on-write list lets listeners be added or removed from any thread, even during
     * delivery, without disturbing a loop already running over it.
     */
    private final List<NotificationCenterListener> listeners = new CopyOnWriteArrayList<>();

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public void addNotificationCenterListener(NotificationCenterListener listener) {
        listeners.add(listener);
    }

    public void removeNotificationCenterListener(NotificationCenterListener listener) {
        listeners.remove(listener);
    }

    public void pushNotification(final Notification... notifications) {
        Runnable push = new Runnable() {
            @Override
            public void run() {
                for (NotificationCenterListener listener : listeners) {
                    listener.notificationPushed(notifications);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            push.run();
        } else {
            SwingUtilities.invokeLater(push);
        }
    }

    private NotificationCenter() {
    }
}
