/*
 * Checks that Vergleich scores the Jaccard index over distinct words. {a, b, c} and {b, c, d}
 * share two of four words, which gives 0.5, and case and punctuation keep words apart.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

public class VergleichTest {

	@Test
	void jaccardIndexOverDistinctWordsWithCaseAndPunctuation() {
		Datei a = datei("a b c a a\nc"), b = datei("b\tc d d");
		assertEquals(List.of("a", "b", "c"), a.gibWortMenge());
		Vergleich v = new Vergleich(a, b);
		v.berechne();
		assertEquals(0.5, v.getW());
		assertEquals(List.of("Word,", "word", "WORD"), datei("Word, word WORD word").gibWortMenge());
	}

	static Datei datei(String text) {
		Datei d = new Datei();
		d.setzeWortMenge(text);
		return d;
	}
}
