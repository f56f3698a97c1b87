/*
 * Gathers device, network, locale and app facts into one flat JSON object. Build values are always
 * available. Getters that need the Context return null when it is null, and putOpt skips null
 * values, so those keys are then left out of the JSON. The UID, tracking flag and public IP come
 * from the Device singleton, and latitude and longitude come from the App singleton.
 */
package com.pelmevex.android.manifest;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements StringifiedJSON
{
	final Context			context;

	public DeviceInfo(Context context)
	{
		this.context = context;
	}

	public String getSystemAPI()
	{
		return "" + Build.VERSION.SDK_INT;
	}

	public String getSystemName()
	{
		return "Android";
	}

	public String getSystemVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public String getModel()
	{
		return Build.MODEL;
	}

	public String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

	public String getUID()
	{
		return Device.getInstance().getDeviceId();
	}

	public int getTrackingFlag()
	{
		// Gives 1 when advertising opt-out is off and 0 when it is on.
		return Device.getInstance().isAdvertisingOptOutEnabled() ? 0 : 1;
	}

	public String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public String getConnectionType()
	{
		if (this.context == null)
		{
			return null;
		}

		TelephonyManager manager = (TelephonyManager) this.context.getSystemService (Context.TELEPHONY_SERVICE);
		ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		
		// No active network gives "None" whatever the telephony state.
		if (activeNetwork == null)
		{
			return "None";
		}
		
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return "WiFi";
		}
		else
		{
			// Appends the raw integer network type from TelephonyManager, with no name lookup.
			return "Mobile " + manager.getNetworkType();
		}
		
	}

	public String getScreenSize()
	{
		if (this.context == null)
		{
			return null;
		}

		// Masks out only the size bits of screenLayout; an undefined size or any unlisted value
		// gives "unknown".
		int size = (this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		switch (size)
		{
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "normal";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		}
		return "unknown";
	}

	public String getScreenDPI()
	{
		if (this.context == null)
		{
			return null;
		}
		// densityDpi as a decimal string, e.g. 480 becomes "480".
		return "" + this.context.getResources().getDisplayMetrics().densityDpi;
	}

	public String getCarrier()
	{
		if (this.context == null)
		{
			return null;
		}
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService (Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}
	
	public String getPublicIpAddress ()
	{
		return Device.getInstance().getIpAddress();
	}

	public String getPackageName()
	{
		if (context == null)
		{
			return null;
		}
		else
		{
			return context.getPackageName ();
		}
	}

	public void toJSON(JSONObject json) throws JSONException
	{
		json.putOpt("public_ip_address", getPublicIpAddress());
		json.putOpt("package_name", getPackageName());
		json.putOpt("system_API", getSystemAPI());
		json.putOpt("system_name", getSystemName());
		json.putOpt("system_version", getSystemVersion());
		json.putOpt("model", getModel());
		json.putOpt("UID", getUID());
		// Written as an int, not a boolean.
		json.putOpt("trk", getTrackingFlag());
		json.putOpt("screen_size", getScreenSize());
		json.putOpt("screen_DPI", getScreenDPI());
		json.putOpt("carrier", getCarrier());
		json.putOpt("connection_type", getConnectionType());
		json.putOpt("language", getLanguage());
		json.putOpt("manufacturer", getManufacturer());

		json.putOpt("latitude", App.getInstance().getLatitude());
		json.putOpt("longitude", App.getInstance().getLongitude());
	}
	

	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		toJSON(json);
		return json;
	}
	
	

}
