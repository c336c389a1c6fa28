/*
 * Printing and print preview for one browser. Each engine call runs on the XPCOM thread through
 * Xpcom.invokeAndWait, so callers block until it is done. The constructor fetches the print
 * interface and the global settings once. The page setup dialog changes those settings, and print
 * and preview pass them to the engine on every call, so a refreshed preview picks up new setup
 * choices.
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.printing.PaperSize;
import com.teamdev.jxbrowser.printing.PrintSettings;
import com.teamdev.jxbrowser.printing.WebBrowserPrinting;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.util.XPCOMManager;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.mozilla.interfaces.nsIWebBrowser;
import org.mozilla.interfaces.nsIWebBrowserPrint;

/**
 * Printing through the engine's nsIWebBrowserPrint, with the settings it keeps for the browser.
 */
final class MozillaPrinting implements WebBrowserPrinting {
  private final nsIWebBrowserPrint print;
  private final PrintSettings settings;

  MozillaPrinting(final nsIWebBrowser webBrowser) {
    // The runnable cannot assign the final fields, so it hands both objects back through this
    // array, which is read once invokeAndWait has returned.
    final Object[] engine = new Object[2];
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        nsIWebBrowserPrint print = XPCOMManager.getInstance().queryInterface(webBrowser, nsIWebBrowserPrint.class);
        engine[0] = print;
        // Read once here; every later print and preview uses this same PrintSettings object.
        engine[1] = new PrintSettings(print.getGlobalPrintSettings());
      }
    });
    print = (nsIWebBrowserPrint) engine[0];
    settings = (PrintSettings) engine[1];
  }

  public PrintSettings getCurrentPrintSettings() {
    return settings;
  }

  /**
   * Paper size, orientation and backgrounds, asked in a dialog on the event thread.
   */
  public void showPageSetupDialog() {
    // The dialog is built and shown on the calling thread, which for Swing should be the event
    // thread.
    JComboBox paper = new JComboBox(PaperSize.values());
    paper.setSelectedItem(settings.getPaperSize());
    JComboBox orientation = new JComboBox(PrintSettings.PageOrientation.values());
    orientation.setSelectedItem(settings.getOrientation());
    JCheckBox backgrounds = new JCheckBox("Print backgrounds", settings.isPrintBackgrounds());
    // Two columns and as many rows as needed, so the checkbox ends up alone in the third row.
    JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
    panel.add(new JLabel("Paper size:"));
    panel.add(paper);
    panel.add(new JLabel("Orientation:"));
    panel.add(orientation);
    panel.add(backgrounds);
    // Cancelling or closing the dialog leaves the settings unchanged.
    if (JOptionPane.showConfirmDialog(null, panel, "Page Setup", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      settings.setPaperSize((PaperSize) paper.getSelectedItem());
      settings.setOrientation((PrintSettings.PageOrientation) orientation.getSelectedItem());
      // The one checkbox sets both background colours and background images.
      settings.setPrintBackgroundColors(backgrounds.isSelected());
      settings.setPrintBackgroundImages(backgrounds.isSelected());
    }
  }

  public void print() {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // No progress listener is passed, so the print job's progress is not reported.
        print.print(settings.getSettings(), null);
      }
    });
  }

  public void setPrintPreviewMode(final boolean previewMode) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        if (previewMode) {
          print.printPreview(settings.getSettings(), null, null);
        } else {
          print.exitPrintPreview();
        }
      }
    });
  }

  public int getPrintPreviewPageNumbers() {
    // A one-element array carries the page count out of the XPCOM thread.
    final int[] pages = new int[1];
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        pages[0] = print.getPrintPreviewNumPages();
      }
    });
    return pages[0];
  }

  public void printPreviewNavigate(final short navigationType, final int pageNumber) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        print.printPreviewNavigate(navigationType, pageNumber);
      }
    });
  }

  public void updatePrintPreview() {
    // Entering preview again with the current settings redraws it.
    setPrintPreviewMode(true);
  }
}
