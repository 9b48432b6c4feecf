/*
 * Builds an enquiry screen over Cardactmas header records, with their Cardactline lines and
 * EpDoctrace trace rows as sub-blocks. Field initializers create the ApplicationHome from the
 * shared session values and configure the three blocks. The constructor then links the sub-blocks,
 * wraps the header block in an Enquiry, builds the view from the app config, and installs default
 * search criteria, function panels, menu items and actions. Each block is given an entity class
 * and a companion class, such as CardactmasDBT, that builds the SQL it loads with. The framework
 * reaches the result through getApplicationHome, getApplicationView and getBlocks, and calls close
 * to release the view.
 */
package com.solrolin.app.cardext;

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
import com.bririren.pst.entity.Cardactline;
import com.bririren.pst.entity.Cardactmas;
import com.bririren.pst.entity.PosVipClass;
import com.bririren.pst.entity.PosVipMas;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.DefaultSecurityControl;
import com.solrolin.epbtls.framework.DocumentStandardFunctionPanel;
import com.solrolin.epbtls.framework.DocumentTransitionFunctionGroup;
import com.solrolin.epbtls.framework.action.PushImportDocumentLineAction;
import com.solrolin.epbtls.framework.action.ViewSourceAction;
import com.solrolin.epbtls.framework.reformer.CriteriaReformerMarks;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CARDEXT extends AbstractApplication {

    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    public View getApplicationView() {
        return enquiryView;
    }

    /**
     * The header block comes first, then its two sub-blocks; these are the same objects the
     * constructor links with addSubBlock.
     */
    public Block[] getBlocks() {
        return new Block[]{
                    cardactmasBlock,
                    cardactlineBlock,
                    epDoctraceBlock
                };
    }

    /**
     * closeCondition is not consulted. The result is 0 when the view cleans up and 1 when cleanup
     * throws anything; the error is logged, not propagated.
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
     * Header block: lookups are added for the location, org, dept, employee, user, adjustment type
     * and both class names, plus the status flag constant. Each id field gets an LOV bean, and
     * classId and toClassId share the POSCLASS one.
     */
    private Block createCardactmasBlock() {
        Block block = new Block(Cardactmas.class, CardactmasDBT.class);
        block.addTransformSupport(PQMarks.EpLoc_Name());
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(PQMarks.EpDept_Name());
        block.addTransformSupport(PQMarks.EpEmp_Name());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(PQMarks.Pointadjtype_Name());
        block.addTransformSupport(PQMarks.PosVipClass_ClassName());
        block.addTransformSupport(PQMarks.PosVipClass_ToClassName());
        block.addTransformSupport(SystemConstantMarks.Cardactmas_StatusFlg());
        block.registerLOVBean("locId", LOVBeanMarks.LOCASSIGN());
        block.registerLOVBean("createUserId", LOVBeanMarks.USER());
        block.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());
        block.registerLOVBean("deptId", LOVBeanMarks.DEPT());
        block.registerLOVBean("userId", LOVBeanMarks.USER());
        block.registerLOVBean("empId", LOVBeanMarks.EMP());
        block.registerLOVBean("adjtypeId", LOVBeanMarks.POINTADJTYPE());
        block.registerLOVBean("classId", LOVBeanMarks.POSCLASS());
        block.registerLOVBean("toClassId", LOVBeanMarks.POSCLASS());
        return block;
    }

    /**
     * Line block: VipIdAutomator is driven by vipId to fill the name, class, dates, phones and
     * gender. NotNullValidator covers classId, validDate and expireDate, and
     * ForeignDatabaseValidator checks vipId against PosVipMas and classId against PosVipClass.
     */
    private Block createCardactlineBlock() {
        Block block = new Block(Cardactline.class, CardactlineDBT.class);
        block.addTransformSupport(PQMarks.PosVipClass_ClassName());
        block.addTransformSupport(SystemConstantMarks.PosVipMas_Gender());
        block.addAutomator(new VipIdAutomator());
        block.addValidator(new NotNullValidator("classId", 2));
        block.addValidator(new NotNullValidator("validDate", 2));
        block.addValidator(new NotNullValidator("expireDate", 2));
        block.addValidator(new ForeignDatabaseValidator(PosVipMas.class, "vipId", 2));
        block.addValidator(new ForeignDatabaseValidator(PosVipClass.class, "classId", 2));
        return block;
    }

    /**
     * Trace block: adds the source app name, user name and action type lookups for the EpDoctrace
     * rows that EpDoctraceDBT loads.
     */
    private Block createEpDoctraceBlock() {
        Block block = new Block(EpDoctrace.class, EpDoctraceDBT.class);
        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());
        return block;
    }
    private static final Log LOG = LogFactory.getLog(CARDEXT.class);
    /**
     * Field initializers run in textual order before the constructor body, so applicationHome and
     * the three blocks already exist when the constructor links them. The home takes the simple
     * name "CARDEXT" and the session's charset, location, org and user.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(
            CARDEXT.class.getSimpleName(),
            EpbSharedObjects.getCharset(),
            EpbSharedObjects.getLocId(),
            EpbSharedObjects.getOrgId(),
            EpbSharedObjects.getUserId());
    private final Block cardactmasBlock = createCardactmasBlock();
    private final Block cardactlineBlock = createCardactlineBlock();
    private final Block epDoctraceBlock = createEpDoctraceBlock();
    private final Enquiry enquiry;
    private final View enquiryView;

    public CARDEXT() {
        // Sub-blocks are attached before the Enquiry is created over cardactmasBlock, in the same
        // order that getBlocks lists them.
        cardactmasBlock.addSubBlock(cardactlineBlock);
        cardactmasBlock.addSubBlock(epDoctraceBlock);
        enquiry = new Enquiry(cardactmasBlock);
        // CardactmasDBT.setup looks the home up with findApplicationHome and sets no query when
        // none is found.
        enquiry.addValueContext(applicationHome);
        DefaultSecurityControl securityControl = new DefaultSecurityControl();
        enquiry.setSecurityControl(securityControl);
        Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, appConfig);
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);
        Set<CriteriaItem> criteriaItems = new HashSet<CriteriaItem>();
        // Settings are read under home app code "CARDEXTN", not the "CARDEXT" used for the
        // ApplicationHome; CardactmasDBT uses the same code for its app-code filter and access
        // rewrite.
        final ApplicationHomeVariable ahv = new ApplicationHomeVariable(applicationHome);
        ahv.setHomeAppCode("CARDEXTN");
        String USERCONT = EpbCommonQueryUtility.getAppSetting(ahv, "USERCONT");
        // The user filter (userId = the logged-in user) is preloaded only when USERCONT is exactly
        // "Y". The location filter below is added in every case.
        if (USERCONT != null && "Y".equals(USERCONT)) {
            CriteriaItem userIdCriteriaItem = new CriteriaItem("userId", String.class);
            userIdCriteriaItem.setKeyWord("=");
            userIdCriteriaItem.setValue(applicationHome.getUserId());
            criteriaItems.add(userIdCriteriaItem);
        }
        CriteriaItem locIdCriteriaItem = new CriteriaItem("locId", String.class);
        locIdCriteriaItem.setKeyWord("=");
        locIdCriteriaItem.setValue(applicationHome.getLocId());
        criteriaItems.add(locIdCriteriaItem);
        // DEFDATE picks the default docDate filter. "A" gives docDate >= today, "B" gives docDate
        // <= today, and "C" gives BETWEEN today and today with two values, so a single day. Any
        // other value, including null, adds no date filter.
        String DEFDATE = EpbCommonQueryUtility.getAppSetting(ahv, "DEFDATE");
        if ("A".equals(DEFDATE)) {
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", java.util.Date.class);
            docDateCriteriaItem.setKeyWord(">=");
            docDateCriteriaItem.setValue(BusinessUtility.today());
            criteriaItems.add(docDateCriteriaItem);
        } else if ("B".equals(DEFDATE)) {
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", java.util.Date.class);
            docDateCriteriaItem.setKeyWord("<=");
            docDateCriteriaItem.setValue(BusinessUtility.today());
            criteriaItems.add(docDateCriteriaItem);
        } else if ("C".equals(DEFDATE)) {
            CriteriaItem docDateCriteriaItem = new CriteriaItem("docDate", java.util.Date.class);
            docDateCriteriaItem.setKeyWord(" BETWEEN ");
            docDateCriteriaItem.addValue(BusinessUtility.today());
            docDateCriteriaItem.addValue(BusinessUtility.today());
            criteriaItems.add(docDateCriteriaItem);
        }
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, criteriaItems);
        criteriaItems.clear();
        EnquiryViewBuilder.setMultiSelectionVisible(enquiryView, -1, true);
        DocumentStandardFunctionPanel documentStandardFunctionPanel = new DocumentStandardFunctionPanel(
                enquiryView);
        // Only the copy function is switched off; the panel's other standard functions keep their
        // defaults.
        documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
        EnquiryViewBuilder.installComponent(enquiryView, -1, documentStandardFunctionPanel);
        DocumentTransitionFunctionGroup documentTransitionFunctionGroup = new DocumentTransitionFunctionGroup(
                enquiryView,
                new int[]{0, 1, 2, 3, 11, 12, 13});
        EnquiryViewBuilder.installMenuItem(enquiryView, -1, documentTransitionFunctionGroup.getActions());
        // Line import is wired to the header and line blocks under the "CARDACTMAS" code, together
        // with the loaded app config.
        EnquiryViewBuilder.installComponent(enquiryView, 0, new PushImportDocumentLineAction(
                enquiryView,
                -1,
                appConfig,
                "CARDACTMAS",
                cardactmasBlock,
                cardactlineBlock));
        // This same ViewSourceAction setup is built twice, here as a component and below as a menu
        // item, each as its own instance. Both take the source from the srcAppCode, srcRecKey and
        // srcLocId fields.
        EnquiryViewBuilder.installComponent(enquiryView, 1, new ViewSourceAction(
                enquiryView,
                1,
                ViewSourceAction.MODE_FIELDS,
                "srcAppCode",
                "srcRecKey",
                "srcLocId"));
        EnquiryViewBuilder.installCriteriaReformer(enquiryView, CriteriaReformerMarks.DocIdCriteriaReformer());
        EnquiryViewBuilder.installMenuItem(
                enquiryView,
                1,
                new Action[]{
                    new ViewSourceAction(
                    enquiryView,
                    1,
                    ViewSourceAction.MODE_FIELDS,
                    "srcAppCode",
                    "srcRecKey",
                    "srcLocId")
                });
    }
}
