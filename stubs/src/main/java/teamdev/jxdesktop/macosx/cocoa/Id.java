package teamdev.jxdesktop.macosx.cocoa;

/**
 * Stand-in for the desktop library's Cocoa object reference (macOS only; not run here).
 */
public class Id {
}
