/*
 * An Image drawn with additive blending, which adds its colour to what lies behind it. The
 * standard alpha blend is then restored so actors drawn afterward are unaffected.
 */
package com.velrotra.rustbattle.actors;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import var3d.net.center.Game;

public class ImageLight extends Image {

    public ImageLight(TextureRegion region) {
        super(region);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.draw(batch, parentAlpha);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public ImageLight(Game game) {
        super(game.getDefaultRegion());
    }

    public ImageLight(Game game, String path) {
        super(game.getTextureRegion(path));
    }
}
