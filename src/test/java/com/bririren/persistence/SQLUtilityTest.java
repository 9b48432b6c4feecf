/*
 * Checks that SQLUtility turns criteria items into SQL text with ? placeholders while appending
 * each bound value to the caller's list in clause order. It also checks that table and column
 * names come from Java names in upper snake case, and that StyleConvertor reverses that mapping.
 */
package com.bririren.persistence;

import static org.junit.Assert.assertEquals;

import com.bririren.framework.CriteriaItem;
import com.bririren.framework.OrderItem;
import com.bririren.pst.entity.OptmasCost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SQLUtilityTest {

    /**
     * Builds a String-typed criteria item with its values added in order; an item built with no
     * values binds nothing and is left out of the clause.
     */
    private static CriteriaItem item(String fieldName, String keyWord, Object... values) {
        CriteriaItem criteriaItem = new CriteriaItem(fieldName, String.class);
        criteriaItem.setKeyWord(keyWord);
        for (Object value : values) {
            criteriaItem.addValue(value);
        }
        return criteriaItem;
    }

    @Test
    public void clausesBindValuesInOrderAndSkipEmptySlots() {
        List<Object> parameters = new ArrayList<>();
        // A raw-text item keeps its SQL as given inside parentheses and binds its values after
        // every earlier item's values.
        CriteriaItem raw = new CriteriaItem("SRC_REC_KEY = ? OR REC_KEY = ?");
        raw.addValue(1);
        raw.addValue(2);
        CriteriaItem orgId = item("orgId", "=", "01");
        // Including null adds an IS NULL alternative in the same parentheses, and still binds only
        // the one value.
        orgId.setIncludingNull(true);
        String clause = SQLUtility.toClauseWithAnds(new CriteriaItem[]{
            orgId, item("optId", " LIKE ", "op"), item("docDate", " BETWEEN ", "a", "b"), item("statusFlg", " IN ", "A", "B"),
            item("name", " LIKE "), raw}, parameters);
        // Worked through: LIKE upper-cases the column and wraps the value, so "op" binds as
        // "%OP%"; BETWEEN binds two values, IN gets one ? per value, and the value-less "name"
        // item adds nothing.
        assertEquals("((ORG_ID = ? OR ORG_ID IS NULL) AND UPPER(OPT_ID) LIKE ? AND DOC_DATE BETWEEN ? AND ?"
                + " AND STATUS_FLG IN (?, ?) AND (SRC_REC_KEY = ? OR REC_KEY = ?))", clause);
        assertEquals(Arrays.asList("01", "%OP%", "a", "b", "A", "B", 1, 2), parameters);
        // NEVER_TRUE renders as (1 = 0), so an OR group holding it matches only on its other
        // items.
        assertEquals("(OPT_ID = ? OR (1 = 0))", SQLUtility.toClauseWithOrs(new CriteriaItem[]{item("optId", "=", "X"), CriteriaItem.NEVER_TRUE}, parameters));
        // When every item is dropped the result is an empty string, not empty parentheses.
        assertEquals("", SQLUtility.toClauseWithAnds(new CriteriaItem[]{item("name", " LIKE ")}, parameters));
    }

    @Test
    public void statementsNameTablesAndColumnsInUpperSnake() {
        // Null and empty clauses are skipped before the rest are joined with AND.
        assertEquals("(A AND B)", SQLUtility.connectClausesWithAnds(new String[]{"A", null, "", "B"}));
        assertEquals("SELECT * FROM OPTMAS_COST WHERE X", SQLUtility.toSQL(OptmasCost.class, null, "X"));
        assertEquals("SELECT * FROM OPTMAS_COST", SQLUtility.toSQL(OptmasCost.class, null, ""));
        // The direction array is shorter than the field array; anaId1 has no entry and comes out
        // ASC, and digits stay attached to their word (anaId1 becomes ANA_ID1).
        assertEquals(" ORDER BY CREATE_DATE DESC, ANA_ID1 ASC", SQLUtility.toOrderBy(new String[]{"createDate", "anaId1"}, new boolean[]{false}));
        assertEquals(" ORDER BY SALESCAT1_ID DESC", SQLUtility.toOrderBy(new OrderItem[]{new OrderItem("salescat1Id", false)}));
        assertEquals("srcRecKey", StyleConvertor.toJavaStyle("SRC_REC_KEY"));
    }
}
