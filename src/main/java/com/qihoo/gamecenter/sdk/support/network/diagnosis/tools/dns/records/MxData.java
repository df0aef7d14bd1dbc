/*
 * Decodes a preference number followed by a domain name, storing them in preference and exchange
 * and publishing both as fields.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class MxData extends DnsRecordData {
	
	private static final String TAG = "DNS15MXData";
	
	public int preference;
	public String exchange;
	
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			// readShort reads two big-endian bytes as a signed value, so 0x000A gives 10 but
			// 0xFFFF gives -1; the name must be read after it.
			this.preference = (int)data.readShort();
			this.exchange = DnsUtils.readName(data, allrawdata);
			
			addField(true, "PREFERENCE", ""+this.preference);
			addField(true, "EXCHANGE", this.exchange);
	
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
	}

}
