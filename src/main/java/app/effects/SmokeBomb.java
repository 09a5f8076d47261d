/*
 * A thrown smoke bomb: start() plays a launch sound, tosses the sphere body upward and schedules
 * about five seconds of black smoke puffs at the bomb's position, then removes the bomb from the
 * stage smoke list. update() advances that schedule every frame and, once armed, copies the
 * physics transform into the render transform so the puffs follow the bomb.
 */
package app.effects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.velrotra.rustbattle.stages.StageGame;
import app.assets.Assets;
import app.assets.AppState;

public class SmokeBomb extends Smoke {

    public Tank tank;
    private Actor actor = new Actor();
    private boolean armed = false;
    private StageGame stage;
    public boolean fizzed = false;

    public SmokeBomb(Model model) {
        super(model, "smokebomb");
        btCollisionShape shape = createSphereShape(1);
        createBody(shape, 1);
        // Restitution just under 1 keeps almost all speed on each bounce.
        body.setRestitution(0.999f);
        this.stage = AppState.gameInstance.getStage(StageGame.class);
        body.setUserValue(33);

    }

    @Override
    public void start() {
        transform.getTranslation(position);
        // Volume is computed from the freshly read position; zero or less skips the sound.
        float soundVol = stage.getSoundVol(position);
        if (soundVol > 0) {
            AppState.gameInstance.playSound(Assets.SoundAssets.lahuan, soundVol);
        }
        placeAboveGround();
        body.applyCentralImpulse(new Vector3(MathUtils.random(-60, 60), MathUtils.random(100, 150), MathUtils.random(-60, 60)));
        body.activate(true);
        this.armed = true;

        // Clearing first means a repeated start() drops the previous rotation and pending puffs
        // and restarts the timer.
        actor.clearActions();
        actor.addAction(Actions.forever(Actions.rotateBy(MathUtils.random(180), 1)));
        // Actions.sequence() returns a SequenceAction, which extends ParallelAction, so the
        // children still run one after another despite the declared type.
        ParallelAction action = Actions.sequence();
        // 100 steps of a 50% puff plus a 0.05 s delay: about 5 seconds and about 50 puffs on
        // average, each at the position update() last stored.
        for (int i = 0; i < 100; i++) {
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (MathUtils.randomBoolean()) {
                        BlackSmoke smoke = stage.smokeBlackPool.obtain();
                        smoke.position.set(SmokeBomb.this.position);
                        smoke.startFlameAnimation();
                        stage.smokes.add(smoke);
                    }
                }
            }));
            action.addAction(Actions.delay(0.05f));
        }
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        }));
        action.addAction(Actions.delay(1));
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        }));
        action.addAction(Actions.delay(0.01f));
        action.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Runs about 6.01 seconds after start(), removing this bomb from stage.smokes by
                // identity.
                stage.smokes.removeValue(SmokeBomb.this, true);
            }
        }));
        actor.addAction(action);
    }

    @Override
    public void syncFromBody() {
        body.getWorldTransform(transform);
    }

    public void playFuse() {
        // fizzed makes the fuse sound play at most once until the public flag is reset.
        if (!fizzed) {
            float soundVol = stage.getSoundVol(position);
            if (soundVol > 0) {
                AppState.gameInstance.playSound(Assets.SoundAssets.tieguan, soundVol);
            }
            fizzed = true;
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void update(float delta) {
        actor.act(delta);
        if (armed) {
            syncFromBody();
            transform.getTranslation(position);
        }
    }
}
