/*
 * Builds Android Paint objects for chart drawing: stroke paints through PaintBuilder, whose
 * settings default to white, 1 dp and no path effect, plus plain fill paints and centered text
 * paints. Sizes are given in dp or sp and converted to pixels with ChartDrawer before they are set
 * on the Paint.
 */
package app.chart.range

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PathEffect

object PaintFactory {
    class PaintBuilder(private val context: Context) {
        companion object {
            fun createPaint(context: Context): Paint {
                return PaintBuilder(context).build()
            }

            /**
             * Runs the setter block on a fresh builder before building, so createPaintWith(ctx) {
             * setColor(Color.RED) } gives a red 1 dp stroke.
             */
            inline fun createPaintWith(context: Context, block: PaintBuilder.() -> Unit): Paint {
                return PaintBuilder(context).apply(block).build()
            }

        }

        private var color = Color.WHITE
        /**
         * Default width of 1 dp, converted to pixels with the builder's context.
         */
        private var strokeWidth: Float = ChartDrawer.dpToPx(1f, context)
        private var pathEffect: PathEffect? = null

        fun build(): Paint {
            return Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                color = this@PaintBuilder.color
                strokeWidth = this@PaintBuilder.strokeWidth
                pathEffect = this@PaintBuilder.pathEffect
            }
        }

        fun setColor(color: Int): PaintBuilder {
            this.color = color
            return this
        }

        fun setPathEffect(pathEffect: PathEffect?): PaintBuilder {
            this.pathEffect = pathEffect
            return this
        }

        /**
         * A null width falls back to 1 dp, the same as the default.
         */
        fun setStrokeWidth(width: Float?): PaintBuilder {
            strokeWidth = ChartDrawer.dpToPx(width ?: 1f, context)
            return this
        }
    }

    @JvmStatic
    fun createFillPaint(color: Int): Paint {
        return Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            this.color = color
        }
    }

    @JvmStatic
    @Suppress("SameParameterValue")
    fun createTextPaint(
        context: Context,
        color: Int,
        isAntiAlias: Boolean,
        textSize: Float,
    ): Paint {
        return Paint().apply {
            this.isAntiAlias = isAntiAlias
            style = Paint.Style.FILL
            this.color = color
            textAlign = Paint.Align.CENTER
            // textSize is in sp and becomes pixels here.
            this.textSize = ChartDrawer.spToPx(textSize, context)
        }
    }
}
