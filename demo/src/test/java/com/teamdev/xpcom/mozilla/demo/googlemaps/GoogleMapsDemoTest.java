/*
 * Starts the maps demo behind the WebSites proxy, then picks a country, a kind of place and a
 * location button in turn. After each step it waits for the page markup to show the expected
 * result.
 */
package com.teamdev.xpcom.mozilla.demo.googlemaps;

import com.teamdev.xpcom.mozilla.demo.Screen;

import org.junit.jupiter.api.Test;

/**
 * Choosing a place and a kind of place searches the maps page; Acme ltd. shows its page.
 */
class GoogleMapsDemoTest {
  @Test
  void choicesFillTheSearchFormAndSubmitIt() throws Exception {
    Screen.useWebSites();
    GoogleMapsDemo.main(new String[0]);
    final GoogleMapsDemo demo = (GoogleMapsDemo) Screen.frame("JxBrowser demo for Google Maps");
    waitForContent(demo, "<title>Maps</title>");
    Screen.onEventThread(new Runnable() {
      public void run() {
        // The combo is changed on the event thread, and the page's search field is then expected
        // to hold the chosen place.
        demo.countryCB.setSelectedItem("Germany");
      }
    });
    waitForContent(demo, "value=\"Germany, Berlin\"");
    // Buttons are clicked later on the event thread, so only the page content is waited on.
    Screen.click(demo.pizza);
    waitForContent(demo, "<title>Pizza near Germany, Berlin - Maps</title>");
    Screen.click(demo.teamdevLocation);
    waitForContent(demo, "<h1>Acme ltd.</h1>");
  }

  /**
   * Polls the browser's serialized page for the text, for up to Screen.waitFor's 15 seconds.
   */
  private static void waitForContent(final GoogleMapsDemo demo, final String content) throws Exception {
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        return demo.browser.getDocumentContent("text/html").contains(content);
      }
    });
  }
}
