/*
 * Fills a blank customer ID with a generated one when generation is switched on; custId is both
 * the source and the only target field, and a non-empty ID is never replaced.
 */
package com.solrolin.app.customer;

import com.bririren.framework.Automator;
import com.bririren.framework.ValueContext;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class CustomizeCustIdAutomator implements Automator {

    private static final Log LOG = LogFactory.getLog(CustomizeCustIdAutomator.class);
    private final String custIdFieldName = "custId";
    private final boolean autoGenerateCustId;
    private final CustIdGenerator custIdGenerator;

    public CustomizeCustIdAutomator(boolean autoGenerateCustId, CustIdGenerator custIdGenerator) {
        this.autoGenerateCustId = autoGenerateCustId;
        this.custIdGenerator = custIdGenerator;
    }

    @Override
    public String getSourceFieldName() {
        return custIdFieldName;
    }

    @Override
    public String[] getTargetFieldNames() {
        return new String[]{custIdFieldName};
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
    }

    @Override
    public void action(Object target, ValueContext[] valueContexts) {
        try {
            String custId = (String) PropertyUtils.getProperty(target, custIdFieldName);
            // Returning on a non-empty ID keeps any ID the user typed or the record already had.
            if ((custId != null) && (custId.length() != 0)) {
                return;
            }
            if (autoGenerateCustId) {
                // The generator is consulted only when the flag is true; a null generator would
                // throw here and the failure would only be logged, leaving custId blank.
                PropertyUtils.setProperty(target, custIdFieldName, custIdGenerator.generateCustId());
            }
        } catch (Throwable throwable) {
            LOG.error("error in action", throwable);
        }
    }

    @Override
    public void cleanup() {
    }
}
