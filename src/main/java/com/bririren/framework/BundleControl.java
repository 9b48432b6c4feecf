package com.bririren.framework;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Finds bundles as properties files on the class path, without falling back to the default
 * locale.
 */
public final class BundleControl {

    private static final ResourceBundle.Control CONTROL = new ResourceBundle.Control() {
        @Override
        public List<String> getFormats(String baseName) {
            return ResourceBundle.Control.FORMAT_PROPERTIES;
        }

        @Override
        public Locale getFallbackLocale(String baseName, Locale locale) {
            return null;
        }
    };

    /**
     * The control for the bundles of the shell and the libraries.
     */
    public static ResourceBundle.Control getLibBundleControl() {
        return CONTROL;
    }

    /**
     * The control for the bundles of the applications.
     */
    public static ResourceBundle.Control getAppBundleControl() {
        return CONTROL;
    }

    private BundleControl() {
    }
}
