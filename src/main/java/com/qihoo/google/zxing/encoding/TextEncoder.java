package com.qihoo.google.zxing.encoding;

final class TextEncoder extends Encoder {
    @Override
    public int getValueCount() {
        return HighLevelEncoder.MODE_TEXT;
    }

    @Override
    int encodeChar(char ch, StringBuilder buffer) {
        int count = 2;
        if (ch == ' ') {
            buffer.append('\u0003');
            count = 1;
        }
        else if (ch >= '0' && ch <= '9') {
            buffer.append((char) (ch - '0' + 4));
            count = 1;
        }
        else if (ch >= 'a' && ch <= 'z') {
            buffer.append((char) (ch - 'a' + 14));
            count = 1;
        }
        else if (ch >= '\u0000' && ch <= '\u001f') {
            buffer.append('\u0000');
            buffer.append(ch);
        }
        else if (ch >= '!' && ch <= '/') {
            buffer.append('\u0001');
            buffer.append((char) (ch - '!'));
        }
        else if (ch >= ':' && ch <= '@') {
            buffer.append('\u0001');
            buffer.append((char) (ch - ':' + 15));
        }
        else if (ch >= '[' && ch <= '_') {
            buffer.append('\u0001');
            buffer.append((char) (ch - '[' + 22));
        }
        else if (ch == '`') {
            buffer.append('\u0002');
            buffer.append((char) (ch - '`'));
        }
        else if (ch >= 'A' && ch <= 'Z') {
            buffer.append('\u0002');
            buffer.append((char) (ch - 'A' + 1));
        }
        else if (ch >= '{' && ch <= '\u007f') {
            buffer.append('\u0002');
            buffer.append((char) (ch - '{' + 27));
        }
        else if (ch >= '\u0080') {
            buffer.append("\u0001\u001e");
            int c = encodeChar((char) (ch - 128), buffer);
            count += c;
        }
        else {
            HighLevelEncoder.throwUnsupported(ch);
            return -1;
        }

        return count;
    }
}
