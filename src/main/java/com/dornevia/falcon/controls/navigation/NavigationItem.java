package com.dornevia.falcon.controls.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.dornevia.dua.R;

import java.util.HashMap;

@Metadata(
   mv = {1, 1, 13},
   d1 = "\0F\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0016\u0018\0 \u001e2\u00020\u0001:\u0001\u001eB\u0017\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005\u00a2\u0006\u0002\u0010\u0006J.\u0010\u0013\u001a\u00020\u00142\b\u0010\u0015\u001a\u0004\u0018\u00010\u00162\b\u0010\u0017\u001a\u0004\u0018\u00010\u00162\b\u0010\u0018\u001a\u0004\u0018\u00010\u00192\u0006\u0010\u001a\u001a\u00020\bH\u0002J\u0012\u0010\u001b\u001a\u00020\u00142\b\u0010\u001c\u001a\u0004\u0018\u00010\u001dH\u0016R$\u0010\t\u001a\u00020\b2\u0006\u0010\u0007\u001a\u00020\b@FX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\t\u0010\n\"\u0004\b\u000b\u0010\fR(\u0010\u000e\u001a\u0004\u0018\u00010\r2\b\u0010\u0007\u001a\u0004\u0018\u00010\r@FX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000f\u0010\u0010\"\u0004\b\u0011\u0010\u0012\u00a8\u0006\u001f",
   d2 = {"Lcom/dornevia/falcon/controls/navigation/NavigationItem;", "Landroid/widget/RelativeLayout;", "context", "Landroid/content/Context;", "attrs", "Landroid/util/AttributeSet;", "(Landroid/content/Context;Landroid/util/AttributeSet;)V", "value", "", "isSwitchChecked", "()Z", "setSwitchChecked", "(Z)V", "Landroid/widget/CompoundButton$OnCheckedChangeListener;", "onSwitchCheckListener", "getOnSwitchCheckListener", "()Landroid/widget/CompoundButton$OnCheckedChangeListener;", "setOnSwitchCheckListener", "(Landroid/widget/CompoundButton$OnCheckedChangeListener;)V", "init", "", "title", "", "summary", "imageResId", "Landroid/graphics/drawable/Drawable;", "hasSwitch", "setOnClickListener", "l", "Landroid/view/View$OnClickListener;", "Companion", "app_dorneviaRelease"}
)
public class NavigationItem extends RelativeLayout {
   private boolean switchChecked;
   private CompoundButton.OnCheckedChangeListener onSwitchCheckListener;
   private HashMap viewCache;
   public static final NavigationItem.Companion Companion = new NavigationItem.Companion((DefaultConstructorMarker)null);
   private static final String LOG_TAG = NavigationItem.class.getSimpleName();

   public static final String getLOG_TAG() {
      return LOG_TAG;
   }

   public final void setSwitchChecked(boolean value) {
      SwitchCompat switchView = (SwitchCompat)this.findCachedViewById(R.id.navSwitch);
      switchView.setChecked(value);
      this.switchChecked = value;
   }

   public final CompoundButton.OnCheckedChangeListener getOnSwitchCheckListener() {
      return this.onSwitchCheckListener;
   }

   public final void setOnSwitchCheckListener(CompoundButton.OnCheckedChangeListener listener) {
      this.onSwitchCheckListener = listener;
      ((SwitchCompat)this.findCachedViewById(R.id.navSwitch)).setOnCheckedChangeListener(this.onSwitchCheckListener);
   }

   private final void init(String title, String summary, Drawable icon, boolean hasSwitch) {
      View.inflate(this.getContext(), R.layout.control_navigation_item, (ViewGroup)this);
      TextView textView = (TextView)this.findCachedViewById(R.id.navSummary);
      textView.setText((CharSequence)summary);
      textView = (TextView)this.findCachedViewById(R.id.navTitle);
      textView.setText((CharSequence)title);
      ((ImageView)this.findCachedViewById(R.id.navIcon)).setImageDrawable(icon);
      SwitchCompat switchView = (SwitchCompat)this.findCachedViewById(R.id.navSwitch);
      switchView.setVisibility(hasSwitch ? 0 : 8);
      ((ConstraintLayout)this.findCachedViewById(R.id.navItemHolder)).setOnTouchListener((OnTouchListener)(new OnTouchListener() {
         @Override
         public final boolean onTouch(View view, MotionEvent event) {
            String tag = NavigationItem.getLOG_TAG();
            Log.d(tag, "onTouch(" + event.getAction() + ')');
            switch(event.getAction()) {
            case 0:
               view.setBackgroundColor(NavigationItem.this.getContext().getColor(R.color.white_transparent_color));
               ((ImageView)NavigationItem.this.findCachedViewById(R.id.navIcon)).setColorFilter(NavigationItem.this.getContext().getColor(R.color.white_true_color));
               break;
            default:
               break;
            case 1:
            case 3:
               view.setBackgroundColor(NavigationItem.this.getContext().getColor(R.color.navigation_item_normal));
               ((ImageView)NavigationItem.this.findCachedViewById(R.id.navIcon)).setColorFilter(NavigationItem.this.getContext().getColor(R.color.blue_dornevia_color));
            }

            return false;
         }
      }));
   }

   @Override
   public void setOnClickListener(OnClickListener listener) {
      ((ConstraintLayout)this.findCachedViewById(R.id.navItemHolder)).setOnClickListener(listener);
   }

   public View findCachedViewById(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public NavigationItem(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NavigationItem, 0, 0);
      this.init(ta.getString(3), ta.getString(2), ta.getDrawable(1), ta.getBoolean(0, false));
      ta.recycle();
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u0016\u0010\u0003\u001a\n \u0005*\u0004\u0018\u00010\u00040\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006",
      d2 = {"Lcom/dornevia/falcon/controls/navigation/NavigationItem$Companion;", "", "()V", "LOG_TAG", "", "kotlin.jvm.PlatformType", "app_dorneviaRelease"}
   )
   public static final class Companion {
      private Companion() {
      }

      // $FF: synthetic method
      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
