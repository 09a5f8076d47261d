/*
 * Shows the killed image with ImageLight's additive blending. A 100 by 100 yellow glow is then
 * drawn additively on its centre, turned 5 degrees further on each draw call. Normal alpha
 * blending is restored afterward.
 */
package com.velrotra.rustbattle.actors;

import app.assets.Assets;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.Game;

public class ImageKill extends ImageLight {
    private int angle;
    private TextureRegion star;

    public ImageKill(Game game) {
        super(game, Assets.ImageAssets.killed);
        star = game.getTextureRegion(Assets.ImageAssets.yellowlight);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        angle -= 5;
        // The rotation origin 50, 50 is the glow's centre, so it spins in place.
        batch.draw(star, getX(Align.center) - 50, getY(Align.center) - 50, 50, 50, 100, 100, 1, 1, angle);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
