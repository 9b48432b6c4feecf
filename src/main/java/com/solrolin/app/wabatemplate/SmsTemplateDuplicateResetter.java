package com.solrolin.app.wabatemplate;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.DuplicateResetter;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.EntityMapper;
import com.bririren.pst.entity.SmsTemplate;

import java.sql.Timestamp;

/**
 * Readies a copied template, parameter or button to be stored as a new row: a template loses its
 * ids, for new ones to be entered, and starts active again; a row with audit fields is recorded
 * as created now by the home user. Lines keep their smsId and lineNo.
 */
public class SmsTemplateDuplicateResetter implements DuplicateResetter {

    private static final Character ACTIVE = 'A';

    @Override
    public void initialize(ValueContext[] valueContexts) {
    }

    @Override
    public void resetDuplicate(Object applicant, ValueContext[] valueContexts) {
        if (applicant instanceof SmsTemplate) {
            SmsTemplate smsTemplate = (SmsTemplate) applicant;
            smsTemplate.setSmsId(null);
            smsTemplate.setWhatsappTemplateId(null);
            smsTemplate.setStatusFlg(ACTIVE);
        }
        ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(valueContexts);
        EntityMapper.setValue(applicant, "createDate", new Timestamp(System.currentTimeMillis()));
        EntityMapper.setValue(applicant, "createUserId", applicationHome == null ? null : applicationHome.getUserId());
        EntityMapper.setValue(applicant, "lastupdate", null);
        EntityMapper.setValue(applicant, "lastupdateUserId", null);
    }

    @Override
    public void cleanup() {
    }
}
