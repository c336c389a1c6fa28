package org.mozilla.xpcom;

/**
 * Stand-in for the Java bridge's GREVersionRange: the runtime versions a caller accepts.
 */
public class GREVersionRange {
  private final String lower;
  private final String upper;

  public GREVersionRange(String lower, boolean lowerInclusive, String upper, boolean upperInclusive) {
    this.lower = lower;
    this.upper = upper;
  }

  @Override
  public String toString() {
    return lower + ".." + upper;
  }
}
