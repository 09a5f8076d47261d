package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.ai.TankState;
import app.assets.StringKeys;
import app.effects.BulletHole;
import app.effects.Bullet2;
import app.effects.Box;
import app.game.core.effects.BurningGround;
import app.effects.Chip;
import app.effects.Drone;
import app.effects.Missile;
import app.effects.OilDrum;
import app.effects.PhysicsModelInstance;
import app.effects.Prop;
import app.effects.Smoke;
import app.game.core.effects.Tank;
import app.effects.Tree;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.dialogs.DialogLoading;
import com.velrotra.rustbattle.dialogs.DialogNotNetWorkForGameing;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import var3d.net.center.BaseDialog;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;

/**
 * Game screen that owns the physics world, every live entity list and the follow camera. Entity
 * lists are updated each frame from act(), and the ping task runs on its own background thread.
 */
public class StageGame extends Dialog {

    public static btDynamicsWorld dynamicsWorld;

    public Array<Tank> arr_tanks = new Array<>();
    public Array<Tank> dead_tanks = new Array<>();
    public Array<Drone> arr_drones = new Array<>();
    private CameraInputController camController;
    public EffectLabel lab_beKill;
    public Array<PhysicsModelInstance> arrowArray = new Array<>();
    public Tank tank;
    public Image img_clipChange;
    private Group grp_rank;
    private EffectLabel lab_wifi;
    private Image img_wifi;
    private Image img_setting;
    private Image img_shoot;
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    private float delta;
    private float toCameraDist;
    private float toPointy;
    public float cameraDist = 80;
    private boolean isBeAttacked;
    private int beAttackedPlayTime;
    private Actor actorAtrrackedControl;
    public PerspectiveCamera camera;
    private Future future;
    private BaseDialog dialog;
    private BaseDialog dialogNotNetWorkForGameing;
    public boolean isGameOver;
    public boolean isStop;
    public Array<Tree> trees = new Array<>();
    public Array<OilDrum> oildrums = new Array<>();
    public Array<Box> boxs = new Array<>();
    private Array<PhysicsModelInstance> grasses = new Array<>();
    public Array<Missile> missiles = new Array<>();
    public Array<Bullet2> bullets = new Array<>();
    public Array<Prop> props = new Array<>();
    public Array<Smoke> smokes = new Array<>();
    public Array<BurningGround> burning_grounds = new Array<>();
    public Array<BulletHole> bulletHoles = new Array<>();
    public Array<Chip> chips = new Array<>();
    public Array<String> names = new Array<>();
    private boolean isFrontDesk;
    private int[][] teildMaps;

    /** 获取当前地块右边的地块id */
    private int getRightId(int x, int y) {
        // Out-of-range neighbours report id 0. Only the right edge is checked here, so x must
        // already be a valid index.
        x += 1;
        if (x > teildMaps.length - 1) {
            return 0;
        }
        return teildMaps[x][y];
    }

    /** 获取当前地块右上的地块id */
    private int getRightUpId(int x, int y) {
        // Checks the right and top edges only, so both steps must stay within the map or return 0.
        x += 1;
        y -= 1;
        if (x > teildMaps.length - 1) {
            return 0;
        }
        if (y < 0) {
            return 0;
        }
        return teildMaps[x][y];
    }

    /** 获取当前地块上边的地块id */
    private int getUpId(int x, int y) {
        y -= 1;
        if (y < 0) {
            return 0;
        }
        return teildMaps[x][y];
    }

    /**
     * Called from the ping thread, so all UI changes are posted to the render thread. Below 101 ms
     * shows green, above 460 ms red, and anything else orange.
     */
    private void hasNet(final int isConnect) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (isConnect < 101) {
                    img_wifi.setColor(Color.GREEN);
                } else if (isConnect > 460) {
                    img_wifi.setColor(Color.RED);
                } else {
                    img_wifi.setColor(Color.ORANGE);
                }
                lab_wifi.setText(isConnect + "ms");
                if (game.getCurrentDialog() == StageGame.this && dialogNotNetWorkForGameing != null) {
                    game.showDialog(dialogNotNetWorkForGameing);
                }
            }
        });
    }

    private void noNet() {
        img_wifi.setColor(Color.RED);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                lab_wifi.setText("999ms");
                if (game.getCurrentDialog() == StageGame.this && !game.isConnected()) {
                    dialogNotNetWorkForGameing = game.openDialog(DialogNotNetWorkForGameing.class);
                }
            }
        });
    }

    /**
     * Lays arrows from the player tank toward (x, y) on the ground plane, where y is compared with
     * the tank's z. There is one arrow per 30 units of distance, capped by the pool size; for
     * example, a distance of 95 shows 3 arrows.
     */
    private void refushArrow(float x,float y){
        float x1 = tank.position.x;
        float y1 = tank.position.z;
        float dst = Vector2.dst(x1, y1, x, y);
        int count = (int) (dst / 30);
        float rc = (float) Math.atan2(x1-x,y-y1);
        rc += MathUtils.HALF_PI;
        coloseArrow();
        if (count>arrowArray.size){
            count = arrowArray.size;
        }
        for (int i = 0; i < count; i++) {
            PhysicsModelInstance physicsModelInstance = arrowArray.get(i);
            physicsModelInstance.visible = true;
            float a = MathUtils.cos(rc) * 30;
            // b already includes the (i+1) step factor, while a gets it in the line below.
            float b = MathUtils.sin(rc) * 30 * (i+1);
            physicsModelInstance.transform.setToTranslation(x1 + a*(i+1),0,y1+b).rotate(Vector3.Y,-rc*MathUtils.radiansToDegrees);
        }
    }

    /**
     * Offline mode (index 0) gets no props and no tank respawning.
     */
    private void startCreateProps(){
        if (AppState.selectedIndex == 0) {
            return;
        }
        // Actions.sequence() returns a SequenceAction, so these 40 props appear one at a time,
        // 0.01 s apart.
        ParallelAction sequence = Actions.sequence();
        for(int i=0;i<40;i++){
            sequence.addAction(Actions.delay(0.01f));
            sequence.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    createProp();
                }
            }));
        }
        this.addAction(sequence);
        // Runs once per second for the whole screen lifetime: it tops up props, kills tanks that
        // fell below y -200, and may respawn one dead tank.
        this.addAction(Actions.forever(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (props.size<39){
                    createProp();
                }

                for (Tank tank : arr_tanks) {
                    if(!tank.isDead && tank.position.y<-200){
                        tank.die();
                        dead_tanks.add(tank);
                        playMessege(game.formatString(StringKeys.whodead,tank.playerName));
                    }
                }

                // MathUtils.random(3) returns 0 to 3, so a respawn happens on about one tick in
                // four.
                if (MathUtils.random(3)==1 && dead_tanks.size>0){
                    Tank died = dead_tanks.random();
                    // 清除对这个死亡坦克的锁定
                    for (Tank tank : arr_tanks) {
                        if (tank.ownerId == 20 && tank.lastAttacker == died) {
                            tank.stateMachine.changeState(TankState.STOP);
                            tank.lastAttacker = null;
                        }
                    }
                    
                    arr_tanks.removeValue(died,true);
                    dead_tanks.removeValue(died,true);
                    if (died.command != null) {
                        died.command.die();
                    }
                    // This compares with the player's tank field (the loop variable is out of
                    // scope here). The player's tank is never released, only removed from the
                    // lists.
                    if (died != tank) {
                        died.release();
                    }
                    Tank newTank = creatTank();
                    newTank.freeze();
                    playMessege(game.formatString(StringKeys.addbattle,newTank.playerName));
                }
            }
        }))));
    }

    private void startGame(){
        switch (AppState.selectedIndex) {
            case 0:
                img_wifi.setVisible(false);
                lab_wifi.setVisible(false);
                img_setting.setPosition(img_clipChange.getX() - 20, img_clipChange.getTop(), Align.topRight);
                break;
            case 1:
                img_wifi.setVisible(false);
                lab_wifi.setVisible(false);
                img_setting.setPosition(img_clipChange.getX() - 20, img_clipChange.getTop(), Align.topRight);
                int t = 1;
                for (Tank otherTank : arr_tanks) {
                    if(otherTank != tank){
                        otherTank.playerName = StringKeys.cpu + (t++);
                        otherTank.nameLabel.setText(otherTank.playerName);
                    }
                }
                break;
            case 2:
                // Each lower rank row is drawn 8% more transparent than the one above it.
                for (int i = 0; i < arr_tanks.size; i++) {
                    EffectLabel rank_name = (EffectLabel) grp_rank.findActor("rank_name"+i);
                    rank_name.setColor(1,1,1,1-0.08f*i);
                    rank_name.setText(StringKeys.loadinguser);
                    EffectLabel rank_score = (EffectLabel) grp_rank.findActor("rank_score"+i);
                    rank_score.setText("");
                }
                img_wifi.setVisible(true);
                lab_wifi.setVisible(true);
                img_setting.setPosition(img_wifi.getX() - 20, img_clipChange.getY(Align.center), Align.right);
                for (Tank otherTank : arr_tanks) {
                    if(otherTank != tank){
                        // The name pool is refilled once it drops below 10. Names are removed as
                        // they are used, so no two tanks share one until the next refill.
                        if (names.size<10){
                            loadName();
                        }
                        otherTank.playerName = names.removeIndex(MathUtils.random(names.size-1));
                        otherTank.nameLabel.setText(otherTank.playerName);
                    }
                }
                break;
        }
    }

    private void startPing(){
        // Starts immediately and repeats every 5 s on the single scheduler thread. A ping result
        // of -1 is treated as no connection.
        future = executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                if (AppState.selectedIndex != 2){
                    return;
                }
                int ping = game.ping(2000);
                if (ping == -1) {
                    noNet();
                }else {
                    hasNet(ping);
                }
            }
        },0,5, TimeUnit.SECONDS);
    }

    @Override
    public void act() {
        if (isStop) {
            return;
        }
        super.act();
        // The frame time is capped at 1/30 s. At a fixed 1/60 step this needs at most 2 of the 3
        // allowed substeps.
        delta = Math.min(1/30f, Gdx.graphics.getDeltaTime());
        if (isFrontDesk) {
            delta *= 20;
        }

        // Physics keeps stepping even when there is no player tank; only the camera and entity
        // updates need one.
        dynamicsWorld.stepSimulation(delta, 3, 1 / 60f);
        if (tank == null) {
            return;
        }

        camController.target.set(tank.position);
        camController.update();

        for (int index=0,length=grasses.size;index<length;index++) {
            PhysicsModelInstance grass = grasses.get(index);
            if (grass.visible){
                grass.onCreate();
            }
        }
        for (Tank arr_tank : arr_tanks) {
            arr_tank.onCreate();
        }
        for (Box box : boxs) {
            box.onCreate();
        }
        for (OilDrum oildrum : oildrums) {
            oildrum.onCreate();
        }

        for (Chip chip : chips) {
            chip.update(delta);
        }

        for (Drone arr_drone : arr_drones) {
            arr_drone.update(delta);
        }

        for (Missile missile : missiles) {
            missile.update(delta);
        }

        for (Smoke smoke : smokes) {
            smoke.update(delta);
        }

        for (Tree tree : trees) {
            if (tree.visible){
                tree.update(delta);
            }
        }
        for (BurningGround burning_ground : burning_grounds) {
            burning_ground.update(delta);
        }
        for (BulletHole b : bulletHoles) {
            b.update(delta);
        }
        for (Bullet2 b : bullets) {
            b.update(delta);
        }

        // The target offset ranges from -40 to 40 and snaps to 0 within 1 unit. When it snaps,
        // toCameraDist keeps its last value. Otherwise toCameraDist eases toward it by 0.4 per
        // frame.
        cameraDist = MathUtils.cos(tank.targetYaw) * 40f;
        if (Math.abs(cameraDist) < 1) {
            cameraDist = 0;
        } else {
            if (cameraDist > 0) {
                if (toCameraDist < cameraDist) {
                    toCameraDist += 0.4f;
                }
            } else {
                if (toCameraDist > cameraDist) {
                    toCameraDist -= 0.4f;
                }
            }
        }
        // Camera height follows the tank at 0.5 per frame and ignores differences under 1 unit, to
        // avoid jitter.
        if (Math.abs(toPointy - tank.position.y) < 1) {
        } else {
            if (toPointy > tank.position.y) {
                toPointy -= 0.5f;
            } else if (toPointy < tank.position.y) {
                toPointy += 0.5f;
            }
        }
        // The shake actor is driven by hand with this frame's delta. Its x/y are added to the
        // camera position, and the shake ends when its action queue is empty.
        if (isBeAttacked) {
            actorAtrrackedControl.act(delta);
            if (!actorAtrrackedControl.hasActions()) {
                isBeAttacked = false;
            }
            // The camera sits 80 units above the smoothed height and 120 units (plus toCameraDist)
            // behind the tank in z.
            camera.position.set(tank.position.x + actorAtrrackedControl.getX(), toPointy + 80 + actorAtrrackedControl.getY(), (tank.position.z - 120 - +toCameraDist));
        }else {
            camera.position.set(tank.position.x, toPointy + 80, (tank.position.z - 120 - toCameraDist));
        }

        camera.update();

        refushRank();
    }

    public void backDesk(){

        if (isStop || isGameOver) {
            return;
        }
        if (tank != null) {
            tank.engineSound.stop();
        }
        switch (AppState.selectedIndex){
            case 2:
                // In online mode the pause moment is persisted before the loading dialog opens.
                long pauseTime = System.currentTimeMillis();
                game.preferences.putLong("pauseTime", pauseTime);
                game.preferences.flush();
                game.setDialogText("loadingText", (Object) StringKeys.loadingreturn);
                dialog = game.openDialog(DialogLoading.class);
                break;
        }
    }

    /**
     * Restarts the camera shake from zero offset. 30 whole-number jolts in ±2 (0.45 s) are
     * followed by 120 jolts whose range narrows by 1/60 each, ending near ±0.017 (1.8 s). A 1 s
     * bounce back to 0 follows, about 3.25 s in total.
     */
    public void beAttracked() {
        beAttackedPlayTime = 0;
        isBeAttacked = true;
        actorAtrrackedControl.clearActions();
        actorAtrrackedControl.setPosition(0, 0);
        ParallelAction action = Actions.sequence();
        for (int i = 0; i < 30; i++) {
            action.addAction(Actions.moveTo(MathUtils.random(-2, 2), MathUtils.random(-2, 2), 0.015f));
        }
        for (int i = 0; i < 60*2; i++) {
            action.addAction(Actions.moveTo(MathUtils.random(-2 + (float) i / 60, 2 - (float) i / 60), MathUtils.random(-2 + (float) i / 60, 2 - (float) i / 60), 0.015f));
        }
        action.addAction(Actions.moveTo(0, 0,1, Interpolation.bounceIn));
        actorAtrrackedControl.addAction(action);
        lab_beKill.setText(""+tank.hitCount);
    }

    /**
     * Clearing the previous actions lets a repeated tap restart the spin. The tank stays flagged
     * as reloading until the two full turns (3 s) finish and the magazine is refilled.
     */
    public void btn_changeClip_clic(){
        tank.reloading = true;
        img_clipChange.clearActions();
        img_clipChange.setColor(AppState.accentColor);
        img_shoot.setColor(AppState.accentColor);
        img_clipChange.addAction(Actions.sequence(
            Actions.rotateTo(0),
            Actions.rotateTo(360 * 2, 3),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    img_clipChange.setColor(Color.WHITE);
                    img_shoot.setColor(Color.WHITE);
                    tank.reloadMagazine();
                    tank.reloading = false;
                }
            })
        ));
    }

}
