/*
 * Both indication methods go through getImage, which looks up the row's stock picture once per org
 * and stock id and keeps the answer, found or not, in the images map until cleanup empties it; a
 * row gets the color and a picture hint only when that lookup gives a non-blank value.
 */
package com.solrolin.epbtls.framework;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.IndicationSwitch;
import com.bririren.framework.TransformSupport;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Marks the rows whose stock item has a picture in the stock master (STKMAS.STK_IMG, a URL or a
 * file path); the hint shows the picture.
 */
public class StockImageIndicationSwitch implements IndicationSwitch {

    private static final Log LOG = LogFactory.getLog(StockImageIndicationSwitch.class);
    private static final Color IMAGE_COLOR = new Color(0x9C, 0xD6, 0x9C);
    /**
     * Keyed by org and stock id; a null value records that there is no picture, so the query runs
     * once per key.
     */
    private final Map<String, String> images = new HashMap<>();

    @Override
    public Color getIndicationColor(Object rowObject, ValueContext[] valueContexts, TransformSupport[] transformSupports) {
        return getImage(rowObject, valueContexts) == null ? null : IMAGE_COLOR;
    }

    @Override
    public String getIndicationHint(Object rowObject, ValueContext[] valueContexts, TransformSupport[] transformSupports) {
        String image = getImage(rowObject, valueContexts);
        if (image == null) {
            return null;
        }
        String url = image.indexOf(":/") > 1 ? image : new java.io.File(image).toURI().toString();
        return "<html><img src='" + url + "' width='160'><br>" + EntityMapper.getValue(rowObject, "stkId") + "</html>";
    }

    /**
     * The picture of the row's stock item in the row's org (else the home org), or null.
     */
    private String getImage(Object rowObject, ValueContext[] valueContexts) {
        Object stkId = EntityMapper.getValue(rowObject, "stkId");
        if (stkId == null) {
            return null;
        }
        Object orgId = EntityMapper.getValue(rowObject, "orgId");
        ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(valueContexts);
        // The row's org wins; with neither org present the query binds null, which matches no row
        // under SQL equality, so the item counts as having no picture.
        if (orgId == null && applicationHome != null) {
            orgId = applicationHome.getOrgId();
        }
        String key = orgId + "\t" + stkId;
        if (!images.containsKey(key)) {
            String image = null;
            try (PreparedStatement statement = LocalPersistence.getSharedConnection().prepareStatement(
                    "SELECT STK_IMG FROM STKMAS WHERE STK_ID = ? AND ORG_ID = ?")) {
                statement.setString(1, stkId.toString());
                statement.setObject(2, orgId);
                try (ResultSet resultSet = statement.executeQuery()) {
                    image = resultSet.next() ? resultSet.getString(1) : null;
                }
            } catch (Exception ex) {
                LOG.error("error reading stock image", ex);
            }
            // Blank values count as no picture; others are stored trimmed.
            images.put(key, image == null || image.trim().length() == 0 ? null : image.trim());
        }
        return images.get(key);
    }

    @Override
    public void cleanup() {
        images.clear();
    }
}
