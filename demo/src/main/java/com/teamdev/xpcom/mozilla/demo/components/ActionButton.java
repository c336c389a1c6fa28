package com.teamdev.xpcom.mozilla.demo.components;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A tool bar button for an action: it shows the action's icon, with the caption as its tool tip.
 */
public class ActionButton extends JButton {

  private static final long serialVersionUID = 1L;

  public ActionButton(String caption, Action action) {
    super(action);
    setText(null);
    setToolTipText(caption);
    setFocusable(false);
  }
}
