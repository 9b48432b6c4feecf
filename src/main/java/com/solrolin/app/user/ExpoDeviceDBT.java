/*
 * Builds the prepared SQL and bind parameters that load ExpoDevice rows for one user from the
 * block's criteria. Only a criterion on the userId field is used and all others are ignored.
 * Ordering comes from the block's order items, or from createDate when there are none.
 */
package com.solrolin.app.user;

import com.bririren.beans.ExpoDevice;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

public class ExpoDeviceDBT extends DatabaseBufferingThread {
    private static final String USER_ID = "userId";

    private static final String REC_KEY = "recKey";

    private static final String CREATE_DATE = "createDate";

    public void setup() {
        List<Object> feedBackParameters = new ArrayList<>();
        // Used as the filter when the block supplies no userId criterion. Criteria on other fields
        // never reach the SQL.
        CriteriaItem userIdCriteriaItem = CriteriaItem.NEVER_TRUE;

        // Stops at the first userId criterion, so any later ones are ignored.
        for (CriteriaItem criteriaItem :super.getCriteriaItems()) {
            if (USER_ID.equals(criteriaItem.getFieldName())) {
                userIdCriteriaItem = criteriaItem;
                break;
            }
        }
        super.local = false;
        // toSQLWithAnds appends each bind value it needs to feedBackParameters. When the block has
        // no order items, createDate is passed with a false flag as the default ordering.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(ExpoDevice.class, null, new CriteriaItem[] { userIdCriteriaItem }, feedBackParameters)
                + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[] { CREATE_DATE }, new boolean[] { false }) : SQLUtility.toOrderBy(super.getOrderItems()));
        // ArrayList.toArray returns a new array, so clearing the list afterwards leaves the stored
        // parameters intact.
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }

    public ExpoDeviceDBT(Block block) {
        super(block);
    }
}
