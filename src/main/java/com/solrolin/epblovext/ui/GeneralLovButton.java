package com.solrolin.epblovext.ui;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.LOVViewBuilder;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.lov.LOVBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * A button that opens the pick list named by its LOV id and writes the key of the picked row into
 * the text field at position 1. The list holds the rows of the specified org; a list with a para
 * column holds only the rows whose para column equals the specified para id.
 */
public class GeneralLovButton extends JButton {

    /**
     * The lists by LOV id: table, key column then shown columns, org column, para column.
     */
    private static final Map<String, String[][]> LOVS = new HashMap<String, String[][]>();

    static {
        LOVS.put("SBOOKMAS", new String[][]{{"SBOOKMAS"}, {"BOOK_ID", "NAME"}, {"ORG_ID"}, {null}});
        LOVS.put("LOCFORORG", new String[][]{{"EP_LOC"}, {"LOC_ID", "NAME"}, {"ORG_ID"}, {null}});
        LOVS.put("POSRETURNMAS", new String[][]{{"POS_RETURN_MAS"}, {"RETURN_ID", "NAME"}, {null}, {null}});
        LOVS.put("TAXPARA", new String[][]{{"EP_TAX"}, {"TAX_ID", "NAME", "TAX_TYPE"}, {"ORG_ID"}, {"TAX_TYPE"}});
    }

    private String charset;
    private String specifiedOrgId;
    private String specifiedLocId;
    private String specifiedLovId;
    private Object specifiedParaId;
    private JTextField textFieldForValueAtPosition1;

    public GeneralLovButton() {
        setToolTipText("Choose from a list");
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showLov();
            }
        });
    }

    /**
     * The list of the LOV id, or null when the id is unknown.
     */
    public LOVBean getLovBean() {
        final String[][] lov = LOVS.get(specifiedLovId);
        if (lov == null) {
            return null;
        }
        return new LOVBean(lov[0][0], lov[1], lov[2][0], null) {
            @Override
            public List<Map<String, Object>> query(ValueContext[] valueContexts, String filter) {
                List<Map<String, Object>> rows = super.query(valueContexts, filter);
                if (lov[3][0] == null || specifiedParaId == null) {
                    return rows;
                }
                List<Map<String, Object>> paraRows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> row : rows) {
                    Object paraValue = row.get(lov[3][0]);
                    if (paraValue != null && paraValue.toString().equals(specifiedParaId.toString())) {
                        paraRows.add(row);
                    }
                }
                return paraRows;
            }
        };
    }

    /**
     * The value contexts of the list: the specified org and location.
     */
    public ValueContext[] getValueContexts() {
        return new ValueContext[]{new ApplicationHome(specifiedLovId, charset, specifiedLocId, specifiedOrgId, null)};
    }

    private void showLov() {
        LOVBean lovBean = getLovBean();
        if (lovBean == null) {
            return;
        }
        Object[] keys = LOVViewBuilder.showLOVDialog(specifiedLovId, lovBean, getValueContexts(), false, null,
                textFieldForValueAtPosition1 == null ? null : new Object[]{textFieldForValueAtPosition1.getText()}, false, this);
        if (keys != null && keys.length != 0 && textFieldForValueAtPosition1 != null) {
            textFieldForValueAtPosition1.setText(keys[0] == null ? "" : keys[0].toString());
        }
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setSpecifiedOrgId(String specifiedOrgId) {
        this.specifiedOrgId = specifiedOrgId;
    }

    public void setSpecifiedLocId(String specifiedLocId) {
        this.specifiedLocId = specifiedLocId;
    }

    public void setSpecifiedLovId(String specifiedLovId) {
        this.specifiedLovId = specifiedLovId;
    }

    public Object getSpecifiedParaId() {
        return specifiedParaId;
    }

    public void setSpecifiedParaId(Object specifiedParaId) {
        Object old = this.specifiedParaId;
        this.specifiedParaId = specifiedParaId;
        firePropertyChange("specifiedParaId", old, specifiedParaId);
    }

    public void setTextFieldForValueAtPosition1(JTextField textFieldForValueAtPosition1) {
        this.textFieldForValueAtPosition1 = textFieldForValueAtPosition1;
    }
}
