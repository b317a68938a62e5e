/*
 * Drives the location primer screen. attach installs the presenter as the fragment's view model
 * and adds the fragment synchronously, then onShow looks up and wires the views once. The accept
 * button starts disabled unless the text fits the scroll view, and it is enabled when the user
 * reaches the bottom. Accepting records the primer as accepted and closes through
 * LocationPrimerView.acceptAndClose, requesting location permission first if it is missing; the
 * permission result path also records acceptance and closes.
 */
package com.dornevia.falcon.locationprimer;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.controls.InteractiveScrollView;
import com.dornevia.falcon.controls.dialogs.TermsAgreementDialog;
import com.dornevia.falcon.location.FalconLocationService;
import com.dornevia.falcon.storage.DeviceCapabilities;
import com.dornevia.falcon.util.PermissionHelper;

/**
 * Shows the location primer together with the terms link
 */
public class LocationPrimerPresenter extends BaseViewModel {

    private TextView             termsText;
    private InteractiveScrollView scrollView;
    private Button               acceptButton;
    /**
     * This is the same object as the ScreenView given to the base class, cast so that the
     * primer-specific calls are available.
     */
    private final LocationPrimerView view2;

    private LocationPrimerPresenter(ScreenView view, int placeholderId, BaseFragment fragment) {
        super(view, placeholderId, fragment);
        // The view passed in must implement LocationPrimerView, or this cast throws
        // ClassCastException.
        this.view2 = (LocationPrimerView) view;
    }

    public static void attach(ScreenView view, int placeholderId, BaseFragment fragment) {
        fragment.setViewModel(new LocationPrimerPresenter(view, placeholderId, fragment));
        // commitNow runs the transaction before attach returns, so the fragment is added
        // immediately rather than on a later frame.
        view.getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.placeholder, fragment, "vm_fragment")
            .commitNow();
    }

    @Override
    public void onShow() {
        // Setup runs once: later onShow calls find termsText set and skip it.
        if (termsText == null) {
            termsText = (TextView) view2.findViewById(R.id.terms_clickable);
            acceptButton = (Button) view2.findViewById(R.id.button_accept);
            scrollView = (InteractiveScrollView) view2.findViewById(R.id.lp_scrollView);

            TextView lastText = (TextView) view2.findViewById(R.id.txt_last);
            String content = lastText.getText().toString();
            // Appends four line breaks to the last paragraph, which adds height to the scroll
            // content before it is laid out.
            lastText.setText(content + "\n\n\n\n");

            watchScrollBounds();

            scrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
                @Override
                public void onBottomReached() {
                    // reached the end of scrollview, if by accident scrolled to up and then
                     // again down enables the "I accept" button
                    if (!acceptButton.isEnabled()) {
                        setVisible(true);
                    }
                }
            });

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If permission is already granted, the screen closes at once; otherwise the
                    // outcome of the request arrives in handlePermissionResult.
                    if (PermissionHelper.hasLocationPermission(view2.getBaseContext())) {
                        onGeofenceRemoved();
                        view2.acceptAndClose();
                    } else {
                        PermissionHelper.requestLocationPermission(getFragment());
                    }
                }
            });

            setupTermsLink();
        }
    }

    @Override
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions,
                                          @NonNull int[] grantResults) {
        // Runs for any result: the location service is launched and the primer is recorded as
        // accepted whatever grantResults contain.
        FalconLocationService.launch(getFragment().getContext());
        onGeofenceRemoved();
        super.handlePermissionResult(requestCode, permissions, grantResults);
        view2.acceptAndClose();
    }

    @Override
    public void onHide() {

    }

    private void onGeofenceRemoved() {
        // Persists the acceptance flag through a DeviceCapabilities built on the target's base
        // context.
        DeviceCapabilities deviceCaps = new DeviceCapabilities(getTarget().getBaseContext());
        deviceCaps.setLocationPrimerAccepted(true);
    }

    private void setupTermsLink() {

        // Produces "<description> <link text>."; the link text must appear verbatim in desc
        // because Link finds its target string inside termsText.
        String desc = String.format(
                "%s %s.",
                getFragment().getString(R.string.terms_description),
                getFragment().getString(R.string.terms_clickable_description));

        termsText.setText(desc);

        Link termsLink = new Link(getFragment().getString(R.string.terms_clickable_description))
                .setTextColor(ContextCompat.getColor(getTarget().getBaseContext(), R.color.blue_dornevia_color))
                .setTextColorOfHighlightedLink(ContextCompat.getColor(getTarget().getBaseContext(), R.color.blue_dark_dornevia_color))
                .setHighlightAlpha(0.06f)
                .setUnderlined(false)
                .setBold(true)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String text) {
                        TermsAgreementDialog dialogFragment = TermsAgreementDialog.newInstance();
                        view2.showDialog(dialogFragment);
                    }
                });

        // build styles the text that is already on termsText, so setText must come before it.
        LinkBuilder.on(termsText).addLink(termsLink).build();
    }

    private void setVisible(boolean visible) {

        // Despite its name, this toggles whether the accept button is enabled, not whether it is
        // visible.
        acceptButton.setEnabled(visible);
    }

    private void watchScrollBounds() {
        scrollView.getViewTreeObserver()
                  .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                      @Override
                      public void onGlobalLayout() {
                          // Example: a 900px viewport holding 1400px of content gives -500, so the
                          // button stays disabled until the bottom is reached; 1400px of content
                          // in a 1600px viewport gives 200 and enables it.
                          int scrollViewHeight = scrollView.getMeasuredHeight();
                          int scrollContentHeight = scrollView.getChildAt(0).getHeight();

                          // enable the "i accept" button only if the text fits in the scrollview
                          setVisible(scrollViewHeight - scrollContentHeight >= 0);

                          // One-shot: the listener removes itself after the first layout, so later
                          // layout changes do not re-evaluate the button.
                          scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                      }
                  });
    }
}
