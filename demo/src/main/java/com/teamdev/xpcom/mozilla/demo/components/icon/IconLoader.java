/*
 * Contract for turning a URL into a Swing icon, one implementation per platform.
 */
package com.teamdev.xpcom.mozilla.demo.components.icon;

import javax.swing.Icon;

public interface IconLoader {
  Icon loadFromURL(String url);
}
