/*
 * Holds no state, and its constructor takes a file and does nothing with it.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import java.io.File;

public class AlreadyExistsFileDialog {

  public AlreadyExistsFileDialog(File savingFile) {
  }

}
