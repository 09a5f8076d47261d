/*
 * Flies a helper drone above its owning tank: a state machine runs each frame, four rotor nodes
 * spin, bullets are fired at random and a name label is projected onto the screen above it. Each
 * update runs the state machine first, then animates the rotors and bank angle. A forward-and-down
 * ray test then picks the vertical speed, and the drone sets its physics body's velocity and
 * copies the body's transform back into the model. setOwner must run before update, because update
 * reads the owner's height. destroy unregisters the drone from the stage and the physics world,
 * scatters wreckage chips and then releases every reference.
 */
package app.effects;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.ClosestNotMeRayResultCallback;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.velrotra.rustbattle.stages.StageGame;
import app.assets.AppState;
import app.game.core.ai.DroneState;
import app.assets.Assets.SoundAssets;
import app.assets.Assets.StringKeys;

//由状态机控制的无人机
public class Drone extends GameObject {
    /**
     * Fetched from the game in the constructor and used for the registration lists, sound volume
     * and the label viewport; release sets it to null.
     */
    private StageGame stage;
    public boolean engaged;
    public DroneRole role;
    private Array<Node> rotors = new Array<Node>();//四个旋翼
    private Tank owner;
    /**
     * Yaw in radians: the ray direction uses sin(-heading) and cos(-heading), and update converts
     * it to degrees to turn the model.
     */
    public float heading;
    public StateMachine<Drone, DroneState> fsm;
    private ClosestNotMeRayResultCallback rayCallback;
    /**
     * Used as the x and z components of the body velocity in every update; the y component comes
     * from the ray logic instead.
     */
    public float strafeX, strafeZ;
    public boolean banking = false;
    /**
     * While banking is true this grows by bankRate each update until it reaches maxBank, and
     * otherwise shrinks back toward 0. From 0 at a rate of 2 it reaches 200 after 100 updates. A
     * ray hit also resets it to 0.
     */
    public float bankAngle = 0;
    public float maxBank = 200;
    public float bankRate = 2;
    public float verticalSpeed;
    /**
     * Overwritten on every update with the owner's height plus 30, so the initial 30 only holds
     * until the first update.
     */
    public float targetHeight = 30;
    public Vector3 velocity = new Vector3();
    public boolean dead = false;
    public Vector3 rayFrom = new Vector3();
    private Vector3 rayTo = new Vector3();
    /**
     * Applied only to the wreckage chips; the drone's own body runs with zero gravity.
     */
    private Vector3 gravity = new Vector3(0, -150, 0);
    private boolean disposed = false;
    private PerspectiveCamera camera;
    public var3d.net.center.EffectLabel nameLabel;
    /**
     * Screen-label lift above the drone's origin, in world units.
     */
    private int labelOffset;
    /**
     * Per-rotor spin angle, raised by 1 for each rotor on every update.
     */
    private IntArray rotorAngles = new IntArray();
    private Vector3 screenPos = new Vector3();
    /**
     * Appears in the label text built by setOwner, so it must be set before setOwner is called.
     */
    public int droneNumber = 0;

    /**
     * number also indexes DroneRole.values(), so it must be 0 to 3, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public Drone(var3d.net.center.Game game, Model model, int number) {
        super(model, "drone_" + number);
        fsm = new DefaultStateMachine<Drone, DroneState>(this, DroneState.START);
        role = DroneRole.values()[number];
        for (int i = 0; i < 4; i++) {
            // Each rotor is a separate copy of the wing node, so each can hold its own translation
            // and rotation.
            final Node rotorNode = model.getNode("drone_wing").copy();
            rotors.add(rotorNode);
            nodes.add(rotorNode);
            // MathUtils.HALF_PI (pi/2 as a float) spaces the four rotors 90 degrees apart on a
            // radius of 10.5. For example, i = 1 gives (0, 0, 10.5).
            float heading = MathUtils.HALF_PI * i;
            float offsetX = MathUtils.cos(heading) * 10.5f;
            float offsetZ = MathUtils.sin(heading) * 10.5f;
            rotorNode.translation.set(offsetX, 0, offsetZ);
            rotorNode.calculateTransforms(true);
        }
        // Sphere of radius 4 with mass 1. Because gravity is zero, the drone's height comes only
        // from the velocity set in update.
        createBody(createSphereShape(4f), 1);
        body.setGravity(Vector3.Zero);
        body.setUserValue(7);
        // Skips the drone's own body and is reused for every ray test in checkClearPath.
        rayCallback = new ClosestNotMeRayResultCallback(body);
        stage = game.getStage(StageGame.class);
        camera = stage.camera;
        var3d.net.center.ActorBuilder<var3d.net.center.EffectLabel> lb = game.label("Var3D的无人机");
        lb.setFontScale(.3f);
        lb.setAlignment(Align.bottom);
        lb.setOrigin(Align.center);
        nameLabel = lb.addTo(stage);
        // 1.5 times the model height, truncated to an int. For example, a height of 10 gives 15.
        labelOffset = (int) (bounds.getHeight() * 1.5);
        rotorAngles = new IntArray();//需要累加角度做动画的变量必须初始化
        // The rotors start from different angles, so they do not turn in step.
        rotorAngles.add(0, 24, 39, 82);
    }

    //生成无人机残骸碎片
    private void spawnChips() {
        // Thirteen chips in all: four each of chip0, chip1 and chip3, plus one chip2.
        for (int i = 0; i < 4; i++) {
            spawnChip("drone_chip0");
            spawnChip("drone_chip1");
            spawnChip("drone_chip3");
        }
        spawnChip("drone_chip2");
    }

    @Override
    public void placeAboveGround() {
        // Only pushes the current transform into the body and wakes it; there is no ground
        // snapping here.
        body.setWorldTransform(transform);
        body.activate(true);
    }

    public void setOwner(Tank tank) {
        owner = tank;
        // The label text is formatted from the owner's playerName and droneNumber, and its colour
        // is copied from the owner's label.
        nameLabel.setText(AppState.gameInstance.format(StringKeys.whodrone, new Object[]{owner.playerName, droneNumber}));
        nameLabel.setColor(owner.nameLabel.getColor());//名字颜色与目标一致
    }

    @Override
    public void release() {
        // Guards against a second release, since destroy and outside callers can both reach it.
        if (disposed) return;
        disposed = true;
        super.release();
        nameLabel.remove();
        nameLabel = null;
        rayCallback.dispose();
        rotors.clear();
        rotors = null;
        fsm = null;
        owner = null;
        velocity = null;
        role = null;
        stage = null;
        camera = null;
        rayFrom = null;
        rayTo = null;
        rotorAngles.clear();
        rotorAngles = null;
    }

    /**
     * dead makes this run once. owner must be set. Stage and world removal and spawnChips must
     * run before release, because release nulls stage.
     */
    public void destroy() {
        if (dead) return;
        dead = true;
        stage.allGameObject.remove(body);
        stage.arr_drones.removeValue(this, true);
        dynamicsWorld.removeRigidBody(body);
        // Clears the tank's link so it no longer points at this destroyed drone.
        owner.drone = null;
        //生成残骸
        spawnChips();
        nameLabel.remove();
        release();
    }

    @Override
    public void syncFromBody() {
        body.getWorldTransform(transform);
    }

    public void updateLabel() {
        //将头顶位置投影到屏幕坐标
        screenPos.set(position.x, position.y + labelOffset, position.z);
        // Projects the point into the full stage size, shifted by the negative cut sizes so the
        // label coordinates match the stage's offset viewport.
        camera.project(screenPos, -stage.getCutWidth(), -stage.getCutHeight(), stage.getFullWidth(), stage.getFullHeight());
        float screenDistance = Vector3.len(position.x - camera.position.x, camera.position.y - position.y, position.z - camera.position.z);
        //按距离缩放名字标签
        nameLabel.setScale(150 / screenDistance);
        nameLabel.setPosition(screenPos.x, screenPos.y, Align.bottom);
        nameLabel.setVisible(true);
    }

    public void fireBullet() {
        // Without an owner there is no yaw to aim along, so nothing is fired.
        if (owner == null) return;
        Bullet2 bullet = new Bullet2(model);
        bullet.owner = owner;
        bullet.transform.setToTranslation(position);
        bullet.placeAboveGround();
        stage.bullets.add(bullet);
        stage.allGameObject.put(bullet.body, bullet);
        // The bullet follows the owner's targetYaw, not the drone's own heading.
        bullet.setDirection(owner.targetYaw);
        //随机播放机枪声
        if (MathUtils.randomBoolean()) {
            float volume = stage.getSoundVol(position);
            if (volume > 0) {
                AppState.gameInstance.playSound(MathUtils.randomBoolean() ? SoundAssets.jiqiangsheng3 : SoundAssets.jiqiangsheng4, volume * .5f);
            }
        }
    }

    /**
     * Frame counter for the ray test. clear caches the last result between tests.
     */
    private int rayTimer;
    private boolean clear;

    //向前下方发射射线，未命中时返回true
    public boolean checkClearPath() {
        if (dead) return false;
        // Because of the post-increment, the test runs when rayTimer was 11, which is every
        // twelfth call. Before the first test, clear is false, so the drone climbs.
        if (rayTimer++ > 10) {//每隔若干帧检测一次
            rayTimer = 0;
            rayFrom.set(position);
            // Aims 30 units ahead along heading and twice the model height down. With heading 0
            // the offset is (0, -2h, 30).
            float tx = MathUtils.sin(-heading) * 30;
            float tz = MathUtils.cos(-heading) * 30;
            rayTo.set(position.cpy().add(tx, -bounds.getHeight() * 2, tz));
            // Resets the reused callback so that a hit from the previous test is not reported
            // again.
            rayCallback.setCollisionObject(null);
            rayCallback.setClosestHitFraction(1f);
            rayCallback.setRayFromWorld(rayFrom);
            rayCallback.setRayToWorld(rayTo);
            dynamicsWorld.rayTest(rayFrom, rayTo, rayCallback);
            clear = !rayCallback.hasHit();
            if (!clear) {
                // Hitting something cancels any bank, so the drone climbs out level.
                bankAngle = 0;
            }
            return clear;
        } else {
            return clear;
        }
    }

    public enum DroneRole {
        Scout,
        Collect,
        Defense,
        Attack
    }

    public Tank getOwner() {
        return owner;
    }

    /**
     * owner must be set first: targetHeight reads owner.position.
     */
    public void update(float delta) {
        if (dead) return;
        fsm.update();
        //旋翼动画
        for (int i = 0; i < 4; i++) {
            Node rotorNode = rotors.get(i);
            float heading = i * MathUtils.HALF_PI;
            float offsetX = MathUtils.cos(heading) * 10.5f;
            float offsetZ = MathUtils.sin(heading) * 10.5f;
            // Rotor i is placed opposite to its constructor position. For i = 0 this is (-10.5, 0,
            // 0).
            rotorNode.translation.set(-offsetX, 0, -offsetZ);
            rotorAngles.set(i, rotorAngles.get(i) + 1);
            // The integer angle is used as the yaw in radians, with a fixed pitch of -pi/2.
            rotorNode.rotation.setEulerAnglesRad(rotorAngles.get(i), -MathUtils.HALF_PI, 0);
            rotorNode.calculateTransforms(true);
        }
        //飞机斜角处理
        if (banking) {
            if (bankAngle < maxBank) {
                bankAngle += bankRate;
            }
        } else {
            if (bankAngle > 0) {
                bankAngle -= bankRate;
            }
        }
        //保持在目标上方30的高度
        targetHeight = owner.position.y + 30;
        // With nothing below, the drone settles toward 30 units above the owner at speed 10. When
        // the ray finds something, it climbs at 30.
        if (checkClearPath()) {
            if (position.y > targetHeight) {
                verticalSpeed = -10;
            } else {
                verticalSpeed = 10;
            }
        } else {
            verticalSpeed = 30;
        }
        velocity.set(strafeX, verticalSpeed, strafeZ);
        body.setLinearVelocity(velocity);
        // Activating the body keeps it from sleeping, so the new velocity keeps acting.
        body.activate(true);
        syncFromBody();
        transform.getTranslation(position);
        // Safe to do every frame: syncFromBody replaces the transform on the next update, so this
        // turn never builds up.
        transform.rotate(Vector3.Y, -heading * MathUtils.radDeg);
        // MathUtils.random(30) returns 0 to 30, so a shot fires on about 1 update in 31.
        if (MathUtils.random(30) == 5)
            fireBullet();
    }

    //制作随机的机舱零件
    private void spawnChip(String... nodeIds) {
        Chip chip = new Chip(model, nodeIds);
        chip.setKind(Chip.Kind.Yellow);
        chip.createBody(chip.createSphereShape(1f), 1);
        // Restitution near 1 makes the chips bounce almost without loss.
        chip.body.setRestitution(.99f);
        chip.body.setFrictionSolverType(1);
        // Chips fall at -150, unlike the gravity-free drone.
        chip.body.setGravity(gravity);
        chip.transform.set(transform);
        // Matrix4.translate applies the offset in the drone's rotated frame: x and z are whole
        // numbers from -10 to 10, and y is 10 to 15 upward.
        chip.transform.translate(MathUtils.random(-10, 10), MathUtils.random(10, 15), MathUtils.random(-10, 10));
        chip.transform.getTranslation(chip.position);
        chip.placeAboveGround();
        stage.chips.add(chip);
        chip.launch();
    }
}
