/*
 * Fills defaults into a new customer address row. initialize finds the parent Customer's value
 * context, and applyDefaults copies that customer's custId and orgId onto the address, marks it
 * active and gives it a random key. cleanup drops the context reference, so initialize has to run
 * again before the next batch.
 */
package com.solrolin.app.customer;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.Customer;
import com.bririren.pst.entity.CustomerAddr;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.math.BigInteger;

public class CustomerAddrDefaultsApplier extends DatabaseDefaultsApplier {

    private static final String PROPERTY_CUST_ID = "custId";
    private static final String PROPERTY_ORG_ID = "orgId";
    private final String orgId;
    private ValueContext customerValueContext;




    @Override
    public void applyDefaults(Object applicant, ValueContext[] contexts) {
        super.applyDefaults(applicant, contexts);

        final CustomerAddr customerAddr = (CustomerAddr) applicant;

        // Without a Customer context, custId and orgId keep whatever the superclass defaults set.
        if (this.customerValueContext != null) {
            customerAddr.setCustId((String) customerValueContext.getContextValue(PROPERTY_CUST_ID));
            customerAddr.setOrgId((String) customerValueContext.getContextValue(PROPERTY_ORG_ID));
        }
        customerAddr.setStatusFlg(new Character('A'));
        // Math.random() is in [0,1), so the key falls in 0 to 99,999,999; for example 0.123456789
        // gives 12345678. Keys are not checked for uniqueness.
        int key = (int) (Math.random() * 100000000);
        customerAddr.setAddrKey(BigInteger.valueOf(key));
    }




    @Override
    public void initialize(ValueContext[] contexts) {
        super.initialize(contexts);
        // The context is looked up by the Customer class name.
        this.customerValueContext = ValueContextUtility.findValueContext(contexts, Customer.class.getName());
    }




    @Override
    public void cleanup() {
        super.cleanup();
        this.customerValueContext = null;
    }




    public CustomerAddrDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.orgId = applicationHomeVariable.getHomeOrgId();
    }
}
