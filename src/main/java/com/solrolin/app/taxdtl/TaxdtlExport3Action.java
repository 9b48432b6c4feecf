/*
 * Turns TAXDTL rows into electronic invoice XML files through one long act method. The constructor
 * calls postInit, which sets the action's name and icon and reads the DNN and RNCN bypass
 * settings, and then getTax35Set, which sorts the org's tax ids into the static filter sets. act
 * reads and groups the rows. For each group it builds chunked IN lists of source keys, pulls the
 * matching headers, lines and tax rows, and writes one DOM document per row through an identity
 * Transformer. getTaxCat caches tax categories for one run, getReturnName supplies cancel reasons,
 * and closeIO closes streams without throwing.
 */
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
import com.bririren.pst.entity.PosReturnMas;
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
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Export action that writes one XML file per selected TAXDTL row into a folder the user picks. It
 * reads rows from the block's last temp file and keeps those whose location export settings match
 * this action and whose source code has EINVTW set to "Y". It then groups them by source code.
 * INVN, DNN and DRNN rows become Invoice files under the A0401 namespace. CRNN and RNCN rows
 * become Allowance files under the B0401 namespace. Any row whose cancel flag is "Y" becomes a
 * CancelInvoice file under the A0501 namespace instead. A failure on one row is logged and only
 * that row's file is skipped.
 */
public class TaxdtlExport3Action extends ReadBlockDataAction {
    
    /**
     * Every failure this class catches ends up here: unreadable temp-file objects, per-row build
     * or write errors, close errors and the outer catch-all. None of them is shown to the user, so
     * the log is the only record of a skipped file. For example, a row whose Invoice build throws
     * leaves no file and only an "error exporting" entry.
     */
    private static final Log LOG = LogFactory.getLog(TaxdtlExport3Action.class);
    /**
     * Built once per instance through the framework's bundle control, and read twice: postInit
     * takes the action name from it, and the end of act takes the success message. A missing key
     * makes getString throw MissingResourceException. In postInit that happens inside the
     * constructor, so the action cannot be created. In act the outer catch takes it after every
     * file has been written.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("taxdtl", BundleControl.getAppBundleControl());
    /**
     * Replaced at the start of every act run and shared by all five groups of that run. The
     * CancelInvoice branches read only its tax registration number, through a null-safe local. The
     * Invoice and Allowance branches also read its name, first address line, phone, fax and email
     * straight from this field.
     */
    private EpOrg epOrg;
    /**
     * Shared starting value for every running total. BigDecimal is immutable, so add returns a new
     * value and this constant never changes.
     */
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    /**
     * Source codes as they appear in the TAXDTL rows. act compares rows against string literals
     * with the same text, so changing a value here does not change grouping. postInit passes DNN
     * and RNCN as the module ids under which the bypass settings are read.
     */
    private static final String INVN = "INVN";
    private static final String DNN = "DNN";
    private static final String CRNN = "CRNN";
    private static final String RNCN = "RNCN";
    private static final String DRNN = "DRNN";
    private static final String CRNRN = "CRNRN";
    private static final String EMPTY = "";
    private static final String SLASH = "/";
    private static final String STRING_YES = "Y";
    /**
     * The three categories getTaxCat passes through unchanged; any other value it reads is
     * replaced by ZERO_TAX. They are compared with equals, so a Character from an entity matches
     * whenever it holds the same char, whichever instance it is. The chosen value reaches TaxType
     * through + "", so '1' becomes the text "1".
     */
    private static final Character TAX = new Character('1');
    private static final Character ZERO_TAX = new Character('2');
    private static final Character TAX_EXEMPTION = new Character('3');

    /**
     * Tax index values that getTax35Set compares with equals against EpTax.getTaxIndex, so an
     * index must match exactly. An index of "35" sends the tax id to TAX35_SET. " 35" or "035"
     * matches none of the three and is not empty either, so the id is left out of every set.
     */
    private static final String TAX_33 = "33";
    private static final String TAX_34 = "34";
    private static final String TAX_35 = "35";
    /**
     * Compared with equals against Character flags. A null flag is never equal, so a row without a
     * cancel flag counts as not cancelled.
     */
    private static final Character YES = new Character('Y');
    /**
     * Tax ids allowed into Invoice files. Plain INVN, DNN and DRNN rows whose tax id is not in the
     * set are skipped. Within a file, only lines whose effective tax id is in the set are listed
     * and summed. The set is static, so its content is shared by all instances.
     */
    private static final Set<String> TAX35_SET = new HashSet<>();
    /**
     * These sets are static. Each new instance clears them and refills them with its own org's
     * tax ids.
     */
    private static final Set<String> TAX33_SET = new HashSet<String>();
    private static final Set<String> TAX34_SET = new HashSet<String>();
    /**
     * Tax ids whose credit and return lines are left out of Allowance files. This is the opposite
     * test from TAX35_SET: membership excludes a line.
     */
    private static final Set<String> TAXINDEXISNULL_SET = new HashSet<>();
    /**
     * Home currency of the org. Documents in any other currency report home-currency amounts plus
     * an original-currency block. It is "" when there is no EP_ORG row, and then every header with
     * a currency id takes the foreign branch.
     */
    private String homeCurrId;
    
    /**
     * DNN rows are grouped only while this equals "Y". With the default "N" they are dropped while
     * the file is read.
     */
    private String dnBypassinv = "N";
    /**
     * RNCN rows follow the same rule, using this flag.
     */
    private String rncBypassinv = "N";

    /**
     * Emptied in finally at the end of every run, whatever the outcome, so each run starts from an
     * empty map.
     */
    private Map<String, Character> taxIdToTaxCatMapping = new HashMap<>();
    /**
     * Rows are kept only when the location's EXPORTTYPE setting equals this value, with null on
     * either side counting as "".
     */
    private final String exportType;
    /**
     * Same rule for the EXPORTMETHOD setting. A row must match both values.
     */
    private final String exportMethod;

    /**
     * Field initialisers, bundle among them, run between the super call and the first statement
     * here, so postInit can already read the bundle. The tax sets are loaded once per instance,
     * not once per act run. An EP_TAX change made after construction is therefore not seen until a
     * new action is created.
     */
    public TaxdtlExport3Action(View compoundView, Block block, String exportType, String exportMethod) {
        // The view and block go to the framework base class; act later receives a block again and
        // reads its last temp file.
        super(compoundView, block);
        this.exportType = exportType;
        this.exportMethod = exportMethod;
        // Both calls read the application home, so they run only after the super constructor.
        postInit();
        getTax35Set();
    }

    /**
     * Reads up to blockSize Taxdtl rows, writes the XML files and shows a success message. The
     * groups run in the fixed order INVN, DNN, DRNN, CRNN, RNCN, so any step that returns from the
     * method also ends every later group. Errors outside the per-row handlers are logged by the
     * outer catch and reach the user as no message at all.
     */
    @Override
    public void act(final Block block, final int blockSize) {
        // Declared before the try so the finally block can close it on every exit path. That
        // includes the early returns and a failed open that leaves it null, which closeIO ignores.
        // It wraps a buffered file stream, so closing it also releases the temp file.
        ObjectInputStream ois = null;
        FileWriter fileWriter = null;
        try {
            // Read once per run. Its org id scopes the EP_ORG lookup just below, every EINVTW
            // setting, the customs EP_TAX lookups and the positive TAXDTL date lookups of the
            // Allowance items. Through orgId it also scopes the tax categories given to getTaxCat.
            // The export settings are the exception, because they use each row's own org id.
            ApplicationHome applicationHome = super.getApplicationHome();
            String orgId = applicationHome.getOrgId();
            // The first EP_ORG row for the session org supplies the seller details and the home
            // currency. With no row, epOrg is null.
            List<Object> epOrgs = LocalPersistence.getResultList(EpOrg.class, "SELECT * FROM EP_ORG WHERE ORG_ID = ?", new Object[]{orgId});
            
            // A null result list is treated like an empty one. The query has no ORDER BY, so when
            // several rows carry the org id, the first one returned is used in whatever order
            // LocalPersistence yields them.
            this.epOrg = epOrgs != null && !epOrgs.isEmpty() ? ((EpOrg) epOrgs.get(0)) : null;
            // Both fields are refreshed on every run. Edits made to the EP_ORG row between two
            // runs of the same action are picked up by the second run without rebuilding the
            // action.
            this.homeCurrId = this.epOrg == null ? "" : this.epOrg.getCurrId();
            
            Object object;
            
            int index = 0;
            try {
                // A failure to open the file is only logged here. The read loop below then ends at
                // once, because ois stays null.
                ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(block.getLastTempFile())));
            } catch (Throwable ex) {
                // Throwable is caught, so even an Error raised while opening the stream is only
                // logged. The run then carries on to the read loop instead of stopping here, and
                // the loop has to cope with a null stream.
                LOG.error("error exporting", ex);
            }
            
            // One list per source code. The if-else chain below puts each row in at most one list,
            // and each list keeps its rows in temp-file order. Within a group this is also the
            // order in which files are written, so when two rows produce the same file name, the
            // file of the later row remains.
            List<Taxdtl> b2bIinvTaxdtls = new ArrayList<>();
            List<Taxdtl> b2bDnTaxdtls = new ArrayList<>();
            List<Taxdtl> b2bDrnTaxdtls = new ArrayList<>();
            List<Taxdtl> b2bRncTaxdtls = new ArrayList<>();
            List<Taxdtl> b2bCrnTaxdtls = new ArrayList<>();
            
            // A blockSize of zero or less skips the loop and leaves every list empty, so act
            // returns before the folder dialog. Otherwise reading stops at blockSize rows, at the
            // first null object or at the first failed read. For example, with blockSize 100 and a
            // file holding 40 rows, the 41st read fails and ends the loop with 40 rows.
            while (index < blockSize) {
                object = null;
                try {
                    object = ois.readObject();
                    // index counts only objects actually read. At most blockSize rows are taken,
                    // even if the file holds more.
                    index++;
                } catch (Throwable ex) {
                    // End of file lands here too, because readObject throws EOFException once no
                    // objects are left. A file shorter than blockSize therefore ends the loop with
                    // one logged error. A corrupt object ends it the same way, and the rows after
                    // it are never read.
                    LOG.error("error reading", ex);
                    object = null;
                }
                // Opening the file may have failed above, leaving ois null. The read then throws,
                // the catch sets object to null, and the loop ends here with no rows. The method
                // then returns before any dialog.
                if (object == null) {
                    break;
                }
                // Every object in the file must be a Taxdtl. Anything else throws
                // ClassCastException to the outer catch, which logs it and ends the export before
                // any file is written.
                Taxdtl currTaxdtl = (Taxdtl) object;
                
                // The setting is read at the row's source location when that is non-empty,
                // otherwise at the row's own location, within the row's org. Both EXPORTMETHOD and
                // EXPORTTYPE must match this action's values, or the row is ignored.
                String srcLocExportMethod = BusinessUtility.getAppSetting("TAXDTL", currTaxdtl.getSrcLocId() != null && !"".equals(currTaxdtl.getSrcLocId()) ? currTaxdtl.getSrcLocId() : currTaxdtl.getLocId(), currTaxdtl.getOrgId(), "EXPORTMETHOD");
                // Both lookups run for every row read, before any grouping test, so a row that is
                // dropped later still costs two settings calls. Both use the same location choice,
                // so the method and the type always come from one location.
                String srcLocExportType = BusinessUtility.getAppSetting("TAXDTL", currTaxdtl.getSrcLocId() != null && !"".equals(currTaxdtl.getSrcLocId()) ? currTaxdtl.getSrcLocId() : currTaxdtl.getLocId(), currTaxdtl.getOrgId(), "EXPORTTYPE");
                // A null setting and a null action value are both treated as "". A location with
                // no setting therefore matches only an action configured without one.
                srcLocExportMethod = srcLocExportMethod == null ? "" : srcLocExportMethod;
                // The comparison is exact and case-sensitive, with no trimming. For example, a
                // location set to "xml" does not match an action built with "XML", and "XML " with
                // a trailing space does not match "XML" either. In both cases the row is skipped
                // without any log entry.
                if (!srcLocExportMethod.equals(this.exportMethod == null ? "" : this.exportMethod)) continue;
                srcLocExportType = srcLocExportType == null ? "" : srcLocExportType;
                // Reached only when the method already matched, so the type setting decides last.
                // A row must pass both tests before its source code and EINVTW setting are looked
                // at.
                if (!srcLocExportType.equals(this.exportType == null ? "" : this.exportType)) continue;
                
                String srcLocId = currTaxdtl.getSrcLocId();
                
                // Each EINVTW setting is read only for the row's own source code, and the others
                // stay "N". These lookups use srcLocId as it is, with no fallback to locId, and
                // the session's org id rather than the row's.
                String einvtwInvn = "INVN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("INVN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                String einvtwDnn = "DNN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("DNN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                String einvtwCrnn = "CRNN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("CRNN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                String einvtwRncn = "RNCN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("RNCN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";
                String einvtwDrnn = "DRNN".equals(currTaxdtl.getSrcCode()) ? BusinessUtility.getAppSetting("DRNN", srcLocId, applicationHome.getOrgId(), "EINVTW") : "N";

                // A row is grouped only when it has a non-empty tax invoice number and its source
                // code's EINVTW setting is exactly "Y". DNN rows also need dnBypassinv to be "Y",
                // and RNCN rows need rncBypassinv to be "Y".
                if ("INVN".equals(currTaxdtl.getSrcCode()) &&
                        currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 &&
                        "Y".equals(einvtwInvn)) {
                    // The cancel flag plays no part in grouping. Cancelled and plain INVN rows
                    // share this list and are told apart only in the second pass. A tax invoice
                    // number made only of spaces passes the length test, because it is not
                    // trimmed, so such a row is grouped too.
                    b2bIinvTaxdtls.add(currTaxdtl);
                } else if ("DNN".equals(currTaxdtl.getSrcCode()) &&
                        currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 &&
                        "Y".equals(einvtwDnn) &&
                        "Y".equals(this.dnBypassinv)) {
                    // Both the EINVTW setting and the bypass flag must be exactly "Y". For
                    // example, a DNN row with EINVTW "Y" while dnBypassinv is "N" falls to the
                    // final else and is dropped without a log entry, even though its own setting
                    // asks for export.
                    b2bDnTaxdtls.add(currTaxdtl);
                } else if ("DRNN".equals(currTaxdtl.getSrcCode()) &&
                        currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 &&
                        "Y".equals(einvtwDrnn)) {
                    b2bDrnTaxdtls.add(currTaxdtl);
                } else if ("CRNN".equals(currTaxdtl.getSrcCode()) &&
                        currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 &&
                        "Y".equals(einvtwCrnn)) {
                    // CRNN rows in this list become CancelInvoice files when cancelled and
                    // Allowance files otherwise. The grouping tests are the same as for invoices,
                    // so a credit row without a tax invoice number never reaches either path.
                    b2bCrnTaxdtls.add(currTaxdtl);
                } else if ("RNCN".equals(currTaxdtl.getSrcCode()) &&
                        currTaxdtl.getTaxInvNo() != null && currTaxdtl.getTaxInvNo().length() != 0 &&
                        "Y".equals(einvtwRncn) &&
                        "Y".equals(this.rncBypassinv))  {
                    // rncBypassinv comes from the BYPASSCRN setting that postInit reads once, at
                    // the session's location and org. The one value therefore applies alike to
                    // return rows from every location in the file.
                    b2bRncTaxdtls.add(currTaxdtl);
                } else {
                    // Rows outside every group are not exported and are not counted anywhere.
                    continue;
                }
                
            }
            // With nothing to export, the method ends before the folder prompt and shows no
            // success message.
            if (b2bIinvTaxdtls.isEmpty() && 
                    b2bDnTaxdtls.isEmpty() && 
                    b2bDrnTaxdtls.isEmpty() && 
                    b2bCrnTaxdtls.isEmpty() && 
                    b2bRncTaxdtls.isEmpty()) {
                // The early return still runs the finally block, which closes the temp-file stream
                // and clears the tax category cache. To the user, a run whose rows all failed the
                // export, EINVTW or number tests looks the same as an empty file.
                return;
            }
            
            // The dialog starts in the working directory and accepts folders only. The chosen
            // folder receives every file of this run.
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File("."));
            // The title is fixed English text. It is not taken from the bundle like the action
            // name and the success message, so it is not localised.
            chooser.setDialogTitle("Select folder");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // With the accept-all filter off and no other filter added, the dialog offers nothing
            // but folders to pick.
            chooser.setAcceptAllFileFilterUsed(false);

            // Only an approved choice continues. Cancelling or closing the dialog ends the method
            // with no files and no message. getSelectedFile is the folder the files go into.
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                System.out.println("getCurrentDirectory(): " + chooser.getCurrentDirectory());
                System.out.println("getSelectedFile() : " + chooser.getSelectedFile());
            } else {
                System.out.println("No Selection ");
                // Cancelling leaves every grouped row unexported. Nothing is kept between runs, so
                // the user must run the action again, and it reads the temp file from the start.
                return;
            }
            
            // INVN group. The first pass builds comma-separated key lists in chunks: one for
            // headers and tax rows, holding own and cancelling keys, and one for lines, holding
            // plain rows only. The second pass writes one file per row.
            if (!b2bIinvTaxdtls.isEmpty()) {
                // Comma-joined key text of the header chunk being filled. It moves into
                // docMasClauseList and is reset to "" at each flush. The empty tests below use it
                // to decide whether a comma goes before the next key.
                String srcDocIdMasClause = "";
                String srcDocIdLineClause = "";
                // Each entry is one finished chunk. One INVMAS and one INVTAX query run per entry
                // of docMasClauseList, and one INVLINE query per entry of docLineClauseList. For
                // example, 2,500 plain rows cost three header, three tax and three line queries.
                List<String> docMasClauseList = new ArrayList<>();
                List<String> docLineClauseList = new ArrayList<>();
                // These count keys in the current chunk, not rows. A cancelled row adds two to the
                // header count and nothing to the line count, so the two counters drift apart in a
                // group that mixes cancelled and plain rows.
                int docMasClauseCount = 0;
                int docLineClauseCount = 0;
                // First pass: it only gathers keys. No query runs and no file is written until
                // every row has been seen and every chunk has been closed.
                for (Taxdtl taxdtl : b2bIinvTaxdtls) {
                    BigDecimal recKey;
                    String taxInvNo;
                    Character cancelFlg;
                    String docId;
                    String cancelDocId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    // Reads the fields up front, so a getter that throws skips just this row.
                    // getSrcRecKey() + "" turns the key into its text form, which is what the IN
                    // lists hold and what the lookups in the second pass compare against.
                    try {
                        // recKey, the TAXDTL row's own key, is only tested for null. The queries
                        // and lookups use srcRecKey, which is matched against INVMAS REC_KEY, and
                        // for cancelled rows also cancelSrcRecKey.
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        // Already a String, so it is joined as it is. A null value enters the key
                        // list as the word null, which an SQL IN test matches against nothing, so
                        // no cancelling header is fetched for that row.
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        // The continue skips the flush checks as well as the key additions, so a
                        // row whose getters fail never triggers a flush. The second pass calls the
                        // same getters again for this row.
                        continue;
                    }
                    
                    // The flush runs before the row is added, so no header chunk ever holds more
                    // than 999 keys, even though a cancelled row adds two keys at once. At 997
                    // keys a cancelled row brings the chunk to 999, and the next row flushes it.
                    // Plain rows alone flush at 998, so 2,500 plain rows become chunks of 998, 998
                    // and 504 keys.
                    if (docMasClauseCount >= 998) {
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = "";
                    }
                    
                    // Only plain rows add line keys, one each, so flushing at 999 caps each line
                    // chunk at 999 keys. For example, 2,500 plain rows become chunks of 999, 999
                    // and 502. This test runs before the row's own checks, so a row that is
                    // skipped below can still trigger a flush.
                    if (docLineClauseCount >= 999) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = "";
                    }
                    
                    // Same entry test as the writing pass, so every row that can get a file has
                    // its keys fetched.
                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {
                        
                        // Always true in this loop, because grouping put only INVN rows into this
                        // list; the test mirrors the one in the second pass.
                        if ("INVN".equals(taxdtl.getSrcCode())) {
                            // Character.equals compares char values, so only an uppercase 'Y'
                            // counts as cancelled. A flag of 'y', 'N' or null takes the plain
                            // branch and adds one key to each list.
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                // A cancelled row adds both its own key and the cancelling
                                // document's key to the header list, which is why the count rises
                                // by two. It adds nothing to the line list, because the
                                // cancellation file needs only header dates and times.
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey + "," + cancelSrcRecKey) : (srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey);
                                docMasClauseCount += 2;
                            } else {
                                // A plain row adds its key to both lists: one for the header and
                                // tax rows, and one for the lines.
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey) : (srcDocIdMasClause + "," + srcRecKey);
                                docMasClauseCount += 1;
                                // For example, plain rows with source keys 11, 12 and 13 build
                                // "11,12,13" in both lists, each with a count of 3. A cancelled
                                // row with keys 14 and 15 then makes the header text
                                // "11,12,13,14,15" with a count of 5 and leaves the line text
                                // unchanged.
                                srcDocIdLineClause = srcDocIdLineClause == null || srcDocIdLineClause.length() == 0 ? (srcRecKey) : (srcDocIdLineClause + "," + srcRecKey);
                                docLineClauseCount += 1;
                            }
                            
                            
                        }
                        
                    }
                    
                }
                
                // Adds the last, partly filled chunk. A group whose rows all failed the entry test
                // leaves both lists empty, and no query runs.
                if (docMasClauseCount > 0) {
                    docMasClauseList.add(srcDocIdMasClause);
                    docMasClauseCount = 0;
                    srcDocIdMasClause = "";
                }
                
                // A group whose rows were all cancelled ends with an empty line list and so runs
                // no INVLINE query. Its CancelInvoice files need only the headers fetched through
                // the other list.
                if (docLineClauseCount > 0) {
                    docLineClauseList.add(srcDocIdLineClause);
                    docLineClauseCount = 0;
                    srcDocIdLineClause = "";
                }
                
                // Filled across all chunks. Every row of the second pass scans these lists from
                // the start. For example, 2,000 rows with 2,000 headers already mean about two
                // million key comparisons in the header search alone.
                List<Invmas> invmasAll = new ArrayList<>();
                List<Invline> invlineAll = new ArrayList<>();
                List<Invtax> invtaxAll = new ArrayList<>();
                
                if (!docMasClauseList.isEmpty()) {
                    
                    // Two queries run per chunk: headers by REC_KEY and tax rows by MAS_REC_KEY,
                    // both with the same key list. Tax rows of cancelling documents are therefore
                    // fetched as well.
                    for (String docClause : docMasClauseList) {
                        List<Invmas> invmases = new ArrayList<>();
                        // The key list is spliced into the SQL text, so it must hold only key
                        // texts joined by commas. Results are appended to invmasAll chunk by
                        // chunk, each chunk in REC_KEY order.
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Invmas.class);
                        if (entities != null && !entities.isEmpty()) {
                            for (Object entity : entities) {
                                invmases.add((Invmas) entity);
                            }
                        }
                        entities.clear();
                        
                        if (invmases != null && !invmases.isEmpty()) {
                            // Headers from several chunks are appended one chunk after another, so
                            // invmasAll is in key order only within each chunk. The second pass
                            // does not depend on the overall order, because it matches by key.
                            invmasAll.addAll(invmases);
                        }
                        
                        List<Invtax> invtaxs = new ArrayList<>();
                        // Tax rows are ordered by their own REC_KEY, so the first INVTAX row the
                        // second pass finds for a document is the one with the lowest key. That
                        // row alone supplies the buyer-name fallback.
                        entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Invtax.class);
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
                    
                    // Lines are fetched only for plain rows. Ordering by MAS_REC_KEY and then
                    // LINE_NO keeps each document's lines in line order, which is the order the
                    // items are written in.
                    for (String docClause : docLineClauseList) {
                        List<Invline> invlines = new ArrayList<>();
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM INVLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Invline.class);
                        if (entities != null && !entities.isEmpty()) {
                            for (Object entity : entities) {
                                invlines.add((Invline) entity);
                            }
                        }
                        
                        entities.clear();
                        entities.clear();
                        
                        if (invlines != null && !invlines.isEmpty()) {
                            // Each key sits in exactly one line chunk, so all lines of one
                            // document arrive together. Appending chunk after chunk keeps every
                            // document's lines together and in LINE_NO order.
                            invlineAll.addAll(invlines);
                        }
                    }
                    
                }
                // Second pass over the same rows, now with all headers, lines and tax rows held in
                // memory.
                for (Taxdtl taxdtl : b2bIinvTaxdtls) {
                    // New formatters are made for each row: an eight-digit year-month-day text and
                    // a 24-hour time such as "14:05:09".
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    // Both formats use the JVM's default time zone and locale. The same timestamp
                    // can therefore give a different date or time text on a machine set to another
                    // zone, and a sale near midnight can move to the neighbouring day.
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    
                    BigDecimal recKey;
                    String taxInvNo;
                    Character cancelFlg;
                    String srcCode;
                    String docId;
                    String cancelDocId;
                    Date refDate;
                    Date cancelDocDate;
                    String returnId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcCode = taxdtl.getSrcCode();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        // Selects the cancel reason that the CancelInvoice branch writes through
                        // getReturnName; an empty id falls back to a default reason there.
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue;
                    }
                    
                    // Grouping already required a non-empty tax invoice number, so in practice
                    // only a null recKey stops a row here. Such a row is skipped with no log
                    // entry, and as in the first pass it had no keys queued.
                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {
                        
                        // The output name is built from the chosen folder, the platform separator,
                        // a prefix, "-", the tax invoice number and ".XML". A cancelled row
                        // numbered X1 gives A0501_3.1-XML-X1.XML, and any other row gives
                        // A0401-3.1-XML-X1.XML. FileOutputStream replaces an existing file, so two
                        // rows of the same kind and number leave only the later file.
                        String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "A0401-3.1-XML") + "-" + taxInvNo + ".XML";
                        
                        if ("INVN".equals(srcCode)) {
                            
                            // An empty header list means that every INVMAS query of the group
                            // returned nothing, so every row is skipped here, cancelled or not. A
                            // non-empty list does not mean this row's header was found; that is
                            // checked further on.
                            if (invmasAll.isEmpty()) {
                                continue;
                            }
                            
                            // A cancelled row produces a CancelInvoice file built from header
                            // dates only. A plain row produces an Invoice file with items and
                            // totals.
                            if (YES.equals(cancelFlg)) {
                                
                                Invmas invmasSale = null;
                                Invmas invmasReturn = null;
                                
                                // Scans until both the sale and the cancelling header are found,
                                // as the DNN, DRNN, CRNN and RNCN scans do.
                                for (Invmas invmas : invmasAll) {
                                    // Keys are matched by text, so getRecKey() + "" must equal
                                    // srcRecKey exactly. For example, keys holding 100 and 100.0
                                    // give different texts and do not match, even though the
                                    // numbers are equal.
                                    if (srcRecKey.equals(invmas.getRecKey() + "")) {
                                        invmasSale = invmas;
                                    } else if (cancelSrcRecKey == null || cancelSrcRecKey.isEmpty()) {
                                        invmasReturn = null;
                                    } else {
                                        if (cancelSrcRecKey != null && cancelSrcRecKey.equals(invmas.getRecKey() + "")) {
                                            invmasReturn = invmas;
                                        }
                                    }
                                    if (invmasSale != null && invmasReturn != null) {
                                        break;
                                    }
                                    
                                }
                                
                                // The seller id is the org's tax registration number, or "" when
                                // there is no EP_ORG row.
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                try {
                                    // The default factory is not namespace aware, so createElement
                                    // makes elements with no namespace.
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    // A fresh empty DOM document per file, so nothing built for
                                    // one row can leak into the next row's file.
                                    Document document = builder.newDocument();
                                    
                                    //root element
                                    Element rootElement = document.createElement("CancelInvoice");
                                    // The namespace and schema location are set as plain
                                    // attributes. They appear in the written text exactly as
                                    // given, which is how the root carries the A0501 namespace.
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    
                                    document.appendChild(rootElement);
                                    
                                    //elements
                                    Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                                    // The cancelled number is the row's own tax invoice number.
                                    cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    rootElement.appendChild(cancelInvoiceNumberElement);
                                    
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    // A null refDate writes an empty InvoiceDate element rather
                                    // than leaving the element out.
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate)) + ""));
                                    // InvoiceDate comes from the TAXDTL row's refDate, not from a
                                    // header. It is written even when neither the sale nor the
                                    // cancelling header was fetched, and only a null refDate
                                    // leaves it empty.
                                    rootElement.appendChild(invoiceDateElement);
                                    
                                    Element buyerIdElement = document.createElement("BuyerId");
                                    // A blank or null tax reference is written as ten zeros.
                                    // Otherwise the reference is written as it is, untrimmed.
                                    buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    rootElement.appendChild(buyerIdElement);
                                    
                                    Element sellerIdElement = document.createElement("SellerId");
                                    // taxRegNo is already "" when there is no EP_ORG row. This
                                    // second test also turns a null registration number on an
                                    // existing row into an empty SellerId, so createTextNode never
                                    // receives null here.
                                    sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    rootElement.appendChild(sellerIdElement);
                                    
                                    Element cancelDateElement = document.createElement("CancelDate");
                                    // CancelDate takes the row's cancelling document date first,
                                    // then the cancelling header's doc date, then the sale
                                    // header's doc date.
                                    cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (invmasReturn == null ? (yyyyMMddSimpleDateFormat.format(invmasSale.getDocDate()) + "") : (yyyyMMddSimpleDateFormat.format(invmasReturn.getDocDate()) + "")) : (yyyyMMddSimpleDateFormat.format(cancelDocDate) + "")));
                                    rootElement.appendChild(cancelDateElement);
                                    
                                    Element cancelTimeElement = document.createElement("CancelTime");
                                    // CancelTime takes the cancelling header's create time first,
                                    // then the sale header's, then the current time at export.
                                    cancelTimeElement.appendChild(document.createTextNode(invmasReturn == null ? (hhmmssSimpleDateFormat.format(invmasSale == null ? new Date() : invmasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(invmasReturn.getCreateDate()) + "")));
                                    rootElement.appendChild(cancelTimeElement);
                                    
                                    // For example, a row whose returnId is "R1" writes that return
                                    // record's name, and a row with an unknown id writes "". A row
                                    // with no id writes the name of the earliest created return
                                    // record, or "" when the table is empty.
                                    Element cancelReasonElement = document.createElement("CancelReason");
                                    // The + "" turns a null result into the text "null".
                                    cancelReasonElement.appendChild(document.createTextNode(this.getReturnName(true, returnId) + ""));
                                    rootElement.appendChild(cancelReasonElement);
                                    
                                    // Appended with no text, so it is written as an empty element.
                                    Element returnTaxDocumentNumberElement = document.createElement("ReturnTaxDocumentNumber");
                                    rootElement.appendChild(returnTaxDocumentNumberElement);
                                    
                                    Element remarkElement = document.createElement("Remark");
                                    remarkElement.appendChild(document.createTextNode(""));
                                    rootElement.appendChild(remarkElement);
                                    
                                    DOMSource source = new DOMSource(document);
                                    // Creates or truncates the target file before anything is
                                    // written to it.
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        // A UTF-8 writer, so non-ASCII names and addresses come
                                        // through unchanged.
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        // StreamResult wraps the UTF-8 writer, so the characters
                                        // the transformer produces are encoded by that writer, not
                                        // by the transformer itself.
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                    
                                        // A new factory and transformer per file. With no
                                        // stylesheet, newTransformer gives an identity transform.
                                        // It copies the DOM unchanged with default output
                                        // settings, so the file is written without indentation.
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        // If transform throws, the two closes below are skipped,
                                        // the finally still closes the file stream, and the outer
                                        // catch logs the error. The file was already created, so
                                        // it may then be left empty or partly written.
                                        transformer.transform(source, result);
                                        // Closing the writer flushes the buffered text into the file.
                                        // The stream close after it adds nothing to the content.
                                        outputStreamWriter.close();
                                        fileOutputStream.close();
                                    } finally {
                                        // On the normal path both closes above have already run,
                                        // and closing a closed FileOutputStream again does
                                        // nothing. closeIO matters only when the writer setup or
                                        // transform threw. It never throws itself, so it cannot
                                        // hide the original error.
                                        closeIO(fileOutputStream);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                    // Any failure while building or writing skips this row's file
                                    // only. The loop moves on to the next row.
                                    continue;
                                }
                                
                            } else {
                                
                                // A plain row needs its own tax id in TAX35_SET.
                                // HashSet.contains(null) is false unless null was added, so a row
                                // with no tax id is skipped.
                                if (!TAX35_SET.contains(taxdtl.getTaxId())) {
                                    continue;
                                }
                                
                                // Declared inside the row loop, so a header, line list or tax row
                                // found for one row cannot leak into the next row.
                                Invmas invmas = null;
                                List<Invline> invlines = new ArrayList<>();
                                Invtax invtax = null;
                                
                                // The header, the lines and the first tax row are matched by
                                // comparing key texts, the same form used in the IN lists.
                                for (Invmas currInvmas : invmasAll) {
                                    // The first header whose key text matches wins, and the break
                                    // ends the scan there. The lines and the tax row are then
                                    // matched against the same srcRecKey text.
                                    if (srcRecKey.equals(currInvmas.getRecKey() + "")) {
                                        invmas = currInvmas;
                                        break;
                                    }
                                }
                                
                                // Each source key sits in exactly one line chunk, so all lines of
                                // a document arrive together. This full scan therefore collects
                                // them already in LINE_NO order, without any sorting.
                                for (Invline currInvline : invlineAll) {
                                    if (srcRecKey.equals(currInvline.getMasRecKey() + "")) {
                                        invlines.add(currInvline);
                                    }
                                }
                                
                                // Only the first tax row of the document is used, and only as the
                                // fallback for the buyer name.
                                for (Invtax currInvtax : invtaxAll) {
                                    if (srcRecKey.equals(currInvtax.getMasRecKey() + "")) {
                                        invtax = currInvtax;
                                        break;
                                    }
                                }
                                
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                
                                // A row with no header or no lines gets no file.
                                if (invmas == null || invlines.isEmpty()) {
                                    continue;
                                }
                                
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    
                                    //root element
                                    Element rootElement = document.createElement("Invoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0401:3.1 A0401.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0401:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    
                                    document.appendChild(rootElement);
                                    
                                    // Main collects the header data in this order: number, date,
                                    // time, seller, buyer, check number, remarks, customs mark,
                                    // category, relate number and the three fixed type fields.
                                    Element mainElement = document.createElement("Main");
                                    rootElement.appendChild(mainElement);
                                    
                                    Element invoiceNumberElement = document.createElement("InvoiceNumber");
                                    // InvoiceNumber is the TAXDTL row's tax invoice number, the
                                    // same text used as the file name's suffix, so the file name
                                    // and its content always agree.
                                    invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    mainElement.appendChild(invoiceNumberElement);
                                    
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate)) + ""));
                                    mainElement.appendChild(invoiceDateElement);
                                    
                                    Element invoiceTimeElement = document.createElement("InvoiceTime");
                                    // InvoiceTime comes from the header's create time, while
                                    // InvoiceDate comes from the row's refDate. The two can
                                    // therefore come from different records.
                                    invoiceTimeElement.appendChild(document.createTextNode(invmas.getCreateDate() == null ? "" : (hhmmssSimpleDateFormat.format(invmas.getCreateDate()) + "")));
                                    mainElement.appendChild(invoiceTimeElement);
                                    
                                    Element sellerElement = document.createElement("Seller");
                                    mainElement.appendChild(sellerElement);
                                    
                                    Element identifierElement = document.createElement("Identifier");
                                    identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    sellerElement.appendChild(identifierElement);
                                    
                                    Element nameElement = document.createElement("Name");
                                    // The seller fields read epOrg directly. With no EP_ORG row
                                    // this throws, the catch logs it, and the row gets no file.
                                    nameElement.appendChild(document.createTextNode(this.epOrg.getName() == null ? "" : this.epOrg.getName()));
                                    sellerElement.appendChild(nameElement);
                                    
                                    Element addressElement = document.createElement("Address");
                                    addressElement.appendChild(document.createTextNode(this.epOrg.getAddress1() == null ? "" : this.epOrg.getAddress1()));
                                    sellerElement.appendChild(addressElement);
                                    
                                    Element personInChargeElement = document.createElement("PersonInCharge");
                                    // PersonInCharge, CustomerNumber and RoleRemark are written
                                    // empty for the seller in every Invoice file. Only the
                                    // seller's identifier, name, address, phone, fax and email
                                    // carry data.
                                    personInChargeElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(personInChargeElement);
                                    
                                    Element telephoneNumberElement = document.createElement("TelephoneNumber");
                                    // Phone numbers longer than 26 characters are cut to their
                                    // first 26. The other seller fields are written uncut.
                                    telephoneNumberElement.appendChild(document.createTextNode(this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 26 ? this.epOrg.getPhone().substring(0, 26) : this.epOrg.getPhone())));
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
                                    // Same fallback as in the cancellation files: a blank or null
                                    // reference gives 0000000000 as the buyer's Identifier. The
                                    // Name just below then switches to the fixed placeholder
                                    // instead of the header's address name.
                                    bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    buyerElement.appendChild(bIdentifierElement);
                                    
                                    Element bNameElement = document.createElement("Name");
                                    // With no buyer tax reference, a fixed placeholder name is
                                    // written instead of any customer name.
                                    if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                        bNameElement.appendChild(document.createTextNode("\u5ba2\u6237"));
                                    } else {
                                        // Otherwise the buyer name is the header's address name,
                                        // else the account name from the first tax row, else "".
                                        bNameElement.appendChild(document.createTextNode(invmas.getAddrName() == null || invmas.getAddrName().length() == 0 ? (invtax == null || invtax.getAccName() == null ? "" : invtax.getAccName()) : invmas.getAddrName()));
                                    }
                                    buyerElement.appendChild(bNameElement);
                                    
                                    Element bAddressElement = document.createElement("Address");
                                    // The buyer address comes from the invoice header's first
                                    // address line, or "" when that is null. The Allowance files
                                    // always leave the buyer address empty.
                                    bAddressElement.appendChild(document.createTextNode(invmas.getAddress1() == null ? "" : invmas.getAddress1()));
                                    buyerElement.appendChild(bAddressElement);
                                    
                                    Element bPersonInChargeElement = document.createElement("PersonInCharge");
                                    // The buyer's person, phone and fax are always empty. Only the
                                    // buyer's identifier, name, address and email carry data.
                                    bPersonInChargeElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bPersonInChargeElement);
                                    
                                    Element bTelephoneNumberElement = document.createElement("TelephoneNumber");
                                    bTelephoneNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bTelephoneNumberElement);
                                    
                                    Element bFacsimileNumberElement = document.createElement("FacsimileNumber");
                                    bFacsimileNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bFacsimileNumberElement);
                                    
                                    Element bEmailAddressElement = document.createElement("EmailAddress");
                                    // Buyer email comes from the invoice header, not from any
                                    // customer record, and it is written uncut.
                                    bEmailAddressElement.appendChild(document.createTextNode(invmas.getEmailAddr() == null ? "" : invmas.getEmailAddr()));
                                    buyerElement.appendChild(bEmailAddressElement);
                                    
                                    Element bCustomerNumberElement = document.createElement("CustomerNumber");
                                    bCustomerNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bCustomerNumberElement);
                                    
                                    Element bRoleRemarkElement = document.createElement("RoleRemark");
                                    bRoleRemarkElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bRoleRemarkElement);
                                    
                                    Element checkNumberElement = document.createElement("CheckNumber");
                                    // CheckNumber, and Category and RelateNumber further down, are
                                    // always written empty in Main.
                                    checkNumberElement.appendChild(document.createTextNode(""));
                                    mainElement.appendChild(checkNumberElement);
                                    
                                    Element buyerRemarkElement = document.createElement("BuyerRemark");
                                    // BuyerRemark is always the text "1", whatever the buyer.
                                    // MainRemark below carries the header's customer reference, or
                                    // "" when that is null.
                                    buyerRemarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(buyerRemarkElement);
                                    
                                    Element mainRemarkElement = document.createElement("MainRemark");
                                    mainRemarkElement.appendChild(document.createTextNode(invmas.getCustRef() == null ? "" : invmas.getCustRef()));
                                    mainElement.appendChild(mainRemarkElement);
                                    
                                    // CustomsClearanceMark is "2" only when the row's tax id has
                                    // an EP_TAX row in the session org whose custom flag is 'Y'. A
                                    // blank tax id, no matching row, or any other flag, including
                                    // 'y' or null, gives "1".
                                    if (taxdtl.getTaxId() != null && taxdtl.getTaxId().trim().length() != 0) {
                                        // This lookup runs once per Invoice file and is not cached
                                        // the way getTaxCat's is. A group of 500 files with the
                                        // same tax id therefore makes 500 identical EP_TAX
                                        // queries. Only the first returned row is read.
                                        List<Object> epTaxes = LocalPersistence.getResultList(EpTax.class, "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?", new Object[]{taxdtl.getTaxId(), applicationHome.getOrgId()});
                                        if (epTaxes == null || epTaxes.isEmpty()) {
                                            Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                            customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                            mainElement.appendChild(customsClearanceMarkElement);
                                        } else {
                                            Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                            customsClearanceMarkElement.appendChild(document.createTextNode(YES.equals(((EpTax) (epTaxes.get(0))).getCustomFlg()) ? "2" : "1"));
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
                                    
                                    Element invoiceTypeElement = document.createElement("InvoiceType");
                                    // InvoiceType "07", GroupMark "*" and DonateMark "0" are fixed
                                    // texts, written the same way in every Invoice file of the
                                    // INVN, DNN and DRNN groups.
                                    invoiceTypeElement.appendChild(document.createTextNode("07"));
                                    mainElement.appendChild(invoiceTypeElement);
                                    
                                    Element groupMarkElement = document.createElement("GroupMark");
                                    groupMarkElement.appendChild(document.createTextNode("*"));
                                    mainElement.appendChild(groupMarkElement);
                                    
                                    Element donateMarkElement = document.createElement("DonateMark");
                                    donateMarkElement.appendChild(document.createTextNode("0"));
                                    mainElement.appendChild(donateMarkElement);
                                    
                                    // Details and Amount are siblings of Main under the root, and
                                    // they are written in this order.
                                    Element detailElement = document.createElement("Details");
                                    rootElement.appendChild(detailElement);
                                    
                                    // Declared outside the loop but overwritten for every kept
                                    // line before use, so no text carries over from one item to
                                    // the next.
                                    String lineDesc = "";
                                    String lineRemark = "";
                                    
                                    // A line's effective tax id is its own, or the header's when
                                    // its own is null or empty. Lines whose effective id is not in
                                    // TAX35_SET are left out of the items.
                                    for (Invline invline : invlines) {
                                        
                                        if (!TAX35_SET.contains(invline.getTaxId() == null || "".equals(invline.getTaxId()) ? invmas.getTaxId() : invline.getTaxId())) {
                                            continue;
                                        }
                                        
                                        // Each kept line gets its own ProductItem, appended to
                                        // Details in the order the lines were fetched. A document
                                        // whose lines are all filtered out still gets a file, with
                                        // an empty Details element.
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        
                                        Element descriptionElement = document.createElement("Description");
                                        // The description is the reference stock id when it is
                                        // non-blank, else the stock id, followed by "/" and the
                                        // name, for example "A1/Widget".
                                        if (invline.getRefStkId() == null || "".equals(invline.getRefStkId().trim())) {
                                            // Both parts are joined with +, so a null stock id or
                                            // name becomes the text null. For example, a line with
                                            // stock id A1 and no name gives "A1/null".
                                            lineDesc = invline.getStkId() + "/" + invline.getName();
                                        } else {
                                            lineDesc = invline.getRefStkId() + "/" + invline.getName();
                                        }
                                        
                                        // Descriptions are cut to their first 256 characters.
                                        if (lineDesc.length() > 256) {
                                            lineDesc = lineDesc.substring(0, 256);
                                        }
                                        descriptionElement.appendChild(document.createTextNode(lineDesc));
                                        productItemElement.appendChild(descriptionElement);
                                        
                                        Element quantityElement = document.createElement("Quantity");
                                        // Grouping commas are removed, so "1,234.500" becomes
                                        // "1234.500". The decimals depend on the shared quantity
                                        // format.
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(invline.getStkQty()).replaceAll(",", "") + ""));
                                        productItemElement.appendChild(quantityElement);
                                        
                                        Element unitElement = document.createElement("Unit");
                                        // Unit is the line's unit of measure id, or "" when that
                                        // is null, and it is written uncut.
                                        unitElement.appendChild(document.createTextNode(invline.getUomId() == null ? "" : invline.getUomId()));
                                        productItemElement.appendChild(unitElement);
                                        
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        // Three decimals, rounded half up: 12.3456 becomes 12.346,
                                        // and 5 becomes 5.000.
                                        unitPriceElement.appendChild(document.createTextNode(invline.getNetPrice() == null ? "" : (invline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(unitPriceElement);
                                        
                                        Element amountElement = document.createElement("Amount");
                                        // Whole units, rounded half up: 1234.5 becomes 1235, and
                                        // 1234.49 becomes 1234.
                                        amountElement.appendChild(document.createTextNode(invline.getLineTotal() == null ? "" : (invline.getLineTotal().setScale(0, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(amountElement);
                                        
                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        // intValue drops any fraction of the line number.
                                        sequenceNumberElement.appendChild(document.createTextNode(invline.getLineNo() == null ? "" : (invline.getLineNo().intValue() + "")));
                                        productItemElement.appendChild(sequenceNumberElement);
                                        
                                        Element remarkElement = document.createElement("Remark");
                                        // Remarks longer than 40 characters keep their first 40,
                                        // and a null remark becomes "".
                                        if (invline.getRemark() == null || invline.getRemark().length() <= 40) {
                                            // For example, a 45-character remark keeps its first
                                            // 40 characters, a remark of exactly 40 characters is
                                            // kept whole, and an empty remark stays empty.
                                            lineRemark = invline.getRemark() == null ? "" : invline.getRemark();
                                        } else {
                                            lineRemark = invline.getRemark().substring(0, 40);
                                        }
                                        remarkElement.appendChild(document.createTextNode(lineRemark));
                                        productItemElement.appendChild(remarkElement);
                                        
                                        Element rnElement = document.createElement("RelateNumber");
                                        // RelateNumber is written empty for every item.
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);
                                        
                                    }
                                    
                                    // Totals start at zero, so a document whose lines are all
                                    // filtered out still reports amounts of 0.
                                    BigDecimal salesAmount = ZERO;
                                    BigDecimal taxAmount = ZERO;
                                    BigDecimal totalAmount = ZERO;
                                    BigDecimal discountAmount = ZERO;
                                    BigDecimal originalCurrencyAmount = ZERO;
                                    
                                    // These totals add exact line values and are rounded only when
                                    // written, so they can differ from the sum of the rounded item
                                    // Amounts. Allowance files round each line before adding, so
                                    // their totals always match their items.
                                    for (Invline line : invlines) {
                                        
                                        // Same filter as the item loop, so the totals cover
                                        // exactly the listed items.
                                        if (!TAX35_SET.contains(line.getTaxId() == null || "".equals(line.getTaxId()) ? invmas.getTaxId() : line.getTaxId())) {
                                            continue;
                                        }
                                        
                                        // A document in a foreign currency sums its home-currency
                                        // net and tax, and a home-currency one sums its own
                                        // figures. Either way TotalAmount is net plus tax: for
                                        // example, net 100 and tax 5 give 105.
                                        if (!this.homeCurrId.equals(invmas.getCurrId())) {
                                            // The home amounts must be non-null. BigDecimal.add
                                            // with null throws NullPointerException, which the
                                            // per-row catch logs, and this row then gets no file.
                                            salesAmount = salesAmount.add(line.getHomeLineTotalNet());
                                            taxAmount = taxAmount.add(line.getHomeLineTax());
                                            totalAmount = totalAmount.add(line.getHomeLineTotalNet().add(line.getHomeLineTax()));
                                            discountAmount = discountAmount.add(line.getLineTotal().subtract(line.getLineTotalNet().add(line.getLineTax()))).multiply(invmas.getCurrRate()).setScale(0, RoundingMode.HALF_UP);
                                            // The original-currency figure is net plus tax in the
                                            // document's currency. It is written only for foreign
                                            // documents.
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        } else {
                                            // A home-currency document sums its own net and tax,
                                            // and its home-currency fields play no part. For
                                            // example, lines of 100 net with 5 tax and 50 net with
                                            // 2.5 tax give sales 150, tax 7.5 and total 157.5.
                                            salesAmount = salesAmount.add(line.getLineTotalNet());
                                            taxAmount = taxAmount.add(line.getLineTax());
                                            totalAmount = totalAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                            discountAmount = discountAmount.add((line.getLineTotal().subtract((line.getLineTotalNet().add(line.getLineTax())))));
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        }
                                        
                                    }
                                    
                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);
                                    
                                    Element salesAmountElement = document.createElement("SalesAmount");
                                    // The sum is rounded half up to whole units, like each item's
                                    // Amount above. A sum of 1234.9 is written as 1235. TaxAmount
                                    // and TotalAmount below are rounded the same way.
                                    salesAmountElement.appendChild(document.createTextNode(salesAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(salesAmountElement);
                                    
                                    Element taxTypeElement = document.createElement("TaxType");
                                    // getTaxCat is called with the row's tax id, and + "" writes
                                    // "null" if it returns null.
                                    taxTypeElement.appendChild(document.createTextNode(this.getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                    // For example, a tax id whose EP_TAX category is '1' writes
                                    // "1". One whose category is '4' or null writes "2" through
                                    // getTaxCat's fallback, and later rows with the same id read
                                    // the cached value.
                                    amountElement.appendChild(taxTypeElement);
                                    
                                    Element taxRateElement = document.createElement("TaxRate");
                                    // The header rate is held as a percentage and written as a
                                    // fraction with two decimals, rounded half up: 5 becomes 0.05,
                                    // and 17.5 becomes 0.18.
                                    taxRateElement.appendChild(document.createTextNode((invmas.getTaxRate() == null ? "" : (invmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""))));
                                    amountElement.appendChild(taxRateElement);
                                    
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    // The summed tax is rounded, not each line's. Three lines with
                                    // 0.4 tax each sum to 1.2 and write 1, although each line
                                    // alone would have rounded to 0.
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    // Each total is rounded on its own, so TotalAmount can differ
                                    // by one from the written SalesAmount plus TaxAmount. For
                                    // example, net 10.5 and tax 0.5 write SalesAmount 11,
                                    // TaxAmount 1 and TotalAmount 11.
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                    
                                    // OriginalCurrencyAmount, ExchangeRate and Currency are
                                    // written only when the header currency differs from the home
                                    // currency. This includes a header whose currency is null.
                                    if (!this.homeCurrId.equals(invmas.getCurrId())) {
                                        Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                                        // Written unscaled, with whatever decimals the sum
                                        // carries.
                                        originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                                        amountElement.appendChild(originalCurrencyAmountElement);

                                        Element exchangeRateElement = document.createElement("ExchangeRate");
                                        // ExchangeRate is the header rate's BigDecimal text as
                                        // stored, with no rescaling. A rate kept as 31.50 writes
                                        // "31.50", and a null rate writes an empty element.
                                        exchangeRateElement.appendChild(document.createTextNode((invmas.getCurrRate() == null ? "" : (invmas.getCurrRate() + ""))));
                                        amountElement.appendChild(exchangeRateElement);

                                        Element currencyElement = document.createElement("Currency");
                                        // Inside this branch the currencies always differ, so the
                                        // document's currency id is written.
                                        currencyElement.appendChild(document.createTextNode(this.homeCurrId.equals(invmas.getCurrId()) ? "" : (invmas.getCurrId() + "")));
                                        amountElement.appendChild(currencyElement);
                                    }
                                    
                                    //output to file
                                    DOMSource source = new DOMSource(document);
                                    // The file is opened only after the whole document has been
                                    // built. A failure while building therefore leaves an existing
                                    // file of the same name untouched, while a failure from here
                                    // on may leave it truncated.
                                    FileOutputStream fileOutputStream = new FileOutputStream(xmlFilePath);
                                    try {
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        StreamResult result = new StreamResult(outputStreamWriter);
                                    
                                        TransformerFactory tFactory = TransformerFactory.newInstance();
                                        Transformer transformer = tFactory.newTransformer();
                                        transformer.transform(source, result);
                                        // Closing the writer first flushes its buffer into the
                                        // file. The stream close and closeIO after it then find
                                        // the stream already closed.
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
                                    // There is no continue here, unlike in the cancellation
                                    // branch. None is needed, because nothing follows this try in
                                    // the loop body.
                                    LOG.error("error exporting", ex);
                                }
                            }
                        }
                        
                    }
                }
                
            }
            
            // DNN group. It makes the same two passes as INVN, against DOMAS, DOLINE and DOTAX.
            // Rows reached this list only while dnBypassinv was "Y".
            if (!b2bDnTaxdtls.isEmpty()) {
                // Fresh chunk state for the delivery group. The INVN group's strings, counters and
                // lists were local to its own block, so nothing carries over between groups.
                String srcDocIdMasClause = "";
                String srcDocIdLineClause = "";
                List<String> docMasClauseList = new ArrayList<>();
                List<String> docLineClauseList = new ArrayList<>();
                int docMasClauseCount = 0;
                int docLineClauseCount = 0;
                // First pass over the delivery rows. Like the INVN pass, it only gathers keys and
                // writes nothing.
                for (Taxdtl taxdtl : b2bDnTaxdtls) {
                    BigDecimal recKey;
                    String taxInvNo;
                    Character cancelFlg;
                    String docId;
                    String cancelDocId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        // Turned into text the same way as in the INVN pass, so the DOMAS, DOLINE
                        // and DOTAX rows are later matched against this same form.
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue;
                    }
                    
                    // Same chunk limits as the INVN group: headers flush at 998 keys and lines at
                    // 999. Both are checked before the row is added, so a cancelled row's two keys
                    // never push a chunk past 999.
                    if (docMasClauseCount >= 998) {
                        // For example, 500 cancelled rows add 1,000 keys. After 499 rows the count
                        // is 998, so the 500th row flushes a chunk of 998 keys and starts the last
                        // chunk, which ends with 2.
                        docMasClauseList.add(srcDocIdMasClause);
                        docMasClauseCount = 0;
                        srcDocIdMasClause = "";
                    }
                    
                    // Cancelled rows add no line keys. They leave this count where it is and never
                    // cause a line flush by themselves.
                    if (docLineClauseCount >= 999) {
                        docLineClauseList.add(srcDocIdLineClause);
                        docLineClauseCount = 0;
                        srcDocIdLineClause = "";
                    }
                    
                    // Grouping already required a tax invoice number, so only a null recKey fails
                    // this test here. Such a row adds no keys, though it may already have flushed
                    // a full chunk above.
                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {
                        
                        if ("DNN".equals(taxdtl.getSrcCode())) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                // A cancelled row adds its own and its cancelling key to the
                                // header list only.
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey + "," + cancelSrcRecKey) : (srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey);
                                docMasClauseCount += 2;
                            } else {
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey) : (srcDocIdMasClause + "," + srcRecKey);
                                docMasClauseCount += 1;
                                srcDocIdLineClause = srcDocIdLineClause == null || srcDocIdLineClause.length() == 0 ? (srcRecKey) : (srcDocIdLineClause + "," + srcRecKey);
                                docLineClauseCount += 1;
                            }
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
                
                // Delivery headers, lines and tax rows for the whole group, gathered chunk by
                // chunk and then searched by the second pass.
                List<Domas> domasAll = new ArrayList<>();
                List<Doline> dolineAll = new ArrayList<>();
                List<Dotax> dotaxAll = new ArrayList<>();
                
                // Headers and tax rows share each chunk's key list, while lines use the separate
                // plain-row list.
                if (!docMasClauseList.isEmpty()) {
                    
                    for (String docClause : docMasClauseList) {
                        List<Domas> domases = new ArrayList<>();
                        // Delivery headers are fetched by their own REC_KEY, in key order within
                        // each chunk. A key with no DOMAS row returns nothing, and the row it
                        // belongs to is skipped later.
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Domas.class);
                        if (entities != null && !entities.isEmpty()) {
                            for (Object entity : entities) {
                                domases.add((Domas) entity);
                            }
                        }
                        entities.clear();
                        
                        if (domases != null && !domases.isEmpty()) {
                            domasAll.addAll(domases);
                        }
                        
                        List<Dotax> dotaxs = new ArrayList<>();
                        // Of these tax rows the second pass reads only the first one per delivery,
                        // and only as the buyer-name fallback when the delivery header has no
                        // address name.
                        entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOTAX WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Dotax.class);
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
                        List<Doline> dolines = new ArrayList<>();
                        // Lines are sorted by header and then by line number, which is the order
                        // the items are written in.
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DOLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Doline.class);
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
                // Second pass. It skips the same rows as the first pass, so every row handled here
                // had its keys fetched.
                for (Taxdtl taxdtl : b2bDnTaxdtls) {
                    // A fresh pair of formatters per row. SimpleDateFormat keeps mutable state,
                    // and new instances keep each row's formatting independent of the rows before
                    // it.
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    
                    BigDecimal recKey;
                    String taxInvNo;
                    Character cancelFlg;
                    String srcCode;
                    String docId;
                    String cancelDocId;
                    Date refDate;
                    Date cancelDocDate;
                    String returnId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcCode = taxdtl.getSrcCode();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        // Used only by the cancellation branch, where it selects the reason passed
                        // through getReturnName.
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue;
                    }
                    
                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {
                        
                        // Same file naming as INVN: a cancelled row gets an A0501 name, and any
                        // other row an A0401 name.
                        String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "A0401-3.1-XML") + "-" + taxInvNo + ".XML";
                        
                        if ("DNN".equals(srcCode)) {
                            
                            // Tested for each row but constant for the group. If no DOMAS row came
                            // back from any chunk, no delivery file of either kind is written, and
                            // each row is skipped without a log entry.
                            if (domasAll.isEmpty()) {
                                continue;
                            }
                            
                            // Cancelled delivery rows write a CancelInvoice file without any
                            // tax-id check; the TAX35_SET test below applies only to plain rows.
                            if (YES.equals(cancelFlg)) {
                                
                                Domas domasSale = null;
                                Domas domasReturn = null;
                                
                                // Scans until both the sale and the cancelling header are found.
                                // Without a cancelling key, domasReturn stays null.
                                for (Domas domas : domasAll) {
                                    // Unlike in the INVN scan, a header that matches neither key
                                    // is simply passed over. Without a cancelling key the loop
                                    // runs to the end with domasReturn still null, and a sale
                                    // found early is kept.
                                    if (srcRecKey.equals(domas.getRecKey() + "")) {
                                        domasSale = domas;
                                    } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(domas.getRecKey() + "")) {
                                        domasReturn = domas;
                                    }
                                    
                                    if (domasSale != null && domasReturn != null) {
                                        break;
                                    }
                                }
                                
                                // Read before the try, so a null epOrg only empties SellerId here.
                                // The cancellation file reads no other seller field, so it is
                                // still written when there is no EP_ORG row.
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    
                                    //root element
                                    Element rootElement = document.createElement("CancelInvoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    
                                    document.appendChild(rootElement);
                                    
                                    //elements
                                    Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                                    // The number written here also names the file, so
                                    // CancelInvoiceNumber always matches the suffix of the A0501
                                    // file name.
                                    cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    rootElement.appendChild(cancelInvoiceNumberElement);
                                    
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate) + "")));
                                    rootElement.appendChild(invoiceDateElement);
                                    
                                    Element buyerIdElement = document.createElement("BuyerId");
                                    buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    rootElement.appendChild(buyerIdElement);
                                    
                                    Element sellerIdElement = document.createElement("SellerId");
                                    sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    rootElement.appendChild(sellerIdElement);
                                    
                                    Element cancelDateElement = document.createElement("CancelDate");
                                    // Same date order as for invoices: the row's cancelling date,
                                    // then the cancelling header's date, then the sale header's
                                    // date.
                                    cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (domasReturn == null ? (yyyyMMddSimpleDateFormat.format(domasSale.getDocDate()) + "") : (yyyyMMddSimpleDateFormat.format(domasReturn.getDocDate()) + "")) : (yyyyMMddSimpleDateFormat.format(cancelDocDate) + "")));
                                    rootElement.appendChild(cancelDateElement);
                                    
                                    Element cancelTimeElement = document.createElement("CancelTime");
                                    // Same time order: the cancelling header's create time, then
                                    // the sale header's, then the current time.
                                    cancelTimeElement.appendChild(document.createTextNode(domasReturn == null ? (hhmmssSimpleDateFormat.format(domasSale == null ? new Date() : domasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(domasReturn.getCreateDate()) + "")));
                                    rootElement.appendChild(cancelTimeElement);
                                    
                                    Element cancelReasonElement = document.createElement("CancelReason");
                                    cancelReasonElement.appendChild(document.createTextNode(this.getReturnName(true, returnId) + ""));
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
                                        fileOutputStream.close();
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                    // This continue only ends the iteration early. No code follows
                                    // the if-else in the loop body, so it skips nothing that would
                                    // otherwise run.
                                    continue;
                                }
                                
                            } else {
                                
                                // Plain DNN rows also need their own tax id in TAX35_SET.
                                if (!TAX35_SET.contains(taxdtl.getTaxId())) {
                                    // A plain delivery row whose tax id is outside TAX35_SET gets
                                    // neither a file nor a log entry, and its fetched header and
                                    // lines are never looked at.
                                    continue;
                                }
                                
                                Domas domas = null;
                                List<Doline> dolines = new ArrayList<>();
                                Dotax dotax = null;
                                
                                // Matched against the delivery headers by key text; the first
                                // match wins and ends the scan.
                                for (Domas currDomas : domasAll) {
                                    if (srcRecKey.equals(currDomas.getRecKey() + "")) {
                                        domas = currDomas;
                                        break;
                                    }
                                }
                                
                                // Collects every DOLINE row of this delivery. If the line query
                                // returned none, the list stays empty and the row is skipped just
                                // below.
                                for (Doline currDoline : dolineAll) {
                                    if (srcRecKey.equals(currDoline.getMasRecKey() + "")) {
                                        dolines.add(currDoline);
                                    }
                                }
                                
                                // Only the first DOTAX row in fetch order is kept. It matters only
                                // when the delivery header has no address name.
                                for (Dotax currDotax : dotaxAll) {
                                    if (srcRecKey.equals(currDotax.getMasRecKey() + "")) {
                                        dotax = currDotax;
                                        break;
                                    }
                                }
                                
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                
                                // A row with no delivery header or no lines gets no file.
                                if (domas == null || dolines.isEmpty()) {
                                    continue;
                                }
                                
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    
                                    //root element
                                    Element rootElement = document.createElement("Invoice");
                                    // Delivery rows use the same Invoice layout and A0401
                                    // namespace as invoice rows; only the tables that supply the
                                    // header, lines and tax row differ.
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0401:3.1 A0401.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0401:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    
                                    document.appendChild(rootElement);
                                    
                                    Element mainElement = document.createElement("Main");
                                    rootElement.appendChild(mainElement);
                                    
                                    Element invoiceNumberElement = document.createElement("InvoiceNumber");
                                    // InvoiceNumber is the TAXDTL row's tax invoice number, not
                                    // the delivery note's own doc id.
                                    invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    mainElement.appendChild(invoiceNumberElement);
                                    
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate)) + ""));
                                    mainElement.appendChild(invoiceDateElement);
                                    
                                    Element invoiceTimeElement = document.createElement("InvoiceTime");
                                    // InvoiceTime is the delivery header's create time as
                                    // HH:mm:ss. A null create time writes an empty element rather
                                    // than leaving the element out.
                                    invoiceTimeElement.appendChild(document.createTextNode(domas.getCreateDate() == null ? "" : (hhmmssSimpleDateFormat.format(domas.getCreateDate()) + "")));
                                    mainElement.appendChild(invoiceTimeElement);
                                    
                                    Element sellerElement = document.createElement("Seller");
                                    mainElement.appendChild(sellerElement);
                                    
                                    Element identifierElement = document.createElement("Identifier");
                                    identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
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
                                    // The seller phone is cut to 26 characters here too.
                                    telephoneNumberElement.appendChild(document.createTextNode(this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 26 ? this.epOrg.getPhone().substring(0, 26) : this.epOrg.getPhone())));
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
                                    bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    buyerElement.appendChild(bIdentifierElement);
                                    
                                    Element bNameElement = document.createElement("Name");
                                    if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                        // A blank buyer reference gives the same fixed placeholder
                                        // name as in the invoice files.
                                        bNameElement.appendChild(document.createTextNode("\u5ba2\u6237"));
                                    } else {
                                        // For example, a delivery with an empty address name and a
                                        // first DOTAX account name of X writes X as the buyer
                                        // name. With both missing it writes "".
                                        bNameElement.appendChild(document.createTextNode(domas.getAddrName() == null || domas.getAddrName().length() == 0 ? (dotax == null || dotax.getAccName() == null ? "" : dotax.getAccName()) : domas.getAddrName()));
                                    }
                                    buyerElement.appendChild(bNameElement);
                                    
                                    Element bAddressElement = document.createElement("Address");
                                    // The buyer address is the delivery header's first address
                                    // line, or "" when that is null.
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
                                    // MainRemark carries the delivery header's customer reference,
                                    // or "" when that is null.
                                    mainRemarkElement.appendChild(document.createTextNode(domas.getCustRef() == null ? "" : domas.getCustRef()));
                                    mainElement.appendChild(mainRemarkElement);
                                    
                                    if (taxdtl.getTaxId() != null && taxdtl.getTaxId().trim().length() != 0) {
                                        // The customs lookup uses the session org, not the row's
                                        // org. It is repeated for every delivery file, even when
                                        // many rows share one tax id.
                                        List<Object> epTaxes = LocalPersistence.getResultList(EpTax.class, "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?", new Object[]{taxdtl.getTaxId(), applicationHome.getOrgId()});
                                        if (epTaxes == null || epTaxes.isEmpty()) {
                                            Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                            customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                            mainElement.appendChild(customsClearanceMarkElement);
                                        } else {
                                            Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                            // Only the first EP_TAX row returned is read. A custom
                                            // flag of 'Y' gives "2", and anything else, null
                                            // included, gives "1".
                                            customsClearanceMarkElement.appendChild(document.createTextNode(YES.equals(((EpTax) (epTaxes.get(0))).getCustomFlg()) ? "2" : "1"));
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
                                    
                                    Element invoiceTypeElement = document.createElement("InvoiceType");
                                    invoiceTypeElement.appendChild(document.createTextNode("07"));
                                    mainElement.appendChild(invoiceTypeElement);
                                    
                                    Element groupMarkElement = document.createElement("GroupMark");
                                    groupMarkElement.appendChild(document.createTextNode("*"));
                                    mainElement.appendChild(groupMarkElement);
                                    
                                    Element donateMarkElement = document.createElement("DonateMark");
                                    donateMarkElement.appendChild(document.createTextNode("0"));
                                    mainElement.appendChild(donateMarkElement);
                                    
                                    Element detailElement = document.createElement("Details");
                                    rootElement.appendChild(detailElement);
                                    
                                    String lineDesc = "";
                                    String lineRemark = "";
                                    
                                    for (Doline doline : dolines) {
                                        
                                        // Lines are filtered by their effective tax id, falling
                                        // back to the header's when the line's own is empty.
                                        if (!TAX35_SET.contains(doline.getTaxId() == null || "".equals(doline.getTaxId()) ? domas.getTaxId() : doline.getTaxId())) {
                                            continue;
                                        }
                                        
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        
                                        Element descriptionElement = document.createElement("Description");
                                        if (doline.getRefStkId() == null || "".equals(doline.getRefStkId().trim())) {
                                            // The reference stock id is preferred. One that is
                                            // null or holds only spaces falls back to the stock
                                            // id, while one with surrounding spaces is written
                                            // untrimmed, because the trim is used only for the
                                            // test.
                                            lineDesc = doline.getStkId() + "/" + doline.getName();
                                        } else {
                                            lineDesc = doline.getRefStkId() + "/" + doline.getName();
                                        }
                                        
                                        // Descriptions are cut to 256 characters.
                                        if (lineDesc.length() > 256) {
                                            lineDesc = lineDesc.substring(0, 256);
                                        }
                                        descriptionElement.appendChild(document.createTextNode(lineDesc));
                                        productItemElement.appendChild(descriptionElement);
                                        
                                        Element quantityElement = document.createElement("Quantity");
                                        // Quantity is the delivery line's stock quantity in the
                                        // shared quantity format, with grouping commas removed, so
                                        // its decimals follow that format and not the stored
                                        // value.
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(doline.getStkQty()).replaceAll(",", "") + ""));
                                        productItemElement.appendChild(quantityElement);
                                        
                                        Element unitElement = document.createElement("Unit");
                                        unitElement.appendChild(document.createTextNode(doline.getUomId() == null ? "" : doline.getUomId()));
                                        productItemElement.appendChild(unitElement);
                                        
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        unitPriceElement.appendChild(document.createTextNode(doline.getNetPrice() == null ? "" : (doline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(unitPriceElement);
                                        
                                        Element amountElement = document.createElement("Amount");
                                        // Amount is the line total rounded half up to whole units;
                                        // a null total writes an empty element.
                                        amountElement.appendChild(document.createTextNode(doline.getLineTotal() == null ? "" : (doline.getLineTotal().setScale(0, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(amountElement);
                                        
                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        sequenceNumberElement.appendChild(document.createTextNode(doline.getLineNo() == null ? "" : (doline.getLineNo().intValue() + "")));
                                        productItemElement.appendChild(sequenceNumberElement);
                                        
                                        Element remarkElement = document.createElement("Remark");
                                        // Remarks are cut to 40 characters.
                                        if (doline.getRemark() == null || doline.getRemark().length() <= 40) {
                                            lineRemark = doline.getRemark() == null ? "" : doline.getRemark();
                                        } else {
                                            lineRemark = doline.getRemark().substring(0, 40);
                                        }
                                        remarkElement.appendChild(document.createTextNode(lineRemark));
                                        productItemElement.appendChild(remarkElement);
                                        
                                        Element rnElement = document.createElement("RelateNumber");
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);
                                        
                                    }
                                    
                                    BigDecimal salesAmount = ZERO;
                                    BigDecimal taxAmount = ZERO;
                                    BigDecimal totalAmount = ZERO;
                                    BigDecimal discountAmount = ZERO;
                                    BigDecimal originalCurrencyAmount = ZERO;
                                    
                                    for (Doline line : dolines) {
                                        
                                        if (!TAX35_SET.contains(line.getTaxId() == null || "".equals(line.getTaxId()) ? domas.getTaxId() : line.getTaxId())) {
                                            continue;
                                        }
                                        
                                        // Foreign documents sum home-currency amounts, and home
                                        // documents sum their own amounts.
                                        if (!this.homeCurrId.equals(domas.getCurrId())) {
                                            // For example, a foreign-currency line with home net
                                            // 3,150 and home tax 157.5 adds those two to the sales
                                            // and tax totals. Its own net 100 and tax 5 add 105 to
                                            // originalCurrencyAmount.
                                            salesAmount = salesAmount.add(line.getHomeLineTotalNet());
                                            taxAmount = taxAmount.add(line.getHomeLineTax());
                                            totalAmount = totalAmount.add(line.getHomeLineTotalNet().add(line.getHomeLineTax()));
                                            discountAmount = discountAmount.add(line.getLineTotal().subtract(line.getLineTotalNet().add(line.getLineTax()))).multiply(domas.getCurrRate()).setScale(0, RoundingMode.HALF_UP);
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        } else {
                                            salesAmount = salesAmount.add(line.getLineTotalNet());
                                            taxAmount = taxAmount.add(line.getLineTax());
                                            totalAmount = totalAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                            discountAmount = discountAmount.add((line.getLineTotal().subtract((line.getLineTotalNet().add(line.getLineTax())))));
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        }
                                        
                                    }
                                    
                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);
                                    
                                    Element salesAmountElement = document.createElement("SalesAmount");
                                    // Rounded half up to whole units, as in the invoice
                                    // totals.
                                    salesAmountElement.appendChild(document.createTextNode(salesAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(salesAmountElement);
                                    
                                    Element taxTypeElement = document.createElement("TaxType");
                                    // TaxType comes from the row's tax id through getTaxCat. Its
                                    // per-run cache may already hold the value from an earlier row
                                    // of any group.
                                    taxTypeElement.appendChild(document.createTextNode(this.getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                    amountElement.appendChild(taxTypeElement);
                                    
                                    Element taxRateElement = document.createElement("TaxRate");
                                    // The percentage becomes a two-decimal fraction, so 5 becomes
                                    // 0.05.
                                    taxRateElement.appendChild(document.createTextNode((domas.getTaxRate() == null ? "" : (domas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""))));
                                    amountElement.appendChild(taxRateElement);
                                    
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                    
                                    // The original-currency block is written only for
                                    // foreign-currency documents.
                                    if (!this.homeCurrId.equals(domas.getCurrId())) {
                                        Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                                        originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                                        amountElement.appendChild(originalCurrencyAmountElement);

                                        Element exchangeRateElement = document.createElement("ExchangeRate");
                                        exchangeRateElement.appendChild(document.createTextNode((domas.getCurrRate() == null ? "" : (domas.getCurrRate() + ""))));
                                        amountElement.appendChild(exchangeRateElement);

                                        Element currencyElement = document.createElement("Currency");
                                        currencyElement.appendChild(document.createTextNode(this.homeCurrId.equals(domas.getCurrId()) ? "" : domas.getCurrId()));
                                        amountElement.appendChild(currencyElement);
                                    }

                                    //output to file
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
                                    
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                                
                            }
                        }
                        
                    }
                }
                
            }
            
            
            // DRNN group. It follows the same two passes as DNN, against DRNMAS, DRNLINE and
            // DRNTAX, and needs no bypass flag.
            if (!b2bDrnTaxdtls.isEmpty()) {
                // Chunk state for the DRNN group, built exactly as for deliveries but without any
                // bypass flag.
                String srcDocIdMasClause = "";
                String srcDocIdLineClause = "";
                List<String> docMasClauseList = new ArrayList<>();
                List<String> docLineClauseList = new ArrayList<>();
                int docMasClauseCount = 0;
                int docLineClauseCount = 0;
                for (Taxdtl taxdtl : b2bDrnTaxdtls) {
                    BigDecimal recKey;
                    String taxInvNo;
                    Character cancelFlg;
                    String docId;
                    String cancelDocId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue;
                    }
                    
                    // Same chunk limits: at most 999 keys per header chunk and per line chunk.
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
                    
                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {
                        
                        if ("DRNN".equals(taxdtl.getSrcCode())) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey + "," + cancelSrcRecKey) : (srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey);
                                docMasClauseCount += 2;
                            } else {
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey) : (srcDocIdMasClause + "," + srcRecKey);
                                docMasClauseCount += 1;
                                srcDocIdLineClause = srcDocIdLineClause == null || srcDocIdLineClause.length() == 0 ? (srcRecKey) : (srcDocIdLineClause + "," + srcRecKey);
                                // For example, 1,000 plain DRNN rows give header chunks of 998 and
                                // 2 keys but line chunks of 999 and 1, because the header list
                                // flushes at 998 and the line list at 999.
                                docLineClauseCount += 1;
                            }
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
                
                // DRNMAS, DRNLINE and DRNTAX rows for the whole group, searched by key text in the
                // second pass.
                List<Drnmas> drnmasAll = new ArrayList<>();
                List<Drnline> drnlineAll = new ArrayList<>();
                List<Drntax> drntaxAll = new ArrayList<>();
                
                if (!docMasClauseList.isEmpty()) {
                    
                    for (String docClause : docMasClauseList) {
                        List<Drnmas> drnmases = new ArrayList<>();
                        // Headers and tax rows are fetched with the same key list, so cancelling
                        // documents' tax rows come too.
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Drnmas.class);
                        if (entities != null && !entities.isEmpty()) {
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
                        List<Drnline> drnlines = new ArrayList<>();
                        // Lines come only from plain rows' keys, in header then line order.
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM DRNLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Drnline.class);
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
                // Second pass: one file per qualifying DRNN row, CancelInvoice for cancelled rows
                // and Invoice for plain ones.
                for (Taxdtl taxdtl : b2bDrnTaxdtls) {
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    
                    BigDecimal recKey;
                    String taxInvNo;
                    Character cancelFlg;
                    String srcCode;
                    String docId;
                    String cancelDocId;
                    Date refDate;
                    Date cancelDocDate;
                    String returnId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        srcCode = taxdtl.getSrcCode();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue;
                    }
                    
                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {
                        
                        // A cancelled row gets an A0501 name, and any other row an A0401 name. A
                        // later row with the same number replaces the file.
                        String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "A0401-3.1-XML") + "-" + taxInvNo + ".XML";
                        
                        if ("DRNN".equals(srcCode)) {
                            
                            // If no DRNMAS row came back for the whole group, each DRNN row stops
                            // here with no file and no log entry.
                            if (drnmasAll.isEmpty()) {
                                continue;
                            }
                            
                            if (YES.equals(cancelFlg)) {
                                
                                Drnmas drnmasSale = null;
                                Drnmas drnmasReturn = null;
                                
                                // The scan stops only when both headers are found. Without a
                                // cancelling key, drnmasReturn stays null.
                                for (Drnmas drnmas : drnmasAll) {
                                    // Key-text matching as in the other groups. Headers fetched
                                    // through cancelling keys are the only possible source of
                                    // drnmasReturn.
                                    if (srcRecKey.equals(drnmas.getRecKey() + "")) {
                                        drnmasSale = drnmas;
                                    } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(drnmas.getRecKey() + "")) {
                                        drnmasReturn = drnmas;
                                    }
                                    
                                    if (drnmasSale != null && drnmasReturn != null) {
                                        break;
                                    }
                                }
                                
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    
                                    //root element
                                    Element rootElement = document.createElement("CancelInvoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    
                                    document.appendChild(rootElement);
                                    
                                    //elements
                                    Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                                    cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    rootElement.appendChild(cancelInvoiceNumberElement);
                                    
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate) + "")));
                                    rootElement.appendChild(invoiceDateElement);
                                    
                                    Element buyerIdElement = document.createElement("BuyerId");
                                    buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    rootElement.appendChild(buyerIdElement);
                                    
                                    Element sellerIdElement = document.createElement("SellerId");
                                    sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    rootElement.appendChild(sellerIdElement);
                                    
                                    Element cancelDateElement = document.createElement("CancelDate");
                                    // The row's cancelling date comes first, then the cancelling
                                    // header's date, then the sale header's.
                                    cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (drnmasReturn == null ? (yyyyMMddSimpleDateFormat.format(drnmasSale.getDocDate()) + "") : (yyyyMMddSimpleDateFormat.format(drnmasReturn.getDocDate()) + "")) : (yyyyMMddSimpleDateFormat.format(cancelDocDate) + "")));
                                    rootElement.appendChild(cancelDateElement);
                                    
                                    Element cancelTimeElement = document.createElement("CancelTime");
                                    // The cancelling header's create time comes first, then the
                                    // sale header's, then the current time.
                                    cancelTimeElement.appendChild(document.createTextNode(drnmasReturn == null ? (hhmmssSimpleDateFormat.format(drnmasSale == null ? new Date() : drnmasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(drnmasReturn.getCreateDate()) + "")));
                                    rootElement.appendChild(cancelTimeElement);
                                    
                                    Element cancelReasonElement = document.createElement("CancelReason");
                                    cancelReasonElement.appendChild(document.createTextNode(this.getReturnName(true, returnId) + ""));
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
                                        fileOutputStream.close();
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                    continue;
                                }
                                
                            } else {
                                
                                // Plain DRNN rows need their own tax id in TAX35_SET.
                                if (!TAX35_SET.contains(taxdtl.getTaxId())) {
                                    // A plain DRNN row outside TAX35_SET is dropped silently,
                                    // before its header is even searched for.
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
                                
                                // All DRNLINE rows of this document, collected in line order; an
                                // empty result skips the row.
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
                                
                                // A row with no header or no lines gets no file.
                                if (drnmas == null || drnlines.isEmpty()) {
                                    continue;
                                }
                                
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    
                                    //root element
                                    Element rootElement = document.createElement("Invoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0401:3.1 A0401.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0401:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    
                                    document.appendChild(rootElement);
                                    
                                    Element mainElement = document.createElement("Main");
                                    rootElement.appendChild(mainElement);
                                    
                                    Element invoiceNumberElement = document.createElement("InvoiceNumber");
                                    invoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    mainElement.appendChild(invoiceNumberElement);
                                    
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate)) + ""));
                                    mainElement.appendChild(invoiceDateElement);
                                    
                                    Element invoiceTimeElement = document.createElement("InvoiceTime");
                                    invoiceTimeElement.appendChild(document.createTextNode(drnmas.getCreateDate() == null ? "" : (hhmmssSimpleDateFormat.format(drnmas.getCreateDate()) + "")));
                                    mainElement.appendChild(invoiceTimeElement);
                                    
                                    Element sellerElement = document.createElement("Seller");
                                    mainElement.appendChild(sellerElement);
                                    
                                    Element identifierElement = document.createElement("Identifier");
                                    identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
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
                                    // The 26-character cut applies here too: a 30-character phone
                                    // keeps its first 26 characters, and a shorter one is written
                                    // whole.
                                    telephoneNumberElement.appendChild(document.createTextNode(this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 26 ? this.epOrg.getPhone().substring(0, 26) : this.epOrg.getPhone())));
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
                                    bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    buyerElement.appendChild(bIdentifierElement);
                                    
                                    Element bNameElement = document.createElement("Name");
                                    if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                        bNameElement.appendChild(document.createTextNode("\u5ba2\u6237"));
                                    } else {
                                        // The buyer name falls back from the DRNMAS address name
                                        // to the first DRNTAX account name, then to "". An empty
                                        // address name counts as missing, just like a null one.
                                        bNameElement.appendChild(document.createTextNode(drnmas.getAddrName() == null || drnmas.getAddrName().length() == 0 ? (drntax == null || drntax.getAccName() == null ? "" : drntax.getAccName()) : drnmas.getAddrName()));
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
                                    
                                    // Unlike the INVN and DNN files, no CheckNumber element is
                                    // written before BuyerRemark here.
                                    Element buyerRemarkElement = document.createElement("BuyerRemark");
                                    buyerRemarkElement.appendChild(document.createTextNode("1"));
                                    mainElement.appendChild(buyerRemarkElement);
                                    
                                    Element mainRemarkElement = document.createElement("MainRemark");
                                    // MainRemark is the DRNMAS customer reference, or "" when that
                                    // is null.
                                    mainRemarkElement.appendChild(document.createTextNode(drnmas.getCustRef() == null ? "" : drnmas.getCustRef()));
                                    mainElement.appendChild(mainRemarkElement);
                                    
                                    if (taxdtl.getTaxId() != null && taxdtl.getTaxId().trim().length() != 0) {
                                        List<Object> epTaxes = LocalPersistence.getResultList(EpTax.class, "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?", new Object[]{taxdtl.getTaxId(), applicationHome.getOrgId()});
                                        if (epTaxes == null || epTaxes.isEmpty()) {
                                            Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                            customsClearanceMarkElement.appendChild(document.createTextNode("1"));
                                            mainElement.appendChild(customsClearanceMarkElement);
                                        } else {
                                            Element customsClearanceMarkElement = document.createElement("CustomsClearanceMark");
                                            customsClearanceMarkElement.appendChild(document.createTextNode(YES.equals(((EpTax) (epTaxes.get(0))).getCustomFlg()) ? "2" : "1"));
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
                                    
                                    Element invoiceTypeElement = document.createElement("InvoiceType");
                                    invoiceTypeElement.appendChild(document.createTextNode("07"));
                                    mainElement.appendChild(invoiceTypeElement);
                                    
                                    Element groupMarkElement = document.createElement("GroupMark");
                                    groupMarkElement.appendChild(document.createTextNode("*"));
                                    mainElement.appendChild(groupMarkElement);
                                    
                                    Element donateMarkElement = document.createElement("DonateMark");
                                    donateMarkElement.appendChild(document.createTextNode("0"));
                                    mainElement.appendChild(donateMarkElement);
                                    
                                    Element detailElement = document.createElement("Details");
                                    rootElement.appendChild(detailElement);
                                    
                                    String lineDesc = "";
                                    String lineRemark = "";
                                    
                                    for (Drnline drnline : drnlines) {
                                        
                                        // Same effective tax id filter as the other Invoice files.
                                        if (!TAX35_SET.contains(drnline.getTaxId() == null || "".equals(drnline.getTaxId()) ? drnmas.getTaxId() : drnline.getTaxId())) {
                                            continue;
                                        }
                                        
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        
                                        Element descriptionElement = document.createElement("Description");
                                        // A reference stock id holding only spaces counts as
                                        // blank, so the stock id is used instead; a non-blank one
                                        // is written untrimmed.
                                        if (drnline.getRefStkId() == null || "".equals(drnline.getRefStkId().trim())) {
                                            lineDesc = drnline.getStkId() + "/" + drnline.getName();
                                        } else {
                                            lineDesc = drnline.getRefStkId() + "/" + drnline.getName();
                                        }
                                        
                                        // Cut to 256 characters.
                                        if (lineDesc.length() > 256) {
                                            // For example, a 300-character description keeps its
                                            // first 256 characters, and one of exactly 256
                                            // characters is written whole.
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
                                        unitPriceElement.appendChild(document.createTextNode(drnline.getNetPrice() == null ? "" : (drnline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(unitPriceElement);
                                        
                                        Element amountElement = document.createElement("Amount");
                                        amountElement.appendChild(document.createTextNode(drnline.getLineTotal() == null ? "" : (drnline.getLineTotal().setScale(0, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(amountElement);
                                        
                                        Element sequenceNumberElement = document.createElement("SequenceNumber");
                                        sequenceNumberElement.appendChild(document.createTextNode(drnline.getLineNo() == null ? "" : (drnline.getLineNo().intValue() + "")));
                                        productItemElement.appendChild(sequenceNumberElement);
                                        
                                        Element remarkElement = document.createElement("Remark");
                                        // Cut to 40 characters.
                                        if (drnline.getRemark() == null || drnline.getRemark().length() <= 40) {
                                            lineRemark = drnline.getRemark() == null ? "" : drnline.getRemark();
                                        } else {
                                            lineRemark = drnline.getRemark().substring(0, 40);
                                        }
                                        remarkElement.appendChild(document.createTextNode(lineRemark));
                                        productItemElement.appendChild(remarkElement);
                                        
                                        Element rnElement = document.createElement("RelateNumber");
                                        rnElement.appendChild(document.createTextNode(""));
                                        productItemElement.appendChild(rnElement);
                                        
                                    }
                                    
                                    BigDecimal salesAmount = ZERO;
                                    BigDecimal taxAmount = ZERO;
                                    BigDecimal totalAmount = ZERO;
                                    BigDecimal discountAmount = ZERO;
                                    BigDecimal originalCurrencyAmount = ZERO;
                                    
                                    for (Drnline line : drnlines) {
                                        
                                        if (!TAX35_SET.contains(line.getTaxId() == null || "".equals(line.getTaxId()) ? drnmas.getTaxId() : line.getTaxId())) {
                                            continue;
                                        }
                                        
                                        // Home-currency amounts are used for foreign documents,
                                        // and the document's own amounts otherwise.
                                        if (!this.homeCurrId.equals(drnmas.getCurrId())) {
                                            salesAmount = salesAmount.add(line.getHomeLineTotalNet());
                                            taxAmount = taxAmount.add(line.getHomeLineTax());
                                            totalAmount = totalAmount.add(line.getHomeLineTotalNet().add(line.getHomeLineTax()));
                                            discountAmount = discountAmount.add(line.getLineTotal().subtract(line.getLineTotalNet().add(line.getLineTax()))).multiply(drnmas.getCurrRate()).setScale(0, RoundingMode.HALF_UP);
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        } else {
                                            salesAmount = salesAmount.add(line.getLineTotalNet());
                                            taxAmount = taxAmount.add(line.getLineTax());
                                            totalAmount = totalAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                            discountAmount = discountAmount.add((line.getLineTotal().subtract((line.getLineTotalNet().add(line.getLineTax())))));
                                            originalCurrencyAmount = originalCurrencyAmount.add(line.getLineTotalNet().add(line.getLineTax()));
                                        }
                                        
                                    }
                                    
                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);
                                    
                                    Element salesAmountElement = document.createElement("SalesAmount");
                                    // Rounded half up to whole units.
                                    salesAmountElement.appendChild(document.createTextNode(salesAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(salesAmountElement);
                                    
                                    Element taxTypeElement = document.createElement("TaxType");
                                    taxTypeElement.appendChild(document.createTextNode(this.getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                    amountElement.appendChild(taxTypeElement);
                                    
                                    Element taxRateElement = document.createElement("TaxRate");
                                    // The percentage is written as a two-decimal fraction.
                                    taxRateElement.appendChild(document.createTextNode((drnmas.getTaxRate() == null ? "" : (drnmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""))));
                                    amountElement.appendChild(taxRateElement);
                                    
                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    // For example, a summed tax of 52.5 is written as 53, and
                                    // 52.49 as 52.
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);
                                    
                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);
                                    
                                    // The original-currency block is written only for foreign
                                    // documents.
                                    if (!this.homeCurrId.equals(drnmas.getCurrId())) {
                                        Element originalCurrencyAmountElement = document.createElement("OriginalCurrencyAmount");
                                        originalCurrencyAmountElement.appendChild(document.createTextNode(originalCurrencyAmount + ""));
                                        amountElement.appendChild(originalCurrencyAmountElement);

                                        Element exchangeRateElement = document.createElement("ExchangeRate");
                                        exchangeRateElement.appendChild(document.createTextNode((drnmas.getCurrRate() == null ? "" : (drnmas.getCurrRate() + ""))));
                                        amountElement.appendChild(exchangeRateElement);

                                        Element currencyElement = document.createElement("Currency");
                                        currencyElement.appendChild(document.createTextNode(this.homeCurrId.equals(drnmas.getCurrId()) ? "" : (drnmas.getCurrId() + "")));
                                        amountElement.appendChild(currencyElement);
                                    }

                                    //output to file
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
                                    
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }
                                
                            }
                        }
                        
                    }
                }
                
            }

            // CRNN group. Cancelled rows become CancelInvoice files as elsewhere. Plain rows
            // become Allowance files whose items point back to the tax invoice number.
            if (!b2bCrnTaxdtls.isEmpty()) {
                String srcDocIdMasClause = "";
                String srcDocIdLineClause = "";
                List<String> docMasClauseList = new ArrayList<>();
                List<String> docLineClauseList = new ArrayList<>();
                int docMasClauseCount = 0;
                int docLineClauseCount = 0;

                for (Taxdtl taxdtl : b2bCrnTaxdtls) {
                    BigDecimal recKey;
                    String taxInvNo;
                    Character cancelFlg;
                    String docId;
                    String cancelDocId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue;
                    }
                    
                    // Same chunk limits as the other groups, checked before the row's keys are
                    // added.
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

                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {

                        if ("CRNN".equals(taxdtl.getSrcCode())) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey + "," + cancelSrcRecKey) : (srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey);
                                docMasClauseCount += 2;
                            } else {
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey) : (srcDocIdMasClause + "," + srcRecKey);
                                docMasClauseCount += 1;
                                srcDocIdLineClause = srcDocIdLineClause == null || srcDocIdLineClause.length() == 0 ? (srcRecKey) : (srcDocIdLineClause + "," + srcRecKey);
                                docLineClauseCount += 1;
                            }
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

                // CRNMAS, CRNLINE and CRNTAX rows for every credit row of the run, gathered chunk
                // by chunk.
                List<Crnmas> crnmasAll = new ArrayList<>();
                List<Crnline> crnlineAll = new ArrayList<>();
                List<Crntax> crntaxAll = new ArrayList<>();
                
                if (!docMasClauseList.isEmpty()) {
                    
                    for (String docClause : docMasClauseList) {
                        List<Crnmas> crnmases = new ArrayList<>();
                        // Headers and tax rows share the key list, which includes cancelling keys.
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Crnmas.class);
                        if (entities != null && !entities.isEmpty()) {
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
                        List<Crnline> crnlines = new ArrayList<>();
                        // Lines are fetched only for plain credit rows, in header then line order.
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CRNLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Crnline.class);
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
                // Second pass. It uses the same entry test as the key-building pass.
                for (Taxdtl taxdtl : b2bCrnTaxdtls) {
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");

                    BigDecimal recKey;
                    String taxInvNo;
                    String srcCode;
                    String docId;
                    String cancelDocId;
                    Date refDate;
                    Date cancelDocDate;
                    String returnId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    Character cancelFlg;

                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        srcCode = taxdtl.getSrcCode();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                        cancelFlg = taxdtl.getCancelFlg();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue;
                    }

                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {

                        // Same naming as the invoice groups, except that a plain credit row gets
                        // the B0401_3.1-XML prefix and is renamed below after the AllowanceNumber
                        // inside, the credit header's doc id.
                        String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "B0401_3.1-XML") + "-" + taxInvNo + ".XML";

                        if ("CRNN".equals(srcCode)) {

                            // With no CRNMAS rows fetched for the group, no credit row gets a
                            // file, neither a CancelInvoice nor an Allowance.
                            if (crnmasAll.isEmpty()) {
                                continue;
                            }
                            
                            // A cancelled credit row writes a CancelInvoice file in the same A0501
                            // layout as cancelled invoices, named after the tax invoice number.
                            if (YES.equals(cancelFlg)) {

                                Crnmas crnmasSale = null;
                                Crnmas crnmasReturn = null;
                                
                                // The scan stops only when both the credited and the cancelling
                                // header are found.
                                for (Crnmas crnmas : crnmasAll) {
                                    if (srcRecKey.equals(crnmas.getRecKey() + "")) {
                                        crnmasSale = crnmas;
                                    } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(crnmas.getRecKey() + "")) {
                                        crnmasReturn = crnmas;
                                    }
                                    
                                    if (crnmasSale != null && crnmasReturn != null) {
                                        break;
                                    }
                                }

                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();

                                    //root element
                                    Element rootElement = document.createElement("CancelInvoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

                                    document.appendChild(rootElement);

                                    //elements
                                    Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                                    cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    rootElement.appendChild(cancelInvoiceNumberElement);

                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate) + "")));
                                    rootElement.appendChild(invoiceDateElement);

                                    Element buyerIdElement = document.createElement("BuyerId");
                                    buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    rootElement.appendChild(buyerIdElement);

                                    Element sellerIdElement = document.createElement("SellerId");
                                    sellerIdElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    rootElement.appendChild(sellerIdElement);

                                    Element cancelDateElement = document.createElement("CancelDate");
                                    // The row's cancelling date comes first, then the cancelling
                                    // header's date, then the credited header's.
                                    cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (crnmasReturn == null ? (yyyyMMddSimpleDateFormat.format(crnmasSale.getDocDate()) + "") : (yyyyMMddSimpleDateFormat.format(crnmasReturn.getDocDate()) + "")) : (yyyyMMddSimpleDateFormat.format(cancelDocDate) + "")));
                                    rootElement.appendChild(cancelDateElement);

                                    Element cancelTimeElement = document.createElement("CancelTime");
                                    cancelTimeElement.appendChild(document.createTextNode(crnmasReturn == null ? (hhmmssSimpleDateFormat.format(crnmasSale == null ? new Date() : crnmasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(crnmasReturn.getCreateDate()) + "")));
                                    rootElement.appendChild(cancelTimeElement);

                                    Element cancelReasonElement = document.createElement("CancelReason");
                                    cancelReasonElement.appendChild(document.createTextNode(this.getReturnName(true, returnId) + ""));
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
                                        fileOutputStream.close();
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                    continue;
                                }

                            } else {

                                // Plain credit rows have no header tax-id check. Lines are
                                // screened by TAXINDEXISNULL_SET further down instead.
                                Crnmas crnmas = null;
                                List<Crnline> crnlines = new ArrayList<>();
                                Crntax crntax = null;

                                for (Crnmas currCrnmas : crnmasAll) {
                                    if (srcRecKey.equals(currCrnmas.getRecKey() + "")) {
                                        crnmas = currCrnmas;
                                        break;
                                    }
                                }

                                // All CRNLINE rows of the credit note, in line order. When there
                                // are none, the row gets no file.
                                for (Crnline currCrnline : crnlineAll) {
                                    if (srcRecKey.equals(currCrnline.getMasRecKey() + "")) {
                                        crnlines.add(currCrnline);
                                    }
                                }

                                // The first CRNTAX row matters only as the buyer-name fallback
                                // when the credit header has no address name.
                                for (Crntax currCrntax : crntaxAll) {
                                    if (srcRecKey.equals(currCrntax.getMasRecKey() + "")) {
                                        crntax = currCrntax;
                                        break;
                                    }
                                }

                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();

                                // A row with no credit header or no lines gets no file.
                                if (crnmas == null || crnlines.isEmpty()) {
                                    continue;
                                }

                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();

                                    //root element
                                    Element rootElement = document.createElement("Allowance");
                                    // The root is an Allowance element carrying the B0401
                                    // namespace, set as plain attributes.
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:B0401:3.1 B0401.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:B0401:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

                                    document.appendChild(rootElement);

                                    // Main of an Allowance holds only the number, date, seller,
                                    // buyer and allowance type. It has no time, remarks, customs
                                    // mark or fixed invoice fields.
                                    Element mainElement = document.createElement("Main");
                                    rootElement.appendChild(mainElement);

                                    Element invoiceNumberElement = document.createElement("AllowanceNumber");
                                    // The allowance number is the credit header's own doc id, not
                                    // taxInvNo.
                                    invoiceNumberElement.appendChild(document.createTextNode(crnmas.getDocId()));
                                    mainElement.appendChild(invoiceNumberElement);
                                    // The allowance file is named after its AllowanceNumber.
                                    xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "B0401_3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";

                                    Element invoiceDateElement = document.createElement("AllowanceDate");
                                    // AllowanceDate comes from the row's refDate, and Main carries
                                    // no time element.
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate))));
                                    mainElement.appendChild(invoiceDateElement);

                                    Element sellerElement = document.createElement("Seller");
                                    mainElement.appendChild(sellerElement);

                                    Element identifierElement = document.createElement("Identifier");
                                    identifierElement.appendChild(document.createTextNode(taxRegNo == null ? "" : taxRegNo));
                                    sellerElement.appendChild(identifierElement);

                                    Element nameElement = document.createElement("Name");
                                    // The seller block takes the same fields from epOrg as the
                                    // Invoice files do, including the 26-character phone cut.
                                    nameElement.appendChild(document.createTextNode(this.epOrg.getName() == null ? "" : this.epOrg.getName()));
                                    sellerElement.appendChild(nameElement);

                                    Element addressElement = document.createElement("Address");
                                    addressElement.appendChild(document.createTextNode(this.epOrg.getAddress1() == null ? "" : this.epOrg.getAddress1()));
                                    sellerElement.appendChild(addressElement);

                                    Element personInChargeElement = document.createElement("PersonInCharge");
                                    personInChargeElement.appendChild(document.createTextNode(""));
                                    sellerElement.appendChild(personInChargeElement);

                                    Element telephoneNumberElement = document.createElement("TelephoneNumber");
                                    telephoneNumberElement.appendChild(document.createTextNode(this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 26 ? this.epOrg.getPhone().substring(0, 26) : this.epOrg.getPhone())));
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
                                    bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    buyerElement.appendChild(bIdentifierElement);

                                    Element bNameElement = document.createElement("Name");
                                    if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                        bNameElement.appendChild(document.createTextNode("\u5ba2\u6237"));
                                    } else {
                                        // The buyer name falls back from the CRNMAS address name
                                        // to the first CRNTAX account name, then to "".
                                        bNameElement.appendChild(document.createTextNode(crnmas.getAddrName() == null || crnmas.getAddrName().length() == 0 ? (crntax == null || crntax.getAccName() == null ? "" : crntax.getAccName()) : crnmas.getAddrName()));
                                    }
                                    buyerElement.appendChild(bNameElement);

                                    Element bAddressElement = document.createElement("Address");
                                    // The buyer address is always empty here, unlike the Invoice
                                    // files, which use the header address.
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
                                    // Only the buyer email is taken from the credit header; the
                                    // buyer's address, person, phone and fax are all empty.
                                    bEmailAddressElement.appendChild(document.createTextNode(crnmas.getEmailAddr() == null ? "" : crnmas.getEmailAddr()));
                                    buyerElement.appendChild(bEmailAddressElement);

                                    Element bCustomerNumberElement = document.createElement("CustomerNumber");
                                    bCustomerNumberElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bCustomerNumberElement);

                                    Element bRoleRemarkElement = document.createElement("RoleRemark");
                                    bRoleRemarkElement.appendChild(document.createTextNode(""));
                                    buyerElement.appendChild(bRoleRemarkElement);

                                    Element allowanceTypeElement = document.createElement("AllowanceType");
                                    // AllowanceType is always "2", for credit and return
                                    // allowances alike.
                                    allowanceTypeElement.appendChild(document.createTextNode("2"));
                                    mainElement.appendChild(allowanceTypeElement);

                                    // Details and Amount sit directly under the root, after Main.
                                    Element detailElement = document.createElement("Details");
                                    rootElement.appendChild(detailElement);

                                    // Only net and tax totals are kept. Allowances take the
                                    // home-currency amounts whatever the document's currency, and
                                    // they write no sales or original-currency figures.
                                    BigDecimal totalAmount = ZERO;
                                    BigDecimal taxAmount = ZERO;

                                    for (Crnline crnline : crnlines) {

                                        // A line is left out when its effective tax id is in
                                        // TAXINDEXISNULL_SET. The effective id is the line's own,
                                        // or the header's when the line's own is null or empty.
                                        if (TAXINDEXISNULL_SET.contains(crnline.getTaxId() == null || crnline.getTaxId().length() == 0 ? crnmas.getTaxId() : crnline.getTaxId())) {
                                            // A credit note whose lines are all excluded still
                                            // gets a file, with an empty Details element and
                                            // totals of 0. The earlier check stops only a missing
                                            // header or an empty line list.
                                            continue;
                                        }

                                        // Each line's home amounts are rounded half up to whole
                                        // units before they are added. The totals therefore equal
                                        // the sum of the item Amount and Tax texts. For example,
                                        // two lines of 10.4 give a total of 20, not the 21 that
                                        // rounding the 20.8 sum would give. A null amount adds
                                        // zero.
                                        totalAmount = totalAmount.add(crnline.getHomeLineTotalNet() == null ? ZERO : crnline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP));
                                        taxAmount = taxAmount.add(crnline.getHomeLineTax() == null ? ZERO : crnline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP));


                                        // Set fresh for every line: the date from the TAXDTL query
                                        // below, the sequence from this credit line and the
                                        // invoice number from the row.
                                        Date srcDocDate = null;
                                        BigDecimal srcLineNo = null;
                                        String invTaxInvNo = null;

                                        // Looks up the doc date of the positive TAXDTL row
                                        // carrying this tax invoice number. The first match wins,
                                        // and no match leaves OriginalInvoiceDate empty. The query
                                        // does not depend on the line, so every line of the note
                                        // runs it again and gets the same date.
                                        List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object[]{applicationHome.getOrgId(), taxInvNo}, Taxdtl.class);
                                        // Here the org id and the number are bound as parameters,
                                        // unlike the key lists, which are spliced into the SQL
                                        // text.
                                        srcDocDate = srcEntities == null || srcEntities.isEmpty() ? null : ((Taxdtl) srcEntities.get(0)).getDocDate();

                                        // The original sequence comes from the credit line's own
                                        // number, and the original invoice number is this row's
                                        // tax invoice number. Neither is read from a source
                                        // invoice line.
                                        srcLineNo = crnline.getLineNo();
                                        invTaxInvNo = taxInvNo;

                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);

                                        Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                                        originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate) + ""));
                                        productItemElement.appendChild(originalInvoiceDateElement);

                                        Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                                        // invTaxInvNo is the row's tax invoice number, which the
                                        // entry test already required to be non-empty, so this
                                        // element always carries text in CRNN items.
                                        originalInvoiceNumberElement.appendChild(document.createTextNode(invTaxInvNo == null ? "" : invTaxInvNo));
                                        productItemElement.appendChild(originalInvoiceNumberElement);

                                        Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                                        // Pads the line number to three digits: 1 becomes "001",
                                        // 12 becomes "012", and 123 or longer stays as it is. A
                                        // null line number gives the two-character text "00".
                                        // intValue drops any fraction first, so 7.9 gives "007".
                                        originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : (((srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() : ((srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + "")))));
                                        productItemElement.appendChild(originalSequenceNumberElement);

                                        Element originalDescriptionElement = document.createElement("OriginalDescription");
                                        // Stock id and name are joined with no separator and are
                                        // not cut. A null value becomes "".
                                        originalDescriptionElement.appendChild(document.createTextNode((crnline.getStkId() == null ? "" : crnline.getStkId()) + (crnline.getName() == null ? "" : crnline.getName())));
                                        // For example, stock id A1 and name Widget give "A1Widget"
                                        // here, while the Invoice files write "A1/Widget" and cut
                                        // it at 256 characters.
                                        productItemElement.appendChild(originalDescriptionElement);

                                        Element quantityElement = document.createElement("Quantity");
                                        // Quantity uses the same shared format as the Invoice
                                        // files, with grouping commas removed.
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(crnline.getStkQty()).replaceAll(",", "") + ""));
                                        productItemElement.appendChild(quantityElement);

                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        // UnitPrice is the line's net price at three decimals,
                                        // rounded half up, in the document's own currency, while
                                        // Amount and Tax below use home-currency values.
                                        unitPriceElement.appendChild(document.createTextNode(crnline.getNetPrice() == null ? "" : (crnline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(unitPriceElement);

                                        Element amountElement = document.createElement("Amount");
                                        // The home-currency net amount, rounded half up to whole
                                        // units. A null value writes an empty element.
                                        amountElement.appendChild(document.createTextNode(crnline.getHomeLineTotalNet() == null ? "" : (crnline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(amountElement);

                                        Element taxElement = document.createElement("Tax");
                                        // Tax is the line's home-currency tax in whole units,
                                        // rounded half up: 4.5 writes 5 and 4.49 writes 4. A null
                                        // tax writes an empty element and adds zero to the total.
                                        taxElement.appendChild(document.createTextNode(crnline.getHomeLineTax() == null ? "" : (crnline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(taxElement);

                                        Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                                        // Same three-digit padding, applied to the credit line's
                                        // own number.
                                        allowanceSequenceNumberElement.appendChild(document.createTextNode(crnline.getLineNo() == null ? "00" : (((crnline.getLineNo().intValue() + "").length() == 1 ? "00" + crnline.getLineNo().intValue() : ((crnline.getLineNo().intValue() + "").length() == 2 ? "0" + crnline.getLineNo().intValue() : crnline.getLineNo().intValue() + "")))));
                                        productItemElement.appendChild(allowanceSequenceNumberElement);

                                        Element taxTypeElement = document.createElement("TaxType");
                                        // TaxType comes from the row's tax id, so it is the same
                                        // for every item.
                                        taxTypeElement.appendChild(document.createTextNode(this.getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                        productItemElement.appendChild(taxTypeElement);
                                        
                                        
                                    }

                                    Element amountElement = document.createElement("Amount");
                                    // The Allowance Amount holds only TaxAmount and TotalAmount,
                                    // in that order, with no sales or currency elements.
                                    rootElement.appendChild(amountElement);

                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    // The totals already sum whole-unit values, so this setScale
                                    // only sets the scale of the text.
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);

                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    // TotalAmount here is the net total without tax. For example,
                                    // two lines of 100 net and 5 tax each give TotalAmount 200 and
                                    // TaxAmount 10.
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);

                                    //output to file
                                    DOMSource source = new DOMSource(document);
                                    // xmlFilePath was replaced inside this try with the name built
                                    // from the AllowanceNumber, so the stream opens that file. For
                                    // plain credit rows, the name built from taxInvNo is never
                                    // opened.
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

                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }

                            }
                        }

                    }
                }

            }

            // RNCN group. Rows arrive only while rncBypassinv is "Y". Plain rows become Allowance
            // files whose items point to each source line's original document.
            if (!b2bRncTaxdtls.isEmpty()) {
                String srcDocIdMasClause = "";
                String srcDocIdLineClause = "";
                List<String> docMasClauseList = new ArrayList<>();
                List<String> docLineClauseList = new ArrayList<>();
                int docMasClauseCount = 0;
                int docLineClauseCount = 0;

                for (Taxdtl taxdtl : b2bRncTaxdtls) {
                    BigDecimal recKey;
                    String taxInvNo;
                    Character cancelFlg;
                    String docId;
                    String cancelDocId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        cancelFlg = taxdtl.getCancelFlg();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue;
                    }
                    
                    // Same chunk limits: at most 999 keys in any header or line chunk.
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
                    
                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {
                        
                        if ("RNCN".equals(taxdtl.getSrcCode())) {
                            if (cancelFlg != null && cancelFlg.equals(YES)) {
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey + "," + cancelSrcRecKey) : (srcDocIdMasClause + "," + srcRecKey + "," + cancelSrcRecKey);
                                docMasClauseCount += 2;
                            } else {
                                srcDocIdMasClause = srcDocIdMasClause == null || srcDocIdMasClause.length() == 0 ? (srcRecKey) : (srcDocIdMasClause + "," + srcRecKey);
                                docMasClauseCount += 1;
                                srcDocIdLineClause = srcDocIdLineClause == null || srcDocIdLineClause.length() == 0 ? (srcRecKey) : (srcDocIdLineClause + "," + srcRecKey);
                                docLineClauseCount += 1;
                            }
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

                // RNCMAS, RNCLINE and RNCTAX rows for the return group.
                List<Rncmas> rncmasAll = new ArrayList<>();
                List<Rncline> rnclineAll = new ArrayList<>();
                List<Rnctax> rnctaxAll = new ArrayList<>();
                
                if (!docMasClauseList.isEmpty()) {
                    
                    for (String docClause : docMasClauseList) {
                        List<Rncmas> rncmases = new ArrayList<>();
                        // Headers and tax rows are fetched with one key list per chunk.
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCMAS WHERE REC_KEY IN (" + docClause + ") ORDER BY REC_KEY ASC", new Object[]{}, Rncmas.class);
                        if (entities != null && !entities.isEmpty()) {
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
                        List<Rncline> rnclines = new ArrayList<>();
                        // Lines are fetched only for plain return rows, in header then line order.
                        List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM RNCLINE WHERE MAS_REC_KEY IN (" + docClause + ") ORDER BY MAS_REC_KEY, LINE_NO ASC", new Object[]{}, Rncline.class);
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
                // Second pass over the return rows. Beyond the keyed lists, each kept RNCLINE of a
                // plain row may run one more query to find its source line.
                for (Taxdtl taxdtl : b2bRncTaxdtls) {
                    SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat hhmmssSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    
                    BigDecimal recKey;
                    String taxInvNo;
                    String srcCode;
                    String docId;
                    String cancelDocId;
                    Date refDate;
                    Date cancelDocDate;
                    String returnId;
                    String srcRecKey;
                    String cancelSrcRecKey;
                    Character cancelFlg;
                    
                    try {
                        recKey = taxdtl.getRecKey();
                        taxInvNo = taxdtl.getTaxInvNo();
                        srcCode = taxdtl.getSrcCode();
                        docId = taxdtl.getSrcDocId();
                        cancelDocId = taxdtl.getCancelSrcDocId();
                        refDate = taxdtl.getRefDate();
                        cancelDocDate = taxdtl.getCancelSrcDocDate();
                        returnId = taxdtl.getReturnId();
                        srcRecKey = taxdtl.getSrcRecKey() + "";
                        cancelSrcRecKey = taxdtl.getCancelSrcRecKey();
                        cancelFlg = taxdtl.getCancelFlg();
                    } catch (Exception ex) {
                        LOG.error("error getting properties", ex);
                        continue;
                    }
                    
                    if (taxInvNo != null && taxInvNo.length() != 0 && recKey != null) {
                        
                        // A cancelled row gets an A0501 name keyed by the tax invoice number, and
                        // any other row a B0401 name keyed below by its AllowanceNumber.
                        String xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "B0401_3.1-XML") + "-" + taxInvNo + ".XML";
                        
                        if ("RNCN".equals(srcCode)) {
                            
                            if (rncmasAll.isEmpty()) {
                                continue;
                            }
                            
                            if (YES.equals(cancelFlg)) {
                                
                                Rncmas rncmasSale = null;
                                Rncmas rncmasReturn = null;
                                
                                // The scan stops only when both the returned and the cancelling
                                // header are found.
                                for (Rncmas rncmas : rncmasAll) {
                                    if (srcRecKey.equals(rncmas.getRecKey() + "")) {
                                        rncmasSale = rncmas;
                                    } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(rncmas.getRecKey() + "")) {
                                        rncmasReturn = rncmas;
                                    }
                                    
                                    if (rncmasSale != null && rncmasReturn != null) {
                                        break;
                                    }
                                }
                                
                                String taxRegNo = this.epOrg == null ? "" : this.epOrg.getTaxRegNo();
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    
                                    //root element
                                    Element rootElement = document.createElement("CancelInvoice");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:A0501:3.1 A0501.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:A0501:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    
                                    document.appendChild(rootElement);
                                    
                                    //elements
                                    Element cancelInvoiceNumberElement = document.createElement("CancelInvoiceNumber");
                                    cancelInvoiceNumberElement.appendChild(document.createTextNode(taxInvNo));
                                    rootElement.appendChild(cancelInvoiceNumberElement);
                                    
                                    Element invoiceDateElement = document.createElement("InvoiceDate");
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate) + "")));
                                    rootElement.appendChild(invoiceDateElement);
                                    
                                    Element buyerIdElement = document.createElement("BuyerId");
                                    buyerIdElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    rootElement.appendChild(buyerIdElement);
                                    
                                    Element sellerIdElement = document.createElement("SellerId");
                                    sellerIdElement.appendChild(document.createTextNode(taxRegNo == null? "" : taxRegNo));
                                    rootElement.appendChild(sellerIdElement);

                                    Element cancelDateElement = document.createElement("CancelDate");
                                    // The row's cancelling date comes first, then the cancelling
                                    // header's date, then the returned header's.
                                    cancelDateElement.appendChild(document.createTextNode(cancelDocDate == null ? (rncmasReturn == null ? (yyyyMMddSimpleDateFormat.format(rncmasSale.getDocDate()) + "") : (yyyyMMddSimpleDateFormat.format(rncmasReturn.getDocDate()) + "")) : (yyyyMMddSimpleDateFormat.format(cancelDocDate) + "")));
                                    rootElement.appendChild(cancelDateElement);
                                    
                                    Element cancelTimeElement = document.createElement("CancelTime");
                                    cancelTimeElement.appendChild(document.createTextNode(rncmasReturn == null ? (hhmmssSimpleDateFormat.format(rncmasSale == null ? new Date() : rncmasSale.getCreateDate()) + "") : (hhmmssSimpleDateFormat.format(rncmasReturn.getCreateDate()) + "")));
                                    rootElement.appendChild(cancelTimeElement);
                                    
                                    Element cancelReasonElement = document.createElement("CancelReason");
                                    cancelReasonElement.appendChild(document.createTextNode(this.getReturnName(true, returnId) + ""));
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
                                        fileOutputStream.close();
                                    } finally {
                                        closeIO(fileOutputStream);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                    continue;
                                }
                                
                            } else {
                                
                                // Plain return rows have no header tax-id check. Lines are
                                // screened by TAXINDEXISNULL_SET instead.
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
                                
                                // A return with no RNCMAS header or no RNCLINE rows gets no
                                // Allowance file and no log entry.
                                if (rncmas == null || rnclines.isEmpty()) {
                                    continue;
                                }
                                
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document document = builder.newDocument();
                                    
                                    //root element
                                    Element rootElement = document.createElement("Allowance");
                                    rootElement.setAttribute("xsi:schemaLocation", "urn:GEINV:eInvoiceMessage:B0401:3.1 B0401.xsd");
                                    rootElement.setAttribute("xmlns", "urn:GEINV:eInvoiceMessage:B0401:3.1");
                                    rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                                    
                                    document.appendChild(rootElement);
                                    
                                    Element mainElement = document.createElement("Main");
                                    rootElement.appendChild(mainElement);
                                    
                                    Element invoiceNumberElement = document.createElement("AllowanceNumber");
                                    // The allowance number is the return header's doc id.
                                    invoiceNumberElement.appendChild(document.createTextNode(rncmas.getDocId()));
                                    mainElement.appendChild(invoiceNumberElement);
                                    // The allowance file is named after its AllowanceNumber.
                                    xmlFilePath = chooser.getSelectedFile() + System.getProperty("file.separator") + "B0401_3.1-XML" + "-" + invoiceNumberElement.getTextContent() + ".XML";
                                    
                                    Element invoiceDateElement = document.createElement("AllowanceDate");
                                    // AllowanceDate is the TAXDTL row's refDate as eight digits,
                                    // or "" when that is null.
                                    invoiceDateElement.appendChild(document.createTextNode(refDate == null ? "" : (yyyyMMddSimpleDateFormat.format(refDate))));
                                    mainElement.appendChild(invoiceDateElement);
                                    
                                    Element sellerElement = document.createElement("Seller");
                                    mainElement.appendChild(sellerElement);
                                    
                                    Element identifierElement = document.createElement("Identifier");
                                    identifierElement.appendChild(document.createTextNode(taxRegNo == null? "" : taxRegNo));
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
                                    telephoneNumberElement.appendChild(document.createTextNode(this.epOrg.getPhone() == null ? "" : (this.epOrg.getPhone().length() > 26 ? this.epOrg.getPhone().substring(0, 26) : this.epOrg.getPhone())));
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
                                    bIdentifierElement.appendChild(document.createTextNode(taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0 ? "0000000000" : taxdtl.getTaxRef()));
                                    buyerElement.appendChild(bIdentifierElement);
                                    
                                    Element bNameElement = document.createElement("Name");
                                    if (taxdtl.getTaxRef() == null || taxdtl.getTaxRef().trim().length() == 0) {
                                        bNameElement.appendChild(document.createTextNode("\u5ba2\u6237"));
                                    } else {
                                        bNameElement.appendChild(document.createTextNode(rncmas.getAddrName() == null || rncmas.getAddrName().length() == 0 ? (rnctax == null || rnctax.getAccName() == null ? "" : rnctax.getAccName()) : rncmas.getAddrName()));
                                    }
                                    buyerElement.appendChild(bNameElement);
                                    
                                    Element bAddressElement = document.createElement("Address");
                                    // The buyer address is always empty in Allowance files.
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

                                    Element detailElement = document.createElement("Details");
                                    rootElement.appendChild(detailElement);

                                    // Both totals are in home currency and add only the per-line
                                    // rounded values of the lines kept below.
                                    BigDecimal totalAmount = ZERO;
                                    BigDecimal taxAmount = ZERO;

                                    for (Rncline rncline : rnclines) {

                                        // Lines whose effective tax id is in TAXINDEXISNULL_SET
                                        // are left out of both the items and the totals.
                                        if (TAXINDEXISNULL_SET.contains(rncline.getTaxId() == null || rncline.getTaxId().length() == 0 ? rncmas.getTaxId() : rncline.getTaxId())) {
                                            // An excluded line adds nothing to the totals and runs
                                            // none of the source lookups below, so it costs no
                                            // query.
                                            continue;
                                        }

                                        // Amounts are rounded per line before they are summed, so
                                        // the totals match the item texts.
                                        totalAmount = totalAmount.add(rncline.getHomeLineTotalNet() == null ? ZERO : rncline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP));
                                        // For example, two kept lines with home tax 2.4 each write
                                        // Tax 2 twice and a TaxAmount of 4, not the 5 that
                                        // rounding their 4.8 sum would give.
                                        taxAmount = taxAmount.add(rncline.getHomeLineTax() == null ? ZERO : rncline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP));


                                        // These values start empty for each line. Which query
                                        // fills them depends on the line's source code.
                                        Date srcDocDate = null;
                                        BigDecimal srcLineNo = null;
                                        String invTaxInvNo = null;

                                        // The return line's source code picks the lookup. INVN,
                                        // DNN and DRNN query the source line by getSrcLineRecKey.
                                        // A blank code uses the positive TAXDTL row of the tax
                                        // invoice number. Any other code leaves the date, sequence
                                        // and number empty.
                                        if ("INVN".equals(rncline.getSrcCode())) {
                                            // The query borrows fields of Invline through column
                                            // aliases. The invoice header's DOC_DATE lands in
                                            // srcDocDate and its TAX_INV_NO lands in stkId, so
                                            // getStkId below returns the original tax invoice
                                            // number, not a stock id. The first returned row wins,
                                            // and no row leaves the date and line number null and
                                            // the number "".
                                            List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS SRC_DOC_DATE, A.TAX_INV_NO AS STK_ID FROM INVMAS A, INVLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Invline.class);
                                            srcDocDate = srcEntities == null || srcEntities.isEmpty() ? null : ((Invline) srcEntities.get(0)).getSrcDocDate();
                                            // LINE_NO is selected without an alias, so getLineNo
                                            // returns the source invoice line's own number, which
                                            // becomes OriginalSequenceNumber.
                                            srcLineNo = srcEntities == null || srcEntities.isEmpty() ? null : ((Invline) srcEntities.get(0)).getLineNo();
                                            invTaxInvNo = srcEntities == null || srcEntities.isEmpty() ? "" : ((Invline) srcEntities.get(0)).getStkId();
                                        } else if ("DNN".equals(rncline.getSrcCode())) {
                                            // Same aliasing against the delivery tables: the
                                            // header's DOC_DATE is read back through expDlyDate,
                                            // and TAX_INV_NO through stkId. The first
                                            // returned row wins, and no row leaves the date and
                                            // line number null and the number "".
                                            List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DOMAS A, DOLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Doline.class);
                                            srcDocDate = srcEntities == null || srcEntities.isEmpty() ? null : ((Doline) srcEntities.get(0)).getExpDlyDate();
                                            srcLineNo = srcEntities == null || srcEntities.isEmpty() ? null : ((Doline) srcEntities.get(0)).getLineNo();
                                            invTaxInvNo = srcEntities == null || srcEntities.isEmpty() ? "" : ((Doline) srcEntities.get(0)).getStkId();
                                        } else if ("DRNN".equals(rncline.getSrcCode())) {
                                            // Same aliasing for DRNN sources: the header's
                                            // DOC_DATE is read back through expDlyDate, and
                                            // TAX_INV_NO through stkId.
                                            List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DRNMAS A, DRNLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Drnline.class);
                                            srcDocDate = srcEntities == null || srcEntities.isEmpty() ? null : ((Drnline) srcEntities.get(0)).getExpDlyDate();
                                            srcLineNo = srcEntities == null || srcEntities.isEmpty() ? null : ((Drnline) srcEntities.get(0)).getLineNo();
                                            invTaxInvNo = srcEntities == null || srcEntities.isEmpty() ? "" : ((Drnline) srcEntities.get(0)).getStkId();
                                        } else if (rncline.getSrcCode() == null || rncline.getSrcCode().trim().length() == 0) {
                                            // A return line with no source code is tied to the
                                            // row's own tax invoice. Its date comes from the first
                                            // positive TAXDTL row with that number, as in the CRNN
                                            // items.
                                            List<Object> srcEntities = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object[]{applicationHome.getOrgId(), taxInvNo}, Taxdtl.class);
                                            srcDocDate = srcEntities == null || srcEntities.isEmpty() ? null : ((Taxdtl) srcEntities.get(0)).getDocDate();
                                            
                                            // With no source line to read, the original sequence
                                            // is fixed at 1 and written as "001".
                                            srcLineNo = BigDecimal.ONE;
                                            invTaxInvNo = taxInvNo;
                                        }
                                        
                                        Element productItemElement = document.createElement("ProductItem");
                                        detailElement.appendChild(productItemElement);
                                        
                                        Element originalInvoiceDateElement = document.createElement("OriginalInvoiceDate");
                                        // For an unrecognised source code all three values stay
                                        // null, so the item writes an empty date, an empty number
                                        // and the sequence "00".
                                        originalInvoiceDateElement.appendChild(document.createTextNode(srcDocDate == null ? "" : yyyyMMddSimpleDateFormat.format(srcDocDate) + ""));
                                        productItemElement.appendChild(originalInvoiceDateElement);
                                        
                                        Element originalInvoiceNumberElement = document.createElement("OriginalInvoiceNumber");
                                        originalInvoiceNumberElement.appendChild(document.createTextNode(invTaxInvNo == null ? "" : invTaxInvNo));
                                        productItemElement.appendChild(originalInvoiceNumberElement);
                                        
                                        Element originalSequenceNumberElement = document.createElement("OriginalSequenceNumber");
                                        // Padded to three digits: 1 becomes "001", 12 becomes
                                        // "012", and null becomes "00".
                                        originalSequenceNumberElement.appendChild(document.createTextNode(srcLineNo == null ? "00" : (((srcLineNo.intValue() + "").length() == 1 ? "00" + srcLineNo.intValue() : ((srcLineNo.intValue() + "").length() == 2 ? "0" + srcLineNo.intValue() : srcLineNo.intValue() + "")))));
                                        productItemElement.appendChild(originalSequenceNumberElement);
                                        
                                        Element originalDescriptionElement = document.createElement("OriginalDescription");
                                        // Stock id and name are joined with no separator and are
                                        // not cut.
                                        originalDescriptionElement.appendChild(document.createTextNode((rncline.getStkId() == null ? "" : rncline.getStkId()) + (rncline.getName() == null ? "" : rncline.getName())));
                                        productItemElement.appendChild(originalDescriptionElement);
                                        
                                        Element quantityElement = document.createElement("Quantity");
                                        quantityElement.appendChild(document.createTextNode(EpbSharedObjects.getQuantityFormat().format(rncline.getStkQty()).replaceAll(",", "") + ""));
                                        productItemElement.appendChild(quantityElement);
                                        
                                        Element unitPriceElement = document.createElement("UnitPrice");
                                        unitPriceElement.appendChild(document.createTextNode(rncline.getNetPrice() == null ? "" : (rncline.getNetPrice().setScale(3, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(unitPriceElement);
                                        
                                        Element amountElement = document.createElement("Amount");
                                        // The home-currency net amount in whole units, rounded
                                        // half up.
                                        amountElement.appendChild(document.createTextNode(rncline.getHomeLineTotalNet() == null ? "" : (rncline.getHomeLineTotalNet().setScale(0, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(amountElement);
                                        
                                        Element taxElement = document.createElement("Tax");
                                        taxElement.appendChild(document.createTextNode(rncline.getHomeLineTax() == null ? "" : (rncline.getHomeLineTax().setScale(0, RoundingMode.HALF_UP) + "")));
                                        productItemElement.appendChild(taxElement);
                                        
                                        Element allowanceSequenceNumberElement = document.createElement("AllowanceSequenceNumber");
                                        // AllowanceSequenceNumber pads the return line's own
                                        // number: 3 becomes "003", 45 becomes "045", and 1234
                                        // stays "1234".
                                        allowanceSequenceNumberElement.appendChild(document.createTextNode(rncline.getLineNo() == null ? "00" : (((rncline.getLineNo().intValue() + "").length() == 1 ? "00" + rncline.getLineNo().intValue() : ((rncline.getLineNo().intValue() + "").length() == 2 ? "0" + rncline.getLineNo().intValue() : rncline.getLineNo().intValue() + "")))));
                                        productItemElement.appendChild(allowanceSequenceNumberElement);
                                        
                                        Element taxTypeElement = document.createElement("TaxType");
                                        // Unlike the CRNN items, TaxType here comes from the
                                        // return header's tax rate. It is "2" when the rate is
                                        // null or compares equal to zero, so 0.00 counts as zero,
                                        // and "1" otherwise. The value is the same for every item
                                        // of the document.
                                        taxTypeElement.appendChild(document.createTextNode(rncmas.getTaxRate() == null || rncmas.getTaxRate().compareTo(BigDecimal.ZERO) == 0 ? "2" : "1"));
                                        productItemElement.appendChild(taxTypeElement);
                                        
                                    }

                                    Element amountElement = document.createElement("Amount");
                                    rootElement.appendChild(amountElement);

                                    Element taxAmountElement = document.createElement("TaxAmount");
                                    // The totals are already whole numbers, so this only sets the
                                    // text's scale.
                                    taxAmountElement.appendChild(document.createTextNode(taxAmount == null ? "" : taxAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(taxAmountElement);

                                    Element totalAmountElement = document.createElement("TotalAmount");
                                    // As for credits, TotalAmount sums the net amounts only,
                                    // without tax.
                                    totalAmountElement.appendChild(document.createTextNode(totalAmount == null ? "" : totalAmount.setScale(0, RoundingMode.HALF_UP) + ""));
                                    amountElement.appendChild(totalAmountElement);

                                    //output to file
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

                                } catch (Exception ex) {
                                    LOG.error("error exporting", ex);
                                }

                            }
                        }

                    }
                }

            }
            // The lists are locals, so clearing them only empties them before the modal dialog
            // blocks; the next run builds new ones.
            b2bIinvTaxdtls.clear();
            b2bDnTaxdtls.clear();
            b2bCrnTaxdtls.clear();
            b2bRncTaxdtls.clear();
            b2bDrnTaxdtls.clear();

            // Shown whenever the method reaches this point. Per-row failures are only logged, so
            // the message does not mean every file was written.
            JOptionPane.showMessageDialog(null, this.bundle.getString("MESSAGE_EXPORT_SUCCEEDED"), (String) this.getValue(Action.NAME),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            // Any other failure, including a row of the wrong type in the temp file, is only
            // logged, and the user sees no message.
            LOG.error("error exporting", ex);
        } finally {
            
            // Closes the temp-file input stream on every exit path.
            this.closeIO(ois);

            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Throwable ex) {
                    LOG.error("error exporting", ex);
                }
            }
            
            // Runs on every exit, including the early returns above.
            this.taxIdToTaxCatMapping.clear();
            
        }
    }

    /**
     * Close errors are logged and swallowed so cleanup never throws, and a null argument does
     * nothing.
     */
    private void closeIO(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // Logged under its own message, so a failed close can be told apart from export errors
            // in the log.
            LOG.error("error closing IO", e);
        }
    }

    /**
     * Calls the two-argument form with the default flag off, so an empty id gives "" without
     * reading the return table.
     */
    private String getReturnName(String returnId) {
        return getReturnName(false, returnId);
    }

    /**
     * A null or empty return id gives "", unless noIdDefaultFirst is set. Then it gives the name
     * of the earliest created return record. No matching record also gives "".
     */
    private String getReturnName(boolean noIdDefaultFirst, String returnId) {
        // Starts as "", which is what comes back when the id is empty and no default is asked for.
        String returnName = "";
        if (returnId != null && returnId.length() != 0) {
            String SQL_STRING = "SELECT * FROM POS_RETURN_MAS WHERE RETURN_ID = ?";
            // Looked up by exact return id through a single-result query. A missing record leaves
            // the name "", and a record with a null name returns null.
            PosReturnMas posReturnMas = (PosReturnMas) EpbApplicationUtility.getSingleEntityBeanResult(PosReturnMas.class, SQL_STRING, Arrays.asList(new Object[]{returnId}));
            returnName = posReturnMas == null ? "" : posReturnMas.getName();
        } else if (noIdDefaultFirst) {
            String SQL_STRING = "SELECT * FROM POS_RETURN_MAS ORDER BY CREATE_DATE ASC";
            // Collections.EMPTY_LIST.toArray() is an empty Object array, so the query binds no
            // parameters and reads every return record.
            List<Object> entities = LocalPersistence.getResultList(PosReturnMas.class, SQL_STRING, Collections.EMPTY_LIST.toArray());
            // Only the first record in create-date order is used; the rest of the fetched table is
            // discarded.
            returnName = (entities != null && !entities.isEmpty()) ? ((PosReturnMas) entities.get(0)).getName() : "";
        }
        return returnName;
    }

    /**
     * Returns null for a null or empty tax id without caching it. Any other id is looked up once
     * and cached by tax id alone, so the org id of the first call for an id decides every later
     * result.
     */
    private Character getTaxCat(String orgId, String taxId) {
        if (taxId == null || taxId.length() == 0) {
            return null;
        }

        if (taxIdToTaxCatMapping.containsKey(taxId)) {
            return taxIdToTaxCatMapping.get(taxId);
        }

        String SQL_STRING = "SELECT * FROM EP_TAX WHERE TAX_ID = ? AND ORG_ID = ?";
        // Looked up with the orgId the caller passes. act passes the session org id for every row,
        // so within one run the cache key and the org agree.
        EpTax epTax = (EpTax) EpbApplicationUtility.getSingleEntityBeanResult(EpTax.class, SQL_STRING, Arrays.asList(new Object[]{taxId, orgId}));
        Character taxCat = epTax.getTaxCat();
        // Any category other than '1', '2' or '3', including null, is reported as zero tax ('2').
        if (!TAX.equals(taxCat) && !ZERO_TAX.equals(taxCat) && !TAX_EXEMPTION.equals(taxCat)) {
            // For example, a category of '4' is reported and cached as '2', and so is a null
            // category.
            taxCat = ZERO_TAX;
        }
        // The cache stores the mapped value, so a second call for the same id returns '2' for that
        // '4' without another query.
        taxIdToTaxCatMapping.put(taxId, taxCat);

        return taxCat;
    }

    /**
     * Sorts the org's tax ids by tax index: "33", "34" and "35" go to their own sets, and a null
     * or empty index goes to TAXINDEXISNULL_SET. Any other index is left out of every set.
     */
    private void getTax35Set() {
        // All four sets are emptied first. If the query then fails or finds nothing, they stay
        // empty rather than keeping the ids loaded by another instance.
        TAX33_SET.clear();
        TAX34_SET.clear();
        TAX35_SET.clear();
        TAXINDEXISNULL_SET.clear();
        String SQL_STRING = "SELECT * FROM EP_TAX WHERE ORG_ID = ?";
        // The org comes from the application home, so tax ids of other orgs never enter the sets,
        // whatever org the TAXDTL rows belong to.
        List<Object> entities = LocalPersistence.getResultList(EpTax.class, SQL_STRING, new Object[]{getApplicationHome().getOrgId()});
        if (entities == null || entities.isEmpty()) {
            // With no EP_TAX rows, TAX35_SET stays empty, so no plain INVN, DNN or DRNN row gets a
            // file. TAXINDEXISNULL_SET stays empty as well, which lets every Allowance line
            // through.
            return;
        }
        for (Object entity : entities) {
            // The index tests run in this order and exclude one another, so each EP_TAX row adds
            // its tax id to at most one set.
            if (TAX_33.equals(((EpTax) entity).getTaxIndex())) {
                TAX33_SET.add(((EpTax) entity).getTaxId());
            } else if (TAX_34.equals(((EpTax) entity).getTaxIndex())) {
                TAX34_SET.add(((EpTax) entity).getTaxId());
            } else if (TAX_35.equals(((EpTax) entity).getTaxIndex())) {
                TAX35_SET.add(((EpTax) entity).getTaxId());
            } else if (((EpTax) entity).getTaxIndex() == null || ((EpTax) entity).getTaxIndex().length() == 0) {
                // Only a null or empty index lands here. An index such as "36" or a single space
                // matches no branch, and its tax id joins no set.
                TAXINDEXISNULL_SET.add(((EpTax) entity).getTaxId());
            }
        }
    }

    private void postInit() {
        // Stored under "Name", the key Action.NAME stands for, so the success dialog in act uses
        // this text as its title.
        putValue("Name", bundle.getString("ACTION_EXPORT_B2B_C")); // NOI18N
        // The icon is loaded from the classpath and stored under "SmallIcon", the value of
        // Action.SMALL_ICON.
        putValue("SmallIcon", new ImageIcon(getClass().getResource("/com/bririren/epbresource/ui/resources/export.png"))); // NOI18N

        // The bypass settings are read once here, for the session's location and org, not for each
        // row like the export and EINVTW settings.
        String locId = super.getApplicationHome().getLocId();
        String orgId = super.getApplicationHome().getOrgId();

        // These settings replace the "N" defaults set in the field declarations.
        dnBypassinv = BusinessUtility.getAppSetting(DNN, locId, orgId, "BYPASSINV");
        // The RNCN flag comes from a setting named BYPASSCRN. A null result fails act's "Y".equals
        // test, so RNCN rows are then dropped just as with "N".
        rncBypassinv = BusinessUtility.getAppSetting(RNCN, locId, orgId, "BYPASSCRN");
    }

}
