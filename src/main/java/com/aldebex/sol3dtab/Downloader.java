/*
 * Downloads one card deck from a server into its own folder and checks every file against a
 * manifest. Pressing download first fetches manifest.txt. A Handler runnable then polls every 50
 * ms and starts one DownloadFileAsync at a time, walking the mFiles/mSizes table that the manifest
 * fills. Each task's onPostExecute lowers the running count. Once all 56 slots are handed out, or
 * a size mismatch forces a stop, it calls DeckInstalled to verify the folder, then either selects
 * the deck or fails. The static DeckName must be set before the activity starts, because onCreate
 * builds both the URL and the local path from it.
 */
package com.aldebex.sol3dtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Images;
import com.aldebex.sol3dtab.utils.Internet;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader extends Activity {
	/**
	 * Must be set before launch; onCreate appends it to both UrlPath and Path, and the values
	 * "precious" and "space" also pick a sample image and description.
	 */
	public static String DeckName=null;
	
	/**
	 * Default base, used only when the "deckServer" preference is absent; onCreate then appends
	 * DeckName and a slash.
	 */
	private String UrlPath = "http://www.decks.example/android/";
	private String Path;
	private final Handler dlHandler = new Handler(); 
	/**
	 * _threadCount counts tasks started but not yet finished, and the runnable starts a new one
	 * only at zero, so files download strictly one after another; _nextNum is the next mFiles
	 * slot, with 56 meaning stop.
	 */
	private int _threadCount, _nextNum=0;
	private Runnable dlRunnable;
	private ScrollView svDlScroller;
	private ImageView ivDlSample;
	private TextView tvDlMessage, tvDlFeedback;
	
	public static Downloader self=null;
	
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bDlClose: 
				finish();
				break;
			case R.id.ivDlSample:
			case R.id.tvDlMessage: 
				// Tapping the sample image or description scrolls the text down by 80 pixels.
				svDlScroller.scrollBy(0, 80);
				break;
				
			case R.id.bDlDownload:
				// Images.prepareKey must succeed before anything is fetched; on false the activity
				// toasts and closes through handleFailed.
				if (Images.prepareKey()==false) {
					Common.instance.showLongCustomToast("Encryption not supported on this device.");
					handleFailed("Images.prepareKey()");
				} else {
					// Disabling download and hiding close stops a second run from starting and
					// stops the user leaving mid-download.
					findViewById(R.id.bDlDownload).setEnabled(false);
					findViewById(R.id.bDlClose).setVisibility(View.GONE);
					
					startDownload();
				}
				break;				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.downloader);	
	    self=this;
	    Common.currentActivity=this;
	    if (Common.Gingerbread()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // So phone doesn't dim screen
	    
	    // For example, a base of ".../android/" with DeckName "space" gives ".../android/space/".
	    UrlPath=getSharedPreferences("prefs", MODE_PRIVATE).getString("deckServer", UrlPath)+DeckName+"/";
	    Path=Common.PathToDownload()+DeckName+"/";
	    
	    svDlScroller = findViewById(R.id.svDlScroller);
	    
	    ivDlSample = findViewById(R.id.ivDlSample);
	    tvDlMessage = findViewById(R.id.tvDlMessage);
	    tvDlFeedback = findViewById(R.id.tvDlFeedback);
	    if ("precious".equals(DeckName)) {
	    	ivDlSample.setImageResource(R.drawable.deckprecioussample);
	    	tvDlMessage.append(getText(R.string.dl_precious_description));
	    }
	    if ("space".equals(DeckName)) {
	    	ivDlSample.setImageResource(R.drawable.deckspacesample);
	    	tvDlMessage.append(getText(R.string.dl_space_description));
	    }	    
	    
	    ivDlSample.setOnClickListener(mOnClick);
	    tvDlMessage.setOnClickListener(mOnClick);
	    tvDlMessage.append("\n"+getText(R.string.dl_message));
	    
	    Common.instance.setupButton(R.id.bDlDownload, mOnClick);
	    Common.instance.setupButton(R.id.bDlClose, mOnClick);
	    
	    // Without writable mounted storage the download button stays disabled and a message is
	    // shown.
	    if (!checkExternalMedia()) {
	    	findViewById(R.id.bDlDownload).setEnabled(false);
	    	tvDlFeedbackAppend("\nExternal Media is NOT readable/writable\n");
	    }
	}
	@Override
	protected void onResume() {
		super.onResume();
	    Common.currentActivity=this;
	}

	/**
	 * Scrolling 80 pixels after each append keeps the newest progress text in view.
	 */
	private void tvDlFeedbackAppend(String str) {
		tvDlFeedback.append(str);
    	tvDlFeedback.invalidate();
    	svDlScroller.invalidate();
    	svDlScroller.scrollBy(0, 80);
    	svDlScroller.invalidate();							    	
	}
	/**
	 * Reads manifest lines of the form name=size and returns true only if each line splits into
	 * exactly two parts, the name resolves inside the deck folder, and the file there has exactly
	 * that length. An empty manifest therefore passes. On a length mismatch the file is also
	 * deleted, so a later download fetches it again.
	 */
	public static boolean DeckInstalled(String DeckName) {
		if (DeckName==null || "".equals(DeckName)) return false;
		
		String path=Common.PathToDownload()+DeckName+"/";
		File _manifest = new File(path, "manifest.txt"); 
		if (_manifest.exists()==false) return false;
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(_manifest));
			for (;;) {
				String line = br.readLine();
				String[] info;
				if (line==null) {
					break;
				} else {
					info = line.split("=");
					if (info.length!= 2) {
						br.close();
						return false;
					}
				}
				if (!isInsideFolder(path, info[0])) {
					br.close();
					return false;
				}
				File _file=new File(path, info[0]);
				if (_file.length()!=Integer.parseInt(info[1])) {
					br.close();
					_file.delete();
					return false;
				}
			}
			br.close();
			return true;
		} catch (IOException e) {
			return false;
		}

	}
	
	/**
	 * Canonical paths resolve ".." and links. Adding the separator means a sibling such as "deck2"
	 * doesn't match base "deck", and the folder itself is rejected. Example: folder /x/deck with
	 * name "../other" gives /x/other, which doesn't start with "/x/deck/", so the result is false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Deletes contents depth-first, then the folder itself, and returns only that last delete's
	 * result. If listFiles gives null it returns true without deleting anything.
	 */
	private static boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files==null) return true;
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}
	public static void DeleteDeck(String DeckName) {
    	File path=new File(Common.PathToDownload()+DeckName+"/"); 
    	deleteDirectory(path);
    	return;
	}
	/**
	 * Logs the reason, shows the generic failure toast and closes the activity.
	 */
	private void handleFailed(String str) {
		Log.d("Downloaded","Failed: "+str);
		Common.instance.showLongCustomToast(getText(R.string.dl_Download_failed));
		finish();
	}
	private void startDownload() {
		// The feedback text is formatted with the total slot count of 56.
		tvDlFeedbackAppend(String.format(getText(R.string.dl_Download_feedback).toString(),56));
		File folder = new File(Path); 
		folder.mkdirs();
		new File(folder, "manifest.txt").delete(); // If we don't we'll think it's ok, even though we dropped connection
		_threadCount = 0;
		_nextNum = 0;
		// Slot 0 is always the manifest; doInBackground never skips it by size, so it is fetched
		// fresh on every run.
		mFiles[_nextNum]="manifest.txt"; mSizes[_nextNum]=0; // Add Manifest so we actually load it up;

		// Each run first removes its own pending post, so only one stays queued, and it re-posts
		// itself every 50 ms. It does work only when no task is running.
		dlRunnable = new Runnable() {
	        public void run() {
	        	dlHandler.removeCallbacks(dlRunnable);
	        	if (_threadCount<1) {
	        		// Returning here without re-posting ends the polling, either after every slot
	        		// has been handed out or after a failure set the index to 56.
	        		if (_nextNum==56) 
	        			return;
		        	// Index 1 means the manifest task has finished. Its lines fill slots 1 onward,
		        	// and since i must end at 56 the manifest has to list exactly 55 files.
		        	if (_nextNum==1) { // After we Successfully read Manifest, process all files in it.
		        		File _manifest = new File(Path, "manifest.txt"); 
		        		if (_manifest.exists()==false) {
		        			handleFailed("!_manifest.exists()");
		        			return;
		        		}
		        		BufferedReader br;
		        		try {
		        			br = new BufferedReader(new FileReader(_manifest));
			        		int i=1;
		        			for (;;) {
			        			String line = br.readLine();
			        			String[] info;
			        			if (line==null) {
			        				break;
			        			} else {
			        				info = line.split("=");
			        				if (info.length!= 2) {
			        					br.close();
			        					handleFailed("info.length!=2");
			        					return;
			        				}
			        			}
			        			if (!isInsideFolder(Path, info[0])) {
			        				br.close();
			        				handleFailed("!isInsideFolder(Path, info[0])");
			        				return;
			        			}
			        			mFiles[i]=info[0];
			        			mSizes[i]=Integer.parseInt(info[1]);
			        			++i;
		        			}
		        			br.close();
		        			if (i!=56) {
		        				handleFailed("i!=Common.FilesInDeckDownload");
		        				return;
		        			}
		        		} catch (IOException e) {
		        			handleFailed("IOException e");
		        			return;
		        		}
		        	}
		        	// The task reads these fields, not its arguments, for the size checks, so they
		        	// must stay fixed until it finishes; the _threadCount gate keeps them fixed.
		        	mNextFile=mFiles[_nextNum]; mNextFilesize=mSizes[_nextNum];
		        	new DownloadFileAsync().execute(UrlPath+mNextFile, mNextFile);
		        	++_nextNum;
	        	}
	        	dlHandler.postDelayed(this, 50);
	        }
	    };
	    dlHandler.post(dlRunnable); 
	}
	
	// ******************************************************************
	private String mNextFile="";
	private int mNextFilesize=0;
	/**
	 * Slot 0 holds the manifest and slots 1 to 55 hold the manifest entries, each paired with its
	 * expected byte size in mSizes.
	 */
	private final String[] mFiles = new String[56];
	private int[] mSizes = new int[56];
	/**
	 * Returns true only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
	 */
	private boolean checkExternalMedia(){
	    boolean mExternalStorageAvailable = true;
	    boolean mExternalStorageWriteable = true;
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	    return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	/**
	 * Fetches one file; the arguments are the full URL and the file name relative to Path.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		String filename;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// execute runs this on the UI thread before the runnable's next tick, so the runnable
			// already sees the task as running.
			++_threadCount;
			if (_nextNum<9) tvDlFeedbackAppend("  " );
			// This runs inside execute, before the runnable increments _nextNum, so slot 0 shows
			// "1/56"; numbers up to 9 get two extra spaces so the columns line up.
			tvDlFeedbackAppend(String.format(" %d/%d ",_nextNum+1,56));								
		}

		@Override
		protected String doInBackground(String... aurl) {
			// A file already on disk with the expected length is not downloaded again; the loop
			// only emits progress, one dot per 1024 bytes, so 3000 bytes gives three dots.
			if (!"manifest.txt".equals(mNextFile)) {
				File _file=new File(Path,mNextFile);
				if (_file.length()==mNextFilesize) {
					long total=0;
					while (total<mNextFilesize) {
						publishProgress(""+(int)((total*100)/mNextFilesize));
						total+=1024;
					}
			        return null;
				}
			}
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
	            conexion.connect();
		        // this will be useful to display download percentage
		        // might be -1: server did not report the length
	            int lenghtOfFile = conexion.getContentLength();
	            // A zero length becomes 1 so the percent division never divides by zero.
	            if (lenghtOfFile==0) lenghtOfFile=1;
				// download the file
	            input = new BufferedInputStream(conexion.getInputStream(), 1024);
	            output = new FileOutputStream(Path+aurl[1]);
	 
	            byte data[] = new byte[1024];

	            long total = 0;
	 
	            int count;
	            // Progress is published once per read, so each read adds one dot.
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                // publishing the progress....
	                // After this onProgressUpdate will be called
	                publishProgress(""+(int)((total*100)/lenghtOfFile));
	 
	                // writing data to file
	                output.write(data, 0, count);
	            }
	 
	            // flushing output
	            output.flush();
	 
	            // closing streams
	            output.close();
	            input.close();
	            Log.d("Downloader",aurl[0]);
    		} catch (Exception e) {
    			// no partial file is left behind, and the reason is logged
    			new File(Path+aurl[1]).delete();
    			Log.d("Downloader",aurl[0]+" failed: "+e);
    		} finally {
    			Common.closeQuietly(output);
    			Common.closeQuietly(input);
    		}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... progress) {
			// The percentage is ignored; every update just appends one dot.
			tvDlFeedbackAppend(getText(R.string.dl_dot).toString());
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String filename) {
	        tvDlFeedbackAppend(getText(R.string.dl_dash)+"\n");
			// A non-manifest file with the wrong length is deleted and _nextNum jumps to 56, so no
			// further files start and the final DeckInstalled check decides the outcome.
			if (!"manifest.txt".equals(mNextFile)) {
				File _file=new File(Path,mNextFile);
				if (_file.length()!=mNextFilesize) {
					_file.delete();
					Log.d("Downloader",_nextNum+" "+mNextFile+" "+_file.length()+" "+mNextFilesize);
					_nextNum=56;// Since something got wrong, Bail, and reload
				}
			}
			--_threadCount;
			boolean done=false;
			// Finishing needs both conditions. For example, when slot 55 completes, _nextNum is
			// already 56 because the runnable incremented it right after execute.
			if (_nextNum==56 && _threadCount==0) done=true;
			if (done) {
				tvDlFeedbackAppend(getText(R.string.dl_Download)+" :)\n\n\n");
				// The whole folder is checked again; success records analytics, selects the deck
				// and closes, while failure goes through handleFailed.
				if (DeckInstalled(DeckName)) {
					Internet.AnalyticsMyBannerDownload(DeckName);
					Common.instance.selectThemesDeck(DeckName);
					finish();
				} else {
					handleFailed("!DeckInstalled(DeckName)");
				}
			}
		}
	}
}
