package com.solrolin.app.taxdtl;

import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ReadBlockDataAction;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpOrg;
import com.bririren.pst.entity.EpTax;
import com.bririren.pst.entity.PosPayMethod;
import com.bririren.pst.entity.PosReturnMas;
import com.bririren.pst.entity.PosShopMas;
import com.bririren.pst.entity.Pospay;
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

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaxdtlExportAction extends ReadBlockDataAction {

    private static final Log LOG = LogFactory.getLog(TaxdtlExportAction.class);
    private final ResourceBundle bundle = ResourceBundle.getBundle("taxdtl", BundleControl.getAppBundleControl());
    private final String exportType;
    private final String exportMethod;
    private EpOrg epOrg; // Entity holding Company(Org) Information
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
    private static final Character YES = 'Y';
    private static final Character DEPOSIT = 'G';
    private static final Character COLLECTION = 'H';
    /**
     * These are the tax categories read from EP_TAX: '1' taxable, '2' zero tax, '3' exempt.
     */
    private static final Character TAX = '1';
    private static final Character ZERO_TAX = '2';
    private static final Character TAX_EXEMPTION = '3';
    private static final String TAX_33 = "33";
    private static final String TAX_34 = "34";
    private static final String TAX_35 = "35";
    private static final Character SIGN_ADD = '+';
    private static final BigDecimal MINUS_ONE = new BigDecimal(-1);
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    private static final int RETURN_POSN_COLLECTION = 0;
    private static final int RETURN_POSN_DEPOSIT = 1;
    private static final int RETURN_POSN_NORMAL = 2;
    /**
     * These sets are static, so every instance adds its organisation's tax ids to the same sets,
     * and nothing here removes them.
     */
    private static final Set<String> TAX35_SET = new HashSet();
    private static final Set<String> TAX33_SET = new HashSet();
    private static final Set<String> TAX34_SET = new HashSet();
    private static final Set<String> TAXINDEXISNULL_SET = new HashSet();
    private final Map<String, String> shopIdToTaxRegNoMapping = new HashMap();
    private String dnBypassinv = STRING_NO;
    private String rncBypassinv = STRING_NO;
    /**
     * This cache is per instance and maps tax id to its normalised category.
     */
    private Map<String, Character> taxIdToTaxCatMapping = new HashMap();
    private String defReasonId = "";
    private String defReasonName = "";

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
        List<Object> entities = LocalPersistence.getResultList(EpTax.class, "SELECT * FROM EP_TAX WHERE ORG_ID = ?",
                new Object[]{getApplicationHome().getOrgId()});
        // With no tax rows for the organisation, the static sets keep whatever earlier instances
        // put in them.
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
            return BigDecimal.ZERO;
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
                    // use lineTax + lineTotalNet
                    lineTotalAftdisc = ((BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TAX)).add((BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_NET));
                }

                BigDecimal lineTotalNet;
                if (INVN.equals(appCode) || DRNN.equals(appCode) || DNN.equals(appCode)) {
                    if (isHomeCurr) {
                        lineTotalNet = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_NET);
                    } else {
                        lineTotalNet = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_HOME_LINE_TOTAL_NET);
                    }
                } else {
                    lineTotalNet = (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_NET);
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
            return BigDecimal.ZERO;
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
            return BigDecimal.ZERO;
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
            return BigDecimal.ZERO;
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
