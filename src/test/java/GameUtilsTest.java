/*
 * Checks two GameUtils helpers on fixed inputs, without the emulator: splitString, which cuts
 * story text into pieces of a set width, and isPointInRect, which decides hits and counts both the
 * far and the near edges as inside.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The text and hit rules that the story and the rounds rest on. */
public class GameUtilsTest {

    @Test
    public void splitStringKeepsTheRemainderAndAddsNoEmptyPiece() {
        // Seven characters at width 3 give pieces of 3, 3 and 1, so the short tail becomes its own
        // piece.
        assertArrayEquals(new String[] {"abc", "def", "g"}, GameUtils.splitString("abcdefg", 3));
        // When the length divides evenly, no empty piece follows the last full one.
        assertArrayEquals(new String[] {"abc", "def"}, GameUtils.splitString("abcdef", 3));
        assertArrayEquals(new String[] {"ab"}, GameUtils.splitString("ab", 3));
    }

    @Test
    public void isPointInRectCountsBothEdgesAsInside() {
        assertTrue(GameUtils.isPointInRect(10, 20, 5, 4, 10, 20));
        // The box spans x 10 to 15 and y 20 to 24, so x plus width and y plus height still count
        // as inside.
        assertTrue(GameUtils.isPointInRect(10, 20, 5, 4, 15, 24));
        // Each of these four points lies one pixel past a single edge, with its other coordinate
        // inside.
        assertFalse(GameUtils.isPointInRect(10, 20, 5, 4, 9, 22));
        assertFalse(GameUtils.isPointInRect(10, 20, 5, 4, 16, 22));
        assertFalse(GameUtils.isPointInRect(10, 20, 5, 4, 12, 19));
        assertFalse(GameUtils.isPointInRect(10, 20, 5, 4, 12, 25));
    }
}
