/*
 * Hosts the libGDX game inside an Android activity and supplies its platform services: it creates
 * the game, assigns platform implementations to its public fields, wraps the game view in a
 * layout, and sets up banner, interstitial and rewarded-video ads. Game code drives ads through
 * the request-handler methods, which post work to the UI thread, where a Handler toggles banner
 * visibility or shows the interstitial. Ad state lives in shared fields: ADS_ON holds the wanted
 * banner visibility, interAdReceived whether an interstitial is ready, and a lock-guarded flag
 * stops rewarded loads from overlapping. Activity results go to billing first, then by request
 * code.
 */
package com.lordalin.adivinapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.lordalin.adivinapp.billing.AndroidBillingHelper;
import com.lordalin.adivinapp.interfaces.IActivityRequestHandler;
import com.lordalin.adivinapp.utils.AndroidJsonParser;
import com.lordalin.adivinapp.utils.AndroidLanguagesManager;
import com.lordalin.adivinapp.utils.AndroidPlatformUtils;
import com.lordalin.adivinapp.utils.Cache;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.Constants;
import com.lordalin.adivinapp.utils.FacebookAndroidImpl;
import com.lordalin.adivinapp.utils.GooglePlayServicesImpl;
import com.lordalin.adivinapp.utils.ImagePicker;
import com.lordalin.adivinapp.utils.LinearLayoutGradient;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AndroidLauncher extends AndroidApplication implements IActivityRequestHandler{
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000; 
	//IDs Admob
	private static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
	private static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	private static final String ADMOB_REWARD_ID = "YOUR_ADMOB_REWARD_UNIT_ID";
	private static final String ADMOB_PUB_ID = "YOUR_ADMOB_PUB_ID";
	// Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4; 
    public static final int MESSAGE_TOAST = 5;
    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    public static final int REQUEST_ENABLE_BT = 3;
    /**
     * Request code that onActivityResult forwards to the Play services implementation.
     */
    public static final int REQUEST_GOOGLE_SERVICES = 4;
    public static final int REQUEST_FACEBOOK = 5;
    /**
     * Wanted banner visibility; set by the handler and by removeAds, and reapplied through showAds
     * whenever a banner finishes loading.
     */
    private boolean ADS_ON = false;
    private LinearLayoutGradient mLayout;
    private InterstitialAd interstitial;
    /**
     * True only between an interstitial's onAdLoaded and its close or load failure; showInterAds
     * refuses to show otherwise.
     */
    private boolean interAdReceived;
    private AdView admobViewSmart;
    /**
     * The banner currently attached or about to be; the handler, removeAds and loadAds act on this
     * rather than on admobViewSmart.
     */
    private AdView mAdView;
    
    /**
     * Codes for messages sent to handler: SHOW_ADS and HIDE_ADS come from showAds, SHOW_INTER from
     * showInterAds.
     */
    private final int SHOW_AD_REWARD = 3;
    private final int SHOW_INTER = 2;
    private final int SHOW_ADS = 1;
    private final int HIDE_ADS = 0;
    
    private Callback<Object> closeCallbackInter;
	private boolean mCloseInter;
	private AndroidPlatformUtils mPlatformUtilsImple;
	private GooglePlayServicesImpl mGooglePlayServicesImpl;
	private FacebookAndroidImpl mFacebookImpl;
	
	/**
	 * Receives ad commands and applies them on the UI thread, where view visibility and
	 * interstitial display must run; unknown codes are ignored.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					switch (msg.what) {
					case HIDE_ADS:
						ADS_ON = false;
						if(mAdView != null) {
							mAdView.setVisibility(View.GONE);
						}
						break;
					case SHOW_ADS:
						if(mAdView != null) {
							mAdView.setVisibility(View.VISIBLE);
						}
						ADS_ON = true;
						break;
					case SHOW_INTER:
						// Reached only after showInterAds saw interAdReceived true.
						interstitial.show();
						break;

					default:
						break;
					}
					
				}
			});
		};
	};
	private RewardedVideoAd mRewardedVideoAd;
	/**
	 * Set under mLock in loadRewardedVideo and cleared by the load and failure callbacks, so a new
	 * rewarded request is not started while one is in flight.
	 */
	private boolean mIsRewardedVideoLoading = false;
	private final Object mLock = new Object();
	/**
	 * One-shot callbacks set by showRewardVideo; the listener clears each after running it.
	 */
	private Runnable mOnReward;
	private Runnable mOnRewardClosed;
	private AndroidBillingHelper mInAppHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Passing the activity as handler lets screens call back into the ad and activity methods
		// here.
		AdivinappGame game = new AdivinappGame(this);
		
		//Implementation for platform tools
		mPlatformUtilsImple = new AndroidPlatformUtils(this);
		game.platformUtils = mPlatformUtilsImple;
		
		//Platform language manager
		game.languagesManager = new AndroidLanguagesManager();
		game.jsonParser = new AndroidJsonParser();
		mGooglePlayServicesImpl = new GooglePlayServicesImpl(this);
		game.googlePlay = mGooglePlayServicesImpl;
		
		//Facebook 
		mFacebookImpl = new FacebookAndroidImpl(this, savedInstanceState);
		game.facebookInterface = mFacebookImpl;
		
		mLayout = new LinearLayoutGradient(this);
		MobileAds.initialize(this, ADMOB_PUB_ID);
		//checking notifications received
		Bundle bundle = this.getIntent().getExtras();
		Log.i("Adivinapp","Bundle: " + bundle);
		// Launch extras carry a match id that is stored in Cache and the screen manager singleton
		// is cleared, so a new one is built for this launch; a plain launch resets the static id,
		// which could otherwise survive from an earlier run in the same process.
		if(bundle != null)
		{
			//match id value
			String matchId = bundle.getString("match_id");
			Cache.NOTIF_MATCH_ID = matchId;
			ScreenManager.clearInstance();
		}
		else
			Cache.NOTIF_MATCH_ID = null;
		
		
		// Window features must be requested before setContentView below; a failure here is
		// swallowed and the game still starts with default window decorations.
		try{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	        
	    }catch(Exception e){
	
	    }
		
		View gameView = initializeForView(game, cfg);
		//keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The game view goes inside mLayout so ad views can later be added over it in the same
		// layout.
		mLayout.addView(gameView);
		setContentView(mLayout);
        
		// Ads are set up after setContentView because the banner listener adds views to mLayout.
		setupAds();
		setupRewardAds();
		
		// Billing is only created when Tools.isGooglePlay() is true; otherwise inAppHelper stays
		// null and onActivityResult skips billing.
		if(Tools.isGooglePlay()){
			// initialize the inappHelper..
			mInAppHelper = new AndroidBillingHelper(this);
	        mPlatformUtilsImple.inAppHelper = mInAppHelper;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setupMainWindowDisplayMode() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        View decorView = setSystemUiVisilityMode();
	        decorView.setOnSystemUiVisibilityChangeListener
	                (new View.OnSystemUiVisibilityChangeListener() {
	                    @Override
	                    public void onSystemUiVisibilityChange(int visibility) {
	                        setSystemUiVisilityMode();
	                    }
	                });
	    }
	}

	/**
	 * Applies the immersive flags where supported and returns the decor view either way, so the
	 * caller can attach its listener.
	 */
	private View setSystemUiVisilityMode() {
	    View decorView = getWindow().getDecorView();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        int options =
	                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
	        decorView.setSystemUiVisibility(options);
	    }
	    return decorView;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.resume();
		// After resuming, a rewarded video is requested on the UI thread if none is ready;
		// loadRewardedVideo itself skips the request while one is already loading.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!mRewardedVideoAd.isLoaded()) {
					loadRewardedVideo();
				}
			}
		});
    
	}
	
	@Override
    public void onDestroy() {
		if (mRewardedVideoAd != null)
        mRewardedVideoAd.destroy();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	if (mRewardedVideoAd != null)
        mRewardedVideoAd.pause();
        super.onPause();
    }
	
	private void setupAds(){
		setupAdMob();
		setupAdmobInterstitial();
	}
	
	/**
	 * Returns the ad unit id stored in libGDX preferences under key, but only if the MD5 of that
	 * id plus a fixed salt equals the hash stored under key + "_hash"; a missing or mismatched
	 * hash falls back to defaultId. For example, with key "b_pub_id", a stored id is used only
	 * when "b_pub_id_hash" holds its matching digest.
	 */
	private String getAdsId(String key, String defaultId){
		LogUtil.i("Key is: " + key);
		final String PREFS_KEY = "PREFS_ADIVINAPP";
		Preferences prefs = Gdx.app.getPreferences(PREFS_KEY);
		String adsUid = prefs.getString(key, defaultId);
		LogUtil.i("adsUid pref is: " + adsUid);
		final String hashKey = key + "_hash";
		
		String adsUidHash = prefs.getString(hashKey);
		LogUtil.i("adsUidHash pref is: " + adsUidHash);
		final String salt = "1912";
		final String hashString = Tools.MD5(adsUid + salt);
		if(hashString.equals(adsUidHash)){
			LogUtil.i("Hash is good. Using : " + adsUid);
		}else{
			LogUtil.i("Hash is NOT good. Using default id: " + defaultId);
			adsUid = defaultId;
		}
		return adsUid;
	}
	
	private void setupRewardAds(){
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		// The listener drives the rewarded flow: load success or failure clears the loading flag,
		// a reward runs mOnReward once, and closing runs mOnRewardClosed once and starts loading
		// the next video.
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			
			@Override
			public void onRewardedVideoAdLoaded() {
				LogUtil.i("onRewardedVideoAdLoaded()");
				mIsRewardedVideoLoading = false;
				
			}
			
			@Override
			public void onRewardedVideoAdOpened() {
				LogUtil.i("onRewardedVideoAdOpened()");
				
			}
			
			@Override
			public void onRewardedVideoStarted() {
				LogUtil.i("onRewardedVideoStarted()");
				
			}
			
			@Override
			public void onRewardedVideoAdClosed() {
				LogUtil.i("onRewardedVideoAdClosed()");
				if(mOnRewardClosed != null){
					mOnRewardClosed.run();
					mOnRewardClosed = null;
				}
				// Requesting right after close keeps a video ready for the next showRewardVideo
				// call.
				loadRewardedVideo();
			}
			
			@Override
			public void onRewarded(RewardItem rewardItem) {
				LogUtil.i("onRewarded()");
				if(mOnReward != null){
					mOnReward.run();
					mOnReward = null;
				}
			}
			
			@Override
			public void onRewardedVideoAdLeftApplication() {
				LogUtil.i("onRewardedVideoAdLeftApplication()");
				
			}
			
			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				LogUtil.i("onRewardedVideoAdFailedToLoad()");
				mIsRewardedVideoLoading = false;
				
				}
		});
	}

	private void setupAdMob(){
    	try {
    		
			// The banner is placed at the bottom center of the layout, over the game view.
			final RelativeLayout.LayoutParams adParamsBanner =
	                new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.WRAP_CONTENT,
	                        RelativeLayout.LayoutParams.WRAP_CONTENT);

			adParamsBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adParamsBanner.addRule(RelativeLayout.CENTER_HORIZONTAL);
			final String BANNER_UNIT_KEY = "b_pub_id";
      		String bannerUid = getAdsId(BANNER_UNIT_KEY, ADMOB_BANNER_ID);
      		admobViewSmart = new AdView(this);
      		admobViewSmart.setAdSize(AdSize.SMART_BANNER);
      		admobViewSmart.setAdUnitId(bannerUid);
      		admobViewSmart.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					LogUtil.i("onAdLoaded smart banner");
					if(mAdView != null)
						mLayout.removeView(mAdView);
					
					mLayout.addView(admobViewSmart, adParamsBanner);
					mAdView = admobViewSmart;
					// store the banner height once it has been laid out
					runJustBeforeBeingDrawn(admobViewSmart, new Runnable() {
						
						@Override
						public void run() {
							Cache.ADS_HEIGHT = admobViewSmart.getHeight();
						}
					});
					showAds(ADS_ON);
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					LogUtil.i("onAdFailedToLoad smart banner: " + errorCode);
				}
				
				@Override
				public void onAdLeftApplication() {
					LogUtil.i("onAdLeftApplication");
				}
			});
      		
      		admobViewSmart.loadAd(new AdRequest.Builder().build());
      		
      		// mAdView is set before the first load completes, so visibility commands sent earlier
      		// still reach this view.
      		mAdView = admobViewSmart;
      		
		} catch (Exception e) {
			LogUtil.i("Exception: " + e);
		}
    }
    
    /**
     * Runs the runnable once, at the next pre-draw pass, then unregisters the listener. The
     * returned height is read immediately, before that pass, so it may not reflect the coming
     * layout; setupAdMob ignores it.
     */
    private static int runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
            	runnable.run();
                // The observer is fetched again because the one captured at registration may no
                // longer be alive, and removing a listener from a dead observer throws.
                final ViewTreeObserver vto = view.getViewTreeObserver();
                vto.removeOnPreDrawListener(this);
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);

        return view.getHeight();
    } 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	LogUtil.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
    	
    	//in app result in activity
    	if(mPlatformUtilsImple.inAppHelper != null){
    		mPlatformUtilsImple.inAppHelper.helper.handleActivityResult(requestCode, resultCode, data);
    	}
    	
    	String scannedPic = null;
    	
    	switch(requestCode){
    	case REQUEST_GOOGLE_SERVICES: 
            mGooglePlayServicesImpl.processCallback(resultCode, data);
            break;
    	case 20: // share request
    		if (resultCode == RESULT_OK) {
    			LogUtil.i("SHARE WAS COMPLETED");
    			Constants.SHARE_COMPLETED = true;
            }
            else {
                LogUtil.i("SHARE INCOMPLETE");
                Constants.SHARE_COMPLETED = false;
            }
    		break;
    	case 234: // image picker request
    		if(resultCode == RESULT_OK) {
    			scannedPic = ImagePicker.getImageFromResult(this, resultCode, data);
    		} else {
    			LogUtil.i("Could not pick image");
    		}
    		// The picker callback runs in both branches, with null when the result was not OK, so
    		// waiting code is always answered.
    		ImagePicker.executeCallback(scannedPic);
            break;
        default: break;
    	}
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Creates the interstitial without loading it; loadInterstitial must be called before
     * showInterAds can succeed.
     */
    private void setupAdmobInterstitial(){
    	try {
    		final String INTER_UNIT_KEY = "i_pub_id";
    		String interUid = getAdsId(INTER_UNIT_KEY, ADMOB_INTERSTITIAL_ID);
			interstitial = new InterstitialAd(getApplicationContext());
			interstitial.setAdUnitId(interUid);
			interstitial.setAdListener(new AdListener() {
				
				@Override
				public void onAdClosed() {
					// Clearing the flag after close means each loaded interstitial is shown at
					// most once and must be loaded again.
					interAdReceived = false;
					super.onAdClosed();
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					interAdReceived = false;
					super.onAdFailedToLoad(errorCode);
				}
				
				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
				
				@Override
				public void onAdLoaded() {
					LogUtil.i("onReceiveAd insterstitial..");
					interAdReceived = true;
				}
			});
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }

	@Override
	public void showAds(final boolean show) {
		LogUtil.i("Showing ads: " + show);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
			}
		});
	}

	@Override
	public boolean showInterAds() {
		boolean shown = false;
		
		if(interstitial != null && interAdReceived){
			LogUtil.i("Showing insterstitial..");
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(SHOW_INTER);
				}
			});
			shown = true;
		}
		return shown;
	}
	
	@Override
	public void removeAds() {
		this.ADS_ON = false;
		try {
			if(mAdView != null) {
				mLayout.removeView(mAdView);
		        LogUtil.i("Ads removed!");
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public void loadAds() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mAdView != null)
					mLayout.removeView(mAdView);
				admobViewSmart.loadAd(new AdRequest.Builder().build());
			}
		});
	}
	
	@Override
	public void loadInterstitial() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.i("Loading interstitial ad request!");
				if(interstitial != null){
		      		AdRequest adRequest = new AdRequest.Builder().build();
	                interstitial.loadAd(adRequest);
				}
			}
		});
	}
	
	@Override
	public void loadRewardedVideo() {
		LogUtil.i("loadRewardedVideo()");
		synchronized (mLock) {
            if (!mIsRewardedVideoLoading && !mRewardedVideoAd.isLoaded()) {
                mIsRewardedVideoLoading = true;

                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                // Load ads.
                LogUtil.i("Loading rewarded...");
                mRewardedVideoAd.loadAd(ADMOB_REWARD_ID, adRequest);
            } else {
            	LogUtil.i("NOOOOOOT Loading rewarded...");
            }
        }
	}
	
	@Override
	public void setupInterCloseCallback(Callback<Object> callback) {
		closeCallbackInter = callback;
	}

	@Override
	public void setCloseScreen(boolean b) {
		mCloseInter = b;
	}

	@Override
	public boolean showRewardVideo(final Runnable onReward, final Runnable onClosed) {
		boolean isLoaded = false;
		LogUtil.i("showRewardedVideo()");
		//preserve both methods
		this.mOnReward = onReward;
		this.mOnRewardClosed = onClosed;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.i("mRewardedVideoAdisLoaded(): " + mRewardedVideoAd.isLoaded());
				if (mRewardedVideoAd.isLoaded()) {
					mRewardedVideoAd.show();
				} else {
					loadRewardedVideo();
				}
			}
		});
		isLoaded = true;
		return isLoaded;
	}

}
