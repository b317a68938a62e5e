package com.dornevia.arc.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;

import dagger.android.AndroidInjection;

/**
 * An activity whose fields are injected through the application's dispatching injector before it
 * is created.
 */
public abstract class BaseDaggerActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the dialog in place of any earlier one; back closes it.
     */
    public void showDialog(HelpDialogFragment dialog) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, "dialog");
    }
}
