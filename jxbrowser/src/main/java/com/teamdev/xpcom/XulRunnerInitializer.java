/*
 * Brings up embedded XULRunner. It locates a GRE from 1.8 through 1.9+ and builds a
 * DefaultLocationProvider when none is passed. It then initializes and embeds Mozilla from the GRE
 * directory that the provider reports, writes preferences, and swaps in Java factories for the
 * download dialog and the prompt service. Both XpcomThread classes call initialize on the thread
 * they later use for XPCOM, and the loop thread calls notifyProfile again after its app shell
 * returns.
 */
package com.teamdev.xpcom;

import com.teamdev.xpcom.promptservice.impl.nsPromptServiceFactory;
import com.teamdev.xpcom.util.ComponentRegistrar;
import com.teamdev.xpcom.util.ProxyManager;

import java.io.File;

import org.mozilla.interfaces.nsIPrefBranch;
import org.mozilla.interfaces.nsIPrefService;
import org.mozilla.xpcom.GREVersionRange;
import org.mozilla.xpcom.IAppFileLocProvider;
import org.mozilla.xpcom.Mozilla;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class XulRunnerInitializer {
  private static final Logger LOG = LoggerFactory.getLogger(XulRunnerInitializer.class);

  public XulRunnerInitializer() {
  }

  public void initialize(IAppFileLocProvider provider, String remoteDir) {
    // The GRE is located even when a provider is passed, although only the default provider uses
    // it.
    final File greDirectoryFile = findGreDirectory();
    // Profile use is on by default, and any value other than true, in any case, turns it off.
    final boolean useJxbProfile = Boolean.valueOf(System.getProperty("jxbrowser.xulrunner.use.profile", "true"));

    if (provider == null) {
      provider = createLocationProvider(remoteDir, greDirectoryFile, useJxbProfile);
    }

    // Receives the persistent flag that getFile may set; DefaultLocationProvider never writes it.
    final boolean[] unused = new boolean[1];
    // The GRE path is read back from the provider, so a custom provider decides which GRE is
    // loaded.
    final File greDir = provider.getFile("GreD", unused);

    final Mozilla instance = Mozilla.getInstance();
    // Initialization comes before embedding, and the GRE directory serves as both the GRE and the
    // application directory.
    instance.initialize(greDir);
    instance.initEmbedding(greDir, greDir, provider);
    if (useJxbProfile) {
      instance.notifyProfile();
    }
    // Runs after embedding, because it fetches the XPCOM preferences service.
    configurePreferences();

    registerComponents();
  }

  private IAppFileLocProvider createLocationProvider(String remoteDir, File greDirectoryFile, boolean useJxbProfile) {
    final File temp = new File(System.getProperty("java.io.tmpdir"));
    LOG.debug("Temp directory: " + temp);
    final File userHome = new File(System.getProperty("user.home"));
    if (!userHome.exists()) {
      throw new RuntimeException("XULRunner cannot be initialized because " +
              "user home directory doesn't exist.");
    }
    LOG.debug("User Home directory: " + userHome);
    String masterDir = System.getProperty("jxbrowser.xulrunner.dir");
    // Without jxbrowser.xulrunner.dir, the master directory is .JxBrowser under the user home.
    if (masterDir == null) masterDir = userHome.getAbsolutePath() + File.separator + ".JxBrowser";

    File profileDirectory = null;

    if (useJxbProfile) {
      // Example: with user home /home/u and remoteDir "xr", the default is
      // /home/u/.JxBrowser/xr-profile, unless jxbrowser.xulrunner.profile.dir overrides it.
      String defaultProfileDir = new File(new File(masterDir), remoteDir + "-profile").getAbsolutePath();
      profileDirectory = new File(
              System.getProperty("jxbrowser.xulrunner.profile.dir", defaultProfileDir));
      if (!profileDirectory.exists()) {
        // mkdirs also creates missing parents; if creation fails, the initialization fails.
        if (!profileDirectory.mkdirs()) {
          throw new RuntimeException("Cannot create profile directory: " + profileDirectory);
        }
      }
    }
    // Logs null when profile use is off.
    LOG.debug("Profile directory: " + profileDirectory);
    return new DefaultLocationProvider(greDirectoryFile, profileDirectory, userHome, temp
    );
  }

  private File findGreDirectory() {
    // The version range includes both ends.
    final GREVersionRange[] version = {new GREVersionRange("1.8", true, "1.9+", true)};
    try {
      File greDirectoryFile = Mozilla.getGREPathWithProperties(version, null);
      // When the lookup returns a file inside the GRE instead of its folder, the canonical path of
      // its parent is used.
      if (!greDirectoryFile.isDirectory()) {
        greDirectoryFile = new File(greDirectoryFile.getParentFile().getCanonicalPath());
      }
      return greDirectoryFile;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void notifyProfile() {
    Mozilla.getInstance().notifyProfile();
  }

  private void registerComponents() {
    final ComponentRegistrar componentRegistrar = new ComponentRegistrar();

    final String HELPER_APP_LAUNCHER_DIALOG_CONTRACTID = "@mozilla.org/helperapplauncherdialog;1";
    // The value returned by unregisterFactory is passed as the first argument, the slot where the
    // prompt-service registration below passes a fixed class id.
    componentRegistrar.registerFactory(
            componentRegistrar.unregisterFactory(HELPER_APP_LAUNCHER_DIALOG_CONTRACTID),
            HELPER_APP_LAUNCHER_DIALOG_CONTRACTID,
            "nsUnknownContentTypeDialog",
            new HelperAppDialogFactory()
    );

    // The existing prompt service is removed before the replacement is registered under the same
    // contract id.
    componentRegistrar.unregisterFactory("@mozilla.org/embedcomp/prompt-service;1");

    componentRegistrar.registerFactory("{A2112D6A-0E28-421f-B46A-25C0B308CBD0}",
            "@mozilla.org/embedcomp/prompt-service;1",
            "nsPromptService",
            new nsPromptServiceFactory()
    );
  }

  private void configurePreferences() {
    final ProxyManager manager = ProxyManager.getInstance();
    final nsIPrefService service =
            manager.proxyForService(
                    "@mozilla.org/preferences-service;1", nsIPrefService.class
            );

    final String DOWNLOAD_BRANCH = "browser.download.";
    // Default-branch values act only as defaults, and values a user has saved override them.
    // Booleans are passed as ints, 1 for true and 0 for false.
    nsIPrefBranch defaultBranch = service.getDefaultBranch(DOWNLOAD_BRANCH);
    defaultBranch.setBoolPref("useDownloadDir", 1);
    defaultBranch.setCharPref("dir", System.getProperty("user.home"));
    defaultBranch.setIntPref("folderList", 1);
    defaultBranch.setBoolPref("progressDnldDialog.enable_launch_reveal_buttons", 1);
    defaultBranch.setBoolPref("progressDnlgDialog.dontAskForLaunch", 1);
    defaultBranch.setBoolPref("manager.showAlertOnComplete", 0);
    defaultBranch.setIntPref("manager.retention", 2);
    defaultBranch.setBoolPref("manager.showWhenStarting", 1);
    defaultBranch.setBoolPref("manager.useWindow", 1);
    defaultBranch.setBoolPref("manager.closeWhenDone", 0);
    defaultBranch.setIntPref("manager.openDelay", 0);
    defaultBranch.setBoolPref("manager.focusWhenStarting", 0);
    defaultBranch.setIntPref("manager.flashCount", 2);

    final String PRINT_BRANCH = "print.";
    defaultBranch = service.getDefaultBranch(PRINT_BRANCH);
    defaultBranch.setBoolPref("use_global_printsettings", 1);

    final String BROWSER_BRANCH = "browser.";
    // Unlike the default branch, these are user values, which take precedence over defaults and
    // are written out by savePrefFile.
    final nsIPrefBranch browserBranch = service.getBranch(BROWSER_BRANCH);
    browserBranch.setBoolPref("xul.error_pages.enabled", 1);
    browserBranch.setBoolPref("xul.error_pages.expert_bad_cert", 1);
    browserBranch.setIntPref("ssl_override_behavior", 2);
    browserBranch.setBoolPref("tabfocus_applies_to_xul", 1);
    browserBranch.setBoolPref("typeaheadfind.enabletimeout", 1);

    // This second call leaves 1 as the value in effect.
    browserBranch.setIntPref("ssl_override_behavior", 1);

    browserBranch.setCharPref("chromeURL", "chrome://browser/content/");

    browserBranch.setCharPref("hiddenWindowChromeURL", "chrome://browser/content/hiddenWindow.xul");

    browserBranch.setCharPref("safebrowsing.provider.0.privacy.fallbackurl", "chrome://browser/content/preferences/phishEULA.xhtml");
    browserBranch.setCharPref("safebrowsing.provider.0.privacy.reportError", "http://{moz:locale}.phish-error.mozilla.com/?hl={moz:locale}");

    service.getBranch("app.").setBoolPref("update.enabled", 0);

    service.getBranch("accessibility.").setBoolPref("blockautorefresh", 0);

    final nsIPrefBranch placesBranch = service.getBranch("places.frecency.");
    placesBranch.setIntPref("permRedirectVisitBonus", 0);
    placesBranch.setIntPref("tempRedirectVisitBonus", 0);

    final String BRANCH_CHARSET = "intl.charset.";
    service.getBranch(BRANCH_CHARSET)
            .setCharPref("detector", "universal_charset_detector");

    final String SECURITY_BRANCH = "security.";
    final nsIPrefBranch securityBranch =
            service.getBranch(SECURITY_BRANCH);

    securityBranch.setBoolPref("disable_button.openCertManager", 0);
    securityBranch.setCharPref("alternate_certificate_error_page", "certerror");

    // Passing null writes to the current user preferences file; with DefaultLocationProvider this
    // is prefs.js in the profile directory.
    service.savePrefFile(null);
  }
}
