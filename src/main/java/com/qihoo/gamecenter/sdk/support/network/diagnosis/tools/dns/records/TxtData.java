/*
 * Reads strings with DnsUtils.readLabel until the stream reports no bytes available, then
 * publishes them together as one TXT-DATA field with each string quoted.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;
import java.util.ArrayList;

public class TxtData extends DnsRecordData {

	private static final String TAG = "DNS16TxtData";
	
	public ArrayList<String> texts;
	
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			// The list is created only when null, so a second parseData call on the same object
			// appends to the earlier texts.
			if (this.texts == null){
				this.texts = new ArrayList<String>();
			}
			while (data.available() > 0){
				this.texts.add(DnsUtils.readLabel(data, allrawdata));
			}
			
			// For texts a and b this builds "a" "b" with a trailing space; with no texts the field
			// is an empty string.
			StringBuilder sb = new StringBuilder();
			for (String string : texts) {
				sb.append("\"");
				sb.append(string);
				sb.append("\" ");
			}
			addField(true, "TXT-DATA", sb.toString());
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
	}

}
