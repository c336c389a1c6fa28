/*
 * Builds a right-click menu with Cut, Copy, Paste and Delete for one text field. Cut, Copy and
 * Paste go through TransferActionListener. That listener tracks the permanent focus owner and runs
 * the TransferHandler action of the same name from that component's ActionMap. Delete edits the
 * field's text directly. createMenu should run before the menu is shown, so the enabled items
 * match the current selection and clipboard.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

public class LocationPopupMenu {

  private JPopupMenu _popupMenu;
  private JTextField _jComponent;
  private JMenuItem _cut;
  private JMenuItem _copy;
  private JMenuItem _paste;
  private JMenuItem _delete;

  public JPopupMenu getMenu() {
    return _popupMenu;
  }

  public LocationPopupMenu(JTextField parentComponent) {
    _jComponent = parentComponent;
    TransferActionListener actionListener = new TransferActionListener();
    //Cut
    _cut = new JMenuItem("Cut");
    // The action command is set to the TransferHandler action's name. TransferActionListener uses
    // that name as the key to look up the matching action in the focus owner's ActionMap.
    _cut.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
    _cut.addActionListener(actionListener);
    //Copy
    _copy = new JMenuItem("Copy");
    _copy.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
    _copy.addActionListener(actionListener);
    //Paste
    _paste = new JMenuItem("Paste");
    _paste.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
    _paste.addActionListener(actionListener);
    //Delete
    _delete = new JMenuItem("Delete");
    // Delete removes the selection without touching the clipboard.
    _delete.addActionListener(new DeleteAction());

    _popupMenu = new JPopupMenu();
    _popupMenu.add(_cut);
    _popupMenu.add(_copy);
    _popupMenu.add(_paste);
    _popupMenu.add(_delete);
  }

  /**
   * A null or empty selection disables Cut, Copy and Delete. Paste is enabled only when the system
   * clipboard currently offers a string.
   */
  public void createMenu() {
    String selectedText = _jComponent.getSelectedText();
    if (selectedText == null || selectedText.equals("")) {
      _cut.setEnabled(false);
      _copy.setEnabled(false);
      _delete.setEnabled(false);
    } else {
      _cut.setEnabled(true);
      _copy.setEnabled(true);
      _delete.setEnabled(true);
    }
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    DataFlavor flavor = DataFlavor.stringFlavor;
    if (clipboard.isDataFlavorAvailable(flavor)) {
      _paste.setEnabled(true);
    } else {
      _paste.setEnabled(false);
    }
  }

  private class DeleteAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      // The text is rebuilt without the selected range. For "abcdef" with selection 2 to 4, the
      // result is "ab" + "ef" = "abef". Nothing changes when there is no selection.
      String allText = _jComponent.getText();
      String selectedText = _jComponent.getSelectedText();
      if (selectedText != null) {
        int start = _jComponent.getSelectionStart();
        int end = _jComponent.getSelectionEnd();
        String text = allText.substring(0, start) +
            allText.substring(end, allText.length());
        _jComponent.setText(text);
      }
    }
  }

  /**
   * Follows the permanent focus owner, not the temporary one. Opening a popup can take focus
   * briefly, while the text field stays the permanent owner.
   */
  private class TransferActionListener implements ActionListener, PropertyChangeListener {
    private JComponent focusOwner = null;

    public TransferActionListener() {
      KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      // The listener is registered with the current KeyboardFocusManager, once for each
      // LocationPopupMenu created.
      manager.addPropertyChangeListener("permanentFocusOwner", this);
    }

    public void propertyChange(PropertyChangeEvent event) {
      Object object = event.getNewValue();
      if (object instanceof JComponent) {
        focusOwner = (JComponent) object;
      } else {
        // A focus owner that is not a JComponent, or a null one, clears focusOwner, so
        // actionPerformed then does nothing.
        focusOwner = null;
      }
    }

    public void actionPerformed(ActionEvent event) {
      if (focusOwner == null) {
        return;
      }
      Action action = focusOwner.getActionMap().get(event.getActionCommand());
      if (action != null) {
        // The focus owner is passed as the event source because the TransferHandler actions act on
        // the component the event comes from.
        action.actionPerformed(new ActionEvent(focusOwner, ActionEvent.ACTION_PERFORMED, null));
      }
    }

  }
}
