package com.qihoo.channel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Finds the parts of an APK (a zip file) that carry the channel: the End of Central Directory
 * record with its comment, and the APK Signing Block that sits just before the central directory.
 * Buffers are little-endian, as zip fields are.
 */
public class ApkParser {
    private static final String TAG = "ApkParser";

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final int EOCD_CD_OFFSET = 16;
    private static final int EOCD_COMMENT_LENGTH = 20;

    private static final byte[] SIGNING_BLOCK_MAGIC = {
            'A', 'P', 'K', ' ', 'S', 'i', 'g', ' ', 'B', 'l', 'o', 'c', 'k', ' ', '4', '2'};
    /** size of block (uint64) + magic, at the end of the block */
    private static final int SIGNING_BLOCK_FOOTER_SIZE = 8 + 16;

    /**
     * @return first: the End of Central Directory record including its comment; second: its offset
     * @throws IOException when the file has no such record (not a zip file)
     */
    public static Pair<ByteBuffer, Long> findEndOfCentralDirectory(RandomAccessFile raf) throws IOException {
        long fileLength = raf.length();
        if (fileLength < EOCD_MIN_SIZE) {
            throw new IOException("文件太小，不是zip文件: " + fileLength);
        }
        int tailLength = (int) Math.min(fileLength, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        byte[] tail = new byte[tailLength];
        raf.seek(fileLength - tailLength);
        raf.readFully(tail);
        ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        // The record ends the file; scanning back, the first signature whose comment length reaches
        // exactly to the end of the file is the record.
        for (int start = tailLength - EOCD_MIN_SIZE; start >= 0; start--) {
            if (buffer.getInt(start) != EOCD_SIGNATURE) {
                continue;
            }
            int commentLength = buffer.getShort(start + EOCD_COMMENT_LENGTH) & 0xffff;
            if (start + EOCD_MIN_SIZE + commentLength == tailLength) {
                byte[] record = Arrays.copyOfRange(tail, start, tailLength);
                ByteBuffer eocd = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
                return new Pair<ByteBuffer, Long>(eocd, fileLength - tailLength + start);
            }
        }
        throw new IOException("找不到 End of Central Directory");
    }

    /**
     * @return first: the whole APK Signing Block (size, id-value pairs, size, magic); second: its
     *         offset in the file, 0 when the APK has no signing block
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(RandomAccessFile raf) throws IOException {
        Pair<ByteBuffer, Long> eocd = findEndOfCentralDirectory(raf);
        long centralDirOffset = eocd.first.getInt(EOCD_CD_OFFSET) & 0xffffffffL;
        if (centralDirOffset < SIGNING_BLOCK_FOOTER_SIZE || centralDirOffset > eocd.second) {
            return new Pair<ByteBuffer, Long>(null, 0L);
        }
        byte[] footer = new byte[SIGNING_BLOCK_FOOTER_SIZE];
        raf.seek(centralDirOffset - SIGNING_BLOCK_FOOTER_SIZE);
        raf.readFully(footer);
        ByteBuffer footerBuffer = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
        if (!Arrays.equals(Arrays.copyOfRange(footer, 8, SIGNING_BLOCK_FOOTER_SIZE), SIGNING_BLOCK_MAGIC)) {
            Logger.log(TAG, "没有 APK Signing Block");
            return new Pair<ByteBuffer, Long>(null, 0L);
        }
        long sizeInFooter = footerBuffer.getLong(0);
        long blockStart = centralDirOffset - sizeInFooter - 8;
        if (sizeInFooter < SIGNING_BLOCK_FOOTER_SIZE || blockStart < 0 || sizeInFooter + 8 > Integer.MAX_VALUE) {
            throw new IOException("APK Signing Block 大小错误: " + sizeInFooter);
        }
        byte[] block = new byte[(int) (sizeInFooter + 8)];
        raf.seek(blockStart);
        raf.readFully(block);
        ByteBuffer buffer = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.getLong(0) != sizeInFooter) {
            throw new IOException("APK Signing Block 首尾大小不一致");
        }
        return new Pair<ByteBuffer, Long>(buffer, blockStart);
    }
}
