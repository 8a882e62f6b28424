/*
 * Spawns falling leaf sprites on layer 0 while mExecute is set. Each leaf and its LeafModifier are
 * drawn from separate pools. Every 600 to 1099 ms, a leaf is revived at a random x above the top
 * edge. The leaf receives a modifier, a centred rotation pivot, a season-dependent tile and a
 * random drift. setSeason() must run before spawning to choose the tile row. stop() clears the
 * flag and kills every object on the layer.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.ObjectPool;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.handlers.OutOfBoundsHandler;
import com.briveren.engine.render.Texture;
import com.briveren.engine.spritemodifiers.LeafModifier;
import com.briveren.engine.spritemodifiers.SpriteModifier;

import java.util.Random;

public class DownFall extends EnvironmentObject {
    private ObjectPool<Sprite> mPoolLeaf;
    private ObjectPool<SpriteModifier> mPoolLeafModifier;
    private long mTimer = 0;
    private static final Random mRnd = new Random();
    private static final int LAYER = 0;
    private int mSeasonId;

    public DownFall (final Texture leafTexture) {
        // Splits the texture into a 3 by 3 grid of tiles.
        leafTexture.setTileCount(3, 3);
        mPoolLeaf = new ObjectPool<Sprite>() {
            @Override
            protected Sprite create(int objectType) {
                Sprite leaf = new Sprite(leafTexture);
                leaf.setPool(this);
                Engine.getInstance().addSprite(leaf, LAYER);
                return leaf;
            }

            @Override
            public void onObjectRemove(Sprite sprite) {}
        };

        mPoolLeafModifier = new ObjectPool<SpriteModifier>() {
            @Override
            protected LeafModifier create(int objectType) {
                LeafModifier lm = new LeafModifier();
                lm.setPool(this);
                return lm;
            }

            @Override
            public void onObjectRemove(SpriteModifier object) {}
        };
    }

    public void setSeason(int seasonId) { mSeasonId = seasonId; }

    public void start() {
        // A start value of -1 makes the first update spawn a leaf immediately.
        mTimer = -1;
        this.mExecute = true;
    }

    public void stop() {
        this.mExecute = false;
        // Clouds also adds its sprites to layer 0, so this removes clouds as well as leaves.
        Engine.getInstance().getLayer(LAYER).killAllObject();
    }

    @Override
    public void update(long elapsedTime) {
        if (mExecute) {
            mTimer -= elapsedTime;
            if (mTimer < 0) {
                // Adding to the timer rather than assigning keeps any overshoot, which holds the
                // average spacing.
                mTimer += (600 + mRnd.nextInt(500));
                // The cap is checked after the timer is reset, so a skipped spawn still waits a
                // full interval.
                if (mPoolLeaf.sizeLocked() <= 40) {
                    Sprite leaf = mPoolLeaf.checkOut(0);
                    leaf.revive();
                    // x ranges from 0 to 479, and the leaf starts half its height above the top.
                    leaf.setXY(mRnd.nextInt(480),
                            -(leaf.getScaledHeight() / 2f));
                    leaf.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                    LeafModifier lm = (LeafModifier) mPoolLeafModifier.checkOut(0);
                    lm.revive();
                    leaf.addModifier(lm);
                    leaf.setRotationPivotX(leaf.getScaledWidth() / 2f);
                    leaf.setRotationPivotY(leaf.getScaledHeight() / 2f);
                    // Each season uses three consecutive tiles starting at 1 + seasonId * 3. For
                    // example, season 1 picks tiles 4 to 6.
                    leaf.setTileIndex(mRnd.nextInt(3) + 1 + mSeasonId * 3);
                    // Horizontal drift ranges from -5 to 5, and fall speed from 10 to 30.
                    leaf.setVelocity(mRnd.nextInt(11) - 5,
                            mRnd.nextInt(21) + 10);
                }
            }
        }
    }
}
