package com.qihoo.gamecenter.sdk.support.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.AddressData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.CNameData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.MxData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.SoaData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.TxtData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The DNS message parser on a reply the test builds (compressed names, several record types, one
 * type it does not know), its printout, and a query written and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsMessageTest {

    private ByteArrayOutputStream bytes;
    private DataOutputStream out;

    private void labels(String... labels) throws Exception {
        for (String label : labels) {
            out.writeByte(label.length());
            out.write(label.getBytes(StandardCharsets.US_ASCII));
        }
    }

    private void pointer(int offset) throws Exception {
        out.writeShort(0xC000 | offset);
    }

    /** A record header; the rdata follows, its length given. */
    private void record(int type, int ttl, int rdLength) throws Exception {
        out.writeShort(type);
        out.writeShort(1);
        out.writeInt(ttl);
        out.writeShort(rdLength);
    }

    private byte[] reply() throws Exception {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeShort(0x1234);
        out.writeShort(0x8180); // response, recursion desired and available, no error
        out.writeShort(1);
        out.writeShort(3);
        out.writeShort(1);
        out.writeShort(2);
        // question (offset 12): www.example.com A IN; "example.com" starts at 16
        labels("www", "example", "com");
        out.writeByte(0);
        out.writeShort(1);
        out.writeShort(1);
        // www.example.com CNAME web.example.com
        pointer(12);
        record(5, 300, 6);
        int webOffset = bytes.size();
        labels("web");
        pointer(16);
        // web.example.com A 93.184.216.34
        pointer(webOffset);
        record(1, 60, 4);
        out.write(new byte[] { 93, (byte) 184, (byte) 216, 34 });
        // example.com MX 10 mail.example.com
        pointer(16);
        record(15, 3600, 9);
        out.writeShort(10);
        labels("mail");
        pointer(16);
        // authority: example.com SOA ns1.example.com admin.example.com …
        pointer(16);
        record(6, 900, 6 + 8 + 20);
        labels("ns1");
        pointer(16);
        labels("admin");
        pointer(16);
        out.writeInt(2024050101);
        out.writeInt(7200);
        out.writeInt(3600);
        out.writeInt(1209600);
        out.writeInt(300);
        // additional: an AAAA record (type 28, not known here), then a TXT with two strings
        pointer(webOffset);
        record(28, 60, 16);
        out.write(new byte[16]);
        pointer(16);
        record(16, 120, 12 + 6);
        labels("v=spf1 -all", "hello");
        return bytes.toByteArray();
    }

    @Test
    public void replyIsParsedWithEveryRecord() throws Exception {
        byte[] data = reply();
        DnsMessage message = DnsMessage.parse(data, 0, data.length);

        assertTrue(message.valid);
        assertEquals(0x1234, message.header.id);
        assertEquals(0, message.header.opcode.code);
        assertEquals(3, message.header.anCount);
        assertEquals("www.example.com", message.questions.get(0).name);
        assertEquals(1, message.questions.get(0).type);

        assertEquals("web.example.com", ((CNameData) message.answers.get(0).rdata).cname);
        assertEquals("web.example.com", message.answers.get(1).name);
        assertEquals("93.184.216.34", ((AddressData) message.answers.get(1).rdata).address);
        MxData mx = (MxData) message.answers.get(2).rdata;
        assertEquals(10, mx.preference);
        assertEquals("mail.example.com", mx.exchange);
        SoaData soa = (SoaData) message.authorities.get(0).rdata;
        assertEquals("ns1.example.com", soa.mName);
        assertEquals("admin.example.com", soa.rName);
        assertEquals(2024050101, soa.serial);
        assertEquals(300, soa.minimum);
        // the unknown type keeps no data, and the record after it is still read in place
        assertNull(message.additionals.get(0).rdata);
        assertEquals(28, message.additionals.get(0).type);
        assertEquals("[v=spf1 -all, hello]", ((TxtData) message.additionals.get(1).rdata).texts.toString());

        String text = message.describe();
        assertTrue(text, text.contains("Answer Section 2 :\n    NAME: web.example.com\n    TYPE: 1 A\n"));
        assertTrue(text, text.contains("    RDATA:\n        ADDRESS: 93.184.216.34\n"));
        assertTrue(text, text.contains("TYPE: 28 (Unknown)"));
        assertTrue(text, text.contains("header: \n    ID: 4660\n    QR: 1 (response)\n"));
        assertTrue(message.summarize().startsWith("id: 4660, response, opcode: QUERY, status: NOERROR"));
    }

    @Test
    public void queryIsWrittenAndReadBack() throws Exception {
        byte[] query = DnsMessage.createQuery(7, "example.org", DnsConstants.RecordType.emMx).toBytes();
        DnsMessage read = DnsMessage.parse(query, 0, query.length);

        assertTrue(read.valid);
        assertEquals(7, read.header.id);
        assertTrue(read.header.recursionDesired);
        assertEquals(1, read.header.qdCount);
        assertEquals("example.org|MX|IN\n", read.questions.get(0).describe());
        assertEquals("id: 7, query, opcode: QUERY, status: NOERROR, QUERY: 1, ANSWER: 0, AUTHORITY: 0, ADDITIONAL: 0\n"
                + "example.org|MX|IN\n", read.summarize());
    }
}
