/*
 * Binds a home-screen program cell that highlights itself when its program matches the active one,
 * and hands its icon and title to a HomeViewBinder when the icon is tapped. Unlike the holders
 * that call the shared bindItem, it does its own styling. It uses a fixed view id instead of the
 * program code and picks the localized label when active or the default label when not.
 */
package com.dornevia.falcon.controls.programselector.holders;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dornevia.dua.R;
import com.dornevia.falcon.drawables.DirectionalFocus;
import com.dornevia.falcon.drawables.FadeAnimations;
import com.dornevia.falcon.home.HomeViewBinder;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

public class HomeProgramHolder extends ProgramViewHolder {
  private final HomeViewBinder binder;

  public HomeProgramHolder(View view, HomeViewBinder binder) {
    super(view);
    this.binder = binder;
  }

  @Override
  public void bindItem(HearingAidProgram itemProgram, HearingAidProgram activeProgram, ConnectionState2 connectionState) {
    // The same constant serves as the row's view id and as both key and value of the icon tag, so
    // every home cell gets the same id regardless of program.
    final int hearingAidProgramId = -100;
    getItemView().setId(hearingAidProgramId);
    getIcon().setTag(-100, hearingAidProgramId);
    // Programs are matched by key. The active cell gets the selected directional drawable built
    // from the active program. Inactive cells get a directional drawable built with a null program
    // and the normal text color.
    if (itemProgram.getProgramKey() == activeProgram.getProgramKey()) {
      Drawable drawable = DirectionalFocus.getSelectedDirectionalFocusDrawable(getItemView().getContext(),
              activeProgram, connectionState);
      getIcon().setImageDrawable(drawable);
      int textSelectedColor = ContextCompat.getColor(itemView.getContext(), R.color.selector_connection_screen_pressed);
      getTitleView().setTextColor(textSelectedColor);
      String program = ProgramInfo.fromData(itemProgram).getLocalizedLabel();
      getTitleView().setText(program);
    } else {
      int normalColorFilterId = ContextCompat.getColor(itemView.getContext(), R.color.selector_connection_screen_text_color);
      Drawable drawable = DirectionalFocus.getDirectionalFocusDrawable(getItemView().getContext(), null, connectionState);
      getIcon().setImageDrawable(drawable);
      getTitleView().setTextColor(normalColorFilterId);
      String thuriProgram = ProgramInfo.fromData(itemProgram).getDefaultLabel();
      getTitleView().setText(thuriProgram);
    }
    getIcon().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides the title at once, then defers the hand-off by 10 ms on the item view's handler.
        // The binder receives the icon and title before the icon fades to INVISIBLE over 250 ms.
        getTitleView().setVisibility(View.INVISIBLE);
        getItemView().getHandler().postDelayed(new Runnable() {
          @Override
          public void run() {
            binder.bindViews(getIcon(), getTitleView());
            FadeAnimations.fadeToVisibility(getIcon(), 250, View.INVISIBLE);
          }
        }, 10);
      }
    });
  }
}
