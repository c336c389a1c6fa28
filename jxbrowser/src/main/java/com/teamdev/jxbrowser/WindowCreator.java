package com.teamdev.jxbrowser;

import java.awt.Component;

/**
 * Makes the window for a browser that a page opens. The flags are the engine's chrome flags.
 */
public interface WindowCreator {
  WebBrowserWindow createChildWindow(Component parentComponent, long flags);
}
