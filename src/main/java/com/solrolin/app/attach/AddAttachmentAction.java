/*
 * Toolbar action that opens the attachment dialog with no entities and the false flag. Its label
 * comes from the attach bundle and its icon is an add image loaded from the classpath.
 */
package com.solrolin.app.attach;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AddAttachmentAction extends AbstractAction {

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Any failure, including one raised by the dialog, is logged and swallowed, so the click
        // handler never throws.
        try {
            AttachmentView.showAttachmentDialog(applicationHome, null, false);
        } catch (Throwable throwable) {
            LOG.error("error acting", throwable);
        }
    }

    private void postInit() {
        putValue(AbstractAction.NAME, bundle.getString("ACTION_ADD_ATTACHMENT"));
        putValue(AbstractAction.SMALL_ICON, new ImageIcon(getClass().getResource("/com/solrolin/epbtls/internal/resources/add16.png")));
    }
    private final ResourceBundle bundle = ResourceBundle.getBundle("attach", BundleControl.getLibBundleControl());
    private static final Log LOG = LogFactory.getLog(AddAttachmentAction.class);
    private final ApplicationHome applicationHome;
    private final static String PROPERTY_REC_KEY = "recKey";

    /**
     * postInit runs after the home is stored. The bundle it reads is already set, because field
     * initializers run before the rest of the constructor body.
     */
    public AddAttachmentAction(final ApplicationHome applicationHome) {
        super();
        this.applicationHome = applicationHome;
        postInit();
    }
}
