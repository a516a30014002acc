/*
 * Checks BinaryFileToText's three document-to-text converters. A missing file and a file that is
 * not a document both give an empty string, and afterwards no descriptor is still open on the
 * broken file. Text read from a Word document keeps only printable ASCII.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BinaryFileToTextTest {

	@Test
	void missingOrBrokenFilesGiveNothingAndOnlyPrintableAsciiSurvives(@TempDir Path dir) throws Exception {
		String missing = dir.resolve("missing.docx").toString();
		String broken = Files.writeString(dir.resolve("broken"), "no document").toString();
		for (String path : new String[] { missing, broken }) {
			assertEquals("", BinaryFileToText.docxToText(path));
			assertEquals("", BinaryFileToText.docToText(path));
			assertEquals("", BinaryFileToText.pdfToText(path));
		}
		// No file is left open.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
			// Each entry under /proc/self/fd links to a file this process holds open, so this
			// check needs a system that has that directory, such as Linux.
			for (Path fd : fds) {
				assertNotEquals(new File(broken).getCanonicalPath(), fd.toFile().getCanonicalPath());
			}
		}
		Path docx = dir.resolve("umlauts.docx");
		try (XWPFDocument d = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx.toFile())) {
			d.createParagraph().createRun().setText("Grüße aus");
			d.createParagraph().createRun().setText("Köln");
			d.write(out);
		}
		// The ü, ß and ö are dropped and the paragraphs are joined with no separator: "Grüße aus"
		// gives "Gre aus" and "Köln" gives "Kln".
		assertEquals("Gre ausKln", BinaryFileToText.docxToText(docx.toString()));
	}
}
