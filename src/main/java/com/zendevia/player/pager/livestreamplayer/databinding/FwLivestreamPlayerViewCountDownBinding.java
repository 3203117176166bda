/*
 * Binds the count down layout, a LinearLayout root with sixteen required children: the btnRemindMe
 * button, three LinearLayout containers and twelve text views, including six for the timeHour,
 * timeMin and timeSec pairs. bind looks each child up by ID, in the alphabetical order of the IDs,
 * and throws at the first one it cannot find. Once all are present it casts the root and passes
 * everything to the private constructor. The inflate overloads create the tree from the layout
 * resource, optionally attach it, and finish in bind, so every entry point goes through the same
 * checks.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewCountDownBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot typed as LinearLayout, so callers get the concrete type
   * without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRemindMe;

  @NonNull
  public final LinearLayout compactTimeContainer;

  @NonNull
  public final TextView countDownTitle;

  @NonNull
  public final LinearLayout dateContainer;

  @NonNull
  public final TextView dateTime;

  @NonNull
  public final TextView hourSeparator;

  @NonNull
  public final TextView minuteSeparator;

  @NonNull
  public final TextView remaining;

  @NonNull
  public final TextView time;

  @NonNull
  public final LinearLayout timeContainer;

  /**
   * Hours, minutes and seconds are each held as two separate text views, numbered 1 and 2, rather
   * than as one field.
   */
  @NonNull
  public final TextView timeHour1;

  @NonNull
  public final TextView timeHour2;

  @NonNull
  public final TextView timeMin1;

  @NonNull
  public final TextView timeMin2;

  @NonNull
  public final TextView timeSec1;

  @NonNull
  public final TextView timeSec2;

  /**
   * Twelve of the sixteen view parameters are TextView, so swapping two of them in the call from
   * bind still compiles but binds the wrong view to a field; the argument order in bind must match
   * this list exactly.
   */
  private FwLivestreamPlayerViewCountDownBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnRemindMe, @NonNull LinearLayout compactTimeContainer,
      @NonNull TextView countDownTitle, @NonNull LinearLayout dateContainer,
      @NonNull TextView dateTime, @NonNull TextView hourSeparator,
      @NonNull TextView minuteSeparator, @NonNull TextView remaining, @NonNull TextView time,
      @NonNull LinearLayout timeContainer, @NonNull TextView timeHour1,
      @NonNull TextView timeHour2, @NonNull TextView timeMin1, @NonNull TextView timeMin2,
      @NonNull TextView timeSec1, @NonNull TextView timeSec2) {
    this.rootView = rootView;
    this.btnRemindMe = btnRemindMe;
    this.compactTimeContainer = compactTimeContainer;
    this.countDownTitle = countDownTitle;
    this.dateContainer = dateContainer;
    this.dateTime = dateTime;
    this.hourSeparator = hourSeparator;
    this.minuteSeparator = minuteSeparator;
    this.remaining = remaining;
    this.time = time;
    this.timeContainer = timeContainer;
    this.timeHour1 = timeHour1;
    this.timeHour2 = timeHour2;
    this.timeMin1 = timeMin1;
    this.timeMin2 = timeMin2;
    this.timeSec1 = timeSec1;
    this.timeSec2 = timeSec2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewCountDownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewCountDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false gives the root layout parameters from
    // the parent; addView then attaches it only when attachToParent is true, which therefore needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_count_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewCountDownBinding bind(@NonNull View rootView) {

    // Each lookup takes its type from the variable, so an ID that exists but belongs to another
    // widget class fails with ClassCastException instead of the missing-view message.
    Button btnRemindMe = ViewBindings.findChildViewById(rootView, R.id.btnRemindMe);
    if (btnRemindMe == null) {
      // The message carries the resource entry name of the missing ID, so the absent view can be
      // found in the layout by that name.
      String missingId = rootView.getResources().getResourceName(R.id.btnRemindMe);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    LinearLayout compactTimeContainer = ViewBindings.findChildViewById(rootView, R.id.compactTimeContainer);
    if (compactTimeContainer == null) {
      String missingId = rootView.getResources().getResourceName(R.id.compactTimeContainer);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView countDownTitle = ViewBindings.findChildViewById(rootView, R.id.countDownTitle);
    if (countDownTitle == null) {
      String missingId = rootView.getResources().getResourceName(R.id.countDownTitle);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    LinearLayout dateContainer = ViewBindings.findChildViewById(rootView, R.id.dateContainer);
    if (dateContainer == null) {
      String missingId = rootView.getResources().getResourceName(R.id.dateContainer);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Example of the fail-fast order: if dateTime and timeSec1 were both missing, bind would throw
    // here naming dateTime and would never reach the timeSec1 check.
    TextView dateTime = ViewBindings.findChildViewById(rootView, R.id.dateTime);
    if (dateTime == null) {
      String missingId = rootView.getResources().getResourceName(R.id.dateTime);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView hourSeparator = ViewBindings.findChildViewById(rootView, R.id.hourSeparator);
    if (hourSeparator == null) {
      String missingId = rootView.getResources().getResourceName(R.id.hourSeparator);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView minuteSeparator = ViewBindings.findChildViewById(rootView, R.id.minuteSeparator);
    if (minuteSeparator == null) {
      String missingId = rootView.getResources().getResourceName(R.id.minuteSeparator);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView remaining = ViewBindings.findChildViewById(rootView, R.id.remaining);
    if (remaining == null) {
      String missingId = rootView.getResources().getResourceName(R.id.remaining);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The IDs time and timeContainer are separate resources, checked separately, and both must
    // exist.
    TextView time = ViewBindings.findChildViewById(rootView, R.id.time);
    if (time == null) {
      String missingId = rootView.getResources().getResourceName(R.id.time);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    LinearLayout timeContainer = ViewBindings.findChildViewById(rootView, R.id.timeContainer);
    if (timeContainer == null) {
      String missingId = rootView.getResources().getResourceName(R.id.timeContainer);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView timeHour1 = ViewBindings.findChildViewById(rootView, R.id.timeHour1);
    if (timeHour1 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.timeHour1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView timeHour2 = ViewBindings.findChildViewById(rootView, R.id.timeHour2);
    if (timeHour2 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.timeHour2);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView timeMin1 = ViewBindings.findChildViewById(rootView, R.id.timeMin1);
    if (timeMin1 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.timeMin1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView timeMin2 = ViewBindings.findChildViewById(rootView, R.id.timeMin2);
    if (timeMin2 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.timeMin2);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView timeSec1 = ViewBindings.findChildViewById(rootView, R.id.timeSec1);
    if (timeSec1 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.timeSec1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView timeSec2 = ViewBindings.findChildViewById(rootView, R.id.timeSec2);
    if (timeSec2 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.timeSec2);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast to LinearLayout only here, after all sixteen lookups succeed, and this cast
    // throws if the layout's root is another type.
    return new FwLivestreamPlayerViewCountDownBinding((LinearLayout) rootView, btnRemindMe,
        compactTimeContainer,

        countDownTitle,

        dateContainer,

        dateTime,

        hourSeparator,

        minuteSeparator,

        remaining,

        time,

        timeContainer,

        timeHour1,

        timeHour2,

        timeMin1,

        timeMin2,

        timeSec1,

        timeSec2

        );
  }
}
