/*
 * Reads a channel string embedded in an APK and checks it against the APK's signing data.
 * readChannel opens the file, uses ApkParser to find the APK signing block, and falls back to the
 * ZIP end-of-central-directory record when none is found. It hands the raw bytes to decodeChannel.
 * decodeChannel cuts the encrypted payload out from between the magic markers, decrypts it with
 * DesCipher and compares it with an embedded MD5. verifyChannelSignature separately recomputes an
 * MD5 over the channel and the v2 signing block and compares it with the 16 bytes stored at the
 * end of the channel block.
 */
package com.qihoo.channel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class ChannelReader implements ChannelConstants {
    private static final String TAG = "Reader";

    private static final String ERR_01 = ERROR_CHANNEL + "01";
    private static final String ERR_02 = ERROR_CHANNEL + "02";
    private static final String ERR_03 = ERROR_CHANNEL + "03";
    private static final String ERR_04 = ERROR_CHANNEL + "04";
    private static final String ERR_05 = ERROR_CHANNEL + "05";
    private static final String ERR_06 = ERROR_CHANNEL + "06";
    private static final String ERR_07 = ERROR_CHANNEL + "07";
    private static final String ERR_08 = ERROR_CHANNEL + "08";
    private static final String ERR_09 = ERROR_CHANNEL + "09";
    private static final String ERR_10 = ERROR_CHANNEL + "10";

    private static final String DEFAULT_CHANNEL1 = DEFAULT_CHANNEL + "1";

    /**
     * Valid only when the stored channel block MD5 matches; a missing signing block, missing
     * markers or any I/O error give false.
     */
    public static boolean isChannelValid(String filePath) {
        boolean valid = false;

        String channel = readChannel(filePath);
        // 去掉 "qch_np_" 前缀后再校验
        if (channel.startsWith("qch_np_")) {
            // Strips the seven characters of "qch_np_" so that verifyChannelSignature, which
            // prepends "np_" itself, hashes the bare channel.
            channel = channel.substring(7);
        }

        boolean md5 = verifyChannelSignature(filePath, channel);

        if (md5) {
            valid = true;
        }

        return valid;
    }

    /**
     * Returns null when either marker is absent or the end marker does not lie past the begin
     * marker plus its length; decrypt then returns null for that input, so decodeChannel yields
     * ERROR_CHANNEL.
     */
    private static byte[] extractPayload(byte[] bytes) {
        byte[] payload = null;

        int beginChannelStart = ByteUtils.indexOf(bytes, BEGIN_MAGIC);
        Logger.print(TAG, "beginMagicIndex: " + beginChannelStart);

        int endChannelStart = ByteUtils.indexOf(bytes, END_MAGIC);
        Logger.print(TAG, "endMagicIndex: " + endChannelStart);

        // Payload length is the gap between the end of the begin marker and the start of the end
        // marker. For example, a begin marker at 10, an end marker at 50 and a marker length of 8
        // give 32 bytes copied from index 18.
        int encryptedChannelLength = endChannelStart - beginChannelStart - ChannelConstants.MAGIC_LENGTH;
        Logger.print(TAG, "encryptedChannelLength: " + encryptedChannelLength);

        if (-1 < beginChannelStart && -1 < endChannelStart && encryptedChannelLength > 0) {
            payload = new byte[encryptedChannelLength];

            for (int i = 0, j = beginChannelStart + ChannelConstants.MAGIC_LENGTH;
                 i < payload.length;
                 i++, j++) {
                payload[i] = bytes[j];
            }
        } else {
            Logger.print(TAG, "Magic 字符串位置错误");
        }

        return payload;
    }

    /**
     * A zero position from findApkSigningBlock is treated as "no block", matching readChannel and
     * verifyChannelSignature; file or read errors are logged and return false.
     */
    public static boolean hasSigningBlock(String fileName) {
        boolean has = false;

        File file = new File(fileName);
        RandomAccessFile raf = null;
        long position = -1;
        try {
            raf = new RandomAccessFile(file, "r");
            Pair pair = ApkParser.findApkSigningBlock(raf);
            position = (Long) pair.second;
            if (0L != position) {
                has = true;
            }
        } catch (FileNotFoundException ex) {
            Logger.print(TAG, "读取APK文件异常，文件找不到");
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return has;
    }

    private static class ChannelRecord {
        byte[] data = null;
        int offset = -1;
    }

    /**
     * True only for a non-empty string of ASCII letters, digits and underscores; a null argument
     * throws NullPointerException, unlike isChannelLengthValid.
     */
    static boolean isValidChannelName(String channel) {
        boolean valid = channel.matches("[0-9a-zA-Z_]+");
        return valid;
    }

    static boolean isChannelLengthValid(String channel) {
        if (null == channel) {
            return false;
        }

        // The length is measured in chars, not encoded bytes, and equal to BUFFER_SIZE still
        // passes.
        boolean valid = channel.length() <= ChannelConstants.BUFFER_SIZE;
        return valid;
    }

    /**
     * An empty or null path returns ERROR_CHANNEL. An APK with neither a signing block nor a ZIP
     * comment returns DEFAULT_CHANNEL. A decode failure keeps DEFAULT_CHANNEL, and only a
     * successful decode returns CHANNEL_PREFIX plus the channel; in all branches the finally block
     * closes the file.
     */
    public static String readChannel(String filePath) {
        String channel = DEFAULT_CHANNEL;

        if (null != filePath && filePath.length() > 0) {
            File file = new File(filePath);
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
                Pair pair = ApkParser.findApkSigningBlock(raf);
                long position = (Long) pair.second;
                if (0L == position) {
                    pair = ApkParser.findEndOfCentralDirectory(raf);
                    ByteBuffer buffer = (ByteBuffer) pair.first;
                    // In the ZIP end-of-central-directory record, offset 20 holds the comment
                    // length, so zero means no comment exists to carry a channel.
                    Short zipCommentLength = buffer.getShort(20);
                    if (0 != zipCommentLength) {
                        byte[] b = buffer.array();

                        // decodeChannel scans the whole backing array of the record, not just the
                        // comment, for its markers.
                        String decoded = decodeChannel(b);
                        if (ERROR_CHANNEL != decoded) {
                            channel = ChannelConstants.CHANNEL_PREFIX + decoded;
                        }
                    } else {
                        return DEFAULT_CHANNEL;
                    }
                } else {
                    // With a signing block present, the channel is searched for inside that
                    // block's bytes instead of the ZIP comment.
                    ByteBuffer buffer = (ByteBuffer) pair.first;
                    byte[] b = buffer.array();

                    String decoded = decodeChannel(b);
                    if (ERROR_CHANNEL != decoded) {
                        channel = ChannelConstants.CHANNEL_PREFIX + decoded;
                    }
                }
            } catch (FileNotFoundException ex) {
                Logger.print(TAG, "读取APK文件异常，文件找不到");
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            Logger.print(TAG, "文件路径错误：" + filePath);
            return ERROR_CHANNEL;
        }

        Logger.log(TAG, "channel=" + channel);

        return channel;
    }

    /**
     * The file must carry a signing block containing both CHANNEL_BLOCK_MAGIC and
     * V2_SIGNING_MAGIC; otherwise, and on I/O errors, the result is false.
     */
    public static boolean verifyChannelSignature(String filePath, String channel) {
        boolean valid = false;

        File file = new File(filePath);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            Pair pair = ApkParser.findApkSigningBlock(raf);
            long position = (Long) pair.second;

            if (0L == position) {
                return valid;
            }

            ByteBuffer buffer = (ByteBuffer) pair.first;
            byte[] b = buffer.array();
            Logger.logHex(TAG, b);

            int beginChannelBlockCenterStart = ByteUtils.indexOf(b, CHANNEL_BLOCK_MAGIC);
            Logger.print(TAG, "beginChannelSigningBlock: " + Integer.toString(beginChannelBlockCenterStart));
            if (beginChannelBlockCenterStart < 0) return valid;

            int beginV2Start = ByteUtils.indexOf(b, V2_SIGNING_MAGIC);
            Logger.print(TAG, "beginV2SigningBlock: " + Integer.toString(beginV2Start));
            if (beginV2Start < 0) return valid;
            // The four bytes after the v2 marker hold the block size and the data starts after
            // them. For example, a marker at 100 puts the size at 104..107 and the data from 108;
            // a size of 200 copies 108..307.
            int startBCSP = beginV2Start + 8; // start of the v2 signing block data

            byte[] v2BlockSizeBytes = Arrays.copyOfRange(b, beginV2Start + 4, startBCSP);
            Logger.logHex(TAG, v2BlockSizeBytes);
            int v2BlockSize = ByteUtils.bytesToInt(v2BlockSizeBytes);
            Logger.print(TAG, "apkSigningBlockSize: " + Integer.toString(v2BlockSize));

            byte[] v2SigningBlockBytes = Arrays.copyOfRange(b, startBCSP, startBCSP + v2BlockSize);
            Logger.logHex(TAG, v2SigningBlockBytes);

            // 待校验数据："np_" + 渠道号，后接 v2 signing block
            byte[] blockBytesToMD5 = new byte[v2BlockSize + 3 + channel.length()];
            byte[] channelBytes = ("np_" + channel).getBytes(ChannelConstants.CHARSET_NAME);
            System.arraycopy(channelBytes, 0, blockBytesToMD5, 0, channel.length() + 3);
            System.arraycopy(v2SigningBlockBytes, 0, blockBytesToMD5, channel.length() + 3, v2SigningBlockBytes.length);

            String md5ToCheck = Md5Utils.digestHex(blockBytesToMD5);
            Logger.print(TAG, "md5ToCheck: " + md5ToCheck);

            //分析存放的签名信息
            int startBCSPLength = beginChannelBlockCenterStart + 4;
            byte[] channelBlockSizeBytes = Arrays.copyOfRange(b, startBCSPLength, startBCSPLength + 4);
            Logger.logHex(TAG, channelBlockSizeBytes);
            int channelSigningBlockSize = ByteUtils.bytesToInt(channelBlockSizeBytes);
            Logger.print(TAG, "channelSigningBlockSize: " + Integer.toString(channelSigningBlockSize));

            int start = beginChannelBlockCenterStart + 8;
            int channelBlockLength = channelSigningBlockSize;

            // MD5 (16 bytes)
            byte[] channelMd5Bytes = Arrays.copyOfRange(b, start + channelBlockLength - 16, start + channelBlockLength);
            Logger.logHex(TAG, channelMd5Bytes);

            String channelMd5String = Md5Utils.toHex(channelMd5Bytes);
            Logger.print(TAG, "channelVerifyDataString: " + channelMd5String);

            // equalsIgnoreCase is used, so the hex case of toHex and digestHex need not agree.
            if (channelMd5String.equalsIgnoreCase(md5ToCheck)) {
                valid = true;
            }
        } catch (FileNotFoundException ex) {
            Logger.print(TAG, "读取APK文件异常，文件找不到");
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return valid;
    }

    private static File toFile(String filePath) {
        File file = null;
        if (null != filePath && filePath.length() > 0) {
            file = new File(filePath);
        }
        return file;
    }

    /**
     * Returns the decrypted channel only when decryption yields non-empty text and its MD5 agrees
     * with the copy stored before MD5_MAGIC; every other path returns ERROR_CHANNEL.
     */
    private static String decodeChannel(byte[] bytes) {
        String channel = ERROR_CHANNEL;

        int md5Index = ByteUtils.indexOf(bytes, MD5_MAGIC);
        // Covers both a missing marker (-1) and a marker too close to the start to have KEY_LENGTH
        // bytes before it.
        if (md5Index < KEY_LENGTH) {
            Logger.print(TAG, "MD5 Magic 位置错误");
            return channel;
        }

        byte[] payloadBytes = extractPayload(bytes);

        channel = DesCipher.decrypt(payloadBytes, DES_KEY);
        if (null != channel && channel.length() > 0) {
            // 从 MD5 Magic 前取 KEY_LENGTH 个字节，每个字节加上 XOR_SHIFT 还原 MD5
            byte[] md5Bytes = new byte[KEY_LENGTH];
            // Reads the KEY_LENGTH bytes directly before MD5_MAGIC and adds XOR_SHIFT to each one
            // to recover the stored MD5 text.
            for (int i = 0, j = md5Index - KEY_LENGTH; i < md5Bytes.length; i++, j++) {
                md5Bytes[i] = (byte) (bytes[j] + XOR_SHIFT);
            }
            String md5 = new String(md5Bytes);

            String channelMd5 = Md5Utils.md5(channel);
            // A mismatch is rejected only when Md5Utils.md5 returns a non-null digest.
            if (null != channelMd5 && !channelMd5.equals(md5)) {
                Logger.print(TAG, "MD5 校验失败，数据被篡改");
                return channel = ERROR_CHANNEL;
            }
        } else {
            Logger.print(TAG, "渠道号解密失败");
            return channel = ERROR_CHANNEL;
        }

        return channel;
    }
}
