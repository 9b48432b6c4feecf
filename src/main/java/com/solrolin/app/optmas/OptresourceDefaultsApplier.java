/*
 * Fills a new Optresource with the optId and orgId of the Optmas record found among the value
 * contexts, after the base defaults are applied. initialize must run before applyDefaults so that
 * context is located, and cleanup clears it again.
 */
package com.solrolin.app.optmas;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.Optmas;
import com.bririren.pst.entity.Optresource;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

public class OptresourceDefaultsApplier extends DatabaseDefaultsApplier{

    private static final String PROPERTY_OPT_ID = "optId";
    private static final String PROPERTY_ORG_ID = "orgId";
    private final ApplicationHomeVariable applicationHomeVariable;

    private ValueContext optmasValueContext;

    public OptresourceDefaultsApplier(ApplicationHomeVariable applicationHomeVariable){
        this.applicationHomeVariable = applicationHomeVariable;
    }

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts){
        super.applyDefaults(applicant, valueContexts);
        Optresource optresource = (Optresource) applicant;
        // If no Optmas context was found, or initialize has not run, only the base defaults apply.
        // Copying after super means these values replace any the base set for the same fields.
        if(optmasValueContext != null){
            optresource.setOptId((String) optmasValueContext.getContextValue(PROPERTY_OPT_ID));
            optresource.setOrgId((String) optmasValueContext.getContextValue(PROPERTY_ORG_ID));
        }
    }

    @Override
    public void initialize(ValueContext[] valueContexts){
        super.initialize(valueContexts);
        // The lookup uses the Optmas class name, so only a context registered under that name
        // supplies the keys.
        optmasValueContext = ValueContextUtility.findValueContext(valueContexts, Optmas.class.getName());
    }

    @Override
    public void cleanup(){
        super.cleanup();
        optmasValueContext = null;
    }

}
