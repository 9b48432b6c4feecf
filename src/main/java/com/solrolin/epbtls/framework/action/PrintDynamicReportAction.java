/*
 * Builds a JasperReports design in code from the block's template class, compiles it, and fills it
 * with the block's current rows. The filled report opens in a JRViewer frame. createJasperPrint
 * picks the columns and turns each row into a map of strings. createDesign lays out the title,
 * header and detail bands for those columns. Every report field is String-typed, so values are
 * formatted before filling. actionPerformed shows the result and turns any failure into a logged
 * error dialog.
 */
package com.solrolin.epbtls.framework.action;

import com.bririren.framework.Application;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.ErrorView;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.utl.BusinessUtility;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.swing.JRViewer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prints the rows a block shows as a report laid out on the fly: the application's title, a
 * column for each field the block shows (as many as fit a landscape page) and a line per row,
 * shown in a report viewer.
 */
public class PrintDynamicReportAction extends AbstractAction {

    private static final Log LOG = LogFactory.getLog(PrintDynamicReportAction.class);
    /**
     * PAGE_WIDTH and PAGE_HEIGHT are A4 in points, used landscape: 842 wide by 595 high.
     */
    private static final int PAGE_WIDTH = 842;
    private static final int PAGE_HEIGHT = 595;
    private static final int MARGIN = 20;
    /**
     * The usable width is 842 - 2*20 = 802, so integer division allows at most 802 / 78 = 10
     * columns.
     */
    private static final int COLUMN_WIDTH = 78;
    private static final int LINE_HEIGHT = 14;
    private final View view;
    private final Application application;
    private final Block block;

    public PrintDynamicReportAction(View view, Application application, Block block) {
        super("Print");
        this.view = view;
        this.application = application;
        this.block = block;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Throwable is caught so that compile, fill and runtime errors all end in a dialog rather
        // than escaping into the event handler.
        try {
            JasperPrint jasperPrint = createJasperPrint();
            // The frame title is the print's name, which comes from the design name set to the
            // report title.
            JFrame frame = new JFrame(jasperPrint.getName());
            frame.setName("dynamicReport");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(new JRViewer(jasperPrint));
            frame.setSize(900, 640);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        } catch (Throwable throwable) {
            LOG.error("error printing", throwable);
            ErrorView.showErrorDialog((String) getValue(NAME), "The report could not be made", throwable);
        }
    }

    /**
     * The filled report of the rows the block shows now.
     */
    public JasperPrint createJasperPrint() throws JRException {
        CompoundView compoundView = (CompoundView) view;
        // the fields in the order the bean declares them, as the block's table shows them
        List<String> fieldNames = new ArrayList<>();
        for (Field field : block.getTemplateClass().getDeclaredFields()) {
            // The column cap is checked first, so once 10 names are collected every later field is
            // skipped. A field is also skipped when it has no bean property or is hidden in the
            // block.
            if (fieldNames.size() < (PAGE_WIDTH - 2 * MARGIN) / COLUMN_WIDTH && EntityMapper.getProperty(block.getTemplateClass(), field.getName()) != null
                    && compoundView.isFieldVisible(block, field.getName())) {
                fieldNames.add(field.getName());
            }
        }
        ApplicationHome applicationHome = application.getApplicationHome();
        // Without an application home, the template class's simple name serves as the title.
        String title = applicationHome == null ? block.getTemplateClass().getSimpleName() : BusinessUtility.getAppTitle(applicationHome);
        // The report is compiled again on every print, because its columns depend on the block's
        // current visibility.
        JasperReport jasperReport = JasperCompileManager.compileReport(createDesign(title, fieldNames));
        List<Map<String, ?>> records = new ArrayList<>();
        // A new formatter is made per call. Dates, including java.sql subclasses of Date, print as
        // day only, such as 2024-03-05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (Object row : compoundView.getRows(block)) {
            Map<String, Object> record = new HashMap<>();
            for (String fieldName : fieldNames) {
                Object value = EntityMapper.getValue(row, fieldName);
                // Null becomes an empty string, a Date is formatted, and anything else uses
                // toString, so every value matches the String value class of the report fields.
                record.put(fieldName, value == null ? "" : value instanceof Date ? dateFormat.format((Date) value) : value.toString());
            }
            records.add(record);
        }
        // No report parameters are passed. The map keys equal the field names that the $F
        // expressions read.
        return JasperFillManager.fillReport(jasperReport, new HashMap<String, Object>(), new JRMapCollectionDataSource(records));
    }

    private static JasperDesign createDesign(String title, List<String> fieldNames) throws JRException {
        JasperDesign design = new JasperDesign();
        design.setName(title);
        design.setOrientation(OrientationEnum.LANDSCAPE);
        design.setPageWidth(PAGE_WIDTH);
        design.setPageHeight(PAGE_HEIGHT);
        // The single column spans the whole usable width, 802 points.
        design.setColumnWidth(PAGE_WIDTH - 2 * MARGIN);
        design.setLeftMargin(MARGIN);
        design.setRightMargin(MARGIN);
        design.setTopMargin(MARGIN);
        design.setBottomMargin(MARGIN);
        JRDesignBand titleBand = new JRDesignBand();
        // The title band is 24 high around a 20-high text, leaving 4 points below the title.
        titleBand.setHeight(24);
        JRDesignStaticText titleText = new JRDesignStaticText();
        titleText.setText(title);
        titleText.setFontSize(14f);
        titleText.setBold(true);
        titleText.setWidth(PAGE_WIDTH - 2 * MARGIN);
        titleText.setHeight(20);
        titleBand.addElement(titleText);
        design.setTitle(titleBand);
        JRDesignBand headerBand = new JRDesignBand();
        // The header band is 2 points taller than a line, so a header sits just above the first
        // detail line.
        headerBand.setHeight(LINE_HEIGHT + 2);
        JRDesignBand detailBand = new JRDesignBand();
        detailBand.setHeight(LINE_HEIGHT);
        for (int i = 0; i < fieldNames.size(); i++) {
            String fieldName = fieldNames.get(i);
            JRDesignField field = new JRDesignField();
            field.setName(fieldName);
            field.setValueClass(String.class);
            design.addField(field);
            JRDesignStaticText header = new JRDesignStaticText();
            header.setText(fieldName);
            header.setBold(true);
            header.setFontSize(8f);
            header.setBackcolor(Color.LIGHT_GRAY);
            // Column i starts at i*78, and each cell is 76 wide to leave a 2-point gap: the third
            // column (i=2) starts at 156 and ends at 232.
            header.setX(i * COLUMN_WIDTH);
            header.setWidth(COLUMN_WIDTH - 2);
            header.setHeight(LINE_HEIGHT);
            headerBand.addElement(header);
            JRDesignTextField textField = new JRDesignTextField();
            // The expression names the field exactly as registered above, so each cell reads that
            // column from the map of the current record.
            textField.setExpression(new JRDesignExpression("$F{" + fieldName + "}"));
            textField.setFontSize(8f);
            textField.setX(i * COLUMN_WIDTH);
            textField.setWidth(COLUMN_WIDTH - 2);
            textField.setHeight(LINE_HEIGHT);
            detailBand.addElement(textField);
        }
        // The detail band is added to the design's detail section in the line after this one,
        // which needs the cast to JRDesignSection.
        design.setColumnHeader(headerBand);
        ((JRDesignSection) design.getDetailSection()).addBand(detailBand);
        return design;
    }
}
