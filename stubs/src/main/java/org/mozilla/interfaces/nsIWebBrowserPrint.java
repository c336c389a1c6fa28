package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWebBrowserPrint: only the members this project calls.
 */
public interface nsIWebBrowserPrint extends nsISupports {
  nsIPrintSettings getGlobalPrintSettings();
  void print(nsIPrintSettings settings, nsIWebProgressListener listener);
  void printPreview(nsIPrintSettings settings, nsIDOMWindow window, nsIWebProgressListener listener);
  int getPrintPreviewNumPages();
  void printPreviewNavigate(short navType, int pageNum);
  void exitPrintPreview();
}
