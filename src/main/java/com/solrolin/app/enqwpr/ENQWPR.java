/*
 * Shows Enqwpr rows in an enquiry screen. It uses one Block bound to Enqwpr and EnqwprDBT, wraps
 * it in an Enquiry and has EnquiryViewBuilder turn that into a View. The constructor registers
 * this object as a value context on the enquiry, so EnqwprDBT can find it and call
 * getMandatoryCriteriaItems when it builds its query. Those criteria add organisation, location
 * and user-control filters that sit beside whatever the user enters. The constructor also sets
 * default search values and installs the row actions, and action() lets another screen open this
 * one filtered on a location and document id.
 */
package com.solrolin.app.enqwpr;

import com.bririren.beans.Enqwpr;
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
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.persistence.pq.PQMarks;
import com.bririren.persistence.sc.SystemConstantMarks;
import com.bririren.persistence.utl.BusinessUtility;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.BIShortCutPanel;
import com.solrolin.epbtls.framework.DefaultSecurityControl;
import com.solrolin.epbtls.framework.GotoEnquiryActionValueContext;
import com.solrolin.epbtls.framework.action.PrintDynamicReportAction;
import com.solrolin.epbtls.framework.action.SearchCriteriaCompoundComponent;
import com.solrolin.epbtls.framework.action.ShowAttachmentAction;
import com.solrolin.epbtls.framework.action.StockQuantityAction;
import com.solrolin.epbtls.framework.action.ViewSourceAction;
import com.solrolin.epbtls.framework.calculator.CalculatorMarks;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Plays two roles, application and ValueContext. The ValueContext role is what EnqwprDBT relies
 * on: it looks for an ENQWPR instance among its value contexts to get the mandatory filters.
 */
public class ENQWPR extends AbstractApplication implements ValueContext {
    
    private static final Log LOG = LogFactory.getLog(ENQWPR.class);
    /**
     * Loaded from the "enqwpr" bundle through the application bundle control. Its only use here is
     * the label of the field-mode view-source action.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("enqwpr", BundleControl.getAppBundleControl());
    /**
     * Built once from the shared session values. Its org id and user id feed both the mandatory
     * criteria and the optional default org criterion.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(ENQWPR.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
    /**
     * Field initializers run in textual order, so this must stay above the enquiry field, whose
     * constructor takes the block. The DOCORGCONT setting is read here, once, while the object is
     * being created.
     */
    private final Block enqwprBlock = createEnqwprBlock();
    private final Enquiry enquiry = new Enquiry(enqwprBlock);
    /**
     * Assigned in the constructor from buildEnquiryView, and used by every later install call and
     * by close().
     */
    private final View enquiryView;
    /**
     * Kept as a field only so close() can call cleanup on it.
     */
    private final SearchCriteriaCompoundComponent searchCriteriaCompoundComponent; 
    
    @Override
    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }
    
    @Override
    public View getApplicationView() {
        return enquiryView;
    }
    
    @Override
    public Block[] getBlocks() {
        return new Block[]{enqwprBlock};
    }
    
    /**
     * Returns 0 on success. Any Throwable is logged and turned into 1. If the view cleanup throws,
     * the search component cleanup is skipped.
     */
    @Override
    public int close(final int closeCondition) {
        try {
            enquiryView.cleanup();
            searchCriteriaCompoundComponent.cleanup();
        } catch (Throwable ex) {
            LOG.error(this, ex);
            return 1;
        }
        return 0;
    }
    
    @Override
    public String getConextName() {
        return getClass().getName();
    }
    
    /**
     * Only the id "mandatoryCriteriaItems" is answered, and every such call builds a fresh list.
     * Any other id gives null.
     */
    @Override
    public Object getContextValue(final String valueId) {
        if ("mandatoryCriteriaItems".equals(valueId) || "mandatoryCriteriaItems".equals(valueId)) {
            return getMandatoryCriteriaItems();
        }
        return null;
    }
    
    /**
     * Only a GotoEnquiryActionValueContext triggers work. The result is null in every case, since
     * gotoEnquiry also returns null.
     */
    @Override
    public ValueContext action(final ValueContext valueContext) {
        if (valueContext instanceof GotoEnquiryActionValueContext) {
            return gotoEnquiry((GotoEnquiryActionValueContext) valueContext);
        } else {
            return null;
        }
        
    }
    
    /**
     * Builds raw SQL criteria with ? placeholders, each filled by addValue in order, for EnqwprDBT
     * to AND together. Example: DOCORGCONT "N", DOCLOCCONT "Y" and a non-admin user give two
     * items. The first is ORG_ID = home org. The second is LOC_ID IN the user's role locations for
     * app code "WPR", with parameters userId and "WPR". Any supplier-control and access-control
     * clauses are appended after those. The list is new on each call, and the caller clears it
     * after use.
     */
    public List<CriteriaItem> getMandatoryCriteriaItems() {
        List<CriteriaItem> mandatoryCriteriaItems = new ArrayList<>();
        // Both settings are read on every call rather than cached, so a changed setting applies to
        // the next query.
        String docloccont = EpbCommonQueryUtility.getSetting("DOCLOCCONT"); //NOI18N
        String docorgcont = EpbCommonQueryUtility.getSetting("DOCORGCONT"); //NOI18N
        String orgId = applicationHome.getOrgId();
        // A null or any value other than "Y" counts as off, and then rows are pinned to the home
        // organisation.
        if (!"Y".equals(docorgcont)) {
            CriteriaItem orgIdCriteriaItem = new CriteriaItem("ENQWPR.ORG_ID = ?"); //NOI18N
            orgIdCriteriaItem.addValue(orgId);
            mandatoryCriteriaItems.add(orgIdCriteriaItem);
        }
        String userId = applicationHome.getUserId();
        
        // Admins skip both the location and the org-membership filters, but the home-org filter
        // above still applies to them.
        if (!BusinessUtility.isAdmin(userId)) {
            // With DOCLOCCONT on, the filter is by location through the user's roles. Otherwise it
            // falls back to the organisations of the locations assigned to the user.
            if ("Y".equals(docloccont)) { //NOI18N
                CriteriaItem locIdCriteriaItem = new CriteriaItem("ENQWPR.LOC_ID IN (SELECT LOC_ID FROM EP_USER_LOC_ROLE F, EP_ROLE_APP G WHERE F.USER_ID = ? AND F.ROLE_ID = G.ROLE_ID and G.APP_CODE = ?)"); //NOI18N
                locIdCriteriaItem.addValue(userId);
                locIdCriteriaItem.addValue("WPR"); //NOI18N
                mandatoryCriteriaItems.add(locIdCriteriaItem);
            } else {
                CriteriaItem orgIdCriteriaItem = new CriteriaItem("ENQWPR.ORG_ID IN (SELECT EP_LOC.ORG_ID FROM EP_LOC, EP_USER_LOC WHERE EP_USER_LOC.USER_ID = ? AND EP_USER_LOC.LOC_ID = EP_LOC.LOC_ID)"); //NOI18N
                orgIdCriteriaItem.addValue(userId);
                mandatoryCriteriaItems.add(orgIdCriteriaItem);
            }
        }
        
        // A null or empty clause adds nothing. Otherwise the first "AND " is removed, because
        // EnqwprDBT supplies its own AND between the mandatory items.
        String userControlSQL = EpbCommonQueryUtility.getUserControlSupplierCatRefSupplierClause(new ApplicationHomeVariable(applicationHome), "ENQWPR");
        if (!(userControlSQL == null || userControlSQL.length() == 0)) {
            mandatoryCriteriaItems.add(new CriteriaItem(userControlSQL.replaceFirst("AND ", ""))); //NOI18N
        }
        
        // A separate ApplicationHomeVariable is used so that setting the home app code to "WPRN"
        // leaves the object passed to the supplier-control call untouched.
        ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable(applicationHome);
        applicationHomeVariable.setHomeAppCode("WPRN");
        String userAccessControlSQL = EpbCommonQueryUtility.getUserAccessControlClause(applicationHomeVariable);
        if (!(userAccessControlSQL == null || userAccessControlSQL.length() == 0)) {
            mandatoryCriteriaItems.add(new CriteriaItem(userAccessControlSQL));
        }
        return mandatoryCriteriaItems;
    }
    
    /**
     * Runs during field initialisation, before the constructor body. It registers the PQMarks and
     * SystemConstantMarks transform supports, a LOV bean per field and field calculators for five
     * quantity fields.
     */
    private Block createEnqwprBlock() {
        Block block = new Block(Enqwpr.class, EnqwprDBT.class);
        block.addTransformSupport(PQMarks.Storemas_Name());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(PQMarks.EpEmp_Name());
        block.addTransformSupport(PQMarks.EpDept_Name());
        block.addTransformSupport(PQMarks.Projmas_Name());
        block.addTransformSupport(PQMarks.EpTerm_Name());
        block.addTransformSupport(PQMarks.Trade_Name());
        block.addTransformSupport(PQMarks.Transport_Name());
        block.addTransformSupport(PQMarks.Purtype_Name());
        block.addTransformSupport(PQMarks.Purcat1_Name());
        block.addTransformSupport(PQMarks.Purcat2_Name());
        block.addTransformSupport(PQMarks.Purcat3_Name());
        block.addTransformSupport(PQMarks.Dlytype_Name());
        block.addTransformSupport(PQMarks.Dlycode_Name());
        block.addTransformSupport(PQMarks.EpZone_DlyzoneName());
        block.addTransformSupport(PQMarks.Stkuom_UomIdName());
        block.addTransformSupport(PQMarks.Stkuom_UomName());
        block.addTransformSupport(PQMarks.EpLoc_Name());
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(PQMarks.Optmas_Description());
        block.addTransformSupport(PQMarks.Suppliercat_Name());
        block.addTransformSupport(SystemConstantMarks.Docstatus_StatusFlg());
        block.addTransformSupport(SystemConstantMarks.Stkmas_UnitWeightUom());
        block.addTransformSupport(SystemConstantMarks._TaxFlg());
        block.addTransformSupport(SystemConstantMarks.Womas_SubStatus());
        
        // DOCORGCONT "Y" switches most LOV beans to their cross-org variants. Both branches
        // register the same 25 field names in the same order, so every field keeps a LOV whichever
        // branch runs. optId and userId get the same bean in both branches, and orgId uses ORGSELF
        // versus ORGVIEW.
        String docorgcont = EpbCommonQueryUtility.getSetting("DOCORGCONT"); //NOI18N
        if (!"Y".equals(docorgcont)) {
            block.registerLOVBean("suppId", LOVBeanMarks.SUPPLIER());
            block.registerLOVBean("optId", LOVBeanMarks.OPTMAS());
            block.registerLOVBean("refStkId", LOVBeanMarks.ITEMMAS());
            block.registerLOVBean("uom", LOVBeanMarks.STKUOM());
            block.registerLOVBean("uomId", LOVBeanMarks.STKUOM());
            block.registerLOVBean("storeId", LOVBeanMarks.STOREVIEWDOC());
            block.registerLOVBean("userId", LOVBeanMarks.EPUSER()); //NOI18N
            block.registerLOVBean("empId", LOVBeanMarks.EMP());
            block.registerLOVBean("projId", LOVBeanMarks.PROJMASALL());
            block.registerLOVBean("deptId", LOVBeanMarks.DEPT());
            block.registerLOVBean("taxId", LOVBeanMarks.INPUTTAX());
            block.registerLOVBean("currId", LOVBeanMarks.CURR());
            block.registerLOVBean("termId", LOVBeanMarks.TERM());
            block.registerLOVBean("tradeId", LOVBeanMarks.TRADE());
            block.registerLOVBean("transportId", LOVBeanMarks.TRANSPORT());
            block.registerLOVBean("purtypeId", LOVBeanMarks.PURTYPE());
            block.registerLOVBean("purcat1Id", LOVBeanMarks.PURCAT1());
            block.registerLOVBean("purcat2Id", LOVBeanMarks.PURCAT2());
            block.registerLOVBean("purcat3Id", LOVBeanMarks.PURCAT3());
            block.registerLOVBean("dlytypeId", LOVBeanMarks.DLYTYPE());
            block.registerLOVBean("dlycodeId", LOVBeanMarks.DLYCODE());
            block.registerLOVBean("dlyzoneId", LOVBeanMarks.ZONE());
            block.registerLOVBean("locId", LOVBeanMarks.LOCASSIGN());
            block.registerLOVBean("orgId", LOVBeanMarks.ORGSELF());
            block.registerLOVBean("suppliercatId", LOVBeanMarks.SUPPLIERCAT());
        } else {
            block.registerLOVBean("suppId", LOVBeanMarks.SUPPLIERCROSSORG());
            block.registerLOVBean("optId", LOVBeanMarks.OPTMAS());
            block.registerLOVBean("refStkId", LOVBeanMarks.ITEMMASCROSSORG());
            block.registerLOVBean("uom", LOVBeanMarks.STKUOMCROSSORG());
            block.registerLOVBean("uomId", LOVBeanMarks.STKUOMCROSSORG());
            block.registerLOVBean("storeId", LOVBeanMarks.STOREVIEWDOCCROSSORG());
            block.registerLOVBean("userId", LOVBeanMarks.EPUSER()); //NOI18N
            block.registerLOVBean("empId", LOVBeanMarks.EMPCROSSORG());
            block.registerLOVBean("projId", LOVBeanMarks.PROJMASCROSSORGALL());
            block.registerLOVBean("deptId", LOVBeanMarks.DEPTCROSSORG());
            block.registerLOVBean("taxId", LOVBeanMarks.INPUTTAXCROSSORG());
            block.registerLOVBean("currId", LOVBeanMarks.CURRCROSSORG());
            block.registerLOVBean("termId", LOVBeanMarks.TERMCROSSORG());
            block.registerLOVBean("tradeId", LOVBeanMarks.TRADECROSSORG());
            block.registerLOVBean("transportId", LOVBeanMarks.TRANSPORTCROSSORG());
            block.registerLOVBean("purtypeId", LOVBeanMarks.PURTYPECROSSORG());
            block.registerLOVBean("purcat1Id", LOVBeanMarks.PURCAT1CROSSORG());
            block.registerLOVBean("purcat2Id", LOVBeanMarks.PURCAT2CROSSORG());
            block.registerLOVBean("purcat3Id", LOVBeanMarks.PURCAT3CROSSORG());
            block.registerLOVBean("dlytypeId", LOVBeanMarks.DLYTYPECROSSORG());
            block.registerLOVBean("dlycodeId", LOVBeanMarks.DLYCODECROSSORG());
            block.registerLOVBean("dlyzoneId", LOVBeanMarks.ZONECROSSORG());
            block.registerLOVBean("locId", LOVBeanMarks.LOCASSIGNCROSSORG());
            block.registerLOVBean("orgId", LOVBeanMarks.ORGVIEW());
            block.registerLOVBean("suppliercatId", LOVBeanMarks.SUPPLIERCATCROSSORG());
        }
        // woDocId gets the same LOV whatever the setting.
        block.registerLOVBean("woDocId", LOVBeanMarks.WOMAS2_OL());
        // Calculators are added for stkQty, wpoQty, wgrQty, wrnsQty and sinvQty.
        block.addCalculator(CalculatorMarks.FieldCalculator("stkQty"));
        block.addCalculator(CalculatorMarks.FieldCalculator("wpoQty"));
        block.addCalculator(CalculatorMarks.FieldCalculator("wgrQty"));
        block.addCalculator(CalculatorMarks.FieldCalculator("wrnsQty"));
        block.addCalculator(CalculatorMarks.FieldCalculator("sinvQty"));
        return block;
    }
    
    /**
     * Turns the source location and document id into two "=" criteria. For example, srcLocId "L1"
     * and srcDocId "D9" give locId = L1 and docId = D9.
     */
    private ValueContext gotoEnquiry(final GotoEnquiryActionValueContext gotoEnquiryActionValueContext) {
        String srcLocId = gotoEnquiryActionValueContext.getSrcLocId();
        String srcDocId = gotoEnquiryActionValueContext.getSrcDocId();
        
        Set<CriteriaItem> criteriaItems = new HashSet<>();
        CriteriaItem criteriaItem;
        
        criteriaItem = new CriteriaItem("locId", String.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(srcLocId);
        criteriaItems.add(criteriaItem);
        
        criteriaItem = new CriteriaItem("docId", String.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(srcDocId);
        criteriaItems.add(criteriaItem);
        
        // The query runs first with these criteria, and the same set is then stored as the
        // preloaded criteria for the view.
        EnquiryViewBuilder.queryWithPreloaded(enquiryView, criteriaItems);
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, criteriaItems);
        criteriaItems.clear();
        return null;
    }
    
    /**
     * Order matters here. Value contexts and the security control are set on the enquiry before
     * the view is built from it, and the view must exist before any criteria, components or menu
     * items are installed on it.
     */
    public ENQWPR() {
        // The application home and this object become the enquiry's value contexts. This is the
        // only place shown where an ENQWPR instance is made available to EnqwprDBT.
        enquiry.addValueContext(applicationHome);
        enquiry.addValueContext(this);
        
        // Ties twelve price, total, tax and cost fields to the PURPRICE privilege.
        DefaultSecurityControl securityControl = new DefaultSecurityControl();
        securityControl.registerPrivilege("listPrice", "PURPRICE");
        securityControl.registerPrivilege("netPrice", "PURPRICE");
        securityControl.registerPrivilege("pbPrice", "PURPRICE");
        securityControl.registerPrivilege("lineTotal", "PURPRICE");
        securityControl.registerPrivilege("lineTotalAftdisc", "PURPRICE");
        securityControl.registerPrivilege("lineTotalNet", "PURPRICE");
        securityControl.registerPrivilege("lineTotalTax", "PURPRICE");
        securityControl.registerPrivilege("lineTotalWithTax", "PURPRICE");
        securityControl.registerPrivilege("homeLineTax", "PURPRICE");
        securityControl.registerPrivilege("homeLineTotalNet", "PURPRICE");
        securityControl.registerPrivilege("homeLineTotalWithTax", "PURPRICE");
        securityControl.registerPrivilege("stdCost", "PURPRICE");
        
        enquiry.setSecurityControl(securityControl);
        // The app config is loaded for this class with the flag set to true before the view is
        // built.
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, ConfigUtility.loadAppConfig(this, true));
        
        // These are default criteria, separate from the mandatory filters. docDate BETWEEN today
        // and today limits the first search to a one-day range, and statusFlg is set to 'E'.
        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<>();
        CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", Date.class); //NOI18N
        docDateCriteriaItem.setKeyWord(" BETWEEN ");
        docDateCriteriaItem.addValue(BusinessUtility.today());
        docDateCriteriaItem.addValue(BusinessUtility.today());
        preloadedCriteriaItems.add(docDateCriteriaItem);
        CriteriaItem statusFlgCriteriaItem = new CriteriaItem("statusFlg", Character.class); //NOI18N
        statusFlgCriteriaItem.setKeyWord("="); //NOI18N
        statusFlgCriteriaItem.setValue('E');
        preloadedCriteriaItems.add(statusFlgCriteriaItem);
        
        // Read through BusinessUtility rather than EpbCommonQueryUtility. When it is "Y", the home
        // org goes in as a preloaded criterion rather than a mandatory one.
        String deforgSetting = BusinessUtility.getSetting("DOCORGCONTDEFORG"); //NOI18N
        if ("Y".equals(deforgSetting)) {
            CriteriaItem orgIdCriteriaItem = new CriteriaItem("orgId", String.class);
            orgIdCriteriaItem.setKeyWord("=");
            orgIdCriteriaItem.setValue(applicationHome.getOrgId());
            preloadedCriteriaItems.add(orgIdCriteriaItem);
        }
        
        // The name and model criteria carry only a LIKE keyword and no value.
        CriteriaItem nameCriteriaItem = new CriteriaItem("name", String.class); //NOI18N
        nameCriteriaItem.setKeyWord(" LIKE "); //NOI18N
        preloadedCriteriaItems.add(nameCriteriaItem);
        CriteriaItem modelCriteriaItem = new CriteriaItem("model", String.class); //NOI18N
        modelCriteriaItem.setKeyWord(" LIKE "); //NOI18N
        preloadedCriteriaItems.add(modelCriteriaItem);
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();
        // Hides the search-style switch. The style is then fixed at 1 once the compound criteria
        // component is installed.
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);
        
        // Built from the view and installed as its criteria component. It is kept in a field so
        // close() can clean it up.
        searchCriteriaCompoundComponent = new SearchCriteriaCompoundComponent(enquiryView);
        EnquiryViewBuilder.installCriteriaComponent(enquiryView, searchCriteriaCompoundComponent);
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        
        EnquiryViewBuilder.installComponent(enquiryView, enqwprBlock, new BIShortCutPanel(enquiryView, this));
        EnquiryViewBuilder.installComponent(enquiryView, enqwprBlock, new PrintDynamicReportAction(enquiryView, this, enqwprBlock), false);
        
        // Two view-source actions are created. The first uses mode 0 with the code "WPRN". The
        // second uses MODE_FIELDS, takes srcCode, srcRecKey and srcLocId from the selected row,
        // and has its label from the bundle.
        Action viewSourceActionForWpr = new ViewSourceAction(enquiryView, enqwprBlock, 0, "WPRN");
        Action viewSourceActionForSource = new ViewSourceAction(enquiryView, enqwprBlock, ViewSourceAction.MODE_FIELDS, "srcCode", "srcRecKey", "srcLocId", bundle.getString("ACTION_VIEW_SOURCE"));
        Action stockQuantityAction = new StockQuantityAction(enquiryView, enqwprBlock);
        Action showAttachmentAction = new ShowAttachmentAction(enquiryView, enqwprBlock);
        
        // Each of the four actions is installed both as a component and as a single-item menu
        // entry.
        EnquiryViewBuilder.installComponent(enquiryView, enqwprBlock, showAttachmentAction);
        EnquiryViewBuilder.installComponent(enquiryView, enqwprBlock, viewSourceActionForWpr);
        EnquiryViewBuilder.installComponent(enquiryView, enqwprBlock, viewSourceActionForSource);
        EnquiryViewBuilder.installComponent(enquiryView, enqwprBlock, stockQuantityAction);
        
        EnquiryViewBuilder.installMenuItem(enquiryView, enqwprBlock, new Action[]{showAttachmentAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, enqwprBlock, new Action[]{viewSourceActionForWpr});
        EnquiryViewBuilder.installMenuItem(enquiryView, enqwprBlock, new Action[]{viewSourceActionForSource});
        EnquiryViewBuilder.installMenuItem(enquiryView, enqwprBlock, new Action[]{stockQuantityAction});
        
        // Double-clicking a row runs the "WPRN" view-source action.
        EnquiryViewBuilder.setDoubleClickTriggeredAction(enquiryView, enqwprBlock, viewSourceActionForWpr);
    }
}
