package com.solrolin.epbbns.util;

import java.beans.PropertyDescriptor;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Copies the content of one bean or map into another.
 */
public final class EpbBeansUtility {

    private static final Log LOG = LogFactory.getLog(EpbBeansUtility.class);

    /**
     * Copies every property the source can read and the destination can write, nulls included,
     * through the destination's setters.
     */
    public static void copyContent(Object source, Object destination) {
        for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(source)) {
            String name = descriptor.getName();
            if (descriptor.getReadMethod() == null || !PropertyUtils.isWriteable(destination, name)) {
                continue;
            }
            try {
                PropertyUtils.setProperty(destination, name, PropertyUtils.getProperty(source, name));
            } catch (Exception ex) {
                throw new IllegalStateException("error copying " + name, ex);
            }
        }
    }

    /**
     * Copies what can be copied: the entries of a map into another map, else the properties of a
     * bean; a failure is only logged.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void tryToCopyContent(Object source, Object destination) {
        try {
            if (source instanceof Map && destination instanceof Map) {
                ((Map) destination).putAll((Map) source);
            } else {
                copyContent(source, destination);
            }
        } catch (Throwable throwable) {
            LOG.error("error copying content", throwable);
        }
    }

    private EpbBeansUtility() {
    }
}
