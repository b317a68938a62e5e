package com.dornevia.falcon.features.changename

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.forEach
import androidx.recyclerview.widget.RecyclerView
import com.dornevia.dua.R

/**
 * Pages of nine program icons. A selection is one flat index into ICONS: page * 9 + slot.
 */
class ProgramIconAdapter(private val onIconClicked: (View) -> Unit) : RecyclerView.Adapter<ProgramIconViewHolder>() {

    /**
     * A change redraws the pages. Setting the same value again, as the holder's restoring click
     * does while binding, redraws nothing.
     */
    var selectedProgramPosition = 0
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramIconViewHolder =
        ProgramIconViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_program_icons, parent, false))

    override fun onBindViewHolder(holder: ProgramIconViewHolder, position: Int) {
        // The holder only ever marks a slot selected, so a rebind starts from none.
        holder.itemView.requireViewById<ViewGroup>(R.id.programIconParent).forEach { it.isSelected = false }
        holder.bind(selectedProgramPosition, ICONS.subList(position * 9, position * 9 + 9), onIconClicked)
    }

    override fun getItemCount() = ICONS.size / 9

    fun getResourceAt(position: Int): Int = ICONS[position]

    /**
     * An icon not in the list selects the first one.
     */
    fun getSelectedIconResourcePosition(iconResource: Int): Int = ICONS.indexOf(iconResource).coerceAtLeast(0)

    companion object {
        private val ICONS = listOf(
            R.drawable.ic_program_1, R.drawable.ic_program_2, R.drawable.ic_program_3,
            R.drawable.ic_program_4, R.drawable.ic_program_5, R.drawable.ic_program_love,
            R.drawable.ic_program_favorite, R.drawable.ic_program_music, R.drawable.ic_program_nature,
            R.drawable.ic_program_party, R.drawable.ic_program_phone, R.drawable.ic_program_quiet,
            R.drawable.ic_program_relaxation, R.drawable.ic_program_restaurant, R.drawable.ic_program_social,
            R.drawable.ic_program_speech, R.drawable.ic_program_sport, R.drawable.ic_program_traffic,
            R.drawable.ic_program_transport, R.drawable.ic_program_tv, R.drawable.ic_program_urban,
            R.drawable.ic_program_work, R.drawable.ic_program_cafeteria, R.drawable.ic_program_calm,
            R.drawable.ic_program_classroom, R.drawable.ic_program_concert, R.drawable.ic_program_outdoor
        )
    }
}
