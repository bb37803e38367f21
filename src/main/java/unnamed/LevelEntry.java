/*
 * Pairs a text label with an integer score.
 */
package unnamed;

public class LevelEntry {
	public String label;
	public int score;
}
