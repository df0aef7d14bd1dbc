/*
 * Reads a single domain name with DnsUtils.readName into the private mbName and exposes it only
 * through the MADNAME field added via addField.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class MbData extends DnsRecordData {
	
	private static final String TAG = "DNS7MBData";
	
	private String mbName;
	
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			this.mbName = DnsUtils.readName(data, allrawdata);
			addField(true,"MADNAME",this.mbName);
			// Only reached when the read succeeds; any throwable is logged instead and the parsed
			// flag is left untouched.
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
	}

}
