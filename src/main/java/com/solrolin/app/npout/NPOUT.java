/*
 * Builds a document enquiry screen over Npoutmas records, with Npoutline lines and EpDoctrace
 * trace rows as detail blocks. Field initialisers create the bundle, the home context and the
 * three blocks in declaration order. The instance initialiser then links the blocks, wraps the
 * master in an Enquiry and builds the view from the app config. It also preloads search criteria
 * and installs panels, menus and view-source actions. The getters only return these prebuilt
 * objects, and close releases the view.
 */
package com.solrolin.app.npout;

import com.bririren.beans.EpDoctrace;
import com.bririren.framework.AbstractApplication;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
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
import com.bririren.pst.entity.Accmas;
import com.bririren.pst.entity.Npoutline;
import com.bririren.pst.entity.Npoutmas;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.DefaultSecurityControl;
import com.solrolin.epbtls.framework.DocumentStandardFunctionPanel;
import com.solrolin.epbtls.framework.DocumentTransitionFunctionGroup;
import com.solrolin.epbtls.framework.action.ViewSourceAction;
import com.solrolin.epbtls.framework.calculator.CalculatorMarks;
import com.solrolin.epbtls.framework.reformer.CriteriaReformerMarks;

import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NPOUT extends AbstractApplication {

    @Override
    public ApplicationHome getApplicationHome() {
        return this.applicationHome;
    }

    /**
     * Returns the same view on every call, the one built once in the initialiser.
     */
    @Override
    public View getApplicationView() {

        return this.enquiryView;
    }

    /**
     * Each call returns a new array: the master first, then the two detail blocks in the order
     * they are added as sub-blocks.
     */
    @Override
    public Block[] getBlocks() {
        return new Block[] { npoutmasBlock, npoutlineBlock, epDoctraceBlock };
    }

    /**
     * The close condition is ignored. It returns 0 on a clean shutdown and 1 if view cleanup
     * throws anything; the Throwable is logged rather than rethrown.
     */
    @Override
    public int close(int closeCondition) {
        try { 
            this.enquiryView.cleanup();
            return 0;
        } catch (Throwable ex) {
            LOG.error(this, ex);
            return 1;
        }
    }
    
    /**
     * Configures the master block with display transforms, list-of-values sources per field and
     * four amount calculators. It runs during field initialisation.
     */
    private Block createNpoutmasBlock() {

        Block createdBlock = new Block(Npoutmas.class, NpoutmasDBT.class);

        createdBlock.addTransformSupport(PQMarks.EpLoc_Name());
        createdBlock.addTransformSupport(PQMarks.EpOrg_Name());
        createdBlock.addTransformSupport(PQMarks.Voutype_Name());
        createdBlock.addTransformSupport(PQMarks.Accmas_CrAccName());
        createdBlock.addTransformSupport(PQMarks.Csaccmas_DrAccName());
        createdBlock.addTransformSupport(PQMarks.Accmas_DrGlAccName());
        createdBlock.addTransformSupport(PQMarks.Bankmas_ChkBankName());
        createdBlock.addTransformSupport(PQMarks.EpUser_Name());
        createdBlock.addTransformSupport(PQMarks.EpEmp_Name());
        createdBlock.addTransformSupport(PQMarks.Projmas_Name());
        createdBlock.addTransformSupport(PQMarks.EpDept_Name());
        createdBlock.addTransformSupport(PQMarks.Bankmas_Name());
        createdBlock.addTransformSupport(PQMarks.Epappcharset_SrcCodeName());
        
        createdBlock.addTransformSupport(SystemConstantMarks.Npoutmas_DrAccType());
        createdBlock.addTransformSupport(SystemConstantMarks.Npoutmas_PayMode());
        createdBlock.addTransformSupport(SystemConstantMarks.Npoutmas_StatusFlg());
        createdBlock.addTransformSupport(SystemConstantMarks.Npoutmas_Type());
        createdBlock.addTransformSupport(SystemConstantMarks._BlockFlg());

        // Several fields share one source: userId, createUserId and lastupdateUserId all use USER,
        // and currId and bankCurrId both use CURR.
        createdBlock.registerLOVBean("locId", LOVBeanMarks.LOCASSIGN());
        createdBlock.registerLOVBean("orgId", LOVBeanMarks.ORG());
        createdBlock.registerLOVBean("vouType", LOVBeanMarks.VOUTYPE());
        // crAccId and drGlAccId pick from ACCMAS, while drAccId picks from CSACCMAS, matching the
        // Csaccmas_DrAccName transform above.
        createdBlock.registerLOVBean("crAccId", LOVBeanMarks.ACCMAS());
        createdBlock.registerLOVBean("drAccId", LOVBeanMarks.CSACCMAS());
        createdBlock.registerLOVBean("drGlAccId", LOVBeanMarks.ACCMAS());
        createdBlock.registerLOVBean("currId", LOVBeanMarks.CURR());
        createdBlock.registerLOVBean("chkBankId", LOVBeanMarks.BANKMAS());
        createdBlock.registerLOVBean("userId", LOVBeanMarks.USER());
        createdBlock.registerLOVBean("deptId", LOVBeanMarks.DEPT());
        createdBlock.registerLOVBean("empId", LOVBeanMarks.EMP());
        createdBlock.registerLOVBean("projId", LOVBeanMarks.PROJMAS());
        createdBlock.registerLOVBean("anaId1", LOVBeanMarks.GLANAID01());
        createdBlock.registerLOVBean("anaId2", LOVBeanMarks.GLANAID02());
        createdBlock.registerLOVBean("anaId3", LOVBeanMarks.GLANAID03());
        createdBlock.registerLOVBean("anaId4", LOVBeanMarks.GLANAID04());
        createdBlock.registerLOVBean("anaId5", LOVBeanMarks.GLANAID05());
        createdBlock.registerLOVBean("anaId6", LOVBeanMarks.GLANAID06());
        createdBlock.registerLOVBean("anaId7", LOVBeanMarks.GLANAID07());
        createdBlock.registerLOVBean("anaId8", LOVBeanMarks.GLANAID08());
        createdBlock.registerLOVBean("anaId9", LOVBeanMarks.GLANAID09());
        createdBlock.registerLOVBean("anaId10", LOVBeanMarks.GLANAID10());
        createdBlock.registerLOVBean("srcCode", LOVBeanMarks.EPAPPCHARSET());
        createdBlock.registerLOVBean("bankId", LOVBeanMarks.BANKMAS());
        createdBlock.registerLOVBean("bankCurrId", LOVBeanMarks.CURR());
        createdBlock.registerLOVBean("createUserId", LOVBeanMarks.USER());
        createdBlock.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());

        // Each calculator label comes from the npout bundle. A missing key makes getString throw
        // MissingResourceException, and the application then fails to construct.
        createdBlock.addCalculator(CalculatorMarks.FieldCalculator("currAmt", bundle.getString("CALCULATOR_CURR_AMT")));
        createdBlock.addCalculator(CalculatorMarks.FieldCalculator("homeAmt", bundle.getString("CALCULATOR_HOME_AMT")));
        createdBlock.addCalculator(CalculatorMarks.FieldCalculator("bankCurrAmt", bundle.getString("CALCULATOR_BANK_CURR_AMT")));
        createdBlock.addCalculator(CalculatorMarks.FieldCalculator("bankHomeAmt", bundle.getString("CALCULATOR_BANK_HOME_AMT")));

        return createdBlock;
    }

    /**
     * Configures the line block. Its defaults applier wraps applicationHome, so applicationHome
     * must be initialised before npoutlineBlock, which its declaration order ensures.
     */
    private Block createNpoutlineBlock() {
        Block createdBlock = new Block(Npoutline.class, NpoutlineDBT.class);
        createdBlock.setDefaultsApplier(new NpoutlineDefaultsApplier(new ApplicationHomeVariable(this.applicationHome)));

        createdBlock.addTransformSupport(PQMarks.Accmas_AccName());
        createdBlock.addTransformSupport(PQMarks.Epappcharset_SrcCodeName());

        createdBlock.addTransformSupport(SystemConstantMarks._CommFlg());

        // accId and currRate must be non-null, and accId must also exist as an Accmas row.
        createdBlock.addValidator(new NotNullValidator("accId", 2));
        createdBlock.addValidator(new NotNullValidator("currRate", 2));
        createdBlock.addValidator(new ForeignDatabaseValidator(Accmas.class, "accId", 2));

        // These fields are registered read-only, including currId and currRate, which
        // NpoutlineDefaultsApplier fills in.
        createdBlock.registerReadOnlyFieldName("accId");
        createdBlock.registerReadOnlyFieldName("itemDate");
        createdBlock.registerReadOnlyFieldName("currId");
        createdBlock.registerReadOnlyFieldName("currRate");
        createdBlock.registerReadOnlyFieldName("currDr");
        createdBlock.registerReadOnlyFieldName("currCr");
        createdBlock.registerReadOnlyFieldName("dr");
        createdBlock.registerReadOnlyFieldName("cr");
        createdBlock.registerReadOnlyFieldName("currOpenAmt");
        createdBlock.registerReadOnlyFieldName("openAmt");
        createdBlock.registerReadOnlyFieldName("clrOpenAmt");
        createdBlock.registerReadOnlyFieldName("srcCode");
        createdBlock.registerReadOnlyFieldName("srcLocId");
        createdBlock.registerReadOnlyFieldName("srcDocId");
        createdBlock.registerReadOnlyFieldName("creatorUserId");
        createdBlock.registerReadOnlyFieldName("lastUpdateUserId");
        createdBlock.registerReadOnlyFieldName("gainLossAmt");
        createdBlock.registerReadOnlyFieldName("srcClrCurrAmt");
        createdBlock.registerReadOnlyFieldName("srcClrAmt");
        createdBlock.registerReadOnlyFieldName("contAcc");

        
        return createdBlock;
    }
    
    /**
     * Configures the trace block, read through EpDoctraceDBT. It adds source-application and user
     * names and an action-type decode, with no validators or list-of-values sources.
     */
    private Block createEpDoctraceBlock() {
        Block createdBlock = new Block(EpDoctrace.class, EpDoctraceDBT.class);

        createdBlock.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        createdBlock.addTransformSupport(PQMarks.EpUser_Name());

        createdBlock.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());

        return createdBlock;
    }

    private static final Log LOG = LogFactory.getLog(NPOUT.class);
    
    /**
     * Must stay declared above npoutmasBlock, because createNpoutmasBlock reads it for calculator
     * labels during field initialisation; declared later, it would still be null there.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("npout", BundleControl.getAppBundleControl());

    /**
     * Captures the shared charset, location, organisation and user once, at construction. The
     * preloaded userId and locId criteria read their values from here.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(NPOUT.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());

    /**
     * Java runs these initialisers in textual order, so the blocks are created after bundle and
     * applicationHome and before the instance initialiser links them.
     */
    private final Block npoutmasBlock = createNpoutmasBlock();
    private final Block npoutlineBlock = createNpoutlineBlock();
    private final Block epDoctraceBlock = createEpDoctraceBlock();
    /**
     * Both finals are assigned in the instance initialiser, which runs after the field
     * initialisers above it.
     */
    private final Enquiry enquiry;

    private final View enquiryView;

    {

        // The line and trace blocks hang off the master, so the enquiry built on npoutmasBlock
        // covers all three.
        npoutmasBlock.addSubBlock(npoutlineBlock);
        npoutmasBlock.addSubBlock(epDoctraceBlock);
        
        this.enquiry = new Enquiry(npoutmasBlock);
        // applicationHome becomes a value context of the enquiry. It is the same object whose ids
        // feed the preloaded criteria.
        this.enquiry.addValueContext(this.applicationHome);

        //set security control
        DefaultSecurityControl securityControl = new DefaultSecurityControl();
        enquiry.setSecurityControl(securityControl);
        
        Properties appConfig = ConfigUtility.loadAppConfig(this, true);

        // The view is built only after the blocks, enquiry and security control are set, and every
        // later call configures this view.
        this.enquiryView = EnquiryViewBuilder.buildEnquiryView(this.enquiry, appConfig);        

        EnquiryViewBuilder.setSearchStyle(this.enquiryView, 1);
        // The search style is fixed and the control for switching it is hidden.
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(this.enquiryView, false);
        // Default search criteria are the current user, the current location and drAccType 'S',
        // plus an optional docDate filter.
        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<CriteriaItem>();
        // A separate home variable with app code NPOUTN is used only for the DEFDATE lookup, so
        // that setting is read under NPOUTN rather than NPOUT.
        ApplicationHomeVariable modifiedApplicationHomeVariable = new ApplicationHomeVariable(this.applicationHome);
        modifiedApplicationHomeVariable.setHomeAppCode("NPOUTN");
        CriteriaItem userIdCriteriaItem = new CriteriaItem("userId", String.class);
        userIdCriteriaItem.setKeyWord("=");
        userIdCriteriaItem.setValue(this.applicationHome.getUserId());
        preloadedCriteriaItems.add(userIdCriteriaItem);
        CriteriaItem locIdCriteriaItem = new CriteriaItem("locId", String.class);
        locIdCriteriaItem.setKeyWord("=");
        locIdCriteriaItem.setValue(this.applicationHome.getLocId());
        preloadedCriteriaItems.add(locIdCriteriaItem);
        CriteriaItem drAccTypeCriteriaItem = new CriteriaItem("drAccType", Character.class);
        drAccTypeCriteriaItem.setKeyWord("=");
        drAccTypeCriteriaItem.setValue(new Character('S'));
        preloadedCriteriaItems.add(drAccTypeCriteriaItem);
        String defdateAppSetting = EpbCommonQueryUtility.getAppSetting(modifiedApplicationHomeVariable, "DEFDATE");
        // DEFDATE picks the date filter. A gives docDate >= today, B gives docDate <= today, and C
        // gives docDate between today and today. Any other value, including null, adds no date
        // criterion.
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
            // The keyword carries its own surrounding spaces, and the two added values form the
            // range, with today as both bounds.
            docDateCriteriaItem.setKeyWord(" BETWEEN ");
            docDateCriteriaItem.addValue(BusinessUtility.today());
            docDateCriteriaItem.addValue(BusinessUtility.today());
            preloadedCriteriaItems.add(docDateCriteriaItem);
        }
        EnquiryViewBuilder.setPreloadedCriteriaItems(this.enquiryView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();
        // set as multi-selection view
        EnquiryViewBuilder.setMultiSelectionVisible(this.enquiryView, -1, true);
        {
            //plugin button to standard panel
            DocumentStandardFunctionPanel documentStandardFunctionPanel = new DocumentStandardFunctionPanel(this.enquiryView);
            // Copy is switched off on the standard panel before the panel is installed on view -1.
            documentStandardFunctionPanel.setFunctionAvailable(DocumentStandardFunctionPanel.FUNCTION_COPY, false);
            EnquiryViewBuilder.installComponent(this.enquiryView, -1, documentStandardFunctionPanel);
        }
        {
            //add transition group to menu
            DocumentTransitionFunctionGroup documentTransitionFunctionGroup = new DocumentTransitionFunctionGroup(this.enquiryView, new int[] { 0, 1, 2, 3, 11, 12, 13 });
            // The transition group's actions are added as menu items rather than as a panel.
            EnquiryViewBuilder.installMenuItem(this.enquiryView, -1, documentTransitionFunctionGroup.getActions());
        }
        {
            //view source
            EnquiryViewBuilder.installComponent(this.enquiryView, -1, new ViewSourceAction(this.enquiryView, -1, ViewSourceAction.MODE_FIELDS, "srcCode", "srcRecKey", "srcLocId"));
            // The same source action is installed on views -1, 0 and 1, each both as a component
            // and as a menu item. View 1 reads its source from srcAppCode and the others from
            // srcCode; all three use srcRecKey and srcLocId.
            EnquiryViewBuilder.installComponent(this.enquiryView, 0, new ViewSourceAction(this.enquiryView, 0, ViewSourceAction.MODE_FIELDS, "srcCode", "srcRecKey", "srcLocId"));
            EnquiryViewBuilder.installComponent(this.enquiryView, 1, new ViewSourceAction(this.enquiryView, 1, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId"));
            //install criteria reformer, it can reformat the criteriaItem captured in view
            EnquiryViewBuilder.installCriteriaReformer(this.enquiryView, CriteriaReformerMarks.DocIdCriteriaReformer());
            EnquiryViewBuilder.installMenuItem(this.enquiryView, -1, new Action[] { new ViewSourceAction(this.enquiryView, -1, ViewSourceAction.MODE_FIELDS, "srcCode", "srcRecKey", "srcLocId") });
            EnquiryViewBuilder.installMenuItem(this.enquiryView, 0, new Action[] { new ViewSourceAction(this.enquiryView, 0, ViewSourceAction.MODE_FIELDS, "srcCode", "srcRecKey", "srcLocId") });
            EnquiryViewBuilder.installMenuItem(this.enquiryView, 1, new Action[] { new ViewSourceAction(this.enquiryView, 1, ViewSourceAction.MODE_FIELDS, "srcAppCode", "srcRecKey", "srcLocId") });
        }
    }
}
