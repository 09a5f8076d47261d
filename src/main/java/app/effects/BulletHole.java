/*
 * Bullet hole decal that fades out and then returns itself to the stage's pool. fade queues the
 * alpha animation on a private Actor. update must run each frame to advance it and copy the
 * actor's color into the material.
 */
package app.effects;

import app.assets.AppState;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.velrotra.rustbattle.stages.StageGame;

public class BulletHole extends GameObject {

    private Actor actor;
    private StageGame stage;
    private Color color;


    public BulletHole(Model model) {
        super(model,"bullet_hole");
        actor = new Actor();
        stage = AppState.gameInstance.getStage(StageGame.class);
        // A reference to the first material's diffuse color, so writes in update change how the
        // hole is drawn.
        color = ((ColorAttribute)materials.get(0).get(ColorAttribute.Diffuse)).color;
    }

    @Override
    public void release() {
        super.release();
        actor = null;
        color = null;
        stage = null;
    }

    public void fade() {
        actor.clearActions();
        // Alpha jumps to full, holds for 2 s, then fades to 0 over 4 s. Removal from bulletHoles
        // and freeing to the pool happen inside act, during update, 6 s after fade.
        actor.addAction(Actions.sequence(Actions.alpha(1f), Actions.delay(2.0f), Actions.alpha(0f, 4.0f), Actions.run(new Runnable() {
            @Override
            public void run() {

                stage.bulletHoles.removeValue(BulletHole.this, true);
                stage.bulletHolePool.free(BulletHole.this);
            }
        })));
    }

    public void update(float delta) {
        actor.act(delta);
        // All four components are copied, not just alpha, so the diffuse takes the actor's RGB as
        // well.
        color.set(actor.getColor());
    }
}
