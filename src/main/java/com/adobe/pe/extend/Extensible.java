package com.adobe.pe.extend;

/**
 * An object that other code can attach data to by key.
 */
public interface Extensible {

    boolean extensionDataIsAvailable(String key);

    Object getExtensionData(String key);
}
