/*
 * Runs one white smoke puff that grows from nothing to a random size while fading out, then
 * removes itself from the stage's smokes list and returns to smokePool. start loads the actions
 * onto a private Actor, and update, called per frame, advances it and writes its scale, fixed
 * random yaw and color into the model transform and diffuse color.
 */
package app.effects;

import app.assets.AppState;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.velrotra.rustbattle.stages.StageGame;

/**
 * 白煙
 */
public class Smoke extends GameObject {
    private Actor actor = new Actor();
    private float targetScale;
    private float fadeDuration;
    private Color color;
    private StageGame stage;

    @Override
    public void release() {
        super.release();
        actor = null;
        color = null;
        stage = null;
    }

    public Smoke(Model model) {
        this(model, "smoke");
    }

    public Smoke(Model model, String ...parts) {
        super(model, parts);
        stage = AppState.gameInstance.getStage(StageGame.class);
        actor.setRotation(MathUtils.random(180));
        color = ((ColorAttribute)materials.get(0).get(ColorAttribute.Diffuse)).color;
    }

    public void start(){
        targetScale = MathUtils.random(1f,2f);
        fadeDuration = MathUtils.random(1f,3f);
        color.set(Color.WHITE);
        // Clears actions left from an earlier pooled use so two animations don't run at once.
        actor.clearActions();
        actor.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(targetScale, targetScale, fadeDuration),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        stage.smokes.removeValue(Smoke.this, true);
                        stage.smokePool.free(Smoke.this);
                    }
                })
        ));
        // The fade runs for the same time as the growth, so the puff is fully transparent by the
        // time it is freed.
        actor.addAction(Actions.sequence(Actions.alpha(1), Actions.alpha(0, fadeDuration)));
    }

    public void update(float delta){
        actor.act(delta);
        transform.setToTranslationAndScaling(
                position.x, position.y, position.z,
                actor.getScaleX(), actor.getScaleX(), actor.getScaleX())
                .rotate(Vector3.Y, actor.getRotation());
        color.set(actor.getColor());
    }
}
