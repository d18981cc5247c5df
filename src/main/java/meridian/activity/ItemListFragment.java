/*
 * Shows a card's links as a list, loaded either from a list URL by a background task or from card
 * JSON carried in the launching intent. loadList starts the task, showing a progress overlay only
 * when the list is empty; onListLoaded and onListFailed clear the overlay and the task reference.
 * showList flattens the card into the shared items list, notifies the adapter and, for flight
 * cards, schedules the refresh runnable, which onActivityCreated creates before the intent is
 * handled.
 */
package meridian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.Card;
import meridian.app2.CardStyle;
import meridian.app2.ContentLink;
import meridian.app2.ListGroup;
import meridian.layout.HeaderListLayout;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public final class ItemListFragment
  extends Fragment
{
  private ItemAdapter adapter;
  Card card;
  HeaderListLayout frame;
  private Handler handler;
  /**
   * Holds ListGroup header rows and ContentLink rows for normal cards, or the sections themselves
   * for large cards.
   */
  List<Object> items = new ArrayList();
  /**
   * Non-null while a load runs; onCreateView checks it to restore the overlay after the view is
   * recreated.
   */
  LoadAppTask loadTask;
  ItemCallback listener;
  private Runnable refreshRunnable;
  String listUrl;
  
  /**
   * Null unless the hosting activity is the list screen.
   */
  private Intent getActivityIntent()
  {
    Intent intent = null;
    if ((getActivity() instanceof ListViewActivity)) {
      intent = getActivity().getIntent();
    }
    return intent;
  }
  
  final void loadList()
  {
    // With rows already shown, a reload keeps them visible without an overlay.
    if ((this.frame != null) && (this.items.size() <= 0)) {
      meridian.view.ProgressOverlay.show(this.frame.getFrame(), AppConfig.getInstance().theme.useTextProgress() ? meridian.view.ProgressOverlay.MODE_TEXT : meridian.view.ProgressOverlay.MODE_CUSTOM);
    }
    this.loadTask = new LoadAppTask(this);
    this.loadTask.execute(this.listUrl);
  }
  
  // Day label: "Today", "Tomorrow" or a long date in the calendar's time zone
  static String formatHeaderDate(Calendar calendar)
  {
    String text;
    if (calendar == null)
    {
      text = "";
    }
    else
    {
      long time = calendar.getTime().getTime();
      if (DateUtils.isToday(time))
      {
        text = "Today";
      }
      else if (DateUtils.isToday(time - 86400000L))
      {
        text = "Tomorrow";
      }
      else
      {
        // The calendar's zone is used so the date matches the event location.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        dateFormat.setTimeZone(calendar.getTimeZone());
        text = dateFormat.format(calendar.getTime());
      }
    }
    return text;
  }
  
  /**
   * The list is shown before the listener is told, so the listener sees the new items.
   */
  static void onListLoaded(ItemListFragment fragment, Card card, String url)
  {
    meridian.view.ProgressOverlay.removeExisting(fragment.frame.getFrame());
    fragment.loadTask = null;
    fragment.showList(card, url);
    if (fragment.listener != null) {
      fragment.listener.onResult(card, url);
    }
  }
  
  // Short time in the calendar's time zone
  static String formatTime(Calendar calendar)
  {
    String text;
    if (calendar == null)
    {
      text = "";
    }
    else
    {
      DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
      timeFormat.setTimeZone(calendar.getTimeZone());
      text = timeFormat.format(calendar.getTime());
    }
    return text;
  }
  
  /**
   * Existing items stay; only the overlay and task reference are cleared.
   */
  static void onListFailed(ItemListFragment fragment)
  {
    System.out.println("List request failed");
    meridian.view.ProgressOverlay.removeExisting(fragment.frame.getFrame());
    fragment.loadTask = null;
  }
  
  public final int getScrollPosition()
  {
    // Returns 0 before the view exists.
    return this.frame != null ? this.frame.getListView().getFirstVisiblePosition() : 0;
  }
  
  public final void clearItems()
  {
    this.items.clear();
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
  }
  
  /**
   * The overlay is removed even when no task was running.
   */
  public final void cancelLoad()
  {
    if (this.loadTask != null)
    {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }
    if (this.frame != null) {
      meridian.view.ProgressOverlay.removeExisting(this.frame.getFrame());
    }
  }
  
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.frame = new HeaderListLayout(getActivity());
    if ((getActivity() instanceof ListViewActivity))
    {
      this.frame.getHeader().setTitle(getActivityIntent().getStringExtra("meridian.ListTitle"));
      this.frame.getHeader().setTint(AppConfig.getInstance());
    }
    else
    {
      // The header shows only inside the list activity.
      this.frame.getHeader().setVisibility(View.GONE);
    }
    this.adapter = new ItemAdapter(this, getActivity());
    this.frame.getListView().setAdapter(this.adapter);
    this.frame.getListView().setOnItemClickListener(new ItemClickListener(this));
    if (this.loadTask != null) {
      meridian.view.ProgressOverlay.show(this.frame.getFrame(), AppConfig.getInstance().theme.useTextProgress() ? meridian.view.ProgressOverlay.MODE_TEXT : meridian.view.ProgressOverlay.MODE_CUSTOM);
    }
    return this.frame;
  }
  
  final void setListener(ItemCallback listener)
  {
    this.listener = listener;
  }
  
  public final void showList(Card card, String url)
  {
    this.card = card;
    this.listUrl = url;
    this.items.clear();
    // Cancels the previous card's pending refresh so it cannot fire against the new card.
    if (this.handler != null) {
      this.handler.removeCallbacks(this.refreshRunnable);
    }
    // Group header rows appear only with more than one section; example: two sections of three
    // links give eight rows, one section of three gives three.
    if (this.card.isLarge)
    {
      this.items.addAll(this.card.sections);
    }
    else
    {
      for (ListGroup group : (List<ListGroup>)this.card.sections)
      {
        if (this.card.sections.size() > 1) {
          this.items.add(group);
        }
        for (ContentLink link : (List<ContentLink>)group.links) {
          this.items.add(link);
        }
      }
    }
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
    // Flight cards refresh 30 seconds (30000 ms) after each show.
    if (this.card.getStyle().equals(CardStyle.FLIGHTS))
    {
      this.handler = new Handler();
      this.handler.postDelayed(this.refreshRunnable, 30000L);
    }
  }
  
  public final void scrollToPosition(int position)
  {
    // Needs the view to exist; frame is null before onCreateView.
    this.frame.getListView().setSelectionFromTop(position, 0);
  }
  
  /**
   * A list URL wins and starts a network load; otherwise card JSON with a section index of zero or
   * more shows that section, and unparsable JSON is logged and leaves the list unchanged.
   */
  public final void handleIntent(Intent intent)
  {
    if (intent != null)
    {
      String listInfo = intent.getStringExtra("meridian.ListInfo");
      this.listUrl = intent.getStringExtra("meridian.ListUrl");
      int section = intent.getIntExtra("meridian.ListSection", -1);
      if (this.listUrl != null)
      {
        loadList();
      }
      else if (listInfo != null)
      {
        try
        {
          JSONObject json = new JSONObject(listInfo);
          Card infoCard = new Card(json);
          if (section >= 0) {
            showList(infoCard.extractSection(section), null);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    this.refreshRunnable = new RefreshRunnable(this);
    handleIntent(getActivityIntent());
  }
}
