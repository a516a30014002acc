/*
 * Holds one file's absolute path, a base directory and the distinct words of its text.
 * setzeWortMenge must run before gibWortMenge or gibAnzahlWoerter, so the count is of distinct
 * words, not of all tokens. gibRelativerPfad needs both paths set and gives the file's path
 * relative to the base.
 */
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class contains information about a text based file.
 */
public class Datei {
	private Path absoluterPfad = null;
	private Path workingDir = null;
	private int anzahlWoerter = 0;
	private ArrayList<String> wortMenge = null;

	public Path gibAbsoluterPfad() {
		return absoluterPfad;
	}

	public void setzeAbsoluterPfad(Path pAbsoluterPfad) {
		this.absoluterPfad = pAbsoluterPfad;
	}

	public Path gibRelativerPfad() {
		return this.workingDir.relativize(this.absoluterPfad);
	}

	public void setzeWorkingDir(Path pWorkingDir) {
		this.workingDir = pWorkingDir;
	}

	public int gibAnzahlWoerter() {
		return wortMenge.size();
	}

	public ArrayList<String> gibWortMenge() {
		return wortMenge;
	}

	/**
	 * Splits only on whitespace, so punctuation stays on words: "a b, a" gives tokens a, "b," and
	 * a, stored as [a, "b,"].
	 */
	public void setzeWortMenge(String pText) {
		wortMenge = new ArrayList<String>();
		StringTokenizer sta = new StringTokenizer(pText);
		while (sta.hasMoreTokens()) {
			wortMenge.add(sta.nextToken());
		}
		wortMenge = removeDuplicates(wortMenge);
	}

	/**
	 * Keeps first occurrences in order; each contains call scans the new list, so the cost is
	 * quadratic.
	 */
	private ArrayList<String> removeDuplicates(ArrayList<String> list) {
		// Store unique items in result.
		ArrayList<String> newList = new ArrayList<String>();
		for (String element : list) {
			// If the new list does not contain the element, add it.
			if (!newList.contains(element)) {
				newList.add(element);
			}
		}
		return newList;
	}
}
