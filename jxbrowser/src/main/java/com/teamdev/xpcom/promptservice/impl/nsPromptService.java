package com.teamdev.xpcom.promptservice.impl;

import com.teamdev.xpcom.Xpcom;

import javax.swing.JOptionPane;

import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIPromptService;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;

/**
 * Shows the runtime's alerts and confirmations as Swing dialogs. The runtime calls on the XPCOM
 * thread, which keeps serving its events while the dialog is open.
 */
class nsPromptService implements nsIPromptService {
  public void alert(nsIDOMWindow parent, final String title, final String text) {
    Xpcom.invokeAtAWTAndWait(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(null, text, title, JOptionPane.WARNING_MESSAGE);
      }
    });
  }

  public boolean confirm(nsIDOMWindow parent, final String title, final String text) {
    final boolean[] confirmed = new boolean[1];
    Xpcom.invokeAtAWTAndWait(new Runnable() {
      public void run() {
        confirmed[0] = JOptionPane.showConfirmDialog(null, text, title, JOptionPane.OK_CANCEL_OPTION)
            == JOptionPane.OK_OPTION;
      }
    });
    return confirmed[0];
  }

  public nsISupports queryInterface(String uuid) {
    return Mozilla.queryInterface(this, uuid);
  }
}
