/*
 * Decodes a record holding two consecutive strings, each read with DnsUtils.readLabel and
 * published as the CPU and OS fields, then marks the record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class HInfoData extends DnsRecordData {
	
	private static final String TAG = "DNS13HInfoData";
	
	public String cpu;
	public String os;
	
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			// The stream is sequential, so cpu must be read before os; swapping the two calls
			// would swap the values.
			this.cpu = DnsUtils.readLabel(data, allrawdata);
			this.os = DnsUtils.readLabel(data, allrawdata);
			addField(true, "CPU", this.cpu);
			addField(true, "OS", this.os);
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
	}

}
