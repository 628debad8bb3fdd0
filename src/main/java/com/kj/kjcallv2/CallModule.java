/*
 * Exposes phone-call control to uni-app JavaScript as JSON callbacks. CallState registers one
 * shared PhoneStateListener with TelephonyManager and pushes each call-state change to the stored
 * callback. unregisterReceiver detaches that listener, and ringingCall and endCall answer or hang
 * up the current call. Results are sent through invokeAndKeepAlive, so the same JavaScript
 * callback can fire many times.
 */
package com.kj.kjcallv2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class CallModule extends UniModule {
	/**
	 * Set by the latest CallState call and read by the listener, so calling CallState again
	 * redirects all later call-state events to the new callback.
	 */
	UniJSCallback _callback;
	/**
	 * Holds the module instance that last called CallState.
	 */
	private static CallModule _default;
	@UniJSMethod(uiThread = true)
	public void CallState(UniJSCallback callback) {
		CallModule._default = this;
		this._callback = callback;
		Activity activity = (Activity)mUniSDKInstance.getContext();
		try {
			// A null callback makes unregisterReceiver detach the listener silently, so repeated
			// CallState calls do not register the same listener twice.
			this.unregisterReceiver(null);
			TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}catch (Exception ex) {
		// On failure the event carries an empty callState and the exception message under "error".
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("callState", "");
		jsonObject.put("error", ex.getLocalizedMessage());
		if (this._callback != null) {
			this._callback.invokeAndKeepAlive(jsonObject);
		}
		}
	}
	/**
	 * Created once per module instance, so the same object reaches listen with LISTEN_CALL_STATE
	 * and later with LISTEN_NONE, which lets TelephonyManager match it for removal.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged (int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			String callState;
			// For example, an incoming call that starts ringing produces
			// {"callState":"ringing","incomingNumber":…,"error":""}, and any unrecognised state
			// code produces "other".
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				callState = "ringing";
			} else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
				callState = "offhook";
			} else if(state == TelephonyManager.CALL_STATE_IDLE) {
				callState = "idle";
			} else {
				callState = "other";
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("callState", callState);
			jsonObject.put("incomingNumber", incomingNumber);
			jsonObject.put("error", "");
			// Stays null until CallState has run, so events before then are dropped.
			if (_callback != null) {
				_callback.invokeAndKeepAlive(jsonObject);
			}
		}
	};
	@UniJSMethod(uiThread = true)
	public void unregisterReceiver(UniJSCallback callback) {
		try {
			Activity activity = (Activity)mUniSDKInstance.getContext();
			TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_NONE stops call-state delivery to this listener.
			telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("result", true);
			if (callback != null) {
				callback.invokeAndKeepAlive(jsonObject);
			}
		} catch (Exception ex) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("result", false);
			jsonObject.put("error", ex.getLocalizedMessage());
			if (callback != null) {
				callback.invokeAndKeepAlive(jsonObject);
			}
		}
	}

	@UniJSMethod(uiThread = true)
	public void ringingCall(UniJSCallback callback) {
		try {
			Activity activity = (Activity)mUniSDKInstance.getContext();
			// A missing runtime grant is reported as result false with a fixed message and an
			// early return, instead of letting acceptRingingCall throw.
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED)
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", false);
				jsonObject.put("error", "没有 ANSWER_PHONE_CALLS 权限");
				if (callback != null) {
					callback.invokeAndKeepAlive(jsonObject);
				}
				return;
			}
			TelecomManager tm = (TelecomManager)activity.getSystemService(Context.TELECOM_SERVICE);
			tm.acceptRingingCall();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("result", true);
			jsonObject.put("error", "");
			if (callback != null) {
				callback.invokeAndKeepAlive(jsonObject);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("result", false);
			jsonObject.put("error", ex.getLocalizedMessage());
			if (callback != null) {
				callback.invokeAndKeepAlive(jsonObject);
			}
		}
	}
	
	@UniJSMethod(uiThread = true)
	public void endCall(UniJSCallback callback) {
		try {
			Activity activity = (Activity)mUniSDKInstance.getContext();
			// On API 28 and above the call is ended through TelecomManager under the
			// ANSWER_PHONE_CALLS check. Older versions fall back to simulating a headset hook key
			// press.
			if (Build.VERSION.SDK_INT >= 28) {
				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED)
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", false);
					jsonObject.put("error", "没有 ANSWER_PHONE_CALLS 权限");
					if (callback != null) {
						callback.invokeAndKeepAlive(jsonObject);
					}
					return;
				}
				TelecomManager tm = (TelecomManager)activity.getSystemService(Context.TELECOM_SERVICE);
				tm.endCall();
			} else {
				// Sends a down/up pair of headset hook events as media keys, then also runs the
				// shell "input keyevent" command with the same key code. The process is not
				// awaited.
				AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
				KeyEvent hookDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);  
				KeyEvent hookUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);  
				audioManager.dispatchMediaKeyEvent(hookDown);  
				audioManager.dispatchMediaKeyEvent(hookUp);
				String cmd = "input keyevent " + KeyEvent.KEYCODE_HEADSETHOOK;
				Runtime.getRuntime().exec(cmd);
			}
			// Success means only that no exception was thrown. It does not confirm that the call
			// actually ended.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("result", true);
			jsonObject.put("error", "");
			if (callback != null) {
				callback.invokeAndKeepAlive(jsonObject);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("result", false);
			jsonObject.put("error", ex.getLocalizedMessage());
			if (callback != null) {
				callback.invokeAndKeepAlive(jsonObject);
			}
		}
	}
}
