/*
 * Bootstraps the desktop shell. main shows a splash, registers library and Swing defaults, and
 * cleans old temp files. It then runs system setup, applies report settings and cleans old logs,
 * runs login, and finally builds and shows a single shared maximized frame. The static initializer
 * creates the log folder and selects the Log4J logger for commons-logging before LOG is created,
 * because static initializers run in textual order. The static FRAME is shared state: setupFrame
 * installs its close handling once, while showFrame can run again on reset to rebuild the content.
 * Failed setup or login goes to cleanupAndExit, which releases resources and ends the JVM.
 */
package com.bririren.shell;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.UISetting;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.solrolin.app.wizard.ui.WIZARD;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.InputMapUIResource;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.BigIntegerConverter;
import org.apache.commons.beanutils.converters.ByteConverter;
import org.apache.commons.beanutils.converters.CharacterConverter;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Main {

    static {
        // mkdir returns false both when the folder already exists and when creation fails, so the
        // printed value is informational only.
        boolean createLogFolder = new File(System.getProperty("user.dir"), "log").mkdir();
        System.out.println("created log directory: " + createLogFolder);
        // This must stay above the LOG field, since LogFactory.getLog picks its implementation at
        // that moment.
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.Log4JLogger");
    }
    private static final Log LOG = LogFactory.getLog(Main.class);
    /**
     * Created at class load and reused for the whole session, including every reset in showFrame.
     */
    private static final JFrame FRAME = new JFrame();

    /**
     * The whole body sits in one try that catches Throwable, so a failure is logged and startup
     * continues; every step after the failing one is skipped.
     */
    private synchronized static void executeStaticRegistration() {
        
        try {
            final JasperReportsContext jasperReportsContext = DefaultJasperReportsContext.getInstance();
            JRPropertiesUtil util = JRPropertiesUtil.getInstance(jasperReportsContext);
            util.setProperty("net.sf.jasperreports.awt.ignore.missing.font", "true");
            
            // Each converter is given a default of null, so per commons-beanutils a failed
            // conversion yields null instead of throwing.
            ConvertUtils.register(new DateConverter(null), Date.class);
            ConvertUtils.register(new ByteConverter(null), Byte.class);
            ConvertUtils.register(new ShortConverter(null), Short.class);
            ConvertUtils.register(new IntegerConverter(null), Integer.class);
            ConvertUtils.register(new LongConverter(null), Long.class);
            ConvertUtils.register(new FloatConverter(null), Float.class);
            ConvertUtils.register(new DoubleConverter(null), Double.class);
            ConvertUtils.register(new BigDecimalConverter(null), BigDecimal.class);
            ConvertUtils.register(new BigIntegerConverter(null), BigInteger.class);
            ConvertUtils.register(new CharacterConverter(null), Character.class);
            LOG.debug("finished registering bean utilities");
            
            // The config folder sits under the working directory and is created if absent; its
            // absolute path is published as a system property.
            File bootDirectory = new File(System.getProperty("user.dir"));
            File appConfigFolder = new File(bootDirectory, "appcfg");
            if (!appConfigFolder.exists()) {
                appConfigFolder.mkdir();
            }
            System.setProperty("appConfigFolderPath", appConfigFolder.getAbsolutePath());
            // Framework implementations are registered only as class names here; no class is
            // loaded at this point.
            System.setProperty("paginatedRecordLoaderClassName", "com.solrolin.epbtls.framework.DefaultPaginatedRecordLoader");
            System.setProperty("paginatedAggregationLoaderClassName", "com.solrolin.epbtls.framework.DefaultPaginatedAggregationLoader");
            System.setProperty("importerCommittingThreadClassName", "com.solrolin.epbtls.framework.DefaultCommittingThread");
            System.setProperty("recordControlClassName", "com.solrolin.epbtls.framework.DefaultRecordControl");
            System.setProperty("imageLocatorClassName", "com.solrolin.epbtls.framework.StockImageLocator");
            System.setProperty("remoteDataSourceClassName", "com.solrolin.epbtls.framework.DefaultRemoteDataSource");
            System.setProperty("applicationBuilderClassName", "com.solrolin.epbtls.framework.DefaultApplicationBuilder");
            LOG.debug("finished registering framework");
            
            // Values put through UIManager.put go into the developer defaults, which take
            // precedence over look-and-feel defaults, so they still apply after the look and feel
            // is changed below.
            UIManager.put("Table.alternateRowColor", new Color(222, 222, 222));
            UIManager.put("Table.focusCellHighlightBorder", BorderFactory.createLineBorder(java.awt.Color.WHITE));
            UIManager.put("TabbedPane.tabInsets", new Insets(2,0,0,8));
            UIManager.put("TabbedPane.selectedTabInsets", new Insets(2,0,0,8));

            // These map UI class IDs to custom delegate class names, which UIManager resolves when
            // such components are created.
            UIManager.getDefaults().put("MonthViewUI", "com.bririren.tls.customization.AdvancedMonthViewUI");
            UIManager.getDefaults().put("DatePickerUI", "com.bririren.tls.customization.AdvancedDatePickerUI");
            
            final String os = System.getProperty("os.name");
            final String osVersion = System.getProperty("os.version");
            LOG.debug("os name:" + os);
            LOG.debug("os version:" + osVersion);
            // Only macOS and Windows switch to the system look and feel; any other OS keeps the
            // default cross-platform one.
            if (os.indexOf("Mac OS X") >= 0
                    || os.startsWith("Windows")) {
                UIManager.setLookAndFeel(
                        UIManager.getSystemLookAndFeelClassName());
            }
            LOG.debug("default charset:" + Charset.defaultCharset());
            LOG.debug("file encoding:" + System.getProperty("file.encoding"));
            
            // The font of a fresh label reflects the look and feel chosen above and is printed
            // only for diagnostics.
            JLabel defaultLabel = new JLabel();
            Font font = defaultLabel.getFont();
            System.out.println("Default Font Name: " + font.getName());
            System.out.println("Default Font Style: " + font.getStyle());
            
            // This is read after setLookAndFeel so the active look and feel's map is edited.
            // Binding F6 and F8 to the action key "none", which has no action, stops split panes
            // from acting on these keys. The instanceof check skips maps of any other type, and
            // null.
            final Object ancestorInputMap = UIManager.getLookAndFeelDefaults().get("SplitPane.ancestorInputMap");
            if (ancestorInputMap instanceof InputMapUIResource) {
                ((InputMapUIResource)ancestorInputMap).put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F6, 0), "none");
                ((InputMapUIResource)ancestorInputMap).put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F8, 0), "none");
            }
            LOG.debug("finished registering look and feel");
            
        } catch (Throwable t) {
            LOG.error("error executing static registration", t);
        }
        
    }

    /**
     * Picks the dialog style from the OS: -1 for non-Mac, 1 for Mac when setting MACIREPORT is "Y"
     * and the version is above 10.14, and 0 for any other Mac. The report folder is created for
     * every OS.
     */
    private synchronized static void ireportRegistration() {
    	final String os = System.getProperty("os.name");
        final String osVersion = System.getProperty("os.version");
        
    	File bootDirectory = new File(System.getProperty("user.dir"));
    	String reportDirectory = bootDirectory + System.getProperty("file.separator") + "report";
    	File file = new File(reportDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
    	
    	if(os.indexOf("Mac OS X") >= 0){
            // With "10.15.7" the major part is "10" and the minor part is "15".
            String[] osVersions =osVersion.split("\\.", -1);
            String majorVersion = osVersions[0];
            String minorVersion = osVersions[1];

    		// "Y".equals tolerates a null setting. Worked cases: "11.2" gives 11 > 10, so style 1;
    		// "10.14.6" gives 10 with minor 14, which is not above 14, so style 0; "10.15" gives
    		// style 1.
    		if("Y".equals(BusinessUtility.getSetting("MACIREPORT")) 
                    && (Integer.valueOf(majorVersion) > 10 || (Integer.valueOf(majorVersion) == 10 && Integer.valueOf(minorVersion) > 14))){//Y, and macos version larger than 10.14
	    		// The report output folder is handed over only in the Mac style-1 case.
	    		System.setProperty("com.bririren.jasperreport.printos", "mac");
	    		System.setProperty("com.bririren.jasperreport.printfilefolder", reportDirectory);
	    		UISetting.setDialogStyle(1);
    		}else{
    			UISetting.setDialogStyle(0);
    		}
        	
    	}else{
    		UISetting.setDialogStyle(-1);
    	}
    }
    
    /**
     * Deletes entries in the EPB9209 temp folder last modified before today. A missing folder is
     * created and the method returns, since there is nothing to delete.
     */
    private synchronized static void deleteOutdatedTempFiles() {
        File tmpdir = new File(System.getProperty("java.io.tmpdir"));
        File epbTempFolder = new File(tmpdir, "EPB9209");
        if (!epbTempFolder.exists()) {
            epbTempFolder.mkdir();
            LOG.debug("no temp directory found, or failed to create one");
            return;
        }
        
        /*
         * Last modified dates before today.
         */
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Setting AM with HOUR 0 yields midnight. Milliseconds are not cleared, so a run at
        // 15:30:12.345 gives a cutoff of today 00:00:00.345, and every file from yesterday or
        // earlier matches.
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final long beginningOfTheDay = calendar.getTimeInMillis();
        
        File[] outdatedTempFiles = epbTempFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.lastModified() < beginningOfTheDay;
            }
        });
        // The filter also matches subdirectories. File.delete returns false for non-empty ones,
        // and all results are ignored.
        for (File outdatedTempFile : outdatedTempFiles) {
            outdatedTempFile.delete();
        }
        // The array keeps its length after the fill, so the logged count is the number of matches,
        // not the number actually deleted.
        Arrays.fill(outdatedTempFiles, null);
        LOG.debug("finished deleting outdated temp files (" + outdatedTempFiles.length + ")");
    }
    
    /**
     * Removes the legacy shell.log, then removes files in the log folder older than the
     * DELETELOGNDAYS setting. Any Throwable is logged and startup continues.
     */
    private synchronized static void deleteOutdatedLogFiles() {
        try {
            File bootDirectory = new File(System.getProperty("user.dir"));
            File legacyLogFile = new File(bootDirectory, "shell.log");
            if (legacyLogFile.exists()) {
                LOG.debug("legacy log file deleted: " + legacyLogFile.delete());
            }
            File logFolder = new File(bootDirectory, "log");
            if (!logFolder.exists()) {
                LOG.debug("no log folder found");
                return;
            }
            
            String ndaysSetting = BusinessUtility.getSetting("DELETELOGNDAYS");
            // A null or non-numeric setting throws NumberFormatException here, which skips
            // deletion through the catch. Values below 7 are raised, so a setting of 3 becomes 7.
            int noOfDays = Integer.parseInt(ndaysSetting);
            if (noOfDays < 7) {
                noOfDays = 7;
            }
            LOG.debug("delete shell log " + noOfDays + " days ago");
            

            /*
             * Last modified < noOfDays days ago
             */
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.AM_PM, Calendar.AM);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Run on the 20th with 7 days, the cutoff is midnight on the 13th: a file modified on
            // the 12th is deleted, one from the 13th is kept.
            calendar.add(Calendar.DATE, -1 * noOfDays);

            final long cutoff = calendar.getTimeInMillis();
            
            File[] outdatedLogFiles = logFolder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.lastModified() < cutoff;
                }
            });
            for (File outdatedLogFile : outdatedLogFiles) {
                outdatedLogFile.delete();
            }
            Arrays.fill(outdatedLogFiles, null);
            LOG.debug("finished deleting outdated log files (" + outdatedLogFiles.length + ")");
        } catch (Throwable t) {
            LOG.error(t);
        }

    }

    /**
     * Shell, application pool and local persistence are shut down first; then the file lock is
     * released and the last location and user are persisted. Exit code is 0 even after a failed
     * setup or login.
     */
    private static synchronized void cleanupAndExit() {
        LOG.debug("cleaning up shell");
        ShellUtility.cleanup();
        
        LOG.debug("cleaning up application pool");
        ApplicationPool.cleanup();
        
        LOG.debug("shutting down local persistence");
        LocalPersistence.shutdown();
        LOG.debug("releasing file lock");
        LaunchUtility.releaseFileLock();
        LOG.debug("last used location persisted: " + LaunchUtility.persistLastUsedLocation());
        LOG.debug("last login user persisted: " + LaunchUtility.persistLastUserLogin());
        LOG.debug("exiting system");
        // System.exit does not return, so the steps after a failed check in main never run.
        System.exit(0);
    }

    /**
     * Registers FRAME and a new WIZARD in EpbSharedObjects for the session, and installs close
     * handling. main calls this once, before the first showFrame.
     */
    private static synchronized void setupFrame() {

        /*
         * Store the frame for later reference in this JVM instance, 
         * i.e. during this session.
         */
        EpbSharedObjects.setShellFrame(FRAME);
        
        /*
         * Store a new wizard for later reference in this JVM instance, 
         * i.e. during this session.
         */
        EpbSharedObjects.setWizard(new WIZARD());
        
        // With DO_NOTHING_ON_CLOSE, the window can close only through the confirmation in
        // windowClosing.
        FRAME.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        FRAME.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
                int decision = JOptionPane.showConfirmDialog(FRAME, bundle.getString("MESSAGE_CONFIRM_EXIT_SYSTEM"), bundle.getString("STRING_EXIT_SYSTEM"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (JOptionPane.YES_OPTION != decision) {
                    return;
                }
                // dispose triggers windowClosed below, which performs the shutdown.
                FRAME.dispose();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // The finally makes cleanupAndExit run even if ClassPathUtility.execute throws.
                try {
                    ClassPathUtility.execute();
                } finally {
                    cleanupAndExit();
                }
            }
        });
        
        // The frame is sized to the maximum window bounds (the screen minus system bars) and
        // maximized. setLocationRelativeTo(null) centers it.
        FRAME.pack();
        FRAME.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
        FRAME.setExtendedState(JFrame.MAXIMIZED_BOTH);
        FRAME.setLocationRelativeTo(null);
    }
    
    /**
     * Serves both first display and reset. Clearing the content pane removes the previous MainView
     * before a new one is added.
     */
    private static synchronized void showFrame() {
        /*
         * For use during reset.
         */
        FRAME.getContentPane().removeAll();

        // Session values are read from EpbSharedObjects on each call, so a reset uses the current
        // ones.
        final ApplicationHome applicationHome = new ApplicationHome("SHELL", EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
        MainView mainView = new MainView(applicationHome);
        mainView.setMainViewListener(new MainView.MainViewListener() {

            @Override
            public void resetRequested(MainView mainView, boolean restoreUIPreferences) {
                mainView.cleanup();
                ShellUtility.cleanup();
                ApplicationPool.cleanup();
                if (restoreUIPreferences) {
                    boolean removed = ConfigUtility.removeUserConfigs(applicationHome.getUserId());
                    LOG.debug("user configs removed: " + removed);
                }
                
                showFrame();
            }
        });
        
        // The title is reapplied on every rebuild.
        FRAME.setTitle(ShellUtility.getInstance().getLegacyShellTitle());        
        FRAME.getContentPane().add(mainView);
        FRAME.setVisible(true);
    }

    /**
     * Order matters: registration runs before any other UI is built, and temp cleanup runs before
     * setup. Report registration and log cleanup run only after setup succeeds, and the frame is
     * built only after login succeeds.
     */
    public static void main(String[] args) {
        SplashUtility.show();
        executeStaticRegistration();
        
        deleteOutdatedTempFiles();
        boolean systemSetup = LaunchUtility.setupSystem();
        if (!systemSetup) {
            cleanupAndExit();
        }
        ireportRegistration();
        deleteOutdatedLogFiles();
        boolean systemLoggedIn = LaunchUtility.loginSystem();
        if (!systemLoggedIn) {
            cleanupAndExit();
        }
        setupFrame();
        showFrame();
    }
}
