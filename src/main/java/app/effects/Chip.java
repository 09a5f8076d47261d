/*
 * Flying debris piece: each launch method queues a spin, delay and removal sequence on a scene2d
 * Actor, pushes the Bullet body and marks the chip flying. update() then copies the body transform
 * into the render transform each frame, adds the actor's spin on top and may drop a smoke puff
 * from the stage pool matching its kind. The body must exist and be placed before a launch, as the
 * Tree and Wall spawners do.
 */
package app.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.velrotra.rustbattle.stages.StageGame;
import app.assets.AppState;

public class Chip extends GameObject {

    public enum Kind {
        Yellow, Black
    }

    private StageGame stage;
    private boolean flying = false;
    private Actor spinActor = new Actor();
    private Vector3 spinAxis = new Vector3();
    private Color tint;
    private Kind kind = Kind.Black;
    private boolean smoking = true;


    public Chip(Model model, String... nodeIds) {
        super(model, nodeIds);
        // Holds the first material's diffuse color object itself, so later tint.set calls recolor
        // the chip in place; that material must carry a Diffuse ColorAttribute.
        tint = ((ColorAttribute) materials.get(0).get(ColorAttribute.Diffuse)).color;
        tint.set(Color.DARK_GRAY);
        this.stage = AppState.gameInstance.getStage(StageGame.class);
    }

    @Override
    public void placeAboveGround() {
        // Only copies the render transform into the body and wakes it, so callers must set the
        // transform first.
        body.setWorldTransform(transform);
        body.activate(true);
    }

    @Override
    public void release() {
        super.release();
        tint = null;
        spinActor = null;
        this.stage = null;
        spinAxis = null;
        kind = null;
    }

    public void launch() {
        smoking = true;
        // Each component is a float in [0,1), so the spin axis has no negative parts.
        spinAxis.set(MathUtils.random(1f), MathUtils.random(1f), MathUtils.random(1f));
        // Spin 180 to 360 degrees over 1 second, hold 5, then stop syncing and drop the body and
        // this chip from the stage list, about 6 seconds after launch.
        spinActor.addAction(Actions.sequence(
                Actions.rotateBy(MathUtils.random(180, 360), 1, Interpolation.pow3Out),
                Actions.delay(5),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        flying = false;
                        StageGame.dynamicsWorld.removeCollisionObject(body);
                        stage.chips.removeValue(Chip.this, true);
                    }
                })
        ));
        // Upward push of 50 to 100 with horizontal parts in -30..30, all integers since
        // MathUtils.random(int, int) is inclusive and integral.
        body.applyCentralImpulse(new Vector3(MathUtils.random(-30, 30), MathUtils.random(50, 100), MathUtils.random(-30, 30)));
        body.activate(true);
        flying = true;
        body.setUserValue(13);
    }

    @Override
    public void syncFromBody() {
        body.getWorldTransform(transform);
    }

    /**
     * Shorter variant of launch(): no smoke, spin about the vertical axis only, removal about 3
     * seconds after the call, and a gray tint.
     */
    public void fallOver() {
        smoking = false;
        spinAxis.set(0, 1, 0);
        spinActor.addAction(Actions.sequence(
                Actions.rotateBy(MathUtils.random(90, 180), 1, Interpolation.pow3Out),
                Actions.delay(2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        flying = false;
                        StageGame.dynamicsWorld.removeCollisionObject(body);
                        stage.chips.removeValue(Chip.this, true);
                    }
                })
        ));
        body.applyCentralImpulse(new Vector3(MathUtils.random(-30, 30), MathUtils.random(50, 100), MathUtils.random(-30, 30)));
        body.setLinearVelocity(new Vector3(MathUtils.random(-10, 10), 30, MathUtils.random(-10, 10)));
        body.activate(true);
        flying = true;
        body.setUserValue(13);
        tint.set(Color.GRAY);
    }

    public void launchFast() {
        smoking = false;
        spinAxis.set(MathUtils.random(1f), MathUtils.random(1f), MathUtils.random(1f));
        spinActor.addAction(Actions.sequence(
                Actions.rotateBy(MathUtils.random(90, 120), 1, Interpolation.pow3Out),
                Actions.delay(2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        flying = false;
                        StageGame.dynamicsWorld.removeCollisionObject(body);
                        stage.chips.removeValue(Chip.this, true);
                    }
                })
        ));
        // Bullet scales this impulse by the current inverse mass, so the lighter 0.1 mass set
        // below does not affect it.
        body.applyCentralImpulse(new Vector3(MathUtils.random(-60, 60), MathUtils.random(150, 200), MathUtils.random(-60, 60)));
        Vector3 inertia = new Vector3();
        body.getCollisionShape().calculateLocalInertia(0.1f, inertia);
        body.setMassProps(0.1f, inertia);
        body.activate(true);
        flying = true;
        body.setUserValue(13);
        tint.set(AppState.colorPalette.random());
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public void update(float delta) {
        // Acts every frame, so the timed removal fires whether or not the chip is flying.
        spinActor.act(delta);
        // transform is rebuilt from the body each frame, so the spin below is applied once rather
        // than compounding.
        if (flying) {
            syncFromBody();
            // Matrix4.rotate post-multiplies, so the spin turns the chip about its own origin and
            // the translation read here is unchanged.
            transform.getTranslation(position);
            transform.rotate(spinAxis, spinActor.getRotation());
            if (smoking) {
                // random(25) returns 0 to 25 inclusive, so a puff appears on about 1 frame in 26
                // while smoking.
                if (MathUtils.random(25) == 1) {
                    // Black is the default kind; the Tree and Wall spawners set Yellow, which
                    // draws from smokePool.
                    switch (kind) {
                        case Black:
                            BlackSmoke smoke = stage.smokeBlackPool.obtain();
                            smoke.position.set(position);
                            smoke.start();
                            stage.smokes.add(smoke);
                            break;
                        case Yellow:
                            Smoke s = stage.smokePool.obtain();
                            s.position.set(position);
                            s.start();
                            stage.smokes.add(s);
                            break;
                    }
                }
            }
        }
    }
}
