/*
 * Keeps the map view and the player's focus sprite, turns direction key presses into a few frames
 * of accelerating movement, and outlines whichever building slot the focus lies over. Each render
 * call first moves either the focus or the view offsets, then hit-tests the focus against
 * LevelData.slots and stores the hovered slot in static fields. placeBuilding, collectFromBuilding
 * and completeWork act on that stored selectedSlot, rewriting LevelData.tiles and loading or
 * dropping the sprites that the tile codes call for. loadLevelSprites rebuilds the same sprite
 * caches from tile codes already in the level, so the constructor must run first to allocate the
 * arrays it fills.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class WorldView {
    public static Sprite faceSprite; // Highlight/Focus du joueur sur la map
    /**
     * Current scroll direction: 1 up, 2 down, 3 left, 4 right; it is 0 at start, which matches no
     * case in updateView, so nothing moves until a move method runs.
     */
    private byte scrollDirection;
    /**
     * Frames of movement left from the last key press; each move method sets it to 5 and
     * updateView spends one per frame in which something actually moves.
     */
    private byte scrollSteps;
    /**
     * Pixels moved per frame, from 1 up to 10; accelerate raises it after each moving frame, and
     * it drops back to 1 when the steps run out or the direction changes.
     */
    private byte scrollSpeed;
    
    /**
     * Offsets of the visible map; updateView keeps viewX between the canvas width minus 480 and
     * GameMidlet2.baseX, and viewY between GameMidlet2.mapBottom minus 320 and GameMidlet2.baseY.
     */
    public static short viewX;
    public static short viewY;
    
    /**
     * Two skins of the slot outline, picked by frameIndex: 1 when the held code matches the
     * hovered slot's top-left tile, otherwise 0.
     */
    private Sprite[] frameSprites;
    public static short frameIndex;
    /**
     * Tile code currently held for placement, or -1 for none; placeBuilding only goes past filling
     * tiles for 50, 60 and 70.
     */
    public static short heldCode;
    /**
     * Top-left tile code of the hovered slot, or -1 once the focus leaves it.
     */
    public static short hoverCode;
    /**
     * Index into LevelData.slots of the last slot the focus was over; each slot row holds column,
     * row, width and height in tiles.
     */
    public static short selectedSlot;

    /**
     * Building images indexed by tile code minus 500, so codes 500 to 529 fit the 30 entries; each
     * is loaded once and kept.
     */
    public static Sprite[] buildSprites;
    /**
     * Unit animations indexed by slot number plus one; the code here only ever writes entries 1
     * and up.
     */
    public static AnimSprite[] unitSprites;
    
    // Sprites sol
    public static Sprite land0Sprite;
    public static Sprite land1Sprite;
    public static Sprite land2Sprite;
    
    // Sprite work
    public static Sprite[] workSprites;
    /**
     * Per-slot work state, -1 when idle; placeBuilding sets it to 0 for the slot it fills, and
     * collectFromBuilding only opens the panel while it is -1.
     */
    public static short[] workProgress;

    /**
     * True while the focus lies inside selectedSlot; drawHover sets and clears it each frame.
     */
    public static boolean hovering;
    private GameMidlet2 canvas;

    /**
     * Starts the focus at the canvas centre, then sizes the work arrays from LevelData.slots, so
     * the level data must already be loaded when this runs.
     */
    public WorldView(GameMidlet2 canvas) {
        this.canvas = canvas;
        faceSprite = SpriteFactory.createSprite("/images/face.png");
        faceSprite.setPosition(canvas.getWidth() / 2, canvas.getHeight() / 2);
        
        scrollSpeed = 1;
        // The view starts 110 pixels short of its left clamp and 47 short of its top clamp,
        // leaving that much room to scroll left and up.
        viewX = (short)(GameMidlet2.baseX - 110);
        viewY = (short)(GameMidlet2.baseY - 47);
        
        // Tableaux de gestion des images
        buildSprites = new Sprite[30];
        unitSprites = new AnimSprite[19];
        frameSprites = new Sprite[2];
        workProgress = new short[LevelData.slots.length];
        workSprites = new Sprite[LevelData.slots.length];
        
        Random rand = new Random();
        // Each outline skin is a grid sprite; drawHover uses frames 0, 4, 20 and 24 as corners, 1
        // and 21 as top and bottom edges, and 5 and 9 as sides.
        for (int i = 0; i < 2; i++) frameSprites[i] = SpriteFactory.createGridSprite("/images/frame"+i+".png", 5, 5);
        
        // Build progression
        for(int i = 0; i < LevelData.slots.length; i++){
        	// -1 marks every slot as idle before anything is placed.
        	workProgress[i] = -1;
        }
        
        // Default positions
        frameIndex = 0;
        heldCode = -1;
        hoverCode = -1;
        selectedSlot = 0;
        hovering = false;
        System.gc();
    }

    /**
     * Fonction de loading des contenu graphique basée sur LevelData.tiles[]
     */
    public static void loadLevelSprites() {
        // Loop over both rows & columns of the level
    	for(int i = 0; i < LevelData.tiles.length; i++){
            for ( int j = 0; j < LevelData.tiles[0].length; j++){
            	
            	// Fonction de loading sur bâtiment
                if(LevelData.tiles[i][j] >= 500 && LevelData.tiles[i][j] < 530){
                	// A building code loads its image only if that index is still empty, so tiles
                	// with the same code share one sprite.
                	if(buildSprites[LevelData.tiles[i][j] - 500] == null){
                    	buildSprites[LevelData.tiles[i][j] - 500] = SpriteFactory.createSprite("/images/builds/" + (LevelData.tiles[i][j] - 500) + ".png");
                    	System.gc(); // Garbage collector
                    }
                }
                
                // A 600-series code loads a unit only when the tile directly above it is 61.
                if(LevelData.tiles[i][j] >= 600 && LevelData.tiles[i][j] < 700){
                	if(LevelData.tiles[i-1][j] == 60 + 1){
                		// Find the slot whose bottom-left tile is this one
                		for(int e = 0; e < 18; e++){
                    		// A slot matches when its left column is j and its bottom row, top row
                    		// plus height minus 1, is i; for a slot at row 4 with height 2 that is
                    		// row 5. Only the first 18 slots are searched, filling unitSprites 1
                    		// to 18.
                    		if((LevelData.slots[e][1] + (LevelData.slots[e][3] - 1)) == i && LevelData.slots[e][0] == j &&
                    				unitSprites[e + 1] == null){
                        		// The animation number is the code's offset plus one, so code 603
                        		// loads animation 4; sequence 1 is set right after loading.
                        		unitSprites[e + 1] = AnimSprite.load((LevelData.tiles[i][j] - 600) + 1,"/file/newsprite/");
                        		unitSprites[e + 1].setSequence(1);
                            	System.gc();
                        	}
                		}
                	}
                }
                
                // Codes of 700 and above follow the same rule, keyed on a 71 tile above and offset
                // from 700.
                if(LevelData.tiles[i][j] >= 700){
                	if(LevelData.tiles[i-1][j] == 70 + 1){
                		// Find the slot whose bottom-left tile is this one
                		for(int e = 0; e < 18; e++){
                    		if((LevelData.slots[e][1] + (LevelData.slots[e][3] - 1)) == i && LevelData.slots[e][0] == j &&
                    				unitSprites[e + 1] == null){
                        		unitSprites[e + 1] = AnimSprite.load((LevelData.tiles[i][j] - 700) + 1,"/file/newsprite/");
                        		unitSprites[e + 1].setSequence(1);
                            	System.gc();
                        	}
                		}
                	}
                }
            }
    	}
    	
		try {
			// Pauses the calling thread for one second after loading; an interrupt is swallowed.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
    }

    public final void render(Graphics g) {
        updateView(g);
    }
    
    /**
     * The four move methods share one rule: they are ignored unless GameState.phase is 1 and no
     * menu panel is shown, they grant 5 movement frames, and they keep the current speed only when
     * the direction repeats. From speed 1 those 5 frames move 1+2+3+4+5 = 15 pixels and leave the
     * speed at 6; a repeat press while the speed is 6 moves 6+7+8+9+10 = 40.
     */
    public final void moveUp() {
        if (GameState.phase != 1 || MenuView2.showPanel) return;
        scrollSteps = 5;
        // A new direction restarts at speed 1; the same direction keeps whatever speed is left
        // from the last press.
        if (scrollDirection!=1) scrollSpeed = 1;
        scrollDirection = 1;
    }

    public final void moveDown() {
        if (GameState.phase != 1 || MenuView2.showPanel) return;
        scrollSteps = 5;
        if (scrollDirection!=2) scrollSpeed = 1;
        scrollDirection = 2;
    }

    public final void moveLeft() {
        if (GameState.phase != 1 || MenuView2.showPanel) return;
        scrollSteps = 5;
        if (scrollDirection!=3) scrollSpeed = 1;
        scrollDirection = 3;
    }

    public final void moveRight() {
        if (GameState.phase != 1 || MenuView2.showPanel) return;
        scrollSteps = 5;
        if (scrollDirection!=4) scrollSpeed = 1;
        scrollDirection = 4;
    }

    private void drawHover(Graphics g) {
    	// Slot rectangles are converted to screen pixels at 10 pixels per tile, offset by the
    	// world layer's position.
    	int lcMapX = ((Layer) GameState.worldLayer).getX();
    	int lcMapY = ((Layer) GameState.worldLayer).getY();
    	
        for(int s = 0; s < LevelData.slots.length; ++s){
            // Hit test with inclusive bounds on all four sides, so a focus on a shared edge
            // matches both slots and the later one ends up as selectedSlot.
            if(((Layer) faceSprite).getX() >= lcMapX + LevelData.slots[s][0] * 10
            && ((Layer) faceSprite).getX() <= lcMapX + LevelData.slots[s][0] * 10 + LevelData.slots[s][2] * 10
            && ((Layer) faceSprite).getY() >= lcMapY + LevelData.slots[s][1] * 10
            && ((Layer) faceSprite).getY() <= lcMapY + LevelData.slots[s][1] * 10 + LevelData.slots[s][3] * 10) {
                // Chooses skin 1 only when a code is held and it equals the slot's top-left tile.
                frameIndex = (heldCode!=-1 && LevelData.tiles[LevelData.slots[s][1]][LevelData.slots[s][0]]==heldCode)? (short)1 : (short)0;
                selectedSlot = (short)s;
                hovering = true;
                // Reads the top-left tile, while placeBuilding and completeWork key on the
                // bottom-left one.
                hoverCode = LevelData.tiles[LevelData.slots[s][1]][LevelData.slots[s][0]];
                
                // Corners of the frame
                frameSprites[frameIndex].setFrame(0);
                // Corners sit one tile outside the slot: for a 2x2 slot at column 3, row 4 with
                // the layer at 0,0, they land at (20,30), (50,30), (20,60) and (50,60).
                frameSprites[frameIndex].setPosition(lcMapX + (LevelData.slots[s][0] - 1) * 10, lcMapY + (LevelData.slots[s][1] - 1) * 10);
                frameSprites[frameIndex].paint(g);
                
                frameSprites[frameIndex].setFrame(4);
                frameSprites[frameIndex].setPosition(lcMapX + (LevelData.slots[s][0] + LevelData.slots[s][2]) * 10, lcMapY + (LevelData.slots[s][1] - 1) * 10);
                frameSprites[frameIndex].paint(g);
                
                frameSprites[frameIndex].setFrame(20);
                frameSprites[frameIndex].setPosition(lcMapX + (LevelData.slots[s][0] - 1) * 10, lcMapY + (LevelData.slots[s][1] + LevelData.slots[s][3]) * 10);
                frameSprites[frameIndex].paint(g);
                
                frameSprites[frameIndex].setFrame(24);
                frameSprites[frameIndex].setPosition(lcMapX + (LevelData.slots[s][0] + LevelData.slots[s][2]) * 10, lcMapY + (LevelData.slots[s][1] + LevelData.slots[s][3]) * 10);
                frameSprites[frameIndex].paint(g);
                
                // Top and bottom edges get one piece per column of width, filling the gap between
                // the upper and lower corners.
                for(int i = 0; i < LevelData.slots[s][2]; ++i){
                    frameSprites[frameIndex].setFrame(1);
                    frameSprites[frameIndex].setPosition(lcMapX + (LevelData.slots[s][0] + i) * 10, lcMapY + (LevelData.slots[s][1] - 1) * 10);
                    frameSprites[frameIndex].paint(g);
                    
                    frameSprites[frameIndex].setFrame(21);
                    frameSprites[frameIndex].setPosition(lcMapX + (LevelData.slots[s][0] + i) * 10, lcMapY + (LevelData.slots[s][1] + LevelData.slots[s][3]) * 10);
                    frameSprites[frameIndex].paint(g);
                }
                
                // Side edges get one piece per row of height, on the columns just left and right
                // of the slot.
                for(int i = 0; i < LevelData.slots[s][3]; ++i){
                    frameSprites[frameIndex].setFrame(5);
                    frameSprites[frameIndex].setPosition(lcMapX + (LevelData.slots[s][0] - 1) * 10, lcMapY + (LevelData.slots[s][1] + i) * 10);
                    frameSprites[frameIndex].paint(g);
                    
                    frameSprites[frameIndex].setFrame(9);
                    frameSprites[frameIndex].setPosition(lcMapX + (LevelData.slots[s][0] + LevelData.slots[s][2]) * 10, lcMapY + (LevelData.slots[s][1] + i) * 10);
                    frameSprites[frameIndex].paint(g);
                }
			}
			
			// Unhover: outside the selected slot vertically
			if(((Layer) faceSprite).getX() >= lcMapX + LevelData.slots[selectedSlot][0] * 10
			&& ((Layer) faceSprite).getX() <= lcMapX + LevelData.slots[selectedSlot][0] * 10 + LevelData.slots[selectedSlot][2] * 10
			&& (((Layer) faceSprite).getY() >= lcMapY + LevelData.slots[selectedSlot][1] * 10
			&& ((Layer) faceSprite).getY() <= lcMapY + LevelData.slots[selectedSlot][1] * 10 + LevelData.slots[selectedSlot][3] * 10) == false) {
				// These two tests check selectedSlot, not s, and clear the hover when the focus is
				// within the slot on one axis but outside it on the other.
				hovering = false;
				hoverCode = -1;
			}
			// Unhover: outside the selected slot horizontally
			if(((Layer) faceSprite).getY() >= lcMapY + LevelData.slots[selectedSlot][1] * 10
			&& ((Layer) faceSprite).getY() <= lcMapY + LevelData.slots[selectedSlot][1] * 10 + LevelData.slots[selectedSlot][3] * 10
			&& (((Layer) faceSprite).getX() >= lcMapX + LevelData.slots[selectedSlot][0] * 10
			&& ((Layer) faceSprite).getX() <= lcMapX + LevelData.slots[selectedSlot][0] * 10 + LevelData.slots[selectedSlot][2] * 10) == false) {
                hovering = false;
				hoverCode = -1;
            }
        }
    }
    
    /**
     * Writes heldCode plus 3 into every tile of selectedSlot, then, for held codes 50, 60 and 70,
     * stores a type code in the slot's bottom-left tile and loads the sprites it needs; for 50
     * with BuildPanel.selectedFrame 2, that tile becomes 502.
     */
    public static void placeBuilding(){
    	// Loop over Width
        for(int i=0; i< LevelData.slots[selectedSlot][2]; i++){
        	// Loop over Height
            for (int j=0; j<LevelData.slots[selectedSlot][3]; j++){
                // Rows come from slots[1] plus j and columns from slots[0] plus i, so a held 50
                // leaves 53 in every covered tile, and only the bottom-left tile is overwritten
                // below.
                LevelData.tiles[LevelData.slots[selectedSlot][1] + j][LevelData.slots[selectedSlot][0] + i] = (short)(heldCode + 3);
            }
        }
        
		if(heldCode == 50){
            // The bottom-left tile carries the chosen type; completeWork and collectFromBuilding
            // read it from this same tile.
            LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3] - 1][LevelData.slots[selectedSlot][0]] = (short) (BuildPanel.selectedFrame + 500);

            if(buildSprites[BuildPanel.selectedFrame] == null){
            	buildSprites[BuildPanel.selectedFrame] = SpriteFactory.createSprite("/images/builds/" + BuildPanel.selectedFrame + ".png");
            }

            // On ajoute un terrain si
            if (land0Sprite == null) {land0Sprite = SpriteFactory.createSprite("/images/builds/land0.png");}
            
            if (workSprites[selectedSlot] == null) {
            	workSprites[selectedSlot] = SpriteFactory.createGridSprite("/images/builds/work.png", 4, 1);
            }
            // 0 marks the slot as busy, which keeps collectFromBuilding from opening its panel
            // until the state is -1 again.
            workProgress[selectedSlot] = 0;
            System.gc();
        }else if(heldCode == 60){
        	LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3] - 1][LevelData.slots[selectedSlot][0]
			                ] = (short) (BuildPanel.selectedFrame + 600);
            // Units are kept at selectedSlot + 1, the same index loadLevelSprites uses.
            if(unitSprites[selectedSlot + 1] == null){
            	unitSprites[selectedSlot + 1] = AnimSprite.load(BuildPanel.selectedFrame + 1, "/file/newsprite/");
            	unitSprites[selectedSlot + 1].setSequence(1);
            }
            
            // On ajoute un terrain si
            if (land1Sprite == null) {land1Sprite = SpriteFactory.createSprite("/images/builds/land1.png");}
            if (workSprites[selectedSlot] == null) {
            	workSprites[selectedSlot] = SpriteFactory.createGridSprite("/images/builds/work.png", 4, 1);
            }
            workProgress[selectedSlot] = 0;
            System.gc();
            
        }else if(heldCode == 70){
        	LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3] - 1][LevelData.slots[selectedSlot][0]
		                ] = (short) (BuildPanel.selectedFrame + 700);
            if(unitSprites[selectedSlot + 1] == null){
            	unitSprites[selectedSlot + 1] = AnimSprite.load(BuildPanel.selectedFrame + 1, "/file/newsprite/");
            	unitSprites[selectedSlot + 1].setSequence(1);
            }
            
            // On ajoute un terrain si
            if (land2Sprite == null) {land2Sprite = SpriteFactory.createSprite("/images/builds/land2.png");}
            if (workSprites[selectedSlot] == null) {
            	workSprites[selectedSlot] = SpriteFactory.createGridSprite("/images/builds/work.png", 4, 1);
            }
            workProgress[selectedSlot] = 0;
            System.gc();
            
        }else{
        	// Any other held code stops here with only the tile fill done and no pause.
        	return;
        }
		
		try {
			// Short pause after a placement; an interrupt is ignored.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
    }

    /**
     * Opens the menu panel for selectedSlot when its bottom-left tile is 500 or more, its work
     * state is -1 and the slot is not locked. The hovered top-left codes 71, 61 and 51 map to menu
     * entries 0, 1 and 2; any other code leaves MenuView2.hovered unchanged.
     */
    public static void collectFromBuilding(){
    	if ((LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3] - 1][LevelData.slots[selectedSlot][0]
                             ] >= 500 && workProgress[selectedSlot] == -1) && !LevelData.locked[selectedSlot]){
        	MenuView2.showPanel = true;
        	// A slot flagged for automatic collection also raises the pending action.
        	if (LevelData.autoCollect[selectedSlot]) MenuView2.pendingAction = true;
        	
        	if (hoverCode == 71){
        		MenuView2.hovered = 0;
        	}else if (hoverCode == 61){
        		MenuView2.hovered = 1;
        	}else if (hoverCode == 51){
        		MenuView2.hovered = 2;
        	}
    	}
    }
    
    /**
     * Clears selectedSlot according to its bottom-left tile code: 500 to 529 go back to 50 with
     * one worker freed, 600 to 699 back to 60 with three freed, and 700 and up back to 70 with
     * five freed, each count floored at 0. The unit sprite is dropped in the last two cases. A
     * code below 500 or from 530 to 599 changes no tiles, but the payout below still runs.
     */
    public static void completeWork(){
    	if (LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3] - 1][LevelData.slots[selectedSlot][0]
    	                                ] >= 500 && LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3] - 1][LevelData.slots[selectedSlot][0]
    	                                ] < 530){
            // Loop over Width
            for(int i=0; i< LevelData.slots[selectedSlot][2]; i++){
        	    // Loop over Height
                for (int j=0; j<LevelData.slots[selectedSlot][3]; j++){
                    // Every tile of the slot returns to plain 50, overwriting the building code in
                    // the bottom-left one.
                    LevelData.tiles[LevelData.slots[selectedSlot][1] + j][LevelData.slots[selectedSlot][0] + i] = 50;
                }
            }
            // Release the workers
            GameState.usedWorkers = (GameState.usedWorkers >= 1)? GameState.usedWorkers - 1 : 0;
    	}else if (LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3] - 1][LevelData.slots[selectedSlot][0]
                            ] >= 600 && LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3] - 1][LevelData.slots[selectedSlot][0]
                            ] < 700) {
            // Loop over Width
            for(int i=0; i< LevelData.slots[selectedSlot][2]; i++){
        	// Loop over Height
	        	for (int j=0; j<LevelData.slots[selectedSlot][3]; j++){
	        		LevelData.tiles[LevelData.slots[selectedSlot][1] + j][LevelData.slots[selectedSlot][0] + i] = 60;
	        	}
        	}
            // Dropping the reference lets placeBuilding or loadLevelSprites load a fresh animation
            // for this slot later.
            if(unitSprites[selectedSlot + 1] != null){
            	unitSprites[selectedSlot + 1] = null;
            	System.gc();
            }
            // Release the workers
            GameState.usedWorkers = (GameState.usedWorkers >= 3)? GameState.usedWorkers - 3 : 0;
        }else if (LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3] - 1][LevelData.slots[selectedSlot][0]
                            ] >= 700) {
            // Loop over Width
            for(int i=0; i< LevelData.slots[selectedSlot][2]; i++){
            	// Loop over Height
            	for (int j=0; j<LevelData.slots[selectedSlot][3]; j++){
            		LevelData.tiles[LevelData.slots[selectedSlot][1] + j][LevelData.slots[selectedSlot][0] + i] = 70;
            	}
            }
            if(unitSprites[selectedSlot + 1] != null){
            	unitSprites[selectedSlot + 1] = null;
            	System.gc();
            }
            // Release the workers
            GameState.usedWorkers = (GameState.usedWorkers >= 5)? GameState.usedWorkers - 5 : 0;
    	}
       
        // The automatic path pays a tenth of BuildPanel.price and the manual path half, both by
        // integer division: a price of 250 gives 25 or 125, and a price of 15 gives 1 or 7.
        if(LevelData.autoCollect[selectedSlot]){
	   		// Reads the tile one row below the slot, at its left column, and steps 52, 62 or 72
	   		// down to 51, 61 or 71.
	   		if(LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3]
	   		                  ][LevelData.slots[selectedSlot][0]] == 52){
	   			LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3]
		   		                ][LevelData.slots[selectedSlot][0]] = 51;
	   		}else if(LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3]
	   		                         ][LevelData.slots[selectedSlot][0]] == 62){
	   			LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3]
		   		                ][LevelData.slots[selectedSlot][0]] = 61;
	   		}else if(LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3]
	   		                         ][LevelData.slots[selectedSlot][0]] == 72){
	   			LevelData.tiles[LevelData.slots[selectedSlot][1] + LevelData.slots[selectedSlot][3]
		   		                ][LevelData.slots[selectedSlot][0]] = 71;
	   		}
	   		
	   		// Gestion de l'argent 
	   	    GameState.coins += BuildPanel.price / 10;
	   	    GameState.lastGain = BuildPanel.price / 10;
	   	    // The flag is cleared, so the next completion of this slot pays the manual rate unless
	   	    // it is set again.
	   	    LevelData.autoCollect[selectedSlot] = false;
        }else{
        	// Gestion de l'argent 
	   	    GameState.coins += BuildPanel.price / 2;
	   	    GameState.lastGain = BuildPanel.price / 2;
        }
    }
    
	// Scroll the view or move the focus, then draw the hover frame and the focus
	private void updateView(Graphics g) {
        // Each case tries, in order: move the focus while it is more than 40 pixels from its edge,
        // then scroll the view up to its clamp, then move the focus the last pixels to the edge.
        // Only one of these runs per frame.
        switch (scrollDirection) {
            case 1: /////////////////////////////////////////////////////////////////////////////
                // Adjust scroll speed
                if (scrollSteps<=0) {
                    // Once the steps are spent, every frame resets the speed to 1.
                    scrollSpeed = 1;
                // If we are not in the centre of the screen, scroll towards it
                } else if (((Layer)faceSprite).getY()>(GameMidlet2.baseY+40)) {
                    // Steps are only spent on frames that move something; at the map edge all
                    // branches fail and the count stays as it is.
                    scrollSteps--;
                    ((Layer)faceSprite).move(0,-scrollSpeed);
                    accelerate();
                // If we can see more terrain above us, scroll up
                } else if (viewY < GameMidlet2.baseY ) {
                    // Raising viewY reveals terrain above; the clamp keeps it at most
                    // GameMidlet2.baseY when the speed overshoots, as with viewY at baseY minus 3
                    // and speed 7.
                    scrollSteps--;
                    viewY += scrollSpeed;
                    accelerate();
                    if (viewY>GameMidlet2.baseY) viewY = (short)GameMidlet2.baseY;
                // Otherwise move the focus up to the edge
                } else if (((Layer)faceSprite).getY()>GameMidlet2.baseY) {
                    scrollSteps--;
                    ((Layer)faceSprite).move(0,-scrollSpeed);
                    accelerate();
                    // Clamps the focus so a fast step cannot carry it above GameMidlet2.baseY.
                    if (((Layer)faceSprite).getY()<GameMidlet2.baseY) ((Layer)faceSprite).setPosition(((Layer)faceSprite).getX(), GameMidlet2.baseY);
                }
                // Each direction case resets the skin to 0; drawHover sets it again if the focus
                // is over a matching slot.
                frameIndex = (short)0;
            break;

            case 2: /////////////////////////////////////////////////////////////////////////////
                if (scrollSteps<=0) {
                    scrollSpeed = 1;
                } else if (((Layer)faceSprite).getY()<GameMidlet2.screenHeight-((Layer)faceSprite).getHeight()-40) {
                    scrollSteps--;
                    ((Layer)faceSprite).move(0,scrollSpeed);
                    accelerate();
                } else if (viewY > GameMidlet2.mapBottom-320) {
                    scrollSteps--;
                    viewY -= scrollSpeed;
                    accelerate();
                    if (viewY < GameMidlet2.mapBottom-320) viewY = (short)(GameMidlet2.mapBottom-320);
                } else if (((Layer)faceSprite).getY()<GameMidlet2.mapBottom-((Layer)faceSprite).getHeight()) {
                    scrollSteps--;
                    ((Layer)faceSprite).move(0,scrollSpeed);
                    accelerate();
                    // The last stretch stops the focus with its bottom edge at
                    // GameMidlet2.mapBottom.
                    if (((Layer)faceSprite).getY()>GameMidlet2.mapBottom-((Layer)faceSprite).getHeight()) ((Layer)faceSprite).setPosition(((Layer)faceSprite).getX(), GameMidlet2.mapBottom-((Layer)faceSprite).getHeight());
                }
                frameIndex = (short)0;
            break;

            case 3: /////////////////////////////////////////////////////////////////////////////
                if (scrollSteps<=0) {
                    scrollSpeed = 1;
                } else if (((Layer)faceSprite).getX()>GameMidlet2.baseX+40) {
                    scrollSteps--;
                    ((Layer)faceSprite).move(-scrollSpeed,0);
                    accelerate();
                } else if (viewX < GameMidlet2.baseX ) {
                    // Scrolling left raises viewX toward GameMidlet2.baseX, mirroring the up case.
                    scrollSteps--;
                    viewX += scrollSpeed;
                    accelerate();
                    if (viewX > GameMidlet2.baseX ) viewX = (short)GameMidlet2.baseX ;
                } else if (((Layer)faceSprite).getX()>GameMidlet2.baseX) {
                    scrollSteps--;
                    ((Layer)faceSprite).move(-scrollSpeed,0);
                    accelerate();
                    if (((Layer)faceSprite).getX()<GameMidlet2.baseX) ((Layer)faceSprite).setPosition(GameMidlet2.baseX, ((Layer)faceSprite).getY());
                }
                frameIndex = (short)0;
            break;

            case 4: /////////////////////////////////////////////////////////////////////////////
                if (scrollSteps<=0) {
                    scrollSpeed = 1;
                } else if (((Layer)faceSprite).getX()<canvas.getWidth()-((Layer)faceSprite).getWidth()-40) {
                    scrollSteps--;
                    ((Layer)faceSprite).move(scrollSpeed,0);
                    accelerate();
                } else if (viewX > canvas.getWidth()-480) {
                    scrollSteps--;
                    viewX -= scrollSpeed;
                    accelerate();
                    if (viewX < canvas.getWidth()-480) viewX = (short)(canvas.getWidth()-480);
                } else if (((Layer)faceSprite).getX()<canvas.getWidth()-((Layer)faceSprite).getWidth()) {
                    scrollSteps--;
                    ((Layer)faceSprite).move(scrollSpeed,0);
                    accelerate();
                    if (((Layer)faceSprite).getX()>canvas.getWidth()-((Layer)faceSprite).getWidth()) ((Layer)faceSprite).setPosition(canvas.getWidth()-((Layer)faceSprite).getWidth(), ((Layer)faceSprite).getY());
                }
                frameIndex = (short)0;
            break;
        }

		// The outline is drawn before the focus, so the focus sprite appears on top of it.
		drawHover(g);
		((Layer) faceSprite).paint(g);
	}
	
    /**
     * Adds 1 per moving frame up to 10, so from speed 1 the cap is reached after 9 moving frames.
     */
    private void accelerate(){
        if (scrollSpeed<10) ++scrollSpeed;
    }
}
