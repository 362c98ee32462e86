/*
 * Part of the stand-in server (see StubServer), not the real one: a small QR-code encoder (byte
 * mode, error correction level L, versions 1 to 6, mask 0) so the QR images the app shows can be
 * scanned. Follows ISO/IEC 18004.
 */
package com.allemex.stub.server;

import java.nio.charset.StandardCharsets;

final class QrCode {

    /** Per version 1..6 at level L: data codewords per block, blocks, EC codewords per block. */
    private static final int[][] BLOCKS = {{19, 1, 7}, {34, 1, 10}, {55, 1, 15}, {80, 1, 20}, {108, 1, 26}, {68, 2, 18}};

    private QrCode() {
    }

    /** The modules, [row][column], true = dark. Throws when the text needs more than version 6. */
    static boolean[][] encode(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int version = 0;
        while (version < 6 && BLOCKS[version][0] * BLOCKS[version][1] * 8 < 12 + data.length * 8) version++;
        if (version == 6) throw new IllegalArgumentException("too long for a QR code here: " + text);
        int[] spec = BLOCKS[version];
        int capacity = spec[0] * spec[1];

        // Mode 0100 (byte), 8-bit count, data, terminator, then pad bytes.
        byte[] codewords = new byte[capacity];
        int bit = 0;
        bit = append(codewords, bit, 0b0100, 4);
        bit = append(codewords, bit, data.length, 8);
        for (byte b : data) bit = append(codewords, bit, b & 0xff, 8);
        bit = Math.min(bit + 4, capacity * 8);
        for (int i = (bit + 7) / 8, pad = 0xEC; i < capacity; i++, pad ^= 0xEC ^ 0x11) codewords[i] = (byte) pad;

        // Error correction per block, then interleaving.
        int blocks = spec[1], dataLen = spec[0], ecLen = spec[2];
        byte[] divisor = divisor(ecLen);
        byte[] all = new byte[(dataLen + ecLen) * blocks];
        int k = 0;
        byte[][] ecs = new byte[blocks][];
        for (int b = 0; b < blocks; b++) {
            byte[] block = java.util.Arrays.copyOfRange(codewords, b * dataLen, (b + 1) * dataLen);
            ecs[b] = remainder(block, divisor);
        }
        for (int i = 0; i < dataLen; i++) for (int b = 0; b < blocks; b++) all[k++] = codewords[b * dataLen + i];
        for (int i = 0; i < ecLen; i++) for (int b = 0; b < blocks; b++) all[k++] = ecs[b][i];

        int size = 21 + 4 * version;
        boolean[][] m = new boolean[size][size];
        boolean[][] fixed = new boolean[size][size];
        for (int i = 0; i < size; i++) {
            set(m, fixed, 6, i, i % 2 == 0);
            set(m, fixed, i, 6, i % 2 == 0);
        }
        finder(m, fixed, 3, 3);
        finder(m, fixed, size - 4, 3);
        finder(m, fixed, 3, size - 4);
        if (version > 0) {
            int at = size - 7;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) set(m, fixed, at + dy, at + dx, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
            }
        }
        format(m, fixed, 0);

        // Data in two-column strips from the bottom right, skipping the timing column.
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) right = 5;
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
                    if (!fixed[y][x] && i < all.length * 8) {
                        m[y][x] = ((all[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                        i++;
                    }
                    if (!fixed[y][x] && (x + y) % 2 == 0) m[y][x] = !m[y][x];
                }
            }
        }
        format(m, fixed, 0);
        return m;
    }

    private static int append(byte[] out, int bit, int value, int count) {
        for (int i = count - 1; i >= 0; i--, bit++) {
            if (((value >>> i) & 1) != 0) out[bit >>> 3] |= (byte) (0x80 >>> (bit & 7));
        }
        return bit;
    }

    private static void set(boolean[][] m, boolean[][] fixed, int row, int col, boolean dark) {
        m[row][col] = dark;
        fixed[row][col] = true;
    }

    private static void finder(boolean[][] m, boolean[][] fixed, int row, int col) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int r = row + dy, c = col + dx, d = Math.max(Math.abs(dx), Math.abs(dy));
                if (r >= 0 && c >= 0 && r < m.length && c < m.length) set(m, fixed, r, c, d != 2 && d != 4);
            }
        }
    }

    /** Format information for level L (01) and the given mask, both copies, plus the dark module. */
    private static void format(boolean[][] m, boolean[][] fixed, int mask) {
        int data = 1 << 3 | mask;
        int rem = data;
        for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        int bits = (data << 10 | rem) ^ 0x5412;
        int size = m.length;
        for (int i = 0; i <= 5; i++) set(m, fixed, i, 8, bit(bits, i));
        set(m, fixed, 7, 8, bit(bits, 6));
        set(m, fixed, 8, 8, bit(bits, 7));
        set(m, fixed, 8, 7, bit(bits, 8));
        for (int i = 9; i < 15; i++) set(m, fixed, 8, 14 - i, bit(bits, i));
        for (int i = 0; i < 8; i++) set(m, fixed, 8, size - 1 - i, bit(bits, i));
        for (int i = 8; i < 15; i++) set(m, fixed, size - 15 + i, 8, bit(bits, i));
        set(m, fixed, size - 8, 8, true);
    }

    private static boolean bit(int value, int i) {
        return ((value >>> i) & 1) != 0;
    }

    private static byte[] divisor(int degree) {
        byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                result[j] = (byte) multiply(result[j] & 0xff, root);
                if (j + 1 < degree) result[j] ^= result[j + 1];
            }
            root = multiply(root, 2);
        }
        return result;
    }

    private static byte[] remainder(byte[] data, byte[] divisor) {
        byte[] result = new byte[divisor.length];
        for (byte b : data) {
            int factor = (b ^ result[0]) & 0xff;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) result[i] ^= (byte) multiply(divisor[i] & 0xff, factor);
        }
        return result;
    }

    /** Multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1. */
    private static int multiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }
}
