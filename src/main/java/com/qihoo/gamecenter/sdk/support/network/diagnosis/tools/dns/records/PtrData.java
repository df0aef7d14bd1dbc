/*
 * Parses a record holding one domain name, keeps it in ptrName and adds it as the PTRDNAME field
 * before marking the record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class PtrData extends DnsRecordData {

	private static final String TAG = "DNS12PTRData";
	
	public String ptrName;
		
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			this.ptrName = DnsUtils.readName(data, allrawdata);
			// Not reached when readName throws; the catch then logs under TAG and this call leaves
			// the parsed flag unset.
			addField(true,"PTRDNAME",this.ptrName);
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
	}

}
