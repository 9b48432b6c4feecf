/*
 * Tests two menu-screen handlers against fixed rows from the restmenu test database: the defaults
 * appliers for new menu and combo-item rows, and an indication switch that colours and hints menu
 * rows that have a picture file. Each test builds a Block for an entity and attaches the handler.
 * It wraps the block in a master CompoundView and searches to load the seeded rows. It then
 * creates or reads rows and checks what the handler set. The class setup registers one row query
 * per entity class in the static HandlerViews.ROWS map, so both tests see the same dishes M01 and
 * M02.
 */
package com.solrolin.app.restmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.ColorSwitch;
import com.bririren.framework.CompoundView;
import com.bririren.framework.HandlerViews;
import com.bririren.framework.HandlerViews.TableRowsDBT;
import com.bririren.framework.IndicationSwitch;
import com.bririren.framework.TestDatabase;
import com.bririren.framework.ValueContext;
import com.bririren.pst.entity.Restmenu;
import com.bririren.pst.entity.RestmenuCombogroup;
import com.bririren.pst.entity.RestmenuComboitem;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.calculator.CalculatorMarks;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class RestmenuHandlersTest {

    /**
     * One application home serves both tests, as the value context passed to the appliers and the
     * views.
     */
    private static final ApplicationHome HOME = HandlerViews.home("RESTMENU");

    @BeforeClass
    public static void setUpClass() {
        // Selects the test database before any row query is registered or any view searches.
        TestDatabase.use("restmenu");
        // two dishes, a combo group of dish M01 and one of its items
        HandlerViews.ROWS.put(Restmenu.class, "SELECT 'M01' AS MENU_ID, 4 AS SORT_NUM FROM DUAL UNION ALL SELECT 'M02', 9 FROM DUAL");
        // New combo items copy the org, menu reference and group number from this single group row
        // once it is selected.
        HandlerViews.ROWS.put(RestmenuCombogroup.class, "SELECT 'M01' AS REF_MENU_ID, '01' AS ORG_ID, 'G1' AS GROUP_NO FROM DUAL");
        // The only combo-item row has sort number 3, so the next item gets 4.
        HandlerViews.ROWS.put(RestmenuComboitem.class, "SELECT 'M02' AS MENU_ID, 3 AS SORT_NUM FROM DUAL");
    }

    @Test
    public void newMenusAndComboItemsGetDefaultsAndTheNextSortNumber() throws Exception {
        Block menuBlock = new Block(Restmenu.class, TableRowsDBT.class);
        // The max calculator tracks the largest sortNum in the block, and the applier below
        // receives it. The seeded menus have 4 and 9, so the maximum is 9 and a new row gets 9 + 1
        // = 10.
        menuBlock.addCalculator(CalculatorMarks.MaxCalculator("sortNum"));
        MenuIdGenerator generator = new MenuIdGenerator(HOME);
        menuBlock.setDefaultsApplier(new RestmenuDefaultsApplier(new ApplicationHomeVariable(HOME), true, generator,
                menuBlock.getCalculators().get(0)));
        CompoundView view = HandlerViews.masterView(HOME, null, menuBlock);
        // The search loads M01 and M02, so the calculator already holds 9 when the row is created.
        view.search();
        Restmenu menu = (Restmenu) view.createRow(menuBlock);
        assertEquals("01", menu.getOrgId());
        assertEquals(Character.valueOf('R'), menu.getMenuType());
        assertEquals(Character.valueOf('Y'), menu.getPrintOnReceipt());
        assertNull(menu.getKotType());
        // Using compareTo instead of equals ignores the scale, so a stock quantity of 1.00 would
        // also pass.
        assertEquals(0, BigDecimal.ONE.compareTo(menu.getStkQty()));
        assertEquals(new BigDecimal(10), menu.getSortNum());
        // Generated ids are "_TP" followed only by digits.
        assertTrue(menu.getMenuId().matches("_TP\\d+"));
        // The short pause means a second id, generated later, must differ from the one the new row
        // got.
        Thread.sleep(2);
        assertFalse(menu.getMenuId().equals(generator.generateMenuId()));
        Restmenu imported = new Restmenu();
        // The importer context, named with the clipboard-loading method, marks this call as a
        // pasted row rather than one created on screen.
        menuBlock.getDefaultsApplier().applyDefaults(imported, new ValueContext[]{HOME,
            HandlerViews.context(com.bririren.framework.Importer.CONTEXT_NAME_IMPORTER, "loadFromSystemClipboard", 2)});
        // Pasted rows get no generated id and no sort number, though the status flag still
        // defaults to A.
        assertNull(imported.getMenuId());
        assertNull(imported.getSortNum());
        assertEquals(Character.valueOf('A'), imported.getStatusFlg());

        Block groupBlock = new Block(RestmenuCombogroup.class, TableRowsDBT.class);
        Block itemBlock = new Block(RestmenuComboitem.class, TableRowsDBT.class);
        itemBlock.addCalculator(CalculatorMarks.MaxCalculator("sortNum"));
        itemBlock.setDefaultsApplier(new RestmenuComboitemDefaultsApplier(new ApplicationHomeVariable(HOME), itemBlock.getCalculators().get(0)));
        // Items form a sub-block of the group block, so they are created under whichever group row
        // is selected.
        groupBlock.addSubBlock(itemBlock);
        CompoundView comboView = HandlerViews.masterView(HOME, null, groupBlock);
        comboView.search();
        // Without a selected group row, the new item would have no parent row to copy M01, G1 and
        // 01 from.
        comboView.selectRow(groupBlock, 0);
        RestmenuComboitem item = (RestmenuComboitem) comboView.createRow(itemBlock);
        assertEquals("M01", item.getRefMenuId());
        assertEquals("G1", item.getGroupNo());
        assertEquals("01", item.getOrgId());
        // A new combo item is not a fixed item by default.
        assertEquals(Character.valueOf('N'), item.getFixedItem());
        assertEquals(new BigDecimal(4), item.getSortNum());
    }

    @Test
    public void menuRowsWithAPictureAreMarkedAndShowIt() throws Exception {
        // A temporary directory becomes the application launch path, and pictures are looked up in
        // its "picture" folder.
        File launchPath = Files.createTempDirectory("restmenu").toFile();
        new File(launchPath, "picture").mkdirs();
        File picture = new File(launchPath, "picture/M01.png");
        // M01 gets a real 4x4 PNG named after its menu id, so it counts as having a picture.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        // AB.gif is only an empty file, found later through the url address of M02.
        new File(launchPath, "picture/AB.gif").createNewFile();
        // The launch path is static shared state, so it must be set before the switch looks up any
        // picture.
        EpbSharedObjects.setApplicationLaunchPath(launchPath);
        Block menuBlock = new Block(Restmenu.class, TableRowsDBT.class);
        menuBlock.setIndicationSwitch(new CustomizeMenuImageIndicationSwitch());
        CompoundView view = HandlerViews.masterView(HOME, null, menuBlock);
        view.search();
        IndicationSwitch indicationSwitch = menuBlock.getIndicationSwitch();
        ValueContext[] valueContexts = view.getValueContexts(menuBlock);
        Restmenu m01 = (Restmenu) view.getRows(menuBlock).get(0);
        Restmenu m02 = (Restmenu) view.getRows(menuBlock).get(1);
        // A row with a picture gets the colour 215/175/255 and an HTML hint that shows the file by
        // its URI at 150 by 150.
        assertEquals(new Color(215, 175, 255), indicationSwitch.getIndicationColor(m01, valueContexts, menuBlock.getTransformSupports()));
        assertEquals("<html><body><p><img src='" + picture.toURI() + "' width = 150 height = 150></p></body></html>",
                indicationSwitch.getIndicationHint(m01, valueContexts, menuBlock.getTransformSupports()));
        // M02 has neither a picture named after its id nor a url address, so it gets no colour and
        // no hint.
        assertNull(indicationSwitch.getIndicationColor(m02, valueContexts, menuBlock.getTransformSupports()));
        assertNull(indicationSwitch.getIndicationHint(m02, valueContexts, menuBlock.getTransformSupports()));
        // the picture named by the url address comes first, without the characters a file name cannot hold
        m02.setUrlAddr("A/B");
        // The hint lookup also accepts null transform supports.
        assertTrue(indicationSwitch.getIndicationHint(m02, valueContexts, null).contains("AB.gif"));

        ColorSwitch colorSwitch = (bean, contexts) -> Color.RED;
        // When built with a ColorSwitch, the indication switch reports that switch's colour, here
        // red for M02.
        assertEquals(Color.RED, new CustomizeMenuImageIndicationSwitch(colorSwitch).getIndicationColor(m02, valueContexts, null));
    }
}
