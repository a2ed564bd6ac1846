/*
 * Tests PDFObjStore against small PDFs built in memory: reading the header, root and file ID,
 * following an incremental update through /Prev, font info ordering, shared reference instances,
 * resolution through the xref, and reference counting on the bytes' source. Each test builds its
 * own store and passes the one Transaction as requester.
 */
package com.adobe.acrobat.pdfobjstore;

import static org.junit.jupiter.api.Assertions.*;

import com.adobe.acrobat.bytearray.VByteArray;
import com.adobe.pe.notify.Transaction;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

class PDFObjStoreTest {
    private final Transaction t = new Transaction();

    /** A PDF with the given bodies as objects 1, 2, ..., a classic xref table and a trailer. */
    static VByteArray pdf(String... bodies) {
        // The second line's chars above 127 become single bytes under ISO-8859-1, so b.length()
        // always equals the byte offset recorded for each object.
        StringBuilder b = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\n");
        // Entry 0 is the free head; each entry, trailing space included, is 20 bytes.
        StringBuilder x = new StringBuilder("xref\n0 " + (bodies.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < bodies.length; i++) {
            x.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(bodies[i]).append("\nendobj\n");
        }
        // start is the offset of "xref" that startxref will name.
        int start = b.length();
        b.append(x).append("trailer\n<< /Size ").append(bodies.length + 1)
            .append(" /Root 1 0 R /ID [<0A0B> <0C0D>] >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return new VByteArray(b.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    static final String[] DOC = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [] /Count 0 >>"};

    @Test
    void readsHeaderRootAndId() throws Exception {
        PDFObjStore s = new PDFObjStore(pdf(DOC));
        assertEquals("%PDF-1.4", s.getHeader().stringValue(t));
        assertEquals("/Catalog", s.getRootDict().pdfReferenceValue(t).dictValue(t).get("Type").toString());
        // The permanent ID is the first /ID string, <0A0B>, so its bytes are 10 and 11.
        assertArrayEquals(new byte[] {10, 11}, s.getPermanentFileID().bytesValue(t));
    }

    @Test
    void earlierSectionsAreReadThroughPrev() throws Exception {
        String first = new String(pdf(DOC[0], DOC[1], "<< /MediaBox [0 0 612 792] >>", "<< >>")
            .byteArrayValue(t).getBytes(), StandardCharsets.ISO_8859_1);
        String update = "3 0 obj\n<< /MediaBox [0 0 100 100] >>\nendobj\n";
        // The new xref section starts right after the appended object 3, and startxref names it.
        int xref = first.length() + update.length();
        // Subsection "3 2" moves object 3 to the update and frees object 4 with generation 1;
        // /Prev names the original xref, whose entries fill in only the objects that are still
        // missing.
        String bytes = first + update + String.format("xref\n3 2\n%010d 00000 n \n0000000000 00001 f \n"
            + "trailer\n<< /Size 5 /Root 1 0 R /Prev %d /ID [<0E0F> <0E0F>] >>\nstartxref\n%d\n%%%%EOF\n",
            first.length(), first.indexOf("\nxref\n") + 1, xref);
        PDFObjStore s = new PDFObjStore(new VByteArray(bytes.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("/Catalog", s.getRootDict().pdfReferenceValue(t).dictValue(t).get("Type").toString());
        assertEquals("/Pages", s.getPDFIndirectObj(2, (short) 0).dictValue(t).get("Type").toString());
        assertEquals("[0, 0, 100, 100]",
            s.getPDFIndirectObj(3, (short) 0).dictValue(t).get("MediaBox").toString());
        // Object 4 is free in the newer section, so it resolves to a null value even though the
        // original xref lists it.
        assertNull(s.getPDFIndirectObj(4, (short) 0).dictValue(t));
        // The ID comes from the newest trailer, <0E0F>.
        assertArrayEquals(new byte[] {14, 15}, s.getPermanentFileID().bytesValue(t));
    }

    @Test
    void addFontInfoKeepsOneSortedEntryPerRecord() {
        PDFObjStore s = new PDFObjStore(pdf(DOC));
        for (String f : new String[] {"Times", "Arial", "Times", "Zapf"}) {
            s.addFontInfo(f, "Font", "Type1", "WinAnsi", null);
        }
        // Repeated records collapse to one and the entries sort by name; fields join with tabs,
        // and null prints as "null".
        assertEquals(List.of("Arial\tFont\tType1\tWinAnsi\tnull", "Times\tFont\tType1\tWinAnsi\tnull",
            "Zapf\tFont\tType1\tWinAnsi\tnull"), s.getFontInfo());
    }

    @Test
    void getPDFIndirectObjGivesOneInstancePerNumbers() {
        PDFObjStore s = new PDFObjStore(pdf(DOC));
        PDFIndirectObj o = s.getPDFIndirectObj(2, (short) 0);
        assertSame(o, s.getPDFIndirectObj(2, (short) 0));
        // A different generation number gives a distinct reference.
        assertNotSame(o, s.getPDFIndirectObj(2, (short) 1));
    }

    @Test
    void indirectReferenceResolvesThroughXref() throws Exception {
        PDFObjStore s = new PDFObjStore(pdf(DOC));
        PDFReference pages = s.getRootDict().pdfReferenceValue(t).dictValue(t).get("Pages");
        assertSame(s.getPDFIndirectObj(2, (short) 0), pages);
        assertEquals("/Pages", pages.dictValue(t).get("Type").toString());
    }

    @Test
    void incAndDecRefCountCountHolders() throws Exception {
        VByteArray bytes = pdf(DOC);
        PDFObjStore s = new PDFObjStore(bytes);
        s.incRefCount(t);
        s.incRefCount(t);
        s.decRefCount(t);
        // Two increments and one decrement leave one holder.
        assertEquals(1, bytes.byteArrayValue(t).getByteArraySource().getRefCount());
    }
}
