/*
 * A back button image whose hit area reaches two widths and two heights past each edge, five times
 * its size on each axis.
 */
package com.velrotra.rustbattle.actors;

import app.assets.Assets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.Game;

public class TakeBack extends Image {

    public TakeBack(Game game) {
        super(game.getTextureRegion(Assets.ImageAssets.backon));
        setOrigin(Align.center);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() != Touchable.enabled) return null;
        // With width 50, x hits from -100 up to but not including 150.
        return x >= -getWidth() * 2 && x < getWidth() * 3
                && y >= -getHeight() * 2 && y < getHeight() * 3 ? this : null;
    }
}
