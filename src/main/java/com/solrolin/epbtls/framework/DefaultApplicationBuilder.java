/*
 * Finds an application class for an app code by package convention and turns it into an
 * Application. A form application is wrapped by EpbApplicationHost, another Application class is
 * built through its no-argument constructor, and anything else gives null.
 */
package com.solrolin.epbtls.framework;

import com.bririren.framework.Application;
import com.bririren.framework.ApplicationBuilder;
import com.bririren.framework.ApplicationHome;
import com.solrolin.epbfrw.EpbApplication;

import java.util.Locale;

/**
 * Builds the application of an app code from class com.solrolin.app.(code).(CODE), or
 * com.solrolin.app.(code).ui.(CODE). A form application (EpbApplication) is shown through an
 * EpbApplicationHost.
 */
public class DefaultApplicationBuilder implements ApplicationBuilder {

    private static final String APP_PACKAGE = "com.solrolin.app.";

    @Override
    public Application buildApplication(String appCode, ApplicationHome clientApplicationHome) throws Exception {
        Class<?> applicationClass = findApplicationClass(appCode);
        // The EpbApplication test comes first, so such a class is hosted and never built directly.
        if (applicationClass != null && EpbApplication.class.isAssignableFrom(applicationClass)) {
            return EpbApplicationHost.build(applicationClass, clientApplicationHome);
        }
        if (applicationClass == null || !Application.class.isAssignableFrom(applicationClass)) {
            return null;
        }
        // newInstance needs an accessible no-argument constructor; its failures reach the caller
        // through throws Exception.
        return (Application) applicationClass.newInstance();
    }

    static Class<?> findApplicationClass(String appCode) {
        // Locale.ROOT keeps case mapping free of the default locale; for "Ab" the classes tried
        // are com.solrolin.app.ab.AB, then com.solrolin.app.ab.ui.AB.
        String code = appCode.toUpperCase(Locale.ROOT);
        String folder = appCode.toLowerCase(Locale.ROOT);
        for (String className : new String[]{APP_PACKAGE + folder + "." + code, APP_PACKAGE + folder + ".ui." + code}) {
            try {
                // The first class found wins; only ClassNotFoundException moves on, so other
                // loading errors propagate.
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                // try the next place
            }
        }
        return null;
    }
}
