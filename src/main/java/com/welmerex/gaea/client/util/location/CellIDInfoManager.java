/*
 * Reads the device's current cell tower from the TelephonyManager and turns it into CellIDInfo
 * records, kept in one list that belongs to a single static instance. A GSM location yields the
 * serving cell plus one entry per neighboring cell. A CDMA location yields one entry that also
 * carries base-station coordinates. Each getCellIDInfo call clears and refills the list that
 * getCellID returns afterwards.
 */
package com.welmerex.gaea.client.util.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CellIDInfoManager {

    private    CdmaCellLocation  cdma;
	private   TelephonyManager  manager;		
	private     GsmCellLocation   gsm;
	private      int lac;
	private      String mcc;
	private      String mnc; 
	private  ArrayList<CellIDInfo> CellID = new ArrayList<CellIDInfo>();
	private static  CellIDInfoManager cellInstance = new CellIDInfoManager();

	public synchronized static CellIDInfoManager getCellInstance(){
		return cellInstance; 
	}

	
	 
	/**
	 * Returns null when no cell location is available, and otherwise the shared list: empty when
	 * the GSM operator string is too short, filled otherwise. Because the list is cleared first,
	 * getCellID is empty after a null return, and results held by callers change on the next call.
	 */
	public ArrayList<CellIDInfo> getCellIDInfo (Context context) { 
		CellID.clear();
	
		manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Asks for a fresh cell location on every phone model except the one named here.
        if( !"eg968b".equalsIgnoreCase(Global.getGlobal().getPhoneModel())){
            CellLocation.requestLocationUpdate();
        }
        CellIDInfo mCellID = new CellIDInfo();
        CellLocation cellLocation = manager.getCellLocation();  
        if (cellLocation == null )
        {  
            return null;
        }
        
        if (cellLocation instanceof GsmCellLocation)
        {  
        	gsm = (GsmCellLocation) cellLocation;  
        	 lac = gsm.getLac();
        	 String operator = manager.getNetworkOperator();
        	 // The operator string holds the country code in its first three characters and the
        	 // network code in the next two, so "12345" gives mcc "123" and mnc "45"; a shorter
        	 // string cannot be split this way.
        	 if (operator == null || operator.length() < 5) {
        	     return CellID;
        	 }
        	 //获取移动国家码 
           	 mcc = operator.substring(0, 3);  
           	 //获取移动网络码 
             mnc = operator.substring(3, 5); 
        	mCellID.cellId = gsm.getCid();
        	mCellID.mobileCountryCode =  mcc;
        	mCellID.mobileNetworkCode = mnc ;
        	mCellID.locationAreaCode = lac;
        	mCellID.radioType = "gsm";
        
        	CellID.add(mCellID);
        	Log.i(mCellID.toString());
        	
            List<NeighboringCellInfo> neighboringCell = manager.getNeighboringCellInfo();
            // A null neighbor list counts as empty; neighbor entries reuse the serving cell's mcc,
            // mnc and lac and get no radioType.
            int sizefori = neighboringCell == null ? 0 : neighboringCell.size();
            for (int i = 0; i < sizefori; i++) {

            	CellIDInfo mCellID_neighboring = new CellIDInfo();
    			mCellID_neighboring.cellId = neighboringCell.get(i).getCid();
    			mCellID_neighboring.mobileCountryCode =  mcc;
    			mCellID_neighboring.mobileNetworkCode = mnc ;
    			mCellID_neighboring.locationAreaCode = lac;
    			CellID.add(mCellID_neighboring);
            }

            
            return  CellID;
        }
        else if(cellLocation instanceof CdmaCellLocation)  {
        	cdma =       (CdmaCellLocation)cellLocation;
        	int mCdmaSid = cdma.getSystemId();				//获取当前中国联通/电信CDMA网络ID，即sid值	
    		int mCdmaCId = cdma.getBaseStationId();			//获取当前中国联通/电信CDMA网络基站ID，即cid值
    		int mCdmaNid = cdma.getNetworkId(); 
        	CellIDInfo cdmaCellInfo = new CellIDInfo();
        	cdmaCellInfo.cellId = mCdmaCId; 
        	cdmaCellInfo.locationAreaCode=mCdmaNid;
        	// CDMA offers no operator string here, so the country code is a fixed value, the
        	// system id becomes the network code and the network id fills the area code.
        	mcc = "460";
        	cdmaCellInfo.mobileCountryCode=mcc;
        	cdmaCellInfo.mobileNetworkCode=String.valueOf(mCdmaSid);
        	cdmaCellInfo.radioType="cdma";
        	// Raw coordinates are divided by 14400 to give degrees, so a raw latitude of 144000
        	// becomes 10.0.
        	cdmaCellInfo.cdmaLatitude = cdma.getBaseStationLatitude()*1.0/(60*60*4);
        	cdmaCellInfo.cdmaLongitude = cdma.getBaseStationLongitude()*1.0/(60*60*4);
        	// setData receives the raw, undivided values.
        	cdmaCellInfo.setData(cdma.getBaseStationLatitude(), cdma.getBaseStationLongitude());
        	CellID.add(cdmaCellInfo);
        		return CellID;
        }
		return CellID;
	}
	/**
	 * Returns the same list instance the latest getCellIDInfo call filled, not a copy.
	 */
	public ArrayList<CellIDInfo> getCellID() {
		return CellID;
	}

}
