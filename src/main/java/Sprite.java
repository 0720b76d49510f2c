/*
 * Movable, animated sprite with a rectangular hit box, clamped velocity and one image per facing.
 * loadIntoCache loads shared image data once into a static cache keyed by name. readProperties
 * then reads a name and copies that entry's images and geometry through loadFromCache, so the
 * cache must be filled first. Each update advances the animation, position and age, while draw
 * picks the facing from velocity and draws the current frame of a vertical frame strip through a
 * one-frame window. Enemy extends readProperties and update.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    /**
     * Image indices for two-image sprites. The four-image set below reuses 0 to 3 because it
     * indexes a different images array. For vertical two-image sprites, index 0 is up and 1 is
     * down.
     */
    public static byte DIR_LEFT_2;
    public static byte DIR_RIGHT_2;
    public static byte DIR_UP;
    public static byte DIR_LEFT;
    public static byte DIR_DOWN;
    public static byte DIR_RIGHT;
    /**
     * draw uses this as the image index whenever it is 0 or more; at -1 velocity chooses the
     * facing.
     */
    private int forcedFrame;
    public int posX;
    public int posY;
    public int frameWidth;
    public int frameHeight;
    /**
     * Hit extents measured outward from posX and posY, used by collidesWith and by Enemy to place
     * bullets.
     */
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;
    /**
     * Offset from the image's top-left corner to posX and posY for unmirrored facings; mirrored
     * facings count it from the far edge (see draw).
     */
    public int anchorX;
    public int anchorY;
    public int velocityX;
    public int velocityY;
    public int maxSpeedX;
    public int maxSpeedY;
    public int maxAge;
    public int age;
    public boolean visible;
    public boolean vertical;
    public Object owner;
    private int currentDir;
    /**
     * Number of facing images (1, 2 or 4), read by readImages. It also selects the facing logic in
     * draw and in the isMoving checks.
     */
    private int directionMode;
    private short startX;
    private short startY;
    public int loopCount;
    /**
     * Bit 1 rewinds to the first frame when the animation ends, and bit 2 hides the sprite.
     */
    public byte animFlags;
    private int frames;
    private int frameIndex;
    private int loopIndex;
    private boolean animating;
    public int points;
    private Image[] images;
    /**
     * Parallel vectors: the name at an index pairs with the template sprite at the same index.
     */
    private static Vector cacheNames;
    private static Vector cacheSprites;
    
    public Sprite() {
        this.forcedFrame = -1;
        this.maxSpeedX = 2;
        this.maxSpeedY = 2;
        this.maxAge = -1;
        this.age = 0;
        this.loopCount = 1;
        this.frames = 1;
        this.points = 100;
    }
    
    /**
     * Copies geometry, motion and animation settings and shares the images array with os. Start
     * coordinates, forcedFrame, owner and age keep their defaults.
     */
    public Sprite(final Sprite os) {
        this.forcedFrame = -1;
        this.maxSpeedX = 2;
        this.maxSpeedY = 2;
        this.maxAge = -1;
        this.age = 0;
        this.loopCount = 1;
        this.frames = 1;
        this.points = 100;
        this.posX = os.posX;
        this.posY = os.posY;
        this.velocityX = os.velocityX;
        this.velocityY = os.velocityY;
        this.maxSpeedX = os.maxSpeedX;
        this.maxSpeedY = os.maxSpeedY;
        this.frameWidth = os.frameWidth;
        this.frameHeight = os.frameHeight;
        this.frames = os.frames;
        this.images = os.images;
        this.hitLeft = os.hitLeft;
        this.hitTop = os.hitTop;
        this.hitRight = os.hitRight;
        this.hitBottom = os.hitBottom;
        this.anchorX = os.anchorX;
        this.anchorY = os.anchorY;
        this.points = os.points;
        this.vertical = os.vertical;
        this.visible = os.visible;
        this.directionMode = os.directionMode;
        this.maxAge = os.maxAge;
        this.loopCount = os.loopCount;
        this.animFlags = os.animFlags;
    }
    
    public void readProperties(final DataInputStream dis) throws IOException {
        this.loadFromCache(dis.readUTF());
        short size;
        // Same tagged format as Enemy's block; tags 6 and 7 and any unknown tag read no value.
        // points is stored as the byte times 100.
        for (size = dis.readShort(); --size >= 0; ) {
            switch (dis.readByte()) {
                case 0: {
                    this.maxAge = dis.readShort();
                    break;
                }
                case 1: {
                    this.startX = dis.readShort();
                    break;
                }
                case 2: {
                    this.startY = dis.readShort();
                    break;
                }
                case 3: {
                    this.maxSpeedX = dis.readByte();
                    break;
                }
                case 4: {
                    this.maxSpeedY = dis.readByte();
                    break;
                }
                case 5: {
                    this.setVisible(dis.readBoolean());
                    break;
                }
                case 8: {
                    this.points = dis.readByte() * 100;
                    break;
                }
            }
        }
    }
    
    public void readImages(final DataInputStream dis) throws IOException {
        this.frames = dis.readShort();
        this.directionMode = dis.readByte();
        // Only two-image sprites carry the vertical flag; other sprites keep their previous value.
        if (this.directionMode == 2) {
            this.vertical = dis.readBoolean();
        }
        this.hitLeft = dis.readByte();
        this.hitTop = dis.readByte();
        this.hitRight = dis.readByte();
        this.hitBottom = dis.readByte();
        this.anchorX = dis.readByte();
        this.anchorY = dis.readByte();
        // One image per facing, each preceded by its byte length and decoded with the platform's
        // Image.createImage.
        this.images = new Image[this.directionMode];
        for (int i = 0; i < this.images.length; ++i) {
            final byte[] data = new byte[dis.readShort()];
            dis.readFully(data);
            this.images[i] = Image.createImage(data, 0, data.length);
        }
        this.frameWidth = this.images[0].getWidth();
        // Frames are stacked vertically, so a 64-pixel-tall strip with 4 frames gives a
        // frameHeight of 16.
        this.frameHeight = this.images[0].getHeight() / this.frames;
    }
    
    public boolean collidesWith(final Sprite other) {
        // Inclusive overlap of the two hit boxes, so touching edges count as a hit. Example: posX
        // 10 with hitRight 4 reaches 14, and a sprite at 20 with hitLeft 6 starts at 14, so the
        // two overlap on x.
        return (this.posX + this.hitRight >= other.posX - other.hitLeft && this.posX - this.hitLeft <= other.posX + other.hitRight && this.posY + this.hitBottom >= other.posY - other.hitTop && this.posY - this.hitTop <= other.posY + other.hitBottom);
    }
    
    public void draw(final Graphics g, final int mapX, final int mapY) {
        if (this.forcedFrame >= 0) {
            this.currentDir = this.forcedFrame;
        }
        else if (this.directionMode == 2) {
            // When velocity on the relevant axis is zero, the previous facing is kept.
            if (this.vertical) {
                if (this.velocityY != 0) {
                    if (this.velocityY >= 0) {
                        this.currentDir = Sprite.DIR_RIGHT_2;
                    }
                    else {
                        this.currentDir = Sprite.DIR_LEFT_2;
                    }
                }
            }
            else if (this.velocityX != 0) {
                if (this.velocityX >= 0) {
                    this.currentDir = Sprite.DIR_RIGHT_2;
                }
                else {
                    this.currentDir = Sprite.DIR_LEFT_2;
                }
            }
        }
        else if (this.directionMode == 4) {
            // Vertical motion wins ties, so a velocity of (2, -2) faces up.
            if (Math.abs(this.velocityY) >= Math.abs(this.velocityX)) {
                if (this.velocityY != 0) {
                    if (this.velocityY >= 0) {
                        this.currentDir = Sprite.DIR_DOWN;
                    }
                    else {
                        this.currentDir = Sprite.DIR_UP;
                    }
                }
            }
            else if (this.velocityX != 0) {
                if (this.velocityX >= 0) {
                    this.currentDir = Sprite.DIR_RIGHT;
                }
                else {
                    this.currentDir = Sprite.DIR_LEFT;
                }
            }
        }
        int dx = mapX + this.posX;
        int dy = mapY + this.posY;
        if (this.directionMode == 1) {
            dx -= this.anchorX;
            dy -= this.anchorY;
        }
        else if (this.directionMode == 2) {
            if (this.currentDir == Sprite.DIR_LEFT_2) {
                dx -= this.anchorX;
                dy -= this.anchorY;
            }
            else {
                // A mirrored image is anchored from the far edge along its axis, so the anchor
                // stays on the same point of the sprite.
                dx -= this.vertical ? this.anchorX : this.frameWidth - this.anchorX;
                dy -= this.vertical ? this.frameHeight - this.anchorY : this.anchorY;
            }
        }
        else if (this.directionMode == 4) {
            if (this.currentDir == Sprite.DIR_LEFT) {
                dx -= this.anchorX;
                dy -= this.anchorY;
            }
            else if (this.currentDir == Sprite.DIR_RIGHT) {
                dx -= this.frameWidth - this.anchorX;
                dy -= this.anchorY;
            }
            else if (this.currentDir == Sprite.DIR_UP) {
                dx -= this.anchorX;
                dy -= this.anchorY;
            }
            else if (this.currentDir == Sprite.DIR_DOWN) {
                dx -= this.anchorX;
                dy -= this.frameHeight - this.anchorY;
            }
        }
        // Drawing is limited to one frame, cut at 0 and at the current clip's width and height, so
        // only the current frame of the strip shows. The previous clip is restored afterward.
        final int pcx = g.getClipX();
        final int pcy = g.getClipY();
        final int pcw = g.getClipWidth();
        final int pch = g.getClipHeight();
        final int x1 = Math.max(dx, 0);
        final int x2 = Math.min(dx + this.frameWidth, pcw);
        final int y1 = Math.max(dy, 0);
        final int y2 = Math.min(dy + this.frameHeight, pch);
        if (x2 > x1 && y2 > y1) {
            g.setClip(x1, y1, x2 - x1, y2 - y1);
            // For frame k the strip is drawn k frame heights higher so that frame k falls inside
            // the window; frameIndex 2 with height 16 shifts it up 32.
            if (this.frames == 1) {
                // dx and dy give the top-left corner.
                g.drawImage(this.images[this.currentDir], dx, dy, Graphics.TOP | Graphics.LEFT);
            }
            else {
                // Animation frames are stacked vertically in one image.
                g.drawImage(this.images[this.currentDir], dx, dy - this.frameHeight * this.frameIndex, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(pcx, pcy, pcw, pch);
        }
    }
    
    public void update() {
        // frameIndex advances once per update, and passing the last frame ends a loop. A loopCount
        // of 0 or less restarts forever; otherwise the animation stops after loopCount loops.
        if (this.animating && ++this.frameIndex >= this.frames) {
            if (++this.loopIndex >= this.loopCount && this.loopCount > 0) {
                this.animating = false;
                if ((this.animFlags & 0x1) > 0) {
                    this.frameIndex = 0;
                }
                if ((this.animFlags & 0x2) > 0) {
                    // Flag bit 2 calls setVisible(false) when the animation ends.
                    this.setVisible(false);
                }
            }
            else {
                this.frameIndex = 0;
            }
        }
        // Moves by the full velocity on each update; velocity stays within the maximum speeds only
        // when it is set through the setters.
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        // Age counts only when maxAge is positive. The check comes before the increment, so
        // setVisible(false) is first called after maxAge+2 updates.
        if (this.maxAge > 0 && this.age++ > this.maxAge) {
            this.setVisible(false);
        }
    }
    
    public void startAnimation() {
        // Single-frame sprites never animate.
        if (this.frames > 1) {
            this.animating = true;
            this.loopIndex = 0;
            this.frameIndex = 0;
        }
    }
    
    public void stopAnimation() {
        this.animating = false;
        this.frameIndex = 0;
    }
    
    public boolean isAnimating() {
        return this.animating;
    }
    
    public void addVelocityX(final int value) {
        this.setVelocityX(this.velocityX + value);
    }
    
    public void addVelocityY(final int value) {
        this.setVelocityY(this.velocityY + value);
    }
    
    public void setVelocityX(final int value) {
        this.velocityX = value;
        // Clamps to plus or minus maxSpeedX: with maxSpeedX 2, 5 becomes 2 and -5 becomes -2.
        if (this.velocityX > this.maxSpeedX) {
            this.velocityX = this.maxSpeedX;
        }
        else if (this.velocityX < -this.maxSpeedX) {
            this.velocityX = -this.maxSpeedX;
        }
    }
    
    public void setVelocityY(final int value) {
        this.velocityY = value;
        if (this.velocityY > this.maxSpeedY) {
            this.velocityY = this.maxSpeedY;
        }
        else if (this.velocityY < -this.maxSpeedY) {
            this.velocityY = -this.maxSpeedY;
        }
    }
    
    /**
     * Sprites with facing images report their displayed facing, which persists while they stand
     * still. Others use the velocity sign, where zero counts as right or down.
     */
    public boolean isMovingLeft() {
        if (this.directionMode == 2 && !this.vertical) {
            return this.currentDir == Sprite.DIR_LEFT_2;
        }
        if (this.directionMode == 4) {
            return this.currentDir == Sprite.DIR_LEFT;
        }
        return this.velocityX < 0;
    }
    
    public boolean isMovingRight() {
        if (this.directionMode == 2 && !this.vertical) {
            return this.currentDir == Sprite.DIR_RIGHT_2;
        }
        if (this.directionMode == 4) {
            return this.currentDir == Sprite.DIR_RIGHT;
        }
        return this.velocityX >= 0;
    }
    
    public boolean isMovingUp() {
        if (this.directionMode == 2 && this.vertical) {
            return this.currentDir == Sprite.DIR_LEFT_2;
        }
        if (this.directionMode == 4) {
            return this.currentDir == Sprite.DIR_UP;
        }
        return this.velocityY < 0;
    }
    
    public boolean isMovingDown() {
        if (this.directionMode == 2 && this.vertical) {
            return this.currentDir == Sprite.DIR_RIGHT_2;
        }
        if (this.directionMode == 4) {
            return this.currentDir == Sprite.DIR_DOWN;
        }
        return this.velocityY >= 0;
    }
    
    /**
     * Returns to the start coordinates read from tags 1 and 2 of the property block.
     */
    public void resetPosition() {
        this.posX = this.startX;
        this.posY = this.startY;
    }
    
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    /**
     * Replaces both vectors, dropping any cached entries.
     */
    public static void initCache(final int cacheSize) {
        Sprite.cacheNames = new Vector(cacheSize);
        Sprite.cacheSprites = new Vector(cacheSize);
    }
    
    /**
     * Reads a name and one sprite's images. The template stays in the cache and shares its images
     * with every sprite loaded from it.
     */
    public static void loadIntoCache(final DataInputStream dis) throws IOException {
        final String name = dis.readUTF();
        final Sprite s = new Sprite();
        s.readImages(dis);
        Sprite.cacheSprites.addElement(s);
        Sprite.cacheNames.addElement(name);
    }
    
    public void loadFromCache(final String spriteName) {
        // A name not in the cache gives index -1, and elementAt then throws
        // ArrayIndexOutOfBoundsException.
        final int nameIndex = Sprite.cacheNames.indexOf(spriteName);
        final Sprite s = (Sprite) Sprite.cacheSprites.elementAt(nameIndex);
        this.frames = s.frames;
        this.directionMode = s.directionMode;
        this.vertical = s.vertical;
        this.frameWidth = s.frameWidth;
        this.frameHeight = s.frameHeight;
        this.hitLeft = s.hitLeft;
        this.hitTop = s.hitTop;
        this.hitRight = s.hitRight;
        this.hitBottom = s.hitBottom;
        this.anchorX = s.anchorX;
        this.anchorY = s.anchorY;
        this.images = s.images;
    }
    
    static {
        Sprite.DIR_LEFT_2 = 0;
        Sprite.DIR_RIGHT_2 = 1;
        Sprite.DIR_UP = 0;
        Sprite.DIR_LEFT = 1;
        Sprite.DIR_DOWN = 2;
        Sprite.DIR_RIGHT = 3;
        // Default cache, so loadIntoCache works before any initCache call.
        Sprite.cacheNames = new Vector(10);
        Sprite.cacheSprites = new Vector(10);
    }
}
