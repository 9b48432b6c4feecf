/*
 * Factory methods that each return a new SystemConstantTransformSupport, which shows the text kept
 * in EP_SYS_CONSTANT for a code field. Every method passes its own method name as the transform's
 * name, together with a table name and the entity field whose value is looked up. The private
 * helper sc does the construction, so the argument order lives in one place. Nothing is cached,
 * and each call builds a fresh instance. Methods whose names have a table part cover one table's
 * column, while names starting with an underscore use the table name "*" for codes shared by all
 * tables.
 */
package com.bririren.persistence.sc;

import com.bririren.framework.TransformSupport;

/**
 * The texts shown for codes: (Table)_(Field) for the codes of one table, _(Field) for codes every
 * table shares.
 */
public final class SystemConstantMarks {

    /**
     * Arguments pass straight through in the order name, table, field; the table text is bound as
     * given and compared with TABLE_NAME in EP_SYS_CONSTANT.
     */
    private static TransformSupport sc(String name, String tableName, String fieldName) {
        return new SystemConstantTransformSupport(name, tableName, fieldName);
    }

    /**
     * The field is the entity field name: the transform reads the row's value from it and turns it
     * into the column name compared with COL_NAME, so a wrong spelling finds no constant and the
     * raw value is shown.
     */
    public static TransformSupport Optmas_OptType() {
        return sc("Optmas_OptType", "OPTMAS", "optType");
    }

    public static TransformSupport Cardactmas_StatusFlg() {
        return sc("Cardactmas_StatusFlg", "CARDACTMAS", "statusFlg");
    }

    public static TransformSupport PosVipMas_Gender() {
        return sc("PosVipMas_Gender", "POS_VIP_MAS", "gender");
    }

    public static TransformSupport EpDoctrace_ActionType() {
        return sc("EpDoctrace_ActionType", "EP_DOCTRACE", "actionType");
    }

    /**
     * Table "*" selects the shared rows of EP_SYS_CONSTANT, so the same texts are shown for
     * returnFlg in whichever entity carries it.
     */
    public static TransformSupport _ReturnFlg() {
        return sc("_ReturnFlg", "*", "returnFlg");
    }

    public static TransformSupport Enqdoc_StatusFlg() {
        return sc("Enqdoc_StatusFlg", "ENQDOC", "statusFlg");
    }

    public static TransformSupport PosMcMas_StatusFlg() {
        return sc("PosMcMas_StatusFlg", "POS_MC_MAS", "statusFlg");
    }

    public static TransformSupport _VipBirthdayFlg() {
        return sc("_VipBirthdayFlg", "*", "vipBirthdayFlg");
    }

    public static TransformSupport _MaxPromoFlg() {
        return sc("_MaxPromoFlg", "*", "maxPromoFlg");
    }

    public static TransformSupport _RecureFlg() {
        return sc("_RecureFlg", "*", "recureFlg");
    }

    /**
     * POS_MC_ITEM has three coded columns here; each needs its own transform because the column
     * name is part of the lookup.
     */
    public static TransformSupport PosMcItem_SubType() {
        return sc("PosMcItem_SubType", "POS_MC_ITEM", "subType");
    }

    public static TransformSupport PosMcItem_SubType1() {
        return sc("PosMcItem_SubType1", "POS_MC_ITEM", "subType1");
    }

    public static TransformSupport PosMcItem_TotalType() {
        return sc("PosMcItem_TotalType", "POS_MC_ITEM", "totalType");
    }

    public static TransformSupport _HeadFlg() {
        return sc("_HeadFlg", "*", "headFlg");
    }

    public static TransformSupport _PtsFlg() {
        return sc("_PtsFlg", "*", "ptsFlg");
    }

    public static TransformSupport _VipDiscFlg() {
        return sc("_VipDiscFlg", "*", "vipDiscFlg");
    }

    public static TransformSupport Ptsclrmas_StatusFlg() {
        return sc("Ptsclrmas_StatusFlg", "PTSCLRMAS", "statusFlg");
    }


    /**
     * ACCMAS carries accType; its flag columns such as openAccFlg, deptFlg and budgetFlg use the
     * shared underscore transforms further down.
     */
    public static TransformSupport Accmas_AccType() {
        return sc("Accmas_AccType", "ACCMAS", "accType");
    }

    public static TransformSupport Docstatus_StatusFlg() {
        return sc("Docstatus_StatusFlg", "DOCSTATUS", "statusFlg");
    }

    public static TransformSupport Gldtl_TransType() {
        return sc("Gldtl_TransType", "GLDTL", "transType");
    }

    /**
     * NPOUTMAS has four coded columns, each looked up on its own, as with SAMAS and the other
     * tables that have several.
     */
    public static TransformSupport Npoutmas_DrAccType() {
        return sc("Npoutmas_DrAccType", "NPOUTMAS", "drAccType");
    }

    public static TransformSupport Npoutmas_PayMode() {
        return sc("Npoutmas_PayMode", "NPOUTMAS", "payMode");
    }

    public static TransformSupport Npoutmas_StatusFlg() {
        return sc("Npoutmas_StatusFlg", "NPOUTMAS", "statusFlg");
    }

    public static TransformSupport Npoutmas_Type() {
        return sc("Npoutmas_Type", "NPOUTMAS", "type");
    }

    public static TransformSupport Samas_DeliveryStatus() {
        return sc("Samas_DeliveryStatus", "SAMAS", "deliveryStatus");
    }

    public static TransformSupport Samas_PaymentStatus() {
        return sc("Samas_PaymentStatus", "SAMAS", "paymentStatus");
    }

    public static TransformSupport Stkmas_UnitWeightUom() {
        return sc("Stkmas_UnitWeightUom", "STKMAS", "unitWeightUom");
    }

    public static TransformSupport Vouline_SysFlg() {
        return sc("Vouline_SysFlg", "VOULINE", "sysFlg");
    }

    public static TransformSupport Womas_SubStatus() {
        return sc("Womas_SubStatus", "WOMAS", "subStatus");
    }

    public static TransformSupport _BlockFlg() {
        return sc("_BlockFlg", "*", "blockFlg");
    }

    public static TransformSupport _BudgetFlg() {
        return sc("_BudgetFlg", "*", "budgetFlg");
    }

    public static TransformSupport _CommFlg() {
        return sc("_CommFlg", "*", "commFlg");
    }

    public static TransformSupport _DeptFlg() {
        return sc("_DeptFlg", "*", "deptFlg");
    }

    public static TransformSupport _EmpFlg() {
        return sc("_EmpFlg", "*", "empFlg");
    }

    public static TransformSupport _MainBankFlg() {
        return sc("_MainBankFlg", "*", "mainBankFlg");
    }

    public static TransformSupport _OpenAccFlg() {
        return sc("_OpenAccFlg", "*", "openAccFlg");
    }

    public static TransformSupport _OpenFlg() {
        return sc("_OpenFlg", "*", "openFlg");
    }

    public static TransformSupport _ProjFlg() {
        return sc("_ProjFlg", "*", "projFlg");
    }

    public static TransformSupport _SrcFlg() {
        return sc("_SrcFlg", "*", "srcFlg");
    }

    public static TransformSupport _SubBankFlg() {
        return sc("_SubBankFlg", "*", "subBankFlg");
    }

    public static TransformSupport _TaxFlg() {
        return sc("_TaxFlg", "*", "taxFlg");
    }

    /**
     * EP_USER's statusFlg and empLevel have table-specific texts, while a flag column of that
     * table such as adminFlg uses a shared one.
     */
    public static TransformSupport EpUser_StatusFlg() {
        return sc("EpUser_StatusFlg", "EP_USER", "statusFlg");
    }

    public static TransformSupport Customer_DefPb() {
        return sc("Customer_DefPb", "CUSTOMER", "defPb");
    }

    public static TransformSupport EpUser_EmpLevel() {
        return sc("EpUser_EmpLevel", "EP_USER", "empLevel");
    }

    /**
     * timezone is a code column of EP_LOC; its stored value is turned into text with toString
     * before the lookup.
     */
    public static TransformSupport EpLoc_Timezone() {
        return sc("EpLoc_Timezone", "EP_LOC", "timezone");
    }

    public static TransformSupport _AdminFlg() {
        return sc("_AdminFlg", "*", "adminFlg");
    }

    public static TransformSupport _LayoutAdjustFlg() {
        return sc("_LayoutAdjustFlg", "*", "layoutAdjustFlg");
    }

    public static TransformSupport _RockeyFlg() {
        return sc("_RockeyFlg", "*", "rockeyFlg");
    }

    public static TransformSupport Crmcampaign_StatusFlg() {
        return sc("Crmcampaign_StatusFlg", "CRMCAMPAIGN", "statusFlg");
    }

    public static TransformSupport _LoginFlg() {
        return sc("_LoginFlg", "*", "loginFlg");
    }

    public static TransformSupport _PwdForceChange() {
        return sc("_PwdForceChange", "*", "pwdForceChange");
    }

    public static TransformSupport _PwdLockFlg() {
        return sc("_PwdLockFlg", "*", "pwdLockFlg");
    }

    public static TransformSupport SmsTemplate_StatusFlg() {
        return sc("SmsTemplate_StatusFlg", "SMS_TEMPLATE", "statusFlg");
    }

    public static TransformSupport SmsTemplate_TemplateType() {
        return sc("SmsTemplate_TemplateType", "SMS_TEMPLATE", "templateType");
    }

    /**
     * SMS_TEMPLATE_BUTTON is a table of its own, with constants separate from those of
     * SMS_TEMPLATE above.
     */
    public static TransformSupport SmsTemplateButton_ButtonType() {
        return sc("SmsTemplateButton_ButtonType", "SMS_TEMPLATE_BUTTON", "buttonType");
    }
    /**
     * Only static factories are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private SystemConstantMarks() {
    }
}
