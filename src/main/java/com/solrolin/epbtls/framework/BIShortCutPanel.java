/*
 * Builds a strip of buttons from the EP_BI_SHORTCUT rows of the application's app code, ordered by
 * SORT_NO and then NAME. Each button's tooltip is its URL, and a click opens that URL in the
 * desktop browser. The query runs once, in the constructor, on the shared local connection, so
 * later changes to the table need a new panel.
 */
package com.solrolin.epbtls.framework;

import com.bririren.framework.Application;
import com.bririren.framework.ErrorView;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The business-intelligence shortcuts of an application (EP_BI_SHORTCUT): a button for each, which
 * opens its dashboard or report in the browser. An application without shortcuts shows nothing.
 */
public class BIShortCutPanel extends JPanel {

    private static final Log LOG = LogFactory.getLog(BIShortCutPanel.class);

    public BIShortCutPanel(View view, Application application) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setOpaque(false);
        String appCode = application.getApplicationHome().getAppCode();
        // Only the statement and the result set are closed by the try-with-resources; the shared
        // connection is left open.
        try (PreparedStatement statement = LocalPersistence.getSharedConnection().prepareStatement(
                "SELECT NAME, URL FROM EP_BI_SHORTCUT WHERE APP_CODE = ? ORDER BY SORT_NO, NAME")) {
            statement.setString(1, appCode);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    final String name = resultSet.getString(1);
                    final String url = resultSet.getString(2);
                    JButton button = new JButton(name);
                    button.setToolTipText(url);
                    // The name and URL are captured for each row, so every button opens its own
                    // URL.
                    button.addActionListener(e -> browse(name, url));
                    add(button);
                }
            }
        } catch (Exception ex) {
            LOG.error("error reading BI shortcuts of " + appCode, ex);
        }
        // Visibility is decided after loading, so a query that fails before the first row hides
        // the panel, while one failing later keeps the buttons already added.
        setVisible(getComponentCount() != 0);
    }

    /**
     * A malformed or null URL, or a desktop that can't browse, ends in the catch: it is logged,
     * and an error dialog titled with the shortcut's name is shown.
     */
    private static void browse(String name, String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            LOG.error("error opening " + url, ex);
            ErrorView.showErrorDialog(name, "The shortcut could not be opened", ex);
        }
    }
}
