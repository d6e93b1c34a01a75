package com.nordanix.plugins.glucn.AGlucnTools;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import com.nordanix.plugins.glucn.AGlucnTools.Utils.Constants;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.MetaData;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.NativeControls;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.ResUtils;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.SIM;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.StringUtils;
import com.unity3d.player.UnityPlayer;

/**
 * Glu China toolkit: Utilities.
 */
public class AGTUtils
{
	private static final Handler handler;
	
	static
	{
		// Runs at class load and needs UnityPlayer.currentActivity set; a null activity here
		// throws and leaves the class unusable.
		handler = new Handler(GetGameActivity().getMainLooper());
	}
	
	/**
	 * Get meta-data value from 'AndroidManifest.xml'.
	 * @param name Name of the meta-data item.
	 * @return The value of the meta-data item.
	 * @remarks This function is invoked by Unity.
	 */
	public static String GetMetaDataValue(String name)
	{
		Activity gameActivity = GetGameActivity();
        // Explicit check gives a clear message instead of a failure inside MetaData.
        if (gameActivity == null)
        {
        	throw new RuntimeException("AGTUtils.GetMetaDataValue: gameActivity is null.");
        }
		return MetaData.GetValue(GetGameActivity(), name);
	}

	/**
	 * Show a short "Toast" message, then disappears after a few seconds.
	 * @param message Text message to show.
	 * @remarks This function is invoked by Unity.
	 */
	public static void ShowToastMessage(final String message)
	{
    	// Toasts must be shown on the main looper, so the call is posted rather than run on the
    	// caller's thread.
    	handler.post(new Runnable()
    	{
    		public void run()
    		{
    			Toast.makeText(GetGameActivity(), message, Toast.LENGTH_SHORT).show();
    		}
    	});
	}
	
	/**
	 * Show a input box to get user provided text.
	 */
	public static void ShowInputDialog()
	{
		Activity activity = GetGameActivity();
		Resources r = activity.getApplicationContext().getResources();
		String message = r.getString(ResUtils.getResID(activity, "glucn_input_message", "string"));
		String hint = r.getString(ResUtils.getResID(activity, "glucn_input_hint", "string"));
		String okButton = r.getString(ResUtils.getResID(activity, "glucn_input_ok_button_text", "string"));
		String validator = r.getString(ResUtils.getResID(activity, "glucn_input_validator", "string"));
		String vfFailedMsg = r.getString(ResUtils.getResID(activity, "glucn_input_validate_failed_message", "string"));
		// The max length resource must hold a decimal integer, else NumberFormatException is
		// thrown before any dialog shows.
		int maxLength = Integer.valueOf(r.getString(ResUtils.getResID(activity, "glucn_input_max_length", "string")));
		
		NativeControls.ShowInputDialog(
				GetGameActivity(),
				message,
				hint,
				okButton,
				validator,
				maxLength,
				vfFailedMsg,
				0,
				false,
				new NativeControls.ShowInputDialogCallback()
				{
					public void OnDialogResult(int result, Object data)
					{
						switch (result)
						{
							// Result 0 means the user confirmed; the reply is "0;text" joined by
							// ';' and sent to the Unity callback object.
							case 0:
								Debug.d("AGTUtils.ShowInputDialog: Sending Unity callback.");
								String inputText = StringUtils.PackParamsString(new String[] { String.valueOf(result), (String)data }, ";", false);
								UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnNativeInputDialogResult", inputText);
								break;
								
							// Any non-zero result is treated as a cancel and sends nothing back to
							// Unity.
							default:
								Debug.e("AGTUtils.ShowInputDialog: User cancelled.");
								break;
						}
					}
				}
		);
	}

	/**
	 *  获取当前设备网络运营商类型
	 *  @return 网络运营商类型
	 */
	public static String GetSimCardType()
	{
		String ret = SIM.GetSPType(GetGameActivity());
		// Null is turned into "" so the caller on the Unity side always receives a string.
		if (ret == null)
		{
			ret = "";
		}
		return ret;
	}
	
	/**
	 *  获取当前设备ID
	 *  @return 设备的IMEI
	 */ 
	public static String GetDeviceId()
	{
		String ret = SIM.GetDeviceId(GetGameActivity());
		// Same null-to-empty rule as the operator type.
		if (ret == null)
		{
			ret = "";
		}
		return ret;
	}
	
	/**
	 * Get the 'UnityPlayerActivity' object.
	 * @return 'UnityPlayerActivity' object.
	 */
	private static Activity GetGameActivity()
	{
		return UnityPlayer.currentActivity;
	}
}
