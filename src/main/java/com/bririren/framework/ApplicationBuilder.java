package com.bririren.framework;

/**
 * Builds the application of an app code; the pool uses the class named by the system property
 * applicationBuilderClassName.
 */
public interface ApplicationBuilder {

    /**
     * @return the new application, or null when the program holds none for the code
     */
    Application buildApplication(String appCode, ApplicationHome clientApplicationHome) throws Exception;
}
