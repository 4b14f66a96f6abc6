/*
 * Hosts the Unity player and an SDK layer in one activity, forwarding lifecycle, input, memory and
 * configuration events to whichever of them exists. The UnityPlayer is built only by GameStart,
 * and the SDK connectors are set up once by SDKInit, so most forwarders first check mUnityPlayer
 * for null or check mSdkInit. onCreate sets up a full-screen immersive window and runs
 * SDKConnector.OnCreate. It then starts the game at once, unless the launching intent sets
 * HeroProtocol to false, in which case GameStart is left to a later caller. A battery receiver,
 * registered in onCreate and unregistered in onDestroy, feeds the charge level to SDKInfo.
 */
package com.zenretro.gplay.kowtw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.games.HZ.SDK.BDCSDK.BDCSDKConnector;
import com.games.HZ.SDK.MarketSDK.MarketSDKConnector;
import com.games.HZ.SDK.MyAlarmManager;
import com.games.HZ.SDK.SDKConnector;
import com.games.HZ.SDK.SDKInfo;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
        protected UnityPlayer mUnityPlayer;
        /**
         * Set only by SDKInit; until then, SDK forwarding is skipped in the lifecycle, input and
         * permission methods, except onRestart.
         */
        boolean mSdkInit = false;
        BatteryReceiver mBatteryReceiver = new BatteryReceiver();
        public static UnityPlayerActivity s_instance;
        
        // Setup activity layout
        @SuppressLint("NewApi")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	// Must come before any content is set, which happens in GameStart through
        	// setContentView.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
            	super.onCreate(savedInstanceState);	
        		AdjusetDisplayCount();
			HideNavigationBar();
			// Routes the "unity" extra through an overridable hook and stores the result back in
			// the intent, so a subclass can rewrite the arguments before the player is created.
			String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
			getIntent().putExtra("unity", cmdLine);
			if(Build.VERSION.SDK_INT >= 11)
			{
			    // The system can show the bars again after some interactions, so this listener
			    // reapplies the hidden state after every visibility change.
			    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() 
			    {
				@Override
				public void onSystemUiVisibilityChange(int visibility) 
				{
					HideNavigationBar();
				}
			    });
			}
		// Defaults to true when the extra is absent, so a plain launch starts the game
		// immediately.
		boolean bHeroProtocol = 
			getIntent().getBooleanExtra("HeroProtocol", true);
		if(bHeroProtocol)
		{
		    SDKConnector.OnCreate(this);
		    GameStart(false);
		}
		else
		{
		    // Only the connector's OnCreate runs; mSdkInit stays false and no player exists until
		    // GameStart is called.
		    SDKConnector.OnCreate(this);
		}
		
                //注册电量广播
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// The battery broadcast is sticky, so the receiver gets the current level right after
		// registering, then each change, until onDestroy unregisters it.
		registerReceiver(mBatteryReceiver, filter);    
        }

        /**
         * Returns its input unchanged, which is null when the intent has no "unity" extra.
         */
        protected String updateUnityCommandLineArguments(String cmdLine)
        {
                return cmdLine;
        }

        protected void SDKInit() {
        
            	// Later calls do nothing, so GameStart can call this each time.
            	if(!mSdkInit)
            	{
            	    mSdkInit = true;
            	    SDKInfo.currentActivity = this;
                    SDKInfo.currentContext = this;
                    MyAlarmManager.Init(this, this);
                    BDCSDKConnector.Init(this, this);
                    MarketSDKConnector.Init(this);
            	}

        }

        public void GameStart(boolean startUnity)
        {
            	SDKInit();
                mUnityPlayer = new UnityPlayer(this);
                // The player's hide_status_bar setting, true when unset, decides whether the
                // window also gets the full-screen flag.
                if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(mUnityPlayer);
                mUnityPlayer.requestFocus();
                // Passing true runs onStart directly, for calls made after the activity has
                // already started, so the new player and SDKConnector.onStart both run; onCreate
                // passes false because the system calls onStart afterwards.
                if(startUnity)
                	this.onStart();
        }
        // Quit Unity
        @Override protected void onDestroy ()
        {
                if (mUnityPlayer != null)
                        mUnityPlayer.destroy();
                if(mSdkInit)
                    SDKConnector.onDestroy();
                // Runs whether or not the game started, matching the registration that onCreate
                // always makes.
                unregisterReceiver(mBatteryReceiver);
                super.onDestroy();

        }
        
        // Pause Unity
        @Override protected void onPause()
        {
                super.onPause();
                if(mSdkInit)
                {
                    SDKConnector.onPause();
                    BDCSDKConnector.onPause();
                }
                if(mUnityPlayer != null)
                    mUnityPlayer.pause();
        }
        
        // Resume Unity
        @Override protected void onResume()
        {
                super.onResume();
                if(mSdkInit)
                {
                    SDKConnector.onResume();
                    BDCSDKConnector.onResume();
                }
                if(mUnityPlayer != null)
                    mUnityPlayer.resume();
        }
        
        // This ensures the layout will be correct.
        @Override public void onConfigurationChanged(Configuration newConfig)
        {
        	// The SDK sees the new configuration before super and the player do.
        	if(mSdkInit)
                    SDKConnector.onConfigurationChanged(newConfig);
        	
                super.onConfigurationChanged(newConfig);
                if(mUnityPlayer != null)
                    mUnityPlayer.configurationChanged(newConfig);
        }

        @Override
        protected void onStart() 
        {
                super.onStart();
                if(mUnityPlayer != null)
                    mUnityPlayer.start();
                if(mSdkInit)
                    SDKConnector.onStart();
        }

        @Override
        protected void onRestart() 
        {
                super.onRestart();
                SDKConnector.onRestart();
        }

        @Override
        protected void onStop() {
                super.onStop();
                if(mUnityPlayer != null)
                    mUnityPlayer.stop();
                if(mSdkInit)
                {
                    SDKConnector.onStop();
                }
        }

        @Override
        protected void onNewIntent(Intent intent) 
        {
                super.onNewIntent(intent);
    	        if(mSdkInit)
    	                SDKConnector.onNewIntent(intent);
        }
        
        @Override
    	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
                super.onActivityResult(requestCode, resultCode, data);
    	        if(mSdkInit)
    	                SDKConnector.onActivityResult(requestCode, resultCode, data);
	}

        @Override 
        public void onWindowFocusChanged(boolean hasFocus)
        {
    	        if(mSdkInit)
    	                SDKConnector.onWindowFocusChanged(hasFocus);
                super.onWindowFocusChanged(hasFocus);
                if(mUnityPlayer != null)
                    mUnityPlayer.windowFocusChanged(hasFocus);
        }

        @Override public boolean dispatchKeyEvent(KeyEvent event)
        {	
            // The SDK sees every key event, but its result is ignored. Only ACTION_MULTIPLE events
            // go straight to the player here; others take normal dispatch to onKeyDown or onKeyUp,
            // which inject them.
            if(mSdkInit)
                    SDKConnector.dispatchKeyEvent(event);
            if(mUnityPlayer!=null && event.getAction() == KeyEvent.ACTION_MULTIPLE)
            	return mUnityPlayer.injectEvent(event);
            return super.dispatchKeyEvent(event);
        }

        /**
         * Empty and without a super call, so no view or activity state is saved for recreation.
         */
        @Override public void onSaveInstanceState(Bundle outState)
        {
        }

        @Override
        public void onLowMemory() 
        {
                super.onLowMemory();
                if(mUnityPlayer != null)
                    mUnityPlayer.lowMemory();
        }

        @Override
        public void onTrimMemory(int i) 
        {
                super.onTrimMemory(i);
                // Only the critical running level forwards a low-memory call; other trim levels
                // reach only super.
                if (i == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null)
                {
                        mUnityPlayer.lowMemory();
                }
        }
        
        @Override public boolean onKeyUp(int keyCode, KeyEvent event)
        {
        	// Without a player, key and motion events are reported as handled (true) and dropped;
        	// the three handlers below work the same way.
        	if(mUnityPlayer != null)
        		return mUnityPlayer.injectEvent(event);
        	return true;
        }
        
        @Override public boolean onKeyDown(int keyCode, KeyEvent event)
        {
        	if(mUnityPlayer != null) 
        		return mUnityPlayer.injectEvent(event);
        	return true;
        }
        
        @Override public boolean onTouchEvent(MotionEvent event)
        {
        	if(mUnityPlayer != null)
        		return mUnityPlayer.injectEvent(event);
        	return true;
        }
        
        @Override public boolean onGenericMotionEvent(MotionEvent event)
        {
        	if(mUnityPlayer != null)
        		return mUnityPlayer.injectEvent(event);
        	return true;
        }
        
        @SuppressLint("NewApi")
        public void AdjusetDisplayCount()
	{
		// Display cutout modes exist from API 28; short-edges mode lets the window draw into the
		// cutout area.
		if(Build.VERSION.SDK_INT >= 28)
		{
			LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);        
		}	
	}
	
	private void HideNavigationBar()
	{
		// From API 19, immersive sticky keeps the bars hidden and shows them only briefly after a
		// swipe; older versions fall back to low profile, which dims the bars rather than hiding
		// them.
		if(Build.VERSION.SDK_INT >= 11)
			getWindow().getDecorView().setSystemUiVisibility
					((Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LOW_PROFILE)
	                          |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                          |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                          |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                          |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
	                          |View.SYSTEM_UI_FLAG_FULLSCREEN  
			                  );
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach both SDK handlers only after SDKInit has run; super is not
        // called.
        if (mSdkInit) {
            BDCSDKConnector.onRequestPermissionsResult(requestCode, permissions, grantResults);
            com.misaza.global.SDKManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
