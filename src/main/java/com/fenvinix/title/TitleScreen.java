/*
 * Runs the title sequence as one blocking loop. Each pass reads a single key state from the
 * GameScreen, updates a small state machine (title, menu, submenu, animation and teardown),
 * repaints the screen black with that state's sprites, flushes and sleeps for a delay set by the
 * state. Up and down keys move the selection index and a target Y kept in cursorY, and
 * animateArrows eases both arrow sprites toward that target on each menu frame. Menu entries that
 * fade out block inside fadeOut and then reach teardown, which drops the music and sprite
 * references and passes the selection to a GameState whose runLoop runs inside this loop. The
 * volume and credits screens run synchronously from the submenu and hand control back here when
 * they return.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameState;
import unnamed.Music;
import unnamed.VolumeScreen;
import unnamed.AnimSprite;
import unnamed.CreditsScreen;

public final class TitleScreen{

    /**
     * Milliseconds slept after each pass. Every painting branch except teardown sets its own
     * value: 200 for the title, 100 for the menus and 33 for the animation.
     */
    private long frameDelay;
    /**
     * This is runLoop's exit test. exitGame and teardown set it, and the submenu holds it true
     * only while a nested screen's run() is in progress.
     */
    private boolean stopped;

    private GameScreen canvas;
    private Graphics graphics;
    private Music music;

    // #ANIMATION variables
    private AnimSprite animation;
    /**
     * idleFrames counts title passes since the menu was last opened. sequenceIndex is the
     * AnimSprite sequence in use; it runs 0 to 8, then keeps rising past 8 while waiting to
     * return. animTick counts animation passes so the sprite advances on every fourth one.
     */
    private short idleFrames, sequenceIndex, animTick;
    /**
     * One-element holder for the Y the arrows ease toward. The up/down handlers and updateCursor
     * write it, and animateArrows reads it.
     */
    private int[] cursorY;
    /**
     * bottomBorder is the height of the black strip under the title image. cursorOffset and
     * itemSpacing place the arrow target relative to the menu rows, which are 12 px apart.
     */
    private int bottomBorder = 30, cursorOffset = 8, itemSpacing = 12;

    private Sprite infoSprite, selectSprites[], deviseSprites[], arrowSprites[], titleSprite;
    private short selection;
    /**
     * Timestamps for hasIntervalElapsed. A firstTickTime of 0 means no interval is being timed.
     */
    private long firstTickTime = 0, tickTime = 0;

    private short state;
    /**
     * inputLocked blocks the fire key. hasExtraOption adds a fourth main-menu row. startRequested
     * makes the next title pass switch to the menu.
     */
    private boolean inputLocked = false, hasExtraOption, continueEnabled = false, startRequested;
    /**
     * Height of the black strips drawn over the title. openSelectMenu sets it to -1, each menu
     * pass decrements it until it falls below -1 (which unlocks input), and fadeOut grows it from
     * there.
     */
    private int fadeHeight = 0;

    private boolean blink = true;
    private byte blinkPhase = 0;

    /**
     * Sets up the title screen and starts the title music
     * @param canvas Canvas from the parent class to paint
     * @param graphics The graphics object used for painting
     */
    public TitleScreen(GameScreen canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        canvas.setFullScreenMode(true);
        this.frameDelay = 100;
        this.sequenceIndex = 0;
        this.animTick = 0;
        // Only when GameScreen.hasSave() is true does the menu gain its extra row and the cursor
        // start on entry 1.
        this.continueEnabled = GameScreen.hasSave();
        if (this.continueEnabled) this.hasExtraOption = true;
        try {
			// Narrow screens use the smaller title image
			if (GameScreen.screenWidth < 230 ) {
				titleSprite = new Sprite(Image.createImage("/images/title/titleup176.png"));
			} else {
				titleSprite = new Sprite(Image.createImage("/images/title/titleup.png"));
			}
			// Centres the title on the canvas. The right-hand mask in the title state relies on
			// this, because it makes the left and right margins equal.
			titleSprite.setPosition((canvas.getWidth() - titleSprite.getWidth())/2, (canvas.getHeight() - titleSprite.getHeight())/2);
			infoSprite = new Sprite(Image.createImage("/images/title/info.png"));
			// The info image shares the title's left edge and bottom edge. It stays hidden until
			// loadSelectMenu shows it.
			infoSprite.setPosition(titleSprite.getX(), titleSprite.getY() + titleSprite.getHeight() - infoSprite.getHeight());
			infoSprite.setVisible(false);
        	System.gc();
			music = new Music("/sounds/title.mid", "audio/midi");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
        // Looping playback starts at the stored volume and continues through every menu state
        // until teardown or exitGame stops it.
        music.setLooping(true);
        music.setVolume(GameScreen.getVolume());
        music.play(1);
        if (state == STATE_SELECT) {
        	fadeHeight = 21;
            loadSelectMenu();
        }
    }


    /**
     * Rebuilds all menu arrays each time the menu opens from the title. This also empties
     * deviseSprites, so the submenu images reload on first use. select.png is cut into 2 columns
     * by 5 rows (10 frames), and state.png into 3 frames in one row, which the arrows cycle
     * through.
     */
    private void loadSelectMenu() {
    	selectSprites = new Sprite[5];
    	arrowSprites = new Sprite[2];
    	deviseSprites = new Sprite[4];
    	cursorY = new int[1];
    	try {
    		infoSprite.setVisible(true);
    		Image select = Image.createImage("/images/select.png");
	        for(int i=0; i<5; i++) {
	        	selectSprites[i] = new Sprite(select, select.getWidth()/2, select.getHeight()/5);
	        }
	        Image arrowImage = Image.createImage("/images/state.png");
	        for(int i=0; i<2; i++) {
	        	arrowSprites[i] = new Sprite(arrowImage, arrowImage.getWidth()/3, arrowImage.getHeight());
	        }
        	System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
        selectSprites[0].setFrame(1);
        selectSprites[1].setFrame(2);
        selectSprites[2].setFrame(4);
        selectSprites[3].setFrame(8);
        // Positions the rows before the arrows, because the arrows and the cursor target are
        // placed relative to selectSprites[0].
        paintSelectMenu();
        arrowSprites[0].setPosition(selectSprites[0].getX() - arrowSprites[0].getWidth(), selectSprites[0].getY());
        arrowSprites[1].setPosition(selectSprites[0].getX() + selectSprites[0].getWidth(), selectSprites[0].getY());
        cursorY[0] = selectSprites[0].getY() - cursorOffset;
    }

    /**
     * Cuts devise.png into 2 columns by 4 rows, which gives each of the four submenu entries a
     * plain frame and a highlighted frame. runLoop calls this only while deviseSprites[0] is still
     * null.
     */
    private void loadDeviseMenu() {
    	try {
	        Image devise = Image.createImage("/images/devise.png");
	        for (int i=0; i<4; i++) {
	        	deviseSprites[i] = new Sprite(devise, devise.getWidth()/2, devise.getHeight()/4);
	        }
        	System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!1");
		}
        deviseSprites[0].setFrame(1);
        deviseSprites[1].setFrame(2);
        deviseSprites[2].setFrame(4);
        deviseSprites[3].setFrame(6);
    }

    /** Main loop, paints all the visual stuff and controls key input */
	public final void runLoop(){
        // Each pass handles one key state, clears the screen, paints the current state, flushes
        // and sleeps. Key handling sees the state left by the previous pass, so the title-to-menu
        // switch made while painting affects input only on the next pass.
        while (!this.stopped) {
	        if (state != STATE_ANIMATION) {
		        switch(canvas.getKeyStates()){
		            case -7: // back
		            	// Back goes one level up: submenu to menu, menu to title, and title exits
		            	// the game.
		            	if (state == STATE_EMPTY) {
		            		exitGame();
		            	} else if (state == STATE_SELECT) {
		            		state = STATE_EMPTY;
		            		startRequested = false;
		            		infoSprite.setVisible(false);
		            	} else if (state == STATE_DEVISE) {
		            		state = STATE_SELECT;
		            		// Back on the entry that opened the submenu.
		            		if (hasExtraOption) selection = 2;
		            		else selection = 1;
		            		updateCursor();
		            	}
		            	break;
		            case -6:
		            	// Most keys only call openSelectMenu, which acts solely in the title
		            	// state, so any key leaves the title.
		            	openSelectMenu();
		            	break;
		            case Canvas.KEY_NUM0:
		            case Canvas.KEY_NUM1:
		            case Canvas.KEY_NUM3:
	            	case Canvas.KEY_NUM7:
	            	case Canvas.KEY_NUM9:
	            		openSelectMenu();
	            		break;
	            	case Canvas.KEY_STAR:
	            	case Canvas.KEY_POUND:
	            		openSelectMenu();
	            		break;
		            // Up wraps from entry 0 to the last entry, which is 3 with the extra row and 2
		            // without. With Y = selectSprites[0].getY(), the menu target is Y - 8 +
		            // selection*12 + 4; for example, selection 2 gives Y + 20. The submenu target
		            // is Y - 8 + (selection+1)*12.
		            case -1:
		            case Canvas.KEY_NUM2:
		            	if (state == STATE_SELECT) {
			            	selection--;
			            	if (selection < 0) {
			            		if (hasExtraOption) selection = 3;
			            		else selection = 2;
			            	}
			            	cursorY[0] = selectSprites[0].getY() - cursorOffset + selection*itemSpacing + 4;
		            	} else if (state == STATE_DEVISE) {
			            	selection--;
			            	if (selection < 0) selection = 3;
			            	cursorY[0] = selectSprites[0].getY() - cursorOffset + (selection+1)*itemSpacing;
		            	}
		            	openSelectMenu();
		            	break;
		            // Down wraps the other way, from past the last entry back to 0, using the same
		            // target formulas.
		            case -2:
		            case Canvas.KEY_NUM8:
		            	if (state == STATE_SELECT) {
			            	selection++;
			            	if (hasExtraOption) {
			            		if (selection > 3) selection = 0;
			            	} else if (selection > 2) {
			            		selection = 0;
			            	}
			            	cursorY[0] = selectSprites[0].getY() - cursorOffset + selection*itemSpacing + 4;
		            	} else if (state == STATE_DEVISE) {
			            	selection++;
			            	if (selection > 3) selection = 0;
			            	cursorY[0] = selectSprites[0].getY() - cursorOffset + (selection+1)*itemSpacing;
		            	}
		            	openSelectMenu();
		            	break;
		            case -4:
		            case Canvas.KEY_NUM6:
		            	openSelectMenu();
		            	break;
		            case -3:
		            case Canvas.KEY_NUM4:
		            	openSelectMenu();
		            	break;
		            case -5:
		            case Canvas.KEY_NUM5:
		            	// The main-menu entries depend on hasExtraOption. With it, 0 and 1 fade
		            	// out, 2 opens the submenu and 3 exits. Without it, 0 fades out, 1 opens
		            	// the submenu and 2 exits.
		            	if (!inputLocked) {
			            	if (state == STATE_SELECT) {
			            		if (!hasExtraOption) {
			            			if (selection == 0) {
			            				// fadeOut blocks until the strips cover the title, then
			            				// leaves state at STATE_CLEAR. The teardown branch below
			            				// therefore runs in this same pass, and the selection kept
			            				// here is what GameState receives.
			            				fadeOut((short)99);
			            				inputLocked = true;
			            			} else if (selection == 1) {
			            				if (deviseSprites[0] == null) loadDeviseMenu();
				            			state = STATE_DEVISE;
				            			selection = 0;
				            			cursorY[0] = selectSprites[0].getY() - cursorOffset + (selection+1)*itemSpacing;
			            			} else if (selection == 2) {
			            				exitGame();
			            			} else if (selection == 3) {
			            			}
			            		} else {
			            			if (selection == 0) {
			            				fadeOut((short)99);
			            				inputLocked = true;
			            			} else if (selection == 1) {
			            				fadeOut((short)99);
			            				inputLocked = true;
			            			} else if (selection == 2) {
			            				if (deviseSprites[0] == null) loadDeviseMenu();
				            			state = STATE_DEVISE;
				            			selection = 0;
				            			updateCursor();
			            			} else if (selection == 3) {
			            				exitGame();
			            			} else if (selection == 4) {
			            			}
			            		}
			            	} else if (state == STATE_DEVISE) {
		            			// Submenu entries: 0 plays the AnimSprite, 1 and 2 run the volume
		            			// and credits screens synchronously, and 3 returns to the main
		            			// menu at entry 0.
		            			if (selection == 0) {
		            				state = STATE_ANIMATION;
		            				animation = AnimSprite.loadFromPath("4004", "/file/newsprite/");
					            	animation.setPosition((canvas.getWidth() - animation.getWidth())/2, (canvas.getHeight() - animation.getHeight())/2);
					            	animation.selectSequence(0);
					            	animation.frameIndex = 0;
			            			System.gc();
				            		selection = 0;
				            		updateCursor();
				            		} else if (selection == 1) {
				            			// stopped is cleared again before runLoop tests it, so the
				            			// title loop resumes at the submenu once run() returns.
				            			stopped = true;
				            			VolumeScreen settings = new VolumeScreen(canvas, graphics, music);
				            			settings.run();
				            			stopped = false;
				            			state = STATE_DEVISE;
				            		} else if (selection == 2) {
				            			stopped = true;
				            			CreditsScreen help = new CreditsScreen(canvas, graphics);
				            			help.run();
				            			stopped = false;
				            		} else if (selection == 3) {
				            			state = STATE_SELECT;
				            			selection = 0;
				            			updateCursor();
				            		}
			            	}
		            	}
		            	// openSelectMenu acts only in the title state, so calling it after every
		            	// key has no effect in the other states.
		            	openSelectMenu();
		            	break;
		        }
	        } else if (state == STATE_ANIMATION) {
	        	switch(canvas.getKeyStates()){
	        		case -7:
	        		case -6:
	        		case -5:
	        		case -4:
	        		case -3:
	        		case -2:
	        		case -1:
	            	case Canvas.KEY_POUND:
	            	case Canvas.KEY_STAR:
	            	case Canvas.KEY_NUM0:
	            	case Canvas.KEY_NUM1:
	            	case Canvas.KEY_NUM2:
	            	case Canvas.KEY_NUM3:
	            	case Canvas.KEY_NUM4:
	            	case Canvas.KEY_NUM5:
		            case Canvas.KEY_NUM6:
	            	case Canvas.KEY_NUM7:
	            	case Canvas.KEY_NUM8:
	            	case Canvas.KEY_NUM9:
	            		// Each key press steps to the next sequence up to 8. After that, a press
	            		// returns to the submenu only if the held frame 4 has been reached;
	            		// earlier presses just raise sequenceIndex further.
	            		sequenceIndex++;
	            		if (sequenceIndex <= 8) {
	            			animation.selectSequence(sequenceIndex);
	            			animation.frameIndex = 0;
	            			System.gc();
	            		}
	            		if (sequenceIndex > 8 && animation.frameIndex == 4) {
	            			state = STATE_DEVISE;
	            			selection = 0;
	            			sequenceIndex = 0;
        					animation.selectSequence(sequenceIndex);
        					animation.frameIndex = 0;
	            			updateCursor();
	            		}
	            		break;
	            }
	        }
	        // The fills below also rely on this black color, and it stays set for the rest of the
	        // pass.
	        graphics.setColor(0, 0, 0);
	        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
	        if (state == STATE_EMPTY) {
	            frameDelay = 200;
	            if (blink) blink = false;
	            else blink = true;
	            titleSprite.paint(graphics);
	            // The switch to the menu happens here, one pass after openSelectMenu ran, so the
	            // first menu frame is painted on the next pass.
	            if (startRequested) state = STATE_SELECT;
	            // Masks a bottomBorder-tall strip below the title image.
	            graphics.fillRect(0, titleSprite.getY()+titleSprite.getHeight(), canvas.getWidth(), bottomBorder);
	            // openSelectMenu needs more than one idle frame, so the key that returns here
	            // does not reopen the menu at once.
	            idleFrames++;
	            // These three fills mask above, left of and right of the title. The right fill is
	            // titleSprite.getX() wide because the centred title leaves an equal margin on each
	            // side.
	            graphics.fillRect(0, 0, canvas.getWidth(), titleSprite.getY());
	            graphics.fillRect(0, 0, titleSprite.getX(), canvas.getHeight());
	            graphics.fillRect(titleSprite.getX() + titleSprite.getWidth(), 0, titleSprite.getX() , canvas.getHeight());
	        } else if (state == STATE_SELECT) {
	            frameDelay = 100;
	            titleSprite.paint(graphics);
	            infoSprite.paint(graphics);
	            paintSelectMenu();
	            animateArrows();
        		arrowSprites[0].paint(graphics);
        		arrowSprites[1].paint(graphics);
        		// Arrow frames advance when more than 100 ms have passed since hasIntervalElapsed
        		// began timing, which at 100 ms per pass is about every third pass. blinkPhase
        		// cycles 0, 1, 2 with the same period as the arrows' three frames.
        		if (hasIntervalElapsed(100)) {
        			if (blinkPhase >= 2) blinkPhase = 0;
        			else blinkPhase++;
        			arrowSprites[0].nextFrame();
        			arrowSprites[1].nextFrame();
        		}
	            // Fire stays locked until fadeHeight has counted below -1. Starting from the -1
	            // set by openSelectMenu, this takes two passes: one draws the strips and drops to
	            // -2, and the next unlocks.
	            inputLocked = true;
	            if (fadeHeight >= -1) {
		    		int baseWidth = GameScreen.screenWidth;
		    		int baseHeight = canvas.getHeight()/20;
		    		graphics.setColor(0, 0, 0);
		    		for (int i=0; i<=20; i++) {
		    			// Draws 21 strips spaced height/20 apart from the title's top. Each is
		    			// fadeHeight tall and screenWidth wide, starting at the title's left edge.
		    			graphics.fillRect(titleSprite.getX(), titleSprite.getY()+(baseHeight*i), baseWidth, fadeHeight);
		    		}
		    		fadeHeight--;
		    		canvas.flushGraphics();
	            } else {
	            	inputLocked = false;
	            }
	        } else if (state == STATE_DEVISE) {
	            frameDelay = 100;
	            titleSprite.paint(graphics);
	            infoSprite.paint(graphics);
	            // Submenu rows start 13 px below the top of the info image (the main menu uses 7
	            // px), 12 px apart. Entry i uses frames 2i and 2i+1, the two cells of image row i;
	            // for example, selection 2 is highlighted with frame 5.
	            int baseX = infoSprite.getX() + (infoSprite.getWidth() - selectSprites[0].getWidth())/2;
	        	int baseY = infoSprite.getY() + 13;
	    		int offset = itemSpacing;
	            for(int i=0; i<deviseSprites.length; i++) {
	            	if (selection == i) deviseSprites[i].setFrame((i<<1)+1);
	            	else deviseSprites[i].setFrame((i<<1));
	            	deviseSprites[i].setPosition(baseX, baseY + (i*offset));
	            	deviseSprites[i].paint(graphics);
	            }
	            animateArrows();
        		arrowSprites[0].paint(graphics);
        		arrowSprites[1].paint(graphics);
        		if (hasIntervalElapsed(100)) {
        			if (blinkPhase >= 2) blinkPhase = 0;
        			else blinkPhase++;
        			arrowSprites[0].nextFrame();
        			arrowSprites[1].nextFrame();
        		}
	        } else if (state == STATE_ANIMATION) {
	            frameDelay = 33;
	            graphics.setColor(0, 0, 0);
	            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
	            animation.paint(graphics);
	            // From sequence 8 on, the sprite stops at frame 4, the frame the key handler waits
	            // for. Before that, it advances every fourth pass, about 132 ms at 33 ms per pass.
	            if (sequenceIndex >= 8) {
	            	if (animation.frameIndex == 4) animation.frameIndex = 4;
	            	else if (animTick % 4 == 0) animation.nextFrame();
	            } else {
	            	if (animTick % 4 == 0) animation.nextFrame();
	            }
	            animTick++;
	            // Letterboxes the animation to a centred band stripHeight tall. For example, with
	            // height 320 and stripHeight 175, the top bar is 72 px, and the bottom bar starts
	            // at 247 and is 73 px tall; the +1 covers the pixel lost when integer division
	            // truncates an odd difference.
	            graphics.fillRect(0, 0, canvas.getWidth(), (canvas.getHeight()-GameScreen.stripHeight)/2);
	            graphics.fillRect(0, (canvas.getHeight()-GameScreen.stripHeight)/2 + GameScreen.stripHeight, canvas.getWidth(), (canvas.getHeight()-GameScreen.stripHeight)/2+1);
	        } else if (state == STATE_CLEAR) {
        		// Teardown ends this loop, stops the music and drops sprite references before
        		// creating GameState. Its runLoop blocks inside this pass, and when it returns the
        		// loop exits because stopped is already set.
        		stopped = true;
				music.stop();
				music = null;
        		titleSprite = null;
        		infoSprite = null;
        		for(int i=0; i<5; i++) selectSprites[i] = null;
        		for(int i=0; i<2; i++) arrowSprites[i] = null;
        		for(int i=0; i<4; i++) deviseSprites[i] = null;
        		cursorY = null;
        		if (animation != null) animation = null;
	        	System.gc();
	        	GameState game = new GameState(canvas, graphics, selection);
	        	game.runLoop();
	        }
	        this.canvas.flushGraphics();
	        try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
		}
    }

    private void updateCursor() {
    	// The arrows jump to the row, then animateArrows eases them toward cursorY, which in the
    	// submenu is one spacing lower, as the up and down keys set it there.
    	arrowSprites[0].setPosition(arrowSprites[0].getX(), selectSprites[0].getY() + (selection*itemSpacing));
    	arrowSprites[1].setPosition(arrowSprites[1].getX(), selectSprites[0].getY() + (selection*itemSpacing));
        // In the submenu, the next line overrides this target with the one-row-lower value.
        cursorY[0] = selectSprites[0].getY() - cursorOffset + selection*itemSpacing + 4;
        if (state == STATE_DEVISE) cursorY[0] = selectSprites[0].getY() - cursorOffset + (selection+1)*itemSpacing;
    }
    
    private void openSelectMenu() {
		// Requires at least two title passes since the menu was last opened. It reloads the menu,
		// locks fire, asks the next title pass to switch state, and starts the cursor on entry 1
		// when a save exists, otherwise on entry 0.
		if (state == STATE_EMPTY && idleFrames > 1) {
			loadSelectMenu();
        	inputLocked = true;
            startRequested = true;
			fadeHeight = -1;
    		idleFrames=0;
    		if (continueEnabled) selection = 1;
    		else selection = 0;
			updateCursor();
		}
    }

    /**
     * Blocks while the strips grow 2 px every 100 ms until they exceed height/20 + 5. E.g. height
     * 320: from -2 to 22 takes 12 steps, about 1.2 s. nextState is not read here; the fade always
     * ends in STATE_CLEAR.
     */
    private void fadeOut(short nextState){
        graphics.setColor(0, 0, 0);
		int baseWidth = GameScreen.screenWidth;
		int baseHeight = canvas.getHeight()/20;
		while (fadeHeight < canvas.getHeight()/20 + 5) {
    		for (int i=0; i<=20; i++) {
    			graphics.fillRect(titleSprite.getX(), titleSprite.getY()+(baseHeight*i), baseWidth, fadeHeight);
    		}
    		fadeHeight += 2;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
    		canvas.flushGraphics();
        }
        if (fadeHeight >= canvas.getHeight()/20 + 5) {
        	state = STATE_CLEAR;
        	inputLocked = false;
        }
    }

    private void exitGame(){
        // The loop ends after this frame. Music stops before the platform is told the MIDlet is
        // destroyed.
        stopped = true;
        music.stop();
        GameMidlet midlet = GameMidlet.instance;
        // destroyApp here only sets GameLoop.stopped. notifyDestroyed then tells the platform the
        // MIDlet has finished.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        System.gc();
    }

    /**
     * Centres the rows on the info image, 7 px below its top and 12 px apart, with odd frames
     * showing the highlighted cell. With hasExtraOption, four rows use image rows 0, 1, 2 and 4,
     * the fourth row being frames 8/9. Without it, three rows use image rows 0, 2 and 3; for
     * example, entry 1 shows frame 4, or 5 when selected.
     */
    private void paintSelectMenu() {
    	int baseX = infoSprite.getX() + (infoSprite.getWidth() - selectSprites[0].getWidth())/2;
    	int baseY = infoSprite.getY() + 7;
		int offset = itemSpacing;
		if (hasExtraOption) {
    		for (int i = 0; i < selectSprites.length-1; i++) {
    			if (selection == i) {
    				selectSprites[i].setFrame((i<<1)+1);
    				if (i == 3) selectSprites[i].setFrame(9);
    			} else {
    				selectSprites[i].setFrame((i<<1));
    				if (i == 3) selectSprites[i].setFrame(8);
    			}
    			selectSprites[i].setPosition(baseX, baseY + (i*offset));
    			selectSprites[i].paint(graphics);
    		}
		} else {
    		for (int i = 0; i < selectSprites.length-2; i++) {
    			if (i >= 1) {
	    			if (selection == i) {
	    				selectSprites[i].setFrame(((i+1)<<1)+1);
	    				if (i == 3) selectSprites[i].setFrame(9);
	    			} else {
	    				selectSprites[i].setFrame(((i+1)<<1));
	    				if (i == 3) selectSprites[i].setFrame(8);
	    			}
    			} else {
	    			if (selection == i) {
	    				selectSprites[i].setFrame((i<<1)+1);
	    				if (i == 3) selectSprites[i].setFrame(9);
	    			} else {
	    				selectSprites[i].setFrame((i<<1));
	    				if (i == 3) selectSprites[i].setFrame(8);
	    			}
    			}
				selectSprites[i].setPosition(baseX, baseY + (i*offset));
    			selectSprites[i].paint(graphics);
    		}
		}
    }

    /**
     * Moves each arrow half the remaining distance, then adds one more step of half plus one
     * whenever the remainder is odd, since plain truncating halves would stall one pixel short.
     * Tracing Y 0 to target 20 gives 10, then 15 and 18, then 19 and 20. Going upward, the signs
     * mirror this.
     */
    private void animateArrows(){
		arrowSprites[0].move(0, (cursorY[0] - arrowSprites[0].getY())/2);
		arrowSprites[1].move(0, (cursorY[0] - arrowSprites[1].getY())/2);
        // Direction is judged from arrowSprites[0] alone; both arrows share one Y.
        if (cursorY[0] > arrowSprites[0].getY()){
            if ((cursorY[0]-arrowSprites[0].getY())%2 != 0) arrowSprites[0].move(0, ((cursorY[0]-arrowSprites[0].getY())/2)+1);
            if ((cursorY[0]-arrowSprites[1].getY())%2 != 0) arrowSprites[1].move(0, ((cursorY[0]-arrowSprites[1].getY())/2)+1);
        } else if (cursorY[0] < arrowSprites[0].getY()){
            if ((cursorY[0]-arrowSprites[0].getY())%2 != 0) arrowSprites[0].move(0, ((cursorY[0]-arrowSprites[0].getY())/2)-1);
        	if ((cursorY[0]-arrowSprites[1].getY())%2 != 0) arrowSprites[1].move(0, ((cursorY[0]-arrowSprites[1].getY())/2)-1);
        }
    }
    
    /**
     * The first call only records the start time and returns false. Later calls return true once
     * more than intervalTime ms have passed, resetting the start so that the following call begins
     * timing again. The menu and submenu share this timer.
     */
    private boolean hasIntervalElapsed(long intervalTime){
    	if(firstTickTime == 0) {
    		firstTickTime = System.currentTimeMillis();
            return false;
    	} else {
    		tickTime = System.currentTimeMillis();
    		if (tickTime - firstTickTime > intervalTime) {
    			firstTickTime = 0;
    			tickTime = 0;
    			return true;
    		} else return false;
    	}
	}
    
	/**
	 * These are the values of state. The field starts at 0, so runLoop begins on the title.
	 */
	private static final int STATE_EMPTY = 0;
	private static final int STATE_SELECT = 1;
	private static final int STATE_DEVISE = 2;
	private static final int STATE_ANIMATION = 3;
	private static final int STATE_CLEAR = 4;
}
