import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class writes an interactive user interface and compares text based
 * files, as defined by the user, according to their similarity. The similarity
 * is calculated by the formula: W= intersection(wordsA, wordsB)/union(wordsA,
 * wordsB).
 * 
 * The formula goes back to Paul Jaccard (the Jaccard similarity coefficient).
 * This class uses the Open Source libraries Apache POI and PDFBox.
 */

public class Plaggi extends JFrame implements ActionListener {
	private JButton jbOpen, jbFolder, jbAnalyze, jbStop, jbExit;
	JProgressBar jprb;
	private JLabel error;
	private JTextArea jta;
	private ArrayList<Datei> dateiListe; // ArrayList of type Datei
	private ArrayList<String> fehlerDateiListe; // ArrayList with files that
												// could not be analyzed.
	private Path workingDir;
	private File[] allFiles;
	private ArrayList<Vergleich> pairList; // ArrayList of type Vergleich
	/**
	 * The size must match the twelve filters assigned below; index 0 becomes the default filter.
	 */
	private FileNameExtensionFilter[] fileFilters = new FileNameExtensionFilter[12];
	private Thread t; // used thread for analysis of files

	public Plaggi() {
		this.fileFilters[0] = new FileNameExtensionFilter("Text based files", "css", "csv", "htm", "html", "java", "js",
				"php", "tex", "txt");
		this.fileFilters[1] = new FileNameExtensionFilter("Document files (.doc .docx .pdf)", "doc", "docx", "pdf");
		this.fileFilters[2] = new FileNameExtensionFilter("CSS Files (.css)", "css");
		this.fileFilters[3] = new FileNameExtensionFilter("CSV Files (.csv)", "csv");
		this.fileFilters[4] = new FileNameExtensionFilter("HTML Files (.htm .html)", "htm", "html");
		this.fileFilters[5] = new FileNameExtensionFilter("Java Files (.java)", "java");
		this.fileFilters[6] = new FileNameExtensionFilter("JavaScript Files (.js)", "js");
		this.fileFilters[7] = new FileNameExtensionFilter("PDF Files (.pdf)", "pdf");
		this.fileFilters[8] = new FileNameExtensionFilter("PHP Files (.php)", "php");
		this.fileFilters[9] = new FileNameExtensionFilter("TeX Files (.tex)", "tex");
		this.fileFilters[10] = new FileNameExtensionFilter("TXT Files (.txt)", "txt");
		this.fileFilters[11] = new FileNameExtensionFilter("Word Files (.doc .docx)", "doc", "docx");

		initData();

		setTitle("Plaggi for Texts");
		// A window manager refuses to maximize a frame that is not resizable, so it gets the
		// screen's size first.
		setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		setLocationRelativeTo(null);
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel oben = new JPanel();
		this.jbOpen = new JButton("Open files ...");
		URL url = getClass().getResource("res/file.png");
		jbOpen.setIcon(new ImageIcon((new ImageIcon(url)).getImage()));
		jbOpen.setToolTipText("Open selected files");
		this.jbOpen.addActionListener(this);
		oben.add(this.jbOpen);
		this.jbFolder = new JButton("Open top-level folder ...");
		url = getClass().getResource("res/folder.png");
		jbFolder.setIcon(new ImageIcon((new ImageIcon(url)).getImage()));
		jbFolder.setToolTipText("Open all files in a folder including its subfolders");
		this.jbFolder.addActionListener(this);
		oben.add(this.jbFolder);
		this.jbAnalyze = new JButton("Analyze files");
		url = getClass().getResource("res/search.png");
		jbAnalyze.setIcon(new ImageIcon((new ImageIcon(url)).getImage()));
		this.jbAnalyze.addActionListener(this);
		oben.add(this.jbAnalyze);
		this.jbStop = new JButton("Stop analysis");
		url = getClass().getResource("res/stop.png");
		jbStop.setIcon(new ImageIcon((new ImageIcon(url)).getImage()));
		this.jbStop.addActionListener(this);
		oben.add(this.jbStop);
		this.jbExit = new JButton("Exit");
		url = getClass().getResource("res/close.png");
		jbExit.setIcon(new ImageIcon((new ImageIcon(url)).getImage()));
		this.jbExit.addActionListener(this);
		oben.add(this.jbExit);
		add(oben, BorderLayout.NORTH);

		this.jta = new JTextArea();
		jta.setEditable(false);
		add(new JScrollPane(jta), BorderLayout.CENTER);

		JPanel unten = new JPanel(new BorderLayout());
		this.error = new JLabel(" Plaggi - J. Doe (2021)   ");
		unten.add(this.error, BorderLayout.WEST);
		this.jprb = new JProgressBar();
		// This placeholder maximum is replaced by file count minus one during analysis.
		this.jprb.setMaximum(10);
		this.jprb.setValue(0);
		unten.add(this.jprb, BorderLayout.CENTER);
		add(unten, BorderLayout.SOUTH);
	}

	/**
	 * Initialization of class parameters.
	 */
	private void initData() {
		this.fehlerDateiListe = null;
		this.allFiles = null;
		this.pairList = null;
		this.workingDir = null;
	}

	private void showErrorDialog(String s) {
		JOptionPane.showMessageDialog(this, s, "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Exit button
		if (e.getSource().equals(this.jbExit) == true) {
			System.exit(0);
		}
		// Open button
		if (e.getSource().equals(this.jbOpen) == true) {
			try {
				// Each new selection clears earlier state, so files from different choices are not
				// mixed.
				initData();
				this.jta.setText("");
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("Select files ...");
				chooser.setDialogType(JFileChooser.OPEN_DIALOG);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setMultiSelectionEnabled(true);
				for (int i = 0; i < this.fileFilters.length; i++) {
					chooser.addChoosableFileFilter(fileFilters[i]);
				}
				chooser.setFileFilter(fileFilters[0]);
				chooser.setVisible(true);
				final int result = chooser.showOpenDialog(null);
				if (result == JFileChooser.APPROVE_OPTION) {
					this.allFiles = chooser.getSelectedFiles();
					// Set working directory
					if (this.allFiles.length > 0) {
						// The parent of the first selected file becomes the base for the relative
						// paths shown in results.
						this.workingDir = allFiles[0].toPath().getParent();
					}
					for (int i = 0; i < this.allFiles.length; i++) { // Show all selected files
						jta.append(this.allFiles[i].toPath() + "\n");
					}
				}
			} catch (Exception ex) {
				this.showErrorDialog("Error 101: no access to file system");
			}
		}
		// Open top-level folder button
		if (e.getSource().equals(this.jbFolder) == true) {
			try {
				initData();
				this.jta.setText("");
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("Select folder ...");
				chooser.setDialogType(JFileChooser.OPEN_DIALOG);
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setMultiSelectionEnabled(false);
				for (int i = 0; i < this.fileFilters.length; i++) {
					chooser.addChoosableFileFilter(fileFilters[i]);
				}
				chooser.setFileFilter(fileFilters[0]);
				chooser.setVisible(true);
				final int result = chooser.showOpenDialog(null);
				if (result == JFileChooser.APPROVE_OPTION) {
					Path path = Paths.get(chooser.getSelectedFile().getCanonicalPath());
					this.workingDir = path;
					// Get all files from working dir recursively
					List<Path> paths = listFiles(path, chooser.getFileFilter());
					// Transform from Path to File
					this.allFiles = new File[paths.size()];
					for (int i = 0; i < paths.size(); i++) {
						this.allFiles[i] = paths.get(i).toFile();
					}
					// Show in text area all files from working dir
					for (int i = 0; i < this.allFiles.length; i++) {
						jta.append(this.allFiles[i].toPath() + "\n");
					}
				}
			} catch (Exception ex) {
				this.showErrorDialog("Error 102: no access to file system");
			}
		}
		// Analyze button;
		// Using a thread for analysing files, one at a time
		if (e.getSource().equals(this.jbAnalyze) == true && this.allFiles != null && allFiles.length >= 2
				&& (this.t == null || !this.t.isAlive())) {
			try {
				t = new Thread(new Runnable() {
					public void run() {
						fehlerDateiListe = null;
						fillDateiList(allFiles, workingDir); // Fills ArrayList with Files from
																// working dir including its subfolder
						SwingUtilities.invokeLater(() -> jprb.setMaximum(dateiListe.size() - 1));
						updateProgressBar(0);
						pairList = new ArrayList<Vergleich>();
						for (int i = 0; i < dateiListe.size(); i++) { // Pairwise comparison
																		// of files
							for (int j = i; j < dateiListe.size(); j++) {
								if (i != j) {
									updateProgressBar(i);
									Vergleich v = new Vergleich(dateiListe.get(i), dateiListe.get(j));
									v.berechne();
									pairList.add(v);
								}
							}
						}
						// Sort pairwise data set descending with respect to similarity index
						// W in the range [0, 1] with 1 being totally similar
						Collections.sort(pairList, new Comparator<Vergleich>() {
							// Parameters are taken in swapped order (v2, v1) so the sort is
							// descending by W; Collections.sort is stable, so equal W keep their
							// comparison order.
							public int compare(Vergleich v2, Vergleich v1) {
								int vgl = 0;
								if (v1.getW() < v2.getW()) {
									vgl = -1;
								} else if (v1.getW() > v2.getW()) {
									vgl = 1;
								} else {
									vgl = 0;
								}
								return vgl;
							}
						});
						// Output results in textarea ordered by similarity index W, on the event
						// dispatch thread
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								jta.setText("");
								for (int i = 0; i < pairList.size(); i++) {
									jta.append(pairList.get(i).getErgebnisText());
								}
								// Moves the caret to the start, so the view scrolls to the top, where the
								// most similar pair is.
								jta.setCaretPosition(0);
								// Setting progress bar to initial value 0
								updateProgressBar(0);
								// Show files which could not be analyzed in a dialog
								if (fehlerDateiListe != null && !fehlerDateiListe.isEmpty()) {
									InfoFrame inf = new InfoFrame();
									String fehler = "\n The following files could not be analyzed:\n\n";
									for (int i = 0; i < fehlerDateiListe.size(); i++) {
										fehler += " " + fehlerDateiListe.get(i) + "\n";
									}
									inf.setText(fehler);
									inf.setVisible(true);
								}
							}
						});
					}
				});

				// Starting analysis thread
				t.start();

			} catch (Exception ex) {
				this.showErrorDialog("Error 108: Not possible to analyze files");
			}
		}
		// Stopping thread
		if (e.getSource().equals(this.jbStop) == true) {
			try {
				if (this.t != null) {
					this.t.stop();
				}
				// After a reset, Analyze does nothing until files are chosen again.
				initData(); // Initial state, for simplicity
				this.jta.setText(""); // Clear output
				this.jprb.setMaximum(10);
				this.jprb.setValue(0);
				SwingUtilities.invokeLater(new ProgressResetter(this)); // after updates already queued
			} catch (Exception ex) {
				this.showErrorDialog("Error 110: Not possible to stop analysis");
			}
		}
	}

	/**
	 * This method returns all files from working directory recursively.
	 * 
	 * @param path workingDir
	 * 
	 * @return all files
	 */
	private List<Path> listFiles(Path path, FileFilter ff) throws IOException {
		List<Path> result;
		try (Stream<Path> walk = Files.walk(path)) {
			// Only display files with allowed extensions
			result = walk.filter(f -> ff.accept(f.toFile())).filter(file -> Files.isRegularFile(file))
					.collect(Collectors.toList());
		}
		try {
			// Remove all hidden files
			ListIterator<Path> iter = result.listIterator();
			// An I/O error here stops the loop, and the list is returned only partly filtered.
			while (iter.hasNext()) {
				if (Files.isHidden(iter.next()) == true)
					iter.remove();
			}
		} catch (Exception e) {
			this.showErrorDialog("Error 106: File system may contain not readable files");
		}
		return result;
	}

	/*
	 * Syntactic sugar for visual feedback of the progress.
	 */
	private void updateProgressBar(int pValue) {
		// The bar is updated later on the event dispatch thread, not on the calling thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jprb.setValue(pValue);
				jprb.repaint();
			}
		});
	}

	/**
	 * This method fills an ArrayList of type Datei to analyze further.
	 * A file which could not be analyzed is written into fehlerDateiListe.
	 */
	private void fillDateiList(File[] pFiles, Path pWorkingDir) {
		// With fewer than two files, both lists are left unchanged.
		if (pFiles.length > 1) {
			this.dateiListe = new ArrayList<Datei>();
			this.fehlerDateiListe = new ArrayList<String>();
			SwingUtilities.invokeLater(() -> jprb.setMaximum(pFiles.length - 1));
			updateProgressBar(0);
			for (int i = 0; i < pFiles.length; i++) {
				updateProgressBar(i);
				Datei d = new Datei();
				// Unreadable, missing or hidden files go to the error list without being read.
				if (pFiles[i].canRead() == true && pFiles[i].exists() == true && pFiles[i].isHidden() == false) {
					try {
						d.setzeAbsoluterPfad(pFiles[i].toPath());
						d.setzeWorkingDir(pWorkingDir); // Need for displaying relative
														// paths
						if (d.gibAbsoluterPfad().toString().endsWith(".docx") == true) {
							d.setzeWortMenge(BinaryFileToText.docxToText(d.gibAbsoluterPfad().toString()));
						} else if (d.gibAbsoluterPfad().toString().endsWith(".doc") == true) {
							d.setzeWortMenge(BinaryFileToText.docToText(d.gibAbsoluterPfad().toString()));
						} else if (d.gibAbsoluterPfad().toString().endsWith(".pdf") == true) {
							d.setzeWortMenge(BinaryFileToText.pdfToText(d.gibAbsoluterPfad().toString()));
						} else {
							// Bytes are decoded with the platform default charset.
							d.setzeWortMenge(new String(Files.readAllBytes(d.gibAbsoluterPfad())));
						}
					} catch (Exception e) {
						// A one-word list fails the size check below, which then does not list this
						// path a second time.
						d.setzeWortMenge("0"); // workaround
						this.fehlerDateiListe.add(d.gibAbsoluterPfad().toString());
					}
					// Files with fewer than six distinct words are excluded from comparison.
					if (d.gibWortMenge().size() > 5) { // A text file should have
														// more than 5 words
						this.dateiListe.add(d);
					} else if (!this.fehlerDateiListe.contains(d.gibAbsoluterPfad().toString())) {
						this.fehlerDateiListe.add(d.gibAbsoluterPfad().toString());
					}
				} else {
					this.fehlerDateiListe.add(pFiles[i].toPath().toString());
				}
			}
			updateProgressBar(0);
		}
	}

	// Main method
	public static void main(String[] args) {
		// The window is built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Plaggi app = new Plaggi();
				app.setVisible(true);
			}
		});
	}
}
