import javax.microedition.lcdui.Canvas;

/**
 * The game's own canvas over Canvas. The screens use only Canvas members on it.
 */
public abstract class BaseCanvas extends Canvas {
}
