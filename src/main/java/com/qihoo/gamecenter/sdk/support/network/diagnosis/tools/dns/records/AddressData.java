/*
 * Decodes four bytes of record data into dotted-decimal address text, keeps it in address and
 * publishes it as the ADDRESS field before marking the record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;

import java.io.DataInputStream;

public class AddressData extends DnsRecordData {

	private static final String TAG = "DNSAddressData";
	
	public String address;
	
	@Override
	protected void parseData(DataInputStream data, byte[] allrawdata) {
		try{
			int[] addr = new int[4];
			for (int i = 0; i < 4; i++){
				// Masking with 0xFF turns the signed byte into 0..255, so a wire byte 0xC0 reads
				// as 192 rather than -64; running out of bytes throws and skips setParsed.
				addr[i] = (int) (data.readByte() & 0xFF);
			}
			this.address = addr[0] + "." + addr[1] + "." + addr[2] + "." + addr[3];
			
			addField(true,"ADDRESS",this.address);
			setParsed(true);
		}catch (Throwable e) {
			e.printStackTrace();
			SdkLog.logError(TAG,"doInit error: ", e);
		}
		
	}

}
