package com.solrolin.epbfrw;

import com.solrolin.app.wizard.ui.WIZARD;

import java.io.File;
import java.text.DecimalFormat;

import javax.swing.JFrame;

/**
 * The values of the running session: where the program was launched, who logged in where, and
 * the shell's frame.
 */
public final class EpbSharedObjects {

    private static File applicationLaunchPath = new File(System.getProperty("user.dir"));
    private static String charset = "E";
    private static String siteNum = "1";
    private static String userId;
    private static String orgId;
    private static String locId;
    private static JFrame shellFrame;
    private static WIZARD wizard;

    public static File getApplicationLaunchPath() {
        return applicationLaunchPath;
    }

    public static void setApplicationLaunchPath(File applicationLaunchPath) {
        EpbSharedObjects.applicationLaunchPath = applicationLaunchPath;
    }

    public static String getCharset() {
        return charset;
    }

    public static void setCharset(String charset) {
        EpbSharedObjects.charset = charset;
    }

    public static String getSiteNum() {
        return siteNum;
    }

    public static void setSiteNum(String siteNum) {
        EpbSharedObjects.siteNum = siteNum;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        EpbSharedObjects.userId = userId;
    }

    public static String getOrgId() {
        return orgId;
    }

    public static void setOrgId(String orgId) {
        EpbSharedObjects.orgId = orgId;
    }

    public static String getLocId() {
        return locId;
    }

    public static void setLocId(String locId) {
        EpbSharedObjects.locId = locId;
    }

    public static JFrame getShellFrame() {
        return shellFrame;
    }

    public static void setShellFrame(JFrame shellFrame) {
        EpbSharedObjects.shellFrame = shellFrame;
    }

    public static void setWizard(WIZARD wizard) {
        EpbSharedObjects.wizard = wizard;
    }

    /**
     * The id of the database the session works on; a launch setting (system property epb.dbId).
     */
    public static String getDbId() {
        return System.getProperty("epb.dbId", "EPB");
    }

    /**
     * The name of the program's home; a launch setting (system property epb.homeName).
     */
    public static String getHomeName() {
        return System.getProperty("epb.homeName", "EPB");
    }

    /**
     * The address of the server's transfer web service; a launch setting (system property
     * epb.transferWsdl), on this machine by default.
     */
    public static String getTransferWsdl() {
        return System.getProperty("epb.transferWsdl", "http://localhost:8080/transfer?wsdl");
    }

    public static DecimalFormat getAmountFormat() {
        return new DecimalFormat("0.00");
    }

    public static DecimalFormat getQuantityFormat() {
        return new DecimalFormat("0.####");
    }

    public static DecimalFormat getCurrencyRateFormat() {
        return new DecimalFormat("0.######");
    }

    public static DecimalFormat getTaxRateFormat() {
        return new DecimalFormat("0.##");
    }

    private EpbSharedObjects() {
    }
}
