/*
 * Reads two consecutive domain names from the record data into rMailBox and eMailBox, publishes
 * them as RMAILBX and EMAILBX, then marks the record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class MInfoData extends DnsRecordData {
	
	private static final String TAG = "DNS14MInfoData";
	
	
	public String rMailBox;
	public String eMailBox;
	
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			// Order follows the byte layout: the first name becomes rMailBox, the second eMailBox;
			// an exception from either read leaves the record unflagged by this call.
			this.rMailBox = DnsUtils.readName(data, allrawdata);
			this.eMailBox = DnsUtils.readName(data, allrawdata);
			
			addField(true, "RMAILBX", this.rMailBox);
			addField(true, "EMAILBX", this.eMailBox);
			
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
	}
	
}
