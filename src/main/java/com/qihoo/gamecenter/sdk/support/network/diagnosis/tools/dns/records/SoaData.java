/*
 * Decodes a record made of two domain names followed by five 32-bit integers, storing each in its
 * public field and publishing all seven through addField.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class SoaData extends DnsRecordData {
	
	private static final String TAG = "DNS6SOAData";
	
	public String mName;
	public String rName;
	public int serial;
	public int refresh;
	public int retry; 
	public int expire;
	public int minimum;
	
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			this.mName = DnsUtils.readName(data, allrawdata);
			this.rName = DnsUtils.readName(data, allrawdata);
			// Each readInt takes four big-endian bytes as a signed int, so these reads must stay
			// in this order after the two names; a value of 0x80000000 or more comes out negative.
			this.serial = data.readInt();
			this.refresh = data.readInt();
			this.retry = data.readInt(); 
			this.expire = data.readInt();
			this.minimum = data.readInt();
			
			addField(true, "MNAME", this.mName);
			// Only MNAME is added with true; the other six fields pass false.
			addField(false, "RNAME", this.rName);
			addField(false, "SERIAL", this.serial+"");
			addField(false, "REFRESH", this.refresh +"");
			addField(false, "RETRY", this.retry +"");
			addField(false, "EXPIRE", this.expire +"");
			addField(false, "MINIMUM", this.minimum +"");
			
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
	}

}
