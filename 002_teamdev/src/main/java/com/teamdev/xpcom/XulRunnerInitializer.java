package com.teamdev.xpcom;

import com.teamdev.xpcom.a.b.a;
import com.teamdev.xpcom.promptservice.impl.nsPromptServiceFactory;
import com.teamdev.xpcom.util.f;

import java.io.File;
import java.io.FileNotFoundException;

import org.mozilla.xpcom.GREVersionRange;
import org.mozilla.xpcom.IAppFileLocProvider;
import org.mozilla.xpcom.Mozilla;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initialize XULRunner.
 */
class XulRunnerInitializer {

    private static final Logger logger = LoggerFactory.getLogger(XulRunnerInitializer.class);

    /**
     * Static, so only the first initialize() in the JVM does any work, whichever instance calls
     * it.
     */
    private static boolean initialized = false;

    private IAppFileLocProvider locationProvider;

    public XulRunnerInitializer(IAppFileLocProvider locationProvider) {
        this.locationProvider = locationProvider;
        new a().a();
    }

    public void initialize() {
        if (initialized) {
            return;
        }
        // Set before any work, so a failed initialization is not retried; later calls return
        // quietly.
        initialized = true;

        // Accepts any GRE from 1.8 up to 1.9+, both ends inclusive.
        GREVersionRange[] range = {new GREVersionRange("1.8", true, "1.9+", true)};
        Mozilla mozilla = Mozilla.getInstance();
        File greHome = null;
        try {
            greHome = Mozilla.getGREPathWithProperties(range, null);
            // If the lookup returns a file rather than a directory, its canonical parent directory
            // is used as GRE home.
            if (!greHome.isDirectory()) {
                greHome = new File(greHome.getParentFile().getCanonicalPath());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        logger.debug("XULRunner GRE Path: " + greHome.getAbsolutePath());

        // Without a provider, a default one is built. The profile is "<version>-profile" under
        // jxbrowser.xulrunner.dir, or under ~/.JxBrowser if that property is unset.
        if (null == locationProvider) {
            logger.debug("LocationProvider is null, so create a new one...");
            File userHome = new File(System.getProperty("user.home"));
            logger.debug("\tUser home directory: " + userHome.getAbsolutePath());
            if (!userHome.exists()) {
                throw new RuntimeException("XULRunner cannot be initialized" +
                        " because user home directory doesn't exist");
            }
            String xulrunnerDirectory = System.getProperty("jxbrowser.xulrunner.dir");
            logger.debug("\tjxbrowser.xulrunner.dir property set to " + xulrunnerDirectory);
            if (xulrunnerDirectory == null) {
                xulrunnerDirectory = userHome.getAbsolutePath() + File.separator + ".JxBrowser";
            }
            logger.debug("\tXULRunner directory: " + xulrunnerDirectory);
            String xulRunnerVersion = new a().b();
            logger.debug("\tXULRunner version: " + xulRunnerVersion);
            File profile = new File(new File(xulrunnerDirectory), xulRunnerVersion + "-profile");
            // mkdirs() returns false for a directory that already exists, so exists() is checked
            // first.
            if (profile.exists() || profile.mkdirs()) {
                File tempDir;
                logger.debug("\tXULRunner profile directory: " + profile.getAbsolutePath());
                logger.debug("\tXULRunner profile directory exists: " + profile.exists());
                String tmpDirPath = System.getProperty("java.io.tmpdir");
                tempDir = new File(tmpDirPath);
                logger.debug("\tTemp directory: " + tempDir.getAbsolutePath());
                logger.debug("\tTemp directory exists: " + tempDir.exists());
                try {
                    locationProvider = new DefaultLocationProvider(
                            greHome, profile, userHome, tempDir);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            } else {
                throw new RuntimeException("Cannot create profile directory: " + profile.getAbsolutePath());
            }
        }

        // Out-parameter required by getFile; its value is not used here.
        boolean[] needCache = new boolean[1];
        // The GRE directory comes from the provider, not from greHome, so a caller-supplied
        // provider decides where Mozilla loads from.
        File greDir = locationProvider.getFile("GreD", needCache);
        logger.debug("Initialize Mozilla with GRE home: " + greDir.getAbsolutePath());
        // Keep this order. Embedding needs an initialized Mozilla, and the components below can
        // only be registered once XPCOM is running.
        mozilla.initialize(greDir);

        logger.debug("Initialize embedding...");
        mozilla.initEmbedding(greDir, greDir, locationProvider);

        logger.debug("Notifying Mozilla profile...");
        mozilla.notifyProfile();

        logger.debug("Initialize Mozilla profile default settings...");
        f.a().b();

        registerComponents();
    }

    public void notifyProfile() {
        Mozilla.getInstance().notifyProfile();
    }

    private void registerComponents() {
        com.teamdev.xpcom.util.c manager = new com.teamdev.xpcom.util.c();
        // register nsIHelperAppLauncherDialog
        String contractID = "@mozilla.org/helperapplauncherdialog;1";
        // Registers the Java factories under the standard contract IDs, so Gecko requests for
        // these services reach the Java implementations.
        String classID = manager.a(contractID);
        manager.a(classID, contractID, "nsUnknownContentTypeDialog", new HelperAppDialogFactory());
        manager.a("@mozilla.org/embedcomp/prompt-service;1");
        // register nsIPromptService
        String componentIID = "{A2112D6A-0E28-421f-B46A-25C0B308CBD0}";
        contractID = "@mozilla.org/embedcomp/prompt-service;1";
        manager.a(componentIID, contractID, "nsPromptService", new nsPromptServiceFactory());
    }
}
