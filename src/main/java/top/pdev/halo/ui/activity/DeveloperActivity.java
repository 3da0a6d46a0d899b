/*
 * Shows the developer tools screen and wires a click listener to the notification-test row and
 * another to the logs row. Each listener is given this activity.
 */
package top.pdev.halo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.base.BaseActivity;
import app.ui.action.DeveloperLogClickListener;
import app.ui.action.NotificationTestClickListener;

import top.pdev.halo.R;

/** This activity is responsible for developer tools. */
public class DeveloperActivity extends BaseActivity {

  /**
   * Public so the listeners, which hold the activity, can reach the function list and the log
   * scroll view.
   */
  public LinearLayout functionLayout;
  public ScrollView logScroll;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_developer);

    functionLayout = (LinearLayout) findViewById(R.id.activity_developer_func);
    logScroll = (ScrollView) findViewById(R.id.activity_developer_log_layout);

    View notification = findViewById(R.id.activity_developer_notification);
    notification.setOnClickListener(new NotificationTestClickListener(DeveloperActivity.this));

    View logs = findViewById(R.id.activity_developer_logs);
    logs.setOnClickListener(new DeveloperLogClickListener(DeveloperActivity.this));
  }
}
