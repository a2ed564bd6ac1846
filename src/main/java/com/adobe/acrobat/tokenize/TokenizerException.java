package com.adobe.acrobat.tokenize;

/**
 * Thrown for a bad hex digit or a NUL in a name.
 */
public class TokenizerException extends Exception {
}
