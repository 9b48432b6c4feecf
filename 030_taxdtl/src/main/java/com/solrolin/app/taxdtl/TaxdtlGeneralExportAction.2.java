package com.solrolin.app.taxdtl;

import com.bririren.framework.ReadBlockDataAction;
import com.bririren.persistence.LocalPersistence;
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
import com.bririren.pst.entity.Rncline;
import com.bririren.pst.entity.Rncmas;
import com.bririren.pst.entity.Rnctax;
import com.bririren.pst.entity.Taxdtl;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.epbfrw.EpbSharedObjects;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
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
 * Action whose exportB2b writes one XML file per usable tax detail entry into a chosen directory.
 * The fields epOrg and homeCurrId supply the seller block and the currency comparison for every
 * file it builds.
 */
public class TaxdtlGeneralExportAction extends ReadBlockDataAction {

    private static final Log LOG = LogFactory.getLog(TaxdtlGeneralExportAction.class);
    /**
     * Seller data for all files. Cancel files read it only through taxRegNo and tolerate null,
     * writing an empty SellerId. Invoice and allowance files read it directly and need it set.
     */
    private EpOrg epOrg;
    /**
     * Compared with each master's currency to choose between document-currency and home-currency
     * figures. It must be non-null before any invoice file is built.
     */
    private String homeCurrId;
    /**
     * Flags are compared with YES.equals, so a null cancel flag counts as not cancelled.
     */
    private static final Character YES = 'Y';
    /**
     * Effective tax ids whose lines appear as ProductItem entries and count toward invoice totals.
     * With an empty set, invoice files are written with an empty Details element and zero totals.
     */
    private static final Set<String> TAX35_SET = new HashSet<>();
    /**
     * Effective tax ids whose lines are left out of allowance files, both from items and from
     * totals.
     */
    private static final Set<String> TAXINDEXISNULL_SET = new HashSet<>();
    /**
     * All totals start from this constant. BigDecimal is immutable, so each add returns a new
     * value and the constant is never altered.
     */
    private static final BigDecimal ZERO = BigDecimal.ZERO;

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
        String cancelFilePatch = "";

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
                    cancelFilePatch = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "A0401-3.1-XML") + "-" + taxInvNo + ".XML";

                    // An empty invmasAll returns from exportB2b altogether, not only from this
                    // section. The DNN, DRNN, CRNN and RNCN sections and the list clearing at the
                    // end of the method then do not run for this call. The check comes after the
                    // filter above, so a batch whose entries are all filtered out never reaches
                    // it.
                    if (invmasAll.isEmpty() == true) {
                        return;
                    }
                    if (YES.equals(cancelFlg)) {
                        Invmas invmasSale = null;
                        Invmas invmasReturn = null;

                        // Rows are in ascending REC_KEY order, and this loop stops as soon as the
                        // sale row is found. So invmasReturn is set only when the cancel key's row
                        // comes earlier in that order. A blank cancel key resets invmasReturn on
                        // every non-sale row. The DNN, DRNN, CRNN and RNCN sections instead keep
                        // scanning until both rows are found.
                        masLoop:for (Object o : invmasAll) {
                            Invmas invmas = (Invmas) o;

                            if (srcRecKey.equals(invmas.getRecKey() + "")) {
                                invmasSale = invmas;
                            } else if (cancelSrcRecKey == null || cancelSrcRecKey.isEmpty()) {
                                invmasReturn = null;
                            } else if (cancelSrcRecKey != null && cancelSrcRecKey.equals(invmas.getRecKey() + "")) {
                                invmasReturn = invmas;
                            }
                            if (invmasSale != null) {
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                            StreamResult result = new StreamResult(outputStreamWriter);

                            TransformerFactory tFactory = TransformerFactory.newInstance();
                            Transformer transformer = tFactory.newTransformer();

                            // The default Transformer copies the tree as is, without indentation.
                            transformer.transform(source, result);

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

                            // The EP_TAX lookup runs only when the entry's tax id is blank, and it
                            // queries with that blank id. CustomsClearanceMark is "2" only when
                            // the lookup returns a row whose custom flag is Y. In every other
                            // case, including any non-blank tax id, it is "1".
                            if (taxdtl.getTaxId() == null || taxdtl.getTaxId().trim().length() == 0) {//taxId is empty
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
                                // toBigInteger truncates toward zero rather than rounding, so
                                // 1234.99 is written as 1234. SalesAmount, TaxAmount and
                                // TotalAmount are truncated separately, so TotalAmount can exceed
                                // SalesAmount plus TaxAmount by one. For example, 100.6 and 50.6
                                // give 100, 50 and 151.
                                salesAmountElement.appendChild(document.createTextNode(salesAmount.toBigInteger() + ""));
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
                                taxAmountElement.appendChild(document.createTextNode(taxAmount.toBigInteger() + ""));
                                amountElement.appendChild(taxAmountElement);

                                Element totalAmountElement = document.createElement("TotalAmount");
                                totalAmountElement.appendChild(document.createTextNode(totalAmount.toBigInteger() + ""));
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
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

                    cancelFilePatch = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "A0401-3.1-XML") + "-" + taxInvNo + ".XML";

                    // Same early exit as in the INVN section. With no DOMAS rows fetched, the
                    // first qualifying DNN entry ends the whole method, so the DRNN, CRNN and RNCN
                    // sections and the final clears are skipped.
                    if (domasAll.isEmpty() == true) {
                        return;
                    }

                    if (YES.equals(cancelFlg)) {
                        Domas domasSale = null;
                        Domas domasReturn = null;

                        // Unlike the INVN section, this loop keeps scanning until both the sale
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                            StreamResult result = new StreamResult(outputStreamWriter);

                            TransformerFactory tFactory = TransformerFactory.newInstance();
                            Transformer transformer = tFactory.newTransformer();

                            transformer.transform(source, result);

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
                            // the blank-id EP_TAX lookup finds a row flagged Y.
                            if (taxdtl.getTaxId() == null || taxdtl.getTaxId().trim().length() == 0) {//taxId is empty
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
                                // Truncated, not rounded, like the INVN totals.
                                salesAmountElement.appendChild(document.createTextNode(salesAmount.toBigInteger() + ""));
                                amountElement.appendChild(salesAmountElement);

                                Element taxTypeElement = document.createElement("TaxType");
                                taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                amountElement.appendChild(taxTypeElement);

                                Element taxRateElement = document.createElement("TaxRate");
                                // DOMAS tax rate divided by 100 to two decimals, half-up.
                                taxRateElement.appendChild(document.createTextNode(domas.getTaxRate() == null ? "" : domas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(taxRateElement);

                                Element taxAmountElement = document.createElement("TaxAmount");
                                taxAmountElement.appendChild(document.createTextNode(taxAmount.toBigInteger() + ""));
                                amountElement.appendChild(taxAmountElement);

                                Element totalAmountElement = document.createElement("TotalAmount");
                                totalAmountElement.appendChild(document.createTextNode(totalAmount.toBigInteger() + ""));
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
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

                    cancelFilePatch = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "A0401-3.1-XML") + "-" + taxInvNo + ".XML";

                    // With no DRNMAS rows fetched, the first qualifying DRNN entry returns from
                    // the method. The CRNN and RNCN sections and the final clears are then
                    // skipped.
                    if (drnmasAll.isEmpty() == true) {
                        return;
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                            StreamResult result = new StreamResult(outputStreamWriter);

                            TransformerFactory tFactory = TransformerFactory.newInstance();
                            Transformer transformer = tFactory.newTransformer();

                            transformer.transform(source, result);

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
                            if (taxdtl.getTaxId() == null || taxdtl.getTaxId().trim().length() == 0) {//taxId is empty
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
                                // Truncated, not rounded, like the other invoice totals.
                                salesAmountElement.appendChild(document.createTextNode(salesAmount.toBigInteger() + ""));
                                amountElement.appendChild(salesAmountElement);

                                Element taxTypeElement = document.createElement("TaxType");
                                taxTypeElement.appendChild(document.createTextNode(getTaxCat(orgId, taxdtl.getTaxId()) + ""));
                                amountElement.appendChild(taxTypeElement);

                                Element taxRateElement = document.createElement("TaxRate");
                                taxRateElement.appendChild(document.createTextNode(drnmas.getTaxRate() == null ? "" : drnmas.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) + ""));
                                amountElement.appendChild(taxRateElement);

                                Element taxAmountElement = document.createElement("TaxAmount");
                                taxAmountElement.appendChild(document.createTextNode(taxAmount.toBigInteger() + ""));
                                amountElement.appendChild(taxAmountElement);

                                Element totalAmountElement = document.createElement("TotalAmount");
                                totalAmountElement.appendChild(document.createTextNode(totalAmount.toBigInteger() + ""));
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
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
                    // matching the Allowance root built below. Cancelled ones still get the A0501
                    // prefix and a CancelInvoice file.
                    cancelFilePatch = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "B0401_3.1-XML") + "-" + taxInvNo + ".XML";

                    // With no CRNMAS rows fetched, the first qualifying CRNN entry returns from
                    // the method. The RNCN section and the final clears are then skipped.
                    if (crnmasAll.isEmpty() == true) {
                        return;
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                            StreamResult result = new StreamResult(outputStreamWriter);

                            TransformerFactory tFactory = TransformerFactory.newInstance();
                            Transformer transformer = tFactory.newTransformer();

                            transformer.transform(source, result);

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
                                        List<Object> srcEntites = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object[]{orgId, taxInvNo}, Taxdtl.class);

                                        srcDocDate = srcEntites != null && !srcEntites.isEmpty() ? ((Taxdtl) srcEntites.get(0)).getDocDate() : null;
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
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
                    cancelFilePatch = chooser.getSelectedFile() + System.getProperty("file.separator") + (YES.equals(cancelFlg) ? "A0501_3.1-XML" : "B0401_3.1-XML") + "-" + taxInvNo + ".XML";

                    // With no RNCMAS rows fetched, the first qualifying RNCN entry returns from
                    // the method, so the caller's lists are not cleared.
                    if (rncmasAll.isEmpty() == true) {
                        return;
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                            StreamResult result = new StreamResult(outputStreamWriter);

                            TransformerFactory tFactory = TransformerFactory.newInstance();
                            Transformer transformer = tFactory.newTransformer();

                            transformer.transform(source, result);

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
                                        List<Object> srcEntites = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS SRC_DOC_DATE, A.TAX_INV_NO AS STK_ID FROM INVMAS A, INVLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Invline.class);

                                        srcDocDate = srcEntites != null && !srcEntites.isEmpty() ? ((Invline) srcEntites.get(0)).getSrcDocDate() : null;
                                        srcLineNo = srcEntites != null && !srcEntites.isEmpty() ? ((Invline) srcEntites.get(0)).getLineNo() : null;
                                        invTaxInvNo = srcEntites != null && !srcEntites.isEmpty() ? ((Invline) srcEntites.get(0)).getStkId() : "";
                                    } else if ("DNN".equals(rncline.getSrcCode())) {
                                        // For DNN sources the DOMAS doc date is carried in
                                        // expDlyDate and the DOMAS customer id in stkId.
                                        // OriginalInvoiceNumber therefore receives that customer
                                        // id.
                                        List<Object> srcEntites = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.CUST_ID AS STK_ID FROM DOMAS A, DOLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Doline.class);

                                        srcDocDate = srcEntites != null && !srcEntites.isEmpty() ? ((Doline) srcEntites.get(0)).getExpDlyDate() : null;
                                        srcLineNo = srcEntites != null && !srcEntites.isEmpty() ? ((Doline) srcEntites.get(0)).getLineNo() : null;
                                        invTaxInvNo = srcEntites != null && !srcEntites.isEmpty() ? ((Doline) srcEntites.get(0)).getStkId() : "";
                                    } else if ("DRNN".equals(rncline.getSrcCode())) {
                                        // For DRNN sources the DRNMAS doc date is carried in
                                        // expDlyDate and DRNMAS's tax invoice number in stkId.
                                        List<Object> srcEntites = EPBRemoteFunctionCall.pullEntities("SELECT B.LINE_NO, A.DOC_DATE AS EXP_DLY_DATE, A.TAX_INV_NO AS STK_ID FROM DRNMAS A, DRNLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND B.REC_KEY = ?", new Object[]{rncline.getSrcLineRecKey()}, Drnline.class);

                                        srcDocDate = srcEntites != null && !srcEntites.isEmpty() ? ((Drnline) srcEntites.get(0)).getExpDlyDate() : null;
                                        srcLineNo = srcEntites != null && !srcEntites.isEmpty() ? ((Drnline) srcEntites.get(0)).getLineNo() : null;
                                        invTaxInvNo = srcEntites != null && !srcEntites.isEmpty() ? ((Drnline) srcEntites.get(0)).getStkId() : "";
                                    } else if ((rncline.getSrcCode() == null || rncline.getSrcCode().trim().length() == 0)) {
                                        List<Object> srcEntites = EPBRemoteFunctionCall.pullEntities("SELECT DOC_DATE AS DOC_DATE FROM TAXDTL WHERE ORG_ID = ? AND TAX_INV_NO = ? AND TAX_SIGN = '+'", new Object[]{orgId, taxInvNo}, Taxdtl.class);

                                        srcDocDate = srcEntites != null && !srcEntites.isEmpty() ? ((Taxdtl) srcEntites.get(0)).getDocDate() : null;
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
                            FileOutputStream fileOutputStream = new FileOutputStream(cancelFilePatch);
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
}
