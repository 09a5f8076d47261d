/*
 * Draws a radar minimap with a ring background, the player's arrow at its centre and a frame
 * region on top. Each living enemy tank gets a red marker, placed by its world offset from the
 * player. Markers outside a circle 0.45 times the ring width are skipped, and the two setPosition
 * overrides keep that circle centred on the actor.
 */
package com.velrotra.rustbattle.actors;

import app.assets.Assets;
import app.effects.Tank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.stages.StageGame;

import var3d.net.center.Game;

public class ActorMaps extends Actor {
    private StageGame stageGame;
    private Sprite arraw;
    private Tank man;
    private Array<Tank> tanks;
    private TextureRegion region, bg, enemy;
    private float bgSize;
    private Circle circle;

    public ActorMaps(Game game) {
        stageGame = game.getStage(StageGame.class);
        this.man = stageGame.tank;
        this.tanks = stageGame.arr_tanks;
        region = game.getTextureRegion(Assets.ImageAssets.amapbg);
        bg = game.getTextureRegion(Assets.ImageAssets.directionout);
        bgSize = bg.getRegionWidth() * 1f;
        arraw = new Sprite(game.getTextureRegion(Assets.ImageAssets.aarrow));
        // Flips the arrow vertically, and setArrowRotation turns it later.
        arraw.setScale(1, -1);
        setSize(region.getRegionWidth(), region.getRegionHeight());
        enemy = game.getTextureRegion(Assets.ImageAssets.directionin);
        // setPosition centres the circle later. A 200 pixel ring gives a 90 pixel radius, which
        // covers 900 world units at coeff 10.
        circle = new Circle(0, 0, bgSize * 0.45f);
    }

    public void dispose() {
        region = bg = enemy = null;
        arraw = null;
        // tanks is the stage's arr_tanks, so this empties that list too.
        tanks.clear();
        tanks = null;
        man = null;
        stageGame = null;
        circle = null;
    }

    /**
     * coeff divides world units down to radar pixels, and offset is half the 10 pixel marker,
     * which centres the marker on its point.
     */
    private static final float coeff = 10f,
            offset = 5f;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Nothing is drawn until a player tank is set.
        if (man == null)
            return;
        batch.setColor(Color.WHITE);
        batch.draw(bg, getX(Align.center) - bgSize * 0.5f, getY(Align.center) - bgSize * 0.5f, bgSize, bgSize);
        arraw.setCenter(getX(Align.center), getY(Align.center));
        arraw.draw(batch);
        //绘制雷达
        batch.setColor(Color.RED);
        for (Tank tank : tanks) {
            if (tank != man && !tank.isDead) {
                // A player at x 100, z 0 and an enemy at x 50, z 30 put the marker 5 px right of
                // centre and 3 px up, so world x is mirrored on screen while z maps to up.
                float x = getX(Align.center) + (man.position.x / coeff) - (tank.position.x / coeff);
                float y = getY(Align.center) - (man.position.z / coeff) + (tank.position.z / coeff);
                if (circle.contains(x, y))
                    batch.draw(enemy, x - offset, y - offset, 10, 10);
            }
        }
        batch.setColor(Color.WHITE);
        batch.draw(region, getX(), getY());
    }

    public void setArrowRotation(float rotation) {
        arraw.setRotation(rotation);
    }

    public void setMan(Tank man) {
        this.man = man;
    }

    @Override
    public void setPosition(float x, float y) {
        setPosition(x, y, Align.bottomLeft);
    }

    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
        // Only these overrides move the circle, so repositioning through other Actor setters
        // leaves the clipping circle where it was.
        circle.setPosition(getX(Align.center), getY(Align.center));
    }
}
