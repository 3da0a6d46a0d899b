/*
 * Lists every loaded app with a switch showing whether its notifications are ignored, and filters
 * the list from the toolbar search view. onCreate starts an IgnoredLoadTask, sets up a vertical
 * list and attaches the adapter. Each search starts an IgnoredSearchTask after requesting
 * cancellation of the previous one. Both tasks receive this activity and reach its public fields,
 * while the handler removes single rows or refreshes the whole list from messages posted to it.
 * Tapping a row goes to IgnoreToggleClickListener, which receives the adapter, the row's settings,
 * its position and its holder.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.async.AsyncTask;
import app.base.BaseActivity;
import app.db.RingDatabase;
import app.settings.model.AppSettings;
import app.ui.action.IgnoreToggleClickListener;
import app.ui.action.IgnoredLoadTask;
import app.ui.action.IgnoredSearchTask;

import java.util.ArrayList;
import java.util.List;

import top.pdev.halo.R;

/** Activity responsible for the ignored apps preference page. */
public class NotificationIgnoredActivity extends BaseActivity
    implements SearchView.OnQueryTextListener {

  public Context context = this;
  public RecyclerView recyclerView;
  public ProgressBar progressBar;
  public IgnoredAdapter adapter;
  public RingDatabase database;

  /**
   * Backing list of the adapter; each position and the item count come from it, so a removal must
   * be paired with its notify call.
   */
  public List<AppSettings> apps = new ArrayList<>();
  public List<AppSettings> allApps = new ArrayList<>();

  /**
   * Previous query length, compared with the new one to tell whether text was deleted.
   */
  public int lastQueryLength = 0;
  public boolean queryShrinking = false;
  @SuppressLint("HandlerLeak")
  public final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      // Unboxed before the switch, so every message needs an Integer in obj, including what 2.
      int index = (int) message.obj;

      switch (message.what) {
        case 1:
          // remove the item and refresh the positions after it
          apps.remove(index);
          adapter.notifyItemRangeRemoved(index, 1);
          // Rows from the removed index onward are rebound so each new IgnoreToggleClickListener
          // gets its shifted position. Removing index 1 of 4 moves the old rows 2 and 3 to 1 and
          // 2.
          adapter.notifyItemRangeChanged(index, adapter.getItemCount());
          break;
        case 2:
          // Rebinds every row; runLayoutAnimation then rebinds again and schedules the bottom-up
          // animation.
          adapter.notifyDataSetChanged();
          runLayoutAnimation(NotificationIgnoredActivity.this);
          break;
        default:
          break;
      }

      super.handleMessage(message);
    }
  };

  public AsyncTask loadTask;
  public AsyncTask searchTask;

  public class IgnoredAdapter
      extends RecyclerView.Adapter {

    /**
     * Gives listeners that hold the adapter access to the outer activity.
     */
    public final NotificationIgnoredActivity activity = NotificationIgnoredActivity.this;

    public IgnoredAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new IgnoredViewHolder(
          LayoutInflater.from(context).inflate(R.layout.layout_item_notification_ignored, parent, false)
      );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
      IgnoredViewHolder holder = (IgnoredViewHolder) viewHolder;
      final AppSettings appInfo = apps.get(position);

      holder.icon.setImageBitmap(appInfo.icon);
      holder.nameView.setText(appInfo.name);
      // The switch mirrors the stored flag and is made unclickable below, so taps reach the row's
      // listener instead of toggling only the switch.
      holder.switchView.setChecked(appInfo.notificationIgnored);
      // A new listener is built on each bind, so it carries this row's current position, settings
      // and holder.
      holder.layout.setOnClickListener(new IgnoreToggleClickListener(IgnoredAdapter.this, appInfo, position, holder));
      holder.switchView.setClickable(false);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
      ((IgnoredViewHolder) viewHolder).layout.clearAnimation();
    }

    public class IgnoredViewHolder
        extends RecyclerView.ViewHolder {
      public LinearLayout layout;
      public AppCompatImageView icon;
      public TextView nameView;
      public SwitchCompat switchView;

      public IgnoredViewHolder(View itemView) {
        super(itemView);

        layout = (LinearLayout) itemView
            .findViewById(R.id.layout_item_notification_ignored_layout);
        icon = (AppCompatImageView) itemView
            .findViewById(R.id.layout_item_notification_ignored_icon);
        nameView = (TextView) itemView
            .findViewById(R.id.layout_item_notification_ignored_name);
        switchView = (SwitchCompat) itemView
            .findViewById(R.id.layout_item_notification_ignored_switch);
      }
    }

    @Override
    public int getItemCount() {
      return apps.size();
    }
  }

  /**
   * Installs the bottom-up layout animation, rebinds all rows and schedules the animation for the
   * next layout pass.
   */
  public static void runLayoutAnimation(final NotificationIgnoredActivity activity) {
    RecyclerView recyclerView = activity.recyclerView;
    final Context context = recyclerView.getContext();

    LayoutAnimationController layoutAnimationController =
        AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom);

    recyclerView.setLayoutAnimation(layoutAnimationController);
    recyclerView.getAdapter().notifyDataSetChanged();
    recyclerView.scheduleLayoutAnimation();
  }

  @Override
  public boolean onQueryTextChange(String query) {
    // For example, "ab" after "abc" sets queryShrinking to true and stores 2.
    queryShrinking = lastQueryLength > query.length();
    if (lastQueryLength != query.length()) {
      lastQueryLength = query.length();
    }
    String q = query.toLowerCase();
    // Taps on the list are turned off while the new search runs.
    recyclerView.setClickable(false);

    if (searchTask != null) {
      // The old task is cancelled and its reference dropped before the new task takes its place.
      searchTask.cancel(true);
      searchTask = null;
    }
    searchTask = new IgnoredSearchTask(this, q);
    searchTask.execute();

    return false;
  }

  /* disable onQueryTextSubmit */
  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The content view and view lookups run before super.onCreate, which is called last here.
    setContentView(R.layout.activity_notification_ignored);
    progressBar = (ProgressBar) findViewById(R.id.activity_notification_ignored_progressBar);
    recyclerView = (RecyclerView) findViewById(R.id.activity_notification_ignored_recyclerView);

    database = new RingDatabase(context);
    loadTask = new IgnoredLoadTask(this);
    loadTask.execute();

    ActionBar actionBar = getSupportActionBar();
    String title = getString(R.string.fragment_settings_title_notification_ignored);
    actionBar.setTitle(title);

    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    // Animates the single-row removals and changes that the handler notifies.
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    adapter = new IgnoredAdapter();
    recyclerView.setAdapter(adapter);

    // Installed up front so the first layout of the list plays the bottom-up animation.
    LayoutAnimationController layoutAnimationController =
        AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom);
    recyclerView.setLayoutAnimation(layoutAnimationController);

    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_ignore, menu);

    MenuItem item = menu.findItem(R.id.action_ignore_search);
    SearchView searchView = (SearchView) item.getActionView();
    searchView.setOnQueryTextListener(this);

    return true;
  }

  @Override
  public void onDestroy() {
    // Requests cancellation of both tasks when the screen is destroyed.
    if (loadTask != null)
      loadTask.cancel(true);
    if (searchTask != null)
      searchTask.cancel(true);
    super.onDestroy();
  }
}
