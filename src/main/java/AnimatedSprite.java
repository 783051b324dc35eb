/*
 * Draws one frame of a sprite sheet whose frames are stacked top to bottom, either as loaded or
 * mirrored, placed relative to an anchor point. The constructor loads the sheet and works out the
 * frame size from the frame count. Each draw method clips the graphics to one frame-sized
 * rectangle around the anchor, then shifts the whole sheet up so that only the wanted frame falls
 * inside the clip. The frame comes from the caller, from the shared tick GameUtils.frameCounter,
 * or from that tick slowed by a speed divisor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite
{
    private Image image = null;
    private Image flippedImage = null;
    /**
     * Number of frames stacked in the sheet; it must be at least 1, because the constructor
     * divides the sheet height by it.
     */
    public byte frameCount;
    /**
     * Distance from a frame's left edge to the anchor. All offsets are stored as bytes, so they
     * must fit in -128..127 or they wrap.
     */
    private byte offsetX;
    private byte offsetY;
    /**
     * Anchor distance in the mirrored sheet: mirroring moves a point offsetX from the left edge to
     * frameWidth - offsetX, so width 32 and offsetX 10 give 22.
     */
    private byte flipOffsetX;
    public short frameWidth;
    public short frameHeight;
    
    public AnimatedSprite(final String path, final int frameCount, final int offsetX, final int offsetY, final boolean flip) {
        this.loadImage(path, frameCount, offsetX, offsetY, flip);
        // loadImage has to run first, because it sets image and offsetX, which these three lines
        // read.
        this.frameWidth = (short)this.image.getWidth();
        // This is integer division: a 64-pixel-tall sheet with 4 frames gives frameHeight 16, and
        // rows left over by an uneven split are never shown.
        this.frameHeight = (short)(this.image.getHeight() / frameCount);
        this.flipOffsetX = (byte)(this.frameWidth - this.offsetX);
    }
    
    private void loadImage(final String resourceName, final int frameCount, final int offsetX, final int offsetY, final boolean flippable) {
        this.image = GameUtils.loadImage(resourceName);
        if (flippable) {
            // TRANS_MIRROR is a horizontal mirror. It keeps the frames in their rows; flippedImage
            // stays null unless flippable is true.
            this.flippedImage = Image.createImage(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR);
        }
        this.offsetX = (byte)offsetX;
        this.offsetY = (byte)offsetY;
        this.frameCount = (byte)frameCount; 
    }

    /**
     * frameIndex is not checked; an index outside 0..frameCount-1 moves the sheet past the clip
     * and no frame shows. flip true needs a sprite built with flip true. The clip set here stays
     * on graphics after return, so a caller that draws more afterwards must reset it.
     */
    public final void drawFrame(final int frameIndex, final Graphics graphics, final int x, final int y, final boolean flip) {
        if (flip) {
            graphics.setClip(x - this.flipOffsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
            // Shifting the sheet up by frameIndex * frameHeight lines that frame up with the clip,
            // so frame 2 of 16-pixel frames is drawn 32 pixels higher.
            graphics.drawImage(this.flippedImage, x - this.flipOffsetX, y - this.offsetY - frameIndex * this.frameHeight, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
            graphics.drawImage(this.image, x - this.offsetX, y - this.offsetY - frameIndex * this.frameHeight, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * The frame follows the 100 ms tick: with 4 frames it shows frame frameCounter % 4, one new
     * frame per tick.
     */
    public final void drawAnimated(final Graphics graphics, final int x, final int y, final boolean flip) {
        if (flip) {
            graphics.setClip(x - this.flipOffsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
            // A single frame needs no tick arithmetic, and the result matches the default branch,
            // since frameCounter % 1 is 0.
            switch (this.frameCount) {
                case 1:
                    graphics.drawImage(this.flippedImage, x - this.flipOffsetX, y - this.offsetY, Graphics.LEFT | Graphics.TOP);
                    return;
                default:
                    graphics.drawImage(this.flippedImage, x - this.flipOffsetX, y - this.offsetY - GameUtils.frameCounter % this.frameCount * this.frameHeight, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        } else {
            graphics.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
            switch (this.frameCount) {
                case 1:
                    graphics.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.LEFT | Graphics.TOP);
                    return;
                default:
                    graphics.drawImage(this.image, x - this.offsetX, y - this.offsetY - GameUtils.frameCounter % this.frameCount * this.frameHeight, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
    }
    
    /**
     * speed is how many ticks each frame stays on screen: with speed 3 and 4 frames, ticks 0-2
     * show frame 0, ticks 3-5 show frame 1, and so on. When frameCount is above 1, speed must not
     * be 0, or the integer division throws ArithmeticException.
     */
    public final void drawAnimatedWithSpeed(final Graphics graphics, final int x, final int y, final boolean flip, final int speed) {
        if (flip) {
            graphics.setClip(x - this.flipOffsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
            switch (this.frameCount) {
                case 1: {
                    graphics.drawImage(this.flippedImage, x - this.flipOffsetX, y - this.offsetY, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                default: {
                    graphics.drawImage(this.flippedImage, x - this.flipOffsetX, y - this.offsetY - GameUtils.frameCounter / speed % this.frameCount * this.frameHeight, Graphics.LEFT | Graphics.TOP);
                    break;
                }
            }
        } else {
            graphics.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
            switch (this.frameCount) {
                case 1: {
                    graphics.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                default: {
                    graphics.drawImage(this.image, x - this.offsetX, y - this.offsetY - GameUtils.frameCounter / speed % this.frameCount * this.frameHeight, Graphics.LEFT | Graphics.TOP);
                    break;
                }
            }
        }
    }
}
