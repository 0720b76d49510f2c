/*
 * Draws a wrapping tile map into an off-screen cache image and answers collision queries against
 * it, running small per-tile byte scripts on contact. Map data comes in through loadResource or
 * readMap, which fill the tile array, the frame table and the tile types. setViewport then derives
 * the tile bounds and cache window from the map size, so a map and the images from allocateImages
 * must exist first, and tileSheet must be set before construction. moveTo redraws only the rows or
 * columns a scroll uncovers, shifts the cache by swapping the two static buffers, or repaints the
 * window, and paint blits the cache. The collision methods set cellX and cellY, which tile scripts
 * read to edit the map, the counters and the doors.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map coordinates are in 8-pixel tiles, and any tile coordinate is folded into the map by
 * wrapIndex, so the map repeats across the range setViewport allows.
 */
public class Backdrop {

    private RaceGame owner;

    /**
     * Raised by script opcode 0 and cleared by resetState.
     */
    public int ammoCount;
    /**
     * Raised by script opcode 1 and cleared by resetState.
     */
    public int lifeCount;
    public int tick;

    /**
     * Written by script opcode 9; -1 after resetState.
     */
    public int pendingValue = -1;
    public boolean modified;
    public boolean finished;

    /**
     * Only sprites owned by this enemy run tile scripts from probeCollision.
     */
    public Enemy target;
    /**
     * Indexed by the 16-bit operand of script opcodes 5 and 6.
     */
    public Enemy[] doors;

    public int pixelWidth;
    public int pixelHeight;

    /**
     * One byte per cell, row-major, so cell (x, y) is at x + y * mapWidth; read as unsigned, 0
     * draws nothing, 1 and 2 are white and black fills, and 3 and up use tileFrames.
     */
    private byte[] tiles;
    private int mapWidth;
    private int mapHeight;

    private TileType[] tileTypes;

    /**
     * Wrapped cell of the latest collision query; TileType.execute writes opcodes 0 to 2 to this
     * cell.
     */
    private int cellX;
    private int cellY;
    private final int tileSize = 1;

    /**
     * Added to every x position in moveTo, paint and the collision methods.
     */
    public int offsetX;
    /**
     * Set true by probeCollision before a script runs and false by collectCollisions, so script
     * conditions tell the two callers apart.
     */
    private boolean changed;

    /**
     * Allowed range of the cache origin in tiles, set by setViewport; maxX and maxY are chosen so
     * the cache window ends at the far edge of the allowed span.
     */
    private int minX;
    private int maxY;
    private int minY;
    private int maxX;

    private int viewWidthTiles;
    private int viewHeightTiles;

    private static int cacheMarginX = 10;
    private static int cacheMarginY = 5;
    /**
     * Maps tile index minus 3 to a cell number in tileSheet, counted row by row.
     */
    private int[] tileFrames;

    public static Image tileSheet;

    private int viewX;
    private int viewY;

    /**
     * Tile coordinate of the cache image's top-left corner; drawTile places each tile relative to
     * it.
     */
    private int cacheX;
    private int cacheY;
    private static Image cacheImage;
    private static Image spareImage;
    private Graphics cacheGraphics;
    /**
     * First tile column and row drawn, kept one tile before the view origin when the bounds allow.
     */
    private int tileX;
    private int tileY;
    /**
     * Tiles needed to cover the view width or height, as computed in setViewport.
     */
    private int leftPad;
    private int topPad;
    private int tileSheetCols;

    /**
     * Both buffers get the same size so moveTo can swap them; each side is the tiles covering the
     * view, plus one, plus one more for a partial tile, plus a margin on both sides. For example
     * viewW 176 with margin 10 gives 22 + 1 + 20 = 43 tiles, so 344 pixels.
     */
    public static void allocateImages(int viewW, int viewH) {
        int i = (viewW >> 3) + 1;
        if (viewW % 8 > 0) {
            i++;
        }
        int j = (viewH >> 3) + 1;
        if (viewH % 8 > 0) {
            j++;
        }
        i += 2 * cacheMarginX;
        j += 2 * cacheMarginY;
        cacheImage = Image.createImage(i << 3, j << 3);
        spareImage = Image.createImage(i << 3, j << 3);
    }

    /**
     * Folds any tile index into 0..size-1; for example -3 with size 10 gives -3 + 10 = 7, and 23
     * gives 3.
     */
    private static int wrapIndex(int idx, int size) {
        if (idx < 0) {
            idx = idx % size + size;
        } else if (idx >= size) {
            idx %= size;
        }
        if (idx < 0 || idx >= size) {
            System.out.println(new StringBuffer()
                    .append("ASSERT: Background.getModIndex ").append(idx)
                    .append(" ").append(size).toString());
        }
        return idx;
    }

    /**
     * Reads tileSheet's width, so the sheet must be loaded before any Backdrop is built; vx and vy
     * are the view size in pixels.
     */
    public Backdrop(RaceGame owner, int vx, int vy) {
        this.owner = owner;
        this.viewX = vx;
        this.viewY = vy;
        this.tileSheetCols = Backdrop.tileSheet.getWidth() >> 3;
    }

    /**
     * dx and dy are pixel scroll positions; the result is false when the first drawn tile did not
     * change and true after any redraw. For example dx 40 with minX 0 gives tile 5, then 4 after
     * the one-tile step back.
     */
    public boolean moveTo(int dx, int dy) {
        dx += offsetX;

        int oldTileX = tileX;
        int oldTileY = tileY;
        tileX = dx >> 3;
        tileY = dy >> 3;
        if (tileX < minX) {
            tileX = minX;
        }
        if (tileY < minY) {
            tileY = minY;
        }
        if (tileX > minX) {
            tileX--;
        }
        if (tileY > minY) {
            tileY--;
        }

        int drawDx = tileX - oldTileX;
        int drawDy = tileY - oldTileY;
        if (drawDx == 0 && drawDy == 0) {
            return false;
        }
        // The drawn strip ends two tiles past the view cover, but never past the end of the
        // allowed span.
        int xLimit = tileX + leftPad + 2;
        int xEdge = maxX + viewWidthTiles;
        if (xLimit > xEdge) {
            xLimit = xEdge;
        }
        int yLimit = tileY + topPad + 2;
        int yEdge = maxY + viewHeightTiles;
        if (yLimit > yEdge) {
            yLimit = yEdge;
        }

        // An axis that did not move leaves its offset at 0, so only a moved axis can trigger a new
        // cache origin.
        int cx = 0;
        if (drawDx != 0) {
            cx = tileX - cacheX;
        }

        int cy = 0;
        if (drawDy != 0) {
            cy = tileY - cacheY;
        }

        // The drawn strip no longer fits inside the cache window, so the cache origin is moved to
        // put tileX a margin in from its left and top edges, clamped to the allowed range.
        if (cx < 0 || cx >= viewWidthTiles - leftPad - 2 || cy < 0
                || cy >= viewHeightTiles - topPad - 2) {

            int oldCacheX = cacheX;
            int oldCacheY = cacheY;
            cacheX = tileX - cacheMarginX;
            if (cacheX < minX) {
                cacheX = minX;
            } else if (cacheX > maxX) {
                cacheX = maxX;
            }

            if (cacheX < minX || cacheX > maxX) {
                System.out
                        .println(new StringBuffer()
                                .append("ASSERT: Background.makeCache cacheI mimo limit: ")
                                .append(cacheX).toString());
            }
            cacheY = tileY - cacheMarginY;
            if (cacheY < minY) {
                cacheY = minY;
            } else if (cacheY > maxY) {
                cacheY = maxY;
            }
            if (cacheY < minY || cacheY > maxY) {
                System.out
                        .println(new StringBuffer()
                                .append("ASSERT: Background.makeCache cacheJ mimo limit: ")
                                .append(cacheY).toString());
            }
            int threshGridX = cacheX - oldCacheX;
            int threshGridY = cacheY - oldCacheY;

            if (threshGridX != 0 || threshGridY != 0) {
                // A small shift keeps most of the old pixels, so they are copied and only the
                // uncovered edges are drawn below; a larger one, including the first move after
                // setViewport, repaints the whole strip.
                if (Math.abs(threshGridX) < leftPad
                        && Math.abs(threshGridY) < topPad) {

                    // Swap buffers and shift the old cache contents into place
                    Image tempImage = cacheImage;
                    cacheImage = spareImage;
                    cacheGraphics = cacheImage.getGraphics();
                    spareImage = tempImage;

                    cacheGraphics.setClip(0, 0, cacheImage.getWidth(),
                            cacheImage.getHeight());
                    // The previous buffer is drawn at minus the shift in pixels, so the kept tiles
                    // reach their new cache positions.
                    cacheGraphics.drawImage(tempImage, -(threshGridX << 3),
                            -(threshGridY << 3), Graphics.TOP | Graphics.LEFT);

                } else {
                    for (int i = tileX; i < xLimit; i++) {
                        for (int j = tileY; j < yLimit; j++) {
                            drawTile(i, j);
                        }
                    }
                    return true;
                }
            }
        }
        // After a one-step scroll only the newly uncovered row and column are drawn; drawDy and
        // drawDx are checked apart, so a diagonal move draws both.
        if (drawDy > 0) {
            for (int i = tileX; i < xLimit; i++) {
                drawTile(i, yLimit - 1);
            }
        }
        if (drawDy < 0) {
            for (int i = tileX; i < xLimit; i++) {
                drawTile(i, tileY);
            }
        }
        if (drawDx > 0) {
            for (int j = tileY; j < yLimit; j++) {
                drawTile(xLimit - 1, j);
            }
        }
        if (drawDx < 0) {
            for (int j = tileY; j < yLimit; j++) {
                drawTile(tileX, j);
            }
            return true;
        }
        return true;
    }

    /**
     * xOfs and yOfs are the same pixel scroll values given to moveTo, so the cache lands with tile
     * cacheX at cacheX * 8 - xOfs on screen.
     */
    public void paint(Graphics g, int xOfs, int yOfs) {
        xOfs += offsetX;
        g.drawImage(cacheImage, (cacheX << 3) - xOfs, (cacheY << 3) - yOfs,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws one cell of the map into the cache at its position relative to cacheX and cacheY;
     * index 0 leaves the cache pixels of that cell as they were.
     */
    private void drawTile(int i, int j) {
        if (!isInBounds(i, j)) {
            System.out.println(new StringBuffer()
                    .append("ASSERT: drawTile invalid index ").append(i)
                    .append(" ").append(j).toString());
        }
        int tileIdx = toUnsigned(
                tiles[wrapIndex(i, mapWidth) + wrapIndex(j, mapHeight) * mapWidth]);
        if (tileIdx > 2) {
            int spriteIdx = tileFrames[tileIdx - 3];
            cacheGraphics.setClip(i - cacheX << 3, j - cacheY << 3, 8, 8);
            // The whole sheet is drawn shifted so the wanted 8 by 8 cell falls in the clip; with 4
            // sheet columns, frame 5 is column 1 of row 1, so the sheet is moved one tile left and
            // one tile up.
            cacheGraphics.drawImage(tileSheet,
                    i - cacheX - spriteIdx % tileSheetCols << 3, j - cacheY
                    - spriteIdx / tileSheetCols << 3, Graphics.TOP | Graphics.LEFT);
        } else if (tileIdx != 0) {
            if (tileIdx == 1) {
                // Index 1 fills the cell white and index 2 fills it black.
                cacheGraphics.setGrayScale(255);
            } else {
                cacheGraphics.setGrayScale(0);
            }
            cacheGraphics.setClip(i - cacheX << 3, j - cacheY << 3, 8, 8);
            cacheGraphics.fillRect(i - cacheX << 3, j - cacheY << 3, 8, 8);
        }
    }

    private void drawTileIfVisible(int i, int j) {
        // i and j are map cells, so each repeat of the cell up to the cache window's far edges is
        // tried. The cache holds only this window of tiles, so outside it there are no pixels to
        // update.
        for (; i < cacheX + viewWidthTiles; i += mapWidth) {
            for (int y = j; y < cacheY + viewHeightTiles; y += mapHeight) {
                if (i >= cacheX && y >= cacheY) {
                    drawTile(i, y);
                }
            }
        }
    }

    /**
     * Tests only the tile under the sprite's position and returns 0 outside the bounds.
     * Enemy-owned sprites get bits 2 to 6 of the flags and others the low two bits; for flags 29
     * that is 7 or 1. A sprite owned by target instead runs the tile's script and gets bits 2 to
     * 6.
     */
    public int probeCollision(Sprite sprite) {
        int px = sprite.posX + offsetX >> 3;
        int py = sprite.posY >> 3;
        if (!isInBounds(px, py)) {
            return 0;
        }
        cellX = wrapIndex(px, mapWidth);
        cellY = wrapIndex(py, mapHeight);
        TileType tile = tileTypes[toUnsigned(
                tiles[cellX + cellY * mapWidth])];
        if ((target == null) || (sprite.owner != target)) {
            return (sprite.owner instanceof Enemy)
                    ? (tile.flags & 127) >> 2
                    : tile.flags & 3;
        } else {
            changed = true;
            tile.execute();
        }
        return (tile.flags & 127) >> 2;
    }

    /**
     * Runs the script of every tile the sprite's hit box touches and ORs their collision bits
     * together. Tiles without quadrants add their whole flags byte, while tiles with quadrants add
     * the two-bit value of each 4-pixel quarter inside the box, whose range is taken by shifting
     * the box edges right by 2.
     */
    public int collectCollisions(Sprite sprite) {
        int result = 0;
        // Clearing changed makes condition 1 script actions skip and condition 2 actions run
        // during this pass.
        changed = false;
        if (sprite.owner instanceof Enemy) {
            System.out
                    .println("ASSERT: Background.execute() vyvolan strelou!");
        }
        int minGridX = (sprite.posX + offsetX - sprite.hitLeft) >> 3;
        int maxGridX = (sprite.posX + offsetX + sprite.hitRight) >> 3;
        int minGridY = (sprite.posY - sprite.hitTop) >> 3;
        int maxGridY = (sprite.posY + sprite.hitBottom) >> 3;
        int minPixelX = (sprite.posX + offsetX - sprite.hitLeft) >> 2;
        int maxPixelX = (sprite.posX + offsetX + sprite.hitRight) >> 2;
        int minPixelY = (sprite.posY - sprite.hitTop) >> 2;
        int maxPixelY = (sprite.posY + sprite.hitBottom) >> 2;
        for (int i = minGridX; i <= maxGridX; i++) {
            for (int j = minGridY; j <= maxGridY; j++) {
                if (!isInBounds(i, j)) {
                    continue;
                }
                cellX = wrapIndex(i, mapWidth);
                cellY = wrapIndex(j, mapHeight);
                TileType tile = tileTypes[toUnsigned(
                        tiles[cellY * mapWidth + cellX])];
                tile.execute();
                if (tile.quadrants == 0) {
                    result |= tile.flags;
                } else {
                    // Each tile has four half-size quadrants with two flag bits each
                    int subX = i << 1;
                    int subY = j << 1;
                    byte quads = tile.quadrants;
                    if (subY >= minPixelY && subY <= maxPixelY && subX >= minPixelX
                            && subX <= maxPixelX) {
                        result |= quads & 3;
                    }
                    quads >>= 2;
                    if (subY >= minPixelY && subY <= maxPixelY && subX + 1 >= minPixelX
                            && subX + 1 <= maxPixelX) {
                        result |= quads & 3;
                    }
                    quads >>= 2;
                    if (subY + 1 >= minPixelY && subY + 1 <= maxPixelY
                            && subX >= minPixelX && subX <= maxPixelX) {
                        result |= quads & 3;
                    }
                    quads >>= 2;
                    if (subY + 1 >= minPixelY && subY + 1 <= maxPixelY
                            && subX + 1 >= minPixelX && subX + 1 <= maxPixelX) {
                        result |= quads & 3;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Clears the counters and script outcomes only; the tile map and any cells scripts changed
     * stay as they are.
     */
    public void resetState() {
        ammoCount = 0;
        lifeCount = 0;
        pendingValue = -1;
        tick = 0;
        modified = false;
        finished = false;
    }

    /**
     * The stream holds a UTF resource path, and the map is read from that class-path resource.
     */
    public void loadResource(DataInputStream dis) throws IOException {
        String resPath = dis.readUTF();
        DataInputStream stream = new DataInputStream(
                getClass().getResourceAsStream(resPath));
        readMap(stream);
        stream.close();
    }

    /**
     * Format: width and height as shorts, the tile bytes, a pair count and the highest frame slot,
     * then sprite and tile pairs, a default flags byte, and three short-counted lists of tile
     * flags, tile quadrants and tile scripts. For example tile byte 7 is stored in tileFrames[4].
     */
    public void readMap(DataInputStream dis) throws IOException {
        mapWidth = dis.readShort();
        mapHeight = dis.readShort();
        tiles = new byte[mapWidth * mapHeight];
        dis.readFully(tiles);
        int count = toUnsigned(dis.readByte());
        int maxSprite = toUnsigned(dis.readByte()) + 1;
        int defaultFlags;
        tileFrames = new int[maxSprite];
        try {
            for (; count > 0; count--) {
                int spriteIdx = dis.readShort() - 3;
                int tileIdx = toUnsigned(dis.readByte()) - 3;
                tileFrames[tileIdx] = spriteIdx;
            }
        } catch (Exception e) {
            System.err.println("ERROR: Background.readDef");
            e.printStackTrace();
        }
        // Every tile type gets the default flags except 0, 1 and 2, which are reset to 0 just
        // after.
        defaultFlags = dis.readByte();
        tileTypes = new TileType[maxSprite + 3];
        for (int idx = tileTypes.length - 1; idx >= 0; idx--) {
            tileTypes[idx] = new TileType();
            tileTypes[idx].flags = (byte) defaultFlags;
        }

        tileTypes[0].flags = 0;
        tileTypes[1].flags = 0;
        tileTypes[2].flags = 0;

        for (int flagCount = dis.readShort(); flagCount-- > 0;) {
            int loopCount = toUnsigned(dis.readByte());
            int val = dis.readByte();
            tileTypes[loopCount].flags = (byte) val;
        }

        for (int quadCount = dis.readShort(); quadCount-- > 0;) {
            int quadTile = toUnsigned(dis.readByte());
            byte quadValue = dis.readByte();
            tileTypes[quadTile].quadrants = quadValue;
        }

        for (int scriptCount = dis.readShort(); scriptCount-- > 0;) {
            // The length byte counts the tile index byte too, so the script itself is one byte
            // shorter.
            int scriptLen = dis.readByte();
            byte actionsRaw[] = new byte[scriptLen - 1];
            int scriptTile = toUnsigned(dis.readByte());
            tileTypes[scriptTile].script = actionsRaw;
            dis.readFully(actionsRaw);
        }
    }

    /**
     * The bounds are given in whole map repeats; with mapWidth 32, startX 0 and width 2 the span
     * is 64 tiles, so pixelWidth is 512. A too-small span shrinks the static margin, for example
     * 30 tiles with leftPad 23 gives margin 3 and a 29-tile window, and the change also holds for
     * later allocateImages calls.
     */
    public void setViewport(int startX, int startY, int width,
            int height) {
        int i = (width - startX) * mapWidth;
        int j = (height - startY) * mapHeight;
        pixelWidth = i << 3;
        pixelHeight = j << 3;

        leftPad = (viewX >> 3) + 1;
        if (viewX % 8 > 0) {
            leftPad++;
        }
        if (leftPad > i) {
            leftPad = i;
        }
        topPad = (viewY >> 3) + 1;
        if (viewY % 8 > 0) {
            topPad++;
        }
        if (topPad > j) {
            topPad = j;
        }
        viewWidthTiles = leftPad + 2 * cacheMarginX;
        if (viewWidthTiles > i) {
            viewWidthTiles = i;
            cacheMarginX = (i - leftPad) / 2;
            viewWidthTiles = leftPad + 2 * cacheMarginX;
        }
        viewHeightTiles = topPad + 2 * cacheMarginY;
        if (viewHeightTiles > j) {
            viewHeightTiles = j;
            cacheMarginY = (j - topPad) / 2;
            viewHeightTiles = topPad + 2 * cacheMarginY;
        }
        minX = startX * mapWidth;
        minY = startY * mapHeight;
        maxX = width * mapWidth - viewWidthTiles;
        maxY = height * mapHeight - viewHeightTiles;
        if (cacheImage.getWidth() < viewWidthTiles << 3
                || cacheImage.getHeight() < viewHeightTiles << 3) {
            System.out.println("ASSERT: cache mensi nez je potreba!");
        }
        cacheGraphics = cacheImage.getGraphics();
        // Far-off sentinel so the next move rebuilds the whole cache
        cacheX = -1073741824;
        tileX = -1073741824;
    }

    /**
     * True inside the whole allowed span, from startX * mapWidth up to width * mapWidth, and the
     * same on the y axis.
     */
    private boolean isInBounds(int tileX, int tileY) {
        if (tileX >= minX && tileX < maxX + viewWidthTiles && tileY >= minY
                && tileY < maxY + viewHeightTiles) {
            return true;
        }
        return false;
    }

    /**
     * Reads a byte as 0..255; for example -1 gives 255.
     */
    public static int toUnsigned(byte b) {
        if (b < 0) {
            return b + 256;
        }
        return b;
    }

    /**
     * Per tile index: collision flags, optional quadrant bits and an optional action script.
     */
    private class TileType {

        byte flags;
        byte quadrants;
        byte[] script;

        // Runs the tile's action script; opcode 7 makes later actions depend on the changed flag
        void execute() {
            if (script == null) {
                return;
            }
            byte condition = 0;
            // A failed condition skips every later byte, including any further opcode 7, so each
            // condition holds to the end of the script.
            for (int pc = 0; pc < script.length; pc++) {
                if (condition == 0 || condition == 1 && changed || condition == 2 && !changed) {
                    switch (script[pc]) {
                        case 0: // '\0'
                            // Opcodes 0 and 1 replace the touched cell with tile 1, a white fill,
                            // and count a pickup.
                            tiles[cellY * mapWidth + cellX] = 1;
                            ammoCount++;
                            drawTileIfVisible(cellX, cellY);
                            break;

                        case 1: // '\001'
                            tiles[cellY * mapWidth + cellX] = 1;
                            lifeCount++;
                            drawTileIfVisible(cellX, cellY);
                            break;

                        case 2: // '\002'
                            modified = true;
                            tiles[cellX + cellY * mapWidth] = script[++pc];
                            drawTileIfVisible(cellX, cellY);
                            break;

                        case 3: // '\003'
                        {
                            modified = true;
                            // Opcode 3 takes big-endian 16-bit x and y and a tile byte and writes
                            // that cell without wrapping it.
                            int x = (script[++pc] & 255) << 8 | (script[++pc] & 255) << 0;
                            int y = (script[++pc] & 255) << 8 | (script[++pc] & 255) << 0;
                            tiles[x + y * mapWidth] = script[++pc];
                            drawTileIfVisible(x, y);
                        }
                        break;

                        case 4: // '\004'
                            finished = true;
                            break;

                        case 5: // '\005'
                        {
                            modified = false;
                            // Opcode 5 shows and animates the door at the given index only if it
                            // is active, and opcode 6 hides it; both clear modified.
                            int index = (script[++pc] & 255) << 8 | (script[++pc] & 255) << 0;
                            Enemy e = doors[index];
                            if (e.isActive()) {
                                e.setVisible(true);
                                e.startAnimation();
                            }
                        }
                        break;

                        case 6: // '\006'
                        {
                            modified = false;
                            int index = (script[++pc] & 255) << 8 | (script[++pc] & 255) << 0;
                            Enemy e = doors[index];
                            e.setVisible(false);
                        }
                        break;

                        case 7: // '\007'
                            condition = script[++pc];
                            break;

                        case 9: // '\t'
                            pendingValue = script[++pc];
                            break;

                        default:
                            System.out.println(new StringBuffer().append("ASSERT: neznama akce ").append(script[pc])
                                    .toString());
                            break;
                    }
                }
            }
        }

        private TileType() {
        }
    }

}
