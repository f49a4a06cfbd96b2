/*
 * Drives the "gps" elements of an HtmlPage through the platform LocationManager.
 * startGetGpsLocation picks a provider, shows a status text in each gps view and registers a
 * listener. Each new fix then reaches those views as formatted text plus latitude, longitude, time
 * and address, followed by executeSuccess. When the provider is disabled, out of service or
 * temporarily unavailable, updates are removed and every gps view gets executeError. In the last
 * two cases, the last known location saved at start is displayed afterwards.
 */
package com.welmerex.gaea.client.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.GpsView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LoactionTask {

	private LocationManager locationManager;
	private String locationProvider; // 位置提供器
	private Location location;
	private HtmlPage page;
	private Location lastLocation;
	private LocationListenerE locationlistener;
	
	public LoactionTask(HtmlPage htmlpage){
		page = htmlpage;
	}
	
	/**
	 * The listener is created once and reused so that stopUpdateLocation removes the exact
	 * instance registered; time is the minimum interval in milliseconds, and a distance of zero
	 * means updates are not filtered by movement.
	 */
	private void startUpdateLocation(int time) {
		if (page != null) {
			if (locationlistener == null) {
				locationlistener = new LocationListenerE();
			}
			
			if (locationManager != null) {
				locationManager.requestLocationUpdates(locationProvider,
						time, 0, locationlistener);
			}
		}
	}

	public void stopUpdateLocation() {
		// 结束定位
		if (locationManager != null && locationlistener != null) {
			locationManager.removeUpdates(locationlistener);
		}
		
		// With the provider cleared, updates can only resume through startGetGpsLocation, which
		// chooses a provider again.
		locationProvider = null;

		
		if (page != null) {
			ArrayList<View> block_array = page
					.getElmentsByTagName("gps");
			if (block_array != null) {
				int count = block_array.size();
				for (int i = 0; i < count; i++) {
					View block = block_array.get(i);
					if (block != null) {
						// Every element tagged gps is treated as a GpsView.
						GpsView pview = (GpsView) block;
						if (pview != null) {
							pview.executeError();
						}
					}
				}
			}
		}

	}
	
	/**
	 * Builds a longitude line, a latitude line and, when reverse geocoding finds an address, an
	 * address line. It then writes that text and the raw values into each gps view. Any exception
	 * ends the update silently.
	 */
	private void displayLocationInfo(Location newloc) {
		if (page == null || page.context_ == null || newloc == null)
			return;

		try {
			StringBuilder localStringBuilder = new StringBuilder();

			GeoPoint gp = LocationUtil.getGeoByLocation(newloc);
			Address address = LocationUtil.getAddressbyGeoPoint(
					page.context_, gp);
			double curlati = newloc.getLatitude();
			double curlong = newloc.getLongitude();

			long curTime = newloc.getTime();

			String curAddress = "";
			// Keeps up to six decimals and drops trailing zeros, so 30.1234567 prints as 30.123457
			// and 12.5 prints as 12.5.
			DecimalFormat localDecimalFormat = new DecimalFormat("###.######");
			
			
	    	// Label texts are looked up by resource name on every fix.
	    	String  gpslong = page.context_.getString(Utils.getResourcesIdentifier(page.context_, "R.string.exmobi_gps_longitude"));
	    	String  gpslati = page.context_.getString(Utils.getResourcesIdentifier(page.context_, "R.string.exmobi_gps_latitude"));
	    	String  gpsaddr = page.context_.getString(Utils.getResourcesIdentifier(page.context_, "R.string.exmobi_gps_address"));
	    
			localStringBuilder.append(gpslong+ localDecimalFormat.format(curlong)).append("\n");
			
			localStringBuilder
					.append(gpslati+localDecimalFormat.format(curlati)).append("\n");
			if (address != null) {
				// Address lines 1 and 2 are joined in upper case; a missing line counts as empty.
				curAddress = (address.getAddressLine(1) == null ? "" : address.getAddressLine(1)).toUpperCase()
						.concat((address.getAddressLine(2) == null ? "" : address.getAddressLine(2)).toUpperCase());
				if (curAddress != null) {
					localStringBuilder.append( gpsaddr+ curAddress);
				}
			}
			if (page != null) {
				ArrayList<View> block_array = page
						.getElmentsByTagName("gps");
				if (block_array != null) {

					int count = block_array.size();
					for (int i = 0; i < count; i++) {
						View v = block_array.get(i);
						int cId = v.getViewId();
						setLocationInfo((GpsView)v, localStringBuilder.toString(),cId);
						GpsView pview = (GpsView) v;
						if (pview != null) {
							pview.setLatitude(curlati);
							pview.setLongitude(curlong);
							pview.setPostime(curTime);
							pview.setAddresses(curAddress);
							pview.executeSuccess();
						}
					}

				}
			}
		} catch (Exception localException) {
		}
	}
	
	/**
	 * Writes inStr into the view as its result text when the view is non-null.
	 */
	private void setLocationInfo(GpsView btn, String inStr, int ctrlId) {

		if (btn != null) {
			btn.setReuslt(inStr);
		}
	}

	 
    /**
     * 启动定位
     */
	public void startGetGpsLocation() {
		// Nothing happens without a page context or when the page reports no gps elements.
		if (page == null || page.context_ == null) {
			return;
		}
		ArrayList<View> block_array = page
				.getElmentsByTagName("gps");
		if (block_array == null)
			return;

		try {
			int capacity = block_array.size();
			
			// The manager and provider are resolved only when at least one gps view exists; with a
			// null provider each view shows the failure text and no listener is registered.
			if (capacity > 0) {
				locationManager = (LocationManager) page.context_
						.getSystemService(Context.LOCATION_SERVICE);
				locationProvider = LocationUtil
						.getBestProvider(locationManager);
			}
			
			for (int i = 0; i < capacity; i++) {
				View block = block_array.get(i);
				int ctrlId = block.getViewId();
				int time = 6000;
				
				String text = ResMng.getResString("exmobi_locationtask_location",GaeaMain.getContext());	
				if (locationProvider == null) {
					String failtext = ResMng.getResString("exmobi_locationtask_locationfail",GaeaMain.getContext());
					setLocationInfo((GpsView)block, failtext, ctrlId);
				}else{
					setLocationInfo((GpsView)block, text, ctrlId);
					
					if (locationManager != null) {
						// The last known fix is saved so that onStatusChanged can still show a
						// position when the provider stops serving.
						lastLocation = locationManager
								.getLastKnownLocation(locationProvider);	
					}
					
					// Runs once per gps view, each time with the same listener and a 6000 ms
					// interval.
					startUpdateLocation(time);
				}
			}

		} catch (Exception localException) {
			// Any failure during setup removes updates and reports executeError to the gps views.
			stopUpdateLocation();

			Log.e("startGpsView()" + " = " + localException.getMessage());
		}
	}
    
	public class LocationListenerE implements LocationListener {
		@Override
		public void onLocationChanged(Location newloc) {
			// The newest fix is kept in the shared field before it is shown.
			location = newloc;
			displayLocationInfo(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			stopUpdateLocation();
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				// Stopping first sends executeError to every view; the saved last known location,
				// if present, then follows with its values and executeSuccess.
				stopUpdateLocation();
				if (lastLocation != null) {
					displayLocationInfo(lastLocation);
				}
				break;
			default:
				break;
			}
		}

	}
}
