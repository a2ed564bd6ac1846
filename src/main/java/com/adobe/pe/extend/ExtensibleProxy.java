package com.adobe.pe.extend;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds the extension data of one Extensible. The data is set through the owner with
 * setExtensionData, since an owner keeps its proxy to itself.
 */
public class ExtensibleProxy {
    /**
     * Weak keys let an owner be collected with its data. Owners are matched by equals and
     * hashCode.
     */
    private static final Map<Extensible, Hashtable<String, Object>> data = new WeakHashMap<>();
    private final Extensible owner;

    public ExtensibleProxy(Extensible owner) {
        this.owner = owner;
    }

    public static synchronized void setExtensionData(Extensible owner, String key, Object value) {
        // Hashtable throws NullPointerException for a null key or value.
        data.computeIfAbsent(owner, o -> new Hashtable<>()).put(key, value);
    }

    public boolean extensionDataExistsFor(String key) {
        return getExtensionDataFor(key) != null;
    }

    public Object getExtensionDataFor(String key) {
        // Uses the same class lock as setExtensionData, since WeakHashMap is not synchronized.
        synchronized (ExtensibleProxy.class) {
            Hashtable<String, Object> t = data.get(owner);
            return t == null ? null : t.get(key);
        }
    }
}
