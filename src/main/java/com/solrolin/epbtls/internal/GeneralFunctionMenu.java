package com.solrolin.epbtls.internal;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * The general functions of a document form: the account and stock vouchers the document made.
 */
public class GeneralFunctionMenu extends JMenu {

    public JMenuItem viewAccountVoucherMenuItem = new JMenuItem("View Account Voucher");
    public JSeparator separator2 = new JSeparator();
    public JMenuItem viewStockVoucherMenuItem = new JMenuItem("View Stock Voucher");

    public GeneralFunctionMenu() {
        super("General Function");
        add(viewAccountVoucherMenuItem);
        add(separator2);
        add(viewStockVoucherMenuItem);
    }
}
