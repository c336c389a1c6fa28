package com.teamdev.jxbrowser;

import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * Saves downloads and lists them in its window.
 */
public interface DownloadManager {
  /**
   * Saves the URL into the download folder.
   */
  void addDownload(URL url);

  /**
   * Saves the source to the destination, through the temporary file.
   */
  void addDownload(URI source, File destination, File temp);

  void showDownloadManagerWindow();
}
