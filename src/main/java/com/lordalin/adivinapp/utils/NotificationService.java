/*
 * Fetches a JSON notification payload from the backend over HTTP and later applies it to the app.
 * runNotificationService stores the parsed reply in the static notificationData, and
 * proccessNotificationMessage reads it: "pref" entries are written straight into preferences and
 * "modal" entries become dialogs. proccessNotificationMessage does nothing until a reply has been
 * parsed, because notificationData is still null. getInstance must be called first with a stage,
 * since the modals and the visibility check both use mStage. Each shown modal is stored in
 * preferences under its hash, so it is not shown again unless the payload marks it forced.
 */
package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.lordalin.adivinapp.interfaces.IPlatformUtils;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.screens.modals.GenericModal;
import com.lordalin.adivinapp.services.JedisService;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification Service  
 * This services reads events from Notification Resource and acts accordingly.
 * 
 */
public class NotificationService {
	
	private static NotificationService instance;
	private GenericModal modal;
	private boolean showedOneModal;
	public static JsonValue notificationData;
	private static Stage mStage;
	
	/**
	 * Gets the NotificationService singleton and sets the stage used for modals. 
	 * @return	the NotificationService instance. 	
	 */ 
	public static NotificationService getInstance(Stage stage){
		// The stage is replaced on every call, even when the instance already exists, so modals go
		// to the stage of the latest caller.
		mStage = stage;
		if(instance == null){
			instance = new NotificationService();
		}
		return instance;
	}
	
	/**
	 * Executes a web service request to get the notification file of actions
	 * that the application must execute. 	
	 */ 
	public void runNotificationService(final int counter){
		try
		{
			IPlatformUtils platformUtils = ScreenManager.getPlatformUtils();
			
			boolean hasWifi = platformUtils.hasWifiConnection();
	        String deviceId = platformUtils.getPhoneId();
	        
	        // A null phone id becomes an empty string.
	        if (deviceId == null){
	        	deviceId = "";
	        }	        
	        
	        Profile prof = Profile.getProfile();
	        
	        // When a profile exists, its email replaces the phone id entirely and is sent as
	        // "phone_id".
	        if (prof != null){
	        	deviceId = prof.emailId;
	        }
	        
	        LogUtil.i("Phone id: "+deviceId);
	        
	        // The hash is SHA-1 over the sent id with a fixed suffix appended, and it goes out as
	        // the "hash" parameter.
	        String hash = ScreenManager.getPlatformUtils().encodeToSHA1(deviceId+"1912");
	        
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("phone_id", deviceId);
			parameters.put("app_package", "com.lordalin.adivinapp");
			parameters.put("provider", Configuration.provider.toString().toLowerCase());
			parameters.put("app_version", String.valueOf(platformUtils.getVersionCode()));
			parameters.put("device_model", platformUtils.getModel());
			parameters.put("os_version", String.valueOf(platformUtils.getSDKVersion()));
			parameters.put("platform", Gdx.app.getType().toString());
			parameters.put("wifi", String.valueOf(hasWifi));
			parameters.put("carrier", platformUtils.getCarrierName().toLowerCase());
			parameters.put("run_count", String.valueOf(counter));
			parameters.put("is_xlarge", String.valueOf(Tools.isTablet()));
			parameters.put("hash", hash);
			Net.HttpRequest request = new Net.HttpRequest("GET");
			String url = JedisService.getBaseUrl()+"/service/notification/index.php";		
			request.setUrl(url);
			// For a GET request, libGDX appends this encoded content to the URL as the query
			// string.
			request.setContent(HttpParametersUtils.convertHttpParameters(parameters));
			// The listener runs asynchronously and only updates notificationData. A failed or
			// cancelled request leaves any earlier payload in place.
			Gdx.net.sendHttpRequest (request, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					String result = httpResponse.getResultAsString();
					LogUtil.i(result);
					try {
						// On a parse error this is logged and the previous payload stays.
						notificationData = new JsonReader().parse(result);
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
				
				@Override
				public void failed(Throwable t) {					
				}
				
				@Override
				public void cancelled() {					
				}
		
			});		
		}
		catch (Exception e){
			LogUtil.e(e);
		}
	}
	
	/**
	 * Reads the file and processes all notifications included in the file. 
	 */
	public void proccessNotificationMessage(){
		Group modalGroup = mStage.getRoot().findActor("generic_modal");
		if(notificationData != null){
			// The flag is reset for each pass, so a new pass may show another modal.
			showedOneModal = false;
			try{
				
				Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
				// The payload must hold a "signal" array whose entries each carry a "type".
				JsonValue notifsArray = notificationData.get("signal");
				for (final JsonValue notification : notifsArray){
					String type = notification.getString("type");
					// Modal entries are skipped while the generic modal group is visible, so a
					// notification never opens over it.
					if("modal".equals(type) && !showedOneModal && !modalGroup.isVisible()) {
						// Several runnables can be queued in one pass, because the flag is only
						// set once a modal actually displays.
						Gdx.app.postRunnable(new Runnable() {
							
							@Override
							public void run() {
								try {
									// The flag is checked again when the runnable runs on the
									// render thread. Only the first queued modal that really shows
									// gets through; one whose hash is spent and that isn't forced
									// lets the next one try.
									if (!showedOneModal)
										showNotificationModal(notification);
								} catch (Exception e) {
									LogUtil.e(e);
								}
								
							}
						});
					}else if ("pref".equals(type)) {
						String key = notification.getString("key");
						String var = notification.getString("var");
						// "var" picks the typed setter. Any other value writes nothing, but
						// preferences are still flushed.
						if ("int".equals(var)) {
							int value = notification.getInt("value");
							prefs.putInteger(key, value);
						} else if ("bool".equals(var)) {
							boolean value = notification.getBoolean("value");
							prefs.putBoolean(key, value);
						} else if ("str".equals(var)) {
							String value = notification.getString("value");
							prefs.putString(key, value);
						}
						prefs.flush();
					}
				}
			} catch(Exception e) {
				LogUtil.i("NotificationService", "Processing of Notification Sercvice failed: "+e);
			}
		}	
	}
	
	/**
	 * Creates notification modal based on the information of a JsonValue object. 
	 * 	@param msgData	Notification data for setting up a modal.
	 */
	private void showNotificationModal(JsonValue msgData) throws Exception{	
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		
		final JsonValue messageData = msgData;
		final String title = messageData.getString("title");
		final String body = messageData.getString("body");
		final String hash = messageData.getString("hash");
		
		// The default of true means an unseen hash is shown. After display it is stored as false,
		// so by default it won't appear again.
		boolean showModal = prefs.getBoolean(hash, true);
		boolean forced = false;

		if (messageData.has("forced")){
			forced = messageData.getBoolean("forced");
		}		
		
		// "forced" overrides the stored flag. Either way the hash is then marked as seen.
		if (showModal || forced){
			showedOneModal = true;
			prefs.putBoolean(hash, false);
			prefs.flush();
			
			modal = new GenericModal(mStage);
			modal.setName("notif_modal");
			modal.setBody(body);
			modal.setTitle(title);
			
			final boolean f = forced;
			
			final JsonValue buttons = messageData.get("option");
			// Each "option" entry sets up a button. A later entry of the same kind overwrites the
			// text and callback set by an earlier one.
			for (final JsonValue option : buttons){
				
				String type = option.getString("type");
				String label = option.getString("label");
				if ("link".equals(type)) {
					final String href = option.getString("href");
					modal.setPositiveButtonText(label);
					modal.positiveCallback = new Callback<Object>() {						
						@Override
						public void onCallback(Object pCallbackValue) {							
							Gdx.net.openURI(href);
															
							// A forced link keeps the modal open after the URI has been opened.
							if (!f){
								modal.close();	
							}												
						}
					};	
				}else if ("cancel".equals(type) || "not_again".equals(type)) {
					modal.setNegativeButtonText(label);
					modal.negativeCallback = new Callback<Object>() {							
						@Override
						public void onCallback(Object pCallbackValue) {
							modal.close();
						}
					};
				}else if ("cancelable".equals(type)) {
					// A "cancelable" option makes the modal non-cancelable, and its negative
					// button exits the game.
					modal.setCancelable(false);
					modal.setNegativeButtonText(label);
					modal.negativeCallback = new Callback<Object>() {							
						@Override
						public void onCallback(Object pCallbackValue) {
							ScreenManager.getPlatformUtils().exitGame();
						}
					};
				}
			}
			modal.show();
		}		
	}
	
	/**
	 * Gets the Generic Modal. 
	 * 	@return	GenericModal Generic Modal object.
	 */
	public GenericModal getModal() {
		return modal;
	}
	
	
}
