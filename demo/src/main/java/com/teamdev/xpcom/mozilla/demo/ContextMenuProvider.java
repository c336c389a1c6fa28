/*
 * Builds and shows a browser context menu whose items depend on the kind of element clicked. A
 * caller stores a ContextMenuEvent with setContextMenuEvent, calls createMenu to fill the menu
 * from that event's context flags, then shows it; both createMenu and show read the stored event,
 * so it must be set first. Navigation items fire the four actions passed in, link and image items
 * start with do-nothing listeners until callers attach real ones, and text items act through the
 * browser's clipboard support. For text contexts the browser is deactivated while the menu is open
 * and activated again when it hides.
 */
package com.teamdev.xpcom.mozilla.demo;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser.event.ContextMenuEvent;
import com.teamdev.xpcom.Xpcom;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ContextMenuProvider extends JPopupMenu {

    /**
     * Bit values for the context flags. createMenu and show compare the whole value rather than
     * testing single bits, so 3 is treated as link plus image, while 5 (link plus document) falls
     * to the default menu.
     */
    public static final int CONTEXT_NONE = 0x00;
    public static final int CONTEXT_LINK = 0x01;
    public static final int CONTEXT_IMAGE = 0x02;
    public static final int CONTEXT_DOCUMENT = 0x04;
    public static final int CONTEXT_TEXT = 0x08;
    public static final int CONTEXT_INPUT = 0x10;
    public static final int CONTEXT_BACKGROUND_IMAGE = 0x20;

    /**
     * Indexes into the actions array. The constructor reads all four, so the array needs at least
     * four entries or it throws ArrayIndexOutOfBoundsException.
     */
    public static final int BACKWARD_ACTION = 0;
    public static final int FORWARD_ACTION = 1;
    public static final int REFRESH_ACTION = 2;
    public static final int STOP_ACTION = 3;

    private Action[] actions;

    // Back item
    private final JMenuItem _back = new JMenuItem("Back");
    // forward item
    private final JMenuItem _forward = new JMenuItem("Forward");
    // refresh item
    private final JMenuItem _refresh = new JMenuItem("Refresh");
    // stop item
    private final JMenuItem _stop = new JMenuItem("Stop");

    // Link item
    private final JMenuItem _openLinkInNewTab = new JMenuItem("Open Link in New Tab");
    private final JMenuItem _imageProperties = new JMenuItem("Properties");
    private final JMenuItem _linkProperties = new JMenuItem("Properties");
    private final JMenuItem _linkImageProperties = new JMenuItem("Properties");
    // Image item
    private final JMenuItem _saveImageAs = new JMenuItem("Save Image As...");
    // default item
    private final JMenuItem _noContextActions = new JMenuItem("Context Actions Unavailable");
    // view source
    private AbstractAction _sourceAction;
    // Browser
    private final WebBrowser _browser;
    // Context menu event
    private ContextMenuEvent _contextMenuEvent;

    public ContextMenuProvider(final WebBrowser webBrowser, final Action[] actions)
	    throws HeadlessException {
	super();
	_browser = webBrowser;
	this.actions = actions;
	_noContextActions.setEnabled(false);
	// back
	_back.addActionListener(actions[BACKWARD_ACTION]);
	//forward
	_forward.addActionListener(actions[FORWARD_ACTION]);
	// refresh
	_refresh.addActionListener(actions[REFRESH_ACTION]);
	// stop 
	_stop.addActionListener(actions[STOP_ACTION]);

	// placeholder listeners; callers add their own actions through the add* methods
	_openLinkInNewTab.addActionListener(new DefaultAbstractAction());
	_imageProperties.addActionListener(new DefaultAbstractAction());
	_linkProperties.addActionListener(new DefaultAbstractAction());
	_saveImageAs.addActionListener(new DefaultAbstractAction());
	_linkImageProperties.addActionListener(new DefaultAbstractAction());
    }

    @Override
    public void setVisible(boolean stateVisible) {
	// Hiding reactivates the browser, pairing with the deactivate call made in show for text
	// contexts; the activate call also runs on hides that had no matching deactivate.
	super.setVisible(stateVisible);
	if (!stateVisible) {
	    _browser.activate();
	}
    }

    @Override
    public void show(final Component invoker, final int x, final int y) {
	// Only an exact 8 (text) or 24 (input plus text) takes the deactivate path. The popup is then
	// shown through Xpcom.invokeAndWait, and the display selection is set to the clicked node only
	// after that call returns.
	final int contextFlags = (int) _contextMenuEvent.getContextFlags();
	if (contextFlags == CONTEXT_TEXT || contextFlags == (CONTEXT_INPUT | CONTEXT_TEXT)) {
	    _browser.deactivate();
	    Xpcom.invokeAndWait(new Runnable() {

		public void run() {
		    showPopupMenu(invoker, x, y);
		}
	    });
	    _browser.getClipboardSupport().setDisplaySelection(_contextMenuEvent.getTargetNode());
	} else {
	    showPopupMenu(invoker, x, y);
	}
    }

    /**
     * Calls JPopupMenu's own show. The anonymous Runnable uses this helper because calling show
     * from it would reach this override again and repeat the flag check.
     */
    private void showPopupMenu(final Component invoker, final int x, final int y) {
	super.show(invoker, x, y);
    }

    public ContextMenuEvent getContextMenuEvent() {
	return _contextMenuEvent;
    }

    public void setContextMenuEvent(ContextMenuEvent contextMenuEvent) {
	_contextMenuEvent = contextMenuEvent;
    }

    public void addOpenLinkInNewTabAction(ActionListener action) {
	_openLinkInNewTab.addActionListener(action);
    }

    public void addSaveImageAs(ActionListener action) {
	// saveImageAs
	_saveImageAs.addActionListener(action);
    }

    public void addLinkPropertiesAction(ActionListener action) {
	// linkProperties
	_linkProperties.addActionListener(action);
    }

    public void addImagePropertiesAction(ActionListener action) {
	// imageProperties
	_imageProperties.addActionListener(action);
    }

    public void addLinkImagePropertiesAction(ActionListener action) {
	_linkImageProperties.addActionListener(action);
    }

    /**
     * @param action the view source action, must be an AbstractAction
     */
    public void addSourceAction(ActionListener action) {
	// Any listener that is not an AbstractAction fails here with ClassCastException. The stored
	// action becomes the view source item of the default menu.
	_sourceAction = (AbstractAction) action;
    }

    public void createMenu() {
	// Clearing first lets createMenu run before each showing without items piling up from earlier
	// calls.
	removeAll();
	// current context
	final int contextFlags = (int) _contextMenuEvent.getContextFlags();
	switch (contextFlags) {
	case CONTEXT_NONE:
	    break;
	case CONTEXT_LINK: {
	    add(_openLinkInNewTab);
	    addSeparator();
	    add(_linkProperties);
	    break;
	}
	case CONTEXT_IMAGE: {
	    add(_saveImageAs);
	    addSeparator();
	    add(_imageProperties);
	    break;
	}
	case (CONTEXT_LINK | CONTEXT_IMAGE): {
	    add(_openLinkInNewTab);
	    addSeparator();
	    add(_saveImageAs);
	    addSeparator();
	    add(_linkImageProperties);
	    break;
	}
	case CONTEXT_TEXT:
	case (CONTEXT_INPUT | CONTEXT_TEXT): {
	    // New clipboard actions are built on every call, so their enabled states reflect the
	    // selection and system clipboard at the moment the menu is built, not when an item is
	    // clicked.
	    add(new JMenuItem(new CutAction()));
	    add(new JMenuItem(new CopyAction(contextFlags)));
	    add(new JMenuItem(new PasteAction()));
	    add(new JMenuItem(new DeleteAction()));
	    addSeparator();
	    add(new JMenuItem(new SelectAllAction(contextFlags)));
	    break;
	}
	// Every flag value not matched above, such as 4 for a plain document, gets the navigation
	// menu.
	default: {
	    final JMenuItem backMenuItem = add(_back);
	    // The items listen to the navigation actions rather than being bound to them, so each
	    // rebuild copies the action's enabled state onto the item by hand.
	    backMenuItem.setEnabled(actions[BACKWARD_ACTION].isEnabled());
	    final JMenuItem forwardMenuItem = add(_forward);
	    forwardMenuItem.setEnabled(actions[FORWARD_ACTION].isEnabled());
	    final JMenuItem refreshMenuItem = add(_refresh);
	    refreshMenuItem.setEnabled(actions[REFRESH_ACTION].isEnabled());
	    final JMenuItem stopMenuItem = add(_stop);
	    stopMenuItem.setEnabled(actions[STOP_ACTION].isEnabled());
	    addSeparator();
	    // copy
	    add(new JMenuItem(new CopyAction(contextFlags)));
	    // select all
	    add(new JMenuItem(new SelectAllAction(contextFlags)));
	    addSeparator();
	    // view source
	    add(new JMenuItem(_sourceAction));
	    break;
	}
	}
    }

    /**
     * Copy keeps the flags it was built with. Text contexts copy the selection in the clicked
     * node, and every other context copies the document's selection. Its enabled state is fixed at
     * construction from canSelection.
     */
    private class CopyAction extends AbstractAction {
	private final int _contexFlag;

	public CopyAction(int contextFlags) {
	    super("Copy");
	    _contexFlag = contextFlags;
	    this.setEnabled(_browser.getClipboardSupport().canSelection());
	}

	public void actionPerformed(ActionEvent e) {
	    if (_contexFlag == CONTEXT_TEXT
		    || _contexFlag == (CONTEXT_INPUT | CONTEXT_TEXT)) {
		_browser.getClipboardSupport().copySelectionToClipboard(_contextMenuEvent.getTargetNode());
	    } else {
		_browser.getClipboardSupport().copySelectionToClipboard();
	    }
	}
    }

    /**
     * Select All follows the same rule as Copy: it selects within the clicked node for flags 8 and
     * 24, and the whole document otherwise.
     */
    private class SelectAllAction extends AbstractAction {
	private final int _contexFlag;

	public SelectAllAction(int contextFlags) {
	    super("Select All");
	    _contexFlag = contextFlags;
	}

	public void actionPerformed(ActionEvent e) {
	    if (_contexFlag == CONTEXT_TEXT
		    || _contexFlag == (CONTEXT_INPUT | CONTEXT_TEXT)) {
		_browser.getClipboardSupport().selectAll(_contextMenuEvent.getTargetNode());
	    } else {
		_browser.getClipboardSupport().selectAll();
	    }
	}
    }

    private class PasteAction extends AbstractAction {
	public PasteAction() {
	    super("Paste");
	    this.setEnabled(Toolkit.getDefaultToolkit().getSystemClipboard()
		    .isDataFlavorAvailable(DataFlavor.stringFlavor));
	}

	public void actionPerformed(ActionEvent e) {
		_browser.getClipboardSupport().pasteClipboardContent(_contextMenuEvent.getTargetNode());
	}
    }

    private class DeleteAction extends AbstractAction {
	public DeleteAction() {
	    super("Delete");
	    this.setEnabled(_browser.getClipboardSupport().canSelection());
	}

	public void actionPerformed(ActionEvent e) {
		_browser.getClipboardSupport().deleteSelection(_contextMenuEvent.getTargetNode());
	}
    }

    private class CutAction extends AbstractAction {
	public CutAction() {
	    super("Cut");
	    this.setEnabled(_browser.getClipboardSupport().canSelection());
	}

	public void actionPerformed(ActionEvent e) {
		_browser.getClipboardSupport().cutSelection(_contextMenuEvent.getTargetNode());
	}
    }

    /**
     * Placeholder listener for link and image items. Clicking does nothing and its isEnabled
     * reports false, until real listeners are added beside it.
     */
    class DefaultAbstractAction extends AbstractAction {

	public void actionPerformed(ActionEvent e) {
	    // ignore this action if it is not redefined.
	}

	@Override
	public boolean isEnabled() {
	    return false;
	}
    }
}
