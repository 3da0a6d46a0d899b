/*
 * Switches the developer screen from its function panel to the log view and fills the log text
 * with the in-memory log buffer. The device model is logged first.
 */
package app.ui.action;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import app.util.Logger;
import top.pdev.halo.R;
import top.pdev.halo.ui.activity.DeveloperActivity;

/**
 * 开发者选项-查看日志按钮点击事件
 * <p>
 */
public final class DeveloperLogClickListener implements View.OnClickListener
{
    public final DeveloperActivity activity;

    public DeveloperLogClickListener(DeveloperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        Logger.logInfo("手机型号: " + Build.MODEL);
        activity.functionLayout.setVisibility(View.GONE);
        activity.logScroll.setVisibility(View.VISIBLE);
        TextView logContent = activity.findViewById(R.id.activity_developer_log);
        StringBuilder stringBuilder = new StringBuilder();
        // The code works on a copy, so the reversal below does not reorder the shared buffer.
        ArrayList<String> logInfo = new ArrayList<>(Logger.logBuffer);
        Collections.reverse(logInfo);
        boolean first = true;
        for (String s : logInfo)
        {
            // Each entry gets a "# " prefix, and a newline goes only between entries: a buffer [a,
            // b] prints as "# b\n# a".
            if (first)
            {
                first = false;
            } else
            {
                stringBuilder.append("\n");
            }
            stringBuilder.append("# ").append(s);
        }
        logContent.setText(stringBuilder.toString());
    }
}
