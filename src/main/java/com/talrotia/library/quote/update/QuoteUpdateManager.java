package com.talrotia.library.quote.update;

import java.util.ArrayList;
import java.util.List;

/**
 * Quote updates that arrive while a list is touched or scrolling (AppFlags) wait here; the list
 * flushes them once the finger lifts or the scroll settles.
 */
public class QuoteUpdateManager {
  private static final List<Runnable> pending = new ArrayList<>();

  public static void flushPendingUpdates() {
    List<Runnable> updates;
    synchronized (pending) {
      updates = new ArrayList<>(pending);
      pending.clear();
    }
    for (Runnable update : updates) {
      update.run();
    }
  }
}
