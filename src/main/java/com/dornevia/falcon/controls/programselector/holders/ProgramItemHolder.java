/*
 * Binds a program row that always looks focused. It labels the row from the program's info and
 * uses the pressed text color and focus drawable for every item, with no click listener attached.
 */
package com.dornevia.falcon.controls.programselector.holders;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dornevia.dua.R;
import com.dornevia.falcon.drawables.DirectionalFocus;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

public class ProgramItemHolder extends ProgramViewHolder {

  public ProgramItemHolder(View view) {
    super(view);
  }

  @Override
  public void bindItem(HearingAidProgram item, HearingAidProgram activeProgram,
                       ConnectionState2 connectionState) {
    // The superclass bind is not called, so its active or inactive choice is skipped and
    // activeProgram is not used here.
    ProgramInfo programInfo = ProgramInfo.fromData(item);
    final int iconResId = programInfo.getIconResId();

    getItemView().setId(programInfo.getProgramCode());
    getIcon().setTag(iconResId, iconResId);
    getTitleView().setText(programInfo.getLocalizedLabel());

    int color = ContextCompat.getColor(getItemView().getContext(), R.color.selector_connection_screen_pressed);
    getTitleView().setTextColor(color);

    Drawable drawable = DirectionalFocus.getFocusDrawable(getItemView().getContext(), item, connectionState);
    getIcon().setImageDrawable(drawable);
  }
}
