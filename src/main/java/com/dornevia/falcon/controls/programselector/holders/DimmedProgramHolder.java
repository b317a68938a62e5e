/*
 * Program list cell that first applies the shared active or inactive styling, then labels the row
 * from the program's info and reports icon taps to a focus listener. Binding sets the row's view
 * id to the program code and tags the icon with its icon resource id, which serves as both key and
 * value.
 */
package com.dornevia.falcon.controls.programselector.holders;

import android.view.View;

import com.dornevia.falcon.controls.programselector.ProgramSelectorAdapter;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

public class DimmedProgramHolder extends ProgramViewHolder {
  private final ProgramSelectorAdapter.OnFocusListener selectionListener;

  public DimmedProgramHolder(View view, ProgramSelectorAdapter.OnFocusListener listener) {
    super(view);
    selectionListener = listener;
  }

  @Override
  public void bindItem(HearingAidProgram item, HearingAidProgram activeProgram,
                       ConnectionState2 connectionState) {
    super.bindItem(item, activeProgram, connectionState);
    ProgramInfo programInfo = ProgramInfo.fromData(item);
    final int iconResId = programInfo.getIconResId();

    getItemView().setId(programInfo.getProgramCode());
    getIcon().setTag(iconResId, iconResId);
    getTitleView().setText(programInfo.getLocalizedLabel());

    // The click handler captures the item and active program passed to this bind, so taps are
    // compared against that active program until the holder is rebound. A tap on the program that
    // is already active sends nothing.
    getIcon().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        notifySelection(item, activeProgram, selectionListener);
      }
    });
  }
}
