/*
 * Holds the shared state for one PDF read from a byte array: the trailer, the root dictionary,
 * linearization info, the permanent file ID and the header, plus permission and encryption-key
 * values and an optional password hash. Derived values are wrapped as V-typed objects whose
 * contents are computed on demand against a Requester, so the root dictionary and file ID are
 * reached by walking the trailer dictionary when resolved. Indirect object handles are interned so
 * that equal number pairs share one instance. A sorted list of tab-joined font descriptions is
 * also collected, and reference counting is passed through to the byte array's source.
 */
package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.bytearray.VByteArray;
import com.adobe.acrobat.pdfobjstore.security.VPDFObjStoreCryptKey;
import com.adobe.acrobat.pdfobjstore.security.VPDFObjStorePerms;
import com.adobe.pe.extend.Extensible;
import com.adobe.pe.extend.ExtensibleProxy;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.vtypes.VBytes;
import com.adobe.pe.vtypes.VObject;
import com.adobe.pe.vtypes.VString;

import java.util.Hashtable;
import java.util.Vector;

public class PDFObjStore implements Extensible {
/**
 * Numeric codes 0 to 8 for the kinds of PDF object value.
 */
public static final int Null = 0;
public static final int Boolean = 1;
public static final int Integer = 2;
public static final int Real = 3;
public static final int String = 4;
public static final int Name = 5;
public static final int Dict = 6;
public static final int Array = 7;
public static final int Reference = 8;

private static final String false_K = "false";
private static final String Length_K = "Length";
private static final String null_K = "null";
private static final String true_K = "true";
private static final String Type_K = "Type";
private static final String Linearized_K = "Linearized";
private static final String L_K = "L";
private static final String H_K = "H";
private static final String O_K = "O";
private static final String E_K = "E";
private static final String N_K = "N";
private static final String T_K = "T";
private static final String P_K = "P";

private int refCount = 0;
private VLinearizerInfo vLinearizerInfo = null;
private VPDFReference vRootDict = null;

private VPDFReference vTrailer;

static class EncryptedDocumentException extends Exception {

    private final PDFObjStore store;

    EncryptedDocumentException(PDFObjStore objStore) {
        store = objStore;
    }

}

private static final String ID_K = "ID";
private VBytes vPermanentFileID = null;

private Hashtable ioTable = new Hashtable();
private VByteArray vByteArray;

private VPDFObjStoreCryptKey vCryptKey = null;
private VPDFObjStorePerms vPerms = null;
private VObject vPasswordHash = null;
private HeaderString header;
private VPDFObjMap vPDFObjMap;

private ExtensibleProxy exProxy = new ExtensibleProxy(this);
private boolean allFontsSeen = false;

public PDFObjStore(VByteArray vByteArray) {
    // Without a password, the hash holder wraps null.
    this(vByteArray, new VObject(null));
}

public PDFObjStore(VByteArray vByteArray, VObject vPasswordHash) {
    this.vByteArray = vByteArray;
    // The object map must exist before the trailer, which is built from it.
    this.vPDFObjMap = new VPDFObjMap(this);
    this.vTrailer = new VTrailerDict(vPDFObjMap);
    this.vPasswordHash = vPasswordHash;
    this.vPerms = new VPDFObjStorePerms(this);
    this.vCryptKey = new VPDFObjStoreCryptKey(this);
}


private Vector fontInfo = new Vector();

public void addFontInfo(String fontName, String fontType, String fontSubtype, String encodingName, String originalFontFileName) {
    String dl = "\t";
    String fi = fontName + dl + fontType + dl + fontSubtype + dl + encodingName + dl + originalFontFileName;
    int s = fontInfo.size();
    int i;
    // Insertion into a list kept in ascending String order that drops exact duplicates: with
    // entries A and C stored, B gives c>0 against A, then c<0 at index 1, and is inserted there;
    // an equal entry gives c==0 and breaks without inserting.
    for (i =0; i < s; i++) {
        int c = fi.compareTo((String)fontInfo.elementAt(i));
        if (c>0) continue;
        if (c<0) fontInfo.insertElementAt(fi,i);
        break;
    }
    // Reached only when every stored entry compares less, so the new one goes at the end; on an
    // empty list s is 0 and it is appended at once.
    if (i == s) fontInfo.addElement(fi);
}

VPDFObj createIndirectObjResolution(PDFIndirectObj pdfIndirectObj) {
    return new VIndirectObjResolution(pdfIndirectObj);
}

/**
 * Acts on the source of the byte array as resolved within the transaction; pairs with incRefCount.
 */
public void decRefCount(Transaction transaction) throws Exception{
    vByteArray.byteArrayValue(transaction).getByteArraySource().decRefCount();
}

public boolean extensionDataIsAvailable(String key) {
    return exProxy == null? false : exProxy.extensionDataExistsFor(key)  ;
}

public Object getExtensionData(String key) {
    return exProxy.getExtensionDataFor(key);
}

public Vector getFontInfo() {
    return fontInfo;
}


public VString getHeader() {
    if (header == null) {
        // Built on first request and reused afterwards.
        header = new HeaderString(vByteArray);
    }
    return header;
}

PDFObjMap getMap(Requester requester)
    throws Exception {
    return vPDFObjMap.peObjMapValue(requester);
}

/**
 * A fresh candidate serves as the lookup key; if an equal handle is already stored, the stored
 * instance is returned instead, so repeated calls with the same numbers yield the same object.
 */
public PDFIndirectObj getPDFIndirectObj(int objNum, short genNum) {
    PDFIndirectObj ref = new PDFIndirectObj(objNum, genNum, this);
    PDFIndirectObj pdfIndirectObj;
    if (ioTable.containsKey(ref)) {
        pdfIndirectObj = (PDFIndirectObj) ioTable.get(ref);
    } else {
        ioTable.put(ref, ref);
        pdfIndirectObj = ref;
    }
    return pdfIndirectObj;
}

public VBytes getPermanentFileID() {
    if (vPermanentFileID == null) {
        vPermanentFileID = new VBytes() {

            // Takes the first element of the trailer's ID array; evaluated when a Requester
            // resolves the value, not when this wrapper is created.
            protected final byte[] computeBytes(Requester r) throws Exception {
                return getTrailer().pdfReferenceValue(r).dictValue(r)
                    .get(ID_K).arrayValue(r).get(0).bytesValue(r);
            }

        };
    }
    return vPermanentFileID;
}

public VPDFReference getRootDict() {
    if (vRootDict == null) {
        vRootDict = new VPDFReference() {

            protected final PDFReference computeReference(Requester r) throws Exception {
                // Follows the trailer's Root entry each time the reference is resolved.
                return getTrailer().pdfReferenceValue(r).dictValue(r).get("Root").pdfReferenceValue(r);
            }

        };
    }
    return vRootDict;
}

public VPDFReference getTrailer() {
    return vTrailer;
}

public VByteArray getVByteArray() {
    return vByteArray;
}

public VLinearizerInfo getVLinearizerInfo() {
    if (vLinearizerInfo == null) {
        vLinearizerInfo = new VLinearizerInfo(this);
    }
    return vLinearizerInfo;
}

public VPDFObjStoreCryptKey getVPDFObjStoreCryptKey() {
    return vCryptKey;
}

public VPDFObjStorePerms getVPDFObjStorePerms() {
    return vPerms;
}

public VObject getVPasswordHash() {
    return vPasswordHash;
}

/**
 * Resolves the byte array within the transaction and raises its source's count; pair each call
 * with decRefCount.
 */
public void incRefCount(Transaction transaction) throws Exception{
    vByteArray.byteArrayValue(transaction).getByteArraySource().incRefCount();
}
}
