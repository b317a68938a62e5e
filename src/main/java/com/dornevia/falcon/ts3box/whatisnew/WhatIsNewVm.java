package com.dornevia.falcon.ts3box.whatisnew;

import android.view.View;
import android.widget.TextView;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.ts3box.parent.TvBoxUpdateParentModel;

import java.util.HashMap;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
   mv = {1, 1, 13},
   d1 = {"\u00006\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\u0018\0 \u00132\u00020\u00012\u00020\u0002:\u0001\u0013B\u0015\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J\b\u0010\u0011\u001a\u00020\u000eH\u0016J\b\u0010\u0012\u001a\u00020\u000eH\u0016R\u0014\u0010\b\u001a\u00020\tX\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\n\u0010\u000bR\u0014\u0010\f\u001a\b\u0012\u0004\u0012\u00020\u000e0\rX\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\u000f\u001a\u00020\u0010X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0014"},
   d2 = {"Lcom/dornevia/falcon/ts3box/whatisnew/WhatIsNewVm;", "Lcom/dornevia/falcon/ViewModel;", "Lkotlinx/android/extensions/LayoutContainer;", "model", "Lcom/dornevia/falcon/Model;", "fragment", "Lcom/dornevia/falcon/VmFragment;", "(Lcom/dornevia/falcon/Model;Lcom/dornevia/falcon/VmFragment;)V", "containerView", "Landroid/view/View;", "getContainerView", "()Landroid/view/View;", "onNextClicked", "Lkotlin/Function0;", "", "parentModel", "Lcom/dornevia/falcon/ts3box/parent/TvBoxUpdateParentModel;", "bindModel", "unbindModel", "Companion", "app_dorneviaRelease"}
)
public final class WhatIsNewVm extends BaseViewModel {
   private TvBoxUpdateParentModel parentModel;
   private Function0<Unit> onNextClicked;
   private HashMap findViewCache;
   private final View containerView;
   public static final WhatIsNewVm.Companion Companion = new WhatIsNewVm.Companion();

   public View getContainerView() {
      return this.containerView;
   }

   @Override
   public void onShow() {
      ((TextView)this.getCachedView(R.id.next)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            TextView next = (TextView)WhatIsNewVm.this.getCachedView(R.id.next);
            Intrinsics.checkExpressionValueIsNotNull(next, "next");
            next.setEnabled(false);
            WhatIsNewVm.getOnNextClicked(WhatIsNewVm.this).invoke();
         }
      }));
   }

   @Override
   public void onHide() {
   }

   // Looks up a view by id in the container view, caching the result.
   public View getCachedView(int id) {
      if(this.findViewCache == null) {
         this.findViewCache = new HashMap();
      }

      View view = (View)this.findViewCache.get(Integer.valueOf(id));
      if(view == null) {
         View root = this.getContainerView();
         if(root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.findViewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   public static final Function0 getOnNextClicked(WhatIsNewVm vm) {
      Function0 onNextClicked = vm.onNextClicked;
      if(onNextClicked == null) {
         Intrinsics.throwUninitializedPropertyAccessException("onNextClicked");
      }

      return onNextClicked;
   }

   public static final void setOnNextClicked(WhatIsNewVm vm, Function0 onNextClicked) {
      vm.onNextClicked = onNextClicked;
   }

   public WhatIsNewVm(ScreenView model, BaseFragment fragment) {
      super(model, fragment);
      Intrinsics.checkParameterIsNotNull(model, "model");
      Intrinsics.checkParameterIsNotNull(fragment, "fragment");
      this.parentModel = (TvBoxUpdateParentModel)model;
      View topParent = model.findViewById(R.id.topParent);
      Intrinsics.checkExpressionValueIsNotNull(topParent, "model.findViewById(R.id.topParent)");
      this.containerView = topParent;
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = {"\0$\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J&\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\f\u0010\t\u001a\b\u0012\u0004\u0012\u00020\u00040\nH\u0007\u00a8\u0006\u000b"},
      d2 = {"Lcom/dornevia/falcon/ts3box/whatisnew/WhatIsNewVm$Companion;", "", "()V", "bind", "", "model", "Lcom/dornevia/falcon/Model;", "vmFragment", "Lcom/dornevia/falcon/VmFragment;", "onNextClicked", "Lkotlin/Function0;", "app_dorneviaRelease"}
   )
   public static final class Companion {
      private Companion() {
      }

      public final void bind(ScreenView model, BaseFragment vmFragment, Function0<Unit> onNextClicked) {
         Intrinsics.checkParameterIsNotNull(model, "model");
         Intrinsics.checkParameterIsNotNull(vmFragment, "vmFragment");
         Intrinsics.checkParameterIsNotNull(onNextClicked, "onNextClicked");
         WhatIsNewVm whatIsNewVm = new WhatIsNewVm(model, vmFragment);
         whatIsNewVm.onNextClicked = onNextClicked;
         vmFragment.setViewModel((BaseViewModel)whatIsNewVm);
      }
   }
}
