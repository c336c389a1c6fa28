/*
 * Starts three small programs in this JVM and checks what each shows or prints, then checks that
 * the favicon loader reads BMP and JPEG files. All HTTP traffic of the JVM goes through the
 * WebSites proxy, which start sets up once. Each program's window is found by its title with
 * Screen.frame, and the results are polled with Screen.waitFor.
 */
package com.teamdev.xpcom.mozilla.demo;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.xpcom.mozilla.demo.components.PrintPreviewPanel;
import com.teamdev.xpcom.mozilla.demo.components.icon.IconBuilder;
import com.teamdev.xpcom.mozilla.demo.components.icon.IconLoader;
import com.teamdev.xpcom.mozilla.demo.components.icon.JavaImage;

import java.awt.Canvas;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HelloWorld, the print preview test frame and JavaImage, on the web stand-in's sites; the
 * location box's favicons in the image formats the JDK reads.
 */
class ProgramsTest {
  @BeforeAll
  static void start() throws Exception {
    // Must run before any program starts, so the proxy properties are set when the first page
    // loads.
    Screen.useWebSites();
  }

  @Test
  void helloWorldShowsTheSearchPage() throws Exception {
    HelloWorld.main(new String[0]);
    JFrame frame = Screen.frame("Hello world");
    assertTrue(frame.getWidth() == 640 && frame.getHeight() == 480);
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        // HelloWorld.browser is set from another thread, so it may still be null on the first
        // polls.
        return HelloWorld.browser != null && HelloWorld.browser.getDocumentContent("text/html").contains("<title>Google</title>");
      }
    });
  }

  @Test
  void thePrintPreviewButtonOpensThePreview() throws Exception {
    PrintPreviewPanel.main(new String[0]);
    JFrame frame = Screen.frame("PrintPreviewTestFrame");
    // Gives the page time to load before the first showing button of the frame is clicked.
    Thread.sleep(1000);
    Screen.click(Screen.find(frame, JButton.class));
    final PrintPreviewPanel preview = Screen.find(frame, PrintPreviewPanel.class);
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        // The preview has started once the panel holds a second component and that component is a
        // Canvas.
        return preview.getComponentCount() == 2 && preview.getComponent(1) instanceof Canvas;
      }
    });
  }

  @Test
  void javaImagePrintsTheFaviconHeight() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      JavaImage.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // Only the start of the printed text is checked; the whole text serves as the failure message.
    assertTrue(printed.toString().startsWith("bufferedImage.getHeight() = 16"), printed.toString());
  }

  @Test
  void theLocationBoxReadsBmpAndJpegFavicons(@TempDir File folder) throws Exception {
    IconLoader loader = IconBuilder.createBuilder().newIconLoader();
    for (String format : new String[]{"bmp", "jpg"}) {
      File site = new File(folder, format);
      site.mkdir();
      // A blank 16 by 16 RGB image is written in the given format, while the file name stays
      // favicon.ico.
      ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), format, new File(site, "favicon.ico"));
      // toURI ends a folder's URI with a slash, which is removed so the loader gets the site's
      // address alone; a null result means the format was not read.
      assertNotNull(loader.loadFromURL(site.toURI().toString().replaceFirst("/$", "")), format);
    }
  }
}
