/*
 * A PDF array: a Vector of PDFReference elements in document order.
 */
package com.adobe.acrobat.pdfobjstore;

import java.util.Vector;

public class PDFArray extends Vector<PDFReference> {
}
