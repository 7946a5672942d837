/*
 * Holds the placement, pose and animation state of one card and drives its sprite through each
 * phase of play. setState records a layout slot (stage, row, column), copies the sprite into
 * currentPose and computes targetPose from the static layout helpers. It then either snaps the
 * sprite to the slot or arms a frame count for a timed move. updateFrame is called each tick and
 * does one of three things: it interpolates between the two poses and then holds the card at its
 * resting slot, it runs the deal/shuffle sequence through animate when Game.current.mode is
 * positive, or it runs the winning flight through triggerAnimation and stepFrame. onTouch and
 * endAnimation bracket a drag, and while the drag lasts updateFrame leaves the sprite alone. The
 * static helpers depend only on stage, row and column, plus Game.current and Common.instance for
 * offsets, spacing and deck side.
 */
package unnamed;

import com.aldebex.sol3dtab.Common;

import javax.microedition.khronos.opengles.GL10;

/**
 * Represents one card slot/piece and contains the logic for where the card
 * belongs, how it moves, and how it looks in each stage.
 */
public class Piece {
	public final Sprite sprite;
	/**
	 * True while the card follows a touch; onTouch sets it, endAnimation clears it, and while it
	 * is set updateFrame does nothing.
	 */
	public boolean direction;
	/**
	 * True while a timed move from currentPose to targetPose runs; setState sets it from its
	 * moving argument and updateFrame clears it once frameIndex reaches frameCount.
	 */
	public boolean modeTag;
	/**
	 * Raised flag handed to computeHeight for the resting pose; setHover sets it and setState
	 * clears it.
	 */
	public boolean state;
	public int cell;
	public boolean firstLoad;
	/**
	 * Per-card values captured when animate starts mode 6 or mode 7; startX and startY are stored
	 * relative to the point (-2.38, 1.18), and in mode 7 timeScale holds the target offsetZ minus
	 * the row term while restAngle holds the target tiltY minus 180.
	 */
	public float startX;
	public float startY;
	public float startZ;
	public float startAngle;
	public float startDepth;
	public float startHeight;
	public float timeScale;
	public float restAngle;
	/**
	 * Paces both the timed move and the winning animation, checked with inputKey as the base
	 * delay.
	 */
	public final FrameTimer timer;
	/**
	 * Drawn at random by a card with variant 0 when a mode 7 deal begins, and read by every card
	 * to choose the arc shape of the deal.
	 */
	public static boolean sharedFlag;
	public final boolean isPair;
	/**
	 * Set by setState for a move between stage 8 and stage 9; such moves keep their depth, use a
	 * fixed 7 frames and arc along z instead of offsetZ.
	 */
	public boolean crossPileMove;
	public int type;
	public int animStage;
	public int nIndex;
	public final int variant;
	public final int level;
	public final int inputKey;
	public Effect effect;
	/**
	 * Latch read by animate: mode 1 hides cards above level 12 while it is set, mode 6 captures
	 * start values when it is set and then clears it, and modes 3, 5, 6 and 7 set it again.
	 */
	public boolean drawNeeded;
	public boolean bShowTrail;
	/**
	 * Set once startAnimation gives the card a destination; it gates effect drawing, the
	 * interpolation branch of stepFrame and isVisible.
	 */
	public boolean hasTarget;
	public boolean halfSpeedToggle;
	/**
	 * Interpolation progress: the ratio frameIndex / frameCount blends currentPose into
	 * targetPose.
	 */
	public int frameIndex;
	public int frameCount;
	public final PoseState currentPose = new PoseState();
	public final PoseState targetPose = new PoseState();
	
	/**
	 * Creates a piece and immediately places it at its initial position.
	 */
	public Piece(int stage, int nLevel, int row) {
		inputKey = 35;
		timer = new FrameTimer(35);
		hasTarget = false;
		modeTag = false;
		direction = false;
		frameIndex = 0;
		frameCount = 0;
		crossPileMove = false;
		bShowTrail = false;
		effect = null;
		drawNeeded = true;
		firstLoad = true;
		halfSpeedToggle = false;
		
		type = stage;
		level = nLevel;
		variant = row;
		isPair = stage == 2 || stage == 3;
		
		sprite = new Sprite(row);
		// Levels above 12 use the large image, and only level 14 is marked special.
		sprite.bLargeImage = nLevel > 12;
		sprite.special = nLevel == 14;
		
		// Places the card without animation at stage 0 with nIndex equal to row, so getPosX puts
		// row 5 at x = -2.18 + 5 * 0.014 = -2.11.
		setState(0, row, 0, false);
		reloadSprite();
	}
	
	public static float computeTiltBias(int nMode, int i, int j) {
		return 0.0F;
	}
	
	public static float computeDepth(int nMode, int i, int j, boolean flag) {
		return 0.0f;
	}
	
	/**
	 * Stage 0 stacks down from 0.51 as the row grows. Stages 1-7 rise 0.008 per row and add 0.35
	 * when the flag is set. Stages 8-13 start at 0.28, rise 0.011 per row and add 0.1 when
	 * flagged. For example, stage 3, row 4, flagged gives 0.032 + 0.35 = 0.382.
	 */
	public static float computeHeight(int nMode, int i, int j, boolean flag) {
		if (nMode == 0)
			return (51 - i) * 0.01F;
		float f = 0.0F;
		if (nMode >= 1 && nMode <= 7) {
			if (flag)
				f = 0.35F;
			return 0.0F + i * 0.008F + f;
		}
		if (nMode >= 8 && nMode <= 13) {
			if (flag)
				f = 0.1F;
			return 0.28F + i * 0.011F + f;
		} else {
			return 0.0F;
		}
	}
	
	/**
	 * Splits indices 0-27 into runs of 7, 6, 5, 4, 3, 2 and 1; for example, 9 gives 1 and 27 gives
	 * 6, while indices above 27 count on from 0, so 30 gives 2.
	 */
	public static int getGroup(int x) {
		if (x < 7)
			return 0;
		if (x < 13)
			return 1;
		if (x < 18)
			return 2;
		if (x < 22)
			return 3;
		if (x < 25)
			return 4;
		if (x < 27)
			return 5;
		if (x == 27)
			return 6;
		return x - 28;
	}
	
	/**
	 * Returns 1 only for the last index of each run from getGroup; every index above 27 gives 0.
	 */
	public static int getSpecialFlag(int x) {
		if (x == 6 || x == 12 || x == 17 || x == 21 || x == 24 || x == 26 || x == 27)
			return 1;
		return 0;
	}
	
	/**
	 * The position p within a run from getGroup maps to 7 - p, so 8 gives 6 and 12 gives 2.
	 * Indices from 28 up give 8. With getGroup as row and getSpecialFlag as column, index 12
	 * becomes stage 2, row 1, column 1.
	 */
	public static int getPhase(int n) {
		if (n == 0 || n == 7 || n == 13 || n == 18 || n == 22 || n == 25 || n == 27)
			return 7;
		if (n == 1 || n == 8 || n == 14 || n == 19 || n == 23 || n == 26)
			return 6;
		if (n == 2 || n == 9 || n == 15 || n == 20 || n == 24)
			return 5;
		if (n == 3 || n == 10 || n == 16 || n == 21)
			return 4;
		if (n == 4 || n == 11 || n == 17)
			return 3;
		if (n == 5 || n == 12)
			return 2;
		else
			return n != 6 ? 8 : 1;
	}
	
	/**
	 * Stage 0 and stages 8-13 tilt to -27 degrees; every other stage lies flat.
	 */
	public static float getBaseAngle(int nMode, int i) {
		if (nMode == 0 || nMode >= 8 && nMode <= 13)
			return -27F;
		else
			return 0.0F;
	}
	
	/**
	 * Column 0 in stages 0 through 8 is turned 180 degrees about tiltY; every other case gets 0.
	 */
	public static float getYaw(int nMode, int i, int j) {
		if (nMode >= 0 && nMode <= 8 && j == 0)
			return 180F;
		return 0.0F;
	}
	
	/**
	 * Stage 0 fans 0.014 per row from -2.18; stages 1-7 are spaced 0.8 apart from -2.38, so stage
	 * 4 sits at 0.02, and stages 8-13 depend on which side the deck is on.
	 */
	public static float getPosX(int nMode, int i, int j) {
		if (nMode == 0)
			return -2.18F + i * 0.014F;
		if (nMode >= 1 && nMode <= 7)
			return -2.38F + (nMode - 1) * 0.8F;
		if (Common.instance.deckOnRight) {
			if (nMode >= 10 && nMode <= 13)
				return -2.1F + (nMode - 10) * 0.76F;
			if (nMode == 9) {
				// Stage 9 spaces rows 0.135 apart after shifting by getOffset() and pileOffset;
				// any negative result clamps to 0, so all such rows stack at x = 1.0.
				float f = (i - Game.current.getOffset() + Game.current.pileOffset) * 0.135F;
				if (f < 0.0F)
					f = 0.0F;
				return f + 1.0F;
			}
			return nMode != 8 ? 0.0F : 2.12F;
		}
		// Mirrored layout: stage 8 at -2.11, stage 9 fans from -1.3 at 0.15 per row, and stages
		// 10-13 sit at (stage - 10.3) * 0.76, putting stage 10 at -0.228.
		if (nMode == 8)
			return -2.11F;
		if (nMode == 9) {
			float f1 = (i - Game.current.getOffset() + Game.current.pileOffset) * 0.15F;
			if (f1 < 0.0F)
				f1 = 0.0F;
			return f1 + -1.3F;
		}
		return nMode < 10 || nMode > 13 ? 0.0F : (nMode - 10.3F) * 0.76F;
	}
	
	public static float computeRollX(int nMode, int i, int j) {
		return 0.0f;
	}
	
	public static float getPosY(int nMode, int i, int j)
	{
		if (nMode == 0)
			return 1.18F;
		// In stages 1-7 rows step 0.06 until the column term takes over: row 4, column 0 gives
		// 0.26, while row 5, column 3 gives 0.5 - 3 * 0.06 - 2 * getSpacing(stage).
		if (nMode >= 1 && nMode <= 7) {
			if (j > 1)
				return 0.5F - (i - j + 1) * 0.06F - (j - 1) * Game.current.getSpacing(nMode);
			else
				return 0.5F - i * 0.06F;
		}
		// Stages 8-13 share y = 1.25, dropping 0.005 per row.
		if (nMode >= 8 && nMode <= 13)
			return 1.25F - i * 0.005F;
		else
			return 0.0F;
	}
	
	/**
	 * True while the card is dragged or a timed move is running.
	 */
	public boolean isBusy() {
		return modeTag || direction;
	}
	
	public void reloadSprite() {
		sprite.setImage(CardBackStore.images[type][level]);
	}
	
	public void drawSelf(GL10 gl) {
		// z = 5 is the value stepFrame sets when a card leaves the winning flight, so such cards
		// and trail-flagged cards are not queued for rendering.
		if (sprite.z == 5F || bShowTrail)
			return;
		Game.current.renderer.add(sprite);
		Game.current.renderer.render(gl, false);
	}
	
	public void draw(GL10 gl) {
		drawInternal(gl, false);
	}
	
	public void drawInternal(GL10 gl, boolean flag) {
		sprite.draw(gl, flag);
		// The effect is drawn only after startAnimation has set hasTarget.
		if (hasTarget && effect != null)
			effect.draw(gl);
	}
	
	/* Moves the card to a touch point given in screen coordinates */
	public void onTouch(int px, int py, int x) {
		// Entering drag mode cancels any timed move.
		direction = true;
		modeTag = false;
		// Maps screen pixels into a 480x320 design space after removing the horizontal margin; for
		// example, screenWidth 900, designWidth 800 and px 450 give (450 - 50) * 480 / 800 = 240.
		int xtmp = (px - (Common.screenWidth - Common.designWidth) / 2) * 480 / Common.designWidth;
		int ytmp = py * 320 / Common.designHeight;
		
		//normalise back into ortho
		currentPose.x = (xtmp - 240.0F) / 480.0F * 5.0F;
		currentPose.y = (320 - ytmp - 160.0F) / 320.0F * 3.0F;
		
		// Shifts the card down by x spacing steps of its current stage.
		currentPose.y = currentPose.y - x * Game.current.getSpacing(animStage);
		// Raised 0.4 above its slot's depth while dragged.
		currentPose.z = computeDepth(animStage, nIndex, cell, level > 12) + 0.4F;
		currentPose.angleX = 0.0F;
		currentPose.angleY = 0.0F;
		currentPose.angleZ = 0.0F;
		currentPose.offsetX = 0.0F;
		currentPose.offsetY = 0.0F;
		currentPose.offsetZ = computeHeight(animStage, nIndex, cell, state);
		currentPose.tiltX = 0.0F;
		currentPose.tiltY = 0.0F;
		currentPose.tiltZ = 0.0F;
		
		// Copying straight onto the sprite makes the card jump to the touch point on this call.
		sprite.x = currentPose.x;
		sprite.y = currentPose.y;
		sprite.z = currentPose.z;
		sprite.angleX = currentPose.angleX;
		sprite.angleY = currentPose.angleY;
		sprite.angleZ = currentPose.angleZ;
		sprite.offsetX = currentPose.offsetX;
		sprite.offsetY = currentPose.offsetY;
		sprite.offsetZ = currentPose.offsetZ;
		sprite.tiltX = 0.0F;
		sprite.tiltY = 0.0F;
		sprite.tiltZ = 0.0F;
	}
	
	public void setState(int stage, int row, int column, boolean moving) {
		// Uses the old animStage, so it must run before animStage is overwritten below.
		boolean swap = stage == 8 && animStage == 9 || stage == 9 && animStage == 8;
		
		crossPileMove = swap;
		
		sprite.bLargeImage = level > 12;
		
		animStage = stage;
		nIndex = row;
		cell = column;
		state = false;
		modeTag = moving;
		sprite.bExtentOk = true;
		hasTarget = false;
		bShowTrail = false;
		// Every placement change, whether animated or not, marks solverPending.
		Common.instance.solverPending = true;
		
		// The move starts from where the sprite visibly is, which may be partway through an
		// earlier move.
		currentPose.x = sprite.x;
		currentPose.y = sprite.y;
		currentPose.z = sprite.z;
		
		// Except for cross-pile moves, the start depth takes the new slot's depth but is never
		// lowered below the sprite's current z.
		if (!swap) {
			currentPose.z = computeDepth(stage, row, column, level > 12);
			if (currentPose.z < sprite.z)
				currentPose.z = sprite.z;
		}
		
		currentPose.angleX = sprite.angleX;
		currentPose.angleY = sprite.angleY;
		currentPose.angleZ = sprite.angleZ;
		currentPose.offsetX = sprite.offsetX;
		currentPose.offsetY = sprite.offsetY;
		currentPose.offsetZ = sprite.offsetZ;
		
		// The start height likewise uses the flagged (raised) height of the new slot, never below
		// the current offsetZ.
		if (!crossPileMove) {
			currentPose.offsetZ = computeHeight(animStage, nIndex, cell, true);
			if (currentPose.offsetZ < sprite.offsetZ)
				currentPose.offsetZ = sprite.offsetZ;
		}
		
		currentPose.tiltX = sprite.tiltX;
		currentPose.tiltY = sprite.tiltY;
		currentPose.tiltZ = sprite.tiltZ;
		targetPose.x = getPosX(animStage, nIndex, cell);
		targetPose.y = getPosY(animStage, nIndex, cell);
		targetPose.z = computeDepth(animStage, nIndex, cell, level > 12);
		targetPose.angleX = getBaseAngle(animStage, nIndex);
		targetPose.angleY = 0.0F;
		targetPose.angleZ = 0.0F;
		targetPose.offsetX = computeRollX(animStage, nIndex, cell);
		targetPose.offsetY = computeTiltBias(animStage, nIndex, cell);
		targetPose.offsetZ = computeHeight(animStage, nIndex, cell, false);
		targetPose.tiltX = 0.0F;
		targetPose.tiltY = getYaw(animStage, nIndex, cell);
		targetPose.tiltZ = 0.0F;
		
		if (moving) {
			frameIndex = 0;
			// Three frames per unit of planar distance, truncated; a move from (-2.38, 0.5) to
			// (-1.58, 0.5) is 0.8 units and gives 2 frames.
			frameCount = (int) (3D * Math.sqrt((currentPose.x - targetPose.x) * (currentPose.x - targetPose.x) + (currentPose.y - targetPose.y) * (currentPose.y - targetPose.y)));
			if (crossPileMove)
				frameCount = 7;
			// A move that covers no distance but changes angleX or tiltY still animates. It uses 5
			// frames from index -1, so the first tick shows f = 0 and the move takes six ticks. A
			// flip from tiltY 0 to 180 instead uses 4 frames from index 1, taking three ticks.
			if (frameCount == 0 && (currentPose.angleX != targetPose.angleX || currentPose.tiltY != targetPose.tiltY)) {
				frameCount = 5;
				frameIndex = -1;
				if (currentPose.tiltY == 0.0F && targetPose.tiltY == 180F) {
					frameCount = 4;
					frameIndex = 1;
				}
			}
			// Any other zero-length move, such as a pure height change, gets 6 frames before speed
			// scaling.
			if (frameCount == 0)
				frameCount = 6;
			frameCount = Common.instance.scaleDistanceByAnimSpeed(frameCount);
		} else {
			// Without animation the sprite snaps straight to the target pose.
			sprite.x = targetPose.x;
			sprite.y = targetPose.y;
			sprite.z = targetPose.z;
			sprite.angleX = targetPose.angleX;
			sprite.angleY = targetPose.angleY;
			sprite.angleZ = targetPose.angleZ;
			sprite.offsetX = targetPose.offsetX;
			sprite.offsetY = targetPose.offsetY;
			sprite.offsetZ = targetPose.offsetZ;
			sprite.tiltX = targetPose.tiltX;
			sprite.tiltY = targetPose.tiltY;
			sprite.tiltZ = 0.0F;
		}
		
		// Re-arms the two latches that animate reads.
		drawNeeded = true;
		firstLoad = true;
	}
	
	/**
	 * Records the raised flag. When the card is idle, it applies the flag at once through
	 * updateFrame and then copies the resulting sprite pose into currentPose.
	 */
	public void setHover(boolean bFlag) {
		state = bFlag;
		if (bFlag && !direction && !modeTag) {
			updateFrame();
			currentPose.x = sprite.x;
			currentPose.y = sprite.y;
			currentPose.z = sprite.z;
			currentPose.angleX = sprite.angleX;
			currentPose.angleY = sprite.angleY;
			currentPose.angleZ = sprite.angleZ;
			currentPose.offsetX = sprite.offsetX;
			currentPose.offsetY = sprite.offsetY;
			currentPose.offsetZ = sprite.offsetZ;
			currentPose.tiltX = sprite.tiltX;
			currentPose.tiltY = sprite.tiltY;
			currentPose.tiltZ = sprite.tiltZ;
		}
	}
	
	public void setType(int type) {
		this.type = type;
		reloadSprite();
	}
	
	public void step() {
		sprite.update();
	}
	
	/**
	 * Returns true if the sprite lies left of x = 1 and below y = -1.3.
	 */
	public boolean isAtEdge() {
		return sprite.x < 1.0F && sprite.y < -1.3F;
	}
	
	public void startAnimation(boolean flag) {
		// Each angle is folded into [-180, 180] by IEEEremainder so the flight turns the short
		// way; for example, 350 becomes -10 and then eases to 0.
		currentPose.copyFrom(sprite);
		bShowTrail = flag;
		currentPose.angleX = (float) Math.IEEEremainder(currentPose.angleX, 360D);
		currentPose.angleY = (float) Math.IEEEremainder(currentPose.angleY, 360D);
		currentPose.angleZ = (float) Math.IEEEremainder(currentPose.angleZ, 360D);
		currentPose.tiltX = (float) Math.IEEEremainder(currentPose.tiltX, 360D);
		currentPose.tiltY = (float) Math.IEEEremainder(currentPose.tiltY, 360D);
		currentPose.tiltZ = (float) Math.IEEEremainder(currentPose.tiltZ, 360D);
		// Target x is a random point between the stage 1 and stage 7 positions scaled by 1.1;
		// getPosX gives -2.38 and 2.42, so the range is -2.618 to 2.662.
		float f = getPosX(1, 7, 7);
		float f1 = getPosX(7, 7, 7);
		f *= 1.1F;
		f1 *= 1.1F;
		float f2 = Common.instance.random.nextFloat();
		targetPose.x = f + f2 * (f1 - f);
		targetPose.y = getPosY(1, 7, 7);
		targetPose.z = 0.0F;
		targetPose.angleX = 0.0F;
		targetPose.angleY = 0.0F;
		targetPose.angleZ = 0.0F;
		targetPose.offsetX = 0.0F;
		targetPose.offsetY = 0.0F;
		targetPose.offsetZ = 0.0F;
		targetPose.tiltX = 0.0F;
		targetPose.tiltY = 0.0F;
		targetPose.tiltZ = 0.0F;
		frameIndex = 0;
		// Ten frames per unit of distance, with no animation-speed scaling applied here.
		frameCount = (int) (10D * Math.sqrt((currentPose.x - targetPose.x) * (currentPose.x - targetPose.x) + (currentPose.y - targetPose.y) * (currentPose.y - targetPose.y)));
		hasTarget = true;
		sprite.bLargeImage = true;
	}
	
	public void updateFrame() {
		// With Game.current.mode positive, the deal sequence runs unless firstTime is set. With
		// winStage zero or less, the card either advances a timed move or holds its slot.
		// Otherwise the winning animation runs when its timer is due.
		if (!direction) {
			if (Game.current.mode > 0) {
				if (!Common.instance.firstTime)
					animate();
			} else if (Game.current.winStage <= 0) {
				if (modeTag) {
					if (timer.isDue(Common.instance.scaleDelayByAnimSpeed(inputKey))) {
						// A zero frameCount is forced to 1 so the division below is defined and
						// the move completes on this tick.
						if (frameCount == 0) {
							frameCount = 1;
							frameIndex = 0;
						}
						frameIndex++;
						
						float f = (float) frameIndex / (float) frameCount;
						sprite.x = currentPose.x + (targetPose.x - currentPose.x) * f;
						sprite.y = currentPose.y + (targetPose.y - currentPose.y) * f;
						sprite.z = currentPose.z + (targetPose.z - currentPose.z) * f;
						sprite.angleX = currentPose.angleX + (targetPose.angleX - currentPose.angleX) * f;
						sprite.angleY = currentPose.angleY + (targetPose.angleY - currentPose.angleY) * f;
						sprite.angleZ = currentPose.angleZ + (targetPose.angleZ - currentPose.angleZ) * f;
						sprite.offsetX = currentPose.offsetX + (targetPose.offsetX - currentPose.offsetX) * f;
						sprite.offsetY = currentPose.offsetY + (targetPose.offsetY - currentPose.offsetY) * f;
						sprite.offsetZ = currentPose.offsetZ + (targetPose.offsetZ - currentPose.offsetZ) * f;
						sprite.tiltX = currentPose.tiltX + (targetPose.tiltX - currentPose.tiltX) * f;
						sprite.tiltY = currentPose.tiltY + (targetPose.tiltY - currentPose.tiltY) * f;
						sprite.tiltZ = currentPose.tiltZ + (targetPose.tiltZ - currentPose.tiltZ) * f;
						
						// lift the card in an arc that peaks halfway through the move
						float fDump = frameIndex <= frameCount / 2 ? frameIndex : frameCount - frameIndex;
						// The lift peaks at 0.75 mid-move; with frameCount 6, frames 1 to 6 add
						// 0.25, 0.5, 0.75, 0.5, 0.25 and 0.
						fDump = (fDump / frameCount) * 1.5F;
						if (crossPileMove) {
							sprite.z += fDump;
						} else {
							sprite.offsetZ += fDump;
						}
					}
					
					// Checked every call, even when the timer is not due. Before the last frame it
					// returns, keeping the interpolated pose. At the end it clears the move, tells
					// the game, and falls through to snap the sprite onto the slot.
					if (frameIndex >= frameCount) {
						modeTag = false;
						Game.current.onMoveFinished();
					} else {
						return;
					}
				}
				
				// The resting pose is recomputed each call, so changes in deck side, offsets,
				// spacing or the raised flag show at once.
				sprite.x = getPosX(animStage, nIndex, cell);
				sprite.y = getPosY(animStage, nIndex, cell);
				sprite.z = computeDepth(animStage, nIndex, cell, level > 12);
				sprite.angleX = getBaseAngle(animStage, nIndex);
				sprite.angleY = 0.0F;
				sprite.angleZ = 0.0F;
				sprite.offsetX = computeRollX(animStage, nIndex, cell);
				sprite.offsetY = computeTiltBias(animStage, nIndex, cell);
				sprite.offsetZ = computeHeight(animStage, nIndex, cell, state);
				sprite.tiltX = 0.0F;
				sprite.tiltY = getYaw(animStage, nIndex, cell);
				sprite.tiltZ = 0.0F;
			} else if (Common.instance.showWinningAnim && timer.isDue(Common.instance.scaleDelayByAnimSpeed(inputKey))) {
				triggerAnimation();
			}
		}
	}
	
	/* Positions the card for the current stage of the deal/shuffle animation */
	public final void animate() {
		// Progress for each phase is deck.count() divided by 26; a count of 13 gives 0.5.
		float f = Game.current.deck.count() / 26F;
		// Cards above level 12 are only touched in mode 1 while drawNeeded is set, where bExtentOk
		// is cleared; otherwise they are left as they are.
		if (level > 12) {
			if (Game.current.mode == 1 && drawNeeded) {
				sprite.bExtentOk = false;
				return;
			}
		} else {
			if (Game.current.mode == 1) {
				// As f falls to 0 the card moves from the origin to (-2.38, 1.18), its angleX
				// easing from -65 * f to 0, face turned by angleY 180 and stacked 0.008 per row.
				startX = 0.0F;
				sprite.x = -2.38F * (1.0F - f);
				sprite.y = 1.18F * (1.0F - f);
				sprite.z = 0.0F;
				sprite.angleX = -65F * f;
				sprite.angleY = 180F;
				sprite.angleZ = 0.0F;
				sprite.offsetX = 0.0F;
				sprite.offsetY = 0.0F;
				sprite.offsetZ = nIndex * 0.008F;
				sprite.tiltX = 0.0F;
				sprite.tiltY = 0.0F;
				sprite.tiltZ = 0.0F;
			}
			// Rows below 26 move left to -0.62 * f and the rest move right, with the stack spacing
			// widening as f grows.
			if (Game.current.mode == 2) {
				if (nIndex < 26)
					sprite.x = -0.62F * f;
				else
					sprite.x = 0.62F * f;
				sprite.offsetZ = nIndex * (0.008F + 0.010999999F * f);
			}
			// Each half fans 30 * f degrees either side of 180 while z rises to 1.8 * f; the upper
			// half's height is shifted by 26 * f rows, so at f = 1 row 26 starts level with row 0.
			if (Game.current.mode == 3) {
				if (nIndex < 26) {
					sprite.angleY = 180F - 30F * f;
					sprite.offsetZ = nIndex * 0.019F;
				} else {
					sprite.angleY = 180F + 30F * f;
					int j = nIndex;
					float f1 = 26F * f;
					sprite.offsetZ = (float) (j - f1) * 0.019F;
				}
				sprite.z = 1.8F * f;
				drawNeeded = true;
			}
			// A lower-half card starts turning once deck.count() + row exceeds 25; row 10 at count
			// 20 gives j1 = 5, f2 of about 0.19 and angleY of about 155.8.
			if (Game.current.mode == 4) {
				// Only a card with variant 0 plays the shuffle sound, and only when deck.count()
				// is 0.
				if (variant == 0 && Game.current.deck.count() == 0)
					Common.instance.playSound(Common.SOUND_SHUFFLE);
				if (nIndex < 26) {
					int j1 = (Game.current.deck.count() + nIndex) - 25;
					if (j1 > 0) {
						float f2 = (float) j1 / 26F;
						sprite.angleY = 150F + 30F * f2;
						sprite.x = -0.62F + 0.45F * f2;
						sprite.y = 0.0F * f2;
					}
				} else {
					int k1 = (Game.current.deck.count() + nIndex) - 51;
					if (k1 > 0) {
						float f3 = (float) k1 / 26F;
						sprite.angleY = 210F - 30F * f3;
						sprite.x = 0.62F - 0.45F * f3;
						sprite.y = 0.0F * f3;
					}
				}
			}
			// Runs mode 4's motion back with f4 = 1 + l1 / 26; row 0 at count 15 gives l1 = 10, f4
			// of about 1.385, angleY of about 168.5 and x of about -0.343.
			if (Game.current.mode == 5) {
				if (variant == 0 && Game.current.deck.count() == 0)
					Common.instance.playSound(Common.SOUND_SHUFFLE);
				if (nIndex < 26) {
					int l1 = (26 - nIndex - Game.current.deck.count()) - 1;
					if (l1 > 0) {
						float f4 = (float) l1 / 26F + 1.0F;
						sprite.angleY = 210F - 30F * f4;
						sprite.x = -0.62F + 0.45F * (2.0F - f4);
						sprite.y = 0.0F * f4;
					}
				} else {
					int i2 = (52 - nIndex - Game.current.deck.count()) - 1;
					if (i2 > 0) {
						float f5 = (float) i2 / 26F + 1.0F;
						sprite.angleY = 150F + 30F * f5;
						sprite.x = 0.62F - 0.45F * (2.0F - f5);
						sprite.y = 0.0F * f5;
					}
				}
				sprite.angleX++;
				drawNeeded = true;
			}
			// Captures the sprite's offset from (-2.38, 1.18) once, then slides back so that at f
			// = 0 the card reaches that point with z and angleX at 0.
			if (Game.current.mode == 6) {
				if (drawNeeded) {
					drawNeeded = false;
					startX = sprite.x - -2.38F;
					startY = sprite.y - 1.18F;
					startAngle = sprite.angleX;
					startZ = sprite.z;
					sprite.angleZ = 0.0F;
					sprite.offsetX = 0.0F;
					sprite.offsetY = 0.0F;
					// The upper half sits half a row step (0.0095) above the lower, so the two
					// halves alternate in height.
					sprite.offsetZ = nIndex % 26 * 0.019F;
					if (nIndex >= 26)
						sprite.offsetZ += 0.0095F;
					sprite.tiltX = 0.0F;
					sprite.tiltY = 0.0F;
					sprite.tiltZ = 0.0F;
				}
				sprite.x = -2.38F + startX * (1.0F - f);
				sprite.y = 1.18F + startY * (1.0F - f);
				sprite.z = startZ * (1.0F - f);
				sprite.angleX = startAngle * (1.0F - f);
				sprite.angleY = 180F;
				if (Game.current.deck.isFinished())
					drawNeeded = true;
			}
			// Deals the card from (-2.38, 1.18) to the slot given by getPhase, getGroup and
			// getSpecialFlag of its row.
			if (Game.current.mode == 7) {
				int k = nIndex;
				if (firstLoad) {
					firstLoad = false;
					sprite.x = 0.0F;
					sprite.y = 0.0F;
					sprite.z = 0.0F;
					sprite.angleX = 0.0F;
					sprite.angleY = 0.0F;
					sprite.angleZ = 0.0F;
					sprite.offsetX = 0.0F;
					sprite.offsetY = 0.0F;
					sprite.offsetZ = 0.0F;
					sprite.tiltX = 0.0F;
					sprite.tiltY = 0.0F;
					sprite.tiltZ = 0.0F;
					// Start values hold the slot's pose relative to that point, and the row's
					// stacking term is removed from the height so it can be added back unscaled.
					startX = getPosX(getPhase(k), getGroup(k), getSpecialFlag(k)) - -2.38F;
					startY = getPosY(getPhase(k), getGroup(k), getSpecialFlag(k)) - 1.18F;
					startZ = computeDepth(getPhase(k), getGroup(k), getSpecialFlag(k), false);
					startAngle = getBaseAngle(getPhase(k), getGroup(k));
					startDepth = computeRollX(getPhase(k), getGroup(k), getSpecialFlag(k));
					startHeight = computeTiltBias(getPhase(k), getGroup(k), getSpecialFlag(k));
					timeScale = computeHeight(getPhase(k), getGroup(k), getSpecialFlag(k), false);
					timeScale = timeScale - k * 0.008F;
					restAngle = getYaw(getPhase(k), getGroup(k), getSpecialFlag(k)) - 180F;
					if (variant == 0) {
						Common.instance.playSound(Common.SOUND_DEAL);
						sharedFlag = Common.instance.random.nextBoolean();
					}
				}
				f = (float) (Game.current.deck.count() + 1) / 26F;
				// When sharedFlag is set, each card except phase 8 moves over its own 13-step
				// window offset by (group + special - 1) * 2; row 8 gives j2 = 0 and f = count /
				// 13, clamped to [0, 1].
				if (sharedFlag && getPhase(k) != 8) {
					int j2 = (getGroup(k) + getSpecialFlag(k) - 1) * 2;
					f = (float) (Game.current.deck.count() - j2) / 13F;
					if (f < 0.0F)
						f = 0.0F;
					if (f > 1.0F)
						f = 1.0F;
				}
				sprite.x = -2.38F + startX * f;
				sprite.y = 1.18F + startY * f;
				sprite.z = startZ * f;
				sprite.angleX = startAngle * f;
				sprite.offsetX = startDepth * f;
				sprite.offsetY = startHeight * f;
				sprite.offsetZ = timeScale * f + k * 0.008F;
				sprite.tiltY = restAngle * f + 180F;
				if (getPhase(k) != 8) {
					if (sharedFlag) {
						// 0.25 - (f - 0.5)^2 is 0 at both ends and 0.25 at f = 0.5; with group 2
						// and special 1 the peak lift is 0.25 * (1.5 + 0.6) = 0.525.
						sprite.offsetZ += (0.25F - (f - 0.5F) * (f - 0.5F)) * (1.5F * getSpecialFlag(k) + 0.3F * getGroup(k));
					} else {
						sprite.y -= (0.25F - (f - 0.5F) * (f - 0.5F)) * (float) getGroup(k);
						sprite.offsetZ += (0.25F - (f - 0.5F) * (f - 0.5F)) * (float) (getGroup(k) + 5);
					}
				}
				if (Game.current.deck.isFinished())
					drawNeeded = true;
			}
		}
	}
	
	/* At low animation speeds only every other tick advances the winning animation */
	public final void triggerAnimation() {
		if (Common.instance.animationSpeed < 2) {
			halfSpeedToggle = !halfSpeedToggle;
			if (halfSpeedToggle) {
				return;
			}
		}
		stepFrame();
		// At speeds above 4 two frames run per due tick.
		if (Common.instance.animationSpeed > 4) {
			stepFrame();
		}
	}
	
	public final void stepFrame() {
		int i = level;
		// Cards above level 12 are parked at z = 5 immediately.
		if (i > 12) {
			sprite.z = 5F;
			return;
		}
		if (hasTarget && frameIndex < frameCount) {
			frameIndex++;
			float f = (float) frameIndex / (float) frameCount;
			sprite.x = currentPose.x + (targetPose.x - currentPose.x) * f;
			sprite.y = currentPose.y + (targetPose.y - currentPose.y) * f;
			sprite.z = currentPose.z + (targetPose.z - currentPose.z) * f;
			sprite.angleX = currentPose.angleX + (targetPose.angleX - currentPose.angleX) * f;
			sprite.angleY = currentPose.angleY + (targetPose.angleY - currentPose.angleY) * f;
			sprite.angleZ = currentPose.angleZ + (targetPose.angleZ - currentPose.angleZ) * f;
			sprite.offsetX = currentPose.offsetX + (targetPose.offsetX - currentPose.offsetX) * f;
			sprite.offsetY = currentPose.offsetY + (targetPose.offsetY - currentPose.offsetY) * f;
			sprite.offsetZ = currentPose.offsetZ + (targetPose.offsetZ - currentPose.offsetZ) * f;
			sprite.tiltX = currentPose.tiltX + (targetPose.tiltX - currentPose.tiltX) * f;
			sprite.tiltY = currentPose.tiltY + (targetPose.tiltY - currentPose.tiltY) * f;
			sprite.tiltZ = currentPose.tiltZ + (targetPose.tiltZ - currentPose.tiltZ) * f;
			return;
		}
		if (!hasTarget) {
			// Without a target the card tumbles: each angle gains row + 1 + stage - 10 degrees per
			// call (row 3 at stage 10 spins 4), and the offsets drift by row and Game.speed,
			// mirrored in x when the deck is on the right.
			sprite.angleX += nIndex + 1 + animStage - 10;
			sprite.angleY += nIndex + 1 + animStage - 10;
			sprite.angleZ += nIndex + 1 + animStage - 10;
			if (Common.instance.deckOnRight)
				sprite.offsetX += (float) (11 - nIndex) * 0.0018F * (float) Game.speed;
			else
				sprite.offsetX += (float) (nIndex - 11) * 0.0018F * (float) Game.speed;
			sprite.offsetY += (float) (nIndex - 11) * 0.0014F * (float) Game.speed;
			sprite.offsetZ += (float) (nIndex - 11) * 0.001F * (float) Game.speed;
			// Only a card with type 0 and level 0 counts frames; past 300 it reverses Game.speed
			// and resets the counter to 150, so later reversals come every 151 counts.
			if (type == 0 && i == 0 && ++Game.frameCounter > 300) {
				Game.speed = -Game.speed;
				Game.frameCounter = 150;
			}
			return;
		}
		// When the flight ends the card hands its position to a new Effect and parks at z = 5,
		// which hides it in drawSelf and makes isVisible follow the effect.
		if (sprite.z != 5F) {
			effect = new Effect(type, i);
			effect.startX = sprite.x;
			effect.startY = sprite.y;
			effect.startHeight = sprite.z;
			sprite.z = 5F;
			sprite.bLargeImage = false;
		}
	}
	
	/**
	 * Ends a drag; passing true also cancels any timed move.
	 */
	public void endAnimation(boolean flag) {
		direction = false;
		if (flag) {
			modeTag = false;
		}
	}
	
	public float getX() {
		// During a timed move the destination is reported instead of the in-flight sprite
		// position.
		return modeTag ? targetPose.x : sprite.x;
	}
	
	public float getY() {
		return modeTag ? targetPose.y : sprite.y;
	}
	
	/**
	 * Visible only after startAnimation; once parked at z = 5 the card counts as visible while its
	 * effect reports active.
	 */
	public boolean isVisible() {
		if (!hasTarget)
			return false;
		if (sprite.z != 5F)
			return true;
		if (effect == null)
			return false;
		return effect.isActive();
	}
	
	public boolean isPair() {
		return isPair;
	}
	
	public Sprite getSprite() {
		return sprite;
	}
	
	public int getVariant() {
		return variant;
	}
	
	public int getStage() {
		return animStage;
	}
	
	public int getRow() {
		return nIndex;
	}
	
	public boolean isFlipped() {
		return state;
	}
	
	public int getType() {
		return type;
	}
	
	public int getLevel() {
		return level;
	}
}
