/*
 * Runs a bomb's countdown and explosion on a scene2d Actor used only as a timeline. The
 * constructor shows the first timer node and calls start. start queues one action chain that
 * blinks the timer, plays the boom sound, then swaps to the boom model and schedules the scale
 * animation and cleanup. update must run every frame, because it advances that timeline and, while
 * exploding, rebuilds the transform from the actor's scale. The explosion also places a burning
 * ground patch when land is found, and adds a sensor sphere that is removed when the scale
 * animation ends.
 */
package app.effects;

import app.assets.AppState;
import app.assets.Assets.SoundAssets;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.velrotra.rustbattle.stages.StageGame;

public class Bomb extends Smoke {
    public Tank tank;
    /**
     * Never added to a stage, so its actions advance only through update; its scaleX doubles as
     * the explosion size.
     */
    private Actor timeline;
    public boolean exploding;
    /**
     * Scale given to the burning ground patch: 1.5 on x and z, unchanged height.
     */
    private Vector3 boomScale;
    private StageGame stage;
    private Node timeNode;


    public Bomb(Model model) {
        super(model, "bomb");
        timeline = new Actor();
        exploding = false;
        boomScale = new Vector3(1.5f,1,1.5f);
        stage = AppState.gameInstance.getStage(StageGame.class);
        // A copy, so removing it from nodes in start never touches the model's own node.
        timeNode = model.getNode("bombtime0").copy();
        nodes.add(timeNode);
        start();
    }

    @Override
    public void start() {
        timeline.clearActions();

        // Although typed as ParallelAction, Actions.sequence runs these steps one after another.
        // The chain is 1.0 s of blinking, 0.1 s more before the boom sound, and 0.5 s more before
        // the explosion, 1.6 s in total.
        ParallelAction parallel = Actions.sequence();

        // Blink the fuse by alternating the timer node
        for (int i = 0; i < 10; i++) {
            parallel.addAction(Actions.delay(.1f));
            final int frame = i;
            parallel.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    nodes.removeValue(timeNode, true);
                    // Even frames show bombtime0 and odd frames bombtime00, so the ten steps
                    // alternate the two timer looks five times each.
                    timeNode = model.getNode("bombtime" + (frame % 2 == 0 ? "0" : "00")).copy();
                    nodes.add(timeNode);

                }
            }));
        }

        parallel.addAction(Actions.delay(0.1f));
        parallel.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // A volume of 0 skips playback entirely.
                float volume = stage.getSoundVol(position);
                if (volume > 0f) {
                    AppState.gameInstance.playSound(SoundAssets.boom, volume);
                }
            }
        }));

        parallel.addAction(Actions.delay(0.5f));
        parallel.addAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                exploding = true;
                nodes.clear();
                // position is refreshed from the transform before the scale is zeroed, because the
                // per-frame rebuild in update reads only position.
                transform.getTranslation(position);
                transform.setToTranslationAndScaling(position.x, position.y, position.z, 0, 0, 0);
                nodes.add(model.getNode("boom").copy());
                // Added to timeline alongside the still-running chain. The scale snaps to 0,
                // bounces to 3 over 0.3 s, and shrinks to 0 over 0.6 s. The cleanup then runs
                // about 0.9 s after the explosion starts.
                timeline.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(3, 3, 0.3f, Interpolation.bounceOut), Actions.scaleTo(0, 0, 0.6f), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        stage.smokes.removeValue(Bomb.this, true);
                        nodes.clear();
                        exploding = false;

                        // The body leaves the map and the world together, so no later physics
                        // step reports the sphere of a bomb that is gone.
                        stage.allGameObject.remove(body);
                        dynamicsWorld.removeRigidBody(body);
                    }
                })));

                BurningGround burntGround = new BurningGround(model);

                // Casts from 20 units above to 20 below the bomb. When land is reported, the patch
                // sits 1 unit above stage.hitPoint; otherwise it is released unused.
                if (stage.getLandY(position.cpy().add(0, 20, 0), position.cpy().add(0, -20, 0))) {
                    burntGround.transform.setToTranslationAndScaling(stage.hitPoint.cpy().add(0, 1f, 0), boomScale);
                    stage.burning_grounds.add(burntGround);
                    burntGround.transform.getTranslation(burntGround.position);
                    burntGround.spawnSmoke();
                } else {
                    burntGround.release();
                }

                createBody(createSphereShape(15f), 1);
                // transform is scaled to 0 here; a zero basis would make the sphere miss trees and walls.
                body.setWorldTransform(new Matrix4().setToTranslation(position).translate(0, bounds.getHeight() * 0.5f, 0));
                body.setUserValue(30);
                // With no contact response, the sphere only reports overlaps and never pushes
                // other bodies.
                body.setCollisionFlags(btCollisionObject.CollisionFlags.CF_NO_CONTACT_RESPONSE);
                body.activate(true);
            }
        }));

        timeline.addAction(parallel);
    }

    @Override
    public void update(float delta) {
        timeline.act(delta);

        if (exploding) {
            // Each frame picks a fresh random yaw of -10 to 10 degrees, so the blast jitters while
            // it scales with the timeline actor.
            transform.setToTranslation(position).scl(timeline.getScaleX()).rotate(Vector3.Y, MathUtils.random(-10, 10));
        }
    }

    @Override
    public void release() {
        super.release();
        timeline = null;
        stage = null;
        timeNode = null;
        boomScale = null;
        tank = null;
    }
}
