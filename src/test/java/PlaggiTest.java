import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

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
		});
	}

	@Test
	void startOpensTheScreenSizedWindowWithItsButtons() throws Exception {
		Plaggi app = start();
		assertEquals("Plaggi for Texts", app.getTitle());
		assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize(),
				app.getSize());
		for (String text : new String[] { "Open files ...", "Open top-level folder ...", "Analyze files",
				"Stop analysis", "Exit" }) {
			assertNotNull(button(app, text).getIcon(), text);
		}
		assertEquals(1, all(app, JTextArea.class).size());
		assertEquals(1, all(app, JProgressBar.class).size());
	}

	// Helpers: start the program as its main does, find components, answer the chooser, wait.

	static Plaggi start() throws Exception {
		Plaggi.main(new String[0]);
		return waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof Plaggi && f.isShowing()) {
					return (Plaggi) f;
				}
			}
			return null;
		});
	}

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
		return all(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	static String text(Plaggi app) {
		return all(app, JTextArea.class).get(0).getText();
	}

	/** Clicks the button, which opens a modal chooser, and approves the files in it. */
	static JFileChooser choose(Plaggi app, String buttonText, File... files) throws Exception {
		SwingUtilities.invokeLater(() -> button(app, buttonText).doClick());
		JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
		SwingUtilities.invokeAndWait(() -> {
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			} else {
				chooser.setSelectedFile(files[0]);
			}
			chooser.approveSelection();
		});
		return chooser;
	}

	/** The first component of the type in a showing window. */
	static <T extends Component> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && !all(w, type).isEmpty()) {
				return all(w, type).get(0);
			}
		}
		return null;
	}

	/** Probes on the event dispatch thread until the probe gives neither null nor false. */
	static <T> T waitFor(Supplier<T> probe) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		List<T> box = new ArrayList<>();
		while (System.currentTimeMillis() < end) {
			box.clear();
			SwingUtilities.invokeAndWait(() -> box.add(probe.get()));
			if (box.get(0) != null && !Boolean.FALSE.equals(box.get(0))) {
				return box.get(0);
			}
			Thread.sleep(50);
		}
		return fail("timed out waiting");
	}
}
