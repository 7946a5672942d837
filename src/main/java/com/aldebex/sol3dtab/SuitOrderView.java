/*
 * Shows the four suit tiles on a SurfaceView and lets the user drag one to a new slot, saving the
 * new order to Common.instance.baseOrder. A static scale and static offsets fit a 480 by 320
 * design area into the screen and are exposed through the scale and unscale helpers. Touch
 * handling changes the suits array and the static selectedIndex. A RenderThread, started in
 * surfaceCreated and joined in surfaceDestroyed, advances the tiles' animations and redraws them
 * in a loop.
 */
package com.aldebex.sol3dtab;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aldebex.sol3dtab.utils.Suits;
import com.aldebex.sol3dtab.utils.TimeDo;

import unnamed.ErrorLogger;

public class SuitOrderView extends SurfaceView implements SurfaceHolder.Callback {
    public static float scale = 1.0f;
    /**
     * Letterbox offsets in screen pixels; initLayout sets at most one of them.
     */
    public static int offsetX = 0, offsetY = 0;

    /**
     * Converts a screen x back to design units: with scale 2 and offsetX 80, screen 480 gives (480
     * - 80) / 2 = 200, and scaleX maps 200 back to 480.
     */
    public static int unScaleX(int x) {
        return (int) ((x - SuitOrderView.offsetX) / SuitOrderView.scale);
    }

    public static int scaleX(int x) {
        return SuitOrderView.offsetX + (int) (x * SuitOrderView.scale);
    }

    public static int unScaleY(int y) {
        return (int) ((y - SuitOrderView.offsetY) / SuitOrderView.scale);
    }

    public static int scaleY(int y) {
        return SuitOrderView.offsetY + (int) (y * SuitOrderView.scale);
    }

    /**
     * Takes the smaller of the two ratios so the whole design fits, and centres the leftover space
     * on the other axis. Example: a 960 by 800 design size gives ratios 2 and 2.5, so scale 2 and
     * offsetY (800 - 640) / 2 = 80.
     */
    public void initLayout() {
        float ratioX = Common.designWidth / 480.0f;
        float ratioY = Common.designHeight / 320.0f;

        if (ratioX == ratioY) {
            SuitOrderView.scale = ratioX;
        } else if (ratioX < ratioY) {
            // it is taller. Height must adapt
            SuitOrderView.scale = ratioX;
            SuitOrderView.offsetY = (int) ((Common.designHeight - 320.0f * SuitOrderView.scale) / 2.0f);
        } else //i.e.:ratioX> ratioY
        {
            // it is wider. Width must adapt
            SuitOrderView.scale = ratioY;
            SuitOrderView.offsetX = (int) ((Common.designWidth - 480.0f * SuitOrderView.scale) / 2.0f);
        }

        // The thread is created here but started only once the surface exists.
        renderThread = new RenderThread(getHolder(), this);
        getHolder().addCallback(this);

        setFocusable(true);

        // Slot i starts with the suit stored at baseOrder[i].
        for (int i = 0; i < 4; i++) {
            suits[i] = new Suits(Common.instance.baseOrder[i], i);
        }
    }

    public void saveSuitOrder() {
        for (int i = 0; i < 4; i++) {
            Common.instance.baseOrder[i] = suits[i].getSuit();
        }
    }

    public void resetSuits() {
        for (int i = 0; i < 4; i++) {
            suits[i].LoadBitmap();
        }
    }

    public class RenderThread extends Thread {
        public final SurfaceHolder holder;
        public final SuitOrderView view;
        /**
         * Animation steps advance only when checkAndReset returns true, while a frame is drawn on
         * every pass of the loop.
         */
        public final TimeDo frameTimer;
        public boolean running;

        public RenderThread(SurfaceHolder holder, SuitOrderView view) {
            this.running = false;
            this.frameTimer = new TimeDo(16);

            this.holder = holder;
            this.view = view;
        }

        public final void setRunning(boolean run) {
            running = run;
        }

        @Override
        public void run() {
            super.run();

            // The loop ends only after setRunning(false); the flag is checked again under the
            // holder lock so a stop seen there skips the draw.
            while (running == true) {
                if (frameTimer.checkAndReset() == true) {
                    for (int i = 0; i < 4; i++) {
                        suits[i].updateAnimate();
                    }
                }

                Canvas c = null;
                try {
                    c = holder.lockCanvas(null);

                    synchronized (holder) {
                        if (running == true) {
                            view.onDraw(c);
                        }
                    }
                } finally {
                    // Posting happens in finally so the canvas is released even if drawing throws;
                    // a failed post is logged and the loop goes on.
                    try {
                        if (c != null) {
                            holder.unlockCanvasAndPost(c);
                        }
                    } catch (Error e) {
                        ErrorLogger.logException(e);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            }
        }
    }

    public final Suits[] suits;
    /**
     * Slot being dragged, or -1; being static, it is shared by every instance.
     */
    public static int selectedIndex = -1;

    public RenderThread renderThread = null;

    public SuitOrderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuitOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The array must exist before initLayout fills it.
        suits = new Suits[4];

        initLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clears the canvas
        canvas.drawColor(0xFF001800); // Dark green

        // If any slot is still empty, nothing more is drawn this frame.
        for (int i = 0; i < 4; i++) {
            if (suits[i] == null) {
                return;
            }

            if (i != selectedIndex) {
                suits[i].render(canvas);
            }
        }

        // The dragged suit is drawn last so it stays on top
        if (selectedIndex >= 0 && selectedIndex < 4) {
            suits[selectedIndex].render(canvas);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);

        int x = (int) e.getX();
        int y = (int) e.getY();

        // A drag starts only on a new press with no drag in progress, and only while suit sorting
        // is enabled.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (selectedIndex == -1) {
                if (Common.instance.sortBases == true) {
                    selectedIndex = Suits.SlotAt(x, y);
                }
            }
        }

        // Slot results of 4 or more are not tiles, so they clear the selection.
        if (selectedIndex >= 4) {
            selectedIndex = -1;
        }

        if (selectedIndex != -1) {
            // The dragged tile follows the finger on every event, including the release.
            suits[selectedIndex].setXY(x, y);
        }

        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // On release the target slot is looked up with y passed as -1; a cancel never has a
            // target.
            int newTarget = (e.getAction() == MotionEvent.ACTION_UP) ? Suits.SlotAt(x, -1) : -1;
            // A drop outside any slot, or a cancelled drag, leaves the tile in the slot it came from.
            if ((newTarget == -1) || (newTarget >= 4)) {
                newTarget = selectedIndex;
            }

            if (newTarget > -1 && selectedIndex > -1) {

                // Adjacent swaps carry the dragged tile to the target and shift the tiles between
                // by one: dragging slot 0 to slot 2 turns A B C D into B C A D. At most one of the
                // two loops runs, and neither runs for the same slot.
                for (int i = selectedIndex; i < newTarget; i++) {
                    Suits temp = suits[i];
                    suits[i] = suits[i + 1];
                    suits[i + 1] = temp;
                }

                for (int i = selectedIndex; i > newTarget; i--) {
                    Suits temp = suits[i];
                    suits[i] = suits[i - 1];
                    suits[i - 1] = temp;
                }

                // Every tile, the dropped one included, animates to its slot's home position.
                for (int i = 0; i < 4; i++) {
                    suits[i].animateToXY(Suits.GetXForBase(i), Suits.GetYForBase(i));
                }

                saveSuitOrder();

            }

            selectedIndex = -1;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A thread can only be started once, so a recreated surface needs a new one
        if (renderThread.getState() != Thread.State.NEW) {
            renderThread = new RenderThread(getHolder(), this);
        }
        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (renderThread != null) {
                //Stop the renderThread and wait until it has let go of the surface
                renderThread.setRunning(false);
                renderThread.join();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } catch (Error e) {
            ErrorLogger.logException(e);
        }
    }
}
