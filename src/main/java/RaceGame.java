/*
 * Runs one game level on its own thread and draws it onto a canvas. loadLevel stores a resource
 * path and starts run. run waits until the static Router.routers left by an earlier game is
 * cleared, reads the level through readLevel, and calls resetLevel and resume. It then loops once
 * per frame: it handles at most one queued key, moves the player, the sprite pools and the
 * opponents, repaints through paint, resolves collisions and scrolls the view window. The static
 * now is written each frame and read by pause, resume and updateScore. The loop stops once the
 * thread field no longer holds the running thread, which stop and updateScore cause.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceGame implements Runnable {
    /**
     * Target length of one frame: run waits only for what is left of it after the frame's work. A
     * frame that takes longer than this starts the next one with no wait.
     */
    public static int frameDelay = 80;        // delay in ms between frames

    /* surface ------------------------------------------------- */
    private GameCanvas canvas;
    private Backdrop board;
    private Enemy player;
    /**
     * Never assigned in this class, yet resetLevel, handleKey, run and updateScore all call it, so
     * the owner must set it before the level thread reaches resetLevel.
     */
    public  SoundManager sound;

    /**
     * Three copies of marker, one for each hit opponent; a copy taken from here carries that
     * opponent as owner until its animation ends, and then run calls removeOpponent.
     */
    private ItemList markerPool;            // poolik kolizních znacek
    /**
     * Shown where the player was hit; while it animates, movement and fire keys are ignored and
     * the player stays hidden until run respawns it or ends the game.
     */
    private Sprite marker;                  // znacka kolize
    /**
     * Static, so both images load once and are shared by later games; cdImage is the bottom bar
     * background and noImage is passed to Menu.drawCounter.
     */
    private static Image cdImage;
    private static Image noImage;

    /* hraci pole ---------------------------------------------- */
    public  int offsetX, offsetY;           // posun plochy na displeji
    /**
     * width is the full canvas width; height is the canvas height minus twice the bottom bar
     * height.
     */
    public  int width, height;              // rozmery plochy

    /* hraci a dalsi postavicky -------------------------------- */
    private Enemy opponents[];              // postavicky na plose
    /**
     * One pool of six sprites per pool definition in the level, also published as the static
     * Enemy.pools.
     */
    private ItemList pools[];
    /**
     * Also published as the static Router.routers, which run clears on exit; a new game waits for
     * that before loading.
     */
    private Router routers[];               // cile na plose
    /**
     * The player's centre is clamped to these each frame; they come from the player's anchor,
     * menuLine and the board's pixel size.
     */
    private int minX, maxX, minY, maxY;     // omezeni pohybu hracu

    private boolean paused;
    /**
     * firstTimeMark is the start time in ms, masked to 31 bits; lastTimeMark holds now while
     * paused and 0 otherwise, so resume can push firstTimeMark forward by the paused time.
     */
    private int firstTimeMark, lastTimeMark;
    private int score;
    /**
     * Sum of the reachable points: player lives times player points, every opponent's points and
     * two thirds of timeMax; updateScore multiplies it by 1.5 unless sound flag 16 is set.
     */
    private int maxScore;
    /**
     * Starts at the opponent count and drops as removeOpponent finds one with no lives left. With
     * 3 opponents and 1 left here, showResult is given 3 - 1 = 2.
     */
    private int totalChasers;               // pocet protihracu, kteri jeste nezmizeli
    /**
     * Level property 0 replaces this with its byte value times 1000.
     */
    private int timeMax = 2000;             // body za cas
    private int timeFrag = 20;              // ubytek bodu za kazdou vterinu
    /**
     * Frame time in ms, masked with 0x7fffffff so it stays non-negative as an int; only run writes
     * it.
     */
    public static int now;

    /* hracuv offset ------------------------------------------- */
    private int scrollLeft,  scrollRight;   // skolovaci oblast -> postupne posouvani
    /**
     * Distances from the window's left and top edges; the window shifts only when the player's
     * position in the window goes past them.
     */
    private int scrollTop,   scrollBottom;  // skolovaci oblast -> postupne posouvani
    /* skolovaci okno ------------------------------------------ */
    private int posX, posY;                 // levy horni bod aktualniho skolovaciho okna
    /**
     * Largest posX and posY, so that the window never goes past the right or bottom edge of the
     * board.
     */
    private int windowMaxX, windowMaxY;     // maximalni skolovaci body

    /* double buffer ------------------------------------------- */
    private Image canvasImage = null;
    /**
     * Set whenever lives or shots change, and by resume; paint then redraws the bottom bar once
     * and clears the flag.
     */
    private boolean redraw;                 // jestli se ma prekreslit spodni lista

    /* multitask ----------------------------------------------- */
    private Thread thread;
    /**
     * Player position saved before each move; used to undo a wall bump or an opponent collision,
     * and as the respawn spot.
     */
    private int lastX, lastY;               // posledni pozice hrace pred posunem

    /**
     * First value in the level stream; it becomes minY, the player's top limit.
     */
    private int menuLine;

    /**
     * Load progress: 100 before loading, lowered during readLevel, set to 0 at its end, and -1
     * once run enters its loop.
     */
    private int loading = 100;
    private String level;
    /**
     * Example: a 176x208 canvas with a 20 px bottom bar gives offsetY 20 and height 208 - 40 =
     * 168.
     */
    public RaceGame(GameCanvas canvas) {
        this.canvas = canvas;

        // graficke nastaveni
        width = canvas.getWidth();
        height = canvas.getHeight();
        offsetY = canvas.bottomBar.getHeight();
        height -= offsetY + offsetY;
        
        // Only when the canvas is not double buffered does paint draw into this offscreen image
        // and then copy it to the screen.
        if (!canvas.isDoubleBuffered()) {
            canvasImage = Image.createImage(width, height);
        }
    }

    /** hraci pole ------------------------------------------------------*/
    public void readLevel(DataInputStream stream) throws IOException {
        // Reads, in stream order, menuLine, the properties, the board, the characters, the marker
        // and pool sprites and the routers; the order is fixed by the stream format. Each stage
        // lowers loading and repaints so the canvas can show progress.
        Sprite baseRoutingSprite;
        
        int value;

        menuLine = stream.readShort();
        int propsTotal = stream.readShort();
        // Case 1 divides the current timeMax, so property 0 must come first in the stream to
        // count. Example: bytes 30 then 5 give timeMax 30000 and timeFrag 30000 / 50 = 600 per
        // second; a zero byte for case 1 throws ArithmeticException.
        while (--propsTotal >= 0) {
            switch (stream.readByte()) {
                case 0: timeMax = stream.readByte() * 1000; break;
                case 1: timeFrag = timeMax / (stream.readByte() * 10); break;
                default: System.err.println("ASSERT: Level spatny atribut!"); break;
            }
        }

        // nacti hraci pole
        board = new Backdrop(this, width, height);
        board.loadResource(stream);
        board.setViewport(0, 0, 1, 1);
        loading -= 25;
        canvas.repaint();

        // nacti postavicky
        value = stream.readShort();
        totalChasers = value - 1;
        opponents = new Enemy[value - 1];
        // The board gets the same array and the player as target, so its collision work sees the
        // live objects.
        board.doors = opponents;

        player = new Enemy();
        player.readProperties(stream);
        player.setVisible(true);
        player.age = 0;

        board.target = player;

        maxScore += player.active * player.points;

        // vypocitej krok pro nacitani
        int step = 10 / (value + 1);
        loading -= step;
        canvas.repaint();

        Enemy opponent;
        for (int i = 0; i < value - 1; ++i) {
            opponent = new Enemy();
            opponent.readProperties(stream);
            // Only opponents with both aimDistance and fireCooldown positive get the player as
            // target.
            if (opponent.aimDistance > 0 && opponent.fireCooldown > 0) {
                opponent.target = player;
            }
            opponent.age = 0;
            maxScore += opponent.points;
            opponents[i] = opponent;

            loading -= step;
            canvas.repaint();
        }

        // omezeni pohybu hrace
        minX = player.anchorX;
        maxX = board.pixelWidth - minX;
        minY = menuLine;
        maxY = board.pixelHeight - player.anchorY;

        // This count includes the marker sprite read next, so only value - 1 pool definitions
        // follow.
        value = stream.readShort();

        marker = new Sprite();
        marker.readProperties(stream);
        marker.animFlags = 6;
        {
            // poolik kolizni znacky
            Sprite sprites[] = new Sprite[3];
            for (int i = sprites.length - 1; i >= 0; --i) {
                sprites[i] = new Sprite(marker);
            }
            markerPool = new ItemList(sprites);
        }
        pools = new ItemList[value - 1];

        for (int i = 0; i < (value - 1); i++) {
            // Every slot, including slot 0, ends up as a copy of the base sprite read from the
            // stream.
            Sprite poolSprites[] = new Sprite[6];
            baseRoutingSprite = new Sprite();
            baseRoutingSprite.readProperties(stream);
            poolSprites[0] = baseRoutingSprite;
            for (int j = poolSprites.length - 1; j >= 0; --j) {
                poolSprites[j] = new Sprite(baseRoutingSprite);
            }
            ItemList pool = new ItemList(poolSprites);
            // Pool sprites get the player's right and bottom limits; their top limit is 5 px above
            // minY, but not below 0.
            pool.maxX = maxX;
            pool.minY = minY - 5;
            if (pool.minY < 0) {
                pool.minY = 0;
            }
            pool.maxY = maxY;
            pool.touchListener = board;
            pools[i] = pool;
        }

        // inic poolu
        Enemy.pools = pools;

        loading -= 10;
        canvas.repaint();

        // inic smerovych branek
        value = stream.readShort();
        routers = new Router[value];
        Router.routers = routers;

        // nacti vsechny cile pro hrace na plose
        for (int i = 0; i < value; i++) {
            routers[i] = new Router();
            routers[i].readRouter(stream);

            routers[i].targetSprite = player;
        }

        // az po nacteni vsech cilu je over
        for (int i = 0; i < value; i++) {
            routers[i].validate(i, minX, maxX, minY, maxY);
        }

        // spocti a zapamatuj si souradnice skolovaciho okna
        int safetyHorizontal = 0;       // presah v procentech
        int safetyVertical = 0;         // presah v procentech
        // With zero overlap each threshold is half the size: width 176 gives scrollLeft =
        // scrollRight = 88, so the window keeps the player centred until it meets a board edge.
        scrollLeft = (100 - safetyHorizontal) * width / 200;
        scrollRight = width - scrollLeft;
        scrollTop = (100 - safetyVertical) * height / 200;
        scrollBottom = height - scrollTop;
        windowMaxX = board.pixelWidth - width;
        windowMaxY = board.pixelHeight - height;

        // noImage is null only before the first load, as both are static.
        if (noImage == null) {
            cdImage = GameCanvas.loadImage("/cd.png");
            noImage = GameCanvas.loadImage("/no.png");
        }
        // pricti body za cas
        maxScore += 2 * timeMax / 3;
        
        loading = 0;
    }

    /**
     * Called by run right after readLevel; it leaves the game paused, and run resumes it at once.
     */
    public void resetLevel() {

        // x2 juice
        if (sound.hasFlag(16)) {
            // This doubles the lives read from the level, each time resetLevel runs.
            player.active *= 2;
        }
        redraw = true;
        player.resetPosition();

        // nastav vychozi pozice vsem postavickam
        for (int i = opponents.length - 1; i >= 0; --i) {
            // Gives each opponent a starting router and starts its animation.
            opponents[i].assignRouter(routers);
            opponents[i].startAnimation();
        }

        paused = true;
        loading = 0;
    }

    /**
     * Ends the game: clearing thread makes run leave its loop at the next thread check. It then
     * adds the final bonuses and hands the totals to canvas.showResult.
     */
    private void updateScore() {
        // konec hry
        thread = null;
        int dif = 0;
        if (player.active > 0) {
            dif = player.active * player.points;
        }
        // Without flag 16: score 400 with a bonus of 200 gives 600, then 900; maxScore also rises
        // by half. With the flag, only half the bonus is added and nothing is scaled.
        if (!sound.hasFlag(16)) {
            score += dif;
            score += score / 2;
            maxScore += maxScore / 2;
        } else {
            score += dif / 2;
        }

        // spocti prosly cas
        int timePassed = (RaceGame.now - firstTimeMark) / 1000;

        if (player.isActive()) {
            // odecti prosly cas od pridelene moznosti
            int diff = timeMax - (timeFrag * timePassed);

            if (diff > 0) {
                score += diff;
            }
        }


        canvas.showResult(player.isActive(), score, maxScore, opponents.length - totalChasers, timePassed);
    }

    /**
     * Example: paused at now 10000 and resumed at 13000 moves firstTimeMark forward by 3000. A
     * lastTimeMark of 0 means there is no pause to make up.
     */
    protected void resume() {
        redraw = true;
        paused = false;

        if (lastTimeMark > 0) {
            firstTimeMark += RaceGame.now - lastTimeMark;
            lastTimeMark = 0;
        }
    }

    /**
     * The player is null before a level loads and after run exits, hence the check.
     */
    protected void pause() {
        paused = true;
        lastTimeMark = RaceGame.now;

        // zastav hrace
        if (player != null) {
            player.velocityX = 0;
            player.velocityY = 0;
        }
    }

    /**
     * Ulozi kod tlacitka ke zpracovani v herni smycce
     * @param keyCode Kod tlacitka
     */
    private int queuedKey;
    private boolean hasKey;
    public void queueKey(int keyCode) {
        queuedKey = keyCode;
        hasKey = true;
    }

    /**
     * Zpracuje kod tlacitka
     * @param keyCode Kod tlacitka
     */
    private void handleKey(int keyCode) {
        /* key handling ------------------------------------------------------*/
        if (paused) {
            // Keys that come while paused are dropped, not held.
            return;
        }

        // soft klavesy vraci na obrazovku canvasu
        if (keyCode == -6 || keyCode == -7) {
            canvas.display.setCurrent(canvas);
            return;
        }

        // mapKey turns the raw code into a game action; moving and firing work only while the
        // player has lives and the hit marker is not animating.
        if (player.isActive() && !marker.isAnimating())
        switch (canvas.mapKey(keyCode)) {
            // kurzor
            case Canvas.UP:
                player.addVelocityY(-1);
                break;
            case Canvas.DOWN:
                player.addVelocityY(1);
                break;
            case Canvas.LEFT:
                player.addVelocityX(-1);
                break;
            case Canvas.RIGHT:
                player.addVelocityX(1);
                break;

            case Canvas.FIRE:
                // redraw makes paint refresh the shots counter in the bottom bar.
                if(player.tryFire()){
                    sound.playEffect(5);
                    redraw = true;
                }
                break;
        }

        // This runs even when the guard above skipped the switch, so any velocity left over
        // restarts the animation.
        if (player.velocityX != 0 || player.velocityY != 0) {
            player.startAnimation();
        }
    }

    /**
     * Metoda, ktera se stara o vykresleni veci na plose
     * @param gr Grafika, na kterou se vykresluje
     */
    protected void paint(Graphics gr) {
        // Nothing is drawn while paused, which covers the time before resume.
        if (paused) return;
        try {
            // vrat nulovy offset
            gr.translate(-gr.getTranslateX(), -gr.getTranslateY());
            // vytvor klipovaci okno
            gr.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

            // The bar is drawn below the play area, at y = offsetY + height; the lives counter
            // sits at x 101 and the shots counter at x 162, 16 px below the bar's top.
            if (redraw) {
                // vykresli menu
                gr.drawImage(cdImage, 0, offsetY + height, Graphics.TOP | Graphics.LEFT);

                redraw = false;

                Menu.drawCounter(gr, noImage, player.active, 2, 101, 16 + height + offsetY, 0, false);

                Menu.drawCounter(gr, noImage, player.shotsLeft, 2, 162, 16 + height + offsetY, 0, false);
            }

            // Keeps the screen graphics so the end of the method can tell whether drawing went to
            // the offscreen image.
            Graphics canvasGraphics = gr;

            // nastav offset pro plochu
            gr.translate(offsetX - gr.getTranslateX(), offsetY - gr.getTranslateY());

            // double buffer
            if (canvasImage != null) {
                gr = canvasImage.getGraphics();
            }

            // prekresli klipovaci okno bilou barvou
            gr.setGrayScale(255);
            // Fills the play area with white before each frame, so nothing from the earlier frame
            // remains.
            gr.setClip(0, 0, width, height);
            gr.fillRect(0, 0, width, height);

            // Draw order sets stacking: board, opponents, player, pool sprites, player marker,
            // then opponent markers on top. Sprites take the negated window origin to map board
            // coordinates to the screen.
            board.paint(gr, posX, posY);

            for (int i = opponents.length - 1; i >= 0; --i) {
                // Characters are drawn only while their visible flag is true. The same flag also
                // decides whether they move and collide.
                if (opponents[i] != null && opponents[i].visible) {
                    opponents[i].draw(gr, -posX, -posY);
                }
            }

            if (player.visible) {
                player.draw(gr, -posX, -posY);
            }
            for (int i = pools.length - 1; i >= 0; --i) {
                pools[i].drawVisible(gr, -posX, -posY);
            }

            if (marker.visible) {
                marker.draw(gr, -posX, -posY);
            }
            markerPool.drawVisible(gr, -posX, -posY);

            // double buffer
            if (gr != canvasGraphics) {
                // Copies the finished offscreen frame to the screen at the play-area offset set
                // above.
                canvasGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            System.out.println("ERROR: Game.paint " + e);
            e.printStackTrace();
        }
    }

    /**
     * Nacte level a spusti herni smycku.
     */
    public void run() {

        DataInputStream stream;
        Thread cThread;
        long tick;
        int delta;

        // Polls every 200 ms until the last game's run has cleared Router.routers at its end.
        try {
            // pockej, nez predchozi hra uvolni cile
            while (Router.routers != null) {
                Thread.sleep(200L);
            }

            try {
                stream = new DataInputStream(getClass().getResourceAsStream(level));
                try {
                    readLevel(stream);
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                System.err.println("ERROR: can't load file " + level);
                e.printStackTrace();
            }

            // If loading threw, run still goes on to resetLevel with whatever readLevel had
            // already set.
            resetLevel();

            // Runs before firstTimeMark is set; lastTimeMark is still 0 here, so nothing is
            // shifted.
            resume();
            // prekresli plachtu a postavicku
            canvas.repaint();

            // uloz si cas pocatku
            firstTimeMark = (int) (System.currentTimeMillis() & 0x7fffffff);

            // Drops loading from 0 to -1.
            loading--;
            cThread = Thread.currentThread();

            // stop and updateScore end the loop by changing the thread field; a newer loadLevel
            // also ends it by putting another thread there.
            while (thread == cThread) {
                // ziskej aktualni cas
                tick = System.currentTimeMillis();
                now = (int) (tick & 0x7fffffff);

                if (hasKey) {
                    hasKey = false;
                    handleKey(queuedKey);
                }

                if (!paused) {
                    // system pro regeneraci enemy
                    for (int i = markerPool.items.length - 1; i >= 0; --i) {
                        // Advances each visible opponent marker; one that turns invisible during
                        // update has finished its animation.
                        Sprite object = markerPool.items[i];
                        if (!object.visible) {
                            continue;
                        }
                        object.update();
                        // znacka prave dobehla
                        if (object.visible == false) {
                            // Owner is cleared so that removeOpponent runs only once per hit.
                            if (object.owner != null) {
                                removeOpponent((Enemy) object.owner);
                                object.owner = null;
                            }
                        }
                    }

                    if (player.visible) {
                        // zastav hrace
                        if (player.velocityX == 0 && player.velocityY == 0) {
                            player.stopAnimation();
                        }

                        // soupni si polohu hrace pro navrat pri kolizi
                        lastX = player.posX;
                        lastY = player.posY;

                        // uprav offset
                        player.update();
                        board.resetState();
                        // Value 2 in the mask costs a life and takes priority over value 1, which
                        // only moves the player back to where it was before this move.
                        int actionMask = board.collectCollisions(player);

                        if ((actionMask & 2) > 0) {
                            // prisel o jeden zivot
                            sound.vibrate(100);

                            // zastav hrace
                            player.velocityX = 0;
                            player.velocityY = 0;

                            // The player stays hidden until the marker animation ends; then run
                            // respawns it at lastX and lastY or ends the game.
                            --player.active;

                            player.setVisible(false);

                            marker.setVisible(true);
                            marker.startAnimation();
                            marker.posX = player.posX;
                            marker.posY = player.posY;

                            sound.playEffect(3);
                        } else if ((actionMask & 1) > 0) {
                            // narazil, vrat ho na posledni pozici
                            player.posX = lastX;
                            player.posY = lastY;
                            player.velocityX = 0;
                            player.velocityY = 0;
                        }

                        // Reads the pickup counters that the board's collision pass for the player
                        // has just set.
                        applyPickups();

                        // updateScore clears thread, but the frame runs on to the thread check
                        // further down before it stops.
                        if (board.finished) {
                            updateScore();
                        }

                        // Clamping runs after the collision handling, so a pickup or bump cannot
                        // leave the player outside the limits.
                        board.resetState();
                        if (player.posX < minX) {
                            player.posX = minX;
                            player.velocityX = 0;
                        }
                        if (player.posX > maxX) {
                            player.posX = maxX;
                            player.velocityX = 0;
                        }
                        if (player.posY < minY) {
                            player.posY = minY;
                            player.velocityY = 0;
                        }
                        if (player.posY > maxY) {
                            player.posY = maxY;
                            player.velocityY = 0;
                        }

                        // zkontroluj a oprav skolovaci okno
                        delta = player.posX - posX;
                        // Example: with posX 0, scrollRight 88 and the player at x 120, delta 120
                        // exceeds 88, so posX becomes 32, up to windowMaxX.
                        if (delta < scrollLeft) {
                            // posun okno doleva
                            posX -= scrollLeft - delta;
                            if (posX < 0) {
                                posX = 0;
                            }
                        }
                        if (delta > scrollRight) {
                            // posun okno doprava
                            posX += delta - scrollRight;
                            if (posX > windowMaxX) {
                                posX = windowMaxX;
                            }
                        }
                        delta = player.posY - posY;
                        if (delta < scrollTop) {
                            // posun okno nahoru
                            posY -= scrollTop - delta;
                            if (posY < 0) {
                                posY = 0;
                            }
                        }
                        if (delta > scrollBottom) {
                            // posun okno dolu
                            posY += delta - scrollBottom;
                            if (posY > windowMaxY) {
                                posY = windowMaxY;
                            }
                        }
                    }

                    for (int i = pools.length - 1; i >= 0; --i) {
                        board.resetState();
                        // Each pool gets its own reset, touch pass and pickup read, so counters
                        // from one pool are not counted again for the next.
                        pools[i].handleTouch();

                        applyPickups();

                        board.resetState();
                    }

                    // uprav offset pro ostatni animace
                    for (int i = opponents.length - 1; i >= 0; --i) {
                        Enemy opponent = opponents[i];
                        if (!opponent.visible) {
                            continue;
                        }

                        // Starts the animation for an opponent that has begun moving and stops it
                        // for one that stands still.
                        if (!opponent.isAnimating() && (opponent.velocityX != 0 || opponent.velocityY != 0)) {
                            opponent.startAnimation();
                        } else if (opponent.velocityX == 0 && opponent.velocityY == 0) {
                            opponent.stopAnimation();
                        }
                        // update offset
                        opponent.update();

                        // Diagnostic only; routerIndex stays 0 when the current router is not in
                        // the array, so 0 can mean either case.
                        if (opponent.posX < 0 || opponent.posX > board.pixelWidth || opponent.posY < 0 || opponent.posY > board.pixelHeight) {
                            int routerIndex = 0;
                            for (int c = 0; c < routers.length; ++c) {
                                if (opponent.currentRouter == routers[c]) {
                                    routerIndex = c;
                                    break;
                                }
                            }

                            System.out.println("ASSERT: hrac " + i + " vyjel z hraciho pole pos=" + opponent.posX + ","
                                    + opponent.posY + " dir=" + opponent.velocityX + "," + opponent.velocityY + " headingTo=" + routerIndex);
                        }
                    }

                    // hra byla mezitim zastavena
                    if (thread != cThread) {
                        // Leaves before repainting, so no further frame is drawn once the game is
                        // over or stopped.
                        break;
                    }

                    board.moveTo(posX, posY);

                    // prekresli vsechno
                    canvas.repaint();

                    // serviceRepaints returns only after the pending paint has run, so the frame
                    // is on screen before collisions are checked.
                    canvas.serviceRepaints();

                    if (player.visible) {
                        // The condition checks player.visible again, so once one opponent hits, no
                        // later opponent can hit in this frame.
                        for (int i = opponents.length - 1; i >= 0; --i) {
                            // kolize protihrace s hracem
                            if (player.visible && opponents[i].visible && opponents[i].collidesWith(player)) {
                                // vrat hrace na posledni pozici
                                player.posX = lastX;
                                player.posY = lastY;
                                player.velocityX = 0;
                                player.velocityY = 0;

                                // An opponent hit costs both sides a life and awards that
                                // opponent's points.
                                score += opponents[i].points;
                                
                                player.active--;
                                player.setVisible(false);
                                sound.vibrate(100);

                                opponents[i].active--;
                                opponents[i].setVisible(false);

                                // With a free marker the opponent is removed when its animation
                                // ends; with all three in use it is removed at once.
                                Sprite damageMarker = markerPool.findFree();
                                if (damageMarker != null) {
                                    damageMarker.owner = opponents[i];
                                    damageMarker.setVisible(true);
                                    damageMarker.startAnimation();
                                    damageMarker.posX = player.posX;
                                    damageMarker.posY = player.posY;
                                } else {
                                    removeOpponent(opponents[i]);
                                }

                                marker.setVisible(true);
                                marker.startAnimation();
                                marker.posX = player.posX;
                                marker.posY = player.posY;
                                sound.playEffect(3);
                            }
                        }
                    }

                    // Pool sprites against the player; the result is not used, so every pool is
                    // checked.
                    for (int i = pools.length - 1; i >= 0; --i) {
                        if (checkCollision(pools[i].getItems(), player)) {
                            continue;
                        }
                    }

                    // Pool sprites against each visible opponent; here only sprites owned by the
                    // player can hit.
                    for (int i = opponents.length - 1; i >= 0; --i) {
                        if (opponents[i] == null || !opponents[i].visible) {
                            continue;
                        }

                        for (int j = pools.length - 1; j >= 0; --j) {
                            if (checkCollision(pools[j].getItems(), opponents[i])) {
                                continue;
                            }
                        }
                    }

                    // The marker animation stands in for a respawn delay: when it ends, the game
                    // either closes or puts the player back at lastX and lastY.
                    if (!player.visible) {
                        // posun znacku kolize
                        marker.update();

                        if (!marker.isAnimating()) {
                            if (!player.isActive()) {
                                player.setVisible(false);

                                updateScore();
                            } else {
                                player.posX = lastX;
                                player.posY = lastY;

                                player.setVisible(true);

                                redraw = true;
                            }
                        }
                    }
                }

                // tick becomes the time left in the frame. Example: work starting at 1000 and
                // ending at 1030 gives 1000 + 80 - 1030 = 50 ms of wait; overruns skip the wait.
                tick += frameDelay - System.currentTimeMillis();

                if (tick > 0) {
                    // Waits on this object's monitor for the rest of the frame.
                    synchronized (this) {
                        wait(tick);
                    }

                }
            }
        } catch (InterruptedException e) {
        }catch(Exception e){
            // Any other exception ends the loop, and the cleanup below still runs.
            System.out.println("ERROR: Game.run exception");
            e.printStackTrace();
        }

        // oddal odkazy hrace
        player = null;
        // Clears the static Enemy.pools and Router.routers too; the next game's run waits for
        // Router.routers to be null before it loads.
        opponents = null;
        pools = null;
        routers = null;
        Enemy.pools = null;
        Router.routers = null;
    }

    /**
     * Called after each touch pass; it adds board ammo to shotsLeft and board lives to active,
     * each with its own tone and a bar redraw, and plays a third tone when the board reports a
     * change.
     */
    private void applyPickups(){
        // The ammo and lives come from board counters that board.resetState() clears and the
        // touch handling just before this call sets.
        if (board.ammoCount > 0) {
            player.shotsLeft += board.ammoCount;
            sound.playTone(0);
            redraw = true;          // vypis herni statistiky
        }
        if (board.lifeCount > 0) {
            player.active += board.lifeCount;
            sound.playTone(1);
            redraw = true;          // vypis herni statistiky
        }
        if (board.modified) {
            sound.playTone(2);
        }        
    }

    /**
     * Called when an opponent's hit marker ends or no marker was free; an opponent with lives left
     * is made visible again, otherwise totalChasers drops.
     */
    private void removeOpponent(Enemy opponent){
        if (opponent.isActive()) {
            opponent.setVisible(true);
        } else if (--totalChasers == 0) {
        }        
    }

    /**
     * Opponents are hit only by obstacles whose owner is the player. The player is hit by
     * any obstacle not owned by the player. Every obstacle that hits is consumed, but only the
     * first one in a call costs a life. The method returns true only when a hit occurred.
     */
    private boolean checkCollision(Sprite targets[], Enemy chaser){
        if(!chaser.visible) return false;

        boolean collided = false;
        for (int j = targets.length - 1; j >= 0; --j) {
            Sprite obstacle = targets[j];
            // Example: a sprite owned by opponent A skips A itself and every other opponent; it
            // can hit only the player, and only sprites owned by the player can hit opponents.
            if (!obstacle.visible || obstacle.owner == chaser 
                    || (obstacle.owner != player && chaser != player)
                    || !obstacle.collidesWith(chaser)) continue;
            
            // Only the first hit in a call costs a life, shows a marker and scores; later
            // overlapping sprites are just hidden.
            if(!collided){

                collided = true;
                chaser.setVisible(false);
                chaser.active--;

                Sprite damageMarker=null;
                if (chaser == player) {
                    damageMarker = marker;
                    sound.playEffect(3);
                    sound.vibrate(100);
                } else {
                    score += chaser.points;

                    sound.playEffect(4);
                    // An opponent hit by the player's sprite adds its points and takes a free
                    // marker; with none free it is removed at once.
                    damageMarker = markerPool.findFree();
                    if(damageMarker != null) damageMarker.owner = chaser;
                    else removeOpponent(chaser);
                }

                if(damageMarker != null){
                    damageMarker.setVisible(true);
                    damageMarker.startAnimation();
                    damageMarker.posX = chaser.posX;
                    damageMarker.posY = chaser.posY;
                }
            }
            // Every overlapping sprite that passed the checks is used up, hit or not.
            obstacle.setVisible(false);
        }
        return collided;
    }
    /**
     * Stop thread.
     */
    public void stop() {
        // Only clears the field; run notices at its next loop test or thread check, so up to one
        // more frame may run.
        thread = null;
    }

    /**
     * Returning level loading progress.
     * @return Counter of loading, when is zero, loading ends
     */
    public int getLoadProgress() {
        // 100 before loading, 0 when readLevel ends, -1 once the game loop is running.
        return loading;
    }

    /**
     * Each call starts a new thread and puts it in thread, which makes any older loop stop at its
     * next check.
     */
    public void loadLevel(String level) {
        this.level = level;
        
        thread = new Thread(this);
        thread.start();
    }
}
