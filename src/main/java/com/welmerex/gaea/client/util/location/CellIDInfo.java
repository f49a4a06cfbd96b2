/*
 * Plain record of one mobile cell whose public fields callers fill in directly.
 */
package com.welmerex.gaea.client.util.location;

/**
 * A mobile network cell: its id, area, country and network codes and radio ("gsm", "cdma"); a
 * CDMA base station also gives its position.
 */
public class CellIDInfo {
	public int cellId;
	public int locationAreaCode;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	public String radioType;
	public double cdmaLatitude;
	public double cdmaLongitude;
	/**
	 * The base station's position as the radio gives it, in quarter seconds of arc.
	 */
	private int stationLatitude_;
	private int stationLongitude_;

	/**
	 * Stores only the raw station position. cdmaLatitude and cdmaLongitude are left unchanged, so
	 * callers that want those must set them separately.
	 */
	public void setData(int latitude, int longitude) {
		stationLatitude_ = latitude;
		stationLongitude_ = longitude;
	}
}
