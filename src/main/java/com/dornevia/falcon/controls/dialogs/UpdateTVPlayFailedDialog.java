package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;
import com.dornevia.falcon.service.ts3box.UpdateErrorType;

import java.util.HashMap;

import kotlin.Metadata;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
   mv = {1, 1, 13},
   d1 = {"\u00004\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\u0018\0 \u00152\u00020\u0001:\u0001\u0015B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u000e\u001a\u00020\u00052\u0006\u0010\b\u001a\u00020\tH\u0002J\u0012\u0010\u000f\u001a\u00020\u00102\b\u0010\u0011\u001a\u0004\u0018\u00010\u0012H\u0016J\u0010\u0010\u0013\u001a\u00020\u00142\u0006\u0010\b\u001a\u00020\tH\u0002R\u0014\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004X\u0082.\u00a2\u0006\u0002\n\0R\u0014\u0010\u0006\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004X\u0082.\u00a2\u0006\u0002\n\0R\u0014\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004X\u0082.\u00a2\u0006\u0002\n\0R\u001a\u0010\b\u001a\u00020\tX\u0086.\u00a2\u0006\u000e\n\0\u001a\u0004\b\n\u0010\u000b\"\u0004\b\f\u0010\r\u00a8\u0006\u0016"},
   d2 = {"Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayFailedDialog;", "Lcom/dornevia/falcon/controls/dialogs/BaseDialog;", "()V", "onOkClick", "Lkotlin/Function0;", "", "onRetryClick", "onRetryInstallingClick", "updateErrorType", "Lcom/dornevia/falcon/service/ts3box/UpdateErrorType;", "getUpdateErrorType", "()Lcom/dornevia/falcon/service/ts3box/UpdateErrorType;", "setUpdateErrorType", "(Lcom/dornevia/falcon/service/ts3box/UpdateErrorType;)V", "handleProperConfirmClick", "onCreateDialog", "Landroid/app/Dialog;", "savedInstanceState", "Landroid/os/Bundle;", "shouldRetry", "", "Companion", "app_dorneviaRelease"}
)
public final class UpdateTVPlayFailedDialog extends HelpDialogFragment {
   private Function0<Unit> onOkClick;
   private Function0<Unit> onRetryClick;
   private Function0<Unit> onRetryInstallingClick;
   public UpdateErrorType updateErrorType;
   public static final UpdateTVPlayFailedDialog.Companion Companion = new UpdateTVPlayFailedDialog.Companion((DefaultConstructorMarker)null);
   private HashMap cachedViews;

   public final UpdateErrorType getUpdateErrorType() {
      UpdateErrorType errorType = this.updateErrorType;
      if(errorType == null) {
         Intrinsics.throwUninitializedPropertyAccessException("updateErrorType");
      }

      return errorType;
   }

   public final void setUpdateErrorType(UpdateErrorType errorType) {
      Intrinsics.checkParameterIsNotNull(errorType, "<set-?>");
      this.updateErrorType = errorType;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Rebuilt by the system (a turn, a restored process), the dialog has lost its error type and
      // callbacks, so it goes away; its screen shows a new one when an update fails.
      if(this.updateErrorType == null) {
         this.setShowsDialog(false);
         this.dismiss();
      }
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      super.onCreateDialog(savedInstanceState);
      String update_ts3_failed1 = this.getString(R.string.update_ts3_failed1);
      String update_ts3_failed2 = this.getString(R.string.update_ts3_failed2);
      String update_ts3_failed3 = this.getString(R.string.update_ts3_failed3);
      String message = update_ts3_failed1 + "\n\n\u2022" + update_ts3_failed2 + "\n\u2022" + update_ts3_failed3;
      UpdateErrorType errorType = this.updateErrorType;
      if(errorType == null) {
         Intrinsics.throwUninitializedPropertyAccessException("updateErrorType");
      }

      boolean retry = this.shouldRetry(errorType);
      String confirmText;
      if(retry) {
         confirmText = this.getString(R.string.fwupdate_retry);
      } else {
         if(retry) {
            throw new NoWhenBranchMatchedException();
         }
         confirmText = this.getString(R.string.general_ok);
      }
      Intrinsics.checkExpressionValueIsNotNull(confirmText, "when (shouldRetry(update\u2026ing.general_ok)\n        }");
      errorType = this.updateErrorType;
      if(errorType == null) {
         Intrinsics.throwUninitializedPropertyAccessException("updateErrorType");
      }

      int title;
      if(errorType == UpdateErrorType.BOARD_TYPE_NOT_SUPPORTED) {
         title = R.string.ts3_not_supported_title;
         message = this.getString(R.string.ts3_not_supported_body);
         Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.ts3_not_supported_body)");
      } else {
         title = R.string.fwupdate_retry_title;
      }

      AlertDialog dialog = (new AlertDialog.Builder((Context)this.requireActivity()))
            .setTitle(title)
            .setMessage((CharSequence)message)
            .setPositiveButton((CharSequence)confirmText, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialogInterface, int which) {
                  UpdateTVPlayFailedDialog.handleConfirmClick(UpdateTVPlayFailedDialog.this, UpdateTVPlayFailedDialog.this.getUpdateErrorType());
                  UpdateTVPlayFailedDialog.this.dismiss();
               }
            })
            .create();
      Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog.Builder(requ\u2026                .create()");
      return (Dialog)dialog;
   }

   private final void handleProperConfirmClick(UpdateErrorType errorType) {
      switch(errorType) {
      case FW_TOO_BIG:
      case FW_FILE_NOT_FOUND:
      case FW_BAD_PAGE_SIZE:
      case BOARD_TYPE_NOT_SUPPORTED:
      case FW_DID_NOT_CONNECT_AFTER_INSTALL:
         Function0<Unit> okClick = this.onOkClick;
         if(okClick == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onOkClick");
         }

         okClick.invoke();
         break;
      case FW_FIRST_ATTEMPT_INSTALLATION:
         Function0<Unit> retryInstallingClick = this.onRetryInstallingClick;
         if(retryInstallingClick == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onRetryInstallingClick");
         }

         retryInstallingClick.invoke();
         break;
      default:
         Function0<Unit> retryClick = this.onRetryClick;
         if(retryClick == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onRetryClick");
         }

         retryClick.invoke();
         break;
      }

   }

   // Errors that cannot be recovered from by retrying only offer an OK button.
   private final boolean shouldRetry(UpdateErrorType errorType) {
      boolean retry;
      switch(errorType) {
      case FW_TOO_BIG:
      case FW_FILE_NOT_FOUND:
      case FW_BAD_PAGE_SIZE:
      case BOARD_TYPE_NOT_SUPPORTED:
      case FW_DID_NOT_CONNECT_AFTER_INSTALL:
         retry = false;
         break;
      default:
         retry = true;
         break;
      }

      return retry;
   }

   public void clearCachedViews() {
      if(this.cachedViews != null) {
         this.cachedViews.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCachedViews();
   }

   public static final void handleConfirmClick(UpdateTVPlayFailedDialog dialog, UpdateErrorType updateErrorType) {
      dialog.handleProperConfirmClick(updateErrorType);
   }

   public static final void setOnOkClick(UpdateTVPlayFailedDialog dialog, Function0 onOkClick) {
      dialog.onOkClick = onOkClick;
   }

   public static final void setOnRetryClick(UpdateTVPlayFailedDialog dialog, Function0 onRetryClick) {
      dialog.onRetryClick = onRetryClick;
   }

   public static final void setOnRetryInstallingClick(UpdateTVPlayFailedDialog dialog, Function0 onRetryInstallingClick) {
      dialog.onRetryInstallingClick = onRetryInstallingClick;
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = {"\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J2\u0010\u0003\u001a\u00020\u00042\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00070\u00062\f\u0010\b\u001a\b\u0012\u0004\u0012\u00020\u00070\u00062\f\u0010\t\u001a\b\u0012\u0004\u0012\u00020\u00070\u0006H\u0007\u00a8\u0006\n"},
      d2 = {"Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayFailedDialog$Companion;", "", "()V", "newInstance", "Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayFailedDialog;", "ok", "Lkotlin/Function0;", "", "retry", "retryInstalling", "app_dorneviaRelease"}
   )
   public static final class Companion {
      public final UpdateTVPlayFailedDialog newInstance(Function0<Unit> ok, Function0<Unit> retry, Function0<Unit> retryInstalling) {
         Intrinsics.checkParameterIsNotNull(ok, "ok");
         Intrinsics.checkParameterIsNotNull(retry, "retry");
         Intrinsics.checkParameterIsNotNull(retryInstalling, "retryInstalling");
         UpdateTVPlayFailedDialog dialog = new UpdateTVPlayFailedDialog();
         dialog.setCancelable(false);
         UpdateTVPlayFailedDialog.setOnOkClick(dialog, ok);
         UpdateTVPlayFailedDialog.setOnRetryClick(dialog, retry);
         UpdateTVPlayFailedDialog.setOnRetryInstallingClick(dialog, retryInstalling);
         return dialog;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
