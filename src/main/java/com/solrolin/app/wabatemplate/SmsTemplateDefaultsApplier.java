/*
 * Fills defaults on new SmsTemplate rows. After the base defaults run, the status flag and
 * template type are both set to 'A'. orgId then follows the "ORG" application setting, read once
 * in the constructor. "A" sets the home orgId and "B" sets null. Any other value, including null,
 * keeps whatever the base applier left.
 */
package com.solrolin.app.wabatemplate;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.SmsTemplate;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;

public class SmsTemplateDefaultsApplier extends DatabaseDefaultsApplier {

    private final ApplicationHomeVariable applicationHomeVariable;
    private final Character activeFlag = new Character('A');
    private final String orgSetting;
    private final String noOrgValue;
    private final String homeOrgValue;

    public SmsTemplateDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        super();
        this.applicationHomeVariable = applicationHomeVariable;
        this.homeOrgValue = "A";
        this.noOrgValue = "B";
        // The setting is read only here, so a later change takes effect only with a new applier.
        orgSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "ORG");
    }

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        final SmsTemplate smsTemplate = (SmsTemplate) applicant;
        smsTemplate.setStatusFlg(activeFlag);
        smsTemplate.setTemplateType(activeFlag);
        // The constants sit on the left of equals, so a null orgSetting matches neither branch
        // instead of throwing.
        if (homeOrgValue.equals(orgSetting)) {
            smsTemplate.setOrgId(applicationHomeVariable.getHomeOrgId());
        } else if (noOrgValue.equals(orgSetting)) {
            smsTemplate.setOrgId(null);
        }
        
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }
}
