/*
 * Loads and holds every bitmap the card table draws in static fields: the card faces, the deck
 * backs, the background, the highlight and the shadow. Load runs the private constructor once to
 * fill them all, and ReloadDeck later swaps only the thirteen card images per row, choosing the
 * set from Common's current face setting. Nearly every resource decode goes through bmp, which
 * recycles the old bitmap, decodes the new one and records the first out-of-memory error in shared
 * flags that ReloadDeck reads to fall back and retry. Downloaded decks are AES-encrypted files
 * decrypted with a PBKDF2-derived key. A custom background is subsampled from a content URI, then
 * stretched and optionally rotated.
 */
package com.aldebex.sol3dtab.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.Downloader;
import com.aldebex.sol3dtab.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Images 
{
	/**
	 * Face set ids that are compared against Common's current face; the set loaded by LoadDarkDeck
	 * is checked as the literal 4 and has no constant here.
	 */
	public final static int HDFace = 0;
	public final static int BigFace = 1;
	public final static int OrigFace = 2;
	public final static int DownloadFace = 3;    
	/**
	 * Indices into DeckBacks, except DownloadBackDeck, which selects DownloadDeckBacking instead
	 * of a slot.
	 */
	public final static int SeaShellBackDeck = 8;
	public final static int CustomBackDeck = 17;
	public final static int DownloadBackDeck = 18;
	/**
	 * Side length in pixels that LoadCustomBackground stretches both dimensions to, so the result
	 * is always square.
	 */
	private static final int BACKGROUND_REQUIRED_SIZE = 1024;

	/**
	 * Rows 0 to 3 match the s, c, d and h resource letters. Columns 0 to 12 hold the thirteen card
	 * images of the active set, and columns 13 and 14 the base and marker images that only the
	 * constructor loads.
	 */
	public final static Bitmap[][] Face = new Bitmap[4][15];
	public static Bitmap CurrentFace0 = null;
	public static Bitmap CurrentFace1 = null;	
	public static Bitmap CurrentFace2 = null;
	public static Bitmap CurrentFace4 = null;
	/**
	 * Small face image of the downloaded set, decrypted from face.e by LoadDownloadDeck.
	 */
	public static Bitmap CurrentFaceDownload = null;
	//For backings the CurrentBack and CurrentFace do _not_ mean current
	//they are just used to speed up deck flipping.
	private static Bitmap CurrentBackDownload = null;
	public static Bitmap CurrentBackCustomOption = null;
	public static Bitmap CurrentBackDownloadOption = null;
	
	/**
	 * Themes deck name whose back is cached in CurrentBackDownload; DownloadDeckBacking compares
	 * against it to skip decryption.
	 */
	private static String _currentBackDownloadSet = "";
	

	/**
	 * Slots 0 to 3 are blue, 4 to 7 red, 8 to 16 mixed and 17 the custom back. DownloadBackDeck (18)
	 * has no slot and is fetched through DownloadDeckBacking.
	 */
	public final static Bitmap[] DeckBacks = new Bitmap[18];
	public static Bitmap Background = null;
	public static Bitmap Highlight = null;
	public static Bitmap Shadow = null;
	/**
	 * Set only when custom_back.png decodes without throwing; it is never reset to false here.
	 */
	public static Boolean mCustomImagePresent = false;   

	/**
	 * Latched by bmp on the first out-of-memory error; while set, bmp neither recycles nor decodes
	 * and returns null, so one failure shows one toast.
	 */
	private static boolean _bmpErrorShown = false;
	/**
	 * Tells bmp whether an out-of-memory error should switch the face to OrigFace (true) or only
	 * warn (false).
	 */
	private static boolean _loadingNonOrigDeck = false;
	/**
	 * True only while Load runs, so ReloadDeck does not call saveSettings during construction.
	 */
	private static boolean _noSaveDuringCreate = false;
	
	// Decoding
	private static int REQUIRED_SIZE = 128;
	
	/**
	 * Entry point for the first full load. System.gc runs first to free memory before the large
	 * decodes, and the flag is cleared afterwards so later ReloadDeck calls may persist a fallback
	 * face.
	 */
	public static void Load()
	{
		_noSaveDuringCreate = true;
		System.gc();        	
		new Images();
		_noSaveDuringCreate = false;

	}
	/**
	 * Builds every static image in order: faces for the current set, bases and markers, small
	 * faces, deck backs, the custom back, the background, then highlight and shadow.
	 */
	private Images()
	{
		int i;

		// Nulling the slots first means each bmp call below starts from an empty slot and decodes
		// without recycling anything.
		for	(int s = 0; s < 4; s++)
			for (int c = 0; c < 15; c++)
				Face[s][c] = null;
		//load card faces
		ReloadDeck();
		// load card suit markers & the card backing base image
       	Face[0][13] = bmp(Face[0][13],R.drawable.base); //Player 0 base
       	Face[1][13] = bmp(Face[1][13],R.drawable.baseyes); //Player 1 base
       	Face[2][13] = bmp(Face[2][13],R.drawable.baseno); //Player 2 base
    	Face[3][13] = bmp(Face[3][13],R.drawable.base);
       	Face[0][14] = bmp(Face[0][14],R.drawable.basespade);
       	Face[1][14] = bmp(Face[1][14],R.drawable.baseclub);
       	Face[2][14] = bmp(Face[2][14],R.drawable.basediamond);
       	Face[3][14] = bmp(Face[3][14],R.drawable.baseheart);
		// load small versions of faces
		CurrentFace0 = bmp(CurrentFace0, R.drawable.d0face);
		CurrentFace1 = bmp(CurrentFace1, R.drawable.d1face);
		CurrentFace2 = bmp(CurrentFace2, R.drawable.d2face);
		CurrentFace4 = bmp(CurrentFace4, R.drawable.d4face);
		
		// DeckBacks has 18 slots (0 to 17); all are cleared before the 16 resource backs and the
		// custom back are decoded.
		for (i = 0; i < DeckBacks.length; i++)
			DeckBacks[i] = null;
		//card back images		
		DeckBacks[0] = bmp(DeckBacks[0],R.drawable.abackblue1);
		DeckBacks[1] = bmp(DeckBacks[1],R.drawable.abackblue2);
		DeckBacks[2] = bmp(DeckBacks[2],R.drawable.abackblue3);
		DeckBacks[3] = bmp(DeckBacks[3],R.drawable.abackblue4);
		DeckBacks[4] = bmp(DeckBacks[4],R.drawable.abackred1);
		DeckBacks[5] = bmp(DeckBacks[5],R.drawable.abackred2);
		DeckBacks[6] = bmp(DeckBacks[6],R.drawable.abackred3);
		DeckBacks[7] = bmp(DeckBacks[7],R.drawable.abackred4);
		DeckBacks[Images.SeaShellBackDeck] = bmp(DeckBacks[Images.SeaShellBackDeck],R.drawable.abackblue5);
		DeckBacks[9] = bmp(DeckBacks[9],R.drawable.aback_mix1);
		DeckBacks[10] = bmp(DeckBacks[10],R.drawable.aback_mix2);
		DeckBacks[11] = bmp(DeckBacks[11],R.drawable.aback_mix3);
		DeckBacks[12] = bmp(DeckBacks[12],R.drawable.aback_mix4);
		DeckBacks[13] = bmp(DeckBacks[13],R.drawable.aback_mix5);
		DeckBacks[14] = bmp(DeckBacks[14],R.drawable.aback_mix6);
		DeckBacks[15] = bmp(DeckBacks[15],R.drawable.aback_mix7);
		DeckBacks[16] = bmp(DeckBacks[16],R.drawable.aback_mix8);
		// custom back
		try 
		{
			// custom_back.png (written by Cropper) must open for the custom back to count as
			// present; the option picture is read if there is one. If it throws, slot 17 falls back
			// to the frame resource.
			DeckBacks[CustomBackDeck] = BitmapFactory.decodeStream(Common.instance.openFileInput("custom_back.png"));
			// BitmapFactory.decodeFile returns null rather than throwing when the option picture
			// is absent, so the custom back still counts as present without it.
			CurrentBackCustomOption = BitmapFactory.decodeFile(Common.instance.getFileStreamPath("custom_back_option.png").getPath());
			mCustomImagePresent = true;
		} 
		catch (Exception e) {DeckBacks[CustomBackDeck] = bmp(DeckBacks[CustomBackDeck],R.raw.frame);} 
		catch (Error e) {DeckBacks[CustomBackDeck] = bmp(DeckBacks[CustomBackDeck],R.raw.frame);} 
		// download back is loaded on demand		
		// misc
		if	(Common.instance.backgroundTexture==12)
			LoadCustomBackground();
		else
			LoadSelectedBackground();
		// Highlight and shadow come from raw resources; they are decoded last, after the
		// background.
		Highlight = bmp(Highlight,R.raw.highlight);
		Shadow = bmp(Shadow,R.raw.shadow);
	}
	/**
	 * Loads the thirteen-per-row card images for the current face and handles fallbacks. A loader
	 * can change the face: bmp sets OrigFace on out-of-memory, and LoadDownloadDeck sets HDFace on
	 * failure. OrigFace itself is loaded last, outside the non-original flag, so an error there
	 * only warns.
	 */
	public static void ReloadDeck()
	{
		int		_beforeFace;

		_bmpErrorShown = false;
		_loadingNonOrigDeck = true;
		// The face is captured before any loader runs, so a change made by a fallback can be
		// detected afterwards.
		_beforeFace = Common.instance.getCurrentFace();
		// The checks are separate ifs, not else-ifs, so a face change made by one loader can
		// trigger a later check in the same pass. For example, a failed download load sets HDFace,
		// and a BigFace out-of-memory error sets OrigFace, which the final check handles.
		if	(Common.instance.getCurrentFace()==HDFace) LoadHDDeck();
		if	(Common.instance.getCurrentFace()==BigFace) LoadBigPrintDeck();
		if  (Common.instance.getCurrentFace()==DownloadFace) LoadDownloadDeck();
		if	(Common.instance.getCurrentFace()==4) LoadDarkDeck();
		_bmpErrorShown = false;
		// loading changed the face, so retry with the face selected before; a themes deck that
		// failed keeps the face it fell back to, and that face is loaded
		if	(_beforeFace!=Common.instance.getCurrentFace())
		{
			// Example: BigFace runs out of memory, bmp sets OrigFace, and the face is restored to
			// BigFace for one more try. A download failure is not retried; it keeps HDFace and
			// loads it here.
			if	(_beforeFace!=DownloadFace) Common.instance.setCurrentFace(_beforeFace);
            _bmpErrorShown = false;
    		_loadingNonOrigDeck = true;
    		if	(Common.instance.getCurrentFace()==HDFace) LoadHDDeck();
    		if	(Common.instance.getCurrentFace()==BigFace) LoadBigPrintDeck();
    		if	(Common.instance.getCurrentFace()==4) LoadDarkDeck();
		}
		// From here, bmp errors only warn and no longer switch the face.
		_loadingNonOrigDeck = false;
		// _bmpErrorShown was reset before the retry, so a save happens only when the second
		// attempt also failed and left the face at OrigFace.
		if	(_bmpErrorShown&&!_noSaveDuringCreate) 
		{
			//persist the fallback face
			Common.instance.saveSettings();
		}
		// The latch is cleared so that LoadOriginalDeck's bmp calls actually decode.
		_bmpErrorShown = false;
		// Reached both when OrigFace was selected from the start and when both attempts fell back
		// to it.
		if	(Common.instance.getCurrentFace()==OrigFace) LoadOriginalDeck();
	}
	/**
	 * Fills columns 0 to 12 of every row from the d0 resources. After an out-of-memory error, the
	 * remaining slots come back null because bmp stops decoding.
	 */
	private static void LoadHDDeck()
	{
    	Log.d("Images","LoadHDDeck");
		// player 0
		Face[0][0] = bmp(Face[0][0], R.drawable.d0s01);
		Face[0][1] = bmp(Face[0][1], R.drawable.d0s02);
		Face[0][2] = bmp(Face[0][2], R.drawable.d0s03);
		Face[0][3] = bmp(Face[0][3], R.drawable.d0s04);
		Face[0][4] = bmp(Face[0][4], R.drawable.d0s05);
		Face[0][5] = bmp(Face[0][5], R.drawable.d0s06);
		Face[0][6] = bmp(Face[0][6], R.drawable.d0s07);
		Face[0][7] = bmp(Face[0][7], R.drawable.d0s08);
		Face[0][8] = bmp(Face[0][8], R.drawable.d0s09);
		Face[0][9] = bmp(Face[0][9], R.drawable.d0s10);
		Face[0][10] = bmp(Face[0][10], R.drawable.d0s11);
		Face[0][11] = bmp(Face[0][11], R.drawable.d0s12);
		Face[0][12] = bmp(Face[0][12], R.drawable.d0s13);
		// player 1
		Face[1][0] = bmp(Face[1][0], R.drawable.d0c01);
		Face[1][1] = bmp(Face[1][1], R.drawable.d0c02);
		Face[1][2] = bmp(Face[1][2], R.drawable.d0c03);
		Face[1][3] = bmp(Face[1][3], R.drawable.d0c04);
		Face[1][4] = bmp(Face[1][4], R.drawable.d0c05);
		Face[1][5] = bmp(Face[1][5], R.drawable.d0c06);
		Face[1][6] = bmp(Face[1][6], R.drawable.d0c07);
		Face[1][7] = bmp(Face[1][7], R.drawable.d0c08);
		Face[1][8] = bmp(Face[1][8], R.drawable.d0c09);
		Face[1][9] = bmp(Face[1][9], R.drawable.d0c10);
		Face[1][10] = bmp(Face[1][10], R.drawable.d0c11);
		Face[1][11] = bmp(Face[1][11], R.drawable.d0c12);
		Face[1][12] = bmp(Face[1][12], R.drawable.d0c13);
		// player 2
		Face[2][0] = bmp(Face[2][0], R.drawable.d0d01);
		Face[2][1] = bmp(Face[2][1], R.drawable.d0d02);
		Face[2][2] = bmp(Face[2][2], R.drawable.d0d03);
		Face[2][3] = bmp(Face[2][3], R.drawable.d0d04);
		Face[2][4] = bmp(Face[2][4], R.drawable.d0d05);
		Face[2][5] = bmp(Face[2][5], R.drawable.d0d06);
		Face[2][6] = bmp(Face[2][6], R.drawable.d0d07);
		Face[2][7] = bmp(Face[2][7], R.drawable.d0d08);
		Face[2][8] = bmp(Face[2][8], R.drawable.d0d09);
		Face[2][9] = bmp(Face[2][9], R.drawable.d0d10);
		Face[2][10] = bmp(Face[2][10], R.drawable.d0d11);
		Face[2][11] = bmp(Face[2][11], R.drawable.d0d12);
		Face[2][12] = bmp(Face[2][12], R.drawable.d0d13);
    	// player 3
		Face[3][0] = bmp(Face[3][0], R.drawable.d0h01);
		Face[3][1] = bmp(Face[3][1], R.drawable.d0h02);
		Face[3][2] = bmp(Face[3][2], R.drawable.d0h03);
		Face[3][3] = bmp(Face[3][3], R.drawable.d0h04);
		Face[3][4] = bmp(Face[3][4], R.drawable.d0h05);
		Face[3][5] = bmp(Face[3][5], R.drawable.d0h06);
		Face[3][6] = bmp(Face[3][6], R.drawable.d0h07);
		Face[3][7] = bmp(Face[3][7], R.drawable.d0h08);
		Face[3][8] = bmp(Face[3][8], R.drawable.d0h09);
		Face[3][9] = bmp(Face[3][9], R.drawable.d0h10);
		Face[3][10] = bmp(Face[3][10], R.drawable.d0h11);
		Face[3][11] = bmp(Face[3][11], R.drawable.d0h12);
		Face[3][12] = bmp(Face[3][12], R.drawable.d0h13);
	}
	/**
	 * Same layout as LoadHDDeck, using the d1 resources.
	 */
	private static void LoadBigPrintDeck()
	{
    	Log.d("Images","LoadBigPrintDeck");
		// player 0
		Face[0][0] = bmp(Face[0][0], R.drawable.d1s01);
		Face[0][1] = bmp(Face[0][1], R.drawable.d1s02);
		Face[0][2] = bmp(Face[0][2], R.drawable.d1s03);
		Face[0][3] = bmp(Face[0][3], R.drawable.d1s04);
		Face[0][4] = bmp(Face[0][4], R.drawable.d1s05);
		Face[0][5] = bmp(Face[0][5], R.drawable.d1s06);
		Face[0][6] = bmp(Face[0][6], R.drawable.d1s07);
		Face[0][7] = bmp(Face[0][7], R.drawable.d1s08);
		Face[0][8] = bmp(Face[0][8], R.drawable.d1s09);
		Face[0][9] = bmp(Face[0][9], R.drawable.d1s10);
		Face[0][10] = bmp(Face[0][10], R.drawable.d1s11);
		Face[0][11] = bmp(Face[0][11], R.drawable.d1s12);
		Face[0][12] = bmp(Face[0][12], R.drawable.d1s13);
		// player 1
		Face[1][0] = bmp(Face[1][0], R.drawable.d1c01);
		Face[1][1] = bmp(Face[1][1], R.drawable.d1c02);
		Face[1][2] = bmp(Face[1][2], R.drawable.d1c03);
		Face[1][3] = bmp(Face[1][3], R.drawable.d1c04);
		Face[1][4] = bmp(Face[1][4], R.drawable.d1c05);
		Face[1][5] = bmp(Face[1][5], R.drawable.d1c06);
		Face[1][6] = bmp(Face[1][6], R.drawable.d1c07);
		Face[1][7] = bmp(Face[1][7], R.drawable.d1c08);
		Face[1][8] = bmp(Face[1][8], R.drawable.d1c09);
		Face[1][9] = bmp(Face[1][9], R.drawable.d1c10);
		Face[1][10] = bmp(Face[1][10], R.drawable.d1c11);
		Face[1][11] = bmp(Face[1][11], R.drawable.d1c12);
		Face[1][12] = bmp(Face[1][12], R.drawable.d1c13);
		// player 2
		Face[2][0] = bmp(Face[2][0], R.drawable.d1d01);
		Face[2][1] = bmp(Face[2][1], R.drawable.d1d02);
		Face[2][2] = bmp(Face[2][2], R.drawable.d1d03);
		Face[2][3] = bmp(Face[2][3], R.drawable.d1d04);
		Face[2][4] = bmp(Face[2][4], R.drawable.d1d05);
		Face[2][5] = bmp(Face[2][5], R.drawable.d1d06);
		Face[2][6] = bmp(Face[2][6], R.drawable.d1d07);
		Face[2][7] = bmp(Face[2][7], R.drawable.d1d08);
		Face[2][8] = bmp(Face[2][8], R.drawable.d1d09);
		Face[2][9] = bmp(Face[2][9], R.drawable.d1d10);
		Face[2][10] = bmp(Face[2][10], R.drawable.d1d11);
		Face[2][11] = bmp(Face[2][11], R.drawable.d1d12);
		Face[2][12] = bmp(Face[2][12], R.drawable.d1d13);
    	// player 3
		Face[3][0] = bmp(Face[3][0], R.drawable.d1h01);
		Face[3][1] = bmp(Face[3][1], R.drawable.d1h02);
		Face[3][2] = bmp(Face[3][2], R.drawable.d1h03);
		Face[3][3] = bmp(Face[3][3], R.drawable.d1h04);
		Face[3][4] = bmp(Face[3][4], R.drawable.d1h05);
		Face[3][5] = bmp(Face[3][5], R.drawable.d1h06);
		Face[3][6] = bmp(Face[3][6], R.drawable.d1h07);
		Face[3][7] = bmp(Face[3][7], R.drawable.d1h08);
		Face[3][8] = bmp(Face[3][8], R.drawable.d1h09);
		Face[3][9] = bmp(Face[3][9], R.drawable.d1h10);
		Face[3][10] = bmp(Face[3][10], R.drawable.d1h11);
		Face[3][11] = bmp(Face[3][11], R.drawable.d1h12);
		Face[3][12] = bmp(Face[3][12], R.drawable.d1h13);
	}
	/**
	 * Same layout using the d2 resources; it runs with _loadingNonOrigDeck false, so an
	 * out-of-memory error here keeps the face.
	 */
	private static void LoadOriginalDeck()
	{
    	Log.d("Images","LoadOriginalDeck");
		// player 0
		Face[0][0] = bmp(Face[0][0], R.drawable.d2s01);
		Face[0][1] = bmp(Face[0][1], R.drawable.d2s02);
		Face[0][2] = bmp(Face[0][2], R.drawable.d2s03);
		Face[0][3] = bmp(Face[0][3], R.drawable.d2s04);
		Face[0][4] = bmp(Face[0][4], R.drawable.d2s05);
		Face[0][5] = bmp(Face[0][5], R.drawable.d2s06);
		Face[0][6] = bmp(Face[0][6], R.drawable.d2s07);
		Face[0][7] = bmp(Face[0][7], R.drawable.d2s08);
		Face[0][8] = bmp(Face[0][8], R.drawable.d2s09);
		Face[0][9] = bmp(Face[0][9], R.drawable.d2s10);
		Face[0][10] = bmp(Face[0][10], R.drawable.d2s11);
		Face[0][11] = bmp(Face[0][11], R.drawable.d2s12);
		Face[0][12] = bmp(Face[0][12], R.drawable.d2s13);
		// player 1
		Face[1][0] = bmp(Face[1][0], R.drawable.d2c01);
		Face[1][1] = bmp(Face[1][1], R.drawable.d2c02);
		Face[1][2] = bmp(Face[1][2], R.drawable.d2c03);
		Face[1][3] = bmp(Face[1][3], R.drawable.d2c04);
		Face[1][4] = bmp(Face[1][4], R.drawable.d2c05);
		Face[1][5] = bmp(Face[1][5], R.drawable.d2c06);
		Face[1][6] = bmp(Face[1][6], R.drawable.d2c07);
		Face[1][7] = bmp(Face[1][7], R.drawable.d2c08);
		Face[1][8] = bmp(Face[1][8], R.drawable.d2c09);
		Face[1][9] = bmp(Face[1][9], R.drawable.d2c10);
		Face[1][10] = bmp(Face[1][10], R.drawable.d2c11);
		Face[1][11] = bmp(Face[1][11], R.drawable.d2c12);
		Face[1][12] = bmp(Face[1][12], R.drawable.d2c13);
		// player 2
		Face[2][0] = bmp(Face[2][0], R.drawable.d2d01);
		Face[2][1] = bmp(Face[2][1], R.drawable.d2d02);
		Face[2][2] = bmp(Face[2][2], R.drawable.d2d03);
		Face[2][3] = bmp(Face[2][3], R.drawable.d2d04);
		Face[2][4] = bmp(Face[2][4], R.drawable.d2d05);
		Face[2][5] = bmp(Face[2][5], R.drawable.d2d06);
		Face[2][6] = bmp(Face[2][6], R.drawable.d2d07);
		Face[2][7] = bmp(Face[2][7], R.drawable.d2d08);
		Face[2][8] = bmp(Face[2][8], R.drawable.d2d09);
		Face[2][9] = bmp(Face[2][9], R.drawable.d2d10);
		Face[2][10] = bmp(Face[2][10], R.drawable.d2d11);
		Face[2][11] = bmp(Face[2][11], R.drawable.d2d12);
		Face[2][12] = bmp(Face[2][12], R.drawable.d2d13);
    	// player 3
		Face[3][0] = bmp(Face[3][0], R.drawable.d2h01);
		Face[3][1] = bmp(Face[3][1], R.drawable.d2h02);
		Face[3][2] = bmp(Face[3][2], R.drawable.d2h03);
		Face[3][3] = bmp(Face[3][3], R.drawable.d2h04);
		Face[3][4] = bmp(Face[3][4], R.drawable.d2h05);
		Face[3][5] = bmp(Face[3][5], R.drawable.d2h06);
		Face[3][6] = bmp(Face[3][6], R.drawable.d2h07);
		Face[3][7] = bmp(Face[3][7], R.drawable.d2h08);
		Face[3][8] = bmp(Face[3][8], R.drawable.d2h09);
		Face[3][9] = bmp(Face[3][9], R.drawable.d2h10);
		Face[3][10] = bmp(Face[3][10], R.drawable.d2h11);
		Face[3][11] = bmp(Face[3][11], R.drawable.d2h12);
		Face[3][12] = bmp(Face[3][12], R.drawable.d2h13);
	}
	/**
	 * Same layout using the d4 resources; it is selected by face value 4.
	 */
	private static void LoadDarkDeck()
	{
    	Log.d("Images","LoadDarkDeck");
		// player 0
		Face[0][0] = bmp(Face[0][0], R.drawable.d4s01);
		Face[0][1] = bmp(Face[0][1], R.drawable.d4s02);
		Face[0][2] = bmp(Face[0][2], R.drawable.d4s03);
		Face[0][3] = bmp(Face[0][3], R.drawable.d4s04);
		Face[0][4] = bmp(Face[0][4], R.drawable.d4s05);
		Face[0][5] = bmp(Face[0][5], R.drawable.d4s06);
		Face[0][6] = bmp(Face[0][6], R.drawable.d4s07);
		Face[0][7] = bmp(Face[0][7], R.drawable.d4s08);
		Face[0][8] = bmp(Face[0][8], R.drawable.d4s09);
		Face[0][9] = bmp(Face[0][9], R.drawable.d4s10);
		Face[0][10] = bmp(Face[0][10], R.drawable.d4s11);
		Face[0][11] = bmp(Face[0][11], R.drawable.d4s12);
		Face[0][12] = bmp(Face[0][12], R.drawable.d4s13);
		// player 1
		Face[1][0] = bmp(Face[1][0], R.drawable.d4c01);
		Face[1][1] = bmp(Face[1][1], R.drawable.d4c02);
		Face[1][2] = bmp(Face[1][2], R.drawable.d4c03);
		Face[1][3] = bmp(Face[1][3], R.drawable.d4c04);
		Face[1][4] = bmp(Face[1][4], R.drawable.d4c05);
		Face[1][5] = bmp(Face[1][5], R.drawable.d4c06);
		Face[1][6] = bmp(Face[1][6], R.drawable.d4c07);
		Face[1][7] = bmp(Face[1][7], R.drawable.d4c08);
		Face[1][8] = bmp(Face[1][8], R.drawable.d4c09);
		Face[1][9] = bmp(Face[1][9], R.drawable.d4c10);
		Face[1][10] = bmp(Face[1][10], R.drawable.d4c11);
		Face[1][11] = bmp(Face[1][11], R.drawable.d4c12);
		Face[1][12] = bmp(Face[1][12], R.drawable.d4c13);
		// player 2
		Face[2][0] = bmp(Face[2][0], R.drawable.d4d01);
		Face[2][1] = bmp(Face[2][1], R.drawable.d4d02);
		Face[2][2] = bmp(Face[2][2], R.drawable.d4d03);
		Face[2][3] = bmp(Face[2][3], R.drawable.d4d04);
		Face[2][4] = bmp(Face[2][4], R.drawable.d4d05);
		Face[2][5] = bmp(Face[2][5], R.drawable.d4d06);
		Face[2][6] = bmp(Face[2][6], R.drawable.d4d07);
		Face[2][7] = bmp(Face[2][7], R.drawable.d4d08);
		Face[2][8] = bmp(Face[2][8], R.drawable.d4d09);
		Face[2][9] = bmp(Face[2][9], R.drawable.d4d10);
		Face[2][10] = bmp(Face[2][10], R.drawable.d4d11);
		Face[2][11] = bmp(Face[2][11], R.drawable.d4d12);
		Face[2][12] = bmp(Face[2][12], R.drawable.d4d13);
    	// player 3
		Face[3][0] = bmp(Face[3][0], R.drawable.d4h01);
		Face[3][1] = bmp(Face[3][1], R.drawable.d4h02);
		Face[3][2] = bmp(Face[3][2], R.drawable.d4h03);
		Face[3][3] = bmp(Face[3][3], R.drawable.d4h04);
		Face[3][4] = bmp(Face[3][4], R.drawable.d4h05);
		Face[3][5] = bmp(Face[3][5], R.drawable.d4h06);
		Face[3][6] = bmp(Face[3][6], R.drawable.d4h07);
		Face[3][7] = bmp(Face[3][7], R.drawable.d4h08);
		Face[3][8] = bmp(Face[3][8], R.drawable.d4h09);
		Face[3][9] = bmp(Face[3][9], R.drawable.d4h10);
		Face[3][10] = bmp(Face[3][10], R.drawable.d4h11);
		Face[3][11] = bmp(Face[3][11], R.drawable.d4h12);
		Face[3][12] = bmp(Face[3][12], R.drawable.d4h13);
	}
    /**
     * Cipher name used both for the key spec and for Cipher.getInstance in decode.
     */
    private static String algorithm = "AES";
    /**
     * Derived key cached for the process; it stays null until prepareKey succeeds.
     */
    static SecretKey yourKey = null;
	/**
	 * Derives the key lazily and only once. PBKDF2 with HMAC-SHA1 runs 1000 iterations and asks
	 * for 256 bits. On any failure it prints the stack trace, returns false and leaves yourKey
	 * null, so the next call tries again.
	 */
	public static boolean prepareKey() {
		if	(yourKey!=null) return true;
	    char[] myPass = "PASSWORD_PLACEHOLDER".toCharArray();
	    byte[] mysalt = new byte[256]; // SALT_PLACEHOLDER: 256-byte salt
	    try 
	    {
	        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
	        yourKey = factory.generateSecret(new PBEKeySpec( myPass, mysalt,  1000, 256));
	        return true;
	    } 
	    catch ( NoSuchAlgorithmException e ) { e.printStackTrace();} 
	    catch ( Exception e ) { e.printStackTrace(); } 
	    return false;
	}
	/**
	 * Decrypts a whole buffer in one doFinal call, using the raw bytes of yourKey as the AES key.
	 * It needs prepareKey to have succeeded first, which decryptFile checks.
	 */
	private static byte[] decode(byte[] data_in) throws Exception 
	{
        byte[] raw = yourKey.getEncoded();
        byte[] decoded = null;
        SecretKeySpec skeySpec;
        skeySpec = new SecretKeySpec(raw, 0, raw.length, algorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        decoded = cipher.doFinal(data_in);
        return decoded;
    }
	/**
	 * Reads an encrypted file fully into memory, decrypts it and decodes the bytes as an image. It
	 * returns null when the key cannot be derived, the file is missing, reading fails, or
	 * decryption or decoding throws.
	 */
	private static Bitmap decryptFile(String path,String file)
	{
		byte[] contents_in;
		byte[] contents_out; 
		Bitmap result = null;
		if	(!prepareKey()) return null;
		File file_in;
		BufferedInputStream ins;
		
		file_in = new File(path,file);
		// The buffer is sized from the file length before opening, so a missing file gives a
		// zero-length array and then FileNotFoundException.
		contents_in = new byte[(int)file_in.length()];
		try 
		{
			ins = new BufferedInputStream( new FileInputStream( file_in ) );		
			try 
			{
				ins.read( contents_in );
				ins.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return null;
			}
		} 
		catch (FileNotFoundException e2) 
		{
			e2.printStackTrace();
			return null;
		}
		try 
		{
			// BitmapFactory.decodeByteArray returns null for bytes that decrypt but are not an
			// image, so result is null then too.
			contents_out = decode(contents_in);
		    result = BitmapFactory.decodeByteArray(contents_out, 0, contents_out.length);
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
			result = null;
		}
		return result;
	}
	/**
	 * Returns the back of the current downloaded themes deck, decrypting it only when the deck
	 * name differs from the cached one. If decryption throws, it selects deck 0 and returns
	 * Common's deck bitmap instead.
	 */
	public static Bitmap DownloadDeckBacking()
	{
		String path;
		Bitmap result = null;
		// A cache hit returns the same Bitmap object each time without touching the files.
		if	(_currentBackDownloadSet.equals(Common.instance.getCurrentThemesDeck()))
			result = CurrentBackDownload;
		else
		{
			path = Common.PathToDownload()+Common.instance.getCurrentThemesDeck()+"/";
			try
			{
				// The option picture is decrypted before the old back is released; a null option
				// does not stop the back from loading.
				CurrentBackDownloadOption = decryptFile(path,"backopt.e");
				// With id 0, bmp only recycles the given bitmap and returns null; the result is
				// discarded because the field is reassigned on the next line.
				bmp(CurrentBackDownload,0);  //release the previous backing
				CurrentBackDownload = decryptFile(path,"back.e");
				_currentBackDownloadSet = Common.instance.getCurrentThemesDeck();
				if	(CurrentBackDownload==null) _currentBackDownloadSet = "";  //a failed load is not remembered
				result = CurrentBackDownload;
			}
			catch (Exception e)
			{	
				// Errors, including out-of-memory, leave no cached name, so a later call retries
				// decryption.
				_currentBackDownloadSet = "";
				CurrentBackDownloadOption = null;
				CurrentBackDownload = null;
				Common.instance.setCurrentDeck(0);
				result = Common.instance.getDeckBitmap();
			}
			catch (Error e)
			{	
				_currentBackDownloadSet = "";
				CurrentBackDownloadOption = null;
				CurrentBackDownload = null;
				Common.instance.setCurrentDeck(0);
				result = Common.instance.getDeckBitmap();
			}
		}
		return result;
	}
	/**
	 * Decrypts all 52 faces of the selected downloaded deck into rows 0 to 3. If the deck is not
	 * installed, it selects back 0, loads the HD faces and returns false without changing the
	 * face. Any null or throw shows a toast, switches to the HD face and the sea shell back,
	 * refreshes the deck mesh and returns false, so ReloadDeck then loads the HD set.
	 */
	public static boolean LoadDownloadDeck()
	{
		int i; 
		String path;
    	Log.d("Images","LoadDownloadDeck");
		// Downloader.DeckInstalled decides whether the download folder is read at all.
		if	(!Downloader.DeckInstalled(Common.instance.getCurrentThemesDeck()))
		{
			Common.instance.setCurrentDeck(0);
			LoadHDDeck();
			return false;
		}
		// Files are read from a folder named after the themes deck inside the download path, for
		// example PathToDownload() plus the deck name plus a slash.
		path = Common.PathToDownload()+Common.instance.getCurrentThemesDeck()+"/";
		try
		{
			// face.e is decrypted first as a gate; if it fails, no card slot has been touched yet.
			CurrentFaceDownload = decryptFile(path,"face.e");
			if	(CurrentFaceDownload ==null)
			{
				Common.instance.showShortToastResource(R.string.images_oom1);
				Common.instance.setCurrentFace(HDFace);
				Common.instance.setCurrentDeck(Images.SeaShellBackDeck);	
				Deck.self.updateMeshDetails();			
				return false;
			}
			else for (i=0; i<13; i++)
			{
				// release the previous faces
				bmp(Face[0][i],0);
				bmp(Face[1][i],0);
				bmp(Face[2][i],0);
				bmp(Face[3][i],0);
				// The index is one-based and zero-padded, so i = 0 gives s01.e and i = 12 gives
				// s13.e. Locale.ENGLISH keeps the digits ASCII on any device locale.
				Face[0][i] = decryptFile(path,String.format(Locale.ENGLISH,"s%02d.e",i+1));
				Face[1][i] = decryptFile(path,String.format(Locale.ENGLISH,"c%02d.e",i+1));
				Face[2][i] = decryptFile(path,String.format(Locale.ENGLISH,"d%02d.e",i+1));
				Face[3][i] = decryptFile(path,String.format(Locale.ENGLISH,"h%02d.e",i+1));
				// On failure, slots already filled for earlier ranks keep their downloaded images
				// until ReloadDeck loads the HD set over them.
				if	(Face[0][i]==null||Face[1][i]==null||Face[2][i]==null||Face[3][i]==null)
				{
					Common.instance.showShortToastResource(R.string.images_oom1);
					Common.instance.setCurrentFace(HDFace);
					Common.instance.setCurrentDeck(Images.SeaShellBackDeck);	
					Deck.self.updateMeshDetails();
					return false;
				}
			}
		}
		catch (Exception e)
		{
			Common.instance.showShortToastResource(R.string.images_oom1);
			Common.instance.setCurrentFace(HDFace);
			Common.instance.setCurrentDeck(Images.SeaShellBackDeck);	
			Deck.self.updateMeshDetails();
			return false;
		}
		catch (Error e)
		{
			Common.instance.showShortToastResource(R.string.images_oom1);
			Common.instance.setCurrentFace(HDFace);
			Common.instance.setCurrentDeck(Images.SeaShellBackDeck);	
			Deck.self.updateMeshDetails();
			return false;
		}
		return true;
	} 

	/**
	 * Recycles _bmp when given, then decodes resource id; id 0 means release only. The result is
	 * null for id 0, after any failure, or whenever _bmpErrorShown is already set, in which case
	 * _bmp is also left unrecycled.
	 */
	private static Bitmap bmp(Bitmap _bmp,int id)
	{
		Bitmap bmp = null;
		// Once the latch is set, every later call in the same load returns null immediately, which
		// keeps a failing pass from adding more memory pressure.
		if	(!_bmpErrorShown)
		{
			// Exceptions and errors from recycle are swallowed so that a bad old bitmap never
			// blocks the new decode.
			if	(_bmp!=null) 
			{
				try 
				{
					_bmp.recycle();
				} 
				catch (Exception e) 
				{
				}
				catch (Error e) 
				{
				}
			}
			// Zero is not a valid resource id, so it doubles as the release-only signal.
			if	(id!=0)
			{
				try
				{
					bmp = BitmapFactory.decodeResource(Common.instance.getResources(),id);
				}
				catch (OutOfMemoryError ex)
				{
					// Only the first out-of-memory error of a pass shows a toast and changes
					// state; the flag check inside repeats the outer one.
					if	(!_bmpErrorShown)
					{
						if	(_loadingNonOrigDeck)
						{
							//switch to the deck that needs the least memory (no fallback on this)
							Common.instance.setCurrentFace(OrigFace);
							Common.instance.showLongToast(Common.instance.getText(R.string.images_oom1));
						}
						else
							Common.instance.showLongToast(Common.instance.getText(R.string.images_oom2));
						//report only the first failure
						_bmpErrorShown = true;
					}
				}
				catch (Exception e)
				{
					bmp = null;
				}
			}
		}
		return bmp;
		
	}

	/**
	 * Maps backgroundTexture 0 to 11 to its resource. Any other value, including 12 (custom),
	 * leaves Background unchanged.
	 */
	public static void LoadSelectedBackground()
	{
		switch (Common.instance.backgroundTexture)
		{
			case 0:Background = bmp(Background,R.drawable.background0);
				break;
			case 1:Background = bmp(Background,R.drawable.background1);
				break;
			case 2:Background = bmp(Background,R.drawable.background2);
				break;
			case 3:Background = bmp(Background,R.drawable.background3);
				break;
			case 4:Background = bmp(Background,R.drawable.background4);
				break;
			case 5:Background = bmp(Background,R.drawable.background5);
				break;
			case 6:Background = bmp(Background,R.drawable.background6);
				break;
			case 7:Background = bmp(Background,R.drawable.background7);
				break;
			case 8:Background = bmp(Background,R.drawable.background8);
				break;
			case 9:Background = bmp(Background,R.drawable.background9);
				break;
			case 10:Background = bmp(Background,R.drawable.background10);
				break;
			// This is the last case, so no break is needed.
			case 11:Background = bmp(Background,R.drawable.background11);
		}
	}

	/**
	 * Builds Background from the user's picture. It returns false and falls back to a built-in
	 * background when no URI is set, the picture cannot be decoded, or scaling throws.
	 */
	public static boolean LoadCustomBackground()
	{
		//no custom image chosen
		if	("".equals(Common.instance.customImage))
		{
			// Only the custom setting 12 is reset to 1; another built-in choice is kept as it is.
			if	(Common.instance.backgroundTexture==12) 
				Common.instance.backgroundTexture = 1;
			LoadSelectedBackground();
			return false;
		}
		//load the source picture
		Uri uri;
		Bitmap bitmap;
		// customImage holds a content URI string that is resolved through the content resolver in
		// decodeUri.
		uri = Uri.parse(Common.instance.customImage);
		bitmap = decodeUri(uri);
		if	(bitmap==null) //source picture missing 
		{
			// A picture that cannot be read is forgotten, so later loads do not try it again.
			Common.instance.customImage = "";
			if	(Common.instance.backgroundTexture==12) 
				Common.instance.backgroundTexture = 1;
			LoadSelectedBackground();
			return false;
		}
		//scale to the background size
		int width, height; 
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The two scales are independent, so the aspect ratio is not kept. For example, 2048 by
		// 1536 gives 0.5 and about 0.667, and both sides end up 1024.
		float width_scale = ((float) BACKGROUND_REQUIRED_SIZE) / width;
		float height_scale = ((float) BACKGROUND_REQUIRED_SIZE) / height;
		matrix.postScale(width_scale, height_scale);
		// rotate the Bitmap
		if (Common.instance.customImageRotate)
		{
			// Applied after scaling, so the output stays 1024 by 1024 and only turns a quarter
			// counterclockwise.
			matrix.postRotate(-90);
		}
		try
		{
			// The filter flag true smooths the scaled pixels; the subsampled source bitmap is not
			// kept afterwards.
			Background = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
			return true;		
		}
		catch (Exception ex)
		{
			// Unlike the earlier fallbacks, this one forces texture 1 unconditionally.
			Common.instance.customImage = "";
			Common.instance.backgroundTexture = 1;
			LoadSelectedBackground();
			return false;
		}
		catch (Error ex)
		{
			Common.instance.customImage = "";
			Common.instance.backgroundTexture = 1;
			LoadSelectedBackground();
			return false;
		}
	}

	/**
	 * Decodes the picture at uri in two passes: first only its bounds, then its pixels with a
	 * power-of-two inSampleSize. The sample size doubles on each failure until the target size
	 * drops below 256. It returns null if the first open fails or every attempt fails.
	 */
	private static Bitmap decodeUri(Uri uri) 
	{        
		Bitmap bitmap = null;
		// Decode image size
		try 
		{
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
			// allocates no pixels.
			InputStream bounds = Common.instance.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(bounds, null, boundsOptions);
			Common.closeQuietly(bounds);
			// Find the correct scale value. It should be the power of 2.
			REQUIRED_SIZE = 2;
			while(REQUIRED_SIZE<boundsOptions.outWidth) REQUIRED_SIZE = REQUIRED_SIZE * 2;            
			while((REQUIRED_SIZE/2)>=Common.designWidth) REQUIRED_SIZE /= 2;            
			// Target trace: for outWidth 3000, REQUIRED_SIZE doubles from 2 up to 4096, then
			// halves while its half is at least designWidth. With a designWidth of 1280, for
			// example, it stops at 2048.
			int width_tmp = boundsOptions.outWidth;
			int height_tmp = boundsOptions.outHeight;
			int scale = 1;
			// The loop doubles scale while both halved sides stay at least REQUIRED_SIZE. For 3000
			// by 2000 against 2048, 1500 is already below it, so scale stays 1.
			do 
			{
				if((width_tmp / 2 < REQUIRED_SIZE) || (height_tmp / 2 < REQUIRED_SIZE)) break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			} while(true);
			// Decode with inSampleSize
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// Retry loop: each failed decode halves REQUIRED_SIZE and doubles scale. A decode that
			// returns normally breaks out at once, even when it returns null.
			do 
			{
				// The stream is reopened on each attempt and closed by try-with-resources. Failing
				// to reopen it here throws inside the try and counts as a failed attempt.
				try (InputStream pixels = Common.instance.getContentResolver().openInputStream(uri))
				{
					// inSampleSize equal to scale makes the decoder keep every scale-th pixel in
					// each direction; for example, 4 cuts the pixel count by 16.
					decodeOptions.inSampleSize = scale;
					bitmap = BitmapFactory.decodeStream(pixels, null, decodeOptions);
					//decoding finished without throwing, return whatever it produced
					break;
				} 
				catch (OutOfMemoryError ex) //ran out of memory, retry with a smaller sample
				{
					// Out-of-memory is caught separately before the general Error case, but both
					// take the same step.
					REQUIRED_SIZE /= 2;
					scale *= 2;
				}
				catch (Error ex)
				{
					REQUIRED_SIZE /= 2;
					scale *= 2;
				}
				catch (Exception ex) //can't decode (e.g. corrupted file)
				{
					REQUIRED_SIZE /= 2;
					scale *= 2;
				}
				// The stop test runs only after a failure. For example, a target of 2048 allows
				// attempts at targets 2048, 1024, 512 and 256 before 128 ends the loop with a null
				// bitmap.
				if	(REQUIRED_SIZE<256) //give up once the target size gets too small
					break;
			} while (true);
		} 
		catch (FileNotFoundException e) {}
		// Return bitmap
		return bitmap;
	}	
}
