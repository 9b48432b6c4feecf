/*
 * Builds an enquiry screen over POS_MC_MAS records and their item, shop-scope, VIP-scope and
 * document-trace rows. The field initializers create the five blocks first. The constructor then
 * links the sub-blocks under the master block, wraps them in an Enquiry and builds the view from
 * the application config. It also preloads search criteria for the signed-in user, the location
 * and an optional date, and installs the function panel, transition menu and per-tab actions. The
 * remaining methods hand out the home, the view and the blocks in a fixed order, and close cleans
 * up the view.
 */
package com.solrolin.app.poscam6;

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

/**
 * Enquiry on POS_MC_MAS records: a master block with item, shop scope, VIP class scope and
 * document-trace sub-blocks.
 */
public class POSCAM6 extends AbstractApplication {


    /**
     * Relies on the field initializers having already built every block; the constructor only
     * wires those blocks into the enquiry and view and assigns the two final fields enquiry and
     * enquiryView.
     */
    public POSCAM6() {
        // Sub-block order fixes the tab indexes used below: 0 items, 1 shop scope, 2 VIP scope, 3
        // document trace. Reordering these calls breaks the installComponent and installMenuItem
        // calls that target those indexes.
        posMcMasBlock.addSubBlock(posMcItemBlock);
        posMcMasBlock.addSubBlock(posMcScopeBlock);
        posMcMasBlock.addSubBlock(posMcScopeVipBlock);
        posMcMasBlock.addSubBlock(epDoctraceBlock);
        enquiry = new Enquiry(posMcMasBlock);
        // applicationHome is the same object that getApplicationHome returns.
        enquiry.addValueContext(applicationHome);
        enquiry.setSecurityControl(new DefaultSecurityControl());

        // This one Properties object is passed to the view builder, the push action and both
        // assign actions below.
        Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, appConfig);
        // The search style is fixed at 1, and hiding the switch keeps the user from changing it.
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);

        // A HashSet keeps no order, so the criteria carry no order when handed to the view.
        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<CriteriaItem>();

        ApplicationHomeVariable modifiedApplicationHomeVariable = new ApplicationHomeVariable(applicationHome);
        // The DEFDATE setting is read under the home app code POSCAM6N, not under this
        // application's own code.
        modifiedApplicationHomeVariable.setHomeAppCode("POSCAM6N");

        // The search starts filtered to the signed-in user and location.
        CriteriaItem userIdCriteriaItem = new CriteriaItem("userId", String.class);
        // "=" makes this an exact match, using the user id that applicationHome took from
        // EpbSharedObjects when the field was initialized.
        userIdCriteriaItem.setKeyWord("=");
        userIdCriteriaItem.setValue(applicationHome.getUserId());
        preloadedCriteriaItems.add(userIdCriteriaItem);

        CriteriaItem locIdCriteriaItem = new CriteriaItem("locId", String.class);
        locIdCriteriaItem.setKeyWord("=");
        locIdCriteriaItem.setValue(applicationHome.getLocId());
        preloadedCriteriaItems.add(locIdCriteriaItem);

        // DEFDATE picks the default document-date filter. A means on or after today, B means on or
        // before today, and C means today only. Any other value, null included, adds no date
        // filter.
        String defdateAppSetting = EpbCommonQueryUtility.getAppSetting(modifiedApplicationHomeVariable, "DEFDATE");
        if ("A".equals(defdateAppSetting)) {
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", Date.class);
            docDateCriteriaItem.setKeyWord(">=");
            // With DEFDATE set to A, the first search shows only documents dated today or later.
            docDateCriteriaItem.setValue(BusinessUtility.today());
            preloadedCriteriaItems.add(docDateCriteriaItem);
        } else if ("B".equals(defdateAppSetting)) {
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", Date.class);
            docDateCriteriaItem.setKeyWord("<=");
            docDateCriteriaItem.setValue(BusinessUtility.today());
            preloadedCriteriaItems.add(docDateCriteriaItem);
        } else if ("C".equals(defdateAppSetting)) {
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", Date.class);
            // The keyword keeps its surrounding spaces and takes two values, both today.
            docDateCriteriaItem.setKeyWord(" BETWEEN ");
            docDateCriteriaItem.addValue(BusinessUtility.today());
            docDateCriteriaItem.addValue(BusinessUtility.today());
            preloadedCriteriaItems.add(docDateCriteriaItem);
        }

        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();

        // standard actions
        EnquiryViewBuilder.setMultiSelectionVisible(enquiryView, -1, true);

        DocumentStandardFunctionPanel documentStandardFunctionPanel = new DocumentStandardFunctionPanel(enquiryView);
        // With New and Copy switched off, the panel offers no way to start a master record from
        // this screen.
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_NEW, false);
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        EnquiryViewBuilder.installComponent(enquiryView, -1, documentStandardFunctionPanel);

        // The numbers pick which transitions the group offers; they are passed through as given,
        // and their meaning lies in DocumentTransitionFunctionGroup.
        DocumentTransitionFunctionGroup documentTransitionFunctionGroup = new DocumentTransitionFunctionGroup(
                enquiryView,
                new int[]{
                    0,
                    1,
                    2,
                    3,
                    11,
                    12,
                    13
                }
        );
        EnquiryViewBuilder.installMenuItem(enquiryView, -1, documentTransitionFunctionGroup.getActions());

        // push action
        EnquiryViewBuilder.installComponent(enquiryView, 0, new PushImportDocumentLineAction(enquiryView, -1, appConfig, "POS_MC_MAS", posMcMasBlock, posMcItemBlock));
        
        // sub tab
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        // The assign actions add scope rows in bulk: shops from the POSSHOP list on tab 1, VIP
        // classes from the POSCLASS list on tab 2.
        EnquiryViewBuilder.installComponent(enquiryView, 1, new PbAssignAction(enquiryView, -1, appConfig, PosMcScope.class, new String[] { "shopId" }, LOVBeanMarks.POSSHOP()));
        EnquiryViewBuilder.installComponent(enquiryView, 2, new PbAssignAction(enquiryView, -1, appConfig, PosMcScopeVip.class, new String[] { "classId" }, LOVBeanMarks.POSCLASS()));
        // epDoctraceBlock (3) can view only
        EnquiryViewBuilder.installComponent(enquiryView, 3, new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId"));
        EnquiryViewBuilder.installMenuItem(enquiryView, 3, new Action[]{new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId")});
    }


    /**
     * Returns the home built at field initialization, whose app code is the class simple name
     * POSCAM6.
     */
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
        Block[] blocks;
        // The master block comes first, then the sub-blocks in the order they were added.
        blocks = new Block[5];
        blocks[0] = posMcMasBlock;
        blocks[1] = posMcItemBlock;
        blocks[2] = posMcScopeBlock;
        blocks[3] = posMcScopeVipBlock;
        blocks[4] = epDoctraceBlock;
        return blocks;
    }


    @Override
    public int close(int closeCondition) {
        try {
            this.enquiryView.cleanup();
            return 0;
        } catch (Throwable throwable) {
            LOG.error(this, throwable);
            return 1;
        }
    }


    private Block createPosMcMasBlock() {
        // Binds the PosMcMas entity to PosMcMasDBT. The transform supports add display names for
        // the id fields, and the LOV beans attach a pick list to each id field. userId,
        // createUserId and lastupdateUserId all share the USER list.
        Block masterBlock = new Block(PosMcMas.class, PosMcMasDBT.class);
        masterBlock.addTransformSupport(PQMarks.EpLoc_Name());
        masterBlock.addTransformSupport(PQMarks.EpOrg_Name());
        masterBlock.addTransformSupport(PQMarks.EpUser_Name());
        masterBlock.addTransformSupport(PQMarks.EpEmp_Name());
        masterBlock.addTransformSupport(PQMarks.PosMcCode_McName());
        masterBlock.addTransformSupport(PQMarks.PosMcGrp_Name());
        masterBlock.addTransformSupport(PQMarks.PosPayMethod_Name());
        masterBlock.addTransformSupport(SystemConstantMarks.PosMcMas_StatusFlg());
        masterBlock.addTransformSupport(SystemConstantMarks._VipBirthdayFlg());
        masterBlock.addTransformSupport(SystemConstantMarks._MaxPromoFlg());
        masterBlock.addTransformSupport(SystemConstantMarks._RecureFlg());
        masterBlock.registerLOVBean("locId", LOVBeanMarks.LOCASSIGN());
        masterBlock.registerLOVBean("orgId", LOVBeanMarks.ORG());
        masterBlock.registerLOVBean("userId", LOVBeanMarks.USER());
        masterBlock.registerLOVBean("mcId", LOVBeanMarks.POSMCCODE());
        masterBlock.registerLOVBean("mcgrpId", LOVBeanMarks.POSMCGRP());
        masterBlock.registerLOVBean("empId", LOVBeanMarks.EMP());
        masterBlock.registerLOVBean("pmId", LOVBeanMarks.POSPM());
        masterBlock.registerLOVBean("createUserId", LOVBeanMarks.USER());
        masterBlock.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());
        return masterBlock;
    }


    private Block createPosMcItemBlock() {
        Block block = new Block(PosMcItem.class, PosMcItemDBT.class);
        // The defaults applier is set on the item block only; none of the other blocks has one.
        block.setDefaultsApplier(new PosMcItemDefaultsApplier());
        block.addTransformSupport(PQMarks.PosMcCode_SubMcName());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_SubType());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_SubType1());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_TotalType());
        block.addTransformSupport(SystemConstantMarks._HeadFlg());
        block.addTransformSupport(SystemConstantMarks._PtsFlg());
        block.addTransformSupport(SystemConstantMarks._VipDiscFlg());
        // Items need subMcId and priorityNo. The pair orgId/subMcId must also match orgId/mcId of
        // an existing PosMcCode row.
        block.addValidator(new NotNullValidator("subMcId", 2));
        block.addValidator(new NotNullValidator("priorityNo", 2));
        // For example, an item with orgId O1 and subMcId X passes only if a PosMcCode row exists
        // with orgId O1 and mcId X.
        block.addValidator(new ForeignDatabaseValidator(PosMcCode.class, new String[]{"orgId", "mcId"}, new String[]{"orgId", "subMcId"}, 2));
        // The user cannot edit netPrice or timeStamp.
        block.registerReadOnlyFieldName("netPrice");
        block.registerReadOnlyFieldName("timeStamp");
        return block;
    }


    private Block createPosMcScopeBlock() {
        Block block = new Block(PosMcScope.class, PosMcScopeDBT.class);
        block.addTransformSupport(PQMarks.PosShopMas_ShopName());
        // Shops are picked from the same POSSHOP list that the tab 1 assign action uses.
        block.registerLOVBean("shopId", LOVBeanMarks.POSSHOP());
        // masRecKey and mainRecKey cannot be edited here, in this block and in the VIP scope block
        // alike.
        block.registerReadOnlyFieldName("masRecKey");
        block.registerReadOnlyFieldName("mainRecKey");
        return block;
    }


    private Block createPosMcScopeVipBlock() {
        Block block = new Block(PosMcScopeVip.class, PosMcScopeVipDBT.class);
        block.addTransformSupport(PQMarks.PosVipClass_ClassName());
        // VIP classes are picked from the same POSCLASS list that the tab 2 assign action uses.
        block.registerLOVBean("classId", LOVBeanMarks.POSCLASS());
        block.registerReadOnlyFieldName("masRecKey");
        block.registerReadOnlyFieldName("mainRecKey");
        return block;
    }


    /**
     * There are no validators or LOV beans because trace rows are only viewed.
     */
    private Block createEpDoctraceBlock() {
        // The transform supports show the source application name, the user name and the action
        // type in place of raw codes.
        Block block = new Block(EpDoctrace.class, EpDoctraceDBT.class);
        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());
        return block;
    }
    /**
     * Used only by close to log a failed cleanup.
     */
    private static final Log LOG = LogFactory.getLog(POSCAM6.class);
    /**
     * The charset, location, organisation and user are read once from EpbSharedObjects when the
     * instance is created, so later changes to those shared values do not reach this home.
     */
    private final ApplicationHome applicationHome = new com.bririren.framework.ApplicationHome(POSCAM6.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
    /**
     * These initializers run before the constructor body, so every block exists by the time the
     * constructor links them. enquiry and enquiryView are assigned in the constructor.
     */
    private final Block posMcMasBlock = createPosMcMasBlock();
    private final Block posMcItemBlock = createPosMcItemBlock();
    private final Block posMcScopeBlock = createPosMcScopeBlock();
    private final Block posMcScopeVipBlock = createPosMcScopeVipBlock();
    private final Block epDoctraceBlock = createEpDoctraceBlock();
    /**
     * Both final fields are assigned exactly once in the constructor, after all the blocks have
     * been linked.
     */
    private final Enquiry enquiry;
    private final View enquiryView;
}
