/*
 * Handles the browser engine's requests to the helper-app dialog. promptForSaveToFile and the save
 * branch of show both ask the user for a target file through SaveFileChooser, using the DOM window
 * obtained from the request context. show acts only when the reason flags include
 * REASON_CANTHANDLE. It first offers the source URL to the registered ContentHandler and cancels
 * the launcher if that handler accepts the MIME type; otherwise it saves to disk and opens the
 * downloads window. queryInterface lets XPCOM query this object through Mozilla.queryInterface.
 */
package com.teamdev.xpcom;

import com.teamdev.jxbrowser.ContentHandler;
import com.teamdev.jxbrowser.DownloadManager;
import com.teamdev.jxbrowser1.impl.c.ContentHandlerRegistry;
import com.teamdev.jxbrowser1.impl.c.DefaultDownloadManager;
import com.teamdev.xpcom.util.FlagUtil;
import com.teamdev.xpcom.util.SaveFileChooser;
import com.teamdev.xpcom.util.XPCOMManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;

import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIHelperAppLauncher;
import org.mozilla.interfaces.nsIHelperAppLauncherDialog;
import org.mozilla.interfaces.nsIInterfaceRequestor;
import org.mozilla.interfaces.nsILocalFile;
import org.mozilla.interfaces.nsIMIMEInfo;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;

public class HelperAppLauncherDialog implements nsIHelperAppLauncherDialog {

    /**
     * {@inheritDoc}
     */
    public nsILocalFile promptForSaveToFile(nsIHelperAppLauncher aLauncher,
                                            nsISupports aWindowContext,
                                            String aDefaultFile,
                                            String aSuggestedFileExtension,
                                            boolean aForcePrompt) {
        // The launcher, the suggested extension and aForcePrompt are ignored, so the file chooser
        // is opened on every call, seeded with aDefaultFile.
        return getSaveFile(aWindowContext, aDefaultFile);
    }

    public void show(nsIHelperAppLauncher aLauncher, nsISupports aContext, long aReason) {
        if (FlagUtil.checkFlag(aReason, nsIHelperAppLauncherDialog.REASON_CANTHANDLE)) {
            // URI.create throws IllegalArgumentException if the source spec is not a valid URI,
            // before any handler is consulted.
            URI uri = URI.create(aLauncher.getSource().getSpec());
            final ContentHandler contentHandler = ContentHandlerRegistry.getInstance().getHandler();
            final nsIMIMEInfo mimeInfo = aLauncher.getMIMEInfo();
            // The registered handler gets the URL only if it accepts this MIME type, and the launcher
            // is cancelled; otherwise the content is saved to disk and the downloads window is
            // opened.
            if (null != contentHandler && contentHandler.canHandleContent(mimeInfo.getType())) {
                try {
                    contentHandler.handleContent(uri.toURL());
                } catch (MalformedURLException e) {
                    // toURL fails when no protocol handler exists for the scheme, and the failure
                    // is rethrown unchecked because the XPCOM method declares no checked
                    // exception.
                    throw new RuntimeException(e);
                }
                // The handler takes the URL itself, so this transfer ends (NS_BINDING_ABORTED).
                aLauncher.cancel(0x804B0002L);
            } else {
                aLauncher.saveToDisk(getSaveFile(aContext, aLauncher.getSuggestedFileName()), true);
                showDownloads(aContext);
            }
        }
    }

    private void showDownloads(nsISupports aContext) {
        XPCOMManager manager = XPCOMManager.getInstance();
        // aContext must be queryable as nsIInterfaceRequestor and must supply an nsIDOMWindow,
        // which the download manager is then built on.
        nsIDOMWindow window = manager.getInterface(manager.queryInterface(aContext,
                nsIInterfaceRequestor.class), nsIDOMWindow.class);
        DownloadManager dm = new DefaultDownloadManager(window);
        dm.showDownloadManagerWindow();
    }

    private void addDownload(nsIDOMWindow window, URI source, File destination) {
        final DownloadManager dm = new DefaultDownloadManager(window);
        File temp;
        try {
            // The destination name becomes the temp file prefix with a .tmp suffix, so report.pdf
            // yields a file such as report.pdf123.tmp. A name shorter than three characters makes
            // createTempFile throw IllegalArgumentException.
            temp = File.createTempFile(destination.getName(), ".tmp");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        dm.addDownload(source, destination, temp);
        dm.showDownloadManagerWindow();
    }

    private nsILocalFile getSaveFile(nsISupports aContext, String suggestedFileName) {
        XPCOMManager manager = XPCOMManager.getInstance();
        nsIDOMWindow window = manager.getInterface(manager.queryInterface(aContext,
                nsIInterfaceRequestor.class), nsIDOMWindow.class);
        // The window from the same lookup as showDownloads is passed to the chooser along with the
        // suggested name.
        return new SaveFileChooser().chooseFile(window, suggestedFileName);
    }

    /**
     * {@inheritDoc}
     */
    public nsISupports queryInterface(String uuid) {
        return Mozilla.queryInterface(this, uuid);
    }
}
