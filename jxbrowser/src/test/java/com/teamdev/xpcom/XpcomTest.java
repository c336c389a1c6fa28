/*
 * Starts the XPCOM runtime once for the whole class and checks three things: the preferences saved
 * in its profile, the classes that its component and service managers return, and how work reaches
 * the runtime's thread through invokeAndWait, invokeLater, lock and unlock. Calls to the component
 * managers run inside invokeAndWait because the JUnit thread is not the runtime's thread. Every
 * test shares the one started runtime, and none shuts it down.
 */
package com.teamdev.xpcom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.mozilla.interfaces.nsIHelperAppLauncherDialog;
import org.mozilla.interfaces.nsIPromptService;
import org.mozilla.xpcom.Mozilla;

/**
 * Start-up of the runtime and the ways other threads reach its thread.
 */
class XpcomTest {
  @BeforeAll
  static void start() {
    // This runs once before any test; the prefs.js read below must already exist by then.
    Xpcom.initialize();
  }

  @Test
  void startUpMakesTheProfileSavesThePreferencesAndRegistersTheFactories() throws Exception {
    File prefs = new File(System.getProperty("jxbrowser.xulrunner.dir"), "xulrunner-profile/prefs.js");
    String saved = new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.UTF_8);
    assertTrue(saved.contains("user_pref(\"browser.xul.error_pages.enabled\", true);"), saved);
    assertTrue(saved.contains("user_pref(\"browser.ssl_override_behavior\", 1);"), saved);
    assertTrue(saved.contains("user_pref(\"intl.charset.detector\", \"universal_charset_detector\");"), saved);
    assertTrue(saved.contains("user_pref(\"security.disable_button.openCertManager\", false);"), saved);
    assertFalse(saved.contains("browser.download.dir"), "default values are not user values");

    // The anonymous Runnable can capture only final locals, so array slots carry its results out:
    // slot 0 holds the dialog instance and slot 1 holds the prompt service.
    final Object[] made = new Object[2];
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        made[0] = Mozilla.getInstance().getComponentManager().createInstanceByContractID(
            "@mozilla.org/helperapplauncherdialog;1", null, Mozilla.getInterfaceIID(nsIHelperAppLauncherDialog.class));
        made[1] = Mozilla.getInstance().getServiceManager().getServiceByContractID(
            "@mozilla.org/embedcomp/prompt-service;1", Mozilla.getInterfaceIID(nsIPromptService.class));
      }
    });
    // The lookup by contract ID must give the project's own HelperAppLauncherDialog class, not
    // merely an object of that interface.
    assertSame(HelperAppLauncherDialog.class, made[0].getClass());
    assertEquals("com.teamdev.xpcom.promptservice.impl.nsPromptService", made[1].getClass().getName());
  }

  @Test
  void callsFromOtherThreadsRunOnTheXpcomThread() throws Exception {
    // The JUnit thread must not be the runtime's thread; otherwise the task could run in place and
    // the check below would prove nothing.
    assertFalse(Xpcom.isMozillaThread());
    final AtomicBoolean onXpcomThread = new AtomicBoolean();
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        onXpcomThread.set(Xpcom.isMozillaThread());
      }
    });
    assertTrue(onXpcomThread.get());

    // invokeLater returns at once, so a latch waits up to five seconds; the task counts down only
    // if it ran on the runtime's thread.
    final CountDownLatch ran = new CountDownLatch(1);
    Xpcom.invokeLater(new Runnable() {
      public void run() {
        if (Xpcom.isMozillaThread()) {
          ran.countDown();
        }
      }
    });
    assertTrue(ran.await(5, TimeUnit.SECONDS));
  }

  @Test
  void anErrorOfAWaitedTaskComesBackToTheCaller() {
    final IllegalStateException failure = new IllegalStateException("task failed");
    RuntimeException thrown = assertThrows(RuntimeException.class, new Executable() {
      public void execute() {
        Xpcom.invokeAndWait(new Runnable() {
          public void run() {
            throw failure;
          }
        });
      }
    });
    // The cause must be the same instance: invokeAndWait wraps the task's exception in a
    // RuntimeException and throws it on the caller's thread.
    assertSame(failure, thrown.getCause());
  }

  @Test
  void lockWaitsForUnlockOnTheXpcomThread() {
    // The unlock is queued before lock is called, and lock blocks this thread until that task
    // unlocks on the runtime's thread.
    Xpcom.invokeLater(new Runnable() {
      public void run() {
        Xpcom.unlock();
      }
    });
    Xpcom.lock();
    // Once the lock has been released, unlocking again from the test thread must throw.
    assertThrows(IllegalStateException.class, new Executable() {
      public void execute() {
        Xpcom.unlock();
      }
    });
  }
}
