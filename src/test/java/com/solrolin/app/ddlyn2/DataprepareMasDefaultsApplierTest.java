/*
 * Checks that the defaults applier fills a job row created through a master view from the view's
 * application home and the business date.
 */
package com.solrolin.app.ddlyn2;

import static org.junit.Assert.assertEquals;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.HandlerViews;
import com.bririren.framework.HandlerViews.TableRowsDBT;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.DataprepareMas;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import org.junit.Test;

public class DataprepareMasDefaultsApplierTest {

    @Test
    public void newJobsAreScheduledForTodayAtTheHome() {
        TestDatabase.use("ddlyn2");
        ApplicationHome home = HandlerViews.home("DDLYN2");
        Block jobBlock = new Block(DataprepareMas.class, TableRowsDBT.class);
        jobBlock.setDefaultsApplier(new DataprepareMasDefaultsApplier(new ApplicationHomeVariable(home)));
        CompoundView view = HandlerViews.masterView(home, null, jobBlock);
        // The applier is attached to the block and runs during createRow rather than being called
        // directly. Each group of values is joined into one string, so a single mismatch shows the
        // whole group in the failure message.
        DataprepareMas job = (DataprepareMas) view.createRow(jobBlock);
        assertEquals("01 01 ADMIN DDLYN2", job.getOrgId() + " " + job.getLocId() + " " + job.getUserId() + " " + job.getAppCode());
        assertEquals("A Y D I", job.getStatusFlg() + " " + job.getPurgeFlg() + " " + job.getSchType() + " " + job.getSchMode());
        assertEquals(BusinessUtility.today(), job.getSchDate());
        assertEquals(BusinessUtility.today(), job.getDocDate());
    }
}
