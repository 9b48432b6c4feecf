package com.bririren.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The user's UI preferences of each application, one properties file per user and app code in
 * the folder {@code <appConfigFolderPath>/<package name>/user}.
 */
public final class ConfigUtility {

    private static final Log LOG = LogFactory.getLog(ConfigUtility.class);
    private static final String PACKAGE_NAME = "epb";

    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    private static File getUserFolder() {
        String appConfigFolderPath = System.getProperty("appConfigFolderPath",
                new File(System.getProperty("user.dir"), "appcfg").getAbsolutePath());
        return new File(new File(appConfigFolderPath, PACKAGE_NAME), "user");
    }

    private static File getConfigFile(ApplicationHome applicationHome) {
        return new File(getUserFolder(), applicationHome.getUserId() + "." + applicationHome.getAppCode() + ".properties");
    }

    /**
     * The stored preferences of the application for its user; empty when there are none.
     *
     * @param application the application
     * @param userLevel true for the preferences of the application's user
     */
    public static Properties loadAppConfig(Object application, boolean userLevel) {
        Properties properties = new Properties();
        if (!(application instanceof Application) || ((Application) application).getApplicationHome() == null) {
            return properties;
        }
        File file = getConfigFile(((Application) application).getApplicationHome());
        properties.setProperty(PROPERTY_CONFIG_FILE, file.getPath());
        if (userLevel && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception ex) {
                LOG.error("error loading " + file, ex);
            }
        }
        return properties;
    }

    /**
     * Stores preferences loaded by loadAppConfig back to their file.
     */
    public static void storeAppConfig(Properties properties) {
        String path = properties.getProperty(PROPERTY_CONFIG_FILE);
        if (path == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (Exception ex) {
            LOG.error("error storing " + file, ex);
        }
    }

    /**
     * Deletes every preference file of the user.
     */
    public static boolean removeUserConfigs(String userId) {
        File[] files = getUserFolder().listFiles();
        boolean removed = true;
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(userId + ".")) {
                    removed &= file.delete();
                }
            }
        }
        return removed;
    }

    private static final String PROPERTY_CONFIG_FILE = "configFile";

    private ConfigUtility() {
    }
}
