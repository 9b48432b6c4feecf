/*
 * Fills defaults into a new customer contact row. initialize finds the parent Customer's value
 * context, and applyDefaults sets the contact active, copies that customer's custId and orgId onto
 * it and assigns a random contact key. cleanup clears the context reference, so initialize must
 * run again before further rows get parent values.
 */
package com.solrolin.app.customer;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.Customer;
import com.bririren.pst.entity.CustomerContact;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.math.BigInteger;

public class CustomerContactDefaultsApplier extends DatabaseDefaultsApplier {

    private static final String PROPERTY_CUST_ID = "custId";
    private static final String PROPERTY_ORG_ID = "orgId";
    private final String orgId;
    /**
     * One shared Character instance serves as the active status for every row.
     */
    private final Character characterA = new Character('A');
    private ValueContext customerValueContext;




    @Override
    public void applyDefaults(Object applicant, ValueContext[] contexts) {
        super.applyDefaults(applicant, contexts);

        final CustomerContact customerContact = (CustomerContact) applicant;
        customerContact.setStatusFlg(characterA);

        // With no Customer context, custId and orgId keep the values set by the superclass
        // defaults.
        if (this.customerValueContext != null) {

            // Writes the parent customer id to standard output on each call that has a Customer
            // context.
            System.out.println("cust_id = " + (String) customerValueContext.getContextValue(PROPERTY_CUST_ID));

            customerContact.setCustId((String) customerValueContext.getContextValue(PROPERTY_CUST_ID));
            customerContact.setOrgId((String) customerValueContext.getContextValue(PROPERTY_ORG_ID));
        }

        // Math.random() lies in [0,1), so keys range from 0 to 99,999,999 (0.5 gives 50000000);
        // the code does not check them for uniqueness.
        int key = (int) (Math.random() * 100000000);
        customerContact.setContactKey(BigInteger.valueOf(key));
    }




    @Override
    public void initialize(ValueContext[] contexts) {
        super.initialize(contexts);
        // The context is looked up by the Customer class name, which ties the contact to the
        // customer being edited.
        this.customerValueContext = ValueContextUtility.findValueContext(contexts, Customer.class.getName());
    }




    @Override
    public void cleanup() {
        super.cleanup();
        this.customerValueContext = null;
    }




    public CustomerContactDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.orgId = applicationHomeVariable.getHomeOrgId();
    }

}
