/*
 * Builds an enquiry screen over account transaction detail rows, with clearing rows and document
 * trace rows as child blocks beneath each detail row. Field initializers configure the three
 * blocks, then the instance initializer links them into an Enquiry, builds its view, preloads
 * default search criteria and installs actions, menu items and double-click handlers. Non-admin
 * users are limited to their own organisation, or with the ALLORG privilege to the organisations
 * of their locations, through criteria this object supplies as a value context. A goto-enquiry
 * action from another screen is turned into criteria read from the source bean and run at once.
 * Field declaration order matters because initializers run top to bottom: the bundle and
 * application home must exist before the blocks and the initializer use them.
 */
package com.solrolin.app.gldtl;

import com.bririren.beans.ClrdtlGldtl;
import com.bririren.beans.DocumentTrace;
import com.bririren.framework.AbstractApplication;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.ValueContext;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.persistence.pq.PQMarks;
import com.bririren.persistence.sc.SystemConstantMarks;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.Fperiod;
import com.solrolin.app.docscanback.DocumentTraceDBT;
import com.solrolin.app.gldtl.bean.GldtlView;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbpqr.util.PrivilegeChecker;
import com.solrolin.epbtls.framework.BIShortCutPanel;
import com.solrolin.epbtls.framework.DefaultSecurityControl;
import com.solrolin.epbtls.framework.GotoEnquiryActionValueContext;
import com.solrolin.epbtls.framework.StockImageIndicationSwitch;
import com.solrolin.epbtls.framework.action.PrintDynamicReportAction;
import com.solrolin.epbtls.framework.action.SearchCriteriaCompoundComponent;
import com.solrolin.epbtls.framework.action.ViewSourceAction;
import com.solrolin.epbtls.framework.calculator.CalculatorMarks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves both as the application, exposing its home, view and blocks, and as a ValueContext that
 * the enquiry is given during initialization to fetch mandatory criteria and receive goto-enquiry
 * actions.
 */
public class GLDTL extends AbstractApplication implements ValueContext {
    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }
    
    public View getApplicationView() {
        return enquiryView;
    }
    
    /**
     * Returns a new array on each call, with the main block first and then its two child blocks in
     * the order they are attached in the initializer.
     */
    public Block[] getBlocks() {
        return new Block[] {
            gldtlBlock,
            clrdtlGldtlBlock,
            documentTraceBlock
        };
    }
    
    /**
     * Cleans up the view before the criteria component. A throwable from either call is logged and
     * reported as 1, and success as 0, so a failure in the first call skips the second cleanup.
     */
    public int close(final int closeCondition) {
        try {
            enquiryView.cleanup();
            searchCriteriaCompoundComponent.cleanup();
            return 0;
        } catch (Throwable ex) {
            LOG.error(this, ex);
            return 1;
        }
    }
    
    /**
     * The context name is the fully qualified class name.
     */
    public String getConextName() {
        return this.getClass().getName();
    }
    
    /**
     * Answers only the id mandatoryCriteriaItems, with a list built fresh from the current user on
     * each call. Any other id, including null, gives null.
     */
    public Object getContextValue(final String valueId) {
        if ("mandatoryCriteriaItems".equals(valueId)) {
            return this.getMandatoryCriteriaItems();
        } else if ("mandatoryCriteriaItems".equals(valueId)) {
            return this.getMandatoryCriteriaItems();
        }
        return null;
    }
    
    /**
     * Only goto-enquiry contexts are handled. Because gotoEnquiry returns null on every path,
     * every call returns null, and its effect is the query it runs on the view.
     */
    public ValueContext action(final ValueContext actionContext) {
        if (actionContext instanceof GotoEnquiryActionValueContext) {
            return gotoEnquiry((GotoEnquiryActionValueContext) actionContext);
        }
        return null;
    }
    
    /**
     * Builds the row restriction for the current user. Admins get an empty list, meaning no
     * restriction. Other users without ALLORG are held to the home organisation by orgId = value.
     * With ALLORG they get a raw EXISTS clause matching rows whose ORG_ID is the organisation of
     * any location linked to that user.
     */
    public List<CriteriaItem> getMandatoryCriteriaItems() {
        final List<CriteriaItem> mandatoryCriteriaItems = new ArrayList<CriteriaItem>();
        final String orgId = applicationHome.getOrgId();
        final String locId = applicationHome.getLocId();
        final String appCode = applicationHome.getAppCode();
        final String userId = applicationHome.getUserId();
        final String viewAllorgPriId = "ALLORG";
        // The privilege is looked up for every user, admins included, but the admin branch never
        // reads the result.
        final boolean allorgPrivilege = new PrivilegeChecker().checkPrivilege(userId, locId, appCode, viewAllorgPriId);
        if (!BusinessUtility.isAdmin(userId)) {
            if (!allorgPrivilege) {
                CriteriaItem orgIdCriteriaItem = new CriteriaItem("orgId", String.class);
                orgIdCriteriaItem.setKeyWord("=");
                orgIdCriteriaItem.setValue(orgId);
                mandatoryCriteriaItems.add(orgIdCriteriaItem);
            } else {
                // The clause names GLDTL_VIEW.ORG_ID, so it fits only a query over that view. The
                // single value added next fills its one ? placeholder with the user id.
                final CriteriaItem orgIdCriteriaItem = new CriteriaItem("EXISTS (SELECT 1 FROM EP_USER_LOC A,EP_LOC B WHERE A.USER_ID = ? AND A.LOC_ID = B.LOC_ID AND B.ORG_ID = GLDTL_VIEW.ORG_ID)");
                orgIdCriteriaItem.addValue(userId);
                mandatoryCriteriaItems.add(orgIdCriteriaItem);
            }
        }
        return mandatoryCriteriaItems;
    }
    
    /**
     * Configures the main block over GldtlView rows loaded through GldtlViewDBT. It adds transform
     * supports for code-to-name and system-constant display, one LOV lookup per field and field
     * calculators. This method reads bundle for the calculator labels, so it works only because
     * bundle is declared, and therefore set, before gldtlBlock.
     */
    private Block createGldtlBlock() {
        final Block block = new Block(GldtlView.class, GldtlViewDBT.class);
        block.addTransformSupport(PQMarks.EpLoc_Name());
        block.addTransformSupport(PQMarks.Accmas_AccName());
        block.addTransformSupport(PQMarks.EpEmp_Name());
        block.addTransformSupport(PQMarks.EpDept_Name());
        block.addTransformSupport(PQMarks.EpDivision_Name());
        block.addTransformSupport(PQMarks.Projmas_Name());
        block.addTransformSupport(PQMarks.Stkmas_Name());
        block.addTransformSupport(PQMarks.EpCurr_Name());
        block.addTransformSupport(PQMarks.EpTax_Name());
        block.addTransformSupport(PQMarks.EpTerm_Name());
        block.addTransformSupport(PQMarks.Epappcharset_SrcCodeName());
        block.addTransformSupport(PQMarks.Acccustsupp_CsName());
        block.addTransformSupport(PQMarks.Paytype_Name());
        block.addTransformSupport(PQMarks.Glaccgroup_Name());
        block.addTransformSupport(PQMarks.Acccat1_Name());
        block.addTransformSupport(PQMarks.Acccat2_Name());
        block.addTransformSupport(PQMarks.Acccat3_Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId1Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId2Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId3Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId4Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId5Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId6Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId7Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId8Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId9Name());
        block.addTransformSupport(PQMarks.GlanaDtl_AnaId10Name());
        block.addTransformSupport(PQMarks.Mlvessel_Name());
        block.addTransformSupport(PQMarks.Marking_Name());
        block.addTransformSupport(PQMarks.EpDept_BudgetDeptName());
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(PQMarks.Voutype_Name());
        block.addTransformSupport(PQMarks.Customercat_Name());
        block.addTransformSupport(PQMarks.Suppliercat_Name());
        block.addTransformSupport(SystemConstantMarks.Gldtl_TransType());
        block.addTransformSupport(SystemConstantMarks.Accmas_AccType());
        block.addTransformSupport(SystemConstantMarks._OpenFlg());
        block.addTransformSupport(SystemConstantMarks.Vouline_SysFlg());
        block.addTransformSupport(SystemConstantMarks._SrcFlg());
        block.addTransformSupport(SystemConstantMarks._BlockFlg());
        block.addTransformSupport(SystemConstantMarks._OpenAccFlg());
        block.addTransformSupport(SystemConstantMarks._DeptFlg());
        block.addTransformSupport(SystemConstantMarks._MainBankFlg());
        block.addTransformSupport(SystemConstantMarks._BudgetFlg());
        block.addTransformSupport(SystemConstantMarks._SubBankFlg());
        block.addTransformSupport(SystemConstantMarks._ProjFlg());
        block.addTransformSupport(SystemConstantMarks._EmpFlg());
        block.registerLOVBean("accId", LOVBeanMarks.ACCMAS());
        block.registerLOVBean("locId", LOVBeanMarks.LOC());
        block.registerLOVBean("orgId", LOVBeanMarks.ORG());
        block.registerLOVBean("csId", LOVBeanMarks.CSMAS());
        block.registerLOVBean("deptId", LOVBeanMarks.DEPT());
        // budgetDeptId reuses the department list, just as createUserId and lastupdateUserId below
        // share the user list.
        block.registerLOVBean("budgetDeptId", LOVBeanMarks.DEPT());
        block.registerLOVBean("divId", LOVBeanMarks.DIVISION());
        block.registerLOVBean("empId", LOVBeanMarks.EMP());
        block.registerLOVBean("projId", LOVBeanMarks.PROJMASALL());
        block.registerLOVBean("currId", LOVBeanMarks.CURR());
        block.registerLOVBean("taxId", LOVBeanMarks.TAX());
        block.registerLOVBean("termId", LOVBeanMarks.TERM());
        block.registerLOVBean("costId", LOVBeanMarks.COSTMAS());
        block.registerLOVBean("payId", LOVBeanMarks.PAYTYPE());
        block.registerLOVBean("srcCode", LOVBeanMarks.EPAPPCHARSET());
        block.registerLOVBean("createUserId", LOVBeanMarks.USER());
        block.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());
        block.registerLOVBean("stkId",LOVBeanMarks.ITEMMAS());
        block.registerLOVBean("anaId1",LOVBeanMarks.GLANAID01());
        block.registerLOVBean("anaId2",LOVBeanMarks.GLANAID02());
        block.registerLOVBean("anaId3",LOVBeanMarks.GLANAID03());
        block.registerLOVBean("anaId4",LOVBeanMarks.GLANAID04());
        block.registerLOVBean("anaId5",LOVBeanMarks.GLANAID05());
        block.registerLOVBean("anaId6",LOVBeanMarks.GLANAID06());
        block.registerLOVBean("anaId7",LOVBeanMarks.GLANAID07());
        block.registerLOVBean("anaId8",LOVBeanMarks.GLANAID08());
        block.registerLOVBean("anaId9",LOVBeanMarks.GLANAID09());
        block.registerLOVBean("anaId10",LOVBeanMarks.GLANAID10());
        block.registerLOVBean("glaccgroupId",LOVBeanMarks.GLACCGROUP());
        block.registerLOVBean("cat1Id",LOVBeanMarks.ACCCAT1());
        block.registerLOVBean("cat2Id",LOVBeanMarks.ACCCAT2());
        block.registerLOVBean("cat3Id",LOVBeanMarks.ACCCAT3());
        block.registerLOVBean("vslId", LOVBeanMarks.MLVESSEL());
        block.registerLOVBean("marking", LOVBeanMarks.MARKING());
        block.registerLOVBean("vouType", LOVBeanMarks.VOUTYPE());
        block.registerLOVBean("customercatId", LOVBeanMarks.CUSTOMERCAT());
        block.registerLOVBean("suppliercatId", LOVBeanMarks.SUPPLIERCAT());
        // Each calculator ties an amount field to a label read from the gldtl bundle. A missing
        // key makes getString throw while the field initializer runs, which stops construction.
        block.addCalculator(CalculatorMarks.FieldCalculator("currOpenAmt", bundle.getString("CALCULATOR_CURR_OPEN_AMT")));
        block.addCalculator(CalculatorMarks.FieldCalculator("openAmt", bundle.getString("CALCULATOR_OPEN_AMT")));
        block.addCalculator(CalculatorMarks.FieldCalculator("dr", bundle.getString("CALCULATOR_DR")));
        block.addCalculator(CalculatorMarks.FieldCalculator("cr", bundle.getString("CALCULATOR_CR")));
        block.addCalculator(CalculatorMarks.FieldCalculator("currNet", bundle.getString("CALCULATOR_CURR_NET")));
        block.addCalculator(CalculatorMarks.FieldCalculator("net", bundle.getString("CALCULATOR_NET")));
        block.addCalculator(CalculatorMarks.FieldCalculator("currDr", bundle.getString("CALCULATOR_CURR_DR")));
        block.addCalculator(CalculatorMarks.FieldCalculator("currCr", bundle.getString("CALCULATOR_CURR_CR")));
        block.addCalculator(CalculatorMarks.FieldCalculator("xdr", bundle.getString("CALCULATOR_XDR")));
        block.addCalculator(CalculatorMarks.FieldCalculator("xcr", bundle.getString("CALCULATOR_XCR")));
        block.setIndicationSwitch(new StockImageIndicationSwitch());
        return block;
    }
    
    /**
     * Configures the clearing child block over ClrdtlGldtl rows. Here accId is looked up in the
     * CSMAS list, not ACCMAS as in the main block, and both source code fields use the EPAPP list
     * instead of EPAPPCHARSET.
     */
    private Block createClrdtlGldtlBlock() {
        final Block block = new Block(ClrdtlGldtl.class, ClrdtlGldtlDBT.class);
        block.addTransformSupport(PQMarks.EpLoc_Name());
        block.addTransformSupport(PQMarks.Csmas_AccName());
        block.addTransformSupport(PQMarks.EpCurr_Name());
        block.addTransformSupport(PQMarks.Epappcharset_SrcCodeName());
        block.addTransformSupport(PQMarks.Epappcharset_ClrSrcCodeName());
        block.addTransformSupport(PQMarks.Paytype_Name());
        block.addTransformSupport(PQMarks.Accmas_ClrContAccName());
        block.addTransformSupport(PQMarks.Mlvessel_Name());
        block.addTransformSupport(PQMarks.Marking_Name());
        block.addTransformSupport(SystemConstantMarks.Accmas_AccType());
        block.addTransformSupport(SystemConstantMarks._OpenFlg());
        block.registerLOVBean("accId", LOVBeanMarks.CSMAS());
        block.registerLOVBean("locId", LOVBeanMarks.LOC());
        block.registerLOVBean("clrCurrId", LOVBeanMarks.CURR());
        block.registerLOVBean("clrContAcc", LOVBeanMarks.ACCMASCONT());
        block.registerLOVBean("clrSrcCode", LOVBeanMarks.EPAPP());
        block.registerLOVBean("currId", LOVBeanMarks.CURR());
        block.registerLOVBean("srcCode", LOVBeanMarks.EPAPP());
        block.registerLOVBean("payId", LOVBeanMarks.PAYTYPE());
        block.registerLOVBean("vslId", LOVBeanMarks.MLVESSEL());
        block.registerLOVBean("marking", LOVBeanMarks.MARKING());
        return block;
    }
    
    /**
     * Configures the document trace child block. It has only transform supports, with no LOV
     * lookups or calculators.
     */
    private Block createDocumentTraceBlock() {
        final Block block = new Block(DocumentTrace.class, DocumentTraceDBT.class);
        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());
        block.addTransformSupport(SystemConstantMarks.Enqdoc_StatusFlg());
        return block;
    }
    
    /**
     * Looks up the start and end dates of one financial period of the given organisation, that of
     * the source bean. Returns null when no row matches or when any error occurs; errors are
     * logged. Only the first row is used.
     */
    private Fperiod getCurrFperiod(final String orgId, final Short fyear, final Short fperiod) {
        // Declared outside the try so the finally block can reach them, closing the result set,
        // statement and connection in reverse order of opening whether the query returns a row,
        // returns nothing or throws.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = LocalPersistence.getSharedConnection();
            stmt = conn.prepareCall(
                "SELECT START_DATE, END_DATE FROM FPERIOD WHERE ORG_ID = ? AND FYEAR = ? AND FPERIOD = ?",
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setObject(1, orgId);
            stmt.setObject(2, fyear);
            stmt.setObject(3, fperiod);
            rs = stmt.executeQuery();
            if (rs.next()) {
                final Fperiod currFperiod = new Fperiod();
                currFperiod.setStartDate(rs.getDate(1));
                currFperiod.setEndDate(rs.getDate(2));
                return currFperiod;
            }
        } catch (Throwable th) {
            LOG.error("error getting fperiod", th);
        } finally {
            LocalPersistence.closeResultSet(rs);
            LocalPersistence.closeStatement(stmt);
            LocalPersistence.closeConnection(conn);
        }
        return null;
    }
    
    /**
     * Turns the source bean of a goto action into a criteria set and runs the enquiry with it. A
     * null bean, or any failure reading its properties, ends the call without querying. Every path
     * returns null.
     */
    private ValueContext gotoEnquiry(final GotoEnquiryActionValueContext actionValueContext) {
        final Object bean = actionValueContext.getSrcObject();
        if (bean == null) {
            return null;
        }
        String orgId;
        String accId;
        Short fyear = null;
        Short fperiod = null;
        String currId = null;
        String projId = null;
        String deptId = null;
        String empId = null;
        String csId = null;
        String anaId1 = null;
        String anaId2 = null;
        String anaId3 = null;
        String anaId4 = null;
        String anaId5 = null;
        String anaId6 = null;
        String anaId7 = null;
        String anaId8 = null;
        String anaId9 = null;
        String anaId10 = null;        
        try {
            // orgId and accId are read unconditionally. If either cannot be read, for example
            // because the bean lacks the property, the error is logged and nothing is queried.
            orgId = (String) PropertyUtils.getProperty(bean, "orgId");
            accId = (String) PropertyUtils.getProperty(bean, "accId");
        } catch (Exception e) {
            LOG.error("error getting properties", e);
            return null;
        }
        try {
            // describe lists the bean's readable properties, so each optional field is read only
            // when the bean has it. Otherwise the field stays null, which drops its criterion
            // below. A property whose type differs from the cast throws, which is caught here and
            // also abandons the query.
            Map propertyMap = PropertyUtils.describe(bean);
            if (propertyMap.containsKey("fyear")) {
                fyear = (Short) PropertyUtils.getProperty(bean, "fyear");
            }
            if (propertyMap.containsKey("fperiod")) {
                fperiod = (Short) PropertyUtils.getProperty(bean, "fperiod");
            }
            if (propertyMap.containsKey("currId")) {
                currId = (String) PropertyUtils.getProperty(bean, "currId");
            }
            if (propertyMap.containsKey("projId")) {
                projId = (String) PropertyUtils.getProperty(bean, "projId");
            }
            if (propertyMap.containsKey("deptId")) {
                deptId = (String) PropertyUtils.getProperty(bean, "deptId");
            }
            if (propertyMap.containsKey("csId")) {
                csId = (String) PropertyUtils.getProperty(bean, "csId");
            }
            if (propertyMap.containsKey("empId")) {
                empId = (String) PropertyUtils.getProperty(bean, "empId");
            }
            if (propertyMap.containsKey("anaId1")) {
                anaId1 = (String) PropertyUtils.getProperty(bean, "anaId1");
            }
            if (propertyMap.containsKey("anaId2")) {
                anaId2 = (String) PropertyUtils.getProperty(bean, "anaId2");
            }
            if (propertyMap.containsKey("anaId3")) {
                anaId3 = (String) PropertyUtils.getProperty(bean, "anaId3");
            }
            if (propertyMap.containsKey("anaId4")) {
                anaId4 = (String) PropertyUtils.getProperty(bean, "anaId4");
            }
            if (propertyMap.containsKey("anaId5")) {
                anaId5 = (String) PropertyUtils.getProperty(bean, "anaId5");
            }
            if (propertyMap.containsKey("anaId6")) {
                anaId6 = (String) PropertyUtils.getProperty(bean, "anaId6");
            }
            if (propertyMap.containsKey("anaId7")) {
                anaId7 = (String) PropertyUtils.getProperty(bean, "anaId7");
            }
            if (propertyMap.containsKey("anaId8")) {
                anaId8 = (String) PropertyUtils.getProperty(bean, "anaId8");
            }
            if (propertyMap.containsKey("anaId9")) {
                anaId9 = (String) PropertyUtils.getProperty(bean, "anaId9");
            }
            if (propertyMap.containsKey("anaId10")) {
                anaId10 = (String) PropertyUtils.getProperty(bean, "anaId10");
            }
        } catch (Exception e) {
            LOG.error("error getting properties", e);
            return null;
        }
        
        Set<CriteriaItem> criteriaItems = new HashSet<CriteriaItem>();
        CriteriaItem criteriaItem;
        // orgId is always added, even when it is null or empty, unlike the optional fields that
        // follow.
        criteriaItem = new CriteriaItem("orgId", String.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(orgId);
        criteriaItems.add(criteriaItem);
        if (accId != null && accId.length() > 0) {
            criteriaItem = new CriteriaItem("accId", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(accId);
            criteriaItems.add(criteriaItem);
        }
        // A date filter needs both year and period. The range runs from the period's start date to
        // its end date and is left out without notice when no period row matches or the lookup
        // fails.
        if (fyear != null && fperiod != null) {
            Fperiod currFperiod = getCurrFperiod(orgId, fyear, fperiod);
            if (currFperiod != null) {
                criteriaItem = new CriteriaItem("docDate", Date.class);
                criteriaItem.setKeyWord(" BETWEEN ");
                criteriaItem.addValue(currFperiod.getStartDate());
                criteriaItem.addValue(currFperiod.getEndDate());
                criteriaItems.add(criteriaItem);
            }
        }
        // currId and csId accept any non-empty value. The fields from projId onward also treat "*"
        // as no filter.
        if (currId != null && currId.length() > 0) {
            criteriaItem = new CriteriaItem("currId", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(currId);
            criteriaItems.add(criteriaItem);
        }
        if (csId != null && csId.length() > 0) {
            criteriaItem = new CriteriaItem("csId", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(csId);
            criteriaItems.add(criteriaItem);
        }
        // Example: with projId "*" and deptId "D1", only deptId = D1 is added, so the results are
        // not narrowed by project.
        if (projId != null && projId.length() > 0 && !"*".equals(projId)) {
            criteriaItem = new CriteriaItem("projId", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(projId);
            criteriaItems.add(criteriaItem);
        }
        if (deptId != null && deptId.length() > 0 && !"*".equals(deptId)) {
            criteriaItem = new CriteriaItem("deptId", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(deptId);
            criteriaItems.add(criteriaItem);
        }
        if (empId != null && empId.length() > 0 && !"*".equals(empId)) {
            criteriaItem = new CriteriaItem("empId", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(empId);
            criteriaItems.add(criteriaItem);
        }
        if (anaId1 != null && anaId1.length() > 0 && !"*".equals(anaId1)) {
            criteriaItem = new CriteriaItem("anaId1", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId1);
            criteriaItems.add(criteriaItem);
        }
        if (anaId2 != null && anaId2.length() > 0 && !"*".equals(anaId2)) {
            criteriaItem = new CriteriaItem("anaId2", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId2);
            criteriaItems.add(criteriaItem);
        }
        if (anaId3 != null && anaId3.length() > 0 && !"*".equals(anaId3)) {
            criteriaItem = new CriteriaItem("anaId3", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId3);
            criteriaItems.add(criteriaItem);
        }
        if (anaId4 != null && anaId4.length() > 0 && !"*".equals(anaId4)) {
            criteriaItem = new CriteriaItem("anaId4", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId4);
            criteriaItems.add(criteriaItem);
        }
        if (anaId5 != null && anaId5.length() > 0 && !"*".equals(anaId5)) {
            criteriaItem = new CriteriaItem("anaId5", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId5);
            criteriaItems.add(criteriaItem);
        }
        if (anaId6 != null && anaId6.length() > 0 && !"*".equals(anaId6)) {
            criteriaItem = new CriteriaItem("anaId6", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId6);
            criteriaItems.add(criteriaItem);
        }
        if (anaId7 != null && anaId7.length() > 0 && !"*".equals(anaId7)) {
            criteriaItem = new CriteriaItem("anaId7", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId7);
            criteriaItems.add(criteriaItem);
        }
        if (anaId8 != null && anaId8.length() > 0 && !"*".equals(anaId8)) {
            criteriaItem = new CriteriaItem("anaId8", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId8);
            criteriaItems.add(criteriaItem);
        }
        if (anaId9 != null && anaId9.length() > 0 && !"*".equals(anaId9)) {
            criteriaItem = new CriteriaItem("anaId9", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId9);
            criteriaItems.add(criteriaItem);
        }
        if (anaId10 != null && anaId10.length() > 0 && !"*".equals(anaId10)) {
            criteriaItem = new CriteriaItem("anaId10", String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(anaId10);
            criteriaItems.add(criteriaItem);
        }
        // The query runs with these criteria first, then the same set is stored as the view's
        // preloaded criteria, and only after both calls is the set emptied.
        EnquiryViewBuilder.queryWithPreloaded(enquiryView, criteriaItems);
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, criteriaItems);
        criteriaItems.clear();
        return null;
    }
    private static final Log LOG = LogFactory.getLog(GLDTL.class);
    /**
     * Loaded through the application bundle control. It must stay declared above the block fields
     * because createGldtlBlock reads calculator labels from it while those fields initialize.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("gldtl", BundleControl.getAppBundleControl());
    /**
     * Identifies the application by the simple class name with the session charset, location,
     * organisation and user taken from the shared objects. getMandatoryCriteriaItems, the default
     * orgId criterion and the SUNSYSTEM setting all read their values from here.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(GLDTL.class.getSimpleName(),
            EpbSharedObjects.getCharset(),
            EpbSharedObjects.getLocId(),
            EpbSharedObjects.getOrgId(),
            EpbSharedObjects.getUserId());
    /**
     * Each block is created by its factory method in declaration order. The parent and child links
     * are added later, in the initializer.
     */
    private final Block gldtlBlock = createGldtlBlock();
    private final Block clrdtlGldtlBlock = createClrdtlGldtlBlock();
    private final Block documentTraceBlock = createDocumentTraceBlock();
    /**
     * These final fields are assigned in the instance initializer below.
     * searchCriteriaCompoundComponent is assigned inside the installComponent call itself.
     */
    private final Enquiry enquiry;
    private final View enquiryView;
    private final SearchCriteriaCompoundComponent searchCriteriaCompoundComponent;
    
    {
        // Both children are attached before the Enquiry is built on the main block.
        gldtlBlock.addSubBlock(clrdtlGldtlBlock);
        gldtlBlock.addSubBlock(documentTraceBlock);
        enquiry = new Enquiry(gldtlBlock);
        // Both the application home and this object are added as value contexts, and this object
        // is the one that answers for mandatoryCriteriaItems.
        enquiry.addValueContext(applicationHome);
        enquiry.addValueContext(this);
        enquiry.setSecurityControl(new DefaultSecurityControl());
        enquiry.setHintsEnabled(true);
        
        // Hints are switched on just above, and each block gets its own list of default hint
        // fields.
        gldtlBlock.registerDefaultHints(new String[] {
            "blockFlg",
            "itemRef",
            "description",
            "blockReason",
            "blockUserId",
            "blockDate",
            "timeStamp",
            "anaId1",
            "anaId2",
            "anaId3",
            "anaId4",
            "anaId5",
            "anaId6",
            "anaId7",
            "anaId8",
            "anaId9",
            "anaId10",
            "projId",
            "deptId",
            "currSrcAmt",
            "srcAmt",
            "ref1",
            "ref2",
            "ref3",
            "ref4",
            "payRef",
            "remark",
            "empId"});
        clrdtlGldtlBlock.registerDefaultHints(new String[] {
            "clrSrcCode",
            "clrSrcLocId",
            "clrSrcDocId",
            "clrSrcRecKey",
            "srcCode",
            "srcLocId",
            "srcDocId",
            "srcRecKey"});
        documentTraceBlock.registerDefaultHints(new String[] {
            "srcAppCode", 
            "srcLocId", 
            "srcDocId", 
            "srcRecKey"});
        // The view is built only after the blocks, value contexts, security control and hints are
        // in place. Its configuration is loaded by ConfigUtility for this application.
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, ConfigUtility.loadAppConfig(this, true));
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        
        // Default criteria set when the screen opens: documents dated today or later, empty LIKE
        // slots for description and itemRef, the home organisation and budgetFlg = 'N'.
        // gotoEnquiry later passes its own set through the same setter.
        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<CriteriaItem>();
        CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", Date.class);
        docDateCriteriaItem.setKeyWord(">=");
        docDateCriteriaItem.setValue(BusinessUtility.today());
        preloadedCriteriaItems.add(docDateCriteriaItem);
        CriteriaItem descriptionCriteriaItem = new CriteriaItem("description", String.class);
        descriptionCriteriaItem.setKeyWord(" LIKE ");
        preloadedCriteriaItems.add(descriptionCriteriaItem);
        CriteriaItem itemRefCriteriaItem = new CriteriaItem("itemRef", String.class);
        itemRefCriteriaItem.setKeyWord(" LIKE ");
        preloadedCriteriaItems.add(itemRefCriteriaItem);
        CriteriaItem orgIdCriteriaItem = new CriteriaItem("orgId", String.class);
        orgIdCriteriaItem.setKeyWord("=");
        orgIdCriteriaItem.setValue(applicationHome.getOrgId());
        preloadedCriteriaItems.add(orgIdCriteriaItem);
        CriteriaItem budgetFlgCriteriaItem = new CriteriaItem("budgetFlg", Character.class);
        budgetFlgCriteriaItem.setKeyWord("=");
        budgetFlgCriteriaItem.setValue(new Character('N'));
        preloadedCriteriaItems.add(budgetFlgCriteriaItem);
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);
        EnquiryViewBuilder.installCriteriaComponent(enquiryView, searchCriteriaCompoundComponent =
                new SearchCriteriaCompoundComponent(enquiryView));
        // Read once, at construction. Only the exact value "Y" installs the export action, both as
        // a component and as a menu item. null or any other value leaves it out.
        final String sunSystemSetting = BusinessUtility.getAppSetting(GLDTL.class.getSimpleName(),
                applicationHome.getLocId(), applicationHome.getOrgId(), "SUNSYSTEM");
        
        EnquiryViewBuilder.installComponent(enquiryView, gldtlBlock, new BIShortCutPanel(enquiryView, this));
        // Each action is created once and shared, so a component and its matching menu item act
        // through the same Action object.
        final Action gldtlEditAction = new GldtlEditAction(enquiryView, gldtlBlock);
        final Action exportForSunSystemAction = new ExportForSunSystemAction(enquiryView, gldtlBlock, applicationHome);
        ViewSourceAction viewSrcAction = new ViewSourceAction(enquiryView, gldtlBlock,
            ViewSourceAction.MODE_FIELDS,
            "srcCode",
            "srcRecKey",
            "srcLocId");
        ViewSourceAction viewDocAction = new ViewSourceAction(enquiryView, gldtlBlock,
            1,
            null);
        PrintDynamicReportAction printReportAction = new PrintDynamicReportAction(this.enquiryView, this,
            this.gldtlBlock);
        // The clearing block's source action reads the same three field names as the main block's,
        // but takes them from the selected clearing row.
        ViewSourceAction viewClrSrcAction = new ViewSourceAction(enquiryView, clrdtlGldtlBlock,
            ViewSourceAction.MODE_FIELDS,
            "srcCode",
            "srcRecKey",
            "srcLocId");
        ViewClrSourceDocumentAction viewClrSrcDocAction = new ViewClrSourceDocumentAction(enquiryView, clrdtlGldtlBlock);
        ViewSourceAction viewTraceSrcAction = new ViewSourceAction(enquiryView, documentTraceBlock,
            ViewSourceAction.MODE_FIELDS,
            "srcAppCode",
            "srcRecKey",
            "srcLocId");
        EnquiryViewBuilder.installComponent(enquiryView, gldtlBlock, gldtlEditAction);
        if ("Y".equals(sunSystemSetting)) {
            EnquiryViewBuilder.installComponent(enquiryView, gldtlBlock, exportForSunSystemAction);
        }
        EnquiryViewBuilder.installComponent(enquiryView, gldtlBlock, null, true);
        EnquiryViewBuilder.installComponent(enquiryView, gldtlBlock, viewSrcAction);
        EnquiryViewBuilder.installComponent(enquiryView, gldtlBlock, viewDocAction);
        EnquiryViewBuilder.installComponent(enquiryView, gldtlBlock, printReportAction);
        EnquiryViewBuilder.installComponent(enquiryView, clrdtlGldtlBlock, viewClrSrcAction);
        EnquiryViewBuilder.installComponent(enquiryView, clrdtlGldtlBlock, viewClrSrcDocAction);
        EnquiryViewBuilder.installComponent(enquiryView, documentTraceBlock, viewTraceSrcAction);
        //Add popup menu item
        EnquiryViewBuilder.installMenuItem(enquiryView, gldtlBlock, new Action[] {gldtlEditAction});
        if ("Y".equals(sunSystemSetting)) {
            EnquiryViewBuilder.installMenuItem(enquiryView, gldtlBlock, new Action[] {exportForSunSystemAction});
        }
        EnquiryViewBuilder.installMenuItem(enquiryView, gldtlBlock, new Action[] {viewSrcAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, gldtlBlock, new Action[] {viewDocAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, gldtlBlock, new Action[] {printReportAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, clrdtlGldtlBlock, new Action[] {viewClrSrcAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, clrdtlGldtlBlock, new Action[] {viewClrSrcDocAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, documentTraceBlock, new Action[] {viewTraceSrcAction});
        //Add double click event
        EnquiryViewBuilder.setDoubleClickTriggeredAction(enquiryView, documentTraceBlock, viewTraceSrcAction);
        EnquiryViewBuilder.setDoubleClickTriggeredAction(enquiryView, clrdtlGldtlBlock, viewClrSrcDocAction);
        EnquiryViewBuilder.setDoubleClickTriggeredAction(enquiryView, gldtlBlock, viewSrcAction);
    }
}
