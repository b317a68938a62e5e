package com.dornevia.falcon.ts3box.updateprogress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.dornevia.dua.R;

import java.util.concurrent.TimeUnit;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
   mv = {1, 1, 13},
   d1 = {"\0\\\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0007\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0002\b\n\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\f\u0018\0 82\u00020\u0001:\u000389:B\u0017\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005\u00a2\u0006\u0002\u0010\u0006J\u0010\u0010(\u001a\u00020\n2\u0006\u0010)\u001a\u00020\bH\u0002J\u0006\u0010*\u001a\u00020+J\u001a\u0010,\u001a\u00020+2\u0006\u0010\u0002\u001a\u00020\u00032\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005H\u0002J\u0010\u0010-\u001a\u00020+2\u0006\u0010.\u001a\u00020/H\u0014J\u0018\u00100\u001a\u00020+2\u0006\u00101\u001a\u00020\b2\u0006\u00102\u001a\u00020\bH\u0014J\b\u00103\u001a\u00020+H\u0002J\u0006\u00104\u001a\u00020+J\u0006\u00105\u001a\u00020+J\u000e\u00106\u001a\u00020+2\u0006\u0010\u0016\u001a\u00020\u0015J\u0006\u00107\u001a\u00020+R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\nX\u0082.\u00a2\u0006\u0002\n\0R\u001a\u0010\u000b\u001a\u00020\fX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\r\u0010\u000e\"\u0004\b\u000f\u0010\u0010R\u0016\u0010\u0011\u001a\n \u0013*\u0004\u0018\u00010\u00120\u0012X\u0082\u0004\u00a2\u0006\u0002\n\0R$\u0010\u0016\u001a\u00020\u00152\u0006\u0010\u0014\u001a\u00020\u0015@GX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0017\u0010\u0018\"\u0004\b\u0019\u0010\u001aR\u001c\u0010\u001b\u001a\u0004\u0018\u00010\u001cX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001d\u0010\u001e\"\u0004\b\u001f\u0010 R\u000e\u0010!\u001a\u00020\bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\"\u001a\u00020\nX\u0082.\u00a2\u0006\u0002\n\0R\u001a\u0010#\u001a\u00020\u0015X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b$\u0010\u0018\"\u0004\b%\u0010\u001aR\u000e\u0010&\u001a\u00020'X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006;"},
   d2 = {"Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar;", "Landroid/view/View;", "context", "Landroid/content/Context;", "attrs", "Landroid/util/AttributeSet;", "(Landroid/content/Context;Landroid/util/AttributeSet;)V", "circleColor", "", "circlePaint", "Landroid/graphics/Paint;", "currentStage", "Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$ProgressStage;", "getCurrentStage", "()Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$ProgressStage;", "setCurrentStage", "(Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$ProgressStage;)V", "installingAnimation", "Landroid/animation/ObjectAnimator;", "kotlin.jvm.PlatformType", "value", "", "progress", "getProgress", "()F", "setProgress", "(F)V", "progressChangeListener", "Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$ProgressChangeListener;", "getProgressChangeListener", "()Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$ProgressChangeListener;", "setProgressChangeListener", "(Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$ProgressChangeListener;)V", "progressColor", "progressPaint", "progressStrokeSize", "getProgressStrokeSize", "setProgressStrokeSize", "rectF", "Landroid/graphics/RectF;", "createPaint", "color", "fastInstallComplete", "", "init", "onDraw", "canvas", "Landroid/graphics/Canvas;", "onMeasure", "widthMeasureSpec", "heightMeasureSpec", "setColorsForInstallingStage", "stageComplete", "startInstallingProgress", "startProgressWithAnimation", "stopInstallingAnimation", "Companion", "ProgressChangeListener", "ProgressStage", "app_dorneviaRelease"}
)
public final class CircleProgressUpdaterBar extends View {
   private CircleProgressUpdaterBar.ProgressStage currentStage;
   private float progressStrokeSize;
   private Paint progressPaint;
   private float progress;
   private CircleProgressUpdaterBar.ProgressChangeListener progressChangeListener;
   private Paint circlePaint;
   private int progressColor;
   private int circleColor;
   private RectF rectF;
   private final ObjectAnimator installingAnimation;
   public static final CircleProgressUpdaterBar.Companion Companion = new CircleProgressUpdaterBar.Companion();

   public final CircleProgressUpdaterBar.ProgressStage getCurrentStage() {
      return this.currentStage;
   }

   public final void setCurrentStage(CircleProgressUpdaterBar.ProgressStage stage) {
      Intrinsics.checkParameterIsNotNull(stage, "<set-?>");
      this.currentStage = stage;
   }

   public final float getProgressStrokeSize() {
      return this.progressStrokeSize;
   }

   public final void setProgressStrokeSize(float strokeSize) {
      this.progressStrokeSize = strokeSize;
   }

   public final float getProgress() {
      return this.progress;
   }

   // Called by ObjectAnimator through the "progress" property.
   @Keep
   public final void setProgress(float value) {
      value = Math.min(value, 100.0F);
      this.progress = value;
      this.invalidate();
      CircleProgressUpdaterBar.ProgressChangeListener listener = this.progressChangeListener;
      if(listener != null) {
         listener.onProgressChanged(value);
      }

   }

   public final CircleProgressUpdaterBar.ProgressChangeListener getProgressChangeListener() {
      return this.progressChangeListener;
   }

   public final void setProgressChangeListener(CircleProgressUpdaterBar.ProgressChangeListener listener) {
      this.progressChangeListener = listener;
   }

   private final void init(Context context, AttributeSet attrs) {
      Resources.Theme theme = context.getTheme();
      TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.CircleProgressUpdaterBar, 0, 0);

      try {
         this.setProgressStrokeSize(typedArray.getDimension(3, this.getProgressStrokeSize()));
         this.setProgress(typedArray.getFloat(1, this.getProgress()));
         this.progressColor = typedArray.getColor(2, this.progressColor);
         this.circleColor = typedArray.getColor(0, this.circleColor);
      } finally {
         typedArray.recycle();
      }

      this.circlePaint = this.createPaint(this.circleColor);
      this.progressPaint = this.createPaint(this.progressColor);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      Intrinsics.checkParameterIsNotNull(canvas, "canvas");
      super.onDraw(canvas);
      RectF rect = this.rectF;
      Paint circle = this.circlePaint;
      if(circle == null) {
         Intrinsics.throwUninitializedPropertyAccessException("circlePaint");
      }

      canvas.drawOval(rect, circle);
      // Sweep angle in degrees for a progress value out of 100.
      float degrees = this.progress * (float)360;
      float paintSweep = degrees / 100;
      RectF arcRect = this.rectF;
      Paint progressArc = this.progressPaint;
      if(progressArc == null) {
         Intrinsics.throwUninitializedPropertyAccessException("progressPaint");
      }

      canvas.drawArc(arcRect, -90.0F, paintSweep, false, progressArc);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int defaultHeight = getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
      int defaultWidth = getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
      int finalValue = Math.min(defaultWidth, defaultHeight);
      this.setMeasuredDimension(finalValue, finalValue);
      // Inset the oval by half the stroke width so the stroke is not clipped.
      float halfSideSpace = (float)0 + this.getProgressStrokeSize() / (float)2;
      float finalViewSize = (float)finalValue - this.getProgressStrokeSize() / (float)2;
      this.rectF.set(halfSideSpace, halfSideSpace, finalViewSize, finalViewSize);
   }

   private final Paint createPaint(int color) {
      Paint paint = new Paint(1);
      paint.setColor(color);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(this.getProgressStrokeSize());
      return paint;
   }

   private final void setColorsForInstallingStage() {
      this.circleColor = ContextCompat.getColor(this.getContext(), R.color.white_true_color);
      this.setProgress(0.0F);
      this.progressColor = ContextCompat.getColor(this.getContext(), R.color.blue_dornevia_color);
      this.circlePaint = this.createPaint(this.circleColor);
      this.progressPaint = this.createPaint(this.progressColor);
   }

   public final void startProgressWithAnimation(float progress) {
      ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "progress", new float[]{progress});
      Intrinsics.checkExpressionValueIsNotNull(objectAnimator, "objectAnimator");
      objectAnimator.setDuration((long)600);
      DecelerateInterpolator interpolator = new DecelerateInterpolator();
      objectAnimator.setInterpolator((TimeInterpolator)interpolator);
      objectAnimator.start();
   }

   public final void stageComplete() {
      CircleProgressUpdaterBar.ProgressChangeListener listener = this.progressChangeListener;
      if(listener != null) {
         listener.onStageComplete(this.currentStage);
      }

      switch(this.currentStage) {
      case UPDATING:
         this.currentStage = CircleProgressUpdaterBar.ProgressStage.INSTALLING;
         break;
      case INSTALLING:
         this.currentStage = CircleProgressUpdaterBar.ProgressStage.COMPLETE;
      }

   }

   public final void startInstallingProgress() {
      this.setColorsForInstallingStage();
      this.installingAnimation.start();
   }

   public final void stopInstallingAnimation() {
      this.installingAnimation.pause();
   }

   public final void fastInstallComplete() {
      this.stopInstallingAnimation();
      ObjectAnimator fastAnimation = ObjectAnimator.ofFloat(this, "progress", new float[]{this.progress, 100.0F});
      Intrinsics.checkExpressionValueIsNotNull(fastAnimation, "fastAnimation");
      fastAnimation.setDuration(TimeUnit.SECONDS.toMillis(2L));
      Animator.AnimatorListener listener = new Animator.AnimatorListener() {
         @Override
         public void onAnimationEnd(Animator animation) {
            CircleProgressUpdaterBar.this.stageComplete();
         }

         @Override
         public void onAnimationStart(Animator animation) {
         }

         @Override
         public void onAnimationCancel(Animator animation) {
         }

         @Override
         public void onAnimationRepeat(Animator animation) {
         }
      };
      fastAnimation.addListener(listener);
      fastAnimation.start();
   }

   public CircleProgressUpdaterBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.currentStage = CircleProgressUpdaterBar.ProgressStage.UPDATING;
      this.setProgressStrokeSize(2.0F);
      this.progressColor = ContextCompat.getColor(context, R.color.white_true_color);
      this.circleColor = ContextCompat.getColor(context, R.color.gray_fake_color);
      RectF rect = new RectF();
      this.rectF = rect;
      this.installingAnimation = ObjectAnimator.ofFloat(this, "progress", new float[]{0.0F, 100.0F}).setDuration(TimeUnit.MINUTES.toMillis(2L));
      this.init(context, attrs);
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = {"\0$\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u0007\n\u0002\b\u0004\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0007X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0007X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0007X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\fX\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\r\u001a\u00020\u0007X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u000e"},
      d2 = {"Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$Companion;", "", "()V", "DEFAULT_CIRCLE_COLOR", "", "DEFAULT_PROGRESS_COLOR", "DEFAULT_PROGRESS_STROKE_SIZE", "", "DEFAULT_PROGRESS_VALUE", "MAX_PROGRESS_VALUE", "MIN_PROGRESS_VALUE", "PROGRESS_ANIMATOR", "", "START_ANGLE", "app_dorneviaRelease"}
   )
   public static final class Companion {
      private Companion() {
      }
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = {"\0\f\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\b\u0005\b\u0086\u0001\u0018\u00002\b\u0012\u0004\u0012\u00020\u00000\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002j\u0002\b\u0003j\u0002\b\u0004j\u0002\b\u0005\u00a8\u0006\u0006"},
      d2 = {"Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$ProgressStage;", "", "(Ljava/lang/String;I)V", "UPDATING", "INSTALLING", "COMPLETE", "app_dorneviaRelease"}
   )
   public static enum ProgressStage {
      UPDATING,
      INSTALLING,
      COMPLETE;
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = {"\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0007\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&J\u0010\u0010\u0006\u001a\u00020\u00032\u0006\u0010\u0007\u001a\u00020\bH&\u00a8\u0006\t"},
      d2 = {"Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$ProgressChangeListener;", "", "onProgressChanged", "", "value", "", "onStageComplete", "stage", "Lcom/dornevia/falcon/ts3box/updateprogress/CircleProgressUpdaterBar$ProgressStage;", "app_dorneviaRelease"}
   )
   public interface ProgressChangeListener {
      void onProgressChanged(float value);

      void onStageComplete(CircleProgressUpdaterBar.ProgressStage stage);
   }
}
