package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;

import java.util.HashMap;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
   mv = {1, 1, 13},
   d1 = {"\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \n2\u00020\u0001:\u0001\nB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0006\u001a\u00020\u00072\b\u0010\b\u001a\u0004\u0018\u00010\tH\u0016R\u0014\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004X\u0082.\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b"},
   d2 = {"Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayUpToDateDialog;", "Lcom/dornevia/falcon/controls/dialogs/BaseDialog;", "()V", "confirmCallback", "Lkotlin/Function0;", "", "onCreateDialog", "Landroid/app/Dialog;", "savedInstanceState", "Landroid/os/Bundle;", "Companion", "app_dorneviaRelease"}
)
public final class UpdateTVPlayUpToDateDialog extends HelpDialogFragment {
   private Function0<Unit> confirmCallback;
   public static final UpdateTVPlayUpToDateDialog.Companion Companion = new UpdateTVPlayUpToDateDialog.Companion((DefaultConstructorMarker)null);
   private HashMap cachedViews;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      super.onCreateDialog(savedInstanceState);
      AlertDialog dialog = (new AlertDialog.Builder((Context)this.requireActivity()))
            .setTitle(R.string.ts3_uptodate_title)
            .setMessage(R.string.ts3_uptodate_body)
            .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialogInterface, int which) {
                  UpdateTVPlayUpToDateDialog.getConfirmCallback(UpdateTVPlayUpToDateDialog.this).invoke();
                  UpdateTVPlayUpToDateDialog.this.dismiss();
               }
            })
            .create();
      Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog.Builder(requ\u2026                .create()");
      return (Dialog)dialog;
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

   // Throws if the callback was never set through newInstance.
   public static final Function0 getConfirmCallback(UpdateTVPlayUpToDateDialog dialog) {
      Function0<Unit> callback = dialog.confirmCallback;
      if(callback == null) {
         Intrinsics.throwUninitializedPropertyAccessException("confirmCallback");
      }

      return callback;
   }

   public static final void setConfirmCallback(UpdateTVPlayUpToDateDialog dialog, Function0 callback) {
      dialog.confirmCallback = callback;
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = {"\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0016\u0010\u0003\u001a\u00020\u00042\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00070\u0006H\u0007\u00a8\u0006\b"},
      d2 = {"Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayUpToDateDialog$Companion;", "", "()V", "newInstance", "Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayUpToDateDialog;", "callback", "Lkotlin/Function0;", "", "app_dorneviaRelease"}
   )
   public static final class Companion {
      public final UpdateTVPlayUpToDateDialog newInstance(Function0<Unit> callback) {
         Intrinsics.checkParameterIsNotNull(callback, "callback");
         UpdateTVPlayUpToDateDialog dialog = new UpdateTVPlayUpToDateDialog();
         dialog.setCancelable(false);
         UpdateTVPlayUpToDateDialog.setConfirmCallback(dialog, callback);
         return dialog;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
