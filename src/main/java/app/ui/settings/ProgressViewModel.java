package app.ui.settings;

import top.pdev.halo.ui.view.progressview.ProgressView;

/**
 * Holds the shared ProgressView array; no other state lives here.
 */
public class ProgressViewModel extends a.m.s {
    public a.m.n<ProgressView[]> progressViews = new a.m.n<>();
}
