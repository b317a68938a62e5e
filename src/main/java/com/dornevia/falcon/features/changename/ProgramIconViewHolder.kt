/*
 * Binds one pager item whose layout holds a group of icon views, giving each icon the shared click
 * callback and a selected or unselected focus drawable.
 */
package com.dornevia.falcon.features.changename

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEachIndexed
import androidx.recyclerview.widget.RecyclerView
import com.dornevia.dua.R
import com.dornevia.falcon.drawables.DirectionalFocus.getSelectedFocusDrawable
import com.dornevia.falcon.drawables.DirectionalFocus.getUnselectedFocusDrawable

class ProgramIconViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(
        selectedPosition: Int,
        drawableResources: List<Int>,
        onIconClicked: (View) -> Unit
    ) {
        val programIconsLayout = itemView.requireViewById<ConstraintLayout>(R.id.programIconParent)
        programIconsLayout.forEachIndexed { index, iconView ->
            iconView.setOnClickListener(onIconClicked)

            // Uses the same flat numbering as ChangeIconVm: item 1, child 3 gives 1 * 9 + 3 = 12.
            val programIconPosition = (adapterPosition * 9) + index
            // An icon's own selected flag, or a match with selectedPosition, picks the selected
            // drawable.
            val focusDrawable = if (iconView.isSelected || programIconPosition == selectedPosition) {
                // The matching icon is flagged and clicked programmatically, which runs
                // onIconClicked the same way a tap would.
                if (!iconView.isSelected) {
                    iconView.isSelected = true
                    iconView.performClick()
                }
                // drawableResources is indexed by child index, so it needs an entry for every
                // child of the layout.
                getSelectedFocusDrawable(iconView.context, drawableResources[index])
            } else {
                getUnselectedFocusDrawable(iconView.context, drawableResources[index])
            }

            (iconView as AppCompatImageView).setImageDrawable(focusDrawable)
        }
    }
}
