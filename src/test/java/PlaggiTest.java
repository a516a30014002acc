/*
 * Tests the Plaggi window end to end from the JUnit thread. Each test starts the program through
 * its main, clicks buttons on the event dispatch thread, answers the modal file chooser, and polls
 * the components until the expected state appears. waitFor is the shared polling loop. choose
 * clicks without waiting and then fills in the chooser that opens, while showing and all search
 * the open windows and their component trees. After each test the windows are disposed and the
 * repaint manager is reset, so no test sees another's window or checking manager.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the real window as a user does: the buttons are clicked, the file chooser is answered.
 */
public class PlaggiTest {

	@AfterEach
	void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			// Passing null drops the recording manager installed by the analysis test, so later
			// tests repaint through a default one.
			RepaintManager.setCurrentManager(null);
		});
	}

	@Test
	void startOpensTheScreenSizedWindowWithItsButtons() throws Exception {
		Plaggi app = start();
		assertEquals("Plaggi for Texts", app.getTitle());
		// The window must fill the usable screen area, which is the screen minus taskbars and
		// docks.
		assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize(),
				app.getSize());
		for (String text : new String[] { "Open files ...", "Open top-level folder ...", "Analyze files",
				"Stop analysis", "Exit" }) {
			// getIcon is null for a button without an icon, so each listed button must carry one;
			// the text is the assertion message.
			assertNotNull(button(app, text).getIcon(), text);
		}
		assertEquals(1, all(app, JTextArea.class).size());
		assertEquals(1, all(app, JProgressBar.class).size());
	}

	@Test
	void openFilesListsTheChosenFilesAndANewChoiceReplacesThem(@TempDir Path dir) throws Exception {
		Plaggi app = start();
		File a = write(dir, "a.txt", "a"), b = write(dir, "b.txt", "b"), c = write(dir, "c.txt", "c");
		JFileChooser chooser = choose(app, "Open files ...", a, b);
		assertEquals("Text based files", chooser.getFileFilter().getDescription());
		// The text area lists each chosen path followed by a newline, in the order of selection.
		waitFor(() -> text(app).equals(a + "\n" + b + "\n"));
		choose(app, "Open files ...", c);
		waitFor(() -> text(app).equals(c + "\n"));
	}

	@Test
	void openFolderListsTheAcceptedVisibleFilesAtAnyDepth(@TempDir Path tmp) throws Exception {
		Plaggi app = start();
		// The real path resolves any symbolic link in the temp folder so the listed paths compare
		// equal to the written ones.
		Path dir = tmp.toRealPath();
		Files.createDirectory(dir.resolve("sub"));
		File a = write(dir, "a.txt", "a"), b = write(dir, "sub/b.java", "b");
		write(dir, ".hidden.txt", "h");
		write(dir, "picture.png", "p");
		choose(app, "Open top-level folder ...", dir.toFile());
		// The hidden file and the .png are left out while the file in sub is found; a set is
		// compared because the listing order is not fixed.
		waitFor(() -> Set.of(text(app).split("\n")).equals(Set.of(a.toString(), b.toString())));
	}

	@Test
	void analyzeListsThePairsMostSimilarFirst(@TempDir Path dir) throws Exception {
		Plaggi app = start();
		Files.createDirectory(dir.resolve("sub"));
		File a = write(dir, "a.txt", "w1 w2 w3 w9 w10 w11");
		File b = write(dir, "b.txt", "w1 w2 w3 w4 w5 w6");
		File c = write(dir, "sub/c.txt", "w1 w2 w3 w4 w5 w6 w7 w8");
		choose(app, "Open files ...", a, b, c);
		waitFor(() -> text(app).equals(a + "\n" + b + "\n" + c + "\n"));
		// The analysis touches the window only on the event dispatch thread.
		List<Thread> offEdt = new CopyOnWriteArrayList<>();
		// Any dirty region that an analysis thread adds means that thread changed a component
		// itself; such threads are collected for the check below.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (analyzes(Thread.currentThread())) {
					offEdt.add(Thread.currentThread());
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		SwingUtilities.invokeAndWait(() -> button(app, "Analyze files").doClick());
		// Each index is rounded to two decimals: 3/9 is 0.333… and 3/11 is 0.2727….
		assertEquals("Index: 0.75 for: b.txt  VS.  sub/c.txt\n" // 6 of 8
				+ "Index: 0.33 for: a.txt  VS.  b.txt\n" // 3 of 9
				+ "Index: 0.27 for: a.txt  VS.  sub/c.txt\n", // 3 of 11
				results(app, 3));
		assertEquals(List.of(), offEdt);
		// Once the results are shown the progress bar returns to zero.
		waitFor(() -> all(app, JProgressBar.class).get(0).getValue() == 0);

		// With only one file chosen, Analyze does nothing.
		choose(app, "Open files ...", a);
		waitFor(() -> text(app).equals(a + "\n"));
		SwingUtilities.invokeAndWait(() -> button(app, "Analyze files").doClick());
		// Gives a wrongly started analysis time to write into the text area before the text is
		// read.
		Thread.sleep(300);
		// An unchanged text is returned at once here, because a string is neither null nor false.
		assertEquals(a + "\n", waitFor(() -> text(app)));
	}

	@Test
	void analyzeReadsWordAndPdfDocuments(@TempDir Path dir) throws Exception {
		Plaggi app = start();
		String words = "alpha beta gamma delta epsilon zeta eta theta";
		Path doc = dir.resolve("w.doc");
		Files.copy(getClass().getResourceAsStream("/words.doc"), doc);
		File docx = dir.resolve("w.docx").toFile();
		try (XWPFDocument d = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
			d.createParagraph().createRun().setText(words);
			d.write(out);
		}
		File pdf = pdf(dir, "w.pdf", words, null);
		File txt = write(dir, "w.txt", words + " iota kappa");
		choose(app, "Open files ...", doc.toFile(), docx, pdf, txt);
		// Only the first path is checked, as a sign that the listing has begun.
		waitFor(() -> text(app).startsWith(doc.toString()));
		SwingUtilities.invokeAndWait(() -> button(app, "Analyze files").doClick());
		// The doc, docx and pdf files hold the same eight words, giving 1.00, and the text file
		// adds two more, giving 8 of 10, or 0.80. Ties keep the order in which the files were
		// chosen.
		assertEquals("Index: 1.00 for: w.doc  VS.  w.docx\n" + "Index: 1.00 for: w.doc  VS.  w.pdf\n"
				+ "Index: 1.00 for: w.docx  VS.  w.pdf\n" + "Index: 0.80 for: w.doc  VS.  w.txt\n"
				+ "Index: 0.80 for: w.docx  VS.  w.txt\n" + "Index: 0.80 for: w.pdf  VS.  w.txt\n",
				results(app, 6));
	}

	@Test
	void filesThatCannotBeAnalyzedAreListedInTheInformationDialog(@TempDir Path dir) throws Exception {
		Plaggi app = start();
		File a = write(dir, "a.txt", "one two three four five six");
		File b = write(dir, "b.txt", "one two three four five six seven");
		// This file has only five distinct words, while each file that is compared here has six or
		// more.
		File few = write(dir, "few.txt", "one two two three four five five");
		File locked = pdf(dir, "locked.pdf", "one two three four five six", ""); // opens without a password
		File hidden = write(dir, ".hidden.txt", "one two three four five six");
		choose(app, "Open files ...", a, few, b, locked, hidden);
		waitFor(() -> text(app).startsWith(a.toString()));
		SwingUtilities.invokeAndWait(() -> button(app, "Analyze files").doClick());
		InfoFrame info = waitFor(() -> showing(InfoFrame.class));
		// The failed files are listed in the order they were chosen, each on its own line after a
		// space.
		assertEquals(
				"\n The following files could not be analyzed:\n\n " + few + "\n " + locked + "\n " + hidden + "\n",
				all(info, JTextArea.class).get(0).getText());
		// Only the pair that remains is scored: 6 shared words out of 7 gives 0.857…, shown as
		// 0.86.
		assertEquals("Index: 0.86 for: a.txt  VS.  b.txt\n", text(app));
		SwingUtilities.invokeAndWait(() -> button(info, "OK").doClick());
		waitFor(() -> !info.isShowing());
	}

	@Test
	void stopEndsTheAnalysisAndClearsTheOutput(@TempDir Path dir) throws Exception {
		Plaggi app = start();
		JProgressBar bar = all(app, JProgressBar.class).get(0);
		File[] files = new File[12];
		for (int i = 0; i < files.length; i++) {
			StringBuilder words = new StringBuilder();
			for (int w = 0; w < 3000; w++) {
				// Adding 100·i to the word number makes neighbouring files share most of their
				// 3000 words, so the analysis runs long enough to be stopped.
				words.append("word").append(w + 100 * i).append(' ');
			}
			files[i] = write(dir, i + ".txt", words.toString());
		}
		choose(app, "Open files ...", files);
		waitFor(() -> text(app).startsWith(files[0].toString()));
		SwingUtilities.invokeAndWait(() -> button(app, "Analyze files").doClick());
		// The maximum is set to the file count minus one, 11, once the analysis has started.
		waitFor(() -> bar.getMaximum() == files.length - 1); // the analysis runs
		SwingUtilities.invokeAndWait(() -> button(app, "Analyze files").doClick()); // and no second one
		// The second click must not start another thread, so exactly one analysis thread is found.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(PlaggiTest::analyzes).count());
		SwingUtilities.invokeAndWait(() -> button(app, "Stop analysis").doClick());
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(PlaggiTest::analyzes));
		// An empty string and zero are neither null nor false, so waitFor here only reads each
		// value once on the event dispatch thread.
		assertEquals("", waitFor(() -> text(app)));
		assertEquals(0, waitFor(() -> bar.getValue()));

		// Analyze then waits for a new choice of files.
		SwingUtilities.invokeAndWait(() -> button(app, "Analyze files").doClick());
		Thread.sleep(300);
		// Without a new choice of files, clicking again leaves the text empty and the maximum at
		// 10.
		assertEquals(10, waitFor(() -> bar.getMaximum()));
		assertEquals("", waitFor(() -> text(app)));
	}

	@Test
	void aFolderThatIsGoneGivesError102(@TempDir Path dir) throws Exception {
		Plaggi app = start();
		// The chosen folder does not exist, which must raise the error dialog.
		choose(app, "Open top-level folder ...", dir.resolve("gone").toFile());
		JOptionPane error = waitFor(() -> showing(JOptionPane.class));
		assertEquals("Error 102: no access to file system", error.getMessage());
	}

	// Helpers: start the program as its main does, find components, answer the chooser, wait.

	static Plaggi start() throws Exception {
		Plaggi.main(new String[0]);
		return waitFor(() -> showing(Plaggi.class));
	}

	/**
	 * Walks the component tree depth first and collects every component of the type, nested ones
	 * included.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	static JButton button(Container c, String text) {
		// get throws when no button has the text, which fails the test.
		return all(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	static String text(Plaggi app) {
		return all(app, JTextArea.class).get(0).getText();
	}

	static File write(Path dir, String name, String content) throws Exception {
		return Files.writeString(dir.resolve(name), content).toFile();
	}

	/** A one-page PDF with the text, encrypted when a user password is given. */
	static File pdf(Path dir, String name, String text, String password) throws Exception {
		File f = dir.resolve(name).toFile();
		try (PDDocument d = new PDDocument()) {
			PDPage page = new PDPage();
			d.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(d, page)) {
				content.beginText();
				content.setFont(PDType1Font.HELVETICA, 12);
				content.newLineAtOffset(50, 700);
				content.showText(text);
				content.endText();
			}
			if (password != null) {
				// An empty user password still encrypts the file, but it opens without asking for
				// a password.
				d.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
			}
			d.save(f);
		}
		return f;
	}

	/** The text area once the analysis has listed the given number of pairs. */
	static String results(Plaggi app, int pairs) throws Exception {
		// Gives null until the text starts with a result line and has exactly the given number of
		// lines, so waitFor keeps polling.
		return waitFor(() -> text(app).startsWith("Index") && text(app).split("\n").length == pairs ? text(app)
				: null);
	}

	/** Whether the thread runs an analysis of Plaggi's. */
	static boolean analyzes(Thread t) {
		// An analysis thread is any thread other than the event dispatch thread with a frame from
		// a nested or anonymous class of Plaggi.
		return !t.getName().startsWith("AWT-EventQueue")
				&& Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().startsWith("Plaggi$"));
	}

	/** Clicks the button, which opens a modal chooser, and approves the files in it. */
	static JFileChooser choose(Plaggi app, String buttonText, File... files) throws Exception {
		// invokeLater is used because the click opens a modal chooser and only returns once that
		// chooser closes; invokeAndWait would block this thread before the chooser could be
		// answered.
		SwingUtilities.invokeLater(() -> button(app, buttonText).doClick());
		JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
		SwingUtilities.invokeAndWait(() -> {
			// The folder chooser takes one selection, so only the first file is used there.
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			} else {
				chooser.setSelectedFile(files[0]);
			}
			chooser.approveSelection();
		});
		return chooser;
	}

	/** A showing window of the type, or the first component of the type in a showing window. */
	static <T extends Component> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && type.isInstance(w)) {
				return type.cast(w);
			}
			// For a JOptionPane or JFileChooser this finds the pane inside the showing dialog.
			if (w.isShowing() && !all(w, type).isEmpty()) {
				return all(w, type).get(0);
			}
		}
		return null;
	}

	/** Probes on the event dispatch thread until the probe gives neither null nor false. */
	static <T> T waitFor(Supplier<T> probe) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The list carries the probe's result out of the lambda that runs on the event dispatch
		// thread.
		List<T> box = new ArrayList<>();
		while (System.currentTimeMillis() < end) {
			box.clear();
			SwingUtilities.invokeAndWait(() -> box.add(probe.get()));
			// A true Boolean or any other non-null value ends the wait and is returned.
			if (box.get(0) != null && !Boolean.FALSE.equals(box.get(0))) {
				return box.get(0);
			}
			Thread.sleep(50);
		}
		// fail throws, and its generic return type only lets the method compile.
		return fail("timed out waiting");
	}
}
