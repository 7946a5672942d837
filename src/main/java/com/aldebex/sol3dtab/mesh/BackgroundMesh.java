/*
 * Draws the table background as a 3 by 2 quad textured with the selected background image. The
 * constructor also sets the mesh depth z1 from the screen's design width.
 */
package com.aldebex.sol3dtab.mesh;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.cards.Images;

/**
 * Game background mesh.
 */
public class BackgroundMesh extends Mesh {

	public static float zMaxZoom = 2.6f;

	/**
	 * Default constructor. Build the mesh, load the background image.
	 */
	public BackgroundMesh() {
		final float[] VERTICES = {
				-1.5f, -1.0f, 0.0f,
				 1.5f, -1.0f, 0.0f,
				-1.5f,  1.0f, 0.0f,
				 1.5f,  1.0f, 0.0f,
				};
		final short[] INDICES = {
				0, 1, 2,
				1, 3, 2 };
		final float[] TEXTURE_COORDINATES = {
				0.0f, 1.0f,
				1.0f, 1.0f,
				0.0f, 0.0f,
				1.0f, 0.0f, };

		setVertices(VERTICES);
		setIndices(INDICES);
		setTextureCoordinates(TEXTURE_COORDINATES);

		isBackground = true;

		ReloadBackground();

		// adjust zoom by screen width, capped at zMaxZoom
		z1 = 2.2f + ((Common.designWidth - 480)/90.0f)*0.4f;
		// designWidth 480 gives 2.2 and 570 gives 2.6; anything wider is held at 2.6.
		if (z1>zMaxZoom) z1=zMaxZoom;
	}

	/**
	 * With no background bitmap present, this selects background 1 and loads it, and it sets the
	 * texture only if a bitmap then exists.
	 */
	public void ReloadBackground() {
		if(Images.Background == null) {
			Common.instance.backgroundTexture = 1;
			Images.LoadSelectedBackground();
		}
		if (Images.Background!=null) loadBitmap(Images.Background);
	}

}
