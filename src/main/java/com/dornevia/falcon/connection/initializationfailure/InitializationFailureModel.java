package com.dornevia.falcon.connection.initializationfailure;

import kotlin.Metadata;

import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;

/**
 * Model interface of the {@link InitializationFailureActivity}
 * Used to show different dialogs to the user
 *
 */
@Metadata(mv = {1, 1, 13}, d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0006", d2 = {"Lcom/dornevia/falcon/connection/initializationfailure/InitializationFailureModel;",
        "Lcom/dornevia/falcon/Model;", "showDialog", "", "dialog", "Lcom/dornevia/falcon/controls/dialogs/BaseDialog;",
        "app_dorneviaRelease"})
public interface InitializationFailureModel extends ScreenView {

    void showDialog(HelpDialogFragment dialog);
}
