/*
 * Starts downloads with nsIWebBrowserPersist and shows them in one Swing list shared by all
 * instances. Each download is added to a static list, then the XPCOM thread creates the persist
 * call with a progress listener that updates that download's state text. Every change calls
 * refresh, which rebuilds the list model on the Swing event thread from the whole list. The engine
 * writes to a temporary file, which is renamed to the destination when the transfer ends with
 * status 0.
 */
package com.teamdev.jxbrowser1.impl.c;

import com.teamdev.jxbrowser.DownloadManager;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.util.FlagUtil;
import com.teamdev.xpcom.util.XPCOMManager;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIIOService;
import org.mozilla.interfaces.nsILocalFile;
import org.mozilla.interfaces.nsIPrefService;
import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIURI;
import org.mozilla.interfaces.nsIWebBrowserPersist;
import org.mozilla.interfaces.nsIWebProgress;
import org.mozilla.interfaces.nsIWebProgressListener;
import org.mozilla.xpcom.Mozilla;

/**
 * The download manager: saves each download through the engine's persist call and lists it, with
 * its state, in the downloads window. The downloads of all browser windows are kept in one list,
 * so the window a manager is made for does not change what it does.
 */
public class DefaultDownloadManager implements DownloadManager {
  /**
   * Copy-on-write, so refresh can iterate on the event thread while other threads add entries.
   */
  private static final List<Download> downloads = new CopyOnWriteArrayList<Download>();
  /**
   * Used only inside invokeLater tasks, so only on the Swing event thread.
   */
  private static final DefaultListModel listModel = new DefaultListModel();
  /**
   * Created on the event thread the first time the window is shown, then reused for later calls.
   */
  private static JFrame downloadsWindow;

  public DefaultDownloadManager(nsIDOMWindow window) {
  }

  /**
   * Saves the URL into the download folder the preferences name (browser.download.dir).
   */
  public void addDownload(final URL url) {
    final String[] folder = new String[1];
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // The preference is read on the XPCOM thread and handed back through the array.
        folder[0] = XPCOMManager.getInstance().getService("@mozilla.org/preferences-service;1", nsIPrefService.class)
            .getBranch("browser.download.").getCharPref("dir");
      }
    });
    String name = new File(url.getPath()).getName();
    File destination = new File(folder[0], name.length() == 0 ? "download" : name);
    try {
      // Destination and temp are the same file here, so no rename is needed on completion.
      addDownload(url.toURI(), destination, destination);
    } catch (URISyntaxException e) {
      // A URL that cannot be turned into a URI is reported as an illegal argument.
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Saves the source into the temporary file, which becomes the destination once complete.
   */
  public void addDownload(final URI source, final File destination, final File temp) {
    // The entry is listed as Starting before the engine call, so it stays listed even if that call
    // throws.
    final Download download = new Download(destination);
    downloads.add(download);
    refresh();
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        XPCOMManager manager = XPCOMManager.getInstance();
        nsIWebBrowserPersist persist =
            manager.createInstance("@mozilla.org/embedding/browser/nsWebBrowserPersist;1", nsIWebBrowserPersist.class);
        // The listener is attached before saveURI starts the transfer.
        persist.setProgressListener(new DownloadProgress(download, temp));
        nsIURI uri = manager.getService("@mozilla.org/network/io-service;1", nsIIOService.class)
            .newURI(source.toString(), null, null);
        nsILocalFile file = manager.createInstance("@mozilla.org/file/local;1", nsILocalFile.class);
        file.initWithPath(temp.getAbsolutePath());
        persist.saveURI(uri, null, null, null, null, file);
      }
    });
  }

  public void showDownloadManagerWindow() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (downloadsWindow == null) {
          downloadsWindow = new JFrame("Downloads");
          downloadsWindow.getContentPane().add(new JScrollPane(new JList(listModel)), BorderLayout.CENTER);
          downloadsWindow.setSize(480, 300);
          downloadsWindow.setLocationRelativeTo(null);
        }
        downloadsWindow.setVisible(true);
        downloadsWindow.toFront();
      }
    });
  }

  /**
   * Rebuilds the whole model on every call, so rows follow insertion order; each progress update
   * queues one full rebuild.
   */
  private static void refresh() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        listModel.clear();
        for (Download download : downloads) {
          listModel.addElement(download.toString());
        }
      }
    });
  }

  private static final class Download {
    private final File file;
    /**
     * Written by the progress callbacks and read by refresh on the event thread.
     */
    private volatile String state = "Starting";

    Download(File file) {
      this.file = file;
    }

    @Override
    public String toString() {
      // A file /home/u/b.zip in state Done shows as b.zip - Done - /home/u.
      return file.getName() + " - " + state + " - " + file.getParent();
    }
  }

  private static final class DownloadProgress implements nsIWebProgressListener {
    private final Download download;
    private final File temp;

    DownloadProgress(Download download, File temp) {
      this.download = download;
      this.temp = temp;
    }

    public void onStateChange(nsIWebProgress progress, nsIRequest request, long stateFlags, long status) {
      // Only the stop flag is handled; other state flags leave the entry as it is.
      if (FlagUtil.checkFlag(stateFlags, STATE_STOP)) {
        // Success needs status 0 and either a temp file that already is the destination or a
        // rename that succeeds; a failed rename marks the download failed even though the transfer
        // finished.
        boolean done = status == 0 && (temp.equals(download.file) || temp.renameTo(download.file));
        // A failure shows the status in hex, so status 255 shows as Failed (0xff).
        download.state = done ? "Done" : "Failed (0x" + Long.toHexString(status) + ")";
        refresh();
      }
    }

    public void onProgressChange(nsIWebProgress progress, nsIRequest request, int curSelfProgress,
                                 int maxSelfProgress, int curTotalProgress, int maxTotalProgress) {
      // With a known total, the percentage uses long arithmetic so that 100 times a large count
      // cannot overflow int; 512 of 2048 gives 25%. A total of zero or below shows the byte count
      // instead.
      download.state = maxTotalProgress > 0
          ? "Downloading " + (100L * curTotalProgress / maxTotalProgress) + "%"
          : "Downloading " + curTotalProgress + " bytes";
      refresh();
    }

    /**
     * Location, status and security changes do not affect the listed state.
     */
    public void onLocationChange(nsIWebProgress progress, nsIRequest request, nsIURI location) {
    }

    public void onStatusChange(nsIWebProgress progress, nsIRequest request, long status, String message) {
    }

    public void onSecurityChange(nsIWebProgress progress, nsIRequest request, long state) {
    }

    public nsISupports queryInterface(String uuid) {
      return Mozilla.queryInterface(this, uuid);
    }
  }
}
