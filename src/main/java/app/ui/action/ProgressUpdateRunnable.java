package app.ui.action;

import top.pdev.halo.ui.view.progressview.ProgressView;

public final class ProgressUpdateRunnable implements Runnable
{
    public final ProgressView progressView;
    /**
     * Holds the progress value to show, not a list position, despite the name.
     */
    public final int          position;

    public ProgressUpdateRunnable(ProgressView progressView, int base)
    {
        this.progressView = progressView;
        this.position = base;
    }

    @Override
    public final void run()
    {
        this.progressView.setProgress(this.position);
    }
}
