package com.teamdev.jxbrowser.printing;

/**
 * Printing of a browser's page.
 */
public interface WebBrowserPrinting {
  PrintSettings getCurrentPrintSettings();

  void showPageSetupDialog();

  /**
   * Prints the page with the current settings.
   */
  void print();

  void setPrintPreviewMode(boolean previewMode);

  int getPrintPreviewPageNumbers();

  /**
   * Shows a page of the preview; navigation type 0 goes to the page number.
   */
  void printPreviewNavigate(short navigationType, int pageNumber);

  /**
   * Lays the preview out again with the current settings.
   */
  void updatePrintPreview();
}
