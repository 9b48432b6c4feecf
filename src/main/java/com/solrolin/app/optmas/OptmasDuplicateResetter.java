/*
 * Clears the distinguishing key of a duplicated row so the copy does not repeat the original's
 * unique key: optId for an operation, resourceId for a resource and costId for a cost row. The
 * same class serves all three blocks, and an applicant of any other type is left unchanged.
 */
package com.solrolin.app.optmas;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.DuplicateResetter;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.pst.entity.Optmas;
import com.bririren.pst.entity.OptmasCost;
import com.bririren.pst.entity.Optresource;

public class OptmasDuplicateResetter implements DuplicateResetter{

    @Override
    public void initialize(ValueContext[] valueContexts) {
    }

    @Override
    public void resetDuplicate(Object applicant, ValueContext[] valueContexts) {
        ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(valueContexts);
        // When the contexts hold no application home the copy stays as it was, key included.
        if(applicationHome == null){
            return;
        }
        if(applicant instanceof Optmas){            
            Optmas optmas = (Optmas) applicant;
            optmas.setOptId(null);
        }else if(applicant instanceof Optresource){            
            Optresource optresource = (Optresource) applicant;
            optresource.setResourceId(null);
        }else if(applicant instanceof OptmasCost){            
            OptmasCost optmasCost = (OptmasCost) applicant;
            optmasCost.setCostId(null);
        }
    }

    @Override
    public void cleanup() {
    }
}
