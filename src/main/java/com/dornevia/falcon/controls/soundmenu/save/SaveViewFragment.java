/*
 * Shows a save overlay that grows out of an anchor view: a morphing button starts over the anchor,
 * turns into a circle, then reveals "save" and "save as" options above it. A choice, the close
 * button or Back fades the options out and morphs the button back to the anchor's size. When that
 * ends, it removes the fragment through SaveViewNavigator and passes an action string to the
 * SaveListener. The button's tag holds its current role, "save" and then "close", and that tag
 * decides what a click or Back reports.
 */
package com.dornevia.falcon.controls.soundmenu.save;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.dornevia.dua.R;
import com.dornevia.falcon.OnBackPressedListener;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.controls.soundmenu.save.widget.MorphingAnimation;
import com.dornevia.falcon.controls.soundmenu.save.widget.MorphingButton;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;

import java.util.Objects;

public class SaveViewFragment extends Fragment implements View.OnClickListener, OnBackPressedListener {
  private Button saveOption;
  private TextView saveLabel;
  private TextView saveAsLabel;
  private Button saveAsOption;
  private MorphingButton saveButton;
  private LinearLayout buttonsLayout;
  private View anchorView;
  /**
   * Shorter side of the anchor, used as the circle's width, height and corner radius; it stays 0
   * until bindViews runs with an anchor.
   */
  private int anchorSize = 0;
  private SaveListener.SaveCloseListener doneListener;
  private SaveListener saveListener;
  private LayerDrawable backgroundDrawable;

  public SaveViewFragment() {
  }

  /**
   * The Bundle stays empty; the anchor and listeners are set only in fields here, so a fragment
   * created through the empty constructor or recreated by the system has no anchor.
   */
  public static SaveViewFragment newInstance(View anchor, SaveListener.SaveCloseListener listener, SaveListener saveListener) {
    Bundle args = new Bundle();
    SaveViewFragment fragment = new SaveViewFragment();
    fragment.setDoneListener(listener);
    fragment.setSaveListener(saveListener);
    fragment.setAnchor(anchor);
    fragment.setArguments(args);
    return fragment;
  }

  private void setAnchor(View anchor) {
    anchorView = anchor;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.control_dornevia_save_layout, container, false);
    bindViews(view);
    return view;
  }

  private void bindViews(View view) {
    // With no anchor nothing is looked up or wired, so every view field stays null.
    if (anchorView == null) {
      return;
    }
    saveOption = view.findViewById(R.id.btn_save);
    saveAsOption = view.findViewById(R.id.btn_saveAs);

    saveOption.setTag("save_option");
    saveAsOption.setTag("save_as_option");

    saveAsOption.setOnClickListener(this);
    saveOption.setOnClickListener(this);

    saveAsLabel = view.findViewById(R.id.txt_saveAs);

    saveLabel = view.findViewById(R.id.txt_save);
    // The layout's label text gets the current program's localized name appended after a space;
    // for example "Save" and "Music" become "Save Music".
    HearingAidProgram program = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getCurrentVolume();
    String programName = ProgramInfo.fromData(program).getLocalizedLabel();
    String saveText = String.format("%s %s", saveLabel.getText().toString(), programName);
    saveLabel.setText(saveText);

    // Takes the shorter anchor side: a 300x120 anchor gives 120.
    anchorSize = anchorView.getWidth() > anchorView.getHeight() ? anchorView.getHeight() : anchorView.getWidth();

    saveButton = view.findViewById(R.id.save_close_button);
    saveButton.setTag("save");
    saveButton.setOnClickListener(this);
    // The morphing button starts with the anchor's height and position, so the morph appears to
    // grow out of the anchor.
    saveButton.setHeight(anchorView.getMeasuredHeight());
    saveButton.setX(anchorView.getX());
    saveButton.setY(anchorView.getY());

    buttonsLayout = view.findViewById(R.id.save_buttons_linear_layout);
    saveButton.setVisibility(View.VISIBLE);

    // Start the morph once the button has been laid out, skipping this frame
    saveButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        animateMorph(200);
        // Removes itself so the morph starts only once, even though the tree will pre-draw again.
        saveButton.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
      }
    });
  }

  private void animateMorph(int duration) {
    MorphingAnimation.MorphingAnimationListener listener = new MorphingAnimation.MorphingAnimationListener() {
      @Override
      public void onAnimationEnd() {
        showSaveButtons();
      }
    };
    // Morphs to an anchorSize square whose corner radius equals its side, so it renders as a
    // circle at the anchor's position. The text is cleared, and the options appear only after the
    // morph ends.
    MorphingButton.MorphingButtonParams params = MorphingButton.MorphingButtonParams.create()
            .duration(duration)
            .cornerRadius(anchorSize)
            .x(anchorView.getX())
            .y(anchorView.getY())
            .width(anchorSize)
            .height(anchorSize)
            .color(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.blue_dornevia_color))
            .colorPressed(ContextCompat.getColor(getContext(), R.color.blue_dornevia_color))
            .text("").animationListener(listener);
    saveButton.morph(params);
  }

  private LayerDrawable buildBackground(@DrawableRes int drawable) {
    // Layer 0 is the given background and layer 1 a white close icon centered over it; the result
    // is also kept in backgroundDrawable.
    Drawable closeIcon = Objects.requireNonNull(getContext()).getResources().getDrawable(R.drawable.ic_close, null);
    Drawable backDrawable = getContext().getResources().getDrawable(drawable, null);
    closeIcon.setTint(getContext().getColor(R.color.white_true_color));
    backgroundDrawable = new LayerDrawable(new Drawable[]{backDrawable, closeIcon});
    backgroundDrawable.setLayerGravity(1, Gravity.CENTER);
    return backgroundDrawable;
  }

  private void morphToSave(int duration, String action) {
    // Only layer 0, the plain background, is shown during the shrink back, without the close icon.
    backgroundDrawable = buildBackground(R.drawable.btn_blue_selected);
    saveButton.setBackground(backgroundDrawable.getDrawable(0));
    Context context = saveOption.getContext();
    MorphingButton.MorphingButtonParams circle = MorphingButton.MorphingButtonParams.create();
    // Morphs back to the anchor's full width and height with the standard corner radius and the
    // save text.
    circle.duration(duration)
            .cornerRadius((int) getResources().getDimension(R.dimen.corners_radius))
            .x(anchorView.getX())
            .y(anchorView.getY())
            .width(anchorView.getWidth())
            .height(anchorView.getHeight())
            .color(ContextCompat.getColor(context, R.color.blue_dornevia_color))
            .colorPressed(ContextCompat.getColor(context, R.color.blue_dornevia_color))
            .text(getString(R.string.general_save))
            .animationListener(new MorphingAnimation.MorphingAnimationListener() {
              @Override
              public void onAnimationEnd() {
                // Removal is requested before the listener is told the action.
                SaveViewNavigator.hide(Objects.requireNonNull(getActivity().getSupportFragmentManager()));
                saveListener.onSave(action);
              }
            });
    saveButton.morph(circle);
  }

  private void fadeView(View v, int duration, float start, float end) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", start, end);
    animator.setDuration(duration);
    animator.setInterpolator(new FastOutLinearInInterpolator());
    // The view is made VISIBLE before the animation starts so fade-ins can be seen; after a
    // fade-out it stays VISIBLE at alpha 0.
    v.setVisibility(View.VISIBLE);
    animator.start();
  }

  private void showSaveButtons() {
    // Enables the three buttons, which onClick disables while a collapse runs, so choices are
    // accepted once the options are shown.
    saveOption.setEnabled(true);
    saveAsOption.setEnabled(true);
    saveButton.setEnabled(true);
    backgroundDrawable = buildBackground(R.drawable.btn_circle_selected);
    // The options start INVISIBLE so the fades below reveal them; the layout itself becomes
    // visible to hold them.
    saveAsOption.setVisibility(View.INVISIBLE);
    saveOption.setVisibility(View.INVISIBLE);
    saveLabel.setVisibility(View.INVISIBLE);
    saveAsLabel.setVisibility(View.INVISIBLE);
    buttonsLayout.setVisibility(View.VISIBLE);
    // Places the options layout just above the anchor: anchor y 800, layout height 300 and margin
    // 24 give y 476.
    buttonsLayout.setY(anchorView.getY() - buttonsLayout.getHeight() - Objects.requireNonNull(getContext()).getResources().getDimensionPixelSize(R.dimen.save_buttons_margin_top));
    saveButton.setText("");
    saveButton.setBackground(backgroundDrawable);
    // From here a click on the morphing button reports "close".
    saveButton.setTag("close");

    fadeView(saveOption, 200, 0f, 1f);
    fadeView(saveLabel, 200, 0f, 1f);

    // Save-as fades in 100 ms after save, staggering the two.
    saveOption.postDelayed(new Runnable() {
      @Override
      public void run() {
        fadeView(saveAsOption, 200, 0f, 1f);
        fadeView(saveAsLabel, 200, 0f, 1f);
      }
    }, 100);
  }

  private void collapseToSaveAs(String action) {
    // Fades run in the reverse order of showSaveButtons, save-as first and save 100 ms later,
    // while the button morph starts at once.
    fadeView(saveAsOption, 200, 1f, 0f);
    fadeView(saveAsLabel, 200, 1f, 0f);
    saveOption.postDelayed(new Runnable() {
      @Override
      public void run() {
        fadeView(saveOption, 200, 1f, 0f);
        fadeView(saveLabel, 200, 1f, 0f);
      }
    }, 100);
    morphToSave(200, action);
  }


  @Override
  public void onClick(View view) {
    // All three buttons are disabled before handling, so further clicks are ignored while the
    // collapse animation runs.
    saveOption.setEnabled(false);
    saveAsOption.setEnabled(false);
    saveButton.setEnabled(false);
    String tag = view.getTag().toString();
    // A click on the button while it still carries the "save" tag does nothing
    switch (tag) {
      case "save_option":
      case "save_as_option":
      case "close":
        // The clicked view's tag becomes the action passed to SaveListener.onSave once the morph
        // ends.
        collapseToSaveAs(tag);
        break;
    }
  }

  private void setDoneListener(@NonNull SaveListener.SaveCloseListener doneListener) {
    this.doneListener = doneListener;
  }

  private void setSaveListener(@NonNull SaveListener saveListener) {
    this.saveListener = saveListener;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing always dismisses the overlay; hide commits with state loss allowed, so this works
    // during pause.
    SaveViewNavigator.hide(Objects.requireNonNull(getActivity().getSupportFragmentManager()));
  }

  @Override
  public void onBackPressed() {
    // Reports the button's current role: "save" if Back comes before the first morph finishes,
    // "close" afterwards.
    String tag = saveButton.getTag().toString();
    collapseToSaveAs(tag);
  }
}
