/*
 * Runs the whole game screen: the constructor shows a splash and starts run() on a new thread,
 * which loads images, sprites, sounds and the saved record, builds the main menu and then switches
 * to state 0. paint() and keyPressed() both branch on the integer state, so a new state needs
 * handling in both. onItemSelected() creates a RaceGame from a level path; state 9 draws its load
 * progress until it reports a negative value, and state 10 hands painting and keys to the game.
 * showResult() is called back at the end of a level and picks the results, high-score or
 * next-level screen. saveState() writes sound flags, progress and high scores to a record store
 * that run() reads back.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends FullCanvas implements Runnable {
	private String[] texts;
	private GMIDlet midlet;
	
	private Image splashImage;

	private RaceGame game;
	public Display display;
	public SoundManager sound;

	private MenuItem newGameItem;
	private MenuItem continueItem;
	private MenuItem optionsItem;
	private MenuItem exitItem;
	private MenuItem restartItem;
	private MenuItem helpItem;
	private MenuItem aboutItem;
	private MenuItem scoresItem;
	private MenuItem backItem;
	
	private MenuItem livesToggleItem;
	private MenuItem livesLabelItem;

	/**
	 * Forms both the record store name ("s_l") and the level resource prefix ("/l" followed by the
	 * stage number).
	 */
	private String saveKey = "l";

	/** Celkový poèet úrovní. */
	protected byte stageCount = 9;

	/**
	 * Index of the next level to play; 0 together with a score of 0 means there is no progress to
	 * continue or to confirm overwriting.
	 */
	private byte stage;
	private int score;
	
	private HighScores records;
	private Menu mainMenu;
	private Menu currentMenu;

	private String topLabel;
	private String bottomLabel;

	/**
	 * -1 splash, 0 main menu, 1 pause menu, 2 sound options, 3 text page, 4 level results, 5
	 * high-score name entry, 6 score table, 7 new-game confirmation, 9 level loading, 10 game
	 * running.
	 */
	private int state = -1;
	protected Image bottomBar;
	/**
	 * Set after the splash and on showNotify so the next menu paint draws bottomBar once at the
	 * top; the menu paints after that leave it alone.
	 */
	private boolean needsRedraw;

	private int lineHeight;

	private Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	private int backgroundColor = 0x0000;
	private int highlightColor = 0xffff00;
	private Image upArrow;
	private Image downArrow;
	private Menu resultMenu;

	/**
	 * Counts down from 100 as run() loads; the splash bar is drawn only while it is strictly
	 * between 0 and 100, and its fill grows as the value drops.
	 */
	private int progress = 100;

	/** Tabulka zavadìèù cest/fragmentù na refence. */
	private static Vector imagePaths = new Vector(30);
	/** Tabulka zavadìèù referencí na obrázky. */
	private static Vector imageCache = new Vector(30);


	/**
	 * texts and the first splash image are loaded before the loader thread starts, so the first
	 * paint in state -1 already has them.
	 */
	public GameCanvas(GMIDlet midlet) {
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);
		this.lineHeight = smallFont.getHeight() + 1;

		texts = GMIDlet.readStrings(getClass().getResourceAsStream("/sgc"));
		sound = new SoundManager();

		try {
			splashImage = Image.createImage("/sp.png");
		} catch (IOException ex) {
		}

		repaint();
		(new Thread(this)).start();
	}


	public void paint(Graphics g) {
		if (state == 10) {
			game.paint(g);

		} else if (state != -1) {
			if (needsRedraw) {
				g.drawImage(bottomBar, 0, 0, Graphics.LEFT | Graphics.TOP);
				needsRedraw = false;
			}

			// translate() adds to the current offset, so subtracting getTranslateX/Y first makes
			// the new origin absolute: left edge, just below bottomBar.
			g.translate(-g.getTranslateX(),
					bottomBar.getHeight() - g.getTranslateY());

			// vykresli pozadi
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight() - bottomBar.getHeight());

			// fixni  posunuti ...
			g.translate(10 - g.getTranslateX(), 0);

			if (state == 9) {
				g.setColor(0xffffff);
				g.setFont(bigFont);

				// A negative value means the level is loaded; the state changes inside paint, so
				// the next repaint hands drawing to game.paint().
				int percent = game.getLoadProgress();
				if (percent < 0) {
					// hotovo
					state = 10;
					percent = 0;
				}

				// vypocitej posun textu o polovinu vysky menu ...
				int yPos = ((getHeight() - bottomBar.getHeight()) >> 1) - 30;
				int panelWidth = getWidth() - 20;

				g.drawString(texts[10], (panelWidth) >> 1, yPos,
						Graphics.TOP | Graphics.HCENTER);

				g.setColor(0xffffff);
				g.drawRoundRect((panelWidth >> 2) - 2, yPos + 30, (panelWidth >> 1) + 3, 13, 4, 4);

				g.setColor(0x999999);
				// Fill width is half the panel scaled by the percentage done; with panelWidth 108
				// and percent 40 it is 54 * 60 / 100 = 32 pixels.
				g.fillRoundRect(panelWidth>>2, yPos + 32, (panelWidth >> 1)*(100 - percent)/100, 10, 4, 4);

			} else if (currentMenu != null) {
				currentMenu.draw(g);

				// topLabel is drawn 45 pixels from the left and bottomLabel 45 pixels from the
				// right, over the left and right soft keys.
				if ((topLabel != null) || (bottomLabel != null)) {
					// vykresli softlabely ...
					g.translate(-g.getTranslateX(),
							getHeight() - g.getTranslateY() - lineHeight);

					// nastav font
					g.setFont(smallFont);
					// nastav barvu
					g.setColor(highlightColor);

					if (topLabel != null) {
						g.drawString(topLabel, 45, 0, Graphics.TOP | Graphics.HCENTER);
					}
					if (bottomLabel != null) {
						g.drawString(bottomLabel, getWidth() - 45, 0, Graphics.TOP | Graphics.HCENTER);
					}
				}

				// vykresli šipky
				g.translate((getWidth() >> 1) - g.getTranslateX(), getHeight()
						- g.getTranslateY() - lineHeight);

				// Arrows are centred at the bottom line; the down arrow is placed below the up
				// arrow using the up arrow's height.
				if ((upArrow != null) && (currentMenu.canScrollUp())) {
					g.drawImage(upArrow, 0, 0, Graphics.TOP | Graphics.HCENTER);
				}
				if ((downArrow != null) && (currentMenu.canScrollDown())) {
					g.drawImage(downArrow, 0, upArrow.getHeight() + 2,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
		} else {
			// kresli splash screen

			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(splashImage, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
			// Forces bottomBar to be drawn on the first menu paint after the splash.
			needsRedraw = true;

			if (progress >0 && progress < 100) {
				int panelWidth = getWidth();
				g.setColor(0xffffff);
				g.drawRoundRect((panelWidth >> 2) - 2, getHeight() - 30, (panelWidth >> 1) + 3, 13, 4, 4);

				g.setColor(0x999999);
				g.fillRoundRect(panelWidth>>2, getHeight() - 28, (panelWidth >> 1)*(100 - progress)/100, 10, 4, 4);	
			}
		}
	}


	/**
	 * Resumes a running game and re-applies the backlight setting when the canvas becomes visible
	 * again.
	 */
	public void showNotify() {
		needsRedraw = true;
		if (state == 10) {
			game.resume();
		}
		sound.lightsOn();
	}

	

	public void hideNotify() {
		if (state == 10) {
			game.pause();
		}
	}


	/**
	 * The resource holds a short line count followed by that many UTF strings; each becomes a
	 * type-2 item in a fresh menu shown in state 3. Errors are only printed and leave the state as
	 * it was set.
	 */
	private void loadTextMenu(String filename) {
		try {
			DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream("/" + filename));
			state = 3;
			currentMenu = new Menu(getWidth() - 20, getHeight()
					- bottomBar.getHeight() - lineHeight, 1);
			currentMenu.indent = 20;
			currentMenu.layout = 1;

			// pocet radku oznamuje v zacatku streamu
			short numLines = dis.readShort();
			for (int i = 0; i < numLines; i++) {
				currentMenu.addItem(2, dis.readUTF());
			}
			dis.close();
			// texts[0] is one of the labels keyPressed accepts, by identity, for returning to the
			// main menu with the left soft key.
			topLabel = texts[0];

			repaint();
		} catch (Exception ex) {
			System.out.println("ERROR: " + ex.toString());
			ex.printStackTrace();
		}
	}


	/**
	 * Layout: flags, stage, stageCount, then score in two bytes high byte first, then the
	 * high-score table from offset 5. Only the low 16 bits of score are written; for example 1000
	 * becomes 3 and 232.
	 */
	public void saveState() {
		// byte flags, stage, stageCount, score, zaznamy
		byte[] data = new byte[HighScores.getLimit() + 5];
		data[0] = sound.flags;
		data[1] = stage;
		data[2] = stageCount;
		data[3] = (byte) ((score >>> 8) & 0xff);
		data[4] = (byte) ((score >>> 0) & 0xff);
		records.serialize(data, 5);

		RecordStore rs = null;
		try {
			// The store is created if missing; record 1 is added on the first save and overwritten
			// afterwards. A failure only closes the store.
			rs = RecordStore.openRecordStore("s_" + saveKey, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException ex) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException ex1) {
				// zahazujeme
			}
		}

		sound.lightsOff();
	}


	/**
	 * Zobrazuje viditelné výsledky.
	 */
	public void showResult(boolean isSuccess, int levelScore, int maxScore,
			int destroyed, int timePassed) {
		// sum is shown and offered to the high-score table even on failure, but only a success
		// adds it to the running score.
		int sum = levelScore + score;
		if (isSuccess) {
			score = sum;
		}

		resultMenu = new Menu(getWidth() - 20, getHeight()
				- bottomBar.getHeight() - lineHeight, 1);
		resultMenu.addItem(1, texts[11] + " " + stage);
		resultMenu.addItem(1, isSuccess ? texts[12]
				: texts[13]);
		resultMenu.addItem(1, texts[14] + ": " + sum);
		resultMenu.addItem(1, texts[21] + ": " + destroyed);

		// Time is shown as minutes:seconds with a zero pad; 125 seconds gives "2:05".
		int seconds = timePassed % 60;
		resultMenu.addItem(1, texts[22] + ": " + (timePassed / 60) 
				+ ":" + (seconds < 10 ? "0" : "") + seconds);
		if (isSuccess) {
			stage++;
		}

		// After a won level with levels left, the results show the continue label. Otherwise
		// records.insert decides: a returned menu means the sum ranks and a name is entered first
		// (state 5).
		if (isSuccess && (stage != stageCount)) {
			state = 4;
			currentMenu = resultMenu;
			topLabel = texts[2];
			bottomLabel = texts[6];
		} else {
			// konec hry nebo neuspech, zkus tabulku vysledku
			currentMenu = records.insert(sum);
			if (currentMenu != null) {
				state = 5;
				bottomLabel = texts[0];
				topLabel = null;
			} else {
				state = 4;
				currentMenu = resultMenu;
				topLabel = texts[2];
				// On failure the restart label is offered; after the last level stage and score
				// are reset, so the game starts over.
				if (stage < stageCount) {
					bottomLabel = texts[5];
				} else {
					bottomLabel = null;
					stage = 0;
					score = 0;
				}
			}
		}

		if (isSuccess) {
			sound.playEffect(1);
		} else {
			sound.playEffect(2);
		}

		// prekresli obrazovku
		game = null;
		repaint();
	}


	/** Vlastni zavadec prostredi. */
	public void run() {
		// nacti splash obrazovku
		Image splash2 = null;
		try {
			splash2 = Image.createImage("/sp2.png");
		} catch (IOException ex) {
		}

		if (splash2 != null) {
			// pockej 2s
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ex1) {
			}

			// nastav pomale splash screen
			splashImage = splash2;
			splash2 = null;

			repaint();
		}

		// pockej 3s
		long dueTime = System.currentTimeMillis() + 3000;

		sound.lightsOn();
		// nacti obrazky

		// nacti bottom bar
		bottomBar = loadImage("/cu.png");

		// nacti sipky
		upArrow = loadImage("/au.png");
		downArrow = loadImage("/ad.png");

		progress = 80;
		repaint();

		// Backdrop images are sized to the screen minus twice the bottomBar height.
		Backdrop.allocateImages(getWidth(), getHeight() - (bottomBar.getHeight() << 1));
		Backdrop.tileSheet = loadImage("/t0.png");

		progress = 60;
		repaint();

		// The result is discarded: the call only fills the static cache, so later loadImage calls
		// for this path return the same image.
		loadImage("/no.png");
		progress = 50;
		repaint();

		// laduj image effecty
		loadImage("/cd.png");
		progress = 40;
		repaint();

		// nacti sprity
		DataInputStream din = new DataInputStream(getClass()
				.getResourceAsStream("/spr"));
		try {
			short numSprites = din.readShort();
			Sprite.initCache(numSprites);

			// Spreads 20 progress points over the sprites; with 4 sprites each step is 5 and
			// progress goes from 40 to 20. With more than 20 sprites the step is 0.
			final int step = 20/numSprites;

			for (int idx = 0; idx < numSprites; idx++) {
				Sprite.loadIntoCache(din);
				progress -= step;
				repaint();
			}
			din.close();

		} catch (IOException ex) {
			System.err.println("ERROR: chyba nacitani spritu!");
			ex.printStackTrace();
		}
		progress = 10;

		sound.panelWidth = getWidth() - 20;
		sound.panelHeight = getHeight() - bottomBar.getHeight() - lineHeight;

		// laduj data
		RecordStore rs = null;
		try {
			// Opening with create false throws when nothing was saved; the catch then starts with
			// an empty high-score table.
			rs = RecordStore.openRecordStore("s_" + saveKey, false);
			byte[] buffer = rs.getRecord(1);
			rs.closeRecordStore();

			if (buffer == null) {
				// neco se ponekud podelalo ...
				// => smazat? Nebo polopatecky opravit?
			} else {
				// byte flags, stage, stageCount, score, zaznamy
				sound.flags = buffer[0];
				stage = buffer[1];
				stageCount = buffer[2];
				// Reads back the two bytes written by saveState as an unsigned value from 0 to
				// 65535.
				score = ((buffer[3] & 0xff) << 8) | ((buffer[4] & 0xff) << 0);
				records = new HighScores(buffer, 5);
			}

		} catch (RecordStoreException ex) {
			records = new HighScores(null, 0);

			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException ex1) {
				// neni uplne dulezite
			}

		}

		records.width = getWidth() - 20;
		records.height = getHeight() - bottomBar.getHeight() - lineHeight;

		progress = 6;
		repaint();

		// priprav menu
		mainMenu = new Menu(getWidth() - 20, getHeight() - bottomBar.getHeight() - lineHeight, 0);
		continueItem = mainMenu.addItem(0, texts[6]);
		restartItem = mainMenu.addItem(0, texts[5]);
		newGameItem = mainMenu.addItem(0, texts[4]);
		scoresItem  = mainMenu.addItem(0, texts[9]);
		livesLabelItem = mainMenu.addItem(1, texts[15]);
		livesToggleItem = mainMenu.addItem(0, new String[] {texts[17], texts[18]});
		// Toggle state 0 selects the first label (texts[17]); state 1 is shown when flag 16 is
		// clear, matching the rule in onItemSelected.
		if (!sound.hasFlag(16)) {
			livesToggleItem.setState(1);
		}
		optionsItem = mainMenu.addItem(0, texts[3]);
		helpItem = mainMenu.addItem(0, texts[7]);
		aboutItem   = mainMenu.addItem(0, texts[8]);
		exitItem    = mainMenu.addItem(0, texts[1]);
		
		backItem = mainMenu.addItem(0,texts[19]);

		// Called directly on this loader thread, so sounds are loaded and the start effect is
		// tried before the splash ends.
		sound.run();

		progress = 3;
		repaint();

		progress = 0;
		repaint();

		// melo by to trvat v zavazku 3s
		long howLong = dueTime - System.currentTimeMillis();
		if (howLong > 0) {
			try {
				Thread.sleep(howLong);
			} catch (InterruptedException ex2) {
			}
		}

		// Clearing splashImage lets keyPressed start handling keys.
		splashImage = null;
		setState(0);
		repaint();
	}
	

	/**
	 * State 0 is the main menu; any other value is the pause menu, which enables only restart,
	 * back and the items left untouched, and shows the texts[20] label.
	 */
	private void setState(int state) {
		final boolean mainMenu = (state == 0);

		// povol sejvovacÃ­ polozky jen, pokud to mÃ¡ cenu
		continueItem.setEnabled(mainMenu && (stage > 0));
		restartItem.setEnabled(!mainMenu);
		newGameItem.setEnabled(mainMenu);
		livesLabelItem.setEnabled(mainMenu);
		scoresItem.setEnabled(mainMenu);
		livesToggleItem.setEnabled(mainMenu);
		aboutItem.setEnabled(mainMenu);
		exitItem.setEnabled(mainMenu);
		backItem.setEnabled(!mainMenu);
		
		if(!mainMenu) {
			topLabel = texts[20];
		}
		
		this.currentMenu = this.mainMenu;
		this.mainMenu.init();
		this.state = state;
	}
	

	/**
	 * Keys are ignored until loading finishes. -6 and -7 are the left and right soft keys of
	 * FullCanvas.
	 */
	public void keyPressed(int key) {
		if (splashImage != null) {
			return;
		}

		if (state == 10) { // hra bezi
			if (game == null) {
				System.out.println("ASSERT: game == null");
			}

			// The left soft key pauses the game and opens the menu in pause mode (state 1).
			if (key == -6) {
				// asi vyslovna aktivace pauzy
				game.pause();
				setState(1);
				repaint();
			} else {
				game.queueKey(key);
			}

		} else if (currentMenu == mainMenu) { // vykresluje se hlavni menu
			// In the main or pause menu the left soft key resumes a paused game; with no game it
			// does nothing.
			if (key == -6) {
				if (game != null) {
					currentMenu = null;
					state = 10;
					game.resume();
					repaint();
				}
			} else {
				MenuItem item = mainMenu.handleKey(key, mapKey(key));
				onItemSelected(item);
				repaint();
			}

		
		} else if (key == -6
				&& ( ( topLabel == texts[0] )
				|| ( topLabel == texts[2] )
				|| ( topLabel == texts[23] ) ) ) {
			
			// zpet nebo zpet do menu, pokud jsou nejake rSoftLabely
			
			if(game==null) {
				// Reached only when topLabel is one of the three back labels, compared by
				// identity. With no game this returns to the main menu; with a paused game it
				// returns to the pause menu and keeps its item states.
				setState(0);
			} else {
				state = 1;
			}
			currentMenu = mainMenu;
			if(state==1) {
				topLabel = texts[20];
			} else {
				topLabel = null;
			}
			bottomLabel = null;

			repaint();
		
		} else { // hra je zastavena, tedy riÃ­dÃ­ menu
			switch (state) {
			case 2:
				// Each key goes to the options menu, and the item it returns (or null) is passed
				// to SoundManager to flip a flag.
				sound.onToggle(currentMenu.handleKey(key, mapKey(key)));
				break;

			case 3:
				currentMenu.handleKey(key, mapKey(key));
				break;

			case 4:
				// rSoftLabely jsou disponibilni?
				if ((key == -7) && (bottomLabel != null)) {

					// Identity compare against the same string assigned in showResult: restart
					// repeats the current stage, otherwise continue plays the next one.
					if (bottomLabel == texts[5]) {
						onItemSelected(restartItem);

					} else {
						if (bottomLabel != texts[6]) {
							System.out
									.println("ASSERT: na rSoftLAbel ocekavano "
											+ texts[6] + " misto "
											+ bottomLabel);
						}
						onItemSelected(continueItem);
					}
					topLabel = null;
					bottomLabel = null;

				} else {
					// getGameAction is used here, not mapKey, so the soft keys are not turned into
					// FIRE for the results menu.
					currentMenu.handleKey(key, getGameAction(key));
				}
				break;

			case 5:
				if (key == -7) {
					// The right soft key stores the entered name and then shows the results
					// screen, with the same restart or reset rule as showResult.
					records.setName(currentMenu.getSelectedText());
					currentMenu = resultMenu;
					topLabel = texts[2];
					state = 4;

					if (stage < stageCount) {
						bottomLabel = texts[5];
					} else {
						bottomLabel = null;
						stage = 0;
						score = 0;
					}
				} else {
					currentMenu.handleKey(key, getGameAction(key));
				}
				break;

			case 6: // komplet top score
				currentMenu.handleKey(key, mapKey(key));
				break;

			case 7: // Jit zpatky bez uloÅ¾enÃ­
				// The right soft key confirms the new game; onItemSelected sees state 7 and clears
				// stage and score.
				if(key == -7) {
					onItemSelected(newGameItem);
					topLabel = null;
					bottomLabel = null;
				}
				break;
			}

			repaint();
		}
	}
	

	/**
	 * Null, which the menus return when a key selected nothing, is ignored.
	 */
	public void onItemSelected(MenuItem selected) {
		if(selected == null) {
			return;
		}

		if (selected == newGameItem || selected == continueItem || selected == restartItem) {
			if (game != null) {
				game.stop();
				game = null;
			}
			// pokud nic nemame, tak je to normalni hra, jinak se ptat
			if (selected == newGameItem && (stage > 0 || score > 0)) {
				// The first request with progress opens the confirmation screen and returns; the
				// repeat call from state 7 resets progress and falls through to start the game.
				if(state != 7) {
					state = 7;
					currentMenu = new Menu(getWidth() - 20, getHeight()	- bottomBar.getHeight()	- lineHeight, 1);
					currentMenu.addItem(2, texts[26]);
					bottomLabel = texts[24];
					topLabel = texts[23];
					repaint();
					return;
					
				}else{ // uz to bylo vubec poprve nastaveni, jit dal
					stage = 0;
					score = 0;
				}				
			}
			
			game = new RaceGame(this);
			currentMenu = null;
			state = 9;
			game.sound = sound;

			// Level resource name is "/" + saveKey + stage, for example "/l3" for stage 3.
			StringBuffer sb = new StringBuffer("/");
			sb.append(saveKey);
			sb.append(stage);
			game.loadLevel(sb.toString());
			
		} else if (selected == aboutItem) {
			loadTextMenu("ab");
			
		} else if (selected == helpItem) {
			loadTextMenu("he");
			
		} else if (selected == scoresItem) {
			this.state = 6;
			currentMenu = records.listAll();
			topLabel = texts[0];
			
		} else if (selected == exitItem) {
			midlet.quit();
			
		} else if (selected == backItem) {
			// backItem is enabled only in the pause menu, where a game exists.
			game.stop();			
			game = null;
			setState(0);
			topLabel = null;
			bottomLabel = null;
			repaint();
			
		} else if(selected == livesToggleItem) {
			// Flag 16 is set when the toggle shows its first option (state 0).
			sound.setFlag(16, (livesToggleItem.getState() == 0));
			
		} else if (selected == optionsItem) {
			this.state = 2;
			currentMenu = sound.buildMenu();
			topLabel = texts[0];
		}
	}
	

	/**
	 * Maps digit keys 2, 4, 6 and 8 to directions, and the soft keys and 5 to FIRE; other keys use
	 * the platform game action.
	 */
	public int mapKey(int key) {
		switch (key) {
		// šipky
		case Canvas.KEY_NUM2:
			return (Canvas.UP);
		case Canvas.KEY_NUM4:
			return (Canvas.LEFT);
		case Canvas.KEY_NUM6:
			return (Canvas.RIGHT);
		case Canvas.KEY_NUM8:
			return (Canvas.DOWN);

		// další známé
		case -7:
		case -6:
		case -5:
		case Canvas.KEY_NUM5:
			return (Canvas.FIRE);
		
		
		default:
			return (getGameAction(key));
		}
	}
	
	
	/**
	 * Nahrava obraz pro pritomne pro pouziti ve hre.
	 * 
	 * @param path
	 *            cesta k souboru
	 * @return aktualni reference na novy nahrany objekt, prípade stary
	 *         nahrany.
	 */
	public static Image loadImage(String path) {
		// imagePaths and imageCache are parallel, so a path's index is also its image's index. A
		// failed load adds nothing and returns null, so the next call tries again.
		int idx = imagePaths.indexOf(path);
		Image retval = null;

		if (idx < 0) {
			// neni nahrano
			try {
				retval = Image.createImage(path);
				imageCache.addElement(retval);
				imagePaths.addElement(path);
			} catch (Exception ex) {
				System.out.println("ERROR: image " + path
						+ " not found. " + ex);
			}
		} else {
			// uz je nahrano
			retval = (Image) imageCache.elementAt(idx);
		}

		return (retval);
	}

}
