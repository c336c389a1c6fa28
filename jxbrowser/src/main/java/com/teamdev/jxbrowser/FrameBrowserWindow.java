package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.event.TitleChangeEvent;
import com.teamdev.jxbrowser.event.TitleChangeListener;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The default window for a browser a page opens: a plain frame titled with the page's title.
 * Closing the frame disposes the browser.
 */
final class FrameBrowserWindow implements WebBrowserWindow {
  private final JFrame frame = new JFrame();
  private WebBrowser webBrowser;
  private boolean closed;

  FrameBrowserWindow() {
    frame.setSize(800, 600);
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
  }

  public void setWebBrowser(WebBrowser webBrowser) {
    this.webBrowser = webBrowser;
    frame.getContentPane().add(webBrowser.getComponent(), BorderLayout.CENTER);
    webBrowser.addTitleChangeListener(new TitleChangeListener() {
      public void titleChanged(final TitleChangeEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            frame.setTitle(event.getTitle());
          }
        });
      }
    });
  }

  public void setVisible(boolean visible) {
    frame.setVisible(visible);
  }

  public boolean isVisible() {
    return frame.isVisible();
  }

  public void setSize(int width, int height) {
    frame.setSize(width, height);
  }

  /**
   * A frame has no modality of its own; the engine's nested loop keeps it modal.
   */
  public void setModal(boolean modal) {
  }

  public void close() {
    if (!closed) {
      closed = true;
      frame.dispose();
      webBrowser.dispose();
    }
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean isResizable() {
    return frame.isResizable();
  }

  public void setResizable(boolean resizable) {
    frame.setResizable(resizable);
  }
}
