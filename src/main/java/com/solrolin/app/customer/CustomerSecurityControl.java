/*
 * Limits edits and removals on customer rows. isUpdateFieldAllowed finds the application home once
 * and caches it, then decides term edits from the TERMS setting of the current org and location.
 * isRemoveRowAllowed blocks removal of customers that have transactions and otherwise defers to
 * the default rules. Every field or block not handled here is allowed.
 */
package com.solrolin.app.customer;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.Customer;
import com.solrolin.epbtls.framework.DefaultSecurityControl;

import java.math.BigDecimal;

public class CustomerSecurityControl extends DefaultSecurityControl {

    private static final Character YES = new Character('Y');
    /**
     * Cached on the first update check and reused; this class's cleanup does not clear it.
     */
    private ApplicationHome applicationHome = null;




    public boolean isUpdateFieldAllowed(Block block, Object rowObject, String fieldName) {
        applicationHome = applicationHome == null ? super.searchForApplicationHome(block) : applicationHome;
        if (applicationHome == null) {
            // Without an application home, every field may be updated.
            return true;
        }

        if (Customer.class.equals(block.getTemplateClass())) {
            if ("name".equals(fieldName)) {
                String parentCustId = rowObject instanceof Customer ? ((Customer) rowObject).getParentCustId() : null;
                if (parentCustId != null && parentCustId.length() != 0) {
                    return true;
                }
            } else if ("termId".equals(fieldName)) {
                // The setting is read on every termId check, so a change takes effect at once.
                String termsSetting = BusinessUtility.getAppSetting("CUSTOMER", applicationHome.getLocId(), applicationHome.getOrgId(), "TERMS");
                if ("Y".equals(termsSetting)) {
                    // only rows with a non-positive record key may change the term
                    BigDecimal recKey = rowObject instanceof Customer ? ((Customer) rowObject).getRecKey() : null;
                    // recKey 0 or -5 allows the change, while 12 or null does not.
                    if (recKey != null && BigDecimal.ZERO.compareTo(recKey) >= 0) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        }


        return true;
    }




    @Override
    public boolean isRemoveRowAllowed(Block block, Object rowObject) {
        if (Customer.class.equals(block.getTemplateClass())) {
            // Rows that are not Customer objects give null here and fall through to the default
            // rule.
            Character haveTransactions = rowObject instanceof Customer ? ((Customer) rowObject).getHaveTransactions() : null;

            // A customer with transactions flag 'Y' can never be removed, whatever the superclass
            // allows.
            if (YES.equals(haveTransactions)) {
                return false;
            }
        }
        return super.isRemoveRowAllowed(block, rowObject);
    }




    @Override
    public void cleanup() {
        super.cleanup();
    }

}
