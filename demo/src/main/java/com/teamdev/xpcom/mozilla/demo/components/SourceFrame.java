package com.teamdev.xpcom.mozilla.demo.components;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser.WebBrowserFactory;
import com.teamdev.jxbrowser.event.LocationEvent;
import com.teamdev.jxbrowser.event.RequestAdapter;
import com.teamdev.jxbrowser.event.StateEvent;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows the HTML source of another browser's document. The frame stays hidden until the copied
 * content has loaded and been switched to source view.
 */
public class SourceFrame extends JFrame {
  private static final long serialVersionUID = -5536641952287664166L;

  private static final int DEFAULT_WIDTH = 600;
  private static final int DEFAULT_HEIGHT = 600;

  private final WebBrowser sourceBrowser;

  public SourceFrame(final WebBrowser webBrowser, int xLocation, int yLocation) {
    super();
    this.setTitle("Source of: " + webBrowser.getLocationURL() + " - JxBrowser Demo");
    this.setIconImage(new ImageIcon(getClass().getResource("res/jxbrowser16x16.png")).getImage());
    this.setLocation(xLocation, yLocation);

    sourceBrowser = WebBrowserFactory.getInstance().createBrowser();
    // Registered before setContent below, so the load that setContent starts is observed by this
    // listener.
    sourceBrowser.addRequestListener(new RequestAdapter() {
      // Kept so the listener can remove itself later; location_changed
      // ignores the about:blank document
      final RequestAdapter thisAdapter = this;
      boolean location_changed = false;

      @Override
      public void locationChanged(LocationEvent event) {
        if (!event.getLocation().equals("about:blank")) {
          location_changed = true;
        }
      }

      @Override
      public void stateChanged(StateEvent event) {
        // Only a completed load after a non-blank location change reveals the frame. Completions
        // while only about:blank has loaded are ignored.
        if (event.isLoadingCompleted() && location_changed) {

          // Finish on the event dispatch thread
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {

              // Stop loading current document
              sourceBrowser.stop();

              // Switch browser to source view mode
              sourceBrowser.displayAsSource(true);

              // There is no need in this listener now
              sourceBrowser.removeRequestListener(thisAdapter);

              // Show this frame
              SourceFrame.this.setVisible(true);
            }
          });
        }
      }
    });

    // Here we take contents from the web browser of main form
    String content = webBrowser.getDocumentContent("text/html");

    // And set it to the browser on source frame
    sourceBrowser.setContent(content, "text/html");

    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(sourceBrowser.getComponent(), BorderLayout.CENTER);

    this.pack();

    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closeWindow();
      }
    });

    // Escape closes the frame whether it arrives as a press, release or typed event. Repeated
    // dispose calls on the same window and browser are harmless.
    this.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          closeWindow();
        }
      }

      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          closeWindow();
        }
      }

      public void keyTyped(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          closeWindow();
        }
      }
    });

    // Set after pack(), so the fixed 600x600 size replaces the packed size.
    this.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
  }

  private void closeWindow() {
    dispose();
    sourceBrowser.dispose();
  }
}
