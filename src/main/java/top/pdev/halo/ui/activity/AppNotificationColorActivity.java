/*
 * Shows every loaded app in a four-column grid with its icon, name and notification color swatch,
 * and filters the grid as the user types in the toolbar search view. onCreate attaches the adapter
 * and starts a ColorLoadTask. That task and each ColorSearchTask receive this activity and work
 * through its public fields. The handler removes single rows or refreshes the whole grid from
 * messages posted to it, and taps stay disabled while a search runs until the next message
 * arrives.
 */
package top.pdev.halo.ui.activity;


import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.async.AsyncTask;
import app.base.BaseActivity;
import app.db.RingDatabase;
import app.device.ColorPalette;
import app.settings.model.AppSettings;
import app.ui.action.ColorItemClickListener;
import app.ui.action.ColorLoadTask;
import app.ui.action.ColorSearchTask;
import app.ui.decoration.EdgeItemDecoration;
import app.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import top.pdev.halo.R;
import top.pdev.halo.ui.view.circleview.CircleView;

/** Activity responsible for the app's notification color settings page. */
public class AppNotificationColorActivity extends BaseActivity
    implements SearchView.OnQueryTextListener {

  /**
   * Context alias of the activity, used to inflate rows and to open the database.
   */
  public Context context = this;

  public RecyclerView recyclerView;
  public ProgressBar progressBar;

  public RingDatabase appStore;
  public AppAdapter adapter;

  /**
   * Backing list of the adapter: every bound position and the item count come from here, so any
   * removal must be followed by the matching notify call.
   */
  public List<AppSettings> apps = new ArrayList<>();
  public List<AppSettings> allApps = new ArrayList<>();

  public AsyncTask appLoadTask;
  public AsyncTask searchTask;

  /**
   * Length of the previous query text, compared with the next one to tell whether the user is
   * deleting characters.
   */
  public int lastQueryLength = 0;
  public boolean queryShrinking = false;
  @SuppressLint("HandlerLeak")
  public final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      // Unboxed before the switch, so every message needs an Integer in obj, even for case 2,
      // which never uses the index.
      int index = (int) message.obj;
      // Re-enables the taps that onQueryTextChange turned off, for every message whatever its what
      // value.
      recyclerView.setClickable(true);

      switch (message.what) {
        case 1:
          // remove the item and refresh the positions after it
          apps.remove(index);
          adapter.notifyItemRangeRemoved(index, 1);
          // Rows after the removed one are rebound because each ColorItemClickListener keeps the
          // position it was bound with. Removing index 2 of 5 moves the old rows 3 and 4 to 2 and
          // 3, and without the rebind their listeners would still hold 3 and 4.
          adapter.notifyItemRangeChanged(index, adapter.getItemCount());
          break;
        case 2:
          runLayoutAnimation(AppNotificationColorActivity.this);
          adapter.notifyDataSetChanged();
          break;
        default:
          break;
      }

      super.handleMessage(message);
    }
  };

  public class AppAdapter
      extends RecyclerView.Adapter {

    /**
     * Gives listeners that are handed the adapter, such as ColorItemClickListener, a way to reach
     * the outer activity.
     */
    public final AppNotificationColorActivity activity = AppNotificationColorActivity.this;

    public AppAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new AppViewHolder(
          LayoutInflater.from(context).inflate(R.layout.layout_item_app_notification, parent, false)
      );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
      AppViewHolder holder = (AppViewHolder) viewHolder;
      final AppSettings appInfo = apps.get(position);

      holder.icon.setImageBitmap(appInfo.icon);
      // The stored notification color is mapped to a palette index, and the palette entry at that
      // index is parsed as a hex string to paint the circle.
      holder.colorView.setColor(ColorUtils.parseHexColor(
          ColorPalette.colors[ColorPalette.indexOf(appInfo.notificationColor)]));
      holder.nameView.setText(appInfo.name);
      // A new listener is built on each bind, so it carries this row's current position and
      // settings object.
      holder.layout.setOnClickListener(new ColorItemClickListener(AppAdapter.this, position, appInfo));
    }

    /**
     * Clearing the running animation when a row leaves the window stops a recycled view from
     * reappearing mid-animation.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
      ((AppViewHolder) viewHolder).layout.clearAnimation();
    }

    public class AppViewHolder
        extends RecyclerView.ViewHolder {

      public LinearLayout layout;
      public AppCompatImageView icon;
      public CircleView colorView;
      public TextView nameView;

      public AppViewHolder(View itemView) {
        super(itemView);

        layout = (LinearLayout) itemView
            .findViewById(R.id.layout_item_app_notification_layout);
        icon = (AppCompatImageView) itemView
            .findViewById(R.id.layout_item_app_notification_icon);
        colorView = (CircleView) itemView
            .findViewById(R.id.layout_item_app_notification_color);
        nameView = (TextView) itemView
            .findViewById(R.id.layout_item_app_notification_name);
      }
    }

    @Override
    public int getItemCount() {
      return apps.size();
    }
  }

  /**
   * Installs the bottom-up layout animation, rebinds all rows, then schedules the animation so it
   * plays on the next layout pass.
   */
  public static void runLayoutAnimation(final AppNotificationColorActivity activity) {
    final Context animContext = activity.recyclerView.getContext();

    LayoutAnimationController layoutAnimationController =
        AnimationUtils.loadLayoutAnimation(animContext, R.anim.layout_animation_from_bottom);

    activity.recyclerView.setLayoutAnimation(layoutAnimationController);
    activity.recyclerView.getAdapter().notifyDataSetChanged();
    activity.recyclerView.scheduleLayoutAnimation();
  }

  @Override
  public boolean onQueryTextChange(String query) {
    // For example, going from "abc" to "ab" sets queryShrinking to true and stores 2; typing "abc"
    // again after that sets it back to false.
    queryShrinking = lastQueryLength > query.length();
    if (lastQueryLength != query.length()) {
      lastQueryLength = query.length();
    }
    String q = query.toLowerCase();
    recyclerView.setClickable(false);

    // Requests cancellation of the search started for the earlier text before one starts for the
    // latest text.
    if (searchTask != null) {
      searchTask.cancel(true);
    }
    searchTask = new ColorSearchTask(this, q);
    searchTask.execute();

    // Returning false leaves the search view's default handling in place.
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_notification);

    progressBar = (ProgressBar) findViewById(R.id.activity_app_notification_progressBar);
    recyclerView = (RecyclerView) findViewById(R.id.activity_app_notification_recyclerView);

    ActionBar actionBar = getSupportActionBar();
    String title = getString(R.string.fragment_settings_title_app_color);
    actionBar.setTitle(title);

    appStore = new RingDatabase(context);

    // Four columns with vertical scrolling; items are packed per column instead of being aligned
    // in rows.
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));

    adapter = new AppAdapter();
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new EdgeItemDecoration(0));

    appLoadTask = new ColorLoadTask(this);
    appLoadTask.execute();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_app_color, menu);

    MenuItem item = menu.findItem(R.id.action_app_color_search);
    SearchView searchView = (SearchView) item.getActionView();
    searchView.setOnQueryTextListener(this);

    return true;
  }

  @Override
  public void onDestroy() {
    // Requests cancellation of both tasks so neither keeps working for a destroyed activity.
    if (appLoadTask != null)
      appLoadTask.cancel(true);
    if (searchTask != null)
      searchTask.cancel(true);
    super.onDestroy();
  }
}
