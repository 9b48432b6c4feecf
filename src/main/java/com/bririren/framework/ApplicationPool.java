/*
 * Keeps the one set of open applications and tells registered listeners when an application is
 * opened, activated or closed. openApplication and openApplicationInBackgroud both go through
 * build. build creates a builder from the class named by a system property on every call, builds
 * the application, adds it to the pool and then hands it the caller's value context. Failures are
 * logged, and for foreground opens they are also shown in a dialog. closeApplication drops an
 * application only when it agreed to close. cleanup closes all applications and discards the
 * instance. Listener lists are copied before each round of notification.
 */
package com.bririren.framework;

import com.solrolin.epbtls.framework.OpenDocumentActionValueContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The open applications. Applications are built by the builder named by the system property
 * applicationBuilderClassName; listeners hear of opening, activating and closing.
 */
public final class ApplicationPool {

    public static final String PROPERTY_APPLICATION_BUILDER_CLASS_NAME = "applicationBuilderClassName";
    private static final Log LOG = LogFactory.getLog(ApplicationPool.class);
    /**
     * Created lazily by getInstance and set back to null by cleanup; both methods synchronize on
     * the class.
     */
    private static ApplicationPool instance;
    private final List<Application> applications = new ArrayList<>();
    private final List<ApplicationPoolListener> listeners = new ArrayList<>();

    public static synchronized ApplicationPool getInstance() {
        if (instance == null) {
            instance = new ApplicationPool();
        }
        return instance;
    }

    /**
     * Closes every open application and forgets the listeners.
     */
    public static synchronized void cleanup() {
        if (instance == null) {
            return;
        }
        // Iterates over a copy, so an application whose close reaches back into the pool does not
        // disturb the loop. Each application is asked with condition 0, and a failure in one does
        // not stop the others.
        for (Application application : new ArrayList<>(instance.applications)) {
            try {
                application.close(0);
            } catch (Throwable throwable) {
                LOG.error("error closing " + application, throwable);
            }
        }
        instance.applications.clear();
        instance.listeners.clear();
        // After this, getInstance builds a fresh, empty pool; a reference still held to the old
        // pool sees cleared lists.
        instance = null;
    }

    public void addApplicationPoolListener(ApplicationPoolListener listener) {
        listeners.add(listener);
    }

    public void removeApplicationPoolListener(ApplicationPoolListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens an application and shows it; a value context is handed to an application that is
     * itself a value context. An application of a master or enquiry view that does not answer a
     * request to open a document shows that document.
     *
     * @return the application, or null when it could not be built
     */
    public Application openApplication(String appCode, ApplicationHome clientApplicationHome, ValueContext valueContext) {
        Application application = build(appCode, clientApplicationHome, valueContext, true);
        if (application != null) {
            // Only a built application is announced. The copy lets a listener add or remove
            // listeners while it is being told.
            for (ApplicationPoolListener listener : new ArrayList<>(listeners)) {
                listener.applicationOpened(application);
            }
        }
        return application;
    }

    /**
     * Opens an application without showing it.
     */
    public Application openApplicationInBackgroud(String appCode, ApplicationHome clientApplicationHome, ValueContext valueContext) {
        // Failures are logged but never shown, and no listener hears of the opening.
        return build(appCode, clientApplicationHome, valueContext, false);
    }

    private Application build(String appCode, ApplicationHome clientApplicationHome, ValueContext valueContext, boolean reportFailure) {
        String message;
        Throwable failure = null;
        try {
            String builderClassName = System.getProperty(PROPERTY_APPLICATION_BUILDER_CLASS_NAME);
            // The builder is created anew for every open. If the property is unset,
            // Class.forName(null) throws, and the open is reported as "could not be opened".
            ApplicationBuilder builder = (ApplicationBuilder) Class.forName(builderClassName).newInstance();
            Application application = builder.buildApplication(appCode, clientApplicationHome);
            if (application != null) {
                // The application joins the pool before it handles the value context, so it is
                // already open while acting. If handling throws, it is removed and closed again
                // below.
                applications.add(application);
                try {
                    // Only an application that is itself a ValueContext receives the context.
                    // Example: a master view answers null to an OpenDocumentActionValueContext, or
                    // is not a ValueContext at all; its CompoundView then shows the row whose
                    // recKey the context carries.
                    ValueContext answer = valueContext != null && application instanceof ValueContext
                            ? ((ValueContext) application).action(valueContext) : null;
                    if (answer == null && valueContext instanceof OpenDocumentActionValueContext && application.getApplicationView() instanceof CompoundView) {
                        ((CompoundView) application.getApplicationView()).showRow(
                                valueContext.getContextValue(OpenDocumentActionValueContext.VALUE_ID_REC_KEY));
                    }
                } catch (Throwable throwable) {
                    applications.remove(application);
                    try {
                        application.close(0);
                    } catch (Throwable closeFailure) {
                        LOG.error("error closing " + application, closeFailure);
                    }
                    // Rethrown to the outer catch, so the failure is logged and reported like a
                    // build failure, and null is returned.
                    throw throwable;
                }
                return application;
            }
            // Reached only when the builder returned null. Because failure stays null, this is
            // reported as information rather than as an error.
            message = "Application " + appCode + " is not in this program";
        } catch (Throwable throwable) {
            LOG.error("error opening " + appCode, throwable);
            failure = throwable;
            message = "Application " + appCode + " could not be opened";
        }
        // Background opens never show a dialog; either way the caller gets null.
        if (reportFailure) {
            if (failure == null) {
                MessageView.showMessageDialog(appCode, message, JOptionPane.INFORMATION_MESSAGE);
            } else {
                ErrorView.showErrorDialog(appCode, message, failure);
            }
        }
        return null;
    }

    public void activateApplication(Application application) {
        // An application that is not in the pool, such as one already closed, is ignored without a
        // word.
        if (!applications.contains(application)) {
            return;
        }
        for (ApplicationPoolListener listener : new ArrayList<>(listeners)) {
            listener.applicationActivated(application);
        }
    }

    /**
     * Activates the open application of the code and hands it the notification.
     *
     * @return the application, or null when none of that code is open
     */
    public Application activateApplication(String appCode, Notification notification) {
        // The first match in opening order wins. It receives the notification before listeners
        // hear of its activation.
        for (Application application : applications) {
            if (appCode.equals(application.getApplicationHome().getAppCode())) {
                if (application instanceof NotificationCenterListener) {
                    ((NotificationCenterListener) application).notificationPushed(notification);
                }
                activateApplication(application);
                return application;
            }
        }
        return null;
    }

    /**
     * Closes an application unless it refuses.
     *
     * @return the application's answer: 0 when closed
     */
    public int closeApplication(Application application, int closeCondition) {
        int result = application.close(closeCondition);
        // The application is removed only after close answered 0. Listeners are told only if it
        // was actually in the pool, so a second close of the same application notifies no one.
        if (result == 0 && applications.remove(application)) {
            for (ApplicationPoolListener listener : new ArrayList<>(listeners)) {
                listener.applicationClosed(application);
            }
        }
        return result;
    }

    public boolean containsApplication(String appCode) {
        for (Application application : applications) {
            // Applications without a home are skipped rather than compared.
            if (application.getApplicationHome() != null && appCode.equals(application.getApplicationHome().getAppCode())) {
                return true;
            }
        }
        return false;
    }

    public List<Application> getApplications() {
        // A copy, so callers may iterate while applications open and close.
        return new ArrayList<>(applications);
    }

    /**
     * Private: the only instance comes from getInstance.
     */
    private ApplicationPool() {
    }
}
