/*
 * Checks that RnsmasViewColorSwitch suggests the amber colour 255/201/14 for a row whose
 * copyCounts is above zero, and no colour for "0" or null. The row is a LazyDynaBean that carries
 * only that property.
 */
package com.solrolin.app.rns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bririren.framework.Block;
import com.bririren.framework.ColorSwitch;
import com.bririren.framework.HandlerViews.TableRowsDBT;
import com.bririren.framework.ValueContext;

import java.awt.Color;

import org.apache.commons.beanutils.LazyDynaBean;
import org.junit.Test;

public class RnsmasViewColorSwitchTest {

    @Test
    public void rowsOfCopiedDocumentsAreAmber() {
        Block block = new Block(LazyDynaBean.class, TableRowsDBT.class);
        block.setColorSwitch(new RnsmasViewColorSwitch());
        ColorSwitch colorSwitch = block.getColorSwitch();
        LazyDynaBean row = new LazyDynaBean();
        // A count written with a grouping comma still counts as copied.
        row.set("copyCounts", "1,200");
        assertEquals(new Color(255, 201, 14), colorSwitch.getSuggestedColor(row, new ValueContext[0]));
        row.set("copyCounts", "0");
        assertNull(colorSwitch.getSuggestedColor(row, new ValueContext[0]));
        row.set("copyCounts", null);
        assertNull(colorSwitch.getSuggestedColor(row, new ValueContext[0]));
    }
}
