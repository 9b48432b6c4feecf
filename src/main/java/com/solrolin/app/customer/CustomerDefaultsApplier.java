/*
 * Fills a new customer row with org, currency, discount and flag defaults, plus values from
 * application settings. The constructor reads every setting once, so changes made to a setting
 * later do not reach an existing instance. applyDefaults first runs the superclass defaults, then
 * sets fixed values, then settings-based values that may replace them, and last, when enabled, a
 * generated customer id. Settings that are missing or empty leave the matching field as it was,
 * except tax flag and report type, which always receive a value.
 */
package com.solrolin.app.customer;

import com.bririren.framework.Importer;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.Customer;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbett.util.EpbCommonSysUtility;

import java.math.BigDecimal;

public class CustomerDefaultsApplier extends DatabaseDefaultsApplier {

    private final ApplicationHomeVariable applicationHomeVariable;
    private final boolean autoGenerateCustId;
    private final CustIdGenerator custIdGenerator;
    private final String defTaxFlgSetting;
    private final String defTaxIdSetting;
    private final String defTermIdSetting;
    private final String defRptTypeSetting;
    private final String defcustgroupSetting;
    private final String defsalesaccSetting;
    private final String defcontgeninvSetting;
    private final String defTypeSetting;
    private final String defPayIdSetting;
    /**
     * Used as the default distribution rate.
     */
    private final BigDecimal hundred = new BigDecimal(100);
    private final Character characterA = new Character('A');
    private final Character characterN = new Character('N');
    private final Character characterY = new Character('Y');
    private final Short shortZero = new Short("0");






    @Override
    public void applyDefaults(Object applicant, ValueContext[] contexts) {
        super.applyDefaults(applicant, contexts);

        final Customer customer = (Customer) applicant;
        // Org and currency both come from the home org, so every new customer starts in the home
        // currency.
        customer.setOrgId(applicationHomeVariable.getHomeOrgId());
        customer.setCurrId(EpbCommonQueryUtility.getHomeCurrId(applicationHomeVariable.getHomeOrgId()));
        customer.setDefDiscChr(EpbCommonSysUtility.getDefDiscChr());
        customer.setDefDiscNum(EpbCommonSysUtility.getDefDiscNum());
        customer.setDlyRatio(BigDecimal.ZERO);
        customer.setPartialDlyFlg(characterY);
        customer.setStatusFlg(characterA);
        customer.setContStatment(characterY);
        // Starts as 'N'; a non-empty DEFCONTGENINV setting below overrides it.
        customer.setContGenInv(characterN);
        customer.setConsignmentFlg(characterN);
        customer.setHaveTransactions(characterN);
        customer.setDistRate(hundred);
        customer.setTermGracePeriod(shortZero);
        // Set even when DEFTYPE is missing, in which case the type becomes null.
        customer.setType(defTypeSetting);
        // Only exactly "Y" or "N" is used; null, "y" or "X" all fall back to 'N'.
        if (defTaxFlgSetting != null && ("Y".equals(defTaxFlgSetting) || "N".equals(defTaxFlgSetting))) {
            customer.setTaxFlg(defTaxFlgSetting.charAt(0));
        } else {
            customer.setTaxFlg(characterN);
        }
        if (defTaxIdSetting != null && !"".equals(defTaxIdSetting)) {
            customer.setTaxId(defTaxIdSetting);
        }
        if (defTermIdSetting != null && !"".equals(defTermIdSetting)) {
            customer.setTermId(defTermIdSetting);
        }
        // Only "A", "B" or "C" is accepted; any other value clears the report type to null.
        if (defRptTypeSetting != null && ("A".equals(defRptTypeSetting) || "B".equals(defRptTypeSetting) || "C".equals(defRptTypeSetting))) {
            customer.setRptType(defRptTypeSetting.charAt(0));
        } else {
            customer.setRptType(null);
        }

        if (autoGenerateCustId) {
            // rows loaded through the importer keep their own customer id
            final Object loadType = ValueContextUtility.findValueIn(contexts, "loadFromSystemClipboard", Importer.CONTEXT_NAME_IMPORTER, false);
            // Boxed values 0, 1 and 2 come from the Integer cache, so the reference comparisons
            // match a load type boxed from those ints; null or, for example, 5 gets a new
            // generated id.
            if (loadType == null || (Integer.valueOf(0) != loadType && Integer.valueOf(1) != loadType && Integer.valueOf(2) != loadType)) {
                customer.setCustId(custIdGenerator.generateCustId());
            }
        }
        if (defcustgroupSetting != null && !"".equals(defcustgroupSetting)){
            customer.setCustomergroupId(defcustgroupSetting);
        }
        if (defsalesaccSetting != null && !"".equals(defsalesaccSetting)){
            customer.setAccId1(defsalesaccSetting);
        }
        // Only the first character is kept; for example "Yes" becomes 'Y'.
        if (defcontgeninvSetting != null && !"".equals(defcontgeninvSetting)){
            customer.setContGenInv(defcontgeninvSetting.charAt(0));
        }
        if (defPayIdSetting!=null && !"".equals(defPayIdSetting)){
            customer.setPayId(defPayIdSetting);
        }
    }





    @Override
    public void initialize(ValueContext[] contexts) {
        super.initialize(contexts);
    }




    @Override
    public void cleanup() {
        super.cleanup();
    }




    /**
     * Settings are fetched here once for this home, not on each applyDefaults call.
     */
    public CustomerDefaultsApplier(ApplicationHomeVariable applicationHomeVariable, boolean autoGenerateCustId, CustIdGenerator custIdGenerator) {
        this.applicationHomeVariable = applicationHomeVariable;
        this.autoGenerateCustId = autoGenerateCustId;
        this.custIdGenerator = custIdGenerator;
        this.defTaxFlgSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFTAXFLG");
        this.defTaxIdSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFTAXID");
        this.defTermIdSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFTERMID");
        this.defRptTypeSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFRPTTYPE");
        this.defcustgroupSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFCUSTGROUP");
        this.defsalesaccSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFSALESACC");
        this.defcontgeninvSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFCONTGENINV");
        this.defTypeSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFTYPE");
        this.defPayIdSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFPAYID");
    }

}
