package com.bririren.framework;

import com.bririren.persistence.LocalPersistence;
import com.solrolin.epbfrw.EpbSharedObjects;

/**
 * Points the program at a fresh in-memory database built from schema.sql and data.sql, and logs
 * the administrator in at org 01, location 01.
 */
public final class TestDatabase {

    public static void use(String name) {
        LocalPersistence.shutdown();
        System.setProperty(LocalPersistence.URL_PROPERTY, "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1" + LocalPersistence.URL_OPTIONS);
        System.setProperty(ApplicationPool.PROPERTY_APPLICATION_BUILDER_CLASS_NAME, "com.solrolin.epbtls.framework.DefaultApplicationBuilder");
        LocalPersistence.initialize();
        EpbSharedObjects.setUserId("ADMIN");
        EpbSharedObjects.setOrgId("01");
        EpbSharedObjects.setLocId("01");
    }

    private TestDatabase() {
    }
}
