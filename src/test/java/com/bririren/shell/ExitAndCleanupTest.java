/*
 * Tests two file jobs of the shell. ClassPathUtility.execute rewrites the Class-Path of
 * shell.jar's manifest when COMPRESS_CLASS_PATH is Y, and leaves the folder untouched when there
 * is no shell.jar. Main's private start-up methods delete temp and log files by age. setUp points
 * user.dir and the launch path at a fresh temp folder; tearDown restores both, restores
 * java.io.tmpdir and sets the setting back to N, so the tests must not depend on order.
 */
package com.bririren.shell;

import static com.bririren.shell.ShellTestSupport.*;
import static org.junit.Assert.*;

import com.solrolin.epbfrw.EpbSharedObjects;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The class path of shell.jar rewritten at exit, and the outdated temp and log files deleted at
 * start.
 */
public class ExitAndCleanupTest {

    /**
     * One day in milliseconds; the 24L makes the product long, so daysAgo * DAY is computed in
     * long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Read when the instance is created, before setUp changes them, so tearDown can put back the
     * real values.
     */
    private final String userDir = System.getProperty("user.dir");
    private final String tmpDir = System.getProperty("java.io.tmpdir");
    private File folder;

    @Before
    public void setUp() throws Exception {
        useDatabase();
        folder = Files.createTempDirectory("launch").toFile();
        // Both the user.dir property and the launch path point at the temp folder, so execute and
        // the cleanup work on files this test creates.
        System.setProperty("user.dir", folder.getPath());
        EpbSharedObjects.setApplicationLaunchPath(folder);
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("user.dir", userDir);
        System.setProperty("java.io.tmpdir", tmpDir);
        EpbSharedObjects.setApplicationLaunchPath(new File(userDir));
        // Resets the setting that the first test turns on, so other tests see it off.
        sql("UPDATE EP_SYS_SETTING SET SET_STRING = 'N' WHERE SETTING_ID = 'COMPRESS_CLASS_PATH'");
    }

    @Test
    public void exitRewritesTheClassPathOfShellJarOnlyWhenThereIsOne() throws Exception {
        sql("UPDATE EP_SYS_SETTING SET SET_STRING = 'Y' WHERE SETTING_ID = 'COMPRESS_CLASS_PATH'");
        // Without shell.jar, execute leaves only the two entries made here, which the sorted
        // listing confirms.
        new File(folder, "classpath").createNewFile();
        new File(folder, "classes/com/epb/pst/entity").mkdirs();
        new File(folder, "classes/com/epb/beans").mkdirs();
        ClassPathUtility.execute();
        assertArrayEquals(new String[]{"classes", "classpath"}, sorted(folder.list()));

        final File shellJar = new File(folder, "shell.jar");
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "lib/old.jar");
        // The jar gets an old Class-Path and one entry with dummy bytes, so the test can see that
        // the manifest is replaced while the entries stay.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(shellJar), manifest)) {
            out.putNextEntry(new ZipEntry("com/bririren/shell/Main.class"));
            out.write(new byte[]{1, 2, 3});
        }
        ClassPathUtility.execute();
        try (JarFile jarFile = new JarFile(shellJar)) {
            final String classPath = jarFile.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            // The rewritten path starts with the help jar followed by lib entries, holds
            // lib/user.jar between spaces, and ends with a trailing space after classesload/.
            assertTrue(classPath, classPath.startsWith("help/epbhelpv10.jar lib/"));
            assertTrue(classPath, classPath.contains(" lib/user.jar "));
            assertTrue(classPath, classPath.endsWith("appcfg/ classesload/ "));
            assertNotNull(jarFile.getEntry("com/bririren/shell/Main.class"));
        }
        // No temp-shell.jar is left beside the rewritten jar.
        assertFalse(new File(folder, "temp-shell.jar").exists());
    }

    /**
     * File.list gives no fixed order, so the names are sorted in place before comparing.
     */
    private static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void outdatedTempAndLogFilesAreDeletedAtStart() throws Exception {
        // Redirects the temp root so the temp cleanup works on the EPB9209 folder created under
        // the test folder.
        System.setProperty("java.io.tmpdir", folder.getPath());
        final File tempFolder = new File(folder, "EPB9209");
        tempFolder.mkdir();
        // Ages in days: the 2-day temp file and the 10-day log are expected gone, the 0-day temp
        // file and the 3-day log kept, and shell.log directly in the launch folder goes even at
        // age 0.
        final File oldTemp = touch(new File(tempFolder, "old.tmp"), 2);
        final File newTemp = touch(new File(tempFolder, "new.tmp"), 0);
        final File logFolder = new File(folder, "log");
        logFolder.mkdir();
        final File oldLog = touch(new File(logFolder, "shell.log.old"), 10);
        final File newLog = touch(new File(logFolder, "shell.log.new"), 3);
        final File legacyLog = touch(new File(folder, "shell.log"), 0);

        // Both methods are private, static and take no arguments, so they are made accessible and
        // invoked with a null receiver.
        for (String name : new String[]{"deleteOutdatedTempFiles", "deleteOutdatedLogFiles"}) {
            final Method method = Main.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(null);
        }
        assertFalse(oldTemp.exists());
        assertTrue(newTemp.exists());
        assertFalse(oldLog.exists());
        assertTrue(newLog.exists());
        assertFalse(legacyLog.exists());
    }

    private static File touch(File file, int daysAgo) throws Exception {
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
        return file;
    }
}
