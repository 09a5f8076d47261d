/*
 * Shows a thermometer-style gauge whose top region is cropped from its upper edge to show a fill
 * rate between 0 and 1.
 */
package com.velrotra.rustbattle.actors;

import app.assets.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import var3d.net.center.Game;

public class ActorNitrogen extends Actor {
    /**
     * h and regY are static. The first instance records the top region's full height and Y, and
     * later instances reset the region to those values because setRate has shifted it.
     */
    private static float h;
    private static int regY;
    private TextureRegion bg, top;
    private float hw, w, hh;

    public ActorNitrogen(Game game) {
        bg = game.getTextureRegion(Assets.ImageAssets.thermometer_bg);
        top = game.getTextureRegion(Assets.ImageAssets.thermometer_top);
        if (h == 0) {
            h = top.getRegionHeight();
            regY = top.getRegionY();
        } else {
            top.setRegionY(regY);
            top.setRegionHeight((int) h);
        }
        setSize(bg.getRegionWidth(), bg.getRegionHeight());
        setTouchable(Touchable.disabled);
        w = top.getRegionWidth();
        hw = w * 0.5f;
        hh = h * 0.5f;
        setRate(1f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(Color.WHITE);
        batch.draw(bg, getX(), getY());
        batch.draw(top, getX(Align.center) - hw, getY(Align.center) - hh);
    }

    public void setRate(float rate) {
        if (rate > 1f)
            rate = 1f;
        else if (rate < 0f)
            rate = 0f;
        // Moving the region Y keeps its bottom edge, so the region shrinks by rh. With h 100 and
        // rate 0.25, rh is 75, leaving 25 pixels drawn upward from the same bottom line.
        int rh = (int) (h * (1 - rate));
        top.setRegionY(regY + rh);
    }
}
