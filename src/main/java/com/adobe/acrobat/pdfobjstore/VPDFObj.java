package com.adobe.acrobat.pdfobjstore;

/**
 * An object of the document, as found by its reference.
 */
abstract class VPDFObj extends VPDFReference {
}
