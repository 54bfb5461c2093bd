package unnamed;

import java.io.IOException;

// Unpacks a gzip reply body (Content-Encoding: gzip); CLDC has no java.util.zip.
public final class GzipUtil {
	private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51,
			59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4,
			4, 4, 5, 5, 5, 5, 0 };
	private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385,
			513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10,
			10, 11, 11, 12, 12, 13, 13 };
	private static final int[] CLEN_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	private byte[] in;
	private int pos;
	private int bitBuf;
	private int bitCount;
	private byte[] out;
	private int outLen;

	public static byte[] decompress(byte[] data) throws IOException {
		if (data == null || data.length < 18 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b)
			throw new IOException("not gzip");
		int flags = data[3] & 0xff;
		int p = 10;
		if ((flags & 4) != 0)
			p += 2 + ((data[p] & 0xff) | ((data[p + 1] & 0xff) << 8));
		if ((flags & 8) != 0)
			while (data[p++] != 0)
				;
		if ((flags & 16) != 0)
			while (data[p++] != 0)
				;
		if ((flags & 2) != 0)
			p += 2;
		GzipUtil g = new GzipUtil();
		g.in = data;
		g.pos = p;
		g.out = new byte[Math.max(1024, data.length * 4)];
		g.inflate();
		byte[] result = new byte[g.outLen];
		System.arraycopy(g.out, 0, result, 0, g.outLen);
		return result;
	}

	private void inflate() throws IOException {
		int last;
		do {
			last = bits(1);
			int type = bits(2);
			if (type == 0) {
				bitBuf = 0;
				bitCount = 0;
				int len = (in[pos] & 0xff) | ((in[pos + 1] & 0xff) << 8);
				pos += 4;
				for (int i = 0; i < len; i++)
					put(in[pos++]);
			} else if (type == 1) {
				int[] l = new int[288];
				for (int i = 0; i < 288; i++)
					l[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
				int[] d = new int[30];
				for (int i = 0; i < 30; i++)
					d[i] = 5;
				block(table(l), table(d));
			} else if (type == 2) {
				int hlit = bits(5) + 257;
				int hdist = bits(5) + 1;
				int hclen = bits(4) + 4;
				int[] cl = new int[19];
				for (int i = 0; i < hclen; i++)
					cl[CLEN_ORDER[i]] = bits(3);
				int[][] clTable = table(cl);
				int[] lengths = new int[hlit + hdist];
				for (int i = 0; i < hlit + hdist;) {
					int sym = decode(clTable);
					if (sym < 16) {
						lengths[i++] = sym;
					} else {
						int prev = 0;
						int n;
						if (sym == 16) {
							prev = lengths[i - 1];
							n = 3 + bits(2);
						} else if (sym == 17) {
							n = 3 + bits(3);
						} else {
							n = 11 + bits(7);
						}
						while (n-- > 0)
							lengths[i++] = prev;
					}
				}
				int[] l = new int[hlit];
				int[] d = new int[hdist];
				System.arraycopy(lengths, 0, l, 0, hlit);
				System.arraycopy(lengths, hlit, d, 0, hdist);
				block(table(l), table(d));
			} else {
				throw new IOException("bad block");
			}
		} while (last == 0);
	}

	private void block(int[][] lit, int[][] dist) throws IOException {
		while (true) {
			int sym = decode(lit);
			if (sym < 256) {
				put((byte) sym);
			} else if (sym == 256) {
				return;
			} else {
				sym -= 257;
				int len = LENGTH_BASE[sym] + bits(LENGTH_EXTRA[sym]);
				int ds = decode(dist);
				int d = DIST_BASE[ds] + bits(DIST_EXTRA[ds]);
				for (int i = 0; i < len; i++)
					put(out[outLen - d]);
			}
		}
	}

	// counts per code length (index 0) and symbols in code order (index 1)
	private static int[][] table(int[] lengths) {
		int n = lengths.length;
		int[] counts = new int[16];
		int[] symbols = new int[n];
		for (int i = 0; i < n; i++)
			counts[lengths[i]]++;
		counts[0] = 0;
		int[] offs = new int[16];
		for (int i = 1; i < 16; i++)
			offs[i] = offs[i - 1] + counts[i - 1];
		for (int i = 0; i < n; i++)
			if (lengths[i] != 0)
				symbols[offs[lengths[i]]++] = i;
		return new int[][] { counts, symbols };
	}

	private int decode(int[][] t) throws IOException {
		int code = 0, first = 0, index = 0;
		for (int len = 1; len < 16; len++) {
			code |= bits(1);
			int count = t[0][len];
			if (code - first < count)
				return t[1][index + code - first];
			index += count;
			first += count;
			first <<= 1;
			code <<= 1;
		}
		throw new IOException("bad code");
	}

	private int bits(int n) throws IOException {
		while (bitCount < n) {
			if (pos >= in.length)
				throw new IOException("truncated");
			bitBuf |= (in[pos++] & 0xff) << bitCount;
			bitCount += 8;
		}
		int v = bitBuf & ((1 << n) - 1);
		bitBuf >>>= n;
		bitCount -= n;
		return v;
	}

	private void put(byte b) {
		if (outLen == out.length) {
			byte[] t = new byte[out.length * 2];
			System.arraycopy(out, 0, t, 0, outLen);
			out = t;
		}
		out[outLen++] = b;
	}
}
