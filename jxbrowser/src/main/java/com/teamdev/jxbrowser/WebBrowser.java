package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.event.ContextMenuListener;
import com.teamdev.jxbrowser.event.HistoryChangeListener;
import com.teamdev.jxbrowser.event.RequestListener;
import com.teamdev.jxbrowser.event.StatusChangeListener;
import com.teamdev.jxbrowser.event.TitleChangeListener;
import com.teamdev.jxbrowser.printing.WebBrowserPrinting;
import com.teamdev.xpcom.AsyncHandlerFactory;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

/**
 * A browser. Calls that change what it shows (navigate, goBack, goForward, refresh, stop) do not
 * wait for the engine and report their failures to the async handler; the others wait. Listeners
 * are called on the XPCOM thread.
 */
public interface WebBrowser {
  Component getComponent();

  void navigate(String url);

  String getLocationURL();

  void goBack();

  void goForward();

  void refresh();

  void stop();

  BrowserHistory getHistory();

  ClipboardSupport getClipboardSupport();

  void addRequestListener(RequestListener listener);

  void removeRequestListener(RequestListener listener);

  void addTitleChangeListener(TitleChangeListener listener);

  void removeTitleChangeListener(TitleChangeListener listener);

  void addHistoryChangeListener(HistoryChangeListener listener);

  void removeHistoryChangeListener(HistoryChangeListener listener);

  void addStatusChangeListener(StatusChangeListener listener);

  void removeStatusChangeListener(StatusChangeListener listener);

  void addContextMenuListener(ContextMenuListener listener);

  /**
   * Makes the windows that pages of this browser open; without one the factory's default is used.
   */
  void setWindowCreator(WindowCreator windowCreator);

  void setAsyncHandler(AsyncHandlerFactory factory);

  AsyncHandlerFactory getAsyncHandler();

  /**
   * Asked for content the browser does not display.
   */
  void addContentHandler(ContentHandler contentHandler);

  void setAttributes(BrowserAttributes attributes);

  BrowserAttributes getAttributes();

  void activate();

  void deactivate();

  void dispose();

  void showOpenFileDialog();

  void showSaveFileDialog();

  WebBrowserPrinting getPrinting();

  /**
   * The page as the browser shows it.
   */
  BufferedImage toImage();

  void pageDown();

  void pageUp();

  void saveURLtoFile(URL url, File file, RequestListener listener);

  /**
   * The loaded document as HTML.
   */
  String getDocumentContent(String mimeType);

  void setContent(String content, String mimeType);

  void displayAsSource(boolean asSource);

  void evaluateScript(String script);
}
