/*
 * Holds a ProgressView and a fixed value, and sets that value on the view when run.
 * MicroAdjustClickListener runs it after a 10 ms delay.
 */
package app.ui.action;

import top.pdev.halo.ui.view.progressview.ProgressView;

public final class ProgressUpdateRunnable implements Runnable
{
    public final ProgressView progressView;
    public final int          progress;

    public ProgressUpdateRunnable(ProgressView progressView, int base)
    {
        this.progressView = progressView;
        this.progress = base;
    }

    @Override
    public final void run()
    {
        this.progressView.setProgress(this.progress);
    }
}
