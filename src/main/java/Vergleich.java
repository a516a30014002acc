import java.util.ArrayList;

/**
 * This class contains the comparison between two files with respect to
 * similarity. The formula used for comparison is
 * W=size(intersection(wordsA, wordsB))/size(union(wordsA, wordsB)).
 */
public class Vergleich {

	private double w; // Similarity index in the range [0, 1] with 1 being totally
						// similar

	private Datei a;
	private Datei b;

	private String ergebnisText; // Results

	public Vergleich(Datei a, Datei b) {
		this.a = a;
		this.b = b;
		this.w = 0;
		this.ergebnisText = "";
	}

	public double getW() {
		return w;
	}

	public void berechne() {
		double num_Inter = numIntersectionElements(a.gibWortMenge(), b.gibWortMenge());
		double num_Union = numUnionElements(a.gibWortMenge(), b.gibWortMenge());
		// Files kept for comparison have more than five words, so the union is positive. Example:
		// {a,b,c} vs {b,c,d} gives 2/4 = 0.5.
		this.w = num_Inter / num_Union;
	}

	public String getErgebnisText() {
		// Rounds to two decimals with locale grouping, e.g. 0.5 prints as "0.50"; the decimal
		// separator depends on the locale.
		return "Index: " + String.format("%1$,.2f", this.w) + " for: " + this.a.gibRelativerPfad() + "  VS.  "
				+ this.b.gibRelativerPfad() + "\n";
	}

	/*
	 * Returns the number of elements of the intersection of two files.
	 */
	private double numIntersectionElements(ArrayList<String> a, ArrayList<String> b) {
		double num = 0;
		for (int i = 0; i < a.size(); i++) {
			// This equals the intersection size only because both lists hold no duplicates.
			if (b.contains(a.get(i)) == true) {
				num += 1.0;
			}
		}
		return num;
	}

	/*
	 * Returns the numbers of elements of the union of two files.
	 */
	private double numUnionElements(ArrayList<String> a, ArrayList<String> b) {
		ArrayList<String> tmp = new ArrayList<String>();
		for (int i = 0; i < a.size(); i++) {
			tmp.add(a.get(i));
		}
		for (int i = 0; i < b.size(); i++) {
			// Words of b already in a are skipped, so the size is |a| + |b not in a|.
			if (a.contains(b.get(i)) == false) {
				tmp.add(b.get(i));
			}
		}
		return tmp.size();
	}

}
