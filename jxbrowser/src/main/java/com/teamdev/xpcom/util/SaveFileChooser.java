package com.teamdev.xpcom.util;

import com.teamdev.xpcom.Xpcom;

import java.io.File;

import javax.swing.JFileChooser;

import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsILocalFile;

/**
 * Asks the user, from the XPCOM thread, where to save a download.
 */
public class SaveFileChooser {
  /**
   * The chosen file, or null when the user cancels.
   */
  public nsILocalFile chooseFile(nsIDOMWindow window, final String suggestedFileName) {
    final File[] chosen = new File[1];
    Xpcom.invokeAtAWTAndWait(new Runnable() {
      public void run() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Save As");
        chooser.setSelectedFile(new File(suggestedFileName));
        if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
          chosen[0] = chooser.getSelectedFile();
        }
      }
    });
    if (chosen[0] == null) {
      return null;
    }
    nsILocalFile file = XPCOMManager.getInstance().createInstance("@mozilla.org/file/local;1", nsILocalFile.class);
    file.initWithPath(chosen[0].getAbsolutePath());
    return file;
  }
}
