/*
 * Packs integers into little-endian bytes, unpacks them, and supplies the bit-exchange steps that
 * bit permutations use. writeBytes and readBytes move a value of one to eight bytes between a byte
 * array and two ints. The low int holds bytes 0 to 3 and the high int holds bytes 4 to 7, so for
 * the same size one call reverses the other. permuteHalf and mixBlocks exchange masked bit groups
 * in place through one-element int arrays.
 */
package com.bp.nfc.crypto;

class ByteWords
{
	/**
	 * Stores iv in the first min(size, 4) bytes from pb[s], low byte first, and for sizes 5 to 8
	 * stores the low bytes of diff after it; size 6 with iv 0x11223344 and diff 0x5566 writes 44
	 * 33 22 11 66 55. A size outside 1 to 8 writes nothing but is still returned.
	 */
	public static int writeBytes(byte[] pb, int s, int size, int iv, int diff)
	{
		// the original size is returned; size itself counts down as bytes are written
		int count = size;
		switch (size)
		{
		case 1:
			pb[(s + --size)] = ((byte)(iv & 0xFF));
			break;
		case 2:
			pb[(s + --size)] = ((byte)(iv >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(iv & 0xFF));
			break;
		case 3:
			pb[(s + --size)] = ((byte)(iv >>> 16 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(iv & 0xFF));
			break;
		case 4:
			pb[(s + --size)] = ((byte)(iv >>> 24 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 16 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(iv & 0xFF));
			break;
		case 5:
			pb[(s + --size)] = ((byte)(diff & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 24 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 16 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(iv & 0xFF));
			break;
		case 6:
			pb[(s + --size)] = ((byte)(diff >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(diff & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 24 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 16 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(iv & 0xFF));
			break;
		case 7:
			pb[(s + --size)] = ((byte)(diff >>> 16 & 0xFF));
			pb[(s + --size)] = ((byte)(diff >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(diff & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 24 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 16 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(iv & 0xFF));
			break;
		case 8:
			pb[(s + --size)] = ((byte)(diff >>> 24 & 0xFF));
			pb[(s + --size)] = ((byte)(diff >>> 16 & 0xFF));
			pb[(s + --size)] = ((byte)(diff >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(diff & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 24 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 16 & 0xFF));
			pb[(s + --size)] = ((byte)(iv >>> 8 & 0xFF));
			pb[(s + --size)] = ((byte)(iv & 0xFF));
		}
		return count;
	}

	public static int readBytes(byte[] pb, int s, int size, int[] pi)
	{
		// the original size is returned; size itself counts down as bytes are read
		int count = size;
		// pi needs two slots; both are cleared so bytes not read stay zero, and each case falls
		// through to collect its lower bytes in the code of the smaller sizes.
		pi[0] = (pi[1] = 0);
		switch (size)
		{
		case 8:
			pi[1] = ((pb[(s + --size)] & 0xFF) << 24);
			pi[1] |= (pb[(s + --size)] & 0xFF) << 16;
			pi[1] |= (pb[(s + --size)] & 0xFF) << 8;
			pi[1] |= pb[(s + --size)] & 0xFF;
		case 4:
			pi[0] = ((pb[(s + --size)] & 0xFF) << 24);
			pi[0] |= (pb[(s + --size)] & 0xFF) << 16;
			pi[0] |= (pb[(s + --size)] & 0xFF) << 8;
			pi[0] |= pb[(s + --size)] & 0xFF;
			break;
		case 7:
			pi[1] |= (pb[(s + --size)] & 0xFF) << 16;
		case 6:
			pi[1] |= (pb[(s + --size)] & 0xFF) << 8;
		case 5:
			pi[1] |= pb[(s + --size)] & 0xFF;
			pi[0] = ((pb[(s + --size)] & 0xFF) << 24);
			pi[0] |= (pb[(s + --size)] & 0xFF) << 16;
			pi[0] |= (pb[(s + --size)] & 0xFF) << 8;
			pi[0] |= pb[(s + --size)] & 0xFF;
			break;
		case 3:
			pi[0] |= (pb[(s + --size)] & 0xFF) << 16;
		case 2:
			pi[0] |= (pb[(s + --size)] & 0xFF) << 8;
		case 1:
			pi[0] |= pb[(s + --size)] & 0xFF;
		}
		return count;
	}

	public static void permuteHalf(int[] rgiParam, int iIn, int n, int mask)
	{
		int a = rgiParam[0];
		int a2 = a;
		int temp;
		// temp marks the masked bits that differ from the bits 16 - n places lower, and xoring
		// temp at both positions swaps the two groups; with n 12, a masked bit 4 trades places
		// with bit 0.
		a2 ^= (temp = mask & (a2 << (16 - n) ^ a2));
		rgiParam[0] = (temp >>> 16 - n ^ a2);
	}

	public static void mixBlocks(int[] prgi0, int[] prgi1, int iIn, int n, int mask)
	{
		int a = prgi0[0];
		int b = prgi1[0];
		// mask now marks where b differs from a shifted down by n; xoring it into b, and shifted
		// up by n into a, swaps each masked bit of b with the bit n places higher in a.
		mask &= a >>> n ^ b;
		prgi0[0] = (mask << n ^ a);

		prgi1[0] = (b ^ mask);
	}

	public static int readIntLittle(byte[] pb, int p)
	{
		// pb[p] is the least significant byte; writeIntLittle writes in the same order.
		return pb[p] & 0xFF | (pb[(p + 1)] & 0xFF) << 8 | (pb[(p + 2)] & 0xFF) << 16 | (pb[(p + 3)] & 0xFF) << 24;
	}

	public static void writeIntLittle(byte[] pb, int p, int v)
	{
		pb[(p++)] = ((byte)(v & 0xFF));
		pb[(p++)] = ((byte)(v >>> 8 & 0xFF));
		pb[(p++)] = ((byte)(v >>> 16 & 0xFF));
		pb[p] = ((byte)(v >>> 24 & 0xFF));
	}
}
