/*
 * Fills the Google Maps marker info window with last-seen text for the left and right hearing aid.
 * The map calls getInfoContents, which refreshes one view inflated once in the constructor and
 * returns it. refreshLastSeen first resets which sides show from side and showBothSides, then
 * writes 'now' for connected sides and a stored date and time for the others, hiding a side with
 * no timestamp. setConnectionState refreshes at once, while setSide and setShowBothSides take
 * effect at the next refresh.
 */
package com.dornevia.falcon.controls.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.dua.R;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MapInfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {


  /**
   * Single view reused for every marker and call, so each refresh must reset the visibility it
   * changed last time.
   */
  private final View infoView;
  private final TextView leftTitle;
  private final TextView leftLastSeenDate;
  private final TextView leftLastSeenTime;
  private final TextView rightTitle;
  private final TextView rightLastSeenDate;
  private final TextView rightLastSeenTime;
  /**
   * The patterns are dd/MM/yyyy and HH:mm:ss, built with the default locale at construction; the
   * date goes in the date view after the label, and the time goes in its own view.
   */
  private final SimpleDateFormat dateFormat;
  private final SimpleDateFormat timeFormat;
  /**
   * Fixed at construction; a null value or one at epoch zero counts as never seen and hides that
   * side.
   */
  private final Date leftLastSeen;
  private final Date rightLastSeen;
  private ConnectionState2 connectionState;
  private boolean showBothSides;
  private Side side;

  @SuppressLint("InflateParams")
  public MapInfoWindowAdapter(Context context, Date leftLastSeen, Date rightLastSeen,
                              ConnectionState2 connectionState) {
    // The context must be an AppCompatActivity or the cast throws; a null parent is passed because
    // the view becomes the info window content rather than part of a layout.
    infoView = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.dialog_map_info, null);
    leftLastSeenDate = infoView.findViewById(R.id.left_last_seen_date);
    leftLastSeenTime = infoView.findViewById(R.id.left_last_seen_time);
    leftTitle = infoView.findViewById(R.id.left_title);
    rightTitle = infoView.findViewById(R.id.right_title);
    rightLastSeenDate = infoView.findViewById(R.id.right_last_seen_date);
    rightLastSeenTime = infoView.findViewById(R.id.right_last_seen_time);
    dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    this.leftLastSeen = leftLastSeen;
    this.rightLastSeen = rightLastSeen;
    this.connectionState=connectionState;
  }

  @Override
  public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
    // Returning null makes the map keep its default window frame and ask getInfoContents for the
    // inner content.
    return null;
  }

  @Override
  public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
    refreshLastSeen();

    return infoView;
  }
  public void refreshLastSeen() {
    // Runs first so that views hidden by an earlier state, such as the time views set GONE while
    // connected, are shown again before this state is applied.
    updateVisibility();

    Resources resources=infoView.getContext().getResources();
    String lastSeenLabel=resources.getString(R.string.findmyhas_map_lastseen);
    // The label and the 'now' text joined with a colon and a space, used for any side currently
    // connected.
    String nowString = lastSeenLabel+": "+resources.getString(R.string.findmyhas_map_now);

    // A null state shows both stored timestamps, the same as Disconnected; a value with no case
    // here keeps only what updateVisibility set.
    if (connectionState != null) {
      switch (connectionState) {
        case TwoOfTwo:
          leftLastSeenDate.setText(nowString);
          leftLastSeenTime.setVisibility(View.GONE);
          rightLastSeenDate.setText(nowString);
          rightLastSeenTime.setVisibility(View.GONE);
          break;
        // Only the left aid of two is connected: left shows 'now', and right shows its stored time
        // or is hidden.
        case LeftOfTwo:
          leftLastSeenDate.setText(nowString);
          leftLastSeenTime.setVisibility(View.GONE);
          if (rightLastSeen == null || rightLastSeen.getTime() == 0) {
            setRightVisibility(View.GONE);
          } else {
            String lastSeen = lastSeenLabel+": "+dateFormat.format(rightLastSeen);
            rightLastSeenDate.setText(lastSeen);
            rightLastSeenTime.setText(timeFormat.format(rightLastSeen));
          }
          break;

        case RightOfTwo:
          rightLastSeenDate.setText(nowString);
          rightLastSeenTime.setVisibility(View.GONE);
          if (leftLastSeen == null || leftLastSeen.getTime() == 0) {
            setLeftVisibility(View.GONE);
          } else {
            String lastSeen = lastSeenLabel+": "+dateFormat.format(leftLastSeen);
            leftLastSeenDate.setText(lastSeen);
            leftLastSeenTime.setText(timeFormat.format(leftLastSeen));
          }
          break;
        // Only one aid is in use: the other side is hidden regardless of showBothSides.
        case LeftOfOne:
          leftLastSeenDate.setText(nowString);
          leftLastSeenTime.setVisibility(View.GONE);

          setRightVisibility(View.GONE);
          break;
        case RightOfOne:
          rightLastSeenDate.setText(nowString);
          rightLastSeenTime.setVisibility(View.GONE);

          setLeftVisibility(View.GONE);
          break;
        case Disconnected:
          if (leftLastSeen == null || leftLastSeen.getTime() == 0) {
            setLeftVisibility(View.GONE);
          } else {
            String lastSeen = lastSeenLabel+": "+dateFormat.format(leftLastSeen);
            leftLastSeenDate.setText(lastSeen);
            leftLastSeenTime.setText(timeFormat.format(leftLastSeen));
          }

          if (rightLastSeen == null || rightLastSeen.getTime() == 0) {
            setRightVisibility(View.GONE);
          } else {
            String lastSeen = lastSeenLabel+": "+dateFormat.format(rightLastSeen);
            rightLastSeenDate.setText(lastSeen);
            rightLastSeenTime.setText(timeFormat.format(rightLastSeen));
          }
          break;
      }
    } else {
      if (leftLastSeen == null || leftLastSeen.getTime() == 0) {
        setLeftVisibility(View.GONE);
      } else {
        String lastSeen = lastSeenLabel+": "+dateFormat.format(leftLastSeen);
        leftLastSeenDate.setText(lastSeen);
        leftLastSeenTime.setText(timeFormat.format(leftLastSeen));
      }

      if (rightLastSeen == null || rightLastSeen.getTime() == 0) {
        setRightVisibility(View.GONE);
      } else {
        String lastSeen = lastSeenLabel+": "+dateFormat.format(rightLastSeen);
        rightLastSeenDate.setText(lastSeen);
        rightLastSeenTime.setText(timeFormat.format(rightLastSeen));
      }
    }
  }

  /**
   * The map draws the info window as an image, so this change reaches the screen only when the
   * window is shown again.
   */
  public void setConnectionState(ConnectionState2 connectionState) {
    this.connectionState=connectionState;
    refreshLastSeen();
  }

  public void setShowBothSides(boolean showBothSides) {
    this.showBothSides=showBothSides;
  }

  public void setSide(Side side) {
    this.side=side;
  }

  private void setLeftVisibility(int visibility) {
    leftLastSeenDate.setVisibility(visibility);
    leftLastSeenTime.setVisibility(visibility);
    leftTitle.setVisibility(visibility);
  }

  private void setRightVisibility(int visibility) {
    rightLastSeenDate.setVisibility(visibility);
    rightLastSeenTime.setVisibility(visibility);
    rightTitle.setVisibility(visibility);
  }

  private void updateVisibility() {
    // A side of RIGHT without showBothSides hides left, and LEFT hides right; a null side or
    // showBothSides true shows both.
    setLeftVisibility(side==Side.RIGHT && !showBothSides?View.GONE:View.VISIBLE);
    setRightVisibility(side==Side.LEFT && !showBothSides?View.GONE:View.VISIBLE);
  }
}
