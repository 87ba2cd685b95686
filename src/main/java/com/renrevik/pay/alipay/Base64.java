/*
 * Converts between bytes and standard Base64 text with '=' padding, using two lookup tables that
 * the static block fills once. encode turns each 3-byte group into 4 characters, then writes a 1-
 * or 2-byte tail with padding. decode first squeezes out spaces, tabs and line breaks, then turns
 * every 4 characters back into up to 3 bytes. It accepts padding only in the last group and
 * answers null for any text it cannot take; null input gives null both ways.
 */
package com.renrevik.pay.alipay;

public final class Base64 {		
		private static char PADDING = '=';
		/**
		 * Indexed by character code; -1 marks a character outside the alphabet, and '=' is one of
		 * those.
		 */
		private static byte[] decodeTable;
		private static char[] encodeTable;

		static {
			decodeTable = new byte[128];
			encodeTable = new char[64];
			for (int i = 0; i < 128; i++) {
				decodeTable[i] = -1;
			}

			for (int i = 'Z'; i >= 'A'; i--) {
				decodeTable[i] = (byte) (i - 'A');
			}

			for (int i = 'z'; i >= 'a'; i--) {
				decodeTable[i] = (byte) (i - 'a' + 26);
			}

			for (int i = '9'; i >= '0'; i--) {
				decodeTable[i] = (byte) (i - '0' + 52);
			}

			decodeTable['+'] = 62;
			decodeTable['/'] = 63;
			for (int i = 0; i <= 25; i++) {
				encodeTable[i] = (char) ('A' + i);
			}
			for (int i = 0, j = 26; i + j <= 51; i++) {
				encodeTable[i + j] = (char) ('a' + i);
			}
			for (int i = 0, j = 52; i + j <= 61; i++) {
				encodeTable[i + j] = (char) ('0' + i);
			}
			encodeTable[62] = '+';
			encodeTable[63] = '/';
		}

		public static String encode(byte[] raw) {
			String base64 = null;
			if (raw == null)  {
				base64 = null;
			}
			else {
				int rawLength = raw.length;
				int charLength = rawLength * 8;
				if (charLength == 0) {
					base64 = "";
				}
				else {
					// The remainder is 0, 8 or 16 bits, meaning 0, 1 or 2 bytes are left after the
					// full groups. For 4 bytes that is 32 bits, so there is one full group and mod
					// is 8; encodedGroups becomes 2 and the output has 8 characters.
					int mod = charLength % 24; 
					int groupLength = charLength / 24; 
					int encodedGroups = groupLength;
					if (mod != 0) { 
						encodedGroups += 1;
					}
					char[] encoded = new char[encodedGroups * 4]; 
					byte y1, y2, y3, y4; byte y2LowBits, y1LowBits; 
					for (int i = 0, j = 0; i < groupLength; i++) { 
						y1 = raw[j++]; 
						y2 = raw[j++]; 
						y3 = raw[j++];
						y2LowBits = (byte) (y2 & 0x0f); 
						y1LowBits = (byte) (y1 & 0x03); 
						y4 = (byte) (y3 & 63);
						// Shifting a negative byte copies its sign bit into the top, and the XOR
						// clears those copies so only the plain upper bits stay: 0xF0 gives -4
						// after the shift and 60 after the XOR. Traced for "Man" (77, 97, 110),
						// the four indexes are 19, 22, 5 and 46, giving "TWFu".
						y1 = ((y1 & 0xffffff80) == 0x00) ? (byte) (y1 >> 2) : (byte) ((y1 >> 2) ^ 0xc0);
						y2 = ((y2 & 0xffffff80) == 0x00) ? (byte) (y2 >> 4) : (byte) ((y2 >> 4) ^ 0xf0);
						y3 = ((y3 & 0xffffff80) == 0x00) ? (byte) (y3 >> 6) : (byte) ((y3 >> 6) ^ 0xfc);
						encoded[i * 4] = encodeTable[y1];
						encoded[i * 4 + 1] = encodeTable[y1LowBits << 4 | y2];
						encoded[i * 4 + 2] = encodeTable[y2LowBits << 2 | y3];
						encoded[i * 4 + 3] = encodeTable[y4];
					}
					switch (mod) {
						// One leftover byte: its 8 bits fill one character and two bits of the
						// next, followed by two '='.
						case 8: { 
							y1 = raw[rawLength-1]; 
							y1LowBits = (byte) (y1 & 0x03); 
							y1 = ((y1 & 0xffffff80) == 0x00) ? (byte) (y1 >> 2) : (byte) ((y1 >> 2) ^ 0xc0);
							encoded[encoded.length - 4] = encodeTable[y1];
							encoded[encoded.length - 3] = encodeTable[y1LowBits << 4];
							encoded[encoded.length - 2] = PADDING;
							encoded[encoded.length - 1] = PADDING;
						} break;
						case 16: {
							y1 = raw[rawLength-2];
							y2 = raw[rawLength-1];
							y1LowBits = (byte) (y1 & 0x03);
							y2LowBits = (byte) (y2 & 0x0f);
							y1 = ((y1 & 0xffffff80) == 0x00) ? (byte) (y1 >> 2)	: (byte) ((y1 >> 2) ^ 0xc0);
							y2 = ((y2 & 0xffffff80) == 0x00)? (byte) (y2 >> 4) : (byte) ((y2 >> 4) ^ 0xf0);
							encoded[encoded.length - 4] = encodeTable[y1]; 
							encoded[encoded.length - 3] = encodeTable[y1LowBits << 4 | y2];
							encoded[encoded.length - 2] = encodeTable[y2LowBits << 2];
							encoded[encoded.length - 1] = PADDING;
						}
						break;
					}
					base64 = new String(encoded);
				}
			}
			return base64;
		}

		private static boolean isPadding(char octect) {
			return (octect == PADDING);
		}

		private static boolean isValidChar(char octect) {
			return ((octect < 128) && (decodeTable[octect] != -1));
		}

		private static boolean isWhiteSpace(char octect) {
			return ((octect == 0x20) || (octect == 0xd) || (octect == 0xa) || (octect == 0x9));
		}

		public static byte[] decode(String s) {
			byte[] bytes;
			if (s == null)
				bytes = null;
			else {
				// toCharArray gives a new array, so squeezing out whitespace in place leaves the
				// caller's string alone.
				char[] base64Data = s.toCharArray();
				int strippedLength;
				if (base64Data == null) {
					strippedLength = 0;
				}
				else {
					int len = base64Data.length;
					int p = 0;
					for (int q = 0; q < len; q++)	{
						if (isWhiteSpace(base64Data[q]) == false) {
							base64Data[p++] = base64Data[q];
						}
					}
					strippedLength = p;
				}
				int len = strippedLength;
				if (len % 4 != 0) { 
					bytes = null;
				}
				else {
					int numberQuadruple = (len / 4); 
					// Empty or whitespace-only input gives an empty array, not null.
					if (numberQuadruple == 0) {
						bytes = new byte[0];
					}
					else
					{
						byte dataR1Bits;
						byte dataR2Bits;
						byte dataR3Bits;
						byte dataR4Bits;
						char d1, d2, d3, d4;
						int j = 0;
						int r = 0;
						byte[] decodedData = new byte[(numberQuadruple) * 3];
						int quadruple;
						// Every group except the last must hold four alphabet characters; '=' is
						// not one of them, so padding anywhere earlier returns null.
						for (quadruple = 0; quadruple < numberQuadruple - 1; quadruple++) {
							if (!isValidChar(d1 = base64Data[j++]) || !isValidChar(d2 = base64Data[j++]) || !isValidChar(d3 = base64Data[j++])
									|| !isValidChar(d4 = base64Data[j++])) {
								return null;
							}
							dataR1Bits = decodeTable[d1];
							dataR2Bits = decodeTable[d2];
							dataR3Bits = decodeTable[d3];
							dataR4Bits = decodeTable[d4];
							decodedData[r++] = (byte) (dataR1Bits << 2 | dataR2Bits >> 4);
							decodedData[r++] = (byte) (((dataR2Bits & 0xf) << 4) | ((dataR3Bits >> 2) & 0xf));
							decodedData[r++] = (byte) (dataR3Bits << 6 | dataR4Bits);
						}
						if (!isValidChar(d1 = base64Data[j++]) || !isValidChar(d2 = base64Data[j++])) {
							return null;
						}
						dataR1Bits = decodeTable[d1];
						dataR2Bits = decodeTable[d2];
						d3 = base64Data[j++];
						d4 = base64Data[j++];
						// Only the last two characters of the last group may be padding. "=="
						// keeps one byte and "x=" keeps two; any other mix, such as "=x", returns
						// null.
						if (!isValidChar(d3) || !isValidChar(d4)) {
							if (isPadding(d3) && isPadding(d4)) {
								// With one kept byte, the low four bits of the second character
								// would be lost, so they must be zero. "TQ==" passes because Q is
								// 16, and it decodes to the single byte 77.
								if ((dataR2Bits & 0xf) != 0)
									return null;
								byte[] tmp = new byte[quadruple * 3 + 1];
								System.arraycopy(decodedData, 0, tmp, 0, quadruple * 3);
								tmp[r] = (byte) (dataR1Bits << 2 | dataR2Bits >> 4);
								return tmp;
							}
							else if (!isPadding(d3) && isPadding(d4)) {
								dataR3Bits = decodeTable[d3];
								// With two kept bytes, the low two bits of the third character
								// must be zero for the same reason.
								if ((dataR3Bits & 0x3) != 0)
									return null;
								byte[] tmp = new byte[quadruple * 3 + 2];
								System.arraycopy(decodedData, 0, tmp, 0, quadruple * 3);
								tmp[r++] = (byte) (dataR1Bits << 2 | dataR2Bits >> 4);
								tmp[r] = (byte) (((dataR2Bits & 0xf) << 4) | ((dataR3Bits >> 2) & 0xf));
								return tmp;
							}
							else {
								return null;
							} 
						}  
						else { 
							dataR3Bits = decodeTable[d3];
							dataR4Bits = decodeTable[d4];
							decodedData[r++] = (byte) (dataR1Bits << 2 | dataR2Bits >> 4);
							decodedData[r++] = (byte) (((dataR2Bits & 0xf) << 4) | ((dataR3Bits >> 2) & 0xf));
							decodedData[r++] = (byte) (dataR4Bits | dataR3Bits << 6);
							return decodedData;
						}
					}
				}
			}
			return bytes;
		}
	}
