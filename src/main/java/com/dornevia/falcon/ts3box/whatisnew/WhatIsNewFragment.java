package com.dornevia.falcon.ts3box.whatisnew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

import java.util.HashMap;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
   mv = {1, 1, 13},
   d1 = {"\u00000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J$\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\b2\b\u0010\t\u001a\u0004\u0018\u00010\nH\u0016J\u0010\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u000eH\u0016\u00a8\u0006\u000f"},
   d2 = {"Lcom/dornevia/falcon/ts3box/whatisnew/WhatIsNewFragment;", "Lcom/dornevia/falcon/VmFragment;", "()V", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "savedInstanceState", "Landroid/os/Bundle;", "setUserVisibleHint", "", "isVisibleToUser", "", "app_dorneviaRelease"}
)
public final class WhatIsNewFragment extends BaseFragment {
   private HashMap findViewCache;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      View view = inflater.inflate(R.layout.fragment_update_tv_box_what_is_new, (ViewGroup)null, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(\n      …what_is_new, null, false)");
      return view;
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      if(isVisibleToUser && (TextView)this.getCachedView(R.id.next) != null) {
         TextView next = (TextView)this.getCachedView(R.id.next);
         Intrinsics.checkExpressionValueIsNotNull(next, "next");
         next.setEnabled(true);
      }

   }

   // Looks up a view by id in the fragment's root view, caching the result.
   public View getCachedView(int id) {
      if(this.findViewCache == null) {
         this.findViewCache = new HashMap();
      }

      View view = (View)this.findViewCache.get(Integer.valueOf(id));
      if(view == null) {
         View root = this.getView();
         if(root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.findViewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   public void clearViewCache() {
      if(this.findViewCache != null) {
         this.findViewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }
}
