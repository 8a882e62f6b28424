/*
 * Spawns drifting cloud sprites from a pool on layer 0 once start() sets mExecute. Each spawn
 * creates a pair of clouds. One is larger and enters from the left moving right. The other is
 * smaller and enters from the right moving left. A countdown timer spaces the pairs roughly 18
 * seconds apart.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.ObjectPool;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.handlers.OutOfBoundsHandler;
import com.briveren.engine.render.TextureAtlas;

import java.util.Random;

public class Clouds extends EnvironmentObject {

    private ObjectPool<Sprite> mPoolCloud;
    private ObjectPool<Sprite> mPoolFog;
    /**
     * start() resets this to 0, so the first update after start spawns a pair.
     */
    private long mTimer = 500;
    private static final Random mRnd = new Random();

    public Clouds(final TextureAtlas atlas) {
        mPoolCloud = new ObjectPool<Sprite>() {
            @Override
            protected Sprite create(int objectType) {
                Sprite cloud = new Sprite(atlas.getTexture("cloud"));
                cloud.setPool(this);
                Engine.getInstance().addSprite(cloud, 0);
                return cloud;
            }

            @Override
            public void onObjectRemove(Sprite object) {}
        };
    }

    public void start() {
        mTimer = 0;
        this.mExecute = true;
    }

    public void stop() { this.mExecute = false; }

    @Override
    public void update(long elapsedTime) {
        if (mExecute) {
            float scale;
            mTimer -= elapsedTime;
            // A pair spawns only while at most 5 clouds are checked out. Each spawn adds 18000 to
            // 18499 ms to the timer.
            if (mTimer < 500 && mPoolCloud.sizeLocked() <= 5) {
                mTimer += 18000 + mRnd.nextInt(500);
                Sprite cloud = mPoolCloud.checkOut(0);
                cloud.revive();
                cloud.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                scale = mRnd.nextFloat();
                // Scale is clamped to the range [0.5, 1).
                if (scale < .5f) scale = .5f;
                cloud.setScale(scale, scale);
                // The cloud is placed just off the left edge at x = 1 - scaled width, with y
                // between 40 and 50.
                cloud.setXY(1f - cloud.getScaledWidth(), mRnd.nextInt(11) + 40);
                // Speed grows with size. For example, scale 0.5 with a random base of 20 to 30
                // gives 10 to 15.
                cloud.setVelocity(scale * (20 + mRnd.nextInt(11)), 0);

                cloud = mPoolCloud.checkOut(0);
                cloud.revive();
                cloud.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                scale = mRnd.nextFloat();
                // The second cloud's scale is clamped to [0.1, 0.3], so it is always smaller than
                // the first.
                if (scale > .3f) scale = .3f;
                else if (scale < .1f) scale = .1f;
                cloud.setScale(scale, scale);
                cloud.setXY(Engine._fixedWidth - 1, mRnd.nextInt(11) + 30);
                // The negative x velocity moves this cloud leftward from the right edge.
                cloud.setVelocity(-(scale * (20 + mRnd.nextInt(11))), 0f);
            }
        }
    }
}
