/*
 * Computes MD5 digests, either step by step through an instance or in one call through static
 * helpers that feed it bytes, strings, streams or files and return raw bytes or lowercase hex.
 * Bytes passed to update collect in the working state's 64-byte buffer. Each full block is decoded
 * into sixteen little-endian words and mixed into four state words by transform. getHash finishes
 * a copy of the working state, so more data can still be added afterwards, and caches that digest
 * until the next update or reset.
 */
package com.ralvavan.utils.crypto;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MD5
{
	private static final String LOG_TAG = "MD5";

	/**
	 * Receives every byte passed to the public update methods; it is never padded itself.
	 */
	private MD5State _workingState;
	/**
	 * Holds the padded, finished copy; its _valid flag marks whether the cached digest still
	 * matches the working state.
	 */
	private MD5State _finalState;
	/**
	 * Reused by every decode call, so each transform input is overwritten by the next decode.
	 */
	private int[] _decodeBuffer;

	/**
	 * Final padding source: one 0x80 byte followed by zeros, of which getHash takes between 1 and
	 * 64 bytes.
	 */
	private static final byte[] padding =
	{ (byte)0x80, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0
	};

	public MD5()
	{
		_workingState = new MD5State();
		_finalState = new MD5State();
		_decodeBuffer = new int[16];
		// Called after both states exist so that _finalState starts out invalid and the first
		// getHash computes a digest.
		reset();
	}

	public static byte[] getHash(byte[] donnees)
	{
		MD5 digest = new MD5();
		digest.update(donnees);
		return digest.getHash();
	}

	public static String getHashString(byte[] donnees)
	{
		MD5 digest = new MD5();
		digest.update(donnees);
		return digest.getHashString();
	}

	/**
	 * Reads 1024-byte chunks until read returns -1; the stream is left open for the caller to
	 * close.
	 */
	public static byte[] getHash(InputStream entree) throws IOException
	{
		MD5 digest = new MD5();
		int octetsLu;
		byte[] tampon = new byte[1024];
		while ((octetsLu = entree.read(tampon)) != -1)
		{
			digest.update(tampon, octetsLu);
		}

		return digest.getHash();
	}

	public static String getHashString(InputStream entree) throws IOException
	{
		MD5 digest = new MD5();
		int octetsLu;
		byte[] tampon = new byte[1024];
		while ((octetsLu = entree.read(tampon)) != -1)
		{
			digest.update(tampon, octetsLu);
		}

		return digest.getHashString();
	}

	public static byte[] getHash(File fichier) throws IOException
	{
		InputStream entree = null;
		byte[] md5 = null;
		try
		{
			entree = new FileInputStream(fichier);
			md5 = getHash(entree);
			entree.close();
		}
		finally
		{
			if (entree != null)
			{
				try
				{
					entree.close();
				}
				catch (IOException e)
				{
					Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
				}
			}
		}

		return md5;
	}

	public static String getHashString(File fichier) throws IOException
	{
		InputStream entree = null;
		String resultatMD5;

		try
		{
			entree = new FileInputStream(fichier);
			resultatMD5 = getHashString(entree);
		}
		finally
		{
			if (entree != null)
			{
				try
				{
					entree.close();
				}
				catch (IOException e)
				{
					Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
				}
			}
		}

		return resultatMD5;
	}

	public static byte[] getHash(String texte)
	{
		MD5 digest = new MD5();
		digest.update(texte);
		return digest.getHash();
	}

	public static String getHashString(String texte)
	{
		MD5 digest = new MD5();
		digest.update(texte);
		return digest.getHashString();
	}

	public static byte[] getHash(String texte, String nomEncodage) throws UnsupportedEncodingException
	{
		MD5 digest = new MD5();
		digest.update(texte, nomEncodage);
		return digest.getHash();
	}

	public static String getHashString(String texte, String nomEncodage) throws UnsupportedEncodingException
	{
		MD5 digest = new MD5();
		digest.update(texte, nomEncodage);
		return digest.getHashString();
	}

	/**
	 * Writes two lowercase hex digits per byte, for example 0x0a becomes "0a" and -1 becomes "ff"
	 * after masking to 255.
	 */
	private static String toHex(byte donnees[])
	{
		StringBuffer stringBuffer = new StringBuffer(donnees.length * 2);
		for (byte donnee : donnees)
		{
			int n = donnee & 0xff;

			// Integer.toHexString drops leading zeros, so values below 16 get an explicit "0" to
			// keep each byte two characters wide.
			if (n < 16)
				stringBuffer.append("0");
			stringBuffer.append(Integer.toHexString(n));
		}

		return stringBuffer.toString();
	}

	// Little-endian encoding of a 64-bit value
	private static byte[] encode(long long_e)
	{
		byte[] tabOctet = new byte[8];

		tabOctet[0] = (byte) (long_e & 0xff);
		tabOctet[1] = (byte) ((long_e >>> 8) & 0xff);
		tabOctet[2] = (byte) ((long_e >>> 16) & 0xff);
		tabOctet[3] = (byte) ((long_e >>> 24) & 0xff);
		tabOctet[4] = (byte) ((long_e >>> 32) & 0xff);
		tabOctet[5] = (byte) ((long_e >>> 40) & 0xff);
		tabOctet[6] = (byte) ((long_e >>> 48) & 0xff);
		tabOctet[7] = (byte) ((long_e >>> 56) & 0xff);

		return tabOctet;
	}

	/**
	 * Writes each int as four little-endian bytes; longueur must be a multiple of 4 and at most
	 * four times the array length, and 16 turns the four state words into the 16-byte digest, with
	 * 0x67452301 becoming 01 23 45 67.
	 */
	private static byte[] encode(int entree[], int longueur)
	{
		int i, j;
		byte[] sortie = new byte[longueur];

		for (i = 0, j = 0; j < longueur; i++, j += 4)
		{
			sortie[j] = (byte) (entree[i] & 0xff);
			sortie[j + 1] = (byte) ((entree[i] >>> 8) & 0xff);
			sortie[j + 2] = (byte) ((entree[i] >>> 16) & 0xff);
			sortie[j + 3] = (byte) ((entree[i] >>> 24) & 0xff);
		}

		return sortie;
	}

	/**
	 * Left-rotation amounts used by the four round functions; each round cycles through four of
	 * them.
	 */
	private static final int S11 = 7;
	private static final int S12 = 12;
	private static final int S13 = 17;
	private static final int S14 = 22;
	private static final int S21 = 5;
	private static final int S22 = 9;
	private static final int S23 = 14;
	private static final int S24 = 20;
	private static final int S31 = 4;
	private static final int S32 = 11;
	private static final int S33 = 16;
	private static final int S34 = 23;
	private static final int S41 = 6;
	private static final int S42 = 10;
	private static final int S43 = 15;
	private static final int S44 = 21;



	/**
	 * Each of the four step helpers adds its bitwise mix of b, c and d plus the message word and
	 * constant to a, wrapping modulo 2^32, then rotates left by s and adds b.
	 */
	private static int ff(int a, int b, int c, int d, int x, int s, int ti)
	{
		a += ((b & c) | ((~b) & d)) + x + ti;
		// Shifting right by 32 - s and left by s and combining them is a left rotation by s bits.
		return ((a >>> (32 - s)) | (a << s)) + b;
	}

	private static int gg(int a, int b, int c, int d, int x, int s, int ti)
	{
		a += ((b & d) | (c & (~d))) + x + ti;
		return ((a >>> (32 - s)) | (a << s)) + b;
	}

	private static int hh(int a, int b, int c, int d, int x, int s, int ti)
	{
		a += ((c ^ b ^ d)) + x + ti;
		return ((a >>> (32 - s)) | (a << s)) + b;
	}

	private static int ii(int a, int b, int c, int d, int x, int s, int ti)
	{
		a += ((c ^ (b | (~d)))) + x + ti;
		return ((a >>> (32 - s)) | (a << s)) + b;
	}

	/**
	 * Runs four rounds of sixteen steps over one 64-byte block decoded into sixteen words,
	 * shifting which variable is updated on each step.
	 */
	private static void transform(MD5State etat, int[] entree)
	{
		int a = etat._state[0];
		int b = etat._state[1];
		int c = etat._state[2];
		int d = etat._state[3];

		a = ff(a, b, c, d, entree[0], S11, 0xd76aa478);
		d = ff(d, a, b, c, entree[1], S12, 0xe8c7b756);
		c = ff(c, d, a, b, entree[2], S13, 0x242070db);
		b = ff(b, c, d, a, entree[3], S14, 0xc1bdceee);
		a = ff(a, b, c, d, entree[4], S11, 0xf57c0faf);
		d = ff(d, a, b, c, entree[5], S12, 0x4787c62a);
		c = ff(c, d, a, b, entree[6], S13, 0xa8304613);
		b = ff(b, c, d, a, entree[7], S14, 0xfd469501);
		a = ff(a, b, c, d, entree[8], S11, 0x698098d8);
		d = ff(d, a, b, c, entree[9], S12, 0x8b44f7af);
		c = ff(c, d, a, b, entree[10], S13, 0xffff5bb1);
		b = ff(b, c, d, a, entree[11], S14, 0x895cd7be);
		a = ff(a, b, c, d, entree[12], S11, 0x6b901122);
		d = ff(d, a, b, c, entree[13], S12, 0xfd987193);
		c = ff(c, d, a, b, entree[14], S13, 0xa679438e);
		b = ff(b, c, d, a, entree[15], S14, 0x49b40821);

		a = gg(a, b, c, d, entree[1], S21, 0xf61e2562);
		d = gg(d, a, b, c, entree[6], S22, 0xc040b340);
		c = gg(c, d, a, b, entree[11], S23, 0x265e5a51);
		b = gg(b, c, d, a, entree[0], S24, 0xe9b6c7aa);
		a = gg(a, b, c, d, entree[5], S21, 0xd62f105d);
		d = gg(d, a, b, c, entree[10], S22, 0x2441453);
		c = gg(c, d, a, b, entree[15], S23, 0xd8a1e681);
		b = gg(b, c, d, a, entree[4], S24, 0xe7d3fbc8);
		a = gg(a, b, c, d, entree[9], S21, 0x21e1cde6);
		d = gg(d, a, b, c, entree[14], S22, 0xc33707d6);
		c = gg(c, d, a, b, entree[3], S23, 0xf4d50d87);
		b = gg(b, c, d, a, entree[8], S24, 0x455a14ed);
		a = gg(a, b, c, d, entree[13], S21, 0xa9e3e905);
		d = gg(d, a, b, c, entree[2], S22, 0xfcefa3f8);
		c = gg(c, d, a, b, entree[7], S23, 0x676f02d9);
		b = gg(b, c, d, a, entree[12], S24, 0x8d2a4c8a);

		a = hh(a, b, c, d, entree[5], S31, 0xfffa3942);
		d = hh(d, a, b, c, entree[8], S32, 0x8771f681);
		c = hh(c, d, a, b, entree[11], S33, 0x6d9d6122);
		b = hh(b, c, d, a, entree[14], S34, 0xfde5380c);
		a = hh(a, b, c, d, entree[1], S31, 0xa4beea44);
		d = hh(d, a, b, c, entree[4], S32, 0x4bdecfa9);
		c = hh(c, d, a, b, entree[7], S33, 0xf6bb4b60);
		b = hh(b, c, d, a, entree[10], S34, 0xbebfbc70);
		a = hh(a, b, c, d, entree[13], S31, 0x289b7ec6);
		d = hh(d, a, b, c, entree[0], S32, 0xeaa127fa);
		c = hh(c, d, a, b, entree[3], S33, 0xd4ef3085);
		b = hh(b, c, d, a, entree[6], S34, 0x4881d05);
		a = hh(a, b, c, d, entree[9], S31, 0xd9d4d039);
		d = hh(d, a, b, c, entree[12], S32, 0xe6db99e5);
		c = hh(c, d, a, b, entree[15], S33, 0x1fa27cf8);
		b = hh(b, c, d, a, entree[2], S34, 0xc4ac5665);

		a = ii(a, b, c, d, entree[0], S41, 0xf4292244);
		d = ii(d, a, b, c, entree[7], S42, 0x432aff97);
		c = ii(c, d, a, b, entree[14], S43, 0xab9423a7);
		b = ii(b, c, d, a, entree[5], S44, 0xfc93a039);
		a = ii(a, b, c, d, entree[12], S41, 0x655b59c3);
		d = ii(d, a, b, c, entree[3], S42, 0x8f0ccc92);
		c = ii(c, d, a, b, entree[10], S43, 0xffeff47d);
		b = ii(b, c, d, a, entree[1], S44, 0x85845dd1);
		a = ii(a, b, c, d, entree[8], S41, 0x6fa87e4f);
		d = ii(d, a, b, c, entree[15], S42, 0xfe2ce6e0);
		c = ii(c, d, a, b, entree[6], S43, 0xa3014314);
		b = ii(b, c, d, a, entree[13], S44, 0x4e0811a1);
		a = ii(a, b, c, d, entree[4], S41, 0xf7537e82);
		d = ii(d, a, b, c, entree[11], S42, 0xbd3af235);
		c = ii(c, d, a, b, entree[2], S43, 0x2ad7d2bb);
		b = ii(b, c, d, a, entree[9], S44, 0xeb86d391);

		// Adds the block result to the previous chaining values, so every block depends on all
		// earlier ones.
		etat._state[0] += a;
		etat._state[1] += b;
		etat._state[2] += c;
		etat._state[3] += d;
	}

	private class MD5State
	{
		/**
		 * Counts hashed bits; (_bitCount >>> 3) & 0x3f gives the next free byte position in
		 * _buffer.
		 */
		private long _bitCount;
		private boolean _valid;
		private int[] _state;
		private byte[] _buffer;

		private MD5State()
		{
			_valid = true;
			_state = new int[4];
			_buffer = new byte[64];
			reset();
		}

		private void reset()
		{

			// Standard MD5 starting values; reset does not clear _buffer because the zero bit
			// count makes its contents ignored.
			_state[0] = 0x67452301;
			_state[1] = 0xefcdab89;
			_state[2] = 0x98badcfe;
			_state[3] = 0x10325476;
			_bitCount = 0;
		}

		/**
		 * Copies the buffer, chaining words, flag and bit count so the copy can be padded without
		 * touching the source.
		 */
		private void copy(MD5State etat)
		{
			System.arraycopy(etat._buffer, 0, _buffer, 0, _buffer.length);
			System.arraycopy(etat._state, 0, _state, 0, _state.length);
			_valid = etat._valid;
			_bitCount = etat._bitCount;
		}
	}

	public byte[] getHash()
	{
		// Cached digest is reused while no update or reset has happened since it was computed.
		if (!_finalState._valid)
		{
			_finalState.copy(_workingState);

			long longueurDonnees = _finalState._bitCount;

			// Pad up to 56 bytes modulo 64, then append the bit length
			int indexMot = (int)((longueurDonnees >>> 3) & 0x3f);
			// Pads so the data ends 8 bytes short of a block: after 3 bytes indexMot is 3 and 53
			// bytes give 56, then 8 length bytes fill 64; at indexMot 60 it pads 60 bytes to reach
			// 120, and with the length that is two blocks.
			int longueurRemplissage = (indexMot < 56) ? (56 - indexMot) : (120 - indexMot);

			update(_finalState, padding, 0, longueurRemplissage);
			// Appends the bit count taken before padding, as eight little-endian bytes.
			update(_finalState, encode(longueurDonnees), 0, 8);

			// Set only after both padding updates, because each update call clears this flag.
			_finalState._valid = true;
		}

		return encode(_finalState._state, 16);
	}

	public String getHashString()
	{
		return toHex(getHash());
	}

	public void reset()
	{
		_workingState.reset();
		// Only the flag is cleared; the next getHash copies the fresh working state over
		// _finalState.
		_finalState._valid = false;
	}

	@Override
	public String toString()
	{
		return getHashString();
	}

	private void update(MD5State etat, byte[] entree, int offset,
						int longueur)
	{
		// Any new data invalidates the cached digest, including the padding updates made inside
		// getHash.
		_finalState._valid = false;

		// Trims the length to what the array holds past offset: array length 10, offset 4 and
		// length 10 become 6.
		if (longueur + offset > entree.length)
			longueur = entree.length - offset;

		int premierIndexOctetBloc = (int)((etat._bitCount >>> 3) & 0x3f);

		etat._bitCount += (longueur << 3);

		int indexEntree = 0;
		int longueurRestanteBloc = 64 - premierIndexOctetBloc;

		// Example: 60 bytes already buffered and 70 new ones leave room for 4, so those complete a
		// block, bytes 4 to 67 form a second block straight from entree, and the last 2 are
		// buffered at positions 0 and 1.
		if (longueur >= longueurRestanteBloc)
		{
			System.arraycopy(entree, offset, etat._buffer,
					premierIndexOctetBloc, longueurRestanteBloc);

			transform(etat, decode(etat._buffer, 64, 0));

			indexEntree = longueurRestanteBloc;
			for (; indexEntree + 63 < longueur; indexEntree += 64)
			{
				transform(etat, decode(entree, 64, indexEntree + offset));
			}
			// After a full block the leftover bytes start at the beginning of the buffer.
			premierIndexOctetBloc = 0;
		}

		// Keep the remaining bytes for the next block
		if (indexEntree < longueur)
		{
			for (int indexByteBloc = 0; indexEntree < longueur; indexEntree++, indexByteBloc++)
			{
				etat._buffer[premierIndexOctetBloc + indexByteBloc] = entree[indexEntree + offset];
			}
		}
	}

	public void update(byte[] entree, int offset, int longueur)
	{
		update(_workingState, entree, offset, longueur);
	}

	public void update(byte[] entree, int longueur)
	{
		update(entree, 0, longueur);
	}

	public void update(byte[] entree)
	{
		update(entree, 0, entree.length);
	}

	public void update(byte octet)
	{
		// Wraps the single byte in a one-element array.
		update(new byte[] { octet }, 1);
	}

	/**
	 * getBytes without a charset uses the platform default, so the digest of the same text can
	 * differ between platforms.
	 */
	@SuppressFBWarnings(value = "DM_DEFAULT_ENCODING")
	public void update(String s)
	{
		update(s.getBytes());
	}

	public void update(String s, String codage)
			throws UnsupportedEncodingException
	{
		update(s.getBytes(codage));
	}

	/**
	 * Packs each group of four bytes starting at offset into one int, least significant byte
	 * first; with longueur 64 it fills all sixteen words.
	 */
	private int[] decode(byte[] entree, int longueur, int offset)
	{
		int sortiePos = 0;

		for (int i = 0; i < longueur; i += 4)
		{
			_decodeBuffer[sortiePos] =
					((entree[i + offset] & 0xff) |
							(entree[i + 1 + offset] & 0xff) << 8 |
							(entree[i + 2 + offset] & 0xff) << 16 |
							(entree[i + 3 + offset] & 0xff) << 24);
			sortiePos++;
		}

		return _decodeBuffer;
	}
}
