/*
 * Builds, on demand, TransformSupport descriptors that tie an id-carrying property to the table
 * row holding that id and to the column whose value is shown for it. Each public static factory
 * constructs a new PQTransformSupport from six fixed arguments: its own method name, the
 * camel-case property that carries the id, the table (or, for the GLANA_DTL factories, an aliased
 * subquery), the key column, the display column, and a boolean flag. No state is kept between
 * calls, and the factories can be called in any order.
 */
package com.bririren.persistence.pq;

import com.bririren.framework.TransformSupport;

/**
 * The names shown beside ids: (table)_(column) gives the column of the row the id points at.
 */
public final class PQMarks {

    /**
     * Every factory follows the same shape. The first argument repeats the method name exactly,
     * and the second is the property holding the id; here orgId is resolved against EP_ORG.ORG_ID
     * and NAME is shown. A new factory should keep both conventions.
     */
    public static TransformSupport EpOrg_Name() {
        // The last argument is false here. It is also false for every EP_USER, EP_DOC_TYPE,
        // EP_APP, POS_VIP_CLASS, POS_SHOP_MAS, EP_CURR, EPBMAS, EP_PACK, EP_LANG, EP_ROLE and
        // SMTP_MAIL factory, and true for every other table in this class. This class only passes
        // the flag through and never reads it.
        return new PQTransformSupport("EpOrg_Name", "orgId", "EP_ORG", "ORG_ID", "NAME", false);
    }

    public static TransformSupport EpLoc_Name() {
        return new PQTransformSupport("EpLoc_Name", "locId", "EP_LOC", "LOC_ID", "NAME", true);
    }

    /**
     * A fresh PQTransformSupport is built on every call, so two calls to one factory give two
     * distinct objects; nothing is cached or shared.
     */
    public static TransformSupport EpUser_Name() {
        return new PQTransformSupport("EpUser_Name", "userId", "EP_USER", "USER_ID", "NAME", false);
    }

    public static TransformSupport Costmas_Description() {
        return new PQTransformSupport("Costmas_Description", "costId", "COSTMAS", "COST_ID", "DESCRIPTION", true);
    }

    public static TransformSupport Storemas_Name() {
        return new PQTransformSupport("Storemas_Name", "storeId", "STOREMAS", "STORE_ID", "NAME", true);
    }

    public static TransformSupport Resourcemas_Description() {
        return new PQTransformSupport("Resourcemas_Description", "resourceId", "RESOURCEMAS", "RESOURCE_ID", "DESCRIPTION", true);
    }

    public static TransformSupport EpDocType_Name() {
        return new PQTransformSupport("EpDocType_Name", "doctypeId", "EP_DOC_TYPE", "DOCTYPE_ID", "NAME", false);
    }

    public static TransformSupport Stkmas_Name() {
        return new PQTransformSupport("Stkmas_Name", "stkId", "STKMAS", "STK_ID", "NAME", true);
    }

    public static TransformSupport Projmas_Name() {
        return new PQTransformSupport("Projmas_Name", "projId", "PROJMAS", "PROJ_ID", "NAME", true);
    }

    /**
     * The Epappcharset prefix does not name the table queried. All four Epappcharset factories
     * read EP_APP keyed by APP_CODE and show APP_NAME, differing only in the property read:
     * srcAppCode, appCode, clrSrcCode or srcCode.
     */
    public static TransformSupport Epappcharset_SrcAppName() {
        return new PQTransformSupport("Epappcharset_SrcAppName", "srcAppCode", "EP_APP", "APP_CODE", "APP_NAME", false);
    }

    public static TransformSupport Epappcharset_AppName() {
        return new PQTransformSupport("Epappcharset_AppName", "appCode", "EP_APP", "APP_CODE", "APP_NAME", false);
    }

    /**
     * EP_USER is reached from three properties, userId, createUserId and agentUserId, in
     * EpUser_Name, this method and EpUser_AgentUserName. All three match on USER_ID and show NAME,
     * so only the first two arguments differ.
     */
    public static TransformSupport EpUser_CreateUserName() {
        return new PQTransformSupport("EpUser_CreateUserName", "createUserId", "EP_USER", "USER_ID", "NAME", false);
    }

    public static TransformSupport EpDept_Name() {
        return new PQTransformSupport("EpDept_Name", "deptId", "EP_DEPT", "DEPT_ID", "NAME", true);
    }

    public static TransformSupport EpEmp_Name() {
        return new PQTransformSupport("EpEmp_Name", "empId", "EP_EMP", "EMP_ID", "NAME", true);
    }

    public static TransformSupport Pointadjtype_Name() {
        return new PQTransformSupport("Pointadjtype_Name", "adjtypeId", "POINTADJTYPE", "ADJTYPE_ID", "NAME", true);
    }

    public static TransformSupport PosVipClass_ClassName() {
        return new PQTransformSupport("PosVipClass_ClassName", "classId", "POS_VIP_CLASS", "CLASS_ID", "CLASS_NAME", false);
    }

    /**
     * toClassId is resolved against the same POS_VIP_CLASS.CLASS_ID key as classId in the factory
     * above, so both ids must come from the same set of class rows.
     */
    public static TransformSupport PosVipClass_ToClassName() {
        return new PQTransformSupport("PosVipClass_ToClassName", "toClassId", "POS_VIP_CLASS", "CLASS_ID", "CLASS_NAME", false);
    }

    public static TransformSupport PosMcCode_McName() {
        return new PQTransformSupport("PosMcCode_McName", "mcId", "POS_MC_CODE", "MC_ID", "MC_NAME", true);
    }

    /**
     * subMcId and mcId share POS_MC_CODE.MC_ID and MC_NAME; a sub code is looked up in the same
     * table as its parent code.
     */
    public static TransformSupport PosMcCode_SubMcName() {
        return new PQTransformSupport("PosMcCode_SubMcName", "subMcId", "POS_MC_CODE", "MC_ID", "MC_NAME", true);
    }

    public static TransformSupport PosMcGrp_Name() {
        return new PQTransformSupport("PosMcGrp_Name", "mcgrpId", "POS_MC_GRP", "MCGRP_ID", "NAME", true);
    }

    public static TransformSupport PosPayMethod_Name() {
        return new PQTransformSupport("PosPayMethod_Name", "pmId", "POS_PAY_METHOD", "PM_ID", "NAME", true);
    }

    public static TransformSupport PosShopMas_ShopName() {
        return new PQTransformSupport("PosShopMas_ShopName", "shopId", "POS_SHOP_MAS", "SHOP_ID", "SHOP_NAME", false);
    }


    /**
     * The three Acccat factories, like the Purcat and Salescat ones further down, differ only in
     * the level digit. That digit appears in the method name, the property, the table and the key
     * column, and must agree across all four places.
     */
    public static TransformSupport Acccat1_Name() {
        return new PQTransformSupport("Acccat1_Name", "cat1Id", "ACCCAT1", "CAT1_ID", "NAME", true);
    }

    public static TransformSupport Acccat2_Name() {
        return new PQTransformSupport("Acccat2_Name", "cat2Id", "ACCCAT2", "CAT2_ID", "NAME", true);
    }

    public static TransformSupport Acccat3_Name() {
        return new PQTransformSupport("Acccat3_Name", "cat3Id", "ACCCAT3", "CAT3_ID", "NAME", true);
    }

    /**
     * Acccustsupp_CsName, Csaccmas_DrAccName and Csmas_AccName all read CSMAS by CS_ID and show
     * ACC_NAME. The table in a method's prefix is not always the table queried, so go by the third
     * argument.
     */
    public static TransformSupport Acccustsupp_CsName() {
        return new PQTransformSupport("Acccustsupp_CsName", "csId", "CSMAS", "CS_ID", "ACC_NAME", true);
    }

    public static TransformSupport Accmas_AccName() {
        return new PQTransformSupport("Accmas_AccName", "accId", "ACCMAS", "ACC_ID", "ACC_NAME", true);
    }

    public static TransformSupport Accmas_ClrContAccName() {
        // clrContAcc has no Id suffix but is still matched on ACCMAS.ACC_ID, like accId, crAccId
        // and drGlAccId in the neighbouring Accmas factories.
        return new PQTransformSupport("Accmas_ClrContAccName", "clrContAcc", "ACCMAS", "ACC_ID", "ACC_NAME", true);
    }

    public static TransformSupport Accmas_CrAccName() {
        return new PQTransformSupport("Accmas_CrAccName", "crAccId", "ACCMAS", "ACC_ID", "ACC_NAME", true);
    }

    public static TransformSupport Accmas_DrGlAccName() {
        return new PQTransformSupport("Accmas_DrGlAccName", "drGlAccId", "ACCMAS", "ACC_ID", "ACC_NAME", true);
    }

    public static TransformSupport Bankmas_ChkBankName() {
        // chkBankId and bankId both resolve to BANKMAS.BANK_ID with NAME shown. Only the property
        // and the first argument separate this factory from Bankmas_Name.
        return new PQTransformSupport("Bankmas_ChkBankName", "chkBankId", "BANKMAS", "BANK_ID", "NAME", true);
    }

    public static TransformSupport Bankmas_Name() {
        return new PQTransformSupport("Bankmas_Name", "bankId", "BANKMAS", "BANK_ID", "NAME", true);
    }

    public static TransformSupport Crmactivity_Name() {
        return new PQTransformSupport("Crmactivity_Name", "activityId", "CRMACTIVITY", "ACTIVITY_ID", "NAME", true);
    }

    public static TransformSupport Csaccmas_DrAccName() {
        return new PQTransformSupport("Csaccmas_DrAccName", "drAccId", "CSMAS", "CS_ID", "ACC_NAME", true);
    }

    public static TransformSupport Csmas_AccName() {
        // accId is also the property used by Accmas_AccName, which resolves it against ACCMAS
        // instead of CSMAS. A record carrying accId can therefore show different names depending
        // on which of the two factories is applied.
        return new PQTransformSupport("Csmas_AccName", "accId", "CSMAS", "CS_ID", "ACC_NAME", true);
    }

    public static TransformSupport Customercat_Name() {
        return new PQTransformSupport("Customercat_Name", "customercatId", "CUSTOMERCAT", "CUSTOMERCAT_ID", "NAME", true);
    }

    /**
     * The five DeliveryTimelot factories share DELIVERY_TIMELOT, key TIMESLOT_ID and display
     * TIMEFRAME. They differ only in the property read: collectionTime, dlyTime, presetTime,
     * readyTime or timeslotId.
     */
    public static TransformSupport DeliveryTimelot_CollectionTimeframe() {
        return new PQTransformSupport("DeliveryTimelot_CollectionTimeframe", "collectionTime", "DELIVERY_TIMELOT", "TIMESLOT_ID", "TIMEFRAME", true);
    }

    public static TransformSupport DeliveryTimelot_DlyTimeframe() {
        return new PQTransformSupport("DeliveryTimelot_DlyTimeframe", "dlyTime", "DELIVERY_TIMELOT", "TIMESLOT_ID", "TIMEFRAME", true);
    }

    public static TransformSupport DeliveryTimelot_PresetTimeframe() {
        return new PQTransformSupport("DeliveryTimelot_PresetTimeframe", "presetTime", "DELIVERY_TIMELOT", "TIMESLOT_ID", "TIMEFRAME", true);
    }

    public static TransformSupport DeliveryTimelot_ReadyTimeframe() {
        return new PQTransformSupport("DeliveryTimelot_ReadyTimeframe", "readyTime", "DELIVERY_TIMELOT", "TIMESLOT_ID", "TIMEFRAME", true);
    }

    public static TransformSupport DeliveryTimelot_Timeframe() {
        return new PQTransformSupport("DeliveryTimelot_Timeframe", "timeslotId", "DELIVERY_TIMELOT", "TIMESLOT_ID", "TIMEFRAME", true);
    }

    public static TransformSupport Dlycode_Name() {
        return new PQTransformSupport("Dlycode_Name", "dlycodeId", "DLYCODE", "DLYCODE_ID", "NAME", true);
    }

    public static TransformSupport Dlytype_Name() {
        return new PQTransformSupport("Dlytype_Name", "dlytypeId", "DLYTYPE", "DLYTYPE_ID", "NAME", true);
    }

    public static TransformSupport EpCurr_Name() {
        return new PQTransformSupport("EpCurr_Name", "currId", "EP_CURR", "CURR_ID", "NAME", false);
    }

    public static TransformSupport EpDept_BudgetDeptName() {
        // budgetDeptId is resolved against EP_DEPT.DEPT_ID exactly as deptId is in EpDept_Name.
        return new PQTransformSupport("EpDept_BudgetDeptName", "budgetDeptId", "EP_DEPT", "DEPT_ID", "NAME", true);
    }

    public static TransformSupport EpDivision_Name() {
        return new PQTransformSupport("EpDivision_Name", "divId", "EP_DIVISION", "DIV_ID", "NAME", true);
    }

    public static TransformSupport EpEmp_Name2() {
        // empId2 uses the same EP_EMP.EMP_ID key and NAME column as EpEmp_Name, which reads empId.
        return new PQTransformSupport("EpEmp_Name2", "empId2", "EP_EMP", "EMP_ID", "NAME", true);
    }

    public static TransformSupport EpTax_Name() {
        return new PQTransformSupport("EpTax_Name", "taxId", "EP_TAX", "TAX_ID", "NAME", true);
    }

    public static TransformSupport EpTerm_Name() {
        return new PQTransformSupport("EpTerm_Name", "termId", "EP_TERM", "TERM_ID", "NAME", true);
    }

    public static TransformSupport EpZone_DlyzoneName() {
        return new PQTransformSupport("EpZone_DlyzoneName", "dlyzoneId", "EP_ZONE", "ZONE_ID", "NAME", true);
    }

    public static TransformSupport Epappcharset_ClrSrcCodeName() {
        return new PQTransformSupport("Epappcharset_ClrSrcCodeName", "clrSrcCode", "EP_APP", "APP_CODE", "APP_NAME", false);
    }

    public static TransformSupport Epappcharset_SrcCodeName() {
        return new PQTransformSupport("Epappcharset_SrcCodeName", "srcCode", "EP_APP", "APP_CODE", "APP_NAME", false);
    }

    public static TransformSupport Glaccgroup_Name() {
        return new PQTransformSupport("Glaccgroup_Name", "glaccgroupId", "GLACCGROUP", "GLACCGROUP_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId10Name() {
        // Instead of a table name, the third argument is an inline subquery that keeps only
        // GLANA_DTL rows with ANA_NO = 10 and exposes only ANA_ID, ORG_ID and NAME under the alias
        // GLANA_DTL. Example: an anaId10 value matches a row only when that row's ANA_ID equals it
        // and its ANA_NO is 10; a row with the same ANA_ID under ANA_NO 3 is never picked.
        return new PQTransformSupport("GlanaDtl_AnaId10Name", "anaId10", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 10) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId1Name() {
        // The same subquery pattern repeats once for each ANA_NO from 1 to 10. The number in the
        // method name, the property and the WHERE clause must agree; here anaId1 pairs with ANA_NO
        // = 1.
        return new PQTransformSupport("GlanaDtl_AnaId1Name", "anaId1", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 1) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId2Name() {
        return new PQTransformSupport("GlanaDtl_AnaId2Name", "anaId2", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 2) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId3Name() {
        return new PQTransformSupport("GlanaDtl_AnaId3Name", "anaId3", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 3) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId4Name() {
        return new PQTransformSupport("GlanaDtl_AnaId4Name", "anaId4", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 4) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId5Name() {
        return new PQTransformSupport("GlanaDtl_AnaId5Name", "anaId5", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 5) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId6Name() {
        return new PQTransformSupport("GlanaDtl_AnaId6Name", "anaId6", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 6) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId7Name() {
        return new PQTransformSupport("GlanaDtl_AnaId7Name", "anaId7", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 7) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId8Name() {
        return new PQTransformSupport("GlanaDtl_AnaId8Name", "anaId8", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 8) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport GlanaDtl_AnaId9Name() {
        return new PQTransformSupport("GlanaDtl_AnaId9Name", "anaId9", "(SELECT ANA_ID, ORG_ID, NAME FROM GLANA_DTL WHERE ANA_NO = 9) GLANA_DTL", "ANA_ID", "NAME", true);
    }

    public static TransformSupport Marking_Name() {
        // The property is named marking with no Id suffix, yet it is matched on
        // MARKING.MARKING_ID.
        return new PQTransformSupport("Marking_Name", "marking", "MARKING", "MARKING_ID", "NAME", true);
    }

    public static TransformSupport Mlvessel_Name() {
        return new PQTransformSupport("Mlvessel_Name", "vslId", "MLVESSEL", "VSL_ID", "NAME", true);
    }

    public static TransformSupport Optmas_Description() {
        return new PQTransformSupport("Optmas_Description", "optId", "OPTMAS", "OPT_ID", "DESCRIPTION", true);
    }

    public static TransformSupport Paytype_Name() {
        return new PQTransformSupport("Paytype_Name", "payId", "PAYTYPE", "PAY_ID", "NAME", true);
    }

    public static TransformSupport Purcat1_Name() {
        return new PQTransformSupport("Purcat1_Name", "purcat1Id", "PURCAT1", "PURCAT1_ID", "NAME", true);
    }

    public static TransformSupport Purcat2_Name() {
        return new PQTransformSupport("Purcat2_Name", "purcat2Id", "PURCAT2", "PURCAT2_ID", "NAME", true);
    }

    public static TransformSupport Purcat3_Name() {
        return new PQTransformSupport("Purcat3_Name", "purcat3Id", "PURCAT3", "PURCAT3_ID", "NAME", true);
    }

    public static TransformSupport Purtype_Name() {
        return new PQTransformSupport("Purtype_Name", "purtypeId", "PURTYPE", "PURTYPE_ID", "NAME", true);
    }

    public static TransformSupport Salescat1_Name() {
        return new PQTransformSupport("Salescat1_Name", "salescat1Id", "SALESCAT1", "SALESCAT1_ID", "NAME", true);
    }

    public static TransformSupport Salescat2_Name() {
        return new PQTransformSupport("Salescat2_Name", "salescat2Id", "SALESCAT2", "SALESCAT2_ID", "NAME", true);
    }

    public static TransformSupport Salescat3_Name() {
        return new PQTransformSupport("Salescat3_Name", "salescat3Id", "SALESCAT3", "SALESCAT3_ID", "NAME", true);
    }

    public static TransformSupport Saletype_Name() {
        return new PQTransformSupport("Saletype_Name", "saletypeId", "SALETYPE", "SALETYPE_ID", "NAME", true);
    }

    public static TransformSupport Stkuom_Name() {
        // Stkuom_Name and Stkuom_UomName pass identical arguments apart from the first, both
        // reading uom. Stkuom_UomIdName differs only by reading uomId against the same UOM_ID key.
        return new PQTransformSupport("Stkuom_Name", "uom", "STKUOM", "UOM_ID", "NAME", true);
    }

    public static TransformSupport Stkuom_UomIdName() {
        return new PQTransformSupport("Stkuom_UomIdName", "uomId", "STKUOM", "UOM_ID", "NAME", true);
    }

    public static TransformSupport Stkuom_UomName() {
        return new PQTransformSupport("Stkuom_UomName", "uom", "STKUOM", "UOM_ID", "NAME", true);
    }

    public static TransformSupport Suppliercat_Name() {
        return new PQTransformSupport("Suppliercat_Name", "suppliercatId", "SUPPLIERCAT", "SUPPLIERCAT_ID", "NAME", true);
    }

    public static TransformSupport Trade_Name() {
        return new PQTransformSupport("Trade_Name", "tradeId", "TRADE", "TRADE_ID", "NAME", true);
    }

    public static TransformSupport Transport_Name() {
        return new PQTransformSupport("Transport_Name", "transportId", "TRANSPORT", "TRANSPORT_ID", "NAME", true);
    }

    public static TransformSupport Voutype_Name() {
        // The key column here is VOU_TYPE rather than an _ID column, and it is fed from the
        // vouType property.
        return new PQTransformSupport("Voutype_Name", "vouType", "VOUTYPE", "VOU_TYPE", "NAME", true);
    }

    public static TransformSupport Epbmas_Name() {
        // Along with the remaining factories below, this one passes false as the last argument.
        // Epbmas_Name reads epbId against EPBMAS.EPB_ID.
        return new PQTransformSupport("Epbmas_Name", "epbId", "EPBMAS", "EPB_ID", "NAME", false);
    }

    public static TransformSupport EpPack_PackName() {
        return new PQTransformSupport("EpPack_PackName", "packId", "EP_PACK", "PACK_ID", "PACK_NAME", false);
    }

    public static TransformSupport EpLang_CharSetName() {
        // The property charSet is matched on the CHARSET key of EP_LANG, and CHAR_SET_NAME is
        // shown rather than NAME.
        return new PQTransformSupport("EpLang_CharSetName", "charSet", "EP_LANG", "CHARSET", "CHAR_SET_NAME", false);
    }

    public static TransformSupport EpUser_AgentUserName() {
        return new PQTransformSupport("EpUser_AgentUserName", "agentUserId", "EP_USER", "USER_ID", "NAME", false);
    }

    public static TransformSupport EpRole_Name() {
        return new PQTransformSupport("EpRole_Name", "roleId", "EP_ROLE", "ROLE_ID", "NAME", false);
    }

    public static TransformSupport SmtpMail_Name() {
        // templateId resolves against SMTP_MAIL.TEMPLATE_ID, showing NAME, with the flag false.
        return new PQTransformSupport("SmtpMail_Name", "templateId", "SMTP_MAIL", "TEMPLATE_ID", "NAME", false);
    }
    /**
     * The private constructor blocks instantiation. With the class final and every other member
     * static, the factories are the only way to use it.
     */
    private PQMarks() {
    }
}
