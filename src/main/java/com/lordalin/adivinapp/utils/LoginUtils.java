package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lordalin.adivinapp.enums.Analytics;
import com.lordalin.adivinapp.enums.Gender;
import com.lordalin.adivinapp.enums.LoginMode;
import com.lordalin.adivinapp.model.LoginInfo;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.screens.modals.EmailModal;
import com.lordalin.adivinapp.screens.modals.GenericModal;
import com.lordalin.adivinapp.screens.modals.LoadingModal;
import com.lordalin.adivinapp.screens.modals.NotificationsBar;
import com.lordalin.adivinapp.services.JedisService;

/**
* Login Utils
* Class containing methods for Login user.
* 
*/
public class LoginUtils{
	
	/**
	 * Shared state for one login flow at a time. Every method below reads these statics, so a
	 * second flow started meanwhile overwrites them.
	 */
	public static LoginMode loginMode;
	public static LoginInfo info;	
	public static Stage stage;
	/**
	 * Set when a login is launched through another app. doResume acts only while it is true and
	 * clears it afterwards, so each launch is processed once.
	 */
	public static boolean loginAction;
	
	/**
	 *  Callback Info
	 *	Sets the info object used by the login process.
	 *	@param pInfo 	Info to callback.
	 */	
	public static void callbackInfo(LoginInfo pInfo) {
		LogUtil.i("Setting callback info: "+pInfo);
		info = pInfo;		
	}
	
	/**
	 *  Show Email Modal
	 *	Shows an Email Modal asking for user email.
	 *	@param pLoadingModal 	Loading Modal instance to show any loadings.
	 *	@param endingCallback 	Called in the end of the process.
	 *	@param pEmailModal 			Email Modal instance.
	 */	
	public static void showEmailModal(final LoadingModal pLoadingModal, 
			final Callback<Object> endingCallback, final EmailModal pEmailModal){
		
		// The email is marked unconfirmed before the user types it. Only the membership check in
		// showConfirmationEmailModal sets it back to true.
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		prefs.putBoolean("prefs_confirmed_email_key", false);
		prefs.flush();
		
		pEmailModal.positiveCallback = new Callback<Object>() {
			
			@Override
			public void onCallback(Object pCallbackValue) {
				String email = ((String)pCallbackValue);
				// Empty and invalid addresses show different messages. In both cases the modal
				// stays open so the user can try again.
				if (!"".equals(email)){
					if (Tools.isValidEmailAddress((email))){
						processManualEmail(pLoadingModal, endingCallback, email);
						// processManualEmail has already shown the loading modal by the time the
						// email modal closes.
						pEmailModal.close();
					} else{
						NotificationsBar b = new NotificationsBar(stage);
						b.toFront();
						b.show(Tools.getString("modal_email_valid_error_1"));
					}
				} else {
					NotificationsBar b = new NotificationsBar(stage);
					b.toFront();
					b.show(Tools.getString("modal_email_valid_error_2"));
				}
				// The keyboard is hidden whatever the outcome.
				Gdx.input.setOnscreenKeyboardVisible(false);  
			}
		};
		
		pEmailModal.negativeCallback = new Callback<Object>() {
			
			@Override
			public void onCallback(Object pCallbackValue) {
				pEmailModal.close();
			}
		};

		pEmailModal.show();
		
	}
	
	/**
	 *  Process Manual Email
	 *	Adds the email to the pending list, then looks up its profile.
	 *	If no profile exists, the login goes on with a new email address;
	 *	otherwise the user is asked to confirm the email.
	 *	@param pLoadingModal 	Loading Modal instance to show any loadings.
	 *	@param endingCallback 	Called in the end of the process.
	 *	@param email 					Email from Email Modal
	 */	
	private static void processManualEmail(final LoadingModal pLoadingModal, 
			final Callback<Object> endingCallback, final String email) {
		pLoadingModal.show(Tools.getString("loading"));
		
		// Add email to pending list
		try {
			// Removing the address from the confirmed set means a known address must pass the
			// sismember check again. Failures here are only logged, and the profile lookup below
			// runs regardless.
			JedisService.srem("users_confirmed", email, null);
			String json = ScreenManager.getJsonParser().getPendingJson(email, Profile.getProfile().lang);		
			JedisService.rpush("users_pending", json, null);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		
		// A null profile means the address is new, so login goes on at once. An existing profile
		// needs confirmation, and that modal is built through postRunnable on the render thread.
		JedisService.getProfile(email, new Callback<Profile>() {

			@Override
			public void onCallback(Profile value) {
				if (value == null) {
					LogUtil.i("Manual email login profile is empty. Adding user to pending email list.");
					
					String name = Tools.getEmailPrefix(email);
					name = Tools.cutName(name);
					
					LoginInfo info = new LoginInfo();
					info.emailId = email;
					info.name = name;
					// Gender comes from the local profile. Enum.valueOf throws if that string is
					// not a Gender constant name.
					info.gender = Gender.valueOf(Profile.getProfile().gender);
					LoginUtils.info = info;
					
					processFinalLogin(pLoadingModal, endingCallback);
				
				} else {
					
					Gdx.app.postRunnable(new Runnable() {						
						@Override
						public void run() {
							showConfirmationEmailModal(pLoadingModal, endingCallback, email);
							
						}
					});
				}
			}			
		});		
	}
	
	/**
	 *  Show Confirmation Email modal
	 *	This modal shows up to let the user know that his/her email is recognized by the app, but hasn't been
	 *	confirmed yet. Preferences variables are updated accordingly.
	 *	@param pLoadingModal 	Loading Modal instance to show any loadings.
	 *	@param endingCallback 	Called in the end of the process.
	 *	@param email 					Email from Email Modal
	 */	
	public static void showConfirmationEmailModal(final LoadingModal pLoadingModal, 
			final Callback<Object> endingCallback, final String email){
		// The loading modal is closed while the question is shown. The confirm path shows it
		// again.
		pLoadingModal.close();
		final GenericModal genericModal = new GenericModal(stage);
		final Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		

		Callback<Object> positiveCallback = new Callback<Object>() {
			
			@Override
			public void onCallback(Object pCallbackValue) {
				genericModal.close();
				pLoadingModal.show(Tools.getString("retrying"));
				LogUtil.i("Retrying with this email: "+email);
				
				JedisService.sismember("users_confirmed", email, new Callback<String>() {

					@Override
					public void onCallback(String pCallbackValue) {
						// Only the string "1" counts as membership. Any other value, including
						// null, is treated as not confirmed.
						boolean isMember = "1".equals(pCallbackValue);
						
						if (isMember){
							prefs.putBoolean("prefs_confirmed_email_key", true);
							prefs.flush();
							
							String name = Tools.getEmailPrefix(email);
							name = Tools.cutName(name);
							
							LoginInfo info = new LoginInfo();
							info.emailId = email;
							info.name = name;
							info.gender = Gender.valueOf(Profile.getProfile().gender);
							LoginUtils.info = info;
							
							processFinalLogin(pLoadingModal, endingCallback);
							
						} else {
							
							// For an address that is still unconfirmed, it is queued again and the
							// same modal is rebuilt. The user can retry until the address is
							// confirmed or cancel.
							try {
								String json = ScreenManager.getJsonParser().getPendingJson(email, Profile.getProfile().lang);		
								JedisService.rpush("users_pending", json, null);
							} catch (Exception e) {
							}				
							
							pLoadingModal.close();
							
							Gdx.app.postRunnable(new Runnable() {						
								@Override
								public void run() {
									showConfirmationEmailModal(pLoadingModal, endingCallback, email);
									
								}
							});
						}
					}
				});
			}
		};
		
		Callback<Object> negativeCallback = new Callback<Object>() {						
			@Override
			public void onCallback(Object pCallbackValue) {
				genericModal.close();
				// Cancelling leaves the user logged out and resets the guest-login warning flag.
				prefs.putBoolean("prefs_logged_in", false);
				prefs.putBoolean("prefs_guest_login_warning", false);
				prefs.flush();
			}
		};
		
		genericModal.positiveCallback = positiveCallback;
		genericModal.negativeCallback = negativeCallback;
		
		genericModal.show(Tools.getString("modal_confirm_email_title"), 
				Tools.getString("modal_confirm_email_body", email),
				Tools.getString("confirm"), 
				Tools.getString("cancel"));
		genericModal.toFront();
	}
	
	/**
	 *  Process Google Play Services response
	 *	This is the end method of the login process launched using google play services.
	 *	@param pLoadingModal 	Loading Modal instance to show any loadings.
	 *	@param endingCallback 	Called in the end of the process.
	 */	
	public static void processGooglePlayResponse(final LoadingModal pLoadingModal, 
			final Callback<Object> endingCallback) {
		// The loading modal is closed even when info is null, so a cancelled sign-in leaves none
		// behind.
		pLoadingModal.close();
		
		if (info == null){
			LogUtil.i("Google cancelled or failed");
		} else {		
			processFinalLogin(pLoadingModal, endingCallback);				
		}	
	}
	
	/**
	 *  Process Facebook response
	 *	This is the end method of the login process launched using facebook.
	 *	@param pLoadingModal 	Loading Modal instance to show any loadings.
	 *	@param endingCallback 	Called in the end of the process.
	 */	
	public static void processFacebookResponse(final LoadingModal pLoadingModal, 
			final Callback<Object> endingCallback) {

		// In the first two branches nothing is saved and endingCallback is not called. A false
		// info.login means Facebook reported a logged-out state.
		if (info == null){
			LogUtil.i("processFacebookResponse: Facebook cancelled or failed");
		} else if (info != null && !info.login){
			LogUtil.i("processFacebookResponse: Facebook logged out");
		} else {
			LogUtil.i("processFinalLogin");
			processFinalLogin(pLoadingModal, endingCallback);
		}
	}
	
	/**
	 *  Process Final Login
	 *	This is a common process for any login mode.
	 *	@param pLoadingModal 	Loading Modal instance to show any loadings.
	 *	@param endingCallback 	Called in the end of the process.
	 */	
	public static void processFinalLogin(final LoadingModal pLoadingModal, 
			final Callback<Object> endingCallback) {
		
		// pLoadingModal and endingCallback may be null, and every use below checks first.
		if (pLoadingModal != null){
			pLoadingModal.show(Tools.getString("loading"));
		}
		
		// info must be set before this call. A null info lands in the catch below and ends with
		// endingCallback(0L).
		try {

			LogUtil.i("Email: "+ info.emailId);
			LogUtil.i("Facebook id: "+ info.facebookId);
			LogUtil.i("Login: "+ info.login);
			LogUtil.i("Name: "+ info.name);
			LogUtil.i("Gender: "+ info.gender);
			
			// The outcome reaches endingCallback as 1L on success and 0L on failure.
			JedisService.getProfile(info.emailId, new Callback<Profile>() {

				@Override
				public void onCallback(Profile pCallbackValue) {
					try {
						
						Profile redisValue = pCallbackValue;
						Profile profile;
										
						// With no stored profile, a fresh one is built from info with a random
						// avatar.
						if (redisValue == null){
							LogUtil.i("FIRST TIME: No redis profile found");
							
							profile = Tools.createNewProfile();
							profile.name = info.name;
							profile.emailId = info.emailId;
							profile.avatar = Tools.getRandomAvatar();
							profile.facebookId = "";
						} else{
							LogUtil.i("REDIS profile found! Update it to Prefs.");
							profile = redisValue;
						}
						
						LogUtil.i("loginMode: "+loginMode);
						
						// Only Facebook logins overwrite gender, facebook id and name from info.
						// They also map the facebook id to the email in facebook_ids.
						if (LoginMode.FACEBOOK.equals(loginMode)){												
							profile.gender = info.gender.toString();
							profile.facebookId = info.facebookId;
							profile.name = info.name;
							
							LogUtil.i("Setting to facebook ids: "+profile.emailId);									
							JedisService.hset("facebook_ids", profile.facebookId, 
									profile.emailId, null);		
																		
							ScreenManager.getPlatformUtils().trackEvent(Analytics.LOGIN.toString(),
									"Facebook", "success");
							// Any gender other than "female" is tracked as Man.
							if (profile.gender.equals("female")){
								ScreenManager.getPlatformUtils().trackEvent(Analytics.LOGIN.toString(),
										"Woman", "success");
							} else {
								ScreenManager.getPlatformUtils().trackEvent(Analytics.LOGIN.toString(),
										"Man", "success");
							}
						} else {
							ScreenManager.getPlatformUtils().trackEvent(Analytics.LOGIN.toString(),
									"Email","success");							
							// Other modes store the literal string "null" as the facebook id,
							// replacing the empty string set for new profiles.
							profile.facebookId = "null";
						}
						profile.saveLocally();
						profile.saveInRedis();
						
						// Preferences and UI are touched on the render thread. The login flag is
						// written before endingCallback runs, so the callback sees the user as
						// logged in.
						Gdx.app.postRunnable(new Runnable() {								
							@Override
							public void run() {
								saveLoginInfo();
								if (pLoadingModal != null){
									pLoadingModal.close();
								}
								if (endingCallback != null){
									endingCallback.onCallback(1L);
								}
							}
						});
						
					} catch (Exception e) {
						if (endingCallback != null){
							endingCallback.onCallback(0L);
						}
					}
				}
			});
		
		} catch(Exception e){				
			LogUtil.e(e);
			if (endingCallback != null){
				endingCallback.onCallback(0L);
			}
		}
	}	
	
	/**
	 *  Save Login info in Preferences
	 *	Saves the login mode used in the Prefs resource.
	 */
	public static void saveLoginInfo(){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");				
		prefs.putBoolean("prefs_logged_in", true);
		// loginMode must be non-null here, or toString throws.
		prefs.putString("prefs_login_mode", loginMode.toString());						
		prefs.flush();	
		LogUtil.i("saveLoginInfo");
	}
	
	/**
	 *  On resume from inside another app
	 *	Determines the login mode used and launches the association process call.
	 * 	@param pLoadingModal 	Loading Modal instance to show any loadings.
	 *	@param endingCallback 	Called in the end of the process.
	 */
	public static void doResume(LoadingModal pLoadingModal, Callback<Object> endingCallback){
		LogUtil.i("doResume called, login action is: "+loginAction);
		
		// Only Google Play and Facebook launches are resumed. Other modes do nothing, but they
		// still clear loginAction.
		if (loginMode != null && loginAction) {
			switch(loginMode){
			case GOOGLE_PLAY_SERVICES:
				processGooglePlayResponse(pLoadingModal, endingCallback);		                	                	           		                	                	
				break;
			case FACEBOOK:
				processFacebookResponse(pLoadingModal, endingCallback);
				break;
			default:
				break;
			}
			loginAction = false;
		}
	}
}
