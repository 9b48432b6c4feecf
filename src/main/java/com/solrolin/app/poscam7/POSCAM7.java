/*
 * Assembles a POS enquiry screen around a master block with four sub-blocks: items, shop scope,
 * VIP class scope and document trace. Each factory method registers a block's transform supports,
 * lookup beans, validators and read-only fields. The constructor links the sub-blocks to the
 * master, builds the view from the app config and preloads search criteria for the current user,
 * location and an optional date. It then installs the function panel, transition menu and
 * per-block import, assign and view-source actions. Field initializers run before the constructor
 * body, so every block exists before it is linked.
 */
package com.solrolin.app.poscam7;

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

public class POSCAM7 extends AbstractApplication {

    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    public View getApplicationView() {
        return enquiryView;
    }

    public Block[] getBlocks() {
        // A new array is built on each call, with the master block first and then the sub-blocks.
        return new Block[]{posMcMasBlock, posMcItemBlock, posMcScopeBlock, posMcScopeVipBlock, epDoctraceBlock};
    }

    /**
     * closeCondition is not consulted. Any failure during view cleanup is logged and reported by
     * returning 1; success returns 0.
     */
    public int close(int closeCondition) {
        try {
            enquiryView.cleanup();
            return 0;
        } catch (Throwable ex) {
            LOG.error(this, ex);
            return 1;
        }
    }

    /**
     * Builds the master block. createUserId and lastupdateUserId share the USER lookup that userId
     * uses.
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

    /**
     * Builds the item block. New rows get their field values from PosMcItemDefaultsApplier.
     * subMcId and priorityNo must be non-null.
     */
    private Block createPosMcItemBlock() {

        Block block = new Block(PosMcItem.class, PosMcItemDBT.class);
        block.setDefaultsApplier(new PosMcItemDefaultsApplier());
        block.addTransformSupport(PQMarks.PosMcCode_SubMcName());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_SubType());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_SubType1());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_TotalType());
        block.addTransformSupport(SystemConstantMarks._HeadFlg());
        block.addTransformSupport(SystemConstantMarks._PtsFlg());
        block.addTransformSupport(SystemConstantMarks._VipDiscFlg());
        block.addValidator(new NotNullValidator("subMcId", 2));
        block.addValidator(new NotNullValidator("priorityNo", 2));
        // The two arrays pair up by position: PosMcCode.orgId with the item's orgId, and
        // PosMcCode.mcId with the item's subMcId.
        block.addValidator(new ForeignDatabaseValidator(
                PosMcCode.class,
                new String[]{"orgId", "mcId"},
                new String[]{"orgId", "subMcId"},
                2));
        block.registerReadOnlyFieldName("timeStamp");
        return block;
    }

    /**
     * Builds the shop-scope block. masRecKey and mainRecKey are registered read-only, so users
     * cannot edit them here.
     */
    private Block createPosMcScopeBlock() {

        Block block = new Block(PosMcScope.class, PosMcScopeDBT.class);
        block.addTransformSupport(PQMarks.PosShopMas_ShopName());
        block.registerLOVBean("shopId", LOVBeanMarks.POSSHOP());
        block.registerReadOnlyFieldName("masRecKey");
        block.registerReadOnlyFieldName("mainRecKey");
        return block;
    }

    /**
     * Builds the VIP-class-scope block. It has the same read-only key fields as the shop-scope
     * block, but uses the classId lookup.
     */
    private Block createPosMcScopeVipBlock() {

        Block block = new Block(PosMcScopeVip.class, PosMcScopeVipDBT.class);
        block.addTransformSupport(PQMarks.PosVipClass_ClassName());
        block.registerLOVBean("classId", LOVBeanMarks.POSCLASS());
        block.registerReadOnlyFieldName("masRecKey");
        block.registerReadOnlyFieldName("mainRecKey");
        return block;
    }

    /**
     * Builds the trace block. EpDoctraceDBT turns the recKey criterion into the linked-document
     * query.
     */
    private Block createEpDoctraceBlock() {

        Block block = new Block(EpDoctrace.class, EpDoctraceDBT.class);
        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());
        return block;
    }
    private final static Log LOG = LogFactory.getLog(POSCAM7.class);
    /**
     * The current session's charset, location, organisation and user come from EpbSharedObjects.
     * This object serves as the enquiry's value context and supplies the preloaded userId and
     * locId values.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(POSCAM7.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
    /**
     * These initializers run in declaration order before the constructor body, so addSubBlock
     * below always receives constructed blocks.
     */
    private final Block posMcMasBlock = createPosMcMasBlock();
    private final Block posMcItemBlock = createPosMcItemBlock();
    private final Block posMcScopeBlock = createPosMcScopeBlock();
    private final Block posMcScopeVipBlock = createPosMcScopeVipBlock();
    private final Block epDoctraceBlock = createEpDoctraceBlock();
    private final Enquiry enquiry;
    private final View enquiryView;

    public POSCAM7() {

        // The sub-blocks are added in this order: items, scope, VIP scope, trace. The component
        // indices 0 to 3 used further down follow the same order.
        posMcMasBlock.addSubBlock(posMcItemBlock);
        posMcMasBlock.addSubBlock(posMcScopeBlock);
        posMcMasBlock.addSubBlock(posMcScopeVipBlock);
        posMcMasBlock.addSubBlock(epDoctraceBlock);

        enquiry = new Enquiry(posMcMasBlock);
        enquiry.addValueContext(applicationHome);
        DefaultSecurityControl securityControl = new DefaultSecurityControl();
        enquiry.setSecurityControl(securityControl);
        // The same app config is passed to the view builder and to the import and assign actions.
        Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, appConfig);
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);

        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<CriteriaItem>();
        // A separate ApplicationHomeVariable with home app code POSCAM7N is used only to read the
        // DEFDATE setting below.
        ApplicationHomeVariable modifiedApplicationHomeVariable = new ApplicationHomeVariable(applicationHome);
        modifiedApplicationHomeVariable.setHomeAppCode("POSCAM7N");

        // Searches start limited to documents of the logged-in user and location.
        CriteriaItem criteriaItem = new CriteriaItem("userId", String.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(applicationHome.getUserId());
        preloadedCriteriaItems.add(criteriaItem);

        criteriaItem = new CriteriaItem("locId", String.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(applicationHome.getLocId());
        preloadedCriteriaItems.add(criteriaItem);

        // For DEFDATE, "A" adds docDate >= today and "B" adds docDate <= today. "C" adds docDate
        // between today and today, which means today only. Any other value, including null, adds
        // no date criterion.
        String defdateAppSetting = EpbCommonQueryUtility.getAppSetting(modifiedApplicationHomeVariable, "DEFDATE");

        if ("A".equals(defdateAppSetting)) {

            criteriaItem = new CriteriaItem("docDate", Date.class);
            criteriaItem.setKeyWord(">=");
            criteriaItem.setValue(BusinessUtility.today());

            preloadedCriteriaItems.add(criteriaItem);
        } else if ("B".equals(defdateAppSetting)) {

            criteriaItem = new CriteriaItem("docDate", Date.class);
            criteriaItem.setKeyWord("<=");
            criteriaItem.setValue(BusinessUtility.today());

            preloadedCriteriaItems.add(criteriaItem);
        } else if ("C".equals(defdateAppSetting)) {

            criteriaItem = new CriteriaItem("docDate", Date.class);
            criteriaItem.setKeyWord(" BETWEEN ");
            criteriaItem.addValue(BusinessUtility.today());
            criteriaItem.addValue(BusinessUtility.today());
            preloadedCriteriaItems.add(criteriaItem);
        }

        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);

        preloadedCriteriaItems.clear();

        EnquiryViewBuilder.setMultiSelectionVisible(enquiryView, -1, true);

        DocumentStandardFunctionPanel documentStandardFunctionPanel = new DocumentStandardFunctionPanel(enquiryView);
        // New and Copy are turned off, so documents cannot be created or copied from this screen.
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_NEW, false);
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        EnquiryViewBuilder.installComponent(enquiryView, -1, documentStandardFunctionPanel);

        DocumentTransitionFunctionGroup documentTransitionFunctionGroup = new DocumentTransitionFunctionGroup(enquiryView,
                new int[]{0, 1, 2, 3, 11, 12, 13});
        EnquiryViewBuilder.installMenuItem(enquiryView, -1, documentTransitionFunctionGroup.getActions());
        // The import action targets the POS_MC_MAS table and receives both the master and item
        // blocks. It is installed at index 0, which lines up with the item sub-block.
        EnquiryViewBuilder.installComponent(enquiryView, 0,
                new PushImportDocumentLineAction(enquiryView, -1, appConfig, "POS_MC_MAS", posMcMasBlock, posMcItemBlock));

        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        // Assign action for the shop-scope block, filling shopId through the same POSSHOP lookup
        // that the block registers.
        EnquiryViewBuilder.installComponent(enquiryView, 1, new PbAssignAction(enquiryView, -1, appConfig, PosMcScope.class, new String[]{"shopId"}, LOVBeanMarks.POSSHOP()));

        // Assign action for the VIP-scope block, filling classId through the POSCLASS lookup.
        EnquiryViewBuilder.installComponent(enquiryView, 2, new PbAssignAction(enquiryView, -1, appConfig, PosMcScopeVip.class, new String[]{"classId"}, LOVBeanMarks.POSCLASS()));

        // View-source action for the trace block, which reads the selected row's srcAppCode,
        // srcRecKey and srcLocId. The same action type is offered both as a component and as a
        // menu item.
        EnquiryViewBuilder.installComponent(enquiryView, 3, new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode","srcRecKey","srcLocId"));
        EnquiryViewBuilder.installMenuItem(enquiryView, 3, new Action[]{
                    new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode","srcRecKey","srcLocId")
                });
    }
}
