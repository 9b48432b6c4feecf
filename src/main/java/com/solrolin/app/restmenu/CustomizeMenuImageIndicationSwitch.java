/*
 * Fills in a row's indication color and its HTML hint from a picture file that belongs to the
 * row's menu. For a row bean with `menuId` and `urlAddr` properties, it looks for a matching image
 * under the `picture` folder of the application launch path. When one exists, the row gets a fixed
 * indication color and a hint that embeds the image. The switch may wrap another
 * `IndicationSwitch`, whose color replaces this lookup and whose hint is added after the image, or
 * a `ColorSwitch`, whose color replaces this lookup.
 */
package com.solrolin.app.restmenu;

import com.bririren.framework.ColorSwitch;
import com.bririren.framework.IndicationSwitch;
import com.bririren.framework.TransformSupport;
import com.bririren.framework.ValueContext;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Color;
import java.io.File;
import java.net.URI;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomizeMenuImageIndicationSwitch implements IndicationSwitch {
    private static final Log LOG = LogFactory.getLog(CustomizeMenuImageIndicationSwitch.class);
    /**
     * Fixed color returned for any row that has a picture file, when no wrapped switch is set.
     */
    private static final Color IMAGE_INDICATION_COLOR = new Color(215, 175, 255);
    private static final String IMG_PREFIX = "<p><img src='";
    private static final String IMG_SUFFIX = "' width = 150 height = 150></p>";
    private static final String PARAGRAPH_PREFIX = "<p>";
    private static final String PARAGRAPH_SUFFIX = "</p>";
    private static final String HTML_PREFIX = "<html><body>";
    private static final String HTML_SUFFIX = "</body></html>";
    private static final String PROPERTY_MENU_ID = "menuId";
    private static final String PROPERTY_URL_ADDR = "urlAddr";
    /**
     * Each constructor sets at most one of these two fields, so a wrapped `IndicationSwitch` and a
     * `ColorSwitch` never both apply.
     */
    private final IndicationSwitch embeddedIndicationSwitch;
    private final ColorSwitch embeddedColorSwitch;

    public CustomizeMenuImageIndicationSwitch(IndicationSwitch embeddedIndicationSwitch) {
        this.embeddedIndicationSwitch = embeddedIndicationSwitch;
        this.embeddedColorSwitch = null;
    }

    public CustomizeMenuImageIndicationSwitch(ColorSwitch embeddedColorSwitch) {
        this.embeddedIndicationSwitch = null;
        this.embeddedColorSwitch = embeddedColorSwitch;
    }

    public CustomizeMenuImageIndicationSwitch() {
        this.embeddedIndicationSwitch = null;
        this.embeddedColorSwitch = null;
    }

    @Override
    public final void cleanup() {
        // Only the wrapped `IndicationSwitch` is forwarded a cleanup, and the `ColorSwitch` gets
        // no call.
        if (embeddedIndicationSwitch != null) {
            embeddedIndicationSwitch.cleanup();
        }
    }

    /**
     * Suggest an indication that is associated with a specific record.
     *
     * @param rowObject data source.
     * @param valueContexts
     * @param transformSupports
     * @return an indication color according to the data source.<br>
     * <code>NULL</code>, if the implementation has not been able to suggest
     * any indication color based on the data source.
     */
    @Override
    public Color getIndicationColor(Object rowObject, ValueContext[] valueContexts, TransformSupport[] transformSupports) {
        // A wrapped switch's answer is returned as is, even when it is null, and the picture
        // lookup is then skipped.
        if (embeddedIndicationSwitch != null) {
            return embeddedIndicationSwitch.getIndicationColor(rowObject, valueContexts, transformSupports);
        }
        if (embeddedColorSwitch != null) {
            return embeddedColorSwitch.getSuggestedColor(rowObject, valueContexts);
        }

        // Both properties are read through bean introspection, so a row type without these getters
        // yields null for them and no color.
        final String menuId = getMenuId(rowObject);
        final String urlAddr = getUrlAddr(rowObject);
        // A non-empty `menuId` is required here, although the path lookup could also find a
        // picture by `urlAddr` alone.
        if (menuId != null && !menuId.isEmpty()) {
            final String menuImageFilePath = getFolderImageFilePath(menuId, urlAddr);
            if (menuImageFilePath != null && !menuImageFilePath.isEmpty()) {
                return IMAGE_INDICATION_COLOR;
            }
        }
        return null;
    }

    /**
     * Suggest an indication hint that is associated with a specific record.
     *
     * @param rowObject data source.
     * @param valueContexts
     * @param transformSupports
     * @return an indication hint according to the data source.<br>
     * <code>NULL</code>, if the implementation has not been able to suggest
     * any indication hint based on the data source.
     */
    @Override
    public String getIndicationHint(Object rowObject, ValueContext[] valueContexts, TransformSupport[] transformSupports) {
        // The image paragraph comes first, then the wrapped switch's hint paragraph. Example: a
        // found image plus the hint "Hot" gives `<html><body><p><img src='file:/…/picture/M1.jpg'
        // width = 150 height = 150></p><p>Hot</p></body></html>`.
        final StringBuilder htmlStringBuilder = new StringBuilder();
        final String menuId = getMenuId(rowObject);
        final String urlAddr = getUrlAddr(rowObject);
        if (menuId != null && !menuId.isEmpty()) {
            final String menuImageFilePath = getFolderImageFilePath(menuId, urlAddr);
            if (menuImageFilePath != null && !menuImageFilePath.isEmpty()) {
                // `File.toURI` turns the local path into an absolute `file:` URI that can stand in
                // an HTML `img src`.
                URI uri = new File(menuImageFilePath).toURI();
                htmlStringBuilder.append(IMG_PREFIX).append(uri).append(IMG_SUFFIX);
            }
        }
        if (embeddedIndicationSwitch != null) {
            final String hint = embeddedIndicationSwitch.getIndicationHint(rowObject, valueContexts, transformSupports);
            if (hint != null && !hint.isEmpty()) {
                htmlStringBuilder.append(PARAGRAPH_PREFIX).append(hint).append(PARAGRAPH_SUFFIX);
            }
        }
        // With neither an image nor a wrapped hint, null is returned instead of an empty HTML
        // body.
        if (htmlStringBuilder.length() == 0) {
            return null;
        }

        htmlStringBuilder.insert(0, HTML_PREFIX);
        htmlStringBuilder.append(HTML_SUFFIX);
        return htmlStringBuilder.toString();
    }

    /**
     * `describe` is checked first, so a bean without `menuId` returns null instead of throwing.
     * Any failure, including a non-`String` value that fails the cast, is caught, logged, and
     * turned into null.
     */
    private String getMenuId(Object rowObject) {
        try {
            final Map description = PropertyUtils.describe(rowObject);
            if (description.containsKey(PROPERTY_MENU_ID)) {
                final String menuId = (String) PropertyUtils.getProperty(rowObject, PROPERTY_MENU_ID);
                description.clear();
                return menuId;
            }
            description.clear();
        } catch (final Throwable throwable) {
            LOG.error("error getting stkId", throwable);
        }
        return null;
    }
    
    /**
     * Same lookup as `getMenuId`, but for the `urlAddr` property, and a failure is likewise logged
     * and returns null.
     */
    private String getUrlAddr(Object rowObject) {
        try {
            final Map description = PropertyUtils.describe(rowObject);
            if (description.containsKey(PROPERTY_URL_ADDR)) {
                final String urlAddr = (String) PropertyUtils.getProperty(rowObject, PROPERTY_URL_ADDR);
                description.clear();
                return urlAddr;
            }
            description.clear();
        } catch (final Throwable throwable) {
            LOG.error("error getting stkId", throwable);
        }
        return null;
    }

    /**
     * `urlAddr` is searched first, and `folderId` only when that finds nothing. Example: `urlAddr`
     * "a/b" and `folderId` "M1" try `picture/ab.jpg` through `ab.bmp`, then `picture/M1.jpg`
     * through `M1.bmp`.
     */
    final String getFolderImageFilePath(String folderId, String urlAddr) {
        if ((folderId == null || folderId.isEmpty()) && (urlAddr == null || urlAddr.isEmpty())) {
            return null;
        }
        
        String imageFilePath = getFolderImageFilePath(urlAddr);
        if (imageFilePath == null || imageFilePath.length() == 0) {
            imageFilePath = getFolderImageFilePath(folderId);
        }
        
        return imageFilePath;
    }
    
    /**
     * Returns null for an empty id or an unknown launch path. Otherwise it returns the first
     * existing file of `<launch>/picture/<id>` with the extension `.jpg`, `.png`, `.gif` or
     * `.bmp`, tried in that order.
     */
    final String getFolderImageFilePath(String urlAddrId) {
        if (urlAddrId == null || urlAddrId.isEmpty()) {
            return null;
        }
        final File applicationLaunchPath = EpbSharedObjects.getApplicationLaunchPath();
        if (applicationLaunchPath == null) {
            return null;
        }
        
        // Strips the characters `\ / : * ? " < > |` so that the id forms one file-name component.
        // For example, "menu/01:A" becomes "menu01A".
        String smoothedFolderId = urlAddrId.replace("\\", "").replace("/", "").replace(":", "").replace("*", "").replace("?", "").replace("\"", "").replace("<", "").replace(">", "").replace("|", "");
        String pictureFilePathStringWithOutExtension = applicationLaunchPath.getPath() + System.getProperty("file.separator") + "picture" + System.getProperty("file.separator") + smoothedFolderId;
        String pictureFilePathString = pictureFilePathStringWithOutExtension + ".jpg";
        File pictureFile = new File(pictureFilePathString);
        if (pictureFile.exists()) {
            return pictureFilePathString;
        } else {
            pictureFilePathString = pictureFilePathStringWithOutExtension + ".png";
            pictureFile = new File(pictureFilePathString);
            if (pictureFile.exists()) {
                return pictureFilePathString;
            } else {
                pictureFilePathString = pictureFilePathStringWithOutExtension + ".gif";
                pictureFile = new File(pictureFilePathString);
                if (pictureFile.exists()) {
                    return pictureFilePathString;
                } else {
                    pictureFilePathString = pictureFilePathStringWithOutExtension + ".bmp";
                    pictureFile = new File(pictureFilePathString);
                    if (pictureFile.exists()) {
                        return pictureFilePathString;
                    }
                }
            }
        }
        return null;
    }
}
