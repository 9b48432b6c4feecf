/*
 * Builds the enquiry screen for the master records, their item, scope and VIP-scope lines, and
 * their document trace. Field initializers create the application home and the five blocks first.
 * The constructor then links the four line blocks under the master block, wraps it in an Enquiry
 * and builds the view. After that it preloads search criteria for the current user, location and
 * an optional date rule, and installs the panels and actions. The view is kept for
 * getApplicationView and is released in close.
 */
package com.solrolin.app.poscam;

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

public class POSCAM extends AbstractApplication {

    private static final Log LOG = LogFactory.getLog(POSCAM.class);
    /**
     * The application home is built from the shared session values, which are the charset,
     * location, organisation and user. The constructor reads the user and location back from it
     * for the preloaded criteria.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(POSCAM.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
    /**
     * Field initializers run before the constructor body, so all blocks exist when addSubBlock is
     * called.
     */
    private final Block posMcMasBlock = createPosMcMasBlock();
    private final Block posMcItemBlock = createPosMcItemBlock();
    private final Block posMcScopeBlock = createPosMcScopeBlock();
    private final Block posMcScopeVipBlock = createPosMcScopeVipBlock();
    private final Block epDoctraceBlock = createEpDoctraceBlock();
    private final Enquiry enquiry;
    private final View enquiryView;

    public POSCAM() {
        // The order of these calls sets the sub-block indexes used below: 0 items, 1 scope, 2 VIP
        // scope, 3 trace. That matches the block types passed to the actions installed at each
        // index.
        posMcMasBlock.addSubBlock(posMcItemBlock);
        posMcMasBlock.addSubBlock(posMcScopeBlock);
        posMcMasBlock.addSubBlock(posMcScopeVipBlock);
        posMcMasBlock.addSubBlock(epDoctraceBlock);
        enquiry = new Enquiry(posMcMasBlock);
        enquiry.addValueContext(applicationHome);
        DefaultSecurityControl securityControl = new DefaultSecurityControl();

        enquiry.setSecurityControl(securityControl);
        Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, appConfig);
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);
        Set<CriteriaItem> preloadedCriteriaItems = new HashSet();
        // The DEFDATE setting is read under the home app code "POSCAMN" rather than this class's
        // simple name.
        ApplicationHomeVariable modifiedApplicationHomeVariable = new ApplicationHomeVariable(applicationHome);
        modifiedApplicationHomeVariable.setHomeAppCode("POSCAMN");
        // Every search starts limited to the logged-in user and location, both matched with "=".
        CriteriaItem userIdCriteriaItem = new CriteriaItem("userId", String.class);
        userIdCriteriaItem.setKeyWord("=");
        userIdCriteriaItem.setValue(applicationHome.getUserId());
        preloadedCriteriaItems.add(userIdCriteriaItem);
        CriteriaItem locIdCriteriaItem = new CriteriaItem("locId", String.class);
        locIdCriteriaItem.setKeyWord("=");
        locIdCriteriaItem.setValue(applicationHome.getLocId());
        preloadedCriteriaItems.add(locIdCriteriaItem);
        String defdateAppSetting = EpbCommonQueryUtility.getAppSetting(modifiedApplicationHomeVariable, "DEFDATE");
        // DEFDATE picks the default date filter. "A" gives docDate >= today, "B" gives docDate <=
        // today, and "C" gives BETWEEN today and today, which is a single day. Any other value,
        // including null, adds no date criterion.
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
        EnquiryViewBuilder.setMultiSelectionVisible(enquiryView, -1, true);
        DocumentStandardFunctionPanel documentStandardFunctionPanel = new DocumentStandardFunctionPanel(enquiryView);
        // New and Copy are switched off on the standard function panel, so records are not created
        // from this screen's panel.
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_NEW, false);
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        EnquiryViewBuilder.installComponent(enquiryView, -1, documentStandardFunctionPanel);
        // The transition menu is built from the codes listed in this array and is installed at
        // index -1, apart from the sub-block indexes 0 to 3.
        DocumentTransitionFunctionGroup documentTransitionFunctionGroup = new DocumentTransitionFunctionGroup(enquiryView, new int[]{0, 1, 2, 3, 11, 12, 13});
        EnquiryViewBuilder.installMenuItem(enquiryView, -1, documentTransitionFunctionGroup.getActions());

        // The import action targets the POS_MC_MAS table and is given both the master block and
        // the item block.
        EnquiryViewBuilder.installComponent(enquiryView, 0, new PushImportDocumentLineAction(enquiryView, -1, appConfig, "POS_MC_MAS", posMcMasBlock, posMcItemBlock));
        // The trace block's srcAppCode, srcRecKey and srcLocId fields tell ViewSourceAction which
        // source document to open.
        EnquiryViewBuilder.installComponent(enquiryView, 3, new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId"));
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        // These assign actions fill shopId on scope lines and classId on VIP-scope lines through
        // the same lists of values that those blocks register for the fields.
        EnquiryViewBuilder.installComponent(enquiryView, 1, new PbAssignAction(enquiryView, -1, appConfig, PosMcScope.class, new String[]{"shopId"}, LOVBeanMarks.POSSHOP()));
        EnquiryViewBuilder.installComponent(enquiryView, 2, new PbAssignAction(enquiryView, -1, appConfig, PosMcScopeVip.class, new String[]{"classId"}, LOVBeanMarks.POSCLASS()));
        EnquiryViewBuilder.installMenuItem(enquiryView, 3, new Action[]{
            new ViewSourceAction(enquiryView, 3, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId")});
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
        // A new array is returned on each call, with the master block first and then the line
        // blocks in sub-block order.
        return new Block[]{
                    posMcMasBlock, posMcItemBlock, posMcScopeBlock, posMcScopeVipBlock, epDoctraceBlock
                };
    }

    @Override
    public int close(int closeCondition) {
        try {
            enquiryView.cleanup();
            return 0;
        } catch (Throwable throwable) {
            LOG.error(this, throwable);
            return 1;
        }
    }

    /**
     * The master block adds name and constant-text transforms, and lists of values for its lookup
     * fields. createUserId and lastupdateUserId share the same user list as userId.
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
        // New item lines get their starting values from PosMcItemDefaultsApplier.
        Block block = new Block(PosMcItem.class, PosMcItemDBT.class);
        block.setDefaultsApplier(new PosMcItemDefaultsApplier());
        block.addTransformSupport(PQMarks.PosMcCode_SubMcName());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_SubType());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_SubType1());
        block.addTransformSupport(SystemConstantMarks.PosMcItem_TotalType());
        block.addTransformSupport(SystemConstantMarks._HeadFlg());
        block.addTransformSupport(SystemConstantMarks._PtsFlg());
        block.addTransformSupport(SystemConstantMarks._VipDiscFlg());
        // priorityNo must be non-null. The defaults applier sets it to zero, so a new line passes
        // this check until the user clears the field.
        block.addValidator(new NotNullValidator("subMcId", 2));
        block.addValidator(new NotNullValidator("priorityNo", 2));
        // This validator pairs the item's orgId and subMcId with PosMcCode's orgId and mcId. The
        // sub-code is checked against that table.
        block.addValidator(new ForeignDatabaseValidator(PosMcCode.class, new String[]{"orgId", "mcId"}, new String[]{"orgId", "subMcId"}, 2));
        block.registerReadOnlyFieldName("createDate");
        block.registerReadOnlyFieldName("createUserId");
        block.registerReadOnlyFieldName("lastupdate");
        block.registerReadOnlyFieldName("lastupdateUserId");
        block.registerReadOnlyFieldName("timeStamp");
        return block;
    }

    private Block createPosMcScopeBlock() {
        Block block = new Block(PosMcScope.class, PosMcScopeDBT.class);
        block.addTransformSupport(PQMarks.PosShopMas_ShopName());

        block.registerLOVBean("shopId", LOVBeanMarks.POSSHOP());
        // masRecKey and mainRecKey are read-only on the scope lines, as they are on the VIP-scope
        // lines below.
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
        // The class name is written out in full so that the trace block uses this package's
        // EpDoctraceDBT and its recKey-based query.
        Block block = new Block(EpDoctrace.class, com.solrolin.app.poscam.EpDoctraceDBT.class);

        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());
        return block;
    }
}
