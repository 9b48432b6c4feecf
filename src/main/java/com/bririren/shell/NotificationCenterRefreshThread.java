package com.bririren.shell;

import com.bririren.beans.EpTodo;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.Formatting;
import com.bririren.framework.Notification;
import com.bririren.framework.NotificationCenter;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.Bulletin;
import com.bririren.pst.entity.EpAlert;
import com.bririren.pst.entity.EpDashboard;
import com.bririren.pst.entity.EpMail;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Polls mail, to-do, alert, dashboard and bulletin rows for the current user and pushes them to
 * the NotificationCenter as one batch each cycle.
 */
class NotificationCenterRefreshThread extends Thread {

    /**
     * Holds the class lock so only one refresh thread is current. The old thread is flagged and
     * interrupted: the interrupt ends its sleep, and the flag stops it before it pushes if it is
     * still querying.
     */
    public static synchronized void restartNotificationCenterRefreshThread(ApplicationHome applicationHome) {
        if (null != refreshThread) {
            refreshThread.scheduleExit();
            refreshThread.interrupt();
            LOG.debug("scheduled exit and / or interrupt");
        }
        refreshThread = new NotificationCenterRefreshThread(applicationHome);
        refreshThread.start();
    }
    
    @Override
    public void run() {
        try {
            // Runs until the exit flag is seen or any throwable escapes; an error ends the thread
            // and is never retried.
            while (true) {
                final List<Notification> notifications = new ArrayList<Notification>();
                // Site 0 is used when the site number is missing or not numeric.
                int siteNum = 0;
                try {
                    siteNum = Integer.parseInt(EpbSharedObjects.getSiteNum());
                } catch (Throwable e) {
                    LOG.debug("invalid site num: " + EpbSharedObjects.getSiteNum());
                }
                
                final boolean isAdmin = BusinessUtility.isAdmin(clientApplicationHome.getUserId());

                // unread mail and outstanding todo counts
                if (notifyCount) {

                    final String escapedUserId = clientApplicationHome.getUserId() == null ? EMPTY_STRING : clientApplicationHome.getUserId().replace("'", "''");                                                                    
                    final String unreadMailSql = "SELECT REC_KEY FROM EP_MAIL WHERE STATUS_FLG = 'N' AND TO_USER_ID = ?";
                    final List<Object> epMails = EPBRemoteFunctionCall.pullEntities(unreadMailSql, new Object[]{escapedUserId}, EpMail.class);                            

                    int mailCount;                        
                    if (epMails != null && !epMails.isEmpty() && (mailCount = epMails.size())!= 0) {
                        boolean isFindNew = false;
                        // Only with ALTERONCE is a rec key remembered; otherwise popup stays
                        // false.
                        if (alteronce) {
                            for(Object object : epMails) {
                                final BigDecimal recKey = ((EpMail) object).getRecKey();
                                // The sets only grow while this thread lives; a restart starts
                                // with empty sets.
                                if (mailList != null && !mailList.isEmpty()
                                    && mailList.contains(recKey)) {
                                    continue;
                                }
                                mailList.add(recKey);
                                isFindNew = true;
                            }
                        }
                        final Notification notification = new Notification(bundle.getString("MESSAGE_UNREAD_EMAIL") + COLON + mailCount, bundle.getString("MESSAGE_CHECK_EMAIL"), 1,
                                new EpMail(BigDecimal.ZERO));
                        // The count notification gets popup true only when every unread mail key
                        // was already seen in an earlier cycle.
                        notification.setPopup(alteronce && !isFindNew);
                        notifications.add(notification);
                        epMails.clear();
                    }

                    final String undoneTaskSql = "SELECT REC_KEY FROM EP_TODO WHERE TODO_TYPE IN ('N','T') AND USER_ID = ?";
                    final List<Object> epTodos = EPBRemoteFunctionCall.pullEntities(undoneTaskSql, new Object[]{escapedUserId}, EpTodo.class);

                    int todoCount;                        
                    if (epTodos != null && !epTodos.isEmpty() && (todoCount = epTodos.size())!= 0) {
                        boolean isFindNew = false;
                        if (alteronce) {
                            for (Object object : epTodos) {
                                final BigDecimal recKey = ((EpTodo) object).getRecKey();
                                if (toDoList != null && !toDoList.isEmpty()
                                    && toDoList.contains(recKey)) {
                                    continue;
                                }
                                isFindNew = true;
                                toDoList.add(recKey);
                            }
                        }
                        final Notification notification = new Notification(bundle.getString("MESSAGE_OUTSTANDING_JOB") + COLON + todoCount, bundle.getString("MESSAGE_FINISH_JOB"), 1,
                                new EpTodo(BigDecimal.ZERO));
                        // Same rule as for mail: popup true only when no new to-do key appeared
                        // this cycle.
                        notification.setPopup(alteronce && !isFindNew);
                        notifications.add(notification);
                        epTodos.clear();
                    }
                                        
                }

                // ep_alert
                final List<Object> epAlerts = LocalPersistence.getResultList(
                        EpAlert.class,
                        "SELECT * FROM EP_ALERT WHERE USER_ID = ? AND SITE_NUM = ? " + (showResolvedNotes ? EMPTY_STRING : "AND ACK_DATE IS NULL ") + "ORDER BY ALTER_DATE, REC_KEY",
                        new Object[]{clientApplicationHome.getUserId(), siteNum});
                // Without SHOW_RESOLVED_NOTES the query returns only alerts with no ACK_DATE,
                // ordered by alter date and then rec key.
                if (null != epAlerts && !epAlerts.isEmpty()) {
                    for (Object object : epAlerts) {
                        final EpAlert epAlert = (EpAlert) object;
                        boolean popup = false;
                        if (alteronce) {
                            // Popup is true for an alert already seen in an earlier cycle and
                            // false the first time its rec key appears.
                            if (alertList.contains(epAlert.getRecKey())) {
                                popup = true;
                            } else {
                                alertList.add(epAlert.getRecKey());
                            }
                        }
                        final Notification notification = new Notification(buildMessage(epAlert), epAlert.getSubject(), 1, epAlert);
                        // An ACK_DATE makes the cell show the acknowledged mark.
                        notification.setAcknowledged(null != epAlert.getAckDate());
                        notification.setPopup(popup);
                        notifications.add(notification);
                    }
                }
                // ep_dashboard
                final List<Object> epDashboards = LocalPersistence.getResultList(
                        EpDashboard.class,
                        "SELECT * FROM EP_DASHBOARD WHERE USER_ID = ? AND DASHBOARD_TYPE = 'A' " +
                            (showResolvedNotes ? EMPTY_STRING : "AND ACK_DATE IS NULL ") +
                            "ORDER BY REC_KEY ASC",
                        new Object[]{clientApplicationHome.getUserId()});
                if (null != epDashboards && !epDashboards.isEmpty()) {
                    for (Object object : epDashboards) {
                        final EpDashboard epDashboard = (EpDashboard)object;
                        boolean popup = false;
                        if (alteronce) {
                            if (dashboardList.contains(epDashboard.getRecKey())) {
                                popup = true;
                            } else {
                                dashboardList.add(epDashboard.getRecKey());
                            }
                        }
                        // Dashboard rows become type 2, which the cell view shows as a note.
                        final Notification notification = new Notification(buildMessage(epDashboard), epDashboard.getSubject(), 2, epDashboard);
                        notification.setAcknowledged(null != epDashboard.getAckDate());
                        notification.setPopup(popup);
                        notifications.add(notification);
                    }
                }
                // bulletin
                final List<Object> bulletins = LocalPersistence.getResultList(
                        Bulletin.class,
                        ("SELECT * FROM BULLETIN WHERE (ORG_ID = ? OR ORG_ID IS NULL OR ORG_ID = '' OR ORG_ID IN " +
                        "(SELECT MAS_ORG_ID FROM EP_ORG WHERE ORG_ID = ? )) ") +
                        (showResolvedNotes ? EMPTY_STRING : "AND STATUS_FLG = 'A' ") +
                        (isAdmin ? EMPTY_STRING 
                        : 
                        "AND (NOT EXISTS (SELECT 1 FROM BULLETIN_SCOPE WHERE MAS_REC_KEY = BULLETIN.REC_KEY) OR EXISTS (SELECT 1 FROM " +
                        "(SELECT (CASE WHEN Y.USER_ID IS NULL THEN X.USER_ID ELSE Y.USER_ID END) USER_ID, X.MAS_REC_KEY FROM " +
                        "BULLETIN_SCOPE X LEFT JOIN EP_USER_GROUP_DTL Y  ON (X.USER_ID = Y.USER_GROUP_ID OR X.USER_GROUP_ID = Y.USER_GROUP_ID)) Z " +
                        "WHERE MAS_REC_KEY = BULLETIN.REC_KEY AND USER_ID = ?)) ") + ("ORDER BY REC_KEY ASC"),
                        isAdmin ? new Object[]{clientApplicationHome.getOrgId(), clientApplicationHome.getOrgId()} :
                        new Object[]{clientApplicationHome.getOrgId(), clientApplicationHome.getOrgId(),
                            clientApplicationHome.getUserId()});
                // The query binds the org id twice for admins. Other users also need their user id
                // for the scope check, which passes a bulletin with no scope rows or a scope row
                // naming the user or one of the user's groups.
                if (null != bulletins && !bulletins.isEmpty()) {
                    for (Object object : bulletins) {
                        final Bulletin bulletin = (Bulletin)object;
                        boolean popup = false;
                        if (alteronce) {
                            if (bulletinList.contains(bulletin.getRecKey())) {
                                popup = true;
                            } else {
                                bulletinList.add(bulletin.getRecKey());
                            }
                        }
                        final Notification notification = new Notification(bulletin.getMsg(), bulletin.getSubject(), 3, bulletin);
                        // Any status other than 'A', including null, counts as acknowledged.
                        notification.setAcknowledged(new Character('A').equals(bulletin.getStatusFlg()) ? false : true);
                        notification.setPopup(popup);
                        notifications.add(notification);
                    }
                }
                // Checked after all queries and before pushing, so a thread replaced during a
                // cycle pushes nothing.
                if (scheduledExit) {
                    return;
                }
              
                // A cycle with no rows is pushed too, so the views can show that nothing is left.
                NotificationCenter.getInstance().pushNotification(notifications.toArray(new Notification[]{}));
                notifications.clear();
                Thread.sleep(refreshIntervalInMilliSeconds);
            }
        } catch (Throwable throwable) {
            // An interrupt is the normal way a restart stops this thread, so only other errors are
            // logged as errors.
            if (throwable instanceof InterruptedException) {
                LOG.debug("interrupted");
            } else {
                LOG.error("error running notification center refresh thread", throwable);
            }
        }
    }

    private NotificationCenterRefreshThread(ApplicationHome clientApplicationHome) {
        this.clientApplicationHome = clientApplicationHome;
        // Settings are read once here; a change takes effect only when the thread is restarted.
        updateRefreshInterval();
        showResolvedNotes = 
                YES.equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "SHOW_RESOLVED_NOTES"));
        notifyCount =
                YES.equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "NOTIFYCOUNT"));
        alteronce =
                YES.equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "ALTERONCE"));
    }

    private void scheduleExit() {
        scheduledExit = true;
    }

    private void updateRefreshInterval() {
        try {
            final String setting = BusinessUtility.getSetting("NOTI_CENTER_REFRESH_INTERVAL");
            if (null != setting && !setting.trim().isEmpty()) {
                int refreshIntervalInSeconds;
                try {
                    refreshIntervalInSeconds = Integer.parseInt(setting.trim());
                } catch (Throwable throwable) {
                    // A value that is not numeric keeps the 300000 ms default; the finally block
                    // still logs it.
                    return;
                }
                // The interval is at least 60 seconds. Example: "30" gives 60000 ms and "120"
                // gives 120000 ms.
                refreshIntervalInMilliSeconds = Math.max(60, refreshIntervalInSeconds) * 1000;
            }
        } finally {
            LOG.debug("refresh interval in seconds: " + refreshIntervalInMilliSeconds / 1000);
        }
    }

    /**
     * Returns null for anything other than an alert or a dashboard row. Alerts have no sender or
     * reference date, so those lines never appear for them.
     */
    private String buildMessage(Object object) {
        final String srcAppCode;
        final String srcOrgId;
        final String srcLocId;
        final String srcDocId;
        
        final String fromUserId;
        final Date date;
        final String message;
        final Date refDate;
        
        if (object instanceof EpAlert) {
            srcAppCode = ((EpAlert)object).getSrcAppCode();
            srcOrgId = ((EpAlert)object).getSrcOrgId();
            srcLocId = ((EpAlert)object).getSrcLocId();
            srcDocId = ((EpAlert)object).getSrcDocId();
            fromUserId = null;
            date = ((EpAlert)object).getAlterDate();
            message = ((EpAlert)object).getMessage();
            refDate = null;
        } else if (object instanceof EpDashboard) {
            srcAppCode = ((EpDashboard)object).getSrcAppCode();
            srcOrgId = ((EpDashboard)object).getSrcOrgId();
            srcLocId = ((EpDashboard)object).getSrcLocId();
            srcDocId = ((EpDashboard)object).getSrcDocId();
            fromUserId = ((EpDashboard)object).getFromUserId();
            date = ((EpDashboard)object).getCreateDate();
            message = ((EpDashboard)object).getMessage();
            refDate = ((EpDashboard)object).getRefDate();
        } else {
            return null;
        }
        
        final StringBuilder messageBuilder = new StringBuilder();
        // The trailing line feed here and the next one leave a blank line between the message and
        // the detail lines.
        messageBuilder.append(null==message?EMPTY_STRING:message.trim()).append(LINE_FEED);
        // Sender, date, source and reference details are added only when a source app code is
        // present.
        if (null != srcAppCode && !srcAppCode.isEmpty()) {
            messageBuilder.append(LINE_FEED);
            if (null != fromUserId && !fromUserId.trim().isEmpty()) {
                messageBuilder.append(bundle.getString("STRING_FROM")).append(TAB)
                        .append(BusinessUtility.getUserName(fromUserId)).append(LINE_FEED);
            }
            if (null != date) {
                messageBuilder.append(bundle.getString("STRING_DATE")).append(TAB)
                        .append(Formatting.getTimestampFormatInstance().format(date)).append(LINE_FEED);
            }
            messageBuilder.append(bundle.getString("STRING_SRC_LOC")).append(TAB)
                    .append(BusinessUtility.getLocName(srcOrgId, srcLocId)).append(LINE_FEED);
            messageBuilder.append(bundle.getString("STRING_SRC_ORG")).append(TAB)
                    .append(BusinessUtility.getOrgName(srcOrgId)).append(LINE_FEED);
            messageBuilder.append(bundle.getString("STRING_SRC_APP")).append(TAB)
                    .append(BusinessUtility.getAppName(ConfigUtility.getPackageName(), srcAppCode,clientApplicationHome.getCharset())).append(LINE_FEED);
            if (null != srcDocId && !srcDocId.trim().isEmpty()) {
                messageBuilder.append(bundle.getString("STRING_SRC_DOC")).append(TAB).append(srcDocId).append(LINE_FEED);
            }
            if (null != refDate) {
                messageBuilder.append(bundle.getString("STRING_REF_DATE")).append(TAB)
                    .append(Formatting.getTimestampFormatInstance().format(refDate)).append(LINE_FEED);
            }
        }
        // Trim drops the last line feed. Example: a message "  Hi " with no app code gives "Hi".
        return messageBuilder.toString().trim();
    }

    private static final Log LOG = LogFactory.getLog(NotificationCenterRefreshThread.class);
    
    private static final String LINE_FEED = "\n";
    private static final String TAB = "\t";
    private static final String EMPTY_STRING = "";
    private static final String COLON = ": ";
    private static final String YES = "Y";
    /**
     * Read and replaced only under the class lock in restartNotificationCenterRefreshThread.
     */
    private static NotificationCenterRefreshThread refreshThread = null;

    private final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
    private final ApplicationHome clientApplicationHome;
    private int refreshIntervalInMilliSeconds = 300000;
    private volatile boolean scheduledExit = false;
    private final boolean showResolvedNotes;
    private final boolean notifyCount;
    private final boolean alteronce;
    /**
     * Rec keys already seen by this thread, one set per source.
     */
    private final Set<BigDecimal> alertList = new HashSet<>();
    private final Set<BigDecimal> dashboardList = new HashSet<>();
    private final Set<BigDecimal> bulletinList = new HashSet<>();
    private final Set<BigDecimal> mailList = new HashSet<>();
    private final Set<BigDecimal> toDoList = new HashSet<>();
}
