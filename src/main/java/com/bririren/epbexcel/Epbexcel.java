/*
 * Fills the first sheet of an Excel workbook with rows read from JDBC row sets or a result set,
 * then writes the workbook back to disk through Apache POI. A template whose name does not end in
 * xls or xlsx is first opened in a hidden Excel instance through JACOB COM calls and saved as an
 * .xlsx or .xlsm copy in the system temp directory, and that copy is filled. Otherwise the given
 * file itself is loaded, filled and overwritten. Template rows with text in column 1 act as
 * markers whose per-column styles and cell types are reapplied to every data row whose TEMP1 value
 * equals that marker.
 */
package com.bririren.epbexcel;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Stateless holder of two static overloads that differ only in where the data rows come from.
 */
public class Epbexcel {

    /**
     * System property whose value is the directory that receives workbooks converted from
     * templates.
     */
    private final static String TMPDIR_PROPERTY = "java.io.tmpdir";
    
    /**
     * Data rows from every row set in the list are written one after another from sheet row 0
     * downward, so later sets continue below earlier ones and the first rows of the sheet are
     * overwritten. Returns the written file, or null if any exception was raised.
     */
    public static File printExcelFile(File _excelTemplateFile, Character _macroFlg, List<RowSet> _rowSets) {
        
        // The COM apartment must be initialised on this thread before Excel is created; the
        // finally block releases it on every path.
        com.jacob.com.ComThread.InitSTA();
        FileInputStream in = null;
        try {
            String excelTemplateCode = _excelTemplateFile.getName();
            String excelTemplatePath = _excelTemplateFile.getPath();
            File excelFile;
            String templatePath;
            // The name is lower-cased first, so "REPORT.XLSX" also takes the direct path and no
            // Excel conversion happens.
            if (_excelTemplateFile.getName().toLowerCase().endsWith("xls")
                    || _excelTemplateFile.getName().toLowerCase().endsWith("xlsx")) {
                excelFile = _excelTemplateFile;
                templatePath = excelFile.getPath();
            } else {
                // Convert the template into a workbook in the temp directory through Excel
                File tmpdir = new File(System.getProperty(TMPDIR_PROPERTY));
                // Example: template "invoice.xlt" with flag 'Y' becomes "invoice" + current
                // milliseconds + ".xlsm" in the temp dir, so repeated calls never share a file; a
                // null or other flag gives ".xlsx".
                excelFile = new File(tmpdir, excelTemplateCode.replace(".xlt", "") + System.currentTimeMillis() + (Character.valueOf('Y').equals(_macroFlg) ? ".xlsm" : ".xlsx"));
                templatePath = excelFile.getPath();

                // Excel runs hidden, opens the template, saves the copy and quits, so only the
                // saved file is used afterwards.
                ActiveXComponent excel = new ActiveXComponent("Excel.Application");
                excel.setProperty("Visible", new Variant(false));
                Dispatch workbooks = excel.getProperty("Workbooks").toDispatch();
                Dispatch workbook = Dispatch.call(workbooks, "Open", excelTemplatePath).toDispatch();
                if (Character.valueOf('Y').equals(_macroFlg)) {
                    // 52: macro-enabled workbook format
                    Dispatch.call(workbook, "SaveAs", templatePath, new Variant(52));
                } else {
                    Dispatch.call(workbook, "SaveAs", templatePath);
                }
                // Passing false closes without saving again; the copy was already written by
                // SaveAs.
                Dispatch.call(workbook, "Close", false);
                excel.invoke("Quit");

                com.jacob.com.ComThread.Release();
            }

            in = new FileInputStream(templatePath);
            // XSSF reads only OOXML packages; the whole workbook is loaded into memory and only
            // the first sheet is filled.
            XSSFWorkbook wb = new XSSFWorkbook(in);
            XSSFSheet sheet = wb.getSheetAt(0);

            // With a null or empty list no cells change, but the workbook is still rewritten
            // below.
            if (_rowSets != null && !_rowSets.isEmpty()) {
                // Columns 0 to 200 inclusive are processed, 201 in all; vLIST holds the 200 text
                // values TEMP1 to TEMP200 at indexes 0 to 199.
                int max_index = 200;
                String[] vLIST = new String[max_index];
                int it = 0;   

                Map<String, CellStyle> styles1 = new HashMap<>();
                Map<String, Integer> cellTypes1 = new HashMap<>();
                
                // Remember the template's styles and cell types, keyed by the marker in column 1 and the column index
                for (int r1 = 0; r1 <= 500; r1++) {
                    // Rows 0 to 500 and columns 0 to 200 are scanned; a marker appearing on
                    // several rows keeps the formatting of the last one.
                    for (int c1 = 0; c1 <= max_index; c1++) {
                        if (sheet.getRow(r1) != null && sheet.getRow(r1).getCell(1) != null
                                && sheet.getRow(r1).getCell(1).getStringCellValue() != null
                                && sheet.getRow(r1).getCell(1).getStringCellValue().length() != 0) {
                            if (sheet.getRow(r1) != null && sheet.getRow(r1).getCell(c1) != null) {
                                // Example: marker "H" in column 1 and a cell in column 5 store its
                                // style under key "H:5".
                                styles1.put(sheet.getRow(r1).getCell(1).getStringCellValue() + ":" + c1, sheet.getRow(r1).getCell(c1).getCellStyle());
                                cellTypes1.put(sheet.getRow(r1).getCell(1).getStringCellValue() + ":" + c1, sheet.getRow(r1).getCell(c1).getCellType());
                            }
                        }
                    }
                }
                
                for (RowSet _rowSet : _rowSets) {
                    while (_rowSet.next()) {
                        // TEMP1 names the marker row whose formatting this data row takes.
                        String tempCol1 = _rowSet.getString("TEMP1");

                        for (int _rowsetc = 0; _rowsetc <= max_index; _rowsetc++) {
                            Object _value = "";

                            String columnName = "TEMP" + _rowsetc;
                            if (_rowsetc == 0) {
                                // Column 0 always takes REC_KEY as a BigDecimal; there is no TEMP0
                                // column read.
                                _value = _rowSet.getBigDecimal("REC_KEY");
                            } else {
                                _value = _rowSet.getString(columnName);
                                // Each row's text values are collected here and cleared after each
                                // row set.
                                vLIST[_rowsetc - 1] = (String) _value;
                            }
                            // Missing rows and cells are created so every later access on this row
                            // and column finds a cell, including rows past the template's end.
                            if (sheet.getRow(it) == null) {
                                sheet.createRow(it);
                            }
                            if (sheet.getRow(it).getCell(_rowsetc) == null) {
                                sheet.getRow(it).createCell(_rowsetc);
                            }

                            // Column 1 is always emptied so marker text never shows; null or empty
                            // values skip writing entirely and leave the template's value in the
                            // cell.
                            if (_rowsetc == 1) {
                                sheet.getRow(it).getCell(_rowsetc).setCellValue("");
                            } else if ((_value != null && _value instanceof String && ((String) _value).length() != 0)
                                    || (_value != null && !(_value instanceof String))) {

                                Cell cell = sheet.getRow(it).getCell(_rowsetc);
                                // A cell already numeric gets the value parsed through its string
                                // form, e.g. "12.50" becomes 12.5; if parsing fails, a Number is
                                // written as its double and text is written unchanged.
                                if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                    try {
                                        sheet.getRow(it).getCell(_rowsetc).setCellValue(new BigDecimal(_value + "").doubleValue());
                                    } catch (Throwable e) {
                                        if (_value instanceof Number) {
                                            sheet.getRow(it).getCell(_rowsetc).setCellValue(((Number) _value).doubleValue());
                                        } else {
                                            sheet.getRow(it).getCell(_rowsetc).setCellValue((String) _value);
                                        }
                                    }
                                } else if (cellTypes1.containsKey(tempCol1 + ":" + _rowsetc) && cellTypes1.get(tempCol1 + ":" + _rowsetc) == Cell.CELL_TYPE_NUMERIC) {
                                    // The cell is not numeric now but the marker row's cell at
                                    // this column was, so the same parse and fallback applies.
                                    try {
                                        sheet.getRow(it).getCell(_rowsetc).setCellValue(new BigDecimal(_value + "").doubleValue());
                                    } catch (Throwable e) {
                                        if (_value instanceof Number) {
                                            sheet.getRow(it).getCell(_rowsetc).setCellValue(((Number) _value).doubleValue());
                                        } else {
                                            sheet.getRow(it).getCell(_rowsetc).setCellValue((String) _value);
                                        }
                                    }
                                } else if (_value instanceof Number) {
                                    // Neither the cell nor the marker says numeric: numbers are
                                    // written as doubles and anything else as text.
                                    sheet.getRow(it).getCell(_rowsetc).setCellValue(((Number) _value).doubleValue());
                                } else {
                                    sheet.getRow(it).getCell(_rowsetc).setCellValue((String) _value);
                                }
                            }

                            // Rows whose TEMP1 is null or empty keep whatever style and type their
                            // cells already have.
                            if (tempCol1 != null && tempCol1.length() != 0) {

                                // The template's style object is reused directly, as both cells
                                // belong to the same workbook.
                                if (styles1.containsKey(tempCol1 + ":" + _rowsetc) && sheet.getRow(it) != null && sheet.getRow(it).getCell(_rowsetc) != null) {
                                    sheet.getRow(it).getCell(_rowsetc).setCellStyle(styles1.get(tempCol1 + ":" + _rowsetc));
                                }
                                // The template type is applied after the value is written, so the
                                // cell's final type follows the marker row. Template cells with
                                // type code 3 are skipped and keep the type the written value gave
                                // them, as is text in a numeric column.
                                if (cellTypes1.containsKey(tempCol1 + ":" + _rowsetc) && cellTypes1.get(tempCol1 + ":" + _rowsetc) != null && cellTypes1.get(tempCol1 + ":" + _rowsetc) != Cell.CELL_TYPE_BLANK && sheet.getRow(it) != null && sheet.getRow(it).getCell(_rowsetc) != null
                                        && !(cellTypes1.get(tempCol1 + ":" + _rowsetc) == Cell.CELL_TYPE_NUMERIC && sheet.getRow(it).getCell(_rowsetc).getCellType() == Cell.CELL_TYPE_STRING)) {
                                    sheet.getRow(it).getCell(_rowsetc).setCellType(cellTypes1.get(tempCol1 + ":" + _rowsetc));
                                }
                            }
                        }
                        // The row index keeps growing across all row sets; it is never reset per
                        // set.
                        it++;
                    }
                    // Cleared once per row set, after all its rows are written.
                    Arrays.fill(vLIST, null);
                }
            }
            // The input stream is closed before the same path is reopened for writing; closing it
            // again in finally has no effect.
            in.close();

            // The filled workbook replaces the file it was read from, so in the direct case the
            // caller's template itself is overwritten.
            FileOutputStream out = new FileOutputStream(templatePath);
            wb.write(out);
            out.close();
            
            return excelFile;
        } catch(Exception e) {
           // Any failure, including COM, I/O or database errors, is printed and reported to the
           // caller only as a null result.
           e.printStackTrace();
           return null;
        } finally {
           if (in != null) {
               try {
                   in.close();
               } catch (IOException ignored) {
               }
           }
           // Releases the COM apartment on success and on failure alike.
           com.jacob.com.ComThread.Release();
        }
    }

    /**
     * Same fill as the row-set version, but rows come from one result set. The converted file name
     * carries no timestamp, so repeated calls with one template reuse and overwrite the same temp
     * file.
     */
    public static File printExcelFile(File _excelTemplateFile, Character _macroFlg, ResultSet rst) {
        
        com.jacob.com.ComThread.InitSTA();
        FileInputStream in = null;
        try {
            String excelTemplateCode = _excelTemplateFile.getName();
            String excelTemplatePath = _excelTemplateFile.getPath();
            File excelFile;
            String templatePath;
            if (_excelTemplateFile.getName().toLowerCase().endsWith("xls")
                    || _excelTemplateFile.getName().toLowerCase().endsWith("xlsx")) {
                excelFile = _excelTemplateFile;
                templatePath = excelFile.getPath();
                // Only the direct path prints the template name; the conversion path prints
                // nothing.
                System.out.println("excelTemplateFile.getName():" + _excelTemplateFile.getName());
            } else {
                // Convert the template into a workbook in the temp directory through Excel
                File tmpdir = new File(System.getProperty(TMPDIR_PROPERTY));
                // Example: "invoice.xlt" with flag 'Y' always becomes "invoice.xlsm" in the temp
                // dir.
                excelFile = new File(tmpdir, excelTemplateCode.replace(".xlt", "") + (Character.valueOf('Y').equals(_macroFlg) ? ".xlsm" : ".xlsx"));
                templatePath = excelFile.getPath();

                ActiveXComponent excel = new ActiveXComponent("Excel.Application");
                excel.setProperty("Visible", new Variant(false));
                Dispatch workbooks = excel.getProperty("Workbooks").toDispatch();
                Dispatch workbook = Dispatch.call(workbooks, "Open", excelTemplatePath).toDispatch();
                if (Character.valueOf('Y').equals(_macroFlg)) {
                    // 52: macro-enabled workbook format
                    Dispatch.call(workbook, "SaveAs", templatePath, new Variant(52));
                } else {
                    Dispatch.call(workbook, "SaveAs", templatePath);
                }
                // Closes without saving again, since SaveAs already wrote the copy.
                Dispatch.call(workbook, "Close", false);
                excel.invoke("Quit");

                com.jacob.com.ComThread.Release();
            }

            in = new FileInputStream(templatePath);
            XSSFWorkbook wb = new XSSFWorkbook(in);
            XSSFSheet sheet = wb.getSheetAt(0);

            // A null result set leaves the sheet untouched, though the workbook is still
            // rewritten.
            if (rst != null) {
                int max_index = 200;                
                String[] vLIST = new String[max_index];
                int it = 0;

                final Map<String, CellStyle> styles1 = new HashMap<>();
                final Map<String, Integer> cellTypes1 = new HashMap<>();

                // Remember the template's styles and cell types, keyed by the marker in column 1 and the column index
                for (int r1 = 0; r1 <= 500; r1++) {
                    for (int c1 = 0; c1 <= max_index; c1++) {
                        if (sheet.getRow(r1) != null && sheet.getRow(r1).getCell(1) != null
                                && sheet.getRow(r1).getCell(1).getStringCellValue() != null
                                && sheet.getRow(r1).getCell(1).getStringCellValue().length() != 0) {
                            if (sheet.getRow(r1) != null && sheet.getRow(r1).getCell(c1) != null) {
                                styles1.put(sheet.getRow(r1).getCell(1).getStringCellValue() + ":" + c1, sheet.getRow(r1).getCell(c1).getCellStyle());
                                cellTypes1.put(sheet.getRow(r1).getCell(1).getStringCellValue() + ":" + c1, sheet.getRow(r1).getCell(c1).getCellType());
                            }
                        }
                    }
                }
                
                // Each result set row becomes sheet row it, starting at row 0.
                while (rst.next()) {
                    String tempCol1 = rst.getString("TEMP1");

                    for (int _rowsetc = 0; _rowsetc <= max_index; _rowsetc++) {                        
                        Object _value = "";

                        String columnName = "TEMP" + _rowsetc;
                        if (_rowsetc == 0) {
                            // Column 0 takes REC_KEY; the remaining columns read TEMP1 to TEMP200
                            // as strings.
                            _value = rst.getBigDecimal("REC_KEY");
                        } else {
                            _value = rst.getString(columnName);
                            vLIST[_rowsetc - 1] = (String) _value;
                        }
                        if (sheet.getRow(it) == null) {
                            sheet.createRow(it);
                        }
                        if (sheet.getRow(it).getCell(_rowsetc) == null) {
                            sheet.getRow(it).createCell(_rowsetc);
                        }

                        // Column 1 is blanked to hide the marker text; null or empty values leave
                        // the template cell as it was.
                        if (_rowsetc == 1) {
                            sheet.getRow(it).getCell(_rowsetc).setCellValue("");
                        } else if ((_value != null && _value instanceof String && ((String) _value).length() != 0)
                                || (_value != null && !(_value instanceof String))) {

                            Cell cell = sheet.getRow(it).getCell(_rowsetc);
                            // Numeric target: parse via BigDecimal, falling back to the Number's
                            // double or to raw text when parsing fails.
                            if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                try {
                                    sheet.getRow(it).getCell(_rowsetc).setCellValue(new BigDecimal(_value + "").doubleValue());
                                } catch (Throwable e) {
                                    if (_value instanceof Number) {
                                        sheet.getRow(it).getCell(_rowsetc).setCellValue(((Number) _value).doubleValue());
                                    } else {
                                        sheet.getRow(it).getCell(_rowsetc).setCellValue((String) _value);
                                    }
                                }
                            } else if (cellTypes1.containsKey(tempCol1 + ":" + _rowsetc) && cellTypes1.get(tempCol1 + ":" + _rowsetc) == Cell.CELL_TYPE_NUMERIC) {
                                // The marker row's cell is numeric even though this cell is not,
                                // so the same parse and fallback applies.
                                try {
                                    sheet.getRow(it).getCell(_rowsetc).setCellValue(new BigDecimal(_value + "").doubleValue());
                                } catch (Throwable e) {
                                    if (_value instanceof Number) {
                                        sheet.getRow(it).getCell(_rowsetc).setCellValue(((Number) _value).doubleValue());
                                    } else {
                                        sheet.getRow(it).getCell(_rowsetc).setCellValue((String) _value);
                                    }
                                }
                            } else if (_value instanceof Number) {
                                // No numeric hint from the cell or the marker: numbers go in as
                                // doubles and text as strings.
                                sheet.getRow(it).getCell(_rowsetc).setCellValue(((Number) _value).doubleValue());
                            } else {
                                sheet.getRow(it).getCell(_rowsetc).setCellValue((String) _value);
                            }
                        }

                        // Formatting is reapplied only when the row names a marker.
                        if (tempCol1 != null && tempCol1.length() != 0) {

                            if (styles1.containsKey(tempCol1 + ":" + _rowsetc) && sheet.getRow(it) != null && sheet.getRow(it).getCell(_rowsetc) != null) {
                                sheet.getRow(it).getCell(_rowsetc).setCellStyle(styles1.get(tempCol1 + ":" + _rowsetc));
                            }
                            // Same type reapplication as the row-set version: blank marker cells
                            // are skipped, and text kept in a numeric marker column is not
                            // converted.
                            if (cellTypes1.containsKey(tempCol1 + ":" + _rowsetc) && cellTypes1.get(tempCol1 + ":" + _rowsetc) != null && cellTypes1.get(tempCol1 + ":" + _rowsetc) != Cell.CELL_TYPE_BLANK && sheet.getRow(it) != null && sheet.getRow(it).getCell(_rowsetc) != null
                                    && !(cellTypes1.get(tempCol1 + ":" + _rowsetc) == Cell.CELL_TYPE_NUMERIC && sheet.getRow(it).getCell(_rowsetc).getCellType() == Cell.CELL_TYPE_STRING)) {
                                sheet.getRow(it).getCell(_rowsetc).setCellType(cellTypes1.get(tempCol1 + ":" + _rowsetc));
                            }
                        }
                    }
                    it++;
                    // Unlike the row-set version, vLIST is cleared after every row.
                    Arrays.fill(vLIST, null);
                }
            }
            in.close();

            // Writes back over the file that was read, which is the caller's template in the
            // direct case.
            FileOutputStream out = new FileOutputStream(templatePath);
            wb.write(out);
            out.close();
            
            return excelFile;
        } catch(Exception e) {
           e.printStackTrace();
           // Exceptions are printed and turned into a null return.
           return null;
        } finally {
           if (in != null) {
               try {
                   in.close();
               } catch (IOException ignored) {
               }
           }
           // The COM apartment is released whether the fill succeeded or not.
           com.jacob.com.ComThread.Release();
        }
    }

}
