package org.mozilla.xpcom.runtime;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mozilla.interfaces.nsIObserver;
import org.mozilla.interfaces.nsIObserverService;
import org.mozilla.interfaces.nsISupports;

/**
 * Part of the Mozilla runtime stand-in: the observer service, which tells each observer of a
 * topic about a notification in the order they were added.
 */
public final class ObserverService extends Supports implements nsIObserverService {
  private final Map<String, List<nsIObserver>> observers = new ConcurrentHashMap<String, List<nsIObserver>>();

  public synchronized void addObserver(nsIObserver observer, String topic, boolean ownsWeak) {
    if (!observers.containsKey(topic)) {
      observers.put(topic, new CopyOnWriteArrayList<nsIObserver>());
    }
    observers.get(topic).add(observer);
  }

  public void notifyObservers(nsISupports subject, String topic, String data) {
    List<nsIObserver> list = observers.get(topic);
    if (list != null) {
      for (nsIObserver observer : list) {
        observer.observe(subject, topic, data);
      }
    }
  }
}
