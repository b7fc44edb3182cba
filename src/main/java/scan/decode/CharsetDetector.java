package scan.decode;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.DecodeHintType;

/**
 * Identifies the character set to use to convert raw bytes into a string.
 */
public final class CharsetDetector {

	/**
	 * Read once at class load. It is the last fallback and also feeds IS_ASIAN_ENCODING.
	 */
	private static final String DEFAULT_ENCODING = Charset.defaultCharset().name();
	// true if the default charset is Shift_JIS or EUC-JP
	private static final boolean IS_ASIAN_ENCODING =
		"SJIS".equalsIgnoreCase(DEFAULT_ENCODING) ||
			"EUC_JP".equalsIgnoreCase(DEFAULT_ENCODING);

	/**
	 * Identify the character set to use to convert raw sequences of bytes into String.
	 *
	 * @param input The bytes to be converted.
	 * @param hints User specified hints; a given character set is returned as is.
	 */
	public static String guessEncoding(byte[] input, Map<DecodeHintType, ?> hints) {
		// A CHARACTER_SET hint wins over any content check. With null hints, this step is skipped.
		if (hints != null) {
			String characterSet = (String) hints.get(DecodeHintType.CHARACTER_SET);
			if (characterSet != null) {
				return characterSet;
			}
		}
		// Does it start with BOM stamp?
		boolean hasBOM = input.length > 3
			&& input[0] == (byte) 0xEF
			&& input[1] == (byte) 0xBB
			&& input[2] == (byte) 0xBF;
		
		// Could all bytes scanned so far be valid UTF-8?
		boolean canBeUTF8 = true;
		// How many UTF-8 two byte character set received?
		int utf8TwoCharCount = 0;
		// How many UTF-8 three byte character set received?
		int utf8ThreeCharCount = 0;
		// How many UTF-8 four byte character set received?
		int utf8FourCharCount = 0;
		// Continuation bytes still expected for the current UTF-8 character
		int utf8BytesLeft = 0;

		boolean canBeISO88591 = true;
		int maybeSingleByteHighAsciiCount = 0;

		boolean canBeSJIS = true;
		int sjisBytesLeft = 0;
		int sjisKatakanaChars = 0;
		int sjisCurKatakanaWordLength = 0;
		int sjisMaxKatakanaWordLength = 0;
		int sjisCurDoubleBytesWordLength = 0;
		int sjisMaxDoubleBytesWordLength = 0;
		// The scan stops early once all three encodings are ruled out. Empty input skips the loop,
		// and later the check 10 * 0 >= 0 picks SJIS unless an earlier rule matched.
		for (int i = 0; i < input.length && (canBeISO88591 || canBeSJIS || canBeUTF8); i++) {
			int value = input[i] & 0xFF;

			// UTF-8 stuff
			if (canBeUTF8) {
				if (utf8BytesLeft > 0) { // expecting a continuation byte
					if ((value & 0x80) == 0) canBeUTF8 = false;
					else utf8BytesLeft--;
				}
				else // lead byte of a multi-byte character?
					if ((value & 0x80) != 0) {
						// A byte of the form 10xxxxxx only continues a character and cannot start
						// one.
						if ((value & 0x40) == 0) // a continuation byte cannot lead
							canBeUTF8 = false;
						else {
							// Leading 1-bits give the sequence length: 0xE3 (1110 0011) expects 2
							// continuation bytes and counts as three-byte; 11111xxx is rejected.
							utf8BytesLeft++;
							if ((value & 0x20) == 0) utf8TwoCharCount++;
							else {
								utf8BytesLeft++;
								if ((value & 0x10) == 0) utf8ThreeCharCount++;
								else {
									utf8BytesLeft++;
									if ((value & 0x08) == 0) utf8FourCharCount++;
									else canBeUTF8 = false;
								}
							}
						}
					}
			}

			// ISO-8859-1 stuff
			if (canBeISO88591)
				if (value > 0x7F && value < 0xA0) canBeISO88591 = false;
				else if (value > 0x9F) // count high characters that are not letters
					if (value < 0xC0 || value == 0xD7 || value == 0xF7)
						maybeSingleByteHighAsciiCount++;
			// Shift_JIS stuff
			if (canBeSJIS) {
				if (sjisBytesLeft > 0) {
					// A Shift_JIS trail byte must be 0x40..0xFC and not 0x7F.
					if (value < 0x40 || value == 0x7F || value > 0xFC) canBeSJIS = false;
					else sjisBytesLeft--;
				}
				else if (value == 0x80 || value == 0xA0 || value > 0xEF)
					canBeSJIS = false;
				else if (value > 0xA0 && value < 0xE0) {
					// Single bytes 0xA1..0xDF are half-width katakana; their longest run feeds the
					// final choice.
					sjisKatakanaChars++;
					sjisCurKatakanaWordLength++;
					if (sjisCurKatakanaWordLength > sjisMaxKatakanaWordLength)
						sjisMaxKatakanaWordLength = sjisCurKatakanaWordLength;
					sjisCurDoubleBytesWordLength = 0;
				}
				else if (value > 0x7F) {
					// The other high lead bytes each take exactly one trail byte.
					sjisBytesLeft++;
					sjisCurDoubleBytesWordLength++;
					if (sjisCurDoubleBytesWordLength > sjisMaxDoubleBytesWordLength)
						sjisMaxDoubleBytesWordLength = sjisCurDoubleBytesWordLength;
					sjisCurKatakanaWordLength = 0;
				}
				else {
					sjisCurDoubleBytesWordLength = 0;
					sjisCurKatakanaWordLength = 0;
				}
			}
		}

		// A multi-byte character cut off at the end rules that encoding out.
		if (canBeUTF8 && utf8BytesLeft > 0) canBeUTF8 = false;
		if (canBeSJIS && sjisBytesLeft > 0) canBeSJIS = false;

		// Prefer UTF-8 with evidence, then Shift_JIS with strong evidence, then ISO-8859-1.
		if (canBeUTF8 && (hasBOM || utf8TwoCharCount + utf8ThreeCharCount + utf8FourCharCount > 0))
			return "UTF8";
		if (canBeSJIS && (IS_ASIAN_ENCODING || sjisMaxKatakanaWordLength >= 3 || sjisMaxDoubleBytesWordLength >= 3))
			return "SJIS";
		// When both single-byte readings fit, a lone two-katakana run or high non-letter bytes
		// making up at least a tenth of the input pick SJIS: 3 such bytes in 30 gives 30 >= 30.
		if (canBeISO88591 && canBeSJIS)
			return sjisMaxKatakanaWordLength == 2 && sjisKatakanaChars == 2
					|| (10 * maybeSingleByteHighAsciiCount >= input.length) ? "SJIS" : "ISO8859_1";
		if (canBeISO88591) return "ISO8859_1";
		if (canBeSJIS) return "SJIS";
		if (canBeUTF8) return "UTF8";
		return DEFAULT_ENCODING;
	}
}
