package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dornevia.dua.R;

import java.util.HashMap;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
   mv = {1, 1, 13},
   d1 = {"\0 \n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 \t2\u00020\u0001:\u0002\t\nB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0016R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082.\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b"},
   d2 = {"Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayDialog;", "Lcom/dornevia/falcon/controls/dialogs/BaseDialog;", "()V", "updateOptionSelectedListener", "Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayDialog$UpdateOptionSelectedListener;", "onCreateDialog", "Landroid/app/Dialog;", "savedInstanceState", "Landroid/os/Bundle;", "Companion", "UpdateOptionSelectedListener", "app_dorneviaRelease"}
)
public final class UpdateTVPlayDialog extends HelpDialogFragment {
   private UpdateTVPlayDialog.UpdateOptionSelectedListener updateOptionSelectedListener;
   public static final UpdateTVPlayDialog.Companion Companion = new UpdateTVPlayDialog.Companion((DefaultConstructorMarker)null);
   private HashMap cachedViews;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      super.onCreateDialog(savedInstanceState);
      String update_ts3_box_body = this.getString(R.string.update_ts3_box_body1);
      String update_ts3_box_body2 = this.getString(R.string.update_ts3_box_body2);
      String message = update_ts3_box_body + "\n\n" + update_ts3_box_body2;
      AlertDialog dialog = (new AlertDialog.Builder((Context)this.requireActivity()))
            .setTitle(R.string.update_ts3_box_title)
            .setMessage((CharSequence)message)
            .setNegativeButton(R.string.later_button, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialogInterface, int which) {
                  UpdateTVPlayDialog.UpdateOptionSelectedListener listener = UpdateTVPlayDialog.this.updateOptionSelectedListener;
                  if(listener != null) {
                     listener.onLaterClicked();
                  }
                  UpdateTVPlayDialog.this.dismiss();
               }
            })
            .setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialogInterface, int which) {
                  UpdateTVPlayDialog.UpdateOptionSelectedListener listener = UpdateTVPlayDialog.this.updateOptionSelectedListener;
                  if(listener != null) {
                     listener.onUpdateClicked();
                  }
                  UpdateTVPlayDialog.this.dismiss();
               }
            })
            .create();
      Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog.Builder(requ\u2026                .create()");
      return (Dialog)dialog;
   }

   public static final UpdateTVPlayDialog newInstance(UpdateTVPlayDialog.UpdateOptionSelectedListener updateOptionSelectedListener) {
      return Companion.newInstance(updateOptionSelectedListener);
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

   // Throws if the listener was never set through newInstance.
   public static final UpdateTVPlayDialog.UpdateOptionSelectedListener getUpdateOptionSelectedListener(UpdateTVPlayDialog dialog) {
      UpdateTVPlayDialog.UpdateOptionSelectedListener listener = dialog.updateOptionSelectedListener;
      if(listener == null) {
         Intrinsics.throwUninitializedPropertyAccessException("updateOptionSelectedListener");
      }

      return listener;
   }

   public static final void setUpdateOptionSelectedListener(UpdateTVPlayDialog dialog, UpdateTVPlayDialog.UpdateOptionSelectedListener listener) {
      dialog.updateOptionSelectedListener = listener;
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = {"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u0007"},
      d2 = {"Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayDialog$Companion;", "", "()V", "newInstance", "Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayDialog;", "updateOptionSelectedListener", "Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayDialog$UpdateOptionSelectedListener;", "app_dorneviaRelease"}
   )
   public static final class Companion {
      public final UpdateTVPlayDialog newInstance(UpdateTVPlayDialog.UpdateOptionSelectedListener updateOptionSelectedListener) {
         Intrinsics.checkParameterIsNotNull(updateOptionSelectedListener, "updateOptionSelectedListener");
         UpdateTVPlayDialog dialog = new UpdateTVPlayDialog();
         dialog.setCancelable(false);
         UpdateTVPlayDialog.setUpdateOptionSelectedListener(dialog, updateOptionSelectedListener);
         return dialog;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = {"\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\bf\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&J\b\u0010\u0004\u001a\u00020\u0003H&\u00a8\u0006\u0005"},
      d2 = {"Lcom/dornevia/falcon/controls/dialogs/UpdateTVPlayDialog$UpdateOptionSelectedListener;", "", "onLaterClicked", "", "onUpdateClicked", "app_dorneviaRelease"}
   )
   public interface UpdateOptionSelectedListener {
      void onLaterClicked();

      void onUpdateClicked();
   }
}
