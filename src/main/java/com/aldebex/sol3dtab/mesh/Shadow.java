package com.aldebex.sol3dtab.mesh;

import com.aldebex.sol3dtab.cards.Deck;
import com.aldebex.sol3dtab.cards.Images;

import javax.microedition.khronos.opengles.GL10;

/**
 * A flat quad drawn under a card using that card's transform.
 */
public class Shadow extends Mesh {
	
	public Shadow()
	{
		// The half-sizes have the ratio 0.734. This matches the texture region, 0.53906 wide by
		// 0.7344 tall, so the image is not stretched.
		final float size_x = .36702126f;
		final float size_y = .5f;
		final float size_z = 0;
		float[] vertices = { -size_x, -size_y, size_z,
							  size_x, -size_y, size_z,
							 -size_x,  size_y, size_z,
							  size_x,  size_y, size_z };
		
		// Both triangles wind counter-clockwise, so back-face culling keeps them.
		short[] Indices = { 0,1,2,
							1,3,2 };
			
		float[] textureCoords = {	  
									0, 1,
									0.53906f, 1,												  
									0, 0.2656f,
									0.53906f, 0.2656f};		
		
		setVertices(vertices);
		setIndices(Indices);
		setTextureCoordinates(textureCoords);
		
		return;
	}
	
	// call for rendering the card with outline and perspective distortion
	public void shadowRender(GL10 gl, Mesh card)
	{
		// Copied first, because the skip tests below read the card's y1 and rx1.
		copyFrom(card);
		
		if( ( (Deck.self.ShuffleStage  > 0) && 
			  (Deck.self.ShuffleStage  < 7) ) || // scoot away if we are shuffling (but leave for a box on the deck)
			( (Deck.self.ShuffleStage == 7) && 
			  (y1 > 1.1f) ) ||
			( (Deck.self.WinStage == 0) &&
			  (rx1 == -27.0f) )
		  )
			return;	// skip non-moved cards

		// Counter the motion distortion y axis
		y1 -= ((0.25f + z2 * 0.1f));	// sit two pixels above the card
		x1 += 0.03f;	// shift to the right while we are at it
		
		if(Deck.self.WinStage == 0){	// animation for game will do it
		
			// send back to base
			while(ry2 >= 360)
	    		ry2 -= 360;
	    	while(ry2 < 0)
	    		ry2 += 360;
	    	
	    	if(ry2 >= 180)
	    		ry2 = 180 - ry2;
	    	
	    	if(ry2 > 90)
	    		ry2 = 180 - ry2;
		}
	    
	    // Drawn as background, with depth test off. It is never drawn as a moving mesh.
	    isBackground = true;
	    isMotion     = false;
	    
	    render(gl, false);
	}
	
	public void loadBitmap()
	{
		loadBitmap(Images.Shadow);
	}
}
