/*
 * Shows snackbar messages by broadcasting their text instead of touching views. A receiver
 * registered for that action has to display it.
 */
package app.ui.base;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public static void showSnackbarRes(Context context, int textResId) {
        showSnackbar(context, context.getString(textResId));
    }

    public static void showSnackbar(Context context, String text) {
        context.sendBroadcast(new Intent("top.pdev.halo.SNACKBAR").putExtra("top.pdev.halo.SNACKBAR", text));
    }
}
