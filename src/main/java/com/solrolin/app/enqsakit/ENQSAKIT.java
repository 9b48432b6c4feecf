/*
 * Runs a read-only enquiry over sales kit lines, each row of which is a Samaslinekit record. The
 * constructor reads the org-control settings into docOrgContSetting, builds the block, wraps it in
 * an Enquiry, and builds the view from the app config. It then preloads default criteria and
 * installs the actions. The row-level restrictions come from getMandatoryCriteriaItems. That
 * method is reached through getContextValue, because the constructor registers this object as a
 * value context of the enquiry. Cross-enquiry navigation arrives through action and is handled by
 * gotoEnquiry, which re-queries the view with the source document's keys.
 */
package com.solrolin.app.enqsakit;

import com.bririren.beans.Samaslinekit;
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
import com.bririren.persistence.utl.UserAccessControl;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.BIShortCutPanel;
import com.solrolin.epbtls.framework.DefaultSecurityControl;
import com.solrolin.epbtls.framework.GotoEnquiryActionValueContext;
import com.solrolin.epbtls.framework.StockImageIndicationSwitch;
import com.solrolin.epbtls.framework.action.DisplayStockInfoAction;
import com.solrolin.epbtls.framework.action.PrintDynamicReportAction;
import com.solrolin.epbtls.framework.action.SearchCriteriaCompoundComponent;
import com.solrolin.epbtls.framework.action.ShowAttachmentAction;
import com.solrolin.epbtls.framework.action.SplitLineAction;
import com.solrolin.epbtls.framework.action.StockQuantityAction;
import com.solrolin.epbtls.framework.action.ViewSourceAction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts both as the application shell, exposing its home, view and blocks, and as a ValueContext
 * that answers lookups by id and handles actions.
 */
public class ENQSAKIT
        extends AbstractApplication implements ValueContext {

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
        return new Block[]{samaslinekitBlock};
    }

    /**
     * Cleans up the view first and then the criteria component, returning 0 on success and 1 on
     * any Throwable. If the view cleanup throws, the criteria component is not cleaned up, because
     * the catch is shared.
     */
    @Override
    public int close(int closeCondition) {
        try {
            enquiryView.cleanup();
            searchCriteriaCompoundComponent.cleanup();
            return 0;
        } catch (Throwable t) {
            LOG.error(this, t);
            return 1;
        }
    }

    /**
     * The context name is the fully qualified class name, so it matches the class and not any
     * instance.
     */
    @Override
    public String getConextName() {
        return getClass().getName();
    }

    /**
     * Only the "mandatoryCriteriaItems" id yields a value, and the list is rebuilt on every call.
     * Every other id yields null.
     */
    @Override
    public Object getContextValue(String valueId) {
        if ("mandatoryCriteriaItems".equals(valueId) ||
                "mandatoryCriteriaItems".equals(valueId)) {
            return getMandatoryCriteriaItems();
        } else {
            return null;
        }
    }

    /**
     * Only goto-enquiry requests are handled, and every other kind of context gets null back.
     */
    @Override
    public ValueContext action(ValueContext valueContext) {
        if (valueContext instanceof GotoEnquiryActionValueContext) {
            return gotoEnquiry((GotoEnquiryActionValueContext) valueContext);
        } else {
            return null;
        }
    }

    /**
     * Builds the row-restriction criteria fresh on each call, so a change to the settings it reads
     * takes effect at the next lookup. Each raw SQL item carries one value per "?" placeholder,
     * added in placeholder order.
     */
    public List<CriteriaItem> getMandatoryCriteriaItems() {
        List<CriteriaItem> mandatoryCriteriaItems = new ArrayList<>();
        String docloccont = EpbCommonQueryUtility.getSetting("DOCLOCCONT");
        String userId = applicationHome.getUserId();
        String orgId = applicationHome.getOrgId();
        // With org control off, rows are limited to the user's own org by a plain field criterion.
        // With it on, a row passes if its store is null, belongs to the user's org, or is flagged
        // viewable by others.
        if (!"Y".equals(docOrgContSetting)) {
            CriteriaItem orgIdCriteriaItem = new CriteriaItem("orgId", String.class);
            orgIdCriteriaItem.setKeyWord("=");
            orgIdCriteriaItem.setValue(orgId);
            mandatoryCriteriaItems.add(orgIdCriteriaItem);
        } else {
            CriteriaItem storeIdCriteriaItem = new CriteriaItem("(SAMASLINEKIT.STORE_ID IS NULL OR SAMASLINEKIT.STORE_ID IN (SELECT STORE_ID FROM STOREMAS WHERE ORG_ID = ? OR VIEW_BY_OTHERS = 'Y'))");
            storeIdCriteriaItem.addValue(orgId);
            mandatoryCriteriaItems.add(storeIdCriteriaItem);
        }

        // Administrators skip this location and org restriction entirely. For other users,
        // DOCLOCCONT "Y" limits rows to locations where one of the user's roles grants app code
        // "SA". Any other value limits rows to orgs of the locations assigned to the user.
        if (!BusinessUtility.isAdmin(userId)) {
            if ("Y".equals(docloccont)) {
                CriteriaItem locIdCriteriaItem = new CriteriaItem("SAMASLINEKIT.LOC_ID IN (SELECT LOC_ID FROM EP_USER_LOC_ROLE F, EP_ROLE_APP G WHERE F.USER_ID = ? AND F.ROLE_ID = G.ROLE_ID and G.APP_CODE = ?)");
                locIdCriteriaItem.addValue(userId);
                locIdCriteriaItem.addValue("SA");
                mandatoryCriteriaItems.add(locIdCriteriaItem);
            } else {
                CriteriaItem orgIdCriteriaItem = new CriteriaItem("SAMASLINEKIT.ORG_ID IN (SELECT EP_LOC.ORG_ID FROM EP_LOC, EP_USER_LOC WHERE EP_USER_LOC.USER_ID = ? AND EP_USER_LOC.LOC_ID = EP_LOC.LOC_ID)");
                orgIdCriteriaItem.addValue(userId);
                mandatoryCriteriaItems.add(orgIdCriteriaItem);
            }
        }
        //Adding stock Reference Category User Control
        final String stkRefCatAccessControlClause = UserAccessControl.
                getStkRefCatClause(applicationHome, "SAMASLINEKIT");

        // The clause is added only when it is non-null and non-empty, so an empty string adds no
        // criterion.
        if (stkRefCatAccessControlClause != null && stkRefCatAccessControlClause.length() > 0) {
            CriteriaItem stkRefCatAccessControlCriteriaItem = new CriteriaItem(stkRefCatAccessControlClause);
            mandatoryCriteriaItems.add(stkRefCatAccessControlCriteriaItem);
        }
        //Adding Customer Reference Category User Control
        String userControlSQL = EpbCommonQueryUtility.getUserControlCustomerCatRefCustomerClause(new ApplicationHomeVariable(applicationHome), "SAMASLINEKIT");
        if (userControlSQL != null && userControlSQL.length() != 0) {
            // Removes the first "AND " so the clause can stand alone as its own criterion. For
            // example, "AND X IN (...)" becomes "X IN (...)".
            mandatoryCriteriaItems.add(new CriteriaItem(userControlSQL.replaceFirst("AND ", "")));
        }

        // The home app code is overridden to "SAN" so that the access clause is built for that app
        // code rather than for this application's own code.
        ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable(applicationHome);
        applicationHomeVariable.setHomeAppCode(this.getSourceAppCode());
        userControlSQL = EpbCommonQueryUtility.getUserAccessControlClause(applicationHomeVariable);
        if (userControlSQL != null && userControlSQL.length() != 0) {
            mandatoryCriteriaItems.add(new CriteriaItem(userControlSQL));
        }

        return mandatoryCriteriaItems;
    }

    /**
     * Configures the single block: name lookups for code fields, display text for system-constant
     * flags, and value-list pickers for the editable criteria fields. This must run after
     * docOrgContSetting is assigned, because the picker set depends on it.
     */
    private Block createSamaslinekitBlock() {
        Block block = new Block(Samaslinekit.class, SamaslinekitDBT.class);
        block.addTransformSupport(PQMarks.EpLoc_Name());
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(PQMarks.EpEmp_Name());
        block.addTransformSupport(PQMarks.EpEmp_Name2());
        block.addTransformSupport(PQMarks.Projmas_Name());
        block.addTransformSupport(PQMarks.EpDept_Name());
        block.addTransformSupport(PQMarks.EpTerm_Name());
        block.addTransformSupport(PQMarks.Paytype_Name());
        block.addTransformSupport(PQMarks.DeliveryTimelot_DlyTimeframe());
        block.addTransformSupport(PQMarks.DeliveryTimelot_Timeframe());
        block.addTransformSupport(PQMarks.Trade_Name());
        block.addTransformSupport(PQMarks.Transport_Name());
        block.addTransformSupport(PQMarks.Salescat1_Name());
        block.addTransformSupport(PQMarks.Salescat2_Name());
        block.addTransformSupport(PQMarks.Salescat3_Name());
        block.addTransformSupport(PQMarks.Saletype_Name());
        block.addTransformSupport(PQMarks.Crmactivity_Name());
        block.addTransformSupport(PQMarks.DeliveryTimelot_ReadyTimeframe());
        block.addTransformSupport(PQMarks.DeliveryTimelot_CollectionTimeframe());
        block.addTransformSupport(PQMarks.DeliveryTimelot_PresetTimeframe());
        block.addTransformSupport(PQMarks.Stkuom_Name());
        block.addTransformSupport(PQMarks.Stkuom_UomIdName());
        block.addTransformSupport(PQMarks.Storemas_Name());
        block.addTransformSupport(PQMarks.Dlytype_Name());
        block.addTransformSupport(PQMarks.Dlycode_Name());
        block.addTransformSupport(PQMarks.EpZone_DlyzoneName());
        // These three map stored status codes to their system-constant descriptions instead of to
        // names from a master table.
        block.addTransformSupport(SystemConstantMarks.Enqdoc_StatusFlg());
        block.addTransformSupport(SystemConstantMarks.Samas_DeliveryStatus());
        block.addTransformSupport(SystemConstantMarks.Samas_PaymentStatus());

        // With org control on, every org-scoped field switches to its cross-org picker, so that
        // users can choose values from other orgs. The user picker is the same in both branches.
        if (!"Y".equals(docOrgContSetting)) {
            block.registerLOVBean("orgId", LOVBeanMarks.ORGSELF());
            block.registerLOVBean("locId", LOVBeanMarks.LOCASSIGN());
            block.registerLOVBean("empId", LOVBeanMarks.EMP());
            block.registerLOVBean("empId2", LOVBeanMarks.EMP());
            block.registerLOVBean("custId", LOVBeanMarks.CUSTOMER());
            block.registerLOVBean("deptId", LOVBeanMarks.DEPT());
            block.registerLOVBean("projId", LOVBeanMarks.PROJMASALL());
            block.registerLOVBean("termId", LOVBeanMarks.TERM());
            block.registerLOVBean("storeId", LOVBeanMarks.STOREVIEWDOC());
            block.registerLOVBean("userId", LOVBeanMarks.EPUSER());
            block.registerLOVBean("tradeId", LOVBeanMarks.TRADE());
            block.registerLOVBean("transportId", LOVBeanMarks.TRANSPORT());
            block.registerLOVBean("timeslotId", LOVBeanMarks.TIMESLOT());
            block.registerLOVBean("saletypeId", LOVBeanMarks.SALETYPE());
            block.registerLOVBean("salescat1Id", LOVBeanMarks.SALESCAT1());
            block.registerLOVBean("salescat2Id", LOVBeanMarks.SALESCAT2());
            block.registerLOVBean("salescat3Id", LOVBeanMarks.SALESCAT3());
            block.registerLOVBean("stkId", LOVBeanMarks.ITEMMAS());
            block.registerLOVBean("kitStkId", LOVBeanMarks.ITEMMAS());
            block.registerLOVBean("uom", LOVBeanMarks.STKUOM());
            block.registerLOVBean("uomId", LOVBeanMarks.STKUOM());
            block.registerLOVBean("kitUom", LOVBeanMarks.STKUOM());
            block.registerLOVBean("kitUomId", LOVBeanMarks.STKUOM());
            block.registerLOVBean("dlycodeId", LOVBeanMarks.DLYCODE());
            block.registerLOVBean("dlytypeId", LOVBeanMarks.DLYTYPE());
            block.registerLOVBean("dlyzoneId", LOVBeanMarks.ZONE());
        } else {
            block.registerLOVBean("orgId", LOVBeanMarks.ORGVIEW());
            block.registerLOVBean("locId", LOVBeanMarks.LOCASSIGNCROSSORG());
            block.registerLOVBean("empId", LOVBeanMarks.EMPCROSSORG());
            block.registerLOVBean("empId2", LOVBeanMarks.EMPCROSSORG());
            block.registerLOVBean("custId", LOVBeanMarks.CUSTOMERCROSSORG());
            block.registerLOVBean("storeId", LOVBeanMarks.STOREVIEWDOCCROSSORG());
            block.registerLOVBean("termId", LOVBeanMarks.TERMCROSSORG());
            block.registerLOVBean("userId", LOVBeanMarks.EPUSER());
            block.registerLOVBean("deptId", LOVBeanMarks.DEPTCROSSORG());
            block.registerLOVBean("projId", LOVBeanMarks.PROJMASCROSSORGALL());
            block.registerLOVBean("tradeId", LOVBeanMarks.TRADECROSSORG());
            block.registerLOVBean("transportId", LOVBeanMarks.TRANSPORTCROSSORG());
            block.registerLOVBean("timeslotId", LOVBeanMarks.TIMESLOTCROSSORG());
            block.registerLOVBean("saletypeId", LOVBeanMarks.SALETYPECROSSORG());
            block.registerLOVBean("salescat1Id", LOVBeanMarks.SALESCAT1CROSSORG());
            block.registerLOVBean("salescat2Id", LOVBeanMarks.SALESCAT2CROSSORG());
            block.registerLOVBean("salescat3Id", LOVBeanMarks.SALESCAT3CROSSORG());
            block.registerLOVBean("stkId", LOVBeanMarks.ITEMMASCROSSORG());
            block.registerLOVBean("kitStkId", LOVBeanMarks.ITEMMASCROSSORG());
            block.registerLOVBean("uom", LOVBeanMarks.STKUOMCROSSORG());
            block.registerLOVBean("uomId", LOVBeanMarks.STKUOMCROSSORG());
            block.registerLOVBean("kitUom", LOVBeanMarks.STKUOMCROSSORG());
            block.registerLOVBean("kitUomId", LOVBeanMarks.STKUOMCROSSORG());
            block.registerLOVBean("dlycodeId", LOVBeanMarks.DLYCODECROSSORG());
            block.registerLOVBean("dlytypeId", LOVBeanMarks.DLYTYPECROSSORG());
            block.registerLOVBean("dlyzoneId", LOVBeanMarks.ZONECROSSORG());
        }
        // These pickers do not depend on the org setting and are registered in both modes.
        block.registerLOVBean("activityId", LOVBeanMarks.CRMACTIVITY());
        block.registerLOVBean("payId", LOVBeanMarks.PAYTYPE());
        block.registerLOVBean("dlyTime", LOVBeanMarks.TIMESLOT());
        block.registerLOVBean("readyTime", LOVBeanMarks.TIMESLOT());
        block.registerLOVBean("collectionTime", LOVBeanMarks.TIMESLOT());
        block.registerLOVBean("presetTime", LOVBeanMarks.TIMESLOT());

        block.setIndicationSwitch(new StockImageIndicationSwitch());
        return block;
    }

    /**
     * Runs a new query restricted to the source document's location, document id and customer, all
     * matched by equality. It then keeps the same three items as preloaded criteria, in that
     * order. The returned result is null.
     */
    private ValueContext gotoEnquiry(GotoEnquiryActionValueContext context) {
        final ValueContext result = null;

        String srcLocId = context.getSrcLocId();
        String srcDocId = context.getSrcDocId();
        String srcCustId = context.getSrcAccId();

        Set<CriteriaItem> criteriaItems = new HashSet<>();
        CriteriaItem criteriaItem = new CriteriaItem("locId", String.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(srcLocId);
        criteriaItems.add(criteriaItem);

        criteriaItem = new CriteriaItem("docId", String.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(srcDocId);
        criteriaItems.add(criteriaItem);

        criteriaItem = new CriteriaItem("custId", String.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(srcCustId);
        criteriaItems.add(criteriaItem);

        EnquiryViewBuilder.queryWithPreloaded(enquiryView, criteriaItems);
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, criteriaItems);
        criteriaItems.clear();

        return result;
    }

    private String getSourceAppCode() {
        return "SAN";
    }
    /**
     * Instance initializers run before the constructor body, so applicationHome is already built
     * from the shared session values when the constructor reads its location and org.
     */
    private static final Log LOG = LogFactory.getLog(ENQSAKIT.class);
    private final ResourceBundle bundle = ResourceBundle.getBundle("enqsakit", BundleControl.getAppBundleControl());
    private final ApplicationHome applicationHome = new ApplicationHome(ENQSAKIT.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
    private final Block samaslinekitBlock;
    private final Enquiry enquiry;
    /**
     * Holds "Y" or "N", is set once in the constructor, and is read by both the block setup and
     * the mandatory criteria.
     */
    private final String docOrgContSetting;
    private final View enquiryView;
    /**
     * Assigned inline in the constructor where it is installed, and later released in close.
     */
    private final SearchCriteriaCompoundComponent searchCriteriaCompoundComponent;

    public ENQSAKIT() {
        // Org control is "N" only when neither the global DOCORGCONT setting nor the "SAN" app's
        // CROSSORG setting is "Y". Either one being "Y" turns it on.
        if (!"Y".equals(BusinessUtility.getSetting("DOCORGCONT"))
                && !"Y".equals(BusinessUtility.getAppSetting("SAN", applicationHome.getLocId(), applicationHome.getOrgId(), "CROSSORG"))) {
            docOrgContSetting = "N";
        } else {
            docOrgContSetting = "Y";
        }
        samaslinekitBlock = createSamaslinekitBlock();
        // The enquiry sees values from both the application home and this object, which is how the
        // mandatory criteria reach it by id.
        enquiry = new Enquiry(samaslinekitBlock);
        enquiry.addValueContext(applicationHome);
        enquiry.addValueContext(this);
        samaslinekitBlock.registerDefaultHints(new String[]{"docId", "docDate", "statusFlg", "uomQty"});
        // privilege control
        final DefaultSecurityControl securityControl = new DefaultSecurityControl();
        securityControl.registerPrivilege("kitCostPrice", "TRNCOSTPRICE");
        securityControl.registerPrivilege("kitStdCost", "COSTPRICE");
        enquiry.setSecurityControl(securityControl);
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, ConfigUtility.loadAppConfig(this, true));
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);

        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<>();
        String defdateAppSetting;
        defdateAppSetting = BusinessUtility.getAppSetting("SAN", applicationHome.getLocId(), applicationHome.getOrgId(), "DEFDATE");
        // DEFDATE picks the default date range. "A" means documents from today onward and "B"
        // means documents up to today. "C" covers document dates in the current month and "D"
        // covers delivery dates in the current month. Any other value, null included, preloads no
        // date criterion.
        if ("A".equals(defdateAppSetting)) {
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", Date.class);
            docDateCriteriaItem.setKeyWord(">=");
            docDateCriteriaItem.setValue(BusinessUtility.today());
            preloadedCriteriaItems.add(docDateCriteriaItem);
        } else if ("B".equals(defdateAppSetting)) {
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", Date.class);
            docDateCriteriaItem.setKeyWord("<=");
            docDateCriteriaItem.setValue(BusinessUtility.today());
            preloadedCriteriaItems.add(docDateCriteriaItem);
        } else if ("C".equals(defdateAppSetting)) {
            // Finds the month bounds by going to the 1st, adding a month, and stepping back one
            // day. From the 15th of a 30-day month, this gives the 1st and then the 30th. From the
            // 10th of a 31-day month, it gives the 1st and then the 31st.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(BusinessUtility.today());
            calendar.set(Calendar.DATE, 1);
            Date firstDayOfCurrMonth = calendar.getTime();
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DATE, -1);
            Date lastDayOfCurrMonth = calendar.getTime();
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", Date.class);
            docDateCriteriaItem.setKeyWord(" BETWEEN ");
            docDateCriteriaItem.addValue(firstDayOfCurrMonth);
            docDateCriteriaItem.addValue(lastDayOfCurrMonth);
            preloadedCriteriaItems.add(docDateCriteriaItem);
        } else if ("D".equals(defdateAppSetting)) {
            // Uses the same month-bound arithmetic as case "C", but applies it to the delivery
            // date instead of the document date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(BusinessUtility.today());
            calendar.set(Calendar.DATE, 1);
            Date firstDayOfCurrMonth = calendar.getTime();
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DATE, -1);
            Date lastDayOfCurrMonth = calendar.getTime();
            CriteriaItem dlyDateCriteriaItem = new CriteriaItem("dlyDate", Date.class);
            dlyDateCriteriaItem.setKeyWord(" BETWEEN ");
            dlyDateCriteriaItem.addValue(firstDayOfCurrMonth);
            dlyDateCriteriaItem.addValue(lastDayOfCurrMonth);
            preloadedCriteriaItems.add(dlyDateCriteriaItem);
        }

        // By default the status criterion lists the flags E and F.
        CriteriaItem statusFlgCriteriaItem = new CriteriaItem("statusFlg", Character.class);
        statusFlgCriteriaItem.setKeyWord(" IN ");
        statusFlgCriteriaItem.addValue(new Character('E'));
        statusFlgCriteriaItem.addValue(new Character('F'));
        statusFlgCriteriaItem.setValue(new Character('E'));
        preloadedCriteriaItems.add(statusFlgCriteriaItem);

        // When DOCORGCONTDEFORG is "Y", the user's own org is preloaded as a default filter.
        final String deforgSetting = BusinessUtility.getSetting("DOCORGCONTDEFORG");
        if ("Y".equals(deforgSetting)) {
            CriteriaItem orgIdCriteriaItem = new CriteriaItem("orgId", String.class);
            orgIdCriteriaItem.setKeyWord("=");
            orgIdCriteriaItem.setValue(applicationHome.getOrgId());
            preloadedCriteriaItems.add(orgIdCriteriaItem);
        }

        // Name and model are preloaded with LIKE but no value, so they appear as ready-made
        // criteria for the user to fill in.
        CriteriaItem nameCriteriaItem = new CriteriaItem("name", String.class);
        nameCriteriaItem.setKeyWord(" LIKE " );
        preloadedCriteriaItems.add(nameCriteriaItem);

        CriteriaItem modelCriteriaItem = new CriteriaItem("model", String.class);
        modelCriteriaItem.setKeyWord(" LIKE " );
        preloadedCriteriaItems.add(modelCriteriaItem);

        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();

        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);
        // The criteria component is created and stored in the final field in the same expression,
        // so close can later clean it up.
        EnquiryViewBuilder.installCriteriaComponent(enquiryView, searchCriteriaCompoundComponent = new SearchCriteriaCompoundComponent(enquiryView));
        EnquiryViewBuilder.installComponent(enquiryView, samaslinekitBlock, new BIShortCutPanel(enquiryView, this));

        EnquiryViewBuilder.installComponent(enquiryView, samaslinekitBlock, new PrintDynamicReportAction(enquiryView, this, samaslinekitBlock), false);

        //ACTION
        final Action viewSourceAction = new ViewSourceAction(enquiryView, samaslinekitBlock, 0, this.getSourceAppCode());
        final Action stockQuantityAction = new StockQuantityAction(enquiryView, samaslinekitBlock);
        final Action showAttachmentAction = new ShowAttachmentAction(enquiryView, samaslinekitBlock);
        final Action displayStockInfoAction = new DisplayStockInfoAction(enquiryView, samaslinekitBlock);
        final Action splitLineAction = new SplitLineAction(enquiryView, samaslinekitBlock);
        // The split-line action is installed only for users holding the SPLIT privilege for this
        // app at their location. The remaining four actions are installed for everyone.
        if (BusinessUtility.checkPrivilege(applicationHome.getUserId(), applicationHome.getLocId(), applicationHome.getAppCode(), "SPLIT")) {
            EnquiryViewBuilder.installComponent(enquiryView, samaslinekitBlock, splitLineAction);
            EnquiryViewBuilder.installMenuItem(enquiryView, samaslinekitBlock, new Action[]{splitLineAction});
        }
        EnquiryViewBuilder.installComponent(enquiryView, samaslinekitBlock, showAttachmentAction);
        EnquiryViewBuilder.installComponent(enquiryView, samaslinekitBlock, viewSourceAction);
        EnquiryViewBuilder.installComponent(enquiryView, samaslinekitBlock, stockQuantityAction);
        EnquiryViewBuilder.installComponent(enquiryView, samaslinekitBlock, displayStockInfoAction);
        EnquiryViewBuilder.installMenuItem(enquiryView, samaslinekitBlock, new Action[]{showAttachmentAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, samaslinekitBlock, new Action[]{viewSourceAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, samaslinekitBlock, new Action[]{stockQuantityAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, samaslinekitBlock, new Action[]{displayStockInfoAction});
        // Double-clicking a row runs view-source, which opens the source document of the "SAN" app
        // for that row.
        EnquiryViewBuilder.setDoubleClickTriggeredAction(enquiryView, samaslinekitBlock, viewSourceAction);
    }

}
