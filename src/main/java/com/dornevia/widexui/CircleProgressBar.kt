/*
 * Draws a square view with a full circle outline and a progress arc that starts at the top and
 * sweeps clockwise in proportion to progress over maxProgress. Each time progress is set, the
 * listener gets the current stage name and the rounded value. When progress is exactly 100 and
 * stages are enabled, the listener also gets a stage-complete event, and an iterator moves on to
 * the next stage name. Stage names default to the enum names, but an XML attribute can replace
 * them. The init block sets up the stages before it reads attributes, because setting progress
 * there already runs the notification path.
 */
package com.dornevia.widexui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    var progressChangeListener: ProgressChangeListener? = null

    /**
     * Name of the stage reported with every progress callback; init replaces it with the first
     * stage name.
     */
    private var currentStage: String = ProgressStage.UPDATING.name

    /**
     * Width in pixels, because init reads it with getDimension. The arc inset in rectF only picks
     * up a new value on the next measure pass.
     */
    var progressStrokeSize: Float = 2f
        set(value) {
            field = value

            updatePaint(circlePaint, circleColor, field)
            updatePaint(progressPaint, progressColor, field)
        }

    var progressColor: Int = ContextCompat.getColor(context, defaultProgressColor)
        set(color) {
            field = color
            updatePaint(progressPaint, color)
        }

    var circleColor: Int = ContextCompat.getColor(context, defaultCircleColor)
        set(color) {
            field = color
            updatePaint(circlePaint, color)
        }

    private var circlePaint: Paint = createPaint(circleColor)
    private var progressPaint: Paint = createPaint(progressColor)

    private val rectF = RectF()

    private lateinit var progressStages: Array<String>
    private lateinit var progressStagesIterator: Iterator<String>

    var maxProgress: Float = 100f
        set(value) {
            field = value
            invalidate()
        }

    var progress: Float = 0f
        set(value) {
            // Values are capped at maxProgress but have no lower bound; with a max of 100, setting
            // 120 stores 100.
            field = min(value, maxProgress)
            invalidate()
            notifyProgressChanged(field)
        }

    /**
     * When true, reaching 100 never completes or advances a stage.
     */
    private var noStages = false

    private fun createPaint(color: Int): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = color
            it.style = Paint.Style.STROKE
            it.strokeWidth = progressStrokeSize
        }
    }

    // Recolours an existing paint in place, keeping its stroke width unless one is given
    private fun updatePaint(targetPaint: Paint, targetColor: Int, strokeSize: Float = targetPaint.strokeWidth) {
        targetPaint.color = targetColor
        targetPaint.style = Paint.Style.STROKE
        targetPaint.strokeWidth = strokeSize
        invalidate()
    }

    init {
        progressStages = ProgressStage.values().toList().map { it.name }.toTypedArray()

        progressStagesIterator = progressStages.iterator()
        currentStage = progressStagesIterator.next()

        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0).apply {
            progressStrokeSize = getDimension(R.styleable.CircleProgressBar_progressStrokeSize, progressStrokeSize)
            maxProgress = getFloat(R.styleable.CircleProgressBar_maxProgress, 100f)
            progress = getFloat(R.styleable.CircleProgressBar_progress, progress)
            noStages = getBoolean(R.styleable.CircleProgressBar_noStages, false)
            progressColor = getColor(R.styleable.CircleProgressBar_progressColor, progressColor)
            circleColor = getColor(R.styleable.CircleProgressBar_circleColor, circleColor)
            // A non-empty stage list from XML replaces the defaults and restarts from its first
            // entry; an empty list keeps the enum names.
            getTextArray(R.styleable.CircleProgressBar_progressStages)?.let { textArray ->
                if (textArray.isNotEmpty()) {
                    progressStages = textArray.map { it.toString() }.toTypedArray()
                    progressStagesIterator = progressStages.iterator()
                    currentStage = progressStagesIterator.next()
                }
            }
        }
        ta.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawOval(rectF, circlePaint)

        // The sweep is proportional to progress; for example, 25 of 100 gives 90 degrees, and any
        // value whose magnitude reaches the max gives a full circle.
        val value = if (abs(progress) < abs(maxProgress)) {
            360f * (progress / maxProgress)
        } else {
            360f
        }

        // A start angle of -90 is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(rectF,
            -90f, value, false, progressPaint)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)

        val min = min(width, height)

        setMeasuredDimension(min, min)

        // The oval is inset by half the stroke so the stroke is not clipped; for a 200 px side
        // with an 8 px stroke, the oval spans 4 to 196.
        rectF.set(
            progressStrokeSize / 2,
            progressStrokeSize / 2,
            min - progressStrokeSize / 2,
            min - progressStrokeSize / 2
        )
    }
    @SuppressLint("AnimatorKeep")
    fun startProgressWithAnimation(valueFrom: Float, valueTo: Float) {
        val progressAnim = ValueAnimator.ofFloat(valueFrom, valueTo)
        progressAnim.addUpdateListener {
            progress = it.animatedValue as Float
        }
        progressAnim.duration = 1500
        progressAnim.interpolator = DecelerateInterpolator()

        progressAnim.start()
    }

    private fun notifyProgressChanged(progress: Float) {

        progressChangeListener?.onProgressChanged(currentStage, roundProgress(progress))

        // This compares against the literal 100, not maxProgress, so a view with a max of 50 never
        // advances its stages.
        if (!noStages && progress == 100f) {

            progressChangeListener?.onStageComplete(currentStage)

            val prevStage = currentStage

            // After the last stage, currentStage stays put, but onStageComplete still fires each
            // time progress hits 100.
            if (progressStagesIterator.hasNext()) {
                currentStage = progressStagesIterator.next()

                progressChangeListener?.onStageChanged(prevStage, currentStage)
            }
        }
    }

    /**
     * Formats with at most one decimal using US symbols, so the dot always parses; 33.333 becomes
     * 33.3 and 40.0 becomes 40.
     */
    fun roundProgress(progress: Float): Float = decimalFormatter.format(progress).toFloat()

    /**
     * Resetting progress to 0 notifies the listener. Both paints are then rebuilt with the current
     * stroke width.
     */
    fun CircleProgressBar.setColorsForInstallingStage() {
        circleColor = ContextCompat.getColor(context, R.color.white_true_color)
        progress = 0f
        progressColor = ContextCompat.getColor(context, R.color.blue_dornevia_color)
        circlePaint = createPaint(circleColor)
        progressPaint = createPaint(progressColor)
    }

    /**
     * Callbacks run on whatever thread sets progress, which is the animator's thread during
     * startProgressWithAnimation.
     */
    interface ProgressChangeListener {
        fun onStageComplete(stageName: String)
        fun onProgressChanged(stageName: String, progress: Float)
        fun onStageChanged(prevStageName: String,
                                    currentStageName: String)
    }

    companion object {
        private val defaultProgressColor = R.color.white_true_color
        private val defaultCircleColor = R.color.white_true_color
        private val decimalFormatter = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US))
    }

    /**
     * Declaration order sets the default stage order.
     */
    enum class ProgressStage {
        UPDATING,
        INSTALLING,
        COMPLETE
    }
}
