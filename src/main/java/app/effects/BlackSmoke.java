/*
 * Animates a pooled smoke puff in two modes: start gives a short black or dark grey puff, and
 * startFlameAnimation gives a long yellow or orange cloud. Each mode loads scale, alpha, rise and
 * drift actions onto a private scene2d Actor. update advances that actor and copies its scale,
 * offsets, rotation and color into the model transform and diffuse color. When the scale action
 * ends, the instance removes itself from the stage's smokes list and returns to smokeBlackPool;
 * the overrides never call the Smoke versions, so the parent's actor is not animated.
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
 * 黒煙
 */
public class BlackSmoke extends Smoke{
    private Actor actor2 = new Actor();
    private float targetScale2;
    private float duration;
    private Color color2;
    private StageGame stage2;

    public BlackSmoke(Model model) {
        super(model);
        stage2 = AppState.gameInstance.getStage(StageGame.class);
        actor2.setRotation(MathUtils.random(180));
        // Holds the material's diffuse color object itself, so writing to color2 recolors the
        // model.
        color2 = ((ColorAttribute)materials.get(0).get(ColorAttribute.Diffuse)).color;
    }

    @Override
    public void release() {
        super.release();
        actor2 = null;
        color2 = null;
        stage2 = null;
    }

    private final Color darkColor = new Color(0.1f,0.1f,0.1f,1);
    @Override
    public void start() {
        actor2.clearActions();
        targetScale2 = MathUtils.random(1f,2f);
        duration = MathUtils.random(1f,3f);
        // Starts fully transparent so nothing shows before the first update copies the actor's
        // color.
        color2.set(0, 0, 0, 0);
        actor2.addAction(
                Actions.sequence(
                        Actions.scaleTo(0, 0),
                        Actions.scaleTo(targetScale2, targetScale2, duration),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                stage2.smokes.removeValue(BlackSmoke.this, true);
                                stage2.smokeBlackPool.free(BlackSmoke.this);
                            }
                        })
                ));
        // Resets offsets left by an earlier use from the pool; update reads width and height as x
        // and z offsets, so flame-mode drift would otherwise carry over into a plain puff.
        actor2.setPosition(0,0);
        actor2.setSize(0f,0f);
        actor2.setColor(MathUtils.randomBoolean() ? Color.BLACK : darkColor);
        actor2.addAction(Actions.alpha(0, duration));
        actor2.addAction(Actions.moveBy(0, MathUtils.random(10, 50), duration));
    }

    public void startFlameAnimation(){
        targetScale2 = MathUtils.random(3f,6f);
        duration = MathUtils.random(10f,16f);
        actor2.clearActions();
        color2.set(0, 0, 0, 0);
        actor2.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(targetScale2, targetScale2, duration),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        stage2.smokes.removeValue(BlackSmoke.this, true);
                        stage2.smokeBlackPool.free(BlackSmoke.this);
                    }
                })
        ));
        actor2.setPosition(0,0);
        actor2.setSize(0f,0f);
        actor2.setColor(MathUtils.randomBoolean() ? Color.YELLOW : Color.ORANGE);
        actor2.addAction(Actions.alpha(0, duration));
        actor2.addAction(Actions.moveBy(0, MathUtils.random(20, 50), duration));
        // Width and height act as horizontal drift: sizeBy(40, -30) over 12 s ends with the cloud
        // 40 units along x and 30 units back along z.
        actor2.addAction(Actions.sizeBy(MathUtils.random(-80, 80), MathUtils.random(-80, 80), duration));
        actor2.addAction(Actions.rotateBy(MathUtils.random(60), duration));
    }

    @Override
    public void update(float delta) {
        actor2.act(delta);
        // Uses scaleX for all three axes, so the puff scales uniformly while its yaw comes from
        // the actor's rotation.
        transform.setToTranslationAndScaling(
                position.x + actor2.getWidth(), position.y + actor2.getY(), position.z + actor2.getHeight(),
                actor2.getScaleX(), actor2.getScaleX(), actor2.getScaleX())
                .rotate(Vector3.Y, actor2.getRotation());
        color2.set(actor2.getColor());
    }
}
