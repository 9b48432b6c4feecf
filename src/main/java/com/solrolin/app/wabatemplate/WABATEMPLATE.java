/*
 * Assembles a master-detail editor for SmsTemplate records. A header block holds two child blocks,
 * one for template params and one for buttons. A Master wraps the header, gets the ApplicationHome
 * context and a security control, and is turned into a view from the app config. The header's
 * toolbar and menu then receive submit, cancel, undo-cancel, withdraw, copy and attachment
 * actions. Field initializers run in declaration order before the constructor body, so the bundle
 * and applicationHome exist before the create*Block methods run.
 */
package com.solrolin.app.wabatemplate;

import com.bririren.framework.AbstractApplication;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.Calculator;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.Master;
import com.bririren.framework.MasterViewBuilder;
import com.bririren.framework.NotNullValidator;
import com.bririren.framework.View;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.persistence.pq.PQMarks;
import com.bririren.persistence.sc.SystemConstantMarks;
import com.bririren.persistence.validator.ForeignDatabaseValidator;
import com.bririren.persistence.validator.UniqueDatabaseValidator;
import com.bririren.pst.entity.EpOrg;
import com.bririren.pst.entity.PosMcCode;
import com.bririren.pst.entity.SmsTemplate;
import com.bririren.pst.entity.SmsTemplateButton;
import com.bririren.pst.entity.SmsTemplateParam;
import com.bririren.pst.entity.SmtpMail;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.calculator.CalculatorMarks;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WABATEMPLATE extends AbstractApplication {

    private static final Log LOG = LogFactory.getLog(WABATEMPLATE.class);
    private final ResourceBundle bundle
            = ResourceBundle.getBundle("wabatemplate", BundleControl.getAppBundleControl());
    /**
     * Charset, location, org and user come from EpbSharedObjects at construction time. The
     * application name is the simple class name.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(WABATEMPLATE.class.getSimpleName(),
            EpbSharedObjects.getCharset(),
            EpbSharedObjects.getLocId(),
            EpbSharedObjects.getOrgId(),
            EpbSharedObjects.getUserId());

    /**
     * These initializers call bundle.getString and read applicationHome. Moving them above those
     * fields would make both null during the calls.
     */
    private final Block smsTemplateBlock = createSmsTemplateBlock();
    private final Block smsTemplateParamBlock = createSmsTemplateParamBlock();
    private final Block smsTemplateButtonBlock = createSmsTemplateButtonBlock();
    private final Master master;
    private final View masterView;

    public WABATEMPLATE() {
        super();
        // Both child blocks are attached before the Master is built from the header block.
        smsTemplateBlock.addSubBlock(smsTemplateParamBlock);
        smsTemplateBlock.addSubBlock(smsTemplateButtonBlock);
        master = new Master(smsTemplateBlock);
        master.addValueContext(applicationHome);
        WabatemplateSecurityControl securityControl = new WabatemplateSecurityControl();
        master.setSecurityControl(securityControl);
        final Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        // The view must exist before any action is created, because every action receives
        // masterView.
        this.masterView = MasterViewBuilder.buildMasterView(master, appConfig);
        // The four WabatemplateAction instances differ only in the integer passed. The three
        // CustomizeAttachmentAction instances differ the same way, with 0, 1 and 2.
        final Action submitAction = new WabatemplateAction(masterView, smsTemplateBlock, 1);
        final Action cancelAction = new WabatemplateAction(masterView, smsTemplateBlock, 0);
        final Action undocancelAction = new WabatemplateAction(masterView, smsTemplateBlock, 3);
        final Action withdrawAction = new WabatemplateAction(masterView, smsTemplateBlock, 4);
        final Action copyAction = new WabatemplateCopyAction(masterView, smsTemplateBlock);
        final Action addAttachmentAction = new CustomizeAttachmentAction(masterView, smsTemplateBlock, 0);
        final Action viewAttachmentAction = new CustomizeAttachmentAction(masterView, smsTemplateBlock, 1);
        final Action removeAttachmentAction = new CustomizeAttachmentAction(masterView, smsTemplateBlock, 2);
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, submitAction);
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, cancelAction);
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, undocancelAction);
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, withdrawAction);
        // The calls with a null action and true are placed between action groups. They split
        // submit/cancel/undo-cancel/withdraw from copy, and copy from the attachment actions.
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, null, true);
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, copyAction);
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, null, true);
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, addAttachmentAction);
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, viewAttachmentAction);
        MasterViewBuilder.installComponent(masterView, smsTemplateBlock, removeAttachmentAction);
        // The same eight actions go into the menu in the same order as the toolbar.
        MasterViewBuilder.installMenuItem(masterView,smsTemplateBlock, new Action[]{submitAction,cancelAction,
        undocancelAction,withdrawAction,copyAction,addAttachmentAction,viewAttachmentAction,removeAttachmentAction});

    }

    @Override
    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    @Override
    public View getApplicationView() {
        return masterView;
    }

    @Override
    public Block[] getBlocks() {
        // A new array is returned on each call, ordered header, params, buttons.
        return new Block[]{smsTemplateBlock, smsTemplateParamBlock, smsTemplateButtonBlock};
    }

    @Override
    public int close(int closeCondition) {
        try {
            masterView.cleanup();
            return 0;
        } catch (Throwable t) {
            LOG.error(this, t);
            return 1;
        }
    }

    /**
     * SmsTemplateDBT supplies this block's query. Both smsId and whatsappTemplateId are checked
     * for uniqueness, each on its own. mcId, templateId and orgId must exist in the PosMcCode,
     * SmtpMail and EpOrg tables.
     */
    private Block createSmsTemplateBlock() {
        final Block block = new Block(SmsTemplate.class, SmsTemplateDBT.class);
        // The applier reads the ORG setting in its constructor, so that lookup happens during
        // field initialization of this class.
        block.setDefaultsApplier(new SmsTemplateDefaultsApplier(new ApplicationHomeVariable(applicationHome)));
        block.setDuplicateResetter(new SmsTemplateDuplicateResetter());
        block.addTransformSupport(SystemConstantMarks.SmsTemplate_StatusFlg());
        block.addTransformSupport(SystemConstantMarks.SmsTemplate_TemplateType());
        block.addTransformSupport(PQMarks.SmtpMail_Name());
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.registerLOVBean("mcId", LOVBeanMarks.POSMCCODEFORCOUPON());
        // Both user-id fields share the USER lookup list.
        block.registerLOVBean("createUserId", LOVBeanMarks.USER());
        block.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());
        block.registerLOVBean("templateId", LOVBeanMarks.SMTPMAIL());
        block.registerLOVBean("orgId", LOVBeanMarks.ORGSELF());
        block.addValidator(new NotNullValidator("smsId", 2));
        block.addValidator(new NotNullValidator("templateType", 2));
        block.addValidator(new UniqueDatabaseValidator(SmsTemplate.class, new String[]{"whatsappTemplateId"}, 1));
        block.addValidator(new UniqueDatabaseValidator(SmsTemplate.class, new String[]{"smsId"}, 1));
        block.addValidator(new ForeignDatabaseValidator(PosMcCode.class, "mcId", 2));
        block.addValidator(new ForeignDatabaseValidator(SmtpMail.class, "templateId", 2));
        block.addValidator(new ForeignDatabaseValidator(EpOrg.class, "orgId", 2));
        block.registerFormGroup("wabatemplateGroup1", bundle.getString("WABATEMPLATE_GROUP_1"));
        block.registerFormGroup("wabatemplateGroup2", bundle.getString("WABATEMPLATE_GROUP_2"));
        return block;
    }

    private Block createSmsTemplateParamBlock() {
        final Block block = new Block(SmsTemplateParam.class, SmsTemplateParamDBT.class);
        // The same lineNo max calculator is registered on the block and handed to the defaults
        // applier, so both use one instance.
        final Calculator calculator = CalculatorMarks.MaxCalculator("lineNo");
        block.addCalculator(calculator);
        block.setDefaultsApplier(new SmsTemplateParamDefaultsApplier(calculator));
        // Each of the three blocks gets its own SmsTemplateDuplicateResetter instance.
        block.setDuplicateResetter(new SmsTemplateDuplicateResetter());
        block.addValidator(new NotNullValidator("lineNo", 2));
        block.addValidator(new ForeignDatabaseValidator(SmsTemplate.class, new String[]{"smsId"}, 2));
        // smsId is read-only on the child rows and must match an existing SmsTemplate.
        block.registerReadOnlyFieldName("smsId");
        block.registerFormGroup("wabatemplateGroup1", bundle.getString("WABATEMPLATE_GROUP_1"));
        block.registerFormGroup("wabatemplateGroup2", bundle.getString("WABATEMPLATE_GROUP_2"));
        return block;
    }
    
    private Block createSmsTemplateButtonBlock(){
    // Mirrors the param block, plus a not-null check and a system-constant transform for
    // buttonType.
    final Block block = new Block(SmsTemplateButton.class, SmsTemplateButtonDBT.class);
    final Calculator calculator = CalculatorMarks.MaxCalculator("lineNo");
    block.addCalculator(calculator);
    block.setDefaultsApplier(new SmsTemplateButtonDefaultsApplier(calculator));
    block.setDuplicateResetter(new SmsTemplateDuplicateResetter());
    block.addTransformSupport(SystemConstantMarks.SmsTemplateButton_ButtonType());
    block.addValidator(new NotNullValidator("lineNo", 2));
    block.addValidator(new NotNullValidator("buttonType", 2));
    block.addValidator(new ForeignDatabaseValidator(SmsTemplate.class, new String[]{"smsId"}, 2));
    block.registerReadOnlyFieldName("smsId");
    block.registerFormGroup("wabatemplateGroup1", bundle.getString("WABATEMPLATE_GROUP_1"));
    block.registerFormGroup("wabatemplateGroup2", bundle.getString("WABATEMPLATE_GROUP_2"));
    return block;
    }
}
