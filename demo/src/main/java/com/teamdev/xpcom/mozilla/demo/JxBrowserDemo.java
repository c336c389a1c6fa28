/*
 * Builds and runs a tabbed Swing web browser on top of an embedded XPCOM browser engine. main sets
 * logging, the platform look and feel and Xpcom, then builds the window on the event dispatch
 * thread through createGUI, which wires menus, a toolbar, a location combo and a status bar around
 * a TabbedBrowsersPane. Every browser passes through configureNewBrowser, whether it comes from a
 * tab action or from a page opening a window through ChildWindowCreator, so all tabs share the
 * same listeners and handlers. The inner actions act on whichever browser the pane reports as
 * active when they fire. Most engine callbacks post their Swing updates with
 * SwingUtilities.invokeLater.
 */
package com.teamdev.xpcom.mozilla.demo;

import com.jniwrapper.util.Logger;
import com.teamdev.jxbrowser.DownloadManager;
import com.teamdev.jxbrowser.DownloadManagerFactory;
import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser.WebBrowserFactory;
import com.teamdev.jxbrowser.WebBrowserWindow;
import com.teamdev.jxbrowser.WindowCreator;
import com.teamdev.jxbrowser.console.ConsoleListener;
import com.teamdev.jxbrowser.console.MessageEvent;
import com.teamdev.jxbrowser.console.ScriptErrorEvent;
import com.teamdev.jxbrowser.event.ContextMenuEvent;
import com.teamdev.jxbrowser.event.ContextMenuListener;
import com.teamdev.jxbrowser.event.LocationEvent;
import com.teamdev.jxbrowser.event.ProgressEvent;
import com.teamdev.jxbrowser.event.RequestAdapter;
import com.teamdev.jxbrowser.event.RequestListener;
import com.teamdev.jxbrowser.event.SecurityEvent;
import com.teamdev.jxbrowser.event.StateEvent;
import com.teamdev.jxbrowser.event.StatusChangeEvent;
import com.teamdev.jxbrowser.event.StatusChangeListener;
import com.teamdev.jxbrowser.event.StatusEvent;
import com.teamdev.jxbrowser.printing.WebBrowserPrinting;
import com.teamdev.xpcom.AsyncHandler;
import com.teamdev.xpcom.AsyncHandlerFactory;
import com.teamdev.xpcom.DefaultAsyncHandler;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.mozilla.demo.components.AboutDialog;
import com.teamdev.xpcom.mozilla.demo.components.ActionButton;
import com.teamdev.xpcom.mozilla.demo.components.LineBevel;
import com.teamdev.xpcom.mozilla.demo.components.LocationCombo;
import com.teamdev.xpcom.mozilla.demo.components.OptionsDialog;
import com.teamdev.xpcom.mozilla.demo.components.PrintDialog;
import com.teamdev.xpcom.mozilla.demo.components.PrintPreviewPanel;
import com.teamdev.xpcom.mozilla.demo.components.ProgressDialog;
import com.teamdev.xpcom.mozilla.demo.components.PropertiesDialog;
import com.teamdev.xpcom.mozilla.demo.components.SaveJFileChooser;
import com.teamdev.xpcom.mozilla.demo.components.SourceFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.naming.OperationNotSupportedException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultEditorKit;

import org.jdesktop.layout.GroupLayout;
import org.mozilla.xpcom.XPCOMException;
import org.w3c.dom.html.HTMLImageElement;

import teamdev.jxdesktop.PlatformContext;

public class JxBrowserDemo {

  /**
   * Platform menu shortcut modifier from the default toolkit. Most accelerators below use it, and
   * PasteAction compares event modifiers against it.
   */
  private static int MENU_ACSELERATOR_KEY = 
    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

  /**
   * Every new browser loads this page first. The request listener skips it when echoing locations
   * into the location box, and a stop on it titles the tab "Untitled".
   */
  public static final String _aboutBlank = "about:blank";
  private static final Logger LOG = Logger.getInstance(JxBrowserDemo.class);
  /**
   * Separator used by manifestInfo to split the java.class.path property into entries.
   */
  private static final String PATH_SEPARATOR = System.getProperty("path.separator");

  private final JPanel _statusPanel = new JPanel();
  private final JLabel _statusText = new JLabel();
  private LocationCombo _locationBox;
  /**
   * Owns all browser tabs. Nearly every action reads the active browser from it at the moment it
   * fires, not when the action was built.
   */
  private TabbedBrowsersPane _browsersPane;
  private JProgressBar _progressBar;
  private LoaderImage _loaderImage;

  private CloseCurrentBrowserAction _closeCurrentBrowserAction;
  private CreateNewBrowserTabAction _createNewBrowserTabAction;

  private CutAction _cutAction;
  private CopyAction _copyAction;
  private PasteAction _pasteAction;
  private DeleteAction _deleteAction;
  private GoBackAction _goBackAction;
  private GoForwardAction _goForwardAction;
  private RefreshAction _refreshAction;
  private GoHomeAction _homeAction;
  private StopAction _stopAction;
  private SourceAction _sourceAction;
  private PageSetupAction _pageSetup;
  private PrintPreviewAction _printPreview;
  private PrintAction _print;
  private SaveAction _save;
  private OpenAction _open;
  private ShowDownloadsAction _showDownloads;
  private SaveAsImageAction _saveAsImage;
  /**
   * Reassigned by each configureNewBrowser call, so it holds only the listener of the most
   * recently configured browser; each browser keeps its own listener registered.
   */
  private MyContextMenuListener _myContextMenuListener;
  /**
   * One instance shared by every browser, so a page in any tab that opens a window is routed
   * through the same creator.
   */
  private final WindowCreator _childCreator;

  /**
   * Prints the message of every console event to standard error; script errors take the same path
   * as other messages.
   */
  private final ConsoleListener listener = new ConsoleListener() {
    public void actionPerformed(MessageEvent event) {
      if (event instanceof ScriptErrorEvent) {
      }
      System.err.println(event.getMessage());
    }
  };

  /**
   * Set each time the Edit menu opens, from whether the location input box has focus. The
   * clipboard actions read it to choose between the text field and the page; an accelerator fired
   * without opening the menu sees the value left by the last opening.
   */
  private boolean _HasFocusInLocationCombo;

  /**
   * Switches contentPanel between the "browsersPanel" and "printPreviewPanel" cards; assigned in
   * createGUI.
   */
  private CardLayout printPreviewLayout;
  private JPanel contentPanel;
  private JPanel printPreviewPanel;

  /**
   * Linux gets the cross-platform look and feel, all other systems the system one. A failure is
   * only logged, and the tab pane border insets (one pixel at the bottom only) are set either way.
   */
  private static void setupLF() {
    try {
      if (!Xpcom.isLinux()) {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } else {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      }
    } catch (Exception e) {
      LOG.error("", e);
    }

    UIDefaults defaults = UIManager.getDefaults();
    defaults.put("TabbedPane.contentBorderInsets", new Insets(0, 0, 1, 0));
  }

  /**
   * Order matters: the Mac property and look and feel are set before any Swing component exists,
   * the Mac classpath is extended before Xpcom.initialize, and popups and tool tips become
   * heavyweight windows, the usual need when Swing menus overlap native components.
   */
  public static void main(String[] args) {
    LOG.info("\tOS: " + System.getProperty("os.name"));
    LOG.info("\tJava vendor: " + System.getProperty("java.vendor"));
    LOG.info("\tJava version: " + System.getProperty("java.version"));
    LOG.info("\tExecution data model: " + System.getProperty("sun.arch.data.model") + "bit");

    initMacCompatibilityMode();
    setupLF();

    if (Xpcom.isMacOSX()) {
      String currentCP = System.getProperty("java.class.path");
      // Appends with ':' because this branch runs only on Mac OS X, whose path separator that is.
      System.setProperty("java.class.path", currentCP + ":" + "/System/Library/Java");
    }

    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    Xpcom.initialize();
    ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

    // The demo is built on the event dispatch thread only after Xpcom has been initialized.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JxBrowserDemo demo = new JxBrowserDemo();
        demo.createGUI();
      }
    });
  }

  /**
   * On macOS the compatibility property becomes "true" only when PlatformContext reports Tiger and
   * "false" on other macOS versions; other systems leave it unset.
   */
  private static void initMacCompatibilityMode() {
    if (PlatformContext.isMacOS()) {
      System.setProperty("com.apple.eawt.CocoaComponent.CompatibilityMode",
          String.valueOf(PlatformContext.isTiger()));
    }
  }

  public JxBrowserDemo() {
    _childCreator = new ChildWindowCreator();
  }

  /**
   * Blank navigation is queued with invokeLater, so it runs after the browser is configured and
   * added to the pane. Callers that queue their own navigation afterwards, such as
   * OpenLinkInNewTab, get theirs run second. The returned browser is already a tab.
   */
  private WebBrowser createBrowser() {
    WebBrowser webBrowser = WebBrowserFactory.getInstance().createBrowser();
    navigateWebBrowser(webBrowser, _aboutBlank);
    configureNewBrowser(webBrowser);
    _browsersPane.addBrowser(webBrowser);
    return webBrowser;
  }

  private void navigateWebBrowser(final WebBrowser webBrowser, final String url) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        webBrowser.navigate(url);
      }
    });
  }

  /**
   * The exception is created when the handler is, so its stack trace shows where the asynchronous
   * call was issued, not where it failed. after attaches the failure as cause and prints both;
   * Throwable.initCause accepts one cause per instance, so each handler reports one failure.
   */
  private class MyAssyncHandler extends DefaultAsyncHandler {

    private final RuntimeException invocationPoint = new RuntimeException("Xpcom asynchronous invocation failed");  

    public void after(Throwable t) {
      if (t != null) {
        invocationPoint.initCause(t);
        invocationPoint.printStackTrace();
      }
    }

  }

  /**
   * Runs for tab browsers and for child windows (via TabWebBrowserWindow.setWebBrowser) alike,
   * giving each one a download handler, the current document attributes, its own context menu, the
   * shared window creator, per-call async handlers, a status-bar listener and a request listener.
   */
  private void configureNewBrowser(final WebBrowser webBrowser) {
    webBrowser.addContentHandler(new DownloadContentHandler(webBrowser));
    webBrowser.setAttributes(OptionsDialog.DOC_ATTR);
    
    _myContextMenuListener = new MyContextMenuListener(webBrowser);
    webBrowser.addContextMenuListener(_myContextMenuListener);
    webBrowser.setWindowCreator(_childCreator);

    // Returns a new handler per call, which records where that call was made.
    AsyncHandlerFactory assyncHandlerFactory = new AsyncHandlerFactory() {
      public AsyncHandler createHandler() {
        return new MyAssyncHandler();
      }
    };
    webBrowser.setAsyncHandler(assyncHandlerFactory);
    
    // Unlike BrowserEventCollector.statusChanged, this listener does not check for the active
    // browser, so a status change from any tab updates the bar.
    webBrowser.addStatusChangeListener(new StatusChangeListener() {
      public void statusChanged(final StatusChangeEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            _statusText.setText(event.getStatus());
          }
        });
      }
    });

    // A new collector per browser; its methods filter by the active browser where needed.
    webBrowser.addRequestListener(new BrowserEventCollector());
  }

  /**
   * Reads the active browser's history on the event thread and enables Back and Forward to match.
   * An empty history disables both.
   */
  private void setButtonsState(final WebBrowser browser) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        _goBackAction.setEnabled(browser.getHistory().getCanGoBack());
        _goForwardAction.setEnabled(browser.getHistory().getCanGoForward());
      }
    });
  }

  /**
   * Shows the URL in the location box and calls setFocusAndSelectedText with 3; the blank-page
   * branch of BrowserEventCollector uses 0.
   */
  private void setLocation(String url) {
    _locationBox.setURLText(url);
    _locationBox.getMyEditor().setFocusAndSelectedText(3);
  }

  private void setStatusBarText() {
    _statusText.setText("");
  }

  /**
   * Always switches the loader image to idle; BrowserEventCollector.stateChanged sets the real
   * mode later for the active browser.
   */
  private void setLoadImage() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        _loaderImage.setLoadingMode(false);
      }
    });
  }

  /**
   * Compares the native components with equals, so it holds for the one browser whose component is
   * the one the pane currently shows.
   */
  private boolean isActiveWebBrowser(WebBrowser webBrowser) {
    return webBrowser.getComponent().equals(_browsersPane.getActiveBrowser().getComponent());
  }

  /**
   * The actions are built first because menus, toolbar buttons, the pane and each browser's
   * context menu take them. createBrowser runs near the end, after _sourceAction and the pane
   * exist, since MyContextMenuListener reads both.
   */
  private void createGUI() {
    _closeCurrentBrowserAction = new CloseCurrentBrowserAction();
    _createNewBrowserTabAction = new CreateNewBrowserTabAction();
    _goBackAction = new GoBackAction();
    _goForwardAction = new GoForwardAction();
    _refreshAction = new RefreshAction();
    _stopAction = new StopAction();
    _homeAction = new GoHomeAction();
    _pageSetup = new PageSetupAction();
    _printPreview = new PrintPreviewAction();
    _print = new PrintAction();
    _loaderImage = new LoaderImage();
    _progressBar = new JProgressBar();
    _save = new SaveAction();
    _open = new OpenAction();
    _showDownloads = new ShowDownloadsAction();
    _cutAction = new CutAction();
    _copyAction = new CopyAction();
    _pasteAction = new PasteAction();
    _deleteAction = new DeleteAction();
    _saveAsImage = new SaveAsImageAction();

    JPopupMenu browserMenu = new JPopupMenu();
    browserMenu.add(_createNewBrowserTabAction);
    browserMenu.add(_closeCurrentBrowserAction);
    // Recomputed on every opening: Close Tab is enabled only while more than one tab is open.
    browserMenu.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        _closeCurrentBrowserAction.setEnabled(_browsersPane.getTabCount() > 1);
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });

    final JFrame frame = new JFrame();

    //Main menu
    _sourceAction = new SourceAction(frame);
    JMenuItem newTab = new JMenuItem(_createNewBrowserTabAction);
    JMenuItem closeTab = new JMenuItem(_closeCurrentBrowserAction);
    JMenuItem _pageSetupMenu = new JMenuItem(_pageSetup);
    JMenuItem printPreview = new JMenuItem(_printPreview);
    JMenuItem print = new JMenuItem(_print);
    JMenuItem save = new JMenuItem(_save);
    JMenuItem open = new JMenuItem(_open);
    JMenuItem connectionSettingsMenuItem = new JMenuItem(new OptionsDialogAction(frame));
    JMenuItem exit = new JMenuItem(new ExitApplicationAction());

    JMenu fileMenu = new JMenu("File");
    fileMenu.add(newTab);
    fileMenu.addSeparator();
    fileMenu.add(open);
    fileMenu.add(save);
    // On Mac OS X the page setup, preview and print items are left out of the File menu; their
    // actions are still built.
    if (!Xpcom.isMacOSX()) {
      fileMenu.addSeparator();
      fileMenu.add(_pageSetupMenu);
      fileMenu.add(printPreview);
      fileMenu.add(print);
    }
    fileMenu.addSeparator();
    fileMenu.add(_saveAsImage);
    fileMenu.add(closeTab);
    fileMenu.add(connectionSettingsMenuItem);
    fileMenu.addSeparator();
    fileMenu.add(exit);

    JMenu editMenu = new JMenu("Edit");
    editMenu.add(_cutAction);
    editMenu.add(_copyAction);
    editMenu.add(_pasteAction);
    editMenu.add(_deleteAction);
    editMenu.addSeparator();
    editMenu.add(new SelectAllAction());
    // The target of Cut, Copy, Paste and Delete is decided when the menu opens: location field if
    // its input box has focus, otherwise the active page.
    editMenu.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent event) {

        if (_locationBox.getMyEditor().getInputBox().hasFocus()) {
          _HasFocusInLocationCombo = true;
          setEnabledEditMenuActionForLocationCombo();
        } else {
          _HasFocusInLocationCombo = false;
          setEnabledEditMenuActionForWebBrowserComponent();
        }
      }

      // Reactivates the page that setEnabledEditMenuActionForWebBrowserComponent deactivated when
      // the menu opened; menuCanceled does the same.
      public void menuDeselected(MenuEvent e) {
        _browsersPane.getActiveBrowser().activate();
      }

      public void menuCanceled(MenuEvent e) {
        _browsersPane.getActiveBrowser().activate();
      }
    });

    JMenuItem _refreshMenuItem = new JMenuItem(_refreshAction);
    JMenuItem _stopMenuItem = new JMenuItem(_stopAction);
    JMenuItem sourceMenuItem = new JMenuItem(_sourceAction);
    JMenuItem dowloadsMenuItem = new JMenuItem(_showDownloads);
    JMenuItem pageDown = new JMenuItem(new PageDownAction());
    JMenuItem pageUP = new JMenuItem(new PageUpAction());

    JMenu view = new JMenu("View");
    view.add(_refreshMenuItem);
    view.add(_stopMenuItem);
    view.addSeparator();
    view.add(dowloadsMenuItem);
    view.addSeparator();
    view.add(sourceMenuItem);
    view.addSeparator();
    view.add(pageDown);
    view.add(pageUP);

    JMenuItem _backMenuItem = new JMenuItem(_goBackAction);
    JMenuItem _forwardMenuItem = new JMenuItem(_goForwardAction);
    // A separate GoHomeAction instance from _homeAction; both navigate the active browser to the
    // same address.
    JMenuItem goHome = new JMenuItem(new GoHomeAction());

    JMenu go = new JMenu("Go");
    go.add(_backMenuItem);
    go.add(_forwardMenuItem);
    go.add(goHome);

    JMenuItem about = new JMenuItem(new ShowAboutAction(frame));
    JMenu help = new JMenu("Help");
    help.add(about);

    JMenuBar mainMenu = new JMenuBar();
    mainMenu.add(fileMenu);
    mainMenu.add(editMenu);
    mainMenu.add(view);
    mainMenu.add(go);
    mainMenu.add(help);

    // Outside Mac OS X the loader image sits right-aligned inside the menu bar; on Mac OS X it is
    // never added, though its mode still changes.
    if (!Xpcom.isMacOSX()) {
      JPanel menuPanel = new JPanel(new BorderLayout());
      menuPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      _loaderImage.setLoadingMode(false);
      menuPanel.add(_loaderImage);
      menuPanel.setOpaque(false);
      mainMenu.add(menuPanel);
    }

    // In this panel Browsers pane located
    JPanel browsersPanel = new JPanel(new BorderLayout());

    // In this panel PrinPreview panel  located
    printPreviewPanel = new JPanel(new BorderLayout());

    //JPanel with the content which can be switched 
    final CardLayout printPreviewLayout = new CardLayout();
    // The first card added, browsersPanel, is shown initially. With just two cards, each next()
    // toggles between them, which the print preview relies on to open and to close.
    contentPanel = new JPanel(printPreviewLayout);
    this.printPreviewLayout = printPreviewLayout;
    contentPanel.add("browsersPanel", browsersPanel);
    contentPanel.add("printPreviewPanel", printPreviewPanel);

    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(contentPanel, BorderLayout.CENTER);

    //Tool bar panel
    final JPanel toolPanel = new JPanel();
    GroupLayout layout = new GroupLayout(toolPanel);
    toolPanel.setLayout(layout);
    browsersPanel.add(toolPanel, BorderLayout.NORTH);

    //Navigation bar buttons
    JButton backButton = createButton("Back", _goBackAction);
    backButton.setEnabled(false);
    JButton forwardButton = createButton("Forward", _goForwardAction);
    forwardButton.setEnabled(false);
    JButton refreshButton = createButton("Refresh", _refreshAction);
    JButton stopButton = createButton("Stop", _stopAction);
    JButton homeButton = createButton("Home", _homeAction);

    JSeparator horizontalSeparator = new JSeparator(SwingConstants.HORIZONTAL);

    _locationBox = new LocationCombo();
    _locationBox.getMyEditor().getInputBox().setFont(new Font(_locationBox.getMyEditor().getInputBox().getFont().getFamily(),
        mainMenu.getFont().getStyle(),
        _locationBox.getMyEditor().getInputBox().getFont().getSize()));

    GroupLayout.ParallelGroup paralelGroupForHorizontal = layout.createParallelGroup();
    GroupLayout.SequentialGroup sequentialGroupForVertical = layout.createSequentialGroup();

    GroupLayout.SequentialGroup sequentialGroupForHorizontal = layout.createSequentialGroup();
    // Fixed horizontal gaps total 37 pixels (3+3+9+3+9+7+3). The location combo is the only
    // component with a large maximum (min and preferred 10, max 10000), so it takes the spare
    // width when the frame grows.
    sequentialGroupForHorizontal.add(3);
    sequentialGroupForHorizontal.add(backButton);
    sequentialGroupForHorizontal.add(3);
    sequentialGroupForHorizontal.add(forwardButton);
    sequentialGroupForHorizontal.add(9);
    sequentialGroupForHorizontal.add(refreshButton);
    sequentialGroupForHorizontal.add(3);
    sequentialGroupForHorizontal.add(stopButton);
    sequentialGroupForHorizontal.add(9);
    sequentialGroupForHorizontal.add(homeButton);
    sequentialGroupForHorizontal.add(7);
    sequentialGroupForHorizontal.add(_locationBox, 10, 10, 10000);
    sequentialGroupForHorizontal.add(3);
    paralelGroupForHorizontal.add(sequentialGroupForHorizontal);
    paralelGroupForHorizontal.add(horizontalSeparator);

    GroupLayout.ParallelGroup parallelGroupForVertical;
    // Mac OS X aligns the toolbar row on the trailing edge with an 11-pixel top gap; elsewhere it
    // aligns on the baseline with a 3-pixel gap.
    if (Xpcom.isMacOSX()) {
      parallelGroupForVertical = layout.createParallelGroup(GroupLayout.TRAILING);
    } else {
      parallelGroupForVertical = layout.createParallelGroup(GroupLayout.BASELINE);
    }

    parallelGroupForVertical.add(backButton);
    parallelGroupForVertical.add(forwardButton);
    parallelGroupForVertical.add(refreshButton);
    parallelGroupForVertical.add(stopButton);
    parallelGroupForVertical.add(homeButton);
    parallelGroupForVertical.add(_locationBox);

    if (Xpcom.isMacOSX()) {
      sequentialGroupForVertical.add(11, 11, 11);
    } else {
      sequentialGroupForVertical.add(3, 3, 3);
    }
    sequentialGroupForVertical.add(parallelGroupForVertical);
    sequentialGroupForVertical.add(3, 3, 3);
    // The separator below the toolbar keeps a fixed 2-pixel height.
    sequentialGroupForVertical.add(horizontalSeparator, 2, 2, 2);

    layout.setHorizontalGroup(paralelGroupForHorizontal);
    layout.setVerticalGroup(sequentialGroupForVertical);

    //Create frames to store created browsers
    AbstractAction[] actions = new AbstractAction[]{
      _goBackAction,          //Back
      _goForwardAction,       //Forward
      _stopAction             //Stop loading current page
    };

    // The progress bar, tab popup menu, close action and the Back, Forward and Stop actions are
    // handed to the pane at construction.
    _browsersPane = new TabbedBrowsersPane(_progressBar, browserMenu, _closeCurrentBrowserAction, actions);

    //Listen tab changing event to handle correct creation of tabs     
    _browsersPane.addChangeListener(new ChangeListener() {
      // Runs on every tab switch. The null check covers moments when the pane has no active
      // browser. Document attributes are re-applied so changes made in the Options dialog while
      // another tab was active reach this one.
      public void stateChanged(ChangeEvent e) {
        WebBrowser activeBrowser = _browsersPane.getActiveBrowser();

        if (null == activeBrowser) {
          return;
        }

        setButtonsState(activeBrowser);
        setStatusBarText();
        setLoadImage();
        activeBrowser.setAttributes(OptionsDialog.DOC_ATTR);
        setLocation(activeBrowser.getLocationURL());

      }
    });

    // For navigation typed into the location box, a handler that logs XPCOMException codes as
    // warnings in hex (code 255 logs "0xff") replaces the browser's handler factory; other
    // failures go to DefaultAsyncHandler. The finally restores the previous factory after navigate
    // returns, even if it throws.
    _locationBox.addLocationListener(new LocationListener() {
      public void browserNavigate(final String newLocation) {
        final WebBrowser activeBrowser = _browsersPane.getActiveBrowser();

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            AsyncHandlerFactory oldAsyncHandler = activeBrowser.getAsyncHandler();

            try {
              activeBrowser.setAsyncHandler(new DefaultAsyncHandler() {

                public void after(Throwable t) {
                  if (t instanceof XPCOMException) {
                    XPCOMException xpcomException = (XPCOMException)t;
                    LOG.warn(String.format("Navigation failed with error code: 0x%x", xpcomException.errorcode));
                  } else {
                    super.after(t);
                  }
                }

              });
              activeBrowser.navigate(newLocation);
            } finally {
              activeBrowser.setAsyncHandler(oldAsyncHandler);
            }
          }
        });
      }
    });

    _statusText.setBorder(BorderFactory.createEmptyBorder(0,8,0,0));
    _statusPanel.setLayout(new BorderLayout());
    _statusPanel.add(_statusText,BorderLayout.WEST);
    _statusPanel.add(_progressBar, BorderLayout.EAST);
    // The status bar is 18 pixels high; the width of 20 is taken over by BorderLayout at SOUTH.
    _statusPanel.setPreferredSize(new Dimension(20, 18));
    LineBevel horisontalBevel = new LineBevel();
    _statusPanel.add(horisontalBevel, BorderLayout.NORTH);
    browsersPanel.add(_statusPanel, BorderLayout.SOUTH);
    browsersPanel.add(_browsersPane, BorderLayout.CENTER);

    // The first tab is created once pane, listeners and status bar exist. Home navigation waits
    // for windowOpened and is queued, so it follows the blank navigation queued here.
    createBrowser();
    frame.setJMenuBar(mainMenu);
    frame.setTitle("JxBrowser Demo");
    frame.setSize(830, 600);
    frame.setLocationRelativeTo(null);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    ImageIcon icon = new ImageIcon(getClass().getResource("res/jxbrowser16x16.png"));
    frame.setIconImage(icon.getImage());

    frame.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            _homeAction.actionPerformed(null);
          }
        });
      }

      // Hides the frame, stops every browser, then disposes and exits. If the wait for the
      // browsers is interrupted, the error is logged and rethrown, so dispose and exit are
      // skipped.
      public void windowClosing(WindowEvent event) {
        JFrame frame = (JFrame) event.getSource();
        frame.setVisible(false);
        try {
          //stop all browsers before disposing the frame
          _browsersPane.disposeBrowsers();
        } catch (InterruptedException e) {
          LOG.error("Can`t stop browsers", e);
          throw new RuntimeException(e);
        }
        frame.dispose();
        System.exit(0);
      }
    });

    frame.setVisible(true);
  }

  /**
   * Cut, Copy and Delete are enabled only for a non-null, non-empty selection in the location
   * field; Paste is enabled only if the system clipboard currently offers a string flavor.
   */
  private void setEnabledEditMenuActionForLocationCombo() {
    String selectedText = _locationBox.getMyEditor().getInputBox().getSelectedText();
    if ((selectedText == null) || (selectedText.equals(""))) {
      _cutAction.setEnabled(false);
      _copyAction.setEnabled(false);
      _deleteAction.setEnabled(false);
    } else {
      _cutAction.setEnabled(true);
      _copyAction.setEnabled(true);
      _deleteAction.setEnabled(true);
    }

    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    DataFlavor flavor = DataFlavor.stringFlavor;
    if (clipboard.isDataFlavorAvailable(flavor)) {
      _pasteAction.setEnabled(true);
    } else {
      _pasteAction.setEnabled(false);
    }
  }

  /**
   * Cut, Copy and Paste follow the page's clipboard support, and Delete follows the cut
   * capability. The page is deactivated while the menu is open; the menu listener reactivates it
   * on close.
   */
  private void setEnabledEditMenuActionForWebBrowserComponent() {
    WebBrowser webBrowser = _browsersPane.getActiveBrowser();
    _cutAction.setEnabled(webBrowser.getClipboardSupport().canCutSelection());
    _copyAction.setEnabled(webBrowser.getClipboardSupport().canCopySelection());
    _pasteAction.setEnabled(webBrowser.getClipboardSupport().canPasteClipboardContent());
    _deleteAction.setEnabled(webBrowser.getClipboardSupport().canCutSelection());

    _browsersPane.getActiveBrowser().deactivate();

    // The selection is marked for display only when the page reports a selection that can be cut.
    if (webBrowser.getClipboardSupport().canCutSelection()) {
      _browsersPane.getActiveBrowser().getClipboardSupport().setDisplaySelection();
    }
  }

  /**
   * Icons are loaded from res/ with the lower-cased caption: "Back" gives res/back.png and the
   * rollover res/backA.png. The name "button" is set on every toolbar button.
   */
  private JButton createButton(String caption, final Action action) {
    ActionButton button = new ActionButton(caption, action);
    button.setPreferredSize(new Dimension(23, 20));

    String imageName = caption.toLowerCase();

    button.setIcon(new ImageIcon(getClass().getResource("res/" + imageName + ".png")));
    button.setRolloverIcon(new ImageIcon(getClass().getResource("res/" + imageName + "A.png")));
    button.setName("button");

    return button;
  }

  /**
   * Starts disabled because the window opens with a single tab.
   */
  private class CloseCurrentBrowserAction extends AbstractAction {
    public CloseCurrentBrowserAction() {
      super("Close Tab");
      setEnabled(false);
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, MENU_ACSELERATOR_KEY));
    }

    public void actionPerformed(ActionEvent e) {
      _browsersPane.removeBrowser();
      // Re-evaluated later on the event thread so the tab count reflects the removal: closing one
      // of three tabs leaves two and keeps the action enabled; closing one of two disables it.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _closeCurrentBrowserAction.setEnabled(_browsersPane.getTabCount() > 1);
        }
      });
    }
  }

  private class CreateNewBrowserTabAction extends AbstractAction {
    CreateNewBrowserTabAction() {
      super("New Tab");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, MENU_ACSELERATOR_KEY));
    }

    public void actionPerformed(ActionEvent e) {
      // After this call at least two tabs exist, so closing becomes allowed.
      _closeCurrentBrowserAction.setEnabled(true);
      createBrowser();
    }
  }

  private class ExitApplicationAction extends AbstractAction {
    ExitApplicationAction() {
      super("Exit");
    }

    /**
     * Ends the process directly; the window-closing path that stops the browsers is not run.
     */
    public void actionPerformed(ActionEvent e) {
      System.exit(0);
    }
  }

  /**
   * Navigates the active browser to the fixed HOME_URL; bound to Alt+Home.
   */
  private class GoHomeAction extends AbstractAction {

    private static final String HOME_URL = "http://www.home.example";

    GoHomeAction() {
      super("Home");
      putValue(AbstractAction.ACCELERATOR_KEY,
          KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.ALT_MASK));
    }

    public void actionPerformed(ActionEvent e) {
      WebBrowser browser = _browsersPane.getActiveBrowser();
      browser.navigate(HOME_URL);
    }
  }

  /**
   * Opens a save chooser on the event thread, proposing "image.png" and a PNG filter, and hands
   * SaveJFileChooser the action runnable below, which writes the active page as a PNG.
   */
  public class SaveAsImageAction extends AbstractAction {
    private String extensionPNG  = ".png";
    private SaveJFileChooser fileChooser;

    public SaveAsImageAction() {
      super("Render to PNG...");
    }

    public void actionPerformed(ActionEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          fileChooser = new SaveJFileChooser(
              _browsersPane, action, false);

          fileChooser.setSelectedFile(new File("image" + extensionPNG));
          fileChooser.addChoosableFileFilter(new FileFilter() {
            public String getDescription() {
              return "PNG (*" + extensionPNG + ")";
            }

            // Accepts directories and any path containing ".png" anywhere, so "a.png.txt" is
            // listed too.
            public boolean accept(File file) {
              return file.isDirectory()
                  || file.getPath().lastIndexOf(extensionPNG) != -1;
            }
          });
          fileChooser.setVisible(true);
        }
      });
    }

    /**
     * Reads the chooser stored by actionPerformed, so it must run after that assignment. A name
     * without ".png" gets it appended: "page" becomes "page.png", while "shot.png" is kept. The
     * page is rendered when this runs; a write failure shows a message dialog instead of throwing.
     */
    private Runnable action = new Runnable() {
      public void run() {
        File selectedFile = fileChooser.getSelectedFile();
        File filePng;
        if (-1 == selectedFile.getName().lastIndexOf(extensionPNG)) {
          filePng = new File(selectedFile.getAbsolutePath() + extensionPNG);
        } else {
          filePng = selectedFile;
        }
        BufferedImage image = _browsersPane.getActiveBrowser().toImage();

        try {
          ImageIO.write(image, "PNG", filePng);
        } catch (IOException exception) {
          JOptionPane.showMessageDialog(_browsersPane,
              "<html>" +
                  "<b>Cannot create image for this web page</b>" +
                  "<p>Make sure the web page is loaded completely and try again.");
        }
      }
    };
  }

  private class RefreshAction extends AbstractAction {
    RefreshAction() {
      super("Refresh");
      // F5 with no modifier reloads the active browser.
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    }

    public void actionPerformed(ActionEvent e) {
      _browsersPane.getActiveBrowser().refresh();
    }
  }

  private class StopAction extends AbstractAction {
    StopAction() {
      super("Stop");
      // Escape with no modifier stops loading in the active browser.
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    public void actionPerformed(ActionEvent e) {
      _browsersPane.getActiveBrowser().stop();
    }
  }

  private class GoBackAction extends AbstractAction {
    GoBackAction() {
      super("Back");
      // Alt+Left goes back in the active browser; Alt+Right does the reverse in GoForwardAction.
      putValue(AbstractAction.ACCELERATOR_KEY,
          KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK));
    }

    public void actionPerformed(ActionEvent e) {
      _browsersPane.getActiveBrowser().goBack();
    }
  }

  private class GoForwardAction extends AbstractAction {
    GoForwardAction() {
      super("Forward");
      putValue(AbstractAction.ACCELERATOR_KEY,
          KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK));
    }

    public void actionPerformed(ActionEvent e) {
      _browsersPane.getActiveBrowser().goForward();
    }
  }

  private class FindAction extends AbstractAction {
    FindAction() {
      super("Find");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, MENU_ACSELERATOR_KEY));
    }

    public void actionPerformed(ActionEvent e) {
    }
  }

  private class SourceAction extends AbstractAction {
    private final JFrame _frame;

    public SourceAction(JFrame frame) {
      super("Page Source");
      _frame = frame;
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, MENU_ACSELERATOR_KEY));
    }

    /**
     * The source window opens 15 pixels right of and 110 pixels below the main frame's corner: a
     * frame at (100, 50) puts it at (115, 160). Nothing happens when there is no active browser.
     */
    public void actionPerformed(ActionEvent e) {
      WebBrowser webBrowser = _browsersPane.getActiveBrowser();
      if (webBrowser != null) {
        SourceFrame sourceFrame = new SourceFrame(webBrowser, (int)(_frame.getLocation().getX() + 15), (int)(_frame.getLocation().getY() + 110));
        sourceFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      }
    }
  }

  private class ShowAboutAction extends AbstractAction {
    Window _owner;

    ShowAboutAction(Window owner) {
      super("About JxBrowser...");
      _owner = owner;
    }

    /**
     * Finds the first classpath entry ending in "demo.jar" and reads the Version and Build
     * attributes of its manifest into a two-element array. Returns null when no such entry exists
     * or the jar cannot be read.
     */
    String[] manifestInfo() {
      String[] result = new String[2];
      String classpath = System.getProperty("java.class.path");
      String[] path = classpath.split(PATH_SEPARATOR);
      String jarFileName = null;
      for (String jarfile : path) {
        if (jarfile.endsWith("demo.jar")) {
          jarFileName = jarfile;
          break;
        }
      }
      if (null == jarFileName) {
        return null;
      }
      File file = new File(jarFileName);
      try (JarFile jarFile = new JarFile(file)) {
        result[0] = jarFile.getManifest().getMainAttributes().getValue("Version");
        result[1] = jarFile.getManifest().getMainAttributes().getValue("Build");
        return result;
      } catch (IOException e) {
        LOG.error(e);
      }
      return null;
    }

    public void actionPerformed(ActionEvent e) {
      String javaVersion = System.getProperty("java.version");
      String osname = System.getProperty("os.name");
      // When the manifest is unavailable, a fixed version and build pair stands in. The owner is
      // cast to Frame, so this action must be built with a Frame.
      String[] version = manifestInfo();
      if (null == version) {
        version = new String[]{"1.3", "developer.local.build"};
      }

      AboutDialog aboutDialog = new AboutDialog((Frame) _owner,
          "About JxBrowser Demo", "<html><H2>JxBrowser Demo</H2>"
              + "<p>Version: " + version[0] + "</p>"
              + "<p>Build number: " + version[1] + "<br></p>"
              + "<p>\u00a9 2005-2009 Example Software Ltd.</p>"
              + "<br>System: " + osname
              + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Java " + javaVersion
              + "</html>",
          new ImageIcon(getClass().getResource("res/Logo.png")));
      aboutDialog.setVisible(true);
    }
  }

  private class OptionsDialogAction extends AbstractAction {
    Frame _owner;

    OptionsDialogAction(Frame owner) {
      super("Options...");
      _owner = owner;
    }

    /**
     * The dialog is shown, then the attributes in OptionsDialog.DOC_ATTR are applied to the active
     * browser; other tabs receive them when they next become active through the tab change
     * listener.
     */
    public void actionPerformed(ActionEvent e) {
      OptionsDialog dialog = new OptionsDialog(_owner);
      dialog.pack();
      dialog.setLocationRelativeTo(_owner);
      dialog.setVisible(true);
      _browsersPane.getActiveBrowser().setAttributes(OptionsDialog.DOC_ATTR);
    }
  }

  private class ChildWindowCreator implements WindowCreator {

    /**
     * With bit 0x80000000L clear in flags (flags 0x1, for example), the new window becomes a tab
     * in this frame; with it set, the factory's default creator builds the window.
     */
    public WebBrowserWindow createChildWindow(Component parentComponent, long flags) {
      if ((flags & 0x80000000L) == 0) {
        return new TabWebBrowserWindow();
      } else {
        WindowCreator defaultWindowCreator = WebBrowserFactory.getInstance().getDefaultWindowCreator();
        return defaultWindowCreator.createChildWindow(parentComponent, flags);
      }
    }

    /**
     * Presents a tab as a browser window. setWebBrowser must be called before setVisible or
     * setSize, since both use the stored browser. Modality is ignored, and the resizable calls
     * throw.
     */
    private class TabWebBrowserWindow implements WebBrowserWindow {

      private WebBrowser _webBrowser;
      boolean _visible;
      boolean _closed = false;

      public void setVisible(boolean visible) {
        _webBrowser.getComponent().setVisible(visible);
        _visible = visible;
      }

      public void setSize(int width, int height) {
        _webBrowser.getComponent().setSize(width, height);
      }

      /**
       * Configures the browser like any other tab and adds it to the pane, so child pages get the
       * same menus and listeners.
       */
      public void setWebBrowser(WebBrowser webBrowser) {
        _webBrowser = webBrowser;
        configureNewBrowser(webBrowser);
        _browsersPane.addBrowser(webBrowser);
      }

      public void setModal(boolean modal) {
      }

      /**
       * Removes this window's tab and marks it closed; isClosed reports that from then on.
       */
      public void close() {
        _browsersPane.removeBrowser(_webBrowser);
        _closed = true;
      }

      public boolean isVisible() {
        return _visible;
      }

      public boolean isClosed() {
        return _closed;
      }

      public boolean isResizable() {
        throw new RuntimeException(
            new OperationNotSupportedException("isResizable not supported by this implementation"));
      }

      public void setResizable(boolean resizable) {
        throw new RuntimeException(
            new OperationNotSupportedException("setResizable not supported by this implementation"));
      }

    }
  }

  private class SaveAction extends AbstractAction {
    SaveAction() {
      super("Save As...");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, MENU_ACSELERATOR_KEY));
    }

    public void actionPerformed(ActionEvent e) {
      WebBrowser browser = _browsersPane.getActiveBrowser();
      // Delegates to the browser's own save dialog for the active page.
      browser.showSaveFileDialog();
    }
  }

  private class OpenAction extends AbstractAction {
    OpenAction() {
      super("Open File...");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, MENU_ACSELERATOR_KEY));
    }

    public void actionPerformed(ActionEvent e) {
      WebBrowser browser = _browsersPane.getActiveBrowser();
      // Delegates to the browser's own open-file dialog for the active tab.
      browser.showOpenFileDialog();
    }
  }

  private class PageSetupAction extends AbstractAction {
    PageSetupAction() {
      super("Page Setup...");
    }

    public void actionPerformed(ActionEvent e) {
      WebBrowserPrinting printingAPI = _browsersPane.getActiveBrowser()
          .getPrinting();
      // Uses the active browser's printing API to show its page setup dialog.
      printingAPI.showPageSetupDialog();
    }
  }

  private class PrintPreviewAction extends AbstractAction {
    PrintPreviewAction() {
      super("Print Preview");
    }

    /**
     * Stops loading, puts a preview for the active browser into the preview card and flips to it.
     * The Runnable given to the panel empties the card and flips back, so a later preview starts
     * from an empty panel.
     */
    public void actionPerformed(ActionEvent e) {
      WebBrowser browser = _browsersPane.getActiveBrowser();
      browser.stop();
      JFrame frame = (JFrame) _browsersPane.getTopLevelAncestor();

      printPreviewPanel.add(new PrintPreviewPanel(frame, browser, new Runnable() {
        public void run() {
          printPreviewPanel.removeAll();
          printPreviewLayout.next(contentPanel);
        }
      }), BorderLayout.CENTER);
      printPreviewLayout.next(contentPanel);
    }
  }

  private class PrintAction extends AbstractAction {
    PrintAction() {
      super("Print...");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, MENU_ACSELERATOR_KEY));
    }

    public void actionPerformed(ActionEvent e) {
      // Builds a print dialog for the active browser, owned by the main frame.
      new PrintDialog((JFrame) _browsersPane.getTopLevelAncestor(), _browsersPane.getActiveBrowser());
    }
  }

  private class ShowDownloadsAction extends AbstractAction {
    ShowDownloadsAction() {
      super("Downloads");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_J,
          MENU_ACSELERATOR_KEY));
    }

    public void actionPerformed(ActionEvent e) {
      // The download manager is looked up for the active browser each time the action fires.
      DownloadManager manager = DownloadManagerFactory.getInstance()
          .getDownloadManager(_browsersPane.getActiveBrowser());
      manager.showDownloadManagerWindow();
    }
  }

  private class MyContextMenuListener implements ContextMenuListener {
    private final ContextMenuProvider _contextMenuProvider;

    /**
     * One listener per browser. Back, Forward, Refresh and Stop are the same instances as the
     * toolbar and menus, so their enabled state is shared. Properties is reused for links, images
     * and linked images.
     */
    public MyContextMenuListener(WebBrowser webBrowser) {
      final Action[] actions = {
          _goBackAction,
          _goForwardAction,
          _refreshAction,
          _stopAction
      };
      _contextMenuProvider = new ContextMenuProvider(webBrowser, actions);

      _contextMenuProvider.addOpenLinkInNewTabAction(new OpenLinkInNewTab());
      _contextMenuProvider.addLinkPropertiesAction(new PropertiesAction());
      _contextMenuProvider.addImagePropertiesAction(new PropertiesAction());
      _contextMenuProvider.addLinkImagePropertiesAction(new PropertiesAction());
      _contextMenuProvider.addSaveImageAs(new SaveImageAction());
      _contextMenuProvider.addSourceAction(_sourceAction);
    }

    /**
     * The event is stored before the menu is built because the menu actions read it back when
     * chosen. The menu is shown at the click position only when the browser component is on
     * screen; otherwise a warning is logged.
     */
    public void contextMenuRequested(ContextMenuEvent event) {
      //init JPopupMenu fro context menu
      _contextMenuProvider.setContextMenuEvent(event);
      //create JPopupMenu used for browser context menu
      _contextMenuProvider.createMenu();

      Component browserComponent = event.getWebBrowser().getComponent();
      if (browserComponent.isShowing()) {
        //show context menu in web browser
        int x = event.getX();
        int y = event.getY();
        _contextMenuProvider.show(browserComponent, x, y);
      } else {
        LOG.warn("Context menu requested for a browser that is not showing.");
      }
    }

    private class PropertiesAction extends AbstractAction {

      public void actionPerformed(ActionEvent e) {
        // Opens a properties window for the node and link of the last context menu event.
        PropertiesDialog propertiesDialog = new PropertiesDialog(_contextMenuProvider.getContextMenuEvent());
        propertiesDialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        propertiesDialog.setVisible(true);
      }
    }

    private class OpenLinkInNewTab extends AbstractAction {

      public OpenLinkInNewTab() {
        super("Open Link in New Tab");
      }

      /**
       * createBrowser queues the blank page first, so the link navigation queued here runs after
       * it and the new tab ends on the link. The link is read from the provider when the runnable
       * runs.
       */
      public void actionPerformed(ActionEvent e) {
        WebBrowser browser = createBrowser();
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            browser.navigate(_contextMenuProvider.getContextMenuEvent().getAssociatedLink());
          }
        });
      }
    }

    private class SaveImageAction extends AbstractAction {

      File getFile(URL from) {
        JFileChooser saveDialog = new JFileChooser();
        saveDialog.setDialogTitle("Save Image As");
        File selected = new File(from.getPath());
        saveDialog.setSelectedFile(selected);
        int ret = saveDialog.showSaveDialog(_contextMenuProvider.getContextMenuEvent().getWebBrowser().getComponent());
        if (ret != JFileChooser.APPROVE_OPTION) {
          return null;
        }
        return saveDialog.getSelectedFile();
      }

      /**
       * Created per save. The progress dialog is built with the listener, shown by the first
       * progress update and disposed when a state event reports status 0.
       */
      private class SaveEventListener implements RequestListener {
        JFrame frame = (JFrame) _browsersPane.getTopLevelAncestor();
        ProgressDialog progressDialog = new ProgressDialog(frame, "Save image progress");

        void updateDialog(final int progress) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              progressDialog.getProgressBar().setValue(progress);
              progressDialog.setVisible(true);
            }
          });
        }

        public void locationChanged(LocationEvent event) {
        }

        /**
         * The maximum is set directly on the calling thread, while the current value and
         * visibility are posted to the event thread. Both long totals are narrowed to int.
         */
        public void progressChanged(ProgressEvent event) {
          synchronized (event) {
            int maxTotalProgress = (int) event.getMaxTotalProgress();
            progressDialog.getProgressBar().setMaximum(maxTotalProgress);
          }
          int curProgress = (int) event.getCurTotalProgress();
          updateDialog(curProgress);
        }

        public void securityChanged(SecurityEvent event) {
        }

        public void stateChanged(StateEvent event) {
          if (event.getStatus() == 0L) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                progressDialog.dispose();
              }
            });
          }
        }

        public void statusChanged(StatusEvent event) {
        }
      }

      /**
       * The context target is cast to an image element and its src parsed as a URL. Any exception,
       * a failed cast or a malformed URL included, is only printed, and nothing is saved when the
       * chooser returns null.
       */
      public void actionPerformed(ActionEvent e) {
        HTMLImageElement imageElement = (HTMLImageElement) _contextMenuProvider.getContextMenuEvent().getTargetNode();
        try {
          URL url = new URL(imageElement.getSrc());
          WebBrowser browser = _contextMenuProvider.getContextMenuEvent().getWebBrowser();
          final File file = getFile(url);
          if (file != null) {
            browser.saveURLtoFile(url, file, new SaveEventListener());
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  private class CutAction extends AbstractAction {

    public CutAction() {
      super("Cut");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, MENU_ACSELERATOR_KEY));
    }

    /**
     * The location field goes through Swing's text cut, which acts on the text component from the
     * event or the focused one; otherwise the page's clipboard support cuts.
     */
    public void actionPerformed(ActionEvent event) {
      if (_HasFocusInLocationCombo) {
        new DefaultEditorKit.CutAction().actionPerformed(event);
      } else {
        _browsersPane.getActiveBrowser().getClipboardSupport().cutSelection();
      }
    }
  }

  private class CopyAction extends AbstractAction {
    public CopyAction() {
      super("Copy");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, MENU_ACSELERATOR_KEY));
    }

    /**
     * Same split as Cut: Swing's text copy for the location field, the page's clipboard support
     * otherwise.
     */
    public void actionPerformed(ActionEvent event) {
      if (_HasFocusInLocationCombo) {
        new DefaultEditorKit.CopyAction().actionPerformed(event);
      } else {
        _browsersPane.getActiveBrowser().getClipboardSupport().copySelectionToClipboard();
      }
    }
  }

  private class PasteAction extends AbstractAction {
    public PasteAction() {
      super("Paste");
      putValue(AbstractAction.ACCELERATOR_KEY,
          KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_ACSELERATOR_KEY));
    }

    public void actionPerformed(ActionEvent event) {
      // An event whose modifiers equal exactly the shortcut mask, as the Ctrl/Command+V
      // accelerator produces, does nothing here; other sources, such as a plain menu click, paste
      // into the field or page.
      if (event.getModifiers() != MENU_ACSELERATOR_KEY) {
        if (_HasFocusInLocationCombo) {
          new DefaultEditorKit.PasteAction().actionPerformed(event);
        } else {
          _browsersPane.getActiveBrowser().getClipboardSupport().pasteClipboardContent();
        }
      }
    }
  }

  private class DeleteAction extends AbstractAction {
    public DeleteAction() {
      super("Delete");
      putValue(AbstractAction.ACCELERATOR_KEY,
          KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    /**
     * In the location field the text is rebuilt without the selection: "example" with selection 2
     * to 4 becomes "ex" + "ple" = "exple". The new text is set later on the event thread. With no
     * selection nothing changes; on the page the selection is deleted.
     */
    public void actionPerformed(ActionEvent event) {
      if (_HasFocusInLocationCombo) {
        String allText = _locationBox.getMyEditor().getInputBox().getText();
        String selectedText = _locationBox.getMyEditor().getInputBox().getSelectedText();
        if (selectedText != null) {
          int selectionStart = _locationBox.getMyEditor().getInputBox().getSelectionStart();
          int selectionEnd = _locationBox.getMyEditor().getInputBox().getSelectionEnd();
          final String     text = allText.substring(0, selectionStart) +
                                   allText.substring(selectionEnd, allText.length());
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              _locationBox.getMyEditor().getInputBox().setText(text);
            }
          });
        }
      } else {
        _browsersPane.getActiveBrowser().getClipboardSupport().deleteSelection();
      }
    }
  }

  private class SelectAllAction extends AbstractAction {
    public SelectAllAction() {
      super("Select All");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, MENU_ACSELERATOR_KEY));
    }

    /**
     * Selects all of the location text or all of the active page, per the focus flag.
     */
    public void actionPerformed(ActionEvent event) {
      if (_HasFocusInLocationCombo) {
        _locationBox.getMyEditor().getInputBox().selectAll();
      } else {
        _browsersPane.getActiveBrowser().getClipboardSupport().selectAll();
      }
    }
  }

  private class PageDownAction extends AbstractAction {
    public PageDownAction() {
      super("Page Down");
      // Alt+PageDown and, in PageUpAction, Alt+PageUp scroll the active page by one page.
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.ALT_DOWN_MASK));
    }

    public void actionPerformed(ActionEvent event) {
      _browsersPane.getActiveBrowser().pageDown();
    }
  }

  private class PageUpAction extends AbstractAction {
    public PageUpAction() {
      super("Page Up");
      putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.ALT_DOWN_MASK));
    }

    public void actionPerformed(ActionEvent event) {
      _browsersPane.getActiveBrowser().pageUp();
    }
  }

  private class BrowserEventCollector extends RequestAdapter {

    public BrowserEventCollector() {
    }

    /**
     * Echoes the new location only for the active tab, only while a document loads, and never for
     * the blank page.
     */
    public void locationChanged(final LocationEvent event) {
      if (isActiveWebBrowser(event.getWebBrowser())
          && event.isLoadingDocument() && !event.getLocation().equals(_aboutBlank)) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            _locationBox.setURLText(event.getLocation());
          }
        });

      }
    }

    /**
     * "Done" is shown when any browser completes loading, without the active-tab check. A stopped
     * network window load that leaves the active browser on the blank page titles the tab
     * "Untitled" and focuses the location box.
     */
    public void stateChanged(StateEvent event) {
      if (event.isLoadingCompleted()) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            _statusText.setText("Done");
          }
        });
      }

      final boolean isLoading = event.isLoadingDocument();

      if (!isLoading
          && event.isStoped() && event.isWindow() && event.isNetwork()
          && event.getWebBrowser().getLocationURL().equals(_aboutBlank) && isActiveWebBrowser(event.getWebBrowser())) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            _browsersPane.setTitle("Untitled");
            _locationBox.getMyEditor().setFocusAndSelectedText(0);
          }
        });
      }

      // The active check is repeated on the event thread because the user may switch tabs before
      // the runnable runs; only the active tab drives the loader image.
      final WebBrowser webBrowser = event.getWebBrowser();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (isActiveWebBrowser(webBrowser)) {
            _loaderImage.setLoadingMode(isLoading);
          }
        }
      });
    }

    /**
     * Also checks the active browser when the runnable runs, so messages from background tabs are
     * dropped.
     */
    public void statusChanged(final StatusEvent event) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (isActiveWebBrowser(event.getWebBrowser())) {
            _statusText.setText(event.getMessage());
          }
        }
      });
    }
  }
}
