/*
 * Shows the splash layout, checks for a network connection and then starts the iWatch activity.
 * With a connection, a background thread waits up to _splashTime milliseconds in 100 ms steps, or
 * less once a touch clears _active, then finishes this screen and launches iWatch. Without one, a
 * dialog offers the system settings or lets the user continue anyway. Any return from a started
 * activity reruns the whole check through onActivityResult.
 */
package com.welnerel.iwatch.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SplashScreen extends Activity {
    /**
     * Cleared by onTouchEvent on the UI thread and read by the splash thread to end the wait
     * early.
     */
    protected boolean _active = true;
    protected int _splashTime = 1000; // time to display the splash screen in ms
    private Activity mActivity;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        Log.i("Info", "Application Start");
         
        LinearLayout loginLayout = new LinearLayout(this);
        mActivity = this;
        loginLayout.setOrientation(LinearLayout.VERTICAL);
        
        prepareForAppRun();
 
    }
    
    private void prepareForAppRun(){
    	
    	// thread for displaying the SplashScreen
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // With _splashTime 1000 and no touch, the loop sleeps ten times at 100 ms
                    // each; after a touch it exits once the current sleep ends.
                    while(_active && (waited < _splashTime)) {
                        sleep(100);
                        if(_active) {
                            waited += 100;
                        }
                    }
                } catch(InterruptedException e) {
            	      // do nothing
                } finally {
                    // This sits in finally, so an interrupt still closes the splash and opens
                    // iWatch.
                    finish();
                    Intent _intent = new Intent().setClass(mActivity, iWatch.class);
                    
                    mActivity.startActivityForResult(_intent, 2);					
                }
            }
        };
        
        if(this.hasActiveInternetConnection(this)){
    	Log.i("Info", "Internet access - active");
        splashTread.start();
        }
        else{
        	Log.i("Info", "Internet access - deactivated"); 
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Internet connection is not enabled. Do you want to go to settings menu?");
			dialog.setIcon(R.drawable.icon);
			
        	// Settings is opened for a result, so coming back triggers onActivityResult and a
        	// fresh connectivity check.
        	dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int id){
		    			Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
		    			mActivity.startActivityForResult(i, 2);
		    			
	    		}});

            // Continue starts the wait thread even though there is no connection.
            dialog.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	splashTread.start();      
                }
            });
            
            dialog.show();
        }
    }

    public boolean hasActiveInternetConnection(Context context) {
        boolean isConnected=false;
    	if (isNetworkAvailable()) {
            isConnected = true;
        } else {
            Log.d("Error","No network available!");
        }

        return isConnected;
    }
     
    
    /* Called when a started activity returns, e.g. the settings screen */
    @Override       
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        Log.i("Info","come back");        
            
        // The request code is not checked, so a return from either activity started with code 2
        // reruns the check and may show the dialog again.
        prepareForAppRun();
     }
     
    
    /**
     * Checks Wi-Fi first, then mobile, then whatever network is active, and returns true at the
     * first connected one; for example, Wi-Fi off but mobile connected gives true from the second
     * branch.
     */
    private boolean isNetworkAvailable() {
    	boolean available = false; 

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        //check for wifi
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if( wifiNetwork != null && wifiNetwork.isConnected() ) {
            //we have wifi so we are online
            available = true;
        }else{
        //revert to checking if we have some sort of mobile network
	        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if( mobileNetwork != null && mobileNetwork.isConnected()) {
	        //we have mobile so we are online
	        available = true; 
	        }else{
	            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	            if (activeNetwork != null && activeNetwork.isConnected()) {
	                available = true; //some other active network
	            } else {
	                available = false; //no network connection info
	            }
	        }  
	    }
		return available;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press-down shortens the splash, but every touch event is consumed by returning
        // true.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        _active = false;
        }
        return true;
    }	
}
