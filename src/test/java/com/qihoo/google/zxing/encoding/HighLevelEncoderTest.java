package com.qihoo.google.zxing.encoding;

import static org.junit.Assert.assertEquals;

import com.qihoo.google.zxing.Dimension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighLevelEncoderTest {

    private static String codewords(String encoded) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encoded.length(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append((int) encoded.charAt(i));
        }
        return sb.toString();
    }

    private static String encode(String msg) {
        return codewords(HighLevelEncoder.encode(msg));
    }

    @Test
    public void asciiAndDigitPairs() {
        // value + 1 per character; two digits share one codeword (130 + pair)
        assertEquals("66 67 68", encode("ABC"));
        assertEquals("142 164 186", encode("123456"));
        // extended characters take Upper Shift (235) + value - 127; pads fill the symbol
        assertEquals("98 99 100 235 106 101 102 103", encode("abc\u00e9def"));
    }

    @Test
    public void c40AndText() {
        // latch C40 (230), triplets packed into pairs, unlatch (254) before the pad
        assertEquals("230 91 11 91 11 91 11 254", encode("AIMAIMAIM"));
        // the same in lower case goes to Text, whose latch is 239
        assertEquals("239 91 11 91 11 91 11 254", encode("aimaimaim"));
        // one value left over at the end of a 10-codeword symbol: unlatch, then ASCII
        assertEquals("230 91 11 91 11 91 11 254 66 74", encode("AIMAIMAIMAI"));
        // one C40 value for the symbol's last codeword: that character in ASCII, no unlatch
        assertEquals("230 91 11 91 11 91 11 66", encode("AIMAIMAIMA"));
    }

    @Test
    public void x12AndEdifact() {
        assertEquals("238 89 233 14 192 100 207 44 31 67", encode("ABC>ABC123>AB"));
        assertEquals("240 184 27 131 198 236 238 16 21 1 187 28 179 16 21 1 187 28 179 16 21 1",
                encode(".A.C1.3.DATA.123DATA.123DATA"));
        // leaving X12 for EDIFACT goes through ASCII: unlatch 254, then the EDIFACT latch 240
        assertEquals("238 89 219 102 171 115 123 254 240 28 143 174 98 230 110 106 229 238 90 229 110 85",
                encode("AB>CD>EF>GH>.X.Y.Z.W.V.U.T"));
    }

    @Test
    public void base256() {
        // latch 231, then the length and the bytes, all randomized with the 255-state algorithm
        assertEquals("231 44 108 59 226 126 1 104", encode("\u00ab\u00e4\u00f6\u00fc\u00e9\u00bb"));
    }

    @Test
    public void macroHeadersAreNotEncoded() {
        // "[)>RS05GS ... RS EOT" becomes the Macro 05 codeword (236), "[)>RS06GS" Macro 06 (237);
        // header and trailer are not encoded
        assertEquals("236 142 164", encode("[)>\u001e05\u001d1234\u001e\u0004"));
        assertEquals("237 142 164", encode("[)>\u001e06\u001d1234\u001e\u0004"));
        // a message without the header gets no macro codeword and keeps its first characters
        assertEquals("230 89 233 109 36 254 72 129", encode("ABCDEFG"));
    }

    @Test
    public void extendedCharactersInText() {
        // Shift 2 + Upper Shift (values 1, 30), then the character less 128: [1 30 14] -> 10 255
        assertEquals("239 91 11 91 11 91 11 10 255 91 11 254", encode("aimaimaim\u00e1aim"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void messageLargerThanTheBiggestAllowedSymbolFails() {
        HighLevelEncoder.encodeWithOptions("12345678901234567890", ForcedShape.FORCE_NONE, null, new Dimension(12, 12));
    }
}
