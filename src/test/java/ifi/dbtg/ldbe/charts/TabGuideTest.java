/*
 * Writes a minimal PDF into a temporary directory and builds a TabGuide from its file URL. The
 * first component must be a Viewer. A URL to a file that does not exist must make the constructor
 * throw IOException.
 */
package ifi.dbtg.ldbe.charts;

import static org.junit.jupiter.api.Assertions.*;

import com.adobe.acrobat.Viewer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TabGuideTest {
	@Test
	void holdsTheViewerAndFailsOnAMissingFile(@TempDir Path dir) throws Exception {
		Path pdf = Files.writeString(dir.resolve("guide.pdf"), "%PDF-1.4\n%%EOF\n");
		TabGuide guide = new TabGuide(pdf.toUri().toString());
		assertInstanceOf(Viewer.class, guide.getComponent(0));
		assertThrows(IOException.class, () -> new TabGuide(dir.resolve("missing.pdf").toUri().toString()));
	}
}
