/*
 * Builds a print preview view of the page open in another browser: a toolbar on top and, once
 * ready, a second browser showing that address in preview mode. The constructor hides the frame's
 * menu bar, shows a waiting label and starts a thread that loads the page, copies the parent's
 * attributes, sets A4 paper and enables preview, then swaps the label for the browser on the event
 * thread. Toolbar handlers change one shared settings object, refresh the preview and reset the
 * page count; closing restores the menu bar and runs the caller's close action.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser.WebBrowserFactory;
import com.teamdev.jxbrowser.event.LocationEvent;
import com.teamdev.jxbrowser.event.RequestAdapter;
import com.teamdev.jxbrowser.event.RequestListener;
import com.teamdev.jxbrowser.event.StateEvent;
import com.teamdev.jxbrowser.printing.PaperSize;
import com.teamdev.jxbrowser.printing.PrintSettings;
import com.teamdev.jxbrowser.printing.WebBrowserPrinting;
import com.teamdev.xpcom.Xpcom;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;

public class PrintPreviewPanel extends JPanel {

  private static final long serialVersionUID = -2364402827708391282L;
  /**
   * Frame whose menu bar is hidden while the preview is shown and made visible again on close;
   * also passed to the print dialog.
   */
  private final JFrame frame;

  /**
   * The browser, printAPI and settings fields are assigned on the background thread and read by
   * the toolbar handlers; the toolbar stays disabled until they are set, apart from its Close
   * button.
   */
  private WebBrowser browser;
  private WebBrowserPrinting printAPI;
  /**
   * Taken once from the preview browser; every handler changes this same object and then calls
   * updatePrintPreview so the change shows.
   */
  private PrintSettings settings;
  private final PrintPreviewToolBar controlToolBar;

  private JPanel preparingPanel;
  private JLabel preparingLabel = new JLabel("Preparing browser component to print preview mode. Wait...");

  /**
   * Called by CloseHandler on the event thread; the caller uses it to take this panel out of its
   * layout.
   */
  private Runnable closeAction;

  public PrintPreviewPanel(final JFrame frame, final WebBrowser parentBrowser, Runnable closeAction) {
    super(new BorderLayout());
    this.closeAction = closeAction;
    this.frame = frame;

    //disable menu-bar of parent frame
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JMenuBar menu = frame.getJMenuBar();
        // A frame without a menu bar is skipped; CloseHandler makes the bar visible again.
        if (menu != null) {
          menu.setVisible(false);
        }
      }
    });

    //create control tool-bar
    controlToolBar = createControlToolBar();
    // Kept disabled so no handler runs before printAPI and settings exist; the toolbar's
    // setEnabled leaves Close active.
    controlToolBar.setEnabled(false);
    add(controlToolBar, BorderLayout.NORTH);

    //create preparing label
    preparingPanel = new JPanel();
    preparingPanel.add(preparingLabel, BorderLayout.CENTER);
    add(preparingPanel, BorderLayout.CENTER);

    // The constructor returns at once, showing the preparing label. This thread blocks in
    // configurePreviewBrowser until the page has loaded, and only then has the event thread swap
    // the label for the browser.
    new Thread(new Runnable() {
      public void run() {
        //create preview browser
        browser = WebBrowserFactory.getInstance().createBrowser();
        configurePreviewBrowser(parentBrowser);
        //configure GUI
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            remove(preparingPanel);
            add(browser.getComponent(), BorderLayout.CENTER);
            controlToolBar.setEnabled(true);
            validate();
            // Runs after validate in the same queued task, so the one-pixel size nudge reaches the
            // freshly added browser.
            resizeBrowserComponent(browser);
          }
        });
      }
    }).start();
  }

  /**
   * Runs on the background thread and blocks it until the preview browser has loaded the parent's
   * address, then copies attributes and sets up printing. The listener is registered before
   * navigate so a fast completion is not missed, and A4 is set before preview mode is turned on so
   * the first page count already reflects A4.
   */
  private void configurePreviewBrowser(final WebBrowser parentBrowser) {
    // Written from the browser's state callback and read by this thread, hence an atomic flag.
    final AtomicBoolean ready = new AtomicBoolean(false);

    //Waiting for the page loading completion.
    final RequestListener navigateListener = new RequestAdapter() {
      // Request name of the latest location change; stateChanged counts a completed load only for
      // that same request, so completions of other requests do not end the wait.
      String reqName;

      public void locationChanged(LocationEvent event) {
        reqName = event.getRequestUrlName();
      }

      public void stateChanged(StateEvent event) {
        boolean ok = event.getRequestUrlName().equals(reqName);
        if (event.isLoadingCompleted() && ok) {
          ready.set(true);
          // The flag is set before unlock, so the waiting loop below sees true on its next check
          // and leaves.
          Xpcom.unlock();
        }
      }
    };

    //Add RequestListener and navigate the browser to the url
    //from parenr browser.
    browser.addRequestListener(navigateListener);
    browser.getComponent().setEnabled(false);
    browser.getComponent().setVisible(false);
    // For about:blank there is nothing to load: no navigation happens and the flag is set at once,
    // which skips the wait.
    if (!parentBrowser.getLocationURL().equals("about:blank")) {
      browser.navigate(parentBrowser.getLocationURL());
    } else {
      ready.set(true);
    }

    if (!ready.get()) {
      // Calls Xpcom.lock until the flag is true; the flag is re-read after each return from lock,
      // so a return before loading finishes simply locks again.
      while (true) {
        if (!ready.get()) {
          Xpcom.lock();
        } else {
          break;
        }
      }
    }
    // Removed once loaded so later navigation inside the preview no longer touches the flag or
    // calls unlock.
    browser.removeRequestListener(navigateListener);

    //set preview browser attributes fro parent
    browser.setAttributes(parentBrowser.getAttributes());

    //configure print settings for the print preview mode
    printAPI = browser.getPrinting();
    settings = printAPI.getCurrentPrintSettings();
    // A4 is also the first entry of the toolbar's paper size box, so box and settings agree at
    // start.
    settings.setPaperSize(PaperSize.A4);
    //Enable print preview mode
    printAPI.setPrintPreviewMode(true);

    //Get page count in print preview mode, shown on the event thread.
    final int pageCount = printAPI.getPrintPreviewPageNumbers();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        controlToolBar.setPageCount(pageCount);
      }
    });
    browser.getComponent().setEnabled(true);
    browser.getComponent().setVisible(true);
  }

  private class PrintBtnHandler implements PrintPreviewToolBar.ToolBarActionHandler<ActionEvent> {

    public void performed(ActionEvent event) {
      new PrintDialog(frame, browser);
    }

  }

  private class ScrollHanlder implements PrintPreviewToolBar.ToolBarActionHandler<ChangeEvent> {

    public void performed(ChangeEvent event) {
      SpinnerNumberModel spinner = (SpinnerNumberModel) event.getSource();
      // The spinner value is the page number, starting at 1; choosing 3 asks the preview to show
      // page 3.
      printAPI.printPreviewNavigate((short) 0, (Integer) spinner.getValue());
    }

  }

  private class OrientationHandler implements PrintPreviewToolBar.ToolBarActionHandler<PrintPreviewToolBar.OrientationAction> {
    public void performed(PrintPreviewToolBar.OrientationAction event) {
      // Every settings handler follows this order: change settings, update the preview, reload the
      // page count (which sends the spinner back to page 1), then nudge the size. For example
      // switching to landscape may turn 5 pages into 7, and the toolbar then reads "of 7".
      settings.setOrientation(event.getOrientation());
      printAPI.updatePrintPreview();
      controlToolBar.setPageCount(printAPI.getPrintPreviewPageNumbers());
      resizeBrowserComponent(browser);
    }
  }

  private class PaperSizeHandler implements PrintPreviewToolBar.ToolBarActionHandler<ActionEvent> {
    public void performed(ActionEvent event) {
      JComboBox cb = (JComboBox) event.getSource();
      PaperSize size = (PaperSize) cb.getSelectedItem();
      settings.setPaperSize(size);
      printAPI.updatePrintPreview();
      controlToolBar.setPageCount(printAPI.getPrintPreviewPageNumbers());
      resizeBrowserComponent(browser);
    }
  }

  private class BackroundsHandler implements PrintPreviewToolBar.ToolBarActionHandler<ActionEvent> {
    public void performed(ActionEvent event) {
      // One checkbox drives both background colours and background images.
      boolean bacgrounds = ((JCheckBox) event.getSource()).isSelected();
      settings.setPrintBackgroundColors(bacgrounds);
      settings.setPrintBackgroundImages(bacgrounds);
      printAPI.updatePrintPreview();
      controlToolBar.setPageCount(printAPI.getPrintPreviewPageNumbers());
      resizeBrowserComponent(browser);
    }
  }

  /**
   * Reset the size limitations of the browser component.
   */
  private void resizeBrowserComponent(final WebBrowser browser) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        Dimension d = browser.getComponent().getSize();
        // For an 800x560 component this sets 800x561 and then 800x560 again: the final size is
        // unchanged, but the component has gone through a size change.
        browser.getComponent().setSize((int) d.getWidth(), (int) (d.getHeight() + 1));
        browser.getComponent().setSize(d);
      }
    });
  }

  private class CloseHandler implements PrintPreviewToolBar.ToolBarActionHandler<ActionEvent> {

    public void performed(ActionEvent event) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JMenuBar mb = frame.getJMenuBar();
          if (null != mb) {
            mb.setVisible(true);
          }
        }
      });

      // Runs at once, while the menu bar restore above is queued and so happens after it.
      closeAction.run();
    }

  }

  private PrintPreviewToolBar createControlToolBar() {
    // One handler per control; the toolbar's adaptors ignore a control whose handler is null, so
    // all six are set before the toolbar is shown.
    PrintPreviewToolBar controlToolBar = new PrintPreviewToolBar();
    controlToolBar.setPrintBtnHandler(new PrintBtnHandler());
    controlToolBar.setScrollPageHandler(new ScrollHanlder());
    controlToolBar.setOrientationChangedHandler(new OrientationHandler());
    controlToolBar.setPaperSizeChangedHandler(new PaperSizeHandler());
    controlToolBar.setBackgroudsFlagChangedHandler(new BackroundsHandler());
    controlToolBar.setCloseBtnHandler(new CloseHandler());
    return controlToolBar;
  }


  public static void main(String[] args) throws ClassNotFoundException, UnsupportedLookAndFeelException,
          IllegalAccessException, InstantiationException {
    // Heavyweight popups keep menus from being drawn beneath heavyweight components.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    // System look and feel everywhere except Linux, which gets the cross-platform one.
    if (!Xpcom.isLinux()) {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } else {
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
    // Initialised here, before the queued task asks the browser factory for a browser.
    Xpcom.initialize();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {

        final WebBrowser browser = WebBrowserFactory.getInstance().createBrowser();


        final JFrame frame = new JFrame("PrintPreviewTestFrame");

        // With exactly two cards, next always switches between the browser and the preview.
        final CardLayout contentLayout = new CardLayout();
        final JPanel contentPanel = new JPanel(contentLayout);

        JPanel browserPanel = new JPanel(new BorderLayout());
        final JPanel previewPanel = new JPanel(new BorderLayout());

        contentPanel.add("browserPanel", browserPanel);
        contentPanel.add("previewPanel", previewPanel);

        //Add button to create print preview mode for the browser
        browserPanel.add(new JButton(new AbstractAction("PrintPreview") {
          public void actionPerformed(ActionEvent e) {
            // Stops loading in the parent before the preview reads its address.
            browser.stop();
            final JPanel printPreviewPanel = new PrintPreviewPanel(frame, browser, new Runnable() {
              public void run() {
                // Empties the preview card, dropping the preview panel and its browser, and flips
                // back to the browser card.
                previewPanel.removeAll();
                contentLayout.next(contentPanel);
              }
            });
            previewPanel.add(printPreviewPanel, BorderLayout.CENTER);
            contentLayout.next(contentPanel);
          }
        }), BorderLayout.NORTH);

        browserPanel.add(browser.getComponent(), BorderLayout.CENTER);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(contentPanel, BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        browser.navigate("http://www.google.com");
      }
    });
  }
}
