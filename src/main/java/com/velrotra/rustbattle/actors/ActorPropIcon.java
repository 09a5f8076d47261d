/*
 * Shows the icon of the held prop in a 55 by 55 slot, centred inside it, and an id of 0 means an
 * empty slot that draws nothing.
 */
package com.velrotra.rustbattle.actors;

import app.assets.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.Game;

public class ActorPropIcon extends Actor {
    public int id;
    private TextureRegion bg;
    private float hw, hh;
    private Game game;

    public ActorPropIcon(Game game) {
        this.game = game;
        setSize(55, 55);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (id != 0) {
            batch.setColor(Color.WHITE);
            batch.draw(bg, getX(Align.center) - hw, getY(Align.center) - hh);
        }
    }

    public boolean isHaveProp(){
        return id != 0;
    }

    /**
     * Only ids 31, 29, 27, 14 and 24 pick an icon, and any other id keeps the previous bg. Setting
     * 0 hides the icon without clearing bg. hw and hh are half the icon size, which draw uses to
     * centre it on the actor's centre.
     */
    public void setPropId(int id) {
        this.id = id;
        switch (id) {
            case 31:
                bg = game.getTextureRegion(Assets.ImageAssets.iconcoin_png);
                break;
            case 29:
                bg = game.getTextureRegion(Assets.ImageAssets.icon_bomb);
                break;
            case 27:
                bg = game.getTextureRegion(Assets.ImageAssets.icon_smokebomb);
                break;
            case 14:
                bg = game.getTextureRegion(Assets.ImageAssets.icon_shield);
                break;
            case 24:
                bg = game.getTextureRegion(Assets.ImageAssets.icon_banana);
                break;
        }
        if (bg != null) {
            hw = bg.getRegionWidth() * 0.5f;
            hh = bg.getRegionHeight() * 0.5f;
        }
    }
}
