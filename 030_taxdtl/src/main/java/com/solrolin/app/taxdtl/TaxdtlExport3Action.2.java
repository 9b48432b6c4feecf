package com.solrolin.app.taxdtl;

import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ReadBlockDataAction;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpOrg;
import com.bririren.pst.entity.EpTax;
import com.bririren.pst.entity.PosReturnMas;
import com.solrolin.epbtls.EpbApplicationUtility;
import java.io.Closeable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaxdtlExport3Action extends ReadBlockDataAction {

    private static final Log LOG = LogFactory.getLog(TaxdtlExport3Action.class);

    private final ResourceBundle bundle = ResourceBundle.getBundle("taxdtl", BundleControl.getAppBundleControl());

    private EpOrg epOrg;

    private static final String INVN = "INVN";
    private static final String DNN = "DNN";
    private static final String CRNN = "CRNN";
    private static final String RNCN = "RNCN";
    private static final String DRNN = "DRNN";
    private static final String CRNRN = "CRNRN";
    private static final String EMPTY = "";
    private static final String SLASH = "/";
    private static final String STRING_YES = "Y";

    private static final BigDecimal ZERO = BigDecimal.ZERO;

    private static final Character YES = new Character('Y');
    private static final Character TAX = new Character('1');
    private static final Character ZERO_TAX = new Character('2');
    private static final Character TAX_EXEMPTION = new Character('3');

    private static final String TAX_33 = "33";
    private static final String TAX_34 = "34";
    private static final String TAX_35 = "35";

    /**
     * These sets are static but filled by each new instance and never cleared in this class, so
     * tax ids from earlier instances and orgs stay in them.
     */
    private static final Set<String> TAX35_SET = new HashSet<String>();
    private static final Set<String> TAX33_SET = new HashSet<String>();
    private static final Set<String> TAX34_SET = new HashSet<String>();
    private static final Set<String> TAXINDEXISNULL_SET = new HashSet<String>();

    private String homeCurrId;

    private String dnBypassinv = "N";//DN
    private String rncBypassinv = "N"; //RNC

    private Map<String, Character> taxIdToTaxCatMapping = new HashMap<String, Character>();

    private final String exportType;

    private final String exportMethod;

    public TaxdtlExport3Action(View compoundView, Block block, String exportType, String exportMethod) {
        super(compoundView, block);
        this.exportType = exportType;
        this.exportMethod = exportMethod;
        // Both calls read the application home, so they run only after the super constructor.
        postInit();
        getTax35Set();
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
            LOG.error("error closing IO", e);
        }
    }

    private String getReturnName(String returnId) {
        return getReturnName(false, returnId);
    }

    /**
     * A null or empty return id gives "", unless noIdDefaultFirst is set. Then it gives the name
     * of the earliest created return record. No matching record also gives "".
     */
    private String getReturnName(boolean noIdDefaultFirst, String returnId) {
        String returnName = "";
        if (returnId != null && returnId.length() != 0) {
            String SQL_STRING = "SELECT * FROM POS_RETURN_MAS WHERE RETURN_ID = ?";
            PosReturnMas posReturnMas = (PosReturnMas) EpbApplicationUtility.getSingleEntityBeanResult(PosReturnMas.class, SQL_STRING, Arrays.asList(new Object[]{returnId}));
            returnName = posReturnMas == null ? "" : posReturnMas.getName();
        } else if (noIdDefaultFirst) {
            String SQL_STRING = "SELECT * FROM POS_RETURN_MAS ORDER BY CREATE_DATE ASC";
            List<Object> entities = LocalPersistence.getResultList(PosReturnMas.class, SQL_STRING, Collections.EMPTY_LIST.toArray());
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
        EpTax epTax = (EpTax) EpbApplicationUtility.getSingleEntityBeanResult(EpTax.class, SQL_STRING, Arrays.asList(new Object[]{taxId, orgId}));
        Character taxCat = epTax.getTaxCat();
        // Any category other than '1', '2' or '3', including null, is reported as zero tax ('2').
        if (!TAX.equals(taxCat) && !ZERO_TAX.equals(taxCat) && !TAX_EXEMPTION.equals(taxCat)) {
            taxCat = ZERO_TAX;
        }
        taxIdToTaxCatMapping.put(taxId, taxCat);

        return taxCat;
    }

    /**
     * Sorts the org's tax ids by tax index: "33", "34" and "35" go to their own sets, and a null
     * or empty index goes to TAXINDEXISNULL_SET. Any other index is left out of every set.
     */
    private void getTax35Set() {
        String SQL_STRING = "SELECT * FROM EP_TAX WHERE ORG_ID = ?";
        List<Object> entities = LocalPersistence.getResultList(EpTax.class, SQL_STRING, new Object[]{getApplicationHome().getOrgId()});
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

    private void postInit() {
        putValue("Name", bundle.getString("ACTION_EXPORT_B2B_C")); // NOI18N
        putValue("SmallIcon", new ImageIcon(getClass().getResource("/com/bririren/epbresource/ui/resources/export.png"))); // NOI18N

        String locId = super.getApplicationHome().getLocId();
        String orgId = super.getApplicationHome().getOrgId();

        // These settings replace the "N" defaults set in the field declarations.
        dnBypassinv = BusinessUtility.getAppSetting(DNN, locId, orgId, "BYPASSINV");
        rncBypassinv = BusinessUtility.getAppSetting(RNCN, locId, orgId, "BYPASSCRN");
    }

}
