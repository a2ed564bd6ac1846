/*
 * Splits a byte stream into tokens and also serves the same bytes as a plain InputStream. Every
 * read goes through one read-ahead buffer. The `peek` field holds the byte at readAheadOffset,
 * which is examined but not yet consumed. nextToken resyncs peek, skips whitespace and '%'
 * comments, then picks an accumulate method by the first byte; that method stores the value and
 * the type code through a setter. Raw read, skip and skipEndstream move the same offset and
 * counter. mark and reset save and restore the offset, the byte count and peek, so token reads and
 * raw reads can be mixed.
 */
package com.adobe.acrobat.tokenize;

import com.adobe.acrobat.util.Util;
import com.adobe.util.MemUtil;

public class Tokenizer extends java.io.InputStream {

    /**
     * Set one past the byte range, so it can never equal a real byte and can index the last
     * chartype entry.
     */
    public static final int EOF = 256;

    /**
     * Type codes reported by type(); at end of input currType is set to EOF instead.
     */
    public static final int Unknown = 0;
    public static final int String = 1;
    public static final int Integer = 2;
    public static final int Real = 3;
    public static final int Name = 4;
    public static final int Literal = 5;

    private static final String ATMthing = "-|";
    /**
     * Reciprocal powers of ten indexed by fracDigits; accumulateNumber never lets that index go
     * past 9.
     */
    private static double [] tenPow = {1., 1./10., 1./100.,
				       1./1000., 1./10000., 1./100000.,
				       1./1000000., 1./10000000., 1./100000000.,
				       1./1000000000., 1./10000000000.};

    /**
     * Shared across all instances and filled lazily; it is indexed by char minus '!', so it covers
     * chars 33 through 127.
     */
    private static String [] oneCharLit = new String[95];

    private static final String angleBracketThing = "<<";

    // character classes

    private static final int DELIMITER = 0x001;
    private static final int WHITESPACE = 0x002;
    private static final int HEX_DIGIT = 0x004;
    private static final int OCTAL_DIGIT = 0x008;
    private static final int EOL = 0x010;
    private static final int INTEGER_START = 0x020;
    private static final int NUMBER_START = 0x040;
    private static final int SPECIAL = 0x080;
    private static final int NAME_DELIMITER = 0x100;
    private static final int NO_FLAGS = 0x0;

    // indexed by byte value, plus one entry for EOF
    private static int[] chartype;

    static {
	// 257 entries, one per byte value plus EOF; bytes not set below keep NO_FLAGS and are ordinary
	// token bytes.
	int[] types = new int[EOF + 1];
	types[0] = NAME_DELIMITER | SPECIAL | EOL | DELIMITER;
	types['\t'] = NAME_DELIMITER | WHITESPACE | DELIMITER;
	types['\n'] = NAME_DELIMITER | EOL | WHITESPACE | DELIMITER;
	types['\f'] = NAME_DELIMITER | WHITESPACE | DELIMITER;
	types['\r'] = NAME_DELIMITER | EOL | WHITESPACE | DELIMITER;
	types[' '] = NAME_DELIMITER | WHITESPACE | DELIMITER;
	// '#' ends a name but is not a DELIMITER, so literals may contain it while accumulateName
	// treats it as an escape.
	types['#'] = NAME_DELIMITER;
	types['%'] = NAME_DELIMITER | DELIMITER;
	types['('] = NAME_DELIMITER | SPECIAL | DELIMITER;
	types[')'] = NAME_DELIMITER | SPECIAL | DELIMITER;
	types['+'] = NUMBER_START | INTEGER_START;
	types['-'] = NUMBER_START | INTEGER_START;
	types['.'] = NUMBER_START;
	types['/'] = NAME_DELIMITER | DELIMITER;
	for (int c = '0'; c <= '7'; c++) {
		types[c] = NUMBER_START | INTEGER_START | OCTAL_DIGIT | HEX_DIGIT;
	}
	types['8'] = NUMBER_START | INTEGER_START | HEX_DIGIT;
	types['9'] = NUMBER_START | INTEGER_START | HEX_DIGIT;
	types['<'] = NAME_DELIMITER | SPECIAL | DELIMITER;
	types['>'] = NAME_DELIMITER | SPECIAL | DELIMITER;
	for (int c = 'A'; c <= 'F'; c++) {
		types[c] = HEX_DIGIT;
	}
	types['['] = NAME_DELIMITER | SPECIAL | DELIMITER;
	types[']'] = NAME_DELIMITER | SPECIAL | DELIMITER;
	for (int c = 'a'; c <= 'f'; c++) {
		types[c] = HEX_DIGIT;
	}
	types['{'] = NAME_DELIMITER | SPECIAL | DELIMITER;
	types['}'] = NAME_DELIMITER | SPECIAL | DELIMITER;
	types[EOF] = NAME_DELIMITER | EOL | DELIMITER;
	chartype = types;
    }
	
	private static final int kReadAheadBufSize = 2048;

	/**
	 * Unread bytes lie in readAheadByteArray from readAheadOffset up to readAheadByteCount.
	 */
	private int readAheadByteCount	= 0;
	private int readAheadOffset		= 0;
	private byte [] readAheadByteArray = MemUtil.allocByte(kReadAheadBufSize);
	
	private int peek = '\0';
	
	/**
	 * A value of -1 means no mark is set; when fillBuf compacts the buffer it keeps the bytes from
	 * the mark onward.
	 */
	private int markedReadAheadOffset = -1;
	private int markedCurrPos;
	private int markedPeek;

	// returned by nextStringByte for an unescaped ')'
	protected static final int EOString = -2;

	private int lastPeek;
	private int lastReadAheadOffset = -1;
	
	/**
	 * When false, fillBuf reads only the shortfall instead of filling the whole buffer.
	 */
	boolean bufferInput;
	/**
	 * Enables exponent notation in numbers and nesting of unescaped parentheses in strings.
	 */
	boolean type1Syntax = false;


	private java.io.InputStream stm;
	private int currPos;
	private int currTokenStart;
	private char [] charBuf = MemUtil.allocChar(256);
	private int charBufPos;
	private byte [] byteBuf = MemUtil.allocByte(256);
	private int byteBufPos;
	int currType = Unknown;
	private byte [] stringVal;
	
	/**
	 * Cleared by nextToken so stringValue rebuilds the text for each new token.
	 */
	private String cachedStringRep = null;
	
	private String nameVal;
	private int integerVal;
	private float realVal;
	private String literalVal;

	public Tokenizer(java.io.InputStream stream) throws java.io.IOException {
		this(stream, false, true);
	}
	
	/**
	 * Nothing is read here; peek is first loaded by nextToken or skipToToken.
	 */
	public Tokenizer(java.io.InputStream stm, boolean type1Syntax, boolean bufferInput) throws java.io.IOException {
		this.stm = stm;
		this.currPos = 0;
		this.currTokenStart = 0;
		this.type1Syntax = type1Syntax;
		this.bufferInput = bufferInput;
	}

	private void accumulateAngleBracketThing() throws java.lang.Exception {
		nextByte();	// skip '<'
		if (peek == '<') {
			nextByte();
			setLiteralValue(angleBracketThing);
		} else {
			setStringValue(accumulateHexString());
		}
	}

	/**
	 * Whitespace and comments between digits are skipped, and an odd digit count pads the last low
	 * nibble with zero; "<4142>" gives {0x41,0x42} and "<A>" gives {0xA0}. The result is a trimmed
	 * copy, so byteBuf can be reused.
	 */
	private byte[] accumulateHexString() throws java.lang.Exception {
		int hi, lo, val;
		byte [] tmp;
		boolean done = false;
		byte [] buf = byteBuf;

		byteBufPos = 0;
		while (!done) {
			skipWhite();
			if (peek == '>') {
				nextByte();
				break;
			}
			hi = nextHexDigit();
			skipWhite();
			if (peek == '>') {
				nextByte();
				lo = 0;
				done = true;
			} else {
				lo = nextHexDigit();
			}
			// Checked before each store, so growth by 1024 happens just when the buffer is full.
			if (byteBufPos == buf.length) {
				tmp = MemUtil.allocByte(buf.length + 1024);
				System.arraycopy(buf, 0, tmp, 0, buf.length);
				buf = tmp;
			}
			val = (hi << 4) + lo;
			buf[byteBufPos++] = (byte) val;
		}
		tmp = MemUtil.allocByte(byteBufPos);
		System.arraycopy(buf, 0, tmp, 0, byteBufPos);
		return tmp;
	}

	/**
	 * A '<' or '>' forms a one-byte literal, or a two-byte literal when the same byte follows. Any
	 * other run of non-DELIMITER bytes forms one literal. If no byte was taken because peek is
	 * itself a delimiter such as '[' or ')', that single byte becomes the literal.
	 */
	private void accumulateLiteral() throws java.lang.Exception {
		charBufPos = 0;
		if ((peek == '<') || (peek == '>')) {
			char c = (char) nextByte();
			charBuf[charBufPos++] = c;
			if (c == peek) {
				charBuf[charBufPos++] = (char) nextByte();
			}
		} else {
			while ((chartype[peek] & DELIMITER) == 0) {
				if (charBufPos == charBuf.length) {
					char [] tmp = MemUtil.allocChar(charBuf.length + 256);
					System.arraycopy(charBuf, 0, tmp, 0, charBufPos);
					charBuf = tmp;
				}
				charBuf[charBufPos++] = (char) nextByte();
			}
			if (charBufPos == 0) {
				if (peek == Tokenizer.EOF) {
					throw new java.io.EOFException();
				}
				charBuf[charBufPos++] = (char) nextByte();
			}
		}
		// Single characters reuse one shared String; for example, '[' (91) maps to index 58.
		if (charBufPos == 1) {
			int i = charBuf[0] - '!';
			if ((i >= 0) && (i < oneCharLit.length)) {
				if (oneCharLit[i] == null) {
					oneCharLit[i] = new String(charBuf, 0, charBufPos);
				}
				setLiteralValue(oneCharLit[i]);
				return;
			}
		}
		setLiteralValue(new String(charBuf, 0, charBufPos));
	}

	/**
	 * Skips the leading '/' and collects up to 127 characters, stopping at any NAME_DELIMITER.
	 * "#xx" decodes two hex digits high nibble first, so "#20" becomes a space, and "#00" raises
	 * TokenizerException.
	 */
	private void accumulateName() throws java.lang.Exception {
		charBufPos = 0;
		nextByte();
		while (charBufPos < 127) {
			if ((chartype[peek] & NAME_DELIMITER) == 0) {
				charBuf[charBufPos++] = (char) nextByte();
			} else if (peek == '#') {
				char nextChar;
				nextByte();
				nextChar = (char) ((nextHexDigit() << 4) + nextHexDigit());
				if (nextChar == 0) {
					throw new TokenizerException();
				} else {
					charBuf[charBufPos++] = nextChar;
				}
			} else {
				break;
			}
		}
		setNameValue(new String(charBuf, 0, charBufPos));
	}

	private void accumulateNumber() throws java.lang.Exception {
		boolean finished, gotRadix;
		int fracDigits, int1, int2, val;
		finished = gotRadix = false;
		int1 = int2 = fracDigits = 0;
		boolean negative = false;

		// nextBytePeek consumes the '-' and looks at the next byte; a following '|' makes the
		// literal "-|" instead of a number.
		if (peek == '-') {
			if (nextBytePeek() == '|') {
				nextByte();
				setLiteralValue(ATMthing);
				return;
			}
			negative = true;
		} else if (peek == '+') {
			nextByte();
		}

		while (!finished) {
			// int1 and int2 accumulate as x*10+val through the two shifts; integer parts beyond
			// int range wrap, as int arithmetic does.
			if ((peek >= '0') && (peek <= '9')) {
				val = nextByte() - '0';
				if (gotRadix) {
					// Only the first nine fraction digits count; a later digit undoes the
					// increment and is dropped.
					if (++fracDigits < 10) {
						int2 = (int2 << 3) + (int2 << 1) + val;
					} else {
						--fracDigits;
					}
				} else {
					int1 = (int1 << 3) + (int1 << 1) + val;
				}
			} else if (peek == '.') {
				if (gotRadix) {
					finished = true;
				} else {
					nextByte();
					gotRadix = true;
				}
			} else if (type1Syntax && ((peek == 'E') || (peek == 'e'))) {
				double exp = 0;
				boolean posExp = true;
				double mult = 1;

				nextByte();
				if (peek == '-') {
					posExp = false;
					nextByte();
				} else if (peek == '+') {
					nextByte();
				}

				while ((peek >= '0') && (peek <= '9')) {
					exp = exp * 10 + (peek - '0');
					nextByte();
				}
				if (posExp) {
					mult = Math.pow(10, exp);
				} else {
					mult = Math.pow(10, -exp);
				}
				double n = (int1 + int2 * tenPow[fracDigits]);
				if (negative) n = -n;
				n *= mult;
				setRealValue((float) n);
				return;
			} else {
				finished = true;
			}
		}

		// A radix point yields a Real. "-12.5" becomes 12 + 5*0.1 = 12.5, then is negated. A lone
		// "." gives 0.0, while a lone "-" or "+" gives the Integer 0.
		if (gotRadix) {
			double n = (int1 + int2 * tenPow[fracDigits]);
			if (negative) n = -n;
			setRealValue((float) n);
		} else {
			if (negative) int1 = -int1;
			setIntegerValue(int1);
		}
	}

	/**
	 * Skips '(' and collects bytes until depth drops to zero. Only type1Syntax counts unescaped
	 * '(' as nesting, so "(a(b)c)" yields "a(b)c" there. Otherwise the same input ends after
	 * "a(b".
	 */
	private void accumulateString() throws java.lang.Exception {
		int depth;
		int nextChar;
		byte [] tmp;
		byte [] buf = byteBuf;

		nextByte();
		byteBufPos = 0;
		for (depth = 1; ; ) {
			nextChar = nextStringByte();
			if (type1Syntax && (nextChar == '(')) {
				++depth;
			} else if (nextChar == EOString) {
				if (--depth == 0) {
					break;
				}
			}
			if (byteBufPos >= buf.length) { 
				tmp = MemUtil.allocByte(buf.length + 256); 
				System.arraycopy(buf, 0, tmp, 0, buf.length); buf = tmp;
			}
			// An inner unescaped ')' is stored literally. The byte cast drops the 0x20000 flag,
			// leaving only the escaped character.
			buf[byteBufPos++] = (byte) (nextChar == EOString ? ')' : nextChar);
		}
		tmp = MemUtil.allocByte(byteBufPos);
		System.arraycopy(buf, 0, tmp, 0, byteBufPos);

		setStringValue(tmp);
	}

	private void accumulateToken() throws java.lang.Exception {
		// '+', '-', '.' and digits all go to accumulateNumber, which also catches the "-|" case.
		if ((chartype[peek] & NUMBER_START) != 0) {
			accumulateNumber();
		} else {
			switch (peek) {
				case '(':
					accumulateString();
					break;
				case '/':
					accumulateName();
					break;
				case '<':
					accumulateAngleBracketThing();
					break;
				case Tokenizer.EOF:
					currType = Tokenizer.EOF;
					break;
				default:
					accumulateLiteral();
					break;
			}
		}
		
	}

	public int available() throws java.io.IOException { 
		// Bytes the wrapped stream reports plus those still unread in the read-ahead buffer.
		return stm.available() + readAheadByteCount - readAheadOffset;
	}

	/**
	 * Keeps the bytes of the last String token even after other token types are read.
	 */
	public byte [] bytesValue() { return stringVal; }

	public void close() throws java.io.IOException {
		stm.close();
	}

	/**
	 * Returns the count of unread buffered bytes after trying to reach numNeeded (capped at the
	 * buffer size), or -1 if none are left and the stream ended. It can return fewer bytes than
	 * requested.
	 */
	private int fillBuf(int numNeeded) throws java.io.IOException {
		
		if (numNeeded > readAheadByteArray.length)
			numNeeded = readAheadByteArray.length;
			
		int numAvailable = readAheadByteCount - readAheadOffset;
		
		if (numAvailable < numNeeded) {
			// Compacts only when the needed bytes no longer fit after the offset. For example,
			// with count 2048, offset 2040 and a need of 16, the 8 unread bytes move to the front
			// and reading resumes at index 8.
			if (readAheadByteArray.length - readAheadOffset < numNeeded &&
									readAheadOffset > 0) {
				// Shifts by the mark offset when a mark lies past the buffer start, so reset can
				// still reach the marked bytes.
				int offsetAdjustment = markedReadAheadOffset > 0 ? markedReadAheadOffset :
																	readAheadOffset;
				readAheadByteCount -= offsetAdjustment;
				if (readAheadByteCount > 0)
					System.arraycopy(readAheadByteArray, offsetAdjustment,
									 readAheadByteArray, 0, readAheadByteCount);
				markedReadAheadOffset -= offsetAdjustment;
				readAheadOffset -= offsetAdjustment;
			} 

			int toFill = readAheadByteArray.length - readAheadByteCount;
			if (!bufferInput)
				toFill = numNeeded - numAvailable;
				
			while (toFill > 0) {
				int count = stm.read(readAheadByteArray,
										readAheadByteCount, toFill);
				if (count == -1) {
					if (numAvailable == 0)
						numAvailable = -1;
					break;
				}
				readAheadByteCount += count;
				numAvailable += count;
				toFill -= count;
			}
		} 

		return numAvailable;
	}

    // Unrecognized escapes come back with bit 0x20000 set, so an escaped
    // character can be told apart from the same unescaped byte.

	private int getEscapeChar() throws java.lang.Exception {
		// A first byte that is an octal digit starts a numeric escape; anything else is taken as a
		// one-letter escape.
		if ((chartype[peek] & OCTAL_DIGIT) != 0) {
			return getOctalChar();
		} else {
			int nextChar = nextByte();
			switch (nextChar) {
			case 'b':
				return '\b';
			case 'f':
				return '\f';
			case 'n':
				return '\n';
			case 'r':
				return '\r';
			case 't':
				return '\t';
			case Tokenizer.EOF:
				throw new java.io.EOFException();
			default:
				return (nextChar | 0x20000);
			}
		}
	}

	/**
	 * Does not validate its input; a non-hex character gives a meaningless number. For example,
	 * 'c' gives 12.
	 */
	public static int getHexValue(int aChar) {
		if (aChar < 'A') {
			return aChar - '0';
		} else if (aChar < 'a') {
			return aChar - 'A' + 10;
		} else {
			return aChar - 'a' + 10;
		}
	}

	/**
	 * Reads at most three octal digits: "\101" gives 65, and "\1234" gives 83 with '4' left
	 * unread. "\777" gives 511, which the byte store in accumulateString cuts to 0xFF.
	 */
	private char getOctalChar() throws java.lang.Exception {
		char val = 0;
		int count = 0;
		while (((chartype[peek] & OCTAL_DIGIT) != 0) && (count++ < 3)) {
			val = (char) ((val << 3) + (nextByte() - '0'));
		}
		return val;
	}
	
	/**
	 * A Real rounds by Math.round, so 2.5 gives 3 and -2.5 gives -2. For other token types it
	 * returns whatever integerVal last held.
	 */
	public int integerValue() { 
	    if (currType == Tokenizer.Real)
		return java.lang.Math.round(realVal);
	    else
		return integerVal;
	}

	/**
	 * ch must lie in 0..256, the range of the chartype table.
	 */
	public static boolean isHexDigit (int ch) {
		return ((chartype[ch] & HEX_DIGIT) != 0);
	}

	public String literalValue() { return literalVal; } 

	/**
	 * Needed because read, skip or skipEndstream may have moved readAheadOffset without updating
	 * peek. Once peek is EOF it stays EOF and no further reads are tried.
	 */
	private void loadPeek () throws java.io.IOException {
		if (peek == Tokenizer.EOF)
			return;
		
        if (readAheadByteCount > readAheadOffset || fillBuf(1) >= 0)
            peek = readAheadByteArray[readAheadOffset] & 0xFF;
        else
        	peek = Tokenizer.EOF;
	}

	/**
	 * Grows the buffer to at least limit, keeping existing bytes at their indices so the saved
	 * offsets stay valid.
	 */
	public void mark(int limit) {
		if (readAheadByteArray.length < limit) {
			byte [] newBuf = MemUtil.allocByte(limit);
			if (readAheadByteCount > 0) {
				System.arraycopy(readAheadByteArray, 0,
								 newBuf, 0, readAheadByteCount);
			}
			readAheadByteArray = newBuf;
		}
		
		markedReadAheadOffset = readAheadOffset;
		markedCurrPos = currPos;
		markedPeek = peek;
	}
	
	public boolean markSupported() {
		return true;
	}
	
	public String nameValue() { return nameVal; }
	
	/**
	 * Returns the current peek and advances to the next byte. At EOF it keeps returning EOF
	 * without moving currPos.
	 */
	private final int nextByte() throws java.io.IOException {
		int curr = peek;
		if (peek != Tokenizer.EOF) {
			++currPos;
			++readAheadOffset;
			
        	if (!(readAheadByteCount > readAheadOffset || fillBuf(1) >= 0))
        		peek = Tokenizer.EOF;
        	else
            	peek = readAheadByteArray[readAheadOffset] & 0xFF;
		}

		return curr;
	}

	/**
	 * Unlike nextByte, returns the new peek rather than the byte just consumed.
	 */
	protected int nextBytePeek() throws java.io.IOException {
		if (peek != Tokenizer.EOF) {
			++currPos;
			++readAheadOffset;
			
        	if (readAheadByteCount > readAheadOffset || fillBuf(1) >= 0)
            	peek = readAheadByteArray[readAheadOffset] & 0xFF;
        	else
        		peek = Tokenizer.EOF;
		}

		return peek;
	}

	private int nextHexDigit() throws java.lang.Exception {
		skipWhite();
		if ((peek >= '0') && (peek <= '9')) {
			return nextByte() - '0';
		} else if ((peek >= 'A') && (peek <= 'F')) {
			return nextByte() - 'A' + 10;
		} else if ((peek >= 'a') && (peek <= 'f')) {
			return nextByte() - 'a' + 10;
		} else if (peek == Tokenizer.EOF) {
			throw new java.io.EOFException();
		} else {
			throw new TokenizerException();
		}
	}

	/**
	 * A backslash before CR, LF or CRLF is a line continuation and produces nothing, so the loop
	 * reads on. An unescaped ')' comes back as EOString.
	 */
	private int nextStringByte() throws java.lang.Exception {
		int val;

		for (; ; ) {
			val = nextByte();
			if (val == Tokenizer.EOF) {
				throw new java.io.EOFException();
			} else if (val == ')') {
				return EOString;
			} else if (val == '\\') {
				if (!skipNewline()) {
					return getEscapeChar();
				}
			} else {
				return val;
			}		    
		}
	}

	/**
	 * The delimiter that ends a token stays in peek unconsumed, so a following read() returns it.
	 */
	public void nextToken() throws java.lang.Exception {
		cachedStringRep = null;
		loadPeek();
		skipWhite();
		currTokenStart = currPos;
		accumulateToken();
	}
	
	public int numBytesConsumed() { return currPos; }
	
	/**
	 * Returns the byte at readAheadOffset, which after a token is the same byte peek holds. peek
	 * itself is not updated here.
	 */
	public int read() throws java.io.IOException {
		if (readAheadByteCount > readAheadOffset || fillBuf(1) >= 0) {
			++currPos;
		    return readAheadByteArray[readAheadOffset++] & 0xFF;
		} else {
			return -1;
		}
	}

	/**
	 * Copies buffered bytes first, then refills until numToRead is met. It returns -1 only if the
	 * stream ends before any byte was copied.
	 */
	public int read(byte [] buf, int offset, int numToRead)
											throws java.io.IOException {
		int val = 0;
		int dataLen = buf.length - offset;
		int dataUsed;
		int numAvailable;
		
		if (dataLen < numToRead)
			numToRead = dataLen;

		while (numToRead > 0) {    
			numAvailable = readAheadByteCount - readAheadOffset;
			if (numAvailable > numToRead) {
				dataUsed = numToRead;
			} else {
				if (numAvailable > 0) {
					dataUsed = numAvailable;
				} else {
					dataUsed = fillBuf(numToRead);
					if (dataUsed < 0) {
						if (val == 0)
							val = -1;
						break;
					}
					
					// fillBuf may report a whole buffer's worth of bytes, so the count is cut back
					// to what the caller still wants.
					numAvailable = readAheadByteCount - readAheadOffset;
					if (numAvailable > numToRead)
						dataUsed = numToRead;
				}
			}
			System.arraycopy(readAheadByteArray, readAheadOffset,
										buf, offset, dataUsed);
			readAheadOffset += dataUsed;
			currPos += dataUsed;
			val += dataUsed;
			numToRead -= dataUsed;
			offset += dataUsed;
		}

		return val;
	}

	public float realValue() { 
	    if (currType == Tokenizer.Integer) 
		return integerVal;
	    else
		return realVal;
	}

	/**
	 * The mark stays set afterward, so reset can be repeated.
	 */
	public void reset() throws java.io.IOException {
		if (markedReadAheadOffset < 0)
			throw new java.io.IOException("reset to invalid mark");
			
		readAheadOffset = markedReadAheadOffset;
		currPos = markedCurrPos;
		peek = markedPeek;
	}
	
	/**
	 * Each setter records the type code with its value; values from earlier tokens of other types
	 * are left as they are.
	 */
	protected void setIntegerValue(int val) {
		currType = Tokenizer.Integer;
		integerVal = val;
	}

	protected void setLiteralValue(String val) {
		currType = Tokenizer.Literal;
		literalVal = val;
	}

	protected void setNameValue(String val) {
		currType = Tokenizer.Name;
		nameVal = val;
	}

	protected void setRealValue(float val) {
		currType = Tokenizer.Real;
		realVal = val;
	}

	protected void setStringValue(byte [] val) {
		currType = Tokenizer.String;
		stringVal = val;
	}
	
	/**
	 * Skips at most one buffer's length per call. Buffered bytes go first. If the buffer is empty
	 * and no mark is set, the wrapped stream's skip is used directly. Under a mark, bytes are read
	 * into the buffer so reset can return over them.
	 */
	public long skip (long n) throws java.io.IOException {

		if (n > 0) {
			int numToSkip = n > readAheadByteArray.length ? 
										readAheadByteArray.length : (int)n;
			int r = readAheadByteCount - readAheadOffset;
			if (r > numToSkip)
				r = numToSkip;
			if (r > 0) {
				readAheadOffset += r;
				currPos += r;
				return r;
			}
			
			if (markedReadAheadOffset < 0)
				return stm.skip(n);
			
			if (fillBuf(numToSkip) < 0)
				return -1;
			
			r = readAheadByteCount - readAheadOffset;
			if (r > numToSkip)
				r = numToSkip;
			
			readAheadOffset += r;
			currPos += r;
			return r;
		} else {
			return 0;
		}
	}

	/**
	 * Advances through the buffer until the bytes "endstream" are matched and consumed. It returns
	 * silently once fewer than nine bytes remain. peek is not updated, so the next nextToken
	 * resyncs it.
	 */
	public void skipEndstream() throws java.lang.Exception {
		while (readAheadByteCount - readAheadOffset >= 9 ||
							fillBuf(9) >= 9) {
			int startOffset = readAheadOffset;
			if (readAheadByteArray[readAheadOffset++] == 'e' &&
							readAheadByteArray[readAheadOffset++] == 'n' &&
							readAheadByteArray[readAheadOffset++] == 'd' &&
							readAheadByteArray[readAheadOffset++] == 's' &&
							readAheadByteArray[readAheadOffset++] == 't' &&
							readAheadByteArray[readAheadOffset++] == 'r' &&
							readAheadByteArray[readAheadOffset] == 'e' &&
							readAheadByteArray[readAheadOffset + 1] == 'a' &&
							readAheadByteArray[readAheadOffset + 2] == 'm') {
				readAheadOffset += 3;
				currPos += readAheadOffset - startOffset;
				return;
			}
			currPos += readAheadOffset - startOffset;
		}
	}

	/**
	 * Consumes a CR, an LF, or a CR followed by LF, and reports whether anything was consumed.
	 */
	private boolean skipNewline() throws java.lang.Exception {
		boolean ret = false;
		if (peek == '\r') {
			nextByte();
			ret = true;
		}
		if (peek == '\n') {
			nextByte();
			ret = true;
		}
		return ret;
	}

	/**
	 * Skips every byte that has a delimiter or end-of-line flag, including '(', '/', '[' and '%',
	 * stopping at the first ordinary byte or at EOF.
	 */
	public void skipToToken() throws java.lang.Exception {
		loadPeek();
		while (((chartype[peek] & (NAME_DELIMITER | EOL | DELIMITER)) != 0) &&
											(peek != Tokenizer.EOF)) {	
		    nextByte();
		}
	}

	public void skipWhite() throws java.lang.Exception {
		while (true) {
		    if ((chartype[peek] & WHITESPACE) != 0) {
			nextByte();
		    } else if (peek == '%') {
			while ((chartype[nextBytePeek()] & EOL) == 0) {
			}
		    } else {
			return;
		    }
		}
	}

	/**
	 * A Name gets its '/' back, and a String is converted from its raw bytes. For EOF or Unknown
	 * the result stays null.
	 */
	public String stringValue() {
	    if (cachedStringRep == null) {
		switch (currType) {
		case Tokenizer.String:
		    cachedStringRep = Util.stringFromRawBytes(stringVal);
		    break;
		case Tokenizer.Integer:
		    cachedStringRep = java.lang.Integer.toString(integerVal, 10);
		    break;
		case Tokenizer.Real:
		    cachedStringRep = Float.toString(realVal);
		    break;
		case Tokenizer.Name:
		    cachedStringRep = new StringBuffer("/").append(nameVal).toString();
		    break;
		case Tokenizer.Literal:
		    cachedStringRep = literalVal;
		    break;
		}
	    }
	    return cachedStringRep;
	}

	public int tokenStart() { return currTokenStart; }

	public int type() { return currType; }
}
