/*
 * Shows hearing-aid programs as a horizontal RecyclerView, wired to ProgramSelectorAdapter and
 * CenterItemLayoutManager by setup(). setup() has to run before getAdapter, updatePrograms,
 * setStartAnimation or any focus callback, because it creates the adapter field those use. When
 * the adapter reports a focus change, the selector passes the program key to its
 * OnProgramSelectedListener and then smooth-scrolls that program toward the center. New program
 * lists arrive through updatePrograms, which leaves the current list alone when given an empty
 * one.
 */
package com.dornevia.falcon.controls.programselector;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dornevia.dua.R;
import com.dornevia.falcon.controls.programselector.holders.HomeProgramHolder;
import com.dornevia.falcon.controls.programselector.holders.ProgramViewHolder;
import com.dornevia.falcon.home.HomeViewBinder;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.util.DeviceUtil;

import java.util.List;

/**
 * ProgramSelector is a custom widget that allows the user to change between hearing aid programs
 * <br>
 * <br>
 * The programs are shown in a horizontal list whose items are centered by
 * {@link CenterItemLayoutManager CenterItemLayoutManager}.
 */

public class ProgramSelector extends androidx.recyclerview.widget.RecyclerView implements ProgramSelectorAdapter.OnFocusListener {


    private OnProgramSelectedListener selectedListener;
    private ProgramSelectorAdapter adapter;
    private OnProgramListReadyListener programListReadyListener;

    public ProgramSelector(Context context) {
        super(context);
    }

    public ProgramSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the adapter built in setup(), typed as ProgramSelectorAdapter; it is null until
     * setup() has run.
     */
    @Override
    public ProgramSelectorAdapter getAdapter() {
        return adapter;
    }

    public void setup(Activity activity, ConnectionState2 connectionState, HomeViewBinder focusController) {

        // Centering is computed against the full screen width, so items line up in the middle only
        // when the selector is as wide as the screen.
        int screenWidth = DeviceUtil.getScreenWidth(activity);
        int itemWidth = (int) activity.getResources().getDimension(R.dimen.program_selector_item_width);

        final LinearLayoutManager linearLayoutManager = new CenterItemLayoutManager(activity, screenWidth, itemWidth);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setReverseLayout(false);
        // Padding equal to the item margin on both sides, with clipping turned off, lets edge
        // items and their effects draw into the padding area.
        final int padding = getResources().getDimensionPixelSize(R.dimen.program_selector_item_margin);
        setPadding(padding, 0, padding, 0);
        setClipToPadding(false);
        setClipChildren(false);
        setLayoutManager(linearLayoutManager);
        setHasFixedSize(true);

        adapter = new ProgramSelectorAdapter(activity, connectionState);
        adapter.setFocusListener(this);
        adapter.notifyDataSetChanged();
        // View type 0 (FlaggedProgramHolder in the adapter) gets a pool size of zero, so those
        // holders are never reused and each bind of that type needs a new holder.
        this.getRecycledViewPool().setMaxRecycledViews(0, 0);

        setAdapter(adapter);
        setDirectionalFocusListener(focusController);
        // The ready callback fires only if the listener was registered before setup(); a listener
        // set afterwards receives no call.
        if(programListReadyListener != null){
            programListReadyListener.onProgramListReady();
        }
    }

    @Override
    public void onFocusChanged(int selectedProgramKey) {
        // The listener gets the program key, not a list position; the key is converted to a
        // position only for scrolling.
        if(selectedListener != null){
            selectedListener.onProgramSelected(selectedProgramKey);
        }

        int position = adapter.indexOfProgram(selectedProgramKey);
        smoothScrollToPosition(position);
    }

    /**
     * Only holders currently laid out are found, since findViewHolderForAdapterPosition returns
     * null for positions without a laid-out view; the first HomeProgramHolder wins, and null means
     * none is laid out.
     */
    public HomeProgramHolder getDirectionalFocusIcon(){
        for (int i = 0; i < getAdapter().getItemCount(); i++) {

            ProgramViewHolder viewHolder = (ProgramViewHolder) findViewHolderForAdapterPosition(i);
            if (viewHolder != null){
                if(viewHolder instanceof HomeProgramHolder){
                    return ((HomeProgramHolder)viewHolder);
                }
            }

        }

        return null;
    }

    public void setOnProgramSelectedListener(OnProgramSelectedListener listener){
        selectedListener = listener;
    }

    public void setOnProgramListReadyListener(OnProgramListReadyListener listener){
        programListReadyListener = listener;
    }

    public interface OnProgramSelectedListener {

        void onProgramSelected(int newProgram);

    }

    public interface OnProgramListReadyListener {

        void onProgramListReady();

    }

    /**
     * Synchronized on the selector; an empty list returns early, so the previous programs and
     * selection stay on screen.
     */
    public synchronized void updatePrograms(List<HearingAidProgram> programs, HearingAidProgram selectedProgram){
        if(programs.isEmpty())
            return;
        adapter.updatePrograms(programs, selectedProgram);
    }


    public void setStartAnimation(boolean animate){
        adapter.setAnimateStart(animate);
    }

    private void setDirectionalFocusListener(HomeViewBinder focusController){
        adapter.setFocusController(focusController);
    }

}
