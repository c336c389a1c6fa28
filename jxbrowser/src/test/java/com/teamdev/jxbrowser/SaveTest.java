/*
 * Checks saving and downloading against a local site that serves one HTML page and an eight-byte
 * zip. The tests cover saveURLtoFile with its progress callbacks, the open and save file choosers,
 * and a content handler that passes a type the browser does not display to the download manager.
 * The site and the browser are created once before all tests and closed after them, so the tests
 * share the browser's current page. chooseFile posts an action that opens a chooser, then selects
 * a file in that chooser and approves it on the event thread.
 */
package com.teamdev.jxbrowser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.event.ProgressEvent;
import com.teamdev.jxbrowser.event.RequestAdapter;
import com.teamdev.jxbrowser.event.StateEvent;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.util.XPCOMManager;

import java.awt.EventQueue;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.interfaces.nsIPrefService;

/**
 * Saving a URL with progress, the open and save choosers, and content the engine does not
 * display going to the content handler and the download manager, or to disk.
 */
class SaveTest {
  /**
   * The first bytes are the zip signature; the length of 8 is what the progress event and the
   * downloaded file size are checked against.
   */
  private static final byte[] ZIP = {'P', 'K', 3, 4, 0, 1, 2, 3};

  @TempDir
  static File folder;
  private static Browsers.Site site;
  private static WebBrowser browser;

  @BeforeAll
  static void start() throws Exception {
    site = new Browsers.Site().page("/page.html", "<html><head><title>Saved</title></head><body>text</body></html>");
    site.pages.put("/file.zip", ZIP);
    browser = Browsers.shown();
  }

  @AfterAll
  static void stop() throws Exception {
    Browsers.close(browser);
    site.stop();
  }

  @Test
  void aUrlIsSavedToTheFileWithProgress() throws Exception {
    // A CopyOnWriteArrayList, because the listener adds entries from the engine's callbacks while
    // this thread reads the list.
    final List<String> events = new CopyOnWriteArrayList<String>();
    File file = new File(folder, "saved.zip");
    browser.saveURLtoFile(new URL(site.url("/file.zip")), file, new RequestAdapter() {
      @Override
      public void progressChanged(ProgressEvent event) {
        events.add("progress " + event.getCurTotalProgress() + "/" + event.getMaxTotalProgress());
      }

      @Override
      public void stateChanged(StateEvent event) {
        events.add((event.isStoped() ? "stop " : "start ") + event.getStatus());
      }
    });
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return events.contains("stop 0");
      }
    });
    // For 8 bytes a single report of 8/8 is expected between the start and stop events, and both
    // events carry status 0.
    assertEquals(List.of("start 0", "progress 8/8", "stop 0"), events);
    assertArrayEquals(ZIP, Files.readAllBytes(file.toPath()));
  }

  private static JFileChooser chooseFile(Runnable opening, final File file) throws Exception {
    // invokeLater, not invokeAndWait, so this thread is not held while the chooser is open and can
    // look it up.
    EventQueue.invokeLater(opening);
    final JFileChooser chooser = Browsers.find(JFileChooser.class);
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      }
    });
    return chooser;
  }

  @Test
  void theChoosersOpenAFileAndSaveThePage() throws Exception {
    final File opened = new File(folder, "opened.html");
    Files.write(opened.toPath(), "<html><head><title>Opened</title></head></html>".getBytes(StandardCharsets.UTF_8));
    chooseFile(new Runnable() {
      public void run() {
        browser.showOpenFileDialog();
      }
    }, opened);
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return browser.getLocationURL().endsWith("/opened.html");
      }
    });

    Browsers.load(browser, site.url("/page.html"));
    final File saved = new File(folder, "page.html");
    chooseFile(new Runnable() {
      public void run() {
        browser.showSaveFileDialog();
      }
    }, saved);
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() throws Exception {
        return saved.exists() && new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
            .contains("<title>Saved</title>");
      }
    });
  }

  @Test
  void contentTheBrowserDoesNotShowGoesToTheHandlerOrToDisk() throws Exception {
    final File downloads = new File(folder, "downloads");
    downloads.mkdirs();
    // The download directory preference is set on the XPCOM thread through the preferences
    // service, so downloads land inside the temporary folder where the test looks for them.
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        XPCOMManager.getInstance().getService("@mozilla.org/preferences-service;1", nsIPrefService.class)
            .getBranch("browser.download.").setCharPref("dir", downloads.getAbsolutePath());
      }
    });
    final List<String> asked = new CopyOnWriteArrayList<String>();
    browser.addContentHandler(new ContentHandler() {
      public boolean canHandleContent(String contentType) {
        asked.add(contentType);
        // Returns true only for the first type asked, so the first zip navigation goes to
        // handleContent and the later one is left to the browser, which opens a save chooser.
        return asked.size() == 1;
      }

      public void handleContent(URL url) {
        DownloadManagerFactory.getInstance().getDownloadManager(browser).addDownload(url);
      }

      public boolean isPreferred(String contentType) {
        return true;
      }
    });
    Browsers.load(browser, site.url("/page.html"));
    browser.navigate(site.url("/file.zip"));
    final File downloaded = new File(downloads, "file.zip");
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() throws Exception {
        return downloaded.exists() && Files.readAllBytes(downloaded.toPath()).length == ZIP.length;
      }
    });
    // At this point only the first navigation has asked the handler, and the browser is still on
    // the HTML page because the zip was handed off instead of shown.
    assertEquals(List.of("application/zip"), asked);
    assertEquals(site.url("/page.html"), browser.getLocationURL());

    File chosen = new File(folder, "chosen.zip");
    chooseFile(new Runnable() {
      public void run() {
        browser.navigate(site.url("/file.zip"));
      }
    }, chosen);
    // The second download appears in a window whose list entry must read as done for file.zip
    // before the file is compared.
    final JList list = Browsers.find(JList.class);
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return list.getModel().getSize() > 0 && list.getModel().getElementAt(0).toString().startsWith("file.zip - Done");
      }
    });
    assertTrue(((JFrame) SwingUtilities.getWindowAncestor(list)).getTitle().equals("Downloads"));
    assertArrayEquals(ZIP, Files.readAllBytes(chosen.toPath()));
    browser.addContentHandler(null);
  }
}
