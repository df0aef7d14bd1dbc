package com.qihoo.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds small APK-shaped zips: one with an APK Signing Block carrying a v2 block and a channel
 * block, one with the channel in the zip comment, one plain. The channel is written with the
 * reader's own cipher and placeholder key.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelReaderTest {

    private static final byte[] V2_DATA = "signer-certificate-and-digests".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void channelFromTheSigningBlock() throws Exception {
        String apk = write("signed.apk", withSigningBlock(zip(), channelData("np_demo01", "demo01", false)));

        assertEquals("qch_np_demo01", ChannelReader.readChannel(apk));
        assertTrue(ChannelReader.hasSigningBlock(apk));
        assertTrue(ChannelReader.verifyChannelSignature(apk, "demo01"));
        assertTrue(ChannelReader.isChannelValid(apk));
        // the signature binds the channel name: another name does not verify
        assertFalse(ChannelReader.verifyChannelSignature(apk, "demo02"));
    }

    @Test
    public void channelFromTheZipComment() throws Exception {
        String apk = write("comment.apk", withComment(zip(), channelData("np_market", "market", false)));

        assertEquals("qch_np_market", ChannelReader.readChannel(apk));
        assertFalse(ChannelReader.hasSigningBlock(apk));
        assertFalse(ChannelReader.verifyChannelSignature(apk, "market"));
    }

    @Test
    public void noChannelTamperedChannelAndNoPath() throws Exception {
        String plain = write("plain.apk", zip());
        assertEquals("default", ChannelReader.readChannel(plain));
        assertFalse(ChannelReader.hasSigningBlock(plain));

        // the MD5 kept beside the payload no longer matches the channel
        String tampered = write("tampered.apk", withSigningBlock(zip(), channelData("np_demo01", "demo01", true)));
        assertEquals("default", ChannelReader.readChannel(tampered));

        assertEquals("err", ChannelReader.readChannel(""));
        assertEquals("default", ChannelReader.readChannel(new File(folder.getRoot(), "missing.apk").getPath()));
    }

    // ------------------------------------------------------------------ building the files

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64]);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * 32 bytes of the channel's MD5 hex (each less 0x60), MD5 magic, the DES payload between its
     * magics, then the MD5 of "np_" + signed name + v2 block data.
     */
    private static byte[] channelData(String channel, String signedName, boolean tamper) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] md5 = Md5Utils.md5(channel).getBytes(StandardCharsets.US_ASCII);
        if (tamper) {
            md5[0] = (byte) (md5[0] == '0' ? '1' : '0');
        }
        for (byte b : md5) {
            out.write(b - ChannelConstants.XOR_SHIFT);
        }
        out.write(ChannelConstants.MD5_MAGIC);
        out.write(ChannelConstants.BEGIN_MAGIC);
        out.write(DesCipher.encrypt(channel, ChannelConstants.DES_KEY));
        out.write(ChannelConstants.END_MAGIC);
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.write(("np_" + signedName).getBytes(StandardCharsets.UTF_8));
        signed.write(V2_DATA);
        out.write(MessageDigest.getInstance("MD5").digest(signed.toByteArray()));
        return out.toByteArray();
    }

    /** An id-value pair whose value is a length-prefixed block: uint64 length, id, uint32 size, data. */
    private static byte[] pair(byte[] id, byte[] data) {
        ByteBuffer pair = ByteBuffer.allocate(8 + 4 + 4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        pair.putLong(4 + 4 + data.length).put(id).putInt(data.length).put(data);
        return pair.array();
    }

    /** Puts an APK Signing Block (v2 pair and channel pair) before the central directory. */
    private static byte[] withSigningBlock(byte[] zip, byte[] channel) throws Exception {
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        pairs.write(pair(ChannelConstants.V2_SIGNING_MAGIC, V2_DATA));
        pairs.write(pair(ChannelConstants.CHANNEL_BLOCK_MAGIC, channel));
        long size = pairs.size() + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).put(pairs.toByteArray()).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = zip.length - 22;
        int cdOffset = in.getInt(eocd + 16);
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        out.put(zip, 0, cdOffset).put(block.array()).put(zip, cdOffset, zip.length - cdOffset);
        out.putInt(eocd + block.capacity() + 16, cdOffset + block.capacity());
        return out.array();
    }

    private static byte[] withComment(byte[] zip, byte[] comment) {
        ByteBuffer out = ByteBuffer.allocate(zip.length + comment.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(zip).put(comment);
        out.putShort(zip.length - 2, (short) comment.length);
        return out.array();
    }

    private String write(String name, byte[] content) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file.getPath();
    }
}
