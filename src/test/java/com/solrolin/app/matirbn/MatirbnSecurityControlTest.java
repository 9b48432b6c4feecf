/*
 * Checks that the security control on the MATIRBN master view locks the name of a line of type 'S'
 * until the MATIRBN setting STKNAME is stored as 'Y', while lines of other types and other fields
 * stay editable.
 */
package com.solrolin.app.matirbn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.HandlerViews;
import com.bririren.framework.HandlerViews.TableRowsDBT;
import com.bririren.framework.TestDatabase;
import com.bririren.pst.entity.Matirbline;

import org.junit.Test;

public class MatirbnSecurityControlTest {

    @Test
    public void nameOfAStockLineIsEditableOnlyWhenTheSettingSaysSo() throws Exception {
        TestDatabase.use("matirbn");
        Block lineBlock = new Block(Matirbline.class, TableRowsDBT.class);
        CompoundView view = HandlerViews.masterView(HandlerViews.home("MATIRBN"), new MatirbnSecurityControl(), lineBlock);
        Matirbline stockLine = new Matirbline();
        stockLine.setLineType('S');
        Matirbline otherLine = new Matirbline();
        otherLine.setLineType('O');
        assertFalse(view.isFieldEditable(lineBlock, stockLine, "name"));
        assertTrue(view.isFieldEditable(lineBlock, otherLine, "name"));
        assertTrue(view.isFieldEditable(lineBlock, stockLine, "lineType"));
        // The view is not rebuilt after this insert, so the last assertion relies on the control
        // reading the setting each time it is asked rather than keeping its earlier answer.
        HandlerViews.execute("INSERT INTO EP_APP_SETTING (APP_CODE, SETTING_ID, SET_STRING) VALUES ('MATIRBN', 'STKNAME', 'Y')");
        assertTrue(view.isFieldEditable(lineBlock, stockLine, "name"));
    }
}
