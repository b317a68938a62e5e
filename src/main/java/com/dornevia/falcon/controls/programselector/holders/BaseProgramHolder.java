/*
 * Abstract RecyclerView view holder base that only forwards the item view to the superclass.
 */
package com.dornevia.falcon.controls.programselector.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseProgramHolder extends RecyclerView.ViewHolder {
  public BaseProgramHolder(View itemView) {
    super(itemView);
  }
}
