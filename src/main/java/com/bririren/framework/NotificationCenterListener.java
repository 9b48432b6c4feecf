/*
 * The notification center calls it with each pushed batch, on the event dispatch thread.
 */
package com.bririren.framework;

public interface NotificationCenterListener {

    void notificationPushed(Notification... notifications);
}
