/*
 * Hosts the reporting web site in a full-screen WebView and lets its pages drive native features
 * through this activity, exposed to page script as jsinterface. Page scripts fill the public form
 * fields through the setters, or build a multipart body with InitFormParts, formAddPart and
 * SendForm. They also pick photos, video or audio, which are recorded in mapFiles, and then
 * trigger an upload that copies WebView cookies into an Apache HTTP client, posts the body and
 * writes the reply's content_of_content block back into the page. Push messages in the launch
 * intent or a later intent choose which page to load. GCM registration is reported to the server
 * together with the location ID kept in shared preferences. Every path shares two progress
 * dialogs: pd for page loads and pdHorizontal for upload progress.
 */
package com.welnerel.iwatch.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map.Entry;

import net.iharder.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Implementing Runnable lets onHTMLSubmitClicked hand the activity itself to a new Thread, so run
 * calls sendMail away from the UI thread.
 */
@SuppressWarnings("deprecation")
public class iWatch extends Activity  implements Runnable{

	//SMS and Tel Prefix String
	private static final String SMS_URL = "sms:";
	private static final String TEL_URL = "tel:";
	/**
	 * Scheme prefixes are tested with startsWith, which is case sensitive, so only lowercase http:
	 * and https: prefixes match.
	 */
	private static final String HTTP_URL = "http:";
	private static final String HTTPS_URL = "https:";

	private static final int RESULT_SETTINGS = 1;

	/**
	 * Sender ID passed to GCMRegistrar.register when the device has no stored registration id yet.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * A single shared alert whose title is reset before each show, so form errors and validation
	 * messages all reuse it.
	 */
	AlertDialog alertDialog;

	/**
	 * Spinner covering page loads: showProgressDialog shows it, and onPageFinished dismisses it
	 * half a second after a load ends.
	 */
	ProgressDialog pd;
	
	/**
	 * Upload bar fed by the entities' progress listeners as a percentage of totalSize; unlike pd
	 * it can be cancelled by the user.
	 */
	ProgressDialog pdHorizontal;

	/**
	 * Coordinates pushed by page script through go and sent as the lat and lon parts. They stay
	 * empty strings until go runs, and because they are static they keep their values across a
	 * recreated activity.
	 */
	private static String strLat="";
	private static String strLng="";

	/**
	 * Upload slot named by the page in onHTMLButtonClicked and read again in onActivityResult to
	 * build the mapFiles key.
	 */
	String selectedFile  ;
	
	/**
	 * Maps a part name to a local file path for each attachment picked since the last successful
	 * submission. Keys are video, uploadN or taptotell, and a second pick for the same key
	 * replaces the first.
	 */
	HashMap<String, String> mapFiles ;
	
	GPSTracker gps ;
	
	Context context ;
	
	/**
	 * Target of sendMail's POST. It starts as the mobile endpoint on MY_DOMAIN and is replaced
	 * whenever the page follows a link containing page:complete_tip.
	 */
	String POST_URL;
	
	/**
	 * Multipart body assembled step by step from JavaScript; InitFormParts must create it before
	 * formAddPart or SendForm can use it.
	 */
	private CustomMultiPartEntity formParts ; 
	/**
	 * Content length of the body being sent, set just before execute. The progress listeners
	 * divide by it, so it has to be current before any bytes are written.
	 */
	long totalSize;
	
	/**
	 * Replaced by addCookies before every upload, so it always holds the WebView's cookies as of
	 * the last send.
	 */
	CookieStore cookieJar;
	WebView webView;
	/**
	 * Set by InitFormParts and never cleared. After the first form, formAddPart and SendForm keep
	 * using whatever entity InitFormParts created last.
	 */
	boolean initializedForm = false;
	BasicHttpContext localContext;
	
	boolean gps_enabled=false;
	boolean network_enabled=false;
	LocationManager locManager ;
	/**
	 * Default preferences; LOCATION_ID is read at startup and rewritten by ChangeLocation.
	 */
	SharedPreferences sharedPrefs ;

	//form values set from javascript
	public String parent_group = "";
	public String crime_type;
	public String idate = "";
	public String ihour = "";
	public String iminute = "";
	public String iampm = "";
	public String icity = "";
	public String ibname = "";
	public String iadd1 = "";
	public String iadd2 = "";
	public String izip = "";
	public String vehicle = "";
	public String vyear = "";
	public String vmake = "";
	public String vmodel = "";
	public String vcolor = "";
	public String sage = "";
	public String srace = "";
	public String ssex = "";
	public String sdesc = "";
	public String tip = "";
	/**
	 * Read by sendMail: 2 adds the myid part, and 1 also scrolls the page to the top after the
	 * reply.
	 */
	public String submit_type = "";
	public String myid = "";
	public String upload1_txt = "";
	public String upload2_txt = "";
	public String upload3_txt = "";
	public String upload4_txt = "";
	public String upload5_txt = "";
	public String video_txt = "";
	public String destination_user = "";
	
  @SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
@Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView = new WebView(this);
      
    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    // A saved LOCATION_ID takes precedence, and the resource value is used only until
    // ChangeLocation stores one. It is copied into GlobalVar before any feed URL is built from it.
    GlobalVar.getInstance().setLocationID(sharedPrefs.getString("LOCATION_ID", getString(R.string.LOCATION_ID)));
    setContentView(webView);
    
	gps = new GPSTracker(iWatch.this);
	// Runs at every start, so an existing registration id is sent to the server again along with
	// the current location ID.
	RegisterWithGCM();
	
	context = this;
	POST_URL = "http://" + getString(R.string.MY_DOMAIN) + "/itag/mobile/android";
	mapFiles = new HashMap<String, String>();
	// The negative button has no action of its own; pressing it just closes the dialog.
	alertDialog = new AlertDialog.Builder(iWatch.this).create();
	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Ok",
			new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			return;
		} }); 
	alertDialog.setIcon(R.drawable.icon);

	//Setup progress dialog
	pd = new ProgressDialog(iWatch.this);
	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	pd.setMessage(getString(R.string.app_loading));
	pd.setCancelable(false);
	// Shown before any page loads so the first load is covered; onPageFinished dismisses it.
	pd.show();
	
	pdHorizontal = new ProgressDialog(iWatch.this);
	pdHorizontal.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	pdHorizontal.setMessage("Uploading Request...");
	pdHorizontal.setCancelable(true);
	
	
	
	// JavaScript is needed both by the site's own scripts and by the javascript: URLs this class
	// loads to call back into the page.
	webView.getSettings().setJavaScriptEnabled(true);
	webView.getSettings().setSupportZoom(false);
	webView.getSettings().setBuiltInZoomControls(false);

	webView.setId(1989);

	// The CookieSyncManager instance must exist before addCookies calls getInstance().sync().
	CookieSyncManager.createInstance(this);
	
	
	//Inject an object into Javascript
	webView.addJavascriptInterface(this, "jsinterface");

	webView.setWebViewClient(new WebViewClient() {

		  
		@Override
		public void onPageFinished(WebView view, String url) {
			// The dismissal waits 500 ms on a side thread and is then posted back to the UI
			// thread, so the spinner stays up briefly after the page reports it has finished.
			if (pd.isShowing() && pd != null) {
					Thread thread = new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									Thread.sleep(500);
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											pd.dismiss();	
										}
									});
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}
							} 
						});
					thread.start();
                }
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {	
			// A URL whose scheme is not http or https, or whose host is not MY_DOMAIN, is handed
			// to another app through ACTION_VIEW instead of being loaded here.
			if (!isOwnDomainUrl(url)) {
				//get the click and open it in a browser
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(url)); 
	            startActivity(intent);
			} else {
				//Open tel: call with built in dialler
				if(url.startsWith(TEL_URL)) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				    startActivity(intent);
				} else if(url.startsWith(SMS_URL)){
					//Open sms URL with built in sms
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				    startActivity(intent);
				} else if(url.contains("page:complete_tip")){
					POST_URL = url;
					view.loadUrl(url);
			  	}else {
					//Load the url
					if(url.startsWith(HTTP_URL) || (url.startsWith(HTTPS_URL))){
						view.loadUrl(url);
					}
				}
	           
			}
			// Returning true every time stops the WebView from following any link by itself, so a
			// page loads only through the explicit loadUrl calls above.
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		    // Any resource URL ending in .mp4, including one requested by an embedded player, also
		    // opens in an external viewer.
		    if (url.endsWith(".mp4")) {
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        view.getContext().startActivity(intent);
		    }
		    
		    
		}
	});

	//Check incoming GCM Message
	Boolean load_url = notifyParse(getIntent());
	// notifyParse returns true only when it has already started a WebView load, so the home page
	// loads only when the launch intent picked no page.
	if (!load_url) {
		//GCM Message was not passed from outside, load normal URL.
		webView.loadUrl("http://" + getString(R.string.MY_DOMAIN) + getString(R.string.SERVER_URL));
	}
	
  }

  @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // A message delivered to the running activity uses the same parsing. Its result is ignored,
      // so the current page stays when nothing is loaded.
      notifyParse(intent);
  }

  /**
   * Reads the data and val extras. Example: data=post and val=17 load MY_DOMAIN plus FEED_POST_URL
   * formatted with the current location ID and 17, and return true. An external http link opens in
   * a browser and still returns false. A missing or empty val loads nothing.
   */
  private Boolean notifyParse(Intent intent) {
      Bundle extras = intent.getExtras();
	  boolean result = false;
      
      if (extras != null) {
          String data = extras.getString("data");
          String val = extras.getString("val");
          
          /* Format of GCM Message
            Arg1: data - Indicate what type of data type we are using. Possible value: url, feed, post
            Arg2: val - Contains the URL or ID of the post, dependent on type of data type specified in arg1.
           */

          if ("url".equals(data) && val != null && val.length() > 0) {
        	  //Standard URL, load val to WebView
        	  if (isOwnDomainUrl(val)) {
		          // The spinner is shown first so it covers this load; onPageFinished hides it
		          // again.
		          showProgressDialog();
	        	  webView.loadUrl(val);
		          result = true;
        	  } else if (val.startsWith(HTTP_URL) || val.startsWith(HTTPS_URL)) {
        		  //URL outside of our domain, open it in a browser
        		  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(val));
        		  startActivity(browserIntent);
        	  }
            
          } else if ("feed".equals(data) && val != null && val.length() > 0) {
        	  //Feed ID, build the Feed URL and load it to WebView
 
        	  showProgressDialog();
        	  // String.format fills the FEED_URL placeholders in order, first the location ID from
        	  // GlobalVar and then val.
        	  webView.loadUrl("http://" + getString(R.string.MY_DOMAIN) + String.format(getString(R.string.FEED_URL),GlobalVar.getInstance().getLocationID(),val));
        	  result = true;

        	  
          } else if ("post".equals(data) && val != null && val.length() > 0) {
        	  //Post ID, build the Incident Post URL and load it to WebView

        	  showProgressDialog();
        	  webView.loadUrl("http://" + getString(R.string.MY_DOMAIN) + String.format(getString(R.string.FEED_POST_URL),GlobalVar.getInstance().getLocationID(),val));
        	  result = true;

          }
      }
      
      return result;
  }
  
  /**
   * Accepts only http or https URLs whose host, or host with port, equals MY_DOMAIN ignoring case.
   * So a MY_DOMAIN value that includes a port can match only through getAuthority. Any mailto:,
   * tel: or sms: URL fails on the scheme test and returns false.
   */
  private boolean isOwnDomainUrl(String url) {
	  Uri uri = Uri.parse(url);
	  String scheme = uri.getScheme();
	  if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
		  return false;
	  }
	  String domain = getString(R.string.MY_DOMAIN);
	  return domain.equalsIgnoreCase(uri.getHost()) || domain.equalsIgnoreCase(uri.getAuthority());
  }

  /**
   * Copies the WebView's cookies for MY_DOMAIN into a fresh BasicCookieStore and stores it in
   * cookieJar, so the HttpClient POST carries the same session as the page. The sync call flushes
   * pending WebView cookies before they are read. With no cookies the store stays empty.
   */
  private CookieStore addCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);		
		CookieSyncManager.getInstance().sync();
		
		String _cookie = cookieManager.getCookie(getString(R.string.MY_DOMAIN));
		
		cookieJar = new BasicCookieStore();
		if (_cookie != null){
			// Example: the header a=1; b=x=y splits into a=1 and b=x=y. After trimming and
			// splitting on the first = only, this gives the cookies a with value 1 and b with
			// value x=y.
			String[] cookies = _cookie.split(";");
			if (cookies.length == 0){
				
				String[] nvp = _cookie.split("=");
				BasicClientCookie c = new BasicClientCookie(nvp[0], nvp[1]);
				c.setDomain(getString(R.string.MY_DOMAIN));
				cookieJar.addCookie(c);
			} else {
				for(int i = 0; i < cookies.length; i++){
					String[] nvp = cookies[i].trim().split("=", 2);
					// A fragment with no = becomes a cookie with an empty value instead of failing
					// on nvp[1].
					BasicClientCookie c = new BasicClientCookie(nvp[0], nvp.length > 1 ? nvp[1] : "");
					c.setDomain(getString(R.string.MY_DOMAIN));
					cookieJar.addCookie(c);
				}
			}			
		}			
		
		return cookieJar;
		
  }

   /**
    * Asks before sharing. No calls the page's NotAgree(). Yes opens GPSTracker's settings prompt
    * when no fix is possible, or refreshes the fix and passes GlobalVar's lat and lng as quoted
    * strings to the page's LocationUpdate. These values go only to the page; the uploads send
    * strLat and strLng, which the page sets through go.
    */
   @JavascriptInterface
   public void ShareLocation(){
	   AlertDialog alertDialog = new AlertDialog.Builder(iWatch.this).create();

	  alertDialog.setTitle("Do you want to share your location?");
	  alertDialog.setIcon(R.drawable.icon);
	  alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"No",
	    new DialogInterface.OnClickListener()
	  {
	    public void onClick(DialogInterface dialog, int which)
	    {
	    	webView.loadUrl("javascript:NotAgree()");
	    }
	  });
	  alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Yes",
		      new DialogInterface.OnClickListener()
		    {
		      public void onClick(DialogInterface dialog, int which)
		      {
		    	if(!gps.canGetLocation()){
		    		gps.showSettingsAlert();
		    	}else{
			    	gps.getLocation();
					webView.loadUrl("javascript:LocationUpdate('"+GlobalVar.getInstance().getLat()+"','"+GlobalVar.getInstance().getLng()+"')");
		    	}
		      }
		    });
	  alertDialog.show();
   }
   
   @JavascriptInterface
   public void onHTMLButtonClicked(String uploadType) {
       // Stored before the picker opens because onActivityResult needs it to name the part. Both
       // branches use request code 100 and differ only in the MIME filter.
       selectedFile = uploadType;
       
       if (selectedFile.equalsIgnoreCase("video")) {
	       Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
	       mediaChooser.setType("video/*");
	       startActivityForResult(mediaChooser, 100);
       } else {
    	   Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
	       mediaChooser.setType("image/*");
	       startActivityForResult(mediaChooser, 100);
       }
       
   } 
   
   @JavascriptInterface
   public void onHTMLSubmitClicked()
   {
       // sendMail does network I/O, so it runs on its own thread through run.
       Thread thread=new Thread(iWatch.this);
       thread.start();
   }
   
   /**
    * Request 100 comes from the media picker and 102 from AudioRecordingActivity. Cancelled
    * results change nothing, and mapFiles keeps its earlier entries.
    */
   public void onActivityResult(int requestCode, int resultCode, 
		      Intent data) { 
		  super.onActivityResult(requestCode, resultCode, data); 
		  	
		  if(resultCode == RESULT_OK) {
			  if (requestCode == 100){
				  Uri selectedImage = data.getData();
				  if (selectedImage != null){
					  // Asks the provider for the DATA column to obtain a filesystem path, since
					  // the upload later wraps it in a File. A null path yields no attachment and
					  // no page callback.
					  Cursor selectedCursor = getContentResolver().query(selectedImage,
							  new String[] {MediaStore.Images.Media.DATA}, 
							  null, null, null);
					  selectedCursor.moveToFirst();
					  //get the file path
					  String imageFilePath = selectedCursor.getString(0);
					  //Save this for multi-part upload
					  
					  if (imageFilePath == null){
						  //the provider gave no local file, so there is nothing to upload
					  }else if (selectedFile.equalsIgnoreCase("video")){
						   String strImgElementName = "video";
						   // For video only a button label and background colour are changed in
						   // the page; no preview is built.
						   String strToExecut = "$('#"+ strImgElementName +"').parent().find('.ui-btn-text').html('Video selected');document.getElementById('"+strImgElementName+"').style.background = 'lightblue'";
						   mapFiles.put(strImgElementName, imageFilePath);
						   //callback to the javascript to tell 
						   //it the video has been set
						   webView.loadUrl("javascript:"+strToExecut);
					   }else{
					   
						   //try to get a small bitmap of the file and encode it
						   //to base64 as a preview for the web view
						   String strImgElementName = "upload" + selectedFile;
						   String encodedImage = "";
							// The path is recorded before decoding, so the attachment is kept even
							// when the preview fails.
							mapFiles.put(strImgElementName, imageFilePath);
						   try {
						     // Asking for 150 by 150 keeps the decoded preview small, and JPEG at
						     // quality 70 then Base64 keeps the javascript: URL short. If memory
						     // runs out or decoding returns null, encodedImage stays empty and
						     // attachImage receives an empty string.
						     Bitmap bm = decodeSampledBitmapFromResource(imageFilePath,150,150);  	
						     if (bm != null) {
						       ByteArrayOutputStream baos=new ByteArrayOutputStream();					   
						       bm.compress(Bitmap.CompressFormat.JPEG,70,baos);
						       byte[] byteArrayImage = baos.toByteArray(); 
						       encodedImage=Base64.encodeBytes(byteArrayImage);
						     }
						     
						     
						   }catch (OutOfMemoryError e) {
							  //Bypass out of memory error
						   }
						// post the image back to the web view as a callback
						   String strToExecut = "attachImage('" + strImgElementName + "','" + encodedImage + "');";
						   webView.loadUrl("javascript:"+strToExecut);
					   }					   					
					   //we are done with the cursor
					   selectedCursor.close();
				  	}
			  }else if (requestCode == 102){
				  // The recorder returns its file path in the audio_file extra. It is stored under
				  // taptotell and uploaded like any other picked file.
				  mapFiles.put("taptotell",data.getExtras().getString("audio_file"));
			  }
		  }
	}

  //Register with Google GCM and our server
   @JavascriptInterface
   public void RegisterWithGCM(){
		// checkDevice and checkManifest throw UnsupportedOperationException when GCM cannot be
		// used; the exception is caught so the activity still starts. An empty registration id
		// means GCMRegistrar.register has to run, otherwise the known id goes straight to the
		// server. Because the method is also exposed to JavaScript, the page can repeat this.
		try{
			//Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
			//Make sure the manifest was properly set
			GCMRegistrar.checkManifest(this);
			//Get the registration id
			final String regId = GCMRegistrar.getRegistrationId(this);
			//Check if the device has already been registered on the GCM Server
			if ("".equals(regId)){
				//Register with GCM
				GCMRegistrar.register(this, SENDER_ID);
			} else{
				//Device is already registered on GCM
				//Try to register with our server
					registerToOurServer(this,regId);
			}
		} catch(UnsupportedOperationException e){
		//device does not support GCM
		}
	        
	}
   
   //Sends the registration ID to our server
   public static void registerToOurServer(final Context context, final String regId){
	     // The id is stored in GlobalVar even when empty, so ChangeLocation can register again
	     // later. The network call happens only for a non-empty id and runs in an AsyncTask, using
	     // the location ID current when doInBackground runs.
	     GlobalVar.getInstance().setRegId(regId);
		if(!"".equals(regId) && regId != null){
	    	 AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {
	    		@Override
	    		protected Void doInBackground(Void... params) {
	    			ServerUtilities.register(context,regId ,GlobalVar.getInstance().getLocationID());
	    			return null;
	    		}
	    	};
		 mRegisterTask.execute(null, null, null);
	     }
    
    }

   @JavascriptInterface
   public void InitFormParts() {
	   // Creates a new empty entity for each form and drops any parts from the previous one.
	   // Progress example: 250000 of 1000000 bytes gives (250000 / 1000000) * 100 = 25 percent on
	   // pdHorizontal.
	   formParts = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,                
           new CustomMultiPartEntity.ProgressListener() {
           
			@Override
			public void transferred(long num) {
			    int prog = (int) (((float) num / totalSize) * 100);	
			    pdHorizontal.setProgress(prog);
			}
	       });
		initializedForm = true;
   }
   //add a string part to the formParts object
   @JavascriptInterface
   public void formAddPart(String partName, String partValue) {
   	// Parts are added only after InitFormParts. If adding one fails, the part is skipped and the
   	// page element posts shows a retry message.
   	if (initializedForm) {
		   try {
		       formParts.addPart(partName, new StringBody(partValue));			       
		   } catch (Exception e) {
			  runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//run on ui thread
					String strToExecut = "document.getElementById('posts').innerHTML = 'Sorry, please try again to sumbit'";
					webView.loadUrl("javascript:"+strToExecut);
				}
			 });
			  e.printStackTrace();
		   }			        	        	
			 
		} else {
				alertDialog.setTitle("Form was not initialized, try again later.");
				alertDialog.show();
		}
   }
   
   //Submit the formParts object along with the selected files
   @JavascriptInterface
   public void SendForm(final String postURL){
	   // Runs on the calling JavaScript bridge thread, not the UI thread, so the bar is shown
	   // through runOnUiThread. The lat and lon parts come from strLat and strLng, and then each
	   // mapFiles entry becomes a file part.
	   if (initializedForm) {
	       //init dialog
	       runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	                 pdHorizontal.show();
	             }
	       });
	       try {    	  
	    	   formAddPart("lat", strLat);
	    	   formAddPart("lon", strLng);
	    	   
	    		 for (Entry<String, String> pairs: mapFiles.entrySet()){
					   String key = pairs.getKey();
					   String val = pairs.getValue();
					   // compute content type
					   String mimeType = "application/octet-stream";
					   // Example: a path ending in /a.jpg gives the file name a.jpg and the
					   // extension jpg, which MimeTypeMap resolves to image/jpeg. An unknown
					   // extension keeps application/octet-stream.
					   String fileName = val.substring(val.lastIndexOf("/") + 1);
					   
				   	   String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(val);
				   	   
				   	   if(extension != null && MimeTypeMap.getSingleton().hasExtension(extension)){
				   		 mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				   	    }
					 
						   File f = new File(val);
						   FileBody fbody = new FileBody(f, fileName, mimeType, HTTP.UTF_8);
						   formParts.addPart(key, fbody);  
				   
	    		 }
				   
				   // Measured after the last part is added and before execute, because the
				   // progress listener divides by it during the send.
				   totalSize = formParts.getContentLength();
				   // Cookies are copied just before sending so the POST uses the WebView's latest
				   // session.
				   cookieJar = addCookies();
     			       			       			   
				   final DefaultHttpClient httpClient = new DefaultHttpClient();
				   httpClient.setCookieStore(cookieJar);

				   HttpPost postRequest = new HttpPost(postURL);
				   postRequest.setEntity(formParts);
				   HttpResponse responses = httpClient
				                           .execute(postRequest);
				                                      
		            BufferedReader reader = new BufferedReader(
		                    new InputStreamReader(
		                            responses.getEntity().getContent(), "UTF-8"));
		            String sResponse;
		            StringBuilder strBuilder = new StringBuilder();
		           
		            // The upload bar gives way to the spinner while the reply is read; the UI
		            // callback below hides the spinner.
		            pdHorizontal.dismiss();
		            showProgressDialog();
		            
		            while ((sResponse = reader.readLine()) != null) {
		                strBuilder = strBuilder.append(sResponse);
		            }
		            reader.close();
		            httpClient.getConnectionManager().shutdown();

		            final String result=strBuilder.toString();
		            runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                            //clear previous form submissions
		                            mapFiles.clear();

		                            // Only the reply element with id content_of_content is used,
		                            // and its children replace the same element in the page.
		                            // mapFiles is cleared only on this path, so a failed upload
		                            // keeps its attachments for a retry.
		                            Element content_of_content = Jsoup.parse(result).getElementById("content_of_content");
		                            // Line separators are removed and single quotes escaped
		                            // because the markup is spliced into a single-quoted
		                            // JavaScript string; for example <p>it's</p> is sent as
		                            // <p>it\'s</p>. The create trigger lets the page's scripts
		                            // enhance the new markup, and a reply without the element
		                            // shows Thank You.
		                            if (content_of_content != null && !content_of_content.toString().equals("")) {
		                            	//Replace the newline in the html since the html code will execute
		                            	//if we submit the str with newline into javascript
		                            	 String strToExecut = "document.getElementById('content_of_content').innerHTML = '" + content_of_content.children().toString().replace(System.getProperty("line.separator"), "").replace("'", "\\'") + "'";
		                                 webView.loadUrl("javascript:"+strToExecut);
		                                 webView.loadUrl("javascript:$('#content_of_content').trigger('create')");
		                            } else {
		                            	String strToExecut = "document.getElementById('content_of_content').innerHTML = 'Thank You'";
		                                webView.loadUrl("javascript:"+strToExecut);
		                                webView.loadUrl("javascript:$('#content_of_content').trigger('create')");
		                            }
		                            //Go to top of WebView
		                            webView.scrollTo(0, 0);
		                            pd.hide();
		                }
		            });
	    	   
	    	   
	       } catch (Exception e1) {
			  // Any failure while building or sending, including a failed connection, replaces
			  // content_of_content with a retry message and leaves mapFiles as it was.
			  runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//run on ui thread
						String strToExecut = "document.getElementById('content_of_content').innerHTML = 'Sorry, please try again to sumbit'";
						webView.loadUrl("javascript:"+strToExecut);
					}
				});
		    	  e1.printStackTrace();
		   } 			        	        	
	} else {
				alertDialog.setTitle("Form was not initialized, try again later.");
				alertDialog.show();
		}
	   // Reached after success, after failure, and after the not-initialized alert.
	   pdHorizontal.dismiss();
   }   

   /**
    * Builds a fresh entity from the public fields the page set through the setters, adds every
    * picked file and posts it to POST_URL. The network I/O happens on the calling thread, so
    * onHTMLSubmitClicked runs this on a new Thread through run.
    */
   @JavascriptInterface
   public void sendMail() { 
	    runOnUiThread(new Runnable() {
           @Override
           public void run() {
               pdHorizontal.show();
          }
       });
	    
	    try {
	    	
	    	CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
	                
				new CustomMultiPartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
				   int prog = (int) (((float) num / totalSize) * 100);	
				   pdHorizontal.setProgress(prog);
				}
		    });
	    	
	    	// Two fixed parts start every submission, ahead of the incident fields.
	    	reqEntity.addPart("page", new StringBody("3c"));
	    	reqEntity.addPart("submit", new StringBody("Finish"));

	        reqEntity.addPart("crime_type", new StringBody(crime_type));
	        reqEntity.addPart("idate", new StringBody(idate));
	    	reqEntity.addPart("ihour", new StringBody(ihour));
	    	reqEntity.addPart("iminute", new StringBody(iminute));
	    	reqEntity.addPart("iampm", new StringBody(iampm));
	    	reqEntity.addPart("icity", new StringBody(icity));
	    	reqEntity.addPart("ibname", new StringBody(ibname));
	    	reqEntity.addPart("iadd1", new StringBody(iadd1));
	    	reqEntity.addPart("iadd2", new StringBody(iadd2));
	    	reqEntity.addPart("izip", new StringBody(izip));
	    	reqEntity.addPart("sage", new StringBody(sage));
	    	reqEntity.addPart("srace", new StringBody(srace));
	    	reqEntity.addPart("ssex", new StringBody(ssex));
	    	reqEntity.addPart("sdesc", new StringBody(sdesc));
			
			
	    	// Vehicle details are sent only when vehicle equals 1, ignoring case; any other value
	    	// sends only the vehicle flag.
	    	if (vehicle != null) 
	    	{
	    		reqEntity.addPart("vehicle", new StringBody(vehicle));
	    		if (vehicle.equalsIgnoreCase("1"))
	    		{
	    	    	reqEntity.addPart("vyear", new StringBody(vyear));
	    	    	reqEntity.addPart("vmake", new StringBody(vmake));
	    	    	reqEntity.addPart("vmodel", new StringBody(vmodel));
	    	    	reqEntity.addPart("vcolor", new StringBody(vcolor));
	    		}
	    	}
	    	
	    	
	    	// Required-field check: a null or empty tip dismisses the bar, shows an alert and
	    	// returns before anything is sent. The check comes after the earlier parts were built,
	    	// so that work is discarded.
	    	if (tip == null || tip.equalsIgnoreCase("")) 
	    	{
	    		pdHorizontal.dismiss();
	    		runOnUiThread(new Runnable()
	    		{
	    			@Override
	    			public void run() 
	    			{
	    				alertDialog.setTitle("Please fill in all required fields.");
	    				alertDialog.show();
	    			}

	    		});
	    		return;
	    	}
	    	
	    	
	    	reqEntity.addPart("tip", new StringBody(tip));
	    	reqEntity.addPart("upload1_txt", new StringBody(upload1_txt));
	    	reqEntity.addPart("upload2_txt", new StringBody(upload2_txt));
	    	reqEntity.addPart("upload3_txt", new StringBody(upload3_txt));
	    	reqEntity.addPart("upload4_txt", new StringBody(upload4_txt));
	    	reqEntity.addPart("upload5_txt", new StringBody(upload5_txt));
	    	reqEntity.addPart("video_txt", new StringBody(video_txt));
			
	    	reqEntity.addPart("destination_user",new StringBody(destination_user));
			
	    	reqEntity.addPart("lat",new StringBody(strLat));
	    	reqEntity.addPart("lon",new StringBody(strLng));
			
	    	reqEntity.addPart("submit_type", new StringBody(submit_type));
	    	
			// A submit_type of 2, ignoring case, also sends myid.
			if (submit_type.equalsIgnoreCase("2")) 
            {
            	reqEntity.addPart("myid", new StringBody(myid));
            }	 
				
			 for (Entry<String, String> pairs: mapFiles.entrySet()){
				   String key = pairs.getKey();
				   String val = pairs.getValue();
				   // compute content type
				   String fileName = val.substring(val.lastIndexOf("/") + 1);
				   // Here the MIME type depends on the key, not the file: the video key gets
				   // video/mpeg, and every other file, taptotell audio included, is labelled
				   // image/png.
				   String mimeType = key.equalsIgnoreCase("video") ? "video/mpeg": "image/png";
				   
			   	   File f = new File(val);
			   	   FileBody fbody = new FileBody(f, fileName, mimeType, HTTP.UTF_8);
			   	   reqEntity.addPart(key, fbody);  
			   
			 }
			 // Measured after all parts are added, since the progress listener divides by it.
			 totalSize = reqEntity.getContentLength();
				
			cookieJar=addCookies();
			final DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.setCookieStore(cookieJar);
			   
			// POST_URL is the default mobile endpoint unless an earlier page:complete_tip link
			// replaced it.
			HttpPost postRequest = new HttpPost(POST_URL);
			postRequest.setEntity(reqEntity);
			HttpResponse responses = httpClient.execute(postRequest);
			
            BufferedReader reader = new BufferedReader(new InputStreamReader(responses.getEntity().getContent(), HTTP.UTF_8));
            String sResponse;
            StringBuilder strBuilder = new StringBuilder();
           
            while ((sResponse = reader.readLine()) != null) {
                strBuilder = strBuilder.append(sResponse);
            }
            reader.close();
            httpClient.getConnectionManager().shutdown();
            
            final String result=strBuilder.toString();
            
            runOnUiThread(new Runnable() {
                    public void run() {
                                    //clear previous form submissions
                                    mapFiles.clear();
                                    Element content_of_content = Jsoup.parse(result).getElementById("content_of_content");
                                    
                                    
                                    if (content_of_content != null && !content_of_content.toString().equals("")) 
                                    {
                                    	// Both branches insert the reply markup in the same way;
                                    	// only submit_type 1 also scrolls the WebView to the top.
                                    	if(submit_type.equals("1")) 	//submitting a request
                                    	{	 
                                                String strToExecut = "document.getElementById('content_of_content').innerHTML = '" + content_of_content.children().toString().replace(System.getProperty("line.separator"), "").replace("'", "\\'") + "'";
                                                webView.loadUrl("javascript:"+strToExecut);
                                                webView.loadUrl("javascript:$('#content_of_content').trigger('create')");
                                                //Go to top of WebView
                                                webView.scrollTo(0, 0);
                                        }
                                    	else								//submitting a tip
                                    	{
                                                String strToExecut = "document.getElementById('content_of_content').innerHTML = '" + content_of_content.children().toString().replace(System.getProperty("line.separator"), "").replace("'", "\\'") + "'";
                                                webView.loadUrl("javascript:"+strToExecut);
                                                webView.loadUrl("javascript:$('#content_of_content').trigger('create')");
                                        }
                                    } 
                                    else 
                                    {
                                            String strToExecut = "document.getElementById('content_of_content').innerHTML = 'Thank You'";
                                            webView.loadUrl("javascript:"+strToExecut);
                                            webView.loadUrl("javascript:$('#content_of_content').trigger('create')");
                                    }
                    }
            });
			   
		       } catch (Exception e1) {
				  // Failures in this path write their message into the page element posts, not
				  // content_of_content.
				  runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//run on ui thread
							String strToExecut = "document.getElementById('posts').innerHTML = 'Sorry, please try again to sumbit'";
							webView.loadUrl("javascript:"+strToExecut);
						}
					});
			    	  e1.printStackTrace();
			       } 			        	        	
		// Runs on every path that reaches this point; the empty-tip path has already dismissed the
		// bar and returned.
		pdHorizontal.dismiss();
	    }
  
	/**
	 * Runnable entry for the thread started by onHTMLSubmitClicked, keeping sendMail's network
	 * work off the UI thread.
	 */
	@Override
	public void run() {
	    this.sendMail();       
	}
  
  //set functions
  @JavascriptInterface
  public void setParent_group(String parent_group)
  {
  	this.parent_group = parent_group;
  }
  
  @JavascriptInterface
  public void setCrime_type(String crime_type)
  {
  	// Each setter stores one value from page script. sendMail reads the fields only when it runs,
  	// so the page has to call the setters before it triggers a submit.
  	this.crime_type = crime_type;
  }
  
  @JavascriptInterface
  public void setIdate(String idate)
  {
  	this.idate = idate;
  }
  
  @JavascriptInterface
  public void setIhour(String ihour)
  {
  	this.ihour = ihour;
  }
  
  @JavascriptInterface
  public void setIminute(String iminute)
  {
  	this.iminute = iminute;
  }
  
  @JavascriptInterface
  public void setIampm(String iampm)
  {
  	this.iampm = iampm;
  }
  
  @JavascriptInterface
  public void setIcity(String icity)
  {
  	this.icity = icity;
  }
  
  @JavascriptInterface
  public void setIbname(String ibname)
  {
  	this.ibname = ibname;
  }
  
  @JavascriptInterface
  public void setIadd1(String iadd1)
  {
  	this.iadd1 = iadd1;
  }
  
  @JavascriptInterface
  public void setIadd2(String iadd2)
  {
  	this.iadd2 = iadd2;
  }
  
  @JavascriptInterface
  public void setIzip(String izip)
  {
  	this.izip = izip;
  }
  
  @JavascriptInterface
  public void setVehicle(String vehicle)
  {
  	// Only the value 1 makes sendMail include vyear, vmake, vmodel and vcolor.
  	this.vehicle = vehicle;
  }
  
  @JavascriptInterface
  public void setVyear(String vyear)
  {
  	this.vyear = vyear;
  }
  
  @JavascriptInterface
  public void setVmake(String vmake)
  {
  	this.vmake = vmake;
  }
  
  @JavascriptInterface
  public void setVmodel(String vmodel)
  {
  	this.vmodel = vmodel;
  }
  
  @JavascriptInterface
  public void setVcolor(String vcolor)
  {
  	this.vcolor = vcolor;
  }
  
  @JavascriptInterface
  public void setSage(String sage)
  {
  	this.sage = sage;
  }
  
  @JavascriptInterface
  public void setSrace(String srace)
  {
  	this.srace = srace;
  }
  
  @JavascriptInterface
  public void setSsex(String ssex)
  {
  	this.ssex = ssex;
  }
  
  @JavascriptInterface
  public void setSdesc(String sdesc)
  {
  	this.sdesc = sdesc;
  }
  
  @JavascriptInterface
  public void setTip(String tip)
  {
  	// sendMail refuses to send while this is null or empty.
  	this.tip = tip;
  }
  
  @JavascriptInterface
  public void setSubmit_type(String submit_type)
  {
  	// Read by sendMail to decide whether myid is sent and whether the page scrolls to the top
  	// after the reply.
  	this.submit_type = submit_type;
  }
  
  @JavascriptInterface
  public void setMyid(String myid)
  {
  	this.myid = myid;
  }
  
  @JavascriptInterface
  public void setUpload1_txt(String upload1_txt)
  {
  	this.upload1_txt = upload1_txt;
  }
  
  @JavascriptInterface
  public void setUpload2_txt(String upload2_txt)
  {
  	this.upload2_txt = upload2_txt;
  }
  
  @JavascriptInterface
  public void setUpload3_txt(String upload3_txt)
  {
  	this.upload3_txt = upload3_txt;
  }
  
  @JavascriptInterface
  public void setUpload4_txt(String upload4_txt)
  {
  	this.upload4_txt = upload4_txt;
  }
  
  @JavascriptInterface
  public void setUpload5_txt(String upload5_txt)
  {
  	this.upload5_txt = upload5_txt;
  }
  
  @JavascriptInterface
  public void setVideo_txt(String video_txt)
  {
  	this.video_txt = video_txt;
  }
  
  @JavascriptInterface
  public void setDestination_user(String destination_user)
  {
  	this.destination_user = destination_user;
  }
  
  //end of set functions
  
@JavascriptInterface
public void go(double currentLat, double currentLng) {

	// Example: go(40.5, -3.25) stores "40.5" and "-3.25"; both upload paths send these strings as
	// lat and lon.
	strLat = Double.toString(currentLat);
    strLng = Double.toString(currentLng);
    
}
  
  @JavascriptInterface
  public void ChangeLocation(String newLocation) {
 	   // commit writes synchronously so the new ID survives a restart. GlobalVar is updated before
 	   // registering again because the server registration reads the location ID from it.
 	   SharedPreferences.Editor editor = sharedPrefs.edit();	   
	   editor.putString("LOCATION_ID", newLocation);
	   // save it
	   editor.commit();	   
	   //updating global var
	   GlobalVar.getInstance().setLocationID(newLocation);
	   //register again with the new location
	   registerToOurServer(this, GlobalVar.getInstance().getRegId());
   }
  
  @JavascriptInterface
  public void SetHomePageDialog(final String PDName, final String PDID){
	  // Yes shows the spinner and loads SERVER_URL followed by office/id:, PDID and
	  // /make_home_page:true; No only cancels the dialog. PDName appears only in the message text.
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(R.drawable.icon);
      builder.setTitle("Confirmation");
      builder.setMessage("You want to set '" + PDName + "' as main PD?");
      builder.setNegativeButton("No",
              new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.cancel();
                  }
              });
      builder.setPositiveButton("Yes",
              new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  		showProgressDialog();
                  		webView.loadUrl("http://" + getString(R.string.MY_DOMAIN)+getString(R.string.SERVER_URL) + "office/id:" + PDID + "/make_home_page:true");
                  }
              });
  
      builder.show();  
  }

  
//Display progress dialog on the UI Thread
  private void showProgressDialog() {
      // Posted to the UI thread so it can be called from JavaScript bridge threads and upload
      // threads alike.
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              pd.show();
          }
      });
  }
  
  //Hide progress dialog on the UI Thread
  private void hideProgressDialog() {
      // hide keeps the dialog object, so pd can be shown again later.
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              pd.hide();
          }
      });
  }
  
  @JavascriptInterface
  public void showVoiceRecorder(){
	  //we are expecting a response back
      Intent voice_recorder = new Intent().setClass(
              context, AudioRecordingActivity.class);
      // Request code 102 sends the recorder's result to the taptotell branch of onActivityResult.
      startActivityForResult(voice_recorder, 102);
	  
  }
  
  @Override
  public void onBackPressed() {
    // Back walks the WebView history with the spinner until none is left, then moves the task to
    // the background instead of finishing the activity.
    if (webView.canGoBack() == true) {
    	showProgressDialog();
        webView.goBack();
    }else{
      moveTaskToBack(true);
    }
  }
  
  //For getting location
  @JavascriptInterface
  public void onStatusChanged(String provider, int status, Bundle extras) {
      // Maps LocationProvider status codes to short toasts; unknown codes show nothing.
      switch (status) {
      case LocationProvider.OUT_OF_SERVICE:
          Toast.makeText(this, "GPS Status Changed: Out of Service", Toast.LENGTH_SHORT).show();
          break;
      case LocationProvider.TEMPORARILY_UNAVAILABLE:
          Toast.makeText(this, "GPS Status Changed: Temporarily Unavailable", Toast.LENGTH_SHORT).show();
          break;
      case LocationProvider.AVAILABLE:
          Toast.makeText(this, "GPS Status Changed: Available", Toast.LENGTH_SHORT).show();
          break;
      default:
      	break;
      }
  }
  @JavascriptInterface
  public void onProviderEnabled(String provider) {
      Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
  }

  @JavascriptInterface
  public void onProviderDisabled(String provider) {
      Toast.makeText(getApplicationContext(), "Gps Disabled !!! Please, Enable It.", Toast.LENGTH_SHORT).show();
      // Opens the system location settings right after the toast so the provider can be switched
      // back on.
      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      startActivity(intent);
  }

  //For resampling the large camera image into the proper dimensions
  public static Bitmap decodeSampledBitmapFromResource(String pathNameFile,
            int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode with inJustDecodeBounds only fills outWidth and outHeight without
        // allocating pixels, and the second decode applies the computed sample size. An unreadable
        // file gives null, which onActivityResult checks.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathNameFile,options);
        
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathNameFile,options);
}
  
  /**
   * Uses the smaller rounded ratio so neither side drops below what the request needs. Example: a
   * 3000 by 2000 image for 150 by 150 gives widthRatio round(20.0) = 20 and heightRatio
   * round(13.3) = 13, so it returns 13. An image already within both limits returns 1.
   */
  public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
        	
        	final int heightRatio = Math.round((float) height / reqHeight);
        	final int widthRatio = Math.round((float) width / reqWidth);

            // Use the smaller of the two ratios
            if(heightRatio < widthRatio){
            	inSampleSize = heightRatio;
            }else{
            	inSampleSize = widthRatio;
            }
        }

        return inSampleSize;
    }
  
}
