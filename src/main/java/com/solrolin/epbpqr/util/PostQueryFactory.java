/*
 * Builds one-way converters that turn an id typed in a field into the name stored for it, by
 * running the SQL of a SupportedPostQuery. createPostQueryConverter wraps lookUp, which binds the
 * id and, for an org-bound query, the session's org id, then reads the first column of the first
 * row. The converters only work forward.
 */
package com.solrolin.epbpqr.util;

import com.bririren.persistence.LocalPersistence;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.beansbinding.Converter;

/**
 * Converters that show the name of an id typed in a field, for read-only name fields.
 */
public final class PostQueryFactory {

    private static final Log LOG = LogFactory.getLog(PostQueryFactory.class);

    /**
     * The names the converters look up.
     */
    public enum SupportedPostQuery {

        /** The name of a user id, from EP_USER. */
        EpUser_Name("SELECT NAME FROM EP_USER WHERE USER_ID = ?", false),
        /** The name of a booking id of the session's org, from SBOOKMAS. */
        Sbookmas_Name("SELECT NAME FROM SBOOKMAS WHERE BOOK_ID = ? AND ORG_ID = ?", true);

        private final String sql;
        /**
         * When true, the SQL has a second parameter that lookUp fills with the session's org id.
         */
        private final boolean orgBound;

        SupportedPostQuery(String sql, boolean orgBound) {
            this.sql = sql;
            this.orgBound = orgBound;
        }
    }

    public static Converter<String, String> createPostQueryConverter(final SupportedPostQuery supportedPostQuery) {
        return new Converter<String, String>() {
            @Override
            public String convertForward(String id) {
                return lookUp(supportedPostQuery, id);
            }

            @Override
            public String convertReverse(String name) {
                // A bound field built on this converter must not write back to its source, or this
                // throws.
                throw new UnsupportedOperationException("a name does not give back its id");
            }
        };
    }

    static String lookUp(SupportedPostQuery supportedPostQuery, String id) {
        // Empty input gives null without touching the database.
        if (id == null || id.length() == 0) {
            return null;
        }
        // The shared connection is not closed here; only the statement and result set are.
        Connection connection = LocalPersistence.getSharedConnection();
        try (PreparedStatement statement = connection.prepareStatement(supportedPostQuery.sql)) {
            statement.setString(1, id);
            if (supportedPostQuery.orgBound) {
                statement.setString(2, EpbSharedObjects.getOrgId());
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                // Only the first row counts; an unknown id gives null.
                return resultSet.next() ? resultSet.getString(1) : null;
            }
        } catch (Exception ex) {
            // Any failure is logged and gives null, so the name field shows empty instead of
            // raising an error.
            LOG.error("error looking up " + supportedPostQuery + " of " + id, ex);
            return null;
        }
    }

    private PostQueryFactory() {
    }
}
