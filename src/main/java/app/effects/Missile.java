/*
 * Moves a missile that either flies straight or homes on a target tank while dropping smoke, then
 * plays a short blast animation and resets itself. launch must run first to create a gravity-free
 * body without contact response. setVelocity or enableHoming then decides how update moves it.
 * update steers the body and copies its transform back, and it explodes after about sixty updates
 * or when the homing target is missing. explode swaps in a blast node scaled by an Actor's
 * actions, may leave burning ground, and at the end of the animation unregisters the missile and
 * restores its missile nodes.
 */
package app.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.velrotra.rustbattle.stages.StageGame;
import app.assets.AppState;
import app.assets.Assets.SoundAssets;

public class Missile extends GameObject {
    private StageGame stage;
    public Tank shooter;
    private Tank target;
    private Node tailNode;
    public boolean exploded = false;
    public Vector3 velocity;
    public boolean homing = false;
    /**
     * Multiplies every direction: setVelocity scales its input by this, and homing normalizes
     * toward the target before scaling.
     */
    private float speed = 300;
    public float power;
    /**
     * Used only for its scale, which explode animates through actions and update advances.
     */
    private Actor effectActor = new Actor();
    private Color tint;
    private boolean disposed = false;
    /**
     * Flight update counter that drives the automatic explosion; setVelocity and the end of the
     * blast reset it to 0.
     */
    private int ticks;

    public Missile(Model model) {
        super(model, "missile");
        stage = AppState.gameInstance.getStage(StageGame.class);
        velocity = new Vector3();
        tailNode = model.getNode("missile_tail");
        nodes.add(tailNode);
    }

    public void update(float delta) {
        if (disposed) return;
        if (exploded) {
            //导弹爆炸时，视图只有爆炸状态
            effectActor.act(delta);
            // The blast is rebuilt each frame from the actor's scale with a random yaw of -10 to
            // 10 degrees, so it jitters.
            transform.setToTranslation(position).scl(effectActor.getScaleX()).rotate(Vector3.Y, MathUtils.random(-10, 10));
        } else {
            if (homing) {
                // The tail node jumps to a random offset every update.
                tailNode.translation.set(MathUtils.random(-1f, 1f), MathUtils.random(-1f, 1f), MathUtils.random(0f, 3f));
                tailNode.calculateTransforms(true);
                if (target != null && velocity != null && position != null && target.muzzleOffset != null) {
                    //朝目标方向追踪
                    Vector3 targetPoint = target.position.cpy();
                    // Aims at the target raised by its muzzleOffset.y. Example: with the missile
                    // at the origin, the target at (0, 0, 100) and an offset of 5, the direction
                    // is (0, 5, 100) normalized, times 300.
                    velocity.set(targetPoint.add(-position.x, -position.y + target.muzzleOffset.y, -position.z).nor()).scl(speed);
                    body.setLinearVelocity(velocity);
                    body.getWorldTransform().getTranslation(position);
                    syncFromBody();
                    //飞行超过60帧自动引爆
                    if (ticks++ > 60) {
                        explode(true);
                    }
                    // Smoke appears when random(n) hits 1: about 1 update in 5 on Android and 1 in
                    // 3 elsewhere.
                    if (MathUtils.random((AppState.isAndroid) ? 4 : 2) == 1) {
                        Smoke smoke = stage.smokePool.obtain();
                        smoke.position.set(position.x + MathUtils.random(-1f, 1f), position.y + MathUtils.random(-1f, 1f), position.z + MathUtils.random(-1, 1));
                        smoke.start();//启动
                        stage.smokes.add(smoke);
                    }
                } else {
                    //目标丢失，直接引爆
                    explode(true);
                }
            } else {//非追踪导弹，沿当前速度飞行
                tailNode.translation.set(MathUtils.random(-1f, 1f), MathUtils.random(-1f, 1f), MathUtils.random(0f, 3f));
                tailNode.calculateTransforms(true);
                // The straight flight keeps whatever velocity setVelocity stored.
                body.setLinearVelocity(velocity);
                body.getWorldTransform().getTranslation(position);
                syncFromBody();
                //飞行超过60帧自动引爆
                if (ticks++ > 60) {
                    explode(true);
                }
                if (MathUtils.random((AppState.isAndroid) ? 4 : 2) == 1) {
                    Smoke smoke = stage.smokePool.obtain();
                    smoke.position.set(position.x + MathUtils.random(-1f, 1f), position.y + MathUtils.random(-1f, 1f), position.z + MathUtils.random(-1, 1));
                    smoke.start();
                    stage.smokes.add(smoke);
                }
            }
        }
    }

    public void enableHoming(Tank target) {
        homing = true;
        this.target = target;
    }

    public void launch(Tank shooter) {//发射时必须设置发射源
        // The body exists only after this call, and update uses it, so launch must come before the
        // first update.
        createBody(createCylinderShape(4f, 2f, 1f), 1);
        body.setUserValue(5);
        body.setGravity(Vector3.Zero);
        // With CF_NO_CONTACT_RESPONSE, Bullet still reports overlaps but does not push the missile
        // or what it touches.
        body.setCollisionFlags(btCollisionObject.CollisionFlags.CF_NO_CONTACT_RESPONSE);
        this.shooter = shooter;//记录发射源
    }

    @Override
    public void release() {
        if (disposed) return;
        disposed = true;
        super.release();
        shooter = null;
        tailNode = null;
        stage = null;
        effectActor = null;
        velocity = null;
    }

    /**
     * removeBody only picks the sound (boom1 or boom2). The physics body is removed in both cases.
     */
    public void explode(boolean removeBody) {
        if (exploded) return;//避免重复触发爆炸
        //删除导弹物理
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // A battle left in the frame of the blast has released the missile and its body.
                if (disposed) return;
                // The removal is posted to run on the next frame instead of immediately.
                dynamicsWorld.removeRigidBody(body);
            }
        });
        //删除所有节点
        nodes.clear();
        syncFromBody();
        transform.getTranslation(position);//此时爆炸在原地引爆
        // Scaled to zero, so the blast stays invisible until update applies the actor's scale.
        transform.setToTranslationAndScaling(position.x, position.y, position.z, 0f, 0f, 0f);//爆炸状态的居中缩放到0
        nodes.add(model.getNode("boom").copy());
        // Edits the first material's diffuse colour object in place, darkening it to 0.1.
        tint = ((ColorAttribute) materials.get(0).get(ColorAttribute.Diffuse)).color;
        tint.set(0.1f, 0.1f, 0.1f, 0.1f);
        // The sequence runs for 0.9 s in all: it snaps to 0, bounces up to 2 in 0.3 s, then
        // shrinks to 0 in 0.6 s before the cleanup step runs.
        effectActor.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(2, 2, 0.3f, Interpolation.bounceOut),//弹簧效果
                Actions.scaleTo(0, 0, 0.6f),//快速消失
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Unregisters the missile from the stage, puts back the missile and tail
                        // nodes and clears exploded and ticks, so the same object can fly again.
                        stage.allGameObject.remove(body);
                        stage.missiles.removeValue(Missile.this, true);
                        nodes.clear();
                        nodes.add(model.getNode("missile").copy(), tailNode);
                        exploded = false;
                        ticks = 0;
                    }
                })
        ));
        BurningGround scorch = new BurningGround(model);
        //向下检测地面，命中则生成燃烧地面
        if (stage.getLandY(position, position.cpy().add(0, -20, 0))) {
            scorch.alignToGround(stage.hitPoint.cpy());
            stage.burning_grounds.add(scorch);
            scorch.transform.getTranslation(scorch.position);
            scorch.spawnSmoke();
        } else {
            // No ground was found, so the scorch object is released unused.
            scorch.release();
        }
        // Set last, so from now on update follows only the blast branch and further explode calls
        // return at once.
        exploded = true;
        float volume = stage.getSoundVol(position);
        if (volume > 0) {
            if (removeBody)
                AppState.gameInstance.playSound(SoundAssets.boom1, volume);
            else
                AppState.gameInstance.playSound(SoundAssets.boom2, volume);
        }
    }

    public void setVelocity(Vector3 inVel) {
        // Expects a direction: a unit vector (1, 0, 0) becomes (300, 0, 0). ticks restarts for the
        // new flight.
        velocity.set(inVel).scl(speed);
        ticks = 0;
    }
}
