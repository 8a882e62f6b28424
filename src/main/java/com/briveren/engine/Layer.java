/*
 * Keeps up to 100 drawables for one drawing layer in a fixed array and runs their movement
 * updates, drawing and killing over that array. Removal is lazy: a drawable is marked removed, and
 * its slot is nulled by the next sweep in removeSprite, addSprite or drawFrame. The constants name
 * the layer numbers.
 */
package com.briveren.engine;

import com.briveren.engine.entities.Drawable;
import com.briveren.engine.util.Debug;

import javax.microedition.khronos.opengles.GL10;

public class Layer {
    public static final int LAYER_ENVIRONMENT = 0;

    public static final int LAYER_1 = 1;

    public static final int LAYER_2 = 2;

    public static final int LAYER_3 = 3;

    public static final int LAYER_4 = 4;

    public static final int LAYER_5 = 5;

    public static final int LAYER_6 = 6;

    public static final int LAYER_7 = 7;

    public static final int LAYER_8 = 8;

    public static final int LAYER_MENU = 11;

    public static final int MAX_SPRITES = 100;

    public static final int MAX_EMITTERS = 10;

    /**
     * The loop counters are fields, not locals, so every call on this layer shares them.
     */
    private int addCleanIndex;
    private int removeCleanIndex;
    private int freeSlot;
    private int freeSearchIndex;
    private int spareIndex;
    private int killIndex;
    private int updateIndex;
    private int drawIndex;
    private int clearIndex;
    private final Drawable spriteArr[] = new Drawable[MAX_SPRITES];

    /**
     * After marking, sweeps every slot and nulls each one reporting isRemoved, so it also clears
     * others that were marked earlier.
     */
    public void removeSprite(Drawable sprite) {

        sprite.markForRemoval();

        for (removeCleanIndex = 0; removeCleanIndex < MAX_SPRITES; ++removeCleanIndex) {
            if (spriteArr[removeCleanIndex] != null) {
                if (spriteArr[removeCleanIndex].isRemoved()) {
                    spriteArr[removeCleanIndex] = null;
                }
            }

        }
    }

    public void addSprite(Drawable sprite) {

        if (sprite != null) {

            for (addCleanIndex = 0; addCleanIndex < MAX_SPRITES; ++addCleanIndex) {
                if (spriteArr[addCleanIndex] != null) {
                    if (spriteArr[addCleanIndex].isRemoved()) {
                        spriteArr[addCleanIndex] = null;
                    }
                }

            }

            // The search does not stop at the first hit, so the highest free index wins; e.g. with
            // slots 98 and 99 empty the sprite goes into 99.
            freeSlot = -1;

            for (freeSearchIndex = 0; freeSearchIndex < MAX_SPRITES; ++freeSearchIndex) {
                if (spriteArr[freeSearchIndex] == null) {
                    freeSlot = freeSearchIndex;
                }
            }

            // When all 100 slots hold live drawables, the sprite is dropped with only a debug
            // message; adding the same drawable twice fills two slots.
            if (freeSlot == -1) {
                Debug.print("TOO MANY SPRITES to add ");
                return;
            }

            spriteArr[freeSlot] = sprite;

        }

    }

    public void updateMovement(long milliSeconds) {
        // Slots marked removed but not yet swept are still updated.
        for (updateIndex = 0; updateIndex < MAX_SPRITES; ++updateIndex) {
            if (spriteArr[updateIndex] != null) {
                spriteArr[updateIndex].updateMovement(milliSeconds);
            }

        }
    }

    public void drawFrame(GL10 gl) {
        // Draw order follows slot index; removed drawables are nulled here instead of drawn.
        for (drawIndex = 0; drawIndex < MAX_SPRITES; ++drawIndex) {
            if (spriteArr[drawIndex] != null) {
                if (spriteArr[drawIndex].isRemoved()) {
                    spriteArr[drawIndex] = null;
                } else {
                    spriteArr[drawIndex].drawFrame(gl);
                }
            }

        }

    }

    /**
     * Kills and forgets every drawable, whereas killAllObject kills them but leaves the slots
     * filled.
     */
    public void clearLayer() {
        for (clearIndex = 0; clearIndex < MAX_SPRITES; ++clearIndex) {
            if (spriteArr[clearIndex] != null) {
                spriteArr[clearIndex].kill();
                spriteArr[clearIndex] = null;
            }

        }
    }

    public void killAllObject() {

        for (killIndex = 0; killIndex < MAX_SPRITES; ++killIndex) {
            if (spriteArr[killIndex] != null) {

                spriteArr[killIndex].kill();
            }

        }

    }
}
