package org.mozilla.xpcom;

import java.io.File;

/**
 * Stand-in for the Java bridge's IAppFileLocProvider: answers the runtime's directory keys.
 */
public interface IAppFileLocProvider {
  File getFile(String prop, boolean[] persistent);

  File[] getFiles(String prop);
}
