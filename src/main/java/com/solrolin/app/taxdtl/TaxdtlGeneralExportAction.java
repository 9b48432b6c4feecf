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

import javax.swing.Action;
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

/**
 * Exports the selected Taxdtl rows as XML e-invoice messages, one file per document. POS, invoice,
 * delivery note and debit note records become invoice or cancel messages. Credit notes, return
 * notes and POS returns become allowance messages. B2B records are passed to exportB2b.
 */
public class TaxdtlGeneralExportAction extends ReadBlockDataAction {

  private final static Log LOG = LogFactory.getLog(TaxdtlGeneralExportAction.class);
  /**
   * Message texts come from the taxdtl bundle, loaded once per instance.
   */
  private final ResourceBundle bundle = ResourceBundle.getBundle("taxdtl", BundleControl.getAppBundleControl());
  /**
   * The org row and its currency are refreshed at the start of every act call, not when the object
   * is created.
     * Seller data for all files. Cancel files read it only through taxRegNo and tolerate null,
     * writing an empty SellerId. Invoice and allowance files read it directly and need it set.
   */
  private EpOrg epOrg;
  /**
   * homeCurrId is "" when the org row is missing.
     * Compared with each master's currency to choose between document-currency and home-currency
     * figures. It must be non-null before any invoice file is built.
   */
  private String homeCurrId;
  
  /**
   * Flags are compared as Character objects through equals, so a null flag never matches.
     * Flags are compared with YES.equals, so a null cancel flag counts as not cancelled.
   */
  private final static Character YES = 'Y';
  /**
   * DEPOSIT and COLLECTION are POS transaction types. They change how detail lines are priced and
   * how returns are linked.
   */
  private final static Character DEPOSIT = 'G';
  private final static Character COLLECTION = 'H';
  /**
   * Only records and lines with this sign qualify in most sale sections.
   */
  private final static Character SIGN_ADD = '+';
  /**
   * MINUS_ONE flips the sign of return quantities and amounts in the plain POS return allowance.
   */
  private final static BigDecimal MINUS_ONE = new BigDecimal(-1);

  /**
   * These static sets decide routing by tax id. TAX35 marks lines and records listed on invoices.
   * TAX33 and TAX34 route POS records to allowances. TAXINDEXISNULL holds tax ids left out of
   * allowances.
     * Effective tax ids whose lines appear as ProductItem entries and count toward invoice totals.
     * With an empty set, invoice files are written with an empty Details element and zero totals.
   */
  private final static Set<String> TAX35_SET = new HashSet<String>();
  private final static Set<String> TAX33_SET = new HashSet<String>();
  private final static Set<String> TAX34_SET = new HashSet<String>();
    /**
     * Effective tax ids whose lines are left out of allowance files, both from items and from
     * totals.
     */
  private final static Set<String> TAXINDEXISNULL_SET = new HashSet<String>();
  /**
   * ZERO is an alias of BigDecimal.ZERO and seeds every running total.
     * All totals start from this constant. BigDecimal is immutable, so each add returns a new
     * value and the constant is never altered.
   */
  private final static BigDecimal ZERO = BigDecimal.ZERO;
  
  /**
   * Delivery and return note records are exported only while these are "Y". They start as "N".
   */
  private String dnBypassinv = "N";
  private String rncBypassinv = "N";
  /**
   * This map is emptied at the end of each approved run.
   */
  private Map<String, Character> taxIdToTaxCatMapping = new HashMap<String, Character> ();
    private final Map<String, String> shopIdToTaxRegNoMapping = new HashMap<String, String>();
  /**
   * The default cancel reason id, used when a record has no return id of its own.
   */
  private String defReasonId = "";
    private String defReasonName = EMPTY;
  
  /**
   * Records are exported only when their location's EXPORTTYPE and EXPORTMETHOD settings equal
   * these values.
   */
  private final String exportType;
  private final String exportMethod;

    private static final String PROPERTY_TAX_ID = "taxId";
    private static final String PROPERTY_LINE_TAX = "lineTax";
    private static final String PROPERTY_LINE_TOTAL_AFTDISC = "lineTotalAftdisc";
    private static final String PROPERTY_LINE_TOTAL_WITH_TAX = "lineTotalWithTax";
    private static final String PROPERTY_LINE_TOTAL_NET = "lineTotalNet";
    private static final String PROPERTY_HOME_LINE_TAX = "homeLineTax";
    private static final String PROPERTY_HOME_LINE_TOTAL_WITH_TAX = "homeLineTotalWithTax";
    private static final String PROPERTY_HOME_LINE_TOTAL_NET = "homeLineTotalNet";
    private static final String PROPERTY_TAX_REF = "taxRef";
    private static final String POSN = "POSN";
    private static final String INVN = "INVN";
    private static final String DNN = "DNN";
    private static final String CRNN = "CRNN";
    private static final String RNCN = "RNCN";
    private static final String DRNN = "DRNN";
    private static final String CRNRN = "CRNRN";
    private static final String EMPTY = "";
    private static final String COMMA = ",";
    private static final String SLASH = "/";
    private static final String STRING_YES = "Y";
    private static final String STRING_NO = "N";
    /**
     * Tax categories are compared as single characters, not as numbers.
     */
    private static final Character TAX = '1';
    private static final Character ZERO_TAX = '2';
    private static final Character TAX_EXEMPTION = '3';
    /**
     * Tax index codes are compared as strings, so "33" must match exactly, with no padding.
     */
    private static final String TAX_33 = "33";
    private static final String TAX_34 = "34";
    private static final String TAX_35 = "35";
    private static final int RETURN_POSN_COLLECTION = 0;
    private static final int RETURN_POSN_DEPOSIT = 1;
    private static final int RETURN_POSN_NORMAL = 2;

    /**
     * Field initializers run after super() returns, so the caches and defaults below exist before the
     * constructor body calls postInit and the loaders.
     */
    public TaxdtlGeneralExportAction(View compoundView, Block block, String exportType, String exportMethod) {
        super(compoundView, block);
        this.exportType = exportType;
        this.exportMethod = exportMethod;
        // postInit runs first so the action name and bypass settings are in place. The two loaders
        // only read from the database and need the org id from the application home.
        postInit();
        getDefaultReturnReason();
        getTax35Set();
    }

  /**
   * Reads the selected rows, sorts them by document type into B2C and B2B lists, asks for an
   * output folder, and writes one XML file per document. Every document is built inside its own
   * try, so one failure is logged and the next document proceeds.
   */
  public void act(Block block, int blockSize) {

    ApplicationHome applicationHome = super.getApplicationHome();
    
    String orgId = applicationHome.getOrgId();
    // The first EP_ORG row for the current org supplies seller data, the default registration
    // number and the home currency.
    List<Object> epOrgs = LocalPersistence.getResultList(EpOrg.class, "SELECT * FROM EP_ORG WHERE ORG_ID = ?", new Object[] {orgId});
    epOrg = epOrgs != null && !epOrgs.isEmpty() ? (EpOrg)epOrgs.get(0) : null;
    // With no org row, homeCurrId is "", and sections that read epOrg fields without a guard will
    // fail for that document.
    homeCurrId = epOrg == null ? "" : epOrg.getCurrId();

    int i = 0;

    List<Taxdtl> posTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> returnPosTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> invTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> dnTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> drnTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> crnTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> rncTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> b2bIinvTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> b2bDnTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> b2bDrnTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> b2bRncTaxdtls = new ArrayList<Taxdtl>();
    List<Taxdtl> b2bCrnTaxdtls = new ArrayList<Taxdtl>();
    ObjectInputStream ois = null;

    try {
      // The selected rows were written to the block's last temp file as serialized Taxdtl objects.
      // They are read back in order, up to blockSize objects.
      ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(block.getLastTempFile())));
      Object object = null;

      // read the selected data from the temp file
      while (i < blockSize) {
        try {
          object = ois.readObject();
          // i counts successful reads, so a short file stops early and a long file stops at
          // blockSize.
          i++;
        } catch (Throwable th) {
          // Any read failure, end of file included, is logged and ends reading. Records already
          // routed are still exported.
          LOG.error("error reading", th);
          // end of file reached
          object = null;
        }
        if (object == null)
          break;
        // An object of another type throws here and ends the read loop through the outer catch.
        // The lists gathered so far are still used.
        Taxdtl taxdtl = (Taxdtl) object;
        
        // The app settings are looked up on the source location when one is set, otherwise on the
        // record's own location. Both settings must equal this action's values, with null treated
        // as "", or the record is not exported by this action at all.
        String srcLocExportMethod = BusinessUtility.getAppSetting("TAXDTL", (taxdtl.getSrcLocId() != null && !"".equals(taxdtl.getSrcLocId()) ? taxdtl.getSrcLocId() : taxdtl.getLocId()), taxdtl.getOrgId(), "EXPORTMETHOD");
        String srcLocExportType = BusinessUtility.getAppSetting("TAXDTL", (taxdtl.getSrcLocId() != null && !"".equals(taxdtl.getSrcLocId()) ? taxdtl.getSrcLocId() : taxdtl.getLocId()), taxdtl.getOrgId(), "EXPORTTYPE");
        // Records from locations set to another export method or type are skipped silently.
        if ((srcLocExportMethod == null ? "" : srcLocExportMethod).equals(exportMethod == null ? "" : exportMethod) && (srcLocExportType == null ? "" : srcLocExportType).equals(exportType == null ? "" : exportType)) {

          String srcLocId = taxdtl.getSrcLocId();
          // Only the setting for the record's own source code is read. The other five flags stay
          // "N", so at most one branch below can match.
          String einvtwPosn = "POSN".equals(taxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("POSN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
          String einvtwInvn = "INVN".equals(taxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("INVN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
          String einvtwDnn = "DNN".equals(taxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("DNN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
          String einvtwCrnn = "CRNN".equals(taxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("CRNN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
          String einvtwRncn = "RNCN".equals(taxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("RNCN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
          String einvtwDrnn = "DRNN".equals(taxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("DRNN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";


          // POS records with a tax invoice number are split by tax id. TAX33 and TAX34 go to the
          // return (allowance) list. Other ids are kept only with a '+' sign and a TAX35 id. POS
          // records never go to a B2B list, whatever their tax ref.
          if ("POSN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwPosn)) {

            // TAX33 and TAX34 POS records are treated as returns and written as allowances in the
            // last section.
            if (TAX33_SET.contains(taxdtl.getTaxId()) || TAX34_SET.contains(taxdtl.getTaxId())) {
              returnPosTaxdtls.add(taxdtl);
            } else {
              Character taxSign = taxdtl.getTaxSign();
              String taxId = taxdtl.getTaxId();
              // POS sales qualify only with a '+' sign and a TAX35 tax id.
              if (SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
                posTaxdtls.add(taxdtl);
              }
            }
          } else if ("INVN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwInvn) && isEmpty(taxdtl.getTaxRef())) {
            
            // A record with an empty tax ref goes to the per-type list here. The same record with
            // a tax ref falls through to the B2B branches further down, which add it without any
            // tax id or sign check.
            Character taxSign = taxdtl.getTaxSign();
            String taxId = taxdtl.getTaxId();
            // For invoices, TAX33 and TAX34 records are kept regardless of sign, and TAX35 records
            // only with '+'.
            if (TAX33_SET.contains(taxId) || TAX34_SET.contains(taxId)) {
              invTaxdtls.add(taxdtl);
            } else if (SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
              invTaxdtls.add(taxdtl);
            }
          } else if ("DNN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwDnn) && "Y".equals(dnBypassinv) && isEmpty(taxdtl.getTaxRef())) {

            // Delivery notes also need dnBypassinv set to "Y". The field starts as "N", and while
            // it stays "N" no DNN record is exported.
            Character taxSign = taxdtl.getTaxSign();
            String taxId = taxdtl.getTaxId();
            if (TAX33_SET.contains(taxId) || TAX34_SET.contains(taxId)) {
              dnTaxdtls.add(taxdtl);
            } else if (SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
              dnTaxdtls.add(taxdtl);
            }
          } else if ("DRNN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwDrnn)  && isEmpty(taxdtl.getTaxRef())) {

            Character taxSign = taxdtl.getTaxSign();
            String taxId = taxdtl.getTaxId();
            if (TAX33_SET.contains(taxId) || TAX34_SET.contains(taxId)) {
              drnTaxdtls.add(taxdtl);
            } else if (SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
              drnTaxdtls.add(taxdtl);
            }
          } else if ("CRNN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwCrnn)  && isEmpty(taxdtl.getTaxRef())) {

            Character taxSign = taxdtl.getTaxSign();
            String taxId = taxdtl.getTaxId();
            if (TAX33_SET.contains(taxId) || TAX34_SET.contains(taxId)) {
              crnTaxdtls.add(taxdtl);
            } else if (SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
              crnTaxdtls.add(taxdtl);
            }
          } else if ("RNCN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwRncn) && "Y".equals(rncBypassinv) && isEmpty(taxdtl.getTaxRef())) {
            // Return notes also need rncBypassinv set to "Y", in both this branch and the B2B
            // branch below.
            Character taxSign = taxdtl.getTaxSign();
            String taxId = taxdtl.getTaxId();
            if (TAX33_SET.contains(taxId) || TAX34_SET.contains(taxId)) {
              rncTaxdtls.add(taxdtl);
            } else if (SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
              rncTaxdtls.add(taxdtl);
            }
          } else if ("INVN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwInvn)  && !isEmpty(taxdtl.getTaxRef())) {
            // B2B lists take every matching record regardless of tax id or sign, and are handed
            // untouched to exportB2b at the end.
            b2bIinvTaxdtls.add(taxdtl);
          } else if ("DNN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwDnn) && "Y".equals(dnBypassinv) && !isEmpty(taxdtl.getTaxRef())) {
            b2bDnTaxdtls.add(taxdtl);
          } else if ("DRNN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwDrnn)  && !isEmpty(taxdtl.getTaxRef())) {
            b2bDrnTaxdtls.add(taxdtl);
          } else if ("CRNN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwCrnn)  && !isEmpty(taxdtl.getTaxRef())) {
            b2bCrnTaxdtls.add(taxdtl);
          } else if ("RNCN".equals(taxdtl.getSrcCode()) && taxdtl.getTaxInvNo() != null && taxdtl.getTaxInvNo().length() != 0 && "Y".equals(einvtwRncn) && "Y".equals(rncBypassinv) && !isEmpty(taxdtl.getTaxRef())) {
            b2bRncTaxdtls.add(taxdtl);
          }
        }
      }
    } catch (Throwable th) {
      LOG.error("error exporting", th);
    } finally {
      // The stream is closed whether reading ended normally, at end of file or on an error.
      closeIO(ois);
    }

    // When nothing matched, the action ends without asking for a folder and without showing the
    // success message.
    if (posTaxdtls.isEmpty() && returnPosTaxdtls.isEmpty() && invTaxdtls.isEmpty() && dnTaxdtls.isEmpty() && drnTaxdtls.isEmpty() && crnTaxdtls.isEmpty() && rncTaxdtls.isEmpty() && b2bIinvTaxdtls.isEmpty() && b2bDnTaxdtls.isEmpty() && b2bDrnTaxdtls.isEmpty() && b2bCrnTaxdtls.isEmpty() && b2bRncTaxdtls.isEmpty()) {
      return;
    }

    // The chooser starts in the working directory and accepts folders only. Every file below is
    // written into the chosen folder.
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File("."));
    chooser.setDialogTitle("Select folder");
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setAcceptAllFileFilterUsed(false);
    
    // Cancelling the dialog skips all exports, the B2B export and the success message.
    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {

      // Each non-empty list is handled in two passes. The first batches the source keys and
      // fetches the documents. The second writes one file per record.
      if (!posTaxdtls.isEmpty()) {
        
        String srcDocIdMasClause = "";
        String srcDocIdLineClause = "";
        List<String> docMasClauseList = new ArrayList<String>();
        List<String> docLineClauseList = new ArrayList<String>();
        int docMasClauseCount = 0;
        int docLineClauseCount = 0;
        List<Posmas> posmasAll = new ArrayList<Posmas>();
        List<Posline> poslineAll = new ArrayList<Posline>();
        List<Pospay> pospayAll = new ArrayList<Pospay>();
        
        // The first pass only gathers doc ids. Records that fail the checks below add nothing.
        for (Taxdtl taxdtl : posTaxdtls) {
          
          BigDecimal recKey;
          String taxInvNo;
          Character cancelFlg;
          String srcCode;
          String srcDocId;
          String cancelSrcDocId;
          Character taxSign;
          String taxId;
          // A getter failure skips this record for batching only. The second pass reads the same
          // fields again.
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
          
          // doc ids are quoted into the IN clause, so embedded quotes are doubled
          String quotedSrcDocId = String.valueOf(srcDocId).replace("'", "''");
          String quotedCancelSrcDocId = String.valueOf(cancelSrcDocId).replace("'", "''");
          
          // preventing contains too many clause
          if (docMasClauseCount >= 998) {
            // The master batch is closed at 998 rather than 999 because a cancelled record adds
            // two ids at once. For example, 997 + 2 = 999 is the largest size a master batch can
            // reach, so no IN list ever holds more than 999 entries.
            docMasClauseList.add(srcDocIdMasClause);
            docMasClauseCount = 0;
            srcDocIdMasClause = "";
          }
          // A line batch grows by one id per record, so flushing at 999 keeps each line IN list at
          // 999 entries or fewer.
          if (docLineClauseCount >= 999) {
            docLineClauseList.add(srcDocIdLineClause);
            docLineClauseCount = 0;
            srcDocIdLineClause = "";
          }
          
          // The TAX35 and '+' check is repeated here, so only sales that can produce a file are
          // fetched.
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "POSN".equals(srcCode) && SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              // A cancelled sale needs the original sale master and the cancelling master, but no
              // lines, because the cancel message carries no details. It therefore adds two doc
              // ids to the master clause and none to the line clause.
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + ",'" + quotedSrcDocId + "'" + ",'" + quotedCancelSrcDocId + "'" : "'" + quotedSrcDocId + "'" + ",'" + quotedCancelSrcDocId + "'";
              docMasClauseCount++;
              docMasClauseCount++;
            } else {
              // An uncancelled sale needs its master, its lines and its payments. The line clause
              // feeds both the POSLINE and POSPAY queries below.
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + ",'" + quotedSrcDocId + "'" : "'" + quotedSrcDocId + "'";
              docMasClauseCount++;
              srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + ",'" + quotedSrcDocId + "'" : "'" + quotedSrcDocId + "'";
              docLineClauseCount++;
            }
          }
        }
        
        // After the loop, the partly filled batch is flushed. A count of zero means nothing was
        // collected, so no empty IN () list is ever sent.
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
        // One query runs per batch, and the results of all batches are merged into a single list.
        if (!docMasClauseList.isEmpty()) {
          for (String docClause : docMasClauseList) {
            List<Posmas> posmases = new ArrayList<Posmas>();
            // POS sale masters are fetched by quoted DOC_ID. A cancelled batch entry brings both
            // the sale and the cancelling master.
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSMAS WHERE DOC_ID IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Posmas.class);
            if (entities != null && !entities.isEmpty()) {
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
          for (String docClause : docLineClauseList) {
            List<Posline> poslines = new ArrayList<Posline>();
            // POS lines and payments are fetched with the same line clause, so both cover exactly
            // the uncancelled sales.
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSLINE WHERE DOC_ID IN (" + docClause + ") ORDER BY DOC_ID, LINE_NO ASC", new Object [] {}, Posline.class);
            if (entities != null && !entities.isEmpty()) {
              for (Object entity : entities) {
                poslines.add((Posline) entity);
              }
            }
            entities.clear();
            List<Pospay> pospays = new ArrayList<Pospay>();
            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSPAY WHERE DOC_ID IN (" + docClause + ") ORDER BY DOC_ID, LINE_NO ASC", new Object [] {}, Pospay.class);
            if (entities != null && !entities.isEmpty()) {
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

        // The second pass builds one file per qualifying sale from the masters, lines and payments
        // gathered above.
        for (Taxdtl taxdtl : posTaxdtls) {
          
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
            // A missing return id falls back to defReasonId before any master is consulted.
            returnId = taxdtl.getReturnId() != null && !taxdtl.getReturnId().isEmpty() ? taxdtl.getReturnId() : defReasonId;
            taxSign = taxdtl.getTaxSign();
            taxId = taxdtl.getTaxId();
          } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            continue;
          }
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && srcCode != null && srcCode.length() != 0 && "POSN".equals(srcCode) && SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {

            // The file prefix is C0501 for cancelled records and C0401 otherwise, followed by the
            // tax invoice number.
            String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (cancelFlg != null && cancelFlg.equals(YES) ? "C0501-3.1-XML" : "C0401-3.1-XML") + "-" + taxInvNo + ".XML";

            if (cancelFlg != null && cancelFlg.equals(YES)) {

              Posmas posmasSale = null;
              Posmas posmasReturn = null;

              // The sale and the cancelling sale are matched by DOC_ID. The loop stops once both
              // are found.
              for (Posmas posmas : posmasAll) {
                if (posmas.getDocId().equals(srcDocId)) {
                  posmasSale = posmas;
                } else if (posmas.getDocId().equals(cancelSrcDocId)) {
                  posmasReturn = posmas;
                }
                if (posmasSale != null && posmasReturn != null) {
                  break;
                }
              }
              
              String taxRegNo = "";
              // When the sale master was fetched, the shop is found by its shop id. Otherwise the
              // first shop whose LOC_ID is the record's location is used.
              PosShopMas posShopMas = posmasSale != null ? (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(PosShopMas.class, "SELECT * FROM POS_SHOP_MAS WHERE SHOP_ID = ?", Arrays.asList(new Object[]{posmasSale.getShopId()})) : (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(PosShopMas.class, "SELECT * FROM POS_SHOP_MAS WHERE LOC_ID = ?", Arrays.asList(new Object[]{taxdtl.getLocId()}));
              // A shop without a registration number falls back to the org's, and to "" when no
              // org was found.
              taxRegNo = posShopMas == null ? "" : posShopMas.getTaxRegNo();
              if (taxRegNo == null || taxRegNo.length() == 0) {
                taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();
              }
              
              try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
                Document document = builder.newDocument();

                Element rootElement = document.createElement("CancelInvoice");
                // The cancel message uses the C0501 namespace. The file prefix above matches it.
                rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0501:3.1 C0501.xsd");
                rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0501:3.1");
                rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                document.appendChild(rootElement);

                Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                rootElement.appendChild(cancelInvoiceNumberElement);
                
                Element invoiceDateElement = document.createElement("InvoiceDate");
                invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                rootElement.appendChild(invoiceDateElement);
                
                Element buyerIdElement = document.createElement("BuyerId");
                // The buyer id comes from the record's tax ref, then the sale's tax ref number,
                // then the fixed ten-zero value.
                buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : (posmasSale != null && posmasSale.getTaxRefNo() != null && posmasSale.getTaxRefNo().length() != 0) ? posmasSale.getTaxRefNo() + "" : "0000000000"));
                rootElement.appendChild(buyerIdElement);
                
                Element sellerIdElement = document.createElement("SellerId");
                sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                rootElement.appendChild(sellerIdElement);
                
                Element cancelDateElement = document.createElement("CancelDate");
                // The cancel date falls back from the record to the cancelling sale, then to the
                // original sale. The last step needs the sale master.
                cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? posmasReturn != null ? yyyyMMddSimpleDateFormat.format(posmasReturn.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(posmasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(cancelDocDate) + ""));
                rootElement.appendChild(cancelDateElement);
                
                Element cancelTimeElement = document.createElement("CancelTime");
                // The cancel time falls back from the cancelling sale's create time to the sale's,
                // then to the current time.
                cancelTimeElement.appendChild(document.createTextNode(posmasReturn != null ? hhmmssSimpleDateFormat.format(posmasReturn.getCreateDate()) + "" : hhmmssSimpleDateFormat.format(posmasSale != null ? posmasSale.getCreateDate() : new Date()) + ""));
                rootElement.appendChild(cancelTimeElement);
                
                Element cancelReasonElement = document.createElement("CancelReason");
                // The reason id falls back from the record, or defReasonId, to the cancelling
                // sale's return id, then to the sale's.
                cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId != null && returnId.length() != 0 ? returnId : posmasReturn != null ? posmasReturn.getReturnId() : posmasSale.getReturnId()) + ""));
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
            } else {

              // Sales need the fetched masters. Cancelled records in this loop are written before
              // this point. Without masters the record gets no file.
              if (posmasAll.isEmpty()) {
                continue;
              }

              Posmas posmas = null;
              List<Posline> poslines = new ArrayList<Posline>();
              List<Pospay> pospays = new ArrayList<Pospay>();

              // The sale master is matched on DOC_ID. The first match wins.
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

              // A sale without its master, at least one line and at least one payment is skipped.
              if (posmas == null || poslines.isEmpty() || pospays.isEmpty()) {
                continue;
              }
              
              final PosVipMas posVipMas;
              // The shop must exist. Address, contact person, phone, fax and email below are read
              // from it without a null check.
              PosShopMas posShopMas = (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(PosShopMas.class, "SELECT * FROM POS_SHOP_MAS WHERE SHOP_ID = ?", Arrays.asList(new Object[]{posmas.getShopId()}));
              String taxRegNo = posShopMas == null ? "" : posShopMas.getTaxRegNo();
              if (taxRegNo == null || taxRegNo.length() == 0) {
                taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();
              }
                            
              // A sale with no VIP id gets no VIP row, and every buyer contact field below is
              // written empty.
              if (posmas.getVipId() == null || posmas.getVipId().length() == 0) {
                posVipMas = null;
              } else {
                posVipMas = (PosVipMas) EpbApplicationUtility.getSingleEntityBeanResult(PosVipMas.class, "SELECT * FROM POS_VIP_MAS WHERE VIP_ID = ?", Arrays.asList(new Object[]{posmas.getVipId()}));
              }

              try {

                // The transaction type decides how quantity and price are written in the details
                // loop below.
                final Character transType = posmas.getTransType();
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
                Document document = builder.newDocument();

                Element rootElement = document.createElement("Invoice");
                // The invoice message uses the C0401 namespace, matching the C0401 file prefix.
                rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:C0401:3.1 C0401.xsd");
                rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:C0401:3.1");
                rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                document.appendChild(rootElement);

                Element mainElement = document.createElement("Main");
                // Child elements are appended in the order shown, so moving an append moves that
                // element within the file.
                rootElement.appendChild(mainElement);

                Element invoiceNumberElement = document.createElement("InvoiceNumber");
                invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                mainElement.appendChild(invoiceNumberElement);

                Element invoiceDateElement = document.createElement("InvoiceDate");
                invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                mainElement.appendChild(invoiceDateElement);

                Element invoiceTimeElement = document.createElement("InvoiceTime");
                invoiceTimeElement.appendChild(document.createTextNode(posmas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(posmas.getCreateDate()) + ""));
                mainElement.appendChild(invoiceTimeElement);

                Element sellerElement = document.createElement("Seller");
                mainElement.appendChild(sellerElement);

                Element identifierElement = document.createElement("Identifier");
                identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                sellerElement.appendChild(identifierElement);

                Element nameElement = document.createElement("Name");
                // The seller name is resolved from the shop id, not from the shop row read above.
                nameElement.appendChild(document.createTextNode(getShopNameLang(posmas.getShopId()) + ""));
                sellerElement.appendChild(nameElement);

                Element addressElement = document.createElement("Address");
                // The shop fields are read directly from the shop row, so a missing shop ends this
                // document in the catch below.
                addressElement.appendChild(document.createTextNode(posShopMas.getAddress1() == null ? "" : posShopMas.getAddress1()));
                sellerElement.appendChild(addressElement);

                Element personInChargeElement = document.createElement("PersonInCharge");
                personInChargeElement.appendChild(document.createTextNode(posShopMas.getPic() == null ? "" : posShopMas.getPic()));
                sellerElement.appendChild(personInChargeElement);

                Element telephoneNumberElement = document.createElement("TelephoneNumber");
                // The shop phone is cut to its first 26 characters. A 30-character number keeps
                // characters 1 to 26.
                telephoneNumberElement.appendChild(document.createTextNode(posShopMas.getPhone() == null ? "" : posShopMas.getPhone().length() > 26 ? posShopMas.getPhone().substring(0, 26) : posShopMas.getPhone()));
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
                // The buyer id is the record's tax ref, then the sale's tax ref number, then the
                // fixed ten-zero value when the sale has none.
                bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : posmas.getTaxRefNo() == null ? "0000000000" : posmas.getTaxRefNo() + ""));
                buyerElement.appendChild(bIdentifierElement);

                Element bNameElement = document.createElement("Name");
                // The buyer name follows the same order, but its last fallback is the fixed
                // placeholder name.
                bNameElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : posmas.getTaxRefNo() == null ? "客户" : posmas.getTaxRefNo() + ""));
                buyerElement.appendChild(bNameElement);

                Element bAddressElement = document.createElement("Address");
                bAddressElement.appendChild(document.createTextNode(posVipMas != null && posVipMas.getAddress1() != null ? posVipMas.getAddress1() : ""));
                buyerElement.appendChild(bAddressElement);

                Element bPersonInChargeElement = document.createElement("PersonInCharge");
                // The buyer contact person is filled with the VIP id, not with a name.
                bPersonInChargeElement.appendChild(document.createTextNode(posVipMas != null && posVipMas.getVipId() != null ? posVipMas.getVipId() : ""));
                buyerElement.appendChild(bPersonInChargeElement);

                Element bTelephoneNumberElement = document.createElement("TelephoneNumber");
                bTelephoneNumberElement.appendChild(document.createTextNode(posVipMas != null && posVipMas.getPhone() != null ? posVipMas.getPhone() : ""));
                buyerElement.appendChild(bTelephoneNumberElement);

                Element bFacsimileNumberElement = document.createElement("FacsimileNumber");
                bFacsimileNumberElement.appendChild(document.createTextNode(posVipMas != null && posVipMas.getFax() != null ? posVipMas.getFax() : ""));
                buyerElement.appendChild(bFacsimileNumberElement);

                Element bEmailAddressElement = document.createElement("EmailAddress");
                bEmailAddressElement.appendChild(document.createTextNode(posVipMas != null && posVipMas.getEmailAddr() != null ? posVipMas.getEmailAddr() : ""));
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
                // The main remark is derived from the sale's payment rows.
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
                // The invoice type, group mark, buyer remark and customs mark are fixed values for
                // every POS sale.
                invoiceTypeElement.appendChild(document.createTextNode("07"));
                mainElement.appendChild(invoiceTypeElement);

                Element groupMarkElement = document.createElement("GroupMark");
                groupMarkElement.appendChild(document.createTextNode("*"));
                mainElement.appendChild(groupMarkElement);

                Element donateMarkElement = document.createElement("DonateMark");
                // DonateMark is "1" when the sale has a donation code, and "0" otherwise.
                donateMarkElement.appendChild(posmas.getEinvCode3() != null && posmas.getEinvCode3().length() != 0 ? document.createTextNode("1") : document.createTextNode("0"));
                mainElement.appendChild(donateMarkElement);

                // The carrier elements are written only when EINV_CODE1 is set, and both carrier
                // ids carry that code.
                if (posmas.getEinvCode1() != null && posmas.getEinvCode1().length() != 0) {
                  Element carrierTypeElement = document.createElement("CarrierType");
                  carrierTypeElement.appendChild(document.createTextNode(posmas.getEinvCode1() != null && posmas.getEinvCode1().length() != 0 ? posmas.getEinvType() == null ? "" : posmas.getEinvType() : ""));
                  mainElement.appendChild(carrierTypeElement);

                  Element carrierId1Element = document.createElement("CarrierId1");
                  carrierId1Element.appendChild(document.createTextNode(posmas.getEinvCode1() == null ? "" : posmas.getEinvCode1()));
                  mainElement.appendChild(carrierId1Element);

                  Element carrierId2Element = document.createElement("CarrierId2");
                  carrierId2Element.appendChild(document.createTextNode(posmas.getEinvCode1() == null ? "" : posmas.getEinvCode1()));
                  mainElement.appendChild(carrierId2Element);
                }

                Element printMarkElement = document.createElement("PrintMark");
                // The print mark is the sale's flag as text, so a null flag writes "null".
                printMarkElement.appendChild(document.createTextNode(posmas.getPrintmarkFlg() + ""));
                mainElement.appendChild(printMarkElement);

                // NPOBAN is written only alongside DonateMark "1".
                if (posmas.getEinvCode3() != null && posmas.getEinvCode3().length() != 0) {
                  Element NPOBANElement = document.createElement("NPOBAN");
                  NPOBANElement.appendChild(document.createTextNode(posmas.getEinvCode3() != null && posmas.getEinvCode3().length() != 0 ? posmas.getEinvCode3() == null ? "" : posmas.getEinvCode3() : ""));
                  mainElement.appendChild(NPOBANElement);
                }

                Element randomNumberElement = document.createElement("RandomNumber");
                // The POS random number is taken from the sale master itself.
                randomNumberElement.appendChild(document.createTextNode(posmas.getQrRandom() == null ? "" : posmas.getQrRandom()));
                mainElement.appendChild(randomNumberElement);

                Element detailElement = document.createElement("Details");
                rootElement.appendChild(detailElement);
                for (Posline posline : poslines) {
                  // Only lines whose own tax id is in TAX35_SET are listed. POS lines have no
                  // master fallback for a blank tax id here.
                  if (!TAX35_SET.contains(posline.getTaxId())) {
                    continue;
                  }
                  Element productItemElement = document.createElement("ProductItem");
                  detailElement.appendChild(productItemElement);

                  Element descriptionElement = document.createElement("Description");
                  descriptionElement.appendChild(document.createTextNode((posline.getStkId() == null ? "" : posline.getStkId()) + (posline.getName() == null ? "" : posline.getName())));
                  productItemElement.appendChild(descriptionElement);

                  Element quantityElement = document.createElement("Quantity");
                  // Deposit and collection lines are always written with quantity 1. Other lines
                  // use the shared quantity format with grouping commas stripped, so "1,250"
                  // becomes "1250".
                  quantityElement.appendChild(document.createTextNode(DEPOSIT.equals(transType) || COLLECTION.equals(transType) ? "1" : EpbSharedObjects.getQuantityFormat().format(posline.getStkQty()).replaceAll(",", "") + ""));
                  productItemElement.appendChild(quantityElement);

                  Element unitElement = document.createElement("Unit");
                  unitElement.appendChild(document.createTextNode(posline.getUomId() == null ? "" : posline.getUomId()));
                  productItemElement.appendChild(unitElement);

                  Element unitPriceElement = document.createElement("UnitPrice");
                  // The price depends on the POS transaction type. A deposit ('G') prices at the
                  // deposit amount. A collection ('H') prices at net plus tax, so 100.40 + 5.02 =
                  // 105.42 gives 105. Other types use NET_PRICE. All are rounded to whole units.
                  unitPriceElement.appendChild(document.createTextNode(DEPOSIT.equals(transType) ? posline.getDeposit() == null ? "" : posline.getDeposit().setScale(0, RoundingMode.HALF_UP) + "" : COLLECTION.equals(transType) ? ((posline.getLineTotalNet() == null ? BigDecimal.ZERO : posline.getLineTotalNet()).add(posline.getLineTax() == null ? BigDecimal.ZERO : posline.getLineTax())).setScale(0, RoundingMode.HALF_UP) + "" : posline.getNetPrice() == null ? "" : posline.getNetPrice().setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(unitPriceElement);

                  Element amountElement = document.createElement("Amount");
                  // Amount follows the same transaction-type rule as UnitPrice. For ordinary sales
                  // it uses LINE_TOTAL_AFTDISC rounded to whole units.
                  amountElement.appendChild(document.createTextNode(DEPOSIT.equals(transType) ? posline.getDeposit() == null ? "" : posline.getDeposit().setScale(0, RoundingMode.HALF_UP) + "" : COLLECTION.equals(transType) ? ((posline.getLineTotalNet() == null ? BigDecimal.ZERO : posline.getLineTotalNet()).add(posline.getLineTax() == null ? BigDecimal.ZERO : posline.getLineTax())).setScale(0, RoundingMode.HALF_UP) + "" : posline.getLineTotalAftdisc() == null ? "" : posline.getLineTotalAftdisc().setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(amountElement);

                  Element sequenceNumberElement = document.createElement("SequenceNumber");
                  // The sequence number is the integer line number with no padding, unlike the
                  // allowance messages.
                  sequenceNumberElement.appendChild(document.createTextNode(posline.getLineNo() == null ? "" : posline.getLineNo().intValue() + ""));
                  productItemElement.appendChild(sequenceNumberElement);

                  Element rnElement = document.createElement("RelateNumber");
                  rnElement.appendChild(document.createTextNode(""));
                  productItemElement.appendChild(rnElement);
                }

                // The totals are computed from the same TAX35 lines that were listed, so the
                // details and the amounts cover the same set.
                List<Object> lines = new ArrayList<Object>();
                for (Posline line : poslines) {
                  if (!TAX35_SET.contains(line.getTaxId())) {
                    continue;
                  }
                  lines.add(line);
                }
                // The three sales figures are rounded to whole units before summing. The tax
                // figure is added as returned.
                BigDecimal salesAmount = getTotalSalesAmount(true, "POSN", orgId, taxdtl.getTaxRef(), "", lines).setScale(0, RoundingMode.HALF_UP);
                BigDecimal freeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "POSN", orgId, "", lines).setScale(0, RoundingMode.HALF_UP);
                BigDecimal zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "POSN", orgId, "", lines).setScale(0, RoundingMode.HALF_UP);
                BigDecimal taxAmount;
                // TaxAmount is filled when the record is flagged cancelled or carries a tax ref,
                // and is zero otherwise.
                if (cancelFlg != null && cancelFlg.equals(YES)) {
                  taxAmount = getTotalTax(true, "POSN", orgId, "", lines);
                } else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                  taxAmount = getTotalTax(true, "POSN", orgId, "", lines);
                } else {
                  taxAmount = ZERO;
                }

                // TotalAmount is the plain sum of the four figures above. For example, 1000 + 0 +
                // 0 + 50 = 1050.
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
                // A mixed-tax record always writes type "9" and rate "0.05". Otherwise the type
                // comes from the record's tax id and the rate from the master.
                if (YES.equals(taxdtl.getMixFlg())) {
                  taxTypeElement.appendChild(document.createTextNode("9"));
                } else {
                  taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", taxdtl.getTaxId()) + ""));
                }
                amountElement.appendChild(taxTypeElement);

                Element taxRateElement = document.createElement("TaxRate");
                if (YES.equals(taxdtl.getMixFlg())) {
                  taxRateElement.appendChild(document.createTextNode("0.05"));
                } else {
                  // The master rate is stored as a percentage. It is divided by 100 and rounded
                  // half up to two decimals, so 5 gives 0.05 and 5.5 gives 0.06.
                  taxRateElement.appendChild(document.createTextNode(posmas.getTaxRate() == null ? "" : posmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""));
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

                  // The writer is closed before the stream, after the transform has written the
                  // whole document.
                  outputStreamWriter.close();
                  fileOutputStream.close();
                } finally {
                  closeIO(fileOutputStream);
                }
              } catch (Exception ex) {
                LOG.error("error exporting", ex);
              }
            }
          }
        }
      }

      if (!invTaxdtls.isEmpty()) {
        
        String srcDocIdMasClause = "";
        String srcDocIdLineClause = "";
        List<String> docMasClauseList = new ArrayList<String>();
        List<String> docLineClauseList = new ArrayList<String>();
        int docMasClauseCount = 0;
        int docLineClauseCount = 0;
        List<Invmas> invmasAll = new ArrayList<Invmas>();
        List<Invline> invlineAll = new ArrayList<Invline>();
        List<Invtax> invtaxAll = new ArrayList<Invtax>();
        
        // Invoice batching uses rec keys. They are numeric, so they are not quoted like the POS
        // doc ids.
        for (Taxdtl taxdtl : invTaxdtls) {
          
          BigDecimal recKey;
          String taxInvNo;
          Character cancelFlg;
          String srcRecKey;
          String cancelSrcRecKey;
          Character taxSign;
          String taxId;
          try {
            recKey = taxdtl.getRecKey();
            taxInvNo = taxdtl.getTaxInvNo();
            cancelFlg = taxdtl.getCancelFlg();
            // String concatenation turns a null rec key into the text "null" instead of throwing.
            srcRecKey = taxdtl.getSrcRecKey() + "";
            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
            taxSign = taxdtl.getTaxSign();
            taxId = taxdtl.getTaxId();
          } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            continue;
          }
          
          // preventing contains too many clause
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
          
          // The TAX35 and '+' sign check is repeated here. Records routed for TAX33 or TAX34 are
          // fetched only if they also pass it.
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "INVN".equals(taxdtl.getSrcCode()) && SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              // A cancelled invoice adds both the source and the cancelling rec key to the master
              // clause, counted as two, and nothing to the line clause.
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
              docMasClauseCount++;
              docMasClauseCount++;
            } else {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
              docMasClauseCount++;
              srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
              docLineClauseCount++;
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
            List<Invmas> invmases = new ArrayList<Invmas>();
            // Invoice masters are fetched by REC_KEY. The keys are numeric and go into the IN list
            // unquoted.
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Invmas.class);
            if (entities != null && !entities.isEmpty()) {
              for (Object entity : entities) {
                invmases.add((Invmas) entity);
              }
            }
            entities.clear();
            if (invmases != null && !invmases.isEmpty()) {
              invmasAll.addAll(invmases);
            }
            List<Invtax> invtaxs = new ArrayList<Invtax>();
            // Tax rows are fetched with the master clause, so cancelled records also bring their
            // tax rows, though the cancel message does not use them.
            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Invtax.class);
            if (entities != null && !entities.isEmpty()) {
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
            List<Invline> invlines = new ArrayList<Invline>();
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object [] {}, Invline.class);
            if (entities != null && !entities.isEmpty()) {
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

        // The second pass writes one file per qualifying record from the masters, lines and tax
        // rows fetched above.
        for (Taxdtl taxdtl : invTaxdtls) {
          
          SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
          SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
          BigDecimal recKey;
          String taxInvNo;
          Character cancelFlg;
          String srcCode;
          Date refDate;
          Date cancelDocDate;
          String returnId;
          String srcRecKey;
          String cancelSrcRecKey;
          Character taxSign;
          String taxId;
          try {
            recKey = taxdtl.getRecKey();
            taxInvNo = taxdtl.getTaxInvNo();
            cancelFlg = taxdtl.getCancelFlg();
            srcCode = taxdtl.getSrcCode();
            refDate = taxdtl.getRefDate();
            cancelDocDate = taxdtl.getCancelSrcDocDate();
            // An empty return id falls back to defReasonId, which starts as "".
            returnId = taxdtl.getReturnId() != null && !taxdtl.getReturnId().isEmpty() ? taxdtl.getReturnId() : defReasonId;
            srcRecKey = taxdtl.getSrcRecKey() + "";
            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
            taxSign = taxdtl.getTaxSign();
            taxId = taxdtl.getTaxId();
          } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            continue;
          }
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "INVN".equals(srcCode) && SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
            // The file name is the chosen folder, the message prefix, a hyphen, the tax invoice
            // number and ".XML". A later record with the same prefix and number overwrites the
            // earlier file.
            String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (cancelFlg != null && cancelFlg.equals(YES) ? "C0501-3.1-XML" : "C0401-3.1-XML") + "-" + taxInvNo + ".XML";
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              Invmas invmasSale = null;
              Invmas invmasReturn = null;

              // The sale is matched on SRC_REC_KEY and the cancelling document on
              // CANCEL_SRC_REC_KEY. The loop stops once both are found.
              for (Invmas invmas : invmasAll) {
                if (srcRecKey.equals(invmas.getRecKey() + "")) {
                  invmasSale = invmas;
                } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(invmas.getRecKey() + "")) {
                  invmasReturn = invmas;
                }
                if (invmasSale != null && invmasReturn != null) {
                  break;
                }
              }

              // The invoice, delivery note and debit note sections take the seller id from the org
              // only. POS sections prefer the shop's registration number.
              String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

              try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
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
                invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                rootElement.appendChild(invoiceDateElement);
                
                Element buyerIdElement = document.createElement("BuyerId");
                buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : "0000000000"));
                rootElement.appendChild(buyerIdElement);
                
                Element sellerIdElement = document.createElement("SellerId");
                sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                rootElement.appendChild(sellerIdElement);
                
                Element cancelDateElement = document.createElement("CancelDate");
                // The cancel date is taken from the record's cancel date, then the cancelling
                // document's date, then the original document's date. The last fallback needs the
                // sale master to have been fetched.
                cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? invmasReturn != null ? yyyyMMddSimpleDateFormat.format(invmasReturn.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(invmasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(cancelDocDate) + ""));
                rootElement.appendChild(cancelDateElement);
                
                Element cancelTimeElement = document.createElement("CancelTime");
                // The cancel time is the cancelling document's create time, then the sale's create
                // time, then the current time.
                cancelTimeElement.appendChild(document.createTextNode(invmasReturn != null ? hhmmssSimpleDateFormat.format(invmasReturn.getCreateDate()) + "" : hhmmssSimpleDateFormat.format(invmasSale != null ? invmasSale.getCreateDate() : new Date()) + ""));
                rootElement.appendChild(cancelTimeElement);
                
                Element cancelReasonElement = document.createElement("CancelReason");
                // The reason uses the record's return id, or defReasonId when the record has none.
                cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId) + ""));
                rootElement.appendChild(cancelReasonElement);

                // The document is serialized through a default transformer into a UTF-8 writer at
                // the built file path.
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
            } else {

              if (invmasAll.isEmpty()) {
                continue;
              }

              Invmas invmas = null;
              List<Invline> invlines = new ArrayList<Invline>();
              Invtax invtax = null;

              // Masters are matched by comparing rec keys as strings, so srcRecKey must render
              // exactly like getRecKey().
              for (Invmas currInvmas : invmasAll) {
                if (srcRecKey.equals(currInvmas.getRecKey() + "")) {
                  invmas = currInvmas;
                  break;
                }
              }

              // All lines of the invoice are collected here. The TAX35 filter is applied when the
              // details are written.
              for (Invline currInvline : invlineAll) {
                if (srcRecKey.equals(currInvline.getMasRecKey() + "")) {
                  invlines.add(currInvline);
                }
              }
              
              // Only the first tax row for the invoice, by REC_KEY order, is used for the buyer
              // name and the random number.
              for (Invtax currInvtax : invtaxAll) {
                if (srcRecKey.equals(currInvtax.getMasRecKey() + "")) {
                  invtax = currInvtax;
                  break;
                }
              }
              
              String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

              // An invoice whose master or lines were not fetched is skipped without writing a
              // file.
              if (invmas == null || invlines.isEmpty()) {
                continue;
              }

              try {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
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
                invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                mainElement.appendChild(invoiceDateElement);

                Element invoiceTimeElement = document.createElement("InvoiceTime");
                invoiceTimeElement.appendChild(document.createTextNode(invmas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(invmas.getCreateDate()) + ""));
                mainElement.appendChild(invoiceTimeElement);

                Element sellerElement = document.createElement("Seller");
                mainElement.appendChild(sellerElement);

                Element identifierElement = document.createElement("Identifier");
                identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                sellerElement.appendChild(identifierElement);

                Element nameElement = document.createElement("Name");
                // The seller block dereferences epOrg directly, so this section needs the org row
                // from act's first query.
                nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
                sellerElement.appendChild(nameElement);

                Element addressElement = document.createElement("Address");
                addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
                sellerElement.appendChild(addressElement);

                Element personInChargeElement = document.createElement("PersonInCharge");
                personInChargeElement.appendChild(document.createTextNode(""));
                sellerElement.appendChild(personInChargeElement);

                Element telephoneNumberElement = document.createElement("TelephoneNumber");
                // Phone numbers longer than 26 characters are cut to their first 26.
                telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
                sellerElement.appendChild(telephoneNumberElement);

                Element facsimileNumberElement = document.createElement("FacsimileNumber");
                facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
                sellerElement.appendChild(facsimileNumberElement);

                Element emailAddressElement = document.createElement("EmailAddress");
                emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
                // With no tax ref, the buyer id falls back to the fixed ten-zero value.
                bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : "0000000000"));
                buyerElement.appendChild(bIdentifierElement);

                Element bNameElement = document.createElement("Name");
                if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                  // With a tax ref, the buyer name is the master's address name. Without one it is
                  // the first tax row's account name, or empty. Without a tax ref the fixed
                  // placeholder name is written.
                  bNameElement.appendChild(document.createTextNode(invmas.getAddrName() != null && invmas.getAddrName().length() != 0 ? invmas.getAddrName() : invtax != null && invtax.getAccName() != null ? invtax.getAccName() : ""));
                } else {
                  bNameElement.appendChild(document.createTextNode("客户"));
                }
                buyerElement.appendChild(bNameElement);

                Element bAddressElement = document.createElement("Address");
                bAddressElement.appendChild(document.createTextNode(invmas.getAddress1() == null ? "" : invmas.getAddress1()));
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
                bEmailAddressElement.appendChild(document.createTextNode(invmas.getEmailAddr() == null ? "" : invmas.getEmailAddr()));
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
                // The main remark carries the customer reference from the invoice master.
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
                // Invoices write the same fixed type and marks as POS sales.
                invoiceTypeElement.appendChild(document.createTextNode("07"));
                mainElement.appendChild(invoiceTypeElement);

                Element groupMarkElement = document.createElement("GroupMark");
                groupMarkElement.appendChild(document.createTextNode("*"));
                mainElement.appendChild(groupMarkElement);

                Element donateMarkElement = document.createElement("DonateMark");
                // DonateMark is "1" when the invoice has a donation code, and "0" otherwise.
                donateMarkElement.appendChild(invmas.getEinvCode3() != null && invmas.getEinvCode3().length() != 0 ? document.createTextNode("1") : document.createTextNode("0"));
                mainElement.appendChild(donateMarkElement);

                // The carrier elements are written only when EINV_CODE1 is set. Both carrier id
                // elements carry that same code.
                if (invmas.getEinvCode1() != null && invmas.getEinvCode1().length() != 0) {
                  Element carrierTypeElement = document.createElement("CarrierType");
                  carrierTypeElement.appendChild(document.createTextNode(invmas.getEinvCode1() != null && invmas.getEinvCode1().length() != 0 ? invmas.getEinvType() == null ? "" : invmas.getEinvType() : ""));
                  mainElement.appendChild(carrierTypeElement);

                  Element carrierId1Element = document.createElement("CarrierId1");
                  carrierId1Element.appendChild(document.createTextNode(invmas.getEinvCode1() == null ? "" : invmas.getEinvCode1()));
                  mainElement.appendChild(carrierId1Element);

                  Element carrierId2Element = document.createElement("CarrierId2");
                  carrierId2Element.appendChild(document.createTextNode(invmas.getEinvCode1() == null ? "" : invmas.getEinvCode1()));
                  mainElement.appendChild(carrierId2Element);
                }

                Element printMarkElement = document.createElement("PrintMark");
                // PrintMark is "N" when the document has a carrier type or a donation code, and
                // "Y" otherwise.
                if (invmas.getEinvType() != null && invmas.getEinvType().length() != 0 || invmas.getEinvCode3() != null && invmas.getEinvCode3().length() != 0) {
                  printMarkElement.appendChild(document.createTextNode("N"));
                } else {
                  printMarkElement.appendChild(document.createTextNode("Y"));
                }
                mainElement.appendChild(printMarkElement);

                // NPOBAN is written only when EINV_CODE3 is set.
                if (invmas.getEinvCode3() != null && invmas.getEinvCode3().length() != 0) {
                  Element NPOBANElement = document.createElement("NPOBAN");
                  NPOBANElement.appendChild(document.createTextNode(invmas.getEinvCode3() != null && invmas.getEinvCode3().length() != 0 ? invmas.getEinvCode3() == null ? "" : invmas.getEinvCode3() : ""));
                  mainElement.appendChild(NPOBANElement);
                }

                Element randomNumberElement = document.createElement("RandomNumber");
                // The random number comes from the first tax row of the invoice, and is empty when
                // there is none.
                randomNumberElement.appendChild(document.createTextNode(invtax == null || invtax.getQrRandom() == null ? "" : invtax.getQrRandom()));
                mainElement.appendChild(randomNumberElement);

                Element detailElement = document.createElement("Details");
                rootElement.appendChild(detailElement);
                for (Invline invline : invlines) {
                  // A line with a blank tax id takes the master's tax id before the TAX35 check.
                  if (!TAX35_SET.contains(invline.getTaxId() != null && !"".equals(invline.getTaxId()) ? invline.getTaxId() : invmas.getTaxId())) {
                    continue;
                  }
                  Element productItemElement = document.createElement("ProductItem");
                  detailElement.appendChild(productItemElement);

                  Element descriptionElement = document.createElement("Description");
                  descriptionElement.appendChild(document.createTextNode((invline.getStkId() == null ? "" : invline.getStkId()) + (invline.getName() == null ? "" : invline.getName())));
                  productItemElement.appendChild(descriptionElement);

                  Element quantityElement = document.createElement("Quantity");
                  // The quantity uses the shared format with grouping commas removed, so "2,000"
                  // becomes "2000".
                  quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(invline.getStkQty()).replaceAll(",", "") + ""));
                  productItemElement.appendChild(quantityElement);

                  Element unitElement = document.createElement("Unit");
                  unitElement.appendChild(document.createTextNode(invline.getUomId() == null ? "" : invline.getUomId()));
                  productItemElement.appendChild(unitElement);

                  Element unitPriceElement = document.createElement("UnitPrice");
                  // Invoice unit prices keep three decimals, unlike POS prices, which are rounded
                  // to whole units. 12.3456 gives 12.346.
                  unitPriceElement.appendChild(document.createTextNode(invline.getNetPrice() == null ? "" : invline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(unitPriceElement);

                  Element amountElement = document.createElement("Amount");
                  // Line amounts are rounded to whole units. 99.5 gives 100.
                  amountElement.appendChild(document.createTextNode(invline.getLineTotalAftdisc() == null ? "" : invline.getLineTotalAftdisc().setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(amountElement);

                  Element sequenceNumberElement = document.createElement("SequenceNumber");
                  sequenceNumberElement.appendChild(document.createTextNode(invline.getLineNo() == null ? "" : invline.getLineNo().intValue() + ""));
                  productItemElement.appendChild(sequenceNumberElement);

                  Element rnElement = document.createElement("RelateNumber");
                  rnElement.appendChild(document.createTextNode(""));
                  productItemElement.appendChild(rnElement);
                }

                Element amountElement = document.createElement("Amount");
                rootElement.appendChild(amountElement);

                List<Object> lines = new ArrayList<Object>();
                for (Invline line : invlines) {
                  // The totals use the same tax id filter as the detail loop above.
                  if (!TAX35_SET.contains(line.getTaxId() != null && !"".equals(line.getTaxId()) ? line.getTaxId() : invmas.getTaxId())) {
                    continue;
                  }
                  lines.add(line);
                }
                
                BigDecimal salesAmount;
                BigDecimal freeTaxSalesAmount;
                BigDecimal zeroTaxSalesAmount;
                BigDecimal taxAmount;
                BigDecimal totalAmount;
                
                BigDecimal originalCurrencyAmount = ZERO;
                // In home currency, each total is rounded to whole units and written as is. In
                // foreign currency, the main amounts come from the calls with false and are left
                // unrounded. The calls with true are rounded and summed into
                // OriginalCurrencyAmount, which is written only in that case.
                if (homeCurrId.equals(invmas.getCurrId())) {
                  salesAmount = getTotalSalesAmount(true, "INVN", orgId, taxdtl.getTaxRef(), invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  freeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  if (cancelFlg != null && cancelFlg.equals(YES)) {
                    taxAmount = getTotalTax(true, "INVN", orgId, invmas.getTaxId(), lines);
                  } else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                    taxAmount = getTotalTax(true, "INVN", orgId, invmas.getTaxId(), lines);
                  } else {
                    taxAmount = ZERO;
                  }
                  totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                  // The original currency sum is built in home currency too, but it is emitted
                  // only when the currencies differ, so here it has no effect on the file.
                  originalCurrencyAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                } else {
                  // Each foreign currency figure is computed twice, once with false for the main
                  // amount and once with true for the original currency sum. An amount added to
                  // one side and not the other makes the two disagree.
                  salesAmount = getTotalSalesAmount(false, "INVN", orgId, taxdtl.getTaxRef(), invmas.getTaxId(), lines);
                  BigDecimal originalSalesAmount = getTotalSalesAmount(true, "INVN", orgId, taxdtl.getTaxRef(), invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  originalCurrencyAmount = originalCurrencyAmount.add(originalSalesAmount);
                  freeTaxSalesAmount = getTotalTaxFreeSalesAmount(false, "INVN", orgId, invmas.getTaxId(), lines);
                  BigDecimal originalFreeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  originalCurrencyAmount = originalCurrencyAmount.add(originalFreeTaxSalesAmount);
                  zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(false, "INVN", orgId, invmas.getTaxId(), lines);
                  BigDecimal originalZeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  originalCurrencyAmount = originalCurrencyAmount.add(originalZeroTaxSalesAmount);
                  if (cancelFlg != null && cancelFlg.equals(YES)) {
                    taxAmount = getTotalTax(false, "INVN", orgId, invmas.getTaxId(), lines);
                    // The tax on the original currency side is rounded before it is added. On the
                    // main side, taxAmount is added unrounded.
                    originalCurrencyAmount = originalCurrencyAmount.add(getTotalTax(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP));
                  } else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                    taxAmount = getTotalTax(false, "INVN", orgId, invmas.getTaxId(), lines);
                    originalCurrencyAmount = originalCurrencyAmount.add(getTotalTax(true, "INVN", orgId, invmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP));
                  } else {
                    // With no tax ref, TaxAmount is zero and nothing is added to the original
                    // currency sum for tax.
                    taxAmount = ZERO;
                  }
                  totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                }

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
                // A mixed-tax invoice writes the fixed type "9" and rate "0.05".
                if (YES.equals(taxdtl.getMixFlg())) {
                  taxTypeElement.appendChild(document.createTextNode("9"));
                } else {
                  taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", taxdtl.getTaxId()) + ""));
                }
                amountElement.appendChild(taxTypeElement);

                Element taxRateElement = document.createElement("TaxRate");
                if (YES.equals(taxdtl.getMixFlg())) {
                  taxRateElement.appendChild(document.createTextNode("0.05"));
                } else {
                  // The rate is stored as a percentage and written as a fraction to two decimals:
                  // 5 gives 0.05.
                  taxRateElement.appendChild(document.createTextNode(invmas.getTaxRate() == null ? "" : invmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""));
                }
                amountElement.appendChild(taxRateElement);

                Element taxAmountElement = document.createElement("TaxAmount");
                taxAmountElement.appendChild(document.createTextNode(taxAmount + ""));
                amountElement.appendChild(taxAmountElement);

                Element totalAmountElement = document.createElement("TotalAmount");
                totalAmountElement.appendChild(document.createTextNode(totalAmount + ""));
                amountElement.appendChild(totalAmountElement);

                // The three currency elements exist only for foreign currency documents. If epOrg
                // was not found, homeCurrId is "", so every document with a non-empty currency is
                // treated as foreign.
                if (!homeCurrId.equals(invmas.getCurrId())) {
                  Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                  originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                  amountElement.appendChild(originalCurrencyAmountElement);

                  Element exchangeRateElement = document.createElement("ExchangeRate");
                  // The exchange rate is written with six decimals. For example, 30.5 becomes
                  // 30.500000.
                  exchangeRateElement.appendChild(document.createTextNode(invmas.getCurrRate() == null ? "" : invmas.getCurrRate().setScale(6, RoundingMode.HALF_UP) + ""));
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
                  // The whole DOM is serialized in one call. Closing the writer afterwards flushes
                  // it to the file.
                  transformer.transform(source, result);

                  outputStreamWriter.close();
                  fileOutputStream.close();
                } finally {
                  closeIO(fileOutputStream);
                }
              } catch (Exception ex) {
                LOG.error("error exporting", ex);
              }
            }
          }
        }
      }

      if (!dnTaxdtls.isEmpty()) {
        
        String srcDocIdMasClause = "";
        String srcDocIdLineClause = "";
        List<String> docMasClauseList = new ArrayList<String>();
        List<String> docLineClauseList = new ArrayList<String>();
        int docMasClauseCount = 0;
        int docLineClauseCount = 0;
        List<Domas> domasAll = new ArrayList<Domas>();
        List<Doline> dolineAll = new ArrayList<Doline>();
        List<Dotax> dotaxAll = new ArrayList<Dotax>();
        
        // The delivery note first pass batches rec keys exactly like the invoice section.
        for (Taxdtl taxdtl : dnTaxdtls) {
          
          BigDecimal recKey;
          String taxInvNo;
          Character cancelFlg;
          String srcRecKey;
          String cancelSrcRecKey;
          Character taxSign;
          String taxId;
          try {
            recKey = taxdtl.getRecKey();
            taxInvNo = taxdtl.getTaxInvNo();
            cancelFlg = taxdtl.getCancelFlg();
            srcRecKey = taxdtl.getSrcRecKey() + "";
            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
            taxSign = taxdtl.getTaxSign();
            taxId = taxdtl.getTaxId();
          } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            continue;
          }
          
          // preventing contains too many clause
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
          
          // As for invoices, this gathering pass keeps only '+' records with a TAX35 tax id.
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "DNN".equals(taxdtl.getSrcCode()) && SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
              docMasClauseCount++;
              docMasClauseCount++;
            } else {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
              docMasClauseCount++;
              srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
              docLineClauseCount++;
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
            List<Domas> domases = new ArrayList<Domas>();
            // Delivery note masters and tax rows share the master clause. Lines use the line
            // clause.
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Domas.class);
            if (entities != null && !entities.isEmpty()) {
              for (Object entity : entities) {
                domases.add((Domas) entity);
              }
            }
            entities.clear();
            if (domases != null && !domases.isEmpty()) {
              domasAll.addAll(domases);
            }
            List<Dotax> dotaxs = new ArrayList<Dotax>();
            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Dotax.class);
            if (entities != null && !entities.isEmpty()) {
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
            List<Doline> dolines = new ArrayList<Doline>();
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object [] {}, Doline.class);
            if (entities != null && !entities.isEmpty()) {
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

        // The delivery note second pass writes one C0401 or C0501 file per qualifying record.
        for (Taxdtl taxdtl : dnTaxdtls) {
          
          SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
          SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
          BigDecimal recKey;
          String taxInvNo;
          Character cancelFlg;
          String srcCode;
          Date refDate;
          Date cancelDocDate;
          String returnId;
          String srcRecKey;
          String cancelSrcRecKey;
          Character taxSign;
          String taxId;
          try {
            recKey = taxdtl.getRecKey();
            taxInvNo = taxdtl.getTaxInvNo();
            cancelFlg = taxdtl.getCancelFlg();
            srcCode = taxdtl.getSrcCode();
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
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "DNN".equals(srcCode) && SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
            // The file prefix is C0501 when the record is cancelled and C0401 otherwise.
            String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (cancelFlg != null && cancelFlg.equals(YES) ? "C0501-3.1-XML" : "C0401-3.1-XML") + "-" + taxInvNo + ".XML";
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              Domas domasSale = null;
              Domas domasReturn = null;

              // The original and cancelling delivery notes are matched by rec key, compared as
              // strings.
              for (Domas domas : domasAll) {
                if (srcRecKey.equals(domas.getRecKey() + "")) {
                  domasSale = domas;
                } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(domas.getRecKey() + "")) {
                  domasReturn = domas;
                }
                if (domasSale != null && domasReturn != null) {
                  break;
                }
              }

              // The delivery note cancel message takes the seller id from the org.
              String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

              try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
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
                invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                rootElement.appendChild(invoiceDateElement);
                
                Element buyerIdElement = document.createElement("BuyerId");
                buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : "0000000000"));
                rootElement.appendChild(buyerIdElement);
                
                Element sellerIdElement = document.createElement("SellerId");
                sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                rootElement.appendChild(sellerIdElement);
                
                Element cancelDateElement = document.createElement("CancelDate");
                // The cancel date falls back from the record to the cancelling note, then to the
                // original note.
                cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? domasReturn != null ? yyyyMMddSimpleDateFormat.format(domasReturn.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(domasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(cancelDocDate) + ""));
                rootElement.appendChild(cancelDateElement);
                
                Element cancelTimeElement = document.createElement("CancelTime");
                // The cancel time falls back from the cancelling note to the original note, then
                // to the current time.
                cancelTimeElement.appendChild(document.createTextNode(domasReturn != null ? hhmmssSimpleDateFormat.format(domasReturn.getCreateDate()) + "" : hhmmssSimpleDateFormat.format(domasSale != null ? domasSale.getCreateDate() : new Date()) + ""));
                rootElement.appendChild(cancelTimeElement);
                
                Element cancelReasonElement = document.createElement("CancelReason");
                cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId) + ""));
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
            } else {

              if (domasAll.isEmpty()) {
                continue;
              }

              Domas domas = null;
              List<Doline> dolines = new ArrayList<Doline>();
              // Only the first tax row of the note, by REC_KEY order, is kept for the buyer name
              // and the random number.
              Dotax dotax = null;

              // The master is matched by rec key. The first match ends the search.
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
              
              for (Dotax currDotax : dotaxAll) {
                if (srcRecKey.equals(currDotax.getMasRecKey() + "")) {
                  dotax = currDotax;
                  break;
                }
              }
              
              String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

              // A delivery note without fetched master or lines is skipped.
              if (domas == null || dolines.isEmpty()) {
                continue;
              }

              try {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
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
                invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                mainElement.appendChild(invoiceDateElement);

                Element invoiceTimeElement = document.createElement("InvoiceTime");
                invoiceTimeElement.appendChild(document.createTextNode(domas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(domas.getCreateDate()) + ""));
                mainElement.appendChild(invoiceTimeElement);

                Element sellerElement = document.createElement("Seller");
                mainElement.appendChild(sellerElement);

                Element identifierElement = document.createElement("Identifier");
                identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                sellerElement.appendChild(identifierElement);

                Element nameElement = document.createElement("Name");
                // The delivery note seller block reads epOrg directly, so the org row must exist.
                nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
                sellerElement.appendChild(nameElement);

                Element addressElement = document.createElement("Address");
                addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
                sellerElement.appendChild(addressElement);

                Element personInChargeElement = document.createElement("PersonInCharge");
                personInChargeElement.appendChild(document.createTextNode(""));
                sellerElement.appendChild(personInChargeElement);

                Element telephoneNumberElement = document.createElement("TelephoneNumber");
                // The seller phone is limited to 26 characters.
                telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
                sellerElement.appendChild(telephoneNumberElement);

                Element facsimileNumberElement = document.createElement("FacsimileNumber");
                facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
                sellerElement.appendChild(facsimileNumberElement);

                Element emailAddressElement = document.createElement("EmailAddress");
                emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
                bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : "0000000000"));
                buyerElement.appendChild(bIdentifierElement);

                Element bNameElement = document.createElement("Name");
                if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                  // With a tax ref, the buyer name is the master's address name, or else the first
                  // tax row's account name.
                  bNameElement.appendChild(document.createTextNode(domas.getAddrName() != null && domas.getAddrName().length() != 0 ? domas.getAddrName() : dotax != null && dotax.getAccName() != null ? dotax.getAccName() : ""));
                } else {
                  bNameElement.appendChild(document.createTextNode("客户"));
                }
                buyerElement.appendChild(bNameElement);

                Element bAddressElement = document.createElement("Address");
                bAddressElement.appendChild(document.createTextNode(domas.getAddress1() == null ? "" : domas.getAddress1()));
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
                bEmailAddressElement.appendChild(document.createTextNode(domas.getEmailAddr() == null ? "" : domas.getEmailAddr()));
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
                // The main remark carries the delivery note's customer reference.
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
                // Delivery notes write the same fixed type and marks as invoices.
                invoiceTypeElement.appendChild(document.createTextNode("07"));
                mainElement.appendChild(invoiceTypeElement);

                Element groupMarkElement = document.createElement("GroupMark");
                groupMarkElement.appendChild(document.createTextNode("*"));
                mainElement.appendChild(groupMarkElement);

                Element donateMarkElement = document.createElement("DonateMark");
                // DonateMark is "1" when the delivery note has a donation code, and "0" otherwise.
                donateMarkElement.appendChild(domas.getEinvCode3() != null && domas.getEinvCode3().length() != 0 ? document.createTextNode("1") : document.createTextNode("0"));
                mainElement.appendChild(donateMarkElement);

                // The carrier elements are written only when EINV_CODE1 is set on the delivery
                // note.
                if (domas.getEinvCode1() != null && domas.getEinvCode1().length() != 0) {
                  Element carrierTypeElement = document.createElement("CarrierType");
                  carrierTypeElement.appendChild(document.createTextNode(domas.getEinvCode1() != null && domas.getEinvCode1().length() != 0 ? domas.getEinvType() == null ? "" : domas.getEinvType() : ""));
                  mainElement.appendChild(carrierTypeElement);

                  Element carrierId1Element = document.createElement("CarrierId1");
                  carrierId1Element.appendChild(document.createTextNode(domas.getEinvCode1() == null ? "" : domas.getEinvCode1()));
                  mainElement.appendChild(carrierId1Element);

                  Element carrierId2Element = document.createElement("CarrierId2");
                  carrierId2Element.appendChild(document.createTextNode(domas.getEinvCode1() == null ? "" : domas.getEinvCode1()));
                  mainElement.appendChild(carrierId2Element);
                }

                Element printMarkElement = document.createElement("PrintMark");
                // PrintMark is "N" when a carrier type or a donation code is set, and "Y"
                // otherwise.
                if (domas.getEinvType() != null && domas.getEinvType().length() != 0 || domas.getEinvCode3() != null && domas.getEinvCode3().length() != 0) {
                  printMarkElement.appendChild(document.createTextNode("N"));
                } else {
                  printMarkElement.appendChild(document.createTextNode("Y"));
                }
                mainElement.appendChild(printMarkElement);

                // NPOBAN is written only when the delivery note has a donation code.
                if (domas.getEinvCode3() != null && domas.getEinvCode3().length() != 0) {
                  Element NPOBANElement = document.createElement("NPOBAN");
                  NPOBANElement.appendChild(document.createTextNode(domas.getEinvCode3() != null && domas.getEinvCode3().length() != 0 ? domas.getEinvCode3() == null ? "" : domas.getEinvCode3() : ""));
                  mainElement.appendChild(NPOBANElement);
                }

                Element randomNumberElement = document.createElement("RandomNumber");
                // The random number comes from the delivery note's first tax row, and is empty
                // when none was fetched.
                randomNumberElement.appendChild(document.createTextNode(dotax == null || dotax.getQrRandom() == null ? "" : dotax.getQrRandom()));
                mainElement.appendChild(randomNumberElement);

                Element detailElement = document.createElement("Details");
                rootElement.appendChild(detailElement);
                for (Doline doline : dolines) {
                  // A blank line tax id falls back to the delivery note master's tax id for the
                  // TAX35 check.
                  if (!TAX35_SET.contains(doline.getTaxId() != null && !"".equals(doline.getTaxId()) ? doline.getTaxId() : domas.getTaxId())) {
                    continue;
                  }
                  Element productItemElement = document.createElement("ProductItem");
                  detailElement.appendChild(productItemElement);

                  Element descriptionElement = document.createElement("Description");
                  descriptionElement.appendChild(document.createTextNode((doline.getStkId() == null ? "" : doline.getStkId()) + (doline.getName() == null ? "" : doline.getName())));
                  productItemElement.appendChild(descriptionElement);

                  Element quantityElement = document.createElement("Quantity");
                  // The delivery note quantity drops grouping commas after formatting.
                  quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(doline.getStkQty()).replaceAll(",", "") + ""));
                  productItemElement.appendChild(quantityElement);

                  Element unitElement = document.createElement("Unit");
                  unitElement.appendChild(document.createTextNode(doline.getUomId() == null ? "" : doline.getUomId()));
                  productItemElement.appendChild(unitElement);

                  Element unitPriceElement = document.createElement("UnitPrice");
                  // The delivery note unit price keeps three decimals, like invoices.
                  unitPriceElement.appendChild(document.createTextNode(doline.getNetPrice() == null ? null : doline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(unitPriceElement);

                  Element amountElement = document.createElement("Amount");
                  // The line amount is rounded to whole units, so 149.5 gives 150.
                  amountElement.appendChild(document.createTextNode(doline.getLineTotalAftdisc() == null ? null : doline.getLineTotalAftdisc().setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(amountElement);

                  Element sequenceNumberElement = document.createElement("SequenceNumber");
                  sequenceNumberElement.appendChild(document.createTextNode(doline.getLineNo() == null ? null : doline.getLineNo().intValue() + ""));
                  productItemElement.appendChild(sequenceNumberElement);

                  Element rnElement = document.createElement("RelateNumber");
                  rnElement.appendChild(document.createTextNode(""));
                  productItemElement.appendChild(rnElement);
                }

                Element amountElement = document.createElement("Amount");
                rootElement.appendChild(amountElement);

                List<Object> lines = new ArrayList<Object>();
                for (Doline line : dolines) {
                  // The totals use the same tax id filter as the detail loop above.
                  if (!TAX35_SET.contains(line.getTaxId() != null && !"".equals(line.getTaxId()) ? line.getTaxId() : domas.getTaxId())) {
                    continue;
                  }
                  lines.add(line);
                }
                
                BigDecimal salesAmount;
                BigDecimal freeTaxSalesAmount;
                BigDecimal zeroTaxSalesAmount;
                BigDecimal taxAmount;
                BigDecimal totalAmount;
                
                // originalCurrencyAmount starts at zero and is written only for foreign currency
                // notes.
                BigDecimal originalCurrencyAmount = ZERO;
                // This follows the same currency rule as the invoice section. Home currency totals
                // are rounded. Foreign totals come from the calls with false, and the calls with
                // true feed OriginalCurrencyAmount.
                if (homeCurrId.equals(domas.getCurrId())) {
                  salesAmount = getTotalSalesAmount(true, "DNN", orgId, taxdtl.getTaxRef(), domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  freeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  if (cancelFlg != null && cancelFlg.equals(YES)) {
                    taxAmount = getTotalTax(true, "DNN", orgId, domas.getTaxId(), lines);
                  } else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                    taxAmount = getTotalTax(true, "DNN", orgId, domas.getTaxId(), lines);
                  } else {
                    taxAmount = ZERO;
                  }
                  totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                  originalCurrencyAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                } else {
                  // The foreign currency figures are computed twice, once for the main amounts and
                  // once, rounded, for the original currency sum.
                  salesAmount = getTotalSalesAmount(false, "DNN", orgId, taxdtl.getTaxRef(), domas.getTaxId(), lines);
                  BigDecimal originalSalesAmount = getTotalSalesAmount(true, "DNN", orgId, taxdtl.getTaxRef(), domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  originalCurrencyAmount = originalCurrencyAmount.add(originalSalesAmount);
                  freeTaxSalesAmount = getTotalTaxFreeSalesAmount(false, "DNN", orgId, domas.getTaxId(), lines);
                  BigDecimal originalFreeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  originalCurrencyAmount = originalCurrencyAmount.add(originalFreeTaxSalesAmount);
                  zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(false, "DNN", orgId, domas.getTaxId(), lines);
                  BigDecimal originalZeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  originalCurrencyAmount = originalCurrencyAmount.add(originalZeroTaxSalesAmount);
                  if (cancelFlg != null && cancelFlg.equals(YES)) {
                    taxAmount = getTotalTax(false, "DNN", orgId, domas.getTaxId(), lines);
                    originalCurrencyAmount = originalCurrencyAmount.add(getTotalTax(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP));
                  } else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                    taxAmount = getTotalTax(false, "DNN", orgId, domas.getTaxId(), lines);
                    originalCurrencyAmount = originalCurrencyAmount.add(getTotalTax(true, "DNN", orgId, domas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP));
                  } else {
                    taxAmount = ZERO;
                  }
                  totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                }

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
                // A mixed-tax delivery note writes the fixed type and rate, like the other
                // sections.
                if (YES.equals(taxdtl.getMixFlg())) {
                  taxTypeElement.appendChild(document.createTextNode("9"));
                } else {
                  taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", taxdtl.getTaxId()) + ""));
                }
                amountElement.appendChild(taxTypeElement);

                Element taxRateElement = document.createElement("TaxRate");
                if (YES.equals(taxdtl.getMixFlg())) {
                  taxRateElement.appendChild(document.createTextNode("0.05"));
                } else {
                  // The delivery note rate is converted the same way, so 5 gives 0.05.
                  taxRateElement.appendChild(document.createTextNode(domas.getTaxRate() == null ? "" : domas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""));
                }
                amountElement.appendChild(taxRateElement);

                Element taxAmountElement = document.createElement("TaxAmount");
                taxAmountElement.appendChild(document.createTextNode(taxAmount + ""));
                amountElement.appendChild(taxAmountElement);

                Element totalAmountElement = document.createElement("TotalAmount");
                totalAmountElement.appendChild(document.createTextNode(totalAmount + ""));
                amountElement.appendChild(totalAmountElement);

                // Currency elements are written only when the delivery note is not in home
                // currency.
                if (!homeCurrId.equals(domas.getCurrId())) {
                  Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                  originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                  amountElement.appendChild(originalCurrencyAmountElement);

                  Element exchangeRateElement = document.createElement("ExchangeRate");
                  // The delivery note exchange rate is written with six decimals.
                  exchangeRateElement.appendChild(document.createTextNode(domas.getCurrRate() == null ? "" : domas.getCurrRate().setScale(6, RoundingMode.HALF_UP) + ""));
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

                  outputStreamWriter.close();
                  fileOutputStream.close();
                } finally {
                  closeIO(fileOutputStream);
                }
              } catch (Exception ex) {
                LOG.error("error exporting", ex);
              }
            }
          }
        }
      }

      if (!drnTaxdtls.isEmpty()) {
        
        String srcDocIdMasClause = "";
        String srcDocIdLineClause = "";
        List<String> docMasClauseList = new ArrayList<String>();
        List<String> docLineClauseList = new ArrayList<String>();
        int docMasClauseCount = 0;
        int docLineClauseCount = 0;
        List<Drnmas> drnmasAll = new ArrayList<Drnmas>();
        List<Drnline> drnlineAll = new ArrayList<Drnline>();
        List<Drntax> drntaxAll = new ArrayList<Drntax>();
        
        // The debit note first pass batches rec keys like the invoice section.
        for (Taxdtl taxdtl : drnTaxdtls) {
          
          BigDecimal recKey;
          String taxInvNo;
          Character cancelFlg;
          String srcRecKey;
          String cancelSrcRecKey;
          Character taxSign;
          String taxId;
          try {
            recKey = taxdtl.getRecKey();
            taxInvNo = taxdtl.getTaxInvNo();
            cancelFlg = taxdtl.getCancelFlg();
            srcRecKey = taxdtl.getSrcRecKey() + "";
            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
            taxSign = taxdtl.getTaxSign();
            taxId = taxdtl.getTaxId();
          } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            continue;
          }
          
          // preventing contains too many clause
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
          
          // Only '+' records with a TAX35 tax id are gathered for debit notes.
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "DRNN".equals(taxdtl.getSrcCode()) && SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
              docMasClauseCount++;
              docMasClauseCount++;
            } else {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
              docMasClauseCount++;
              srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
              docLineClauseCount++;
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
            List<Drnmas> drnmases = new ArrayList<Drnmas>();
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Drnmas.class);
            if (entities != null && !entities.isEmpty()) {
              for (Object entity : entities) {
                drnmases.add((Drnmas) entity);
              }
            }
            entities.clear();
            if (drnmases != null && !drnmases.isEmpty()) {
              drnmasAll.addAll(drnmases);
            }
            List<Drntax> drntaxs = new ArrayList<Drntax>();
            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Drntax.class);
            if (entities != null && !entities.isEmpty()) {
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
            List<Drnline> drnlines = new ArrayList<Drnline>();
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object [] {}, Drnline.class);
            if (entities != null && !entities.isEmpty()) {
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

        // The debit note second pass writes one C0401 or C0501 file per qualifying record.
        for (Taxdtl taxdtl : drnTaxdtls) {
          
          SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
          SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
          BigDecimal recKey;
          String taxInvNo;
          Character cancelFlg;
          String srcCode;
          Date refDate;
          Date cancelDocDate;
          String returnId;
          String srcRecKey;
          String cancelSrcRecKey;
          Character taxSign;
          String taxId;
          try {
            recKey = taxdtl.getRecKey();
            taxInvNo = taxdtl.getTaxInvNo();
            cancelFlg = taxdtl.getCancelFlg();
            srcCode = taxdtl.getSrcCode();
            refDate = taxdtl.getRefDate();
            cancelDocDate = taxdtl.getCancelSrcDocDate();
            // The return id is taken as is on this path, without the defReasonId fallback used in
            // the other sections.
            returnId = taxdtl.getReturnId();
            srcRecKey = taxdtl.getSrcRecKey() + "";
            cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
            taxSign = taxdtl.getTaxSign();
            taxId = taxdtl.getTaxId();
          } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            continue;
          }
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "DRNN".equals(srcCode) && SIGN_ADD.equals(taxSign) && TAX35_SET.contains(taxId)) {
            // The file prefix is C0501 when the record is cancelled and C0401 otherwise.
            String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (cancelFlg != null && cancelFlg.equals(YES) ? "C0501-3.1-XML" : "C0401-3.1-XML") + "-" + taxInvNo + ".XML";
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              Drnmas drnmasSale = null;
              Drnmas drnmasReturn = null;

              // The original and cancelling debit notes are matched by rec key, compared as
              // strings.
              for (Drnmas drnmas : drnmasAll) {
                if (srcRecKey.equals(drnmas.getRecKey() + "")) {
                  drnmasSale = drnmas;
                } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(drnmas.getRecKey() + "")) {
                  drnmasReturn = drnmas;
                }
                if (drnmasSale != null && drnmasReturn != null) {
                  break;
                }
              }

              String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

              try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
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
                invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                rootElement.appendChild(invoiceDateElement);
                
                Element buyerIdElement = document.createElement("BuyerId");
                buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : "0000000000"));
                rootElement.appendChild(buyerIdElement);
                
                Element sellerIdElement = document.createElement("SellerId");
                sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                rootElement.appendChild(sellerIdElement);
                
                // The cancel date falls back from the record to the cancelling note, then to the
                // original note.
                Element cancelDateElement = document.createElement("CancelDate");
                cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? drnmasReturn != null ? yyyyMMddSimpleDateFormat.format(drnmasReturn.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(drnmasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(cancelDocDate) + ""));
                rootElement.appendChild(cancelDateElement);
                
                // The cancel time falls back from the cancelling note to the original note, then
                // to the current time.
                Element cancelTimeElement = document.createElement("CancelTime");
                cancelTimeElement.appendChild(document.createTextNode(drnmasReturn != null ? hhmmssSimpleDateFormat.format(drnmasReturn.getCreateDate()) + "" : hhmmssSimpleDateFormat.format(drnmasSale != null ? drnmasSale.getCreateDate() : new Date()) + ""));
                rootElement.appendChild(cancelTimeElement);
                
                Element cancelReasonElement = document.createElement("CancelReason");
                // The reason here is built from the record's return id as read, with no default
                // applied when it is empty.
                cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId) + ""));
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
            } else {

              if (drnmasAll.isEmpty()) {
                continue;
              }

              Drnmas drnmas = null;
              List<Drnline> drnlines = new ArrayList<Drnline>();
              // Only the first tax row of the debit note is kept for the buyer name and the random
              // number.
              Drntax drntax = null;

              // The master is matched by rec key. The first match ends the search.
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
              
              String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

              // A debit note with no fetched master or lines produces no file.
              if (drnmas == null || drnlines.isEmpty()) {
                continue;
              }

              try {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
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
                invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                mainElement.appendChild(invoiceDateElement);

                Element invoiceTimeElement = document.createElement("InvoiceTime");
                invoiceTimeElement.appendChild(document.createTextNode(drnmas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(drnmas.getCreateDate()) + ""));
                mainElement.appendChild(invoiceTimeElement);

                Element sellerElement = document.createElement("Seller");
                mainElement.appendChild(sellerElement);

                Element identifierElement = document.createElement("Identifier");
                identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                sellerElement.appendChild(identifierElement);

                Element nameElement = document.createElement("Name");
                // The debit note seller block reads epOrg directly, so the org row must exist.
                nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
                sellerElement.appendChild(nameElement);

                Element addressElement = document.createElement("Address");
                addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
                sellerElement.appendChild(addressElement);

                Element personInChargeElement = document.createElement("PersonInCharge");
                personInChargeElement.appendChild(document.createTextNode(""));
                sellerElement.appendChild(personInChargeElement);

                Element telephoneNumberElement = document.createElement("TelephoneNumber");
                // The seller phone is limited to 26 characters.
                telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
                sellerElement.appendChild(telephoneNumberElement);

                Element facsimileNumberElement = document.createElement("FacsimileNumber");
                facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
                sellerElement.appendChild(facsimileNumberElement);

                Element emailAddressElement = document.createElement("EmailAddress");
                emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
                bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : "0000000000"));
                buyerElement.appendChild(bIdentifierElement);

                Element bNameElement = document.createElement("Name");
                if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                  // The buyer name comes from the master address name, then from the first tax
                  // row's account name.
                  bNameElement.appendChild(document.createTextNode(drnmas.getAddrName() != null && drnmas.getAddrName().length() != 0 ? drnmas.getAddrName() : drntax != null && drntax.getAccName() != null ? drntax.getAccName() : ""));
                } else {
                  bNameElement.appendChild(document.createTextNode("客户"));
                }
                buyerElement.appendChild(bNameElement);

                Element bAddressElement = document.createElement("Address");
                bAddressElement.appendChild(document.createTextNode(drnmas.getAddress1() == null ? "" : drnmas.getAddress1()));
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
                bEmailAddressElement.appendChild(document.createTextNode(drnmas.getEmailAddr() == null ? "" : drnmas.getEmailAddr()));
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
                // The main remark carries the debit note's customer reference.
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
                // Debit notes write the same fixed type and marks as invoices.
                invoiceTypeElement.appendChild(document.createTextNode("07"));
                mainElement.appendChild(invoiceTypeElement);

                Element groupMarkElement = document.createElement("GroupMark");
                groupMarkElement.appendChild(document.createTextNode("*"));
                mainElement.appendChild(groupMarkElement);

                Element donateMarkElement = document.createElement("DonateMark");
                // DonateMark is "1" when the debit note has a donation code, and "0" otherwise.
                donateMarkElement.appendChild(drnmas.getEinvCode3() != null && drnmas.getEinvCode3().length() != 0 ? document.createTextNode("1") : document.createTextNode("0"));
                mainElement.appendChild(donateMarkElement);

                // The carrier elements are written only when EINV_CODE1 is set on the debit note.
                if (drnmas.getEinvCode1() != null && drnmas.getEinvCode1().length() != 0) {
                  Element carrierTypeElement = document.createElement("CarrierType");
                  carrierTypeElement.appendChild(document.createTextNode(drnmas.getEinvCode1() != null && drnmas.getEinvCode1().length() != 0 ? drnmas.getEinvType() == null ? "" : drnmas.getEinvType() : ""));
                  mainElement.appendChild(carrierTypeElement);

                  Element carrierId1Element = document.createElement("CarrierId1");
                  carrierId1Element.appendChild(document.createTextNode(drnmas.getEinvCode1() == null ? "" : drnmas.getEinvCode1()));
                  mainElement.appendChild(carrierId1Element);

                  Element carrierId2Element = document.createElement("CarrierId2");
                  carrierId2Element.appendChild(document.createTextNode(drnmas.getEinvCode1() == null ? "" : drnmas.getEinvCode1()));
                  mainElement.appendChild(carrierId2Element);
                }

                Element printMarkElement = document.createElement("PrintMark");
                // PrintMark is "N" when a carrier type or a donation code is set.
                if (drnmas.getEinvType() != null && drnmas.getEinvType().length() != 0 || drnmas.getEinvCode3() != null && drnmas.getEinvCode3().length() != 0) {
                  printMarkElement.appendChild(document.createTextNode("N"));
                } else {
                  printMarkElement.appendChild(document.createTextNode("Y"));
                }
                mainElement.appendChild(printMarkElement);

                // NPOBAN is written only when the debit note has a donation code.
                if (drnmas.getEinvCode3() != null && drnmas.getEinvCode3().length() != 0) {
                  Element NPOBANElement = document.createElement("NPOBAN");
                  NPOBANElement.appendChild(document.createTextNode(drnmas.getEinvCode3() != null && drnmas.getEinvCode3().length() != 0 ? drnmas.getEinvCode3() == null ? "" : drnmas.getEinvCode3() : ""));
                  mainElement.appendChild(NPOBANElement);
                }

                Element randomNumberElement = document.createElement("RandomNumber");
                // The random number comes from the debit note's first tax row, and is empty when
                // none was fetched.
                randomNumberElement.appendChild(document.createTextNode(drntax == null || drntax.getQrRandom() == null ? "" : drntax.getQrRandom()));
                mainElement.appendChild(randomNumberElement);

                Element detailElement = document.createElement("Details");
                rootElement.appendChild(detailElement);
                for (Drnline drnline : drnlines) {
                  // A blank line tax id falls back to the debit note master's tax id.
                  if (!TAX35_SET.contains(drnline.getTaxId() != null && !"".equals(drnline.getTaxId()) ? drnline.getTaxId() : drnmas.getTaxId())) {
                    continue;
                  }
                  Element productItemElement = document.createElement("ProductItem");
                  detailElement.appendChild(productItemElement);

                  Element descriptionElement = document.createElement("Description");
                  descriptionElement.appendChild(document.createTextNode((drnline.getStkId() == null ? "" : drnline.getStkId()) + (drnline.getName() == null ? "" : drnline.getName())));
                  productItemElement.appendChild(descriptionElement);

                  Element quantityElement = document.createElement("Quantity");
                  // The debit note quantity drops grouping commas after formatting.
                  quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(drnline.getStkQty()).replaceAll(",", "") + ""));
                  productItemElement.appendChild(quantityElement);

                  Element unitElement = document.createElement("Unit");
                  unitElement.appendChild(document.createTextNode(drnline.getUomId() == null ? "" : drnline.getUomId()));
                  productItemElement.appendChild(unitElement);

                  Element unitPriceElement = document.createElement("UnitPrice");
                  // The debit note unit price keeps three decimals. 10.0005 gives 10.001.
                  unitPriceElement.appendChild(document.createTextNode(drnline.getNetPrice() == null ? "" : drnline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(unitPriceElement);

                  Element amountElement = document.createElement("Amount");
                  // The line amount is rounded to whole units, so 149.5 gives 150.
                  amountElement.appendChild(document.createTextNode(drnline.getLineTotalAftdisc() == null ? "" : drnline.getLineTotalAftdisc().setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(amountElement);

                  Element sequenceNumberElement = document.createElement("SequenceNumber");
                  sequenceNumberElement.appendChild(document.createTextNode(drnline.getLineNo() == null ? "" : drnline.getLineNo().intValue() + ""));
                  productItemElement.appendChild(sequenceNumberElement);

                  Element rnElement = document.createElement("RelateNumber");
                  rnElement.appendChild(document.createTextNode(""));
                  productItemElement.appendChild(rnElement);
                }

                Element amountElement = document.createElement("Amount");
                rootElement.appendChild(amountElement);

                List<Object> lines = new ArrayList<Object>();
                for (Drnline line : drnlines) {
                  // The totals use the same tax id filter as the detail loop above.
                  if (!TAX35_SET.contains(line.getTaxId() != null && !"".equals(line.getTaxId()) ? line.getTaxId() : drnmas.getTaxId())) {
                    continue;
                  }
                  lines.add(line);
                }
                
                BigDecimal salesAmount;
                BigDecimal freeTaxSalesAmount;
                BigDecimal zeroTaxSalesAmount;
                BigDecimal taxAmount;
                BigDecimal totalAmount;
                
                // originalCurrencyAmount starts at zero and is written only for foreign currency
                // notes.
                BigDecimal originalCurrencyAmount = ZERO;
                // This follows the same home and foreign currency rule as invoices and delivery
                // notes.
                if (homeCurrId.equals(drnmas.getCurrId())) {
                  salesAmount = getTotalSalesAmount(true, "DRNN", orgId, taxdtl.getTaxRef(), drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  freeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  if (cancelFlg != null && cancelFlg.equals(YES)) {
                    taxAmount = getTotalTax(true, "DRNN", orgId, drnmas.getTaxId(), lines);
                  } else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                    taxAmount = getTotalTax(true, "DRNN", orgId, drnmas.getTaxId(), lines);
                  } else {
                    taxAmount = ZERO;
                  }
                  totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                  originalCurrencyAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                } else {
                  // The main foreign amounts are unrounded. Their rounded counterparts are summed
                  // into OriginalCurrencyAmount.
                  salesAmount = getTotalSalesAmount(false, "DRNN", orgId, taxdtl.getTaxRef(), drnmas.getTaxId(), lines);
                  BigDecimal originalSalesAmount = getTotalSalesAmount(true, "DRNN", orgId, taxdtl.getTaxRef(), drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  originalCurrencyAmount = originalCurrencyAmount.add(originalSalesAmount);
                  freeTaxSalesAmount = getTotalTaxFreeSalesAmount(false, "DRNN", orgId, drnmas.getTaxId(), lines);
                  BigDecimal originalFreeTaxSalesAmount = getTotalTaxFreeSalesAmount(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  originalCurrencyAmount = originalCurrencyAmount.add(originalFreeTaxSalesAmount);
                  zeroTaxSalesAmount = getTotalZeroTaxSalesAmount(false, "DRNN", orgId, drnmas.getTaxId(), lines);
                  BigDecimal originalZeroTaxSalesAmount = getTotalZeroTaxSalesAmount(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP);
                  originalCurrencyAmount = originalCurrencyAmount.add(originalZeroTaxSalesAmount);
                  if (cancelFlg != null && cancelFlg.equals(YES)) {
                    taxAmount = getTotalTax(false, "DRNN", orgId, drnmas.getTaxId(), lines);
                    originalCurrencyAmount = originalCurrencyAmount.add(getTotalTax(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP));
                  } else if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                    taxAmount = getTotalTax(false, "DRNN", orgId, drnmas.getTaxId(), lines);
                    originalCurrencyAmount = originalCurrencyAmount.add(getTotalTax(true, "DRNN", orgId, drnmas.getTaxId(), lines).setScale(0, RoundingMode.HALF_UP));
                  } else {
                    taxAmount = ZERO;
                  }
                  totalAmount = salesAmount.add(freeTaxSalesAmount).add(zeroTaxSalesAmount).add(taxAmount);
                }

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
                // A mixed-tax debit note writes the fixed type and rate, like the other sections.
                if (YES.equals(taxdtl.getMixFlg())) {
                  taxTypeElement.appendChild(document.createTextNode("9"));
                } else {
                  taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", taxdtl.getTaxId()) + ""));
                }
                amountElement.appendChild(taxTypeElement);

                Element taxRateElement = document.createElement("TaxRate");
                if (YES.equals(taxdtl.getMixFlg())) {
                  taxRateElement.appendChild(document.createTextNode("0.05"));
                } else {
                  // The debit note rate follows the same rule, so 10 gives 0.10.
                  taxRateElement.appendChild(document.createTextNode(drnmas.getTaxRate() == null ? "" : drnmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""));
                }
                amountElement.appendChild(taxRateElement);

                Element taxAmountElement = document.createElement("TaxAmount");
                taxAmountElement.appendChild(document.createTextNode(taxAmount + ""));
                amountElement.appendChild(taxAmountElement);

                Element totalAmountElement = document.createElement("TotalAmount");
                totalAmountElement.appendChild(document.createTextNode(totalAmount + ""));
                amountElement.appendChild(totalAmountElement);

                // Currency elements are written only for debit notes in a foreign currency.
                if (!homeCurrId.equals(drnmas.getCurrId())) {
                  Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                  originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                  amountElement.appendChild(originalCurrencyAmountElement);

                  Element exchangeRateElement = document.createElement("ExchangeRate");
                  // The debit note exchange rate is written with six decimals.
                  exchangeRateElement.appendChild(document.createTextNode(drnmas.getCurrRate() == null ? "" : drnmas.getCurrRate().setScale(6, RoundingMode.HALF_UP) + ""));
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

                  outputStreamWriter.close();
                  fileOutputStream.close();
                } finally {
                  closeIO(fileOutputStream);
                }
              } catch (Exception ex) {
                LOG.error("error exporting", ex);
              }
            }
          }
        }
      }

      if (!crnTaxdtls.isEmpty()) {
        
        String srcDocIdMasClause = "";
        String srcDocIdLineClause = "";
        List<String> docMasClauseList = new ArrayList<String>();
        List<String> docLineClauseList = new ArrayList<String>();
        int docMasClauseCount = 0;
        int docLineClauseCount = 0;
        List<Crnmas> crnmasAll = new ArrayList<Crnmas>();
        List<Crnline> crnlineAll = new ArrayList<Crnline>();
        List<Crntax> crntaxAll = new ArrayList<Crntax>();
        
        // The credit note first pass batches rec keys with no sign or tax id filter.
        for (Taxdtl taxdtl : crnTaxdtls) {
          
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
          
          // preventing contains too many clause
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
          
          // Credit notes are gathered with no sign or tax id check. Every CRNN record with a tax
          // invoice number and a rec key has its master fetched.
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "CRNN".equals(taxdtl.getSrcCode())) {
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
              docMasClauseCount++;
              docMasClauseCount++;
            } else {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
              docMasClauseCount++;
              srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
              docLineClauseCount++;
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
            List<Crnmas> crnmases = new ArrayList<Crnmas>();
            // Credit note masters and tax rows share the master clause.
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Crnmas.class);
            if (entities != null && !entities.isEmpty()) {
              for (Object entity : entities) {
                crnmases.add((Crnmas) entity);
              }
            }
            entities.clear();
            if (crnmases != null && !crnmases.isEmpty()) {
              crnmasAll.addAll(crnmases);
            }
            List<Crntax> crntaxs = new ArrayList<Crntax>();
            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Crntax.class);
            if (entities != null && !entities.isEmpty()) {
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
            List<Crnline> crnlines = new ArrayList<Crnline>();
            // Credit note lines are fetched per line batch in line order, so the details follow
            // LINE_NO.
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object [] {}, Crnline.class);
            if (entities != null && !entities.isEmpty()) {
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

        for (Taxdtl taxdtl : crnTaxdtls) {
          
          // Only the date format is needed here, since allowances carry no time element.
          SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
          BigDecimal recKey;
          String taxInvNo;
          String srcCode;
          String srcRecKey;
          try {
            recKey = taxdtl.getRecKey();
            taxInvNo = taxdtl.getTaxInvNo();
            srcCode = taxdtl.getSrcCode();
            srcRecKey = taxdtl.getSrcRecKey() + "";
          } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            continue;
          }
          // Every credit note record, cancelled or not, is written as a D0401 allowance. The file
          // name is prefixed accordingly.
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "CRNN".equals(srcCode)) {
            if (crnmasAll.isEmpty()) {
              continue;
            }

            Crnmas crnmas = null;
            List<Crnline> crnlines = new ArrayList<Crnline>();
            // Only the first tax row of the credit note is kept, for the buyer name.
            Crntax crntax = null;

            // The credit note master is matched by rec key.
            for (Crnmas currCrnmas : crnmasAll) {
              if (srcRecKey.equals(currCrnmas.getRecKey() + "")) {
                crnmas = currCrnmas;
                break;
              }
            }

            // All lines of the credit note are gathered in line order.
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
            
            String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

            // A credit note with no fetched master or lines is skipped.
            if (crnmas == null || crnlines.isEmpty()) {
              continue;
            }

            try {

              DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
              DocumentBuilder builder;

              builder = factory.newDocumentBuilder();
              Document document = builder.newDocument();

              Element rootElement = document.createElement("Allowance");
              // The allowance message uses the D0401 namespace, matching the D0401 file prefix.
              rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:D0401:3.1 D0401.xsd");
              rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:D0401:3.1");
              rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
              document.appendChild(rootElement);

              Element mainElement = document.createElement("Main");
              rootElement.appendChild(mainElement);

              Element invoiceNumberElement = document.createElement("AllowanceNumber");
              // The allowance number is the credit note's DOC_ID, not its tax invoice number.
              invoiceNumberElement.appendChild(document.createTextNode(crnmas.getDocId()));
              mainElement.appendChild(invoiceNumberElement);
              // Every credit note record uses the D0401 prefix, and the file name keys on the
              // allowance number.
              String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "D0401-3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";

              Element invoiceDateElement = document.createElement("AllowanceDate");
              // DOC_DATE must be set on the master, since formatting has no null guard here.
              invoiceDateElement.appendChild(document.createTextNode(yyyyMMddSimpleDateFormat.format(crnmas.getDocDate()) + ""));
              mainElement.appendChild(invoiceDateElement);

              Element sellerElement = document.createElement("Seller");
              mainElement.appendChild(sellerElement);

              Element identifierElement = document.createElement("Identifier");
              identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
              sellerElement.appendChild(identifierElement);

              Element nameElement = document.createElement("Name");
              // The credit note seller block reads epOrg directly, so the org row must exist.
              nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
              sellerElement.appendChild(nameElement);

              Element addressElement = document.createElement("Address");
              addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
              sellerElement.appendChild(addressElement);

              Element personInChargeElement = document.createElement("PersonInCharge");
              personInChargeElement.appendChild(document.createTextNode(""));
              sellerElement.appendChild(personInChargeElement);

              Element telephoneNumberElement = document.createElement("TelephoneNumber");
              // The seller phone is limited to 26 characters.
              telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
              sellerElement.appendChild(telephoneNumberElement);

              Element facsimileNumberElement = document.createElement("FacsimileNumber");
              facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
              sellerElement.appendChild(facsimileNumberElement);

              Element emailAddressElement = document.createElement("EmailAddress");
              emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
              // The buyer id is the tax ref, or the fixed ten-zero value when there is none.
              bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : "0000000000"));
              buyerElement.appendChild(bIdentifierElement);

              Element bNameElement = document.createElement("Name");
              if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                // With a tax ref, the buyer name falls back from the address name to the first tax
                // row's account name.
                bNameElement.appendChild(document.createTextNode(crnmas.getAddrName() != null && crnmas.getAddrName().length() != 0 ? crnmas.getAddrName() : crntax != null && crntax.getAccName() != null ? crntax.getAccName() : ""));
              } else {
                bNameElement.appendChild(document.createTextNode("客户"));
              }
              buyerElement.appendChild(bNameElement);

              Element bAddressElement = document.createElement("Address");
              bAddressElement.appendChild(document.createTextNode(""));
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
              bEmailAddressElement.appendChild(document.createTextNode(crnmas.getEmailAddr() == null ? "" : crnmas.getEmailAddr()));
              buyerElement.appendChild(bEmailAddressElement);

              Element bCustomerNumberElement = document.createElement("CustomerNumber");
              bCustomerNumberElement.appendChild(document.createTextNode(""));
              buyerElement.appendChild(bCustomerNumberElement);

              Element bRoleRemarkElement = document.createElement("RoleRemark");
              bRoleRemarkElement.appendChild(document.createTextNode(""));
              buyerElement.appendChild(bRoleRemarkElement);

              // Every allowance written by this action uses the fixed type "2".
              Element allowanceTypeElement = document.createElement("AllowanceType");
              allowanceTypeElement.appendChild(document.createTextNode("2"));
              mainElement.appendChild(allowanceTypeElement);

              Element detailElement = document.createElement("Details");
              rootElement.appendChild(detailElement);
              
              // Both totals start at zero. Lines from the exclusion set never add to them.
              BigDecimal totalAmount = ZERO;
              BigDecimal taxAmount = ZERO;
              for (Crnline crnline : crnlines) {
                // Lines whose effective tax id (the line's own, or the master's when the line's is
                // empty) is in TAXINDEXISNULL_SET are left out of both the details and the totals.
                if (TAXINDEXISNULL_SET.contains(crnline.getTaxId() != null && crnline.getTaxId().length() != 0 ? crnline.getTaxId() : crnmas.getTaxId())) {
                  continue;
                }
                // Both totals include only lines that pass the filter above. They are kept in
                // document currency and converted once after the loop.
                totalAmount = totalAmount.add(crnline.getLineTotalNet());
                taxAmount = taxAmount.add(crnline.getLineTax());
                
                Date srcDocDate = null;
                BigDecimal srcLineNo = null;
                String invTaxInvNo = null;
                if ("INVN".equals(crnline.getSrcCode())) {
                  // This query reads master columns through an Invline entity. DOC_DATE is aliased
                  // to SRC_DOC_DATE and TAX_INV_NO to STK_ID, so below getSrcDocDate() returns the
                  // invoice date and getStkId() returns the original tax invoice number, not a
                  // stock id. If either alias is renamed, the field stays null and the element is
                  // written empty without any error.
                  List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS SRC_DOC_DATE, A.TAX_INV_NO AS STK_ID FROM INVMAS A, INVLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object [] {crnline.getSrcLineRecKey()}, Invline.class);
                  srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getSrcDocDate() : null;
                  srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getLineNo() : null;
                  invTaxInvNo = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getStkId() : "";
                } else if ("DRNN".equals(crnline.getSrcCode())) {
                  // This uses the same alias mapping on a Drnline entity. EXP_DLY_DATE carries the
                  // debit note's DOC_DATE and STK_ID carries its TAX_INV_NO. Both values are read
                  // back through those getters below.
                  List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DRNMAS A, DRNLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object [] {crnline.getSrcLineRecKey()}, Drnline.class);
                  srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getExpDlyDate() : null;
                  srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getLineNo() : null;
                  invTaxInvNo = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getStkId() : "";
                } else if ("CRNRN".equals(crnline.getSrcCode())) {
                  // Only the line number and the master date (aliased into EXP_DLY_DATE) are read
                  // for CRNRN sources. The original invoice number is not queried; it is taken
                  // from this credit note's own tax invoice number.
                  List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE FROM CRNRMAS A, CRNRLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object [] {crnline.getSrcLineRecKey()}, Crnrline.class);
                  srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Crnrline) srcEntities.get(0)).getExpDlyDate() : null;
                  srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Crnrline) srcEntities.get(0)).getLineNo() : null;
                  // CRNRN lines point back at this record's own tax invoice number.
                  invTaxInvNo = taxInvNo;
                } else if ("RNCN".equals(crnline.getSrcCode()) || "DNN".equals(crnline.getSrcCode()) || crnline.getSrcCode() == null || crnline.getSrcCode().trim().length() == 0) {
                  // For RNCN, DNN and blank source codes, the date comes from the first '+' tax
                  // detail row of this org that carries the same tax invoice number. The sequence
                  // number is this credit line's own line number, not a source line number.
                  List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object [] {applicationHome.getOrgId(), taxInvNo}, Taxdtl.class);
                  srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Taxdtl) srcEntities.get(0)).getDocDate() : null;
                  // The line's own number is padded below as the original sequence number.
                  srcLineNo = crnline.getLineNo();
                  invTaxInvNo = taxInvNo;
                }
                
                Element productItemElement = document.createElement("ProductItem");
                detailElement.appendChild(productItemElement);

                Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                // A missing source date writes an empty OriginalInvoiceDate.
                originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate) + ""));
                productItemElement.appendChild(originalInvoiceDateElement);

                Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                originalInvoiceNumberElement.appendChild(document.createTextNode(invTaxInvNo == null ? "" : invTaxInvNo));
                productItemElement.appendChild(originalInvoiceNumberElement);

                Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                // Sequence numbers are left-padded to three digits. 7 gives "007", 42 gives "042",
                // and 123 stays "123". A null line number gives "00".
                originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : (srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() + "" : (srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() + "" : srcLineNo.intValue() + ""));
                productItemElement.appendChild(originalSequenceNumberElement);

                Element originalDescriptionElement = document.createElement("OriginalDescription");
                originalDescriptionElement.appendChild(document.createTextNode((crnline.getStkId() == null ? "" : crnline.getStkId()) + (crnline.getName() == null ? "" : crnline.getName())));
                productItemElement.appendChild(originalDescriptionElement);

                Element quantityElement = document.createElement("Quantity");
                quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(crnline.getStkQty()).replaceAll(",", "") + ""));
                productItemElement.appendChild(quantityElement);

                Element unitPriceElement = document.createElement("UnitPrice");
                // The unit price is net divided by UOM_QTY, rounded half up to three decimals. 100
                // / 3 gives 33.333. A null or zero quantity writes an empty price instead of
                // dividing by zero.
                unitPriceElement.appendChild(document.createTextNode(crnline.getUomQty() != null && BigDecimal.ZERO.compareTo(crnline.getUomQty()) != 0 ? crnline.getLineTotalNet().divide(crnline.getUomQty(), 3, RoundingMode.HALF_UP) + "" : ""));
                productItemElement.appendChild(unitPriceElement);

                Element amountElement = document.createElement("Amount");
                // Amount and Tax per line use the home-currency fields rounded to whole units.
                // 1234.5 gives 1235.
                amountElement.appendChild(document.createTextNode(crnline.getHomeLineTotalNet() == null ? "" : crnline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                productItemElement.appendChild(amountElement);

                Element taxElement = document.createElement("Tax");
                taxElement.appendChild(document.createTextNode(crnline.getHomeLineTax() == null ? "" : crnline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                productItemElement.appendChild(taxElement);

                Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                // The allowance sequence uses the credit line's own number, padded to three
                // digits.
                allowanceSequenceNumberElement.appendChild(document.createTextNode(crnline.getLineNo() == null ? "00" : (crnline.getLineNo().intValue() + "").length() == 1 ? "00" + crnline.getLineNo().intValue() + "" : (crnline.getLineNo().intValue() + "").length() == 2 ? "0" + crnline.getLineNo().intValue() + "" : crnline.getLineNo().intValue() + ""));
                productItemElement.appendChild(allowanceSequenceNumberElement);

                Element taxTypeElement = document.createElement("TaxType");
                // The tax type is resolved from both the master and the line tax id here, while
                // the other sections pass "" for the master.
                taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, crnmas.getTaxId(), crnline.getTaxId()) + ""));
                productItemElement.appendChild(taxTypeElement);
              }

              Element amountElement = document.createElement("Amount");
              rootElement.appendChild(amountElement);

              // Allowance totals are summed from LINE_TOTAL_NET and LINE_TAX, not from the
              // home-currency fields used per line. For foreign currency they are multiplied by
              // the master rate before rounding, so 1000 × 30.5 gives TotalAmount 30500.
              if (homeCurrId.equals(crnmas.getCurrId())) {
                Element taxAmountElement = document.createElement("TaxAmount");
                taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(taxAmountElement);

                Element totalAmountElement = document.createElement("TotalAmount");
                totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(totalAmountElement);
              } else {
                Element taxAmountElement = document.createElement("TaxAmount");
                // This branch needs a non-null CURR_RATE on the master, since multiply has no null
                // guard.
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
                // The allowance is written in UTF-8 into the chosen folder.
                transformer.transform(source, result);

                outputStreamWriter.close();
                fileOutputStream.close();
              } finally {
                closeIO(fileOutputStream);
              }
            } catch (Exception ex) {
              LOG.error("error exporting", ex);
            }
          }
        }
      }

      if (!rncTaxdtls.isEmpty()) {
        
        String srcDocIdMasClause = "";
        String srcDocIdLineClause = "";
        List<String> docMasClauseList = new ArrayList<String>();
        List<String> docLineClauseList = new ArrayList<String>();
        int docMasClauseCount = 0;
        int docLineClauseCount = 0;
        List<Rncmas> rncmasAll = new ArrayList<Rncmas>();
        List<Rncline> rnclineAll = new ArrayList<Rncline>();
        List<Rnctax> rnctaxAll = new ArrayList<Rnctax>();
        
        // The return note first pass batches rec keys with no sign or tax id filter.
        for (Taxdtl taxdtl : rncTaxdtls) {
          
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
          
          // preventing contains too many clause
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
          
          // Return notes are gathered like credit notes, with no sign or tax id check.
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "RNCN".equals(taxdtl.getSrcCode())) {
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
              docMasClauseCount++;
              docMasClauseCount++;
            } else {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
              docMasClauseCount++;
              srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
              docLineClauseCount++;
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
            List<Rncmas> rncmases = new ArrayList<Rncmas>();
            // Return note masters and tax rows share the master clause. Lines are fetched per line
            // batch.
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Rncmas.class);
            if (entities != null && !entities.isEmpty()) {
              for (Object entity : entities) {
                rncmases.add((Rncmas) entity);
              }
            }
            entities.clear();
            if (rncmases != null && !rncmases.isEmpty()) {
              rncmasAll.addAll(rncmases);
            }
            List<Rnctax> rnctaxs = new ArrayList<Rnctax>();
            entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object [] {}, Rnctax.class);
            if (entities != null && !entities.isEmpty()) {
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
            List<Rncline> rnclines = new ArrayList<Rncline>();
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object [] {}, Rncline.class);
            if (entities != null && !entities.isEmpty()) {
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
          BigDecimal recKey;
          String taxInvNo;
          String srcCode;
          String srcRecKey;
          try {
            recKey = taxdtl.getRecKey();
            taxInvNo = taxdtl.getTaxInvNo();
            srcCode = taxdtl.getSrcCode();
            srcRecKey = taxdtl.getSrcRecKey() + "";
          } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            continue;
          }
          // Each return note record becomes one D0401 allowance file named after its allowance
          // number.
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "RNCN".equals(srcCode)) {
            if (rncmasAll.isEmpty()) {
              continue;
            }

            Rncmas rncmas = null;
            List<Rncline> rnclines = new ArrayList<Rncline>();
            // Only the first tax row of the return note is kept, for the buyer name.
            Rnctax rnctax = null;

            // The return note master is matched by rec key.
            for (Rncmas currRncmas : rncmasAll) {
              if (srcRecKey.equals(currRncmas.getRecKey() + "")) {
                rncmas = currRncmas;
                break;
              }
            }

            // All lines of the return note are gathered in line order.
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
            
            String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

            // A return note with no fetched master or lines is skipped.
            if (rncmas == null || rnclines.isEmpty()) {
              continue;
            }

            try {

              DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
              DocumentBuilder builder;

              builder = factory.newDocumentBuilder();
              Document document = builder.newDocument();

              Element rootElement = document.createElement("Allowance");
              rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:D0401:3.1 D0401.xsd");
              rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:D0401:3.1");
              rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
              document.appendChild(rootElement);

              Element mainElement = document.createElement("Main");
              rootElement.appendChild(mainElement);

              Element invoiceNumberElement = document.createElement("AllowanceNumber");
              // The allowance number is the return note's DOC_ID.
              invoiceNumberElement.appendChild(document.createTextNode(rncmas.getDocId()));
              mainElement.appendChild(invoiceNumberElement);
              // The return note file name also keys on the allowance number with the D0401 prefix.
              String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "D0401-3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";

              Element invoiceDateElement = document.createElement("AllowanceDate");
              // DOC_DATE must be set on the return note master, since formatting has no null guard
              // here.
              invoiceDateElement.appendChild(document.createTextNode(yyyyMMddSimpleDateFormat.format(rncmas.getDocDate()) + ""));
              mainElement.appendChild(invoiceDateElement);

              Element sellerElement = document.createElement("Seller");
              mainElement.appendChild(sellerElement);

              Element identifierElement = document.createElement("Identifier");
              identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
              sellerElement.appendChild(identifierElement);

              Element nameElement = document.createElement("Name");
              // The return note seller block reads epOrg directly, so the org row must exist.
              nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
              sellerElement.appendChild(nameElement);

              Element addressElement = document.createElement("Address");
              addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
              sellerElement.appendChild(addressElement);

              Element personInChargeElement = document.createElement("PersonInCharge");
              personInChargeElement.appendChild(document.createTextNode(""));
              sellerElement.appendChild(personInChargeElement);

              Element telephoneNumberElement = document.createElement("TelephoneNumber");
              // The seller phone is limited to 26 characters.
              telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
              sellerElement.appendChild(telephoneNumberElement);

              Element facsimileNumberElement = document.createElement("FacsimileNumber");
              facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
              sellerElement.appendChild(facsimileNumberElement);

              Element emailAddressElement = document.createElement("EmailAddress");
              emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
              bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : "0000000000"));
              buyerElement.appendChild(bIdentifierElement);

              Element bNameElement = document.createElement("Name");
              if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                // The buyer name falls back from the master address name to the first tax row's
                // account name.
                bNameElement.appendChild(document.createTextNode(rncmas.getAddrName() != null && rncmas.getAddrName().length() != 0 ? rncmas.getAddrName() : rnctax != null && rnctax.getAccName() != null ? rnctax.getAccName() : ""));
              } else {
                bNameElement.appendChild(document.createTextNode("客户"));
              }
              buyerElement.appendChild(bNameElement);

              Element bAddressElement = document.createElement("Address");
              bAddressElement.appendChild(document.createTextNode(""));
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
              bEmailAddressElement.appendChild(document.createTextNode(rncmas.getEmailAddr() == null ? "" : rncmas.getEmailAddr()));
              buyerElement.appendChild(bEmailAddressElement);

              Element bCustomerNumberElement = document.createElement("CustomerNumber");
              bCustomerNumberElement.appendChild(document.createTextNode(""));
              buyerElement.appendChild(bCustomerNumberElement);

              Element bRoleRemarkElement = document.createElement("RoleRemark");
              bRoleRemarkElement.appendChild(document.createTextNode(""));
              buyerElement.appendChild(bRoleRemarkElement);

              Element allowanceTypeElement = document.createElement("AllowanceType");
              // Return note allowances use the same fixed allowance type as credit notes.
              allowanceTypeElement.appendChild(document.createTextNode("2"));
              mainElement.appendChild(allowanceTypeElement);

              Element detailElement = document.createElement("Details");
              rootElement.appendChild(detailElement);
              
              BigDecimal totalAmount = ZERO;
              BigDecimal taxAmount = ZERO;
              for (Rncline rncline : rnclines) {
                // This is the same exclusion rule as for credit notes. The effective tax id is the
                // line's own, or the master's when the line's is blank.
                if (TAXINDEXISNULL_SET.contains(rncline.getTaxId() != null && rncline.getTaxId().length() != 0 ? rncline.getTaxId() : rncmas.getTaxId())) {
                  continue;
                }
                // Totals are kept in document currency and converted with the master rate after
                // the loop.
                totalAmount = totalAmount.add(rncline.getLineTotalNet());
                taxAmount = taxAmount.add(rncline.getLineTax());
                
                Date srcDocDate = null;
                BigDecimal srcLineNo = null;
                String invTaxInvNo = null;
                if ("INVN".equals(rncline.getSrcCode())) {
                  // This is the same alias mapping as in the credit note section. DOC_DATE becomes
                  // SRC_DOC_DATE and TAX_INV_NO becomes STK_ID on the Invline entity.
                  List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS SRC_DOC_DATE, A.TAX_INV_NO AS STK_ID FROM INVMAS A, INVLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object [] {rncline.getSrcLineRecKey()}, Invline.class);
                  srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getSrcDocDate() : null;
                  srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getLineNo() : null;
                  invTaxInvNo = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getStkId() : "";
                } else if ("DNN".equals(rncline.getSrcCode())) {
                  // Here the alias feeds TAX_INV_NO into STK_ID, so for DNN sources
                  // OriginalInvoiceNumber receives the delivery note's tax invoice number.
                  // EXP_DLY_DATE carries the master DOC_DATE.
                  List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DOMAS A, DOLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object [] {rncline.getSrcLineRecKey()}, Doline.class);
                  srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Doline) srcEntities.get(0)).getExpDlyDate() : null;
                  srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Doline) srcEntities.get(0)).getLineNo() : null;
                  invTaxInvNo = srcEntities != null && !srcEntities.isEmpty() ? ((Doline) srcEntities.get(0)).getStkId() : "";
                } else if ("DRNN".equals(rncline.getSrcCode())) {
                  // This is the same alias mapping as the DRNN lookup for credit notes:
                  // EXP_DLY_DATE holds the debit note date and STK_ID holds its tax invoice
                  // number.
                  List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DRNMAS A, DRNLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object [] {rncline.getSrcLineRecKey()}, Drnline.class);
                  srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getExpDlyDate() : null;
                  srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getLineNo() : null;
                  invTaxInvNo = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getStkId() : "";
                } else if ("CRNRN".equals(rncline.getSrcCode()) || rncline.getSrcCode() == null || rncline.getSrcCode().trim().length() == 0) {
                  // CRNRN and blank source codes take the date from the '+' tax detail row with
                  // this tax invoice number. Both the invoice number and the date therefore point
                  // at this record's own tax invoice.
                  List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object [] {applicationHome.getOrgId(), taxInvNo}, Taxdtl.class);
                  srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Taxdtl) srcEntities.get(0)).getDocDate() : null;
                  // The original sequence number is fixed at one on this path, which is padded
                  // below to "001".
                  srcLineNo = BigDecimal.ONE;
                  invTaxInvNo = taxInvNo;
                }
                
                Element productItemElement = document.createElement("ProductItem");
                detailElement.appendChild(productItemElement);

                Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate) + ""));
                productItemElement.appendChild(originalInvoiceDateElement);

                Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                originalInvoiceNumberElement.appendChild(document.createTextNode(invTaxInvNo == null ? "" : invTaxInvNo));
                productItemElement.appendChild(originalInvoiceNumberElement);

                Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : (srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() + "" : (srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() + "" : srcLineNo.intValue() + ""));
                productItemElement.appendChild(originalSequenceNumberElement);

                Element originalDescriptionElement = document.createElement("OriginalDescription");
                originalDescriptionElement.appendChild(document.createTextNode((rncline.getStkId() == null ? "" : rncline.getStkId()) + (rncline.getName() == null ? "" : rncline.getName())));
                productItemElement.appendChild(originalDescriptionElement);

                Element quantityElement = document.createElement("Quantity");
                quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(rncline.getStkQty()).replaceAll(",", "") + ""));
                productItemElement.appendChild(quantityElement);

                Element unitPriceElement = document.createElement("UnitPrice");
                // This is the same unit price rule as for credit notes: net divided by UOM_QTY at
                // three decimals, skipped when the quantity is null or zero.
                unitPriceElement.appendChild(document.createTextNode(rncline.getUomQty() != null && BigDecimal.ZERO.compareTo(rncline.getUomQty()) != 0 ? rncline.getLineTotalNet().divide(rncline.getUomQty(), 3, RoundingMode.HALF_UP) + "" : null));
                productItemElement.appendChild(unitPriceElement);

                Element amountElement = document.createElement("Amount");
                // Amount and Tax use the home-currency line fields rounded to whole units.
                amountElement.appendChild(document.createTextNode(rncline.getHomeLineTotalNet() == null ? "" : rncline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                productItemElement.appendChild(amountElement);

                Element taxElement = document.createElement("Tax");
                taxElement.appendChild(document.createTextNode(rncline.getHomeLineTax() == null ? "" : rncline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                productItemElement.appendChild(taxElement);

                Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                // This is the same three-digit padding as OriginalSequenceNumber. 5 gives "005".
                allowanceSequenceNumberElement.appendChild(document.createTextNode(rncline.getLineNo() == null ? "00" : (rncline.getLineNo().intValue() + "").length() == 1 ? "00" + rncline.getLineNo().intValue() + "" : (rncline.getLineNo().intValue() + "").length() == 2 ? "0" + rncline.getLineNo().intValue() + "" : rncline.getLineNo().intValue() + ""));
                productItemElement.appendChild(allowanceSequenceNumberElement);

                Element taxTypeElement = document.createElement("TaxType");
                // The tax type uses both the master and the line tax id, as for credit notes.
                taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, rncmas.getTaxId(), rncline.getTaxId()) + ""));
                productItemElement.appendChild(taxTypeElement);
              }

              Element amountElement = document.createElement("Amount");
              rootElement.appendChild(amountElement);

              // Home currency totals are rounded as is. Foreign totals are multiplied by the
              // master rate first, so 200 × 31 gives 6200.
              if (homeCurrId.equals(rncmas.getCurrId())) {
                Element taxAmountElement = document.createElement("TaxAmount");
                taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(taxAmountElement);

                Element totalAmountElement = document.createElement("TotalAmount");
                totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(totalAmountElement);
              } else {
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

                outputStreamWriter.close();
                fileOutputStream.close();
              } finally {
                closeIO(fileOutputStream);
              }
            } catch (Exception ex) {
              LOG.error("error exporting", ex);
            }
          }
        }
      }
      
      if (!returnPosTaxdtls.isEmpty()) {

        String srcDocIdMasClause = "";
        String srcDocIdLineClause = "";
        List<String> docMasClauseList = new ArrayList<String>();
        List<String> docLineClauseList = new ArrayList<String>();
        int docMasClauseCount = 0;
        int docLineClauseCount = 0;
        List<Posmas> posmasAll = new ArrayList<Posmas>();
        List<Posline> poslineAll = new ArrayList<Posline>();
        List<Posmas> posmasCollectionAll = new ArrayList<Posmas>();
        List<Posline> poslineCollectionAll = new ArrayList<Posline>();
        List<Posmas> posmasDepositAll = new ArrayList<Posmas>();
        List<Posline> poslineDepositAll = new ArrayList<Posline>();
        
        // Both maps are keyed by the return document's DOC_ID. The collection map holds the
        // referenced collection doc id. The deposit map holds that collection's own REF_DOC_ID,
        // which is the deposit document. Both are filled only for referenced documents whose
        // transaction type is COLLECTION.
        Map<String, String> docIdToCollectionDocIdMapping = new HashMap<String, String>();
        Map<String, String> docIdToDepositDocIdMapping = new HashMap<String, String>();

        // The POS return first pass batches rec keys, and each master batch also resolves the
        // collection and deposit documents it references.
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

          // preventing contains too many clause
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

          // Every POS return record with a tax invoice number and a rec key is gathered. A
          // cancelled one adds both its source and cancel keys to the master clause.
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "POSN".equals(taxdtl.getSrcCode())) {
            if (cancelFlg != null && cancelFlg.equals(YES)) {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
              docMasClauseCount++;
              docMasClauseCount++;
            } else {
              srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
              docMasClauseCount++;
              srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
              docLineClauseCount++;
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
            List<Posmas> posmases = new ArrayList<Posmas>();
            // POS returns are fetched by REC_KEY, unlike the POS sale section, which uses quoted
            // DOC_IDs. The clause therefore holds unquoted numeric keys built from getSrcRecKey().
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", Collections.EMPTY_LIST.toArray(), Posmas.class);
            String refDocClause = "";
            // This map is rebuilt for every master batch, so it links only returns fetched in the
            // current batch.
            Map<String, String> docIdToSrcDocIdMapping = new HashMap<String, String>();
            if (entities != null && !entities.isEmpty()) {
              for (Object entity : entities) {
                posmases.add((Posmas) entity);
                // Every return master that points at another document adds that document to a
                // quoted DOC_ID clause and records return doc id to referenced doc id for this
                // batch.
                String refDocId = ((Posmas) entity).getRefDocId();
                if (refDocId != null && !refDocId.isEmpty()) {
                  // doc ids are quoted into the IN clause, so embedded quotes are doubled
                  refDocClause = "".equals(refDocClause) ? "'" + refDocId.replace("'", "''") + "'" : refDocClause + ",'" + refDocId.replace("'", "''") + "'";
                  docIdToSrcDocIdMapping.put(((Posmas) entity).getDocId(), refDocId);
                }
              }
            }
            entities.clear();
            if (posmases != null && !posmases.isEmpty()) {
              posmasAll.addAll(posmases);
            }
            if (refDocClause != null && !refDocClause.isEmpty()) {
              // Referenced masters are kept only when their transaction type is COLLECTION ('H').
              // Other referenced documents, such as ordinary sales, are dropped here and their
              // returns keep actionType 2.
              entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSMAS WHERE DOC_ID IN (" + refDocClause + ") ORDER BY REC_KEY ASC", Collections.EMPTY_LIST.toArray(), Posmas.class);
              if (entities != null && !entities.isEmpty()) {
                for (Object entity : entities) {
                  Posmas posmas = (Posmas) entity;
                  // Deposit links are made only through a collection document. A return that
                  // points straight at a deposit keeps actionType 2.
                  if (COLLECTION.equals(posmas.getTransType())) {
                    posmasCollectionAll.add(posmas);
                    String docId = posmas.getDocId();
                    String refDocId = posmas.getRefDocId();
                    // Several returns may reference the same collection document, so every key in
                    // the batch map that points at this doc id receives the mapping.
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
            // The deposit and collection clauses are rebuilt from all collection masters gathered
            // so far, including those from earlier batches, before their lines and the deposit
            // masters are fetched.
            String depositDocClause = "";
            String collectionDocClause = "";
            if (posmasCollectionAll != null && !posmasCollectionAll.isEmpty()) {
              for (Posmas posmas : posmasCollectionAll) {
                String refDocId = posmas.getRefDocId();
                String docId = posmas.getDocId();
                if (refDocId != null && !refDocId.isEmpty()) {
                  depositDocClause = "".equals(depositDocClause) ? "'" + refDocId.replace("'", "''") + "'" : depositDocClause + ",'" + refDocId.replace("'", "''") + "'";
                }
                // A null collection doc id would be quoted as the text null, because
                // String.valueOf turns null into that text.
                collectionDocClause = "".equals(collectionDocClause) ? "'" + String.valueOf(docId).replace("'", "''") + "'" : collectionDocClause + ",'" + String.valueOf(docId).replace("'", "''") + "'";
              }
            }
            if (collectionDocClause != null && !collectionDocClause.isEmpty()) {
              // Collection lines are fetched by DOC_ID, not by master rec key, because only the
              // collection doc ids are known at this point.
              entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSLINE WHERE DOC_ID IN (" + collectionDocClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", Collections.EMPTY_LIST.toArray(), Posline.class);
              if (entities != null && !entities.isEmpty()) {
                for (Object entity : entities) {
                  poslineCollectionAll.add((Posline) entity);
                }
              }
              entities.clear();
            }
            if (depositDocClause != null && !depositDocClause.isEmpty()) {
              entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSLINE WHERE DOC_ID IN (" + depositDocClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", Collections.EMPTY_LIST.toArray(), Posline.class);
              if (entities != null && !entities.isEmpty()) {
                for (Object entity : entities) {
                  poslineDepositAll.add((Posline) entity);
                }
              }
              entities.clear();
            }
            if (depositDocClause != null && !depositDocClause.isEmpty()) {
              // Deposit masters are needed to resolve the deposit's rec key for AllowanceNumber
              // when actionType is 1.
              entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSMAS WHERE DOC_ID IN (" + depositDocClause + ") ORDER BY REC_KEY ASC", Collections.EMPTY_LIST.toArray(), Posmas.class);
              if (entities != null && !entities.isEmpty()) {
                for (Object entity : entities) {
                  Posmas posmas = (Posmas) entity;
                  posmasDepositAll.add(posmas);
                }
                entities.clear();
              }
            }
          }
        }
        if (!docLineClauseList.isEmpty()) {
          for (String docClause : docLineClauseList) {
            List<Posline> poslines = new ArrayList<Posline>();
            // Return lines are fetched by MAS_REC_KEY, using the same unquoted rec key batches as
            // the masters.
            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM POSLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", Collections.EMPTY_LIST.toArray(), Posline.class);
            if (entities != null && !entities.isEmpty()) {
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

        // The second pass writes one allowance per POS return record.
        for (Taxdtl taxdtl : returnPosTaxdtls) {

          SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
          BigDecimal recKey;
          String taxInvNo;
          String srcCode;
          String srcRecKey;
          try {
            recKey = taxdtl.getRecKey();
            taxInvNo = taxdtl.getTaxInvNo();
            srcCode = taxdtl.getSrcCode();
            srcRecKey = taxdtl.getSrcRecKey() + "";
          } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            continue;
          }
          if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null && "POSN".equals(srcCode)) {
            if (posmasAll.isEmpty()) {
              continue;
            }

            Posmas posmas = null;
            List<Posline> poslines = new ArrayList<Posline>();

            // The return master is matched by rec key, compared as strings.
            for (Posmas currPosmas : posmasAll) {
              if (srcRecKey.equals(currPosmas.getRecKey() + "")) {
                posmas = currPosmas;
                break;
              }
            }

            // All lines of the return are gathered in fetch order, which is MAS_REC_KEY then
            // LINE_NO.
            for (Posline currPosline : poslineAll) {
              if (srcRecKey.equals(currPosline.getMasRecKey() + "")) {
                poslines.add(currPosline);
              }
            }

            // A return whose master or lines were not fetched produces no file.
            if (posmas == null || poslines.isEmpty()) {
              continue;
            }
            
            String shopId = posmas.getShopId();
            // The seller id here comes from the shop's registration lookup, keyed by the return's
            // shop id.
            String taxRegNo = getShopTaxRegNo(shopId);
            
            // actionType is reset to 2 for each record before the allowance number decides it.
            int actionType = 2;
            try {

              DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
              DocumentBuilder builder;

              builder = factory.newDocumentBuilder();
              Document document = builder.newDocument();

              Element rootElement = document.createElement("Allowance");
              rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:D0401:3.1 D0401.xsd");
              rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:D0401:3.1");
              rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
              document.appendChild(rootElement);

              Element mainElement = document.createElement("Main");
              rootElement.appendChild(mainElement);

              Element invoiceNumberElement = document.createElement("AllowanceNumber");
              // actionType picks which lines the allowance lists. 0 uses the collection document's
              // lines, 1 uses the deposit document's lines, and 2 uses the return's own lines.
              // Only returns whose doc id was mapped to a collection document while fetching can
              // get 0 or 1.
              if (docIdToCollectionDocIdMapping.containsKey(taxdtl.getSrcDocId())) {
                // The record's description is compared with every mapped collection doc id, and
                // then with every mapped deposit doc id. The first match decides the type. If
                // neither matches, the type stays 2 even though a collection mapping exists.
                if (docIdToCollectionDocIdMapping.containsValue(taxdtl.getDescription())) {
                  actionType = 0;
                } else if (docIdToDepositDocIdMapping.containsValue(taxdtl.getDescription())) {
                  actionType = 1;
                } else {
                  actionType = 2;
                }
                
                if (0 == actionType) {
                  // On this path the collection document is found through the return's own
                  // REF_DOC_ID. If it is not among the fetched collection masters, the allowance
                  // number falls back to the return's rec key.
                  String collectionDocId = posmas.getRefDocId();
                  Posmas collectionPosmas = null;
                  for (Posmas xPosmas : posmasCollectionAll) {
                    if (collectionDocId.equals(xPosmas.getDocId())) {
                      collectionPosmas = xPosmas;
                      break;
                    }
                  }
                  if (collectionPosmas == null) {
                    invoiceNumberElement.appendChild(document.createTextNode(posmas.getRecKey() + ""));
                  } else {
                    // The collection master's rec key becomes the allowance number.
                    invoiceNumberElement.appendChild(document.createTextNode(collectionPosmas.getRecKey() + ""));
                  }
                } else if (1 == actionType) {
                  // The deposit doc id comes from the mapping built while fetching, keyed by the
                  // return's doc id. The allowance number uses the deposit master's rec key when
                  // that master was fetched.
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
                  } else {
                    // The deposit master's rec key becomes the allowance number.
                    invoiceNumberElement.appendChild(document.createTextNode(depositPosmas.getRecKey() + ""));
                  }
                } else {
                  invoiceNumberElement.appendChild(document.createTextNode(posmas.getRecKey() + ""));
                }
              } else {
                invoiceNumberElement.appendChild(document.createTextNode(posmas.getRecKey() + ""));
                // A return with no collection mapping always takes the plain return path, whatever
                // its description says.
                actionType = 2;
              }
              mainElement.appendChild(invoiceNumberElement);
              // POS returns are written as D0401 allowances named after the allowance number.
              String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "D0401-3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";

              Element invoiceDateElement = document.createElement("AllowanceDate");
              // The allowance date is the tax detail's own DOC_DATE. It is empty when that date is
              // null.
              invoiceDateElement.appendChild(document.createTextNode(taxdtl.getDocDate() == null ? "" : yyyyMMddSimpleDateFormat.format(taxdtl.getDocDate()) + ""));
              mainElement.appendChild(invoiceDateElement);

              Element sellerElement = document.createElement("Seller");
              mainElement.appendChild(sellerElement);

              Element identifierElement = document.createElement("Identifier");
              identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
              sellerElement.appendChild(identifierElement);

              Element nameElement = document.createElement("Name");
              nameElement.appendChild(document.createTextNode(getShopNameLang(posmas.getShopId()) + ""));
              sellerElement.appendChild(nameElement);

              Element addressElement = document.createElement("Address");
              // The seller name comes from the shop, while address, phone, fax and email come from
              // the org, so epOrg must be present.
              addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
              sellerElement.appendChild(addressElement);

              Element personInChargeElement = document.createElement("PersonInCharge");
              personInChargeElement.appendChild(document.createTextNode(""));
              sellerElement.appendChild(personInChargeElement);

              Element telephoneNumberElement = document.createElement("TelephoneNumber");
              // The seller phone is limited to 26 characters.
              telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
              sellerElement.appendChild(telephoneNumberElement);

              Element facsimileNumberElement = document.createElement("FacsimileNumber");
              facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
              sellerElement.appendChild(facsimileNumberElement);

              Element emailAddressElement = document.createElement("EmailAddress");
              emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
              // With no tax ref, the buyer id falls back to the fixed ten-zero value.
              bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0 ? taxdtl.getTaxRef() : "0000000000"));
              buyerElement.appendChild(bIdentifierElement);

              Element bNameElement = document.createElement("Name");
              if (taxdtl.getTaxRef() != null && taxdtl.getTaxRef().trim().length() != 0) {
                // With a tax ref, the buyer name is the tax ref itself.
                bNameElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null ? "" : taxdtl.getTaxRef()));
              } else {
                bNameElement.appendChild(document.createTextNode("客户"));
              }
              buyerElement.appendChild(bNameElement);

              Element bAddressElement = document.createElement("Address");
              bAddressElement.appendChild(document.createTextNode(""));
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
              bEmailAddressElement.appendChild(document.createTextNode(""));
              buyerElement.appendChild(bEmailAddressElement);

              Element bCustomerNumberElement = document.createElement("CustomerNumber");
              bCustomerNumberElement.appendChild(document.createTextNode(""));
              buyerElement.appendChild(bCustomerNumberElement);

              Element bRoleRemarkElement = document.createElement("RoleRemark");
              bRoleRemarkElement.appendChild(document.createTextNode(""));
              buyerElement.appendChild(bRoleRemarkElement);

              Element allowanceTypeElement = document.createElement("AllowanceType");
              // POS return allowances use the same fixed allowance type as credit notes.
              allowanceTypeElement.appendChild(document.createTextNode("2"));
              mainElement.appendChild(allowanceTypeElement);

              Element detailElement = document.createElement("Details");
              rootElement.appendChild(detailElement);
              
              // Collection allowances list the collection document's lines with their own dates,
              // tax invoice numbers and line numbers as the original references.
              if (0 == actionType) { // collection
                
                String collectionDocId = posmas.getRefDocId();
                List<Posline> collectionPoslineList = new ArrayList<Posline>();
                for (Posline posline : poslineCollectionAll) {
                  // Collection lines are matched on DOC_ID against the return's REF_DOC_ID.
                  if (collectionDocId.equals(posline.getDocId())) {
                    collectionPoslineList.add(posline);
                  }
                }
                
                // The collection master is not used in this block. The allowance number above
                // already resolved its rec key.
                Posmas collectionPosmas = null;
                for (Posmas xPosmas : posmasCollectionAll) {
                  if (collectionDocId.equals(xPosmas.getDocId())) {
                    collectionPosmas = xPosmas;
                    break;
                  }
                }
                
                // Both totals start at zero, and lines from the exclusion set never add to them.
                BigDecimal totalAmount = ZERO;
                BigDecimal taxAmount = ZERO;
                for (Posline posline : collectionPoslineList) {
                  // The tax id fallback uses the return master's tax id, not the collection
                  // master's, for lines with a blank tax id.
                  if (TAXINDEXISNULL_SET.contains(posline.getTaxId() != null && posline.getTaxId().length() != 0 ? posline.getTaxId() : posmas.getTaxId())) {
                    continue;
                  }
                  // Collection totals sum LINE_TOTAL_NET and LINE_TAX of the kept lines.
                  totalAmount = totalAmount.add(posline.getLineTotalNet());
                  taxAmount = taxAmount.add(posline.getLineTax());
                  
                  // The original reference fields are read straight from the collection line's own
                  // DOC_DATE, TAX_INV_NO and LINE_NO.
                  Date srcDocDate = posline.getDocDate();
                  BigDecimal srcLineNo = posline.getLineNo();
                  String invTaxInvNo = posline.getTaxInvNo();

                  Element productItemElement = document.createElement("ProductItem");
                  detailElement.appendChild(productItemElement);

                  Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                  originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate) + ""));
                  productItemElement.appendChild(originalInvoiceDateElement);

                  Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                  originalInvoiceNumberElement.appendChild(document.createTextNode(invTaxInvNo == null ? "" : invTaxInvNo));
                  productItemElement.appendChild(originalInvoiceNumberElement);

                  Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                  // This uses the same padding as the other allowances, so 3 gives "003".
                  originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : (srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() + "" : (srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() + "" : srcLineNo.intValue() + ""));
                  productItemElement.appendChild(originalSequenceNumberElement);

                  Element originalDescriptionElement = document.createElement("OriginalDescription");
                  originalDescriptionElement.appendChild(document.createTextNode((posline.getStkId() == null ? "" : posline.getStkId()) + (posline.getName() == null ? "" : posline.getName())));
                  productItemElement.appendChild(originalDescriptionElement);

                  Element quantityElement = document.createElement("Quantity");
                  quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(posline.getStkQty()).replaceAll(",", "") + ""));
                  productItemElement.appendChild(quantityElement);

                  Element unitPriceElement = document.createElement("UnitPrice");
                  // The unit price divides net by STK_QTY with three decimals. 100 / 3 gives
                  // 33.333. When the quantity is null or zero the price is left out.
                  unitPriceElement.appendChild(document.createTextNode(posline.getStkQty() != null && BigDecimal.ZERO.compareTo(posline.getStkQty()) != 0 ? posline.getLineTotalNet().divide(posline.getStkQty(), 3, RoundingMode.HALF_UP) + "" : null));
                  productItemElement.appendChild(unitPriceElement);

                  Element amountElement = document.createElement("Amount");
                  amountElement.appendChild(document.createTextNode(posline.getLineTotalNet() == null ? "" : posline.getLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(amountElement);

                  Element taxElement = document.createElement("Tax");
                  taxElement.appendChild(document.createTextNode(posline.getLineTax() == null ? "" : posline.getLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(taxElement);

                  Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                  allowanceSequenceNumberElement.appendChild(document.createTextNode(posline.getLineNo() == null ? "00" : (posline.getLineNo().intValue() + "").length() == 1 ? "00" + posline.getLineNo().intValue() + "" : (posline.getLineNo().intValue() + "").length() == 2 ? "0" + posline.getLineNo().intValue() + "" : posline.getLineNo().intValue() + ""));
                  productItemElement.appendChild(allowanceSequenceNumberElement);

                  Element taxTypeElement = document.createElement("TaxType");
                  // The tax type uses the collection line's tax id, with "" as the master tax id.
                  taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", posline.getTaxId()) + ""));
                  productItemElement.appendChild(taxTypeElement);
                }

                // Collection totals are rounded to whole units. They are not negated and not made
                // absolute.
                Element amountElement = document.createElement("Amount");
                rootElement.appendChild(amountElement);

                Element taxAmountElement = document.createElement("TaxAmount");
                taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(taxAmountElement);

                Element totalAmountElement = document.createElement("TotalAmount");
                totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(totalAmountElement);

              } else if (1 == actionType) { // deposit
                
                // The deposit path needs the deposit doc id mapped for this return's doc id.
                String depositDocId = docIdToDepositDocIdMapping.get(posmas.getDocId());
                List<Posline> depositPoslineList = new ArrayList<Posline>();
                for (Posline posline : poslineDepositAll) {
                  // The deposit doc id is looked up by the return's doc id and must be present,
                  // because equals is called on it directly.
                  if (depositDocId.equals(posline.getDocId())) {
                    depositPoslineList.add(posline);
                  }
                }
                
                // The deposit master is not used in this block. The allowance number above already
                // resolved its rec key.
                Posmas depositPosmas = null;
                for (Posmas xPosmas : posmasDepositAll) {
                  if (depositDocId.equals(xPosmas.getDocId())) {
                    depositPosmas = xPosmas;
                    break;
                  }
                }
                
                // Both totals start at zero, and lines from the exclusion set never add to them.
                BigDecimal totalAmount = ZERO;
                BigDecimal taxAmount = ZERO;
                for (Posline posline : depositPoslineList) {
                  // Deposit lines use the same exclusion rule, with the return master's tax id as
                  // the fallback.
                  if (TAXINDEXISNULL_SET.contains(posline.getTaxId() != null && posline.getTaxId().length() != 0 ? posline.getTaxId() : posmas.getTaxId())) {
                    continue;
                  }
                  // Deposit totals sum LINE_TOTAL_NET and LINE_TAX of the kept lines.
                  totalAmount = totalAmount.add(posline.getLineTotalNet());
                  taxAmount = taxAmount.add(posline.getLineTax());
                  
                  // Deposit lines supply their own date, tax invoice number and line number as the
                  // original references.
                  Date srcDocDate = posline.getDocDate();
                  BigDecimal srcLineNo = posline.getLineNo();
                  String invTaxInvNo = posline.getTaxInvNo();

                  Element productItemElement = document.createElement("ProductItem");
                  detailElement.appendChild(productItemElement);

                  Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                  originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate)));
                  productItemElement.appendChild(originalInvoiceDateElement);

                  Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                  originalInvoiceNumberElement.appendChild(document.createTextNode(invTaxInvNo == null ? "" : invTaxInvNo));
                  productItemElement.appendChild(originalInvoiceNumberElement);

                  Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                  // Deposit lines are padded the same way, so 12 gives "012".
                  originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : (srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() + "" : (srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() + "" : srcLineNo.intValue() + ""));
                  productItemElement.appendChild(originalSequenceNumberElement);

                  Element originalDescriptionElement = document.createElement("OriginalDescription");
                  // Deposit and plain return lines use only the line name as the description,
                  // without the stock id prefix used elsewhere.
                  originalDescriptionElement.appendChild(document.createTextNode(posline.getName() == null ? "" : posline.getName()));
                  productItemElement.appendChild(originalDescriptionElement);

                  Element quantityElement = document.createElement("Quantity");
                  quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(posline.getStkQty()).replaceAll(",", "") + ""));
                  productItemElement.appendChild(quantityElement);

                  Element unitPriceElement = document.createElement("UnitPrice");
                  unitPriceElement.appendChild(document.createTextNode(posline.getStkQty() != null && BigDecimal.ZERO.compareTo(posline.getStkQty()) != 0 ? posline.getLineTotalNet().divide(posline.getStkQty(), 3, RoundingMode.HALF_UP) + "" : null));
                  productItemElement.appendChild(unitPriceElement);

                  Element amountElement = document.createElement("Amount");
                  amountElement.appendChild(document.createTextNode(posline.getLineTotalNet() == null ? "" : posline.getLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(amountElement);

                  Element taxElement = document.createElement("Tax");
                  taxElement.appendChild(document.createTextNode(posline.getLineTax() == null ? "" : posline.getLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(taxElement);

                  Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                  allowanceSequenceNumberElement.appendChild(document.createTextNode(posline.getLineNo() == null ? "00" : (posline.getLineNo().intValue() + "").length() == 1 ? "00" + posline.getLineNo().intValue() + "" : (posline.getLineNo().intValue() + "").length() == 2 ? "0" + posline.getLineNo().intValue() + "" : posline.getLineNo().intValue() + ""));
                  productItemElement.appendChild(allowanceSequenceNumberElement);

                  Element taxTypeElement = document.createElement("TaxType");
                  // The tax type uses the deposit line's tax id, with "" as the master tax id.
                  taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", posline.getTaxId()) + ""));
                  productItemElement.appendChild(taxTypeElement);
                }

                // Deposit totals are rounded as summed, without a sign change.
                Element amountElement = document.createElement("Amount");
                rootElement.appendChild(amountElement);

                Element taxAmountElement = document.createElement("TaxAmount");
                taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(taxAmountElement);

                Element totalAmountElement = document.createElement("TotalAmount");
                totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(totalAmountElement);

              } else { // 2
                
                // Both totals accumulate the signed line values. The sign is removed only when
                // they are written.
                BigDecimal totalAmount = ZERO;
                BigDecimal taxAmount = ZERO;
                // On the plain return path the return's own lines are listed. Their quantity,
                // amount and tax are sign-flipped below, and the totals are written as absolute
                // values.
                for (Posline posline : poslines) {
                  if (TAXINDEXISNULL_SET.contains(posline.getTaxId() != null && posline.getTaxId().length() != 0 ? posline.getTaxId() : posmas.getTaxId())) {
                    continue;
                  }
                  // Return totals sum the signed LINE_TOTAL_NET and LINE_TAX of the kept lines.
                  totalAmount = totalAmount.add(posline.getLineTotalNet());
                  taxAmount = taxAmount.add(posline.getLineTax());
                  
                  Date srcDocDate = null;
                  BigDecimal srcLineNo = null;
                  String invTaxInvNo = null;
                  // Only lines sourced from POSN look up an original sale line. Other lines are
                  // written with an empty date, an empty number and sequence "00".
                  if ("POSN".equals(posline.getSrcCode())) {
                    // The original sale line is matched by the return master's REF_DOC_ID plus the
                    // line's TRACE_REC_KEY, not by line number. DOC_DATE and TAX_INV_NO come back
                    // through the Posline getters of the same names. Only the first matching row
                    // is used.
                    List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS DOC_DATE, A.TAX_INV_NO AS TAX_INV_NO FROM POSMAS A, POSLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND A.DOC_ID = ? AND B.TRACE_REC_KEY = ?", new Object [] {posmas.getRefDocId(), posline.getTraceRecKey()}, Posline.class);
                    srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Posline) srcEntities.get(0)).getDocDate() : null;
                    srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Posline) srcEntities.get(0)).getLineNo() : null;
                    invTaxInvNo = srcEntities != null && !srcEntities.isEmpty() ? ((Posline) srcEntities.get(0)).getTaxInvNo() : "";
                  }
                  
                  Element productItemElement = document.createElement("ProductItem");
                  detailElement.appendChild(productItemElement);

                  Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                  originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate)));
                  productItemElement.appendChild(originalInvoiceDateElement);

                  Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                  originalInvoiceNumberElement.appendChild(document.createTextNode(invTaxInvNo == null ? "" : invTaxInvNo));
                  productItemElement.appendChild(originalInvoiceNumberElement);

                  Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                  // The original sequence number is padded to three digits. When no source line
                  // was found it is "00".
                  originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : (srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() + "" : (srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() + "" : srcLineNo.intValue() + ""));
                  productItemElement.appendChild(originalSequenceNumberElement);

                  Element originalDescriptionElement = document.createElement("OriginalDescription");
                  originalDescriptionElement.appendChild(document.createTextNode(posline.getName() == null ? "" : posline.getName()));
                  productItemElement.appendChild(originalDescriptionElement);

                  Element quantityElement = document.createElement("Quantity");
                  // Return lines are negated for output. A stored quantity of -2 is written as 2.
                  quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(posline.getStkQty().multiply(MINUS_ONE)).replaceAll(",", "") + ""));
                  productItemElement.appendChild(quantityElement);

                  Element unitPriceElement = document.createElement("UnitPrice");
                  // The unit price divides signed net by signed quantity and rounds to whole
                  // units, so the signs cancel: -205 / -2 = 102.5, which rounds to 103.
                  unitPriceElement.appendChild(document.createTextNode(posline.getStkQty() != null && BigDecimal.ZERO.compareTo(posline.getStkQty()) != 0 ? posline.getLineTotalNet().divide(posline.getStkQty(), 0, RoundingMode.HALF_UP) + "" : ""));
                  productItemElement.appendChild(unitPriceElement);

                  Element amountElement = document.createElement("Amount");
                  // Amount and Tax are negated before rounding, so a net of -200.4 is written as
                  // 200.
                  amountElement.appendChild(document.createTextNode(posline.getLineTotalNet() == null ? "" : posline.getLineTotalNet().multiply(MINUS_ONE).setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(amountElement);

                  Element taxElement = document.createElement("Tax");
                  taxElement.appendChild(document.createTextNode(posline.getLineTax() == null ? "" : posline.getLineTax().multiply(MINUS_ONE).setScale(0, RoundingMode.HALF_UP) + ""));
                  productItemElement.appendChild(taxElement);

                  Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                  // The allowance sequence number uses the return line's own number, padded to
                  // three digits.
                  allowanceSequenceNumberElement.appendChild(document.createTextNode(posline.getLineNo() == null ? "00" : (posline.getLineNo().intValue() + "").length() == 1 ? "00" + posline.getLineNo().intValue() + "" : (posline.getLineNo().intValue() + "").length() == 2 ? "0" + posline.getLineNo().intValue() + "" : posline.getLineNo().intValue() + ""));
                  productItemElement.appendChild(allowanceSequenceNumberElement);

                  Element taxTypeElement = document.createElement("TaxType");
                  // The tax type uses the return line's tax id, with "" as the master tax id.
                  taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, "", posline.getTaxId()) + ""));
                  productItemElement.appendChild(taxTypeElement);
                }

                Element amountElement = document.createElement("Amount");
                rootElement.appendChild(amountElement);

                Element taxAmountElement = document.createElement("TaxAmount");
                // The totals are absolute values rather than negated sums, so a batch of
                // mixed-sign lines gives the size of the net sum. For example, -300 + 50 = -250 is
                // written as 250.
                taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.abs().setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(taxAmountElement);

                Element totalAmountElement = document.createElement("TotalAmount");
                totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.abs().setScale(0, RoundingMode.HALF_UP) + ""));
                amountElement.appendChild(totalAmountElement);
              }

              DOMSource source = new DOMSource(document);
              FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
              try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");

                StreamResult result = new StreamResult(outputStreamWriter);
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer();
                // The POS return allowance is serialized in UTF-8. The writer and the stream are
                // closed in that order.
                transformer.transform(source, result);

                outputStreamWriter.close();
                fileOutputStream.close();
              } finally {
                closeIO(fileOutputStream);
              }
            } catch (Exception ex) {
              LOG.error("error exporting", ex);
            }
          }
        }
      }
      
      // The per-type lists are emptied once their files are written. The B2B lists are passed on
      // to exportB2b as they are.
      posTaxdtls.clear();
      returnPosTaxdtls.clear();
      invTaxdtls.clear();
      dnTaxdtls.clear();
      crnTaxdtls.clear();
      rncTaxdtls.clear();
      drnTaxdtls.clear();

      // B2B records go to a separate export into the same chosen folder, after all B2C files are
      // written.
      exportB2b(orgId, chooser, b2bIinvTaxdtls, b2bDnTaxdtls, b2bDrnTaxdtls, b2bCrnTaxdtls, b2bRncTaxdtls);
      
      // The success message appears even when individual documents failed. Those failures are only
      // logged.
      JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_EXPORT_SUCCEEDED"), (String) getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);

      // The tax id to category map is emptied after each approved run, so the next run starts with
      // an empty map.
      taxIdToTaxCatMapping.clear();
    }
  }

    /**
     * Action whose exportB2b writes one XML file per usable tax detail entry into a chosen directory.
     * The fields epOrg and homeCurrId supply the seller block and the currency comparison for every
     * file it builds.
     */
    // Writes the B2B e-invoice XML files for the given tax details into the selected directory.
    private void exportB2b(final String orgId, final JFileChooser chooser,
            final List<Taxdtl> b2bIinvTaxdtls,
            final List<Taxdtl> b2bDnTaxdtls,
            final List<Taxdtl> b2bDrnTaxdtls,
            final List<Taxdtl> b2bCrnTaxdtls,
            final List<Taxdtl> b2bRncTaxdtls) {
        // These variables are shared by all five sections and both passes of each. Every entry
        // overwrites them, so a value is only meaningful right after the try block that read it.
        BigDecimal recKey = null;
        String taxInvNo = null;
        String srcCode = null;
        Date refDate = null;
        Character cancelFlg = null;
        Date cancelDocDate = null;
        String returnId = null;
        String srcRecKey = null;
        String cancelSrcRecKey = null;

        // Path of the file currently being written. It holds a cancel or an issue/allowance file
        // name depending on the entry's flag.
        String xmlFilePath = "";

        // Each of the five sections runs only when its list is non-empty and follows the same
        // plan. It collects source keys in chunks, fetches masters, tax rows and lines per chunk,
        // then writes one file per entry.
        if (b2bIinvTaxdtls.isEmpty() == false) {
            String srcDocIdMasClause = "";
            String srcDocIdLineClause = "";
            List<String> docMasClauseList = new ArrayList<String>();
            List<String> docLineClauseList = new ArrayList<String>();
            int docMasClauseCount = 0;
            int docLineClauseCount = 0;

            {
                List<Invmas> invmasAll = new ArrayList<Invmas>();
                List<Invline> invlineAll = new ArrayList<Invline>();
                List<Invtax> invtaxAll = new ArrayList<Invtax>();

                // First pass: collect the source keys of every usable entry into comma-separated
                // chunks for IN lists. Nothing is written to disk in this pass.
                objLoop:for (Object obj : b2bIinvTaxdtls) {
                    Taxdtl taxdtl = (Taxdtl) obj;

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        // Source keys are compared as text in every lookup below. This
                        // concatenation gives the text that getRecKey() + "" and getMasRecKey() +
                        // "" produce on fetched rows, so a key matches only when both sides print
                        // identically.
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        // An entry whose properties cannot be read is logged and left out of the
                        // batch. The second pass reads it again and skips it the same way if it
                        // fails there too.
                        LOG.error("error getting properties", ex);
                        continue objLoop;
                    }

                    // A chunk is flushed before the current entry is appended, so each IN list
                    // holds at most 999 keys. The master threshold is 998 because a cancelled
                    // entry adds two keys at once. For example, a chunk at 997 that takes a
                    // cancelled entry reaches 999, and the next entry flushes it. The test runs
                    // before the filter below, so it can also fire on an entry that is then
                    // skipped; the flushed chunk is complete either way.
                    if (docMasClauseCount >= 998) {
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = "";
                    }
                    // The line chunk gets one key per non-cancelled entry only. It fills more
                    // slowly than the master chunk and is flushed on its own count, at 999.
                    if (docLineClauseCount >= 999) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = "";
                    }

                    // Entries without a tax invoice number or rec key, or whose source code is not
                    // INVN, are left out of the batch. The second pass applies the same test, so
                    // no file is attempted for them.
                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"INVN".equals(taxdtl.getSrcCode())) {
                        continue objLoop;
                    }

                    // A cancelled entry adds both its own source key and the cancel source key to
                    // the master chunk, and nothing to the line chunk. INVMAS and INVTAX are
                    // therefore queried for both keys, while INVLINE is never queried for a
                    // cancelled entry. Cancel files only read master dates and times.
                    if (cancelFlg != null && cancelFlg.equals(YES)) {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                        docMasClauseCount += 2;
                    } else {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                        docMasClauseCount += 1;
                        srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                        docLineClauseCount += 1;
                    }
                }

                // Flush the last partial chunk. If every entry was skipped, both lists stay empty
                // and no query runs.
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

                if (docMasClauseList.isEmpty() == false) {
                    // Each master chunk drives two queries with the same keys: INVMAS by REC_KEY
                    // and INVTAX by MAS_REC_KEY. For cancelled entries this also fetches the
                    // cancel source's master and tax rows.
                    for (String docClause : docMasClauseList) {
                        List<Invmas> invmases = new ArrayList<Invmas>();

                        {
                            // The IN list is the chunk text as built above, for example
                            // 101,102,205. Results accumulate across chunks in invmasAll, so later
                            // lookups search rows from every chunk.
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Invmas.class);

                            // Fetched rows are copied into a typed list, and the raw result is
                            // cleared once copied.
                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    invmases.add((Invmas) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (invmases != null && invmases.isEmpty() == false) {
                            invmasAll.addAll(invmases);
                        }

                        List<Invtax> invtaxs = new ArrayList<Invtax>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Invtax.class);
                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    invtaxs.add((Invtax) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (invtaxs != null && invtaxs.isEmpty() == false) {
                            invtaxAll.addAll(invtaxs);
                        }
                    }
                }

                // Line chunks hold only non-cancelled entries' keys, so lines are never fetched
                // for cancelled ones.
                if (docLineClauseList.isEmpty() == false) {
                    for (String docClause : docLineClauseList) {
                        List<Invline> invlines = new ArrayList<Invline>();

                        {
                            // Ordering by MAS_REC_KEY and LINE_NO keeps each document's lines in
                            // line-number order when they are picked out below. That order becomes
                            // the ProductItem order.
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Invline.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    invlines.add((Invline) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (invlines != null && invlines.isEmpty() == false) {
                            invlineAll.addAll(invlines);
                        }
                    }
                }

                // Second pass over the same list. Each usable entry produces one XML file: a
                // cancellation when the cancel flag is Y, otherwise an invoice built from the rows
                // fetched above. Properties are read again because the shared variables still hold
                // the last entry of the first pass.
                objLoop:for (Object obj : b2bIinvTaxdtls) {

                    Taxdtl taxdtl = (Taxdtl) obj;
                    // SimpleDateFormat is not thread-safe, and a new pair per entry means no
                    // instance is shared. yyyyMMdd gives eight digits with no separators; HH uses
                    // the 24-hour clock, for example 14:05:09.
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcCode = taxdtl.getSrcCode();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue objLoop;
                    }

                    // Same filter as the first pass, so every entry that reaches the file step had
                    // its keys batched. Entries that fail it write nothing.
                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"INVN".equals(srcCode)) {
                        continue objLoop;
                    }

                    // The output path is the chosen directory, the file-type prefix, a hyphen, the
                    // tax invoice number and ".XML". For example, number AB00000001 gives
                    // A0401-3.1-XML-AB00000001.XML for an issue file. The cancel prefix has an
                    // underscore after A0501, while the issue prefix has a hyphen after A0401. Two
                    // entries with the same number and cancel flag write the same path, and
                    // FileOutputStream replaces the earlier file.
                    xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "A0401-3.1-XML") + "-" + taxInvNo + ".XML";

                    // With an empty invmasAll the entry gets no file, and the DNN, DRNN, CRNN
                    // and RNCN sections still run. The check comes after the filter above, so a
                    // batch whose entries are all filtered out never reaches it.
                    if (invmasAll.isEmpty() == true) {
                        continue;
                    }
                    if (YES.equals(cancelFlg)) {
                        Invmas invmasSale = null;
                        Invmas invmasReturn = null;

                        // The loop keeps scanning until both the sale and the cancel rows are
                        // found, as the DNN, DRNN, CRNN and RNCN sections do. A blank cancel key
                        // resets invmasReturn on every non-sale row.
                        masLoop:for (Object o : invmasAll) {
                            Invmas invmas = (Invmas) o;

                            if (srcRecKey.equals(invmas.getRecKey() + "")) {
                                invmasSale = invmas;
                            } else if (cancelSrcRecKey == null || cancelSrcRecKey.isEmpty()) {
                                invmasReturn = null;
                            } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(invmas.getRecKey() + "")) {
                                invmasReturn = invmas;
                            }
                            if (invmasSale != null && invmasReturn != null) {
                                break masLoop;
                            }
                        }

                        // A cancel file reads epOrg only through this value, so it is still
                        // written, with an empty SellerId, when epOrg is null.
                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        // Any failure while building or writing this file is logged, and the loop
                        // continues with the next entry. Files already written are unaffected.
                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();

                            // The document is built without namespace awareness, so xmlns and
                            // xsi:schemaLocation are plain attributes serialised exactly as set.
                            // The root name and schema location correspond to the A0501 prefix
                            // chosen for the file name.
                            Element rootElement = document.createElement("CancelInvoice");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);

                            Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                            cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                            rootElement.appendChild(cancelInvoiceNumberElement);

                            Element invoiceDateElement = document.createElement("InvoiceDate");
                            // InvoiceDate comes from the entry's ref date, not from the fetched
                            // master. A null ref date gives an empty element.
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                            rootElement.appendChild(invoiceDateElement);

                            Element buyerIdElement = document.createElement("BuyerId");
                            // A null, empty or whitespace-only tax ref is replaced by ten zeros.
                            // The same test decides the buyer name in invoice and allowance files.
                            buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            rootElement.appendChild(buyerIdElement);

                            Element sellerIdElement = document.createElement("SellerId");
                            sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            rootElement.appendChild(sellerIdElement);

                            Element cancelDateElement = document.createElement("CancelDate");
                            // CancelDate uses the first available of the entry's cancel source doc
                            // date, the cancel row's doc date, and the sale row's doc date. The
                            // last step reads invmasSale, so with neither a cancel date nor a
                            // cancel row the sale row must have been fetched.
                            cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (invmasReturn == null ? yyyyMMddSimpleDateFormat.format(invmasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(invmasReturn.getDocDate()) + "") : yyyyMMddSimpleDateFormat.format(cancelDocDate) + ""));
                            rootElement.appendChild(cancelDateElement);

                            Element cancelTimeElement = document.createElement("CancelTime");
                            // CancelTime never uses the entry's cancel date. It takes the create
                            // time of the cancel row, else of the sale row, else the current clock
                            // time when neither row was found. CancelDate and CancelTime can
                            // therefore come from different sources.
                            cancelTimeElement.appendChild(document.createTextNode(invmasReturn == null ? (hhmmssSimpleDateFormat.format(invmasSale == null ? new Date() : invmasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(invmasReturn.getCreateDate()) + "")));
                            rootElement.appendChild(cancelTimeElement);

                            Element cancelReasonElement = document.createElement("CancelReason");
                            cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId) + ""));
                            rootElement.appendChild(cancelReasonElement);

                            Element returnTaxDocumentNumberElement = document.createElement("ReturnTaxDocumentNumber");
                            // No text node is added, so the element serialises as empty.
                            rootElement.appendChild(returnTaxDocumentNumberElement);

                            Element remarkElement = document.createElement("Remark");
                            remarkElement.appendChild(document.createTextNode(""));
                            rootElement.appendChild(remarkElement);

                            DOMSource source = new DOMSource(document);
                            // The writer encodes UTF-8, the encoding the default transformer
                            // declares in the XML header, so non-ASCII text keeps its characters.
                            FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                            try {
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                StreamResult result = new StreamResult(outputStreamWriter);

                                TransformerFactory tFactory = TransformerFactory.newInstance();
                                Transformer transformer = tFactory.newTransformer();

                                // The default Transformer copies the tree as is, without indentation.
                                transformer.transform(source, result);
                                outputStreamWriter.close();
                            } finally {
                                closeIO(fileOutputStream);
                            }

                        } catch (Exception ex) {
                            LOG.error("error exporting", ex);
                        }

                    } else {
                        // Non-cancelled entry: gather its master row, all of its line rows in
                        // fetched order, and the first tax row. Each is matched by the entry's
                        // source key.
                        Invmas invmas = null;
                        final List<Invline> invlines = new ArrayList<Invline>();
                        Invtax invtax = null;

                        {
                            Invmas currInvmas = null;

                            masLoop:for (Object o : invmasAll) {
                                currInvmas = (Invmas) o;

                                if (srcRecKey.equals(currInvmas.getRecKey() + "")) {
                                    invmas = currInvmas;
                                    break masLoop;
                                }
                            }

                            Invline currInvline = null;

                            // Every matching line is kept, not just the first.
                            lineLoop:for (Object o : invlineAll) {
                                currInvline = (Invline) o;

                                if (srcRecKey.equals(currInvline.getMasRecKey() + "")) {
                                    invlines.add(currInvline);
                                }
                            }

                            Invtax currInvtax = null;

                            // Only the first INVTAX row of the document is used. It serves solely
                            // as a fallback source for the buyer name.
                            taxLoop:for (Object o : invtaxAll) {
                                currInvtax = (Invtax) o;

                                if (srcRecKey.equals(currInvtax.getMasRecKey() + "")) {
                                    invtax = currInvtax;
                                    break taxLoop;
                                }
                            }
                        }

                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        // An entry whose master row or lines were not fetched produces no file and
                        // no log entry. The unlabelled continue moves on to the next entry of
                        // objLoop.
                        if (invmas == null || invlines.isEmpty() == true) {
                            continue;
                        }

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();
                            Element rootElement = null;
                            Element mainElement = null;
                            Element detailElement = null;
                            Element amountElement = null;

                            // Root name and schema location correspond to the A0401 prefix used in
                            // the file name. Main, Details and Amount are appended to it in that
                            // order.
                            rootElement = document.createElement("Invoice");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0401:3.1 A0401.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0401:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);

                            mainElement = document.createElement("Main");
                            rootElement.appendChild(mainElement);

                            Element invoiceNumberElement = document.createElement("InvoiceNumber");
                            invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                            mainElement.appendChild(invoiceNumberElement);

                            Element invoiceDateElement = document.createElement("InvoiceDate");
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                            mainElement.appendChild(invoiceDateElement);

                            Element invoiceTimeElement = document.createElement("InvoiceTime");
                            // InvoiceTime is the master's create time, while InvoiceDate is the
                            // entry's ref date, so the two can come from different days.
                            invoiceTimeElement.appendChild(document.createTextNode(invmas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(invmas.getCreateDate()) + ""));
                            mainElement.appendChild(invoiceTimeElement);

                            Element sellerElement = document.createElement("Seller");
                            mainElement.appendChild(sellerElement);

                            Element identifierElement = document.createElement("Identifier");
                            identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            sellerElement.appendChild(identifierElement);

                            Element nameElement = document.createElement("Name");
                            // Unlike taxRegNo, the seller name, address, phone, fax and email read
                            // epOrg directly, so invoice files need epOrg set.
                            nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
                            sellerElement.appendChild(nameElement);

                            Element addressElement = document.createElement("Address");
                            addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
                            sellerElement.appendChild(addressElement);

                            Element personInChargeElement = document.createElement("PersonInCharge");
                            personInChargeElement.appendChild(document.createTextNode(""));
                            sellerElement.appendChild(personInChargeElement);

                            Element telephoneNumberElement = document.createElement("TelephoneNumber");
                            // Phone numbers longer than 26 characters are cut to the first 26; a
                            // 30-character number loses its last 4.
                            telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
                            sellerElement.appendChild(telephoneNumberElement);

                            Element facsimileNumberElement = document.createElement("FacsimileNumber");
                            facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
                            sellerElement.appendChild(facsimileNumberElement);

                            Element emailAddressElement = document.createElement("EmailAddress");
                            emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
                            bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            buyerElement.appendChild(bIdentifierElement);

                            Element bNameElement = document.createElement("Name");
                            // With no usable tax ref, the buyer name is a fixed text. Otherwise it
                            // is the master's address name when non-empty, then the tax row's
                            // account name, then empty.
                            if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                bNameElement.appendChild(document.createTextNode("客户"));
                            } else {
                                bNameElement.appendChild(document.createTextNode(invmas.getAddrName() != null && invmas.getAddrName().length() != 0 ? invmas.getAddrName() : invtax != null && invtax.getAccName() != null ? invtax.getAccName() : ""));
                            }
                            buyerElement.appendChild(bNameElement);

                            Element bAddressElement = document.createElement("Address");
                            // Buyer address and email come from the master row. The other buyer
                            // contact fields are always written empty.
                            bAddressElement.appendChild(document.createTextNode(invmas.getAddress1() == null ? "" : invmas.getAddress1()));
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
                            bEmailAddressElement.appendChild(document.createTextNode(invmas.getEmailAddr() == null ? "" : invmas.getEmailAddr()));
                            buyerElement.appendChild(bEmailAddressElement);

                            Element bCustomerNumberElement = document.createElement("CustomerNumber");
                            bCustomerNumberElement.appendChild(document.createTextNode(""));
                            buyerElement.appendChild(bCustomerNumberElement);

                            Element bRoleRemarkElement = document.createElement("RoleRemark");
                            bRoleRemarkElement.appendChild(document.createTextNode(""));
                            buyerElement.appendChild(bRoleRemarkElement);

                            Element checkNumberElement = document.createElement("CheckNumber");
                            checkNumberElement.appendChild(document.createTextNode(""));
                            mainElement.appendChild(checkNumberElement);

                            Element buyerRemarkElement = document.createElement("BuyerRemark");
                            buyerRemarkElement.appendChild(document.createTextNode("1"));
                            mainElement.appendChild(buyerRemarkElement);

                            Element mainRemarkElement = document.createElement("MainRemark");
                            // MainRemark carries the master's customer reference, empty when null.
                            mainRemarkElement.appendChild(document.createTextNode(invmas.getCustRef() == null ? "" : invmas.getCustRef()));
                            mainElement.appendChild(mainRemarkElement);

                            // The EP_TAX lookup runs for the entry's tax id. CustomsClearanceMark
                            // is "2" only when the lookup returns a row whose custom flag is Y. In
                            // every other case, including a blank tax id, it is "1".
                            if (taxdtl.getTaxId() != null && taxdtl.getTaxId().trim().length() != 0) {
                                Element customsClearanceMarkElement = null;
                                List<Object> epTaxes = LocalPersistence.getResultList(EpTax.class, "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?", new Object[]{taxdtl.getTaxId(), orgId});

                                if (epTaxes == null || epTaxes.isEmpty() == true) {
                                    customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                } else {
                                    customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode(YES.equals(((EpTax) epTaxes.get(0)).getCustomFlg()) ? "2" : "1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                }
                            } else {
                                Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                mainElement.appendChild(customsClearanceMarkElement);
                            }

                            Element categoryElement = document.createElement("Category");
                            categoryElement.appendChild(document.createTextNode(""));
                            mainElement.appendChild(categoryElement);

                            Element relateNumberElement = document.createElement("RelateNumber");
                            relateNumberElement.appendChild(document.createTextNode(""));
                            mainElement.appendChild(relateNumberElement);

                            // InvoiceType, GroupMark and DonateMark are fixed for every invoice
                            // file.
                            Element InvoiceTypeElement = document.createElement("InvoiceType");
                            InvoiceTypeElement.appendChild(document.createTextNode("07"));
                            mainElement.appendChild(InvoiceTypeElement);

                            Element GroupMarkElement = document.createElement("GroupMark");
                            GroupMarkElement.appendChild(document.createTextNode("*"));
                            mainElement.appendChild(GroupMarkElement);

                            Element DonateMarkElement = document.createElement("DonateMark");
                            DonateMarkElement.appendChild(document.createTextNode("0"));
                            mainElement.appendChild(DonateMarkElement);

                            // Invline.
                            {
                                // Details is a sibling of Main under the root. It is appended even
                                // when no line qualifies, which leaves it empty.
                                detailElement = document.createElement("Details");
                                rootElement.appendChild(detailElement);

                                String lineDesc = "";
                                String lineRemark = "";

                                for (Invline invline : invlines) {
                                    // A line's effective tax id is its own when non-null and
                                    // non-empty, otherwise the master's. Only lines whose
                                    // effective id is in TAX35_SET become items. The totals below
                                    // apply the same test, so items and totals cover the same
                                    // lines.
                                    if (TAX35_SET.contains(invline.getTaxId() != null && !"".equals(invline.getTaxId()) ? invline.getTaxId() : invmas.getTaxId())) {
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);

                                        Element descriptionElement = document.createElement("Description");

                                        // The description prefers the reference stock id when it
                                        // is non-blank after trimming, then "/" and the name, for
                                        // example A100/Blue pen. Anything past 256 characters is
                                        // cut.
                                        if (invline.getRefStkId() == null || "".equals(invline.getRefStkId().trim())) {
                                            lineDesc = invline.getStkId() + "/" + invline.getName();
                                        } else {
                                            lineDesc = invline.getRefStkId() + "/" + invline.getName();
                                        }
                                        if (lineDesc.length() > 256) {
                                            lineDesc = lineDesc.substring(0, 256);
                                        }
                                        descriptionElement.appendChild(document.createTextNode(lineDesc));
                                        productItemElement.appendChild(descriptionElement);

                                        Element quantityElement = document.createElement("Quantity");
                                        // Grouping commas from the shared quantity format are
                                        // stripped, so a formatted 1,234.50 is written as 1234.50.
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(invline.getStkQty()).replaceAll(",", "") + ""));
                                        productItemElement.appendChild(quantityElement);

                                        Element unitElement = document.createElement("Unit");
                                        unitElement.appendChild(document.createTextNode(invline.getUomId() == null ? "" : invline.getUomId()));
                                        productItemElement.appendChild(unitElement);

                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        // Unit price is rounded half-up to three decimals, so
                                        // 12.3456 becomes 12.346.
                                        unitPriceElement.appendChild(document.createTextNode(invline.getNetPrice() == null ? "" : invline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(unitPriceElement);

                                        Element amountElement2 = document.createElement("Amount");
                                        // Item Amount is the line total in the document currency,
                                        // rounded half-up to a whole number, so 1234.50 becomes
                                        // 1235. It is not converted to home currency even when the
                                        // totals below are.
                                        amountElement2.appendChild(document.createTextNode(invline.getLineTotal() == null ? "" : invline.getLineTotal().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(amountElement2);

                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        // intValue drops any fraction of the line number, so 3.0
                                        // is written as 3.
                                        sequenceNumberElement.appendChild(document.createTextNode(invline.getLineNo() == null ? "" : invline.getLineNo().intValue() + ""));
                                        productItemElement.appendChild(sequenceNumberElement);

                                        Element remarkElement = document.createElement("Remark");
                                        // Remarks are cut to 40 characters, and a null remark
                                        // gives an empty element.
                                        if (invline.getRemark() != null && invline.getRemark().length() > 40) {
                                            lineRemark = invline.getRemark().substring(0, 40);
                                        } else {
                                            lineRemark = invline.getRemark() == null ? "" : invline.getRemark();
                                        }
                                        remarkElement.appendChild(document.createTextNode(lineRemark));
                                        productItemElement.appendChild(remarkElement);

                                        Element rnElement = document.createElement("RelateNumber");
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);

                                    }
                                }
                            }

                            // Amount
                            {
                                amountElement = document.createElement("Amount");
                                rootElement.appendChild(amountElement);

                                BigDecimal salesAmount = ZERO;
                                BigDecimal taxAmount = ZERO;
                                BigDecimal totalAmount = ZERO;
                                BigDecimal discountAmount = ZERO;
                                BigDecimal originalCurrencyAmount = ZERO;

                                for (Invline line : invlines) {
                                    if (TAX35_SET.contains(line.getTaxId() != null && !"".equals(line.getTaxId()) ? line.getTaxId() : invmas.getTaxId())) {
                                        // For a master in the home currency the totals sum
                                        // document-currency net and tax figures; otherwise they
                                        // sum the home-currency figures. Either way totalAmount is
                                        // net plus tax per line. originalCurrencyAmount always
                                        // sums document-currency net plus tax. homeCurrId is
                                        // dereferenced here, so it must be set before any invoice
                                        // file is built.
                                        if (homeCurrId.equals(invmas.getCurrId()) != false) {
                                            salesAmount = salesAmount.add(line.getLineTotalNet());
                                            taxAmount = taxAmount.add(line.getLineTax());
                                            totalAmount = totalAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                            discountAmount = discountAmount.add(line.getLineTotal().subtract(line.getLineTotalNet().add(line.getLineTax())));
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        } else {
                                            salesAmount = salesAmount.add(line.getHomeLineTotalNet());
                                            taxAmount = taxAmount.add(line.getHomeLineTax());
                                            totalAmount = totalAmount.add(line.getHomeLineTotalNet().add(line.getHomeLineTax()));
                                            discountAmount = discountAmount.add(line.getLineTotal().subtract(line.getLineTotalNet().add(line.getLineTax()))).multiply(invmas.getCurrRate()).setScale(0, RoundingMode.HALF_UP);
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        }
                                    }
                                }

                                Element salesAmountElement = document.createElement("SalesAmount");
                                // Rounded half up to whole units, like each item's Amount, so
                                // 1234.5 is written as 1235. SalesAmount, TaxAmount and
                                // TotalAmount are rounded separately.
                                salesAmountElement.appendChild(document.createTextNode(salesAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(salesAmountElement);

                                Element taxTypeElement = document.createElement("TaxType");
                                taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                amountElement.appendChild(taxTypeElement);

                                Element taxRateElement = document.createElement("TaxRate");
                                // The master tax rate is divided by 100 to two decimals, half-up,
                                // so 5 becomes 0.05 and 12.5 becomes 0.13.
                                taxRateElement.appendChild(document.createTextNode(invmas.getTaxRate() == null ? "" : invmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(taxRateElement);

                                Element taxAmountElement = document.createElement("TaxAmount");
                                taxAmountElement.appendChild(document.createTextNode(taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(taxAmountElement);

                                Element totalAmountElement = document.createElement("TotalAmount");
                                totalAmountElement.appendChild(document.createTextNode(totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(totalAmountElement);

                                // The three foreign-currency elements are written only when the
                                // master's currency differs from the home currency. Inside this
                                // block the Currency test always yields the master's currency.
                                if (homeCurrId.equals(invmas.getCurrId()) == false) {
                                    Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                                    // OriginalCurrencyAmount is written at full scale without
                                    // rounding, so 151.20 stays 151.20.
                                    originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                                    amountElement.appendChild(originalCurrencyAmountElement);

                                    Element exchangeRateElement = document.createElement("ExchangeRate");
                                    exchangeRateElement.appendChild(document.createTextNode(invmas.getCurrRate() == null ? "" : invmas.getCurrRate() + ""));
                                    amountElement.appendChild(exchangeRateElement);

                                    Element currencyElement = document.createElement("Currency");
                                    currencyElement.appendChild(document.createTextNode(homeCurrId.equals(invmas.getCurrId()) ? "" : invmas.getCurrId() + ""));
                                    amountElement.appendChild(currencyElement);
                                }

                            }

                            DOMSource source = new DOMSource(document);
                            FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                            try {
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                StreamResult result = new StreamResult(outputStreamWriter);

                                TransformerFactory tFactory = TransformerFactory.newInstance();
                                Transformer transformer = tFactory.newTransformer();

                                transformer.transform(source, result);
                                // Closing the writer flushes its buffered characters into the file.
                                // Without it the file can be left short of its closing tags. Closing
                                // the writer also closes the underlying stream, so the second close
                                // has no further effect.
                                if (outputStreamWriter != null) {
                                    outputStreamWriter.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } finally {
                                closeIO(fileOutputStream);
                            }

                        } catch (Exception ex) {
                            LOG.error("error exporting", ex);
                        }
                    }
                }
            }
        }

        // The DNN section repeats the INVN steps with DOMAS, DOLINE and DOTAX and source code DNN,
        // and writes the same A0501 and A0401 files.
        if (b2bDnTaxdtls.isEmpty() == false) {
            String srcDocIdMasClause = "";
            String srcDocIdLineClause = "";
            List<String> docMasClauseList = new ArrayList<String>();
            List<String> docLineClauseList = new ArrayList<String>();
            int docMasClauseCount = 0;
            int docLineClauseCount = 0;

            {
                List<Domas> domasAll = new ArrayList<Domas>();
                List<Doline> dolineAll = new ArrayList<Doline>();
                List<Dotax> dotaxAll = new ArrayList<Dotax>();

                objLoop:for (Object obj : b2bDnTaxdtls) {
                    Taxdtl taxdtl = (Taxdtl) obj;

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue objLoop;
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

                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"DNN".equals(taxdtl.getSrcCode())) {
                        continue objLoop;
                    }

                    // As in the INVN section, a cancelled entry puts two keys into the master
                    // chunk and none into the line chunk.
                    if (cancelFlg != null && cancelFlg.equals(YES)) {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                        docMasClauseCount += 2;
                    } else {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                        docMasClauseCount += 1;
                        srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                        docLineClauseCount += 1;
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

                if (docMasClauseList.isEmpty() == false) {
                    for (String docClause : docMasClauseList) {
                        List<Domas> domases = new ArrayList<Domas>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Domas.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    domases.add((Domas) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (domases != null && domases.isEmpty() == false) {
                            domasAll.addAll(domases);
                        }

                        List<Dotax> dotaxs = new ArrayList<Dotax>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Dotax.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    dotaxs.add((Dotax) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (dotaxs != null && dotaxs.isEmpty() == false) {
                            dotaxAll.addAll(dotaxs);
                        }
                    }
                }

                if (docLineClauseList.isEmpty() == false) {
                    for (String docClause : docLineClauseList) {
                        List<Doline> dolines = new ArrayList<Doline>();

                        {
                            // Same ordering rule as for INVLINE: lines come back grouped by
                            // document and in line-number order.
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Doline.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    dolines.add((Doline) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (dolines != null && dolines.isEmpty() == false) {
                            dolineAll.addAll(dolines);
                        }
                    }
                }

                // Second pass for DNN entries: one cancel or invoice file per entry, built from
                // the rows fetched above.
                objLoop:for (Object obj : b2bDnTaxdtls) {

                    Taxdtl taxdtl = (Taxdtl) obj;
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcCode = taxdtl.getSrcCode();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue objLoop;
                    }

                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"DNN".equals(srcCode)) {
                        continue objLoop;
                    }

                    xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "A0401-3.1-XML") + "-" + taxInvNo + ".XML";

                    // Same check as in the INVN section. With no DOMAS rows fetched, the entry
                    // gets no file.
                    if (domasAll.isEmpty() == true) {
                        continue;
                    }

                    if (YES.equals(cancelFlg)) {
                        Domas domasSale = null;
                        Domas domasReturn = null;

                        // As in the INVN section, this loop keeps scanning until both the sale
                        // row and the cancel row have been found. domasReturn therefore does not
                        // depend on key order.
                        masLoop:for (Object o : domasAll) {
                            Domas domas = (Domas) o;

                            if (srcRecKey.equals(domas.getRecKey() + "")) {
                                domasSale = domas;
                            } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(domas.getRecKey() + "")) {
                                domasReturn = domas;
                            }
                            if (domasSale != null && domasReturn != null) {
                                break masLoop;
                            }
                        }

                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();

                            Element rootElement = document.createElement("CancelInvoice");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);

                            Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                            cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                            rootElement.appendChild(cancelInvoiceNumberElement);

                            Element invoiceDateElement = document.createElement("InvoiceDate");
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)));
                            rootElement.appendChild(invoiceDateElement);

                            Element buyerIdElement = document.createElement("BuyerId");
                            buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            rootElement.appendChild(buyerIdElement);

                            Element sellerIdElement = document.createElement("SellerId");
                            sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            rootElement.appendChild(sellerIdElement);

                            Element cancelDateElement = document.createElement("CancelDate");
                            // Same fallback order as the INVN cancel file: the entry's cancel
                            // source doc date, then the cancel row's doc date, then the sale
                            // row's. The last step needs domasSale when the first two are absent.
                            cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (domasReturn == null ? yyyyMMddSimpleDateFormat.format(domasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(domasReturn.getDocDate()) + "") : yyyyMMddSimpleDateFormat.format(cancelDocDate) + ""));
                            rootElement.appendChild(cancelDateElement);

                            Element cancelTimeElement = document.createElement("CancelTime");
                            // CancelTime comes from the cancel row's create time, else the sale
                            // row's, else the current clock time.
                            cancelTimeElement.appendChild(document.createTextNode(domasReturn == null ? (hhmmssSimpleDateFormat.format(domasSale == null ? new Date() : domasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(domasReturn.getCreateDate()) + "")));
                            rootElement.appendChild(cancelTimeElement);

                            Element cancelReasonElement = document.createElement("CancelReason");
                            cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId) + ""));
                            rootElement.appendChild(cancelReasonElement);

                            Element returnTaxDocumentNumberElement = document.createElement("ReturnTaxDocumentNumber");
                            rootElement.appendChild(returnTaxDocumentNumberElement);

                            Element remarkElement = document.createElement("Remark");
                            remarkElement.appendChild(document.createTextNode(""));
                            rootElement.appendChild(remarkElement);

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

                    } else {
                        Domas domas = null;
                        final List<Doline> dolines = new ArrayList<Doline>();
                        Dotax dotax = null;

                        {
                            Domas currDomas = null;

                            masLoop:for (Object o : domasAll) {
                                currDomas = (Domas) o;

                                if (srcRecKey.equals(currDomas.getRecKey() + "")) {
                                    domas = currDomas;
                                    break masLoop;
                                }
                            }

                            Doline currDoline = null;

                            lineLoop:for (Object o : dolineAll) {
                                currDoline = (Doline) o;

                                if (srcRecKey.equals(currDoline.getMasRecKey() + "")) {
                                    dolines.add(currDoline);
                                }
                            }

                            Dotax currDotax = null;

                            taxLoop:for (Object o : dotaxAll) {
                                currDotax = (Dotax) o;

                                if (srcRecKey.equals(currDotax.getMasRecKey() + "")) {
                                    dotax = currDotax;
                                    break taxLoop;
                                }
                            }
                        }

                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        // No file is written when the DOMAS row or its lines were not fetched.
                        if (domas == null || dolines.isEmpty() == true) {
                            continue;
                        }

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();
                            Element rootElement = null;
                            Element mainElement = null;
                            Element detailElement = null;
                            Element amountElement = null;

                            rootElement = document.createElement("Invoice");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0401:3.1 A0401.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0401:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);
                            mainElement = document.createElement("Main");
                            rootElement.appendChild(mainElement);

                            Element invoiceNumberElement = document.createElement("InvoiceNumber");
                            invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                            mainElement.appendChild(invoiceNumberElement);

                            Element invoiceDateElement = document.createElement("InvoiceDate");
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                            mainElement.appendChild(invoiceDateElement);

                            Element invoiceTimeElement = document.createElement("InvoiceTime");
                            // InvoiceTime comes from the DOMAS create time, and InvoiceDate from
                            // the entry's ref date.
                            invoiceTimeElement.appendChild(document.createTextNode(domas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(domas.getCreateDate()) + ""));
                            mainElement.appendChild(invoiceTimeElement);

                            Element sellerElement = document.createElement("Seller");
                            mainElement.appendChild(sellerElement);

                            Element identifierElement = document.createElement("Identifier");
                            identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            sellerElement.appendChild(identifierElement);

                            Element nameElement = document.createElement("Name");
                            nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
                            sellerElement.appendChild(nameElement);

                            Element addressElement = document.createElement("Address");
                            addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
                            sellerElement.appendChild(addressElement);

                            Element personInChargeElement = document.createElement("PersonInCharge");
                            personInChargeElement.appendChild(document.createTextNode(""));
                            sellerElement.appendChild(personInChargeElement);

                            Element telephoneNumberElement = document.createElement("TelephoneNumber");
                            // Same 26-character cut for the seller phone as in INVN invoices.
                            telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
                            sellerElement.appendChild(telephoneNumberElement);

                            Element facsimileNumberElement = document.createElement("FacsimileNumber");
                            facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
                            sellerElement.appendChild(facsimileNumberElement);

                            Element emailAddressElement = document.createElement("EmailAddress");
                            emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
                            bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            buyerElement.appendChild(bIdentifierElement);

                            Element bNameElement = document.createElement("Name");
                            if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                bNameElement.appendChild(document.createTextNode("客户"));
                            } else {
                                // Buyer name order: DOMAS address name, then the first DOTAX row's
                                // account name, then empty. With no usable tax ref a fixed text is
                                // used instead.
                                bNameElement.appendChild(document.createTextNode(domas.getAddrName() != null && domas.getAddrName().length() != 0 ? domas.getAddrName() : dotax != null && dotax.getAccName() != null ? dotax.getAccName() : ""));
                            }
                            buyerElement.appendChild(bNameElement);

                            Element bAddressElement = document.createElement("Address");
                            bAddressElement.appendChild(document.createTextNode(domas.getAddress1() == null ? "" : domas.getAddress1()));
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
                            bEmailAddressElement.appendChild(document.createTextNode(domas.getEmailAddr() == null ? "" : domas.getEmailAddr()));
                            buyerElement.appendChild(bEmailAddressElement);

                            Element bCustomerNumberElement = document.createElement("CustomerNumber");
                            bCustomerNumberElement.appendChild(document.createTextNode(""));
                            buyerElement.appendChild(bCustomerNumberElement);

                            Element bRoleRemarkElement = document.createElement("RoleRemark");
                            bRoleRemarkElement.appendChild(document.createTextNode(""));
                            buyerElement.appendChild(bRoleRemarkElement);

                            Element checkNumberElement = document.createElement("CheckNumber");
                            checkNumberElement.appendChild(document.createTextNode(""));
                            mainElement.appendChild(checkNumberElement);

                            Element buyerRemarkElement = document.createElement("BuyerRemark");
                            buyerRemarkElement.appendChild(document.createTextNode("1"));
                            mainElement.appendChild(buyerRemarkElement);

                            Element mainRemarkElement = document.createElement("MainRemark");
                            mainRemarkElement.appendChild(document.createTextNode(domas.getCustRef() == null ? "" : domas.getCustRef()));
                            mainElement.appendChild(mainRemarkElement);

                            // Same CustomsClearanceMark rule as in INVN invoices: "2" only when
                            // the EP_TAX row of the tax id is flagged Y.
                            if (taxdtl.getTaxId() != null && taxdtl.getTaxId().trim().length() != 0) {
                                Element customsClearanceMarkElement = null;
                                List<Object> epTaxes = LocalPersistence.getResultList(EpTax.class, "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?", new Object[]{taxdtl.getTaxId(), orgId});

                                if (epTaxes == null || epTaxes.isEmpty() == true) {
                                    customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                } else {
                                    customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode(YES.equals(((EpTax) epTaxes.get(0)).getCustomFlg()) ? "2" : "1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                }
                            } else {
                                Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                mainElement.appendChild(customsClearanceMarkElement);
                            }

                            Element categoryElement = document.createElement("Category");
                            categoryElement.appendChild(document.createTextNode(""));
                            mainElement.appendChild(categoryElement);

                            Element relateNumberElement = document.createElement("RelateNumber");
                            relateNumberElement.appendChild(document.createTextNode(""));
                            mainElement.appendChild(relateNumberElement);

                            Element InvoiceTypeElement = document.createElement("InvoiceType");
                            InvoiceTypeElement.appendChild(document.createTextNode("07"));
                            mainElement.appendChild(InvoiceTypeElement);

                            Element GroupMarkElement = document.createElement("GroupMark");
                            GroupMarkElement.appendChild(document.createTextNode("*"));
                            mainElement.appendChild(GroupMarkElement);

                            Element DonateMarkElement = document.createElement("DonateMark");
                            DonateMarkElement.appendChild(document.createTextNode("0"));
                            mainElement.appendChild(DonateMarkElement);

                            // Doline.
                            {
                                detailElement = document.createElement("Details");
                                rootElement.appendChild(detailElement);

                                String lineDesc = "";
                                String lineRemark = "";

                                for (Doline doline : dolines) {
                                    // Same effective tax id and TAX35_SET test as for invoice
                                    // lines, with the DOMAS tax id as fallback.
                                    if (TAX35_SET.contains(doline.getTaxId() != null && !"".equals(doline.getTaxId()) ? doline.getTaxId() : domas.getTaxId())) {
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);

                                        Element descriptionElement = document.createElement("Description");

                                        if (doline.getRefStkId() == null || "".equals(doline.getRefStkId().trim())) {
                                            lineDesc = doline.getStkId() + "/" + doline.getName();
                                        } else {
                                            lineDesc = doline.getRefStkId() + "/" + doline.getName();
                                        }
                                        if (lineDesc.length() > 256) {
                                            lineDesc = lineDesc.substring(0, 256);
                                        }
                                        descriptionElement.appendChild(document.createTextNode(lineDesc));
                                        productItemElement.appendChild(descriptionElement);

                                        Element quantityElement = document.createElement("Quantity");
                                        // Commas from the shared quantity format are stripped here
                                        // as well.
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(doline.getStkQty()).replaceAll(",", "") + ""));
                                        productItemElement.appendChild(quantityElement);

                                        Element unitElement = document.createElement("Unit");
                                        unitElement.appendChild(document.createTextNode(doline.getUomId() == null ? "" : doline.getUomId()));
                                        productItemElement.appendChild(unitElement);

                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        unitPriceElement.appendChild(document.createTextNode(doline.getNetPrice() == null ? "" : doline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(unitPriceElement);

                                        Element amountElement2 = document.createElement("Amount");
                                        amountElement2.appendChild(document.createTextNode(doline.getLineTotal() == null ? "" : doline.getLineTotal().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(amountElement2);

                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        sequenceNumberElement.appendChild(document.createTextNode(doline.getLineNo() == null ? "" : doline.getLineNo().intValue() + ""));
                                        productItemElement.appendChild(sequenceNumberElement);

                                        Element remarkElement = document.createElement("Remark");
                                        if (doline.getRemark() != null && doline.getRemark().length() > 40) {
                                            lineRemark = doline.getRemark().substring(0, 40);
                                        } else {
                                            lineRemark = doline.getRemark() == null ? "" : doline.getRemark();
                                        }
                                        remarkElement.appendChild(document.createTextNode(lineRemark));
                                        productItemElement.appendChild(remarkElement);

                                        Element rnElement = document.createElement("RelateNumber");
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);
                                    }
                                }
                            }

                            // Amount
                            {
                                amountElement = document.createElement("Amount");
                                rootElement.appendChild(amountElement);

                                BigDecimal salesAmount = ZERO;
                                BigDecimal taxAmount = ZERO;
                                BigDecimal totalAmount = ZERO;
                                BigDecimal discountAmount = ZERO;
                                BigDecimal originalCurrencyAmount = ZERO;

                                for (Doline line : dolines) {
                                    if (TAX35_SET.contains(line.getTaxId() != null && !"".equals(line.getTaxId()) ? line.getTaxId() : domas.getTaxId())) {
                                        // Home-currency DOMAS documents sum document figures;
                                        // others sum the home figures, as in the INVN section.
                                        if (homeCurrId.equals(domas.getCurrId()) != false) {
                                            salesAmount = salesAmount.add(line.getLineTotalNet());
                                            taxAmount = taxAmount.add(line.getLineTax());
                                            totalAmount = totalAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                            discountAmount = discountAmount.add(line.getLineTotal().subtract(line.getLineTotalNet().add(line.getLineTax())));
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        } else {
                                            salesAmount = salesAmount.add(line.getHomeLineTotalNet());
                                            taxAmount = taxAmount.add(line.getHomeLineTax());
                                            totalAmount = totalAmount.add(line.getHomeLineTotalNet().add(line.getHomeLineTax()));
                                            discountAmount = discountAmount.add(line.getLineTotal().subtract(line.getLineTotalNet().add(line.getLineTax()))).multiply(domas.getCurrRate()).setScale(0, RoundingMode.HALF_UP);
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        }
                                    }
                                }

                                Element salesAmountElement = document.createElement("SalesAmount");
                                // Rounded half up, like the INVN totals.
                                salesAmountElement.appendChild(document.createTextNode(salesAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(salesAmountElement);

                                Element taxTypeElement = document.createElement("TaxType");
                                taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                amountElement.appendChild(taxTypeElement);

                                Element taxRateElement = document.createElement("TaxRate");
                                // DOMAS tax rate divided by 100 to two decimals, half-up.
                                taxRateElement.appendChild(document.createTextNode(domas.getTaxRate() == null ? "" : domas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(taxRateElement);

                                Element taxAmountElement = document.createElement("TaxAmount");
                                taxAmountElement.appendChild(document.createTextNode(taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(taxAmountElement);

                                Element totalAmountElement = document.createElement("TotalAmount");
                                totalAmountElement.appendChild(document.createTextNode(totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(totalAmountElement);

                                // Foreign-currency elements appear only when DOMAS's currency
                                // differs from the home currency.
                                if (homeCurrId.equals(domas.getCurrId()) == false) {
                                    Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                                    originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                                    amountElement.appendChild(originalCurrencyAmountElement);

                                    Element exchangeRateElement = document.createElement("ExchangeRate");
                                    exchangeRateElement.appendChild(document.createTextNode(domas.getCurrRate() == null ? "" : domas.getCurrRate() + ""));
                                    amountElement.appendChild(exchangeRateElement);

                                    Element currencyElement = document.createElement("Currency");
                                    currencyElement.appendChild(document.createTextNode(homeCurrId.equals(domas.getCurrId()) ? "" : domas.getCurrId() + ""));
                                    amountElement.appendChild(currencyElement);
                                }

                            }

                            DOMSource source = new DOMSource(document);
                            FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                            try {
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                StreamResult result = new StreamResult(outputStreamWriter);

                                TransformerFactory tFactory = TransformerFactory.newInstance();
                                Transformer transformer = tFactory.newTransformer();

                                transformer.transform(source, result);
                                // Closing the writer flushes the buffered XML into the file before the
                                // stream closes.
                                if (outputStreamWriter != null) {
                                    outputStreamWriter.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } finally {
                                closeIO(fileOutputStream);
                            }

                        } catch (Exception ex) {
                            LOG.error("error exporting", ex);
                        }
                    }
                }
            }
        }

        // The DRNN section repeats the same steps with DRNMAS, DRNLINE and DRNTAX and source code
        // DRNN.
        if (b2bDrnTaxdtls.isEmpty() == false) {
            String srcDocIdMasClause = "";
            String srcDocIdLineClause = "";
            List<String> docMasClauseList = new ArrayList<String>();
            List<String> docLineClauseList = new ArrayList<String>();
            int docMasClauseCount = 0;
            int docLineClauseCount = 0;

            {
                List<Drnmas> drnmasAll = new ArrayList<Drnmas>();
                List<Drnline> drnlineAll = new ArrayList<Drnline>();
                List<Drntax> drntaxAll = new ArrayList<Drntax>();

                objLoop:for (Object obj : b2bDrnTaxdtls) {
                    Taxdtl taxdtl = (Taxdtl) obj;

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue objLoop;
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

                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"DRNN".equals(taxdtl.getSrcCode())) {
                        continue objLoop;
                    }

                    // Cancelled DRNN entries add their sale and cancel keys to the master chunk
                    // only.
                    if (cancelFlg != null && cancelFlg.equals(YES)) {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                        docMasClauseCount += 2;
                    } else {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                        docMasClauseCount += 1;
                        srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                        docLineClauseCount += 1;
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

                if (docMasClauseList.isEmpty() == false) {
                    for (String docClause : docMasClauseList) {
                        List<Drnmas> drnmases = new ArrayList<Drnmas>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Drnmas.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    drnmases.add((Drnmas) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (drnmases != null && drnmases.isEmpty() == false) {
                            drnmasAll.addAll(drnmases);
                        }

                        List<Drntax> drntaxs = new ArrayList<Drntax>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Drntax.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    drntaxs.add((Drntax) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (drntaxs != null && drntaxs.isEmpty() == false) {
                            drntaxAll.addAll(drntaxs);
                        }
                    }
                }

                if (docLineClauseList.isEmpty() == false) {
                    for (String docClause : docLineClauseList) {
                        List<Drnline> drnlines = new ArrayList<Drnline>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Drnline.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    drnlines.add((Drnline) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (drnlines != null && drnlines.isEmpty() == false) {
                            drnlineAll.addAll(drnlines);
                        }
                    }
                }

                // Second pass for DRNN entries: one cancel or invoice file per entry.
                objLoop:for (Object obj : b2bDrnTaxdtls) {

                    Taxdtl taxdtl = (Taxdtl) obj;
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcCode = taxdtl.getSrcCode();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue objLoop;
                    }

                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"DRNN".equals(srcCode)) {
                        continue objLoop;
                    }

                    xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "A0401-3.1-XML") + "-" + taxInvNo + ".XML";

                    // With no DRNMAS rows fetched, the entry gets no file.
                    if (drnmasAll.isEmpty() == true) {
                        continue;
                    }

                    if (YES.equals(cancelFlg)) {
                        Drnmas drnmasSale = null;
                        Drnmas drnmasReturn = null;

                        // Like the DNN loop, this scans until both rows are found, so key order
                        // does not matter.
                        masLoop:for (Object o : drnmasAll) {
                            Drnmas drnmas = (Drnmas) o;

                            if (srcRecKey.equals(drnmas.getRecKey() + "")) {
                                drnmasSale = drnmas;
                            } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(drnmas.getRecKey() + "")) {
                                drnmasReturn = drnmas;
                            }
                            if (drnmasSale != null && drnmasReturn != null) {
                                break masLoop;
                            }
                        }

                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();

                            Element rootElement = document.createElement("CancelInvoice");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);

                            Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                            cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                            rootElement.appendChild(cancelInvoiceNumberElement);

                            Element invoiceDateElement = document.createElement("InvoiceDate");
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                            rootElement.appendChild(invoiceDateElement);

                            Element buyerIdElement = document.createElement("BuyerId");
                            buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            rootElement.appendChild(buyerIdElement);

                            Element sellerIdElement = document.createElement("SellerId");
                            sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            rootElement.appendChild(sellerIdElement);

                            Element cancelDateElement = document.createElement("CancelDate");
                            // Same CancelDate fallback order: cancel source doc date, then cancel
                            // row, then sale row.
                            cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (drnmasReturn == null ? yyyyMMddSimpleDateFormat.format(drnmasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(drnmasReturn.getDocDate()) + "") : yyyyMMddSimpleDateFormat.format(cancelDocDate) + ""));
                            rootElement.appendChild(cancelDateElement);

                            Element cancelTimeElement = document.createElement("CancelTime");
                            cancelTimeElement.appendChild(document.createTextNode(drnmasReturn == null ? (hhmmssSimpleDateFormat.format(drnmasSale == null ? new Date() : drnmasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(drnmasReturn.getCreateDate()) + "")));
                            rootElement.appendChild(cancelTimeElement);

                            Element cancelReasonElement = document.createElement("CancelReason");
                            cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId)));
                            rootElement.appendChild(cancelReasonElement);

                            Element returnTaxDocumentNumberElement = document.createElement("ReturnTaxDocumentNumber");
                            rootElement.appendChild(returnTaxDocumentNumberElement);

                            Element remarkElement = document.createElement("Remark");
                            remarkElement.appendChild(document.createTextNode(""));
                            rootElement.appendChild(remarkElement);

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

                    } else {
                        Drnmas drnmas = null;
                        final List<Drnline> drnlines = new ArrayList<Drnline>();
                        Drntax drntax = null;

                        {
                            Drnmas currDrnmas = null;

                            masLoop:for (Object o : drnmasAll) {
                                currDrnmas = (Drnmas) o;

                                if (srcRecKey.equals(currDrnmas.getRecKey() + "")) {
                                    drnmas = currDrnmas;
                                    break masLoop;
                                }
                            }

                            Drnline currDrnline = null;

                            lineLoop:for (Object o : drnlineAll) {
                                currDrnline = (Drnline) o;

                                if (srcRecKey.equals(currDrnline.getMasRecKey() + "")) {
                                    drnlines.add(currDrnline);
                                }
                            }

                            Drntax currDrntax = null;

                            taxLoop:for (Object o : drntaxAll) {
                                currDrntax = (Drntax) o;

                                if (srcRecKey.equals(currDrntax.getMasRecKey() + "")) {
                                    drntax = currDrntax;
                                    break taxLoop;
                                }
                            }
                        }

                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        // No file is written when the DRNMAS row or its lines were not fetched.
                        if (drnmas == null || drnlines.isEmpty() == true) {
                            continue;
                        }

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();
                            Element rootElement = null;
                            Element mainElement = null;
                            Element detailElement = null;
                            Element amountElement = null;

                            rootElement = document.createElement("Invoice");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0401:3.1 A0401.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0401:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);

                            mainElement = document.createElement("Main");
                            rootElement.appendChild(mainElement);

                            Element invoiceNumberElement = document.createElement("InvoiceNumber");
                            invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                            mainElement.appendChild(invoiceNumberElement);

                            Element invoiceDateElement = document.createElement("InvoiceDate");
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                            mainElement.appendChild(invoiceDateElement);

                            Element invoiceTimeElement = document.createElement("InvoiceTime");
                            invoiceTimeElement.appendChild(document.createTextNode(drnmas.getCreateDate() == null ? "" : hhmmssSimpleDateFormat.format(drnmas.getCreateDate()) + ""));
                            mainElement.appendChild(invoiceTimeElement);

                            Element sellerElement = document.createElement("Seller");
                            mainElement.appendChild(sellerElement);

                            Element identifierElement = document.createElement("Identifier");
                            identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            sellerElement.appendChild(identifierElement);

                            Element nameElement = document.createElement("Name");
                            nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
                            sellerElement.appendChild(nameElement);

                            Element addressElement = document.createElement("Address");
                            addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
                            sellerElement.appendChild(addressElement);

                            Element personInChargeElement = document.createElement("PersonInCharge");
                            personInChargeElement.appendChild(document.createTextNode(""));
                            sellerElement.appendChild(personInChargeElement);

                            Element telephoneNumberElement = document.createElement("TelephoneNumber");
                            telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
                            sellerElement.appendChild(telephoneNumberElement);

                            Element facsimileNumberElement = document.createElement("FacsimileNumber");
                            facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
                            sellerElement.appendChild(facsimileNumberElement);

                            Element emailAddressElement = document.createElement("EmailAddress");
                            emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
                            bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            buyerElement.appendChild(bIdentifierElement);

                            Element bNameElement = document.createElement("Name");
                            if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                bNameElement.appendChild(document.createTextNode("客户"));
                            } else {
                                // Buyer name order: DRNMAS address name, then the first DRNTAX
                                // row's account name, then empty.
                                bNameElement.appendChild(document.createTextNode(drnmas.getAddrName() != null && drnmas.getAddrName().length() != 0 ? drnmas.getAddrName() : drntax != null && drntax.getAccName() != null ? drntax.getAccName() : ""));
                            }
                            buyerElement.appendChild(bNameElement);

                            Element bAddressElement = document.createElement("Address");
                            bAddressElement.appendChild(document.createTextNode(drnmas.getAddress1() == null ? "" : drnmas.getAddress1()));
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
                            bEmailAddressElement.appendChild(document.createTextNode(drnmas.getEmailAddr() == null ? "" : drnmas.getEmailAddr()));
                            buyerElement.appendChild(bEmailAddressElement);

                            Element bCustomerNumberElement = document.createElement("CustomerNumber");
                            bCustomerNumberElement.appendChild(document.createTextNode(""));
                            buyerElement.appendChild(bCustomerNumberElement);

                            Element bRoleRemarkElement = document.createElement("RoleRemark");
                            bRoleRemarkElement.appendChild(document.createTextNode(""));
                            buyerElement.appendChild(bRoleRemarkElement);

                            // DRNN invoice files have no CheckNumber element: BuyerRemark follows
                            // Buyer directly, unlike the INVN and DNN invoice files.
                            Element buyerRemarkElement = document.createElement("BuyerRemark");
                            buyerRemarkElement.appendChild(document.createTextNode("1"));
                            mainElement.appendChild(buyerRemarkElement);

                            Element mainRemarkElement = document.createElement("MainRemark");
                            mainRemarkElement.appendChild(document.createTextNode(drnmas.getCustRef() == null ? "" : drnmas.getCustRef()));
                            mainElement.appendChild(mainRemarkElement);

                            // Same CustomsClearanceMark rule as in the other invoice files.
                            if (taxdtl.getTaxId() != null && taxdtl.getTaxId().trim().length() != 0) {
                                Element customsClearanceMarkElement = null;
                                List<Object> epTaxes = LocalPersistence.getResultList(EpTax.class, "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?", new Object[]{taxdtl.getTaxId(), orgId});

                                if (epTaxes == null || epTaxes.isEmpty() == true) {
                                    customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                } else {
                                    customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                    customsClearanceMarkElement.appendChild(document.createTextNode(YES.equals(((EpTax) epTaxes.get(0)).getCustomFlg()) ? "2" : "1"));
                                    mainElement.appendChild(customsClearanceMarkElement);
                                }
                            } else {
                                Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                mainElement.appendChild(customsClearanceMarkElement);
                            }

                            Element categoryElement = document.createElement("Category");
                            categoryElement.appendChild(document.createTextNode(""));
                            mainElement.appendChild(categoryElement);

                            Element relateNumberElement = document.createElement("RelateNumber");
                            relateNumberElement.appendChild(document.createTextNode(""));
                            mainElement.appendChild(relateNumberElement);

                            Element InvoiceTypeElement = document.createElement("InvoiceType");
                            InvoiceTypeElement.appendChild(document.createTextNode("07"));
                            mainElement.appendChild(InvoiceTypeElement);

                            Element GroupMarkElement = document.createElement("GroupMark");
                            GroupMarkElement.appendChild(document.createTextNode("*"));
                            mainElement.appendChild(GroupMarkElement);

                            Element DonateMarkElement = document.createElement("DonateMark");
                            DonateMarkElement.appendChild(document.createTextNode("0"));
                            mainElement.appendChild(DonateMarkElement);

                            // Drnline.
                            {
                                detailElement = document.createElement("Details");
                                rootElement.appendChild(detailElement);

                                String lineDesc = "";
                                String lineRemark = "";

                                for (Drnline drnline : drnlines) {
                                    // Only lines whose effective tax id is in TAX35_SET become
                                    // items, with the DRNMAS tax id as fallback.
                                    if (TAX35_SET.contains(drnline.getTaxId() != null && !"".equals(drnline.getTaxId()) ? drnline.getTaxId() : drnmas.getTaxId())) {
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);

                                        Element descriptionElement = document.createElement("Description");

                                        if (drnline.getRefStkId() == null || "".equals(drnline.getRefStkId().trim())) {
                                            lineDesc = drnline.getStkId() + "/" + drnline.getName();
                                        } else {
                                            lineDesc = drnline.getRefStkId() + "/" + drnline.getName();
                                        }
                                        if (lineDesc.length() > 256) {
                                            lineDesc = lineDesc.substring(0, 256);
                                        }
                                        descriptionElement.appendChild(document.createTextNode(lineDesc));
                                        productItemElement.appendChild(descriptionElement);

                                        Element quantityElement = document.createElement("Quantity");
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(drnline.getStkQty()).replaceAll(",", "") + ""));
                                        productItemElement.appendChild(quantityElement);

                                        Element unitElement = document.createElement("Unit");
                                        unitElement.appendChild(document.createTextNode(drnline.getUomId() == null ? "" : drnline.getUomId()));
                                        productItemElement.appendChild(unitElement);

                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        unitPriceElement.appendChild(document.createTextNode(drnline.getNetPrice() == null ? "" : drnline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(unitPriceElement);

                                        Element amountElement2 = document.createElement("Amount");
                                        amountElement2.appendChild(document.createTextNode(drnline.getLineTotal() == null ? "" : drnline.getLineTotal().setScale(0, RoundingMode.HALF_UP) + ""));
                                        productItemElement.appendChild(amountElement2);

                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        sequenceNumberElement.appendChild(document.createTextNode(drnline.getLineNo() == null ? "" : drnline.getLineNo().intValue() + ""));
                                        productItemElement.appendChild(sequenceNumberElement);

                                        Element remarkElement = document.createElement("Remark");
                                        if (drnline.getRemark() != null && drnline.getRemark().length() > 40) {
                                            lineRemark = drnline.getRemark().substring(0, 40);
                                        } else {
                                            lineRemark = drnline.getRemark() == null ? "" : drnline.getRemark();
                                        }
                                        remarkElement.appendChild(document.createTextNode(lineRemark));
                                        productItemElement.appendChild(remarkElement);

                                        Element rnElement = document.createElement("RelateNumber");
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);
                                    }
                                }
                            }

                            // Amount
                            {
                                amountElement = document.createElement("Amount");
                                rootElement.appendChild(amountElement);

                                BigDecimal salesAmount = ZERO;
                                BigDecimal taxAmount = ZERO;
                                BigDecimal totalAmount = ZERO;
                                BigDecimal discountAmount = ZERO;
                                BigDecimal originalCurrencyAmount = ZERO;

                                for (Drnline line : drnlines) {
                                    if (TAX35_SET.contains(line.getTaxId() != null && !"".equals(line.getTaxId()) ? line.getTaxId() : drnmas.getTaxId())) {
                                        // Currency choice for the totals follows DRNMAS's
                                        // currency, as in the other invoice sections.
                                        if (homeCurrId.equals(drnmas.getCurrId()) != false) {
                                            salesAmount = salesAmount.add(line.getLineTotalNet());
                                            taxAmount = taxAmount.add(line.getLineTax());
                                            totalAmount = totalAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                            discountAmount = discountAmount.add(line.getLineTotal().subtract(line.getLineTotalNet().add(line.getLineTax())));
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        } else {
                                            salesAmount = salesAmount.add(line.getHomeLineTotalNet());
                                            taxAmount = taxAmount.add(line.getHomeLineTax());
                                            totalAmount = totalAmount.add(line.getHomeLineTotalNet().add(line.getHomeLineTax()));
                                            discountAmount = discountAmount.add(line.getLineTotal().subtract(line.getLineTotalNet().add(line.getLineTax()))).multiply(drnmas.getCurrRate()).setScale(0, RoundingMode.HALF_UP);
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        }
                                    }
                                }

                                Element salesAmountElement = document.createElement("SalesAmount");
                                // Rounded half up, like the other invoice totals.
                                salesAmountElement.appendChild(document.createTextNode(salesAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(salesAmountElement);

                                Element taxTypeElement = document.createElement("TaxType");
                                taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                amountElement.appendChild(taxTypeElement);

                                Element taxRateElement = document.createElement("TaxRate");
                                taxRateElement.appendChild(document.createTextNode(drnmas.getTaxRate() == null ? "" : drnmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(taxRateElement);

                                Element taxAmountElement = document.createElement("TaxAmount");
                                taxAmountElement.appendChild(document.createTextNode(taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(taxAmountElement);

                                Element totalAmountElement = document.createElement("TotalAmount");
                                totalAmountElement.appendChild(document.createTextNode(totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(totalAmountElement);

                                // Foreign-currency elements appear only when DRNMAS's currency
                                // differs from the home currency.
                                if (homeCurrId.equals(drnmas.getCurrId()) == false) {
                                    Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                                    originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                                    amountElement.appendChild(originalCurrencyAmountElement);

                                    Element exchangeRateElement = document.createElement("ExchangeRate");
                                    exchangeRateElement.appendChild(document.createTextNode(drnmas.getCurrRate() == null ? "" : drnmas.getCurrRate() + ""));
                                    amountElement.appendChild(exchangeRateElement);

                                    Element currencyElement = document.createElement("Currency");
                                    currencyElement.appendChild(document.createTextNode(homeCurrId.equals(drnmas.getCurrId()) ? "" : drnmas.getCurrId() + ""));
                                    amountElement.appendChild(currencyElement);
                                }

                            }

                            DOMSource source = new DOMSource(document);
                            FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                            try {
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                StreamResult result = new StreamResult(outputStreamWriter);

                                TransformerFactory tFactory = TransformerFactory.newInstance();
                                Transformer transformer = tFactory.newTransformer();

                                transformer.transform(source, result);
                                // Closing the writer flushes the buffered XML before the stream
                                // closes.
                                if (outputStreamWriter != null) {
                                    outputStreamWriter.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } finally {
                                closeIO(fileOutputStream);
                            }

                        } catch (Exception ex) {
                            LOG.error("error exporting", ex);
                        }
                    }
                }
            }
        }

        // CRNN section. Cancelled entries still produce A0501 cancel files, but non-cancelled ones
        // produce B0401 Allowance files instead of invoices.
        if (b2bCrnTaxdtls.isEmpty() == false) {
            String srcDocIdMasClause = "";
            String srcDocIdLineClause = "";
            List<String> docMasClauseList = new ArrayList<String>();
            List<String> docLineClauseList = new ArrayList<String>();
            int docMasClauseCount = 0;
            int docLineClauseCount = 0;

            {
                List<Crnmas> crnmasAll = new ArrayList<Crnmas>();
                List<Crnline> crnlineAll = new ArrayList<Crnline>();
                List<Crntax> crntaxAll = new ArrayList<Crntax>();

                objLoop:for (Object obj : b2bCrnTaxdtls) {
                    Taxdtl taxdtl = (Taxdtl) obj;

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue objLoop;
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

                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"CRNN".equals(taxdtl.getSrcCode())) {
                        continue objLoop;
                    }

                    // Cancelled CRNN entries add their sale and cancel keys to the master chunk
                    // only.
                    if (cancelFlg != null && cancelFlg.equals(YES)) {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                        docMasClauseCount += 2;
                    } else {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                        docMasClauseCount += 1;
                        srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                        docLineClauseCount += 1;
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

                if (docMasClauseList.isEmpty() == false) {
                    for (String docClause : docMasClauseList) {
                        List<Crnmas> crnmases = new ArrayList<Crnmas>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Crnmas.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    crnmases.add((Crnmas) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (crnmases != null && crnmases.isEmpty() == false) {
                            crnmasAll.addAll(crnmases);
                        }

                        List<Crntax> crntaxs = new ArrayList<Crntax>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Crntax.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    crntaxs.add((Crntax) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (crntaxs != null && crntaxs.isEmpty() == false) {
                            crntaxAll.addAll(crntaxs);
                        }
                    }
                }

                if (docLineClauseList.isEmpty() == false) {
                    for (String docClause : docLineClauseList) {
                        List<Crnline> crnlines = new ArrayList<Crnline>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Crnline.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    crnlines.add((Crnline) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (crnlines != null && crnlines.isEmpty() == false) {
                            crnlineAll.addAll(crnlines);
                        }
                    }
                }

                // Second pass for CRNN entries: a cancel file or an allowance file per entry.
                objLoop:for (Object obj : b2bCrnTaxdtls) {

                    Taxdtl taxdtl = (Taxdtl) obj;
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        srcCode = taxdtl.getSrcCode();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                        cancelFlg = taxdtl.getCancelFlg();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue objLoop;
                    }

                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"CRNN".equals(srcCode)) {
                        continue objLoop;
                    }

                    // Non-cancelled CRNN entries use the B0401_3.1-XML prefix, with an underscore,
                    // matching the Allowance root built below, and are renamed after their
                    // AllowanceNumber there. Cancelled ones still get the A0501 prefix and a
                    // CancelInvoice file named after the tax invoice number.
                    xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "B0401_3.1-XML") + "-" + taxInvNo + ".XML";

                    // With no CRNMAS rows fetched, the entry gets no file.
                    if (crnmasAll.isEmpty() == true) {
                        continue;
                    }

                    if (YES.equals(cancelFlg)) {
                        Crnmas crnmasSale = null;
                        Crnmas crnmasReturn = null;

                        // Scans until both the sale row and the cancel row are found, so key order
                        // does not matter.
                        masLoop:for (Object o : crnmasAll) {
                            Crnmas crnmas = (Crnmas) o;

                            if (srcRecKey.equals(crnmas.getRecKey() + "")) {
                                crnmasSale = crnmas;
                            } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(crnmas.getRecKey() + "")) {
                                crnmasReturn = crnmas;
                            }
                            if (crnmasSale != null && crnmasReturn != null) {
                                break masLoop;
                            }
                        }

                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();

                            Element rootElement = document.createElement("CancelInvoice");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);

                            Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                            cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                            rootElement.appendChild(cancelInvoiceNumberElement);

                            Element invoiceDateElement = document.createElement("InvoiceDate");
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                            rootElement.appendChild(invoiceDateElement);

                            Element buyerIdElement = document.createElement("BuyerId");
                            buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            rootElement.appendChild(buyerIdElement);

                            Element sellerIdElement = document.createElement("SellerId");
                            sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            rootElement.appendChild(sellerIdElement);

                            Element cancelDateElement = document.createElement("CancelDate");
                            // Same CancelDate fallback order: cancel source doc date, then cancel
                            // row, then sale row.
                            cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (crnmasReturn == null ? yyyyMMddSimpleDateFormat.format(crnmasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(crnmasReturn.getDocDate()) + "") : yyyyMMddSimpleDateFormat.format(cancelDocDate) + ""));
                            rootElement.appendChild(cancelDateElement);

                            Element cancelTimeElement = document.createElement("CancelTime");
                            cancelTimeElement.appendChild(document.createTextNode(crnmasReturn == null ? (hhmmssSimpleDateFormat.format(crnmasSale == null ? new Date() : crnmasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(crnmasReturn.getCreateDate()) + "")));
                            rootElement.appendChild(cancelTimeElement);

                            Element cancelReasonElement = document.createElement("CancelReason");
                            cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId) + ""));
                            rootElement.appendChild(cancelReasonElement);

                            Element returnTaxDocumentNumberElement = document.createElement("ReturnTaxDocumentNumber");
                            rootElement.appendChild(returnTaxDocumentNumberElement);

                            Element remarkElement = document.createElement("Remark");
                            remarkElement.appendChild(document.createTextNode(""));
                            rootElement.appendChild(remarkElement);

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

                    } else {
                        Crnmas crnmas = null;
                        final List<Crnline> crnlines = new ArrayList<Crnline>();
                        Crntax crntax = null;

                        {
                            Crnmas currCrnmas = null;

                            masLoop:for (Object o : crnmasAll) {
                                currCrnmas = (Crnmas) o;

                                if (srcRecKey.equals(currCrnmas.getRecKey() + "")) {
                                    crnmas = currCrnmas;
                                    break masLoop;
                                }
                            }

                            Crnline currCrnline = null;

                            lineLoop:for (Object o : crnlineAll) {
                                currCrnline = (Crnline) o;

                                if (srcRecKey.equals(currCrnline.getMasRecKey() + "")) {
                                    crnlines.add(currCrnline);
                                }
                            }

                            Crntax currCrntax = null;

                            taxLoop:for (Object o : crntaxAll) {
                                currCrntax = (Crntax) o;

                                if (srcRecKey.equals(currCrntax.getMasRecKey() + "")) {
                                    crntax = currCrntax;
                                    break taxLoop;
                                }
                            }
                        }

                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        // No allowance is written when the CRNMAS row or its lines were not
                        // fetched.
                        if (crnmas == null || crnlines.isEmpty() == true) {
                            continue;
                        }

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();
                            Element rootElement = null;
                            Element mainElement = null;
                            Element detailElement = null;
                            Element amountElement = null;

                            // The root name and schema location correspond to the B0401 prefix in
                            // the file name. Main, Details and Amount follow under it.
                            rootElement = document.createElement("Allowance");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:B0401:3.1 B0401.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:B0401:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);

                            mainElement = document.createElement("Main");
                            rootElement.appendChild(mainElement);

                            // AllowanceNumber is the CRNMAS doc id, not the entry's tax invoice
                            // number. The tax invoice number goes into each item's
                            // OriginalInvoiceNumber instead.
                            Element invoiceNumberElement = document.createElement("AllowanceNumber");
                            invoiceNumberElement.appendChild(document.createTextNode(crnmas.getDocId()));
                            mainElement.appendChild(invoiceNumberElement);
                            // The allowance file is named after its AllowanceNumber.
                            xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "B0401_3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";

                            Element invoiceDateElement = document.createElement("AllowanceDate");
                            // AllowanceDate is the entry's ref date, and no time element is
                            // written in allowance files.
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)));
                            mainElement.appendChild(invoiceDateElement);

                            Element sellerElement = document.createElement("Seller");
                            mainElement.appendChild(sellerElement);

                            Element identifierElement = document.createElement("Identifier");
                            identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            sellerElement.appendChild(identifierElement);

                            Element nameElement = document.createElement("Name");
                            nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
                            sellerElement.appendChild(nameElement);

                            Element addressElement = document.createElement("Address");
                            addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
                            sellerElement.appendChild(addressElement);

                            Element personInChargeElement = document.createElement("PersonInCharge");
                            personInChargeElement.appendChild(document.createTextNode(""));
                            sellerElement.appendChild(personInChargeElement);

                            Element telephoneNumberElement = document.createElement("TelephoneNumber");
                            telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
                            sellerElement.appendChild(telephoneNumberElement);

                            Element facsimileNumberElement = document.createElement("FacsimileNumber");
                            facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
                            sellerElement.appendChild(facsimileNumberElement);

                            Element emailAddressElement = document.createElement("EmailAddress");
                            emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
                            bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            buyerElement.appendChild(bIdentifierElement);

                            Element bNameElement = document.createElement("Name");
                            if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                bNameElement.appendChild(document.createTextNode("客户"));
                            } else {
                                // Buyer name order: CRNMAS address name, then the first CRNTAX
                                // row's account name, then empty.
                                bNameElement.appendChild(document.createTextNode(crnmas.getAddrName() != null && crnmas.getAddrName().length() != 0 ? crnmas.getAddrName() : crntax != null && crntax.getAccName() != null ? crntax.getAccName() : ""));
                            }
                            buyerElement.appendChild(bNameElement);

                            Element bAddressElement = document.createElement("Address");
                            // Buyer address is always empty in allowance files, whereas invoice
                            // files use the master address.
                            bAddressElement.appendChild(document.createTextNode(""));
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
                            bEmailAddressElement.appendChild(document.createTextNode(crnmas.getEmailAddr() == null ? "" : crnmas.getEmailAddr()));
                            buyerElement.appendChild(bEmailAddressElement);

                            Element bCustomerNumberElement = document.createElement("CustomerNumber");
                            bCustomerNumberElement.appendChild(document.createTextNode(""));
                            buyerElement.appendChild(bCustomerNumberElement);

                            Element bRoleRemarkElement = document.createElement("RoleRemark");
                            bRoleRemarkElement.appendChild(document.createTextNode(""));
                            buyerElement.appendChild(bRoleRemarkElement);

                            Element allowanceTypeElement = document.createElement("AllowanceType");
                            // AllowanceType is fixed for every allowance file.
                            allowanceTypeElement.appendChild(document.createTextNode("2"));
                            mainElement.appendChild(allowanceTypeElement);

                            detailElement = document.createElement("Details");
                            rootElement.appendChild(detailElement);

                            // Allowance totals are summed from per-line home figures already
                            // rounded half-up to whole numbers, so they always equal the sum of
                            // the item Amount and Tax values. For example, lines of 10.5 and 20.4
                            // give items 11 and 20 and a total of 31. A null home figure counts as
                            // zero.
                            BigDecimal totalAmount = ZERO;
                            BigDecimal taxAmount = ZERO;

                            for (Crnline crnline : crnlines) {
                                // A line is kept unless its effective tax id is in
                                // TAXINDEXISNULL_SET, the reverse of the TAX35_SET test in invoice
                                // files. The effective id is the line's own when non-null and
                                // non-empty, otherwise the master's. An empty set keeps every
                                // line.
                                if (!TAXINDEXISNULL_SET.contains(crnline.getTaxId() != null && crnline.getTaxId().length() != 0 ? crnline.getTaxId() : crnmas.getTaxId())) {
                                    totalAmount = totalAmount.add(crnline.getHomeLineTotalNet() == null ? ZERO : crnline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP));
                                    taxAmount = taxAmount.add(crnline.getHomeLineTax() == null ? ZERO : crnline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP));

                                    Date srcDocDate = null;
                                    BigDecimal srcLineNo = null;
                                    String invTaxInvNo = null;

                                    {
                                        // This lookup depends only on orgId and the entry's tax
                                        // invoice number, not on the line. Every line of the
                                        // allowance gets the same OriginalInvoiceDate, taken from
                                        // the first row returned, or left empty when no row
                                        // matches.
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object[]{orgId, taxInvNo}, Taxdtl.class);

                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Taxdtl) srcEntities.get(0)).getDocDate() : null;
                                        srcLineNo = crnline.getLineNo();
                                        // Every item names the entry's own tax invoice number as
                                        // the original invoice.
                                        invTaxInvNo = taxInvNo;
                                    }

                                    Element productItemElement = document.createElement("ProductItem");
                                    detailElement.appendChild(productItemElement);

                                    Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                                    originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate) + ""));
                                    productItemElement.appendChild(originalInvoiceDateElement);

                                    Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                                    originalInvoiceNumberElement.appendChild(document.createTextNode(invTaxInvNo == null ? "" : invTaxInvNo));
                                    productItemElement.appendChild(originalInvoiceNumberElement);

                                    Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                                    // OriginalSequenceNumber is padded to three digits: 1 becomes
                                    // 001, 12 becomes 012, and 123 stays 123. Longer numbers are
                                    // written unchanged, and a null line number gives 00, only two
                                    // zeros. Here the allowance's own line number serves as the
                                    // original one.
                                    originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : (srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() : (srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + ""));
                                    productItemElement.appendChild(originalSequenceNumberElement);

                                    Element originalDescriptionElement = document.createElement("OriginalDescription");
                                    // Stock id and name are joined with no separator, unlike the
                                    // "/" in invoice descriptions. A null part is left out.
                                    originalDescriptionElement.appendChild(document.createTextNode((crnline.getStkId() == null ? "" : crnline.getStkId()) + (crnline.getName() == null ? "" : crnline.getName())));
                                    productItemElement.appendChild(originalDescriptionElement);

                                    Element quantityElement = document.createElement("Quantity");
                                    quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(crnline.getStkQty()).replaceAll(",", "") + ""));
                                    productItemElement.appendChild(quantityElement);

                                    Element unitPriceElement = document.createElement("UnitPrice");
                                    unitPriceElement.appendChild(document.createTextNode(crnline.getNetPrice() == null ? "" : crnline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(unitPriceElement);

                                    Element amountElement2 = document.createElement("Amount");
                                    // Amount and Tax are home-currency figures rounded half-up to
                                    // whole numbers, whatever the document currency.
                                    amountElement2.appendChild(document.createTextNode(crnline.getHomeLineTotalNet() == null ? "" : crnline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(amountElement2);

                                    Element taxElement = document.createElement("Tax");
                                    taxElement.appendChild(document.createTextNode(crnline.getHomeLineTax() == null ? "" : crnline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(taxElement);

                                    Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                                    allowanceSequenceNumberElement.appendChild(document.createTextNode(crnline.getLineNo() == null ? "00" : (crnline.getLineNo().intValue() + "").length() == 1 ? "00" + crnline.getLineNo().intValue() : (crnline.getLineNo().intValue() + "").length() == 2 ? "0" + crnline.getLineNo().intValue() : crnline.getLineNo().intValue() + ""));
                                    productItemElement.appendChild(allowanceSequenceNumberElement);

                                    Element taxTypeElement = document.createElement("TaxType");
                                    // TaxType comes from the entry's tax id, so every item carries
                                    // the same value.
                                    taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                    productItemElement.appendChild(taxTypeElement);

                                }
                            }

                            amountElement = document.createElement("Amount");
                            rootElement.appendChild(amountElement);

                            Element taxAmountElement = document.createElement("TaxAmount");
                            // The totals already hold whole numbers, so setScale(0) leaves their
                            // value unchanged.
                            taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                            amountElement.appendChild(taxAmountElement);

                            Element totalAmountElement = document.createElement("TotalAmount");
                            totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                            amountElement.appendChild(totalAmountElement);

                            DOMSource source = new DOMSource(document);
                            FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                            try {
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                StreamResult result = new StreamResult(outputStreamWriter);

                                TransformerFactory tFactory = TransformerFactory.newInstance();
                                Transformer transformer = tFactory.newTransformer();

                                transformer.transform(source, result);
                                // Closing the writer flushes the buffered XML before the stream
                                // closes.
                                if (outputStreamWriter != null) {
                                    outputStreamWriter.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } finally {
                                closeIO(fileOutputStream);
                            }

                        } catch (Exception ex) {
                            LOG.error("error exporting", ex);
                        }
                    }
                }
            }
        }

        // RNCN section. It is the same as CRNN, except that each allowance item looks up its
        // original document by the line's own source code and source line key.
        if (b2bRncTaxdtls.isEmpty() == false) {
            String srcDocIdMasClause = "";
            String srcDocIdLineClause = "";
            List<String> docMasClauseList = new ArrayList<String>();
            List<String> docLineClauseList = new ArrayList<String>();
            int docMasClauseCount = 0;
            int docLineClauseCount = 0;

            {
                List<Rncmas> rncmasAll = new ArrayList<Rncmas>();
                List<Rncline> rnclineAll = new ArrayList<Rncline>();
                List<Rnctax> rnctaxAll = new ArrayList<Rnctax>();

                objLoop:for (Object obj : b2bRncTaxdtls) {
                    Taxdtl taxdtl = (Taxdtl) obj;

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue objLoop;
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

                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"RNCN".equals(taxdtl.getSrcCode())) {
                        continue objLoop;
                    }
                    // Cancelled RNCN entries add their sale and cancel keys to the master chunk
                    // only.
                    if (cancelFlg != null && cancelFlg.equals(YES)) {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey : srcRecKey + "," + cancelSrcRecKey;
                        docMasClauseCount += 2;
                    } else {
                        srcDocIdMasClause = srcDocIdMasClause != null && srcDocIdMasClause.length() != 0 ? srcDocIdMasClause + "," + srcRecKey : srcRecKey;
                        docMasClauseCount += 1;
                        srcDocIdLineClause = srcDocIdLineClause != null && srcDocIdLineClause.length() != 0 ? srcDocIdLineClause + "," + srcRecKey : srcRecKey;
                        docLineClauseCount += 1;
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

                if (docMasClauseList.isEmpty() == false) {
                    for (String docClause : docMasClauseList) {
                        List<Rncmas> rncmases = new ArrayList<Rncmas>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Rncmas.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    rncmases.add((Rncmas) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (rncmases != null && rncmases.isEmpty() == false) {
                            rncmasAll.addAll(rncmases);
                        }

                        List<Rnctax> rnctaxs = new ArrayList<Rnctax>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Rnctax.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    rnctaxs.add((Rnctax) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (rnctaxs != null && rnctaxs.isEmpty() == false) {
                            rnctaxAll.addAll(rnctaxs);
                        }
                    }
                }

                if (docLineClauseList.isEmpty() == false) {
                    for (String docClause : docLineClauseList) {
                        List<Rncline> rnclines = new ArrayList<Rncline>();

                        {
                            List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Rncline.class);

                            if (entities != null && entities.isEmpty() == false) {
                                for (Object entity : entities) {
                                    rnclines.add((Rncline) entity);
                                }
                            }
                            entities.clear();
                        }

                        if (rnclines != null && rnclines.isEmpty() == false) {
                            rnclineAll.addAll(rnclines);
                        }
                    }
                }

                // Second pass for RNCN entries: a cancel file or an allowance file per entry.
                objLoop:for (Object obj : b2bRncTaxdtls) {

                    Taxdtl taxdtl = (Taxdtl) obj;
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        srcCode = taxdtl.getSrcCode();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                        cancelFlg = taxdtl.getCancelFlg();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue objLoop;
                    }

                    if (taxInvNo == null || taxInvNo.length() == 0 || recKey == null || !"RNCN".equals(srcCode)) {
                        continue objLoop;
                    }

                    // As in the CRNN section, non-cancelled RNCN entries get the B0401_3.1-XML
                    // prefix and an Allowance file; cancelled ones get an A0501 file.
                    xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "B0401_3.1-XML") + "-" + taxInvNo + ".XML";

                    // With no RNCMAS rows fetched, the entry gets no file.
                    if (rncmasAll.isEmpty() == true) {
                        continue;
                    }

                    if (YES.equals(cancelFlg)) {
                        Rncmas rncmasSale = null;
                        Rncmas rncmasReturn = null;

                        // Scans until both rows are found, so key order does not matter.
                        masLoop:for (Object o : rncmasAll) {
                            Rncmas rncmas = (Rncmas) o;

                            if (srcRecKey.equals(rncmas.getRecKey() + "")) {
                                rncmasSale = rncmas;
                            } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(rncmas.getRecKey() + "")) {
                                rncmasReturn = rncmas;
                            }
                            if (rncmasSale != null && rncmasReturn != null) {
                                break masLoop;
                            }
                        }

                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();

                            Element rootElement = document.createElement("CancelInvoice");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);

                            Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                            cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                            rootElement.appendChild(cancelInvoiceNumberElement);

                            Element invoiceDateElement = document.createElement("InvoiceDate");
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate) + ""));
                            rootElement.appendChild(invoiceDateElement);

                            Element buyerIdElement = document.createElement("BuyerId");
                            buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            rootElement.appendChild(buyerIdElement);

                            Element sellerIdElement = document.createElement("SellerId");
                            sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            rootElement.appendChild(sellerIdElement);

                            Element cancelDateElement = document.createElement("CancelDate");
                            // Same CancelDate fallback order: cancel source doc date, then cancel
                            // row, then sale row.
                            cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (rncmasReturn == null ? yyyyMMddSimpleDateFormat.format(rncmasSale.getDocDate()) + "" : yyyyMMddSimpleDateFormat.format(rncmasReturn.getDocDate()) + "") : yyyyMMddSimpleDateFormat.format(cancelDocDate) + ""));
                            rootElement.appendChild(cancelDateElement);

                            Element cancelTimeElement = document.createElement("CancelTime");
                            cancelTimeElement.appendChild(document.createTextNode(rncmasReturn == null ? (hhmmssSimpleDateFormat.format(rncmasSale == null ? new Date() : rncmasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(rncmasReturn.getCreateDate()) + "")));
                            rootElement.appendChild(cancelTimeElement);

                            Element cancelReasonElement = document.createElement("CancelReason");
                            cancelReasonElement.appendChild(document.createTextNode(getReturnName(true, returnId) + ""));
                            rootElement.appendChild(cancelReasonElement);

                            Element returnTaxDocumentNumberElement = document.createElement("ReturnTaxDocumentNumber");
                            rootElement.appendChild(returnTaxDocumentNumberElement);

                            Element remarkElement = document.createElement("Remark");
                            remarkElement.appendChild(document.createTextNode(""));
                            rootElement.appendChild(remarkElement);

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

                    } else {
                        Rncmas rncmas = null;
                        final List<Rncline> rnclines = new ArrayList<Rncline>();
                        Rnctax rnctax = null;

                        {
                            Rncmas currRncmas = null;

                            masLoop:for (Object o : rncmasAll) {
                                currRncmas = (Rncmas) o;

                                if (srcRecKey.equals(currRncmas.getRecKey() + "")) {
                                    rncmas = currRncmas;
                                    break masLoop;
                                }
                            }

                            Rncline currRncline = null;

                            lineLoop:for (Object o : rnclineAll) {
                                currRncline = (Rncline) o;

                                if (srcRecKey.equals(currRncline.getMasRecKey() + "")) {
                                    rnclines.add(currRncline);
                                }
                            }

                            Rnctax currRnctax = null;

                            taxLoop:for (Object o : rnctaxAll) {
                                currRnctax = (Rnctax) o;

                                if (srcRecKey.equals(currRnctax.getMasRecKey() + "")) {
                                    rnctax = currRnctax;
                                    break taxLoop;
                                }
                            }
                        }

                        final String taxRegNo = epOrg == null ? "" : epOrg.getTaxRegNo();

                        // No allowance is written when the RNCMAS row or its lines were not
                        // fetched.
                        if (rncmas == null || rnclines.isEmpty() == true) {
                            continue;
                        }

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.newDocument();
                            Element rootElement = null;
                            Element mainElement = null;
                            Element detailElement = null;
                            Element amountElement = null;

                            rootElement = document.createElement("Allowance");
                            rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:B0401:3.1 B0401.xsd");
                            rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:B0401:3.1");
                            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                            document.appendChild(rootElement);

                            mainElement = document.createElement("Main");
                            rootElement.appendChild(mainElement);

                            // As in CRNN allowances, AllowanceNumber is the master's doc id, here
                            // from RNCMAS.
                            Element invoiceNumberElement = document.createElement("AllowanceNumber");
                            invoiceNumberElement.appendChild(document.createTextNode(rncmas.getDocId()));
                            mainElement.appendChild(invoiceNumberElement);
                            // The allowance file is named after its AllowanceNumber.
                            xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "B0401_3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";

                            Element invoiceDateElement = document.createElement("AllowanceDate");
                            invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : yyyyMMddSimpleDateFormat.format(refDate)));
                            mainElement.appendChild(invoiceDateElement);

                            Element sellerElement = document.createElement("Seller");
                            mainElement.appendChild(sellerElement);

                            Element identifierElement = document.createElement("Identifier");
                            identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                            sellerElement.appendChild(identifierElement);

                            Element nameElement = document.createElement("Name");
                            nameElement.appendChild(document.createTextNode(epOrg.getName() == null ? "" : epOrg.getName()));
                            sellerElement.appendChild(nameElement);

                            Element addressElement = document.createElement("Address");
                            addressElement.appendChild(document.createTextNode(epOrg.getAddress1() == null ? "" : epOrg.getAddress1()));
                            sellerElement.appendChild(addressElement);

                            Element personInChargeElement = document.createElement("PersonInCharge");
                            personInChargeElement.appendChild(document.createTextNode(""));
                            sellerElement.appendChild(personInChargeElement);

                            Element telephoneNumberElement = document.createElement("TelephoneNumber");
                            telephoneNumberElement.appendChild(document.createTextNode(epOrg.getPhone() == null ? "" : epOrg.getPhone().length() > 26 ? epOrg.getPhone().substring(0, 26) : epOrg.getPhone()));
                            sellerElement.appendChild(telephoneNumberElement);

                            Element facsimileNumberElement = document.createElement("FacsimileNumber");
                            facsimileNumberElement.appendChild(document.createTextNode(epOrg.getFax() == null ? "" : epOrg.getFax()));
                            sellerElement.appendChild(facsimileNumberElement);

                            Element emailAddressElement = document.createElement("EmailAddress");
                            emailAddressElement.appendChild(document.createTextNode(epOrg.getEmailAddr() == null ? "" : epOrg.getEmailAddr()));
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
                            bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                            buyerElement.appendChild(bIdentifierElement);

                            Element bNameElement = document.createElement("Name");
                            if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                bNameElement.appendChild(document.createTextNode("客户"));
                            } else {
                                // Buyer name order: RNCMAS address name, then the first RNCTAX
                                // row's account name, then empty.
                                bNameElement.appendChild(document.createTextNode(rncmas.getAddrName() != null && rncmas.getAddrName().length() != 0 ? rncmas.getAddrName() : rnctax != null && rnctax.getAccName() != null ? rnctax.getAccName() : ""));
                            }
                            buyerElement.appendChild(bNameElement);

                            Element bAddressElement = document.createElement("Address");
                            // Buyer address is always empty, as in CRNN allowances.
                            bAddressElement.appendChild(document.createTextNode(""));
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
                            bEmailAddressElement.appendChild(document.createTextNode(rncmas.getEmailAddr() == null ? "" : rncmas.getEmailAddr()));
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

                            detailElement = document.createElement("Details");
                            rootElement.appendChild(detailElement);

                            BigDecimal totalAmount = ZERO;
                            BigDecimal taxAmount = ZERO;

                            for (Rncline rncline : rnclines) {
                                // Same exclusion rule as the CRNN allowance: lines whose effective
                                // tax id is in TAXINDEXISNULL_SET are left out of items and totals
                                // alike.
                                if (!TAXINDEXISNULL_SET.contains(rncline.getTaxId() != null && rncline.getTaxId().length() != 0 ? rncline.getTaxId() : rncmas.getTaxId())) {
                                    totalAmount = totalAmount.add(rncline.getHomeLineTotalNet() == null ? ZERO : rncline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP));
                                    // Per-line rounding before summing keeps the totals equal to
                                    // the sum of item Amount and Tax values. A null home figure
                                    // adds zero.
                                    taxAmount = taxAmount.add(rncline.getHomeLineTax() == null ? ZERO : rncline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP));

                                    // These stay null for a source code not handled below, which
                                    // writes an empty OriginalInvoiceDate, an empty
                                    // OriginalInvoiceNumber and 00 as OriginalSequenceNumber. When
                                    // a handled lookup returns no row, the number becomes empty
                                    // text and the date and line number stay null.
                                    Date srcDocDate = null;
                                    BigDecimal srcLineNo = null;
                                    String invTaxInvNo = null;

                                    // Each branch reads its result through the fields of an entity
                                    // class by way of column aliases. In this query the INVMAS doc
                                    // date lands in the Invline srcDocDate field and INVMAS's tax
                                    // invoice number lands in stkId. Those fields carry
                                    // source-document data here, not data of the fetched line.
                                    if ("INVN".equals(rncline.getSrcCode())) {
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS SRC_DOC_DATE, A.TAX_INV_NO AS STK_ID FROM INVMAS A, INVLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Invline.class);

                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getSrcDocDate() : null;
                                        srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getLineNo() : null;
                                        invTaxInvNo = srcEntities != null && !srcEntities.isEmpty() ? ((Invline) srcEntities.get(0)).getStkId() : "";
                                    } else if ("DNN".equals(rncline.getSrcCode())) {
                                        // For DNN sources the DOMAS doc date is carried in
                                        // expDlyDate and DOMAS's tax invoice number in stkId.
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DOMAS A, DOLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Doline.class);

                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Doline) srcEntities.get(0)).getExpDlyDate() : null;
                                        srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Doline) srcEntities.get(0)).getLineNo() : null;
                                        invTaxInvNo = srcEntities != null && !srcEntities.isEmpty() ? ((Doline) srcEntities.get(0)).getStkId() : "";
                                    } else if ("DRNN".equals(rncline.getSrcCode())) {
                                        // For DRNN sources the DRNMAS doc date is carried in
                                        // expDlyDate and DRNMAS's tax invoice number in stkId.
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DRNMAS A, DRNLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Drnline.class);

                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getExpDlyDate() : null;
                                        srcLineNo = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getLineNo() : null;
                                        invTaxInvNo = srcEntities != null && !srcEntities.isEmpty() ? ((Drnline) srcEntities.get(0)).getStkId() : "";
                                    } else if ((rncline.getSrcCode() == null || rncline.getSrcCode().trim().length() == 0)) {
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object[]{orgId, taxInvNo}, Taxdtl.class);

                                        srcDocDate = srcEntities != null && !srcEntities.isEmpty() ? ((Taxdtl) srcEntities.get(0)).getDocDate() : null;
                                        srcLineNo = BigDecimal.ONE;
                                        invTaxInvNo = taxInvNo;
                                    }

                                    Element productItemElement = document.createElement("ProductItem");
                                    detailElement.appendChild(productItemElement);

                                    Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                                    originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate) + ""));
                                    productItemElement.appendChild(originalInvoiceDateElement);

                                    Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                                    originalInvoiceNumberElement.appendChild(document.createTextNode(invTaxInvNo == null ? "" : invTaxInvNo));
                                    productItemElement.appendChild(originalInvoiceNumberElement);

                                    Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                                    // Same three-digit padding as in CRNN allowances, applied to
                                    // the source line number found above. The blank-source
                                    // fallback of 1 becomes 001.
                                    originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : (srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() : (srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + ""));
                                    productItemElement.appendChild(originalSequenceNumberElement);

                                    Element originalDescriptionElement = document.createElement("OriginalDescription");
                                    // Stock id and name are joined with no separator, and a null
                                    // part is left out.
                                    originalDescriptionElement.appendChild(document.createTextNode((rncline.getStkId() == null ? "" : rncline.getStkId()) + (rncline.getName() == null ? "" : rncline.getName())));
                                    productItemElement.appendChild(originalDescriptionElement);

                                    Element quantityElement = document.createElement("Quantity");
                                    quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(rncline.getStkQty()).replaceAll(",", "") + ""));
                                    productItemElement.appendChild(quantityElement);

                                    Element unitPriceElement = document.createElement("UnitPrice");
                                    unitPriceElement.appendChild(document.createTextNode(rncline.getNetPrice() == null ? "" : rncline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(unitPriceElement);

                                    Element amountElement2 = document.createElement("Amount");
                                    // Home-currency figures rounded half-up to whole numbers,
                                    // whatever the RNCMAS currency.
                                    amountElement2.appendChild(document.createTextNode(rncline.getHomeLineTotalNet() == null ? "" : rncline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(amountElement2);

                                    Element taxElement = document.createElement("Tax");
                                    taxElement.appendChild(document.createTextNode(rncline.getHomeLineTax() == null ? "" : rncline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP) + ""));
                                    productItemElement.appendChild(taxElement);

                                    Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                                    // The allowance's own line number is padded to three digits,
                                    // so 7 becomes 007 and null becomes 00.
                                    allowanceSequenceNumberElement.appendChild(document.createTextNode(rncline.getLineNo() == null ? "00" : (rncline.getLineNo().intValue() + "").length() == 1 ? "00" + rncline.getLineNo().intValue() : (rncline.getLineNo().intValue() + "").length() == 2 ? "0" + rncline.getLineNo().intValue() : rncline.getLineNo().intValue() + ""));
                                    productItemElement.appendChild(allowanceSequenceNumberElement);

                                    Element taxTypeElement = document.createElement("TaxType");
                                    // TaxType is derived here from the RNCMAS tax rate, not from
                                    // the tax id as in CRNN allowances. It is "2" when the rate is
                                    // null or numerically zero (0 and 0.00 alike), otherwise "1".
                                    // Every item of the file carries the same value.
                                    taxTypeElement.appendChild(document.createTextNode(rncmas.getTaxRate() == null || (rncmas.getTaxRate() != null && rncmas.getTaxRate().compareTo(BigDecimal.ZERO) == 0) ? "2" : "1"));
                                    productItemElement.appendChild(taxTypeElement);
                                }
                            }

                            amountElement = document.createElement("Amount");
                            rootElement.appendChild(amountElement);

                            Element taxAmountElement = document.createElement("TaxAmount");
                            // The totals already hold whole numbers, so setScale(0) leaves them
                            // unchanged.
                            taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                            amountElement.appendChild(taxAmountElement);

                            Element totalAmountElement = document.createElement("TotalAmount");
                            totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                            amountElement.appendChild(totalAmountElement);

                            DOMSource source = new DOMSource(document);
                            FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                            try {
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                StreamResult result = new StreamResult(outputStreamWriter);

                                TransformerFactory tFactory = TransformerFactory.newInstance();
                                Transformer transformer = tFactory.newTransformer();

                                transformer.transform(source, result);
                                // Closing the writer flushes the buffered XML before the stream
                                // closes.
                                if (outputStreamWriter != null) {
                                    outputStreamWriter.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } finally {
                                closeIO(fileOutputStream);
                            }

                        } catch (Exception ex) {
                            LOG.error("error exporting", ex);
                        }
                    }
                }
            }
        }
        // The caller's lists are emptied only when every section ran without an early return, and
        // clear() needs them to be modifiable. The clearing order has no effect.
        b2bIinvTaxdtls.clear();
        b2bDnTaxdtls.clear();
        b2bCrnTaxdtls.clear();
        b2bRncTaxdtls.clear();
        b2bDrnTaxdtls.clear();
    }

    /**
     * Close failures are logged and swallowed, so a failed close never hides the result or
     * exception of the work before it.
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

    /**
     * Per-instance cache keyed by shop id. A missing shop is cached as "", so it is queried once
     * only. A shop whose registration number is null caches null.
     */
    private String getShopTaxRegNo(String shopId) {
        if (shopId == null || shopId.length() == 0) {
            return "";
        } else {
            if (shopIdToTaxRegNoMapping.containsKey(shopId)) {
                return shopIdToTaxRegNoMapping.get(shopId);
            } else {
                PosShopMas posShopMas =
                        (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(
                        PosShopMas.class,
                        "SELECT * FROM POS_SHOP_MAS WHERE SHOP_ID = ?",
                        Arrays.asList(new Object[]{shopId}));
                String taxRegNo = posShopMas == null ? "" : posShopMas.getTaxRegNo();
                shopIdToTaxRegNoMapping.put(shopId, taxRegNo);
                return taxRegNo;
            }
        }
    }

    /**
     * With no id and noIdDefaultFirst set, this picks the reason created earliest.
     * getDefaultReturnReason picks the lowest RETURN_ID instead, so the two defaults can differ.
     */
    private String getReturnName(boolean noIdDefaultFirst, String returnId) {
        if (returnId == null || returnId.length() == 0) {
            if (noIdDefaultFirst) {
                final List<Object> entities = LocalPersistence.getResultList(
                        PosReturnMas.class,
                        "SELECT * FROM POS_RETURN_MAS ORDER BY CREATE_DATE ASC",
                        Collections.EMPTY_LIST.toArray());
                return entities == null || entities.isEmpty()
                        ? ""
                        : ((PosReturnMas) entities.get(0)).getName();
            } else {
                return "";
            }
        } else {
            PosReturnMas posReturnMas =
                    (PosReturnMas) EpbApplicationUtility.getSingleEntityBeanResult(
                    PosReturnMas.class,
                    "SELECT * FROM POS_RETURN_MAS WHERE RETURN_ID = ?",
                    Arrays.asList(new Object[]{returnId}));
            return posReturnMas == null ? "" : posReturnMas.getName();
        }
    }

    /**
     * Not cached: every call runs a query, even for a shop seen before.
     */
    private String getShopNameLang(String shopId) {
        if (shopId == null || shopId.length() == 0) {
            return "";
        } else {
            PosShopMas posShopMas =
                    (PosShopMas) EpbApplicationUtility.getSingleEntityBeanResult(
                    PosShopMas.class,
                    "SELECT * FROM POS_SHOP_MAS WHERE SHOP_ID = ?",
                    Arrays.asList(new Object[]{shopId}));
            return posShopMas == null ? "" : posShopMas.getShopNameLang();
        }
    }

    /**
     * A blank line tax id falls back to the header tax id. Null comes back only when both are
     * blank, and callers then treat the line as category TAX.
     */
    private Character getTaxCat(String orgId, String headTaxId, String lineTaxId) {
        String taxId = lineTaxId == null || lineTaxId.isEmpty() ? headTaxId : lineTaxId;
        if (taxId == null || taxId.length() == 0) {
            return null;
        } else {
            // Keyed by tax id alone, so the org id of the first lookup decides the cached category
            // for the life of this instance.
            if (taxIdToTaxCatMapping.containsKey(taxId)) {
                return taxIdToTaxCatMapping.get(taxId);
            } else {
                EpTax epTax =
                        (EpTax) EpbApplicationUtility.getSingleEntityBeanResult(
                        EpTax.class,
                        "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?",
                        Arrays.asList(new Object[]{taxId, orgId}));
                Character taxCat = epTax.getTaxCat();
                // Any category other than TAX, ZERO_TAX or TAX_EXEMPTION, including null, is
                // stored as ZERO_TAX. A line then never falls outside all three totals.
                if (!TAX.equals(taxCat) && !ZERO_TAX.equals(taxCat) && !TAX_EXEMPTION.equals(taxCat)) {
                    taxCat = ZERO_TAX;
                }
                taxIdToTaxCatMapping.put(taxId, taxCat);
                return taxCat;
            }
        }
    }

    /**
     * Same lookup and cache as the three-argument form, without the header fallback.
     */
    private Character getTaxCat(String orgId, String taxId) {
        if (taxId == null || taxId.length() == 0) {
            return null;
        } else {
            if (taxIdToTaxCatMapping.containsKey(taxId)) {
                return taxIdToTaxCatMapping.get(taxId);
            } else {
                EpTax epTax =
                        (EpTax) EpbApplicationUtility.getSingleEntityBeanResult(
                        EpTax.class,
                        "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?",
                        Arrays.asList(new Object[]{taxId, orgId}));
                Character taxCat = epTax.getTaxCat();
                if (!TAX.equals(taxCat) && !ZERO_TAX.equals(taxCat) && !TAX_EXEMPTION.equals(taxCat)) {
                    taxCat = ZERO_TAX;
                }
                taxIdToTaxCatMapping.put(taxId, taxCat);
                return taxCat;
            }
        }
    }

    /**
     * The sets are static, so every instance clears them and refills them with its own org's tax
     * ids. Each tax id goes into at most one set. Indexes other than "33", "34", "35" or blank go
     * into none.
     */
    private void getTax35Set() {
        TAX33_SET.clear();
        TAX34_SET.clear();
        TAX35_SET.clear();
        TAXINDEXISNULL_SET.clear();
        final List<Object> entities = LocalPersistence.getResultList(
                EpTax.class,
                "SELECT * FROM EP_TAX WHERE ORG_ID = ?",
                new Object[]{getApplicationHome().getOrgId()});
        if (entities == null || entities.isEmpty()) {
            return;
        } else {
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
    }

    /**
     * Sums lineTax over lines whose category resolves to TAX. A line with no tax id on it or on
     * the header counts as TAX.
     */
    private BigDecimal getTotalTax(boolean isHomeCurr, String appCode, String orgId, String headTaxId, List<Object> lines) {
        try {
            BigDecimal totalAmt = BigDecimal.ZERO;
            for (Object line : lines) {
                String taxId = (String) PropertyUtils.getProperty(line, PROPERTY_TAX_ID);
                BigDecimal lineTax;
                // For INVN, DRNN and DNN the flag chooses between the plain and the home-prefixed
                // property. Every other app code always reads lineTax.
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
                if (TAX.equals(xTaxCat == null ? TAX : xTaxCat)) {
                    totalAmt = totalAmt.add(lineTax);
                }
            }
            return totalAmt;
        } catch (final Throwable ex) {
            throw new IllegalStateException(ex);
        }
    }

    private BigDecimal getTotalSalesAmount(boolean isHomeCurr, String appCode, String orgId, String taxRef, String headTaxId, List<Object> lines) {
        try {
            BigDecimal totalAmt = BigDecimal.ZERO;
            for (Object line : lines) {
                String taxId = (String) PropertyUtils.getProperty(line, PROPERTY_TAX_ID);
                // A null header id becomes "", and getTaxCat then falls back to the header again
                // and returns null. The line is therefore treated as TAX.
                taxId = taxId == null || taxId.isEmpty() ? (headTaxId == null ? "" : headTaxId) : taxId;

                BigDecimal lineTotalAftdisc;
                if (INVN.equals(appCode) || DRNN.equals(appCode) || DNN.equals(appCode)) {
                    if (isHomeCurr) {
                        lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_WITH_TAX);
                    } else {
                        lineTotalAftdisc = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_HOME_LINE_TOTAL_WITH_TAX);
                    }
                } else {
                    // Other app codes have no tax-inclusive property, so it is rebuilt. For
                    // example, lineTax 5 plus lineTotalNet 100 gives 105. A missing value counts
                    // as 0, as on the collection items.
                    BigDecimal lineTax = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TAX);
                    BigDecimal netAmount = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_NET);
                    lineTotalAftdisc = (lineTax == null ? ZERO : lineTax).add(netAmount == null ? ZERO : netAmount);
                }

                BigDecimal lineTotalNet;
                // && binds tighter than ||, so lineTotalNet is read for every app code outside the
                // three, and for the three only when isHomeCurr is true. For example, CRNN with
                // isHomeCurr false still reads lineTotalNet.
                if (!INVN.equals(appCode) && !DRNN.equals(appCode) && !DNN.equals(appCode) || isHomeCurr) {
                    lineTotalNet = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_NET);
                } else {
                    lineTotalNet = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_HOME_LINE_TOTAL_NET);
                }

                Character xTaxCat = getTaxCat(orgId, headTaxId, taxId);
                if (TAX.equals(xTaxCat == null ? TAX : xTaxCat)) {
                    // with a tax reference the net amount is summed, otherwise the amount including tax
                    if (taxRef == null || taxRef.isEmpty()) {
                        totalAmt = totalAmt.add(lineTotalAftdisc);
                    } else {
                        totalAmt = totalAmt.add(lineTotalNet);
                    }
                }
            }
            return totalAmt;
        } catch (final Throwable ex) {
            throw new IllegalStateException(ex);
        }
    }

    private BigDecimal getTotalZeroTaxSalesAmount(boolean isHomeCurr, String appCode, String orgId, String headTaxId, List<Object> lines) {
        try {
            BigDecimal totalAmt = BigDecimal.ZERO;
            for (Object line : lines) {
                String taxId = (String) PropertyUtils.getProperty(line, PROPERTY_TAX_ID);
                taxId = taxId == null || taxId.isEmpty() ? (headTaxId == null ? "" : headTaxId) : taxId;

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
                // A null category counts as TAX here, so lines with no tax id anywhere never reach
                // the zero-tax total.
                if (ZERO_TAX.equals(xTaxCat == null ? TAX : xTaxCat)) {
                    totalAmt = totalAmt.add(lineTotalAftdisc);
                }
            }
            return totalAmt;
        } catch (final Throwable ex) {
            throw new IllegalStateException(ex);
        }
    }

    private BigDecimal getTotalTaxFreeSalesAmount(boolean isHomeCurr, String appCode, String orgId, String headTaxId, List<Object> lines) {
        try {
            BigDecimal totalAmt = BigDecimal.ZERO;
            for (Object line : lines) {
                String taxId = (String) PropertyUtils.getProperty(line, PROPERTY_TAX_ID);
                taxId = taxId == null || taxId.isEmpty() ? (headTaxId == null ? "" : headTaxId) : taxId;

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
                // As with zero tax, lines with no resolvable tax id are kept out of the exemption
                // total.
                if (TAX_EXEMPTION.equals(xTaxCat == null ? TAX : xTaxCat)) {
                    totalAmt = totalAmt.add(lineTotalAftdisc);
                }
            }
            return totalAmt;
        } catch (final Throwable ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Leaves both defaults as "" when no return reasons exist.
     */
    private void getDefaultReturnReason() {
        List<Object> entities = LocalPersistence.getResultList(PosReturnMas.class,
                "SELECT * FROM POS_RETURN_MAS ORDER BY RETURN_ID ASC",
                Collections.EMPTY_LIST.toArray());
        if (entities == null || entities.isEmpty()) {
            return;
        } else {
            defReasonId = ((PosReturnMas) entities.get(0)).getReturnId();
            defReasonName = ((PosReturnMas) entities.get(0)).getName();
        }
    }

    /**
     * Returns the last four characters of the first payment whose reference has at least four
     * characters and whose method is of ref type B or C. For example, "12345678" gives "5678".
     * Each qualifying payment costs one query.
     */
    private String getPayRefLast4Digit(List<Pospay> pospays) {
        if (pospays == null || pospays.isEmpty()) {
            return "";
        } else {
            for (Pospay pospay : pospays) {
                int length = pospay.getPayRef() == null ? 0 : pospay.getPayRef().length();
                if (pospay.getPayRef() != null && length >= 4) {
                    List<Object> posPayMethods = LocalPersistence.getResultList(PosPayMethod.class,
                            "SELECT REC_KEY FROM POS_PAY_METHOD WHERE PM_ID = ? AND ORG_ID = ? AND REF_TYPE IN ('B', 'C')",
                            new Object[]{pospay.getPmId(), pospay.getOrgId()});
                    if (posPayMethods != null && !posPayMethods.isEmpty()) {
                        return pospay.getPayRef().substring(length - 4, length);
                    }
                }
            }
            return "";
        }
    }

    /**
     * Whitespace-only counts as empty here, unlike the length checks elsewhere in this class,
     * where "  " is a real id.
     */
    private static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * This must follow super() because it reads the application home set up there.
     */
    private void postInit() {
        this.putValue("Name", bundle.getString("ACTION_GENERAL_EXPORT"));
        final String locId = super.getApplicationHome().getLocId();
        final String orgId = super.getApplicationHome().getOrgId();

        // These overwrite the "N" defaults with whatever the setting returns for this location and
        // org.
        dnBypassinv = BusinessUtility.getAppSetting("DNN", locId, orgId, "BYPASSINV");
        rncBypassinv = BusinessUtility.getAppSetting("RNCN", locId, orgId, "BYPASSCRN");
    }
}
