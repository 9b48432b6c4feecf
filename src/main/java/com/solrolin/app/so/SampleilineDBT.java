/*
 * Prepares the query for the Sampleiline rows of one master record. setup maps the caller's recKey
 * criterion to a masRecKey equality filter and stores the SQL, ordering and bind values in the
 * fields inherited from DatabaseBufferingThread.
 */
package com.solrolin.app.so;

import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.Sampleiline;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SampleilineDBT extends DatabaseBufferingThread {

    private static final Log LOG = LogFactory.getLog(SampleilineDBT.class);

    private static final String REC_KEY = "recKey";
    private static final String MAS_REC_KEY = "masRecKey";
    private static final String LINE_NO = "lineNo";

    /**
     * Creates a new instance of SampleilineDBT
     */
    public SampleilineDBT(Block blockAnnotation) {
        super(blockAnnotation);
    }

    /**
     * A missing recKey criterion leaves the filter as CriteriaItem.NEVER_TRUE; among several
     * recKey items only the first counts.
     */
    public void setup() {
        List<Object> feedBackParameters = new ArrayList();
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                masRecKeyCriteriaItem = new CriteriaItem(MAS_REC_KEY, BigDecimal.class);
                masRecKeyCriteriaItem.setKeyWord("=");
                masRecKeyCriteriaItem.setValue(criteriaItem.getValue());
                break;
            }
        }
        super.local = false;
        // lineNo ordering applies only when the caller gave no order items; otherwise their order
        // is used instead.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(Sampleiline.class, null, new CriteriaItem[]{masRecKeyCriteriaItem}, feedBackParameters) + (getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{LINE_NO}, new boolean[0]) : SQLUtility.toOrderBy(getOrderItems()));
        // The parameter list is filled by toSQLWithAnds, so it is converted only after the SQL
        // string exists.
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }
}
