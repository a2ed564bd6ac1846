package com.adobe.acrobat.pdfobjstore;

import java.util.Hashtable;

/**
 * A PDF dictionary: names, without their '/', to objects.
 */
public class PDFDict extends Hashtable<String, PDFReference> {
}
