package com.adobe.pe.notify;

/**
 * Asks a value for its contents.
 */
public interface Requester {
}
