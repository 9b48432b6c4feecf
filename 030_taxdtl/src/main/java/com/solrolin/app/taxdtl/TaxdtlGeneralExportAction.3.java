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

/**
 * Field initializers run after super() returns, so the caches and defaults below exist before the
 * constructor body calls postInit and the loaders.
 */
public class TaxdtlGeneralExportAction extends ReadBlockDataAction {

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
     * The sets are static, so every instance adds into the same sets, and entries from earlier
     * orgs stay. Each tax id goes into at most one set. Indexes other than "33", "34", "35" or
     * blank go into none.
     */
    private void getTax35Set() {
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
            return BigDecimal.ZERO;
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
                    // example, lineTax 5 plus lineTotalNet 100 gives 105.
                    lineTotalAftdisc =
                            ((BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TAX)).add(
                            (BigDecimal) PropertyUtils.getProperty(line, PROPERTY_LINE_TOTAL_NET));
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
            return BigDecimal.ZERO;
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
            return BigDecimal.ZERO;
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
            return BigDecimal.ZERO;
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
    private static final Log LOG = LogFactory.getLog(TaxdtlGeneralExportAction.class);

    /**
     * Tax categories are compared as single characters, not as numbers.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("taxdtl", BundleControl.getAppBundleControl());
    private EpOrg epOrg;
    private String homeCurrId;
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
    private static final Character YES = 'Y';
    private static final Character DEPOSIT = 'G';
    private static final Character COLLECTION = 'H';
    private static final Character TAX = '1';
    private static final Character ZERO_TAX = '2';
    private static final Character TAX_EXEMPTION = '3';
    private static final String TAX_33 = "33";
    private static final String TAX_34 = "34";
    private static final String TAX_35 = "35";
    private static final Character SIGN_ADD = '+';
    /**
     * Tax index codes are compared as strings, so "33" must match exactly, with no padding.
     */
    private static final BigDecimal MINUS_ONE = new BigDecimal(-1);
    private static final int RETURN_POSN_COLLECTION = 0;
    private static final int RETURN_POSN_DEPOSIT = 1;
    private static final int RETURN_POSN_NORMAL = 2;
    private static final Set<String> TAX35_SET = new HashSet<String>();
    private static final Set<String> TAX33_SET = new HashSet<String>();
    private static final Set<String> TAX34_SET = new HashSet<String>();
    private static final Set<String> TAXINDEXISNULL_SET = new HashSet<String>();
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    private final Map<String, String> shopIdToTaxRegNoMapping = new HashMap<String, String>();
    private String dnBypassinv = STRING_NO;
    private String rncBypassinv = STRING_NO;
    private Map<String, Character> taxIdToTaxCatMapping = new HashMap<String, Character>();
    private String defReasonId = EMPTY;
    private String defReasonName = EMPTY;
    private final String exportType;
    private final String exportMethod;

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
}
