/*
 * Checks the print engine of one shown browser by loading a 1600-pixel red table cell and reading
 * the print preview as the paper size, orientation and background setting change. It then prints
 * to a PostScript file and picks a paper size in the page setup dialog. The WebBrowserPrinting
 * object and its PrintSettings are shared by every step, so each setter is followed by
 * updatePrintPreview before the preview is read again.
 */
package com.teamdev.jxbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.printing.PaperSize;
import com.teamdev.jxbrowser.printing.PrintSettings;
import com.teamdev.jxbrowser.printing.WebBrowserPrinting;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The print preview counts and shows the pages of the paper and orientation, printing writes
 * them as PostScript, and the page setup dialog changes the settings.
 */
class PrintingTest {
  @TempDir
  File folder;

  @Test
  void thePreviewCountsPagesOfThePaperAndPrintingWritesThem() throws Exception {
    // The one cell is 1600 pixels tall, so the page needs several sheets; the test expects three
    // for portrait A4.
    Browsers.Site site = new Browsers.Site().page("/long.html",
        "<html><body><table><tr><td height=\"1600\" bgcolor=\"#ff0000\">long</td></tr></table></body></html>");
    WebBrowser browser = Browsers.shown();
    Browsers.load(browser, site.url("/long.html"));
    final WebBrowserPrinting printing = browser.getPrinting();
    final PrintSettings settings = printing.getCurrentPrintSettings();
    assertEquals(PaperSize.A4, settings.getPaperSize());
    assertEquals(PrintSettings.PageOrientation.Portrait, settings.getOrientation());
    assertFalse(settings.isPrintBackgrounds());

    printing.setPrintPreviewMode(true);
    int a4 = printing.getPrintPreviewPageNumbers();
    assertEquals(3, a4);
    // One pixel near the top is kept, so the move to page 2 shows up as a change at either of the
    // two sampled rows.
    int top = browser.toImage().getRGB(300, 5);
    printing.printPreviewNavigate((short) 0, 2);
    assertTrue(top != browser.toImage().getRGB(300, 5) || browser.toImage().getRGB(300, 30) != top);

    // 0xFF0000 is the cell's bgcolor, and with background printing off the preview must show none
    // of it.
    assertFalse(shows(browser, 0xFF0000), "backgrounds are not printed");
    settings.setPrintBackgroundColors(true);
    printing.updatePrintPreview();
    assertTrue(shows(browser, 0xFF0000));

    settings.setPaperSize(PaperSize.A5);
    printing.updatePrintPreview();
    // A5 holds less than A4, and landscape A4 is shorter than portrait, so both must need more
    // pages than the first count.
    assertTrue(printing.getPrintPreviewPageNumbers() > a4);
    settings.setPaperSize(PaperSize.A4);
    settings.setOrientation(PrintSettings.PageOrientation.Landscape);
    printing.updatePrintPreview();
    int landscape = printing.getPrintPreviewPageNumbers();
    assertTrue(landscape > a4);

    File file = new File(folder, "page.ps");
    settings.setOutputFile(file);
    printing.print();
    String postScript = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(postScript.startsWith("%!PS"));
    // With limit -1, split keeps trailing empty pieces, so the piece count minus one is the number
    // of "%%Page:" markers; landscape A4 was in force when print ran.
    assertEquals(landscape, postScript.split("%%Page:", -1).length - 1);

    printing.setPrintPreviewMode(false);
    // invokeLater leaves this thread free to find the dialog's JOptionPane, and invokeAndWait then
    // chooses A3 and confirms on the event thread.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        printing.showPageSetupDialog();
      }
    });
    final JOptionPane setup = Browsers.find(JOptionPane.class);
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        Browsers.findIn(setup, JComboBox.class).setSelectedItem(PaperSize.A3);
        setup.setValue(JOptionPane.OK_OPTION);
      }
    });
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return settings.getPaperSize() == PaperSize.A3;
      }
    });
    assertEquals(0xFF0000, browser.toImage().getRGB(12, 100) & 0xFFFFFF);
    Browsers.close(browser);
    site.stop();
  }

  /**
   * Tests every second pixel in each direction against the low 24 bits, so alpha is ignored;
   * returns false only when no sampled pixel matches.
   */
  private static boolean shows(WebBrowser browser, int rgb) {
    BufferedImage image = browser.toImage();
    for (int y = 0; y < image.getHeight(); y += 2) {
      for (int x = 0; x < image.getWidth(); x += 2) {
        if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
          return true;
        }
      }
    }
    return false;
  }
}
