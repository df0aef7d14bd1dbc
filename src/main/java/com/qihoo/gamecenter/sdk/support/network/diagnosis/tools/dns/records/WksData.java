/*
 * Decodes four address bytes, one protocol byte and a trailing bitmap taking all remaining bytes,
 * publishing the address as dotted decimal, the protocol as a number and the bitmap as hex.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class WksData extends DnsRecordData {
	
	private static final String TAG = "DNS11WKSData";
	
	public String address;
	public int protocol;
	public byte[] bitmap;
	
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			int[] addr = new int[4];
			
			for (int i = 0; i < 4; i++)
				addr[i] = (int) (data.readByte() & 0xFF);
			this.address = addr[0] + "." + addr[1] + "." + addr[2] + "." + addr[3];
			// Masking keeps the protocol in 0..255, so a byte 0xFF gives 255 instead of -1.
			this.protocol = (int)(data.readByte() & 0xFF);
			// With no bytes left after the protocol the bitmap is an empty array; only BITMAP is
			// added with false.
			bitmap = new byte[data.available()];
			data.read(this.bitmap);
			
			addField(true,"ADDRESS",this.address);
			addField(true,"PROTOCOL",""+this.protocol);
			addField(false,"BITMAP",DnsUtils.toHexString(this.bitmap));
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
	}

}
