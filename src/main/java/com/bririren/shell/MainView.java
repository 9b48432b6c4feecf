/*
 * Builds the shell's main window: a split pane with a home side (user profile, a three-tab toggle
 * and its card panel) and an application side whose card panel holds one card per application it
 * has shown. It listens to the application pool to add, reorder, show and remove those cards, and
 * to the notification center to relabel and bring forward the notification tab. A background
 * thread samples the mouse pointer and locks the screen after an idle interval, while the profile
 * popup offers lock, location, password, email and UI-preference actions. UI preferences are
 * backed up as a zip of the user's files and sent to, or fetched from, an FTP or SFTP server.
 * Several actions hand control back through MainViewListener to request a reset.
 */
package com.bririren.shell;

import com.bririren.framework.Application;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.ApplicationPoolListener;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.ErrorView;
import com.bririren.framework.MessageView;
import com.bririren.framework.Notification;
import com.bririren.framework.NotificationCenter;
import com.bririren.framework.NotificationCenterListener;
import com.bririren.framework.UISetting;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpApp;
import com.bririren.sftp.SFTPUtil;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbusl.EmailAccountView;
import com.solrolin.epbusl.LocationView;
import com.solrolin.epbusl.PasswordView;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The constructor builds actions and listeners, initComponents lays out the Swing tree, and
 * postInit wires the two together and registers with the pool and the notification center; cleanup
 * undoes those registrations.
 */
class MainView extends View implements ApplicationPoolListener, NotificationCenterListener {
    
    private static final Log LOG = LogFactory.getLog(MainView.class);
    
    /**
     * Divider width and position restored when full screen is left; entering full screen sets both
     * to zero so the home side disappears. The start-up position is computed in postInit instead,
     * so 325 only applies after a toggle back.
     */
    private static final int DEFAULT_DIVIDER_SIZE = 6;
    private static final int DEFAULT_DIVIDER_LOCATION = 325;
    
    /**
     * Drawn around the branding icon while the mouse is over it; the empty border has the same
     * 2-pixel insets, so the label does not shift when the borders swap.
     */
    private static final Border PROFILE_FOCUSED_BORDER = BorderFactory.createLineBorder(new Color(0, 162, 232), 2);
    private static final Border PROFILE_EMPTY_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    
    /**
     * Names under which the three home views are added to the home card panel; chooseHomeCard maps
     * each name to the toggle index of the same tab.
     */
    private static final String HOME_CARD_APPLICATION = "application";
    private static final String HOME_CARD_RECENT = "recent";
    private static final String HOME_CARD_NOTIFICATION = "notification";
    
    /**
     * Card name of the welcome label shown when no application is open; setupCards adds it and
     * applicationClosed shows it again when the last card goes.
     */
    private static final String APPLICATION_CARD_WELCOME = "\b";
    
    /**
     * Wrap the notification count in the tab label.
     */
    private static final String LEFT_P = " (";
    private static final String RIGHT_P = ")";
    
    /**
     * Row indexes into profileToggleView, whose three initial null options loadUserProfile fills
     * in this order.
     */
    private static final int PROFILE_OPTION_USER = 0;
    private static final int PROFILE_OPTION_LOC = 1;
    private static final int PROFILE_OPTION_ORG = 2;
    
    /**
     * Indexes of the home toggle's tabs, matching the order of the labels and icons given to
     * homeToggleView.
     */
    private static final int HOME_OPTION_APPLICATION = 0;
    private static final int HOME_OPTION_RECENT = 1;
    private static final int HOME_OPTION_NOTIFICATION = 2;
    
    /**
     * System property naming the JVM temporary folder, where backup and restore zips are staged;
     * BUFFER_SIZE is the chunk size for zip copying and the buffer size for FTP streams.
     */
    private static final String TMPDIR_PROPERTY = "java.io.tmpdir";
    private static final int BUFFER_SIZE = 1024;
    
    /**
     * Set in postInit when FTP_SERVER begins with sftp: in any case; backup and restore then use
     * the SFTP methods instead of the FTP ones.
     */
    private boolean boolSftp = false;
    /**
     * Server settings are read once when the view is built; FTP_SERVER is parsed as a URL whose
     * path names the remote folder.
     */
    private final String ftpServer = BusinessUtility.getSetting("FTP_SERVER");
    private final String ftpServerUser = BusinessUtility.getSetting("FTP_SERVER_USER");
    private final String ftpServerPwd = BusinessUtility.getSetting("FTP_SERVER_PWD");
    private final String synftpMode = BusinessUtility.getSetting("SYNFTP_MODE");
    /**
     * Compared with the first character of SYNFTP_MODE; only 'A' selects active mode, anything
     * else, including a missing setting, gives passive.
     */
    public static final Character PASSIVE = 'P';
    public static final Character ACTIVE = 'A';

    // SFTP Default folder path
    private String sftpFolderPath = "/";
    
    /**
     * Holds every label, action name and message text used in this view.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
    
    /**
     * Maps each open application to its card name. Insertion order doubles as recency:
     * applicationOpened moves a reshown application to the end, so the last key is the one
     * currently shown, which doCloseApplication and applicationClosed rely on.
     */
    private final LinkedHashMap<Application, String> applicationCardMap = new LinkedHashMap<Application, String>();
    private final CardLayout homeCardLayout = new CardLayout();
    private final CardLayout applicationCardLayout = new CardLayout();
    
    /**
     * Context of the shell itself, the source of the user, location and organization ids and of
     * the app settings read below.
     */
    private final ApplicationHome clientApplicationHome;
    
    /**
     * Per-type switches from the NOTIFYINFO, NOTIFYALERT, NOTIFYNOTE and NOTIFYBULLETIN app
     * settings; when a pushed notification's type is switched on, the notification tab is brought
     * to the front.
     */
    private final boolean notifyMessage;
    private final boolean notifyAlert;
    private final boolean notifyNote;
    private final boolean notifyBulletin;
    
    /**
     * Built before initComponents and put into the layout in postInit in place of the placeholder
     * labels.
     */
    private final ToggleView profileToggleView;
    private final ToggleView homeToggleView;
    private final AppView appView;
    private final RecentView recentView;
    private final NotificationView notificationView;
    
    private final AbstractAction toggleFullScreenAction;
    private final AbstractAction closeApplicationAction;
    private final AbstractAction lockScreenAction;
    private final AbstractAction switchLocationAction;
    private final AbstractAction changePasswordAction;
    private final AbstractAction changeEmailAccountAction;
    private final AbstractAction restoreAllUIPreferencesAction;
    private final AbstractAction backupUIPreferencesAction;
    private final AbstractAction restoreUIPreferencesAction;
    private final MouseListener userProfileMouseListener;
    private final ListSelectionListener toggleViewListener;
    private final ComponentListener splitPaneSizeListener;
    
    /**
     * Receives reset requests; while it is null, each action that would request a reset simply
     * ends after its own work.
     */
    private MainViewListener mainViewListener;
    
    /**
     * True while the home side is hidden; flipped only by doToggleFullScreen.
     */
    private boolean fullScreen = false;
    
    /**
     * Copy of the USERCHANGEPWD setting taken in the constructor; only "Y" adds the change
     * password item to the profile popup.
     */
    private String userChangePwdSetting = "N";
    
    /**
     * Idle watcher, started at the end of postInit and interrupted by cleanup.
     */
    private final Thread timerThread;
    /**
     * Default of 60000 * 60 * 60 = 216,000,000 ms, which is 60 hours, kept when AUTOLOCK is
     * missing or not a number; the watcher polls every twentieth of this.
     */
    private int autolockIntervalInMilliSeconds = 60000 * 60 * 60;
    /**
     * True from the moment the lock view is shown until it reports unlocked; while set, the
     * watcher keeps refreshing the last mouse time, so idle time does not build up behind the
     * lock.
     */
    private boolean locking = false;
    
    MainView(ApplicationHome clientApplicationHome) {
        
        this.clientApplicationHome = clientApplicationHome;
        
        // Only the exact value "Y" enables a type; null or any other value leaves it off.
        this.notifyMessage = "Y".equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "NOTIFYINFO"));
        this.notifyAlert = "Y".equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "NOTIFYALERT"));
        this.notifyNote = "Y".equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "NOTIFYNOTE"));
        this.notifyBulletin = "Y".equals(BusinessUtility.getAppSetting(this.clientApplicationHome, "NOTIFYBULLETIN"));
        
        userChangePwdSetting = BusinessUtility.getSetting("USERCHANGEPWD");
        
        // Three empty rows for the user, location and organization names, filled by
        // loadUserProfile once the view is laid out.
        this.profileToggleView = new ToggleView(new Object[] { null, null, null}, null, false, false);
        // The tab order here defines HOME_OPTION_APPLICATION, HOME_OPTION_RECENT and
        // HOME_OPTION_NOTIFICATION; notificationPushed later rewrites the third label with a
        // count.
        this.homeToggleView = new ToggleView(new Object[] {
            bundle.getString("STRING_APPLICATION"),
            bundle.getString("STRING_RECENT"),
            bundle.getString("STRING_NOTIFICATION"),}, new Icon[] {
            new ImageIcon(getClass().getResource("/com/bririren/shell/resource/apps16_3.png")),
            new ImageIcon(getClass().getResource("/com/bririren/shell/resource/recent16_2.png")),
            new ImageIcon(getClass().getResource("/com/bririren/shell/resource/notification16.png")),}, true, true);
        this.appView = new AppView(this.clientApplicationHome);
        this.recentView = new RecentView(this.clientApplicationHome);
        this.notificationView = new NotificationView(this.clientApplicationHome);
        // Actions exist before initComponents runs, because postInit binds the full-screen and
        // close actions to toolbar buttons and the profile popup adds the others.
        this.toggleFullScreenAction = new AbstractAction(bundle.getString("ACTION_TOGGLE_FULL_SCREEN"), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/full16_2.png"))) {
            
            public void actionPerformed(ActionEvent evt) {
                doToggleFullScreen();
            }
        };
        this.closeApplicationAction = new AbstractAction(bundle.getString("ACTION_CLOSE_APPLICATION"), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/close16_3.png"))) {
            
            public void actionPerformed(ActionEvent evt) {
                doCloseApplication();
            }
        };
        // Locks for whoever is signed in now; the ids are captured so the unlock handler can tell
        // whether the user or location changed meanwhile.
        this.lockScreenAction = new AbstractAction(bundle.getString("ACTION_LOCK_SCREEN"), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/lock16.png"))) {
            
            public void actionPerformed(ActionEvent evt) {
                doLockScreen(
                        MainView.this.clientApplicationHome.getUserId(),
                        MainView.this.clientApplicationHome.getLocId());
            }
        };
        this.switchLocationAction = new AbstractAction(bundle.getString("ACTION_SWITCH_LOCATION")) {
            
            public void actionPerformed(ActionEvent evt) {
                doSwitchLocation();
            }
        };
        this.changePasswordAction = new AbstractAction(bundle.getString("ACTION_CHANGE_PASSWORD"), new ImageIcon(getClass().getResource("/com/bririren/shell/resource/password16.png"))) {
            
            public void actionPerformed(ActionEvent evt) {
                doChangePassword();
            }
        };
        this.changeEmailAccountAction = new AbstractAction(bundle.getString("ACTION_CHANGE_EMAIL_ACCOUNT")) {
            
            public void actionPerformed(ActionEvent evt) {
                doChangeEmailAccount();
            }
        };
        this.restoreAllUIPreferencesAction = new AbstractAction(bundle.getString("ACTION_RESTORE_ALL_UI_PREFERENCES")) {
            
            public void actionPerformed(ActionEvent evt) {
                doRestoreAllUIPreferences();
            }
        };
        this.backupUIPreferencesAction = new AbstractAction(bundle.getString("ACTION_BACKUP_UI_PREFERENCES")) {
            
            public void actionPerformed(ActionEvent evt) {
                doBackupUIPreferences();
            }
        };
        this.restoreUIPreferencesAction = new AbstractAction(bundle.getString("ACTION_RESTORE_UI_PREFERENCES")) {
            
            public void actionPerformed(ActionEvent evt) {
                doRestoreUIPreferences();
            }
        };
        // Hovering draws a blue frame around the branding icon; a press opens the profile popup
        // just below it.
        this.userProfileMouseListener = new MouseAdapter() {
            
            public void mouseEntered(MouseEvent e) {
                brandingIconLabel.setBorder(PROFILE_FOCUSED_BORDER);
            }
            
            public void mouseExited(MouseEvent e) {
                brandingIconLabel.setBorder(PROFILE_EMPTY_BORDER);
            }
            
            public void mousePressed(MouseEvent e) {
                
                // The menu is rebuilt on each press; the actions are shared, so each item reflects
                // its action's current enabled state and text.
                JPopupMenu popupMenu = new JPopupMenu();
                popupMenu.add(lockScreenAction);
                popupMenu.add(switchLocationAction);
                if ("Y".equals(userChangePwdSetting)) {
                    popupMenu.add(changePasswordAction);
                }
                popupMenu.add(changeEmailAccountAction);
                popupMenu.add(new JPopupMenu.Separator());
                popupMenu.add(restoreAllUIPreferencesAction);
                popupMenu.add(new JPopupMenu.Separator());
                popupMenu.add(backupUIPreferencesAction);
                popupMenu.add(restoreUIPreferencesAction);
                
                popupMenu.show(brandingIconLabel, 0, brandingIconLabel.getSize().height);
            }
        };
        // Turns the home toggle's selection into a card using the smallest selected index. With
        // nothing selected the index is -1, the card name is null, and CardLayout finds no
        // matching card, so the shown card stays.
        this.toggleViewListener = new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent e) {
                int index = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
                chooseHomeCard(0 == index ? HOME_CARD_APPLICATION : 1 == index ? HOME_CARD_RECENT : 2 == index ? HOME_CARD_NOTIFICATION : null);
            }
        };
        // Re-applies a zero divider location and size on every resize while full screen is on,
        // keeping the home side collapsed.
        this.splitPaneSizeListener = new ComponentAdapter() {
            
            public void componentResized(ComponentEvent evt) {
                if (fullScreen) {
                    splitPane.setDividerLocation(0);
                    splitPane.setDividerSize(0);
                }
            }
        };
        // Must run before the thread is built, since the loop's sleep time and idle threshold both
        // read the interval.
        updateAutolockInterval();
        // Each pass compares the pointer with the last point and time recorded in UISetting. A
        // move records the new point and time; no move for longer than the interval queues a lock.
        // With AUTOLOCK at 10 minutes the threshold is 600,000 ms and passes come every 30,000 ms,
        // so the lock comes within about half a minute after ten idle minutes.
        this.timerThread = new Thread(new Runnable() {
            
            public void run() {
                try {
                    while (true) {
                        Point lastMousePoint = UISetting.getLastMousePoint();
                        Point currPoint = MouseInfo.getPointerInfo().getLocation();
                        // First pass, or no point recorded yet: timing starts from now.
                        if (lastMousePoint == null) {
                            UISetting.setLastMousePoint(currPoint);
                            UISetting.setLastMouseTime(new Date());
                        } else {
                            if (lastMousePoint.getX() == currPoint.getX() && lastMousePoint.getY() == currPoint.getY()) {
                                long now = System.currentTimeMillis();
                                Date lastActionTime = UISetting.getLastMouseTime();
                                // A missing time counts as zero idle and is reset just below.
                                long span = lastActionTime == null
                                        ? 0
                                        : now - lastActionTime.getTime();
                                // While locked, timing restarts on each pass, so no further lock
                                // is requested behind the lock view.
                                if (lastActionTime == null || locking) {
                                    UISetting.setLastMousePoint(currPoint);
                                    UISetting.setLastMouseTime(new Date());
                                } else {
                                    if (span > autolockIntervalInMilliSeconds) {
                                        // Swing components may only be changed on the event
                                        // thread, so the lock is queued there rather than done
                                        // from this thread.
                                        SwingUtilities.invokeLater(() -> doLockScreen(
                                                MainView.this.clientApplicationHome.getUserId(),
                                                MainView.this.clientApplicationHome.getLocId()));
                                    }
                                }
                            } else {
                                UISetting.setLastMousePoint(currPoint);
                                UISetting.setLastMouseTime(new Date());
                            }
                        }
                        // Polls every twentieth of the interval: the default 216,000,000 ms gives
                        // a pass every 10,800,000 ms, and the 180-second minimum gives one every
                        // 9,000 ms.
                        Thread.sleep(autolockIntervalInMilliSeconds / 20);
                    }
                } catch (Throwable th) {
                    // An interrupt from cleanup ends the loop through sleep and is only logged at
                    // debug level; any other error also ends the thread, after which auto-lock no
                    // longer runs.
                    if (th instanceof InterruptedException) {
                        LOG.debug("interrupted");
                    } else {
                        LOG.error("error running timerThread", th);
                    }
                }
            }
        });
        
        // initComponents must come first, since postInit replaces placeholders and sets up cards
        // inside the components it creates.
        initComponents();
        postInit();
    }
    
    /**
     * Cleans up the child views, removes this view from the pool and notification center, and
     * stops the idle watcher. The card components stay in the panel; only the map is cleared.
     */
    @Override
    public void cleanup() {
        profileToggleView.cleanup();
        homeToggleView.cleanup();
        appView.cleanup();
        recentView.cleanup();
        notificationView.cleanup();
        ApplicationPool.getInstance().removeApplicationPoolListener(this);
        NotificationCenter.getInstance().removeNotificationCenterListener(this);
        timerThread.interrupt();
        applicationCardMap.clear();
    }
    
    /**
     * Shows an application's card, creating it the first time. An already known application is
     * removed and reinserted, which makes it the map's last entry and so marks it as the current
     * one.
     */
    @Override
    public void applicationOpened(Application openedApplication) {
        String cardName;
        if (applicationCardMap.containsKey(openedApplication)) {
            cardName = applicationCardMap.get(openedApplication);
            applicationCardMap.remove(openedApplication);
            applicationCardMap.put(openedApplication, cardName);
        } else {
            String openedApplicationAppCode = openedApplication.getApplicationHome().getAppCode();
            int count = 0;
            while (applicationCardMap.containsValue(openedApplicationAppCode + count)) {
                count++;
            }
            // The card name is the app code followed by the lowest number no other open instance
            // uses. A second instance of code "AB" gets "AB1" after "AB0".
            cardName = openedApplicationAppCode + count;
            applicationCardMap.put(openedApplication, cardName);
            // The application's own view component becomes the card; applicationClosed removes
            // this same component.
            applicationCardPanel.add(openedApplication.getApplicationView(), cardName);
        }
        applicationCardLayout.show(applicationCardPanel, cardName);
        // Updates the toolbar title and enables full screen and, for non-system apps, close.
        loadApplicationProfile(openedApplication);
    }
    
    /**
     * Ignores applications this view never showed. Closing the last one returns to the welcome
     * card and disables the toolbar actions; otherwise the pool is asked to activate the most
     * recently shown one that is left.
     */
    @Override
    public void applicationClosed(Application closedApplication) {
        if (!applicationCardMap.containsKey(closedApplication)) {
            return;
        }
        applicationCardMap.remove(closedApplication);
        applicationCardLayout.removeLayoutComponent(closedApplication.getApplicationView());
        applicationCardPanel.remove(closedApplication.getApplicationView());
        if (applicationCardMap.isEmpty()) {
            // Full screen is left first, as its toggle is disabled below.
            if (fullScreen) {
                // doClick runs the bound action and also releases the toggle button, keeping its
                // pressed look in step with fullScreen.
                fullScreenToggleButton.doClick(0);
            }
            applicationCardLayout.show(applicationCardPanel, APPLICATION_CARD_WELCOME);
            loadApplicationProfile(null);
        } else {
            // The map's last key is the most recently shown of the remaining applications, by the
            // ordering kept in applicationOpened.
            Application nextApplication = (Application) applicationCardMap.keySet().toArray()[applicationCardMap.size() - 1];
            ApplicationPool.getInstance().activateApplication(nextApplication);
        }
    }
    
    /**
     * Activation is handled like a reopen: the application moves to the end of the map and its
     * card is shown.
     */
    @Override
    public void applicationActivated(Application activatedApplication) {
        applicationOpened(activatedApplication);
    }
    
    /**
     * A null array is ignored; an empty one resets the tab label to plain text and never switches
     * the card.
     */
    @Override
    public void notificationPushed(Notification... notifications) {
        if (notifications == null) {
            return;
        }
        
        // The tab label shows the count of this push; five notifications give the label followed
        // by " (5)", an empty push the bare label.
        homeToggleView.setOption(HOME_OPTION_NOTIFICATION, notifications.length == 0
                ? bundle.getString("STRING_NOTIFICATION")
                : bundle.getString("STRING_NOTIFICATION") + LEFT_P + notifications.length + RIGHT_P);
        
        boolean hasMessage = false;
        boolean hasAlert = false;
        boolean hasNote = false;
        boolean hasBulletin = false;
        // notification types: 0 message, 1 alert, 2 note, 3 bulletin
        for (Notification notification : notifications) {
            // Types other than 0 to 3 set none of the flags and so never switch the card.
            hasMessage |= 0 == notification.getType();
            hasAlert |= 1 == notification.getType();
            hasNote |= 2 == notification.getType();
            hasBulletin |= 3 == notification.getType();
        }
        
        // Example: with only NOTIFYALERT set to Y, a push of two messages leaves the shown card
        // alone, while a push holding one alert switches to the notification tab.
        if (hasMessage && notifyMessage
                || hasAlert && notifyAlert
                || hasNote && notifyNote
                || hasBulletin && notifyBulletin) {
            chooseHomeCard(HOME_CARD_NOTIFICATION);
        }
    }
    
    /**
     * Called by the owner after construction; until then, reset requests are dropped.
     */
    public void setMainViewListener(MainViewListener mainViewListener) {
        this.mainViewListener = mainViewListener;
    }
    
    /**
     * Second half of construction, run after initComponents. Placeholders are replaced and cards
     * added before the pool and notification listeners are registered, so a callback finds
     * applicationCardPanel ready; the idle watcher starts only once the rest is in place.
     */
    private void postInit() {
        // Copies each action's name into its tooltips, since both toolbar buttons hide their text.
        putActionValues(toggleFullScreenAction);
        putActionValues(closeApplicationAction);
        
        profileToggleView.setCustomizedBackground(false);
        profileToggleView.setRowHeight(22);
        homeToggleView.setRowHeight(25);
        
        applicationTitleLabel.setFont(applicationTitleLabel.getFont().deriveFont(Font.BOLD));
        
        // Start-up divider is a quarter of the screen width, capped at 320: a 1024-pixel-wide
        // screen gives 256, a 1920 one gives 320.
        splitPane.setDividerLocation(Math.min(320, Toolkit.getDefaultToolkit().getScreenSize().width / 4));
        
        ((GroupLayout) profilePanel.getLayout()).replace(profileToggleViewPlaceHolder, profileToggleView);
        ((GroupLayout) homePanel.getLayout()).replace(homeToggleViewPlaceHolder, homeToggleView);
        
        // setAction makes each button take its icon, tooltip and enabled state from its action,
        // which loadApplicationProfile switches on and off.
        fullScreenToggleButton.setAction(toggleFullScreenAction);
        closeApplicationButton.setAction(closeApplicationAction);
        
        setupCards();
        
        ApplicationPool.getInstance().addApplicationPoolListener(this);
        NotificationCenter.getInstance().addNotificationCenterListener(this);
        brandingIconLabel.addMouseListener(userProfileMouseListener);
        homeToggleView.addToggleViewListener(toggleViewListener);
        splitPane.addComponentListener(splitPaneSizeListener);
        
        // Starts on the applications tab, with the welcome card showing and both toolbar actions
        // disabled.
        chooseHomeCard(HOME_CARD_APPLICATION);
        loadUserProfile();
        loadApplicationProfile(null);
        
        // System apps are opened only after the pool listener has been registered above.
        openSystemApps();
        
        // Restarts the notification refresh thread for this shell context.
        NotificationCenterRefreshThread.restartNotificationCenterRefreshThread(clientApplicationHome);
        
        // A branding icon from ShellUtility replaces the default account icon set in
        // initComponents; without one the default stays.
        Icon brandingIcon = ShellUtility.getInstance().getBrandingIcon();
        if (brandingIcon != null) {
            brandingIconLabel.setIcon(brandingIcon);
        }
        
        timerThread.start();
        
        // use SFTP when FTP_SERVER starts with "sftp:"
        if (ftpServer != null && ftpServer.toLowerCase().startsWith("sftp:")) {
            boolSftp = true;
        }
    }
    
    /**
     * Uses the action's name as both its short and its long description.
     */
    private void putActionValues(Action action) {
        action.putValue(Action.SHORT_DESCRIPTION, action.getValue(Action.NAME));
        action.putValue(Action.LONG_DESCRIPTION, action.getValue(Action.NAME));
    }
    
    /**
     * Replaces the GroupLayouts that initComponents put on the two card panels with CardLayouts,
     * then adds the three home views and the welcome label. Application cards are added later by
     * applicationOpened.
     */
    private void setupCards() {
        homeCardPanel.setLayout(homeCardLayout);
        homeCardPanel.add(appView, HOME_CARD_APPLICATION);
        homeCardPanel.add(recentView, HOME_CARD_RECENT);
        homeCardPanel.add(notificationView, HOME_CARD_NOTIFICATION);
        applicationCardPanel.setLayout(applicationCardLayout);
        JLabel welcomeLabel = new JLabel(bundle.getString("STRING_WELCOME"));
        welcomeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        welcomeLabel.setForeground(Color.DARK_GRAY);
        // Welcome text is bold and 10 points larger than the label's default font.
        welcomeLabel.setFont(welcomeLabel.getFont().deriveFont(Font.BOLD, 10 + welcomeLabel.getFont().getSize()));
        applicationCardPanel.add(welcomeLabel, APPLICATION_CARD_WELCOME);
    }
    
    /**
     * Keeps the home toggle and the card panel in step: the toggle index is set only for a known
     * card name, while any name is passed to CardLayout, which ignores names it does not hold.
     */
    private void chooseHomeCard(String card) {
        if (HOME_CARD_APPLICATION.equals(card)) {
            homeToggleView.setSelectedIndex(HOME_OPTION_APPLICATION);
        } else if (HOME_CARD_RECENT.equals(card)) {
            homeToggleView.setSelectedIndex(HOME_OPTION_RECENT);
        } else if (HOME_CARD_NOTIFICATION.equals(card)) {
            homeToggleView.setSelectedIndex(HOME_OPTION_NOTIFICATION);
        }
        homeCardLayout.show(homeCardPanel, card);
    }
    
    /**
     * Fills the three profile rows with names looked up through BusinessUtility from the shell's
     * ids.
     */
    private void loadUserProfile() {
        
        String userId = clientApplicationHome.getUserId();
        String locId = clientApplicationHome.getLocId();
        String orgId = clientApplicationHome.getOrgId();
        String userName = BusinessUtility.getUserName(userId);
        profileToggleView.setOption(PROFILE_OPTION_USER, userName);
        String locName = BusinessUtility.getLocName(orgId, locId);
        profileToggleView.setOption(PROFILE_OPTION_LOC, locName);
        String orgName = BusinessUtility.getOrgName(orgId);
        profileToggleView.setOption(PROFILE_OPTION_ORG, orgName);
    }
    
    /**
     * Null means no application is shown: the title is cleared and both toolbar actions are off.
     * Otherwise the title comes from the app, full screen is allowed, and closing is allowed only
     * for apps ShellUtility does not mark as system apps.
     */
    private void loadApplicationProfile(Application application) {
        if (application == null) {
            applicationTitleLabel.setText(null);
            toggleFullScreenAction.setEnabled(false);
            closeApplicationAction.setEnabled(false);
        } else {
            applicationTitleLabel.setText(BusinessUtility.getAppTitle(application.getApplicationHome()));
            toggleFullScreenAction.setEnabled(true);
            closeApplicationAction.setEnabled(!ShellUtility.getInstance().isSystemApp(application.getApplicationHome().getAppCode()));
        }
    }
    
    /**
     * Opens every app flagged SYS_FLG = 'Y' in EP_APP in the background; a null or empty result
     * opens nothing.
     */
    private void openSystemApps() {
        List<Object> epAppResultList = LocalPersistence.getResultList(EpApp.class, "SELECT APP_CODE FROM EP_APP WHERE SYS_FLG = 'Y'");
        if (epAppResultList == null || epAppResultList.isEmpty()) {
            return;
        }
        for (Object epApp : epAppResultList) {
            // Rows are cast to EpApp, the entity class passed to the query.
            String appCode = ((EpApp) epApp).getAppCode();
            ApplicationPool.getInstance().openApplicationInBackgroud(appCode, clientApplicationHome, null);
        }
        epAppResultList.clear();
    }
    
    /**
     * Resolves appConfigFolderPath/<package name>/user, creating it when absent. Returns null when
     * the system property is unset or the folder cannot be made; backup and restore then end
     * without a message.
     */
    private File getUserFolder() {
        String appConfigFolderPath = System.getProperty("appConfigFolderPath");
        
        if (appConfigFolderPath == null) {
            LOG.debug("appConfigFolderPath not set");
            return null;
        }
        
        File appConfigFolder = new File(appConfigFolderPath);
        File packageFolder = new File(appConfigFolder, ConfigUtility.getPackageName());
        File userFolder = new File(packageFolder, "user");
        if (!userFolder.exists()) {
            LOG.debug("user folder does not exist: " + userFolder);
            if (userFolder.mkdirs()) {
                LOG.debug("user folder created: " + userFolder);
                return userFolder;
            } else {
                LOG.debug("failed creating user folder");
                return null;
            }
        }
        LOG.debug("user folder: " + userFolder);
        return userFolder;
    }
    
    /**
     * Null-safe close that logs instead of throwing, so it can sit in finally blocks whether the
     * stream was closed already or never opened.
     */
    private void closeResource(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable th) {
            LOG.error("error closing resource", th);
        }
    }
    
    /**
     * Flips between the normal split and a collapsed home side. Leaving full screen restores 325
     * and 6, not the divider position chosen in postInit.
     */
    private void doToggleFullScreen() {
        if (fullScreen) {
            splitPane.setDividerLocation(DEFAULT_DIVIDER_LOCATION);
            splitPane.setDividerSize(DEFAULT_DIVIDER_SIZE);
        } else {
            splitPane.setDividerLocation(0);
            splitPane.setDividerSize(0);
        }
        fullScreen = !fullScreen;
    }
    
    /**
     * Closes the most recently shown application, the last key of the map; with none open it does
     * nothing.
     */
    private void doCloseApplication() {
        if (applicationCardMap.isEmpty()) {
            return;
        }
        Application currentApplication = (Application) applicationCardMap.keySet().toArray()[applicationCardMap.size() - 1];
        ApplicationPool.getInstance().closeApplication(currentApplication, 1);
    }
    
    /**
     * Replaces the split pane with a LockView inside this view's GroupLayout and swaps back when
     * the LockView reports unlocked. Both callers reach it on the event thread, the idle watcher
     * through invokeLater.
     */
    private synchronized void doLockScreen(final String userId, final String locId) {
        // Set first so the idle watcher stops counting toward another lock.
        locking = true;
        final LockView lockView = new LockView(clientApplicationHome);
        LockView.LockViewListener lockViewListener = new LockView.LockViewListener() {
            
            // Restores the split pane, releases the lock view and restarts idle timing from the
            // current pointer position.
            public void unlocked(LockView lockView) {
                ((GroupLayout) getLayout()).replace(lockView, splitPane);
                lockView.cleanup();
                locking = false;
                UISetting.setLastMousePoint(MouseInfo.getPointerInfo().getLocation());
                UISetting.setLastMouseTime(new Date());
                
                // userId and locId are the values captured when locking and must not be null here;
                // if the shared user or location now differ from them, the listener is asked for a
                // reset without restoring all preferences.
                if (!userId.equals(EpbSharedObjects.getUserId()) || !locId.equals(EpbSharedObjects.getLocId())) {
                    if (mainViewListener != null) {
                        mainViewListener.resetRequested(MainView.this, false);
                    }
                }
            }
        };
        lockView.setLockViewListener(lockViewListener);
        ((GroupLayout) getLayout()).replace(splitPane, lockView);
    }
    
    /**
     * A false dialog result ends here; otherwise the listener is asked for a reset.
     */
    private void doSwitchLocation() {
        if (!LocationView.showLocationDialog(EpbSharedObjects.getShellFrame(), true)) {
            return;
        }
        if (mainViewListener != null) {
            mainViewListener.resetRequested(this, false);
        }
    }
    
    /**
     * Opens the dialog for the signed-in user, owned by the shell frame.
     */
    private void doChangePassword() {
        PasswordView.showPasswordDialog(clientApplicationHome.getUserId(), EpbSharedObjects.getShellFrame());
    }
    
    private void doChangeEmailAccount() {
        EmailAccountView.showEmailAccountDialog(clientApplicationHome.getUserId(), EpbSharedObjects.getShellFrame());
    }
    
    /**
     * Only an explicit Yes continues; this is the one path here whose reset request passes true.
     */
    private void doRestoreAllUIPreferences() {
        int decision = JOptionPane.showConfirmDialog(this, bundle.getString("MESSAGE_CONFIRM_RESTORE_ALL_UI_PREFERENCES"), (String) restoreAllUIPreferencesAction.getValue(Action.NAME), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (JOptionPane.YES_OPTION != decision) {
            return;
        }
        if (mainViewListener != null) {
            mainViewListener.resetRequested(this, true);
        }
    }
    
    /**
     * Stages zips in the JVM temp folder. The same name serves as the remote file name, so a
     * backup and a later restore for one user meet on the server: user u1 gives "UI Preferences[
     * u1].zip".
     */
    private File getTempZipFile(String zipFileName) {
        String tempZipFileName = zipFileName + ".zip";
        File tmpdir = new File(System.getProperty(TMPDIR_PROPERTY));
        return new File(tmpdir, tempZipFileName);
    }
    
    /**
     * Zips the user's preference files into the temp file, uploads it by FTP or SFTP, and shows
     * success only when the upload is confirmed. A missing user folder or a declined prompt ends
     * before anything is written.
     */
    private void doBackupUIPreferences() {
        File userFolder = getUserFolder();
        if (userFolder == null) {
            return;
        }
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null, bundle.getString("MESSAGE_CONFIRM_BACKUP"), (String) backupUIPreferencesAction.getValue(Action.NAME), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
            return;
        }
        File backupFile = getTempZipFile("UI Preferences[ " + clientApplicationHome.getUserId() + "]");// a temporary file holding the backup before upload
        
        LOG.info("backupFile path:" + backupFile.getPath());
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipOutputStream zipOutputStream = null;
        try {
            // The loop below keeps only names that start with the user id followed by a dot: for
            // id u1, "u1.layout" is included while "u10.layout" is not.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(backupFile, false));
            // Each of the user's own files is added by its bare name, so the archive is flat and
            // restore writes entries directly back into the user folder.
            for (File userFile : userFolder.listFiles(file -> file.getName().startsWith(clientApplicationHome.getUserId() + "."))) {
                LOG.debug("zipping file: " + userFile);
                zipOutputStream.putNextEntry(new ZipEntry(userFile.getName()));
                // Each file is streamed in BUFFER_SIZE chunks into the current entry; the next
                // putNextEntry closes the previous entry.
                FileInputStream fileInputStream = new FileInputStream(userFile);
                try {
                    int length;
                    while ((length = fileInputStream.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, length);
                    }
                } finally {
                    closeResource(fileInputStream);
                }
            }
            // Closed before the upload so the archive's central directory is written and the file
            // is complete on disk; the later close in finally then does nothing more.
            zipOutputStream.close();
            boolean success;
            if (boolSftp) {
                success = storeFileSFTP(backupFile);
            } else {
                success = storeFile(backupFile);
            }
            // A failed upload ends without the success dialog.
            if (!success) {
                return;
            }
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_BACKUP_SUCCEEDED"), (String) backupUIPreferencesAction.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable th) {
            LOG.error("Failed to doBackupUIPreferences", th);
        } finally {
            closeResource(zipOutputStream);
        }
    }
    
    /**
     * Downloads the zip named for this user into the temp folder, unpacks each entry into the user
     * folder, overwriting same-named files, and then asks the listener for a reset.
     */
    private void doRestoreUIPreferences() {
        File userFolder = getUserFolder();
        if (userFolder == null) {
            return;
        }
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null, bundle.getString("MESSAGE_CONFIRM_RESTORE"), (String) restoreUIPreferencesAction.getValue(Action.NAME), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
            return;
        }
        File localTmpFile = getTempZipFile("UI Preferences[ " + clientApplicationHome.getUserId() + "]");
        
        LOG.info("restoreFile path:" + localTmpFile.getPath());
        boolean success;
        if (boolSftp) {
            success = retrieveFileSFTP(localTmpFile);
        } else {
            success = retrieveFile(localTmpFile);
        }
        if (!success) {
            return;
        }
        LOG.debug("restore file: " + localTmpFile);
        ZipInputStream zipInputStream = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            zipInputStream = new ZipInputStream(new FileInputStream(localTmpFile));
            // The trailing separator keeps a sibling folder such as user2 from passing the prefix
            // test for user.
            String userFolderPath = userFolder.getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                // Entry names are resolved against the user folder; a name such as ../x
                // canonicalizes outside it and is skipped below.
                File file = new File(userFolder, fileName);
                // skip entries that would be written outside the user folder
                if (!file.getCanonicalPath().startsWith(userFolderPath)) {
                    LOG.debug("skipping entry outside user folder: " + fileName);
                    continue;
                }
                LOG.debug("unzipping file: " + file);
                // false truncates any existing file of the same name.
                FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                try {
                    int length;
                    // Reading from the zip stream stops at the end of the current entry, so each
                    // file gets only its own bytes.
                    while ((length = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                    fileOutputStream.flush();
                } finally {
                    closeResource(fileOutputStream);
                }
            }
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_RESTORE_SUCCEEDED"), (String) restoreUIPreferencesAction.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
            if (mainViewListener != null) {
                mainViewListener.resetRequested(this, false);
            }
        } catch (Throwable th) {
            // Any error is logged; files unpacked before it stay written, and no reset is
            // requested.
            LOG.error("Failed to doRestoreUIPreferences", th);
        } finally {
            closeResource(zipInputStream);
        }
    }
    
    private boolean setupFTPClient(FTPClient ftpClient) {
        try {
            // Only the first character counts and case matters: "Active" selects active mode,
            // "active" passive.
            Character ftpMode = synftpMode == null || synftpMode.length() == 0 ? PASSIVE
                    : synftpMode.charAt(0);
            URL url = new URL(ftpServer);
            String host = url.getHost();
            int port = url.getPort();
            String path = url.getPath();
            LOG.debug("connecting to FTP: " + host + " (" + port + ")");
            // URL.getPort gives -1 when the URL names no port, and the client's default port is
            // used instead.
            if (port < 0) {
                ftpClient.connect(host);
            } else {
                ftpClient.connect(host, port);
            }
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                return false;
            }
            // Short-circuit order: the folder is changed only after login succeeds and only when
            // the URL has a non-empty path, and the type is set last.
            if (!ftpClient.login(this.ftpServerUser, this.ftpServerPwd) || ((path != null && !path.isEmpty())
                    && !ftpClient.changeWorkingDirectory(path))
                    || !ftpClient.setFileType(FTP.BINARY_FILE_TYPE)) {
                promptFTPResponse(ftpClient);
                return false;
            }
            // The mode applies to the data connections opened by the later list, store and
            // retrieve calls.
            if (ACTIVE.equals(ftpMode)) {
                ftpClient.enterLocalActiveMode();
            } else {
                ftpClient.enterLocalPassiveMode();
            }
            return true;
        } catch (Throwable th) {
            LOG.error("error setting up FTP client", th);
            return false;
        }
    }
    
    private SFTPUtil setupSFTPClient() {
        try {
            // Finds the first slash after "://"; with no path after the host, indexOf gives -1,
            // substring throws, and the catch returns null.
            int position = ftpServer.indexOf("/", ftpServer.indexOf("://") + 3);
            String sftpUrl = ftpServer.substring(0, position);
            sftpFolderPath = ftpServer.substring(position);

            // java.net.URL has no handler for sftp, so the scheme is swapped to ftp only to parse
            // host and port; lower-casing first lets an upper-case SFTP: match too.
            URL url = new URL(sftpUrl.toLowerCase().replace("sftp:", "ftp:"));
            String ftpHost = url.getHost();
            // -1 when no port is given, passed on to SFTPUtil as it is.
            int ftpPort = url.getPort();

            LOG.debug("connecting to SFTP: " + ftpHost + " (" + ftpPort + ")");
            LOG.debug("default folder:" + sftpFolderPath);

            SFTPUtil sftp = new SFTPUtil(this.ftpServerUser, this.ftpServerPwd, ftpHost, ftpPort);
            sftp.login();
            return sftp;
        } catch (Throwable th) {
            LOG.error("error setting up SFTP client", th);
            return null;
        }
    }
    
    /**
     * Uploads over FTP under the file's own name, then confirms on a second connection that
     * exactly one file of that name exists. IOException messages are shown in an error dialog;
     * other failures are only logged.
     */
    private boolean storeFile(File file) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        FTPClient ftpClient = new FTPClient();
        try {
            if (!setupFTPClient(ftpClient)) {
                return false;
            }
            LOG.debug("storing remote file");
            String remoteFileName = file.getName();
            bis = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            // Bytes are copied one at a time; the buffers on both sides keep this from turning
            // into one call per byte on the file or the socket.
            bos = new BufferedOutputStream(ftpClient.storeFileStream(remoteFileName), BUFFER_SIZE);
            int b;
            while ((b = bis.read()) != -1) {
                bos.write(b);
            }
            bos.flush();
            // Closing the output stream ends the data transfer before logout.
            bos.close();
            bis.close();
            ftpClient.logout();
            // The result rests on the remote listing, not on the transfer itself.
            return checkRemoteFileExist(remoteFileName);
        } catch (Throwable th) {
            LOG.error("error storing file", th);
            if (th instanceof IOException) {
                ErrorView.showErrorDialog((String) backupUIPreferencesAction.getValue(Action.NAME), th.getMessage(), th);
            }
        } finally {
            closeResource(bos);
            closeResource(bis);
            disconnect(ftpClient);
        }
        return false;
    }
    
    /**
     * Uploads into sftpFolderPath, which setupSFTPClient has just set, and checks that the remote
     * file exists before logging out.
     */
    private boolean storeFileSFTP(File file) {

        SFTPUtil sftpUtil = setupSFTPClient();
        try {
            if (sftpUtil == null) {
                return false;
            }
            LOG.debug("storing remote file");

            InputStream is = new FileInputStream(file);
            String remoteFileName = file.getName();
            try {
                sftpUtil.upload(sftpFolderPath, remoteFileName, is);
            } finally {
                is.close();
            }

            boolean success = sftpUtil.fileExist(remoteFileName);
            sftpUtil.logout();
            return success;

        } catch (Throwable th) {
            LOG.error("error storing file", th);
            if (th instanceof IOException) {
                ErrorView.showErrorDialog((String) backupUIPreferencesAction.getValue(Action.NAME), th.getMessage(), th);
            }
        } finally {
            if (sftpUtil != null) {
                sftpUtil.logout();
            }
        }
        return false;
    }
    
    /**
     * Downloads the remote file whose name equals the local temp file's name into that file. Setup
     * failure or a listing without exactly one match returns false with no message; an IOException
     * during transfer also shows an error dialog.
     */
    private boolean retrieveFile(File localFile) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        FTPClient ftpClient = new FTPClient();
        try {
            if (setupFTPClient(ftpClient)) {
                String remoteFileName = localFile.getName();
                if (remoteFileName == null || remoteFileName.trim().isEmpty()) {
                    return false;
                }
                // A null path lists the current working folder, which setupFTPClient set from the
                // URL path.
                FTPFile[] files = ftpClient.listFiles(null, file -> remoteFileName.equals(file.getName()));
                if (files == null || files.length != 1) {
                    return false;
                }
                LOG.debug("retrieving remote file");
                bis = new BufferedInputStream(ftpClient.retrieveFileStream(remoteFileName), BUFFER_SIZE);
                // Overwrites any earlier temp file of the same name.
                bos = new BufferedOutputStream(new FileOutputStream(localFile, false));
                int b;
                while ((b = bis.read()) != -1) {
                    bos.write(b);
                }
                bos.flush();
                bos.close();
                bis.close();
                ftpClient.logout();
                
                return true;
            }
        } catch (Throwable th) {
            LOG.error("error retrieving file", th);
            if (th instanceof IOException) {
                ErrorView.showErrorDialog((String) restoreUIPreferencesAction.getValue(Action.NAME), th.getMessage(), th);
            }
        } finally {
            closeResource(bos);
            closeResource(bis);
            disconnect(ftpClient);
        }
        return false;
    }
    
    /**
     * Downloads from sftpFolderPath into the local temp path and counts the local file's existence
     * afterwards as success.
     */
    private boolean retrieveFileSFTP(File localFile) {

        SFTPUtil sftpUtil = setupSFTPClient();
        try {
            if (sftpUtil == null) {
                return false;
            }
            String remoteFileName = localFile.getName();
            if (remoteFileName == null || remoteFileName.trim().isEmpty()) {
                return false;
            }

            sftpUtil.download(sftpFolderPath, remoteFileName, localFile.getPath());

            if(!localFile.exists()){ 
                return false;
            }

            return true;
        } catch (Throwable th) {
            LOG.error("error retrieving file", th);
            if (th instanceof IOException) {
                ErrorView.showErrorDialog((String) restoreUIPreferencesAction.getValue(Action.NAME), th.getMessage(), th);
            }
        } finally {
            if (sftpUtil != null) {
                sftpUtil.logout();
            }
            
        }
        return false;
    }

    /**
     * Opens a fresh FTP connection and reports whether the working folder holds exactly one file
     * with the given name; storeFile calls it after its own connection has logged out.
     */
    private boolean checkRemoteFileExist(String remoteFileName) {
        FTPClient ftpClient = new FTPClient();
        try {
            if (setupFTPClient(ftpClient)) {
                FTPFile[] files = ftpClient.listFiles(null, file -> remoteFileName.equals(file.getName()));
                if (files == null || files.length != 1) {
                    return false;
                }
                ftpClient.logout();
                return true;
            }
        } catch (Throwable th) {
            LOG.error("error to checkRemoteFileExist", th);
        } finally {
            disconnect(ftpClient);
        }
        return false;
    }
    
    /**
     * Shows the last reply code as the dialog title and the server's reply text as the message.
     */
    private void promptFTPResponse(FTPClient ftpClient) {
        MessageView.showMessageDialog(Integer.toString(ftpClient.getReplyCode()), ftpClient.getReplyString(), JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Disconnects only a connected client and logs errors, so it can run in finally blocks
     * whatever state setup left the client in.
     */
    private void disconnect(FTPClient ftpClient) {
        try {
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        } catch (Throwable th) {
            LOG.error("error disconnecting", th);
        }
    }
    
    /**
     * Reads AUTOLOCK as minutes and converts to milliseconds with a floor of 180 seconds: "2"
     * gives 180,000 ms and "10" gives 600,000 ms. A blank or non-numeric value keeps the current
     * interval, and the finally block logs the result in seconds on every path.
     */
    private void updateAutolockInterval() {
        try {
            String setting = BusinessUtility.getSetting("AUTOLOCK");
            if (setting == null || setting.trim().isEmpty()) {
                return;
            }
            int autolockIntervalInMinutes;
            try {
                autolockIntervalInMinutes = Integer.parseInt(setting.trim());
            } catch (Throwable th) {
                return;
            }
            autolockIntervalInMilliSeconds = Math.max(180, autolockIntervalInMinutes * 60) * 1000;
        } finally {
            LOG.debug("autolock interval in seconds: " + autolockIntervalInMilliSeconds / 1000);
        }
    }
    
    /**
     * Builds the widget tree: a split pane with the home panel (profile, separators, toggle
     * placeholder, card panel) on the left and the application panel (toolbar, separator, card
     * panel) on the right. postInit replaces the two placeholder labels, and setupCards replaces
     * the card panels' layouts.
     */
    private void initComponents() {
        
        splitPane = new JSplitPane();
        homePanel = new JPanel();
        profilePanel = new JPanel();
        iconPanel = new JPanel();
        dummyLabel3 = new JLabel();
        brandingIconLabel = new JLabel();
        dummyLabel4 = new JLabel();
        dummyLabel1 = new JLabel();
        profileToggleViewPlaceHolder = new JLabel();
        dummyLabel2 = new JLabel();
        separator1 = new JSeparator();
        homeToggleViewPlaceHolder = new JLabel();
        separator2 = new JSeparator();
        homeCardPanel = new JPanel();
        applicationPanel = new JPanel();
        applicationToolBar = new JToolBar();
        // Fixed 4-pixel spacers sit at the toolbar ends and after the full-screen button; filler3
        // stretches so the close button stays at the right edge.
        filler1 = new Box.Filler(new Dimension(4, 0), new Dimension(4, 0), new Dimension(4, 32767));
        fullScreenToggleButton = new JToggleButton();
        filler2 = new Box.Filler(new Dimension(4, 0), new Dimension(4, 0), new Dimension(4, 32767));
        applicationTitleLabel = new JLabel();
        filler3 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        closeApplicationButton = new JButton();
        filler4 = new Box.Filler(new Dimension(4, 0), new Dimension(4, 0), new Dimension(4, 32767));
        separator3 = new JSeparator();
        applicationCardPanel = new JPanel();
        
        splitPane.setBorder(null);
        splitPane.setDividerLocation(320);
        splitPane.setOpaque(false);
        
        homePanel.setOpaque(false);
        
        profilePanel.setOpaque(false);
        
        iconPanel.setOpaque(false);
        
        brandingIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Default icon, replaced in postInit when a branding icon exists.
        brandingIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/account64.png")));
        brandingIconLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        GroupLayout iconPanelLayout = new GroupLayout(iconPanel);
        iconPanel.setLayout(iconPanelLayout);
        // dummyLabel3 and dummyLabel4 take the free height above and below, centering the branding
        // icon vertically.
        iconPanelLayout.setHorizontalGroup(
            iconPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dummyLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(dummyLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(iconPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(brandingIconLabel)
                .addContainerGap())
        );
        iconPanelLayout.setVerticalGroup(
            iconPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, iconPanelLayout.createSequentialGroup()
                .addComponent(dummyLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(brandingIconLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(dummyLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        GroupLayout profilePanelLayout = new GroupLayout(profilePanel);
        profilePanel.setLayout(profilePanelLayout);
        profilePanelLayout.setHorizontalGroup(
            profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(profilePanelLayout.createSequentialGroup()
                .addComponent(iconPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dummyLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dummyLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(profilePanelLayout.createSequentialGroup()
                        .addComponent(profileToggleViewPlaceHolder, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())))
        );
        // dummyLabel1 and dummyLabel2 flank the profile placeholder the same way.
        profilePanelLayout.setVerticalGroup(
            profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(iconPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(profilePanelLayout.createSequentialGroup()
                .addComponent(dummyLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(profileToggleViewPlaceHolder, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dummyLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        homeCardPanel.setOpaque(false);
        
        GroupLayout homeCardPanelLayout = new GroupLayout(homeCardPanel);
        homeCardPanel.setLayout(homeCardPanelLayout);
        // These gap-only layouts give design sizes only; setupCards swaps them for CardLayouts.
        homeCardPanelLayout.setHorizontalGroup(
            homeCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 320, Short.MAX_VALUE)
        );
        homeCardPanelLayout.setVerticalGroup(
            homeCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 533, Short.MAX_VALUE)
        );
        
        GroupLayout homePanelLayout = new GroupLayout(homePanel);
        homePanel.setLayout(homePanelLayout);
        homePanelLayout.setHorizontalGroup(
            homePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(separator1, GroupLayout.Alignment.TRAILING)
            .addComponent(homeCardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(profilePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(separator2)
            .addComponent(homeToggleViewPlaceHolder, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Items stack with no gaps; the toggle placeholder is fixed at 25 pixels high and the card
        // panel takes the remaining height.
        homePanelLayout.setVerticalGroup(
            homePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(homePanelLayout.createSequentialGroup()
                .addComponent(profilePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(separator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(homeToggleViewPlaceHolder, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(separator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(homeCardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        splitPane.setLeftComponent(homePanel);
        
        applicationPanel.setOpaque(false);
        
        applicationToolBar.setBorder(null);
        applicationToolBar.setFloatable(false);
        applicationToolBar.setRollover(true);
        applicationToolBar.setOpaque(false);
        applicationToolBar.add(filler1);
        
        fullScreenToggleButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/full16_2.png")));
        fullScreenToggleButton.setFocusPainted(false);
        fullScreenToggleButton.setFocusable(false);
        // Text is hidden, so only the icon shows once postInit binds the action.
        fullScreenToggleButton.setHideActionText(true);
        applicationToolBar.add(fullScreenToggleButton);
        applicationToolBar.add(filler2);
        
        // Design-time text, cleared by loadApplicationProfile(null) in postInit.
        applicationTitleLabel.setText("[APPLICATION TITLE]");
        applicationToolBar.add(applicationTitleLabel);
        applicationToolBar.add(filler3);
        
        closeApplicationButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/close16_3.png")));
        closeApplicationButton.setFocusable(false);
        closeApplicationButton.setHideActionText(true);
        closeApplicationButton.setOpaque(false);
        applicationToolBar.add(closeApplicationButton);
        applicationToolBar.add(filler4);
        
        applicationCardPanel.setOpaque(false);
        
        GroupLayout applicationCardPanelLayout = new GroupLayout(applicationCardPanel);
        applicationCardPanel.setLayout(applicationCardPanelLayout);
        applicationCardPanelLayout.setHorizontalGroup(
            applicationCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 525, Short.MAX_VALUE)
        );
        applicationCardPanelLayout.setVerticalGroup(
            applicationCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 625, Short.MAX_VALUE)
        );
        
        GroupLayout applicationPanelLayout = new GroupLayout(applicationPanel);
        applicationPanel.setLayout(applicationPanelLayout);
        applicationPanelLayout.setHorizontalGroup(
            applicationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(applicationCardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(separator3)
            .addComponent(applicationToolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        applicationPanelLayout.setVerticalGroup(
            applicationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, applicationPanelLayout.createSequentialGroup()
                .addComponent(applicationToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(separator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(applicationCardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        splitPane.setRightComponent(applicationPanel);
        
        // The split pane fills the whole view; doLockScreen swaps it for the lock view within this
        // layout and back.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(splitPane)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(splitPane, GroupLayout.Alignment.TRAILING)
        );
    }
    
    /**
     * Implemented by the owner of this view. restoreAllPreferences is true only from the
     * restore-all action; switching location, restoring a backup and unlocking as another user or
     * location pass false.
     */
    interface MainViewListener {
        
        void resetRequested(MainView mainView, boolean restoreAllPreferences);
    }
    
    /**
     * Widgets created in initComponents, kept as fields so postInit, the listeners and the actions
     * can reach them.
     */
    private JPanel applicationCardPanel;
    private JPanel applicationPanel;
    private JLabel applicationTitleLabel;
    private JToolBar applicationToolBar;
    private JLabel brandingIconLabel;
    private JButton closeApplicationButton;
    private JLabel dummyLabel1;
    private JLabel dummyLabel2;
    private JLabel dummyLabel3;
    private JLabel dummyLabel4;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private Box.Filler filler3;
    private Box.Filler filler4;
    private JToggleButton fullScreenToggleButton;
    private JPanel homeCardPanel;
    private JPanel homePanel;
    private JLabel homeToggleViewPlaceHolder;
    private JPanel iconPanel;
    private JPanel profilePanel;
    private JLabel profileToggleViewPlaceHolder;
    private JSeparator separator1;
    private JSeparator separator2;
    private JSeparator separator3;
    private JSplitPane splitPane;
    
}
