/*
 * Adds tick marks to a SeekBar. From the view's AppCompatSeekBar attributes it reads the thumb,
 * the tick drawable and the tick tint. The tint goes onto a wrapped, mutated copy of the tick
 * drawable, and one tick is drawn per step across the bar. drawTickMarks, refreshTickMarkState and
 * jumpTickMarkToCurrentState keep the drawable drawn and in step with the bar's drawable state.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

public class TickMarkHelper extends ProgressBarHelper {
    public ColorStateList tickMarkTintList = null;
    public PorterDuff.Mode tickMarkTintMode = null;
    public Drawable tickMark;
    /**
     * These flags are true only when the attributes set a tint or mode; otherwise the drawable's
     * own tint is left unchanged.
     */
    public boolean hasTickMarkTint = false;
    public boolean hasTickMarkTintMode = false;
    public final SeekBar seekBar;

   public TickMarkHelper(SeekBar view) {
      super(view);
      this.seekBar = view;
   }

   @Override
   public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
      super.loadFromAttributes(attrs, defStyleAttr);
      Context context = this.seekBar.getContext();
      int[] attributes = Styleable.AppCompatSeekBar;
      TintedAttributes a = TintedAttributes.obtain(context, attrs, attributes, defStyleAttr, 0);
      View view = this.seekBar;
      ViewSupport.saveAttributeDataForStyleable(view, view.getContext(), attributes, attrs, a.getTypedArray(), defStyleAttr, 0);

      // The thumb is replaced only when the attribute yields a drawable.
      Drawable drawable = a.getDrawableIfKnown(Styleable.AppCompatSeekBar_android_thumb);
      if (drawable != null) {
         this.seekBar.setThumb(drawable);
      }

      this.setTickMark(a.getDrawable(Styleable.AppCompatSeekBar_tickMark));
      int tickMarkTintModeAttr = Styleable.AppCompatSeekBar_tickMarkTintMode;
      if (a.hasValue(tickMarkTintModeAttr)) {
         // An unparseable value falls back to the current mode, which is still null at this point.
         tickMarkTintMode = TintModes.parseTintMode(a.getInt(tickMarkTintModeAttr, -1), this.tickMarkTintMode);
         this.hasTickMarkTintMode = true;
      }

      int tickMarkTintAttr = Styleable.AppCompatSeekBar_tickMarkTint;
      if (a.hasValue(tickMarkTintAttr)) {
         tickMarkTintList = a.getColorStateList(tickMarkTintAttr);
         this.hasTickMarkTint = true;
      }

      // The attributes are recycled before tinting, so a must not be read after this.
      a.recycle();
      this.applyTickMarkTint();
   }

   /**
    * Mutates before wrapping so the tint does not reach other drawables that share the same state.
    * The wrapped drawable then replaces tickMark, and its state is copied from the bar.
    */
   public final void applyTickMarkTint() {
      Drawable tmpDrawable = this.tickMark;
      if (tmpDrawable != null && (hasTickMarkTint || hasTickMarkTintMode)) {
         Drawable wrapped = DrawableSupport.wrap(tmpDrawable.mutate());
         this.tickMark = wrapped;
         if (this.hasTickMarkTint) {
            DrawableSupport.setTintList(wrapped, tickMarkTintList);
         }

         if (this.hasTickMarkTintMode) {
            DrawableSupport.setTintMode(this.tickMark, tickMarkTintMode);
         }

         if (this.tickMark.isStateful()) {
            this.tickMark.setState(this.seekBar.getDrawableState());
         }
      }

   }

   /**
    * Draws max + 1 ticks, centred vertically and spaced evenly across the padded width. Width 300,
    * padding 20 on each side and max 4 give a spacing of 65, with ticks at x 20, 85, 150, 215 and
    * 280. When max is 0 or 1, nothing is drawn.
    */
   public void drawTickMarks(Canvas canvas) {
      if (this.tickMark != null) {
         int count = this.seekBar.getMax();
         if (count > 1) {
            int w = this.tickMark.getIntrinsicWidth();
            int h = this.tickMark.getIntrinsicHeight();
            // A negative intrinsic size gives a 2 by 2 box centred on each tick point.
            int halfW = w >= 0 ? w / 2 : 1;
            int halfH = h >= 0 ? h / 2 : 1;
            this.tickMark.setBounds(-halfW, -halfH, halfW, halfH);
            float spacing = (float)(this.seekBar.getWidth() - this.seekBar.getPaddingLeft() - this.seekBar.getPaddingRight()) / (float)count;
            // Saving and restoring the canvas undoes the translations made for the ticks.
            int saveCount = canvas.save();
            canvas.translate((float)this.seekBar.getPaddingLeft(), (float)(this.seekBar.getHeight() / 2));

            for(int i = 0; i <= count; ++i) {
               this.tickMark.draw(canvas);
               canvas.translate(spacing, 0.0F);
            }

            canvas.restoreToCount(saveCount);
         }
      }

   }

   public void refreshTickMarkState() {
      Drawable tickMarkDrawable = this.tickMark;
      // The bar is invalidated only when setState reports that the state changed.
      if (tickMarkDrawable != null && tickMarkDrawable.isStateful() && tickMarkDrawable.setState(this.seekBar.getDrawableState())) {
         this.seekBar.invalidateDrawable(tickMarkDrawable);
      }

   }

   public void jumpTickMarkToCurrentState() {
      Drawable tickMarkDrawable = this.tickMark;
      if (tickMarkDrawable != null) {
         tickMarkDrawable.jumpToCurrentState();
      }

   }

   /**
    * Detaches the old drawable's callback so it can no longer invalidate the bar, and gives the
    * new one the bar's callback, layout direction, state and tint. The bar is invalidated even for
    * null so that old ticks disappear.
    */
   public void setTickMark(Drawable tickMark) {
      Drawable drawable = this.tickMark;
      if (drawable != null) {
         drawable.setCallback(null);
      }

      this.tickMark = tickMark;
      if (tickMark != null) {
         tickMark.setCallback(this.seekBar);
         DrawableSupport.setLayoutDirection(tickMark, this.seekBar.getLayoutDirection());
         if (tickMark.isStateful()) {
            tickMark.setState(this.seekBar.getDrawableState());
         }

         this.applyTickMarkTint();
      }

      this.seekBar.invalidate();
   }
}
