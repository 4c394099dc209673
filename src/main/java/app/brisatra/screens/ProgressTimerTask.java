/*
 * A TimerTask that, each time the timer runs it, asks the given A7ChildFragment to show scan help.
 */
package app.brisatra.screens;

import com.brisatra.core.flow.views.flowA.a7.A7ChildFragment;

import java.util.TimerTask;

public final class ProgressTimerTask extends TimerTask {
  public final A7ChildFragment fragment;

  @Override
  public final void run() {
    // The fragment is used without a null check, so the constructor must receive a non-null one.
    A7ChildFragment target = this.fragment;
    target.showScanHelp();
  }

  public ProgressTimerTask(A7ChildFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
