/*
 * A Runnable that pushes one progress value to an A1ChildFragment: it posts the spinner, sets the
 * bar in the capture screen binding, posts the image and then posts the value.
 */
package app.brisatra.screens;

import android.widget.ProgressBar;

import com.brisatra.core.flow.views.flowA.a1.A1ChildFragment;

public final class ProgressUpdater implements Runnable {
  public final Integer progress;
  public final A1ChildFragment owner;

  public ProgressUpdater(Integer progress, A1ChildFragment owner) {
    this.progress = progress;
    this.owner = owner;
  }

  @Override
  public final void run() {
    // A null progress makes run do nothing at all.
    if(this.progress != null) {
      A1ChildFragment fragment = this.owner;
      int progress = this.progress.intValue();
      fragment.postShowSpinner();
      CaptureScreenBinding binding = fragment.getBinding();
      // The bar is skipped when the fragment has no binding yet, but the two posts after it still
      // run.
      ProgressBar progressBar = binding != null && binding.progressMessage != null ? binding.progressMessage.progressIndicator : null;
      if(progressBar != null) {
        progressBar.setProgress(progress);
      }

      fragment.postShowImage();
      fragment.postProgress(progress);
    }
  }
}
