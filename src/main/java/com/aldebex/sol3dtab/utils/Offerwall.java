/*
 * Keeps the app's offer-wall point balance, split into a Tapjoy-backed part and a device-only
 * part, and ties it to the Tapjoy SDK and to the front screen's menu and ads. Nearly all state is
 * static: the constructor stores the one instance in self, which every static entry point checks
 * and which the SDK gets as the callback for point queries and spends. Balances are saved to and
 * loaded from the "settings" preferences together with two derived check values, and a mismatch on
 * load wipes the balance. Spends are deducted locally at once and then reconciled by the SDK
 * callbacks, which also refresh the menu texts.
 */
package com.aldebex.sol3dtab.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldebex.sol3dtab.Common;
import com.aldebex.sol3dtab.Front;
import com.aldebex.sol3dtab.R;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.UUID;

public class Offerwall implements TapjoyNotifier, TapjoyEarnedPointsNotifier, TapjoySpendPointsNotifier
{
	private static Offerwall self 		= null;
	public static boolean useOfferWall 	= false;
 	public static int SOLUTION_PRICE 	= 50;
    /**
     * Mirror of the Tapjoy server balance, overwritten by getUpdatePoints and
     * getSpendPointsResponse.
     */
    private static int PointsTJ			= 0;
    /**
     * Device-only balance, changed by SpendPoints and by the load, check and reset steps here.
     */
    private static int PointsMT			= 0;
    /**
     * 1 when the wall is enabled, else 0; SpendPoints and ShowOfferwall need it to be 1 before
     * touching the SDK.
     */
    private static int mUsingWall 		= 0;
    /**
     * SpendPoints sets -1 while a server spend is pending and 0 when nothing was sent; the
     * callbacks set 0 on success and 1 on failure.
     */
    public static int SpendPointsError 	= -1;
    public static boolean mSolutionRequest = false;
    /**
     * Check values saved with the balance: Running must equal Points() and Reward must equal
     * provideReward(), or getFields zeroes everything on load.
     */
    private static int Running         	= 0;
    private static int Reward          	= 0;
    public static int Points()
    {
    	return PointsTJ + PointsMT;
    }
    
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private static String uniqueID 		= null;

    public Offerwall()
    {
    	// Set first because every static helper, including those called below, returns early while
    	// self is null.
    	self = this;
	
    	ConfirmOfferwallProvider();
		if (useOfferWall)
		{
			try
	    	{
				// Any exception or error while connecting turns the wall off and skips loading
				// points, so later calls do nothing.
				TapjoyConnect.requestTapjoyConnect(Common.instance.getApplicationContext(), Common.instance.getText(R.string.tapjoy_app).toString(), Common.instance.getText(R.string.tapjoy_key).toString()); 
		}
		catch(Exception e){useOfferWall=false;return;}
		catch(Error e)		{useOfferWall=false;return;}

			// The local load gives an immediate balance; the server query answers later through
			// getUpdatePoints, which replaces PointsTJ.
			GetLocalPoints();
			GetServerPoints();
		}
    }

    /**
     * The wall is enabled only when Common.Gingerbread() is true and the build is neither pro nor
     * Amazon; this must run before anything reads useOfferWall or mUsingWall.
     */
    public static void ConfirmOfferwallProvider()
    {
    	useOfferWall = Common.Gingerbread();
    	mUsingWall = 0;
    	if (Common.isProVersion)
    		useOfferWall = false;
    	if (Internet.isAmazon())
    		useOfferWall = false;

    	if (useOfferWall) mUsingWall = 1;
    }

    
    public static void SavePoints()
    {   
    	//save Points to prefs 
        SharedPreferences settings = Common.instance.getSharedPreferences("settings", 0);
   	    SharedPreferences.Editor editor = settings.edit();
   	    editor.putInt("LastPointsTJ", PointsTJ);
   	    editor.putInt("LastPointsMT", PointsMT);
   	    // Recomputed between the puts so the stored check values describe the balances being
   	    // written.
   	    setFields();
   	    editor.putInt("Running", Running);
   	    editor.putInt("Reward", Reward);
   	    editor.commit();
    }

    
    /**
     * Saves first so the balance is on disk before the app is paused; SDK exceptions and errors
     * are swallowed.
     */
    public static void OfferwallPause()
    {
        if (self!=null)
        {
        	if (useOfferWall)
        	if (TapjoyConnect.getTapjoyConnectInstance()!=null)
        	{
           		SavePoints();

        		try
            	{
        			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);  
        			TapjoyConnect.getTapjoyConnectInstance().appPause();
            	}
        		catch (NullPointerException e) { }
            	catch (Exception e) { }
            	catch (Error e) { }
        	}
        }
    }

    public static void OfferwallResume()
    {
    	if (self!=null)
    	{
    		if (useOfferWall)
    		if (TapjoyConnect.getTapjoyConnectInstance()!=null)
    		{
    			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
    			TapjoyConnect.getTapjoyConnectInstance().appResume();
    			// Reloading from preferences also re-runs the check values through getFields and
    			// refreshes the menu.
    			GetLocalPoints();
    		}
    	}
    }
    
    
    public static void GetLocalPoints()
    {
    	//load Points from prefs 
    	if (useOfferWall)
    	{
	    	SharedPreferences settings = Common.instance.getSharedPreferences("settings", 0);
	    	// The in-memory value is the default, so a missing key leaves the balance as it was.
	    	PointsTJ =			settings.getInt("LastPointsTJ", PointsTJ);
	    	if (PointsTJ<0) 	PointsTJ=0; 	//probably not necessary
	    	PointsMT =			settings.getInt("LastPointsMT", PointsMT);
	    	if (PointsMT<0) 	PointsMT=0; 	//probably not necessary

	    	// For one version string, when the upgrade message differs from the version, the check
	    	// values are recomputed from the loaded balance so they act as defaults if the keys
	    	// below are absent.
	    	if (!(Common.instance.upgradeMessage.equals(Common.instance.version)))
	    		if("2.8.0".equals(Common.instance.version))
	    			setFields();
	    	Running =			settings.getInt("Running", Running);
	    	Reward =			settings.getInt("Reward", Reward);
	    	
	    	getFields();

	        UpdateOfferwallButton();
    	}
    }
        
    
	/**
	 * An empty balance just refreshes the check values; a non-empty one whose stored values don't
	 * match is zeroed and saved.
	 */
	public static void getFields()
    {
    	if (Points()==0)
    	{
    		setFields();
    	}
    	else
    	if (Running!=Points() || Reward!=provideReward())
    	{
    		ResetPoints();	//make sure to SavePoints() after!
    		SavePoints();
    	}
    }
    
    /**
     * Derived from the total alone; e.g. 50 points: 50*1451 = 72550, 72550 % 457 = 344, 344 ^
     * 0x1c3 = 155.
     */
    private static int provideReward()
    {
    	return ((((Points()*1451)%457)^0x1c3));
    }
    
    private static void setFields()
    {
	    Running = Points();
	    Reward = provideReward();
	    // Totals above 100000 are zeroed instead of kept.
	    if (Running>100000)
	    	ResetPoints();
    }
    
    private static void ResetPoints()
    {
    	PointsTJ = PointsMT = Running = Reward = 0;
    }


    
    
    public static void GetServerPoints()
    {
    	if (self!=null)
    	if (useOfferWall)
    	{
    	    	if (TapjoyConnect.getTapjoyConnectInstance() != null)
    			{
    				try
    		    	{
    	    	    	// Asynchronous: the answer arrives in getUpdatePoints or
    	    	    	// getUpdatePointsFailed.
    	    	    	TapjoyConnect.getTapjoyConnectInstance().getTapPoints(self);
    		    	}
    		    	catch (Exception e) { e.printStackTrace(); }
    			}
    	}
    }


    
    public static void SpendPoints(int _points)
    {
    	if (self!=null)
    	{
    		// Cleared even when the guards below skip the spend, so a skipped spend reads as
    		// success.
    		SpendPointsError = 0;
		    if (useOfferWall)
		    if (_points!=0)
		    if (Points()!=0)
		    {
		    	int _spendTJ = 0;
		    	int _spendMT = 0;
		    	if (mUsingWall==1)
		    	if (TapjoyConnect.getTapjoyConnectInstance() != null)
		    	{
		    		// Takes from the server balance first and from the local one for the rest,
		    		// each capped at what it holds; e.g. 50 with TJ 30 and MT 40 gives 30 and 20,
		    		// with TJ 80 gives 50 and 0, with TJ 10 and MT 15 gives 10 and 15. With the
		    		// wall flag off or no SDK instance, nothing is spent.
		    		_spendTJ = _points;
	    			if (_spendTJ>PointsTJ)
					{
						_spendTJ = PointsTJ;
						if (_points-_spendTJ>PointsMT)
							_spendMT = PointsMT;
						else
							_spendMT = _points - _spendTJ;
					}
		    	}

	    		if (_spendTJ>0 && TapjoyConnect.getTapjoyConnectInstance() == null)
    				_spendTJ = 0;
		    	if (_spendTJ<0) 	_spendTJ=0; 	//probably not necessary
		    	if (_spendMT<0) 	_spendMT=0; 	//probably not necessary

	    			if (_spendTJ>0)
	    			{
	    				// Deducted before the server confirms; success replaces PointsTJ with the
	    				// server total, and a failure refunds it only for a solution-price spend.
	    				PointsTJ -= _spendTJ;
	    				SpendPointsError = -1;
	    			
    					// Only a spend of exactly SOLUTION_PRICE is marked, so
    					// getSpendPointsResponseFailed knows to add it back.
    					mSolutionRequest = (_spendTJ == Offerwall.SOLUTION_PRICE)?true:false;

    					try
    			    	{
			    			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(_spendTJ, self);
    			    	}
    			    	catch (Exception e) { e.printStackTrace(); }
	    			}
			    	if (_spendMT>0)
				    		PointsMT -= _spendMT;

		    	UpdateOfferwallButton();
		        if (Common.instance.pointsOnAds)
		        {
		        	Front.self.setAdVisible(false);
		        }
		    	
		    	SavePoints();
		    }
    	}
    }

    
    public static void RequestToShowOfferwall()
    {
    	if (self!=null)
    	{
		    if (useOfferWall==false)
		    {
				Common.instance.showLongCustomToast(Common.instance.getText(R.string.tapjoy_No_support));
		    	return;
		    }
		    // With an empty balance the user is first asked through a custom dialog tagged
		    // "tapjoyOfferwall" instead of the wall opening directly.
		    if (Points()==0)
		    {
				Common.instance.showCustomDialog(Common.instance.getText(R.string.tapjoy_Offerwall).toString(),
						Common.instance.getText(R.string.tapjoy_firstTime),
						Common.instance.getText(R.string.tapjoy_Dialog_Yes).toString(),
						Common.instance.getText(R.string.tapjoy_Dialog_No).toString(),
						"tapjoyOfferwall", "");
		    }
		    else
		    	ShowOfferwall();
    	}
    }
    
    
    public static void ShowOfferwall()
    {
    	if (self!=null)
    	if (useOfferWall)
    	if (mUsingWall==1)
        if (TapjoyConnect.getTapjoyConnectInstance() != null)
    	{
			try
	    	{
		    	TapjoyConnect.getTapjoyConnectInstance().showOffers();
	    	}
	    	catch (Exception e) { e.printStackTrace(); }
    	}
    }
    
    
    /**
     * Needs Front.self to be set; the change is posted to its UI thread, so callers need not be on
     * that thread.
     */
    public static void UpdateOfferwallButton()
    {
    	//updates the menu texts and ad visibility for the current points
		if (useOfferWall)
		if (Front.self.miFrHideAds!=null)
		if (Front.self.miFrSolution!=null)
		{
			Front.self.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Points() is read when the runnable runs, not when it is posted.
					if (Points()>0)
					{
						Front.self.miFrSolution.setText(Common.instance.getText(R.string.front_menu_Solve).toString() + Points());
						if (Common.instance.pointsOnAds)
						{
							Front.self.miFrHideAds.setText(Common.instance.getText(R.string.front_menu_Points).toString() + Points());
							Front.self.setAdVisible(false);
						}
						else
						{
							Front.self.miFrHideAds.setText(Common.instance.getText(R.string.front_menu_Hide_Ads));
							// The ad shows unless the front screen reports it hidden.
							Front.self.setAdVisible(Front.self.GetHideAdForUI()?false:true);
						}
					}
					else
					{
						Front.self.miFrSolution.setText(Common.instance.getText(R.string.front_menu_Solution));
						Front.self.miFrHideAds.setText(Common.instance.getText(R.string.front_menu_Hide_Ads));
						Front.self.setAdVisible(Front.self.GetHideAdForUI()?false:true);
					}
				}
			});
		}
    }
    
    
    private static void checkPointsChangedTJ(int _updatepointsTotal)
    {
		// A rise of more than 100 over the local value is announced as a reward; e.g. 20 to 150
		// shows 130, while 20 to 100 shows nothing. The server total then replaces PointsTJ either
		// way.
		if (_updatepointsTotal>PointsTJ+100)	//only for rewards - not spend
		{
			Common.instance.showLongCustomToast(Common.instance.getText(R.string.tapjoy_Reward1).toString() + 
					Integer.toString(_updatepointsTotal-PointsTJ) + 
					Common.instance.getText(R.string.tapjoy_Reward2).toString());
			Common.instance.showLongCustomToast(Common.instance.getText(R.string.tapjoy_Reward1).toString() + 
					Integer.toString(_updatepointsTotal-PointsTJ) + 
					Common.instance.getText(R.string.tapjoy_Reward2).toString());
		}
		PointsTJ = _updatepointsTotal;
		if (PointsTJ<0) 	PointsTJ=0; 	//probably not necessary
		SavePoints();

		UpdateOfferwallButton();
    }
   
    
    /** Method that gets called with the current points total from the TJC server 
	 */
    @Override
    public void getUpdatePoints(String currencyName, int pointTotal)
    {
    	checkPointsChangedTJ(pointTotal);
    }



    @Override
    public void earnedTapPoints(int amount)
    {
    }



    
    /** Method that gets called if there is a failure to get current points from the TJC server 
	 */
    @Override
    public void getUpdatePointsFailed(String error)
    {
    }


    
    
    /** Method that gets called if the app has successfully spent Tap Points. pointTotal is the total balance for the user 
	 */
    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal)
    {
    	// Clears the pending state and takes the server total over the local deduction made in
    	// SpendPoints.
    	SpendPointsError = 0;
    	PointsTJ = pointTotal;
    	mSolutionRequest = false;
        SavePoints();
		UpdateOfferwallButton();
    }


    
    
	/** Method that gets called if there is a failure to spend points. 
	 * */
    @Override
    public void getSpendPointsResponseFailed(String error)
    {
    	SpendPointsError = 1;
    	// Only solution-price spends are refunded locally; other failed spends stay deducted until
    	// the next server total arrives.
    	if (mSolutionRequest)
    		PointsTJ += Offerwall.SOLUTION_PRICE;	//add points back to PointsTJ for the new attempt
    	SavePoints();
		UpdateOfferwallButton();
    }
    
	
    
    
	/**
	 * Returns a per-install id: cached in memory, else read from its own preferences file, else a
	 * new random UUID with its dashes removed (32 hex characters), which is saved. Synchronized so
	 * concurrent first calls create only one.
	 */
	public static synchronized String id(Context context)
	{
		if (uniqueID == null)
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null)
			{
				uniqueID = UUID.randomUUID().toString();
				uniqueID = uniqueID.replaceAll("-", "");
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();
			}
		}
		return uniqueID;
	}
	
}
