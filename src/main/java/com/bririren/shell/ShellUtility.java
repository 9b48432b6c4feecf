package com.bririren.shell;

import com.bririren.beans.EpAppPackFav;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.LOVViewBuilder;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.pst.entity.EpApp;
import com.bririren.pst.entity.EpLoc;
import com.bririren.pst.entity.EpOrg;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.EpVersion;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Image;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ShellUtility {

    static public synchronized ShellUtility getInstance() {
        return INSTANCE;
    }

    /**
     * Only the caches are emptied; the singleton itself stays, so later lookups query the database
     * again.
     */
    static public synchronized void cleanup() {
        if (INSTANCE == null) {
            return;
        }
        INSTANCE.appIdToFavFlg.clear();
        INSTANCE.appCodeToSysFlg.clear();
        INSTANCE.appCodeToInternal.clear();
    }

    /**
     * Each name that cannot be found falls back to its raw ID, and a missing version shows as "?".
     * The title has the form " Enterprise Browser - Version 8.1 (120) [ Site: 3 ] [ user @ org |
     * loc ]".
     */
    public String getLegacyShellTitle() {
        // DESC ordering makes the first row the highest EP_VERSION.
        final List versionResultList = LocalPersistence.getResultList(EpVersion.class, "SELECT * FROM EP_VERSION ORDER BY EP_VERSION DESC");
        final String version;
        if ((versionResultList == null) || versionResultList.isEmpty()) {
            version = "?";
        }
        else {
            final EpVersion epVersion = (EpVersion) versionResultList.get(0);
            version = epVersion.getEpVersion() + " (" + epVersion.getEpVerNum() + ")";
            versionResultList.clear();
        }
        final List userResultList = LocalPersistence.getResultList(EpUser.class, "SELECT NAME FROM EP_USER WHERE USER_ID = ?", EpbSharedObjects.getUserId());
        final String userName;
        if ((userResultList == null) || userResultList.isEmpty()) {
            userName = EpbSharedObjects.getUserId();
        }
        else {
            userName = ((EpUser) userResultList.get(0)).getName();
            userResultList.clear();
        }
        final List orgResultList = LocalPersistence.getResultList(EpOrg.class, "SELECT NAME FROM EP_ORG WHERE ORG_ID = ?", EpbSharedObjects.getOrgId());
        final String orgName;
        if ((orgResultList == null) || orgResultList.isEmpty()) {
            orgName = EpbSharedObjects.getOrgId();
        }
        else {
            orgName = ((EpOrg) orgResultList.get(0)).getName();
            orgResultList.clear();
        }
        // The location is looked up together with the org ID, so the same LOC_ID under another org
        // does not match.
        final List locResultList = LocalPersistence.getResultList(EpLoc.class, "SELECT NAME FROM EP_LOC WHERE LOC_ID = ? AND ORG_ID = ?", EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId());
        final String locName;
        if ((locResultList == null) || locResultList.isEmpty()) {
            locName = EpbSharedObjects.getLocId();
        }
        else {
            locName = ((EpLoc) locResultList.get(0)).getName();
            locResultList.clear();
        }
        final StringBuilder titleStringBuilder = new StringBuilder();
        titleStringBuilder.append(" Enterprise Browser - Version ").append(version);
        titleStringBuilder.append(" [ ").append("Site: ").append(EpbSharedObjects.getSiteNum()).append(" ]");
        titleStringBuilder.append(" [ ").append(userName).append(" @ ").append(orgName).append(" | ").append(locName).append(" ]");

        return titleStringBuilder.toString();
    }

    public boolean isFavoriteApp(final String packId, final EpApp epApp, final String userId) {

        // A null or empty packId always gives false and is never cached.
        if (packId != null && !packId.isEmpty()) {
            // if nothing related to appPackId, return false
            final String appId = epApp.getAppId();
            // The cache key combines packId, appId and userId; entries stay until updateFavorite or
            // cleanup clears the map.
            final String cacheKey = packId + '\u0000' + appId + '\u0000' + userId;
            if (appIdToFavFlg.containsKey(cacheKey)) {
                return appIdToFavFlg.get(cacheKey);
            }

            final List epAppPackFavResultList = LocalPersistence.getResultList(EpAppPackFav.class, "SELECT 0 FROM EP_APP_PACK_FAV WHERE PACK_ID = ? AND APP_ID = ? AND USER_ID = ?", packId, appId, userId);
            final boolean isFavoriteApp;
            if ((epAppPackFavResultList != null) && !epAppPackFavResultList.isEmpty()) {
                isFavoriteApp = true;
                epAppPackFavResultList.clear();
            }
            else {
                isFavoriteApp = false;
            }
            appIdToFavFlg.put(cacheKey, isFavoriteApp);
            return isFavoriteApp;
        }
        return false;
    }

    public boolean isSystemApp(final String appCode) {
        if (appCodeToSysFlg.containsKey(appCode)) {
            return appCodeToSysFlg.get(appCode);
        }

        final List epAppResultList = LocalPersistence.getResultList(EpApp.class, "SELECT SYS_FLG FROM EP_APP WHERE APP_CODE = ?", appCode);
        final boolean isSystemApp;
        if ((epAppResultList != null) && !epAppResultList.isEmpty()) {
            // A missing flag or any value other than 'Y' counts as false.
            isSystemApp = CHARACTER_Y.equals(((EpApp) epAppResultList.get(0)).getSysFlg());
            epAppResultList.clear();
        }
        else {
            // A code with no EP_APP row is cached as false, so a row added later is not seen until
            // cleanup.
            isSystemApp = false;
        }
        appCodeToSysFlg.put(appCode, isSystemApp);
        return isSystemApp;
    }

    public boolean isInternalApp(final String appCode) {
        if (appCodeToInternal.containsKey(appCode)) {
            return appCodeToInternal.get(appCode);
        }

        final List epAppResultList = LocalPersistence.getResultList(EpApp.class, "SELECT INTERNAL FROM EP_APP WHERE APP_CODE = ?", appCode);
        final boolean isInternalApp;
        if ((epAppResultList != null) && !epAppResultList.isEmpty()) {
            isInternalApp = CHARACTER_Y.equals(((EpApp) epAppResultList.get(0)).getInternal());
            epAppResultList.clear();
        }
        else {
            isInternalApp = false;
        }
        appCodeToInternal.put(appCode, isInternalApp);
        return isInternalApp;
    }

    /**
     * Delete-then-insert runs in one transaction, so adding an existing favorite leaves a single
     * row and removing is just the delete. On any failure the work is rolled back, false is
     * returned and the cache is left as it was.
     */
    public boolean updateFavorite(final String packId, final String appId, final String userId, final boolean addToFavorite) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);

            final String deleteSql = "DELETE FROM EP_APP_PACK_FAV WHERE PACK_ID = ? AND APP_ID = ? AND USER_ID = ?";
            preparedStatement = connection.prepareStatement(deleteSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            preparedStatement.setString(1, packId);
            preparedStatement.setString(2, appId);
            preparedStatement.setString(3, userId);
            preparedStatement.execute();

            // The statement is closed here because the variable is reassigned for the insert; the
            // finally block closes only the last statement assigned.
            LocalPersistence.closeStatement(preparedStatement);

            if (addToFavorite) {
                // APP_CODE is always stored as the constant '-'; rows are matched by PACK_ID,
                // APP_ID and USER_ID only.
                final String insertSql = "INSERT INTO EP_APP_PACK_FAV (PACK_ID, APP_ID, APP_CODE, USER_ID) VALUES (?, ?, '-', ?)";
                preparedStatement = connection.prepareStatement(insertSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                preparedStatement.setString(1, packId);
                preparedStatement.setString(2, appId);
                preparedStatement.setString(3, userId);
                preparedStatement.execute();
            }

            connection.commit();
            // The cache is cleared only after a successful commit, so the next isFavoriteApp call
            // re-reads the table.
            appIdToFavFlg.clear();
            return true;
        }
        catch (final Throwable throwable) {
            LOG.error("error updating favorite", throwable);
            LocalPersistence.rollbackConnection(connection);
            return false;
        }
        finally {
            LocalPersistence.closeStatement(preparedStatement);
            LocalPersistence.closeConnection(connection);
        }
    }

    /**
     * Org-specific images are tried in the picture folder in the order png, gif, jpg. Only if none
     * exists is branding.png used, and that file is read from the user directory itself, not from
     * the picture folder. Returns null when no image is found.
     */
    public Icon getBrandingIcon() {
        final String userDirPath = System.getProperty(SYSTEM_PROPERTY_USER_DIR);
        final File userDir = new File(userDirPath);
        final String pictureDirPath = userDir.getAbsolutePath() + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR) + PICTURE_FOLDER_NAME;
        File orgIconFile = new File(pictureDirPath, EpbSharedObjects.getOrgId() + SUFFIX_PNG);
        if(!orgIconFile.exists()) {
            orgIconFile = new File(pictureDirPath, EpbSharedObjects.getOrgId() + SUFFIX_GIF);
            if(!orgIconFile.exists()) {
                orgIconFile = new File(pictureDirPath, EpbSharedObjects.getOrgId() + SUFFIX_JPG);
                if(!orgIconFile.exists()) {
                    // This logs only the .jpg path, the last one tried.
                    LOG.debug("no org icon file found: "+orgIconFile);
                    final File iconFile = new File(userDirPath, BRANDING_ICON_FILE_NAME);
                    if(!iconFile.exists()) {
                        LOG.debug("no branding icon file found: "+iconFile);
                        return null;
                    } 
                    final ImageIcon imageIcon = new ImageIcon(iconFile.getAbsolutePath());
                    final Image image = imageIcon.getImage();
                    // The image is scaled to exactly 64 by 64 whatever its aspect ratio.
                    final Image scaledImage = image.getScaledInstance(BRANDING_ICON_WIDTH, BRANDING_ICON_HEIGHT, Image.SCALE_SMOOTH); 
                    return new ImageIcon(scaledImage);
                }
            } 
        } 
        
        final ImageIcon orgImageIcon = new ImageIcon(orgIconFile.getAbsolutePath());
        final Image orgImage = orgImageIcon.getImage();
        final Image scaledOrgImage = orgImage.getScaledInstance(BRANDING_ICON_WIDTH, BRANDING_ICON_HEIGHT, Image.SCALE_SMOOTH); 
        return new ImageIcon(scaledOrgImage);
    }

    /**
     * The default user ID is used both as the initial filter and as the preselected key. Returns
     * null when the dialog yields null or an empty selection, otherwise the first selection as
     * text.
     */
    public static String selectUserId(final String defaultUserId) {
        final ApplicationHome applicationHome = new ApplicationHome("SHELL", EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
        final List<String> userIds = new ArrayList<String>();
        userIds.add(defaultUserId);
        final String initialFilterString = defaultUserId;
        final Object[] recoveringSelectionKeys = userIds.toArray();
        final ValueContext[] valueContexts = {applicationHome};

        final Object[] selections = LOVViewBuilder.showLOVDialog("Select User", LOVBeanMarks.USER(), valueContexts, false, initialFilterString, recoveringSelectionKeys, false, null);
        if (selections == null) {
            return null;
        }

        return (selections.length > 0) ? selections[0].toString() : null;
    }
    private final static Log LOG = LogFactory.getLog(ShellUtility.class);
    private final static ShellUtility INSTANCE = new ShellUtility();
    /**
     * Compared with the Character flag values from EP_APP.
     */
    private final static Character CHARACTER_Y = Character.valueOf('Y');

    private final static String SYSTEM_PROPERTY_USER_DIR = "user.dir";
    private final static String PICTURE_FOLDER_NAME = "picture";
    private final static String BRANDING_ICON_FILE_NAME = "branding.png";
    private final static String SUFFIX_PNG = ".png";
    private final static String SUFFIX_GIF = ".gif";
    private final static String SUFFIX_JPG = ".jpg";
    private static final String SYSTEM_PROPERTY_FILE_SEPARATOR = "file.separator";
    private final static int BRANDING_ICON_WIDTH = 64;
    private final static int BRANDING_ICON_HEIGHT = 64;
    private final Map<String, Boolean> appIdToFavFlg = new HashMap<String, Boolean>();
    private final Map<String, Boolean> appCodeToSysFlg = new HashMap<String, Boolean>();
    private final Map<String, Boolean> appCodeToInternal = new HashMap<String, Boolean>();

    private ShellUtility() {
    }
}
