/*
 * Sets up an enquiry over POS MC documents, with a PosMcMas master block holding four sub-blocks:
 * items, shop scopes, VIP class scopes and document traces. The constructor builds and nests the
 * blocks and wraps them in an Enquiry that carries applicationHome as a value context and a
 * default security control. It then builds the view from the app config, preloads search criteria
 * and installs function panels and actions onto the view. close cleans up that view, and the
 * getters expose the home, the view and the blocks.
 */
package com.solrolin.app.poscam5;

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

public class POSCAM5 extends AbstractApplication {

    private static final Log LOG = LogFactory.getLog(POSCAM5.class);

    private final ApplicationHome applicationHome;
    /**
     * Master block; the four blocks below are attached to it as sub-blocks in the constructor.
     */
    private final Block posMcMasBlock;
    private final Block posMcItemBlock;
    private final Block posMcScopeBlock;
    private final Block posMcScopeVipBlock;
    private final Block epDoctraceBlock;

    private final Enquiry enquiry;
    private final View enquiryView;

    public POSCAM5() {
        // The home is keyed by the simple class name and takes its charset, location, organisation
        // and user from the shared session objects.
        applicationHome = new ApplicationHome(POSCAM5.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
        posMcMasBlock = createPosMcMasBlock();
        posMcItemBlock = createPosMcItemBlock();
        posMcScopeBlock = createPosMcScopeBlock();
        posMcScopeVipBlock = createPosMcScopeVipBlock();
        epDoctraceBlock = createEpDoctraceBlock();
        // Sub-blocks are added in the order item, scope, VIP scope, trace. The view indexes used
        // later line up with this order: 0 pairs with the item import, 1 with PosMcScope, 2 with
        // PosMcScopeVip and 3 with the trace source fields. Keep the two in step if this order is
        // changed.
        posMcMasBlock.addSubBlock(posMcItemBlock);
        posMcMasBlock.addSubBlock(posMcScopeBlock);
        posMcMasBlock.addSubBlock(posMcScopeVipBlock);
        posMcMasBlock.addSubBlock(epDoctraceBlock);
        enquiry = new Enquiry(posMcMasBlock);
        // Makes applicationHome available to the enquiry as a value context.
        enquiry.addValueContext(applicationHome);
        DefaultSecurityControl securityControl = new DefaultSecurityControl();
        enquiry.setSecurityControl(securityControl);

        // The same config is used to build the view and is handed to the import and assign actions
        // below.
        Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, appConfig);
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        // Search style 1 is fixed, because the control for switching styles is hidden.
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);

        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<CriteriaItem>();
        
        // preload current user and location, plus a document date filter per the DEFDATE setting
        ApplicationHomeVariable modifiedApplicationHomeVariable = new ApplicationHomeVariable(applicationHome);
        // A separate home variable is built so that DEFDATE is read under the app code POSCAM5N
        // rather than POSCAM5.
        modifiedApplicationHomeVariable.setHomeAppCode("POSCAM5N");
        // The first two preloaded filters limit the search to the current user's id and location.
        CriteriaItem userIdCriteriaItem = new CriteriaItem("userId", String.class);
            userIdCriteriaItem.setKeyWord("=");
            userIdCriteriaItem.setValue(applicationHome.getUserId());
            preloadedCriteriaItems.add(userIdCriteriaItem);
        CriteriaItem locIdCriteriaItem = new CriteriaItem("locId", String.class);
            locIdCriteriaItem.setKeyWord("=");
            locIdCriteriaItem.setValue(applicationHome.getLocId());
            preloadedCriteriaItems.add(locIdCriteriaItem);
        String defdateAppSetting = EpbCommonQueryUtility.getAppSetting(modifiedApplicationHomeVariable, "DEFDATE");
        // A gives docDate >= today and B gives docDate <= today. C gives BETWEEN today and today,
        // which means today only. Any other value, including null, adds no date filter, because
        // the constant is on the left of equals.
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
                docDateCriteriaItem.addValue(BusinessUtility.today());
                docDateCriteriaItem.addValue(BusinessUtility.today());
                preloadedCriteriaItems.add(docDateCriteriaItem);
        }
        
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();
        // Multi-selection is switched on for the master view, index -1.
        EnquiryViewBuilder.setMultiSelectionVisible(enquiryView, -1, true);

        DocumentStandardFunctionPanel documentStandardFunctionPanel = new DocumentStandardFunctionPanel(enquiryView);
        // New and copy are turned off in the standard panel, so documents cannot be created or
        // copied from this screen.
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_NEW, false);
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        EnquiryViewBuilder.installComponent(enquiryView, -1, documentStandardFunctionPanel);

        // The listed transition codes are passed as they stand, and the resulting actions go into
        // the master menu.
        DocumentTransitionFunctionGroup documentTransitionFunctionGroup = new DocumentTransitionFunctionGroup(enquiryView, new int[]{
            0,
            1,
            2,
            3,
            11,
            12,
            13
        });
        EnquiryViewBuilder.installMenuItem(enquiryView, -1, documentTransitionFunctionGroup.getActions());
        // Line import is installed at index 0 and is given the table name POS_MC_MAS together with
        // the master and item blocks.
        EnquiryViewBuilder.installComponent(enquiryView, 0, new PushImportDocumentLineAction(
                enquiryView,
                -1,
                appConfig,
                "POS_MC_MAS",
                posMcMasBlock,
                posMcItemBlock));

        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        // Assigns shopId values picked from the POSSHOP list to PosMcScope rows. This is the same
        // list registered for shopId on the scope block.
        EnquiryViewBuilder.installComponent(enquiryView, 1, new PbAssignAction(enquiryView, -1, appConfig, PosMcScope.class, new String[]{"shopId"}, LOVBeanMarks.POSSHOP()));
        // Assigns classId values from the POSCLASS list to PosMcScopeVip rows, matching the LOV on
        // the VIP scope block.
        EnquiryViewBuilder.installComponent(enquiryView, 2, new PbAssignAction(enquiryView, -1, appConfig, PosMcScopeVip.class, new String[]{"classId"}, LOVBeanMarks.POSCLASS()));
        // Opens a trace's source document using its srcAppCode, srcRecKey and srcLocId. The action
        // is installed both as a component and as a menu item on index 3.
        EnquiryViewBuilder.installComponent(enquiryView, 3, new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId"));
        EnquiryViewBuilder.installMenuItem(enquiryView, 3, new Action[]{new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId")});

    }

    @Override
    public int close(int closeCondition) {
        // Returns 0 once the view is cleaned up. Any Throwable is logged and turned into a return
        // of 1 instead of being thrown.
        try {
            enquiryView.cleanup();
            return 0;
        } catch (Throwable throwable) {
            LOG.error(this, throwable);
            return 1;
        }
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
        // A new array is built on each call, with the master block first and then the sub-blocks
        // in the order they were attached.
        return new Block[]{posMcMasBlock, posMcItemBlock, posMcScopeBlock, posMcScopeVipBlock, epDoctraceBlock};
    }

    /**
     * The transform supports add name lookups and constant-flag displays. The LOV registrations
     * give each id field its pick list; userId, createUserId and lastupdateUserId all share the
     * USER list.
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
     * Defaults for new item rows come from PosMcItemDefaultsApplier. subMcId and priorityNo must
     * not be null, and orgId plus subMcId must match the orgId and mcId of an existing PosMcCode.
     * netPrice and timeStamp are read-only.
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
        block.addValidator(new ForeignDatabaseValidator(PosMcCode.class, new String[]{"orgId", "mcId"}, new String[]{"orgId", "subMcId"}, 2));
        block.registerReadOnlyFieldName("netPrice");
        block.registerReadOnlyFieldName("timeStamp");
        return block;
    }

    /**
     * Shop scope rows show shop names, pick shopId from POSSHOP and keep masRecKey and mainRecKey
     * read-only.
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
     * VIP scope rows mirror the shop scope block, with classId picked from POSCLASS instead of
     * shopId.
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
     * Rows come from EpDoctraceDBT, so this block lists the master document's own traces plus
     * those of documents that share a trace key with it.
     */
    private Block createEpDoctraceBlock() {
        Block block = new Block(EpDoctrace.class, EpDoctraceDBT.class);
        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());
        return block;
    }
}
