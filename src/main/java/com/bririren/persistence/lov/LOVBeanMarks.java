/*
 * Static factories that each build a new LOVBean describing one pick list: the table or
 * parenthesised subquery to read, the key column first and the columns shown beside it, the column
 * bound to the home org, and an optional extra condition. LOVBean.query splices the table name and
 * condition verbatim into its SQL and binds the home org id only when an org column is given and a
 * home is found. It then orders by the key and matches the filter text against every listed
 * column. Several factories return an identical configuration under different names, and those
 * with a null org column read the rows of all orgs.
 */
package com.bririren.persistence.lov;

/**
 * The pick lists of the program.
 */
public final class LOVBeanMarks {

    /**
     * Not org-bound, so every row of EP_USER is listed whatever the home org; EPUSER returns the
     * same configuration.
     */
    public static LOVBean USER() {
        return new LOVBean("EP_USER", new String[]{"USER_ID", "NAME"}, null, null);
    }

    /**
     * Lists every row of EP_ORG; ORGVIEW returns the same configuration.
     */
    public static LOVBean ORG() {
        return new LOVBean("EP_ORG", new String[]{"ORG_ID", "NAME"}, null, null);
    }

    /**
     * Bound by ORG_ID, so only rows of the home org appear when a home is found; without one,
     * every row is returned.
     */
    public static LOVBean LOC() {
        return new LOVBean("EP_LOC", new String[]{"LOC_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * Keyed by COST_ID with DESCRIPTION shown; the filter is matched against both columns.
     */
    public static LOVBean COSTMAS() {
        return new LOVBean("COSTMAS", new String[]{"COST_ID", "DESCRIPTION"}, "ORG_ID", null);
    }

    /**
     * STOREVIEWDOC and STOREMASORG return this same configuration.
     */
    public static LOVBean STOREMAS() {
        return new LOVBean("STOREMAS", new String[]{"STORE_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * The table read is RESOURCEMAS; only the table argument reaches the SQL, not the method name.
     */
    public static LOVBean RESOURCE() {
        return new LOVBean("RESOURCEMAS", new String[]{"RESOURCE_ID", "DESCRIPTION"}, "ORG_ID", null);
    }

    /**
     * Not org-bound, so every row of EP_DOC_TYPE is listed.
     */
    public static LOVBean EPDOCTYPE() {
        return new LOVBean("EP_DOC_TYPE", new String[]{"DOCTYPE_ID", "NAME"}, null, null);
    }

    /**
     * ITEMMAS returns this same configuration.
     */
    public static LOVBean STKMAS() {
        return new LOVBean("STKMAS", new String[]{"STK_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * PROJMAS returns this same configuration, bound by ORG_ID.
     */
    public static LOVBean PROJMASALL() {
        return new LOVBean("PROJMAS", new String[]{"PROJ_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * Keyed by WF_ID, which WFTASK also shows as its third column.
     */
    public static LOVBean WFMAS() {
        return new LOVBean("WFMAS", new String[]{"WF_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * With three columns WF_ID is both shown and matched by the filter, while rows are still keyed
     * and ordered by TASK_ID.
     */
    public static LOVBean WFTASK() {
        return new LOVBean("WFTASK", new String[]{"TASK_ID", "NAME", "WF_ID"}, "ORG_ID", null);
    }

    /**
     * Org-bound; SUPPLIERCROSSORG reads the same table for all orgs and adds ORG_ID.
     */
    public static LOVBean SUPPLIER() {
        return new LOVBean("SUPPLIER", new String[]{"SUPP_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * Same configuration as LOC.
     */
    public static LOVBean LOCASSIGN() {
        return new LOVBean("EP_LOC", new String[]{"LOC_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * With no org column the rows of all orgs are listed, and ORG_ID is added as a shown column,
     * so the filter can match org ids too.
     */
    public static LOVBean LOCASSIGNCROSSORG() {
        return new LOVBean("EP_LOC", new String[]{"LOC_ID", "NAME", "ORG_ID"}, null, null);
    }

    /**
     * Bound by ORG_ID; DEPTCROSSORG reads the same table for all orgs.
     */
    public static LOVBean DEPT() {
        return new LOVBean("EP_DEPT", new String[]{"DEPT_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * Bound by ORG_ID; EMPCROSSORG reads the same table for all orgs with ORG_ID shown.
     */
    public static LOVBean EMP() {
        return new LOVBean("EP_EMP", new String[]{"EMP_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean POINTADJTYPE() {
        return new LOVBean("POINTADJTYPE", new String[]{"ADJTYPE_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * Not org-bound, and keyed by CLASS_ID with CLASS_NAME shown rather than a NAME column.
     */
    public static LOVBean POSCLASS() {
        return new LOVBean("POS_VIP_CLASS", new String[]{"CLASS_ID", "CLASS_NAME"}, null, null);
    }

    /**
     * CSACCMAS returns this same configuration.
     */
    public static LOVBean CSMAS() {
        return new LOVBean("CSMAS", new String[]{"CS_ID", "ACC_NAME"}, "ORG_ID", null);
    }

    /**
     * Same table as EPAPP but without its APP_TYPE condition, so every row of EP_APP is listed.
     */
    public static LOVBean EPAPPCHARSET() {
        return new LOVBean("EP_APP", new String[]{"APP_CODE", "APP_NAME"}, null, null);
    }

    /**
     * Same configuration as ORG.
     */
    public static LOVBean ORGVIEW() {
        return new LOVBean("EP_ORG", new String[]{"ORG_ID", "NAME"}, null, null);
    }

    /**
     * POSMCCODEFORCOUPON reads the same table with an extra COUPON_FLG condition.
     */
    public static LOVBean POSMCCODE() {
        return new LOVBean("POS_MC_CODE", new String[]{"MC_ID", "MC_NAME"}, "ORG_ID", null);
    }

    public static LOVBean POSMCGRP() {
        return new LOVBean("POS_MC_GRP", new String[]{"MCGRP_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean POSPM() {
        return new LOVBean("POS_PAY_METHOD", new String[]{"PM_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * Keyed by SHOP_ID with SHOP_NAME shown; POSSHOPCROSSORG drops the org binding and adds
     * ORG_ID.
     */
    public static LOVBean POSSHOP() {
        return new LOVBean("POS_SHOP_MAS", new String[]{"SHOP_ID", "SHOP_NAME"}, "ORG_ID", null);
    }


    /**
     * ACCCAT1, ACCCAT2 and ACCCAT3 differ only in table and key column, and all three are bound by
     * ORG_ID.
     */
    public static LOVBean ACCCAT1() {
        return new LOVBean("ACCCAT1", new String[]{"CAT1_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean ACCCAT2() {
        return new LOVBean("ACCCAT2", new String[]{"CAT2_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean ACCCAT3() {
        return new LOVBean("ACCCAT3", new String[]{"CAT3_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * ACCMASCONT reads the same table and columns but adds a condition.
     */
    public static LOVBean ACCMAS() {
        return new LOVBean("ACCMAS", new String[]{"ACC_ID", "ACC_NAME"}, "ORG_ID", null);
    }

    public static LOVBean ACCMASCONT() {
        // The extra condition is added in parentheses after the org condition, giving WHERE 1 = 1
        // AND ORG_ID = ? AND (OPEN_ACC_FLG = 'Y').
        return new LOVBean("ACCMAS", new String[]{"ACC_ID", "ACC_NAME"}, "ORG_ID", "OPEN_ACC_FLG = 'Y'");
    }

    public static LOVBean BANKMAS() {
        return new LOVBean("BANKMAS", new String[]{"BANK_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean CRMACTIVITY() {
        return new LOVBean("CRMACTIVITY", new String[]{"ACTIVITY_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean CSACCMAS() {
        return new LOVBean("CSMAS", new String[]{"CS_ID", "ACC_NAME"}, "ORG_ID", null);
    }

    /**
     * Not org-bound, so every row of EP_CURR is listed.
     */
    public static LOVBean CURR() {
        return new LOVBean("EP_CURR", new String[]{"CURR_ID", "NAME"}, null, null);
    }

    /**
     * Unlike the other CROSSORG factories, this one adds no ORG_ID column; it returns the same
     * configuration as CURR.
     */
    public static LOVBean CURRCROSSORG() {
        return new LOVBean("EP_CURR", new String[]{"CURR_ID", "NAME"}, null, null);
    }

    public static LOVBean CUSTOMER() {
        return new LOVBean("CUSTOMER", new String[]{"CUST_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean CUSTOMERCAT() {
        return new LOVBean("CUSTOMERCAT", new String[]{"CUSTOMERCAT_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * ORG_ID is shown as a third column, so a filter such as an org id also matches.
     */
    public static LOVBean CUSTOMERCROSSORG() {
        return new LOVBean("CUSTOMER", new String[]{"CUST_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean DEPTCROSSORG() {
        return new LOVBean("EP_DEPT", new String[]{"DEPT_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean DIVISION() {
        return new LOVBean("EP_DIVISION", new String[]{"DIV_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean DLYCODE() {
        return new LOVBean("DLYCODE", new String[]{"DLYCODE_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean DLYCODECROSSORG() {
        return new LOVBean("DLYCODE", new String[]{"DLYCODE_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean DLYTYPE() {
        return new LOVBean("DLYTYPE", new String[]{"DLYTYPE_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean DLYTYPECROSSORG() {
        return new LOVBean("DLYTYPE", new String[]{"DLYTYPE_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean EMPCROSSORG() {
        return new LOVBean("EP_EMP", new String[]{"EMP_ID", "NAME", "ORG_ID"}, null, null);
    }

    /**
     * Only rows with APP_TYPE = 'J' are listed, after the filter is applied.
     */
    public static LOVBean EPAPP() {
        return new LOVBean("EP_APP", new String[]{"APP_CODE", "APP_NAME"}, null, "APP_TYPE = 'J'");
    }

    public static LOVBean EPUSER() {
        return new LOVBean("EP_USER", new String[]{"USER_ID", "NAME"}, null, null);
    }

    public static LOVBean GLACCGROUP() {
        return new LOVBean("GLACCGROUP", new String[]{"GLACCGROUP_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * GLANAID01 to GLANAID10 read the same table and columns and differ only in the ANA_NO they
     * require, from 1 to 10.
     */
    public static LOVBean GLANAID01() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 1");
    }

    public static LOVBean GLANAID02() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 2");
    }

    public static LOVBean GLANAID03() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 3");
    }

    public static LOVBean GLANAID04() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 4");
    }

    public static LOVBean GLANAID05() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 5");
    }

    public static LOVBean GLANAID06() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 6");
    }

    public static LOVBean GLANAID07() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 7");
    }

    public static LOVBean GLANAID08() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 8");
    }

    public static LOVBean GLANAID09() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 9");
    }

    public static LOVBean GLANAID10() {
        return new LOVBean("GLANA_DTL", new String[]{"ANA_ID", "NAME"}, "ORG_ID", "ANA_NO = 10");
    }

    /**
     * Only rows with TAX_TYPE = 'I' in the home org; TAX lists the same table without that
     * condition.
     */
    public static LOVBean INPUTTAX() {
        return new LOVBean("EP_TAX", new String[]{"TAX_ID", "NAME"}, "ORG_ID", "TAX_TYPE = 'I'");
    }

    /**
     * Keeps the TAX_TYPE condition while dropping the org binding.
     */
    public static LOVBean INPUTTAXCROSSORG() {
        return new LOVBean("EP_TAX", new String[]{"TAX_ID", "NAME", "ORG_ID"}, null, "TAX_TYPE = 'I'");
    }

    public static LOVBean ITEMMAS() {
        return new LOVBean("STKMAS", new String[]{"STK_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean ITEMMASCROSSORG() {
        return new LOVBean("STKMAS", new String[]{"STK_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean MARKING() {
        return new LOVBean("MARKING", new String[]{"MARKING_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean MLVESSEL() {
        return new LOVBean("MLVESSEL", new String[]{"VSL_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean OPTMAS() {
        return new LOVBean("OPTMAS", new String[]{"OPT_ID", "DESCRIPTION"}, "ORG_ID", null);
    }

    /**
     * Binding EP_ORG by its own ORG_ID leaves only the home org's row when a home is found, and
     * every org's row otherwise.
     */
    public static LOVBean ORGSELF() {
        return new LOVBean("EP_ORG", new String[]{"ORG_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean PAYTYPE() {
        return new LOVBean("PAYTYPE", new String[]{"PAY_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean PROJMAS() {
        return new LOVBean("PROJMAS", new String[]{"PROJ_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * ORG_ID is shown and there is no org binding, unlike PROJMASALL.
     */
    public static LOVBean PROJMASCROSSORGALL() {
        return new LOVBean("PROJMAS", new String[]{"PROJ_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean PURCAT1() {
        return new LOVBean("PURCAT1", new String[]{"PURCAT1_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean PURCAT1CROSSORG() {
        return new LOVBean("PURCAT1", new String[]{"PURCAT1_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean PURCAT2() {
        return new LOVBean("PURCAT2", new String[]{"PURCAT2_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean PURCAT2CROSSORG() {
        return new LOVBean("PURCAT2", new String[]{"PURCAT2_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean PURCAT3() {
        return new LOVBean("PURCAT3", new String[]{"PURCAT3_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean PURCAT3CROSSORG() {
        return new LOVBean("PURCAT3", new String[]{"PURCAT3_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean PURTYPE() {
        return new LOVBean("PURTYPE", new String[]{"PURTYPE_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean PURTYPECROSSORG() {
        return new LOVBean("PURTYPE", new String[]{"PURTYPE_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean SALESCAT1() {
        return new LOVBean("SALESCAT1", new String[]{"SALESCAT1_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean SALESCAT1CROSSORG() {
        return new LOVBean("SALESCAT1", new String[]{"SALESCAT1_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean SALESCAT2() {
        return new LOVBean("SALESCAT2", new String[]{"SALESCAT2_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean SALESCAT2CROSSORG() {
        return new LOVBean("SALESCAT2", new String[]{"SALESCAT2_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean SALESCAT3() {
        return new LOVBean("SALESCAT3", new String[]{"SALESCAT3_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean SALESCAT3CROSSORG() {
        return new LOVBean("SALESCAT3", new String[]{"SALESCAT3_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean SALETYPE() {
        return new LOVBean("SALETYPE", new String[]{"SALETYPE_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean SALETYPECROSSORG() {
        return new LOVBean("SALETYPE", new String[]{"SALETYPE_ID", "NAME", "ORG_ID"}, null, null);
    }

    /**
     * Keyed by UOM_ID; STKUOMCROSSORG adds ORG_ID and drops the binding.
     */
    public static LOVBean STKUOM() {
        return new LOVBean("STKUOM", new String[]{"UOM_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean STKUOMCROSSORG() {
        return new LOVBean("STKUOM", new String[]{"UOM_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean STOREVIEWDOC() {
        return new LOVBean("STOREMAS", new String[]{"STORE_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean STOREVIEWDOCCROSSORG() {
        return new LOVBean("STOREMAS", new String[]{"STORE_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean SUPPLIERCAT() {
        return new LOVBean("SUPPLIERCAT", new String[]{"SUPPLIERCAT_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean SUPPLIERCATCROSSORG() {
        return new LOVBean("SUPPLIERCAT", new String[]{"SUPPLIERCAT_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean SUPPLIERCROSSORG() {
        return new LOVBean("SUPPLIER", new String[]{"SUPP_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean TAX() {
        return new LOVBean("EP_TAX", new String[]{"TAX_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * TERMCUST returns this same configuration.
     */
    public static LOVBean TERM() {
        return new LOVBean("EP_TERM", new String[]{"TERM_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean TERMCROSSORG() {
        return new LOVBean("EP_TERM", new String[]{"TERM_ID", "NAME", "ORG_ID"}, null, null);
    }

    /**
     * Keyed by TIMESLOT_ID with TIMEFRAME shown from the DELIVERY_TIMELOT table.
     */
    public static LOVBean TIMESLOT() {
        return new LOVBean("DELIVERY_TIMELOT", new String[]{"TIMESLOT_ID", "TIMEFRAME"}, "ORG_ID", null);
    }

    public static LOVBean TIMESLOTCROSSORG() {
        return new LOVBean("DELIVERY_TIMELOT", new String[]{"TIMESLOT_ID", "TIMEFRAME", "ORG_ID"}, null, null);
    }

    public static LOVBean TRADE() {
        return new LOVBean("TRADE", new String[]{"TRADE_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean TRADECROSSORG() {
        return new LOVBean("TRADE", new String[]{"TRADE_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean TRANSPORT() {
        return new LOVBean("TRANSPORT", new String[]{"TRANSPORT_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean TRANSPORTCROSSORG() {
        return new LOVBean("TRANSPORT", new String[]{"TRANSPORT_ID", "NAME", "ORG_ID"}, null, null);
    }

    /**
     * Keyed by VOU_TYPE rather than a column ending in _ID.
     */
    public static LOVBean VOUTYPE() {
        return new LOVBean("VOUTYPE", new String[]{"VOU_TYPE", "NAME"}, "ORG_ID", null);
    }

    /**
     * Keyed by DOC_ID with REMARK shown, and limited to rows with STATUS_FLG = 'E' in the home
     * org.
     */
    public static LOVBean WOMAS2_OL() {
        return new LOVBean("WOMAS", new String[]{"DOC_ID", "REMARK"}, "ORG_ID", "STATUS_FLG = 'E'");
    }

    public static LOVBean ZONE() {
        return new LOVBean("EP_ZONE", new String[]{"ZONE_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean ZONECROSSORG() {
        return new LOVBean("EP_ZONE", new String[]{"ZONE_ID", "NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean LOCFORUSERASSIGN() {
        // The table argument is an aliased subquery spliced into FROM as written; it adds a
        // constant LOGIN_FLG of 'Y' to each EP_LOC row, and the list is not org-bound.
        return new LOVBean("(SELECT LOC_ID, NAME, ORG_ID, 'Y' LOGIN_FLG FROM EP_LOC) LOCFORUSERASSIGN", new String[]{"LOC_ID", "NAME", "ORG_ID",
            "LOGIN_FLG"}, null, null);
    }

    public static LOVBean LOCROLE() {
        // The subquery pairs every EP_LOC row with every EP_ROLE row, so two EP_LOC rows and three
        // EP_ROLE rows give six rows; its ORG_ID comes from EP_LOC and serves only the org
        // binding, as it is not a shown column.
        return new LOVBean("(SELECT EP_LOC.LOC_ID, EP_ROLE.ROLE_ID, EP_LOC.NAME LOC_NAME, EP_ROLE.NAME ROLE_NAME, EP_LOC.ORG_ID FROM EP_LOC, EP_ROLE) LOCROLE", new String[]{"LOC_ID", "ROLE_ID", "LOC_NAME", "ROLE_NAME"}, "ORG_ID", null);
    }

    public static LOVBean POSSHOPCROSSORG() {
        return new LOVBean("POS_SHOP_MAS", new String[]{"SHOP_ID", "SHOP_NAME", "ORG_ID"}, null, null);
    }

    public static LOVBean STOREMASORG() {
        return new LOVBean("STOREMAS", new String[]{"STORE_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean STOREMASCROSSORG() {
        return new LOVBean("STOREMAS", new String[]{"STORE_ID", "NAME", "ORG_ID"}, null, null);
    }

    /**
     * Not org-bound, so every row of EPBMAS is listed.
     */
    public static LOVBean EPB() {
        return new LOVBean("EPBMAS", new String[]{"EPB_ID", "NAME"}, null, null);
    }

    public static LOVBean PACK() {
        return new LOVBean("EP_PACK", new String[]{"PACK_ID", "PACK_NAME"}, null, null);
    }

    /**
     * Keyed by CHARSET with CHAR_SET_NAME shown, for all orgs.
     */
    public static LOVBean LANG() {
        return new LOVBean("EP_LANG", new String[]{"CHARSET", "CHAR_SET_NAME"}, null, null);
    }

    public static LOVBean ROLE() {
        return new LOVBean("EP_ROLE", new String[]{"ROLE_ID", "NAME"}, null, null);
    }

    /**
     * POS_MC_CODE rows of the home org with COUPON_FLG = 'Y'; POSMCCODE lists them without that
     * condition.
     */
    public static LOVBean POSMCCODEFORCOUPON() {
        return new LOVBean("POS_MC_CODE", new String[]{"MC_ID", "MC_NAME"}, "ORG_ID", "COUPON_FLG = 'Y'");
    }

    public static LOVBean SMTPMAIL() {
        return new LOVBean("SMTP_MAIL", new String[]{"TEMPLATE_ID", "NAME"}, "ORG_ID", null);
    }

    /**
     * Same configuration as TERM.
     */
    public static LOVBean TERMCUST() {
        return new LOVBean("EP_TERM", new String[]{"TERM_ID", "NAME"}, "ORG_ID", null);
    }
    private LOVBeanMarks() {
    }
}
