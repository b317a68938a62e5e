/*
 * Base for program list cells: it finds the icon, title and scaling container once, styles a row
 * as active or inactive by comparing program keys, and gives subclasses helpers to report taps and
 * rescale the container. Some subclasses call bindItem before adding their own label and click
 * handling; others replace it.
 */
package com.dornevia.falcon.controls.programselector.holders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dornevia.dua.R;
import com.dornevia.falcon.controls.programselector.ProgramSelectorAdapter;
import com.dornevia.falcon.drawables.DirectionalFocus;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

public abstract class ProgramViewHolder extends BaseProgramHolder {
  private final AppCompatImageView icon;
  private final TextView title;
  private final View itemContainer;

  public ProgramViewHolder(View itemView) {
    super(itemView);
    // The three child views are resolved once here and reused on every rebind; a layout without
    // one of these ids leaves that field null.
    icon = itemView.findViewById(R.id.imageButton_programIcon);
    title = itemView.findViewById(R.id.textView_programTitle);
    itemContainer = itemView.findViewById(R.id.itemHolder);
  }

  public AppCompatImageView getIcon() {
    return icon;
  }

  public View getItemView() {
    return itemView;
  }

  public TextView getTitleView() {
    return title;
  }

  /**
   * Equal keys mean this cell shows the active program, so it gets the focus drawable and pressed
   * text color. Any other key gets the secondary focus drawable and the normal text color.
   */
  public void bindItem(HearingAidProgram program, HearingAidProgram activeProgram, ConnectionState2 state) {
    if (program.getProgramKey() == activeProgram.getProgramKey()) {
      Drawable drawable = DirectionalFocus.getFocusDrawable(getItemView().getContext(),
              program, state);
      getIcon().setImageDrawable(drawable);
      title.setTextColor(
              ContextCompat.getColor(itemView.getContext(), R.color.selector_connection_screen_pressed));
    } else {
      Drawable drawable = DirectionalFocus.getSecondaryFocusDrawable(getItemView().getContext(),
              program, state);
      getIcon().setImageDrawable(drawable);
      title.setTextColor(
              ContextCompat.getColor(itemView.getContext(), R.color.selector_connection_screen_text_color));
    }
  }

  protected void notifySelection(HearingAidProgram device, HearingAidProgram active, ProgramSelectorAdapter.OnFocusListener listener) {
    // Reports only a change: nothing is sent without a listener, or when the tapped program's key
    // equals the active one.
    if (listener != null && device.getProgramKey() != active.getProgramKey()) {
      listener.onFocusChanged(device.getProgramKey());
    }
  }

  public void setHighlighted(boolean highlighted) {
    // True delegates to DirectionalFocus.enlarge; false sets the container's scale directly to 1.2
    // on both axes.
    if (highlighted) {
      DirectionalFocus.enlarge(itemContainer);
    } else {
      itemContainer.setScaleX(1.2F);
      itemContainer.setScaleY(1.2F);
    }
  }

  public void setDimmed(boolean dimmed) {
    // True delegates to DirectionalFocus.resetScale; false sets the container back to scale 1 on
    // both axes.
    if (dimmed) {
      DirectionalFocus.resetScale(itemContainer);
    } else {
      itemContainer.setScaleX(1);
      itemContainer.setScaleY(1);
    }
  }
}
