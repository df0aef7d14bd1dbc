/*
 * Captures all remaining record bytes as raw data and publishes them, hex-encoded through
 * DnsUtils.toHexString, as the content field.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class NullData extends DnsRecordData {
	private static final String TAG = "DNS10NullData";
	
	private byte[] data;
	
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			// The parameter data shadows the field, so this.data is the byte array while data is
			// the input stream; the array is sized from available() and is empty when no bytes
			// remain.
			this.data = new byte[data.available()];
			data.read(this.data);
			addField(true, "content", DnsUtils.toHexString(this.data));
			
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
	}
	
}
