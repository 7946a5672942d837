/*
 * Shows a hue ring with a brightness bar beside it in a dialog and reports the chosen colour and
 * brightness to a ColorListener. The dialog keeps the starting colour and brightness until
 * onCreate builds a WheelView, handing it a wrapping listener that forwards a pick and closes the
 * dialog. WheelView turns touches into state: a drag on the ring sets the selected colour from the
 * angle, and a drag to the right of the ring sets brightness and rebuilds the ring's colours. A
 * press that starts and ends on the centre disc reports the pick. The cancelled flag, set by a
 * pick or by Back, decides whether onStop reports the current colour as well.
 */
package com.aldebex.sol3dtab;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

//////////////////////////////////////////////////////////////////////////////
// Color wheel implemented as a dialog with callback (pick/cancel)
//
public class ColorPickerDialog extends Dialog {
    //
    // Callback
    //////////

    public interface ColorListener {
        /**
         * Receives the selected ARGB colour and the brightness level its channels were scaled to;
         * the bar keeps that level within 30 to 255 once it has been touched.
         */
        void onColorPicked(int color, int br);
    }

    //
    // WheelView
    //
    public class WheelView extends View {
        public WheelView(Context context,
                         ColorListener l,
                         int color, int br) {
            super(context);

            // colors
            listener = l;
            hueColors = new int[7];
            int[] barColors = {Color.BLACK, Color.WHITE};

            // Coordinates are those of the canvas after onDraw moves its origin to the ring
            // centre, so the bar runs from -barLength (black) to barLength (white) at x = radius +
            // inset.
            Shader shader = new LinearGradient(radius + inset, -barLength, radius + inset, barLength,
                    barColors, null, Shader.TileMode.CLAMP);

            // graphics
            hueRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectedPaint.setColor(color);
            selectedPaint.setStrokeWidth(Common.scaleForScreen(5));

            barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            barPaint.setShader(shader);
            barPaint.setStyle(Paint.Style.STROKE);
            barPaint.setStrokeWidth(Common.scaleForScreen(12));

            markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            markerPaint.setStyle(Paint.Style.STROKE);
            markerPaint.setStrokeWidth(Common.scaleForScreen(6));
            markerPaint.setColor(0xD0FFFF00);

            // internal state
            brightness = br;
            // Starting baseBrightness equal to br makes the first rescale in updateColors a factor
            // of 1, so the starting colour is kept as given.
            baseBrightness = br;
            updateColors();
        }

        /**
         * Rebuilds the hue stops at the current brightness and rescales the selected colour from
         * the previous brightness, so it must run after every brightness change. Each stop puts
         * brightness in one or two channels with full alpha: at brightness 200, stop 1 is
         * 0xFFC800C8 (red and blue) and stop 4 is 0xFF00C800 (green). Stop 6 repeats stop 0 so the
         * sweep closes without a seam.
         */
        public final void updateColors() {
            hueColors[0] = 0x00000000 + brightness * 0x00010000 + 0xFF000000;
            hueColors[1] = 0x00000000 + brightness * 0x00010001 + 0xFF000000;
            hueColors[2] = 0x00000000 + brightness * 0x00000001 + 0xFF000000;
            hueColors[3] = 0x00000000 + brightness * 0x00000101 + 0xFF000000;
            hueColors[4] = 0x00000000 + brightness * 0x00000100 + 0xFF000000;
            hueColors[5] = 0x00000000 + brightness * 0x00010100 + 0xFF000000;
            hueColors[6] = hueColors[0];

            Shader shader = new SweepGradient(0, 0, hueColors, null);
            hueRingPaint.setShader(shader);
            hueRingPaint.setStyle(Paint.Style.STROKE);
            hueRingPaint.setStrokeWidth(Common.scaleForScreen(32));

            int currentColor = selectedPaint.getColor();
            int alpha = Color.alpha(currentColor);
            // Example: red 200 picked at base 200, with brightness moved to 100, gives 200 / 200 *
            // 100 = 100; the cast truncates. Recording the new base below keeps the next change
            // relative to this one.
            int red = (int) ((Color.red(currentColor) / (float) baseBrightness) * brightness);
            int green = (int) ((Color.green(currentColor) / (float) baseBrightness) * brightness);
            int blue = (int) ((Color.blue(currentColor) / (float) baseBrightness) * brightness);
            baseBrightness = brightness;

            selectedPaint.setColor(Color.argb(alpha, red, green, blue));
        }

        /**
         * Rounds halves upward: 0 to 255 at 0.5 gives 0 + round(127.5) = 128, and 255 to 0 at 0.5
         * gives 255 + round(-127.5) = 128.
         */
        public final int lerpChannel(int channel1, int channel2, float position) {
            return channel1 + Math.round(position * (channel2 - channel1));
        }

        /**
         * Maps h in 0..1 across equally spaced stops, clamping values outside that range; the
         * clamps also keep index + 1 inside the array. The integer part of h * (length - 1) picks
         * the segment, and the fraction blends its two ends per channel. With the seven hue stops
         * and h = 0.25, scaled is 1.5, so the result lies halfway between stops 1 and 2.
         */
        public final int interpolateGradient(int[] gradient, float h) {
            if (h <= 0) {
                return gradient[0];
            }
            if (h >= 1) {
                return gradient[gradient.length - 1];
            }
            float scaled = (h * (gradient.length - 1));
            float offset = scaled - (int) (scaled);
            int startColor = gradient[(int) (scaled)];
            int endColor = gradient[(int) (scaled) + 1];
            int alpha = lerpChannel(Color.alpha(startColor), Color.alpha(endColor), offset);
            int red = lerpChannel(Color.red(startColor), Color.red(endColor), offset);
            int green = lerpChannel(Color.green(startColor), Color.green(endColor), offset);
            int blue = lerpChannel(Color.blue(startColor), Color.blue(endColor), offset);

            return Color.argb(alpha, red, green, blue);
        }

        /**
         * Blocks the calling thread for 16 ms; an interrupt only ends the wait early. Touch
         * handling calls it after each event, so every event holds that thread this long.
         */
        public final void pause() {
            try {
                Thread.sleep(16);
            } catch (InterruptedException ptException) {
                // DO NOTHING.
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            float strokeW = hueRingPaint.getStrokeWidth();
            // Insetting by half the stroke width keeps the ring's outer edge at radius from the
            // centre.
            float r = radius - strokeW * 0.5f;
            RectF oval = new RectF(-r, -r, r, r);

            // Moves the origin to the ring centre; the bar, the marker and the bar gradient all
            // assume this.
            canvas.translate(radius, radius);
            canvas.drawOval(oval, hueRingPaint);
            canvas.drawCircle(0, 0, centerRadius, selectedPaint);
            // While a press that began on the centre is held, an outline ring is drawn with the
            // same paint switched to stroke. It is opaque while the finger is on the disc and half
            // transparent once it has moved off.
            if (insideRing) {
                int effectiveColor = selectedPaint.getColor();
                selectedPaint.setStyle(Paint.Style.STROKE);
                if (highlighted) {
                    selectedPaint.setAlpha(0xFF);
                } else {
                    selectedPaint.setAlpha(0x80);
                }
                canvas.drawCircle(0, 0, centerRadius + selectedPaint.getStrokeWidth(), selectedPaint);
                selectedPaint.setStyle(Paint.Style.FILL);
                // setAlpha changed the paint's colour, so restoring the saved colour as well as
                // the fill style keeps the reported colour unchanged.
                selectedPaint.setColor(effectiveColor);
            }

            // Inverse of the brightness mapping in onTouchEvent: with barLength 100, brightness
            // 255 puts the marker at 100 (the bottom) and brightness 30 puts it at -77.
            int lineY = (int) ((brightness / 255f) * 2 * barLength) - barLength;
            canvas.drawLine(radius + inset, -barLength, radius + inset, barLength, barPaint);
            canvas.drawLine(radius + inset - Common.scaleForScreen(18), lineY, radius + inset + Common.scaleForScreen(18), lineY, markerPaint);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width covers the ring plus the bar column to its right, height the full bar; the
            // ring fits this height only while radius is no larger than barLength.
            setMeasuredDimension((radius + inset) * 2, barLength * 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches use the same centre as the drawing, with x shifted by radius and y by
            // barLength; these match the drawing's translate(radius, radius) only while the two
            // fields stay equal.
            float x = event.getX() - radius;
            float y = event.getY() - barLength;

            // A touch more than 10 px right of the ring centre plus radius controls brightness in
            // every action and drops any centre press in progress.
            if (x > radius + 10) {
                insideRing = false;
                // getY() equals y + barLength, so this is 255 times the fraction of the way down
                // the bar: with barLength 100, getY() 50 gives 63. Touches near the top are held
                // at 30, and those below the bar at 255.
                brightness = (int) (255 * ((y + barLength) / (barLength * 2)));
                if (brightness < 30) {
                    brightness = 30;
                }
                if (brightness > 255) {
                    brightness = 255;
                }

                // Colours are rebuilt before invalidate so the redraw shows the new ring and
                // selected colour.
                updateColors();
                invalidate();
                pause();
                return true;
            }

            // True when the touch lies on the centre disc rather than the hue ring.
            boolean inRing = Math.sqrt((x * x) + (y * y)) <= centerRadius;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers whether this press started on the centre disc; only such a press
                    // can report a pick.
                    insideRing = inRing;
                    if (insideRing) {
                        highlighted = true;
                        invalidate();
                        pause();
                        return true;
                    }
                    // a press outside the center picks a hue right away
                case MotionEvent.ACTION_MOVE:
                    if (insideRing) {
                        // Redraws only when the finger crosses the disc edge.
                        if (highlighted != inRing) {
                            highlighted = inRing;
                            invalidate();
                        }
                    } else {
                        // Turns the angle into a fraction of a turn, measured clockwise from the
                        // positive x axis in screen coordinates, the same way the sweep gradient
                        // runs. Straight below the centre gives pi/2, so 0.25; straight above
                        // gives -0.25, wrapped to 0.75.
                        float angle = (float) Math.atan2(y, x) / 6.283185f;
                        if (angle < 0) {
                            angle += 1;
                        }
                        selectedPaint.setColor(interpolateGradient(hueColors, angle));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release reports only when the press began on the disc and ends on it;
                    // either way the outline is cleared.
                    if (insideRing) {
                        if (inRing) {
                            listener.onColorPicked(selectedPaint.getColor(), brightness);
                        }
                        insideRing = false;
                        invalidate();
                    }
                    break;
            }

            pause();
            return true;
        }

        /**
         * Called from ACTION_UP; in this dialog it is the wrapper that also dismisses.
         */
        public final ColorListener listener;
        public final int[] hueColors;
        final public Paint hueRingPaint, selectedPaint, barPaint, markerPaint;
        /**
         * True from a press that starts on the centre disc until its release or a touch on the
         * bar.
         */
        public boolean insideRing;
        public boolean highlighted;
        public int brightness;
        /**
         * Level that the selected colour's channels were last scaled to; updateColors rescales
         * from it and then sets it to brightness.
         */
        public int baseBrightness;
    }

    //
    // Data
    //////

    public final ColorListener listener;
    /**
     * Kept only so onCreate can build the WheelView.
     */
    public final int initialColor, initialBrightness;
    /**
     * Screen-scaled sizes shared by WheelView's drawing, measuring and hit testing.
     */
    public int radius = Common.scaleForScreen(100);
    public int inset = Common.scaleForScreen(55);
    public int barLength = Common.scaleForScreen(100);
    public int centerRadius = Common.scaleForScreen(32);
    /**
     * Null until onCreate; onStop reads its colour and brightness.
     */
    public WheelView colorView;
    public boolean cancelled = false;

    //
    // Construct/create/show
    ////////////////////////

    public ColorPickerDialog(Context context,
                             ColorListener l,
                             int color, int br) {
        super(context);

        listener = l;
        initialColor = color;
        initialBrightness = br;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forwards the pick to the caller and then closes the dialog; onStop then reports nothing
        // more.
        ColorListener newListener = (color, brightness) -> {
            listener.onColorPicked(color, brightness);
            cancelled = true;
            this.dismiss();
        };
        colorView = new WheelView(getContext(), newListener, initialColor, initialBrightness);

        setContentView(colorView);
        setTitle(Common.instance.getText(R.string.Pick_a_color).toString());
        setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelled = true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reports the current colour on any close except Back or a pick already reported,
        // including a close by touching outside.
        if (!cancelled) {
            listener.onColorPicked(colorView.selectedPaint.getColor(), colorView.brightness);
        }
    }
}
