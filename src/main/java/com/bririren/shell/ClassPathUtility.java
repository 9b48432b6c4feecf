/*
 * When the COMPRESS_CLASS_PATH setting is "Y", this code rebuilds the Class-Path attribute in the
 * manifest of shell.jar in the application launch folder. The new value lists only the jars that
 * the enabled Java apps and the common set need, plus a help jar and the appcfg/ and classesload/
 * folders. execute calls updateClassPath, which calls compressClassPath; that method reads the
 * current manifest and asks getPackageClassPath for the new value. It calls writeJar only when the
 * two values differ. Along the way, getPackageClassPath mirrors chosen entity and bean class files
 * from the classes folder under user.dir into a classesload tree, and it creates that tree on the
 * first run.
 */
package com.bririren.shell;

import com.bririren.framework.ApplicationHome;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.persistence.utl.JavaClassPathUtility;
import com.bririren.pst.entity.EpApp;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no mutable state: every call reads settings, the database and the file system again, so
 * repeated runs rebuild everything from scratch.
 */
class ClassPathUtility {
    private static final Log LOG = LogFactory.getLog(ClassPathUtility.class);
    private static final String SHELL_FILE_NAME = "shell.jar";
    private static final String TEMP_SHELL_FILE_NAME = "temp-shell.jar";
    private static final String TOKEN_PREFIX = "lib/";
    private static final String TOKEN_SUFFIX = ".jar";
    private static final String WHITE_SPACE = " ";
    private static final String SYSTEM_PROPERTY_USER_DIR = "user.dir";
    private static final String SYSTEM_PROPERTY_FILE_SEPARATOR = "file.separator";
    private static final String CLASSES_FOLDER = "classes";
    private static final String CLASSESLOAD_FOLDER = "classesload";
    /**
     * The only instance, since the constructor is private; execute is the only way in.
     */
    private static final ClassPathUtility INSTANCE = new ClassPathUtility();
    
    private ClassPathUtility() {
    }
    
    /**
     * Runs on the caller's thread and may query the database, copy class folders and rewrite
     * shell.jar before it returns.
     */
    static void execute() {
        INSTANCE.updateClassPath();
    }
    
    private void updateClassPath() {
        final String compressClassPathSetting = BusinessUtility.getSetting("COMPRESS_CLASS_PATH");
        // Only the exact string "Y" turns the feature on; null, "y" or any other value leaves
        // shell.jar untouched.
        if ("Y".equals(compressClassPathSetting)) {
            compressClassPath();
        }
    }
    
    private void compressClassPath() {
        final Manifest manifest = getManifest();
        if (manifest == null) {
            return;
        }
        final Attributes attributes = manifest.getMainAttributes();
        // Null when the manifest has no Class-Path attribute.
        final String currentClassPath = attributes.getValue(Attributes.Name.CLASS_PATH.toString());
        final String packageClassPath = getPackageClassPath();
        if (packageClassPath == null) {
            return;
        }
        // Appending "" turns null into the text "null", so the comparison cannot throw. A missing
        // attribute never equals a built path, so it always leads to a rewrite.
        if ((currentClassPath + "").equals(packageClassPath + "")) {
            LOG.info("same class path");
            return;
        }
        // This changes only the in-memory manifest; writeJar is what puts it into shell.jar.
        attributes.putValue(Attributes.Name.CLASS_PATH.toString(), packageClassPath);
        writeJar(manifest);
        LOG.info("class path compressed");
    }
    
    private String getPackageClassPath() {
        try {
            // Reading the manifest here only makes the method return null early when shell.jar has
            // no manifest or cannot be read.
            Manifest manifest = getManifest();
            if (manifest == null) {
                return null;
            }
           
            final String userDirPath = System.getProperty(SYSTEM_PROPERTY_USER_DIR);
            // A file or folder named "classpath" in the working directory must exist; without it
            // the method returns null and the class path is never changed.
            final File classpathMarkerFile = new File(userDirPath, "classpath");
            String classesPath;
            String pstPath;
            String beanPath;
            File pstFile;
            File beanFile;
            final String classesloadPath;
            final File classesloadFile;
            if (classpathMarkerFile.exists()) {
                classesPath = userDirPath  
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + CLASSES_FOLDER;
                pstPath = classesPath  
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "com"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "epb"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "pst"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "entity";
                pstFile = new File(pstPath);
                beanPath = classesPath  
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR) 
                        + "com"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "epb"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "beans";
                beanFile = new File(beanPath); 
                classesloadPath = userDirPath  
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + CLASSESLOAD_FOLDER;
                classesloadFile = new File(classesloadPath);
            } else {
                return null;
            }
            // CLASSESLOAD Section -start
            String pstloadPath;
            File pstloadFile;
            String beanloadPath;
            File beansloadFile;
            boolean done;
            // The tree is built only when classesload itself is missing. Each subfolder is created
            // in turn, and then the whole entity and beans folders are copied from classes.
            if (!classesloadFile.exists()) {
                // Any failed mkdir or copyDir returns null and aborts the run. Folders already
                // made stay in place, so the next run sees classesload and takes the else branch.
                if (!classesloadFile.mkdir()) {
                    return null;
                }
                File comloadFile = new File(classesloadFile, "com");
                if (!comloadFile.exists()) {
                    if (!comloadFile.mkdir()) {
                        return null;
                    }
                }
                File epbloadFile = new File(comloadFile, "epb");
                if (!epbloadFile.exists()) {
                    if (!epbloadFile.mkdir()) {
                        return null;
                    }
                }
                File pstrootloadFile = new File(epbloadFile, "pst");
                if (!pstrootloadFile.exists()) {
                    if (!pstrootloadFile.mkdir()) {
                        return null;
                    }
                }
                pstloadFile = new File(pstrootloadFile, "entity");
                if (!pstloadFile.exists()) {
                    if (!pstloadFile.mkdir()) {
                        return null;
                    }
                }
                beansloadFile = new File(epbloadFile, "beans");
                if (!beansloadFile.exists()) {
                    if (!beansloadFile.mkdir()) {
                        return null;
                    }
                }
                done = JavaClassPathUtility.copyDir(pstFile, pstloadFile);
                if (!done) {
                    return null;
                }
                done = JavaClassPathUtility.copyDir(beanFile, beansloadFile);
                if (!done) {
                    return null;
                }
            } else {
                // This only derives the paths and does not check that they exist; the isDirectory
                // checks further down decide whether the folders are synced.
                pstloadPath = classesloadPath 
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "com"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "epb"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "pst"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "entity";
                pstloadFile = new File(pstloadPath);
                beanloadPath = classesloadPath 
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "com"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "epb"
                        + System.getProperty(SYSTEM_PROPERTY_FILE_SEPARATOR)
                        + "beans";
                beansloadFile = new File(beanloadPath);
                
            }   // CLASSESLOAD Section -end
            String packageClassPath = "";
            // With the space added here and the one inside the literal, the text starts with two
            // spaces; the trim before appcfg/ removes them.
            packageClassPath += WHITE_SPACE;
            packageClassPath += " help/epbhelpv10.jar";
            
            final TreeSet<String> packageAppCodes = getPackageAppCodes();
            final TreeSet<String> internalAppCodes = getInternalAppCodes();
            final TreeSet<String> commClasses = JavaClassPathUtility.getCommonJar(false);
            packageAppCodes.addAll(internalAppCodes);
            // The common jar names go into both sets, so they also pass the allAppCodes check in
            // the loop below.
            packageAppCodes.addAll(commClasses);
            
            // Holds every Java app code, enabled or not; it decides which candidate codes have a
            // jar of their own.
            final TreeSet<String> allAppCodes = getAllAppCodes();
            allAppCodes.addAll(commClasses);
            
            final TreeSet<String> jarNames = new TreeSet<String>();
            TreeSet<String> pstList = new TreeSet<String>();
            for(String pst : JavaClassPathUtility.getCommonPst()){
                // The common entity names get ".class" here so that they match the file names in
                // the entity folders.
                pstList.add((pst + ".class"));
            }
            TreeSet<String> beanList = new TreeSet<String>();
            for (String packageAppCode : packageAppCodes) {
                for (int i = 0; i < 3; i++) {
                    // Each code yields three candidates: the code itself, the code plus "N", and
                    // the code plus "NN". For "POS", the loop checks "POS", "POSN" and "POSNN",
                    // and each one found in allAppCodes adds its own jar, such as pos.jar and
                    // posn.jar.
                    String appCodeCandidate = i == 0 ? packageAppCode : (i == 1 ? packageAppCode + "N" : packageAppCode + "NN");
                    if (allAppCodes.contains(appCodeCandidate)) {
                        jarNames.add(appCodeCandidate.trim().toLowerCase() + ".jar");
                        // The result maps the keys "jar", "pst" and "beans" to sets of names
                        // listed for that app's jar.
                        Map<String, Set<String>> jarProperties = JavaClassPathUtility.getJarProperties(userDirPath, appCodeCandidate.trim().toLowerCase());
                        if (jarProperties.containsKey("jar")) {
                            for (String jar : jarProperties.get("jar")) {
                                // Jar names listed here, including the "*.jar" wildcard, are never
                                // added from an app's own properties.
                                if(!"beans.jar".equals(jar) && !"epbpst.jar".equals(jar)  && !"*.jar".equals(jar) && !"swingx-all-1.6.4.jar".equals(jar) && !"bcprov-jdk14-1.61.jar".equals(jar)){
                                    jarNames.add(jar);
                                }
                            }
                        }
                        if (jarProperties.containsKey("pst")) {
                            // Entity names from the properties are added as given, without the
                            // ".class" suffix that the common names get above.
                            pstList.addAll(jarProperties.get("pst"));
                        }
                        if (jarProperties.containsKey("beans")) {
                            beanList.addAll(jarProperties.get("beans"));
                        }
                    }
                }
            }
            // This keeps classesload/com/bririren/pst/entity identical to pstList. Files not listed are
            // deleted, and listed ones are copied from classes when the source exists. An empty
            // list leaves the folder untouched.
            if(pstList.size() > 0){
                // When the target is not a directory, the sync is skipped, but the list is still
                // cleared.
                if (pstloadFile.isDirectory()) {
                    // The filter selects the files not in pstList, and these are deleted. pstList
                    // must stay effectively final because the anonymous class reads it.
                    File[] subFiles = pstloadFile.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return !(pstList.contains(name));
                        }
                    });
                    // If listFiles returns null, this loop throws and the outer catch makes the
                    // method return null.
                    for (File xfile : subFiles) {
                        File toPstFile = new File(pstloadFile, xfile.getName());
                        toPstFile.delete();
                    }
                    if (subFiles.length > 0) {
                        Arrays.fill(subFiles, null);
                    }
                    for (String classPathPstFileName : pstList) {
                        // Blank names are skipped, so they never resolve to the entity folders
                        // themselves.
                        if (classPathPstFileName != null  && classPathPstFileName.trim().length() != 0) {
                            File srcPstFile = new File(pstFile, classPathPstFileName);
                            File classPathPstFile = new File(pstloadFile, classPathPstFileName);

                            // A missing target gets the two-argument copy, and an existing one
                            // gets the call with the true flag. When the source class is absent in
                            // classes, nothing is copied.
                            if (!classPathPstFile.exists()) {
                                if (srcPstFile.exists()) {
                                    JavaClassPathUtility.copy(srcPstFile, classPathPstFile);
                                }
                            } else {
                                if (srcPstFile.exists()) {
                                    JavaClassPathUtility.copy(srcPstFile, classPathPstFile, true);
                                }
                            }
                        }
                    }
                }
                pstList.clear();
            }
            
            if(beanList.size() > 0){
                if (beansloadFile.isDirectory()) {
                    // Same rule as the entity folder, applied to beansloadFile and beanList.
                    File[] subFiles = beansloadFile.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return !(beanList.contains(name));
                        }
                    });
                    for (File xfile : subFiles) {
                        File toBeanFile = new File(beansloadFile, xfile.getName());
                        toBeanFile.delete();
                    }
                    if (subFiles.length > 0) {
                        Arrays.fill(subFiles, null);
                    }

                    for (String classPathBeanFileName : beanList) {
                        if (classPathBeanFileName != null  && classPathBeanFileName.trim().length() != 0) {
                            File srcBeanFile = new File(beanFile, classPathBeanFileName);
                            File classPathBeanFile = new File(beansloadFile, classPathBeanFileName);

                            // Same copy choice as for the entity files: the two-argument call when
                            // the target is missing, and the call with true when it exists.
                            if (!classPathBeanFile.exists()) {
                                if (srcBeanFile.exists()) {
                                    JavaClassPathUtility.copy(srcBeanFile, classPathBeanFile);
                                }
                            } else {
                                if (srcBeanFile.exists()) {
                                    JavaClassPathUtility.copy(srcBeanFile, classPathBeanFile, true);
                                }
                            }
                        }
                    }
                }
                beanList.clear();
                
            }
            
            // jarNames is a TreeSet, so jar entries are unique, sorted and each prefixed with "lib/".
            for (String jar : jarNames) {
                // Blank jar names are skipped, so no bare "lib/" token appears.
                if (jar.trim().length() > 0) {
                    packageClassPath += WHITE_SPACE;
                    packageClassPath += TOKEN_PREFIX + jar.trim();
                }
            }
            // Example: with jarNames = {a.jar, pos.jar} the result is "help/epbhelpv10.jar lib/a.jar
            // lib/pos.jar appcfg/ classesload/ ". The folder entries end in "/" because Class-Path
            // treats only such entries as directories.
            packageClassPath = packageClassPath.trim();
            packageClassPath += WHITE_SPACE;
            packageClassPath += "appcfg/";
            packageClassPath += WHITE_SPACE;
            packageClassPath += "classesload/";
            packageClassPath += WHITE_SPACE;
            
            // Clears the working sets before returning; none of them escape this method.
            packageAppCodes.clear();
            allAppCodes.clear();
            jarNames.clear();
            LOG.info("fullClassPath: " + packageClassPath);
            return packageClassPath;
        } catch (Throwable throwable) {
            LOG.error("error getPackageClassPath", throwable);
            return null;
        }
    }
    
    private TreeSet<String> getAllAppCodes() {
        // Only the app code column is selected; toAppCodes reads it through EpApp.getAppCode.
        List<Object> allEpApps = LocalPersistence.getResultList(EpApp.class, "SELECT APP_CODE FROM EP_APP WHERE APP_TYPE = 'J' AND APP_CODE IS NOT NULL ", new Object[0]);
        TreeSet<String> allAppCodes = toAppCodes(allEpApps);
        allEpApps.clear();
        return allAppCodes;
    }
    
    private TreeSet<String> getPackageAppCodes() {
        // Builds an ApplicationHome from the shared session values only to look up the pack id.
        ApplicationHome applicationHome = new ApplicationHome("", EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
        String packId = BusinessUtility.getPackId(applicationHome);
        List<Object> packageEpApps;
        // With a pack id, only enabled, non-internal Java apps enabled in that pack are used. With
        // a null or empty id, every enabled, non-internal Java app is used.
        if (packId != null && !packId.isEmpty()) {
            packageEpApps = LocalPersistence.getResultList(EpApp.class, "SELECT EP_APP_PACK.APP_CODE FROM EP_APP_PACK, EP_APP WHERE EP_APP_PACK.APP_CODE = EP_APP.APP_CODE AND PACK_ID = ? AND INTERNAL = 'N' AND EP_APP_PACK.APP_ENABLE = 'Y' AND APP_TYPE = 'J' AND EP_APP_PACK.APP_CODE IS NOT NULL ", new Object[] {packId});
        } else {
            packageEpApps = LocalPersistence.getResultList(EpApp.class, "SELECT APP_CODE FROM EP_APP WHERE INTERNAL = 'N' AND APP_ENABLE = 'Y' AND APP_TYPE = 'J' AND APP_CODE IS NOT NULL ", new Object[0]);
        }
        TreeSet<String> packageAppCodes = toAppCodes(packageEpApps);
        packageEpApps.clear();
        return packageAppCodes;
    }
    
    private TreeSet<String> getInternalAppCodes() {
        // Internal apps are limited to those whose REF_APP_ID is "0".
        List<Object> internalEpApps = LocalPersistence.getResultList(EpApp.class, "SELECT APP_CODE FROM EP_APP WHERE INTERNAL = 'Y' AND APP_ENABLE = 'Y' AND APP_TYPE = 'J' AND REF_APP_ID = ? AND APP_CODE IS NOT NULL ", new Object[] {"0"});
        TreeSet<String> internalAppCodes = toAppCodes(internalEpApps);
        internalEpApps.clear();
        return internalAppCodes;        
    }
    
    /**
     * Casts each row to EpApp, trims the codes, drops blank ones, and lets the TreeSet remove
     * duplicates. The input list is emptied as it goes, so the list must be modifiable.
     */
    private TreeSet<String> toAppCodes(List<Object> epApps) {
        TreeSet<String> appCodes = new TreeSet<String>();
        for (Iterator<Object> iterator = epApps.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            EpApp epApp = (EpApp) object;
            String appCode = epApp.getAppCode();
            if (appCode != null && !appCode.trim().isEmpty()) {
                appCodes.add(appCode.trim());
            }
            iterator.remove();
        }
        return appCodes;
    }
    
    private String toToken(String appCode) {
        // For example, " POS " becomes "lib/pos.jar".
        return TOKEN_PREFIX + appCode.trim().toLowerCase() + TOKEN_SUFFIX;
    }
    
    /**
     * Copies every entry of shell.jar into temp-shell.jar under the new manifest, then overwrites
     * shell.jar with the temp file's bytes.
     */
    private void writeJar(Manifest manifest) {
        JarInputStream jarInputStream = null;
        JarOutputStream jarOutputStream = null;
        FileChannel sourceChannel = null;
        FileChannel destChannel = null;
        try {
            File applicationLaunchPath = EpbSharedObjects.getApplicationLaunchPath();
            File shellFile = new File(applicationLaunchPath, SHELL_FILE_NAME);
            jarInputStream = new JarInputStream(new FileInputStream(shellFile));
            File tempShellFile = new File(applicationLaunchPath, TEMP_SHELL_FILE_NAME);
            // JarOutputStream writes the given manifest as the first entry, and JarInputStream
            // does not return a manifest stored at the start of the jar, so the old manifest is
            // not copied a second time.
            jarOutputStream = new JarOutputStream(new FileOutputStream(tempShellFile, false), manifest);
            ZipEntry zipEntry;
            int i;
            while ((zipEntry = jarInputStream.getNextJarEntry()) != null) {
                // The re-deflated size can differ from the stored one, and ZipOutputStream rejects
                // a deflated entry whose compressed size does not match; -1 makes it record the
                // new size.
                zipEntry.setCompressedSize(-1);
                jarOutputStream.putNextEntry(zipEntry);
                // Copies one byte at a time; read returns -1 at the end of the current entry.
                while ((i = jarInputStream.read()) != -1) {
                    jarOutputStream.write(i);
                }
            }
            jarOutputStream.flush();
            // The temp jar is closed first, so it is complete before it replaces shell.jar.
            jarOutputStream.close();
            jarInputStream.close();
            
            boolean execReplace = false;
            try {
                // This stays true until both channels are closed, so the fallback copy runs only
                // when the overwrite step failed.
                execReplace = true;
                sourceChannel = new FileInputStream(tempShellFile).getChannel();
                // Opening shell.jar with append false truncates it before the transfer.
                destChannel = new FileOutputStream(shellFile, false).getChannel();
                destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
                destChannel.close();
                sourceChannel.close();
                execReplace = false;
                // The temp file is deleted only after a clean overwrite; after the fallback it is
                // kept.
                tempShellFile.delete();
            } catch (Throwable throwable) {
                LOG.error("error replace shell with temp shell", throwable);
                // These streams are already closed when this step runs; closing them again, and
                // once more in finally, has no further effect.
                close(jarOutputStream);
                close(jarInputStream);
                close(destChannel);
                close(sourceChannel);
                if (execReplace) {
                    boolean done = JavaClassPathUtility.copy(tempShellFile, shellFile, false);
                    if (done) {
                        LOG.info("copy done");
                    } else {
                        LOG.info("error copy");
                    }    
                }
            }
        } catch (Throwable throwable) {
            // A failure before the overwrite step has only read shell.jar, so it stays unchanged.
            // compressClassPath still logs that the class path was compressed.
            LOG.error("error overwriting class path", throwable);
        } finally {
            close(jarOutputStream);
            close(jarInputStream);
            close(destChannel);
            close(sourceChannel);
        }
    }
    
    /**
     * Returns null when the jar cannot be opened or has no manifest; only IOException is caught
     * here.
     */
    private Manifest getManifest() {
        JarFile jarFile = null;
        try {
            File applicationLaunchPath = EpbSharedObjects.getApplicationLaunchPath();
            File shellFile = new File(applicationLaunchPath, SHELL_FILE_NAME);
            jarFile = new JarFile(shellFile);
            Manifest manifest = jarFile.getManifest();
            // The finally block closes the jar a second time, which has no further effect on a
            // JarFile.
            jarFile.close();
            return manifest;
        } catch (IOException exception) {
            LOG.error("error recovering class path", exception);
            return null;
        } finally {
            close(jarFile);
        }
    }
    
    /**
     * Takes any object; null and objects that are not closeable are ignored, and a failed close is
     * logged, not thrown.
     */
    private void close(Object closeable) {
        try {
            if (closeable instanceof JarFile) {
                ((JarFile) closeable).close();
            } else if (closeable instanceof Closeable) {
                ((Closeable) closeable).close();
            }
        } catch (IOException exception) {
            LOG.error("error closing", exception);
        }
    }
    
}
