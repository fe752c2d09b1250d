/*
 * Exposes a Lua module that runs the Google User Messaging Platform consent flow and reads IAB TCF
 * values from the app's default shared preferences. invoke registers six Lua functions, and each
 * one delegates to a private method of the same name. Those methods share two lazily built fields,
 * the ConsentInformation and the ConsentRequestParameters. The request parameters are built only
 * once, so setDeviceGeography affects the flow only if it is called before init.
 */
package plugin.tpngdpr;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import br.com.tapps.tpnlibrary.TPNEnvironment;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import plugin.tpnlibrarybase.LuaCallback;

//
// LuaLoader implements the JavaFunction interface by exposing the
// required invoke() method, which registers the plugin's module table.
//
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {
	private final static String TAG = "PluginTPNGDPR";

	/**
	 * Created on first use by createConsentInformation and reused by every later call.
	 */
	private ConsentInformation consentInformation;
	/**
	 * Built on the first call to createConsentRequestParameters. Later calls with other arguments
	 * are ignored, so whichever of setDeviceGeography or init runs first fixes the geography and
	 * the under-age tag.
	 */
	private ConsentRequestParameters consentRequestParameters;

	@Override
	public int invoke(LuaState L) {
		return L.pushModuleTable(
				new ModuleFunction[] { new ModuleFunction("init",
										new JavaFunction() {
											@Override
											public int invoke(LuaState L) {
												return init(L);
											}
										}
								),
								 new ModuleFunction("showPrivacyPolicyPopup",
									new JavaFunction() {
										@Override
										public int invoke(LuaState L) {
											return showPrivacyPolicyPopup(L);
										}
									}
								),
								new ModuleFunction("shouldShowPrivacyPolicyButton",
									new JavaFunction() {
										@Override
										public int invoke(LuaState L) {
											return shouldShowPrivacyPolicyButton(L);
										}
									}
								),
								new ModuleFunction("getConsentString",
									new JavaFunction() {
										@Override
										public int invoke(LuaState L) {
											return getConsentString(L);
										}
									}
								),
								new ModuleFunction("setDeviceGeography",
										new JavaFunction() {
											@Override
											public int invoke(LuaState L) {
												return setDeviceGeography(L);
											}
										}
								),
								new ModuleFunction("resetConsent",
										new JavaFunction() {
											@Override
											public int invoke(LuaState L) {
												return resetConsent(L);
											}
										}
								)
				}
		);
	}

	private void createConsentInformation () {
		if (consentInformation == null)
			consentInformation = UserMessagingPlatform.getConsentInformation(TPNEnvironment.getActivity().getAppContext());
	}

	private void createConsentRequestParameters (int deviceGeography, boolean underAgeOfConsent) {
		if (consentRequestParameters == null) {
			// A value of -1 means no debug settings. Any other value is passed to
			// setDebugGeography, and this device is registered as a test device through its hashed
			// id.
			if (deviceGeography == -1 /* DEFAULT */) {
				consentRequestParameters = new ConsentRequestParameters
						.Builder()
						.setTagForUnderAgeOfConsent(underAgeOfConsent)
						.build();
			} else {
				ConsentDebugSettings debugSettings = new ConsentDebugSettings
						.Builder(TPNEnvironment.getActivity().getAppContext())
						.addTestDeviceHashedId(getTestDeviceHashedId())
						.setDebugGeography(deviceGeography)
						.build();

				consentRequestParameters = new ConsentRequestParameters
						.Builder()
						.setConsentDebugSettings(debugSettings)
						.setTagForUnderAgeOfConsent(underAgeOfConsent)
						.build();
			}
		}
	}

	private boolean isGDPRApplies () {
		//IABTCF_gdprApplies = 0 ->GDPR does not apply
		//IABTCF_gdprApplies = 1 ->GDPR does apply
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TPNEnvironment.getActivity().getAppContext());
		// When the key has not been written yet, the default of 0 makes this return false.
		return preferences.getInt("IABTCF_gdprApplies", 0) == 1;
	}

	private boolean isGDPRRequired () {
		createConsentInformation();
		// Returns true only for REQUIRED, so every other requirement status yields false.
		return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}

	private String MD5(String st) {
		MessageDigest messageDigest;
		byte[] digest;

		try {

			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(st.getBytes("UTF-8"));
			digest = messageDigest.digest();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			return null;
		}

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded
			// pair. For example, byte 0x0A becomes 0x10A, which gives "10a" and then "0a".
			hexString.append(Integer.toHexString(0xFF & digest[i] | 0x100).substring(1, 3));
		}

		return hexString.toString();
	}

	private String getTestDeviceHashedId () {
		String deviceId = Settings.Secure.getString(TPNEnvironment.getActivity().getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Gives the uppercase hex MD5 of ANDROID_ID, which is the form addTestDeviceHashedId
		// receives.
		return MD5(deviceId).toUpperCase();
	}

	private int init (LuaState luaState) {
		// The Lua arguments are: 1, the ready callback; 2, the loaded callback; 3, the under-age
		// flag, read below.
		LuaCallback funcConsentReady = LuaCallback.fromLua(luaState, 1);
		LuaCallback funcConsentLoaded = LuaCallback.fromLua(luaState, 2);

		ConsentInformation.OnConsentInfoUpdateSuccessListener consentReady = () -> {
			// The loaded callback gets true on both the success and failure paths, which signals
			// only that the update request finished.
			funcConsentLoaded.invokeWithDirectly(true);

			if (isGDPRRequired()) {
				UserMessagingPlatform
						.loadAndShowConsentFormIfRequired(TPNEnvironment.getActivity(), formError -> {
							if (formError != null) {
								Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
								// The ready callback takes two booleans: whether GDPR applies, and
								// whether an error occurred. (false, true) means an error, (true,
								// false) means GDPR applies, and (false, false) means it does not
								// apply.
								funcConsentReady.invokeWithDirectly(false, true);
							} else if (isGDPRApplies()) {
								funcConsentReady.invokeWithDirectly(true, false);
							} else {
								// When the TCF preferences say GDPR does not apply, the stored
								// consent is cleared before reporting.
								consentInformation.reset();
								funcConsentReady.invokeWithDirectly(false, false);
							}
						});
			} else
				funcConsentReady.invokeWithDirectly(false, false);
		};

		ConsentInformation.OnConsentInfoUpdateFailureListener requestError = formError -> {
			funcConsentLoaded.invokeWithDirectly(true);
			Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
			funcConsentReady.invokeWithDirectly(false, true);
		};

		// Passing -1 selects default parameters, but this has effect only if setDeviceGeography
		// has not already built them.
		createConsentRequestParameters(-1, luaState.checkBoolean(3));

		createConsentInformation();
		consentInformation.requestConsentInfoUpdate(TPNEnvironment.getActivity(), consentRequestParameters, consentReady, requestError);

		return 0;
	}

	private int showPrivacyPolicyPopup (LuaState luaState) {
		// The form is shown on the UI thread. Its errors are only logged, and Lua receives no
		// result.
		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserMessagingPlatform.showPrivacyOptionsForm(
						TPNEnvironment.getActivity(),
						(formError) -> {
							if (formError != null) Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
						});
			}
		});

		return 0;
	}

	private int shouldShowPrivacyPolicyButton (LuaState luaState) {
		luaState.pushBoolean(isGDPRRequired());
		return 1;
	}

	private int getConsentString (LuaState luaState) {
		String key = luaState.checkString(1);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TPNEnvironment.getActivity().getAppContext());
		// Pushes an empty string when the key is absent.
		luaState.pushString(preferences.getString(key, ""));
		return 1;
	}

	private int setDeviceGeography (LuaState luaState) {
		// The Lua arguments are the debug geography integer and the under-age flag. They have
		// effect only before init or an earlier call has built the parameters.
		createConsentRequestParameters(luaState.checkInteger(1), luaState.checkBoolean(2));
		return 0;
	}

	private int resetConsent (LuaState luaState) {
		createConsentInformation();
		// The ConsentInformation is created first, so a reset also works before init has run.
		consentInformation.reset();
		return 0;
	}
}
