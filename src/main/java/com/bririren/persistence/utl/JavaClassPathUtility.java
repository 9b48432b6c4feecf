package com.bririren.persistence.utl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Files of the installation's class path. Each module may ship a descriptor
 * {@code lib/<code>.properties} in the launch folder whose keys "jar", "pst" and "beans" list,
 * separated by commas or blanks, the jars it needs and the entity and bean class files it uses;
 * {@code lib/common.properties} lists under "app" the codes of the modules every installation
 * loads and under "pst" the simple names of the entities they share.
 */
public final class JavaClassPathUtility {

    private static final Log LOG = LogFactory.getLog(JavaClassPathUtility.class);
    private static final String LIB_FOLDER = "lib";
    private static final String COMMON = "common";

    /**
     * Copies the folder with everything below it; false when the source is no folder or a copy
     * fails.
     */
    public static boolean copyDir(File source, File target) {
        final File[] files = source.listFiles();
        if (files == null || (!target.isDirectory() && !target.mkdirs())) {
            return false;
        }
        for (File file : files) {
            final File targetFile = new File(target, file.getName());
            if (!(file.isDirectory() ? copyDir(file, targetFile) : copy(file, targetFile))) {
                return false;
            }
        }
        return true;
    }

    public static boolean copy(File source, File target) {
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            return true;
        } catch (Exception ex) {
            LOG.error("error copying " + source + " to " + target, ex);
            return false;
        }
    }

    /**
     * @param onlyIfChanged true to leave a target of the same size and time as the source alone
     */
    public static boolean copy(File source, File target, boolean onlyIfChanged) {
        if (onlyIfChanged && target.isFile() && target.length() == source.length() && target.lastModified() == source.lastModified()) {
            return true;
        }
        return copy(source, target);
    }

    /**
     * The codes of the common modules.
     *
     * @param lowerCase true for the codes in lower case, as in the jar names
     */
    public static TreeSet<String> getCommonJar(boolean lowerCase) {
        final TreeSet<String> codes = new TreeSet<>();
        for (String code : split(loadDescriptor(System.getProperty("user.dir"), COMMON).getProperty("app"))) {
            codes.add(lowerCase ? code.toLowerCase(Locale.ROOT) : code);
        }
        return codes;
    }

    public static TreeSet<String> getCommonPst() {
        return split(loadDescriptor(System.getProperty("user.dir"), COMMON).getProperty("pst"));
    }

    /**
     * The descriptor of a module: "jar", "pst" and "beans" to their names; empty when the module
     * ships none.
     */
    public static Map<String, Set<String>> getJarProperties(String userDir, String appCode) {
        final Properties properties = loadDescriptor(userDir, appCode);
        final Map<String, Set<String>> jarProperties = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            jarProperties.put(key, split(properties.getProperty(key)));
        }
        return jarProperties;
    }

    private static Properties loadDescriptor(String userDir, String name) {
        final Properties properties = new Properties();
        final File file = new File(new File(userDir, LIB_FOLDER), name + ".properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception ex) {
                LOG.error("error reading " + file, ex);
            }
        }
        return properties;
    }

    private static TreeSet<String> split(String text) {
        final TreeSet<String> names = new TreeSet<>();
        if (text != null) {
            names.addAll(Arrays.asList(text.trim().split("[,\\s]+")));
            names.remove("");
        }
        return names;
    }

    private JavaClassPathUtility() {
    }
}
