/*
 * Builds an enquiry screen over a master document block with two child blocks, one for lines and
 * one for document trace rows. The three blocks are made in field initializers. The constructor
 * then links the children to the master and wraps the master in an Enquiry that carries the
 * session ApplicationHome and a default security control. It builds the view from the loaded app
 * config and preloads search criteria for the session location and, depending on the DEFDATE
 * setting, the document date. Last it installs the function panel, the transition menu, the line
 * import action and the view-source actions; close releases the view.
 */
package com.solrolin.app.ptsclrbh;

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
import com.bririren.pst.entity.PosVipClass;
import com.bririren.pst.entity.PosVipMas;
import com.bririren.pst.entity.Ptsclrline;
import com.bririren.pst.entity.Ptsclrmas;
import com.solrolin.app.cardext.VipIdAutomator;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.DefaultSecurityControl;
import com.solrolin.epbtls.framework.DocumentStandardFunctionPanel;
import com.solrolin.epbtls.framework.DocumentTransitionFunctionGroup;
import com.solrolin.epbtls.framework.action.PushImportDocumentLineAction;
import com.solrolin.epbtls.framework.action.ViewSourceAction;
import com.solrolin.epbtls.framework.reformer.CriteriaReformerMarks;

import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PTSCLRBH extends AbstractApplication {

    private static final Log LOG = LogFactory.getLog(PTSCLRBH.class);
    /**
     * Built once per instance from the shared session charset, location, organisation and user.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(PTSCLRBH.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());

    /**
     * Blocks are built in field initializers so that they already exist when the constructor links
     * them.
     */
    private final Block ptsclrmasBlock = createPtsclrmasBlock();
    private final Block ptsclrlineBlock = createPtsclrlineBlock();
    private final Block epDoctraceBlock = createEpDoctraceBlock();
    /**
     * Both are final and set once in the constructor; getApplicationView hands out this same view
     * and close cleans it up.
     */
    private final Enquiry enquiry;
    private final View enquiryView;

    public PTSCLRBH() {
        // The line and trace blocks are children of the master block. EpDoctraceDBT finds trace
        // rows only through a recKey criterion.
        ptsclrmasBlock.addSubBlock(ptsclrlineBlock);
        ptsclrmasBlock.addSubBlock(epDoctraceBlock);
        
        // Only the master block is passed in; the line and trace blocks reach the enquiry through
        // the sub-block links made just above.
        enquiry = new Enquiry(ptsclrmasBlock);
        // The value context gives the enquiry the same session location that the first preloaded
        // criterion below also reads from applicationHome.
        enquiry.addValueContext(applicationHome);
        enquiry.setSecurityControl(new DefaultSecurityControl());

        // This one config feeds both the view builder and the import action below.
        Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, appConfig);
        // The search style is fixed to 1, and the next line hides the control for switching it.
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);
        
        // Collects the criteria the search opens with: always the location one, plus at most one
        // docDate one chosen by DEFDATE, so it ends with one or two items.
        final Set<CriteriaItem> preloadedCriteriaItems = new HashSet<CriteriaItem>();
        // One variable is reused, but each criterion is a new CriteriaItem, so the set never holds
        // the same object twice.
        CriteriaItem criteriaItem;
        String defdateAppSetting;

        // App settings are read under the code PTSCLRBHN, not this class's own name.
        final ApplicationHomeVariable modifiedApplicationHomeVariable = new ApplicationHomeVariable(applicationHome);
        modifiedApplicationHomeVariable.setHomeAppCode("PTSCLRBHN");
        //LocId
        criteriaItem = new CriteriaItem("locId", String.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(applicationHome.getLocId());
        preloadedCriteriaItems.add(criteriaItem);
        //Def Date
        defdateAppSetting = EpbCommonQueryUtility.getAppSetting(modifiedApplicationHomeVariable, "DEFDATE");
        // DEFDATE A means from today onward, B means up to today and C means today only. Any other
        // value, including none, adds no date criterion.
        if ("A".equals(defdateAppSetting)) {
            criteriaItem = new CriteriaItem("docDate", Date.class);
            criteriaItem.setKeyWord(">=");
            // today() is read when the screen is built and stored as the value, so the bound stays
            // as it was at construction for this instance.
            criteriaItem.setValue(BusinessUtility.today());
            preloadedCriteriaItems.add(criteriaItem);
        } else if ("B".equals(defdateAppSetting)) {
            criteriaItem = new CriteriaItem("docDate", Date.class);
            criteriaItem.setKeyWord("<=");
            criteriaItem.setValue(BusinessUtility.today());
            preloadedCriteriaItems.add(criteriaItem);
        } else if ("C".equals(defdateAppSetting)) {
            criteriaItem = new CriteriaItem("docDate", Date.class);
            // The keyword is padded with spaces and takes two values, lower bound first, both
            // today here.
            criteriaItem.setKeyWord(" BETWEEN ");
            criteriaItem.addValue(BusinessUtility.today());
            criteriaItem.addValue(BusinessUtility.today());
            preloadedCriteriaItems.add(criteriaItem);
        }
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);
        // The set is emptied once handed to the builder and is not touched again in this
        // constructor.
        preloadedCriteriaItems.clear();
        
        //Show multi-select
        EnquiryViewBuilder.setMultiSelectionVisible(enquiryView, -1, true);
        
        final DocumentStandardFunctionPanel documentStandardFunctionPanel = new DocumentStandardFunctionPanel(enquiryView);
        // Copy is switched off before the panel is installed; the other functions keep the panel's
        // own settings.
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        EnquiryViewBuilder.installComponent(enquiryView, -1, documentStandardFunctionPanel);
        
        // The transition group receives an explicit array of function codes and exposes its
        // actions, which are added as menu items at index -1.
        final DocumentTransitionFunctionGroup documentTransitionFunctionGroup = new DocumentTransitionFunctionGroup(enquiryView,new int[]{0,1,2,3,11,12,13});
        EnquiryViewBuilder.installMenuItem(enquiryView, -1, documentTransitionFunctionGroup.getActions());
        
        // The import action shares appConfig with the view builder and is given the document code
        // PTSCLRMAS together with both the master and line blocks.
        EnquiryViewBuilder.installComponent(enquiryView, 0, new PushImportDocumentLineAction(enquiryView,-1,appConfig,"PTSCLRMAS",ptsclrmasBlock,ptsclrlineBlock));
        // The action is built with index 1 and installed at index 1, and finds the source through
        // the srcAppCode, srcRecKey and srcLocId fields.
        EnquiryViewBuilder.installComponent(enquiryView, 1, new ViewSourceAction(enquiryView, 1, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId"));
        EnquiryViewBuilder.installCriteriaReformer(enquiryView, CriteriaReformerMarks.DocIdCriteriaReformer());
        // The same view-source action is also installed above as a component. Each place gets its
        // own instance.
        EnquiryViewBuilder.installMenuItem(enquiryView, 1, new Action[]{new ViewSourceAction(enquiryView, 1, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId")});
    }

    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    public View getApplicationView() {
        return enquiryView;
    }

    /**
     * A new array is built on every call, always master first, then line, then trace.
     */
    public Block[] getBlocks() {
        return new Block[]{ptsclrmasBlock, ptsclrlineBlock,epDoctraceBlock};
    }

    /**
     * Returns 0 after cleanup and 1 if cleanup throws. The failure is logged, not rethrown.
     */
    public int close(int closeCondition) {
        try {
            enquiryView.cleanup();
            return 0;
        } catch (Throwable throwable) {
            // Throwable is caught, so an Error from cleanup is also logged and turned into 1.
            LOG.error(this, throwable);
            return 1;
        }
    }

    //Creators
    private Block createPtsclrmasBlock() {
        // Runs from a field initializer, before the constructor body attaches the line and trace
        // blocks to this one.
        final Block block = new Block(Ptsclrmas.class, PtsclrmasDBT.class);
        block.addTransformSupport(PQMarks.EpLoc_Name());
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(PQMarks.EpDept_Name());
        block.addTransformSupport(PQMarks.EpEmp_Name());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(PQMarks.Pointadjtype_Name());
        block.addTransformSupport(SystemConstantMarks.Ptsclrmas_StatusFlg());

        // createUserId, lastupdateUserId and userId all share the USER lookup.
        block.registerLOVBean("locId", LOVBeanMarks.LOCASSIGN());
        block.registerLOVBean("createUserId", LOVBeanMarks.USER());
        block.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());
        block.registerLOVBean("deptId", LOVBeanMarks.DEPT());
        block.registerLOVBean("adjtypeId", LOVBeanMarks.POINTADJTYPE());
        block.registerLOVBean("userId", LOVBeanMarks.USER());
        block.registerLOVBean("empId", LOVBeanMarks.EMP());
        return block;
    }

    /**
     * classId and expireDate are required, and vipId and classId must match existing VIP and VIP
     * class records. Audit fields are read-only.
     */
    private Block createPtsclrlineBlock() {
        final Block block = new Block(Ptsclrline.class, PtsclrlineDBT.class);
        // The defaults applier and VipIdAutomator are attached only to the line block; the master
        // and trace blocks have neither.
        block.setDefaultsApplier(new PtsclrlineDefaultsApplier());
        block.addTransformSupport(PQMarks.PosVipClass_ClassName());
        block.addAutomator(new VipIdAutomator());
        block.addValidator(new NotNullValidator("classId", 2));
        block.addValidator(new NotNullValidator("expireDate", 2));
        block.addValidator(new ForeignDatabaseValidator(PosVipMas.class, "vipId", 2));
        block.addValidator(new ForeignDatabaseValidator(PosVipClass.class, "classId", 2));
        block.registerReadOnlyFieldName("createUserId");
        block.registerReadOnlyFieldName("lastUpdate");
        block.registerReadOnlyFieldName("lastUpdateUserId");
        return block;
    }

    private Block createEpDoctraceBlock() {
        // Unlike the other two blocks, the trace block gets no lookups, validators or read-only
        // fields, only display transforms for application name, user name and action type.
        final Block block = new Block(EpDoctrace.class, EpDoctraceDBT.class);
        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());
        return block;
    }

}
