/*
 * Holds the HearingAidProgram list shown by ProgramSelector and picks a holder class for each item
 * from getItemViewType. buildProgramList shapes a fetched list and inserts a directional-focus
 * entry when none is present; updatePrograms swaps in a new list and records the selected program
 * and its index. While binding, the selected program gets a highlight state and other entries may
 * be dimmed, with lastSelectedProgram and animateStart carrying state from one bind to the next.
 * The focus listener and focus controller are passed into holder constructors, so they must be set
 * before holders are created.
 */
package com.dornevia.falcon.controls.programselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.controls.programselector.holders.DimmedProgramHolder;
import com.dornevia.falcon.controls.programselector.holders.FlaggedProgramHolder;
import com.dornevia.falcon.controls.programselector.holders.HomeProgramHolder;
import com.dornevia.falcon.controls.programselector.holders.ProgramItemHolder;
import com.dornevia.falcon.controls.programselector.holders.ProgramViewHolder;
import com.dornevia.falcon.controls.programselector.holders.SelectableProgramHolder;
import com.dornevia.falcon.home.HomeViewBinder;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * {@link RecyclerView.Adapter RecyclerView.Adapter} class for the
 * {@link ProgramSelector ProgramSelector} control.
 * <br>
 * <br>
 * This adapter contains a list of {@link HearingAidProgram HearingAidProgram} items; the view holder
 * used for each item depends on the type of its program.
 */
public class ProgramSelectorAdapter extends RecyclerView.Adapter {


    private static final String TAG = "a";
    private final Context context;
    private List<HearingAidProgram> programs;
    private HearingAidProgram selectedProgram;
    /**
     * Program treated as focused on an earlier bind; it is compared by key while binding and
     * advanced to the entry at selectedIndex.
     */
    private HearingAidProgram lastSelectedProgram;
    // Default to position 0
    private int selectedIndex = 0;
    private OnFocusListener focusListener;
    private HomeViewBinder focusController;
    private boolean animateStart = false;
    private ConnectionState2 provider;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ProgramViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ProgramSelectorAdapter(Context context, ConnectionState2 connectionState) {
        this.context = context;
        this.programs = new ArrayList<>();
        this.provider = connectionState;
    }

    public void setProvider(ConnectionState2 provider) {
        this.provider = provider;
    }

    public ProgramViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.program_selector_item, parent, false);

        // Type 3 builds its holder from a separate layout; type 0 and any unlisted type fall
        // through to FlaggedProgramHolder.
        switch (viewType) {
            case 1: return new HomeProgramHolder(inflatedView,focusController);
            case 2: return new SelectableProgramHolder(inflatedView, this.focusListener);
            case 3:
                View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_selector_dex_item, parent, false);
                return new ProgramItemHolder(customView);

            case 4: return new DimmedProgramHolder(inflatedView, this.focusListener);
            default: return new FlaggedProgramHolder(inflatedView, focusListener);
        }
    }

    public void bindItemViewHolder(ProgramViewHolder viewHolder, int position) {

        // getSelectedProgram() is dereferenced, so setSelectedProgram or updatePrograms must run
        // before the first bind; selection is matched by program key.
        HearingAidProgram program = programs.get(position);
        viewHolder.bindItem(program, this.getSelectedProgram(),provider);

        if (program.getProgramKey() == this.getSelectedProgram().getProgramKey()){
            bindFocusState(viewHolder, program);
        } else {
            bindHighlight(viewHolder,program);
        }
    }

    private void bindHighlight(ProgramViewHolder viewHolder,HearingAidProgram program){

        // A program matching lastSelectedProgram by key is dimmed, and lastSelectedProgram moves
        // on to the entry at selectedIndex.
        if(lastSelectedProgram != null && program.getProgramKey() == lastSelectedProgram.getProgramKey()){
            viewHolder.setDimmed(lastSelectedProgram.getProgramKey() == program.getProgramKey());
            lastSelectedProgram = programs.get(selectedIndex);
        }
        else if (program.getProgramKey() == -100){
            // The entry with key -100 is dimmed only when the last selected program was a focus
            // program; in that case lastSelectedProgram also advances.
            boolean t = (lastSelectedProgram != null && lastSelectedProgram.isFocusProgram());
            viewHolder.setDimmed(t);
            if(t)lastSelectedProgram = programs.get(selectedIndex);
        }
        else {
            viewHolder.setDimmed(false);
        }

    }

    private void bindFocusState(ProgramViewHolder viewHolder,HearingAidProgram program){

        // On the first focused bind the bound program becomes lastSelectedProgram, so the key
        // comparison below is equal and no highlight is shown.
        if(lastSelectedProgram == null){
            lastSelectedProgram = program;
        }

        boolean repeatedFocus = (lastSelectedProgram != null &&
                        program != null &&
                        lastSelectedProgram.isFocusProgram() &&
                        program.isFocusProgram());

        // Highlight needs animateStart, a key different from the last selected one, and not both
        // being focus programs; example: animateStart false gives no highlight, then animateStart
        // turns true so later binds can animate.
        if(animateStart && Objects.requireNonNull(lastSelectedProgram).getProgramKey() != Objects.requireNonNull(program).getProgramKey()  && !repeatedFocus){
            viewHolder.setHighlighted(true);
        }
        else{
            viewHolder.setHighlighted(false);
            animateStart = true;
        }
    }

    @Override
    public long getItemId(int position) {
        return programs.get(position).getProgramKey();
    }

    @Override
    public int getItemViewType(int position) {
        // View types as handled in createItemViewHolder
        HearingAidProgram program = programs.get(position);

        // Check order decides the type: an available program gets 3 even when it is also a focus,
        // custom or special-mic program.
        if (program.isAvailable()) {
            return 3;
        } else if (program.isFocusProgram()) {
            return 1;
        } else if(program.isCustomProgram()){
            return 2;
        } else if (program.isSpecialMicOn()){
            return 4;
        } else return 0;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    /**
     * Example: fetched [A, C(custom)] with a plain selected program has no focus entry, so a
     * default is inserted before C, giving [A, default, C]; if a fetched focus program exists and
     * the selected one is also a focus program, the selected object replaces it.
     */
    public static List<HearingAidProgram> buildProgramList(List<HearingAidProgram> fetchedPrograms, HearingAidProgram selectedProgram){

        List<HearingAidProgram> finalPrograms = new ArrayList<>();
        boolean focusMode = false;

        for (int i = 0; i < fetchedPrograms.size(); i++) {

            HearingAidProgram newProgram = fetchedPrograms.get(i);

            if(newProgram.isFocusProgram() && selectedProgram.isFocusProgram()){
                newProgram = selectedProgram;
            }

            // Requires a non-null selectedProgram; when it is not available, every available
            // program is dropped.
            if (!selectedProgram.isAvailable() && newProgram.isAvailable()) {
                // Available programs are only kept when the selected program is available itself
                continue;
            }

            if (newProgram.isFocusProgram()) {
                focusMode = true;
            }
            finalPrograms.add(newProgram);
        }

        HearingAidProgram defaultFocus = HearingAidProgram.createDefault();
        // The two insertion conditions are mutually exclusive, so at most one directional-focus
        // entry is added.
        if(!focusMode && !selectedProgram.isFocusProgram()){
            addDirectionalFocus(finalPrograms,defaultFocus);
        }

        if(selectedProgram.isFocusProgram() && !focusMode){
            addDirectionalFocus(finalPrograms,selectedProgram);
        }

        return finalPrograms;
    }

    public synchronized void updatePrograms(List<HearingAidProgram> programs, HearingAidProgram selectedProgram){

        setSelectedProgram(selectedProgram);
        // The last entry whose key matches wins; if no key matches, the index stays 0.
        int index = 0;
        for (int i = 0; i < programs.size(); i++) {
            HearingAidProgram newProgram = programs.get(i);
            if (newProgram.getProgramKey() == selectedProgram.getProgramKey()) {
                index = i;
            }
        }

        // Both branches that replace the list call notifyDataSetChanged.
        if (selectedProgram.isAvailable()) {
            // An available program is shown as the only program in the list
            this.programs = new ArrayList<>();
            this.programs.add(selectedProgram);
            this.selectedIndex = 0;
            notifyDataSetChanged();

        } else if(this.lastSelectedProgram == null || this.programs.size() == 0 || this.programs.get(this.selectedIndex).getProgramKey() != selectedProgram.getProgramKey() || selectedProgram.getProgramKey() != lastSelectedProgram.getProgramKey() || this.programs.size() != programs.size()){
            // The caller's list is stored as is, so the adapter and caller share the same list
            // object.
            this.programs = programs;
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public HearingAidProgram getSelectedProgram() {
        return selectedProgram;
    }

    /**
     * This methods returns the INDEX in the programs list at which the given program is found.
     * @param key Program Key
     * @return Index in programs list
     */
    public int indexOfProgram(int key){
        // Linear search returning the first matching position, or -1 when no program has the key.
        for (int i = 0; i < this.programs.size(); i++) {
            if (this.programs.get(i).getProgramKey() == key)return i;
        }return -1;
    }

    public int getDirectionalFocusId(){
        for (int i = 0; i < programs.size(); i++) {
            // Returns the key of the first program with isSpecialMicOn, or -1 when none qualifies.
            if(programs.get(i).isSpecialMicOn())
                return programs.get(i).getProgramKey();
        }
        return -1;
    }

    public int getDirectionalFocusIndex(){
        for (int i = 0; i < programs.size(); i++) {
            if(programs.get(i).isSpecialMicOn())
                return i;
        }
        return -1;
    }

    private static void addDirectionalFocus(List<HearingAidProgram> finalPrograms, HearingAidProgram defaultFocus){

        int index = 0;

        // Insert before the first custom or special mic program
        for (HearingAidProgram program: finalPrograms){
            // The index counts entries before the first custom or special-mic program; example:
            // [A, B, C(custom)] gives 2, and with no such program the entry is appended at the
            // end.
            if(program.isCustomProgram() || program.isSpecialMicOn())
                break;
            index++;
        }

        LogDispatcher.debug(TAG, "addDirectionalFocus() | index = " + index);

        finalPrograms.add(index,defaultFocus);
    }

    public interface OnFocusListener{
        /**
         * ProgramSelector's implementation treats this value as a program key and looks up its
         * position from it.
         */
        void onFocusChanged(int selectedIndex);
    }

    public void setFocusListener(OnFocusListener listener){
        this.focusListener = listener;
    }

    public void setAnimateStart(boolean b){
        // Passing false makes the next focus bind skip the highlight, after which bindFocusState
        // sets the flag back to true.
        this.animateStart = b;
    }

    public void setFocusController(HomeViewBinder controller){
        this.focusController = controller;
    }

    public void setSelectedProgram(HearingAidProgram selectedProgram) {
        this.selectedProgram = selectedProgram;
    }

}
