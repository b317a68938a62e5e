/*
 * Fills in and wires up the about screen each time it is shown. attach binds a new view model to
 * the fragment and adds the fragment to the placeholder at once. onShow then sets the toolbar, app
 * name, version, UDI and firmware text, and makes the terms and licences labels clickable. onClick
 * opens the matching dialog through the host. onShow and onHide add and remove the same property
 * callback on the selected program, so they must run in pairs.
 */
package com.dornevia.falcon.features.a;

import android.view.View;
import android.widget.TextView;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.controls.dialogs.LicensesDialog;
import com.dornevia.falcon.controls.dialogs.TermsAgreementDialog;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;

public class AboutViewModel extends BaseViewModel implements View.OnClickListener {
    private final FeaturesScreen host;


    /**
     * The view must be a FeaturesScreen; any other ScreenView fails the cast.
     */
    private AboutViewModel(ScreenView view, int layout, BaseFragment fragment) {
        super(view, layout, fragment);
        host = (FeaturesScreen) view;
    }

    /**
     * commitNow adds the fragment before returning, so it can be found under the tag vm_fragment
     * right after this call; the view model is set on it before that.
     */
    public static void attach(ScreenView screenView, int layout, BaseFragment fragment) {
        fragment.setViewModel(new AboutViewModel(screenView, layout, fragment));
        screenView.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    @Override
    public void onShow() {

        configureToolbar(true, R.string.general_about);

        host.getSelectedProgram().addOnPropertyChangedCallback(stateCallback);

        TextView textView = (TextView) host.findViewById(R.id.txt_appName);
        textView.setText(String.format("%1$s %2$s",
                host.getBaseContext().getString(R.string.company_name),
                host.getBaseContext().getString(R.string.product_name)));

        TextView appVersionTextView = (TextView) host.findViewById(R.id.txt_appVersion);
        appVersionTextView.setText("1.2.2 (3)");

        TextView udiNumberTV = (TextView) host.findViewById(R.id.txt_UDI);

        TextView termsTV = (TextView) host.findViewById(R.id.txt_terms);
        termsTV.setOnClickListener(this);
        TextView licensesTV = (TextView) host.findViewById(R.id.txt_licences);
        licensesTV.setOnClickListener(this);

        // Splitting on the space turns "1.2.2 (3)" into "1.2.2" and "(3)", so the UDI line shows
        // the version without the build number.
        String[] array = "1.2.2 (3)".split(" "); //store version and build into array
        String udiValue = array[0]; //obtain only the first element
        udiNumberTV.setText(getContentView().getResources().getString(R.string.udi_value, udiValue));

        TextView textView1 = (TextView) host.findViewById(R.id.txt_ha_firmwareVersion);
        textView1.setText(FirmwarePhaseManager.SECURITY_PHASE_COPY.getVersionString());
    }

    @Override
    public void onHide() {
        host.getSelectedProgram().removeOnPropertyChangedCallback(stateCallback);
    }


    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through to default and are ignored.
        switch (v.getId()) {
            case R.id.txt_licences:
                LicensesDialog licensesDialog = LicensesDialog.newInstance();
                host.showDialog(licensesDialog);
                break;
            case R.id.txt_terms:
                TermsAgreementDialog termsDialog = TermsAgreementDialog.newInstance();
                host.showDialog(termsDialog);
                break;
            default:
                break;
        }
    }
}
