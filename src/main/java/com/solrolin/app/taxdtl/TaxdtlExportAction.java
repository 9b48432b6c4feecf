package com.solrolin.app.taxdtl;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ReadBlockDataAction;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.Crnline;
import com.bririren.pst.entity.Crnmas;
import com.bririren.pst.entity.Crnrline;
import com.bririren.pst.entity.Crntax;
import com.bririren.pst.entity.Doline;
import com.bririren.pst.entity.Domas;
import com.bririren.pst.entity.Dotax;
import com.bririren.pst.entity.Drnline;
import com.bririren.pst.entity.Drnmas;
import com.bririren.pst.entity.Drntax;
import com.bririren.pst.entity.EpOrg;
import com.bririren.pst.entity.EpTax;
import com.bririren.pst.entity.Invline;
import com.bririren.pst.entity.Invmas;
import com.bririren.pst.entity.Invtax;
import com.bririren.pst.entity.PosPayMethod;
import com.bririren.pst.entity.PosReturnMas;
import com.bririren.pst.entity.PosShopMas;
import com.bririren.pst.entity.PosVipMas;
import com.bririren.pst.entity.Posline;
import com.bririren.pst.entity.Posmas;
import com.bririren.pst.entity.Pospay;
import com.bririren.pst.entity.Rncline;
import com.bririren.pst.entity.Rncmas;
import com.bririren.pst.entity.Rnctax;
import com.bririren.pst.entity.Taxdtl;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Exports tax detail records as e-invoice XML files (C0401, C0501, D0401) into a folder
 * chosen by the user, covering the POS, invoice, delivery note, debit note, credit note
 * and return flows.
 */
public class TaxdtlExportAction extends ReadBlockDataAction {

    /**
     * One logger is shared by all instances. Every caught failure in act is reported through it.
     */
    private static final Log LOG = LogFactory.getLog(TaxdtlExportAction.class);
    /**
     * Supplies MESSAGE_EXPORT_SUCCEEDED for the dialog shown when all flows finish.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("taxdtl", BundleControl.getAppBundleControl());
    /**
     * Compared with each row location's EXPORTTYPE setting, with null taken as "". The value "A"
     * restricts the export to POS rows.
     */
    private final String exportType;
    /**
     * Compared with each row location's EXPORTMETHOD setting, with null taken as "".
     */
    private final String exportMethod;
    /**
     * Loaded at the start of act and left null when the session org has no EP_ORG row.
     */
    private EpOrg epOrg; // Entity holding Company(Org) Information
    /**
     * Used for the cancel flag and the mixed-tax flag. A row counts as cancelled only when its
     * flag is 'Y'.
     */
    private static final Character YES = 'Y';
    /**
     * The POS trans type whose lines are reported with quantity 1 and their deposit amount.
     */
    private static final Character DEPOSIT = 'G';
    /**
     * The POS trans type whose lines are reported with quantity 1 and net plus tax. It also marks
     * the collection documents that POS returns can point to.
     */
    private static final Character COLLECTION = 'H';
    /**
     * The tax sign that POS sales and the invoice, delivery and debit-note flows require for TAX35
     * rows.
     */
    private static final Character SIGN_ADD = '+';
    /**
     * Negates the quantity, amount and tax of plain POS return lines.
     */
    private static final BigDecimal MINUS_ONE = new BigDecimal(-1);
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    private static final String PROPERTY_TAX_ID = "taxId";
    private static final String PROPERTY_LINE_TAX = "lineTax";
    private static final String PROPERTY_LINE_TOTAL_AFTDISC = "lineTotalAftdisc";
    private static final String PROPERTY_LINE_TOTAL_WITH_TAX = "lineTotalWithTax";
    private static final String PROPERTY_LINE_TOTAL_NET = "lineTotalNet";
    private static final String PROPERTY_HOME_LINE_TAX = "homeLineTax";
    private static final String PROPERTY_HOME_LINE_TOTAL_WITH_TAX = "homeLineTotalWithTax";
    private static final String PROPERTY_HOME_LINE_TOTAL_NET = "homeLineTotalNet";
    private static final String EXPORT_NV = "A";
    private static final String POSN = "POSN";
    private static final String INVN = "INVN";
    private static final String DNN = "DNN";
    private static final String CRNN = "CRNN";
    private static final String RNCN = "RNCN";
    private static final String DRNN = "DRNN";
    private static final String CRNRN = "CRNRN";
    private static final String EMPTY = "";
    private static final String EMPTY_TAX_REF = "0000000000";
    private static final String COMMA = ",";
    private static final String STRING_YES = "Y";
    private static final String STRING_NO = "N";
    /**
     * These are the tax categories read from EP_TAX: '1' taxable, '2' zero tax, '3' exempt.
     */
    private static final Character TAX = '1';
    private static final Character ZERO_TAX = '2';
    private static final Character TAX_EXEMPTION = '3';
    private static final String TAX_33 = "33";
    private static final String TAX_34 = "34";
    private static final String TAX_35 = "35";
    private static final int RETURN_POSN_COLLECTION = 0;
    private static final int RETURN_POSN_DEPOSIT = 1;
    private static final int RETURN_POSN_NORMAL = 2;
    /**
     * Tax ids in this set make a '+' row a sale, and mark the lines that are listed on C0401
     * files.
     */
    private static final Set<String> TAX35_SET = new HashSet<>();
    /**
     * These sets are static. Each new instance clears them and refills them with its
     * organisation's tax ids.
     */
    private static final Set<String> TAX33_SET = new HashSet<>();
    private static final Set<String> TAX34_SET = new HashSet<>();
    /**
     * Tax ids whose lines are excluded from the details and totals of every allowance file.
     */
    private static final Set<String> TAXINDEXISNULL_SET = new HashSet<>();
    private final Map<String, String> shopIdToTaxRegNoMapping = new HashMap();
    /**
     * Delivery rows are exported only while this is "Y". It starts as "N".
     */
    private String dnBypassinv = "N";
    /**
     * Return rows are exported only while this is "Y". It starts as "N".
     */
    private String rncBypassinv = "N";
    /**
     * Cleared in the finally block of act, so every run starts without entries from an earlier
     * one.
     * This cache is per instance and maps tax id to its normalised category.
     */
    private Map<String, Character> taxIdToTaxCatMapping = new HashMap<>();
    /**
     * The fallback return id used for cancel reasons when a POS, invoice or delivery row has none
     * of its own.
     */
    private String defReasonId = "";
    private String defReasonName = "";

    public TaxdtlExportAction(View compoundView, Block block, String exportType, String exportMethod) {
        super(compoundView, block);

        this.exportType = exportType;
        this.exportMethod = exportMethod;

        // Each call below reads the database or application settings, so constructing the action
        // queries them once.
        postInit();
        getDefaultReturnReason();
        getTax35Set();
    }

    /**
     * Reads up to blockSize Taxdtl rows from the block's last temp file and sorts the qualifying
     * ones into seven flows by source code: POS sales, POS returns, invoices, delivery notes,
     * debit notes, credit notes and returns. It asks once for a folder, then writes one XML file
     * per exported row. Each flow makes two passes over its rows. The first pass gathers ids and
     * loads masters, lines and tax rows in batches. The second builds files from those in-memory
     * lists. Both passes apply the same acceptance test, so a change to one test has to be copied
     * to the other. Otherwise a row is either loaded and never written, or reaches the build pass
     * with no master and is skipped.
     */
    @Override
    public void act(Block block, int blockSize) {
        ObjectInputStream ois = null;
        FileWriter fileWriter = null;
        try {
            ApplicationHome applicationHome = super.getApplicationHome();
            String orgId = applicationHome.getOrgId();
            // The org row is read once per run. It supplies the home currency and, outside POS,
            // the seller details.
            List<Object> epOrgs = LocalPersistence.getResultList(EpOrg.class, "SELECT * FROM EP_ORG WHERE ORG_ID = ?", new Object[]{orgId});
            // The invoice, delivery, debit-note, credit-note and POS-return builders read the
            // seller name, address, phone, fax and e-mail from this field directly. Those files
            // therefore need an EP_ORG row for the session org.
            epOrg = epOrgs != null && !epOrgs.isEmpty() ? (EpOrg) epOrgs.get(0) : null;
            // The home currency is "" when the org row is missing. Every document's currency is
            // compared with it to choose between home and foreign amounts.
            String homeCurrId = epOrgs != null && !epOrgs.isEmpty() ? ((EpOrg) epOrgs.get(0)).getCurrId() : "";

            Object object = null;
            int index = 0;
            try {
                // A failure to open the temp file is only logged. The first readObject then fails
                // on the null stream and ends the loop, so no rows are collected and act returns
                // at the empty check without a dialog.
                ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(block.getLastTempFile())));
            } catch (Throwable throwable) {
                LOG.error("error exporting", throwable);
            }
            List<Taxdtl> posTaxdtls = new ArrayList<>();
            List<Taxdtl> returnPosTaxdtls = new ArrayList<>();
            List<Taxdtl> invTaxdtls = new ArrayList<>();
            List<Taxdtl> dnTaxdtls = new ArrayList<>();
            List<Taxdtl> drnTaxdtls = new ArrayList<>();
            List<Taxdtl> crnTaxdtls = new ArrayList<>();
            List<Taxdtl> rncTaxdtls = new ArrayList<>();
            // index counts successful reads only. The loop ends after blockSize rows, at the first
            // failed read such as end of file, or at a null object.
            while (index < blockSize) {
                try {
                    object = ois.readObject();
                    index++;
                } catch (Throwable throwable) {
                    LOG.error("error reading", throwable);
                    object = null;
                }
                // A null object and a failed read both stop the whole read. Rows after that point
                // in the file are not examined.
                if (object == null) {
                    break;
                }
                else {
                    Taxdtl currTaxdtl = (Taxdtl) object;
                    // App settings are read for the row's source location when it is non-empty,
                    // otherwise for its own location. A row is exported only when that location's
                    // EXPORTMETHOD and EXPORTTYPE both equal this action's values, with null on
                    // either side compared as "". A location with neither setting therefore
                    // matches an action with neither value set. Each row costs two remote setting
                    // lookups before any routing happens.
                    String srcLocExportMethod = BusinessUtility.getAppSetting("TAXDTL", (currTaxdtl.getSrcLocId() != null && !"".equals(currTaxdtl.getSrcLocId())) ? currTaxdtl.getSrcLocId() : currTaxdtl.getLocId(), currTaxdtl.getOrgId(), "EXPORTMETHOD");
                    String srcLocExportType = BusinessUtility.getAppSetting("TAXDTL", (currTaxdtl.getSrcLocId() != null && !"".equals(currTaxdtl.getSrcLocId())) ? currTaxdtl.getSrcLocId() : currTaxdtl.getLocId(), currTaxdtl.getOrgId(), "EXPORTTYPE");
                    if ((srcLocExportMethod == null ? "" : srcLocExportMethod).equals(exportMethod == null ? "" : exportMethod)
                    && (srcLocExportType == null ? "" : srcLocExportType).equals(exportType == null ? "" : exportType)) {
                        // Export type "A" restricts the export to POS rows. Invoice, delivery,
                        // debit, credit and return rows are dropped even when they qualify under
                        // other types.
                        if ("A".equals(exportType)) {
                            String srcLocId = currTaxdtl.getSrcLocId();
                            // Type "A" checks the POSN EINVTW setting for the row's source
                            // location as it stands, without the fallback to the row's own
                            // location used for the export settings. The lookup uses the session
                            // org rather than the row's org.
                            String einvtwPosn = "POSN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("POSN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                            if (currTaxdtl.getSrcCode() != null && "POSN".equals(currTaxdtl.getSrcCode()) && currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwPosn)) {
                                // TAX33 and TAX34 POS rows are treated as returns whatever their
                                // sign. TAX35 rows count as sales only with a '+' sign. Any other
                                // tax id is dropped.
                                if (TAX33_SET.contains(currTaxdtl.getTaxId())
                                        || TAX34_SET.contains(currTaxdtl.getTaxId())) {
                                    returnPosTaxdtls.add(currTaxdtl);
                                }
                                else {
                                    Character taxSign = currTaxdtl.getTaxSign();
                                    String taxId = currTaxdtl.getTaxId();
                                    if (SIGN_ADD.equals(taxSign)
                                            && TAX35_SET.contains(taxId)) {
                                        posTaxdtls.add(currTaxdtl);
                                    }
                                }
                            }
                        }
                        else {
                            // Each EINVTW setting is looked up only for the matching source code,
                            // so a row costs one remote lookup here at most. Every other code is
                            // given "N".
                            String srcLocId = currTaxdtl.getSrcLocId();
                            String einvtwPosn = "POSN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("POSN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                            String einvtwInvn = "INVN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("INVN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                            String einvtwDnn = "DNN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("DNN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                            String einvtwCrnn = "CRNN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("CRNN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                            String einvtwRncn = "RNCN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("RNCN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                            String einvtwDrnn = "DRNN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("DRNN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";

                            // A POS row needs a non-empty tax invoice number and EINVTW "Y" for
                            // its source location before its tax id is examined.
                            if ("POSN".equals(currTaxdtl.getSrcCode()) && currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwPosn)) {
                                if (TAX33_SET.contains(currTaxdtl.getTaxId())
                                        || TAX34_SET.contains(currTaxdtl.getTaxId())) {
                                    returnPosTaxdtls.add(currTaxdtl);
                                }
                                else {
                                    Character taxSign = currTaxdtl.getTaxSign();
                                    String taxId = currTaxdtl.getTaxId();
                                    if (SIGN_ADD.equals(taxSign)
                                            && TAX35_SET.contains(taxId)) {
                                        posTaxdtls.add(currTaxdtl);
                                    }
                                }
                            }
                            else if ("INVN".equals(currTaxdtl.getSrcCode()) && currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwInvn)) {
                                Character taxSign = currTaxdtl.getTaxSign();
                                String taxId = currTaxdtl.getTaxId();
                                // Non-POS flows accept TAX33 and TAX34 rows of either sign, as
                                // well as TAX35 rows with a '+' sign. The invoice, delivery and
                                // debit-note build passes later test again for TAX35 with '+', so
                                // TAX33 and TAX34 rows collected here produce no file in those
                                // three flows. The credit-note and return flows test only the
                                // source code, so every row routed to them is a candidate.
                                if (TAX33_SET.contains(taxId)
                                        || TAX34_SET.contains(taxId)
                                        || (SIGN_ADD.equals(taxSign)
                                        && TAX35_SET.contains(taxId))) {
                                    invTaxdtls.add(currTaxdtl);
                                }
                            }
                            else if ("DNN".equals(currTaxdtl.getSrcCode()) && currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwDnn) && "Y".equals(dnBypassinv)) {
                                Character taxSign = currTaxdtl.getTaxSign();
                                String taxId = currTaxdtl.getTaxId();
                                if (TAX33_SET.contains(taxId)
                                        || TAX34_SET.contains(taxId)
                                        || (SIGN_ADD.equals(taxSign)
                                        && TAX35_SET.contains(taxId))) {
                                    dnTaxdtls.add(currTaxdtl);
                                }
                            }
                            else if ("DRNN".equals(currTaxdtl.getSrcCode()) && currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwDrnn)) {
                                Character taxSign = currTaxdtl.getTaxSign();
                                String taxId = currTaxdtl.getTaxId();
                                if (TAX33_SET.contains(taxId)
                                        || TAX34_SET.contains(taxId)
                                        || (SIGN_ADD.equals(taxSign)
                                        && TAX35_SET.contains(taxId))) {
                                    drnTaxdtls.add(currTaxdtl);
                                }
                            }
                            else if ("CRNN".equals(currTaxdtl.getSrcCode()) && currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwCrnn)) {
                                Character taxSign = currTaxdtl.getTaxSign();
                                String taxId = currTaxdtl.getTaxId();
                                if (TAX33_SET.contains(taxId)
                                        || TAX34_SET.contains(taxId)
                                        || (SIGN_ADD.equals(taxSign)
                                        && TAX35_SET.contains(taxId))) {
                                    crnTaxdtls.add(currTaxdtl);
                                }
                            }
                            else if ("RNCN".equals(currTaxdtl.getSrcCode()) && currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwRncn) && "Y".equals(rncBypassinv)) {
                                Character taxSign = currTaxdtl.getTaxSign();
                                String taxId = currTaxdtl.getTaxId();
                                if (TAX33_SET.contains(taxId)
                                        || TAX34_SET.contains(taxId)
                                        || (SIGN_ADD.equals(taxSign)
                                        && TAX35_SET.contains(taxId))) {
                                    rncTaxdtls.add(currTaxdtl);
                                }
                            }
                        }
                    }
                }
            }
            // Nothing qualified, so no folder dialog or message is shown.
            if (posTaxdtls.isEmpty() && returnPosTaxdtls.isEmpty() && invTaxdtls.isEmpty() && dnTaxdtls.isEmpty() && drnTaxdtls.isEmpty() && crnTaxdtls.isEmpty() && rncTaxdtls.isEmpty()) {
                return;
            }
            // The chooser opens in the working directory and accepts folders only. Files are
            // written straight into the selected folder, with no subfolder created. Cancelling the
            // dialog exports nothing.
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File("."));
            chooser.setDialogTitle("Select folder");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);
            // Every generated file goes into getSelectedFile(). getCurrentDirectory() is printed
            // but not used.
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                System.out.println("getCurrentDirectory(): " + chooser.getCurrentDirectory());
                System.out.println("getSelectedFile() : " + chooser.getSelectedFile());
                // The flows run in a fixed order: POS sales, invoices, delivery notes, debit
                // notes, credit notes, returns, then POS returns. An early return in one flow
                // leaves all later flows unexported.
                if (!posTaxdtls.isEmpty()) {
                    List<Object> srcDocIdMasClause = new ArrayList<>();
                    List<Object> srcDocIdLineClause = new ArrayList<>();
                    List<List<Object>> docMasClauseList = new ArrayList<>();
                    List<List<Object>> docLineClauseList = new ArrayList<>();
                    int docMasClauseCount = 0;
                    int docLineClauseCount = 0;
                    List<Posmas> posmasAll = new ArrayList<>();
                    List<Posline> poslineAll = new ArrayList<>();
                    List<Pospay> pospayAll = new ArrayList<>();
                    // The getters are wrapped so that a row whose properties cannot be read is
                    // logged and skipped, without stopping the batch.
                    for (Taxdtl taxdtl : posTaxdtls) {
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        String cancelSrcDocId;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        // The master batch is flushed at 998 ids, one below the line batch limit,
                        // because a cancelled row adds two ids at once. With 997 ids queued, a
                        // cancelled row brings the batch to 999. With 998 queued, the batch is
                        // flushed first. Either way no IN list passed to pullEntities holds more
                        // than 999 values.
                        if (docMasClauseCount >= 998) {
                            docMasClauseList.add(srcDocIdMasClause);
                            docMasClauseCount = 0;
                            srcDocIdMasClause = new ArrayList<>();
                        }
                        // Line ids arrive one per row, so flushing at 999 keeps every line batch
                        // at or below 999 placeholders. For example, 2500 accepted sales give line
                        // batches of 999, 999 and 502.
                        if (docLineClauseCount >= 999) {
                            docLineClauseList.add(srcDocIdLineClause);
                            docLineClauseCount = 0;
                            srcDocIdLineClause = new ArrayList<>();
                        }
                        // A cancelled sale adds both its own doc id and the cancelling doc id to
                        // the master batch, but adds nothing to the line batch. Lines and payments
                        // are loaded only for rows that will produce a C0401 invoice. The C0501
                        // cancellation file below is built from masters alone. If a cancellation
                        // ever needs line data, this pass has to queue those ids as well.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "POSN".equals(srcCode) && SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                srcDocIdMasClause.add(srcDocId);
                                srcDocIdMasClause.add(cancelSrcDocId);
                                docMasClauseCount += 2;
                            }
                            else {
                                srcDocIdMasClause.add(srcDocId);
                                docMasClauseCount += 1;
                                srcDocIdLineClause.add(srcDocId);
                                docLineClauseCount += 1;
                            }
                        }
                    }
                    // Flushes the last partial batch. Without this, fewer than 998 accepted rows
                    // would load no masters at all.
                    if (docMasClauseCount > 0) {
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = new ArrayList<>();
                    }
                    // Flushes the last partial line batch, which also drives the payment lookup in
                    // this flow.
                    if (docLineClauseCount > 0) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = new ArrayList<>();
                    }
                    if (!docMasClauseList.isEmpty()) {
                        for (List<Object> docClause : docMasClauseList) {
                            List<Posmas> posmases = new ArrayList<>();
                            // POS masters are looked up by DOC_ID with bound placeholders, one "?"
                            // per id in the batch. The other flows join numeric REC_KEYs directly
                            // into the IN list.
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSMAS WHERE DOC_ID IN (" + getPlaceholders(docClause.size()) + ") ORDER BY REC_KEY ASC", docClause.toArray(), Posmas.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    posmases.add((Posmas) entity);
                                }
                            }
                            entities.clear();
                            if (posmases != null && !posmases.isEmpty()) {
                                posmasAll.addAll(posmases);
                            }
                        }
                    }
                    if (!docLineClauseList.isEmpty()) {
                        for (List<Object> docClause : docLineClauseList) {
                            List<Posline> poslines = new ArrayList<>();
                            // Lines and payments are loaded with the same id batch. A sale whose
                            // POSPAY rows are missing is later skipped even when its lines are
                            // present.
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSLINE WHERE DOC_ID IN (" + getPlaceholders(docClause.size()) + ") ORDER BY DOC_ID, LINE_NO ASC", docClause.toArray(), Posline.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    poslines.add((Posline) entity);
                                }
                            }
                            entities.clear();
                            List<Pospay> pospays = new ArrayList<>();
                            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSPAY WHERE DOC_ID IN (" + getPlaceholders(docClause.size()) + ") ORDER BY DOC_ID, LINE_NO ASC", docClause.toArray(), Pospay.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    pospays.add((Pospay) entity);
                                }
                            }
                            entities.clear();
                            if (poslines != null && !poslines.isEmpty()) {
                                poslineAll.addAll(poslines);
                            }
                            if (pospays != null && !pospays.isEmpty()) {
                                pospayAll.addAll(pospays);
                            }
                        }
                    }
                    // Second pass: builds one file per accepted row from the masters, lines and
                    // payments loaded above. No further remote lookups are made for lines here.
                    for (Taxdtl taxdtl : posTaxdtls) {
                        // The formats are kept local to each row because SimpleDateFormat
                        // instances are not thread-safe. yyyyMMdd writes dates such as 20240131,
                        // and HH:mm:ss writes 24-hour times such as 14:05:09.
                        SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        String cancelSrcDocId;
                        Date refDate;
                        Date cancelDocDate;
                        String returnId;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            refDate = taxdtl.getRefDate();
                            cancelDocDate = taxdtl.getCancelSrcDocDate();
                            // A row without its own return id uses defReasonId. The same fallback
                            // is applied in the invoice and delivery flows.
                            returnId = taxdtl.getReturnId() != null && !taxdtl.getReturnId().isEmpty() ? taxdtl.getReturnId() : defReasonId;
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        // This is the first-pass acceptance test plus a non-empty source code. A
                        // row passing only the first test would have been queued for loading but
                        // would produce no file.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && srcCode != null && srcCode.length() != 0 && "POSN".equals(srcCode)
                                && SIGN_ADD.equals(taxSign)
                                && TAX35_SET.contains(taxId)) {
                            // The file name carries the row's tax invoice number. A cancelled row
                            // writes "C0501-3.1-XML-" + taxInvNo + ".XML", and any other row
                            // writes the same pattern with "C0401". An existing file with the same
                            // name in the chosen folder is overwritten.
                            String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + ((cancelFlg != null && cancelFlg.equals(YES)) ? "C0501-3.1-XML" : "C0401-3.1-XML") + "-" + taxInvNo + ".XML";
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                // Finds the sale and cancelling masters among those loaded by
                                // DOC_ID. The scan stops as soon as both are found. If both ids
                                // are equal, only the sale is set and the return-based fallbacks
                                // below use the sale instead.
                                Posmas posmasSale = null;
                                Posmas posmasReturn = null;
                                for (Posmas posmas : posmasAll) {
                                    if (posmas.getDocId().equals(srcDocId)) {
                                        posmasSale = posmas;
                                    }
                                    else if (posmas.getDocId().equals(cancelSrcDocId)) {
                                        posmasReturn = posmas;
                                    }
                                    if (posmasSale != null && posmasReturn != null) {
                                        break;
                                    }
                                }
                                String taxRegNo = "";
                                PosShopMas posShopMas;
                                if (posmasSale != null) {
                                    posShopMas = (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(PosShopMas.class, "SELECT * FROM POS_SHOP_MAS WHERE SHOP_ID = ?", Arrays.asList(new Object[]{posmasSale.getShopId()}));
                                }
                                else {
                                    posShopMas = (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(PosShopMas.class, "SELECT * FROM POS_SHOP_MAS WHERE LOC_ID = ?", Arrays.asList(new Object[]{taxdtl.getLocId()}));
                                }
                                // The seller tax registration number comes from the shop first.
                                // When the shop has none, the org's number is used. In this branch
                                // the org is queried again, and the local epOrg shadows the field.
                                taxRegNo = posShopMas == null ? "" : posShopMas.getTaxRegNo();
                                if (taxRegNo == null || taxRegNo.length() == 0) {
                                    // The local epOrg shadows the field of the same name and is
                                    // used only for the tax registration number.
                                    EpOrg epOrg = (EpOrg) EpbApplicationUtility.getSingleEntityBeanResult(EpOrg.class, "SELECT * FROM EP_ORG WHERE ORG_ID = ?", Arrays.asList(new Object[]{applicationHome.getOrgId()}));
                                    taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();
                                }
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    // The schema location and namespaces are set as plain
                                    // attributes on an element created without a namespace, so
                                    // they are written into the output exactly as given.
                                    Element rootElement = document.createElement("CancelInvoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0501:3.1 C0501.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0501:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    document.appendChild(rootElement);

                                    Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                                    cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    rootElement.appendChild(cancelInvoiceNumberElement);

                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode((refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)) + ""));
                                    rootElement.appendChild(invoiceDateElement);

                                    Element buyerIdElement = document.createElement("BuyerId");
                                    // The buyer id prefers the row's tax reference, which is
                                    // tested trimmed but written untrimmed. Next comes the sale
                                    // master's TaxRefNo when non-empty, and last a fixed ten-digit
                                    // literal.
                                    buyerIdElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : ((posmasSale != null) && (posmasSale.getTaxRefNo() != null) && (posmasSale.getTaxRefNo().length() != 0) ? posmasSale.getTaxRefNo() + "" : EMPTY_TAX_REF)));
                                    rootElement.appendChild(buyerIdElement);

                                    Element sellerIdElement = document.createElement("SellerId");
                                    sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    rootElement.appendChild(sellerIdElement);

                                    Element cancelDateElement = document.createElement("CancelDate");
                                    // CancelDate takes the row's cancel source doc date first,
                                    // then the return master's doc date, then the sale master's
                                    // doc date.
                                    cancelDateElement.appendChild(document.createTextNode((cancelDocDate == null ? (posmasReturn == null ? yyyyMMddSimpleDateFormat.format(posmasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(posmasReturn.getDocDate()) + "") : yyyyMMddSimpleDateFormat.format(cancelDocDate) + "")));
                                    rootElement.appendChild(cancelDateElement);

                                    Element cancelTimeElement = document.createElement("CancelTime");
                                    // CancelTime takes the return master's create time, then the
                                    // sale master's create time, then the current clock time. The
                                    // cancel source doc date plays no part in this element.
                                    cancelTimeElement.appendChild(document.createTextNode((posmasReturn == null ? hhmmssSimpleDateFormat.format((posmasSale == null ? new Date() : posmasSale.getCreateDate())) + "" : hhmmssSimpleDateFormat.format(posmasReturn.getCreateDate()) + "")));
                                    rootElement.appendChild(cancelTimeElement);

                                    Element cancelReasonElement = document.createElement("CancelReason");
                                    // The cancel reason id is the row's return id, which falls
                                    // back to defReasonId. When that is empty, the return master's
                                    // return id is used, then the sale master's.
                                    cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, (returnId != null && returnId.length() != 0) ? returnId : (posmasReturn == null ? posmasSale.getReturnId() : posmasReturn.getReturnId())) + ""));
                                    rootElement.appendChild(cancelReasonElement);
                                    //Transforming DOM to text file
                                    DOMSource source = new DOMSource(document);
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        transformer.transform(source, result);
                                        outputStreamWriter.close();
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                            }
                            else {
                                // With an empty master list the row gets no file. The remaining
                                // rows and the later flows still run.
                                if (posmasAll.isEmpty()) {
                                    continue;
                                }
                                // Picks the master and this sale's own lines and payments out of
                                // the combined lists by doc id. Lines keep the DOC_ID, LINE_NO
                                // order they were loaded in.
                                Posmas posmas = null;
                                List<Posline> poslines = new ArrayList<>();
                                List<Pospay> pospays = new ArrayList<>();
                                for (Posmas currposmas : posmasAll) {
                                    if (currposmas.getDocId().equals(srcDocId)) {
                                        posmas = currposmas;
                                        break;
                                    }
                                }
                                for (Posline currposline : poslineAll) {
                                    if (currposline.getDocId().equals(srcDocId)) {
                                        poslines.add(currposline);
                                    }
                                }
                                for (Pospay currpospay : pospayAll) {
                                    if (currpospay.getDocId().equals(srcDocId)) {
                                        pospays.add(currpospay);
                                    }
                                }
                                // No file is written for a sale that lacks its master, any line,
                                // or any payment row. The sale is skipped silently so that the
                                // other rows still export.
                                if (posmas == null || poslines.isEmpty() || pospays.isEmpty()) {
                                    continue;
                                }
                                PosVipMas posVipMas = null;
                                // The POS seller block reads address, person in charge, phone, fax
                                // and e-mail straight from this shop row. A POS_SHOP_MAS row for
                                // the sale's shop id is therefore required for the file to be
                                // written.
                                PosShopMas posShopMas = (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(PosShopMas.class, "SELECT * FROM POS_SHOP_MAS WHERE SHOP_ID = ?", Arrays.asList(new Object[]{posmas.getShopId()}));
                                String taxRegNo = posShopMas == null ? "" : posShopMas.getTaxRegNo();
                                if (taxRegNo == null || taxRegNo.length() == 0) {
                                    taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                }
                                // Buyer contact details are filled from the VIP record only when
                                // the sale names a VIP. Without one, those elements are written
                                // empty. PersonInCharge carries the VIP id rather than a name.
                                if (posmas.getVipId() != null && posmas.getVipId().length() != 0) {
                                    posVipMas = (PosVipMas) EpbApplicationUtility.getSingleEntityBeanResult(PosVipMas.class, "SELECT * FROM POS_VIP_MAS WHERE VIP_ID = ?", Arrays.asList(new Object[]{posmas.getVipId()}));
                                }
                                try {
                                    // The trans type decides quantity, unit price and amount for
                                    // every line: deposit ('G'), collection ('H'), or an ordinary
                                    // sale.
                                    Character transType = posmas.getTransType();
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    Element rootElement = document.createElement("Invoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0401:3.1 C0401.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0401:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    document.appendChild(rootElement);
                                    Element mainElement = document.createElement("Main");
                                    rootElement.appendChild(mainElement);
                                    Element invoiceNumberElement = document.createElement("InvoiceNumber");
                                    invoiceNumberElement.appendChild(document.createTextNode(taxInvNo + ""));
                                    mainElement.appendChild(invoiceNumberElement);
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode((refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)) + ""));
                                    mainElement.appendChild(invoiceDateElement);
                                    Element invoiceTimeElement = document.createElement("InvoiceTime");
                                    // The invoice time is the master's create time, while the
                                    // invoice date comes from the row's reference date. The two
                                    // may therefore refer to different days.
                                    invoiceTimeElement.appendChild(document.createTextNode((posmas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(posmas.getCreateDate())) + ""));
                                    mainElement.appendChild(invoiceTimeElement);
                                    Element sellerElement = document.createElement("Seller");
                                    mainElement.appendChild(sellerElement);
                                    Element identifierElement = document.createElement("Identifier");
                                    identifierElement.appendChild(document.createTextNode((taxRegNo == null ? "" : taxRegNo)));
                                    sellerElement.appendChild(identifierElement);
                                    Element nameElement = document.createElement("Name");
                                    nameElement.appendChild(document.createTextNode(getShopNameLang(posmas.getShopId()) + ""));
                                    sellerElement.appendChild(nameElement);
                                    Element addressElement = document.createElement("Address");
                                    // Address, person in charge, phone, fax and e-mail come from
                                    // the shop row. Missing values are written as "".
                                    addressElement.appendChild(document.createTextNode(posShopMas.getAddress1() == null ? "" : posShopMas.getAddress1()));
                                    sellerElement.appendChild(addressElement);
                                    Element personInChargeElement = document.createElement("PersonInCharge");
                                    personInChargeElement.appendChild(document.createTextNode(posShopMas.getPic() == null ? "" : posShopMas.getPic()));
                                    sellerElement.appendChild(personInChargeElement);
                                    Element telephoneNumberElement = document.createElement("TelephoneNumber");
                                    // The phone number is cut to its first 15 characters, so a
                                    // 19-character number loses its last four characters.
                                    telephoneNumberElement.appendChild(document.createTextNode(posShopMas.getPhone() == null ? "" : (posShopMas.getPhone().length() > 15 ? posShopMas.getPhone().substring(0, 15) : posShopMas.getPhone())));
                                    sellerElement.appendChild(telephoneNumberElement);
                                    Element facsimileNumberElement = document.createElement("FacsimileNumber");
                                    facsimileNumberElement.appendChild(document.createTextNode(posShopMas.getFax() == null ? "" : posShopMas.getFax()));
                                    sellerElement.appendChild(facsimileNumberElement);
                                    Element emailAddressElement = document.createElement("EmailAddress");
                                    emailAddressElement.appendChild(document.createTextNode(posShopMas.getEmailAddr() == null ? "" : posShopMas.getEmailAddr()));
                                    sellerElement.appendChild(emailAddressElement);
                                    Element customerNumberElement = document.createElement("CustomerNumber");
                                    customerNumberElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(customerNumberElement);
                                    Element roleRemarkElement = document.createElement("RoleRemark");
                                    roleRemarkElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(roleRemarkElement);
                                    Element buyerElement = document.createElement("Buyer");
                                    mainElement.appendChild(buyerElement);
                                    Element bIdentifierElement = document.createElement("Identifier");
                                    // The buyer identifier prefers the row's tax reference, which
                                    // is tested trimmed but written untrimmed. Next comes the
                                    // master's TaxRefNo, and last a fixed ten-digit literal. Here
                                    // an empty TaxRefNo is written as "", while the cancellation
                                    // builder above moves on to the literal.
                                    bIdentifierElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : (posmas.getTaxRefNo() == null ? EMPTY_TAX_REF : posmas.getTaxRefNo() + "")));
                                    buyerElement.appendChild(bIdentifierElement);
                                    Element bNameElement = document.createElement("Name");
                                    // The buyer name follows the same order as the identifier,
                                    // with a fixed placeholder name in place of the literal.
                                    bNameElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : (posmas.getTaxRefNo() == null ? "客户" : posmas.getTaxRefNo() + "")));
                                    buyerElement.appendChild(bNameElement);
                                    Element bAddressElement = document.createElement("Address");
                                    bAddressElement.appendChild(document.createTextNode(posVipMas == null ? "" : (posVipMas.getAddress1() == null ? "" : posVipMas.getAddress1())));
                                    buyerElement.appendChild(bAddressElement);
                                    Element bPersonInChargeElement = document.createElement("PersonInCharge");
                                    bPersonInChargeElement.appendChild(document.createTextNode(posVipMas == null ? "" : (posVipMas.getVipId() == null ? "" : posVipMas.getVipId())));
                                    buyerElement.appendChild(bPersonInChargeElement);
                                    Element bTelephoneNumberElement = document.createElement("TelephoneNumber");
                                    bTelephoneNumberElement.appendChild(document.createTextNode(posVipMas == null ? "" : (posVipMas.getPhone() == null ? "" : posVipMas.getPhone())));
                                    buyerElement.appendChild(bTelephoneNumberElement);
                                    Element bFacsimileNumberElement = document.createElement("FacsimileNumber");
                                    bFacsimileNumberElement.appendChild(document.createTextNode(posVipMas == null ? "" : (posVipMas.getFax() == null ? "" : posVipMas.getFax())));
                                    buyerElement.appendChild(bFacsimileNumberElement);
                                    Element bEmailAddressElement = document.createElement("EmailAddress");
                                    bEmailAddressElement.appendChild(document.createTextNode(posVipMas == null ? "" : (posVipMas.getEmailAddr() == null ? "" : posVipMas.getEmailAddr())));
                                    buyerElement.appendChild(bEmailAddressElement);
                                    Element bCustomerNumberElement = document.createElement("CustomerNumber");
                                    bCustomerNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bCustomerNumberElement);
                                    Element bRoleRemarkElement = document.createElement("RoleRemark");
                                    bRoleRemarkElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bRoleRemarkElement);
                                    Element buyerRemarkElement = document.createElement("BuyerRemark");
                                    // BuyerRemark and CustomsClearanceMark are always "1",
                                    // InvoiceType is always "07", and GroupMark is always "*" in
                                    // this builder. The same constants are repeated in the other
                                    // C0401 builders.
                                    buyerRemarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(buyerRemarkElement);
                                    Element mainRemarkElement = document.createElement("MainRemark");
                                    // MainRemark is derived only from the payments of this sale,
                                    // which are filtered by doc id above.
                                    mainRemarkElement.appendChild(document.createTextNode(getPayRefLast4Digit(pospays) + ""));
                                    mainElement.appendChild(mainRemarkElement);
                                    Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                    Element categoryElement = document.createElement("Category");
                                    categoryElement.appendChild(document.createTextNode(""));
                                    mainElement.appendChild(categoryElement);
                                    Element relateNumberElement = document.createElement("RelateNumber");
                                    relateNumberElement.appendChild(document.createTextNode(""));
                                    mainElement.appendChild(relateNumberElement);
                                    Element invoiceTypeElement = document.createElement("InvoiceType");
                                    // InvoiceType is written as "07" for every C0401 file produced
                                    // by this class.
                                    invoiceTypeElement.appendChild(document.createTextNode("07"));
                                    mainElement.appendChild(invoiceTypeElement);
                                    Element groupMarkElement = document.createElement("GroupMark");
                                    groupMarkElement.appendChild(document.createTextNode("*"));
                                    mainElement.appendChild(groupMarkElement);
                                    Element donateMarkElement = document.createElement("DonateMark");
                                    // DonateMark is "1" exactly when EinvCode3 is non-empty.
                                    // NPOBAN below is emitted under the same condition, so the two
                                    // stay consistent.
                                    donateMarkElement.appendChild(((posmas.getEinvCode3() != null) && (posmas.getEinvCode3().length() != 0)) ? document.createTextNode("1") : document.createTextNode("0"));
                                    mainElement.appendChild(donateMarkElement);
                                    // The carrier elements are written only when EinvCode1 is
                                    // non-empty. CarrierId1 and CarrierId2 both carry EinvCode1,
                                    // and CarrierType carries EinvType.
                                    if (posmas.getEinvCode1() != null && posmas.getEinvCode1().length() != 0) {
                                        Element carrierTypeElement = document.createElement("CarrierType");
                                        // The inner EinvCode1 test always holds inside this block,
                                        // so CarrierType is EinvType, or "" when EinvType is null.
                                        carrierTypeElement.appendChild(document.createTextNode(posmas.getEinvCode1() != null && posmas.getEinvCode1().length() != 0 ? (posmas.getEinvType() == null ? "" : posmas.getEinvType()) : ""));
                                        mainElement.appendChild(carrierTypeElement);
                                        Element carrierId1Element = document.createElement("CarrierId1");
                                        carrierId1Element.appendChild(document.createTextNode(posmas.getEinvCode1() == null ? "" : posmas.getEinvCode1()));
                                        mainElement.appendChild(carrierId1Element);
                                        Element carrierId2Element = document.createElement("CarrierId2");
                                        carrierId2Element.appendChild(document.createTextNode(posmas.getEinvCode1() == null ? "" : posmas.getEinvCode1()));
                                        mainElement.appendChild(carrierId2Element);
                                    }
                                    Element printMarkElement = document.createElement("PrintMark");
                                    printMarkElement.appendChild(document.createTextNode(posmas.getPrintmarkFlg() + ""));
                                    mainElement.appendChild(printMarkElement);
                                    if (posmas.getEinvCode3() != null && posmas.getEinvCode3().length() != 0) {
                                        Element NPOBANElement = document.createElement("NPOBAN");
                                        NPOBANElement.appendChild(document.createTextNode(posmas.getEinvCode3() != null && posmas.getEinvCode3().length() != 0 ? (posmas.getEinvCode3() == null ? "" : posmas.getEinvCode3()) : ""));
                                        mainElement.appendChild(NPOBANElement);
                                    }
                                    Element randomNumberElement = document.createElement("RandomNumber");
                                    // RandomNumber comes from the POS master here. The other C0401
                                    // builders take it from the document's first tax row.
                                    randomNumberElement.appendChild(document.createTextNode(posmas.getQrRandom() == null ? "" : posmas.getQrRandom()));
                                    mainElement.appendChild(randomNumberElement);
                                    Element detailElement = document.createElement("Details");
                                    rootElement.appendChild(detailElement);
                                    for (Posline posline : poslines) {
                                        // Only TAX35 lines appear in Details. The totals below
                                        // filter the same lines again with the same test, so the
                                        // detail rows and the Amount block always cover the same
                                        // set.
                                        if (!TAX35_SET.contains(posline.getTaxId())) {
                                            continue;
                                        }
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        Element descriptionElement = document.createElement("Description");
                                        descriptionElement.appendChild(document.createTextNode((posline.getStkId() == null ? "" : posline.getStkId()) + (posline.getName() == null ? "" : posline.getName())));
                                        productItemElement.appendChild(descriptionElement);
                                        Element quantityElement = document.createElement("Quantity");
                                        // Deposit ('G') and collection ('H') sales report a
                                        // quantity of 1 per line. Their unit price and amount
                                        // below both equal the line's money value, so quantity
                                        // times price still matches the amount.
                                        if (DEPOSIT.equals(transType) || COLLECTION.equals(transType)) {
                                            quantityElement.appendChild(document.createTextNode("1"));
                                        }
                                        else {
                                            // The shared quantity format may insert grouping
                                            // commas, which are stripped here so that "1,234.5" is
                                            // written as "1234.5".
                                            quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(posline.getStkQty()).replaceAll(",", "") + ""));
                                        }
                                        productItemElement.appendChild(quantityElement);
                                        Element unitElement = document.createElement("Unit");
                                        unitElement.appendChild(document.createTextNode(posline.getUomId() == null ? "" : posline.getUomId()));
                                        productItemElement.appendChild(unitElement);
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        if (DEPOSIT.equals(transType)) {
                                            // A deposit line is priced at its deposit amount,
                                            // rounded HALF_UP to whole units, so 99.50 becomes
                                            // 100.
                                            unitPriceElement.appendChild(document.createTextNode((posline.getDeposit() == null ? "" : (posline.getDeposit().setScale(0, RoundingMode.HALF_UP))) + ""));
                                        }
                                        else if (COLLECTION.equals(transType)) {
                                            // A collection line is priced at net plus tax, with
                                            // each missing value taken as 0, then rounded to whole
                                            // units. For example, 100.40 + 5.02 = 105.42 is
                                            // written as 105.
                                            unitPriceElement.appendChild(document.createTextNode((((posline.getLineTotalNet() == null ? BigDecimal.ZERO : posline.getLineTotalNet()).add(posline.getLineTax() == null ? BigDecimal.ZERO : posline.getLineTax())).setScale(0, RoundingMode.HALF_UP)) + ""));
                                        }
                                        else {
                                            // An ordinary sale writes the net price rounded
                                            // HALF_UP to whole units, so 99.5 becomes 100 and
                                            // 99.49 becomes 99. A missing price is written as "".
                                            unitPriceElement.appendChild(document.createTextNode((posline.getNetPrice() == null ? "" : (posline.getNetPrice().setScale(0, RoundingMode.HALF_UP))) + ""));
                                        }
                                        productItemElement.appendChild(unitPriceElement);
                                        Element amountElement = document.createElement("Amount");
                                        if (DEPOSIT.equals(transType)) {
                                            amountElement.appendChild(document.createTextNode((posline.getDeposit() == null ? "" : (posline.getDeposit().setScale(0, RoundingMode.HALF_UP))) + ""));
                                        }
                                        else if (COLLECTION.equals(transType)) {
                                            amountElement.appendChild(document.createTextNode((((posline.getLineTotalNet() == null ? BigDecimal.ZERO : posline.getLineTotalNet()).add(posline.getLineTax() == null ? BigDecimal.ZERO : posline.getLineTax())).setScale(0, RoundingMode.HALF_UP)) + ""));
                                        }
                                        else {
                                            // Line Amount is the after-discount total rounded to
                                            // whole units, not unit price times quantity. The two
                                            // can differ by the rounding of each.
                                            amountElement.appendChild(document.createTextNode((posline.getLineTotalAftdisc() == null ? "" : (posline.getLineTotalAftdisc().setScale(0, RoundingMode.HALF_UP))) + ""));
                                        }
                                        productItemElement.appendChild(amountElement);
                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        // The sequence number is the line number as an integer, so
                                        // 3.0 is written as "3" with no padding, unlike the
                                        // allowance builders.
                                        sequenceNumberElement.appendChild(document.createTextNode((posline.getLineNo() == null ? "" : posline.getLineNo().intValue() + "")));
                                        productItemElement.appendChild(sequenceNumberElement);
                                        Element rnElement = document.createElement("RelateNumber");
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);
                                    }

                                    // Applies the same TAX35 filter as the detail loop, so the
                                    // totals use exactly the lines shown in Details.
                                    List<Object> lines = new ArrayList<>();
                                    for (Posline line : poslines) {
                                        if (!TAX35_SET.contains(line.getTaxId())) {
                                            continue;
                                        }
                                        lines.add(line);
                                    }
                                    // All three sales figures are rounded HALF_UP to whole units
                                    // before they are summed. getTotalSalesAmount also receives
                                    // the buyer's tax reference.
                                    BigDecimal salesAmount = getTotalSalesAmount(true, "POSN", orgId, taxdtl.getTaxRef(), "", lines).setScale(0, RoundingMode.HALF_UP);
                                    BigDecimal freeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "POSN", orgId, "", lines).setScale(0, RoundingMode.HALF_UP);
                                    BigDecimal zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "POSN", orgId, "", lines).setScale(0, RoundingMode.HALF_UP);
                                    // Tax is reported only when the buyer has a tax reference,
                                    // otherwise 0. The three sales figures above are rounded to
                                    // whole units, but this value is written without that
                                    // setScale(0) and keeps the scale getTotalTax returns.
                                    BigDecimal taxAmount = cancelFlg != null && cancelFlg.equals(YES)
                                                                ? getTotalTax(true, "POSN", orgId, "", lines)
                                                                : (taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)
                                                                    ? getTotalTax(true, "POSN", orgId, "", lines)
                                                                    : ZERO;
                                    // TotalAmount is the plain sum of the four figures, for
                                    // example 1000 + 0 + 0 + 50 = 1050. Changing the rounding of
                                    // any single figure changes the total.
                                    BigDecimal totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);

                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);

                                    Element salesAmountElement = document.createElement("SalesAmount");
                                    salesAmountElement.appendChild(document.createTextNode(salesAmount + ""));
                                    amountElement.appendChild(salesAmountElement);

                                    Element freeTaxSalesAmountElement = document.createElement("FreeTaxSalesAmount");
                                    freeTaxSalesAmountElement.appendChild(document.createTextNode(freeTaxSalesAmount + ""));
                                    amountElement.appendChild(freeTaxSalesAmountElement);

                                    Element zeroTaxSalesAmountElement = document.createElement("ZeroTaxSalesAmount");
                                    zeroTaxSalesAmountElement.appendChild(document.createTextNode(zeroTaxSalesAmount + ""));
                                    amountElement.appendChild(zeroTaxSalesAmountElement);

                                    Element taxTypeElement = document.createElement("TaxType");
                                    // A mixed-tax row (MixFlg 'Y') gets the fixed TaxType "9" and
                                    // TaxRate "0.05", whatever the document's own tax id or rate.
                                    // Other rows take TaxType from getTaxCat for the row's tax id
                                    // and TaxRate from the master.
                                    if (YES.equals(taxdtl.getMixFlg())) {
                                        taxTypeElement.appendChild(document.createTextNode("9"));
                                    }
                                    else {
                                        taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", taxdtl.getTaxId()) + ""));
                                    }
                                    amountElement.appendChild(taxTypeElement);

                                    // TaxRate follows the same mixed-flag rule as TaxType.
                                    Element taxRateElement = document.createElement("TaxRate");
                                    if (YES.equals(taxdtl.getMixFlg())) {
                                        taxRateElement.appendChild(document.createTextNode("0.05"));
                                    }
                                    else {
                                        // The master stores the rate as a percentage, and it is
                                        // written as a fraction with two decimals and HALF_UP
                                        // rounding. 5 becomes 0.05, and 5.5 becomes 0.06 because
                                        // 0.055 rounds up.
                                        taxRateElement.appendChild(document.createTextNode((posmas.getTaxRate() == null ? "" : (posmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP))) + ""));
                                    }
                                    amountElement.appendChild(taxRateElement);

                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount + ""));
                                    amountElement.appendChild(taxAmountElement);

                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount + ""));
                                    amountElement.appendChild(totalAmountElement);

                                    DOMSource source = new DOMSource(document);
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        transformer.transform(source, result);
                                        // The writer and stream are closed after a successful
                                        // transform. When an exception occurs, the finally block
                                        // still closes the stream.
                                        if (outputStreamWriter != null) {
                                            outputStreamWriter.close();
                                        }
                                        if (fileOutputStream != null) {
                                            fileOutputStream.close();
                                        }
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                }
                                catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                            }
                        }
                    }
                }
                // Invoice flow. This flow has the same two-pass structure as the POS flow, but
                // batches source REC_KEYs joined into comma-separated strings. It also loads
                // INVTAX rows alongside the masters.
                if (!invTaxdtls.isEmpty()) {
                    String srcDocIdMasClause = "";
                    String srcDocIdLineClause = "";
                    List<String> docMasClauseList = new ArrayList<>();
                    List<String> docLineClauseList = new ArrayList<>();
                    int docMasClauseCount = 0;
                    int docLineClauseCount = 0;

                    List<Invmas> invmasAll = new ArrayList<>();
                    List<Invline> invlineAll = new ArrayList<>();
                    List<Invtax> invtaxAll = new ArrayList<>();
                    // The first pass collects source and cancel REC_KEYs for accepted invoice
                    // rows.
                    for (Taxdtl taxdtl : invTaxdtls) {
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        String cancelSrcDocId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        // This uses the same 998/999 limits as the POS flow, with the ids joined
                        // into a string rather than bound.
                        if (docMasClauseCount >= 998) {
                            docMasClauseList.add(srcDocIdMasClause);
                            docMasClauseCount = 0;
                            srcDocIdMasClause = "";
                        }
                        if (docLineClauseCount >= 999) {
                            docLineClauseList.add(srcDocIdLineClause);
                            docLineClauseCount = 0;
                            srcDocIdLineClause = "";
                        }
                        // Acceptance test for the invoice flow. The build pass below repeats it
                        // exactly.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "INVN".equals(srcCode) &&
                                SIGN_ADD.equals(taxSign)
                                && TAX35_SET.contains(taxId)) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                // The ids are joined as "101,102,103". A cancelled row appends its
                                // source and cancel keys together.
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                                docMasClauseCount += 2;
                            }
                            else {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                                docMasClauseCount += 1;
                                srcDocIdLineClause = (srcDocIdLineClause != null && srcDocIdLineClause.length() != 0) ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                                docLineClauseCount += 1;
                            }
                        }
                    }
                    if (docMasClauseCount > 0) {
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = "";
                    }
                    if (docLineClauseCount > 0) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = "";
                    }
                    // Each master batch also loads the INVTAX rows of those masters. Tax rows for
                    // cancelling documents are loaded even though no invoice file uses them.
                    if (!docMasClauseList.isEmpty()) {
                        for (String docClause : docMasClauseList) {
                            List<Invmas> invmases = new ArrayList<>();
                            // The keys are placed literally inside IN (...), and the empty
                            // parameter array matches the absence of placeholders.
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Invmas.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    invmases.add((Invmas) entity);
                                }
                            }
                            entities.clear();
                            if (invmases != null && !invmases.isEmpty()) {
                                invmasAll.addAll(invmases);
                            }
                            List<Invtax> invtaxs = new ArrayList<>();
                            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Invtax.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    invtaxs.add((Invtax) entity);
                                }
                            }
                            entities.clear();
                            if (invtaxs != null && !invtaxs.isEmpty()) {
                                invtaxAll.addAll(invtaxs);
                            }
                        }
                    }
                    if (!docLineClauseList.isEmpty()) {
                        for (String docClause : docLineClauseList) {
                            List<Invline> invlines = new ArrayList<>();
                            // Lines are loaded only for non-cancelled rows, in master-key and
                            // line-number order.
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Invline.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    invlines.add((Invline) entity);
                                }
                            }
                            entities.clear();
                            entities.clear();
                            if (invlines != null && !invlines.isEmpty()) {
                                invlineAll.addAll(invlines);
                            }
                        }
                    }
                    // The build pass produces one C0501 or C0401 file per accepted invoice row.
                    for (Taxdtl taxdtl : invTaxdtls) {
                        SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        Date refDate;
                        Date cancelDocDate;
                        String returnId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        String cancelSrcDocId;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            refDate = taxdtl.getRefDate();
                            cancelDocDate = taxdtl.getCancelSrcDocDate();
                            returnId = taxdtl.getReturnId() != null && !taxdtl.getReturnId().isEmpty() ? taxdtl.getReturnId() : defReasonId;
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        // This must match the first-pass test so that every row built here had its
                        // master and lines loaded.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "INVN".equals(srcCode) &&
                                SIGN_ADD.equals(taxSign)
                                && TAX35_SET.contains(taxId)) {
                            // Uses the same file-name rule as the POS flow. The cancel flag
                            // chooses between the C0501 and C0401 prefixes.
                            String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + ((cancelFlg != null && cancelFlg.equals(YES)) ? "C0501-3.1-XML" : "C0401-3.1-XML") + "-" + taxInvNo + ".XML";
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                Invmas invmasSale = null;
                                Invmas invmasReturn = null;
                                // Finds the sale and cancelling invoice masters by comparing the
                                // string forms of their REC_KEYs with the row's keys.
                                for (Invmas invmas : invmasAll) {
                                    if (srcRecKey.equals(invmas.getRecKey() + "")) {
                                        invmasSale = invmas;
                                    }
                                    else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(invmas.getRecKey() + "")) {
                                        invmasReturn = invmas;
                                    }
                                    if (invmasSale != null && invmasReturn != null) {
                                        break;
                                    }
                                }
                                // Invoice cancellations take the seller id from the org only.
                                // There is no shop lookup as in POS.
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    Element rootElement = document.createElement("CancelInvoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0501:3.1 C0501.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0501:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    document.appendChild(rootElement);

                                    Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                                    cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    rootElement.appendChild(cancelInvoiceNumberElement);

                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)));
                                    rootElement.appendChild(invoiceDateElement);

                                    Element buyerIdElement = document.createElement("BuyerId");
                                    // The buyer id is the row's tax reference, or the fixed
                                    // literal when it is blank. Unlike POS, there is no fallback
                                    // to a master field.
                                    buyerIdElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : EMPTY_TAX_REF));
                                    rootElement.appendChild(buyerIdElement);

                                    Element sellerIdElement = document.createElement("SellerId");
                                    sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    rootElement.appendChild(sellerIdElement);

                                    Element cancelDateElement = document.createElement("CancelDate");
                                    // CancelDate takes the row's cancel source doc date, then the
                                    // cancelling invoice's doc date, then the sale invoice's doc
                                    // date.
                                    cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (invmasReturn == null ? yyyyMMddSimpleDateFormat.format(invmasSale.getDocDate()) : yyyyMMddSimpleDateFormat.format(invmasReturn.getDocDate())) : yyyyMMddSimpleDateFormat.format(cancelDocDate)));
                                    rootElement.appendChild(cancelDateElement);

                                    Element cancelTimeElement = document.createElement("CancelTime");
                                    // CancelTime takes the cancelling invoice's create time, then
                                    // the sale invoice's, then the current time.
                                    cancelTimeElement.appendChild(document.createTextNode(invmasReturn == null ? hhmmssSimpleDateFormat.format((invmasSale == null ? new Date() : invmasSale.getCreateDate())) : hhmmssSimpleDateFormat.format(invmasReturn.getCreateDate())));
                                    rootElement.appendChild(cancelTimeElement);

                                    Element cancelReasonElement = document.createElement("CancelReason");
                                    // The cancel reason uses the row's return id or defReasonId.
                                    // It does not fall back to the invoice masters.
                                    cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId)));
                                    rootElement.appendChild(cancelReasonElement);

                                    DOMSource source = new DOMSource(document);
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        transformer.transform(source, result);
                                        outputStreamWriter.close();
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                            }
                            else {
                                // With an empty invoice master list the row gets no file. Later
                                // rows and later flows still run.
                                if (invmasAll.isEmpty()) {
                                    continue;
                                }
                                Invmas invmas = null;
                                List<Invline> invlines = new ArrayList<>();
                                Invtax invtax = null;
                                for (Invmas currInvmas : invmasAll) {
                                    if (srcRecKey.equals(currInvmas.getRecKey() + "")) {
                                        invmas = currInvmas;
                                        break;
                                    }
                                }
                                for (Invline currInvline : invlineAll) {
                                    if (srcRecKey.equals(currInvline.getMasRecKey() + "")) {
                                        invlines.add(currInvline);
                                    }
                                }
                                // Uses the first INVTAX row of this invoice in REC_KEY order. It
                                // supplies RandomNumber and the fallback buyer name. Any later tax
                                // rows for the same invoice are ignored.
                                for (Invtax currInvtax : invtaxAll) {
                                    if (srcRecKey.equals(currInvtax.getMasRecKey() + "")) {
                                        invtax = currInvtax;
                                        break;
                                    }
                                }
                                // The seller id for invoices always comes from the org, whatever
                                // the location.
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                // An invoice with no loaded master or no lines produces no file
                                // and is skipped.
                                if (invmas == null || invlines.isEmpty()) {
                                    continue;
                                }
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    Element rootElement = document.createElement("Invoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0401:3.1 C0401.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0401:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    document.appendChild(rootElement);
                                    Element mainElement = document.createElement("Main");
                                    rootElement.appendChild(mainElement);
                                    Element invoiceNumberElement = document.createElement("InvoiceNumber");
                                    invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    mainElement.appendChild(invoiceNumberElement);
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)));
                                    mainElement.appendChild(invoiceDateElement);
                                    Element invoiceTimeElement = document.createElement("InvoiceTime");
                                    invoiceTimeElement.appendChild(document.createTextNode(invmas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(invmas.getCreateDate())));
                                    mainElement.appendChild(invoiceTimeElement);
                                    Element sellerElement = document.createElement("Seller");
                                    mainElement.appendChild(sellerElement);
                                    Element identifierElement = document.createElement("Identifier");
                                    identifierElement.appendChild(document.createTextNode((taxRegNo == null ? "" : taxRegNo)));
                                    sellerElement.appendChild(identifierElement);
                                    Element nameElement = document.createElement("Name");
                                    // The seller name, address, phone, fax and e-mail come from
                                    // the org loaded at the start of act.
                                    nameElement.appendChild(document.createTextNode(this.epOrg.getName() == null ? "" : this.epOrg.getName()));
                                    sellerElement.appendChild(nameElement);
                                    Element addressElement = document.createElement("Address");
                                    addressElement.appendChild(document.createTextNode(this.epOrg.getAddress1() == null ? "" : this.epOrg.getAddress1()));
                                    sellerElement.appendChild(addressElement);
                                    Element personInChargeElement = document.createElement("PersonInCharge");
                                    personInChargeElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(personInChargeElement);
                                    Element telephoneNumberElement = document.createElement("TelephoneNumber");
                                    telephoneNumberElement.appendChild(document.createTextNode(this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 15 ? this.epOrg.getPhone().substring(0, 15) : this.epOrg.getPhone())));
                                    sellerElement.appendChild(telephoneNumberElement);
                                    Element facsimileNumberElement = document.createElement("FacsimileNumber");
                                    facsimileNumberElement.appendChild(document.createTextNode(this.epOrg.getFax() == null ? "" : this.epOrg.getFax()));
                                    sellerElement.appendChild(facsimileNumberElement);
                                    Element emailAddressElement = document.createElement("EmailAddress");
                                    emailAddressElement.appendChild(document.createTextNode(this.epOrg.getEmailAddr() == null ? "" : this.epOrg.getEmailAddr()));
                                    sellerElement.appendChild(emailAddressElement);
                                    Element customerNumberElement = document.createElement("CustomerNumber");
                                    customerNumberElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(customerNumberElement);
                                    Element roleRemarkElement = document.createElement("RoleRemark");
                                    roleRemarkElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(roleRemarkElement);
                                    Element buyerElement = document.createElement("Buyer");
                                    mainElement.appendChild(buyerElement);
                                    Element bIdentifierElement = document.createElement("Identifier");
                                    bIdentifierElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : EMPTY_TAX_REF));
                                    buyerElement.appendChild(bIdentifierElement);
                                    Element bNameElement = document.createElement("Name");
                                    if (((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0))) {
                                        // With a buyer tax reference, the name is the master's
                                        // AddrName when non-empty, otherwise the first tax row's
                                        // AccName, otherwise "". Without a tax reference, a fixed
                                        // placeholder name is written.
                                        bNameElement.appendChild(document.createTextNode(invmas.getAddrName() != null && invmas.getAddrName().length() != 0 ? invmas.getAddrName() : (invtax == null ? (invmas.getAddrName() == null ? "" : invmas.getAddrName()) : (invtax.getAccName() == null ? "" : invtax.getAccName()))));
                                    }
                                    else {
                                        bNameElement.appendChild(document.createTextNode("客户"));
                                    }
                                    buyerElement.appendChild(bNameElement);
                                    Element bAddressElement = document.createElement("Address");
                                    bAddressElement.appendChild(document.createTextNode((invmas.getAddress1() == null ? "" : invmas.getAddress1())));
                                    buyerElement.appendChild(bAddressElement);
                                    Element bPersonInChargeElement = document.createElement("PersonInCharge");
                                    bPersonInChargeElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bPersonInChargeElement);
                                    Element bTelephoneNumberElement = document.createElement("TelephoneNumber");
                                    bTelephoneNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bTelephoneNumberElement);
                                    Element bFacsimileNumberElement = document.createElement("FacsimileNumber");
                                    bFacsimileNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bFacsimileNumberElement);
                                    Element bEmailAddressElement = document.createElement("EmailAddress");
                                    bEmailAddressElement.appendChild(document.createTextNode((invmas.getEmailAddr() == null ? "" : invmas.getEmailAddr())));
                                    buyerElement.appendChild(bEmailAddressElement);
                                    Element bCustomerNumberElement = document.createElement("CustomerNumber");
                                    bCustomerNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bCustomerNumberElement);
                                    Element bRoleRemarkElement = document.createElement("RoleRemark");
                                    bRoleRemarkElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bRoleRemarkElement);
                                    Element buyerRemarkElement = document.createElement("BuyerRemark");
                                    buyerRemarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(buyerRemarkElement);
                                    Element mainRemarkElement = document.createElement("MainRemark");
                                    // For invoices, MainRemark carries the customer reference
                                    // instead of payment data.
                                    mainRemarkElement.appendChild(document.createTextNode(invmas.getCustRef() == null ? "" : invmas.getCustRef()));
                                    mainElement.appendChild(mainRemarkElement);
                                    Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                    Element categoryElement = document.createElement("Category");
                                    categoryElement.appendChild(document.createTextNode(""));
                                    mainElement.appendChild(categoryElement);
                                    Element relateNumberElement = document.createElement("RelateNumber");
                                    relateNumberElement.appendChild(document.createTextNode(""));
                                    mainElement.appendChild(relateNumberElement);
                                    Element invoiceTypeElement = document.createElement("InvoiceType");
                                    invoiceTypeElement.appendChild(document.createTextNode("07"));
                                    mainElement.appendChild(invoiceTypeElement);
                                    Element groupMarkElement = document.createElement("GroupMark");
                                    groupMarkElement.appendChild(document.createTextNode("*"));
                                    mainElement.appendChild(groupMarkElement);
                                    Element donateMarkElement = document.createElement("DonateMark");
                                    // DonateMark is "1" exactly when EinvCode3 is non-empty, as in
                                    // the POS builder.
                                    donateMarkElement.appendChild(((invmas.getEinvCode3() != null) && (invmas.getEinvCode3().length() != 0)) ? document.createTextNode("1") : document.createTextNode("0"));
                                    mainElement.appendChild(donateMarkElement);
                                    // The carrier block is written only when EinvCode1 is
                                    // non-empty. Both carrier ids repeat EinvCode1.
                                    if (invmas.getEinvCode1() != null && invmas.getEinvCode1().length() != 0) {
                                        Element carrierTypeElement = document.createElement("CarrierType");
                                        carrierTypeElement.appendChild(document.createTextNode(invmas.getEinvCode1() != null && invmas.getEinvCode1().length() != 0 ? (invmas.getEinvType() == null ? "" : invmas.getEinvType()) : ""));
                                        mainElement.appendChild(carrierTypeElement);
                                        Element carrierId1Element = document.createElement("CarrierId1");
                                        carrierId1Element.appendChild(document.createTextNode(invmas.getEinvCode1() == null ? "" : invmas.getEinvCode1()));
                                        mainElement.appendChild(carrierId1Element);
                                        Element carrierId2Element = document.createElement("CarrierId2");
                                        carrierId2Element.appendChild(document.createTextNode(invmas.getEinvCode1() == null ? "" : invmas.getEinvCode1()));
                                        mainElement.appendChild(carrierId2Element);
                                    }
                                    Element printMarkElement = document.createElement("PrintMark");
                                    // Outside POS, PrintMark is "N" when a carrier type or
                                    // EinvCode3 is present, and "Y" otherwise. The POS builder
                                    // instead copies the master's print-mark flag.
                                    if ((invmas.getEinvType() != null && invmas.getEinvType().length() != 0) || (invmas.getEinvCode3() != null && invmas.getEinvCode3().length() != 0)) {
                                        printMarkElement.appendChild(document.createTextNode("N"));
                                    }
                                    else {
                                        printMarkElement.appendChild(document.createTextNode("Y"));
                                    }
                                    mainElement.appendChild(printMarkElement);
                                    if (invmas.getEinvCode3() != null && invmas.getEinvCode3().length() != 0) {
                                        Element NPOBANElement = document.createElement("NPOBAN");
                                        NPOBANElement.appendChild(document.createTextNode(invmas.getEinvCode3() != null && invmas.getEinvCode3().length() != 0 ? (invmas.getEinvCode3() == null ? "" : invmas.getEinvCode3()) : ""));
                                        mainElement.appendChild(NPOBANElement);
                                    }
                                    Element randomNumberElement = document.createElement("RandomNumber");
                                    // RandomNumber comes from the first INVTAX row of the invoice,
                                    // or "" when the invoice has none.
                                    randomNumberElement.appendChild(document.createTextNode((invtax == null ? "" : (invtax.getQrRandom() == null ? "" : invtax.getQrRandom()))));
                                    mainElement.appendChild(randomNumberElement);
                                    Element detailElement = document.createElement("Details");
                                    rootElement.appendChild(detailElement);
                                    // Detail rows are limited to lines whose effective tax id, the
                                    // line's own or the master's when blank, is in TAX35_SET.
                                    for (Invline invline : invlines) {
                                        // A line with no tax id inherits the master's tax id
                                        // before the TAX35 test. The totals filter below uses the
                                        // same fallback, so details and totals agree.
                                        if (!(TAX35_SET.contains(invline.getTaxId() != null && !"".equals(invline.getTaxId()) ? invline.getTaxId() : invmas.getTaxId()))) {
                                            continue;
                                        }
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        Element descriptionElement = document.createElement("Description");
                                        descriptionElement.appendChild(document.createTextNode((invline.getStkId() == null ? "" : invline.getStkId()) + (invline.getName() == null ? "" : invline.getName())));
                                        productItemElement.appendChild(descriptionElement);
                                        Element quantityElement = document.createElement("Quantity");
                                        // Commas from the shared quantity format are removed, as
                                        // in the POS builder.
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(invline.getStkQty()).replaceAll(",", "")));
                                        productItemElement.appendChild(quantityElement);
                                        Element unitElement = document.createElement("Unit");
                                        unitElement.appendChild(document.createTextNode((invline.getUomId() == null ? "" : invline.getUomId())));
                                        productItemElement.appendChild(unitElement);
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        // Invoice unit prices keep three decimals with HALF_UP
                                        // rounding, so 10.12345 becomes 10.123, while Amount is
                                        // rounded to whole units. The POS builder rounds both to
                                        // whole units.
                                        unitPriceElement.appendChild(document.createTextNode(invline.getNetPrice() == null ? null : invline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(unitPriceElement);
                                        Element amountElement = document.createElement("Amount");
                                        // Line Amount is the after-discount total rounded HALF_UP
                                        // to whole units.
                                        amountElement.appendChild(document.createTextNode(invline.getLineTotalAftdisc() == null ? null : invline.getLineTotalAftdisc().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(amountElement);
                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        sequenceNumberElement.appendChild(document.createTextNode((invline.getLineNo() == null ? null : invline.getLineNo().intValue() + "")));
                                        productItemElement.appendChild(sequenceNumberElement);
                                        Element rnElement = document.createElement("RelateNumber");
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);
                                    }

                                    // Builds the same TAX35 line set as the detail loop, so the
                                    // totals match the listed items.
                                    List<Object> lines = new ArrayList<>();
                                    for (Invline line : invlines) {
                                        if (!TAX35_SET.contains(line.getTaxId() != null && !"".equals(line.getTaxId()) ? line.getTaxId() : invmas.getTaxId())) {
                                            continue;
                                        }
                                        lines.add(line);
                                    }
                                    BigDecimal originalCurrencyAmount = ZERO;
                                    BigDecimal salesAmount;
                                    BigDecimal freeTaxSalesAmount;
                                    BigDecimal zeroTaxSalesAmount;
                                    BigDecimal taxAmount;
                                    BigDecimal totalAmount;
                                    // The invoice's currency is compared with the home currency
                                    // read from EP_ORG at the start of act. That comparison
                                    // chooses the home-only path or the path that also reports
                                    // original-currency figures.
                                    if (homeCurrId.equals(invmas.getCurrId())) {
                                        salesAmount = getTotalSalesAmount(true, "INVN", orgId, taxdtl.getTaxRef(), invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        freeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        taxAmount = cancelFlg != null && cancelFlg.equals(YES)
                                                        ? getTotalTax(true, "INVN", orgId, invmas.getTaxId(), lines)
                                                        : (taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)
                                                            ? getTotalTax(true, "INVN", orgId, invmas.getTaxId(), lines)
                                                            : ZERO;
                                        totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                                        // OriginalCurrencyAmount is also computed for
                                        // home-currency invoices, where it equals TotalAmount. It
                                        // is written only in the foreign-currency block below.
                                        originalCurrencyAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                                    }
                                    else {
                                        // For a foreign-currency invoice, the reported
                                        // SalesAmount, FreeTaxSalesAmount, ZeroTaxSalesAmount,
                                        // TaxAmount and TotalAmount come from the calls whose
                                        // first argument is false. The calls whose first argument
                                        // is true are rounded to whole units and summed into
                                        // OriginalCurrencyAmount. For example, 1000 + 0 + 0 + 50
                                        // gives an OriginalCurrencyAmount of 1050.
                                        salesAmount = getTotalSalesAmount(false, "INVN", orgId, taxdtl.getTaxRef(), invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        BigDecimal originalSalesAmount = getTotalSalesAmount(true, "INVN", orgId, taxdtl.getTaxRef(), invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        // Each original-currency part is rounded to whole units
                                        // before it is added, so the sum can differ from rounding
                                        // the total once.
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalSalesAmount);
                                        freeTaxSalesAmount = getTotalTaxFreeSalesAmount(false, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        BigDecimal originalFreeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalFreeTaxSalesAmount);
                                        zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(false, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        BigDecimal originalZeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalZeroTaxSalesAmount);
                                        // Original tax stays 0 when the buyer has no tax
                                        // reference, matching the reported TaxAmount of 0.
                                        BigDecimal originalTaxAmount = ZERO;
                                        if (cancelFlg != null && cancelFlg.equals(YES)) {
                                            taxAmount = getTotalTax(false, "INVN", orgId, invmas.getTaxId(), lines);
                                            originalTaxAmount = getTotalTax(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        }
                                        else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                                            taxAmount = getTotalTax(false, "INVN", orgId, invmas.getTaxId(), lines);
                                            originalTaxAmount = getTotalTax(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        }
                                        else {
                                            taxAmount = ZERO;
                                        }
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalTaxAmount);
                                        totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                                    }

                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);

                                    Element salesAmountElement = document.createElement("SalesAmount");
                                    salesAmountElement.appendChild(document.createTextNode(salesAmount + ""));
                                    amountElement.appendChild(salesAmountElement);

                                    Element freeTaxSalesAmountElement = document.createElement("FreeTaxSalesAmount");
                                    freeTaxSalesAmountElement.appendChild(document.createTextNode(freeTaxSalesAmount + ""));
                                    amountElement.appendChild(freeTaxSalesAmountElement);

                                    Element zeroTaxSalesAmountElement = document.createElement("ZeroTaxSalesAmount");
                                    zeroTaxSalesAmountElement.appendChild(document.createTextNode(zeroTaxSalesAmount + ""));
                                    amountElement.appendChild(zeroTaxSalesAmountElement);

                                    Element taxTypeElement = document.createElement("TaxType");
                                    if (YES.equals(taxdtl.getMixFlg())) {
                                        taxTypeElement.appendChild(document.createTextNode("9"));
                                    }
                                    else {
                                        taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", taxdtl.getTaxId()) + ""));
                                    }
                                    amountElement.appendChild(taxTypeElement);

                                    Element taxRateElement = document.createElement("TaxRate");
                                    if (YES.equals(taxdtl.getMixFlg())) {
                                        taxRateElement.appendChild(document.createTextNode("0.05"));
                                    }
                                    else {
                                        taxRateElement.appendChild(document.createTextNode((invmas.getTaxRate() == null ? "" : (invmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP))) + ""));
                                    }
                                    amountElement.appendChild(taxRateElement);

                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount + ""));
                                    amountElement.appendChild(taxAmountElement);

                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount + ""));
                                    amountElement.appendChild(totalAmountElement);

                                    // OriginalCurrencyAmount, ExchangeRate and Currency are
                                    // written only when the invoice currency differs from the
                                    // org's home currency taken at the start of act.
                                    if (!homeCurrId.equals(invmas.getCurrId())) {
                                        Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                                        originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                                        amountElement.appendChild(originalCurrencyAmountElement);

                                        Element exchangeRateElement = document.createElement("ExchangeRate");
                                        // The exchange rate is written with six decimals and
                                        // HALF_UP rounding. 31.5 becomes 31.500000 and
                                        // 0.0323456789 becomes 0.032346.
                                        exchangeRateElement.appendChild(document.createTextNode((invmas.getCurrRate() == null ? "" : invmas.getCurrRate().setScale(6, RoundingMode.HALF_UP)) + ""));
                                        amountElement.appendChild(exchangeRateElement);

                                        Element currencyElement = document.createElement("Currency");
                                        currencyElement.appendChild(document.createTextNode(invmas.getCurrId()));
                                        amountElement.appendChild(currencyElement);
                                    }

                                    DOMSource source = new DOMSource(document);
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        transformer.transform(source, result);
                                        if (outputStreamWriter != null) {
                                            outputStreamWriter.close();
                                        }
                                        if (fileOutputStream != null) {
                                            fileOutputStream.close();
                                        }
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                }
                                catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                            }
                        }
                    }
                }
                // Delivery-note flow. This mirrors the invoice flow table for table: DOMAS, DOLINE
                // and DOTAX take the place of the invoice tables.
                if (!dnTaxdtls.isEmpty()) {
                    String srcDocIdMasClause = "";
                    String srcDocIdLineClause = "";
                    List<String> docMasClauseList = new ArrayList<>();
                    List<String> docLineClauseList = new ArrayList<>();
                    int docMasClauseCount = 0;
                    int docLineClauseCount = 0;

                    List<Domas> domasAll = new ArrayList<>();
                    List<Doline> dolineAll = new ArrayList<>();
                    List<Dotax> dotaxAll = new ArrayList<>();
                    for (Taxdtl taxdtl : dnTaxdtls) {
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        String cancelSrcDocId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        if (docMasClauseCount >= 998) {
                            docMasClauseList.add(srcDocIdMasClause);
                            docMasClauseCount = 0;
                            srcDocIdMasClause = "";
                        }
                        if (docLineClauseCount >= 999) {
                            docLineClauseList.add(srcDocIdLineClause);
                            docLineClauseCount = 0;
                            srcDocIdLineClause = "";
                        }
                        // Acceptance test for delivery notes. The build pass repeats it.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "DNN".equals(srcCode) &&
                                SIGN_ADD.equals(taxSign)
                                && TAX35_SET.contains(taxId)) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                                docMasClauseCount += 2;
                            }
                            else {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                                docMasClauseCount += 1;
                                srcDocIdLineClause = (srcDocIdLineClause != null && srcDocIdLineClause.length() != 0) ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                                docLineClauseCount += 1;
                            }
                        }
                    }
                    if (docMasClauseCount > 0) {
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = "";
                    }
                    if (docLineClauseCount > 0) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = "";
                    }
                    if (!docMasClauseList.isEmpty()) {
                        for (String docClause : docMasClauseList) {
                            List<Domas> domases = new ArrayList<>();
                            // Delivery masters and their DOTAX rows are loaded per batch, as in
                            // the invoice flow.
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Domas.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    domases.add((Domas) entity);
                                }
                            }
                            entities.clear();
                            if (domases != null && !domases.isEmpty()) {
                                domasAll.addAll(domases);
                            }
                            List<Dotax> dotaxs = new ArrayList<>();
                            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Dotax.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    dotaxs.add((Dotax) entity);
                                }
                            }
                            entities.clear();
                            if (dotaxs != null && !dotaxs.isEmpty()) {
                                dotaxAll.addAll(dotaxs);
                            }
                        }
                    }
                    if (!docLineClauseList.isEmpty()) {
                        for (String docClause : docLineClauseList) {
                            List<Doline> dolines = new ArrayList<>();
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Doline.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    dolines.add((Doline) entity);
                                }
                            }
                            entities.clear();
                            entities.clear();
                            if (dolines != null && !dolines.isEmpty()) {
                                dolineAll.addAll(dolines);
                            }
                        }
                    }
                    for (Taxdtl taxdtl : dnTaxdtls) {
                        SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        Date refDate;
                        Date cancelDocDate;
                        String returnId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        String cancelSrcDocId;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            refDate = taxdtl.getRefDate();
                            cancelDocDate = taxdtl.getCancelSrcDocDate();
                            returnId = taxdtl.getReturnId() != null && !taxdtl.getReturnId().isEmpty() ? taxdtl.getReturnId() : defReasonId;
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "DNN".equals(srcCode) &&
                                SIGN_ADD.equals(taxSign)
                                && TAX35_SET.contains(taxId)) {
                            // Delivery notes use the same C0501/C0401 file names as invoices,
                            // keyed by the row's tax invoice number.
                            String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + ((cancelFlg != null && cancelFlg.equals(YES)) ? "C0501-3.1-XML" : "C0401-3.1-XML") + "-" + taxInvNo + ".XML";
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                Domas domasSale = null;
                                Domas domasReturn = null;
                                for (Domas domas : domasAll) {
                                    if (srcRecKey.equals(domas.getRecKey() + "")) {
                                        domasSale = domas;
                                    }
                                    else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(domas.getRecKey() + "")) {
                                        domasReturn = domas;
                                    }
                                    if (domasSale != null && domasReturn != null) {
                                        break;
                                    }
                                }
                                // The seller id for delivery-note cancellations comes from the org
                                // only.
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    Element rootElement = document.createElement("CancelInvoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0501:3.1 C0501.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0501:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    document.appendChild(rootElement);

                                    Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                                    cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    rootElement.appendChild(cancelInvoiceNumberElement);

                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)));
                                    rootElement.appendChild(invoiceDateElement);

                                    Element buyerIdElement = document.createElement("BuyerId");
                                    buyerIdElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : EMPTY_TAX_REF));
                                    rootElement.appendChild(buyerIdElement);

                                    Element sellerIdElement = document.createElement("SellerId");
                                    sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    rootElement.appendChild(sellerIdElement);

                                    Element cancelDateElement = document.createElement("CancelDate");
                                    cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (domasReturn == null ? yyyyMMddSimpleDateFormat.format(domasSale.getDocDate()) : yyyyMMddSimpleDateFormat.format(domasReturn.getDocDate())) : yyyyMMddSimpleDateFormat.format(cancelDocDate)));
                                    rootElement.appendChild(cancelDateElement);

                                    Element cancelTimeElement = document.createElement("CancelTime");
                                    cancelTimeElement.appendChild(document.createTextNode(domasReturn == null ? hhmmssSimpleDateFormat.format((domasSale == null ? new Date() : domasSale.getCreateDate())) : hhmmssSimpleDateFormat.format(domasReturn.getCreateDate())));
                                    rootElement.appendChild(cancelTimeElement);

                                    Element cancelReasonElement = document.createElement("CancelReason");
                                    cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId)));
                                    rootElement.appendChild(cancelReasonElement);

                                    DOMSource source = new DOMSource(document);
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        transformer.transform(source, result);
                                        outputStreamWriter.close();
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                            }
                            else {
                                // With an empty delivery master list the row gets no file, and
                                // the later flows still run.
                                if (domasAll.isEmpty()) {
                                    continue;
                                }
                                Domas domas = null;
                                List<Doline> dolines = new ArrayList<>();
                                Dotax dotax = null;
                                for (Domas currDomas : domasAll) {
                                    if (srcRecKey.equals(currDomas.getRecKey() + "")) {
                                        domas = currDomas;
                                        break;
                                    }
                                }
                                for (Doline currDoline : dolineAll) {
                                    if (srcRecKey.equals(currDoline.getMasRecKey() + "")) {
                                        dolines.add(currDoline);
                                    }
                                }
                                // Uses the first DOTAX row in REC_KEY order for RandomNumber and
                                // the fallback buyer name.
                                for (Dotax currDotax : dotaxAll) {
                                    if (srcRecKey.equals(currDotax.getMasRecKey() + "")) {
                                        dotax = currDotax;
                                        break;
                                    }
                                }
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                // A delivery note with no master or no lines produces no file.
                                if (domas == null || dolines.isEmpty()) {
                                    continue;
                                }
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    Element rootElement = document.createElement("Invoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0401:3.1 C0401.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0401:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    document.appendChild(rootElement);
                                    Element mainElement = document.createElement("Main");
                                    rootElement.appendChild(mainElement);
                                    Element invoiceNumberElement = document.createElement("InvoiceNumber");
                                    invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    mainElement.appendChild(invoiceNumberElement);
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)));
                                    mainElement.appendChild(invoiceDateElement);
                                    Element invoiceTimeElement = document.createElement("InvoiceTime");
                                    invoiceTimeElement.appendChild(document.createTextNode(domas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(domas.getCreateDate())));
                                    mainElement.appendChild(invoiceTimeElement);
                                    Element sellerElement = document.createElement("Seller");
                                    mainElement.appendChild(sellerElement);
                                    Element identifierElement = document.createElement("Identifier");
                                    identifierElement.appendChild(document.createTextNode((taxRegNo == null ? "" : taxRegNo)));
                                    sellerElement.appendChild(identifierElement);
                                    Element nameElement = document.createElement("Name");
                                    nameElement.appendChild(document.createTextNode(this.epOrg.getName() == null ? "" : this.epOrg.getName()));
                                    sellerElement.appendChild(nameElement);
                                    Element addressElement = document.createElement("Address");
                                    addressElement.appendChild(document.createTextNode(this.epOrg.getAddress1() == null ? "" : this.epOrg.getAddress1()));
                                    sellerElement.appendChild(addressElement);
                                    Element personInChargeElement = document.createElement("PersonInCharge");
                                    personInChargeElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(personInChargeElement);
                                    Element telephoneNumberElement = document.createElement("TelephoneNumber");
                                    telephoneNumberElement.appendChild(document.createTextNode(this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 15 ? this.epOrg.getPhone().substring(0, 15) : this.epOrg.getPhone())));
                                    sellerElement.appendChild(telephoneNumberElement);
                                    Element facsimileNumberElement = document.createElement("FacsimileNumber");
                                    facsimileNumberElement.appendChild(document.createTextNode(this.epOrg.getFax() == null ? "" : this.epOrg.getFax()));
                                    sellerElement.appendChild(facsimileNumberElement);
                                    Element emailAddressElement = document.createElement("EmailAddress");
                                    emailAddressElement.appendChild(document.createTextNode(this.epOrg.getEmailAddr() == null ? "" : this.epOrg.getEmailAddr()));
                                    sellerElement.appendChild(emailAddressElement);
                                    Element customerNumberElement = document.createElement("CustomerNumber");
                                    customerNumberElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(customerNumberElement);
                                    Element roleRemarkElement = document.createElement("RoleRemark");
                                    roleRemarkElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(roleRemarkElement);
                                    Element buyerElement = document.createElement("Buyer");
                                    mainElement.appendChild(buyerElement);
                                    Element bIdentifierElement = document.createElement("Identifier");
                                    bIdentifierElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : EMPTY_TAX_REF));
                                    buyerElement.appendChild(bIdentifierElement);
                                    Element bNameElement = document.createElement("Name");
                                    if (((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0))) {
                                        // The buyer name rule is the same as for invoices:
                                        // AddrName, then the first tax row's AccName, then "". A
                                        // fixed placeholder name is used when there is no tax
                                        // reference.
                                        bNameElement.appendChild(document.createTextNode(domas.getAddrName() != null && domas.getAddrName().length() != 0 ? domas.getAddrName() : (dotax == null ? (domas.getAddrName() == null ? "" : domas.getAddrName()) : (dotax.getAccName() == null ? "" : dotax.getAccName()))));
                                    }
                                    else {
                                        bNameElement.appendChild(document.createTextNode("客户"));
                                    }
                                    buyerElement.appendChild(bNameElement);
                                    Element bAddressElement = document.createElement("Address");
                                    bAddressElement.appendChild(document.createTextNode((domas.getAddress1() == null ? "" : domas.getAddress1())));
                                    buyerElement.appendChild(bAddressElement);
                                    Element bPersonInChargeElement = document.createElement("PersonInCharge");
                                    bPersonInChargeElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bPersonInChargeElement);
                                    Element bTelephoneNumberElement = document.createElement("TelephoneNumber");
                                    bTelephoneNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bTelephoneNumberElement);
                                    Element bFacsimileNumberElement = document.createElement("FacsimileNumber");
                                    bFacsimileNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bFacsimileNumberElement);
                                    Element bEmailAddressElement = document.createElement("EmailAddress");
                                    bEmailAddressElement.appendChild(document.createTextNode((domas.getEmailAddr() == null ? "" : domas.getEmailAddr())));
                                    buyerElement.appendChild(bEmailAddressElement);
                                    Element bCustomerNumberElement = document.createElement("CustomerNumber");
                                    bCustomerNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bCustomerNumberElement);
                                    Element bRoleRemarkElement = document.createElement("RoleRemark");
                                    bRoleRemarkElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bRoleRemarkElement);
                                    Element buyerRemarkElement = document.createElement("BuyerRemark");
                                    buyerRemarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(buyerRemarkElement);
                                    Element mainRemarkElement = document.createElement("MainRemark");
                                    // MainRemark carries the delivery note's customer reference.
                                    mainRemarkElement.appendChild(document.createTextNode(domas.getCustRef() == null ? "" : domas.getCustRef()));
                                    mainElement.appendChild(mainRemarkElement);
                                    Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                    Element categoryElement = document.createElement("Category");
                                    categoryElement.appendChild(document.createTextNode(""));
                                    mainElement.appendChild(categoryElement);
                                    Element relateNumberElement = document.createElement("RelateNumber");
                                    relateNumberElement.appendChild(document.createTextNode(""));
                                    mainElement.appendChild(relateNumberElement);
                                    Element invoiceTypeElement = document.createElement("InvoiceType");
                                    invoiceTypeElement.appendChild(document.createTextNode("07"));
                                    mainElement.appendChild(invoiceTypeElement);
                                    Element groupMarkElement = document.createElement("GroupMark");
                                    groupMarkElement.appendChild(document.createTextNode("*"));
                                    mainElement.appendChild(groupMarkElement);
                                    Element donateMarkElement = document.createElement("DonateMark");
                                    donateMarkElement.appendChild(((domas.getEinvCode3() != null) && (domas.getEinvCode3().length() != 0)) ? document.createTextNode("1") : document.createTextNode("0"));
                                    mainElement.appendChild(donateMarkElement);
                                    if (domas.getEinvCode1() != null && domas.getEinvCode1().length() != 0) {
                                        Element carrierTypeElement = document.createElement("CarrierType");
                                        carrierTypeElement.appendChild(document.createTextNode(domas.getEinvCode1() != null && domas.getEinvCode1().length() != 0 ? (domas.getEinvType() == null ? "" : domas.getEinvType()) : ""));
                                        mainElement.appendChild(carrierTypeElement);
                                        Element carrierId1Element = document.createElement("CarrierId1");
                                        carrierId1Element.appendChild(document.createTextNode(domas.getEinvCode1() == null ? "" : domas.getEinvCode1()));
                                        mainElement.appendChild(carrierId1Element);
                                        Element carrierId2Element = document.createElement("CarrierId2");
                                        carrierId2Element.appendChild(document.createTextNode(domas.getEinvCode1() == null ? "" : domas.getEinvCode1()));
                                        mainElement.appendChild(carrierId2Element);
                                    }
                                    Element printMarkElement = document.createElement("PrintMark");
                                    // PrintMark follows the invoice rule: "N" when a carrier type
                                    // or EinvCode3 is present, otherwise "Y".
                                    if ((domas.getEinvType() != null && domas.getEinvType().length() != 0) || (domas.getEinvCode3() != null && domas.getEinvCode3().length() != 0)) {
                                        printMarkElement.appendChild(document.createTextNode("N"));
                                    }
                                    else {
                                        printMarkElement.appendChild(document.createTextNode("Y"));
                                    }
                                    mainElement.appendChild(printMarkElement);
                                    if (domas.getEinvCode3() != null && domas.getEinvCode3().length() != 0) {
                                        Element NPOBANElement = document.createElement("NPOBAN");
                                        NPOBANElement.appendChild(document.createTextNode(domas.getEinvCode3() != null && domas.getEinvCode3().length() != 0 ? (domas.getEinvCode3() == null ? "" : domas.getEinvCode3()) : ""));
                                        mainElement.appendChild(NPOBANElement);
                                    }
                                    Element randomNumberElement = document.createElement("RandomNumber");
                                    randomNumberElement.appendChild(document.createTextNode((dotax == null ? "" : (dotax.getQrRandom() == null ? "" : dotax.getQrRandom()))));
                                    mainElement.appendChild(randomNumberElement);
                                    Element detailElement = document.createElement("Details");
                                    rootElement.appendChild(detailElement);
                                    // Detail lines and totals both use the line's tax id, or the
                                    // master's when blank, tested against TAX35_SET.
                                    for (Doline doline : dolines) {
                                        if (!(TAX35_SET.contains(doline.getTaxId() != null && !"".equals(doline.getTaxId()) ? doline.getTaxId() : domas.getTaxId()))) {
                                            continue;
                                        }
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        Element descriptionElement = document.createElement("Description");
                                        descriptionElement.appendChild(document.createTextNode((doline.getStkId() == null ? "" : doline.getStkId()) + (doline.getName() == null ? "" : doline.getName())));
                                        productItemElement.appendChild(descriptionElement);
                                        Element quantityElement = document.createElement("Quantity");
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(doline.getStkQty()).replaceAll(",", "")));
                                        productItemElement.appendChild(quantityElement);
                                        Element unitElement = document.createElement("Unit");
                                        unitElement.appendChild(document.createTextNode((doline.getUomId() == null ? "" : doline.getUomId())));
                                        productItemElement.appendChild(unitElement);
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        unitPriceElement.appendChild(document.createTextNode(doline.getNetPrice() == null ? null : doline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(unitPriceElement);
                                        Element amountElement = document.createElement("Amount");
                                        amountElement.appendChild(document.createTextNode(doline.getLineTotalAftdisc() == null ? null : doline.getLineTotalAftdisc().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(amountElement);
                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        sequenceNumberElement.appendChild(document.createTextNode((doline.getLineNo() == null ? null : doline.getLineNo().intValue() + "")));
                                        productItemElement.appendChild(sequenceNumberElement);
                                        Element rnElement = document.createElement("RelateNumber");
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);
                                    }

                                    List<Object> lines = new ArrayList<>();
                                    for (Doline line : dolines) {
                                        if (!TAX35_SET.contains(line.getTaxId() != null && !"".equals(line.getTaxId()) ? line.getTaxId() : domas.getTaxId())) {
                                            continue;
                                        }
                                        lines.add(line);
                                    }
                                    BigDecimal originalCurrencyAmount = ZERO;
                                    BigDecimal salesAmount;
                                    BigDecimal freeTaxSalesAmount;
                                    BigDecimal zeroTaxSalesAmount;
                                    BigDecimal taxAmount;
                                    BigDecimal totalAmount;
                                    // Home versus foreign currency is decided as for invoices,
                                    // with the same original-currency bookkeeping.
                                    if (homeCurrId.equals(domas.getCurrId())) {
                                        salesAmount = getTotalSalesAmount(true, "DNN", orgId, taxdtl.getTaxRef(), domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        freeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        taxAmount = cancelFlg != null && cancelFlg.equals(YES)
                                                        ? getTotalTax(true, "DNN", orgId, domas.getTaxId(), lines)
                                                        : (taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)
                                                            ? getTotalTax(true, "DNN", orgId, domas.getTaxId(), lines)
                                                            : ZERO;
                                        totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                                        originalCurrencyAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                                    }
                                    else {
                                        // In the foreign-currency case, the reported figures come
                                        // from the false-argument calls and OriginalCurrencyAmount
                                        // sums the rounded true-argument calls.
                                        salesAmount = getTotalSalesAmount(false, "DNN", orgId, taxdtl.getTaxRef(), domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        BigDecimal originalSalesAmount = getTotalSalesAmount(true, "DNN", orgId, taxdtl.getTaxRef(), domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalSalesAmount);
                                        freeTaxSalesAmount = getTotalTaxFreeSalesAmount(false, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        BigDecimal originalFreeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalFreeTaxSalesAmount);
                                        zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(false, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        BigDecimal originalZeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalZeroTaxSalesAmount);
                                        BigDecimal originalTaxAmount = ZERO;
                                        if (cancelFlg != null && cancelFlg.equals(YES)) {
                                            taxAmount = getTotalTax(false, "DNN", orgId, domas.getTaxId(), lines);
                                            originalTaxAmount = getTotalTax(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        }
                                        else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                                            taxAmount = getTotalTax(false, "DNN", orgId, domas.getTaxId(), lines);
                                            originalTaxAmount = getTotalTax(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        }
                                        else {
                                            taxAmount = ZERO;
                                        }
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalTaxAmount);
                                        totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                                    }

                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);

                                    Element salesAmountElement = document.createElement("SalesAmount");
                                    salesAmountElement.appendChild(document.createTextNode(salesAmount + ""));
                                    amountElement.appendChild(salesAmountElement);

                                    Element freeTaxSalesAmountElement = document.createElement("FreeTaxSalesAmount");
                                    freeTaxSalesAmountElement.appendChild(document.createTextNode(freeTaxSalesAmount + ""));
                                    amountElement.appendChild(freeTaxSalesAmountElement);

                                    Element zeroTaxSalesAmountElement = document.createElement("ZeroTaxSalesAmount");
                                    zeroTaxSalesAmountElement.appendChild(document.createTextNode(zeroTaxSalesAmount + ""));
                                    amountElement.appendChild(zeroTaxSalesAmountElement);

                                    Element taxTypeElement = document.createElement("TaxType");
                                    if (YES.equals(taxdtl.getMixFlg())) {
                                        taxTypeElement.appendChild(document.createTextNode("9"));
                                    }
                                    else {
                                        taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", taxdtl.getTaxId()) + ""));
                                    }
                                    amountElement.appendChild(taxTypeElement);

                                    Element taxRateElement = document.createElement("TaxRate");
                                    if (YES.equals(taxdtl.getMixFlg())) {
                                        taxRateElement.appendChild(document.createTextNode("0.05"));
                                    }
                                    else {
                                        taxRateElement.appendChild(document.createTextNode((domas.getTaxRate() == null ? "" : (domas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP))) + ""));
                                    }
                                    amountElement.appendChild(taxRateElement);

                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount + ""));
                                    amountElement.appendChild(taxAmountElement);

                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount + ""));
                                    amountElement.appendChild(totalAmountElement);

                                    // The foreign-currency elements are written only when the
                                    // delivery note's currency differs from the home currency.
                                    if (!homeCurrId.equals(domas.getCurrId())) {
                                        Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                                        originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                                        amountElement.appendChild(originalCurrencyAmountElement);

                                        Element exchangeRateElement = document.createElement("ExchangeRate");
                                        exchangeRateElement.appendChild(document.createTextNode((domas.getCurrRate() == null ? "" : domas.getCurrRate().setScale(6, RoundingMode.HALF_UP)) + ""));
                                        amountElement.appendChild(exchangeRateElement);

                                        Element currencyElement = document.createElement("Currency");
                                        currencyElement.appendChild(document.createTextNode(domas.getCurrId()));
                                        amountElement.appendChild(currencyElement);
                                    }

                                    DOMSource source = new DOMSource(document);
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        transformer.transform(source, result);
                                        if (outputStreamWriter != null) {
                                            outputStreamWriter.close();
                                        }
                                        if (fileOutputStream != null) {
                                            fileOutputStream.close();
                                        }
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                }
                                catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                            }
                        }
                    }
                }
                // Debit-note flow. This mirrors the invoice flow with DRNMAS, DRNLINE and DRNTAX.
                if (!drnTaxdtls.isEmpty()) {
                    String srcDocIdMasClause = "";
                    String srcDocIdLineClause = "";
                    List<String> docMasClauseList = new ArrayList<>();
                    List<String> docLineClauseList = new ArrayList<>();
                    int docMasClauseCount = 0;
                    int docLineClauseCount = 0;

                    List<Drnmas> drnmasAll = new ArrayList<>();
                    List<Drnline> drnlineAll = new ArrayList<>();
                    List<Drntax> drntaxAll = new ArrayList<>();
                    for (Taxdtl taxdtl : drnTaxdtls) {
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        String cancelSrcDocId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        if (docMasClauseCount >= 998) {
                            docMasClauseList.add(srcDocIdMasClause);
                            docMasClauseCount = 0;
                            srcDocIdMasClause = "";
                        }
                        if (docLineClauseCount >= 999) {
                            docLineClauseList.add(srcDocIdLineClause);
                            docLineClauseCount = 0;
                            srcDocIdLineClause = "";
                        }
                        // Acceptance test for debit notes. The build pass repeats it.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "DRNN".equals(srcCode) &&
                                SIGN_ADD.equals(taxSign)
                                && TAX35_SET.contains(taxId)) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                                docMasClauseCount += 2;
                            }
                            else {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                                docMasClauseCount += 1;
                                srcDocIdLineClause = (srcDocIdLineClause != null && srcDocIdLineClause.length() != 0) ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                                docLineClauseCount += 1;
                            }
                        }
                    }
                    if (docMasClauseCount > 0) {
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = "";
                    }
                    if (docLineClauseCount > 0) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = "";
                    }
                    if (!docMasClauseList.isEmpty()) {
                        for (String docClause : docMasClauseList) {
                            List<Drnmas> drnmases = new ArrayList<>();
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Drnmas.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    drnmases.add((Drnmas) entity);
                                }
                            }
                            entities.clear();
                            if (drnmases != null && !drnmases.isEmpty()) {
                                drnmasAll.addAll(drnmases);
                            }
                            List<Drntax> drntaxs = new ArrayList<>();
                            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Drntax.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    drntaxs.add((Drntax) entity);
                                }
                            }
                            entities.clear();
                            if (drntaxs != null && !drntaxs.isEmpty()) {
                                drntaxAll.addAll(drntaxs);
                            }
                        }
                    }
                    if (!docLineClauseList.isEmpty()) {
                        for (String docClause : docLineClauseList) {
                            List<Drnline> drnlines = new ArrayList<>();
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Drnline.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    drnlines.add((Drnline) entity);
                                }
                            }
                            entities.clear();
                            entities.clear();
                            if (drnlines != null && !drnlines.isEmpty()) {
                                drnlineAll.addAll(drnlines);
                            }
                        }
                    }
                    for (Taxdtl taxdtl : drnTaxdtls) {
                        SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        Date refDate;
                        Date cancelDocDate;
                        String returnId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        String cancelSrcDocId;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            refDate = taxdtl.getRefDate();
                            cancelDocDate = taxdtl.getCancelSrcDocDate();
                            // Unlike the POS, invoice and delivery flows, no defReasonId fallback
                            // is applied here. The cancel reason is looked up with the row's own
                            // return id as it stands.
                            returnId = taxdtl.getReturnId();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "DRNN".equals(srcCode) &&
                                SIGN_ADD.equals(taxSign)
                                && TAX35_SET.contains(taxId)) {
                            String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + ((cancelFlg != null && cancelFlg.equals(YES)) ? "C0501-3.1-XML" : "C0401-3.1-XML") + "-" + taxInvNo + ".XML";
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                Drnmas drnmasSale = null;
                                Drnmas drnmasReturn = null;
                                for (Drnmas drnmas : drnmasAll) {
                                    if (srcRecKey.equals(drnmas.getRecKey() + "")) {
                                        drnmasSale = drnmas;
                                    }
                                    else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(drnmas.getRecKey() + "")) {
                                        drnmasReturn = drnmas;
                                    }
                                    if (drnmasSale != null && drnmasReturn != null) {
                                        break;
                                    }
                                }
                                // The seller id for debit-note cancellations comes from the org
                                // only.
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    Element rootElement = document.createElement("CancelInvoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0501:3.1 C0501.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0501:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    document.appendChild(rootElement);

                                    Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                                    cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    rootElement.appendChild(cancelInvoiceNumberElement);

                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)));
                                    rootElement.appendChild(invoiceDateElement);

                                    Element buyerIdElement = document.createElement("BuyerId");
                                    buyerIdElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : EMPTY_TAX_REF));
                                    rootElement.appendChild(buyerIdElement);

                                    Element sellerIdElement = document.createElement("SellerId");
                                    sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    rootElement.appendChild(sellerIdElement);

                                    Element cancelDateElement = document.createElement("CancelDate");
                                    cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (drnmasReturn == null ? yyyyMMddSimpleDateFormat.format(drnmasSale.getDocDate()) : yyyyMMddSimpleDateFormat.format(drnmasReturn.getDocDate())) : yyyyMMddSimpleDateFormat.format(cancelDocDate)));
                                    rootElement.appendChild(cancelDateElement);

                                    Element cancelTimeElement = document.createElement("CancelTime");
                                    cancelTimeElement.appendChild(document.createTextNode(drnmasReturn == null ? hhmmssSimpleDateFormat.format((drnmasSale == null ? new Date() : drnmasSale.getCreateDate())) : hhmmssSimpleDateFormat.format(drnmasReturn.getCreateDate())));
                                    rootElement.appendChild(cancelTimeElement);

                                    Element cancelReasonElement = document.createElement("CancelReason");
                                    cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId)));
                                    rootElement.appendChild(cancelReasonElement);

                                    DOMSource source = new DOMSource(document);
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        transformer.transform(source, result);
                                        outputStreamWriter.close();
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                            }
                            else {
                                // With an empty debit-note master list the row gets no file, and
                                // the later flows still run.
                                if (drnmasAll.isEmpty()) {
                                    continue;
                                }
                                Drnmas drnmas = null;
                                List<Drnline> drnlines = new ArrayList<>();
                                Drntax drntax = null;
                                for (Drnmas currDrnmas : drnmasAll) {
                                    if (srcRecKey.equals(currDrnmas.getRecKey() + "")) {
                                        drnmas = currDrnmas;
                                        break;
                                    }
                                }
                                for (Drnline currDrnline : drnlineAll) {
                                    if (srcRecKey.equals(currDrnline.getMasRecKey() + "")) {
                                        drnlines.add(currDrnline);
                                    }
                                }
                                for (Drntax currDrntax : drntaxAll) {
                                    if (srcRecKey.equals(currDrntax.getMasRecKey() + "")) {
                                        drntax = currDrntax;
                                        break;
                                    }
                                }
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                // A debit note with no master or no lines produces no file.
                                if (drnmas == null || drnlines.isEmpty()) {
                                    continue;
                                }
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    Element rootElement = document.createElement("Invoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0401:3.1 C0401.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0401:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    document.appendChild(rootElement);
                                    Element mainElement = document.createElement("Main");
                                    rootElement.appendChild(mainElement);
                                    Element invoiceNumberElement = document.createElement("InvoiceNumber");
                                    invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    mainElement.appendChild(invoiceNumberElement);
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)));
                                    mainElement.appendChild(invoiceDateElement);
                                    Element invoiceTimeElement = document.createElement("InvoiceTime");
                                    invoiceTimeElement.appendChild(document.createTextNode(drnmas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(drnmas.getCreateDate())));
                                    mainElement.appendChild(invoiceTimeElement);
                                    Element sellerElement = document.createElement("Seller");
                                    mainElement.appendChild(sellerElement);
                                    Element identifierElement = document.createElement("Identifier");
                                    identifierElement.appendChild(document.createTextNode((taxRegNo == null ? "" : taxRegNo)));
                                    sellerElement.appendChild(identifierElement);
                                    Element nameElement = document.createElement("Name");
                                    nameElement.appendChild(document.createTextNode(this.epOrg.getName() == null ? "" : this.epOrg.getName()));
                                    sellerElement.appendChild(nameElement);
                                    Element addressElement = document.createElement("Address");
                                    addressElement.appendChild(document.createTextNode(this.epOrg.getAddress1() == null ? "" : this.epOrg.getAddress1()));
                                    sellerElement.appendChild(addressElement);
                                    Element personInChargeElement = document.createElement("PersonInCharge");
                                    personInChargeElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(personInChargeElement);
                                    Element telephoneNumberElement = document.createElement("TelephoneNumber");
                                    telephoneNumberElement.appendChild(document.createTextNode(this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 15 ? this.epOrg.getPhone().substring(0, 15) : this.epOrg.getPhone())));
                                    sellerElement.appendChild(telephoneNumberElement);
                                    Element facsimileNumberElement = document.createElement("FacsimileNumber");
                                    facsimileNumberElement.appendChild(document.createTextNode(this.epOrg.getFax() == null ? "" : this.epOrg.getFax()));
                                    sellerElement.appendChild(facsimileNumberElement);
                                    Element emailAddressElement = document.createElement("EmailAddress");
                                    emailAddressElement.appendChild(document.createTextNode(this.epOrg.getEmailAddr() == null ? "" : this.epOrg.getEmailAddr()));
                                    sellerElement.appendChild(emailAddressElement);
                                    Element customerNumberElement = document.createElement("CustomerNumber");
                                    customerNumberElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(customerNumberElement);
                                    Element roleRemarkElement = document.createElement("RoleRemark");
                                    roleRemarkElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(roleRemarkElement);
                                    Element buyerElement = document.createElement("Buyer");
                                    mainElement.appendChild(buyerElement);
                                    Element bIdentifierElement = document.createElement("Identifier");
                                    bIdentifierElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : EMPTY_TAX_REF));
                                    buyerElement.appendChild(bIdentifierElement);
                                    Element bNameElement = document.createElement("Name");
                                    if (((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0))) {
                                        bNameElement.appendChild(document.createTextNode(drnmas.getAddrName() != null && drnmas.getAddrName().length() != 0 ? drnmas.getAddrName() : (drntax == null ? (drnmas.getAddrName() == null ? "" : drnmas.getAddrName()) : (drntax.getAccName() == null ? "" : drntax.getAccName()))));
                                    }
                                    else {
                                        bNameElement.appendChild(document.createTextNode("客户"));
                                    }
                                    buyerElement.appendChild(bNameElement);
                                    Element bAddressElement = document.createElement("Address");
                                    bAddressElement.appendChild(document.createTextNode((drnmas.getAddress1() == null ? "" : drnmas.getAddress1())));
                                    buyerElement.appendChild(bAddressElement);
                                    Element bPersonInChargeElement = document.createElement("PersonInCharge");
                                    bPersonInChargeElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bPersonInChargeElement);
                                    Element bTelephoneNumberElement = document.createElement("TelephoneNumber");
                                    bTelephoneNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bTelephoneNumberElement);
                                    Element bFacsimileNumberElement = document.createElement("FacsimileNumber");
                                    bFacsimileNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bFacsimileNumberElement);
                                    Element bEmailAddressElement = document.createElement("EmailAddress");
                                    bEmailAddressElement.appendChild(document.createTextNode((drnmas.getEmailAddr() == null ? "" : drnmas.getEmailAddr())));
                                    buyerElement.appendChild(bEmailAddressElement);
                                    Element bCustomerNumberElement = document.createElement("CustomerNumber");
                                    bCustomerNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bCustomerNumberElement);
                                    Element bRoleRemarkElement = document.createElement("RoleRemark");
                                    bRoleRemarkElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bRoleRemarkElement);
                                    Element buyerRemarkElement = document.createElement("BuyerRemark");
                                    buyerRemarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(buyerRemarkElement);
                                    Element mainRemarkElement = document.createElement("MainRemark");
                                    mainRemarkElement.appendChild(document.createTextNode(drnmas.getCustRef() == null ? "" : drnmas.getCustRef()));
                                    mainElement.appendChild(mainRemarkElement);
                                    Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                    Element categoryElement = document.createElement("Category");
                                    categoryElement.appendChild(document.createTextNode(""));
                                    mainElement.appendChild(categoryElement);
                                    Element relateNumberElement = document.createElement("RelateNumber");
                                    relateNumberElement.appendChild(document.createTextNode(""));
                                    mainElement.appendChild(relateNumberElement);
                                    Element invoiceTypeElement = document.createElement("InvoiceType");
                                    invoiceTypeElement.appendChild(document.createTextNode("07"));
                                    mainElement.appendChild(invoiceTypeElement);
                                    Element groupMarkElement = document.createElement("GroupMark");
                                    groupMarkElement.appendChild(document.createTextNode("*"));
                                    mainElement.appendChild(groupMarkElement);
                                    Element donateMarkElement = document.createElement("DonateMark");
                                    donateMarkElement.appendChild(((drnmas.getEinvCode3() != null) && (drnmas.getEinvCode3().length() != 0)) ? document.createTextNode("1") : document.createTextNode("0"));
                                    mainElement.appendChild(donateMarkElement);
                                    if (drnmas.getEinvCode1() != null && drnmas.getEinvCode1().length() != 0) {
                                        Element carrierTypeElement = document.createElement("CarrierType");
                                        carrierTypeElement.appendChild(document.createTextNode(drnmas.getEinvCode1() != null && drnmas.getEinvCode1().length() != 0 ? (drnmas.getEinvType() == null ? "" : drnmas.getEinvType()) : ""));
                                        mainElement.appendChild(carrierTypeElement);
                                        Element carrierId1Element = document.createElement("CarrierId1");
                                        carrierId1Element.appendChild(document.createTextNode(drnmas.getEinvCode1() == null ? "" : drnmas.getEinvCode1()));
                                        mainElement.appendChild(carrierId1Element);
                                        Element carrierId2Element = document.createElement("CarrierId2");
                                        carrierId2Element.appendChild(document.createTextNode(drnmas.getEinvCode1() == null ? "" : drnmas.getEinvCode1()));
                                        mainElement.appendChild(carrierId2Element);
                                    }
                                    Element printMarkElement = document.createElement("PrintMark");
                                    if ((drnmas.getEinvType() != null && drnmas.getEinvType().length() != 0) || (drnmas.getEinvCode3() != null && drnmas.getEinvCode3().length() != 0)) {
                                        printMarkElement.appendChild(document.createTextNode("N"));
                                    }
                                    else {
                                        printMarkElement.appendChild(document.createTextNode("Y"));
                                    }
                                    mainElement.appendChild(printMarkElement);
                                    if (drnmas.getEinvCode3() != null && drnmas.getEinvCode3().length() != 0) {
                                        Element NPOBANElement = document.createElement("NPOBAN");
                                        NPOBANElement.appendChild(document.createTextNode(drnmas.getEinvCode3() != null && drnmas.getEinvCode3().length() != 0 ? (drnmas.getEinvCode3() == null ? "" : drnmas.getEinvCode3()) : ""));
                                        mainElement.appendChild(NPOBANElement);
                                    }
                                    Element randomNumberElement = document.createElement("RandomNumber");
                                    randomNumberElement.appendChild(document.createTextNode((drntax == null ? "" : (drntax.getQrRandom() == null ? "" : drntax.getQrRandom()))));
                                    mainElement.appendChild(randomNumberElement);
                                    Element detailElement = document.createElement("Details");
                                    rootElement.appendChild(detailElement);
                                    for (Drnline drnline : drnlines) {
                                        if (!(TAX35_SET.contains(drnline.getTaxId() != null && !"".equals(drnline.getTaxId()) ? drnline.getTaxId() : drnmas.getTaxId()))) {
                                            continue;
                                        }
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        Element descriptionElement = document.createElement("Description");
                                        descriptionElement.appendChild(document.createTextNode((drnline.getStkId() == null ? "" : drnline.getStkId()) + (drnline.getName() == null ? "" : drnline.getName())));
                                        productItemElement.appendChild(descriptionElement);
                                        Element quantityElement = document.createElement("Quantity");
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(drnline.getStkQty()).replaceAll(",", "")));
                                        productItemElement.appendChild(quantityElement);
                                        Element unitElement = document.createElement("Unit");
                                        unitElement.appendChild(document.createTextNode((drnline.getUomId() == null ? "" : drnline.getUomId())));
                                        productItemElement.appendChild(unitElement);
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        unitPriceElement.appendChild(document.createTextNode(drnline.getNetPrice() == null ? null : drnline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(unitPriceElement);
                                        Element amountElement = document.createElement("Amount");
                                        amountElement.appendChild(document.createTextNode(drnline.getLineTotalAftdisc() == null ? null : drnline.getLineTotalAftdisc().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(amountElement);
                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        sequenceNumberElement.appendChild(document.createTextNode((drnline.getLineNo() == null ? null : drnline.getLineNo().intValue() + "")));
                                        productItemElement.appendChild(sequenceNumberElement);
                                        Element rnElement = document.createElement("RelateNumber");
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);
                                    }

                                    List<Object> lines = new ArrayList<>();
                                    for (Drnline line : drnlines) {
                                        if (!TAX35_SET.contains(line.getTaxId() != null && !"".equals(line.getTaxId()) ? line.getTaxId() : drnmas.getTaxId())) {
                                            continue;
                                        }
                                        lines.add(line);
                                    }
                                    BigDecimal originalCurrencyAmount = ZERO;
                                    BigDecimal salesAmount;
                                    BigDecimal freeTaxSalesAmount;
                                    BigDecimal zeroTaxSalesAmount;
                                    BigDecimal taxAmount;
                                    BigDecimal totalAmount;
                                    // Home versus foreign currency is decided per debit note
                                    // against the home currency from EP_ORG.
                                    if (homeCurrId.equals(drnmas.getCurrId())) {
                                        salesAmount = getTotalSalesAmount(true, "DRNN", orgId, taxdtl.getTaxRef(), drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        freeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        taxAmount = cancelFlg != null && cancelFlg.equals(YES)
                                                        ? getTotalTax(true, "DRNN", orgId, drnmas.getTaxId(), lines)
                                                        : (taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)
                                                            ? getTotalTax(true, "DRNN", orgId, drnmas.getTaxId(), lines)
                                                            : ZERO;
                                        totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                                        originalCurrencyAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                                    }
                                    else {
                                        salesAmount = getTotalSalesAmount(false, "DRNN", orgId, taxdtl.getTaxRef(), drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        BigDecimal originalSalesAmount = getTotalSalesAmount(true, "DRNN", orgId, taxdtl.getTaxRef(), drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalSalesAmount);
                                        freeTaxSalesAmount = getTotalTaxFreeSalesAmount(false, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        BigDecimal originalFreeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalFreeTaxSalesAmount);
                                        zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(false, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        BigDecimal originalZeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalZeroTaxSalesAmount);
                                        BigDecimal originalTaxAmount = ZERO;
                                        if (cancelFlg != null && cancelFlg.equals(YES)) {
                                            taxAmount = getTotalTax(false, "DRNN", orgId, drnmas.getTaxId(), lines);
                                            originalTaxAmount = getTotalTax(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        }
                                        else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                                            taxAmount = getTotalTax(false, "DRNN", orgId, drnmas.getTaxId(), lines);
                                            originalTaxAmount = getTotalTax(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                                        }
                                        else {
                                            taxAmount = ZERO;
                                        }
                                        originalCurrencyAmount = originalCurrencyAmount.add(originalTaxAmount);
                                        totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                                    }

                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);

                                    Element salesAmountElement = document.createElement("SalesAmount");
                                    salesAmountElement.appendChild(document.createTextNode(salesAmount + ""));
                                    amountElement.appendChild(salesAmountElement);

                                    Element freeTaxSalesAmountElement = document.createElement("FreeTaxSalesAmount");
                                    freeTaxSalesAmountElement.appendChild(document.createTextNode(freeTaxSalesAmount + ""));
                                    amountElement.appendChild(freeTaxSalesAmountElement);

                                    Element zeroTaxSalesAmountElement = document.createElement("ZeroTaxSalesAmount");
                                    zeroTaxSalesAmountElement.appendChild(document.createTextNode(zeroTaxSalesAmount + ""));
                                    amountElement.appendChild(zeroTaxSalesAmountElement);

                                    Element taxTypeElement = document.createElement("TaxType");
                                    if (YES.equals(taxdtl.getMixFlg())) {
                                        taxTypeElement.appendChild(document.createTextNode("9"));
                                    }
                                    else {
                                        taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", taxdtl.getTaxId()) + ""));
                                    }
                                    amountElement.appendChild(taxTypeElement);

                                    Element taxRateElement = document.createElement("TaxRate");
                                    if (YES.equals(taxdtl.getMixFlg())) {
                                        taxRateElement.appendChild(document.createTextNode("0.05"));
                                    }
                                    else {
                                        taxRateElement.appendChild(document.createTextNode((drnmas.getTaxRate() == null ? "" : (drnmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP))) + ""));
                                    }
                                    amountElement.appendChild(taxRateElement);

                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount + ""));
                                    amountElement.appendChild(taxAmountElement);

                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount + ""));
                                    amountElement.appendChild(totalAmountElement);

                                    // The foreign-currency elements are written only when the
                                    // debit note's currency differs from the home currency.
                                    if (!homeCurrId.equals(drnmas.getCurrId())) {
                                        Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                                        originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                                        amountElement.appendChild(originalCurrencyAmountElement);

                                        Element exchangeRateElement = document.createElement("ExchangeRate");
                                        exchangeRateElement.appendChild(document.createTextNode((drnmas.getCurrRate() == null ? "" : drnmas.getCurrRate().setScale(6, RoundingMode.HALF_UP)) + ""));
                                        amountElement.appendChild(exchangeRateElement);

                                        Element currencyElement = document.createElement("Currency");
                                        currencyElement.appendChild(document.createTextNode(drnmas.getCurrId()));
                                        amountElement.appendChild(currencyElement);
                                    }

                                    DOMSource source = new DOMSource(document);
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        transformer.transform(source, result);
                                        if (outputStreamWriter != null) {
                                            outputStreamWriter.close();
                                        }
                                        if (fileOutputStream != null) {
                                            fileOutputStream.close();
                                        }
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                }
                                catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                            }
                        }
                    }
                }
                // Credit-note flow. This produces D0401 allowance files instead of C0401 invoices,
                // and only for non-cancelled credit notes that have loaded lines.
                if (!crnTaxdtls.isEmpty()) {
                    String srcDocIdMasClause = "";
                    String srcDocIdLineClause = "";
                    List<String> docMasClauseList = new ArrayList<>();
                    List<String> docLineClauseList = new ArrayList<>();
                    int docMasClauseCount = 0;
                    int docLineClauseCount = 0;

                    List<Crnmas> crnmasAll = new ArrayList<>();
                    List<Crnline> crnlineAll = new ArrayList<>();
                    List<Crntax> crntaxAll = new ArrayList<>();
                    // This pass reads no tax sign or tax id. Credit rows are not filtered by TAX35
                    // after routing.
                    for (Taxdtl taxdtl : crnTaxdtls) {
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        String cancelSrcDocId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        if (docMasClauseCount >= 998) {
                            docMasClauseList.add(srcDocIdMasClause);
                            docMasClauseCount = 0;
                            srcDocIdMasClause = "";
                        }
                        if (docLineClauseCount >= 999) {
                            docLineClauseList.add(srcDocIdLineClause);
                            docLineClauseCount = 0;
                            srcDocIdLineClause = "";
                        }
                        // This flow splits ids by the cancel flag just like the others, but its
                        // build pass never branches on the flag. A cancelled credit note gets no
                        // lines loaded, so the build pass skips it at the empty-lines check and no
                        // allowance file is written for it.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "CRNN".equals(srcCode)) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                                docMasClauseCount += 2;
                            }
                            else {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                                docMasClauseCount += 1;
                                srcDocIdLineClause = (srcDocIdLineClause != null && srcDocIdLineClause.length() != 0) ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                                docLineClauseCount += 1;
                            }
                        }
                    }
                    if (docMasClauseCount > 0) {
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = "";
                    }
                    if (docLineClauseCount > 0) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = "";
                    }
                    if (!docMasClauseList.isEmpty()) {
                        for (String docClause : docMasClauseList) {
                            List<Crnmas> crnmases = new ArrayList<>();
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Crnmas.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    crnmases.add((Crnmas) entity);
                                }
                            }
                            entities.clear();
                            if (crnmases != null && !crnmases.isEmpty()) {
                                crnmasAll.addAll(crnmases);
                            }
                            List<Crntax> crntaxs = new ArrayList<>();
                            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Crntax.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    crntaxs.add((Crntax) entity);
                                }
                            }
                            entities.clear();
                            if (crntaxs != null && !crntaxs.isEmpty()) {
                                crntaxAll.addAll(crntaxs);
                            }
                        }
                    }
                    if (!docLineClauseList.isEmpty()) {
                        for (String docClause : docLineClauseList) {
                            List<Crnline> crnlines = new ArrayList<>();
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Crnline.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    crnlines.add((Crnline) entity);
                                }
                            }
                            entities.clear();
                            entities.clear();
                            if (crnlines != null && !crnlines.isEmpty()) {
                                crnlineAll.addAll(crnlines);
                            }
                        }
                    }
                    // Builds one D0401 allowance file per credit row that has a tax invoice
                    // number.
                    for (Taxdtl taxdtl : crnTaxdtls) {
                        SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        Date refDate;
                        Date cancelDocDate;
                        String returnId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        String cancelSrcDocId;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            refDate = taxdtl.getRefDate();
                            cancelDocDate = taxdtl.getCancelSrcDocDate();
                            returnId = taxdtl.getReturnId();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        // Only the source code is tested, matching the first pass, so TAX33, TAX34
                        // and TAX35 credit rows are all built.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "CRNN".equals(srcCode)) {
                            // With an empty credit-note master list the row gets no file, and
                            // the later flows still run.
                            if (crnmasAll.isEmpty()) {
                                continue;
                            }
                            Crnmas crnmas = null;
                            List<Crnline> crnlines = new ArrayList<>();
                            Crntax crntax = null;
                            for (Crnmas currCrnmas : crnmasAll) {
                                if (srcRecKey.equals(currCrnmas.getRecKey() + "")) {
                                    crnmas = currCrnmas;
                                    break;
                                }
                            }
                            for (Crnline currCrnline : crnlineAll) {
                                if (srcRecKey.equals(currCrnline.getMasRecKey() + "")) {
                                    crnlines.add(currCrnline);
                                }
                            }
                            for (Crntax currCrntax : crntaxAll) {
                                if (srcRecKey.equals(currCrntax.getMasRecKey() + "")) {
                                    crntax = currCrntax;
                                    break;
                                }
                            }
                            String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                            // A credit note with no loaded master or no lines produces no file.
                            // This includes every cancelled row, since no lines are loaded for
                            // cancelled rows.
                            if (crnmas == null || crnlines.isEmpty()) {
                                continue;
                            }
                            try {
                                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                DocumentBuilder builder = factory.newDocumentBuilder();
                                Document document = builder.newDocument();
                                // The D0401 root has no invoice time, invoice type or remark
                                // elements. Details and Amount follow Main.
                                Element rootElement = document.createElement("Allowance");
                                rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:D0401:3.1 D0401.xsd");
                                rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:D0401:3.1");
                                rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                document.appendChild(rootElement);
                                Element mainElement = document.createElement("Main");
                                rootElement.appendChild(mainElement);
                                Element invoiceNumberElement = document.createElement("AllowanceNumber");
                                // The allowance number is the credit note's doc id, and its date
                                // is the credit note's doc date.
                                invoiceNumberElement.appendChild(document.createTextNode(crnmas.getDocId()));
                                mainElement.appendChild(invoiceNumberElement);
                                // Allowance files are named "D0401-3.1-XML-" + the allowance
                                // number + ".XML" and overwrite any existing file of that name.
                                String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "D0401-3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";
                                Element invoiceDateElement = document.createElement("AllowanceDate");
                                // The credit note's doc date is formatted without a null check, so
                                // every exported credit note needs one.
                                invoiceDateElement.appendChild(document.createTextNode(yyyyMMddSimpleDateFormat.format(crnmas.getDocDate())));
                                mainElement.appendChild(invoiceDateElement);

                                Element sellerElement = document.createElement("Seller");
                                mainElement.appendChild(sellerElement);
                                Element identifierElement = document.createElement("Identifier");
                                identifierElement.appendChild(document.createTextNode((taxRegNo == null ? "" : taxRegNo)));
                                sellerElement.appendChild(identifierElement);
                                Element nameElement = document.createElement("Name");
                                nameElement.appendChild(document.createTextNode((this.epOrg.getName() == null ? "" : this.epOrg.getName())));
                                sellerElement.appendChild(nameElement);
                                Element addressElement = document.createElement("Address");
                                addressElement.appendChild(document.createTextNode((this.epOrg.getAddress1() == null ? "" : this.epOrg.getAddress1())));
                                sellerElement.appendChild(addressElement);
                                Element personInChargeElement = document.createElement("PersonInCharge");
                                personInChargeElement.appendChild(document.createTextNode(""));
                                sellerElement.appendChild(personInChargeElement);
                                Element telephoneNumberElement = document.createElement("TelephoneNumber");
                                telephoneNumberElement.appendChild(document.createTextNode((this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 15 ? this.epOrg.getPhone().substring(0, 15) : this.epOrg.getPhone()))));
                                sellerElement.appendChild(telephoneNumberElement);
                                Element facsimileNumberElement = document.createElement("FacsimileNumber");
                                facsimileNumberElement.appendChild(document.createTextNode((this.epOrg.getFax() == null ? "" : this.epOrg.getFax())));
                                sellerElement.appendChild(facsimileNumberElement);
                                Element emailAddressElement = document.createElement("EmailAddress");
                                emailAddressElement.appendChild(document.createTextNode((this.epOrg.getEmailAddr() == null ? "" : this.epOrg.getEmailAddr())));
                                sellerElement.appendChild(emailAddressElement);
                                Element customerNumberElement = document.createElement("CustomerNumber");
                                customerNumberElement.appendChild(document.createTextNode(""));
                                sellerElement.appendChild(customerNumberElement);
                                Element roleRemarkElement = document.createElement("RoleRemark");
                                roleRemarkElement.appendChild(document.createTextNode(""));
                                sellerElement.appendChild(roleRemarkElement);
                                Element buyerElement = document.createElement("Buyer");
                                mainElement.appendChild(buyerElement);
                                Element bIdentifierElement = document.createElement("Identifier");
                                // The buyer id is the row's tax reference, or the fixed literal
                                // when it is blank.
                                bIdentifierElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : EMPTY_TAX_REF));
                                buyerElement.appendChild(bIdentifierElement);
                                Element bNameElement = document.createElement("Name");
                                if (((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0))) {
                                    bNameElement.appendChild(document.createTextNode(crnmas.getAddrName() != null && crnmas.getAddrName().length() != 0 ? crnmas.getAddrName() : (crntax == null ? (crnmas.getAddrName() == null ? "" : crnmas.getAddrName()) : (crntax.getAccName() == null ? "" : crntax.getAccName()))));
                                }
                                else {
                                    bNameElement.appendChild(document.createTextNode("客户"));
                                }
                                buyerElement.appendChild(bNameElement);
                                Element bAddressElement = document.createElement("Address");
                                // Buyer address, contact and phone fields are left empty in
                                // allowances. Only the name and e-mail are filled.
                                bAddressElement.appendChild(document.createTextNode(("")));
                                buyerElement.appendChild(bAddressElement);
                                Element bPersonInChargeElement = document.createElement("PersonInCharge");
                                bPersonInChargeElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bPersonInChargeElement);
                                Element bTelephoneNumberElement = document.createElement("TelephoneNumber");
                                bTelephoneNumberElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bTelephoneNumberElement);
                                Element bFacsimileNumberElement = document.createElement("FacsimileNumber");
                                bFacsimileNumberElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bFacsimileNumberElement);
                                Element bEmailAddressElement = document.createElement("EmailAddress");
                                bEmailAddressElement.appendChild(document.createTextNode((crnmas.getEmailAddr() == null ? "" : crnmas.getEmailAddr())));
                                buyerElement.appendChild(bEmailAddressElement);
                                Element bCustomerNumberElement = document.createElement("CustomerNumber");
                                bCustomerNumberElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bCustomerNumberElement);
                                Element bRoleRemarkElement = document.createElement("RoleRemark");
                                bRoleRemarkElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bRoleRemarkElement);

                                // AllowanceType is the fixed value "2" for every allowance written
                                // by this class.
                                Element allowanceTypeElement = document.createElement("AllowanceType");
                                allowanceTypeElement.appendChild(document.createTextNode("2"));
                                mainElement.appendChild(allowanceTypeElement);
                                Element detailElement = document.createElement("Details");
                                rootElement.appendChild(detailElement);
                                // The totals accumulate in document currency from the kept lines
                                // only.
                                BigDecimal totalAmount = ZERO;
                                BigDecimal taxAmount = ZERO;
                                // Each kept credit line becomes one ProductItem that points back
                                // to the original invoice line it credits.
                                for (Crnline crnline : crnlines) {
                                    // Lines whose effective tax id, the line's own or the master's
                                    // when blank, is in TAXINDEXISNULL_SET are left out of both
                                    // the details and the totals.
                                    if (TAXINDEXISNULL_SET.contains(crnline.getTaxId() != null && crnline.getTaxId().length() != 0 ? crnline.getTaxId() : crnmas.getTaxId())) {
                                        continue;
                                    }
                                    // Every kept line needs non-null LineTotalNet and LineTax,
                                    // because both are added without a null check.
                                    totalAmount = totalAmount.add(crnline.getLineTotalNet());
                                    taxAmount = taxAmount.add(crnline.getLineTax());
                                    Date srcDocDate = null;
                                    BigDecimal srcLineNo = null;
                                    String stkId = null;
                                    // The original invoice date, number and line number depend on
                                    // the document type that the credit line was raised from.
                                    if ("INVN".equals(crnline.getSrcCode())) {
                                        // The joined columns are aliased onto unrelated Invline
                                        // fields so that existing getters can read them. The
                                        // invoice master's DOC_DATE comes back through
                                        // getSrcDocDate() and its TAX_INV_NO through getStkId().
                                        // The OriginalInvoiceNumber written below is therefore the
                                        // source invoice's tax invoice number, not a stock id.
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS SRC_DOC_DATE, A.TAX_INV_NO AS STK_ID FROM INVMAS A, INVLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{crnline.getSrcLineRecKey()}, Invline.class);
                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getSrcDocDate() : null;
                                        srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getLineNo() : null;
                                        stkId = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getStkId() : "";
                                    }
                                    else if ("DRNN".equals(crnline.getSrcCode())) {
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DRNMAS A, DRNLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{crnline.getSrcLineRecKey()}, Drnline.class);
                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getExpDlyDate() : null;
                                        srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getLineNo() : null;
                                        stkId = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getStkId() : "";
                                    }
                                    else if ("CRNRN".equals(crnline.getSrcCode())) {
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE FROM CRNRMAS A, CRNRLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{crnline.getSrcLineRecKey()}, Crnrline.class);
                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Crnrline) srcEntities.get(0)).getExpDlyDate() : null;
                                        srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Crnrline) srcEntities.get(0)).getLineNo() : null;
                                        stkId = taxInvNo;
                                    }
                                    else if ("RNCN".equals(crnline.getSrcCode()) || "DNN".equals(crnline.getSrcCode()) || crnline.getSrcCode() == null || crnline.getSrcCode().trim().length() == 0) {
                                        // Picks the first matching '+' row. When several rows
                                        // share the tax invoice number, which one comes first
                                        // depends on the remote query order.
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object[]{applicationHome.getOrgId(), taxInvNo}, Taxdtl.class);
                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Taxdtl) srcEntities.get(0)).getDocDate() : null;
                                        srcLineNo = crnline.getLineNo();
                                        stkId = taxInvNo;
                                    }
                                    Element productItemElement = document.createElement("ProductItem");
                                    detailElement.appendChild(productItemElement);
                                    Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                                    originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate)));
                                    productItemElement.appendChild(originalInvoiceDateElement);
                                    Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                                    originalInvoiceNumberElement.appendChild(document.createTextNode(stkId == null ? "" : stkId));
                                    productItemElement.appendChild(originalInvoiceNumberElement);
                                    Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                                    // Pads the source line number to at least three digits. 7
                                    // becomes "007", 12 becomes "012", and 123 or 1234 is written
                                    // unchanged. A missing line number is written as "00", which
                                    // has only two digits.
                                    originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : ((srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() : ((srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + ""))));
                                    productItemElement.appendChild(originalSequenceNumberElement);
                                    Element originalDescriptionElement = document.createElement("OriginalDescription");
                                    originalDescriptionElement.appendChild(document.createTextNode((crnline.getStkId() == null ? "" : crnline.getStkId()) + (crnline.getName() == null ? "" : crnline.getName())));
                                    productItemElement.appendChild(originalDescriptionElement);
                                    Element quantityElement = document.createElement("Quantity");
                                    quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(crnline.getStkQty()).replaceAll(",", "")));
                                    productItemElement.appendChild(quantityElement);
                                    Element unitPriceElement = document.createElement("UnitPrice");
                                    // The unit price is the document-currency net divided by UOM
                                    // quantity, with three decimals and HALF_UP rounding. 100 / 3
                                    // gives 33.333. A null or zero UOM quantity leaves the price
                                    // empty.
                                    unitPriceElement.appendChild(document.createTextNode(crnline.getUomQty() == null || BigDecimal.ZERO.compareTo(crnline.getUomQty()) == 0 ? null : (crnline.getLineTotalNet().divide(crnline.getUomQty(), 3, RoundingMode.HALF_UP)) + ""));
                                    productItemElement.appendChild(unitPriceElement);
                                    Element amountElement = document.createElement("Amount");
                                    // Line Amount and Tax use the home-currency fields rounded to
                                    // whole units, while the document totals are converted from
                                    // document currency. The two can therefore differ by rounding.
                                    amountElement.appendChild(document.createTextNode(crnline.getHomeLineTotalNet() == null ? null : crnline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(amountElement);
                                    Element taxElement = document.createElement("Tax");
                                    taxElement.appendChild(document.createTextNode(crnline.getHomeLineTax() == null ? null : crnline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(taxElement);
                                    Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                                    // The allowance line number is padded the same way as the
                                    // original line number: 5 becomes "005".
                                    allowanceSequenceNumberElement.appendChild(document.createTextNode(crnline.getLineNo() == null ? "00" : ((crnline.getLineNo().intValue() + "").length() == 1 ? "00" + crnline.getLineNo().intValue() : ((crnline.getLineNo().intValue() + "").length() == 2 ? "0" + crnline.getLineNo().intValue() : crnline.getLineNo().intValue() + ""))));
                                    productItemElement.appendChild(allowanceSequenceNumberElement);
                                    Element taxTypeElement = document.createElement("TaxType");
                                    // The line's TaxType comes from getTaxCat with both the
                                    // master's and the line's tax ids.
                                    taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, crnmas.getTaxId(), crnline.getTaxId()) + ""));
                                    productItemElement.appendChild(taxTypeElement);
                                }

                                Element amountElement = document.createElement("Amount");
                                rootElement.appendChild(amountElement);
                                // Allowance totals are sums of each kept line's LineTotalNet and
                                // LineTax in document currency. For a foreign-currency note they
                                // are multiplied by the master's rate before rounding, so 100.40
                                // at rate 31.5 gives 3162.6, written as 3163. The per-line Amount
                                // and Tax elements above read the home-currency fields directly.
                                if (homeCurrId.equals(crnmas.getCurrId())) {
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                }
                                else {
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    // Document-currency totals are converted with the credit
                                    // note's rate and then rounded, so 100.40 at 31.5 gives 3163.
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.multiply(crnmas.getCurrRate()).setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.multiply(crnmas.getCurrRate()).setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                }

                                DOMSource source = new DOMSource(document);
                                FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                try {
                                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                    StreamResult result = new StreamResult(outputStreamWriter);
                                    TransformerFactory tFactory = TransformerFactory.newInstance();
                                    Transformer transformer = tFactory.newTransformer();
                                    transformer.transform(source, result);
                                    if (outputStreamWriter != null) {
                                        outputStreamWriter.close();
                                    }
                                    if (fileOutputStream != null) {
                                        fileOutputStream.close();
                                    }
                                } finally {
                                    closeIO(fileOutputStream);
                                }
                            }
                            catch (Exception ex) {
                                LOG.error("error exporting", ex);
                            }
                        }
                    }
                }
                // Return flow. This builds D0401 allowances from RNCMAS and RNCLINE with the same
                // structure as the credit-note flow.
                if (!rncTaxdtls.isEmpty()) {
                    String srcDocIdMasClause = "";
                    String srcDocIdLineClause = "";
                    List<String> docMasClauseList = new ArrayList<>();
                    List<String> docLineClauseList = new ArrayList<>();
                    int docMasClauseCount = 0;
                    int docLineClauseCount = 0;

                    List<Rncmas> rncmasAll = new ArrayList<>();
                    List<Rncline> rnclineAll = new ArrayList<>();
                    List<Rnctax> rnctaxAll = new ArrayList<>();
                    for (Taxdtl taxdtl : rncTaxdtls) {
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        String cancelSrcDocId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        if (docMasClauseCount >= 998) {
                            docMasClauseList.add(srcDocIdMasClause);
                            docMasClauseCount = 0;
                            srcDocIdMasClause = "";
                        }
                        if (docLineClauseCount >= 999) {
                            docLineClauseList.add(srcDocIdLineClause);
                            docLineClauseCount = 0;
                            srcDocIdLineClause = "";
                        }
                        // Only the source code and a non-empty tax invoice number are tested.
                        // Cancelled rows again get masters but no lines.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "RNCN".equals(srcCode)) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                                docMasClauseCount += 2;
                            }
                            else {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                                docMasClauseCount += 1;
                                srcDocIdLineClause = (srcDocIdLineClause != null && srcDocIdLineClause.length() != 0) ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                                docLineClauseCount += 1;
                            }
                        }
                    }
                    if (docMasClauseCount > 0) {
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = "";
                    }
                    if (docLineClauseCount > 0) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = "";
                    }
                    if (!docMasClauseList.isEmpty()) {
                        for (String docClause : docMasClauseList) {
                            List<Rncmas> rncmases = new ArrayList<>();
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Rncmas.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    rncmases.add((Rncmas) entity);
                                }
                            }
                            entities.clear();
                            if (rncmases != null && !rncmases.isEmpty()) {
                                rncmasAll.addAll(rncmases);
                            }
                            List<Rnctax> rnctaxs = new ArrayList<>();
                            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Rnctax.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    rnctaxs.add((Rnctax) entity);
                                }
                            }
                            entities.clear();
                            if (rnctaxs != null && !rnctaxs.isEmpty()) {
                                rnctaxAll.addAll(rnctaxs);
                            }
                        }
                    }
                    if (!docLineClauseList.isEmpty()) {
                        for (String docClause : docLineClauseList) {
                            List<Rncline> rnclines = new ArrayList<>();
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Rncline.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    rnclines.add((Rncline) entity);
                                }
                            }
                            entities.clear();
                            entities.clear();
                            if (rnclines != null && !rnclines.isEmpty()) {
                                rnclineAll.addAll(rnclines);
                            }
                        }
                    }
                    for (Taxdtl taxdtl : rncTaxdtls) {
                        SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        Date refDate;
                        Date cancelDocDate;
                        String returnId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        String cancelSrcDocId;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            refDate = taxdtl.getRefDate();
                            cancelDocDate = taxdtl.getCancelSrcDocDate();
                            returnId = taxdtl.getReturnId();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        // Matches the first-pass test, so cancelled return rows reach this point
                        // but stop at the empty-lines check.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "RNCN".equals(srcCode)) {
                            // With an empty return master list the row gets no file, and the
                            // POS return flow still runs.
                            if (rncmasAll.isEmpty()) {
                                continue;
                            }
                            Rncmas rncmas = null;
                            List<Rncline> rnclines = new ArrayList<>();
                            Rnctax rnctax = null;
                            for (Rncmas currRncmas : rncmasAll) {
                                if (srcRecKey.equals(currRncmas.getRecKey() + "")) {
                                    rncmas = currRncmas;
                                    break;
                                }
                            }
                            for (Rncline currRncline : rnclineAll) {
                                if (srcRecKey.equals(currRncline.getMasRecKey() + "")) {
                                    rnclines.add(currRncline);
                                }
                            }
                            for (Rnctax currRnctax : rnctaxAll) {
                                if (srcRecKey.equals(currRnctax.getMasRecKey() + "")) {
                                    rnctax = currRnctax;
                                    break;
                                }
                            }
                            String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                            // A return with no master or no lines produces no allowance file.
                            if (rncmas == null || rnclines.isEmpty()) {
                                continue;
                            }
                            try {
                                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                DocumentBuilder builder = factory.newDocumentBuilder();
                                Document document = builder.newDocument();
                                Element rootElement = document.createElement("Allowance");
                                rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:D0401:3.1 D0401.xsd");
                                rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:D0401:3.1");
                                rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                document.appendChild(rootElement);
                                Element mainElement = document.createElement("Main");
                                rootElement.appendChild(mainElement);
                                Element invoiceNumberElement = document.createElement("AllowanceNumber");
                                invoiceNumberElement.appendChild(document.createTextNode(rncmas.getDocId()));
                                mainElement.appendChild(invoiceNumberElement);
                                String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "D0401-3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";
                                Element invoiceDateElement = document.createElement("AllowanceDate");
                                invoiceDateElement.appendChild(document.createTextNode(yyyyMMddSimpleDateFormat.format(rncmas.getDocDate())));
                                mainElement.appendChild(invoiceDateElement);

                                Element sellerElement = document.createElement("Seller");
                                mainElement.appendChild(sellerElement);
                                Element identifierElement = document.createElement("Identifier");
                                identifierElement.appendChild(document.createTextNode((taxRegNo == null ? "" : taxRegNo)));
                                sellerElement.appendChild(identifierElement);
                                Element nameElement = document.createElement("Name");
                                nameElement.appendChild(document.createTextNode((this.epOrg.getName() == null ? "" : this.epOrg.getName())));
                                sellerElement.appendChild(nameElement);
                                Element addressElement = document.createElement("Address");
                                addressElement.appendChild(document.createTextNode((this.epOrg.getAddress1() == null ? "" : this.epOrg.getAddress1())));
                                sellerElement.appendChild(addressElement);
                                Element personInChargeElement = document.createElement("PersonInCharge");
                                personInChargeElement.appendChild(document.createTextNode(""));
                                sellerElement.appendChild(personInChargeElement);
                                Element telephoneNumberElement = document.createElement("TelephoneNumber");
                                telephoneNumberElement.appendChild(document.createTextNode((this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 15 ? this.epOrg.getPhone().substring(0, 15) : this.epOrg.getPhone()))));
                                sellerElement.appendChild(telephoneNumberElement);
                                Element facsimileNumberElement = document.createElement("FacsimileNumber");
                                facsimileNumberElement.appendChild(document.createTextNode((this.epOrg.getFax() == null ? "" : this.epOrg.getFax())));
                                sellerElement.appendChild(facsimileNumberElement);
                                Element emailAddressElement = document.createElement("EmailAddress");
                                emailAddressElement.appendChild(document.createTextNode((this.epOrg.getEmailAddr() == null ? "" : this.epOrg.getEmailAddr())));
                                sellerElement.appendChild(emailAddressElement);
                                Element customerNumberElement = document.createElement("CustomerNumber");
                                customerNumberElement.appendChild(document.createTextNode(""));
                                sellerElement.appendChild(customerNumberElement);
                                Element roleRemarkElement = document.createElement("RoleRemark");
                                roleRemarkElement.appendChild(document.createTextNode(""));
                                sellerElement.appendChild(roleRemarkElement);
                                Element buyerElement = document.createElement("Buyer");
                                mainElement.appendChild(buyerElement);
                                Element bIdentifierElement = document.createElement("Identifier");
                                bIdentifierElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : EMPTY_TAX_REF));
                                buyerElement.appendChild(bIdentifierElement);
                                Element bNameElement = document.createElement("Name");
                                if (((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0))) {
                                    bNameElement.appendChild(document.createTextNode(rncmas.getAddrName() != null && rncmas.getAddrName().length() != 0 ? rncmas.getAddrName() : (rnctax == null ? (rncmas.getAddrName() == null ? "" : rncmas.getAddrName()) : (rnctax.getAccName() == null ? "" : rnctax.getAccName()))));
                                }
                                else {
                                    bNameElement.appendChild(document.createTextNode("客户"));
                                }
                                buyerElement.appendChild(bNameElement);
                                Element bAddressElement = document.createElement("Address");
                                bAddressElement.appendChild(document.createTextNode(("")));
                                buyerElement.appendChild(bAddressElement);
                                Element bPersonInChargeElement = document.createElement("PersonInCharge");
                                bPersonInChargeElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bPersonInChargeElement);
                                Element bTelephoneNumberElement = document.createElement("TelephoneNumber");
                                bTelephoneNumberElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bTelephoneNumberElement);
                                Element bFacsimileNumberElement = document.createElement("FacsimileNumber");
                                bFacsimileNumberElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bFacsimileNumberElement);
                                Element bEmailAddressElement = document.createElement("EmailAddress");
                                bEmailAddressElement.appendChild(document.createTextNode((rncmas.getEmailAddr() == null ? "" : rncmas.getEmailAddr())));
                                buyerElement.appendChild(bEmailAddressElement);
                                Element bCustomerNumberElement = document.createElement("CustomerNumber");
                                bCustomerNumberElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bCustomerNumberElement);
                                Element bRoleRemarkElement = document.createElement("RoleRemark");
                                bRoleRemarkElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bRoleRemarkElement);

                                Element allowanceTypeElement = document.createElement("AllowanceType");
                                allowanceTypeElement.appendChild(document.createTextNode("2"));
                                mainElement.appendChild(allowanceTypeElement);
                                Element detailElement = document.createElement("Details");
                                rootElement.appendChild(detailElement);
                                BigDecimal totalAmount = ZERO;
                                BigDecimal taxAmount = ZERO;
                                // Each kept return line becomes a ProductItem that points back to
                                // the line it returns against.
                                for (Rncline rncline : rnclines) {
                                    // Lines whose effective tax id is in TAXINDEXISNULL_SET are
                                    // excluded from both the details and the totals.
                                    if (TAXINDEXISNULL_SET.contains(rncline.getTaxId() != null && rncline.getTaxId().length() != 0 ? rncline.getTaxId() : rncmas.getTaxId())) {
                                        continue;
                                    }
                                    totalAmount = totalAmount.add(rncline.getLineTotalNet());
                                    taxAmount = taxAmount.add(rncline.getLineTax());

                                    Date srcDocDate = null;
                                    BigDecimal srcLineNo = null;
                                    String stkId = null;
                                    // The original invoice references are chosen by the source
                                    // code of each return line.
                                    if ("INVN".equals(rncline.getSrcCode())) {
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS SRC_DOC_DATE, A.TAX_INV_NO AS STK_ID FROM INVMAS A, INVLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Invline.class);
                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getSrcDocDate() : null;
                                        srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getLineNo() : null;
                                        stkId = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getStkId() : "";
                                    }
                                    else if ("DNN".equals(rncline.getSrcCode())) {
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DOMAS A, DOLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Doline.class);
                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Doline) srcEntities.get(0)).getExpDlyDate() : null;
                                        srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Doline) srcEntities.get(0)).getLineNo() : null;
                                        stkId = srcEntities != null && !srcEntities.isEmpty() ? ((Doline) srcEntities.get(0)).getStkId() : "";
                                    }
                                    else if ("DRNN".equals(rncline.getSrcCode())) {
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DRNMAS A, DRNLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Drnline.class);
                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getExpDlyDate() : null;
                                        srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getLineNo() : null;
                                        stkId = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getStkId() : "";
                                    }
                                    else if ((rncline.getSrcCode() == null || rncline.getSrcCode().trim().length() == 0)) {
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object[]{applicationHome.getOrgId(), taxInvNo}, Taxdtl.class);
                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Taxdtl) srcEntities.get(0)).getDocDate() : null;
                                        // The original sequence is fixed at 1, written as "001".
                                        srcLineNo = BigDecimal.ONE;
                                        stkId = taxInvNo;
                                    }
                                    Element productItemElement = document.createElement("ProductItem");
                                    detailElement.appendChild(productItemElement);
                                    Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                                    originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate)));
                                    productItemElement.appendChild(originalInvoiceDateElement);
                                    Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                                    originalInvoiceNumberElement.appendChild(document.createTextNode(stkId == null ? "" : stkId));
                                    productItemElement.appendChild(originalInvoiceNumberElement);
                                    Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                                    originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : ((srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() : ((srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + ""))));
                                    productItemElement.appendChild(originalSequenceNumberElement);
                                    Element originalDescriptionElement = document.createElement("OriginalDescription");
                                    originalDescriptionElement.appendChild(document.createTextNode((rncline.getStkId() == null ? "" : rncline.getStkId()) + (rncline.getName() == null ? "" : rncline.getName())));
                                    productItemElement.appendChild(originalDescriptionElement);
                                    Element quantityElement = document.createElement("Quantity");
                                    quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(rncline.getStkQty()).replaceAll(",", "")));
                                    productItemElement.appendChild(quantityElement);
                                    Element unitPriceElement = document.createElement("UnitPrice");
                                    // The unit price is net divided by UOM quantity, with three
                                    // decimals. It stays empty for a null or zero UOM quantity.
                                    unitPriceElement.appendChild(document.createTextNode(rncline.getUomQty() == null || BigDecimal.ZERO.compareTo(rncline.getUomQty()) == 0 ? null : (rncline.getLineTotalNet().divide(rncline.getUomQty(), 3, RoundingMode.HALF_UP)) + ""));
                                    productItemElement.appendChild(unitPriceElement);
                                    Element amountElement = document.createElement("Amount");
                                    amountElement.appendChild(document.createTextNode(rncline.getHomeLineTotalNet() == null ? null : rncline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(amountElement);
                                    Element taxElement = document.createElement("Tax");
                                    taxElement.appendChild(document.createTextNode(rncline.getHomeLineTax() == null ? null : rncline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(taxElement);
                                    Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                                    allowanceSequenceNumberElement.appendChild(document.createTextNode(rncline.getLineNo() == null ? "00" : ((rncline.getLineNo().intValue() + "").length() == 1 ? "00" + rncline.getLineNo().intValue() : ((rncline.getLineNo().intValue() + "").length() == 2 ? "0" + rncline.getLineNo().intValue() : rncline.getLineNo().intValue() + ""))));
                                    productItemElement.appendChild(allowanceSequenceNumberElement);
                                    Element taxTypeElement = document.createElement("TaxType");
                                    taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, rncmas.getTaxId(), rncline.getTaxId()) + ""));
                                    productItemElement.appendChild(taxTypeElement);
                                }

                                Element amountElement = document.createElement("Amount");
                                rootElement.appendChild(amountElement);
                                // In home currency the summed totals are only rounded. In a
                                // foreign currency they are first multiplied by the return's rate.
                                if (homeCurrId.equals(rncmas.getCurrId())) {
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                }
                                else {
                                    // For example, a tax total of 5.02 at rate 31.5 is 158.13,
                                    // written as 158.
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.multiply(rncmas.getCurrRate()).setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.multiply(rncmas.getCurrRate()).setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                }

                                DOMSource source = new DOMSource(document);
                                FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                try {
                                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                    StreamResult result = new StreamResult(outputStreamWriter);
                                    TransformerFactory tFactory = TransformerFactory.newInstance();
                                    Transformer transformer = tFactory.newTransformer();
                                    transformer.transform(source, result);
                                    if (outputStreamWriter != null) {
                                        outputStreamWriter.close();
                                    }
                                    if (fileOutputStream != null) {
                                        fileOutputStream.close();
                                    }
                                } finally {
                                    closeIO(fileOutputStream);
                                }
                            }
                            catch (Exception ex) {
                                LOG.error("error exporting", ex);
                            }
                        }
                    }
                }
                // POS return flow. This builds D0401 allowances for TAX33 and TAX34 POS rows and
                // resolves collection and deposit documents first.
                if (!returnPosTaxdtls.isEmpty()) {
                    String srcDocIdMasClause = "";
                    String srcDocIdLineClause = "";
                    List<String> docMasClauseList = new ArrayList<>();
                    List<String> docLineClauseList = new ArrayList<>();
                    int docMasClauseCount = 0;
                    int docLineClauseCount = 0;
                    // Return masters and lines are loaded by source REC_KEY, while collection and
                    // deposit data is loaded by DOC_ID.
                    List<Posmas> posmasAll = new ArrayList<>();
                    List<Posline> poslineAll = new ArrayList<>();
                    // Collection and deposit masters and lines gathered across all batches are
                    // used by the actionType 0 and 1 branches below.
                    List<Posmas> posmasCollectionAll = new ArrayList<>();
                    List<Posline> poslineCollectionAll = new ArrayList<>();
                    List<Posmas> posmasDepositAll = new ArrayList<>();
                    List<Posline> poslineDepositAll = new ArrayList<>();
                    // Both maps are keyed by the return's doc id. The values are the collection
                    // doc id and the collection's referenced deposit doc id.
                    Map<String, String> docIdToCollectionDocIdMapping = new HashMap<>();
                    Map<String, String> docIdToDepositDocIdMapping = new HashMap<>();
                    // The first pass collects source and cancel REC_KEYs for POS return rows.
                    for (Taxdtl taxdtl : returnPosTaxdtls) {
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        if (docMasClauseCount >= 998) {
                            docMasClauseList.add(srcDocIdMasClause);
                            docMasClauseCount = 0;
                            srcDocIdMasClause = "";
                        }
                        if (docLineClauseCount >= 999) {
                            docLineClauseList.add(srcDocIdLineClause);
                            docLineClauseCount = 0;
                            srcDocIdLineClause = "";
                        }
                        // The return flow keys its batches on source REC_KEYs, while the POS sales
                        // flow keys on DOC_IDs. Only the POSN source code is checked here. Return
                        // rows were already restricted to TAX33 and TAX34 when they were routed.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "POSN".equals(taxdtl.getSrcCode())) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                                docMasClauseCount += 2;
                            }
                            else {
                                srcDocIdMasClause = (srcDocIdMasClause != null && srcDocIdMasClause.length() != 0) ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                                docMasClauseCount += 1;
                                srcDocIdLineClause = (srcDocIdLineClause != null && srcDocIdLineClause.length() != 0) ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                                docLineClauseCount += 1;
                            }
                        }
                    }
                    if (docMasClauseCount > 0) {
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = "";
                    }
                    if (docLineClauseCount > 0) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = "";
                    }
                    // For each master batch, the returns are loaded and then, in order, their
                    // referenced collections, the collection lines, the deposit lines and the
                    // deposit masters.
                    if (!docMasClauseList.isEmpty()) {
                        for (String docClause : docMasClauseList) {
                            List<Posmas> posmases = new ArrayList<>();
                            // The REC_KEYs are joined into the SQL text, so the parameter array is
                            // empty.
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", Collections.EMPTY_LIST.toArray(), Posmas.class);
                            List<Object> refDocClause = new ArrayList<>();
                            Map<String, String> docIdToSrcDocIdMapping = new HashMap<>();
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    posmases.add((Posmas) entity);
                                    // Only returns with a non-empty referenced doc id take part in
                                    // the collection lookup. Their doc id is mapped to that
                                    // reference.
                                    String refDocId = ((Posmas) entity).getRefDocId();
                                    if (refDocId != null && !refDocId.isEmpty()) {
                                        refDocClause.add(refDocId);
                                        docIdToSrcDocIdMapping.put(((Posmas) entity).getDocId(), refDocId);
                                    }
                                }
                            }
                            entities.clear();
                            if (posmases != null && !posmases.isEmpty()) {
                                posmasAll.addAll(posmases);
                            }
                            if (refDocClause != null && !refDocClause.isEmpty()) {
                                // Loads every master referenced by a return in this batch, but
                                // keeps only those whose trans type is COLLECTION ('H').
                                // Referenced docs of any other type leave the return on the plain
                                // path, actionType 2.
                                entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSMAS WHERE DOC_ID IN (" + getPlaceholders(refDocClause.size()) + ") ORDER BY REC_KEY ASC", refDocClause.toArray(), Posmas.class);
                                if (entities != null && !(entities.isEmpty())) {
                                    for (Object entity : entities) {
                                        Posmas posmas = (Posmas) entity;
                                        // Only COLLECTION masters are kept. Deposit masters are
                                        // reached through a collection's refDocId, never directly
                                        // from the return.
                                        if (COLLECTION.equals(posmas.getTransType())) {
                                            posmasCollectionAll.add(posmas);
                                            String docId = posmas.getDocId();
                                            String refDocId = posmas.getRefDocId();
                                            // For each return in this batch whose referenced doc
                                            // is this collection, records the collection doc id
                                            // and the collection's own refDocId as the deposit doc
                                            // id. The deposit id can be null when the collection
                                            // references nothing. Both maps are keyed by the
                                            // return's doc id and are later checked against the
                                            // Taxdtl description.
                                            for (String key : docIdToSrcDocIdMapping.keySet()) {
                                                if (docId.equals(docIdToSrcDocIdMapping.get(key))) {
                                                    docIdToCollectionDocIdMapping.put(key, docId);
                                                    docIdToDepositDocIdMapping.put(key, refDocId);
                                                }
                                            }
                                        }
                                    }
                                    entities.clear();
                                }
                            }
                            // Builds the id lists for the collection lines and for the deposit
                            // lines and masters from the collections gathered so far.
                            List<Object> depositDocClause = new ArrayList<>();
                            List<Object> collectionDocClause = new ArrayList<>();
                            if (posmasCollectionAll != null && !posmasCollectionAll.isEmpty()) {
                                for (Posmas posmas : posmasCollectionAll) {
                                    String refDocId = posmas.getRefDocId();
                                    String docId = posmas.getDocId();
                                    if (refDocId != null && !refDocId.isEmpty()) {
                                        depositDocClause.add(refDocId);
                                    }
                                    collectionDocClause.add(docId);
                                }
                            }
                            // Collection lines are loaded by DOC_ID in master-key and line-number
                            // order.
                            if (collectionDocClause != null && !collectionDocClause.isEmpty()) {
                                entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSLINE WHERE DOC_ID IN (" + getPlaceholders(collectionDocClause.size()) + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", collectionDocClause.toArray(), Posline.class);
                                if (entities != null && !(entities.isEmpty())) {
                                    for (Object entity : entities) {
                                        poslineCollectionAll.add((Posline) entity);
                                    }
                                }
                                entities.clear();
                            }
                            // Deposit lines are loaded only for collections that reference a
                            // deposit doc.
                            if (depositDocClause != null && !depositDocClause.isEmpty()) {
                                entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSLINE WHERE DOC_ID IN (" + getPlaceholders(depositDocClause.size()) + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", depositDocClause.toArray(), Posline.class);
                                if (entities != null && !(entities.isEmpty())) {
                                    for (Object entity : entities) {
                                        poslineDepositAll.add((Posline) entity);
                                    }
                                }
                                entities.clear();
                            }
                            // Deposit masters are loaded by the same deposit doc ids. They supply
                            // the allowance number in the actionType 1 case.
                            if (depositDocClause != null && !depositDocClause.isEmpty()) {
                                entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSMAS WHERE DOC_ID IN (" + getPlaceholders(depositDocClause.size()) + ") ORDER BY REC_KEY ASC", depositDocClause.toArray(), Posmas.class);
                                if (entities != null && !(entities.isEmpty())) {
                                    for (Object entity : entities) {
                                        Posmas posmas = (Posmas) entity;
                                        posmasDepositAll.add(posmas);
                                    }
                                    entities.clear();
                                }
                            }
                        }
                    }
                    // The return's own lines are loaded by master REC_KEY for non-cancelled rows
                    // only.
                    if (!docLineClauseList.isEmpty()) {
                        for (String docClause : docLineClauseList) {
                            List<Posline> poslines = new ArrayList<>();
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", Collections.EMPTY_LIST.toArray(), Posline.class);
                            if (entities != null && !(entities.isEmpty())) {
                                for (Object entity : entities) {
                                    poslines.add((Posline) entity);
                                }
                            }
                            entities.clear();
                            entities.clear();
                            if (poslines != null && !poslines.isEmpty()) {
                                poslineAll.addAll(poslines);
                            }
                        }
                    }
                    // Builds one D0401 allowance per POS return row.
                    for (Taxdtl taxdtl : returnPosTaxdtls) {
                        SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        BigDecimal recKey;
                        String taxInvNo;
                        Character cancelFlg;
                        String srcCode;
                        String srcDocId;
                        Date refDate;
                        Date cancelDocDate;
                        String returnId;
                        String srcRecKey;
                        String cancelSrcRecKey;
                        String cancelSrcDocId;
                        Character taxSign;
                        String taxId;
                        try {
                            recKey = taxdtl.getRecKey();
                            taxInvNo = taxdtl.getTaxInvNo();
                            cancelFlg = taxdtl.getCancelFlg();
                            srcCode = taxdtl.getSrcCode();
                            srcDocId = taxdtl.getSrcDocId();
                            cancelSrcDocId = taxdtl.getCancelSrcDocId();
                            refDate = taxdtl.getRefDate();
                            cancelDocDate = taxdtl.getCancelSrcDocDate();
                            returnId = taxdtl.getReturnId();
                            srcRecKey = taxdtl.getSrcRecKey() + "";
                            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                            taxSign = taxdtl.getTaxSign();
                            taxId = taxdtl.getTaxId();
                        } catch (Exception ex) {
                            LOG.error("error getting properties", ex);
                            continue;
                        }
                        // Only the source code is tested, so this matches the first pass.
                        if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "POSN".equals(srcCode)) {
                            // With an empty POS return master list the row gets no file.
                            if (posmasAll.isEmpty()) {
                                continue;
                            }
                            Posmas posmas = null;
                            List<Posline> poslines = new ArrayList<>();
                            for (Posmas currPosmas : posmasAll) {
                                if (srcRecKey.equals(currPosmas.getRecKey() + "")) {
                                    posmas = currPosmas;
                                    break;
                                }
                            }
                            for (Posline currPosline : poslineAll) {
                                if (srcRecKey.equals(currPosline.getMasRecKey() + "")) {
                                    poslines.add(currPosline);
                                }
                            }
                            // A return with no loaded master or no lines produces no file, which
                            // covers cancelled rows.
                            if (posmas == null || poslines.isEmpty()) {
                                continue;
                            }
                            String shopId = posmas.getShopId();
                            // The seller id comes from the return's shop, through getShopTaxRegNo.
                            String taxRegNo = getShopTaxRegNo(shopId);
                            // The plain-return default is used whenever the return's source doc
                            // has no collection mapping.
                            int actionType = 2;
                            try {
                                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                DocumentBuilder builder = factory.newDocumentBuilder();
                                Document document = builder.newDocument();
                                Element rootElement = document.createElement("Allowance");
                                rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:D0401:3.1 D0401.xsd");
                                rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:D0401:3.1");
                                rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                document.appendChild(rootElement);
                                Element mainElement = document.createElement("Main");
                                rootElement.appendChild(mainElement);
                                Element invoiceNumberElement = document.createElement("AllowanceNumber");
                                // actionType decides which lines go into the allowance. A return
                                // whose source doc was mapped to a collection uses the collection
                                // lines when its description names a collection doc (0), or the
                                // deposit lines when it names a deposit doc (1). Any other return
                                // uses its own lines (2).
                                if (docIdToCollectionDocIdMapping.containsKey(taxdtl.getSrcDocId())) {
                                    // containsValue checks the description against every
                                    // collection and deposit doc id gathered in the first pass,
                                    // not only the ids mapped from this return's source doc.
                                    if (docIdToCollectionDocIdMapping.containsValue(taxdtl.getDescription())) {
                                        actionType = 0;
                                    }
                                    else if (docIdToDepositDocIdMapping.containsValue(taxdtl.getDescription())) {
                                        // The description names a deposit doc, so the deposit
                                        // lines are used.
                                        actionType = 1;
                                    }
                                    else {
                                        actionType = 2;
                                    }
                                    // For a collection, the allowance number is the collection
                                    // master's REC_KEY. The return's own REC_KEY is used when the
                                    // collection master was not loaded.
                                    if (actionType == 0) {
                                        // posmas.getRefDocId() is the collection doc id recorded
                                        // in the first pass for this return.
                                        String collectionDocId = posmas.getRefDocId();
                                        Posmas collectionPosmas = null;
                                        for (Posmas xPosmas : posmasCollectionAll) {
                                            if (collectionDocId.equals(xPosmas.getDocId())) {
                                                collectionPosmas = xPosmas;
                                                break;
                                            }
                                        }
                                        // The return's own REC_KEY is used when the referenced
                                        // collection is not among the loaded collection masters.
                                        if (collectionPosmas == null) {
                                            invoiceNumberElement.appendChild(document.createTextNode(posmas.getRecKey() + ""));
                                        }
                                        else {
                                            invoiceNumberElement.appendChild(document.createTextNode(collectionPosmas.getRecKey() + ""));
                                        }
                                    }
                                    else if (actionType == 1) {
                                        // For a deposit, the allowance number is the deposit
                                        // master's REC_KEY, with the return's own REC_KEY as the
                                        // fallback.
                                        String depositDocId = docIdToDepositDocIdMapping.get(posmas.getDocId());
                                        Posmas depositPosmas = null;
                                        for (Posmas xPosmas : posmasDepositAll) {
                                            if (depositDocId.equals(xPosmas.getDocId())) {
                                                depositPosmas = xPosmas;
                                                break;
                                            }
                                        }
                                        if (depositPosmas == null) {
                                            invoiceNumberElement.appendChild(document.createTextNode(posmas.getRecKey() + ""));
                                        }
                                        else {
                                            invoiceNumberElement.appendChild(document.createTextNode(depositPosmas.getRecKey() + ""));
                                        }
                                    }
                                    else {
                                        invoiceNumberElement.appendChild(document.createTextNode(posmas.getRecKey() + ""));
                                    }
                                }
                                else {
                                    // A return without a collection mapping uses its own REC_KEY
                                    // as the allowance number, not its doc id as the credit and
                                    // return flows do.
                                    invoiceNumberElement.appendChild(document.createTextNode(posmas.getRecKey() + ""));
                                    actionType = 2;
                                }
                                // The AllowanceNumber element is appended only after one of the
                                // branches above has filled it.
                                mainElement.appendChild(invoiceNumberElement);
                                // POS return allowances share the "D0401-3.1-XML-" + allowance
                                // number + ".XML" naming of the credit and return flows.
                                String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "D0401-3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";
                                Element invoiceDateElement = document.createElement("AllowanceDate");
                                // The allowance date comes from the Taxdtl row's doc date, not
                                // from the POS master.
                                invoiceDateElement.appendChild(document.createTextNode(taxdtl.getDocDate() == null ? "" : yyyyMMddSimpleDateFormat.format(taxdtl.getDocDate())));
                                mainElement.appendChild(invoiceDateElement);

                                Element sellerElement = document.createElement("Seller");
                                mainElement.appendChild(sellerElement);
                                Element identifierElement = document.createElement("Identifier");
                                identifierElement.appendChild(document.createTextNode((taxRegNo == null ? "" : taxRegNo)));
                                sellerElement.appendChild(identifierElement);
                                Element nameElement = document.createElement("Name");
                                // The seller name comes from the shop, while the address, phone,
                                // fax and e-mail come from the org.
                                nameElement.appendChild(document.createTextNode(getShopNameLang(posmas.getShopId())));
                                sellerElement.appendChild(nameElement);
                                Element addressElement = document.createElement("Address");
                                // The org fields are read without a null check, so an EP_ORG row
                                // for the session org is required here.
                                addressElement.appendChild(document.createTextNode((this.epOrg.getAddress1() == null ? "" : this.epOrg.getAddress1())));
                                sellerElement.appendChild(addressElement);
                                Element personInChargeElement = document.createElement("PersonInCharge");
                                personInChargeElement.appendChild(document.createTextNode(""));
                                sellerElement.appendChild(personInChargeElement);
                                Element telephoneNumberElement = document.createElement("TelephoneNumber");
                                telephoneNumberElement.appendChild(document.createTextNode((this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 15 ? this.epOrg.getPhone().substring(0, 15) : this.epOrg.getPhone()))));
                                sellerElement.appendChild(telephoneNumberElement);
                                Element facsimileNumberElement = document.createElement("FacsimileNumber");
                                facsimileNumberElement.appendChild(document.createTextNode((this.epOrg.getFax() == null ? "" : this.epOrg.getFax())));
                                sellerElement.appendChild(facsimileNumberElement);
                                Element emailAddressElement = document.createElement("EmailAddress");
                                emailAddressElement.appendChild(document.createTextNode((this.epOrg.getEmailAddr() == null ? "" : this.epOrg.getEmailAddr())));
                                sellerElement.appendChild(emailAddressElement);
                                Element customerNumberElement = document.createElement("CustomerNumber");
                                customerNumberElement.appendChild(document.createTextNode(""));
                                sellerElement.appendChild(customerNumberElement);
                                Element roleRemarkElement = document.createElement("RoleRemark");
                                roleRemarkElement.appendChild(document.createTextNode(""));
                                sellerElement.appendChild(roleRemarkElement);
                                Element buyerElement = document.createElement("Buyer");
                                mainElement.appendChild(buyerElement);
                                Element bIdentifierElement = document.createElement("Identifier");
                                bIdentifierElement.appendChild(document.createTextNode(((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0)) ? taxdtl.getTaxRef() : EMPTY_TAX_REF));
                                buyerElement.appendChild(bIdentifierElement);
                                Element bNameElement = document.createElement("Name");
                                if (((taxdtl.getTaxRef() != null) && (taxdtl.getTaxRef().trim().length() != 0))) {
                                    // With a tax reference, the buyer name is the tax reference
                                    // itself. Otherwise the fixed placeholder name is written.
                                    bNameElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null ? "" : taxdtl.getTaxRef()));
                                }
                                else {
                                    bNameElement.appendChild(document.createTextNode("客户"));
                                }
                                buyerElement.appendChild(bNameElement);
                                Element bAddressElement = document.createElement("Address");
                                bAddressElement.appendChild(document.createTextNode(("")));
                                buyerElement.appendChild(bAddressElement);
                                Element bPersonInChargeElement = document.createElement("PersonInCharge");
                                bPersonInChargeElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bPersonInChargeElement);
                                Element bTelephoneNumberElement = document.createElement("TelephoneNumber");
                                bTelephoneNumberElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bTelephoneNumberElement);
                                Element bFacsimileNumberElement = document.createElement("FacsimileNumber");
                                bFacsimileNumberElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bFacsimileNumberElement);
                                Element bEmailAddressElement = document.createElement("EmailAddress");
                                bEmailAddressElement.appendChild(document.createTextNode(("")));
                                buyerElement.appendChild(bEmailAddressElement);
                                Element bCustomerNumberElement = document.createElement("CustomerNumber");
                                bCustomerNumberElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bCustomerNumberElement);
                                Element bRoleRemarkElement = document.createElement("RoleRemark");
                                bRoleRemarkElement.appendChild(document.createTextNode(""));
                                buyerElement.appendChild(bRoleRemarkElement);

                                Element allowanceTypeElement = document.createElement("AllowanceType");
                                // This is the same fixed AllowanceType "2" as the other allowance
                                // builders.
                                allowanceTypeElement.appendChild(document.createTextNode("2"));
                                mainElement.appendChild(allowanceTypeElement);
                                Element detailElement = document.createElement("Details");
                                rootElement.appendChild(detailElement);
                                // The collection branch lists the collection's lines as they are
                                // stored, without sign changes, and totals them directly.
                                if (actionType == 0) {
                                    // The collection doc id comes from the return master's
                                    // reference, so the lines are picked by that doc id.
                                    String collectionDocId = posmas.getRefDocId();
                                    List<Posline> collectionPoslineList = new ArrayList<>();
                                    for (Posline posline : poslineCollectionAll) {
                                        if (collectionDocId.equals(posline.getDocId())) {
                                            collectionPoslineList.add(posline);
                                        }
                                    }
                                    Posmas collectionPosmas = null;
                                    for (Posmas xPosmas : posmasCollectionAll) {
                                        if (collectionDocId.equals(xPosmas.getDocId())) {
                                            collectionPosmas = xPosmas;
                                            break;
                                        }
                                    }
                                    BigDecimal totalAmount = ZERO;
                                    BigDecimal taxAmount = ZERO;
                                    // The TAXINDEXISNULL_SET exclusion falls back to the return
                                    // master's tax id, not the collection's, when a line has none.
                                    for (Posline posline : collectionPoslineList) {
                                        if (TAXINDEXISNULL_SET.contains(posline.getTaxId() != null && posline.getTaxId().length() != 0 ? posline.getTaxId() : posmas.getTaxId())) {
                                            continue;
                                        }
                                        totalAmount = totalAmount.add(posline.getLineTotalNet());
                                        taxAmount = taxAmount.add(posline.getLineTax());
                                        // The original date, number and line number come from the
                                        // collection line's own DocDate, TaxInvNo and LineNo.
                                        Date srcDocDate = posline.getDocDate();
                                        BigDecimal srcLineNo = posline.getLineNo();
                                        // The POS line's tax invoice number serves as the original
                                        // invoice number.
                                        String stkId = posline.getTaxInvNo();
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                                        originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate)));
                                        productItemElement.appendChild(originalInvoiceDateElement);
                                        Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                                        originalInvoiceNumberElement.appendChild(document.createTextNode(stkId == null ? "" : stkId));
                                        productItemElement.appendChild(originalInvoiceNumberElement);
                                        Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                                        originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : ((srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() : ((srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + ""))));
                                        productItemElement.appendChild(originalSequenceNumberElement);
                                        Element originalDescriptionElement = document.createElement("OriginalDescription");
                                        originalDescriptionElement.appendChild(document.createTextNode((posline.getName() == null ? "" : posline.getName())));
                                        productItemElement.appendChild(originalDescriptionElement);
                                        Element quantityElement = document.createElement("Quantity");
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(posline.getStkQty()).replaceAll(",", "")));
                                        productItemElement.appendChild(quantityElement);
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        // The unit price is rounded to whole units here, and is
                                        // empty when the stock quantity is null or zero.
                                        unitPriceElement.appendChild(document.createTextNode(posline.getStkQty() == null || BigDecimal.ZERO.compareTo(posline.getStkQty()) == 0 ? null : (posline.getLineTotalNet().divide(posline.getStkQty(), 0, RoundingMode.HALF_UP)) + ""));
                                        productItemElement.appendChild(unitPriceElement);
                                        Element amountElement = document.createElement("Amount");
                                        // The line amount and tax are the document-currency values
                                        // rounded to whole units. No rate conversion is applied.
                                        amountElement.appendChild(document.createTextNode(posline.getLineTotalNet() == null ? null : posline.getLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(amountElement);
                                        Element taxElement = document.createElement("Tax");
                                        taxElement.appendChild(document.createTextNode(posline.getLineTax() == null ? null : posline.getLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(taxElement);
                                        Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                                        allowanceSequenceNumberElement.appendChild(document.createTextNode(posline.getLineNo() == null ? "00" : ((posline.getLineNo().intValue() + "").length() == 1 ? "00" + posline.getLineNo().intValue() : ((posline.getLineNo().intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + ""))));
                                        productItemElement.appendChild(allowanceSequenceNumberElement);
                                        Element taxTypeElement = document.createElement("TaxType");
                                        taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", posline.getTaxId()) + ""));
                                        productItemElement.appendChild(taxTypeElement);
                                    }

                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : (taxAmount).setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : (totalAmount).setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                }
                                else if (actionType == 1) {
                                    // The deposit branch uses the deposit doc id recorded for this
                                    // return in the first pass.
                                    String depositDocId = docIdToDepositDocIdMapping.get(posmas.getDocId());
                                    List<Posline> depositPoslineList = new ArrayList<>();
                                    for (Posline posline : poslineDepositAll) {
                                        if (depositDocId.equals(posline.getDocId())) {
                                            depositPoslineList.add(posline);
                                        }
                                    }
                                    Posmas depositPosmas = null;
                                    for (Posmas xPosmas : posmasDepositAll) {
                                        if (depositDocId.equals(xPosmas.getDocId())) {
                                            depositPosmas = xPosmas;
                                            break;
                                        }
                                    }
                                    BigDecimal totalAmount = ZERO;
                                    BigDecimal taxAmount = ZERO;
                                    // Deposit lines are filtered by TAXINDEXISNULL_SET with the
                                    // return master's tax id as the fallback.
                                    for (Posline posline : depositPoslineList) {
                                        if (TAXINDEXISNULL_SET.contains(posline.getTaxId() != null && posline.getTaxId().length() != 0 ? posline.getTaxId() : posmas.getTaxId())) {
                                            continue;
                                        }
                                        totalAmount = totalAmount.add(posline.getLineTotalNet());
                                        taxAmount = taxAmount.add(posline.getLineTax());
                                        Date srcDocDate = posline.getDocDate();
                                        BigDecimal srcLineNo = posline.getLineNo();
                                        String stkId = posline.getTaxInvNo();
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                                        originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate)));
                                        productItemElement.appendChild(originalInvoiceDateElement);
                                        Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                                        originalInvoiceNumberElement.appendChild(document.createTextNode(stkId == null ? "" : stkId));
                                        productItemElement.appendChild(originalInvoiceNumberElement);
                                        Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                                        originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : ((srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() : ((srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + ""))));
                                        productItemElement.appendChild(originalSequenceNumberElement);
                                        Element originalDescriptionElement = document.createElement("OriginalDescription");
                                        originalDescriptionElement.appendChild(document.createTextNode((posline.getStkId() == null ? "" : posline.getStkId()) + (posline.getName() == null ? "" : posline.getName())));
                                        productItemElement.appendChild(originalDescriptionElement);
                                        Element quantityElement = document.createElement("Quantity");
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(posline.getStkQty()).replaceAll(",", "")));
                                        productItemElement.appendChild(quantityElement);
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        unitPriceElement.appendChild(document.createTextNode(posline.getStkQty() == null || BigDecimal.ZERO.compareTo(posline.getStkQty()) == 0 ? null : (posline.getLineTotalNet().divide(posline.getStkQty(), 0, RoundingMode.HALF_UP)) + ""));
                                        productItemElement.appendChild(unitPriceElement);
                                        Element amountElement = document.createElement("Amount");
                                        amountElement.appendChild(document.createTextNode(posline.getLineTotalNet() == null ? null : posline.getLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(amountElement);
                                        Element taxElement = document.createElement("Tax");
                                        taxElement.appendChild(document.createTextNode(posline.getLineTax() == null ? null : posline.getLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(taxElement);
                                        Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                                        allowanceSequenceNumberElement.appendChild(document.createTextNode(posline.getLineNo() == null ? "00" : ((posline.getLineNo().intValue() + "").length() == 1 ? "00" + posline.getLineNo().intValue() : ((posline.getLineNo().intValue() + "").length() == 2 ? "0" + posline.getLineNo().intValue() : posline.getLineNo().intValue() + ""))));
                                        productItemElement.appendChild(allowanceSequenceNumberElement);
                                        Element taxTypeElement = document.createElement("TaxType");
                                        taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", posline.getTaxId()) + ""));
                                        productItemElement.appendChild(taxTypeElement);
                                    }

                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : (taxAmount).setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : (totalAmount).setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                }
                                else {
                                    // The plain-return branch lists the return's own lines, with
                                    // sign-corrected values.
                                    BigDecimal totalAmount = ZERO;
                                    BigDecimal taxAmount = ZERO;
                                    // Each kept return line becomes one ProductItem, with its
                                    // original sale line looked up by trace key.
                                    for (Posline posline : poslines) {
                                        if (TAXINDEXISNULL_SET.contains(posline.getTaxId() != null && posline.getTaxId().length() != 0 ? posline.getTaxId() : posmas.getTaxId())) {
                                            continue;
                                        }
                                        totalAmount = totalAmount.add(posline.getLineTotalNet());
                                        taxAmount = taxAmount.add(posline.getLineTax());
                                        Date srcDocDate = null;
                                        BigDecimal srcLineNo = null;
                                        String stkId = null;
                                        // Finds the original sale line by matching the referenced
                                        // sale doc id and this line's TRACE_REC_KEY. The sale's
                                        // DOC_DATE and TAX_INV_NO come back through the Posline
                                        // getters. Lines with another source code get a blank date
                                        // and number and "00" as their original sequence.
                                        if ("POSN".equals(posline.getSrcCode())) {
                                            // The aliases let the sale's doc date and tax invoice
                                            // number be read back through the Posline getters.
                                            List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS DOC_DATE, A.TAX_INV_NO AS TAX_INV_NO FROM POSMAS A, POSLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND A.DOC_ID = ? AND B.TRACE_REC_KEY = ?", new Object[]{posmas.getRefDocId(), posline.getTraceRecKey()}, Posline.class);
                                            srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Posline) srcEntities.get(0)).getDocDate() : null;
                                            srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Posline) srcEntities.get(0)).getLineNo() : null;
                                            stkId = srcEntities != null && !srcEntities.isEmpty() ? ((Posline) srcEntities.get(0)).getTaxInvNo() : "";
                                        }
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                                        originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate)));
                                        productItemElement.appendChild(originalInvoiceDateElement);
                                        Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                                        originalInvoiceNumberElement.appendChild(document.createTextNode(stkId == null ? "" : stkId));
                                        productItemElement.appendChild(originalInvoiceNumberElement);
                                        Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                                        originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : ((srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() : ((srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + ""))));
                                        productItemElement.appendChild(originalSequenceNumberElement);
                                        Element originalDescriptionElement = document.createElement("OriginalDescription");
                                        originalDescriptionElement.appendChild(document.createTextNode((posline.getName() == null ? "" : posline.getName())));
                                        productItemElement.appendChild(originalDescriptionElement);
                                        Element quantityElement = document.createElement("Quantity");
                                        // Return lines in this branch are written with quantity,
                                        // amount and tax multiplied by -1. A stored quantity of -2
                                        // and a net of -200.40 appear as 2 and 200, and the
                                        // document totals are taken as absolute values below. The
                                        // collection and deposit branches above copy their lines
                                        // without this sign change.
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format((posline.getStkQty().multiply(MINUS_ONE))).replaceAll(",", "")));
                                        productItemElement.appendChild(quantityElement);
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        // The unit price divides net by quantity before any sign
                                        // change, so the signs cancel. For example, -200.40 / -2
                                        // gives 100.2, which rounds to 100 with no decimals.
                                        // Unlike the 3-decimal unit price in the credit-note and
                                        // return flows, this one is a whole number.
                                        unitPriceElement.appendChild(document.createTextNode(posline.getStkQty() == null || BigDecimal.ZERO.compareTo(posline.getStkQty()) == 0 ? null : (posline.getLineTotalNet().divide(posline.getStkQty(), 0, RoundingMode.HALF_UP)) + ""));
                                        productItemElement.appendChild(unitPriceElement);
                                        Element amountElement = document.createElement("Amount");
                                        // The amount and tax are negated and then rounded, so
                                        // -200.40 becomes 200.
                                        amountElement.appendChild(document.createTextNode(posline.getLineTotalNet() == null ? null : (posline.getLineTotalNet().multiply(MINUS_ONE)).setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(amountElement);
                                        Element taxElement = document.createElement("Tax");
                                        taxElement.appendChild(document.createTextNode(posline.getLineTax() == null ? null : (posline.getLineTax().multiply(MINUS_ONE)).setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(taxElement);
                                        Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                                        allowanceSequenceNumberElement.appendChild(document.createTextNode(posline.getLineNo() == null ? "00" : ((posline.getLineNo().intValue() + "").length() == 1 ? "00" + posline.getLineNo().intValue() : ((posline.getLineNo().intValue() + "").length() == 2 ? "0" + posline.getLineNo().intValue() : posline.getLineNo().intValue() + ""))));
                                        productItemElement.appendChild(allowanceSequenceNumberElement);
                                        Element taxTypeElement = document.createElement("TaxType");
                                        taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", posline.getTaxId()) + ""));
                                        productItemElement.appendChild(taxTypeElement);
                                    }

                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    // The totals are summed from the stored negative values and
                                    // reported as absolute values, so -10.02 becomes 10.
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : (taxAmount).abs().setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    // The total amount is the absolute sum of the kept lines'
                                    // nets, rounded HALF_UP to whole units.
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : (totalAmount).abs().setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                }

                                // The POS return file is written in UTF-8. The writer and stream
                                // are closed only when the transform succeeds.
                                DOMSource source = new DOMSource(document);
                                FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                try {
                                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                    StreamResult result = new StreamResult(outputStreamWriter);
                                    TransformerFactory tFactory = TransformerFactory.newInstance();
                                    Transformer transformer = tFactory.newTransformer();
                                    transformer.transform(source, result);
                                    if (outputStreamWriter != null) {
                                        outputStreamWriter.close();
                                    }
                                    if (fileOutputStream != null) {
                                        fileOutputStream.close();
                                    }
                                } finally {
                                    closeIO(fileOutputStream);
                                }
                            }
                            catch (Exception ex) {
                                LOG.error("error exporting", ex);
                            }
                        }
                    }
                }
                // The flow lists are emptied before the message. The message appears only when
                // every flow ran to the end without an early return.
                posTaxdtls.clear();
                returnPosTaxdtls.clear();
                invTaxdtls.clear();
                dnTaxdtls.clear();
                crnTaxdtls.clear();
                rncTaxdtls.clear();
                drnTaxdtls.clear();
                // This is the only user feedback on success. Failures inside a flow are logged,
                // not shown.
                JOptionPane.showMessageDialog(null, this.bundle.getString("MESSAGE_EXPORT_SUCCEEDED"), (String) getValue("Name"), JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                System.out.println("No Selection ");
            }
        } catch (Exception ex) {
            LOG.error("error exporting", ex);
        } finally {
            // The temp-file stream is closed whether or not the export succeeded.
            closeIO(ois);
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Throwable ex) {
                    LOG.error("error exporting", ex);
                }
            }
            // The tax-category map is emptied so that the next run starts without entries from
            // this one.
            taxIdToTaxCatMapping.clear();
        }
    }

    /**
     * Returns count comma-separated "?" placeholders for an IN list. A count of 3 gives "?,?,?",
     * and a count of 0 gives "".
     */
    private static String getPlaceholders(int count) {
        StringBuilder builder = new StringBuilder();
        // The comma is written before every placeholder after the first, so the result never ends
        // with a comma.
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * A null argument is ignored. Close failures are logged and not rethrown.
     */
    private void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ex) {
                LOG.error("error closing IO", ex);
            }
        }
    }

    private String getShopTaxRegNo(String shopId) {
        // A null or empty shop id returns "" without caching.
        if ((shopId == null) || shopId.length() == 0) {
            return "";
        } else if (shopIdToTaxRegNoMapping.containsKey(shopId)) {
            return shopIdToTaxRegNoMapping.get(shopId);
        } else {
            PosShopMas posShopMas = (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(PosShopMas.class,
                    "SELECT * FROM POS_SHOP_MAS WHERE SHOP_ID = ?", Arrays.asList(new Object[]{shopId}));
            String taxRegNo = posShopMas == null ? "" : (posShopMas.getTaxRegNo());
            // Results are cached per instance, including "" for an unknown shop, so each shop is
            // queried at most once.
            shopIdToTaxRegNoMapping.put(shopId, taxRegNo);
            return taxRegNo;
        }
    }

    /** Get Return Name By Return Id **/
    private String getReturnName(boolean noIdDefaultFirst, String returnId) {
        // With a return id, the result is that reason's name, or "" when no row matches. The
        // fallback to the earliest created reason applies only when the id is empty and
        // noIdDefaultFirst is true.
        if (returnId != null && returnId.length() != 0) {
            PosReturnMas posReturnMas = (PosReturnMas) EpbApplicationUtility.getSingleEntityBeanResult(PosReturnMas.class,
                    "SELECT * FROM POS_RETURN_MAS WHERE RETURN_ID = ?", Arrays.asList(new Object[]{returnId}));
            return posReturnMas == null ? "" : posReturnMas.getName();
        } else if (noIdDefaultFirst) {
            List<Object> entities = LocalPersistence.getResultList(PosReturnMas.class,
                    "SELECT * FROM POS_RETURN_MAS ORDER BY CREATE_DATE ASC", Collections.EMPTY_LIST.toArray());
            return entities != null && !entities.isEmpty() ? ((PosReturnMas) entities.get(0)).getName() : "";
        }
        return "";
    }

    /** Get Shop Name lang By SHop Id **/
    private String getShopNameLang(String shopId) {
        if ((shopId == null) || shopId.length() == 0) {
            return "";
        } else {
            // This is not cached, so every call runs a query.
            PosShopMas posShopMas = (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(PosShopMas.class,
                    "SELECT * FROM POS_SHOP_MAS WHERE SHOP_ID = ?", Arrays.asList(new Object[]{shopId}));
            return posShopMas == null ? "" : posShopMas.getShopNameLang();
        }
    }

    /* Get Tax Category with Tax Code */
    private Character getTaxCat(String orgId, String headTaxId, String lineTaxId) {
        // A non-empty line tax id takes precedence over the head tax id.
        String taxId = ((lineTaxId != null) && !lineTaxId.isEmpty()) ? lineTaxId : headTaxId;
        if ((taxId == null) || taxId.length() == 0) {
            return null;
        } else if (taxIdToTaxCatMapping.containsKey(taxId)) {
            return taxIdToTaxCatMapping.get(taxId);
        } else {
            EpTax epTax = (EpTax) EpbApplicationUtility.getSingleEntityBeanResult(EpTax.class,
                    "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?", Arrays.asList(new Object[]{taxId, orgId}));
            // If the category is null or anything other than '1', '2' or '3', it is stored as
            // ZERO_TAX. So this method returns null only when both the line and head tax ids are
            // empty.
            Character taxCat = epTax.getTaxCat();
            // unknown categories count as zero tax
            if (!(TAX.equals(taxCat) || ZERO_TAX.equals(taxCat) || TAX_EXEMPTION.equals(taxCat))) {
                taxCat = ZERO_TAX;
            }
            taxIdToTaxCatMapping.put(taxId, taxCat);
            return taxCat;
        }
    }

    /* Group the organisation's tax ids by tax index 33, 34, 35 or no index */
    private void getTax35Set() {
        TAX33_SET.clear();
        TAX34_SET.clear();
        TAX35_SET.clear();
        TAXINDEXISNULL_SET.clear();
        List<Object> entities = LocalPersistence.getResultList(EpTax.class, "SELECT * FROM EP_TAX WHERE ORG_ID = ?",
                new Object[]{getApplicationHome().getOrgId()});
        // With no tax rows for the organisation, the static sets stay empty.
        if (entities == null || entities.isEmpty()) {
            return;
        }
        for (Object entity : entities) {
            if (TAX_33.equals(((EpTax) entity).getTaxIndex())) {
                TAX33_SET.add(((EpTax) entity).getTaxId());
            } else if (TAX_34.equals(((EpTax) entity).getTaxIndex())) {
                TAX34_SET.add(((EpTax) entity).getTaxId());
            } else if (TAX_35.equals(((EpTax) entity).getTaxIndex())) {
                TAX35_SET.add(((EpTax) entity).getTaxId());
            } else if (((EpTax) entity).getTaxIndex() == null || ((EpTax) entity).getTaxIndex().length() == 0) {
                TAXINDEXISNULL_SET.add(((EpTax) entity).getTaxId());
            }
        }
    }

    /**
     *
     * Function: Get Total Tax Amount of the taxable lines
     *
     */
    private BigDecimal getTotalTax(boolean isHomeCurr, String appCode, String orgId, String headTaxId, List<Object> lines) {
        try {
            BigDecimal totalAmt = BigDecimal.ZERO;
            for (Object line : lines) {
                String taxId = (String) PropertyUtils.getProperty(line, PROPERTY_TAX_ID);
                BigDecimal lineTax;
                // For INVN, DRNN and DNN, true reads lineTax and false reads homeLineTax. Other
                // app codes always read lineTax, whatever the flag.
                if (INVN.equals(appCode) || DRNN.equals(appCode) || DNN.equals(appCode)) {
                    if (isHomeCurr) {
                        lineTax = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TAX);
                    } else {
                        lineTax = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_HOME_LINE_TAX);
                    }
                } else {
                    lineTax = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TAX);
                }
                Character xTaxCat = getTaxCat(orgId, headTaxId, taxId);
                // default take that item as taxable
                if (TAX.equals(xTaxCat == null ? TAX : xTaxCat)) {
                    totalAmt = totalAmt.add(lineTax);
                }
            }
            return totalAmt;
        } catch (Throwable ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     *
     * Function: Get Total Sales Amount of the taxable lines: the net amount when a tax reference is given,
     * otherwise the amount with tax
     *
     */
    private BigDecimal getTotalSalesAmount(boolean isHomeCurr, String appCode, String orgId, String taxRef, String headTaxId, List<Object> lines) {
        try {
            BigDecimal totalAmt = BigDecimal.ZERO;
            for (Object line : lines) {
                String taxId = (String) PropertyUtils.getProperty(line, PROPERTY_TAX_ID);
                // This fallback matches what getTaxCat does itself, so an empty line tax id is
                // classified by the head tax id.
                if ((taxId == null) || taxId.isEmpty()) {
                    taxId = (headTaxId == null) ? "" : headTaxId;
                }
                BigDecimal lineTotalAftdisc;
                if (INVN.equals(appCode) || DRNN.equals(appCode) || DNN.equals(appCode)) {
                    // use lineTotalWithTax
                    if (isHomeCurr) {
                        lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_WITH_TAX);
                    } else {
                        lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_HOME_LINE_TOTAL_WITH_TAX);
                    }
                } else {
                    // use lineTax + lineTotalNet, a missing value counting as 0 as on the
                    // collection items
                    BigDecimal lineTax = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TAX);
                    BigDecimal netAmount = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_NET);
                    lineTotalAftdisc = (lineTax == null ? ZERO : lineTax).add(netAmount == null ? ZERO : netAmount);
                }

                BigDecimal lineTotalNet;
                if (INVN.equals(appCode) || DRNN.equals(appCode) || DNN.equals(appCode)) {
                    if (isHomeCurr) {
                        lineTotalNet = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_NET);
                    } else {
                        lineTotalNet = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_HOME_LINE_TOTAL_NET);
                    }
                } else {
                    BigDecimal netAmount = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_NET);
                    lineTotalNet = netAmount == null ? ZERO : netAmount;
                }
                Character xTaxCat = getTaxCat(orgId, headTaxId, taxId);
                // default take that item as taxable
                if (TAX.equals(xTaxCat == null ? TAX : xTaxCat)) {
                    // For a line with net 100 and gross 105, a tax reference adds 100 and no
                    // reference adds 105.
                    if ((taxRef != null) && !taxRef.isEmpty()) {
                        // with tax reference: take the net amount only
                        totalAmt = totalAmt.add(lineTotalNet);
                    } else {
                        // without tax reference: take the amount with tax
                        totalAmt = totalAmt.add(lineTotalAftdisc);
                    }
                }
            }
            return totalAmt;
        } catch (Throwable ex) {
            throw new IllegalStateException(ex);
        }
    }

    private BigDecimal getTotalZeroTaxSalesAmount(boolean isHomeCurr, String appCode, String orgId, String headTaxId, List<Object> lines) {
        try {
            BigDecimal totalAmt = BigDecimal.ZERO;
            for (Object line : lines) {
                String taxId = (String) PropertyUtils.getProperty(line, PROPERTY_TAX_ID);
                if ((taxId == null) || taxId.isEmpty()) {
                    taxId = (headTaxId == null) ? "" : headTaxId;
                }
                BigDecimal lineTotalAftdisc;
                if (INVN.equals(appCode) || DRNN.equals(appCode) || DNN.equals(appCode)) {
                    if (isHomeCurr) {
                        lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_AFTDISC);
                    } else {
                        // In the non-home branch this reads homeLineTotalWithTax, not an
                        // after-discount amount, while the other branch reads lineTotalAftdisc.
                        lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_HOME_LINE_TOTAL_WITH_TAX);
                    }
                } else {
                    lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_AFTDISC);
                }
                Character xTaxCat = getTaxCat(orgId, headTaxId, taxId);
                // default take that item as taxable
                if (ZERO_TAX.equals(xTaxCat == null ? TAX : xTaxCat)) {
                    totalAmt = totalAmt.add(lineTotalAftdisc);
                }
            }
            return totalAmt;
        } catch (Throwable ex) {
            throw new IllegalStateException(ex);
        }
    }

    private BigDecimal getTotalTaxFreeSalesAmount(boolean isHomeCurr, String appCode, String orgId, String headTaxId, List<Object> lines) {
        try {
            BigDecimal totalAmt = BigDecimal.ZERO;
            for (Object line : lines) {
                String taxId = (String) PropertyUtils.getProperty(line, PROPERTY_TAX_ID);
                if ((taxId == null) || taxId.isEmpty()) {
                    taxId = (headTaxId == null) ? "" : headTaxId;
                }
                BigDecimal lineTotalAftdisc;
                if (INVN.equals(appCode) || DRNN.equals(appCode) || DNN.equals(appCode)) {
                    if (isHomeCurr) {
                        lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_AFTDISC);
                    } else {
                        lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_HOME_LINE_TOTAL_WITH_TAX);
                    }
                } else {
                    lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_AFTDISC);
                }
                Character xTaxCat = getTaxCat(orgId, headTaxId, taxId);
                // default take that item as taxable
                if (TAX_EXEMPTION.equals(xTaxCat == null ? TAX : xTaxCat)) {
                    totalAmt = totalAmt.add(lineTotalAftdisc);
                }
            }
            return totalAmt;
        } catch (Throwable ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     *
     * Function: Take the first return reason by return Id order as the default reason
     *
     */
    private void getDefaultReturnReason() {
        List<Object> entities = LocalPersistence.getResultList(PosReturnMas.class,
                "SELECT * FROM POS_RETURN_MAS ORDER BY RETURN_ID ASC", Collections.EMPTY_LIST.toArray());
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // "First" here means the lowest RETURN_ID. getReturnName instead falls back to the
        // earliest CREATE_DATE, so the two can name different reasons. With no rows, both defaults
        // stay "".
        defReasonId = ((PosReturnMas) entities.get(0)).getReturnId();
        defReasonName = ((PosReturnMas) entities.get(0)).getName();
    }

    private String getPayRefLast4Digit(List<Pospay> pospays) {
        if (pospays == null || pospays.isEmpty()) {
            return EMPTY;
        }
        // The result is the last four characters of the first payment whose reference has at least
        // four characters and whose pay method in the same org has REF_TYPE 'B' or 'C'. For
        // example, "1234567890" gives "7890".
        for (Pospay pospay : pospays) {
            int length = pospay.getPayRef() == null ? 0 : pospay.getPayRef().length();
            // References shorter than four characters are skipped without a query. Each qualifying
            // payment costs one query until one matches.
            if (pospay.getPayRef() != null && length >= 4) {
                List<Object> posPayMethods = LocalPersistence.getResultList(PosPayMethod.class,
                        "SELECT REC_KEY FROM POS_PAY_METHOD WHERE PM_ID = ? AND ORG_ID = ? AND REF_TYPE IN ('B', 'C')",
                        new Object[]{pospay.getPmId(), pospay.getOrgId()});
                if (posPayMethods != null && !posPayMethods.isEmpty()) {
                    return pospay.getPayRef().substring(length - 4, length);
                }
            }
        }
        return EMPTY;
    }

    private void postInit() {
        // Setting the action Name
        putValue("Name", bundle.getString("ACTION_EXPORT"));

        // Getting Application Home;
        String locId = super.getApplicationHome().getLocId();
        String orgId = super.getApplicationHome().getOrgId();

        // To check DN have Bypass the Inv or not;
        dnBypassinv = BusinessUtility.getAppSetting("DNN", locId, orgId, "BYPASSINV");

        // To check CRN have Bypass the Inv or not;
        rncBypassinv = BusinessUtility.getAppSetting("RNCN", locId, orgId, "BYPASSCRN");
    }

}
