/*
 * Sets starting values on a new DataprepareMas record: organisation, location, user and
 * application code come from the injected ApplicationHomeVariable, four flags get fixed
 * characters, and the document, due and schedule dates get today's date.
 */
package com.solrolin.app.ddlyn2;

import com.bririren.framework.DefaultsApplier;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.DataprepareMas;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

public class DataprepareMasDefaultsApplier implements DefaultsApplier {
    
    private final ApplicationHomeVariable applicationHomeVariable;
    
    public DataprepareMasDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }
    
    /**
     * The applicant must be a DataprepareMas or the cast throws ClassCastException; valueContexts
     * is not read, and any values already on the record are overwritten.
     */
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        DataprepareMas dataprepareMas = (DataprepareMas)applicant;
        dataprepareMas.setOrgId(applicationHomeVariable.getHomeOrgId());
        dataprepareMas.setLocId(applicationHomeVariable.getHomeLocId());
        dataprepareMas.setUserId(applicationHomeVariable.getHomeUserId());
        dataprepareMas.setAppCode(applicationHomeVariable.getHomeAppCode());
        dataprepareMas.setStatusFlg(characterA);
        dataprepareMas.setPurgeFlg(characterY);
        dataprepareMas.setDocDate(BusinessUtility.today());
        dataprepareMas.setDueDate(BusinessUtility.today());
        dataprepareMas.setSchDate(BusinessUtility.today());
        dataprepareMas.setSchType(characterD);
        dataprepareMas.setSchMode(characterI);
    }

    /**
     * Nothing to prepare or release, so initialize and cleanup need no set order around
     * applyDefaults.
     */
    public void initialize(ValueContext[] valueContexts) {
    }
    
    public void cleanup() {
    }
    
    /**
     * Although declared last, these fields are initialised when the object is constructed, so they
     * are set before applyDefaults can run.
     */
    private final Character characterA = new Character('A');
    private final Character characterY = new Character('Y');
    private final Character characterD = new Character('D');
    private final Character characterI = new Character('I');
}
