/*
 * Builds an enquiry screen for POS_MC_MAS documents. A master block holds four sub-blocks: items,
 * shop scope, VIP class scope and document trace. Together they are wrapped in an Enquiry that
 * carries the user's application home and a security control. The view is built from the
 * application config and starts with search criteria for the current user, the location and, if
 * configured, the document date. Actions are then installed on the master and per-tab levels. The
 * other methods expose the home, view and blocks, and close cleans up the view.
 */
package com.solrolin.app.poscam2;

import com.bririren.beans.EpDoctrace;
import com.bririren.framework.AbstractApplication;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.NotNullValidator;
import com.bririren.framework.View;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.persistence.pq.PQMarks;
import com.bririren.persistence.sc.SystemConstantMarks;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.persistence.validator.ForeignDatabaseValidator;
import com.bririren.pst.entity.PosMcCode;
import com.bririren.pst.entity.PosMcItem;
import com.bririren.pst.entity.PosMcMas;
import com.bririren.pst.entity.PosMcScope;
import com.bririren.pst.entity.PosMcScopeVip;
import com.solrolin.app.poscam.*;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.DefaultSecurityControl;
import com.solrolin.epbtls.framework.DocumentStandardFunctionPanel;
import com.solrolin.epbtls.framework.DocumentTransitionFunctionGroup;
import com.solrolin.epbtls.framework.action.PbAssignAction;
import com.solrolin.epbtls.framework.action.PushImportDocumentLineAction;
import com.solrolin.epbtls.framework.action.ViewSourceAction;

import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class POSCAM2 extends AbstractApplication {

    private static final Log LOG = LogFactory.getLog(POSCAM2.class);
    private final ApplicationHome applicationHome;
    private final Block posMcMasBlock;
    private final Block posMcItemBlock;
    private final Block posMcScopeBlock;
    private final Block posMcScopeVipBlock;
    private final Block epDoctraceBlock;
    private final Enquiry enquiry;
    private final View enquiryView;

    public POSCAM2() {
        // The home's application code is the simple class name, POSCAM2, and its charset,
        // location, organisation and user come from the shared session objects.
        applicationHome = new ApplicationHome(POSCAM2.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());

        this.posMcMasBlock = createPosMcMasBlock();
        this.posMcItemBlock = createPosMcItemBlock();
        this.posMcScopeBlock = createPosMcScopeBlock();
        this.posMcScopeVipBlock = createPosMcScopeVipBlock();
        this.epDoctraceBlock = createEpDoctraceBlock();

        // The indices 0 to 3 used below for installed actions line up with this add order: 0
        // items, 1 shop scope, 2 VIP scope, 3 trace. Index -1 is used for the master level.
        posMcMasBlock.addSubBlock(posMcItemBlock);
        posMcMasBlock.addSubBlock(posMcScopeBlock);
        posMcMasBlock.addSubBlock(posMcScopeVipBlock);
        posMcMasBlock.addSubBlock(epDoctraceBlock);

        enquiry = new Enquiry(posMcMasBlock);
        enquiry.addValueContext(applicationHome);
        DefaultSecurityControl securityControl = new DefaultSecurityControl();
        enquiry.setSecurityControl(securityControl);

        // The same config is passed to the view builder and to the import and assign actions.
        Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, appConfig);

        // Search style 1 is fixed, and the control for switching styles is hidden.
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);

        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<CriteriaItem>();
        // A copy of the home with app code POSCAM2N is used only to read the DEFDATE setting, so
        // the setting is looked up under that code rather than POSCAM2.
        ApplicationHomeVariable modifiedApplicationHomeVariable = new ApplicationHomeVariable(applicationHome);
        modifiedApplicationHomeVariable.setHomeAppCode("POSCAM2N");
        // Searches start limited to the signed-in user and current location, each as an equality
        // criterion.
        CriteriaItem userIdCriteriaItem = new CriteriaItem("userId", String.class);
        userIdCriteriaItem.setKeyWord("=");
        userIdCriteriaItem.setValue(applicationHome.getUserId());
        preloadedCriteriaItems.add(userIdCriteriaItem);
        CriteriaItem locIdCriteriaItem = new CriteriaItem("locId", String.class);
        locIdCriteriaItem.setKeyWord("=");
        locIdCriteriaItem.setValue(applicationHome.getLocId());
        preloadedCriteriaItems.add(locIdCriteriaItem);
        // DEFDATE chooses the date filter. A gives docDate >= today, B gives docDate <= today, and
        // C gives docDate between today and today, which is exactly one day. Any other value,
        // including null, adds no date criterion.
        String defdateAppSetting = EpbCommonQueryUtility.getAppSetting(modifiedApplicationHomeVariable, "DEFDATE");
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
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", Date.class);
            docDateCriteriaItem.setKeyWord(" BETWEEN ");
            // BETWEEN takes its two bounds through addValue, not setValue.
            docDateCriteriaItem.addValue(BusinessUtility.today());
            docDateCriteriaItem.addValue(BusinessUtility.today());
            preloadedCriteriaItems.add(docDateCriteriaItem);
        }
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();

        // Multi-selection is enabled on the master level.
        EnquiryViewBuilder.setMultiSelectionVisible(enquiryView, -1, true);

        // The standard document function panel sits on the master level.
        DocumentStandardFunctionPanel dsfp = new DocumentStandardFunctionPanel(enquiryView);
        // New and Copy are switched off for this application.
        dsfp.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_NEW, false);
        dsfp.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        EnquiryViewBuilder.installComponent(enquiryView, -1, dsfp);

        // The transition group is limited to the listed transition codes, and its actions go into
        // the master-level menu.
        DocumentTransitionFunctionGroup dtfg = new DocumentTransitionFunctionGroup(enquiryView, new int[]{0, 1, 2, 3, 11, 12, 13});
        EnquiryViewBuilder.installMenuItem(enquiryView, -1, dtfg.getActions());

        // Importing document lines is attached to the items tab, with POS_MC_MAS as the document
        // table and the master block as parent of the item block.
        EnquiryViewBuilder.installComponent(enquiryView, 0, new PushImportDocumentLineAction(enquiryView, -1, appConfig, "POS_MC_MAS", posMcMasBlock, posMcItemBlock));
        // The view-source action on the trace tab opens a trace row's source document using its
        // srcAppCode, srcRecKey and srcLocId fields. It is also added as a menu item for that tab.
        EnquiryViewBuilder.installComponent(enquiryView, 3, new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId"));

        dsfp.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        // These assign actions fill shop scope and VIP class scope rows from the POSSHOP and
        // POSCLASS lookups, the same lookups the two blocks register for shopId and classId.
        EnquiryViewBuilder.installComponent(enquiryView, 1, new PbAssignAction(enquiryView, -1, appConfig, PosMcScope.class, new String[]{"shopId"}, LOVBeanMarks.POSSHOP()));
        EnquiryViewBuilder.installComponent(enquiryView, 2, new PbAssignAction(enquiryView, -1, appConfig, PosMcScopeVip.class, new String[]{"classId"}, LOVBeanMarks.POSCLASS()));
        EnquiryViewBuilder.installMenuItem(enquiryView, 3, new Action[]{new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId")});
    }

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
        // Blocks are returned master first, then sub-blocks in the order they were added.
        return new Block[]{posMcMasBlock, posMcItemBlock, posMcScopeBlock, posMcScopeVipBlock, epDoctraceBlock};
    }

    @Override
    public int close(int closeCondition) {
        // Returns 0 when the view cleans up, or logs the error and returns 1 if cleanup throws
        // anything.
        try {
            enquiryView.cleanup();
            return 0;
        } catch (Throwable thr) {
            LOG.error(this, thr);
        }
        return 1;
    }

    /**
     * The transform supports show names and constant descriptions for the master's code fields.
     * The LOV beans attach lookups for entering them, and createUserId and lastupdateUserId reuse
     * the user lookup.
     */
    private Block createPosMcMasBlock() {
        Block block = new Block(PosMcMas.class, PosMcMasDBT.class);
        block.addTransformSupport(PQMarks.EpLoc_Name());
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(PQMarks.EpEmp_Name());
        block.addTransformSupport(PQMarks.PosMcCode_McName());
        block.addTransformSupport(PQMarks.PosMcGrp_Name());
        block.addTransformSupport(PQMarks.PosPayMethod_Name());
        block.addTransformSupport(SystemConstantMarks.PosMcMas_StatusFlg());
        block.addTransformSupport(SystemConstantMarks._VipBirthdayFlg());
        block.addTransformSupport(SystemConstantMarks._MaxPromoFlg());
        block.addTransformSupport(SystemConstantMarks._RecureFlg());
        block.registerLOVBean("locId", LOVBeanMarks.LOCASSIGN());
        block.registerLOVBean("orgId", LOVBeanMarks.ORG());
        block.registerLOVBean("userId", LOVBeanMarks.USER());
        block.registerLOVBean("mcId", LOVBeanMarks.POSMCCODE());
        block.registerLOVBean("mcgrpId", LOVBeanMarks.POSMCGRP());
        block.registerLOVBean("empId", LOVBeanMarks.EMP());
        block.registerLOVBean("pmId", LOVBeanMarks.POSPM());
        block.registerLOVBean("createUserId", LOVBeanMarks.USER());
        block.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());
        return block;
    }

    private Block createPosMcItemBlock() {
        Block block = new Block(PosMcItem.class, PosMcItemDBT.class);
        // New item rows get their fixed defaults from PosMcItemDefaultsApplier.
        block.setDefaultsApplier(new PosMcItemDefaultsApplier());
        block.addTransformSupport(PQMarks.PosMcCode_SubMcName());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_SubType());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_SubType1());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_TotalType());
        block.addTransformSupport(SystemConstantMarks._HeadFlg());
        block.addTransformSupport(SystemConstantMarks._PtsFlg());
        block.addTransformSupport(SystemConstantMarks._VipDiscFlg());
        // subMcId and priorityNo are required. The foreign validator checks that the row's orgId
        // and subMcId match an existing PosMcCode by orgId and mcId.
        block.addValidator(new NotNullValidator("subMcId", 2));
        block.addValidator(new NotNullValidator("priorityNo", 2));
        block.addValidator(new ForeignDatabaseValidator(PosMcCode.class, new String[]{"orgId", "mcId"}, new String[]{"orgId", "subMcId"}, 2));
        // subType and subType1 cannot be edited, so their values are the defaults C and A set by
        // PosMcItemDefaultsApplier.
        block.registerReadOnlyFieldName("subType");
        block.registerReadOnlyFieldName("subType1");
        block.registerReadOnlyFieldName("createDate");
        block.registerReadOnlyFieldName("createUserId");
        block.registerReadOnlyFieldName("timeStamp");
        return block;
    }

    private Block createPosMcScopeBlock() {
        Block block = new Block(PosMcScope.class, PosMcScopeDBT.class);
        block.addTransformSupport(PQMarks.PosShopMas_ShopName());
        block.registerLOVBean("shopId", LOVBeanMarks.POSSHOP());
        // The master and main record keys of scope rows cannot be edited.
        block.registerReadOnlyFieldName("masRecKey");
        block.registerReadOnlyFieldName("mainRecKey");
        return block;
    }

    private Block createPosMcScopeVipBlock() {
        Block block = new Block(PosMcScopeVip.class, PosMcScopeVipDBT.class);
        block.addTransformSupport(PQMarks.PosVipClass_ClassName());
        block.registerLOVBean("classId", LOVBeanMarks.POSCLASS());
        block.registerReadOnlyFieldName("masRecKey");
        block.registerReadOnlyFieldName("mainRecKey");
        return block;
    }

    private Block createEpDoctraceBlock() {
        // Rows are loaded through EpDoctraceDBT, which fetches traces by the parent's recKey.
        // Source application names, user names and action type descriptions are shown for them.
        Block block = new Block(EpDoctrace.class, EpDoctraceDBT.class);
        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());
        return block;
    }
}
