/*
 * Holds one point-of-sale payment session (the sale document, its payment list, the transaction
 * type and print-layout counters) and turns it into a server upload, cash-drawer openings and
 * report prints. processDocument asks the user to confirm, checks prepaid card balances, stamps
 * unpaid payments, runs external refunds for configured payment methods, then pushes the document
 * and its payments to the server in one call. Several methods read state through
 * EpbPosGloabl.epbPoslogic instead of this, so they rely on that static reference being the active
 * instance. EpbPosLogicInit resets the per-transaction state between sales, and the serial port
 * for the drawer is static, so all instances share it.
 */
package com.solrolin.app.sapay.internal;

import com.bririren.ap.ReturnValueManager;
import com.bririren.epbsgneapub.SgneapubApi;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpMsg;
import com.bririren.pst.entity.PosPayMethod;
import com.bririren.pst.entity.Samas;
import com.bririren.pst.entity.SamasPayment;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbwsc.EpbWebServiceConsumer;
import com.solrolin.epbwsc.util.ReturnValueManagerFormatter;

import java.awt.Dimension;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.persistence.Column;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.swing.JRViewer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpbPosLogic {

    /**
     * Plain holder of page-layout counters, totals and flags for receipt printing. This class only
     * creates it; callers fill and read the public fields.
     */
    public class EpbStructPrint {

        public int currentPage;
        public int currentPagePrintRows;
        public int currentPagePrintSaleDtlRows;
        public int currentPageSaleDtlRowsFrom;
        public int currentPageSaleDtlRowsTo;
        public int totalPagesOccupied;

        public int eachPagePrintRows;  //first page,middle page, last page same.

        public int headHeadRows;
        public int headMiddleRows;
        public int headEndRows;

        public int eachSaleDtlRowsOccupied;
        public int totalSaleDtlRowsOccupied;

        public int eachPaymentRowsOccupied;
        public int totalPaymentRowsOccupied;

        public int eachPagePrintSaleDtlRows;  //middle page & last page same,first page is new number.
        public int firstPagePrintSaleDtlRows;
        public int lastPagePrintSaleDtlRows;

        public BigDecimal currentPageQty;
        public BigDecimal currentPageGrandTotal;

        public int printTimes;

        public String breakCmd;

        public String headHeadFlg;
        public String headMiddleFlg;
        public String headEndFlg;

    }

    public enum TransType {

        SALES, REFUND
    }
    private static final Log LOG = LogFactory.getLog(EpbPosLogic.class);
    public EpbPosSetting epbPosSetting;
    public EpbStructPrint epbStructPrint;
    public List<SamasPayment> epbSamasPaymentList;  //for PaymentList
    /**
     * Identity-based, so only the very same payment object counts as refunded, never a merely
     * equal one. processDocument adds a payment after a successful external refund, so a second
     * call after a later failure does not refund it again.
     */
    private final Set<SamasPayment> refundedPayments = Collections.newSetFromMap(new IdentityHashMap<SamasPayment, Boolean>());
    public Samas epbSamas;  //for saDocument 
    /**
     * processDocument reads the transaction type through EpbPosGloabl.epbPoslogic, not through
     * this field directly. REFUND switches off the card balance check and switches on external
     * refunds.
     */
    public TransType currTransType;
    /**
     * Default texts passed to getMessage when the "MSG_ID_1" and "MSG_ID_2" message keys have no
     * entry for the charset.
     */
    public final static String MSG_ID_1 = "Are you sure to pay?";
    public final static String MSG_ID_2 = "Failed to pay";

    /**
     * Starts in SALES mode with no document and an empty payment list; settings are loaded for the
     * given organisation and location.
     */
    public EpbPosLogic(String orgId, String locId) {

        epbPosSetting = new EpbPosSetting(orgId, locId);
        epbStructPrint = new EpbStructPrint();

        epbSamasPaymentList = new ArrayList<SamasPayment>();  //for PaymentList
        epbSamas = null;   //for saDocument
        currTransType = TransType.SALES;
    }

    /**
     * Clears the per-transaction state, including refund memory, but keeps the settings and the
     * print-layout holder.
     */
    public void EpbPosLogicInit() {
        epbSamasPaymentList.clear();
        refundedPayments.clear();
        epbSamas = null;   //for saDocument  
        currTransType = TransType.SALES;
    }

    //upload data to server database
    public boolean processDocument(ApplicationHomeVariable applicationHomeVariable) {
        try {
            // Parsed before anything else: a non-numeric site number throws here, is caught at the
            // end, and returns false before any dialog is shown.
            Integer siteNum = Integer.parseInt(EpbSharedObjects.getSiteNum());

            // An empty payment list returns false without asking the user.
            if (epbSamasPaymentList.isEmpty()) {
                return false;
            } else {
                //ask for confirmation

                EpMsg epMsg = EpbCommonQueryUtility.getMessage(applicationHomeVariable.getHomeCharset(), "SAPAY",
                        EpbPosLogic.class.getSimpleName(), "MSG_ID_1", "Are you sure to pay?", null);

                // YES_OPTION is 0, so both No and closing the dialog (CLOSED_OPTION, -1) cancel
                // the upload.
                int answer = JOptionPane.showConfirmDialog(null, epMsg.getMsg(), "", JOptionPane.YES_NO_OPTION);
                if (answer != 0) {
                    return false;
                }

                for (SamasPayment samasPayment : epbSamasPaymentList) {
                    // Only payments missing a pay date or pay user are balance-checked and, once
                    // the check has passed, stamped. Payments already stamped keep their values and
                    // skip the card check; the refund step below skips payments already refunded.
                    if (samasPayment.getPayDate() == null || samasPayment.getPayUserId() == null || samasPayment.getPayUserId().length() == 0) {

                        //prepaid card: check the card balance
                        if(isPpCard(samasPayment.getPmId())){                      
                            // Runs the "Check" action for the customer of the global session's
                            // document, so epbSamas must be set. The card balance comes back as
                            // text in the return value's rec key.
                            ReturnValueManager returnValueManager = new EpbWebServiceConsumer().consumeePpAction("eng",
                                EpbSharedObjects.getSiteNum(),
                                applicationHomeVariable.getHomeUserId(),
                                applicationHomeVariable.getHomeOrgId(),
                                EpbPosGloabl.epbPoslogic.epbSamas.getCustId(),
                                "Check",
                                applicationHomeVariable.getHomeLocId(),
                                applicationHomeVariable.getHomeLocId(),
                                null,
                                null,
                                null,
                                null,
                                null);
                            
                            if (returnValueManager == null) {
                                EpbSimpleMessenger.showSimpleMessage("Error talking to web service");
                                return false;
                            }
                            // Any message id other than "OK" shows the formatted server reply and
                            // stops the whole upload.
                            if (!"OK".equals(returnValueManager.getMsgID())) {
                                EpbSimpleMessenger.showSimpleMessage(ReturnValueManagerFormatter.getFormattedReturnValueManagerInformation(returnValueManager));
                                return false;
                            }
                            // Refunds skip this check, and a null amount counts as zero. Example:
                            // payReceive 50.00 against rec key "30" compares 50 > 30, so the
                            // upload stops. A rec key that is not a number throws and is caught
                            // below.
                            if (!EpbPosGloabl.epbPoslogic.currTransType.equals(TransType.REFUND)
                                    && (samasPayment.getPayReceive() == null ? BigDecimal.ZERO : samasPayment.getPayReceive())
                                    .compareTo(new BigDecimal(returnValueManager.getRecKey())) > 0) {
                                EpbSimpleMessenger.showSimpleMessage("Card balance is " + returnValueManager.getRecKey() + ",Insufficient Credit Amount!");
                                // This payment is left unstamped, so the next call checks it again.
                                return false;
                            }   
                        }
                        // Stamping happens only after the card check has passed, so a stopped
                        // upload leaves this payment unstamped.
                        samasPayment.setPayUserId(applicationHomeVariable.getHomeUserId());
                        samasPayment.setPayDate(new Date());
                        samasPayment.setPayStatus(new Character('Y'));
                        samasPayment.setSiteNum(siteNum);
                    }

                    /**
                        1.if has $ refund then call SG NAE Pub interface to handle
                        2.if it is success then continue processDocument
                        3.if it is failed then should return
                     */
                    if (boolSgNaePub(samasPayment.getPmId())
                            && TransType.REFUND.equals(EpbPosGloabl.epbPoslogic.currTransType)
                            && !refundedPayments.contains(samasPayment)) {
                        
                        // The two ids are the master rec key and the same key with "r" appended.
                        // The amount is sent as a positive value: masRecKey 1001 with payReceive
                        // -25.00 sends "1001", "1001r" and 25.00. A null payReceive throws and is
                        // caught below, returning false.
                        Map<String, String> responseMap = SgneapubApi.refund(samasPayment.getMasRecKey()+"",
                                samasPayment.getMasRecKey() + "r",
                                samasPayment.getPayDate(),
                                samasPayment.getPmId(),
                                samasPayment.getPayRef(),
                                samasPayment.getRef1(),
                                samasPayment.getPayReceive().abs(),
                                applicationHomeVariable.getHomeUserId());

                        // A null response map throws and is caught below. On failure, earlier
                        // payments refunded in this loop stay recorded in refundedPayments.
                        if ("OK".equals(responseMap.get("msgId"))) {
                            refundedPayments.add(samasPayment);
                            LOG.info(samasPayment.getMasRecKey()+" refund OK, refund info is "
                                    + samasPayment.getPayRef()+","+samasPayment.getRef1()+",refund money is "+samasPayment.getPayReceive().abs());
                        } else {
                            LOG.info(samasPayment.getMasRecKey()+" Failed to refund, refund info is "
                                    + samasPayment.getPayRef()+","+samasPayment.getRef1()+",refund money is "+samasPayment.getPayReceive().abs());
                            EpbSimpleMessenger.showSimpleMessage(responseMap.get("msg"));
                            return false;
                        }
                    }

                } 

                // The document header goes first and its payments follow, all sent in a single
                // push.
                List<Object> entitiesToMerge = new ArrayList<>();
                epbSamas.setSiteNum(siteNum);
                entitiesToMerge.add(epbSamas);
                entitiesToMerge.addAll(epbSamasPaymentList);

                // Every column declared on Samas except REC_KEY and SITE_NUM, each given a
                // "SAMAS." prefix; for example, a column CUST_ID becomes "SAMAS.CUST_ID". The
                // result is the last argument of customPushEntities.
                Set<String> skippingFieldNames = getSkippingFieldNames();
                skippingFieldNames.remove("REC_KEY");
                skippingFieldNames.remove("SITE_NUM");
                String[] skippingArrays = new String[0];
                for (String fieldName : skippingFieldNames) {
                    // The array grows by one slot per name. Its order follows HashSet iteration,
                    // so it is not fixed between runs.
                    skippingArrays = Arrays.copyOf(skippingArrays, skippingArrays.length + 1);
                    skippingArrays[skippingArrays.length - 1] = "SAMAS." + fieldName;
                }
                Properties properties = EPBRemoteFunctionCall.customPushEntities(applicationHomeVariable.getHomeCharset(),
                        "SAPAY",
                        applicationHomeVariable.getHomeOrgId(),
                        applicationHomeVariable.getHomeLocId(),
                        applicationHomeVariable.getHomeUserId(),
                        entitiesToMerge,
                        skippingArrays);

                // Success needs both a response and a positive one.
                boolean isPushSuccess = EPBRemoteFunctionCall.isResponsive(properties) && EPBRemoteFunctionCall.isPositiveResponse(properties);
                if (!isPushSuccess) {
                    LOG.info("Failed to customPushEntities");

                    // On this failure the payments keep their stamps and recorded refunds, so a
                    // retry skips their card checks and refunds and repeats only the push.
                    epMsg = EpbCommonQueryUtility.getMessage(applicationHomeVariable.getHomeCharset(), "SAPAY",
                            EpbPosLogic.class.getSimpleName(), "MSG_ID_2", "Failed to pay", null);

                    EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                    return false;
                }
                LOG.info("customPushEntities successfully");

                return true;
            }
        } catch (Throwable ex) {
            // Every error, including NumberFormatException and NullPointerException from the steps
            // above, is only logged here and turned into false with no message to the user.
            LOG.error("error processing:" + ex.getMessage(), ex);
            return false;
        }

    }

    /**
     * Looks up the payment method within the global session's organisation. It returns true only
     * when the row exists and its prepaid-card flag is 'Y'; a missing row means false.
     */
    private boolean isPpCard(String pmId) {
        PosPayMethod posPayMethod = (PosPayMethod) EpbApplicationUtility.getSingleEntityBeanResult(
                PosPayMethod.class, "SELECT * FROM POS_PAY_METHOD WHERE ORG_ID = ? AND PM_ID = ? ",
                Arrays.asList(new Object[]{EpbPosGloabl.epbPoslogic.epbPosSetting.orgId, pmId}));
        if (posPayMethod != null && posPayMethod.getPpcardFlg() != null
                && Character.valueOf('Y').equals(posPayMethod.getPpcardFlg())) {
            return true;
        }
        return false;
    }

    /**
     * Membership test against the global session's configured list of methods refunded through
     * SgneapubApi; a null pmId is looked up like any other value.
     */
    public boolean boolSgNaePub(String pmId) {
        if (EpbPosGloabl.epbPoslogic.epbPosSetting.sgNaePubPayments.contains(pmId)) {
            return true;
        }
        return false;
    }
    /**
     * Same test against the second configured list; nothing in this class calls it.
     */
    public boolean boolSgNaePub2(String pmId) {
        if (EpbPosGloabl.epbPoslogic.epbPosSetting.sgNaePub2Payments.contains(pmId)) {
            return true;
        }
        return false;
    }

    //get the headRecKey of the fromDocumentID(SA-RecKey)
    public BigDecimal getSaDocRecKey(String scanningDocId) {
        // Example: "san-1234" becomes "SAN-1234", then the first "SAN-" is removed, leaving 1234.
        // The removal matches anywhere in the text, not only at the start. Text that is not a
        // number is logged and yields null.
        try {
            if (scanningDocId == null || scanningDocId.length() == 0) {
                return null;
            }
            String saKey = scanningDocId.toUpperCase().replaceFirst("SAN-", "");
            return new BigDecimal(saKey);
        } catch (Throwable ex) {
            LOG.error("error getting SA REC KEY:" + ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * Returns true on the first payment whose method has cash-box flag 'Y'. Payments without a
     * method id are skipped, each other payment costs one query, and any error counts as no drawer
     * needed.
     */
    public boolean checkIfNeedOpenDrawerOrNot() {
        try {
            for (int i = 0; i < epbSamasPaymentList.size(); i++) {
                SamasPayment samasPayment = epbSamasPaymentList.get(i);
                if (samasPayment.getPmId() == null || samasPayment.getPmId().length() == 0) {
                    continue;
                }

                PosPayMethod posPayMethod = (PosPayMethod) EpbApplicationUtility.getSingleEntityBeanResult(
                        PosPayMethod.class,
                        "SELECT * FROM POS_PAY_METHOD WHERE PM_ID = ? AND ORG_ID = ?",
                        Arrays.asList(new Object[]{samasPayment.getPmId(), this.epbPosSetting.orgId}));

                if (posPayMethod != null && new Character('Y').equals(posPayMethod.getCashboxFlg())) {
                    return true;
                }
            }

        } catch (Throwable ex) {
            return false;
        }

        return false;
    }

    //open the drawer
    public void openDrawer(boolean needCheck) {
        try {
            // The drawer opens only when the cash box is enabled with "Y", a port and a command
            // are configured and, if needCheck is set, some payment uses a cash-box method.
            // Otherwise it returns silently.
            if (!"Y".equals(this.epbPosSetting.isCashBox)) {
                return;
            }

            if (this.epbPosSetting.cashPort == null || this.epbPosSetting.cashPort.equals("")) {
                return;
            }

            if (this.epbPosSetting.cashCommand == null || this.epbPosSetting.cashCommand.equals("")) {
                return;
            }

            if (needCheck && !checkIfNeedOpenDrawerOrNot()) {
                return;
            }

            EpbPosPrint epbPosPrint = new EpbPosPrint(this.epbPosSetting.cashPort);
            // The configured command text is converted by getSplitString before it is sent to the
            // cash port through EpbPosPrint.
            String splitCommand = EpbPosStringParser.getSplitString(this.epbPosSetting.cashCommand);
            epbPosPrint.sendCommand(splitCommand);

        } catch (Throwable ex) {
            EpbExceptionMessenger.showExceptionMessage(ex);
            EpbSimpleMessenger.showSimpleMessage("Open drawer failed!");
        }
    }

    /**
     * Does nothing when the report file name or the rec key is empty. The single rec key is sent
     * as a one-element array to pull the filled report from the server.
     */
    public void printIReport(String userId, String recKey, String ireportFileName, boolean previewReport) {

        try {
            if (ireportFileName == null
                    || ireportFileName.length() == 0
                    || recKey == null || recKey.length() == 0) {
                return;
            }

            String[] documentRecKeys
                    = new String[]{recKey};

            JasperPrint jasperPrint = EPBRemoteFunctionCall.pullJasperPrint(EpbSharedObjects.getCharset(),
                    "SAPAY",
                    this.epbPosSetting.orgId,
                    this.epbPosSetting.locId,
                    userId,
                    ireportFileName,
                    documentRecKeys);
            if (previewReport) {
                // Preview opens a viewer frame packed at 800x650, then maximised; closing it
                // disposes only that frame.
                JRViewer viewer = new JRViewer(jasperPrint);

                JFrame frame = new JFrame();

                frame.setTitle(jasperPrint.getName());
                frame.getContentPane().add(viewer);
                frame.setPreferredSize(new Dimension(800, 650));
                frame.pack();

                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.setLocationRelativeTo(null);
                frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
                frame.setVisible(true);
            } else {
                // The second argument false prints straight to the default printer without a print
                // dialog.
                JasperPrintManager.printReport(jasperPrint, false);
            }

        } catch (Throwable ex) {
            EpbExceptionMessenger.showExceptionMessage(ex);
            EpbSimpleMessenger.showSimpleMessage("failed to print report!");
        }
    }

    /**
     * Report name and preview flag come from the PAYSLIPRPT and PAYSLIPVIEW app settings; only the
     * value "Y" previews. A null receipt key turns into the text "null", which passes
     * printIReport's empty check.
     */
    public void printPaymentReport(String userId, BigDecimal receiptRecKey) {
        try {
            String appSettingPaysliprpt = BusinessUtility.getAppSetting("SAPAY",
                    this.epbPosSetting.locId,
                    this.epbPosSetting.orgId,
                    "PAYSLIPRPT");

            String appSettingPayslipview = BusinessUtility.getAppSetting("SAPAY",
                    this.epbPosSetting.locId,
                    this.epbPosSetting.orgId,
                    "PAYSLIPVIEW");

            EpbPosGloabl.epbPoslogic.printIReport(userId,
                    receiptRecKey + "",
                    appSettingPaysliprpt,
                    "Y".equals(appSettingPayslipview));
        } catch (Throwable ex) {
            EpbExceptionMessenger.showExceptionMessage(ex);
            EpbSimpleMessenger.showSimpleMessage("failed to print day end close report!");
        }
    }

    /**
     * Same flow as the payment slip, using the DAYCLOSERPT and DAYCLOSEVIEW settings with the
     * day-end head key.
     */
    public void printDayendReport(String userId, BigDecimal headRecKey) {
        try {
            String appSettingDaycloserpt = BusinessUtility.getAppSetting("SAPAY",
                    this.epbPosSetting.locId,
                    this.epbPosSetting.orgId,
                    "DAYCLOSERPT");

            String appSettingDaycloseview = BusinessUtility.getAppSetting("SAPAY",
                    this.epbPosSetting.locId,
                    this.epbPosSetting.orgId,
                    "DAYCLOSEVIEW");

            EpbPosGloabl.epbPoslogic.printIReport(userId,
                    headRecKey + "",
                    appSettingDaycloserpt,
                    "Y".equals(appSettingDaycloseview));
        } catch (Throwable ex) {
            EpbExceptionMessenger.showExceptionMessage(ex);
            EpbSimpleMessenger.showSimpleMessage("failed to print day end close report!");
        }
    }

    private Set<String> getSkippingFieldNames() {
        Set<String> skippingFieldNames = new HashSet<>();
        Field[] entityClassFields;
        try {
            entityClassFields = Samas.class.getDeclaredFields();
        } catch (SecurityException ex) {
            return skippingFieldNames;
        }

        for (Field field : entityClassFields) {
            Annotation fieldAnnotation = field.getAnnotation(Column.class);
            if (fieldAnnotation != null) {
                String columnName = ((Column) fieldAnnotation).name();
                skippingFieldNames.add(columnName.toUpperCase());
            }
        }
        return skippingFieldNames;
    }

    /**
     * Static, so all instances share one port: opened on first use and kept open for later drawer
     * openings.
     */
    private static SerialPort serialPort = null;

    /**
     * Uses the same guards as openDrawer but writes the command directly to a javax.comm serial
     * port. The port opened is the one named by printPort, not cashPort.
     */
    public void openDrawerWithCOMPortPrinter(boolean needCheck) {
        try {
            if (!"Y".equals(this.epbPosSetting.isCashBox)) {
                return;
            }

            if (this.epbPosSetting.cashPort == null || this.epbPosSetting.cashPort.equals("")) {
                return;
            }

            if (this.epbPosSetting.cashCommand == null || this.epbPosSetting.cashCommand.equals("")) {
                return;
            }

            if (needCheck && !checkIfNeedOpenDrawerOrNot()) {
                return;
            }

            // The command is converted before the port is opened.
            String splitCommand = EpbPosStringParser.getSplitString(this.epbPosSetting.cashCommand);

            OutputStream ioPrint = null;

            // A failed open or line setup leaves the port null, so the next call tries again. The
            // open waits up to 2000 ms for the port. Without usable parameters the port keeps its
            // own line settings.
            if (serialPort == null) {
                try {
                    COMPortParameters parameters = this.epbPosSetting.getCashCOMPortParameters();
                    CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(this.epbPosSetting.printPort);
                    serialPort = (SerialPort) portIdentifier.open("EPBrowser POS client - Cash Drawer", 2000);
                    // Flow control is set before the line parameters when parameters exist.
                    serialPort.notifyOnOutputEmpty(true);
                    if (parameters != null) {
                        serialPort.setFlowControlMode(parameters.getFlowControl());
                        serialPort.setSerialPortParams(parameters.getBaudRates(),
                                parameters.getDataBits(),
                                parameters.getStopBits(),
                                parameters.getParitySchema());
                    }
                } catch (Exception e) {
                    System.out.println("failed to initialize COM Port for cash drawer");
                    LOG.error("failed to initialize COM Port for cash drawer", e);
                    // Closes a port that opened but failed line setup, so the next call opens it
                    // afresh.
                    if (serialPort != null) {
                        serialPort.close();
                        serialPort = null;
                    }
                }
            }

            // When the port could not be opened, the call ends without a message to the user; the
            // failure is only logged.
            if (serialPort == null) {
                return;
            }

            // The stream and the port are left open, and the next call writes to the same port.
            ioPrint = serialPort.getOutputStream();
            if (ioPrint != null) {
                // One byte per character of the command, whatever the platform's charset.
                ioPrint.write(splitCommand.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            }

        } catch (Throwable ex) {
            EpbExceptionMessenger.showExceptionMessage(ex);
            EpbSimpleMessenger.showSimpleMessage("Open drawer failed!");
        }
    }

}
