/*
 * Cycles through a fixed list of hex strings and decodes one into raw bytes on each call.
 * nextFrame decodes the string at the current index and then advances the index, wrapping to the
 * start after the last entry, so callers get the same frames in order without end. Each call
 * decodes again; nothing is cached. Bad input comes back as null rather than an exception.
 */
package com.telvevel.gaming.mysticlight.audio;

public class FrameSource {
    /**
     * Position of the next string to decode; the modulo in nextFrame wraps it back to zero after
     * the last entry.
     */
    int index = 0;
    String[] frames = new String[]{
            "55AA000003CF003F00000000F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9F9",
            "55AA000003CF003F00000000FAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFAFA",
            "55AA000003CF003F00000000FBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFBFB",
            "55AA000003CF003F00000000FCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFCFC",
            "55AA000003CF003F00000000FDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFDFD",
            "55AA000003CF003F00000000FEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFEFE",
            "55AA000003CF003F00000000FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
            "55AA000003CF003F00000000F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8F8",
    };
    private byte[] decodeHex(String data) {
        return decodeHex(data.toCharArray());
    }
    private byte[] decodeHex(char[] chars) {
        byte[] bytes = null;
        // Odd-length input yields null, because the last character would have no partner to pair
        // with.
        if (chars.length % 2 == 0) {
            bytes = new byte[chars.length / 2];
            for (int i = 0; i < bytes.length; i++) {
                // Character.digit returns -1 for a non-hex character, and one bad pair discards
                // the whole result, so the method returns null.
                int i1 = Character.digit(chars[i * 2], 16);
                int i2 = Character.digit(chars[i * 2 + 1], 16);
                if (i1 < 0 || i2 < 0) {
                    bytes = null;
                    break;
                }
                // The first character gives the high nibble and the second the low: "A5" becomes
                // 0xA5, stored as the signed byte -91.
                bytes[i] = (byte) ((i1 << 4) | i2);
                if (bytes[i] > 0x7F) {
                    bytes[i] -= 256;//keep the range of -128 to 127
                }
            }
        }
        return bytes;
    }

    public byte[] nextFrame() {
        byte[] ret = decodeHex(frames[index]);
        // Pre-increment, then modulo: with the eight strings here, index 7 becomes 8 % 8 = 0.
        index = ++index % frames.length;
        return ret;
    }
}
