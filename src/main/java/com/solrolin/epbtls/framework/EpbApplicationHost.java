package com.solrolin.epbtls.framework;

import com.bririren.framework.Application;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.ValueContext;
import com.bririren.framework.View;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbfrw.EpbApplication;

import java.awt.BorderLayout;
import java.awt.Container;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows a form application in the shell like any other application: its internal frame fills a
 * desktop inside the application's view. When the frame closes itself, the application is closed
 * in the pool; closing the application asks the frame to close.
 */
public class EpbApplicationHost implements Application, ValueContext {

    private static final Log LOG = LogFactory.getLog(EpbApplicationHost.class);
    private final ApplicationHome applicationHome;
    private final EpbApplication epbApplication;
    private final View view = new View();
    private final JInternalFrame internalFrame;

    /**
     * Builds the form application of the class with the home of the client, hands it an empty
     * parameter map (a document form starts its work there) and shows it.
     */
    public static EpbApplicationHost build(Class<?> applicationClass, ApplicationHome clientApplicationHome) throws Exception {
        EpbApplication epbApplication;
        if (clientApplicationHome == null) {
            epbApplication = (EpbApplication) applicationClass.newInstance();
        } else {
            epbApplication = (EpbApplication) applicationClass.getConstructor(ApplicationHomeVariable.class)
                    .newInstance(new ApplicationHomeVariable(clientApplicationHome));
        }
        epbApplication.setParameters(new HashMap<String, Object>());
        return new EpbApplicationHost(epbApplication, clientApplicationHome);
    }

    public EpbApplicationHost(EpbApplication epbApplication, ApplicationHome clientApplicationHome) {
        this.epbApplication = epbApplication;
        this.applicationHome = clientApplicationHome == null
                ? new ApplicationHome(epbApplication.getAppCode(), null, null, null, null)
                : new ApplicationHome(epbApplication.getAppCode(), clientApplicationHome.getCharset(), clientApplicationHome.getLocId(),
                        clientApplicationHome.getOrgId(), clientApplicationHome.getUserId());
        view.setLayout(new BorderLayout());
        Container applicationView = epbApplication.getApplicationView();
        if (applicationView instanceof JInternalFrame) {
            internalFrame = (JInternalFrame) applicationView;
            JDesktopPane desktopPane = new JDesktopPane();
            desktopPane.add(internalFrame);
            view.add(desktopPane, BorderLayout.CENTER);
            internalFrame.setVisible(true);
            try {
                internalFrame.setMaximum(true);
                internalFrame.setSelected(true);
            } catch (PropertyVetoException ex) {
                LOG.debug("frame kept its size", ex);
            }
            internalFrame.addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    ApplicationPool.getInstance().closeApplication(EpbApplicationHost.this, 0);
                }
            });
        } else {
            internalFrame = null;
            view.add(applicationView, BorderLayout.CENTER);
        }
    }

    public EpbApplication getEpbApplication() {
        return epbApplication;
    }

    @Override
    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    @Override
    public View getApplicationView() {
        return view;
    }

    /**
     * Asks the frame to close; it may refuse, e.g. when the user keeps unsaved changes.
     *
     * @return 0 when the frame is closed, 1 when it is still open
     */
    @Override
    public int close(int closeCondition) {
        if (internalFrame == null || internalFrame.isClosed()) {
            return 0;
        }
        internalFrame.doDefaultCloseAction();
        return internalFrame.isClosed() ? 0 : 1;
    }

    @Override
    public String getConextName() {
        return getClass().getName();
    }

    @Override
    public Object getContextValue(String valueId) {
        return null;
    }

    /**
     * A request to open a document hands the form its REC_KEY and EDITABLE parameters.
     *
     * @return the request when taken, else null
     */
    @Override
    public ValueContext action(ValueContext valueContext) {
        if (!(valueContext instanceof OpenDocumentActionValueContext)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("REC_KEY", valueContext.getContextValue(OpenDocumentActionValueContext.VALUE_ID_REC_KEY));
        parameters.put("EDITABLE", valueContext.getContextValue(OpenDocumentActionValueContext.VALUE_ID_EDITABLE));
        epbApplication.setParameters(parameters);
        return valueContext;
    }
}
