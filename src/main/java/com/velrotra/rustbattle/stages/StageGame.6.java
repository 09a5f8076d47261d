package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.Assets;
import app.effects.Box;
import app.effects.Bullet2;
import app.effects.BulletHole;
import app.core.game.effects.BurningGround;
import app.effects.Chip;
import app.effects.Drone;
import app.effects.Missile;
import app.effects.OilDrum;
import app.effects.PhysicsModelInstance;
import app.effects.Prop;
import app.effects.Smoke;
import app.core.game.effects.Tank;
import app.effects.Tree;
import app.effects.Wall;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.dialogs.DialogGameOver;
import com.velrotra.rustbattle.dialogs.DialogOutLine;
import var3d.net.center.BaseDialog;
import var3d.net.center.Dialog;

/**
 * The 3D battle stage. It holds every world object in per-kind lists, draws them each frame with
 * or without a shadow pass, replays frames after a short app pause, and stores results when the
 * game ends.
 */
public class StageGame extends Dialog {

    public PerspectiveCamera camera;
    private Environment environment;
    private DirectionalShadowLight shadowLight;
    private ModelBatch shadowBatch;
    private ModelBatch modelBatch;
    /**
     * Static, so every stage shares one physics world. getLandY casts its rays against it, so it
     * must be set before spawn points are looked up.
     */
    public static btDynamicsWorld dynamicsWorld;
    /**
     * Fixed spawn points, shared across stages. When this is empty, getBirthPoint falls back to a
     * random ground point.
     */
    public static Array<Vector3> zones = new Array<Vector3>();
    public Tank tank;
    public Array<Tank> arr_tanks = new Array<Tank>();
    public Array<Drone> arr_drones = new Array<Drone>();
    private boolean isDrawDrift = true;
    private Array<PhysicsModelInstance> maps = new Array<PhysicsModelInstance>();
    public Array<PhysicsModelInstance> tests = new Array<PhysicsModelInstance>();
    public Array<PhysicsModelInstance> arrowArray = new Array<PhysicsModelInstance>();
    private Array<PhysicsModelInstance> grasses = new Array<PhysicsModelInstance>();
    public Array<Tree> trees = new Array<Tree>();
    public Array<Wall> walls = new Array<Wall>();
    public Array<OilDrum> oildrums = new Array<OilDrum>();
    public Array<Box> boxs = new Array<Box>();
    public Array<Prop> props = new Array<Prop>();
    public Array<Prop> arr_props = new Array<Prop>();
    public Array<Missile> missiles = new Array<Missile>();
    public Array<Bullet2> bullets = new Array<Bullet2>();
    public Array<Smoke> smokes = new Array<Smoke>();
    public Array<BurningGround> burning_grounds = new Array<BurningGround>();
    public Array<BulletHole> bulletHoles = new Array<BulletHole>();
    public Array<Chip> chips = new Array<Chip>();
    private ClosestRayResultCallback callback;
    private Image img_wifi;
    private BaseDialog dialog;
    /**
     * True only while frontDesk is replaying missed frames.
     */
    private boolean isFrontDesk;
    public float mapSize;
    public float mapSizeMax;
    public float mapSizeMin;
    private Vector3 defFrom;
    private Vector3 defEnd;
    /**
     * Written by getLandY only on a ground hit, and reused on every call. Callers that keep the
     * point must copy it.
     */
    public Vector3 hitPoint;
    public boolean isGameOver;
    public boolean isStop;
    private int int_coin;
    private int int_time;
    private boolean isShadow;

    /**
     * Draws the world in two layouts. With shadows on, a depth pass runs first and the colour pass
     * filters mostly on active. Without shadows, the colour pass filters mostly on isVisible.
     */
    @Override
    public void draw() {
        drawBackground();
        // Nothing is drawn in 3D until the player tank exists, so the shadow pass can render it
        // without a check.
        if (tank == null) return;
        if (isShadow) {
            // The shadow map follows the camera, so only casters near the view land in it.
            shadowLight.begin(camera.position, camera.direction);
            shadowBatch.begin(shadowLight.getCamera());
            for (PhysicsModelInstance BaseItem : grasses) {
                if (!isVisible(BaseItem)) continue;
                // On Android every listed object is left out of the shadow map. Only the player
                // tank, rendered below without checks, still casts a shadow there.
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            for (PhysicsModelInstance BaseItem : oildrums) {
                if (!isVisible(BaseItem)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            for (PhysicsModelInstance BaseItem : boxs) {
                if (!isVisible(BaseItem)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            for (PhysicsModelInstance BaseItem : props) {
                if (!isVisible(BaseItem)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            for (PhysicsModelInstance BaseItem : arr_props) {
                if (!isVisible(BaseItem)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            for (PhysicsModelInstance BaseItem : trees) {
                if (!isVisible(BaseItem)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            for (PhysicsModelInstance BaseItem : walls) {
                if (!isVisible(BaseItem)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            for (Tank BaseItem : arr_tanks) {
                // Dead tanks cast no shadow, but their lasers are still drawn in the colour pass.
                if (BaseItem.isDead) continue;
                if (!isVisible(BaseItem)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            for (Chip BaseItem : chips) {
                if (!isVisible(BaseItem)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            for (Drone BaseItem : arr_drones) {
                if (!isVisible(BaseItem)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            shadowBatch.render(tank);
            for (Missile BaseItem : missiles) {
                if (!isVisible(BaseItem)) continue;
                if (BaseItem.exploded) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(BaseItem);
            }
            shadowBatch.end();
            shadowLight.end();

            modelBatch.begin(camera);
            for (PhysicsModelInstance BaseItem : maps) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem, environment);
            }
            for (Tank BaseItem : arr_tanks) {
                if (BaseItem.active) BaseItem.render(modelBatch, environment);
                // Lasers are drawn even for inactive or unseen tanks.
                BaseItem.renderLasers(modelBatch, isDrawDrift);
            }

            for (Chip BaseItem : chips) {
                if (!isVisible(BaseItem)) continue;
                if (BaseItem.active) modelBatch.render(BaseItem, environment);
            }
            for (Drone BaseItem : arr_drones) {
                // In the shadow layout each drone's name label follows active. The other layout
                // never hides labels.
                if (BaseItem.active) {
                    modelBatch.render(BaseItem, environment);
                    BaseItem.updateLabel();
                    BaseItem.nameLabel.setVisible(true);
                } else {
                    BaseItem.nameLabel.setVisible(false);
                }
            }
            for (PhysicsModelInstance BaseItem : trees) {
                if (BaseItem.active) modelBatch.render(BaseItem, environment);
            }

            for (PhysicsModelInstance BaseItem : walls) {
                // Walls, burning ground, bullets, smoke, bullet holes, tests and arrows are
                // rendered without the environment, so scene lights do not affect them.
                if (BaseItem.active) modelBatch.render(BaseItem);
            }

            for (PhysicsModelInstance BaseItem : missiles) {
                if (BaseItem.active) modelBatch.render(BaseItem, environment);
            }

            for (PhysicsModelInstance BaseItem : burning_grounds) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem);
            }

            for (PhysicsModelInstance BaseItem : grasses) {
                if (BaseItem.active) modelBatch.render(BaseItem, environment);
            }
            for (PhysicsModelInstance BaseItem : oildrums) {
                if (BaseItem.active) modelBatch.render(BaseItem, environment);
            }
            for (PhysicsModelInstance BaseItem : boxs) {
                if (BaseItem.active) modelBatch.render(BaseItem, environment);
            }

            for (Bullet2 BaseItem : bullets) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem);
            }
            for (PhysicsModelInstance BaseItem : smokes) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem);
            }
            for (BulletHole BaseItem : bulletHoles) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem);
            }

            for (PhysicsModelInstance BaseItem : props) {
                if (BaseItem.active) {
                    // onCreate runs on every drawn frame, before each render of a prop.
                    BaseItem.onCreate();
                    modelBatch.render(BaseItem, environment);
                    ((Prop) BaseItem).renderOverlay(modelBatch);
                }
            }
            for (PhysicsModelInstance BaseItem : arr_props) {
                if (BaseItem.active) modelBatch.render(BaseItem, environment);
            }
            for (PhysicsModelInstance BaseItem : tests) modelBatch.render(BaseItem);
            for (PhysicsModelInstance BaseItem : arrowArray) {
                if (BaseItem.active) modelBatch.render(BaseItem);
            }
            modelBatch.end();
        } else {
            modelBatch.begin(camera);
            for (PhysicsModelInstance BaseItem : maps) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem, environment);
            }
            for (Tank BaseItem : arr_tanks) {
                if (isVisible(BaseItem)) BaseItem.render(modelBatch, environment);
                BaseItem.renderLasers(modelBatch, isDrawDrift);
            }
            for (Chip BaseItem : chips) {
                if (!isVisible(BaseItem)) continue;
                if (BaseItem.active) modelBatch.render(BaseItem, environment);
            }
            for (Drone BaseItem : arr_drones) {
                if (isVisible(BaseItem)) {
                    modelBatch.render(BaseItem, environment);
                    BaseItem.updateLabel();
                }
            }
            for (PhysicsModelInstance BaseItem : trees) {
                if (isVisible(BaseItem)) modelBatch.render(BaseItem, environment);
            }

            for (PhysicsModelInstance BaseItem : walls) {
                if (isVisible(BaseItem)) modelBatch.render(BaseItem);
            }

            for (PhysicsModelInstance BaseItem : missiles) {
                if (isVisible(BaseItem)) modelBatch.render(BaseItem, environment);
            }

            for (PhysicsModelInstance BaseItem : burning_grounds) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem);
            }

            for (PhysicsModelInstance BaseItem : grasses) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem, environment);
            }
            for (PhysicsModelInstance BaseItem : oildrums) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem, environment);
            }
            for (PhysicsModelInstance BaseItem : boxs) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem, environment);
            }

            for (Bullet2 BaseItem : bullets) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem);
            }

            for (PhysicsModelInstance BaseItem : smokes) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem);
            }
            for (BulletHole BaseItem : bulletHoles) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem);
            }

            for (PhysicsModelInstance BaseItem : props) {
                if (!isVisible(BaseItem)) continue;
                BaseItem.onCreate();
                modelBatch.render(BaseItem, environment);
            }
            for (Prop BaseItem : arr_props) {
                if (isVisible(BaseItem)) modelBatch.render(BaseItem, environment);
            }
            for (PhysicsModelInstance BaseItem : tests) {
                if (!isVisible(BaseItem)) continue;
                modelBatch.render(BaseItem);
            }
            for (PhysicsModelInstance BaseItem : arrowArray) {
                if (BaseItem.active) modelBatch.render(BaseItem);
            }
            modelBatch.end();
        }

        drawForeground();
        Gdx.app.getType();
        Application.ApplicationType desktopType = Application.ApplicationType.Desktop;
    }

    public void frontDesk() {
        // Only mode 2 replays missed time on resume. Other modes, a finished game, or a missing
        // wifi image leave the stage as it is.
        if (AppState.selectedIndex != 2) return;
        if (isGameOver) return;
        if (img_wifi == null) return;
        long time = System.currentTimeMillis();
        long data_pausetime = game.preferences.getLong("pauseTime");
        // Elapsed time since the last stored pause, in ms. A missing key reads as 0, which gives a
        // huge gap and takes the long-pause branch.
        long int_pausetime = time - data_pausetime;
        // Stored before branching, so the next resume measures from now.
        game.preferences.putLong("pauseTime", time);
        game.preferences.flush();
        if (int_pausetime < 30000) {
            // Short pause: replay the missed frames, then show the dialog again
            isFrontDesk = true;
            // Whole seconds only, six replayed steps per second. For example, a 12700 ms pause
            // gives t = 12, so 72 act/draw steps about 0.016 s apart. A negative gap adds no
            // steps.
            int t = (int) (int_pausetime / 1000);
            // Actions.sequence gives a sequence action, so the steps run in the order they are
            // added.
            ParallelAction ac = Actions.sequence();
            for (int i = 0; i < t * 6; i++) {
                ac.addAction(Actions.delay(0.016f));
                ac.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        act();
                        draw();
                    }
                }));
            }
            ac.addAction(Actions.delay(0.01f));
            ac.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    isFrontDesk = false;
                    game.showDialog(dialog);
                }
            }));
            // Clearing first drops any replay still queued from an earlier resume.
            img_wifi.clearActions();
            img_wifi.addAction(ac);
        } else {
            // A pause of 30 s or more is not replayed. The game is stopped and the off-line dialog
            // opens.
            isStop = true;
            game.showDialog(dialog);
            game.openDialog(DialogOutLine.class);
        }
    }

    public void gameOver(int time) {
        // Runs once per game. Later calls, such as a second death in the delay window, do nothing.
        if (isGameOver) return;
        isGameOver = true;
        game.playSound(Assets.Sounds.posui);
        // Saving and the dialog wait time seconds, so the end of the battle stays visible first.
        game.getStage().addAction(Actions.delay(time, Actions.run(new Runnable() {
            @Override
            public void run() {
                tank.engineSound.stop();
                game.playSound(Assets.Sounds.gameover);
                game.preferences.putInteger("level", tank.level);
                game.preferences.putInteger("exp", tank.experience);
                // Coins earned this game are added to the stored total, not written over it.
                game.preferences.putInteger("coin", game.preferences.getInteger("coin") + int_coin);
                game.preferences.putInteger("achieve8", game.preferences.getInteger("achieve8") + 1);
                game.preferences.flush();
                // One star per 500 points, at most three. For example, 1250 gives 2 and 2600 gives
                // 3.
                int int_star = tank.points / 500;
                if (int_star > 3) int_star = 3;
                if (AppState.selectedIndex == 2) {
                    int data_bestscore = game.preferences.getInteger("bestScore");
                    if (data_bestscore < tank.points) {
                        game.preferences.putInteger("bestScore", tank.points);
                        // Keeps the best score, old or new, for the analytics record below.
                        data_bestscore = tank.points;
                    }
                    int data_bestkill = game.preferences.getInteger("bestKill");
                    if (data_bestkill < tank.kills) {
                        game.preferences.putInteger("bestKill", tank.kills);
                    }
                    // The game counter only counts games with at least three kills.
                    if (tank.kills > 2) {
                        int data_gametimes = game.preferences.getInteger("gametimes");
                        game.preferences.putInteger("gametimes", data_gametimes + 1);
                    }
                    game.preferences.flush();
                    game.analytics.record("battlefieldtank", data_bestscore);
                } else {
                    game.preferences.putInteger("achieve2", 1);
                    game.preferences.flush();
                }
                game.analytics.record("level", tank.level);
                game.analytics.record("kills", game.preferences.getInteger("achieve5"));
                // Result order is points, total experience, coins, kills, stars, time.
                game.pushResult(new Integer[]{tank.points, tank.totalExperience, int_coin, tank.kills, int_star, int_time});
                game.openDialog(DialogGameOver.class);
            }
        })));
    }

    public Vector3 getBirthPoint() {
        if (StageGame.zones.size == 0) return getBirthPoint2();
        return StageGame.zones.random();
    }

    public Vector3 getBirthPoint2() {
        // x and z are drawn from the middle band of the map. The ray goes from height mapSize down
        // to -mapSize.
        float x = MathUtils.random(mapSizeMax * .3f, mapSizeMax * .7f);
        float z = MathUtils.random(mapSizeMin * .3f, mapSizeMax * .7f);
        if (getLandY(new Vector3(x, mapSize, z), new Vector3(x, -mapSize, z))) {
            return hitPoint.cpy();
        }
        // Retries with a new point until a ray lands on ground.
        return getBirthPoint2();
    }

    /**
     * Casts one ray and reports whether its closest hit is ground. On true, the hit is in
     * hitPoint.
     */
    public boolean getLandY(Vector3 from, Vector3 end) {
        defFrom.set(from);
        defEnd.set(end);
        // A single callback is built on first use and reused for every ray.
        if (callback == null) {
            callback = new ClosestRayResultCallback(defFrom, defEnd);
        }
        // Clearing the hit object and resetting the fraction to 1 keeps the last ray's hit from
        // counting for this one.
        callback.setCollisionObject(null);
        callback.setClosestHitFraction(1f);
        // The ray ends are set on each call, since the constructor values only hold for the first
        // ray.
        callback.setRayFromWorld(defFrom);
        callback.setRayToWorld(defEnd);
        dynamicsWorld.rayTest(defFrom, defEnd, callback);
        if (callback.hasHit()) {
            // Only objects with user value 4 or 9 count as ground
            int int_code = callback.getCollisionObject().getUserValue();
            if (int_code == 4 || int_code == 9) {
                callback.getHitPointWorld(hitPoint);
                return true;
            } else {
                // Only the closest hit is tested. Ground lying under some other object still
                // reports false.
                return false;
            }
        }
        return false;
    }

    public float getSoundVol(Vector3 v) {
        // Uses horizontal distance only, ignoring height, scaled so 500 units is 1.
        float dis = Math.abs(Vector2.dst(v.x, v.z, camera.position.x, camera.position.z)) / 500f;
        if (dis < 1) {
            // Falls off in a straight line to silence at 500 units. For example, 200 units gives
            // 0.6, and after game over 0.3 × 0.6 = 0.18.
            if (!isGameOver) return 1f - dis;
            else return 0.3f * (1f - dis);
        } else {
            return 0f;
        }
    }

}
