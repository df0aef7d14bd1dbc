package com.qihoo.gamecenter.sdk.support.dns;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The 12-byte DNS header: id, flags (QR, OPCODE, AA, TC, RD, RA, RCODE) and the four section
 * counts.
 */
public class DnsHeader {

    /**
     * The kind of query (0 standard query, 1 inverse query, 2 status, 4 notify, 5 update).
     */
    public static class OpCode {
        private static final String[] NAMES = { "QUERY", "IQUERY", "STATUS", null, "NOTIFY", "UPDATE" };

        public final int code;

        public OpCode(int code) {
            this.code = code;
        }

        public String getName() {
            String name = code >= 0 && code < NAMES.length ? NAMES[code] : null;
            return name == null ? "OPCODE" + code : name;
        }
    }

    private static final String[] RCODE_NAMES = { "NOERROR", "FORMERR", "SERVFAIL", "NXDOMAIN", "NOTIMP", "REFUSED" };

    public int id;
    /** true in a response, false in a query */
    public boolean response;
    public OpCode opcode = new OpCode(0);
    public boolean authoritative;
    public boolean truncated;
    public boolean recursionDesired;
    public boolean recursionAvailable;
    public int rcode;
    public int qdCount;
    public int anCount;
    public int nsCount;
    public int arCount;

    /**
     * The header of a standard query with recursion desired and n questions.
     */
    public static DnsHeader create(int id, int n) {
        DnsHeader h = new DnsHeader();
        h.id = id & 0xFFFF;
        h.recursionDesired = true;
        h.qdCount = n;
        return h;
    }

    /**
     * Reads the header from the stream (raw, the whole message, is not needed for the header).
     */
    public static DnsHeader parse(DataInputStream dis, byte[] raw) throws Throwable {
        DnsHeader h = new DnsHeader();
        h.id = dis.readShort() & 0xFFFF;
        int flags = dis.readShort() & 0xFFFF;
        h.response = (flags & 0x8000) != 0;
        h.opcode = new OpCode((flags >> 11) & 0x0F);
        h.authoritative = (flags & 0x0400) != 0;
        h.truncated = (flags & 0x0200) != 0;
        h.recursionDesired = (flags & 0x0100) != 0;
        h.recursionAvailable = (flags & 0x0080) != 0;
        h.rcode = flags & 0x0F;
        h.qdCount = dis.readShort() & 0xFFFF;
        h.anCount = dis.readShort() & 0xFFFF;
        h.nsCount = dis.readShort() & 0xFFFF;
        h.arCount = dis.readShort() & 0xFFFF;
        return h;
    }

    public void write(DataOutputStream out) throws Throwable {
        out.writeShort(id);
        out.writeShort(flags());
        out.writeShort(qdCount);
        out.writeShort(anCount);
        out.writeShort(nsCount);
        out.writeShort(arCount);
    }

    private int flags() {
        int flags = (opcode.code & 0x0F) << 11;
        if (response) {
            flags |= 0x8000;
        }
        if (authoritative) {
            flags |= 0x0400;
        }
        if (truncated) {
            flags |= 0x0200;
        }
        if (recursionDesired) {
            flags |= 0x0100;
        }
        if (recursionAvailable) {
            flags |= 0x0080;
        }
        return flags | (rcode & 0x0F);
    }

    public String getRcodeName() {
        return rcode < RCODE_NAMES.length ? RCODE_NAMES[rcode] : "RCODE" + rcode;
    }

    /**
     * Every field, one per line.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(id).append("\n");
        sb.append("QR: ").append(response ? "1 (response)" : "0 (query)").append("\n");
        sb.append("OPCODE: ").append(opcode.code).append(" ").append(opcode.getName()).append("\n");
        sb.append("AA: ").append(authoritative ? 1 : 0).append("\n");
        sb.append("TC: ").append(truncated ? 1 : 0).append("\n");
        sb.append("RD: ").append(recursionDesired ? 1 : 0).append("\n");
        sb.append("RA: ").append(recursionAvailable ? 1 : 0).append("\n");
        sb.append("RCODE: ").append(rcode).append(" ").append(getRcodeName()).append("\n");
        sb.append("QDCOUNT: ").append(qdCount).append("\n");
        sb.append("ANCOUNT: ").append(anCount).append("\n");
        sb.append("NSCOUNT: ").append(nsCount).append("\n");
        sb.append("ARCOUNT: ").append(arCount).append("\n");
        return sb.toString();
    }

    /**
     * One line: id, kind, opcode, status and the counts.
     */
    public String summarize() {
        return "id: " + id + ", " + (response ? "response" : "query") + ", opcode: " + opcode.getName()
                + ", status: " + getRcodeName() + ", QUERY: " + qdCount + ", ANSWER: " + anCount
                + ", AUTHORITY: " + nsCount + ", ADDITIONAL: " + arCount + "\n";
    }
}
