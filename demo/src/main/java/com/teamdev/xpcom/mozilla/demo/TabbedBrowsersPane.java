package com.teamdev.xpcom.mozilla.demo;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser.event.HistoryChangeEvent;
import com.teamdev.jxbrowser.event.HistoryChangeListener;
import com.teamdev.jxbrowser.event.LocationEvent;
import com.teamdev.jxbrowser.event.ProgressEvent;
import com.teamdev.jxbrowser.event.RequestAdapter;
import com.teamdev.jxbrowser.event.StateEvent;
import com.teamdev.jxbrowser.event.TitleChangeEvent;
import com.teamdev.jxbrowser.event.TitleChangeListener;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * TabbedBrowsersPane is a UI component that displays browser
 * instances, each in its own tab.
 */
public final class TabbedBrowsersPane extends JComponent{

    private static final long serialVersionUID = -8849832729797566984L;
    public static final String _untitled = "Untitled";

    // Command actions
    public static final int BACKWARD_ACTION = 0;
    public static final int FORWARD_ACTION = 1;
    public static final int STOP_ACTION = 2;
    // Close tab action
    private final AbstractAction closeTabAction;
    // Progress bar
    private final JProgressBar progressBar;
    /** An Array of Actions used by this TabbedBrowsersPane */
    private final Action[] commandActions;
    // Tabbed Pane
    private final JTabbedPane tabbedPane;
    /** This collection holds the links between tabs and opened browsers */
    private final List<WebBrowser> tabsRelationalship;

    /**
     * 
     * Listener on the opened browser.
     * 
     */
    private class BrowserListener extends RequestAdapter implements TitleChangeListener,
	    HistoryChangeListener {

	private final TitledPane titlePane;
	private final WebBrowser browser;

	/**
	 * Each listener is bound to one browser and its title pane. All UI changes are posted with
	 * invokeLater, so they run on the Swing event thread.
	 */
	public BrowserListener(TitledPane titlePane, WebBrowser browser) {
	    this.titlePane = titlePane;
	    this.browser = browser;
	}

	@Override
	public void locationChanged(final LocationEvent event) {
	    SwingUtilities.invokeLater(new Runnable() {

		@Override
		public void run() {
		    progressBar.setVisible(true); // show progress bar
		}
	    });
	}

	@Override
	public void progressChanged(final ProgressEvent event) {
	    SwingUtilities.invokeLater(new Runnable() {
		@Override
		public void run() {
		    // Both progress values are cast to int, and the maximum is set before the value.
		    progressBar.setMaximum((int) event.getMaxTotalProgress());
		    progressBar.setValue((int) event.getCurTotalProgress());
		}
	    });
	}

	@Override
	public void stateChanged(final StateEvent event) {
	    if (event.isLoadingDocument()) {
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			// Stop is enabled while a document loads and disabled once loading completes.
			commandActions[STOP_ACTION].setEnabled(true);
		    }
		});
	    }
	    if (event.isLoadingCompleted()) {
		SwingUtilities.invokeLater(new Runnable() {
		    @Override
		    public void run() {
			progressBar.setVisible(false);
			commandActions[STOP_ACTION].setEnabled(false);
		    }
		});
	    }
	}

	@Override
	public void titleChanged(final TitleChangeEvent event) {
	    SwingUtilities.invokeLater(new Runnable() {

		@Override
		public void run() {
		    // Null, empty or "Untitled" titles leave both the title pane and the tab label
		    // unchanged.
		    if (event.getTitle() == null || event.getTitle().equals("")
			    || event.getTitle().equals(_untitled)) {

		    } else {
			titlePane.setTitle(event.getTitle());
			// Sets the title for the tab changed
			StringBuilder buffer = new StringBuilder();
			// Tab labels are padded or cut to 25 characters. For example, "Home" becomes "Home"
			// plus 21 spaces. A title of 25 or more characters keeps its first 25 and gets "...",
			// making 28 in all.
			if (event.getTitle().length() < 25) {
			    buffer.replace(0, 25, "                        ");
			    buffer.insert(0, event.getTitle());
			    buffer.setLength(25);
			} else { // the title is too long
			    buffer.append(event.getTitle());
			    buffer.setLength(25);
			    buffer.append("...");
			}
			// Looked up when the title arrives, because earlier tabs may have been closed since
			// this listener was created, or this one.
			final int index = tabsRelationalship.indexOf(browser);
			if (index != -1) {
			    tabbedPane.setTitleAt(index, buffer.toString());
			}
		    }
		}
	    });

	}

	public void historyChanged(final HistoryChangeEvent event) {
	    SwingUtilities.invokeLater(new Runnable() {

		@Override
		public void run() {
		    // A background tab's history waits for a switch to that tab.
		    if (browser == getActiveBrowser()) {
			commandActions[BACKWARD_ACTION].setEnabled(event.isBackwardEnabled());
			commandActions[FORWARD_ACTION].setEnabled(event.isForwardEnabled());
		    }
		}
	    });
	}
    }

    public TabbedBrowsersPane(JProgressBar progressBar, JPopupMenu popup,
	    final AbstractAction closeTabAction, Action[] actions) {
	super();
	this.progressBar = progressBar;
	this.commandActions = actions;
	this.closeTabAction = closeTabAction;
	tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
	tabbedPane.setComponentPopupMenu(popup);
	// A middle-button click closes a tab through closeTabAction with a null event, so that action
	// must not rely on its event.
	tabbedPane.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseClicked(java.awt.event.MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON2) {
		    closeTabAction.actionPerformed(null);
		}
	    };
	});
	// Entry i is the browser shown in tab i. Every add and remove must keep the list and the tabs
	// in step.
	tabsRelationalship = Collections.synchronizedList(new ArrayList<WebBrowser>());

	this.setLayout(new BorderLayout());
	this.add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Adds a new tab holding the given browser. The new tab's title is
     * "Untitled" until the page reports its own title.
     */
    public void addBrowser(WebBrowser browser) {
	// The browser is appended to the list as the tab is appended, keeping indices aligned. The new
	// tab becomes selected.
	tabsRelationalship.add(browser);

	JPanel contentPanel = new JPanel(new BorderLayout());

	// add a titledPane on the top of the panel
	TitledPane titlePane = new TitledPane();
	titlePane.assignCloseAction(closeTabAction);
	contentPanel.add(titlePane, BorderLayout.NORTH);
	// and the browser component is located in the center
	contentPanel.add(browser.getComponent(), BorderLayout.CENTER);

	// create new tab with a default preferred title
	tabbedPane.add(_untitled, contentPanel);
	tabbedPane.setSelectedComponent(contentPanel);

	// register listener on the newly opened browser
	BrowserListener browserListener = new BrowserListener(titlePane, browser);
	browser.addRequestListener(browserListener);
	browser.addTitleChangeListener(browserListener);
	browser.addHistoryChangeListener(browserListener);
    }

    /**
     * Closes the selected tab and disposes its browser; the last remaining tab is never closed.
     * The browser is taken from the list before the tab is removed, because removing the tab
     * changes the selected index.
     */
    public void removeBrowser() {
	if (tabbedPane.getTabCount() > 1) {
	    WebBrowser closedBrowser = tabsRelationalship.remove(tabbedPane.getSelectedIndex());
	    closedBrowser.dispose();
	    tabbedPane.remove(tabbedPane.getSelectedIndex());
	}
    }

    /**
     * Remove an opened tab
     * @param browser
     */
    public void removeBrowser(WebBrowser browser) {
	// The browser must be in the list, since indexOf would otherwise return -1 and remove would
	// throw. This overload does not dispose the browser.
	if (tabbedPane.getTabCount() > 1) {
	    int index = tabsRelationalship.indexOf(browser);
	    tabbedPane.remove(index);
	    tabsRelationalship.remove(index);
	}
    }

    public int getTabCount() {
	return tabbedPane.getTabCount();
    }

    public void setTitle(String title) {
	tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(), title);
    }

    public WebBrowser getActiveBrowser() {
	// Relies on the list order matching the tab order. With no tabs the selected index is -1 and
	// get throws.
	return tabsRelationalship.get(tabbedPane.getSelectedIndex());
    }

    public void addChangeListener(final ChangeListener stateChangeListener) {
	tabbedPane.addChangeListener(stateChangeListener);
    }

    /**
     * Disposes all of the resources associated with the browser objects represented by this tabbed
     * pane.
     * @throws InterruptedException
     */
    public void disposeBrowsers() throws InterruptedException {
	// Disposes each browser but keeps the tabs and list entries.
	for (WebBrowser webBrowser : tabsRelationalship) {
	    webBrowser.dispose();
	}
    }

}
