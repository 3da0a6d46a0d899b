/*
 * A ViewModel exposing an array of ProgressView widgets through MutableLiveData for observers.
 */
package app.ui.settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import top.pdev.halo.ui.view.progressview.ProgressView;

public class ProgressViewModel extends ViewModel {
    public MutableLiveData<ProgressView[]> progressViews = new MutableLiveData<>();
}
