/*
 * Fragment that inflates a data-bound layout and binds itself as the layout's variable, so the
 * layout reads its public label and volume fields. The inflated root is kept so getView returns
 * it, and it is cleared when the view is destroyed.
 */
package com.dornevia.falcon.controls.volumecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;

import com.dornevia.dua.R;
import com.dornevia.falcon.binding.VolumeControlBinding;

public class VolumeMeterFragment extends Fragment {

    private View root;
    public ObservableField<String> label = new ObservableField<>("");
    public ObservableField<Integer> volume = new ObservableField<>(0);


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        VolumeControlBinding binding = DataBindingUtil.inflate(inflater, R.layout.control_volume_meter, container, false);
        binding.setVolumeControl(this);
        root = binding.getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing root makes getView return null once the view is gone and drops the reference to
        // the old view tree.
        root = null;
    }

    @Override
    public View getView() {
        return root;
    }
}
