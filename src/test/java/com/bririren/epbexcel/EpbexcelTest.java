/*
 * Exercises Epbexcel.printExcelFile with a one-row template written by POI and row data selected
 * from an in-memory H2 database. One test fills sheet 0 from a list of two rows and checks each
 * cell; the other passes a ResultSet and an .xltx template and checks that the output is an .xlsx
 * in the system temp directory while the template keeps its content. The rows carry REC_KEY
 * followed by TEMP1 to TEMP200 columns.
 */
package com.bririren.epbexcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpbexcelTest {

    /**
     * JUnit creates and deletes this folder around each test, so the templates need no cleanup.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a template whose row 0 holds "LINE" in cell 1 and the number 0 in cell 2.
     */
    private File template(String name) throws Exception {
        File file = folder.newFile(name);
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            XSSFRow row = wb.createSheet().createRow(0);
            row.createCell(1).setCellValue("LINE");
            row.createCell(2).setCellValue(0d);
            wb.write(out);
        }
        return file;
    }

    /**
     * Copies the rows into a CachedRowSet so they can be read without the live result set.
     */
    private RowSet rows(Connection conn, String sql) throws Exception {
        CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
        rowSet.populate(conn.createStatement().executeQuery(sql));
        return rowSet;
    }

    /**
     * Builds one row without a table: REC_KEY, TEMP1 fixed to 'LINE', TEMP2 the amount as text,
     * TEMP3 the name, and TEMP4 to TEMP200 as null VARCHARs, 201 columns in all.
     */
    private static String select(int recKey, String amount, String name) {
        StringBuilder sql = new StringBuilder("SELECT " + recKey + " AS REC_KEY, 'LINE' AS TEMP1, '" + amount + "' AS TEMP2, '" + name + "' AS TEMP3");
        for (int i = 4; i <= 200; i++) {
            sql.append(", CAST(NULL AS VARCHAR) AS TEMP").append(i);
        }
        return sql.toString();
    }

    @Test
    public void fillsSheetZeroFromTwoRows() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:epbexcel")) {
            // UNION ALL gives two rows, REC_KEY 7 and 8, which should land in sheet rows 0 and 1.
            List<RowSet> rowSets = Arrays.asList(rows(conn, select(7, "12.50", "Apple") + " UNION ALL " + select(8, "3", "Pear")));

            File filled = Epbexcel.printExcelFile(template("fill.xlsx"), 'N', rowSets);

            assertNotNull(filled);
            try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(filled))) {
                XSSFSheet sheet = wb.getSheetAt(0);
                // Cell 0 gets REC_KEY, cell 1 ends up empty although TEMP1 was 'LINE', and the
                // text "12.50" in cell 2 becomes the numeric 12.5.
                assertEquals(7d, sheet.getRow(0).getCell(0).getNumericCellValue(), 0);
                assertEquals("", sheet.getRow(0).getCell(1).getStringCellValue());
                assertEquals(Cell.CELL_TYPE_NUMERIC, sheet.getRow(0).getCell(2).getCellType());
                assertEquals(12.5d, sheet.getRow(0).getCell(2).getNumericCellValue(), 0);
                assertEquals("Apple", sheet.getRow(0).getCell(3).getStringCellValue());
                assertEquals(8d, sheet.getRow(1).getCell(0).getNumericCellValue(), 0);
                assertEquals(3d, sheet.getRow(1).getCell(2).getNumericCellValue(), 0);
                assertEquals("Pear", sheet.getRow(1).getCell(3).getStringCellValue());
            }
        }
    }

    @Test
    public void templateIsCopiedToTempBeforeFilling() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:epbexcel")) {
            File template = template("inv.xltx");

            // Passes a ResultSet straight in instead of a list of row sets.
            File filled = Epbexcel.printExcelFile(template, 'N', conn.createStatement().executeQuery(select(9, "N/A", "Fig")));

            assertNotNull(filled);
            assertTrue(filled.getName().endsWith(".xlsx"));
            // The filled copy is written to java.io.tmpdir, not beside the template.
            assertEquals(new File(System.getProperty("java.io.tmpdir")), filled.getParentFile());
            try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(filled))) {
                assertEquals("Fig", wb.getSheetAt(0).getRow(0).getCell(3).getStringCellValue());
                // "N/A" cannot be a number, so the cell is read through toString rather than as
                // numeric.
                assertEquals("N/A", wb.getSheetAt(0).getRow(0).getCell(2).toString());
            }
            // The template must still hold "LINE", proving the fill worked on a copy.
            try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(template))) {
                assertEquals("LINE", wb.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
            }
            // The copy lies outside the temporary folder, so it is deleted here.
            filled.delete();
        }
    }
}
