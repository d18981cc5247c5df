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

/**
 * Fragment that shows a card's sections and links as a list, loading them by URL or from intent
 * JSON.
 */
@SuppressLint("SimpleDateFormat")
public final class ItemListFragment
  extends Fragment
{
  private ItemAdapter adapter;
  Card card;
  HeaderListLayout frame;
  private Handler handler;
  List<Object> items = new ArrayList();
  LoadAppTask loadTask;
  ItemCallback listener;
  private Runnable refreshRunnable;
  String listUrl;
  
  /**
   * Returns null when hosted by another activity type, so callers must handle a missing intent.
   */
  private Intent getActivityIntent()
  {
    Intent localIntent = null;
    if ((getActivity() instanceof ListViewActivity)) {
      localIntent = getActivity().getIntent();
    }
    return localIntent;
  }
  
  final void loadList()
  {
    // The spinner shows only while the list is still empty, so a reload does not hide items
    // already on screen.
    if ((this.frame != null) && (this.items.size() <= 0)) {
      meridian.view.ProgressOverlay.show(this.frame.getFrame(), meridian.app2.AppConfig.getInstance().theme.useTextProgress() ? meridian.view.ProgressOverlay.MODE_TEXT : meridian.view.ProgressOverlay.MODE_CUSTOM);
    }
    // The task reference lets onCreateView restore the spinner and lets cancelLoad stop the load.
    this.loadTask = new LoadAppTask(this);
    this.loadTask.execute(this.listUrl);
  }
  
  // Day label: "Today", "Tomorrow" or a long date in the calendar's time zone
  static String formatDay(Calendar paramCalendar)
  {
    String str;
    if (paramCalendar == null)
    {
      str = "";
    }
    else
    {
      long time = paramCalendar.getTime().getTime();
      if (DateUtils.isToday(time))
      {
        str = "Today";
      }
      else if (DateUtils.isToday(time - 86400000L))
      {
        str = "Tomorrow";
      }
      else
      {
        // The calendar's zone is used so the date matches the event location.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        dateFormat.setTimeZone(paramCalendar.getTimeZone());
        str = dateFormat.format(paramCalendar.getTime());
      }
    }
    return str;
  }
  
  static void onListLoaded(ItemListFragment paramFragment, Card paramCard, String paramString)
  {
    // Success path: the overlay is cleared and the task released before the list is shown and the
    // listener notified.
    meridian.view.ProgressOverlay.removeExisting(paramFragment.frame.getFrame());
    paramFragment.loadTask = null;
    paramFragment.showList(paramCard, paramString);
    if (paramFragment.listener != null) {
      paramFragment.listener.onResult(paramCard, paramString);
    }
  }
  
  // Short time in the calendar's time zone
  static String formatTime(Calendar paramCalendar)
  {
    String str;
    if (paramCalendar == null)
    {
      str = "";
    }
    else
    {
      DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
      timeFormat.setTimeZone(paramCalendar.getTimeZone());
      str = timeFormat.format(paramCalendar.getTime());
    }
    return str;
  }
  
  static void onListFailed(ItemListFragment paramFragment)
  {
    System.out.println("List request failed");
    // Failure keeps any existing items and only drops the spinner and task.
    meridian.view.ProgressOverlay.removeExisting(paramFragment.frame.getFrame());
    paramFragment.loadTask = null;
  }
  
  public final int getScrollPosition()
  {
    return this.frame != null ? this.frame.getListView().getFirstVisiblePosition() : 0;
  }
  
  public final void clearItems()
  {
    this.items.clear();
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
  }
  
  public final void cancelLoad()
  {
    if (this.loadTask != null)
    {
      // Passing true interrupts the background work so a stale result is not delivered.
      this.loadTask.cancel(true);
      this.loadTask = null;
    }
    if (this.frame != null) {
      meridian.view.ProgressOverlay.removeExisting(this.frame.getFrame());
    }
  }
  
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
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
    // A load that started before the view existed gets its spinner back here.
    if (this.loadTask != null) {
      meridian.view.ProgressOverlay.show(this.frame.getFrame(), AppConfig.getInstance().theme.useTextProgress() ? meridian.view.ProgressOverlay.MODE_TEXT : meridian.view.ProgressOverlay.MODE_CUSTOM);
    }
    return this.frame;
  }
  
  final void setListener(ItemCallback paramItemCallback)
  {
    this.listener = paramItemCallback;
  }
  
  public final void showList(Card paramCard, String paramString)
  {
    this.card = paramCard;
    this.listUrl = paramString;
    this.items.clear();
    if (this.handler != null) {
      // Pending refreshes from a previous card are dropped before the new one is set up.
      this.handler.removeCallbacks(this.refreshRunnable);
    }
    // Large cards list whole sections, and smaller cards flatten their links.
    if (this.card.isLarge)
    {
      this.items.addAll(this.card.sections);
    }
    else
    {
      for (ListGroup localListGroup : (List<ListGroup>)this.card.sections)
      {
        // Section headers appear only when there is more than one section.
        if (this.card.sections.size() > 1) {
          this.items.add(localListGroup);
        }
        for (ContentLink localContentLink : (List<ContentLink>)localListGroup.links) {
          this.items.add(localContentLink);
        }
      }
    }
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
    // Flight cards schedule a refresh after 30 seconds.
    if (this.card.getStyle().equals(CardStyle.FLIGHTS))
    {
      this.handler = new Handler();
      this.handler.postDelayed(this.refreshRunnable, 30000L);
    }
  }
  
  public final void scrollToPosition(int paramInt)
  {
    this.frame.getListView().setSelectionFromTop(paramInt, 0);
  }
  
  public final void handleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str = paramIntent.getStringExtra("meridian.ListInfo");
      this.listUrl = paramIntent.getStringExtra("meridian.ListUrl");
      int i = paramIntent.getIntExtra("meridian.ListSection", -1);
      // A URL takes priority over inline JSON. Inline JSON is shown only with a section index of
      // zero or more.
      if (this.listUrl != null)
      {
        loadList();
      }
      else if (str != null)
      {
        try
        {
          JSONObject localJSONObject = new JSONObject(str);
          Card localCard = new Card(localJSONObject);
          if (i >= 0) {
            showList(localCard.extractSection(i), null);
          }
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
        }
      }
    }
  }
  
  public final void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    // Created before handleIntent, because showList may schedule this runnable.
    this.refreshRunnable = new RefreshRunnable(this);
    handleIntent(getActivityIntent());
  }
}
