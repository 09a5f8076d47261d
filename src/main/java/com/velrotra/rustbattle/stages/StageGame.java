/*
 * Runs one tank battle on a libGDX stage backed by a Bullet physics world. start builds the static
 * world parts, and init then builds the models, lighting, camera, terrain, HUD controls and
 * contact listener. Trees, props, the path grid and the tanks arrive a little later through short
 * delayed scene2d actions. Each frame act steps physics, updates the entity lists and eases the
 * follow camera, and draw renders those lists, with an optional shadow depth pass first. Physics
 * contacts reach gameplay through MyContactListener, which reads each body's user value and finds
 * its object in allGameObject. AppState.selectedIndex picks the mode: 0 is the tutorial driven by
 * helpStep, 1 fights AI tanks named cpu plus a number, and 2 adds the ping readout, the pause
 * replay and names drawn from a list.
 */
package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.Assets;
import app.assets.Assets.ImageAssets;
import app.assets.Assets.ModelAssets;
import app.assets.Assets.SoundAssets;
import app.assets.Assets.StringKeys;
import app.assets.GameApp;
import app.assets.ai.PathFinder;
import app.assets.ai.TankState;
import app.effects.BlackSmoke;
import app.effects.Bomb;
import app.effects.BulletHole;
import app.effects.Bullet2;
import app.effects.Box;
import app.effects.BurningGround;
import app.effects.Chip;
import app.effects.Drone;
import app.effects.GameObject;
import app.effects.Grass;
import app.effects.OilDrum;
import app.effects.Missile;
import app.effects.Prop;
import app.effects.Smoke;
import app.effects.SmokeBomb;
import app.effects.Tank;
import app.effects.Tree;
import app.effects.Wall;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.DebugDrawer;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.ContactListener;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btPersistentManifold;
import com.badlogic.gdx.physics.bullet.dynamics.btConstraintSolver;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.physics.bullet.linearmath.btIDebugDraw;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.velrotra.rustbattle.actors.ActorMaps;
import com.velrotra.rustbattle.actors.ActorNitrogen;
import com.velrotra.rustbattle.actors.ActorPropIcon;
import com.velrotra.rustbattle.actors.ImageKill;
import com.velrotra.rustbattle.actors.ImageLight;
import com.velrotra.rustbattle.actors.TakeBack;
import com.velrotra.rustbattle.dialogs.DialogGameOver;
import com.velrotra.rustbattle.dialogs.DialogHelp;
import com.velrotra.rustbattle.dialogs.DialogLoading;
import com.velrotra.rustbattle.dialogs.DialogNotNetWorkForGameing;
import com.velrotra.rustbattle.dialogs.DialogOutLine;
import com.velrotra.rustbattle.dialogs.DialogSet;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;
import var3d.net.center.LocalizedTextButton;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * The 3D battle stage. It holds every world object in per-kind lists, draws them each frame with
 * or without a shadow pass, replays frames after a short app pause, and stores results when the
 * game ends.
 *
 * Game screen that owns the physics world, every live entity list and the follow camera. Entity
 * lists are updated each frame from act(), and the ping task runs on its own background thread.
 *
 * Builds the tiled battle map, its border and props, and tracks tanks, walls and props for the
 * stage.
 *
 * This stage holds the in-game controls. helpStep walks the player through them by dimming,
 * unlocking and pointing at each one.
 *
 * Game objects are keyed by their rigid body so contact callbacks can find the object behind each
 * body.
 */
public class StageGame extends Dialog {

    /**
     * Output of getLandY. A ground hit writes its point here, so each caller copies it with cpy()
     * before casting again, because the next ray overwrites the same vector. createAstar depends
     * on this when it stores one copy per path cell.
     */
    public Vector3 hitPoint = new Vector3();
    /**
     * While true, act multiplies its capped frame time by 20, so each frame replayed by frontDesk
     * covers twenty times as much game time. frontDesk clears it when the replay ends.
     */
    private boolean isFrontDesk = false;
    
    /**
     * The Bullet world parts are static, so every StageGame shares them and each start call
     * replaces them. act, getLandY and the contact removals all reach the world through
     * dynamicsWorld, so start must run before any of them.
     */
    private static btBroadphaseInterface broadphase;
    private static btCollisionConfiguration collisionConfig;
    public static btConstraintSolver constraintSolver;
    public static DebugDrawer debugDrawer;
    private static btDispatcher dispatcher;
    public static btDynamicsWorld dynamicsWorld;
    /**
     * Gravity for the whole world. createChip also gives it to each chip body, so sparks fall at
     * the same rate as everything else.
     */
    public static Vector3 gravity = new Vector3(0f, -500, 0f);
    /**
     * Spawn candidates. createAstar fills it with walkable ground hits that lie well inside the
     * map, and getBirthPoint picks from it. Because it is static it outlives one battle, and both
     * createAstar and dispose clear it.
     */
    public static Array<Vector3> zones = new Array<>();
    public ActorNitrogen act_nitrogen;
    /**
     * Repeating polls used by helpStep steps 4, 5, 9 and 10. Each one is kept in a field so that
     * its own runnable can call finish() on it once the step's goal is reached.
     */
    private RepeatAction actions10;
    private RepeatAction actions4;
    private RepeatAction actions5;
    private RepeatAction actions9;
    /**
     * Mini map in the top right corner. createTanks hands it the player's tank through setMan.
     */
    public ActorMaps actorMap;
    /**
     * Path finder over the map array. It stays null until the delayed createAstar step runs, and
     * tutorial mode never builds it because createHelpMap does not queue createAstar.
     */
    public PathFinder astar;
    private Button btn_prop0;
    private Button btn_prop1;
    /**
     * Exit button for the tutorial. It is built only when selectedIndex is 0 and is added to the
     * top layer, not to this stage.
     */
    private TextButton btn_skip;
    /**
     * One ray callback reused by every getLandY call. The first call builds it, each later call
     * resets it, and dispose releases it.
     */
    private ClosestRayResultCallback callback;
    /**
     * Only the controller's target is used. act points it at the tank and updates it, but act then
     * sets the camera position itself, so the controller's own moves are overwritten every frame.
     */
    private CameraInputController camController;
    public PerspectiveCamera camera;
    /**
     * Goal for the extra distance behind the tank, recomputed each frame from the tank's target
     * yaw. toCameraDist is the eased value that the camera actually uses.
     */
    public float cameraDist = 80f;
    public float cellSize;
    /**
     * Frame time given to the entity updates. It is capped at 1/30 s and multiplied by 20 during a
     * replay.
     */
    private float delta;
    /**
     * Loading dialog. init shows it while the map is built and backDesk shows it again when the
     * app leaves; createTanks or frontDesk hide it.
     */
    private BaseDialog dialog;
    /**
     * Set only when noNet shows the no-network dialog. hasNet hides that dialog again after the
     * next ping that succeeds.
     */
    private BaseDialog dialogNotNetWorkForGameing;
    private Environment environment;
    /**
     * Handle of the repeating ping task from startPing. dispose cancels it and interrupts it if it
     * is running.
     */
    private Future future;
    /**
     * Rank panel. Its rows are found by the names rank_name0 to rank_name9 and rank_score0 to
     * rank_score9 set in createRankUI, so startGame and refushRank depend on those names.
     */
    private Group grp_rank;
    public ActorPropIcon icon_prop0;
    public ActorPropIcon icon_prop1;
    /**
     * Full-screen black cover on the top layer. It fades out over 1.2 s and is removed once the
     * player's tank exists.
     */
    public Image img_black;
    private Image img_centerBg;
    public Image img_clipChange;
    /**
     * Built only in helpStep step 0, so every later step that moves or animates the hand depends
     * on step 0 having run first.
     */
    private Image img_hand;//步骤动作
    private Image img_setting;
    private Image img_shoot;
    private Image img_shoot_ext;
    public Image img_speedUp;
    private Image img_wifi;
    /**
     * Coins collected this battle from coin pickups. gameOver adds them to the stored coin total
     * and passes them to the result dialog.
     */
    private int int_coin;
    /**
     * Seconds since the match clock started, raised once a second by the action on lab_time.
     * gameOver passes it to the result dialog.
     */
    private int int_time;
    /**
     * Ground hit point for each path cell, with the same y * mapWidth + x index as map. Cells
     * outside the scanned inner area stay null.
     */
    public Vector3[] intersections;
    /**
     * Copy of the isshadow preference, which picks between the two render paths in draw. init,
     * reStart and resume read it again.
     */
    private boolean isShadow;
    public EffectLabel lab_beKill;
    public EffectLabel lab_coin;
    public EffectLabel lab_kill;
    public EffectLabel lab_missileNumber;
    public EffectLabel lab_time;
    private EffectLabel lab_wifi;
    private EventListener listener;
    /**
     * Walkable flag for each path cell, indexed y * mapWidth + x. The path finder's isValid reads
     * it.
     */
    public boolean[] map;
    public int mapHeight;
    /**
     * Width of one terrain tile, measured from the bounding box of the land_0_0 node. Tile
     * spacing, scatter ranges and ray heights all come from it.
     */
    public float mapSize;
    /**
     * Width of the whole square map: ten tile widths, because teildMaps is 10 by 10. The map runs
     * from mapSizeMin, which is 0, to this value on both x and z.
     */
    public float mapSizeMax;
    public float mapSizeMin;
    public int mapWidth;
    private Model model;
    private ModelBatch modelBatch;
    /**
     * Nitro amount seen by the previous poll in helpStep step 9, so that the poll can notice a
     * rise.
     */
    private float prefVaule;
    /**
     * Batch with a depth-only shader that draws shadow casters into the light's shadow map.
     */
    private ModelBatch shadowBatch;
    private DirectionalShadowLight shadowLight;
    public Tank tank;
    /**
     * Diffuse textures for the high and low quality model images. init or changeHD builds each one
     * lazily, and the field keeps it so switching back does not build it again.
     */
    private TextureAttribute textureAttribute;
    private TextureAttribute textureAttribute_mini;
    private Touchpad touchpad;
    /**
     * Every tank in play, the player's included. Dead tanks stay here until the respawn loop
     * removes them, and refushRank sorts this array in place.
     */
    public Array<Tank> arr_tanks = new Array<Tank>();
    /**
     * Tanks that fell below y = -200, waiting for the respawn roll in startCreateProps.
     */
    public Array<Tank> dead_tanks = new Array<Tank>();
    public Array<Drone> arr_drones = new Array<Drone>();
    /**
     * Five message lines at the bottom of the screen. After the reverse in init, index 0 is the
     * top row and index 4 is the bottom row, where playMessege writes each new message.
     */
    public Array<EffectLabel> lab_messeges = new Array<EffectLabel>();
    /**
     * Read from the ishabitleft preference. When true, the stick is on the left and the shoot,
     * nitro and prop buttons are on the right.
     */
    private boolean isLeftHanded=true;
    /**
     * Whether tank trails are drawn. The istrackmark preference defaults to off on Android.
     */
    private boolean isDrawDrift = true;
    private boolean isAndroid =false;
    /**
     * Terrain tiles, slopes, nets and cliffs. draw and changeHD walk this list, but act never
     * updates it.
     */
    private Array<GameObject> maps = new Array<GameObject>();
    public Array<GameObject> tests = new Array<GameObject>();
    /**
     * Ten guide arrows made in helpStep step 0. refushArrow places and shows some of them, and
     * coloseArrow hides them all.
     */
    public Array<GameObject> arrowArray=new Array<GameObject>();
    private Array<GameObject> grasses = new Array<GameObject>();
    public Array<Tree> trees = new Array<Tree>();
    public Array<Wall> walls = new Array<Wall>();
    public  Array<OilDrum> oildrums = new Array<OilDrum>();//汽油桶
    public  Array<Box> boxs = new Array<Box>();//木箱子
    /**
     * props holds pickups lying on the map. arr_props holds the props a tank has laid with
     * useProp, such as the item with id 26.
     */
    public Array<Prop> props = new Array<Prop>();//道具
    public Array<Prop> arr_props = new Array<Prop>();//道具
    public Array<Missile> missiles = new Array<Missile>();
    public Array<Bullet2> bullets = new Array<Bullet2>();
    /**
     * Every pool builds its objects from the model field, so nothing may be obtained from a pool
     * before init has loaded the model.
     */
    public Pool<Missile> missilePool = new Pool<Missile>() {
        protected Missile newObject() {
            return new Missile(model);
    }};//导弹
    public Array<Smoke> smokes = new Array<Smoke>();
    public Pool<Smoke> smokePool = new Pool<Smoke>() {
        protected Smoke newObject() {
            return new Smoke(model);
        }
    };//烟雾
    public Pool<BlackSmoke> smokeBlackPool = new Pool<BlackSmoke>() {
        protected BlackSmoke newObject() {
            return new BlackSmoke(model);
        }
    };//烟雾
    public Array<BurningGround> burning_grounds = new Array<BurningGround>();
    public Array<BulletHole> bulletHoles = new Array<BulletHole>();
    public Pool<BulletHole> bulletHolePool = new Pool<BulletHole>() {
        protected BulletHole newObject() {
            return new BulletHole(model);
    }};//弹孔
    /**
     * Spark spheres made by createChip for fireworks. act updates them and draw renders them.
     */
    public Array<Chip> chips = new Array<Chip>();
  /**
   * Rigid bodies map back to their game objects. Every prop and wall is registered here.
     * Contacts look bodies up by their btCollisionObject. An object that is not mapped yields
     * null.
   */
    public HashMap<btRigidBody, GameObject> allGameObject = new HashMap<btRigidBody, GameObject>();
    /**
     * Candidate names for AI tanks, read by loadName. startGame removes one name per AI tank so
     * that no two tanks share a name, and it refills the list when fewer than 10 remain.
     */
    public Array<String> names = new Array<String>();
    /**
     * Single background thread for the ping task. hasNet and noNet post their UI changes back to
     * the render thread with postRunnable.
     */
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Ranking order for refushRank. Living tanks come first, ordered by higher points, and dead
     * tanks come last, tied among themselves. Example: tanks with 300 points, a dead tank, and a
     * tank with 120 points sort to 300, 120, dead.
     */
    Comparator< Tank >comp = new Comparator<Tank>() {
        @Override
        public int compare(Tank arg0, Tank arg1) {
            if (arg0.isDead && arg1.isDead)
                return 0;
            if (arg0.isDead)
                return 1;
            if (arg1.isDead)
                return -1;

            int a = arg0.points;
            int b = arg1.points;
            if (a > b)
                return -1;
            if (a < b)
                return 1;
            return 0;
        }
    };
    /**
     * Call countdown for refushRank. Starting at 100, the test first passes on the 102nd call,
     * when the post-decrement sees -1, and the value is then reset to 100. So the panel refreshes
     * once every 102 frames.
     */
    private int def_rank = 100;
    /**
     * Path grid cells per tile side. createAstar makes the grid subdivision * 20 cells wide and
     * high, with each cell mapSize / subdivision wide.
     */
    public int subdivision = 20;
    /**
     * Running counter added to the cpu name of each new AI tank outside mode 2. Respawned tanks
     * keep counting up.
     */
    private int number = 0;
    /**
     * Tile codes on a 10 by 10 grid. 0 is ground at height 0 and -1 is ground a quarter tile
     * lower. Codes 10 to 13, 20 to 23 and 30 to 33 are slopes: the tens digit picks the model
     * family and the last digit gives the number of quarter turns.
     */
    private int teildMaps[][] = new int[10][10];//所有格子
    /**
     * Scratch ray ends copied from the caller's vectors, so callers of getLandY may pass throwaway
     * temporaries.
     */
    private Vector3 defEnd = new Vector3();
    private Vector3 defFrom = new Vector3();
    /**
     * Eased distance behind the tank that the camera actually uses. It moves 0.4 per frame toward
     * cameraDist.
     */
    private float toCameraDist = 0;
    /**
     * Base height of the camera. It eases toward the tank's y in steps of 0.5 once the gap reaches
     * 1.
     */
    private float toPointy = 0;
    /**
     * True while a camera shake is running. act clears it once the shake actor has no actions
     * left.
     */
    private boolean isBeAttacked = false;
    private int beAttackedPlayTime = 0;
    /**
     * Actor that is never added to a stage. act ticks it by hand and uses its animated x and y as
     * the camera shake offset.
     */
    private Actor actorAtrrackedControl = new Actor();
    public boolean isGameOver = false;
    /**
     * Set when the app was away too long in mode 2. act then returns before doing anything, and
     * backDesk ignores further calls.
     */
    public boolean isStop = false;
    private Vector3 tempPosition = new Vector3();


    public StageGame(Game game) {
        super(game);
    }

    /**
     * Loops a tap animation on the hand: it shrinks and greys over 0.3 s, holds for secondTime,
     * then grows back. Clearing the actions first stops any earlier hand loop, so two loops never
     * fight over the scale.
     */
    private void clicFastActions(final float secondTime) {
        img_hand.clearActions();
        img_hand.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1, 1), Actions.scaleTo(0.8f, 0.8f, 0.3f), Actions.delay(secondTime), Actions.scaleTo(1, 1, 0.3f))));
        img_hand.addAction(Actions.forever(Actions.sequence(Actions.color(Color.WHITE), Actions.color(Color.LIGHT_GRAY, 0.3f), Actions.delay(secondTime), Actions.color(Color.WHITE, 0.3f))));
        img_hand.setVisible(true);
    }


    /**
     * Hides every guide arrow. draw renders an arrow only while its active flag is set.
     */
    private void coloseArrow() {
        for (GameObject arrow : arrowArray)
            arrow.active = false;
    }

    /**
     * Builds one AI tank near the player's stored level, places it at a spawn point and registers
     * it. The level is moved by up to 10 either way at random and clamped to 0 to 99, then a tank
     * type is chosen from the price table rows that level has reached.
     */
    private Tank creatTank() {
        int level = game.prefs.getInteger("level") + MathUtils.random(-10,10);
        if (level < 0) {
            level = 0;
        } else if (level > 99) {
            level = 99;
        }
        // Each row index of priceTable is used as a tank id, and a row qualifies when the level
        // has reached its column 4. Example: stored level 5 and a roll of +7 give level 12, and
        // every row whose column 4 is 12 or lower becomes a candidate.
        int[][] price = ((GameApp) game).priceTable;

        IntArray arrl = new IntArray();
        for (int a = 0; a < price.length; a++) {
            if (level >= price[a][4]) {
                arrl.add(a);
            }
        }
        // random(3) returns 0 to 3. So one tank in four gets a random qualifying type, and the
        // rest get the last one added, which is the qualifying row with the highest index.
        int m = MathUtils.random(3);
        int id;
        if (m == 0) {
            id = arrl.random();
        } else {
            id = arrl.peek();
        }

        Tank newtank = new Tank(game, model, id, true);
        // Experience within the level is random, from 0 up to one less than
        // AppState.experienceForLevel(level).
        int exp = MathUtils.random(0, AppState.experienceForLevel(level) - 1);
        newtank.setLevel(level, exp);
        Vector3 p = getBirthPoint();
        newtank.transform.setToTranslation(p);
        newtank.placeAboveGround();
        arr_tanks.add(newtank);
        // Registered under its body so that contact callbacks can find the tank.
        allGameObject.put(newtank.body, newtank);

        // In mode 2 the name is left to startGame, which takes one from the names list.
        if (AppState.selectedIndex != 2) {
            number++;
            String name = Assets.StringKeys.cpu + number;
            newtank.playerName = name;
            newtank.nameLabel.setText(name);
        }
        return newtank;
    }

    /**
     * Drops one random decoration near (x, z), within 45% of a tile width either way, on ground
     * found by a vertical ray from +mapSize down to -mapSize. random(10) returns 0 to 10, so a box
     * and an oil drum each come one time in eleven and grass the other nine. A ray that misses
     * ground places nothing.
     */
    private void createGrass(float x, float z) {
        float min = -mapSize * 0.45f;
        float max = mapSize * 0.45f;
        x += MathUtils.random(min, max);
        z += MathUtils.random(min, max);
        if (getLandY(new Vector3(x, mapSize, z), new Vector3(x, -mapSize, z))) {
            int m=MathUtils.random(10);
            if(m==0){//木箱子
                Box box= new Box(model);
                // The hit point is copied because the next ray overwrites hitPoint. setTranslation
                // keeps the new instance's existing rotation, and the random turn is added on top.
                box.transform.setTranslation(hitPoint.cpy()).rotate(Vector3.Y, MathUtils.random(180));
                box.transform.getTranslation(box.position);
                box.placeAboveGround();
                boxs.add(box);
            }
            else if(m==1){//汽油桶
                OilDrum box= new OilDrum(model);
                box.transform.setTranslation(hitPoint.cpy()).rotate(Vector3.Y, MathUtils.random(180));
                box.transform.getTranslation(box.position);
                box.placeAboveGround();
                oildrums.add(box);
            }
            else {
                Grass grass = new Grass(model);
                grass.transform.setTranslation(hitPoint.cpy()).rotate(Vector3.Y, MathUtils.random(180));
                grass.transform.getTranslation(grass.position);
                grass.placeAboveGround();
                grasses.add(grass);
            }
        }
    }

    /**
     * Same scatter and ground test as createGrass, but the result is always grass. The tutorial
     * map uses it.
     */
    private void createGrassOnly(float x, float z) {
        float min = -mapSize * 0.45f;
        float max = mapSize * 0.45f;
        x += MathUtils.random(min, max);
        z += MathUtils.random(min, max);
        if (getLandY(new Vector3(x, mapSize, z), new Vector3(x, -mapSize, z))) {
            Grass grass = new Grass(model);
            grass.transform.setTranslation(hitPoint.cpy()).rotate(Vector3.Y, MathUtils.random(180));
            grass.transform.getTranslation(grass.position);
            grass.placeAboveGround();
            grasses.add(grass);
        }

    }

    /**
     * Builds the fixed tutorial terrain, fences it and, 0.1 s later, scatters grass. Unlike
     * createMap, the ground strip gets no walls, the method places no trees or props, and it never
     * queues the path grid.
     */
    private void createHelpMap() {//创建细分地图
        ModelInstance land = new ModelInstance(model, "land_0_0");
        BoundingBox bb = new BoundingBox();
        land.calculateBoundingBox(bb);
        // Every tile position, net offset and height step below scales with this measured tile
        // width.
        mapSize = bb.getWidth();
        mapSizeMax = mapSize * teildMaps.length;
        mapSizeMin = 0;
        int size = teildMaps.length;
        // Blocks are filled as 2 by 2 squares. Among the even start columns, only x = 4 equals
        // size / 2 - 1, so tile columns 4 and 5 form a ground strip at height 0 and every other
        // tile starts at -1.
        for (int x = 0; x < size; x += 2) {
            for (int y = 0; y < size; y += 2) {
                int value = -1;
                if (x == size / 2 - 1) {
                    value = 0;
                }
                teildMaps[x][y] = value;
                teildMaps[x + 1][y] = value;
                teildMaps[x][y + 1] = value;
                teildMaps[x + 1][y + 1] = value;
            }
        }
//边角处理
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) {
                // Border pass: a -1 tile next to a 0 tile becomes a slope code. Right and left are
                // checked first, then up and down, then the four diagonals, and the first match
                // wins, so ground to the right and above gives 10. Codes written earlier in the
                // scan are not 0, so they never count as ground for later tiles.
                if (teildMaps[x][y] == -1) {
                    int right = getRightId(x, y);//获取右侧的地图id
                    int left = getLeftId(x, y);
                    int down = getDownId(x, y);
                    int up = getUpId(x, y);
                    if (right == 0) {//边角
                        if (up == 0) {
                            teildMaps[x][y] = 10;
                        } else if (down == 0) {
                            teildMaps[x][y] = 13;
                        } else {
                            teildMaps[x][y] = 23;//直侧
                        }
                    } else if (left == 0) {
                        if (up == 0) {
                            teildMaps[x][y] = 11;
                        } else if (down == 0) {
                            teildMaps[x][y] = 12;
                        } else {
                            teildMaps[x][y] = 21;//直侧
                        }
                    } else if (up == 0) {
                        teildMaps[x][y] = 20;
                    } else if (down == 0) {
                        teildMaps[x][y] = 22;
                    }
                    // diagonal neighbours
                    else if (getRightUpId(x, y) == 0) {
                        teildMaps[x][y] = 33;
                    } else if (getRightDownId(x, y) == 0) {
                        teildMaps[x][y] = 32;
                    } else if (getLeftUpId(x, y) == 0) {
                        teildMaps[x][y] = 30;
                    } else if (getLeftDownId(x, y) == 0) {
                        teildMaps[x][y] = 31;
                    }
                }
            }
        // Placement pass. Each tile's centre is (x + 0.5) times the tile width and (y + 0.5) times
        // the tile depth. Code 0 gets a small flat tile and -1 gets a tile a quarter tile lower.
        // Slope codes pick land_4, land_3 or land_5 and pass their last digit as quarter turns.
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) {
               int id= teildMaps[x][y];
               float posx= (x+0.5f)*bb.getWidth();
                float posz= (y+0.5f)*bb.getDepth();
                if (id == 0){
                    createLand(true,posx,0,posz);
                }

                else if (id == -1)
                    createLand(false,posx,(id)*mapSize*0.25f,posz);
                else if (id < 20){
                    // random(10) returns 0 to 10 and values above 2 fold to 0. So variant 0 comes
                    // nine times in eleven, and variants 1 and 2 once each.
                    int n = MathUtils.random(10);
                    if (n > 2)
                        n = 0;
                    createSlope("land_4_"+n, posx, -mapSize *0.25f,posz, id-10);
                }
                else if (id < 30){
                    int n = MathUtils.random(10);
                    if (n > 2)
                        n = 0;
                    createSlope("land_3_"+n, posx, -mapSize *0.25f,posz, id-20);
                }
                else if (id < 40){
                    int n = MathUtils.random(10);
                    if (n > 2)
                        n = 0;
                    createSlope("land_5_"+n, posx, -mapSize *0.25f,posz, id-30);
                }
                // Nets close the outer left and right edges and both outer sides of the central
                // strip. Nets on a right-hand edge are turned 180 degrees and shifted half a tile
                // the other way.
                if (x == 0)
                    createIronNet(posx-mapSize*0.5f, posz, 0, 0,5);
                else if (x == size / 2 - 1)
                    createIronNet(posx-mapSize*0.5f, posz, 0, 0,5);
                else if (x == size - 1)
                    createIronNet(posx+mapSize*0.5f, posz, 0, 180,5);
                else if (x == size / 2)
                    createIronNet(posx+mapSize*0.5f, posz, 0, 180,5);
                // The top row gets a net and a cliff. The cliff is given no physics body here, so
                // it is only drawn.
                if (y == 0) {
                    createIronNet(posx, posz-mapSize*0.5f, 0, 90,-5);

                    GameObject cliff=new GameObject(model,"cliff");
                    cliff.transform.setTranslation(posx,0,(float) (posz- bb.getWidth()*0.5)).rotate(Vector3.Y, 90);
                    cliff.transform.getTranslation(cliff.position);
                    maps.add(cliff);
                }
                else if (y == size - 1)
                    createIronNet(posx, posz+mapSize*0.5f, 0, 90,5);
            }



        // 创建草地--------------------
        game.getRootGroup().addAction(Actions.sequence(Actions.delay(0.1f, Actions.run((new Runnable() {
            @Override
            public void run() {
                // Runs 0.1 s after this method through the root group. It makes 300 tries anywhere
                // on the map, and a try whose ray misses ground places nothing.
                for (int a = 0; a < 300; a++) {
                    float x = MathUtils.random(mapSizeMin, mapSizeMax);
                    float z = MathUtils.random(mapSizeMin, mapSizeMax);
                    createGrassOnly(x, z);
                }

            }
        })))));
    }

    /**
     * Adds one fence section. The drawn model stands with its base at y. Its static box body is
     * tagged 3, so getLandY never treats it as ground and bulletOnObject removes bullets that
     * touch it. The body is moved roff along the net's own x axis and lifted half the net height.
     */
    private void createIronNet(float x, float z, float y, float angle, float roff) {
        GameObject net = new GameObject(model, "ironnet");
        net.transform.setTranslation(x, y+ net.bounds.getHeight()*0.5f, z).rotate(Vector3.Y, angle);
        net.transform.getTranslation(net.position);
        maps.add(net);
        net.createBody(net.createBoxShape(1,5,1), 0);
        net.body.setUserValue(3);
        // static collision object
        net.body.setCollisionFlags(btCollisionObject.CollisionFlags.CF_STATIC_OBJECT);
        // The body transform is a copy, so the offset applied to it does not move the drawn model.
        Matrix4 mm=net.transform.cpy();
        net.body.setWorldTransform(mm.translate(roff, net.bounds.getHeight()*0.5f, 0));
        net.body.activate(true);
    }

  /**
   * Places one terrain tile with a random quarter turn. Small tiles and most other tiles use a
   * land_0 model with a static box body tagged 4. For the rest, random(30) gives 31 values: one in
   * 31 uses land_1 and three in 31 use land_2, both with mesh bodies tagged 9 and set at height 0.
   * getLandY accepts both tags as ground.
   */
  private void createLand(boolean _small, float _x, float _y, float _z) {
    int rand = MathUtils.random(30);
    String lname = "land_0_0";

    GameObject land;
    if (_small) {
      // random(20) gives 0 to 20. Values 0 to 5 choose that variant and the rest keep land_0_0, so
      // land_0_0 comes sixteen times in twenty-one.
      int i = MathUtils.random(20);
      if (i < 6) lname = "land_0_" + i;
      land = new GameObject(model, lname);
      land.transform.setTranslation(_x, _y, _z).rotate(Vector3.Y, MathUtils.random(0, 3) * 90);
      land.createBody(land.createBoxShape(1), 0);
      land.body.setUserValue(4);
      land.body.setCollisionFlags(btCollisionObject.CollisionFlags.CF_STATIC_OBJECT);
      land.placeAboveGround();
    } else {
      // rand == 15 is checked before rand < 3, and the two ranges never overlap.
      if (rand == 15) {
        int i = MathUtils.random(20);
        if (i < 6) lname = "land_1_" + i;
        else lname = "land_1_0";
        land = new GameObject(model, lname);
        land.transform.setTranslation(_x, _y, _z).rotate(Vector3.Y, MathUtils.random(0, 3) * 90);
        land.createBody(land.createMeshShape(1), 0);
        land.body.setUserValue(9);
        land.placeAtHeight(0);
      } else if (rand < 3) {
        int i = MathUtils.random(20);
        if (i < 6) lname = "land_2_" + i;
        else lname = "land_2_0";
        land = new GameObject(model, lname);
        land.transform.setTranslation(_x, _y, _z).rotate(Vector3.Y, MathUtils.random(0, 3) * 90);
        land.createBody(land.createMeshShape(1), 0);
        land.body.setUserValue(9);
        land.placeAtHeight(0);
      } else {
        int i = MathUtils.random(20);
        if (i < 6) lname = "land_0_" + i;
        land = new GameObject(model, lname);
        land.transform.setTranslation(_x, _y, _z).rotate(Vector3.Y, MathUtils.random(0, 3) * 90);
        land.createBody(land.createBoxShape(1), 0);
        land.body.setUserValue(4);
        land.body.setCollisionFlags(btCollisionObject.CollisionFlags.CF_STATIC_OBJECT);
        land.placeAboveGround();

        //墙
        if (MathUtils.random(5) == 0) {
          // random(5) gives 0 to 5, so about one plain tile in six also gets a wall placed at
          // random around its centre.
          createWall(_x, _y, _z);
        }

      }
    }
    // The position field is copied from the final transform after any placement call has run.
    land.transform.getTranslation(land.position);

    maps.add(land);
  }

  /**
   * Builds a random battle map. Each 2 by 2 block is level 0 or level -1 with even odds, then the
   * same border pass and placement run as in createHelpMap, with nets only on the outer edge.
   * Trees, grass and boxes follow 0.1 s later and the path grid after another 0.1 s, all queued on
   * the current stage.
   */
  private void createMap() {
    ModelInstance map = new ModelInstance(model, "land_0_0");
    BoundingBox bbox = new BoundingBox();
    map.calculateBoundingBox(bbox);
    mapSize = bbox.getWidth();
    mapSizeMax = mapSize * teildMaps.length;
    mapSizeMin = 0;

    int len = teildMaps.length;
    for (int i = 0; i < len; i = i + 2) {
      for (int j = 0; j < len; j = j + 2) {
        // random(-1, 0) includes both ends, so each block has even odds of being raised or
        // lowered.
        int id = MathUtils.random(-1, 0);
        teildMaps[i][j] = id;
        teildMaps[i + 1][j] = id;
        teildMaps[i][j + 1] = id;
        teildMaps[i + 1][j + 1] = id;
      }
    }

    // Same border classification as createHelpMap: the first matching neighbour wins, and
    // neighbours off the grid read as 0.
    for (int i = 0; i < len; i++) {
      for (int j = 0; j < len; j++) {
        if (teildMaps[i][j] == -1) {
          int rid = getRightId(i, j);//0-1
          int lid = getLeftId(i, j);//1-0
          int did = getDownId(i, j);//0/1
          int uid = getUpId(i, j);//1\0
          if (rid == 0) {
            if (uid == 0) {
              teildMaps[i][j] = 10;
            } else if (did == 0) {
              teildMaps[i][j] = 13;
            } else {
              teildMaps[i][j] = 23;
            }
          } else if (lid == 0) {
            if (uid == 0) {
              teildMaps[i][j] = 11;
            } else if (did == 0) {
              teildMaps[i][j] = 12;
            } else {
              teildMaps[i][j] = 21;
            }
          } else if (uid == 0) {
            teildMaps[i][j] = 20;
          } else if (did == 0) {
            teildMaps[i][j] = 22;
          } else {
            rid = getRightUpId(i, j);//0-1
            if (rid == 0) {
              teildMaps[i][j] = 33;
            } else {
              rid = getRightDownId(i, j);
              if (rid == 0) {
                teildMaps[i][j] = 32;
              } else {
                rid = getLeftUpId(i, j);
                if (rid == 0) {
                  teildMaps[i][j] = 30;
                } else {
                  rid = getLeftDownId(i, j);
                  if (rid == 0) {
                    teildMaps[i][j] = 31;
                  }
                }
              }
            }
          }
        }
      }
    }

    //------------------------------------------------------
    //Slope
    //------------------------------------------------------
    int p;
    float x;
    float z;
    for (int i = 0; i < len; i++) {
      for (int j = 0; j < len; j++) {
        p = teildMaps[i][j];
        x = (i + 0.5f) * bbox.getWidth();
        z = bbox.getDepth() * (j + 0.5f);
        if (p == 0) {
          // Unlike the tutorial, tiles at height 0 take the full createLand roll, so they can get
          // mesh variants and walls too.
          createLand(false, x, 0, z);
        } else if (p == -1) {
          createLand(false, x, p * mapSize * 0.25f, z);
        } else if (p < 20) {
          int m = MathUtils.random(10);
          if (m > 2) m = 0;
          createSlope("land_4_" + m, x, -mapSize * 0.25f, z, p - 10);
        } else if (p < 30) {
          int m = MathUtils.random(10);
          if (m > 2) m = 0;
          createSlope("land_3_" + m, x, -mapSize * 0.25f, z, p - 20);
        } else if (p < 40) {
          int m = MathUtils.random(10);
          if (m > 2) m = 0;
          createSlope("land_5_" + m, x, -mapSize * 0.25f, z, p - 30);
        }

        //以下为边界墙
        if (i == 0) {
          // Only the outer columns get nets here. Right-edge nets are turned 180 degrees and
          // shifted to the tile's right side.
          createIronNet(x - mapSize * 0.5f, z, 0, 0, 5.0f);//左边
        } else if (i == len - 1) {
          createIronNet(x + mapSize * 0.5f, z, 0, 180, 5.0f);
        }

        // The top row gets a net and a scenery cliff with no body; the bottom row gets only a net.
        if (j == 0) {//上方
          createIronNet(x, z - mapSize * 0.5f, 0, 90, -5);
          //山体
          GameObject land = new GameObject(model, "cliff");
          land.transform.setTranslation(x, 0, (float) (z - bbox.getWidth() * 0.5)).rotate(Vector3.Y, 90);
          land.transform.getTranslation(land.position);
          maps.add(land);
        } else if (j == len - 1) {
          createIronNet(x, z + mapSize * 0.5f, 0, 90, 5);
        }
      }
    }

    final Runnable createProp = new Runnable() {
      @Override
      public void run() {
        // Android uses half the tries: 38 for trees and 150 for grass, against 75 and 300. Each
        // try may still place nothing when its ray misses ground.
        int lmax = isAndroid?38:75;
        for (int i = 0; i < lmax; i++) {
          float x = MathUtils.random(mapSizeMin, mapSizeMax);
          float z = MathUtils.random(mapSizeMin, mapSizeMax);
          createTree(x, z);
        }

        lmax = isAndroid?150:300;
        for (int i = 0; i < lmax; i++) {
          float x = MathUtils.random(mapSizeMin, mapSizeMax);
          float z = MathUtils.random(mapSizeMin, mapSizeMax);
          createGrass(x, z);
        }
      }
    };

    final Runnable createAstar =new Runnable() {
      @Override
      public void run() {
        createAstar();
      }
    };

    // Order matters: the scatter runs first and the path grid 0.1 s after it. createAstar's rays
    // then meet the placed trees, walls and boxes, and a cell whose first hit is not tagged 4 or 9
    // is marked not walkable.
    Action a = Actions.delay(0.1f, Actions.run(createProp));
    Action b = Actions.delay(0.1f);
    Action c = Actions.run(createAstar);
    game.getCurrentStage().addAction(Actions.sequence(a, b, c));
  }

  /**
   * Places a pickup of the given id at p with a random turn. The tutorial uses it to drop fixed
   * pickups. Unlike createProp, it sends no message 15 to the tanks.
   */
  private void createOneProp(int propid, Vector3 p) {
    Prop prop;
    prop = new Prop(model, propid);

    prop.transform.setToTranslation(p).rotate(Vector3.Y, MathUtils.random(180));
    prop.transform.getTranslation(prop.position);
    prop.placeAboveGround();

    props.add(prop);
    allGameObject.put(prop.body, prop);
  }

  /**
   * Wall with no rotation at a fixed spot, used for the tutorial's row of six.
   */
  private void createOneWall(float x, float y, float z) {
    Wall wall=new Wall(model);
    wall.transform.setToTranslation(x, y, z).rotate(Vector3.Y, 0);
    wall.transform.getTranslation(wall.position);
    wall.placeAboveGround();

    walls.add(wall);
    allGameObject.put(wall.body, wall);
  }

  /**
   * Chooses a pickup id from random(0, 42), which gives 43 equal rolls: 0 to 9 give id 10, 10
   * gives 16, 11 to 14 give 14, 15 and 16 give 17, 17 to 21 give 22, 23 to 26 give 24, 27 to 30
   * give 27, 31 to 33 give 29, 34 to 37 give 31 in mode 2 and 17 otherwise, and 38 to 42 give 32.
   * Example: roll 22 gives 23 when random(5) is 1, one chance in six, and 24 otherwise.
   */
  private Prop createProp() {
    Prop prop;
    int i = MathUtils.random(0, 42);

    if (i < 10) {
      prop = new Prop(model, 10);
    } else if (i < 11) {
      prop = new Prop(model, 16);
    } else if (i < 15) {
      prop = new Prop(model, 14);
    } else if (i < 17) {
      prop = new Prop(model, 17);
    } else if (i < 22) {
      prop = new Prop(model, 22);
    } else if (i < 23) {
      if (MathUtils.random(5) == 1)
        prop = new Prop(model, 23);
      else
        prop = new Prop(model, 24);
    } else if (i < 27) {
      prop = new Prop(model, 24);
    } else if (i < 31) {
      prop = new Prop(model, 27);
    } else if (i < 34) {
      prop = new Prop(model, 29);
    } else if (i < 38) {
      if (AppState.selectedIndex == 2) {
        prop = new Prop(model, 31);
      } else {
        prop = new Prop(model, 17);
      }
    } else if (i < 43) {
      prop = new Prop(model, 32);
    } else {
      prop = null;
    }

    //通知坦克有新道具
    for (int k = 0; k < arr_tanks.size; k++) {
      // Every tank, the player's included, receives message 15 with the new prop as extraInfo.
      Tank t = arr_tanks.get(k);
      Telegram msg = new Telegram();
      msg.message = 15;
      msg.extraInfo = prop;
      t.handleMessage(msg);
    }
    // The spawn point comes from zones when createAstar has filled it, otherwise from a random
    // ground ray.
    Vector3 p = getBirthPoint();

    prop.transform.setToTranslation(p).rotate(Vector3.Y, MathUtils.random(180));
    prop.transform.getTranslation(prop.position);
    prop.placeAboveGround();

    props.add(prop);
    allGameObject.put(prop.body, prop);
    return prop;
  }

  /**
   * Flash at a screen point: a 150 px light that turns half a circle in 1 s and then removes
   * itself.
   */
  private void createPropLight(float x, float y) {
    ActorBuilder light=game.wrap(new ImageLight(game.getTextureRegion(Assets.ImageAssets.yellowlight)));
    light.setSize(150, 150);
    light.setOrigin(Align.center);
    light.setPosition(x,y,Align.center);
    ((ImageLight) light.addTo(getRoot())).addAction(Actions.sequence(Actions.rotateTo(180,1),Actions.removeActor()));
  }

    /**
     * Builds the top HUD: the rank panel with ten rows, its slide toggle, the nitro gauge, and the
     * centre strip with kill, death, coin and time counters plus the match clock. In tutorial mode
     * the panel and toggle are removed, but the counters and clock still run.
     */
    private void createRankUI() {
        ActorBuilder<Image> builder = this.game.image(Assets.ImageAssets.rank_bg);
        builder.setColor(0.0F, 0.0F, 0.0F, 0.5F);
        builder.touchOff();
        Image img_rank = builder.getActor();
        // The group is 305 px taller than the header image, which leaves room for the ten 28 px
        // rows below it.
        ActorBuilder<Group> rankBuilder = this.game.group(img_rank.getWidth(), img_rank.getHeight() + 305.0F);
        rankBuilder.touchOff();
        this.grp_rank = rankBuilder.build();
        // The extra 20 px margin applies only when there is no right inset.
        this.grp_rank.setPosition(this.getSafeRight() > 0.0F ? this.getLeft() : this.getLeft() + 20.0F, this.getCutAndHeight() - 30.0F, Align.topLeft);
        // The header sits at the top of the group and the rows are stacked under it.
        img_rank.setY(this.grp_rank.getHeight(), Align.top);
        this.grp_rank.addActor(img_rank);
        ActorBuilder thermometer;
        thermometer = this.game.createActor(ActorNitrogen.class);
        // With a left inset, the gauge is centred between the left cut edge and the panel.
        // Otherwise it sits 10 px right of the panel's edge.
        if (this.getSafeLeft() > 0.0F) {
            thermometer.setPosition((-this.getCutWidth() + this.grp_rank.getX()) * 0.5F, this.grp_rank.getTop(), Align.top);
        } else {
            thermometer.setPosition(this.grp_rank.getRight() + 10.0F, this.grp_rank.getTop(), Align.topLeft);
        }

        this.act_nitrogen = (ActorNitrogen)thermometer.build();
        thermometer = this.game.createActor(TakeBack.class);
        thermometer.addClickEffect();
        thermometer.setPosition(this.grp_rank.getRight() - 10.0F, this.grp_rank.getTop() - img_rank.getHeight() * 0.5F, Align.right);
        final TakeBack img_takeBack = (TakeBack)thermometer.build();
        // Home positions are saved now so that the toggle can slide both actors back to them.
        final Vector2 takeBackPoint = new Vector2(img_takeBack.getX(), img_takeBack.getY());
        final Vector2 thermometerPoint = new Vector2(this.act_nitrogen.getX(), this.act_nitrogen.getY());
        // Toggles the rank panel: slides it out of view or back to its place
        img_takeBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                StageGame.this.game.playSound(Assets.SoundAssets.button);
                // Clicks while a slide is still running are ignored, so a half-finished slide is
                // never reversed.
                if (!StageGame.this.grp_rank.hasActions()) {
                    if (StageGame.this.grp_rank.isVisible()) {
                        StageGame.this.grp_rank.clearActions();
                        // Collapsing puts the panel's bottom-right corner at the left cut edge,
                        // which takes it fully off screen, then hides it. The toggle turns to 180
                        // degrees and follows. The gauge moves only when there is no left inset.
                        StageGame.this.grp_rank.addAction(Actions.sequence(Actions.moveToAligned(-StageGame.this.getCutWidth(), StageGame.this.grp_rank.getY(), Align.bottomRight, 0.4F, Interpolation.pow3), Actions.hide()));
                        img_takeBack.clearActions();
                        img_takeBack.addAction(Actions.parallel(Actions.rotateTo(180.0F, 0.4F, Interpolation.pow3), Actions.moveTo(-StageGame.this.getCutWidth() + 20.0F + StageGame.this.act_nitrogen.getWidth(), img_takeBack.getY(), 0.4F, Interpolation.pow3)));
                        if (StageGame.this.getSafeLeft() == 0.0F) {
                            StageGame.this.act_nitrogen.clearActions();
                            StageGame.this.act_nitrogen.addAction(Actions.moveTo(-StageGame.this.getCutWidth() + 10.0F, StageGame.this.act_nitrogen.getY(), 0.4F, Interpolation.pow3));
                        }
                    } else {
                        StageGame.this.grp_rank.clearActions();
                        StageGame.this.grp_rank.addAction(Actions.sequence(Actions.show(), Actions.moveToAligned(StageGame.this.getSafeRight() > 0.0F ? StageGame.this.getLeft() : StageGame.this.getLeft() + 20.0F, StageGame.this.getCutAndHeight() - 30.0F, Align.topLeft, 0.4F, Interpolation.pow3)));
                        img_takeBack.clearActions();
                        img_takeBack.addAction(Actions.parallel(Actions.rotateTo(0.0F, 0.4F, Interpolation.pow3), Actions.moveTo(takeBackPoint.x, takeBackPoint.y, 0.4F, Interpolation.pow3)));
                        if (StageGame.this.getSafeLeft() == 0.0F) {
                            StageGame.this.act_nitrogen.clearActions();
                            StageGame.this.act_nitrogen.addAction(Actions.moveTo(thermometerPoint.x, thermometerPoint.y, 0.4F, Interpolation.pow3));
                        }
                    }

                }
            }
        });

        if (AppState.selectedIndex == 0) {
            this.grp_rank.remove();
            img_takeBack.remove();
        }

        ActorBuilder<EffectLabel> labelBuilder = this.game.label(Assets.StringKeys.rank);
        labelBuilder.setFontScale(0.8F);
        labelBuilder.setColor(Color.WHITE);
        labelBuilder.setPosition(img_rank.getX(Align.center), img_rank.getY(Align.center), Align.center);
        labelBuilder.touchOff();
        labelBuilder.addTo(this.grp_rank);
        ActorBuilder<Image> bannerBuilder = this.game.wrap(new Image(this.game.getNinePatch(Assets.ImageAssets.rank_bg, 10)));
        bannerBuilder.setWidth(300.0F);
        bannerBuilder.setPosition(img_rank.getX(), img_rank.getY() - 5.0F, Align.topLeft);
        bannerBuilder.setColor(img_rank.getColor());
        bannerBuilder.touchOff();
        Image bg_banner = bannerBuilder.addTo(this.grp_rank);

        // Row i sits 28 px lower than the row before. The first three rows show medal images and
        // the rest show their number. Text fades by 0.08 per row, so row 9 is drawn at alpha 0.28.
        for(int index = 0; index < 10; ++index) {
            float itemX = img_rank.getX() + 20.0F;
            float itemY = bg_banner.getTop() - 30.0F - index * 28;
            ActorBuilder iconBuilder;
            if (index < 3) {
                iconBuilder = this.game.image("imagepart/jinpai" + index + ".png");
                iconBuilder.setSize(this.self().getWidth() * 0.8F, this.self().getHeight() * 0.8F);
                iconBuilder.touchOff();
                iconBuilder.setPosition(itemX, itemY - 2.0F, Align.bottom);
                iconBuilder.addTo(this.grp_rank);
            } else {
                iconBuilder = this.game.label("" + (index + 1));
                iconBuilder.setFontScale(0.6F);
                iconBuilder.touchOff();
                iconBuilder.setColor(Color.WHITE);
                iconBuilder.setPosition(itemX, itemY, Align.bottom);
                iconBuilder.setAlignment(Align.bottom);
                iconBuilder.setAlpha(1.0F - index * 0.08F);
                iconBuilder.addTo(this.grp_rank);
            }

            labelBuilder = this.game.label(Assets.StringKeys.loadinguser);
            labelBuilder.setFontScale(0.6F);
            labelBuilder.setColor(1.0F, 1.0F, 1.0F, 1.0F - index * 0.08F);
            labelBuilder.touchOff();
            labelBuilder.setPosition(itemX + 25.0F, itemY);
            // startGame and refushRank find these labels by the row names set here.
            labelBuilder.setName("rank_name" + index);
            EffectLabel label_nicname = labelBuilder.addTo(this.grp_rank);
            label_nicname.setWidth(130.0F);
            label_nicname.setEllipsis(true);
            labelBuilder = this.game.label("");
            labelBuilder.setFontScale(0.7F);
            labelBuilder.setColor(Color.BLACK);
            labelBuilder.touchOff();
            labelBuilder.setName("rank_score" + index);
            labelBuilder.setPosition(bg_banner.getRight() - 10.0F, itemY, Align.bottomRight);
            EffectLabel label_score = labelBuilder.addTo(this.grp_rank);
            label_score.setAlignment(Align.bottomRight);
        }

        // The counters sit at fixed fractions of the centre strip's width: kills at 0.17, times
        // hit at 0.36, coins at 0.58 and time at 0.8.
        ActorBuilder jsbg = this.game.image(Assets.ImageAssets.jsbg);
        jsbg.touchOff();
        jsbg.setPosition(this.getWidth() * 0.5F, this.grp_rank.getTop(), Align.top);
        this.img_centerBg = (Image)jsbg.build();
        labelBuilder = this.game.label("0");
        labelBuilder.setFontScale(0.65F);
        labelBuilder.setPosition(this.img_centerBg.getX() + this.img_centerBg.getWidth() * 0.58F, this.img_centerBg.getY(Align.center) - 2.0F, Align.center);
        labelBuilder.setColor(Color.YELLOW);
        labelBuilder.setAlignment(Align.center);
        this.lab_coin = labelBuilder.build();
        labelBuilder = this.game.label("0");
        labelBuilder.setFontScale(this.lab_coin.getFontScaleX());
        labelBuilder.setPosition(this.img_centerBg.getX() + this.img_centerBg.getWidth() * 0.17F, this.img_centerBg.getY(Align.center) - 2.0F, Align.center);
        labelBuilder.setColor(Color.CYAN);
        labelBuilder.setAlignment(Align.center);
        this.lab_kill = labelBuilder.build();
        labelBuilder = this.game.label("0");
        labelBuilder.setFontScale(this.lab_coin.getFontScaleX());
        labelBuilder.setPosition(this.img_centerBg.getX() + this.img_centerBg.getWidth() * 0.36F, this.img_centerBg.getY(Align.center) - 2.0F, Align.center);
        labelBuilder.setColor(Color.RED);
        labelBuilder.setAlignment(Align.center);
        this.lab_beKill = labelBuilder.build();
        labelBuilder = this.game.label("0");
        labelBuilder.setFontScale(this.lab_coin.getFontScaleX());
        labelBuilder.setPosition(this.img_centerBg.getX() + this.img_centerBg.getWidth() * 0.8F, this.img_centerBg.getY(Align.center) - 2.0F, Align.center);
        labelBuilder.setColor(Color.GREEN);
        this.lab_time = labelBuilder.build();
        // Match clock: ticks every second, ends the game after 600 seconds
        this.lab_time.addAction(Actions.forever(Actions.delay(1.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Minutes and seconds are zero padded. Example: int_time 75 shows 01:15.
                StageGame.this.int_time++;
                int minute = StageGame.this.int_time / 60;
                int second = StageGame.this.int_time % 60;
                StageGame.this.lab_time.setText(new StringBuilder().append(minute < 10 ? "0" : "").append(minute).append(":").append(second < 10 ? "0" : "").append(second).toString());
                // The test is a strict greater-than, so the game ends on second 601, right after
                // the clock shows 10:01.
                if (StageGame.this.int_time > 600) {
                    // Clearing the actions stops the clock, so this path calls gameOver once;
                    // gameOver also ignores repeat calls on its own.
                    StageGame.this.lab_time.clearActions();
                    StageGame.this.game.showToast(Assets.StringKeys.timeout, 2.0F);
                    StageGame.this.gameOver(2);
                }

            }
        }))));
    }

    /**
     * Slope piece turned by rotationTime quarter turns. Its box body is tagged 9, which getLandY
     * counts as ground.
     */
    private void createSlope(String name, float x, float y, float z, int rotationTime) {
        GameObject basic = new GameObject(this.model, name);
        basic.transform.setTranslation(x, y, z).rotate(Vector3.Y, rotationTime * 90);
        basic.createBody(basic.createBoxShape(1.0F), 0);
        basic.body.setUserValue(9);
        basic.placeAtHeight(0.0F);
        basic.transform.getTranslation(basic.position);
        this.maps.add(basic);
    }

    /**
     * Queued 0.25 s out on the current stage. Outside the tutorial it first adds nine AI tanks,
     * then the player's tank, and finally fades the black cover and hides the loading dialog.
     */
    private void createTanks() {
        this.game.getCurrentStage().addAction(Actions.delay(0.25F, Actions.run(new Runnable() {
            @Override
            public void run() {
                int snakeId;
                Tank tank;
                // In mode 2 the AI tanks start with staggered stats: tank 0 is strongest, tanks 1
                // and 2 are middling, tanks 3 to 5 are weaker, and tanks 6 to 8 only get a small
                // random score.
                if (AppState.selectedIndex != 0) {
                    snakeId = 0;

                    while(true) {
                        if (snakeId >= 9) {
                            break;
                        }

                        tank = StageGame.this.creatTank();
                        if (AppState.selectedIndex == 2) {
                            if (snakeId == 0) {
                                tank.points = MathUtils.random(100, 500);
                                tank.reserveAmmo = MathUtils.random(50, 100);
                                tank.addReserveAmmo(MathUtils.random(0, tank.magazineSize));
                                tank.health = MathUtils.random(50, 100);
                                tank.updateLifeBar();
                            } else if (snakeId < 3) {
                                tank.points = MathUtils.random(0, 100);
                                tank.reserveAmmo = MathUtils.random(20, 40);
                                tank.addReserveAmmo(MathUtils.random(0, tank.magazineSize));
                                tank.health = MathUtils.random(10, 100);
                                tank.updateLifeBar();
                            } else if (snakeId < 6) {
                                tank.points = MathUtils.random(0, 50);
                                tank.reserveAmmo = MathUtils.random(10, 30);
                                tank.addReserveAmmo(MathUtils.random(0, tank.magazineSize));
                                tank.health = MathUtils.random(5, 100);
                                tank.updateLifeBar();
                            } else {
                                tank.points = MathUtils.random(0, 10);
                            }
                        }

                        ++snakeId;
                    }
                }

                if (AppState.selectedIndex != 0) {
                    // The player's tank id comes from the selectsnake preference, and the tutorial
                    // always uses id 6.
                    snakeId = StageGame.this.game.prefs.getInteger("selectsnake");
                } else {
                    snakeId = 6;
                }

                StageGame.this.tank = new Tank(StageGame.this.game, StageGame.this.model, snakeId, false);
                StageGame.this.tank.setLevel(StageGame.this.game.prefs.getInteger("level"), StageGame.this.game.prefs.getInteger("exp"));
                // Outside the tutorial the player starts with 50 to 100 spare rounds, plus a
                // magazine's worth passed to addReserveAmmo.
                if (AppState.selectedIndex != 0) {
                    StageGame.this.tank.reserveAmmo = MathUtils.random(50, 100);
                    StageGame.this.tank.addReserveAmmo(StageGame.this.tank.magazineSize);
                }

                StageGame.this.arr_tanks.add(StageGame.this.tank);
                StageGame.this.tank.playerName = StageGame.this.game.prefs.getString("nicname", "You");
                StageGame.this.tank.nameLabel.setText(StageGame.this.tank.playerName);
                StageGame.this.playMessege(StageGame.this.game.format("addbattle", StageGame.this.tank.playerName));
                StageGame.this.tank.nameLabel.setColor(Color.CYAN);
                Vector3 point;
                // The tutorial spawn is fixed on the map's centre line at z = 50. helpStep lays
                // its walls, arrows and pickups along that same line further up z.
                if (AppState.selectedIndex == 0) {
                    point = new Vector3(StageGame.this.mapSizeMax * 0.5F, 0.0F, 50.0F);
                } else {
                    point = StageGame.this.getBirthPoint();
                }

                StageGame.this.tank.transform.setToTranslation(point);
                StageGame.this.tank.placeAboveGround();
                StageGame.this.allGameObject.put(StageGame.this.tank.body, StageGame.this.tank);
                StageGame.this.actorMap.setMan(StageGame.this.tank);
                // Setting the target yaw as well as the current yaw keeps the tank from turning on
                // its own at the start.
                StageGame.this.tank.yaw = MathUtils.PI;
                StageGame.this.tank.targetYaw = MathUtils.PI;
                StageGame.this.tank.freeze();
                StageGame.this.game.platform.hideLoading();
                // The cover is removed only after its fade, and the enter sound plays at that
                // moment.
                StageGame.this.img_black.addAction(Actions.sequence(Actions.fadeOut(1.2F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        StageGame.this.img_black.remove();
                        StageGame.this.game.playSound(Assets.SoundAssets.enter);
                    }
                })));
                StageGame.this.game.hideDialog(StageGame.this.dialog);
            }
        })));
    }

    /**
     * Like createGrass, but always a tree, turned anywhere from 0 to 360 degrees and registered in
     * allGameObject so that contacts can reach it.
     */
    private void createTree(final float tx, final float ty) {
        float scope = this.mapSize * 0.45F;
        float randomX = tx + MathUtils.random(-scope, scope);
        float randomZ = ty + MathUtils.random(-scope, scope);
        if (this.getLandY(new Vector3(randomX, this.mapSize, randomZ), new Vector3(randomX, -this.mapSize, randomZ))) {
            Tree tree = new Tree(this.model);
            tree.transform.setTranslation(this.hitPoint.cpy()).rotate(Vector3.Y, MathUtils.random(360));
            tree.transform.getTranslation(tree.position);
            tree.placeAboveGround();
            this.trees.add(tree);
            this.allGameObject.put(tree.body, tree);
        }
    }

    /**
     * Random wall within a quarter tile of the given tile centre, turned 0 to 180 degrees and
     * registered for contacts.
     */
    private void createWall(float tx, float ty, float depth) {
        float scope = this.mapSize * 0.25F;
        float randomX = tx + MathUtils.random(-scope, scope);
        float randomZ = depth + MathUtils.random(-scope, scope);
        float rotate = MathUtils.random(180);
        Wall wall = new Wall(this.model);
        wall.transform.setToTranslation(randomX, ty, randomZ).rotate(Vector3.Y, rotate);
        wall.transform.getTranslation(wall.position);
        wall.placeAboveGround();
        this.walls.add(wall);
        this.allGameObject.put(wall.body, wall);
    }

    /**
     * Spawns one bouncing spark sphere with mass 1, restitution 0.99 and the world gravity,
     * starting at the given transform. playFireworks calls it several times to make one burst.
     */
    private void createChip(Matrix4 matrix4, String... sparkName) {
        Chip chip = new Chip(this.model, sparkName);
        chip.createBody(chip.createSphereShape(1.0F), 1);
        chip.body.setRestitution(0.99F);
        chip.body.setFrictionSolverType(1);
        chip.body.setGravity(gravity);
        chip.transform.set(matrix4);
        chip.transform.getTranslation(chip.position);
        chip.placeAboveGround();
        this.chips.add(chip);
        chip.launchFast();
    }

    /**
     * Neighbour lookups for the border pass treat j + 1 as down and j - 1 as up. Any lookup that
     * leaves the grid returns 0, the same code as height-0 ground, so -1 tiles on the map edge
     * also become slopes.
     */
    private int getDownId(int i, int j) {
        return j + 1 > this.teildMaps.length - 1 ? 0 : this.teildMaps[i][j + 1];
    }

    private int getLeftDownId(int i, int j) {
        return i - 1 >= 0 && j + 1 <= this.teildMaps.length - 1 ? this.teildMaps[i - 1][j + 1] : 0;
    }

    private int getLeftId(int i, int j) {
        return i - 1 < 0 ? 0 : this.teildMaps[i - 1][j];
    }

    private int getLeftUpId(int i, int j) {
        return i - 1 >= 0 && j - 1 >= 0 ? this.teildMaps[i - 1][j - 1] : 0;
    }

    private int getRightDownId(int i, int j) {
        return i + 1 <= this.teildMaps.length - 1 && j + 1 <= this.teildMaps.length - 1 ? this.teildMaps[i + 1][j + 1] : 0;
    }

    /** 获取当前地块右边的地块id */
    private int getRightId(int x, int y) {
        x += 1;
        if (x > teildMaps.length - 1) {
            return 0;
        }
        return teildMaps[x][y];
    }

    /** 获取当前地块右上的地块id */
    private int getRightUpId(int x, int y) {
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
     * Runs on the ping thread and posts the UI work to the render thread. The icon is green below
     * 101 ms, red above 460 ms and orange in between; a ping of 250 ms shows orange. A successful
     * ping also hides the no-network dialog while this stage is current.
     */
    private void hasNet(final int ping) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (ping < 101) {
                    img_wifi.setColor(Color.GREEN);
                } else if (ping > 460) {
                    img_wifi.setColor(Color.RED);
                } else {
                    img_wifi.setColor(Color.ORANGE);
                }
                lab_wifi.setText(ping + "ms");
                if (game.getCurrentStage() == StageGame.this && dialogNotNetWorkForGameing != null) {
                    game.hideDialog(dialogNotNetWorkForGameing);
                }
            }
        });
    }

    /**
     * Marks the connection as lost with a red icon and 999ms, then may show the no-network dialog,
     * all on the render thread.
     */
    private void noNet() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                img_wifi.setColor(Color.RED);
                lab_wifi.setText("999ms");
                // Only while no dialog is open over this stage, so an open one is not re-shown and
                // its countdown runs out.
                if (game.getCurrentStage() == StageGame.this && !game.getRootGroup().hasChildren() && !game.isConnected()) {
                    dialogNotNetWorkForGameing = game.showDialog(DialogNotNetWorkForGameing.class);
                }
            }
        });
    }

    /**
     * Lays guide arrows every 30 units from the tank toward the world point (x, y), where y is a
     * world z. coloseArrow runs first, so arrows past the new count stay hidden.
     */
    private void refushArrow(float x,float y){
        float x1 = tank.position.x;
        float y1 = tank.position.z;
        float dst = Vector2.dst(x1, y1, x, y);
        // One arrow per whole 30 units of distance, capped at the arrows that exist. Example: a
        // target 95 units away shows 3 arrows.
        int count = (int) (dst / 30);
        float rc = (float) Math.atan2(x1-x,y-y1);
        // The extra quarter turn makes (cos rc, sin rc) the unit direction toward the target. A
        // target straight ahead in +z gives atan2(0, d) = 0, so rc is PI/2 and the direction is
        // (0, 1).
        rc += MathUtils.HALF_PI;
        coloseArrow();
        if (count>arrowArray.size){
            count = arrowArray.size;
        }
        for (int i = 0; i < count; i++) {
            GameObject arrow = arrowArray.get(i);
            arrow.active = true;
            float a = MathUtils.cos(rc) * 30;
            float b = MathUtils.sin(rc) * 30 * (i+1);
            arrow.transform.setToTranslation(x1 + a*(i+1),0,y1+b).rotate(Vector3.Y,-rc*MathUtils.radiansToDegrees);
        }
    }

    /**
     * Does nothing in the tutorial. Otherwise it seeds 40 pickups one after another, then runs a
     * loop once a second that tops up pickups, kills tanks that fell off the map, and sometimes
     * respawns a dead tank.
     */
    private void startCreateProps(){
        if (AppState.selectedIndex == 0) {
            return;
        }
        // Actions.sequence returns a SequenceAction, which is a ParallelAction subclass, so the
        // delays and runs added below still execute in order.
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
        this.addAction(Actions.forever(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Each second adds at most one pickup, and only while fewer than 39 lie on the
                // map.
                if (props.size<39){
                    createProp();
                }

                // Falling below y = -200 counts as death. The tank is recorded in dead_tanks and a
                // message names it.
                for (Tank tank : arr_tanks) {
                    if(!tank.isDead && tank.position.y<-200){
                        tank.die();
                        dead_tanks.add(tank);
                        playMessege(game.format(StringKeys.whodead,tank.playerName));
                    }
                }

                // random(3) returns 0 to 3, so each second there is one chance in four that a
                // random dead tank is replaced.
                if (MathUtils.random(3)==1 && dead_tanks.size>0){
                    Tank died = dead_tanks.random();
                    // 清除对这个死亡坦克的锁定
                    for (Tank tank : arr_tanks) {
                        // Tanks whose goal kind is 20 and whose last attacker is the removed tank
                        // are put into STOP and lose that reference, so they do not chase a tank
                        // that is gone.
                        if (tank.goalKind == 20 && tank.lastAttacker == died) {
                            tank.stateMachine.changeState(TankState.STOP);
                            tank.lastAttacker = null;
                        }
                    }
                    
                    arr_tanks.removeValue(died,true);
                    dead_tanks.removeValue(died,true);
                    if (died.drone != null) {
                        died.drone.destroy();
                    }
                    // The player's tank is dropped from the lists without release, because the
                    // field tank still refers to it.
                    if (died != tank) {
                        died.release();
                    }
                    // creatTank adds the new tank to arr_tanks and allGameObject itself; here it
                    // is frozen and announced.
                    Tank newTank = creatTank();
                    newTank.freeze();
                    playMessege(game.format(StringKeys.addbattle,newTank.playerName));
                }
            }
        }))));
    }

    /**
     * Applies per-mode HUD layout and names; init and reStart call it. Modes 0 and 1 hide the ping
     * readout, and mode 1 renames AI tanks cpu1, cpu2 and so on. Mode 2 shows the ping readout,
     * resets the rank rows and gives each AI tank a name from the list. Every loop acts only on
     * the tanks present at the time of the call.
     */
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
                // Only as many rows as there are tanks are reset, each to the loading text and its
                // row fade.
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
                        if (names.size<10){
                            loadName();
                        }
                        // random(names.size - 1) is an index from 0 to size - 1, and removing that
                        // name keeps two tanks from sharing it.
                        otherTank.playerName = names.removeIndex(MathUtils.random(names.size-1));
                        otherTank.nameLabel.setText(otherTank.playerName);
                    }
                }
                break;
        }
    }

    /**
     * Runs at once and then every 5 s on the executor thread. Outside mode 2 each run returns
     * without pinging.
     */
    private void startPing(){
        future = executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                if (AppState.selectedIndex != 2){
                    return;
                }
                // The ping is given 2000, and a result of -1 is handled as no network.
                int ping = game.ping(2000);
                if (ping == -1) {
                    noNet();
                }else {
                    hasNet(ping);
                }
            }
        },0,5, TimeUnit.SECONDS);
    }

    /**
     * Per-frame update: physics first, then every entity list, then the follow camera and the rank
     * panel. Nothing runs after isStop is set, and only scene2d actions and physics run until the
     * player's tank exists.
     */
    @Override
    public void act() {
        if (isStop) {
            return;
        }
        super.act();
        // The frame time is capped at 1/30 s, so a long frame does not turn into one huge step.
        delta = Math.min(1/30f, Gdx.graphics.getDeltaTime());
        if (isFrontDesk) {
            delta *= 20;
        }

        // Bullet takes at most 3 fixed substeps of 1/60 s per call, so one call moves the physics
        // by at most 0.05 s.
        dynamicsWorld.stepSimulation(delta, 3, 1 / 60f);
        if (tank == null) {
            return;
        }

        // The controller only follows the tank; the position it sets is replaced below.
        camController.target.set(tank.position);
        camController.update();

        // Grass and trees update only while active. isVisible in draw sets active from the frustum
        // test, so off-screen ones are paused.
        for (int index=0,length=grasses.size;index<length;index++) {
            GameObject grass = grasses.get(index);
            if (grass.active){
                grass.update();
            }
        }
        for (Tank arr_tank : arr_tanks) {
            arr_tank.update();
        }
        for (Box box : boxs) {
            box.update();
        }
        for (OilDrum oildrum : oildrums) {
            oildrum.update();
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
            if (tree.active){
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

        // The target pullback is cos(targetYaw) times 40: 40 at yaw 0, -40 at PI, and snapped to 0
        // within 1 of zero near a quarter turn. toCameraDist steps toward it by 0.4 per frame.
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
        // The camera height follows the tank only once the gap reaches 1, in steps of 0.5, which
        // smooths small bumps.
        if (Math.abs(toPointy - tank.position.y) < 1) {
        } else {
            if (toPointy > tank.position.y) {
                toPointy -= 0.5f;
            } else if (toPointy < tank.position.y) {
                toPointy += 0.5f;
            }
        }
        // During a shake, the shake actor's offset is added to x and to the height.
        if (isBeAttacked) {
            actorAtrrackedControl.act(delta);
            if (!actorAtrrackedControl.hasActions()) {
                isBeAttacked = false;
            }
            // The camera sits 80 above toPointy and 120 plus toCameraDist behind the tank on z.
            // Example: a tank at z 500 with toCameraDist 40 puts the camera at z 340.
            camera.position.set(tank.position.x + actorAtrrackedControl.getX(), toPointy + 80 + actorAtrrackedControl.getY(), (tank.position.z - 120 - +toCameraDist));
        }else {
            camera.position.set(tank.position.x, toPointy + 80, (tank.position.z - 120 - toCameraDist));
        }

        camera.update();

        refushRank();
    }

    /**
     * Pairs with frontDesk. It is ignored once the battle has stopped or ended; otherwise it stops
     * the engine sound and, in mode 2 only, stores the current time as pauseTime and shows the
     * loading dialog that frontDesk later hides.
     */
    public void backDesk(){

        if (isStop || isGameOver) {
            return;
        }
        if (tank != null) {
            tank.engineSound.stop();
        }
        switch (AppState.selectedIndex){
            case 2:
                long pauseTime = System.currentTimeMillis();
                game.prefs.putLong("pauseTime", pauseTime);
                game.prefs.flush();
                game.setData("loadingText", StringKeys.loadingreturn);
                dialog = game.showDialog(DialogLoading.class);
                break;
        }
    }

    /**
     * Starts a camera shake and updates the counter of times the player was hit. The steps are 30
     * quick jumps, then 120 jumps whose range narrows by 1/60 each, then a 1 s bounce back to
     * zero. At 0.015 s per jump the whole shake lasts 0.45 + 1.8 + 1 = 3.25 s.
     */
    public void beAttracked() {
        beAttackedPlayTime = 0;
        isBeAttacked = true;
        actorAtrrackedControl.clearActions();
        actorAtrrackedControl.setPosition(0, 0);
        ParallelAction action = Actions.sequence();
        // random(-2, 2) with int arguments uses the int overload, so these first offsets are whole
        // numbers from -2 to 2.
        for (int i = 0; i < 30; i++) {
            action.addAction(Actions.moveTo(MathUtils.random(-2, 2), MathUtils.random(-2, 2), 0.015f));
        }
        // Jump i ranges over plus or minus (2 - i / 60). By i = 119 that is plus or minus 0.02.
        for (int i = 0; i < 60*2; i++) {
            action.addAction(Actions.moveTo(MathUtils.random(-2 + (float) i / 60, 2 - (float) i / 60), MathUtils.random(-2 + (float) i / 60, 2 - (float) i / 60), 0.015f));
        }
        action.addAction(Actions.moveTo(0, 0,1, Interpolation.bounceIn));
        actorAtrrackedControl.addAction(action);
        lab_beKill.setText(""+tank.hitCount);
    }

    /**
     * Reload: marks the tank as reloading, tints the reload and shoot icons, spins the reload icon
     * two full turns over 3 s, then fills the magazine, restores the tints and clears the flag.
     * The shoot handlers check reloading so that the accent tint stays on meanwhile.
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

    /**
     * Tears the battle down: stops the ping, frees the batches and shadow light, releases each
     * entity list, removes every registered body from the world, and nulls most fields. Contact
     * runnables already posted test allGameObject for null, so nulling it here is what turns them
     * into no-ops.
     */
    @Override
    public void dispose() {
        clear();
        super.dispose();


        // Cancelling with true interrupts a ping that is running at that moment.
        future.cancel(true);
        future = null;
        model = null;
        modelBatch.dispose();
        shadowBatch.dispose();
        camController = null;
        camera = null;
        environment.clear();
        environment = null;
        shadowLight.dispose();


        //Array
        for (Tank b : arr_tanks) {
            b.release();
        }
        arr_tanks.clear();
        arr_tanks = null;

        for (Drone d : arr_drones) {
            d.release();
        }
        arr_drones.clear();
        arr_drones = null;

        // Array
        lab_messeges.clear();
        lab_messeges = null;

        actorMap.dispose();

        grp_rank.clear();


        textureAttribute = null;
        textureAttribute_mini = null;


        // Array
        maps.clear();
        maps = null;

        // Array
        tests.clear();
        tests = null;
        for (GameObject g : grasses) {
            g.release();
        }
        grasses.clear();
        grasses = null;

        // Array
        for (Tree t : trees) {
            t.release();
        }
        trees.clear();
        trees = null;

        // Array
        for (Wall t : walls) {
            t.release();
        }
        walls.clear();
        walls = null;

        // Array
        for (OilDrum o : oildrums) {
            o.release();
        }
        oildrums.clear();
        oildrums = null;

        // Array
        for (Box b : boxs) {
            b.release();
        }
        boxs.clear();
        boxs = null;

        // Array
        for (Prop p : props) {
            p.release();
        }
        props.clear();
        props = null;

        // Array
        for (Prop p : arr_props) {
            p.release();
        }
        arr_props.clear();
        arr_props = null;

        // Array
        for (Missile m : missiles) {
            m.release();
        }
        missiles.clear();
        missiles = null;


        // Array
        for (Bullet2 bullet : bullets) {
            bullet.release();
        }
        bullets.clear();
        bullets = null;

        // Array
        for (Smoke s : smokes) {
            s.release();
        }
        smokes.clear();
        smokes = null;

        // Pool
        smokePool.clear();
        smokePool = null;
        smokeBlackPool.clear();
        smokeBlackPool = null;

        // Array
        for (BurningGround bbg : burning_grounds) {
            bbg.release();
        }
        burning_grounds.clear();
        burning_grounds = null;

        // Array
        for (BulletHole bullet : bulletHoles) {
            bullet.release();
        }
        bulletHoles.clear();
        bulletHoles = null;

        // Pool
        bulletHolePool.clear();
        bulletHolePool = null;

        // Array
        for (Chip c : chips) {
            c.release();
        }
        chips.clear();
        chips = null;

        // HashMap
        for (Map.Entry<btRigidBody, GameObject> entry : StageGame.this.allGameObject.entrySet()) {
            // Bodies leave the world through this map, so only bodies registered in allGameObject
            // are removed here.
            btRigidBody key = entry.getKey();
            dynamicsWorld.removeRigidBody(key);


        }
        allGameObject.clear();
        allGameObject = null;

        // Array
        names.clear();
        names = null;


        executorService.shutdown();
        executorService = null;

        comp = null;


        map = null;
        intersections = null;
        if (astar != null) astar.dispose();
        zones.clear();
        teildMaps = null;
        defEnd = null;
        defFrom = null;

        if (callback != null) callback.dispose();

        hitPoint = null;

        tempPosition = null;
        // Clears the libGDX mesh registry for this application before the final collection
        // request.
        Mesh.clearAllMeshes(Gdx.app);

        System.gc();
    }

    /**
     * Kill banner: it pops in to 1.5 times size, settles, waits 0.5 s, then flies for 1 s to the
     * kill counter, where it flashes, plays a sound and updates the count. Each call also raises
     * the stored achieve5 counter by one.
     */
    public void createKillLight() {
        ActorBuilder builder = game.createActor(ImageKill.class);
        builder.touchOff();
        builder.setOrigin(Align.center);
        builder.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
        final ImageKill img_light = (ImageKill) builder.build();
        img_light.addAction(sequence(scaleTo(0, 0), scaleTo(1.5f, 1.5f, 0.4f), scaleTo(1f, 1f, 0.2f), delay(0.5f), moveToAligned(lab_kill.getX(Align.center), lab_kill.getY(Align.center),//
                Align.center, 1,//
                Interpolation.pow3//
                ), run(new Runnable() {
            @Override
            public void run() {
                img_light.remove();


                game.playSound(SoundAssets.iceit);
                createPropLight(lab_kill.getX(Align.center), lab_kill.getY(Align.center));
                lab_kill.setText(tank.kills + "");
            }
        })//
        ));
        game.playSound(SoundAssets.killone);
        game.prefs.putInteger("achieve5", game.prefs.getInteger("achieve5") + 1);
        game.prefs.flush();
    }

    /**
     * Swaps between the high and low quality texture. The shared model's materials are changed
     * first, and then every node part of the instances in the listed lists, since a libGDX
     * ModelInstance holds its own copies of the model's materials.
     */
    public void changeHD(boolean hd) {
        TextureAttribute tex;
        if (hd) {
            if (textureAttribute == null) {
                textureAttribute = TextureAttribute.createDiffuse(game.getTextureRegion(ModelAssets.model_png).getTexture());
            }
            tex = textureAttribute;
        } else {
            if (textureAttribute_mini == null) {
                textureAttribute_mini = TextureAttribute.createDiffuse(game.getTextureRegion(ModelAssets.model_mini).getTexture());
            }
            tex = textureAttribute_mini;
        }
        // Instances created after this point copy the new texture from the model.
        for (Material mat : model.materials)
            mat.set(tex);

        // Map
        for (GameObject m : maps) {
            for (Node n : m.nodes) {
                for (NodePart p : n.parts) {
                    p.material.set(tex);

                }
            }
        }
        // Drones
        for (Drone d : arr_drones) {
            for (Node n : d.nodes) {
                for (NodePart p : n.parts) {
                    p.material.set(tex);

                }
            }
        }

        // Trees
        for (GameObject t : trees) {
            for (Node n : t.nodes) {
                for (NodePart p : n.parts) {
                    p.material.set(tex);
                }
            }
        }
        // Walls
        for (GameObject w : walls) {
            for (Node n : w.nodes) {
                for (NodePart p : n.parts) {
                    p.material.set(tex);
                }
            }
        }

        // Tanks
        for (Tank t : arr_tanks) {
            for (Node n : t.nodes) {
                for (NodePart p : n.parts) {
                    p.material.set(tex);
                }
            }
        }

        // Grass
        for (GameObject m : grasses) {
            for (Node n : m.nodes) {
                for (NodePart p : n.parts) {
                    p.material.set(tex);

                }
            }
        }
        // Barrels
        for (GameObject o : oildrums) {
            for (Node n : o.nodes) {
                for (NodePart p : n.parts) {
                    p.material.set(tex);
                }
            }
        }

        // Boxes
        for (GameObject b : boxs) {
            for (Node n : b.nodes) {
                for (NodePart p : n.parts) {
                    p.material.set(tex);
                }
            }
        }
        // Props
        for (GameObject p : props) {
            for (Node n : p.nodes) {
                for (NodePart pa : n.parts) {
                    pa.material.set(tex);
                }
            }
        }
        // Props
        for (Prop o : arr_props) {
            for (Node n : o.nodes) {
                for (NodePart p : n.parts) {
                    p.material.set(tex);
                }
            }
        }
    }

    /**
     * Builds the path grid: subdivision * 20 = 400 cells each way, each mapSize / 20 wide. A ray
     * goes down through every cell at least two from the grid edge, and a ground hit marks the
     * cell walkable and stores its point. The grid is twice the map's width, because the map is 10
     * tiles of 20 cells.
     */
    public void createAstar() {
        mapWidth = subdivision * 20;
        mapHeight = subdivision * 20;
        cellSize = mapSize / subdivision;
        map = new boolean[mapWidth * mapHeight];

        intersections = new Vector3[map.length];

        zones.clear();
        // cast a ray down through every inner cell to find walkable ground
        for (int y = 2; y < mapHeight - 2; ++y) {

            // A new pair of ray vectors is made per cell; getLandY copies them into its own
            // scratch vectors anyway.
            for (int x = 2; x < mapWidth - 2; ++x) {
                final float pX = x * cellSize;
                final float pY = y * cellSize;

                final Vector3 from = new Vector3(pX, mapSize, pY);
                final Vector3 end = new Vector3(pX, -mapSize, pY);
                boolean hit = getLandY(from, end);
                map[y * mapWidth + x] = hit;
                // The stored point is a copy, so later rays cannot change it. A miss stores a copy
                // of whatever hitPoint last held, with map false for that cell.
                intersections[y * mapWidth + x] = hitPoint.cpy();
                // Only walkable cells more than 10 cells from every edge of the map become zones.
                // The grid reaches past the map, so the far bounds are the map's own cell count.
                if (x > 10 && x < mapSizeMax / cellSize - 10 && y > 10 && y < mapSizeMax / cellSize - 10 && hit) {
                    zones.add(intersections[y * mapWidth + x]);
                }

            }
        }
        astar = new PathFinder(mapWidth, mapHeight) {
            @Override
            protected boolean isValid(int x, int y) {
                int index = x + (y * mapWidth);

                // Any index outside the array counts as blocked; otherwise the stored walkable
                // flag is returned.
                return (index >= map.length || index < 0) ? false : map[index];

            }
        };
    }

    /**
     * Renders the scene between the background and foreground passes. With shadows on, a depth
     * pass first draws the casters into the light's map, skipping all but the player's tank on
     * Android. A colour pass then draws mostly by active flags. With shadows off, a single colour
     * pass tests the frustum directly.
     */
    @Override
    public void draw() {
        drawBackground();
        if (tank == null) return;
        if (isShadow) {
            // The light's shadow box is centred on the camera position and aimed along the camera
            // direction, so shadows cover what is on screen.
            shadowLight.begin(camera.position, camera.direction);
            shadowBatch.begin(shadowLight.getCamera());
            for (GameObject item : grasses) {
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            for (GameObject item : oildrums) {
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            for (GameObject item : boxs) {
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            for (GameObject item : props) {
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            for (GameObject item : arr_props) {
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            for (GameObject item : trees) {
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            for (GameObject item : walls) {
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            for (Tank item : arr_tanks) {
                if (item.isDead) continue;
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            for (Chip item : chips) {
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            for (Drone item : arr_drones) {
                if (!isVisible(item)) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            // The player's tank casts a shadow on every platform, with no frustum or Android
            // check.
            shadowBatch.render(tank);
            for (Missile item : missiles) {
                if (!isVisible(item)) continue;
                if (item.exploded) continue;
                if (AppState.isAndroid) continue;
                shadowBatch.render(item);
            }
            shadowBatch.end();
            shadowLight.end();

            // Colour pass. Most lists test active, which isVisible just refreshed in the depth
            // pass on every platform, since that test comes before the Android check.
            modelBatch.begin(camera);
            for (GameObject item : maps) {
                if (!isVisible(item)) continue;
                modelBatch.render(item, environment);
            }
            // Tanks draw through their own render call, which takes the batch and environment.
            for (Tank item : arr_tanks) {
                if (item.active) item.render(modelBatch, environment);
                // Trails are drawn even for inactive or unseen tanks.
                item.renderTrails(modelBatch, isDrawDrift);
            }

            for (Chip item : chips) {
                if (!isVisible(item)) continue;
                if (item.active) modelBatch.render(item, environment);
            }
            for (Drone item : arr_drones) {
                if (item.active) {
                    modelBatch.render(item, environment);
                    item.updateLabel();
                    item.nameLabel.setVisible(true);
                } else {
                    item.nameLabel.setVisible(false);
                }
            }
            for (GameObject item : trees) {
                if (item.active) modelBatch.render(item, environment);
            }

            for (GameObject item : walls) {
                if (item.active) modelBatch.render(item);
            }

            for (GameObject item : missiles) {
                if (item.active) modelBatch.render(item, environment);
            }

            for (GameObject item : burning_grounds) {
                if (!isVisible(item)) continue;
                modelBatch.render(item);
            }

            for (GameObject item : grasses) {
                if (item.active) modelBatch.render(item, environment);
            }
            for (GameObject item : oildrums) {
                if (item.active) modelBatch.render(item, environment);
            }
            for (GameObject item : boxs) {
                if (item.active) modelBatch.render(item, environment);
            }

            for (Bullet2 item : bullets) {
                if (!isVisible(item)) continue;
                modelBatch.render(item);
            }
            for (GameObject item : smokes) {
                if (!isVisible(item)) continue;
                modelBatch.render(item);
            }
            for (BulletHole item : bulletHoles) {
                if (!isVisible(item)) continue;
                modelBatch.render(item);
            }

            for (GameObject item : props) {
                if (item.active) {
                    // update runs on every drawn frame, before each render of a prop.
                    item.update();
                    modelBatch.render(item, environment);
                    ((Prop) item).render(modelBatch);
                }
            }
            for (GameObject item : arr_props) {
                if (item.active) modelBatch.render(item, environment);
            }
            for (GameObject item : tests) modelBatch.render(item);
            for (GameObject item : arrowArray) {
                if (item.active) modelBatch.render(item);
            }
            modelBatch.end();
        } else {
            // Shadow-free path: each list calls isVisible itself, which also refreshes active for
            // the update loops in act.
            modelBatch.begin(camera);
            for (GameObject item : maps) {
                if (!isVisible(item)) continue;
                modelBatch.render(item, environment);
            }
            for (Tank item : arr_tanks) {
                if (isVisible(item)) item.render(modelBatch, environment);
                item.renderTrails(modelBatch, isDrawDrift);
            }
            for (Chip item : chips) {
                if (!isVisible(item)) continue;
                if (item.active) modelBatch.render(item, environment);
            }
            for (Drone item : arr_drones) {
                if (isVisible(item)) {
                    modelBatch.render(item, environment);
                    item.updateLabel();
                }
            }
            for (GameObject item : trees) {
                if (isVisible(item)) modelBatch.render(item, environment);
            }

            for (GameObject item : walls) {
                if (isVisible(item)) modelBatch.render(item);
            }

            for (GameObject item : missiles) {
                if (isVisible(item)) modelBatch.render(item, environment);
            }

            for (GameObject item : burning_grounds) {
                if (!isVisible(item)) continue;
                modelBatch.render(item);
            }

            for (GameObject item : grasses) {
                if (!isVisible(item)) continue;
                modelBatch.render(item, environment);
            }
            for (GameObject item : oildrums) {
                if (!isVisible(item)) continue;
                modelBatch.render(item, environment);
            }
            for (GameObject item : boxs) {
                if (!isVisible(item)) continue;
                modelBatch.render(item, environment);
            }

            for (Bullet2 item : bullets) {
                if (!isVisible(item)) continue;
                modelBatch.render(item);
            }

            for (GameObject item : smokes) {
                if (!isVisible(item)) continue;
                modelBatch.render(item);
            }
            for (BulletHole item : bulletHoles) {
                if (!isVisible(item)) continue;
                modelBatch.render(item);
            }

            // On this path props update only while visible, and the extra Prop render call is not
            // made.
            for (GameObject item : props) {
                if (!isVisible(item)) continue;
                item.update();
                modelBatch.render(item, environment);
            }
            for (Prop item : arr_props) {
                if (isVisible(item)) modelBatch.render(item, environment);
            }
            for (GameObject item : tests) {
                if (!isVisible(item)) continue;
                modelBatch.render(item);
            }
            for (GameObject item : arrowArray) {
                if (item.active) modelBatch.render(item);
            }
            modelBatch.end();
        }

        drawForeground();
    }

    /**
     * Called on return to the foreground in mode 2; it returns early before init has built
     * img_wifi. It measures the time since the stored pauseTime and stores the current time in its
     * place. A gap under 30 s is replayed; a longer one stops the battle and shows the offline
     * dialog.
     */
    public void frontDesk() {
        if (AppState.selectedIndex != 2) return;
        if (isGameOver) return;
        if (img_wifi == null) return;
        long time = System.currentTimeMillis();
        long data_pausetime = game.prefs.getLong("pauseTime");
        long int_pausetime = time - data_pausetime;
        game.prefs.putLong("pauseTime", time);
        game.prefs.flush();
        // Replay: six act and draw pairs per whole second away, each 0.016 s apart, with act's
        // time multiplied by 20. Example: 12.5 s away gives t = 12, so 72 frames are replayed.
        if (int_pausetime < 30000) {
            // Short pause: replay the missed frames, then show the dialog again
            isFrontDesk = true;
            int t = (int) (int_pausetime / 1000);
            ParallelAction ac = Actions.sequence();
            for (int i = 0; i < t * 6; i++) {
                ac.addAction(Actions.delay(0.016f));
                ac.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // act and draw are called directly from an action, outside the normal
                        // frame loop.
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
                    game.hideDialog(dialog);
                }
            }));
            // The replay runs as an action on img_wifi, so clearing that actor's actions first
            // drops any earlier replay still in progress.
            img_wifi.clearActions();
            img_wifi.addAction(ac);
        } else {
            // isStop makes act return at once, so the battle stays frozen behind the offline
            // dialog.
            isStop = true;
            game.hideDialog(dialog);
            game.showDialog(DialogOutLine.class);
        }
    }

    /**
     * Ends the battle once. isGameOver is set at once, so later calls and the settings button do
     * nothing. After time seconds it saves progress, updates the mode 2 records and shows the
     * result dialog.
     */
    public void gameOver(int time) {
        if (isGameOver) return;
        isGameOver = true;
        game.playSound(Assets.SoundAssets.posui);
        game.getCurrentStage().addAction(Actions.delay(time, Actions.run(new Runnable() {
            @Override
            public void run() {
                tank.engineSound.stop();
                game.playSound(Assets.SoundAssets.gameover);
                game.prefs.putInteger("level", tank.level);
                game.prefs.putInteger("exp", tank.experience);
                game.prefs.putInteger("coin", game.prefs.getInteger("coin") + int_coin);
                game.prefs.putInteger("achieve8", game.prefs.getInteger("achieve8") + 1);
                game.prefs.flush();
                // Stars are points / 500 capped at 3. Example: 1,300 points give 2 stars.
                int int_star = tank.points / 500;
                if (int_star > 3) int_star = 3;
                // Mode 2 keeps best score and best kills, and counts a game in gametimes only when
                // it had more than 2 kills.
                if (AppState.selectedIndex == 2) {
                    int data_bestscore = game.prefs.getInteger("bestScore");
                    if (data_bestscore < tank.points) {
                        game.prefs.putInteger("bestScore", tank.points);
                        data_bestscore = tank.points;
                    }
                    int data_bestkill = game.prefs.getInteger("bestKill");
                    if (data_bestkill < tank.kills) {
                        game.prefs.putInteger("bestKill", tank.kills);
                    }
                    if (tank.kills > 2) {
                        int data_gametimes = game.prefs.getInteger("gametimes");
                        game.prefs.putInteger("gametimes", data_gametimes + 1);
                    }
                    game.prefs.flush();
                    // The saved score is the stored best after this game, which may be an older,
                    // higher score.
                    game.platform.saveValue("battlefieldtank", data_bestscore);
                } else {
                    game.prefs.putInteger("achieve2", 1);
                    game.prefs.flush();
                }
                game.platform.saveValue("level", tank.level);
                game.platform.saveValue("kills", game.prefs.getInteger("achieve5"));
                // The result dialog reads, in this order: points, total experience, coins, kills,
                // stars and seconds.
                game.setUserData(new Integer[]{tank.points, tank.totalExperience, int_coin, tank.kills, int_star, int_time});
                game.showDialog(DialogGameOver.class);
            }
        })));
    }

    /**
     * Returns the zone vector itself, not a copy. The callers in this class only copy it into a
     * transform.
     */
    public Vector3 getBirthPoint() {
        if (StageGame.zones.size == 0) return getRandomBirthPoint();
        return StageGame.zones.random();
    }

    /**
     * Random point in the middle 40% of the map on both axes. When the ray misses ground it tries
     * again with a new point by calling itself.
     */
    public Vector3 getRandomBirthPoint() {
        float x = MathUtils.random(mapSizeMax * .3f, mapSizeMax * .7f);
        float z = MathUtils.random(mapSizeMax * .3f, mapSizeMax * .7f);
        if (getLandY(new Vector3(x, mapSize, z), new Vector3(x, -mapSize, z))) {
            return hitPoint.cpy();
        }
        return getRandomBirthPoint();
    }

    /**
     * Casts a ray from `from` to `end` and reports whether the closest hit is ground. On a ground
     * hit it overwrites hitPoint, so callers must copy it before the next call.
     */
    public boolean getLandY(Vector3 from, Vector3 end) {
        defFrom.set(from);
        defEnd.set(end);
        if (callback == null) {
            callback = new ClosestRayResultCallback(defFrom, defEnd);
        }
        // The reused callback keeps its last hit, so the object and the closest fraction are reset
        // here. Without the reset, a hit left over from an earlier ray would be reported again.
        callback.setCollisionObject(null);
        callback.setClosestHitFraction(1f);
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
                return false;
            }
        }
        return false;
    }

    public float getSoundVol(Vector3 v) {
        // The volume falls linearly with flat distance from the camera: 1 at 0, 0.5 at 250 units
        // and 0 from 500 on. After game over it is scaled to 30%.
        float dis = Math.abs(Vector2.dst(v.x, v.z, camera.position.x, camera.position.z)) / 500f;
        if (dis < 1) {
            if (!isGameOver) return 1f - dis;
            else return 0.3f * (1f - dis);
        } else {
            return 0f;
        }
    }

    // Runs one tutorial step; does nothing unless AppState.selectedIndex is 0.
    public void helpStep(int step){
        // Each case is meant to run once, in the order the steps are numbered. Every setUserData call
        // carries that step's number ahead of showDialog.
        if(AppState.selectedIndex!=0){
            return;
        }
        switch (step){
            // Step 0 sets the tutorial up. It moves the gauge off screen, builds six walls 64
            // units apart centred on the middle line at z 1100, makes ten arrows and the hidden
            // hand, dims and locks the controls, and shows help page 0.
            case 0:
                act_nitrogen.setPosition(-getCutWidth()+10,act_nitrogen.getY());

                for(int i=0;i<6;i++){
                    createOneWall(mapSizeMax*0.5f - (i-2.5f)*64, 0, 1100);
                }

                for (int i = 0; i <10 ; i++) {
                    GameObject arrow = new GameObject(model,"arrow");
                    arrowArray.add(arrow);
                }

                ActorBuilder<Image> actorBuilder = game.image(Assets.ImagePartAssets.hand);
                actorBuilder.touchOff();
                actorBuilder.setVisible(false);
                actorBuilder.setZIndex(10);
                img_hand=actorBuilder.build();

                touchpad.setTouchable(Touchable.disabled);
                touchpad.setColor(Color.DARK_GRAY);
                img_shoot.setColor(Color.DARK_GRAY);
                img_speedUp.setColor(Color.DARK_GRAY);
                btn_prop0.setColor(Color.DARK_GRAY);
                btn_prop1.setColor(Color.DARK_GRAY);
                img_setting.setVisible(false);

                game.setUserData(0);
                game.showDialog(DialogHelp.class);
                break;
            case 1:
                game.setUserData(1);
                game.showDialog(DialogHelp.class);
                break;
            // Step 2 frees the stick while help page 2 is showing.
            case 2:
                game.setUserData(2);
                game.showDialog(DialogHelp.class);

                touchpad.setColor(Color.WHITE);
                touchpad.setTouchable(Touchable.enabled);
                break;
            // Step 3 waits for the first touch on the stick. Then it hides the hand and, 1.2 s
            // later, shows page 3 and drops pickup 10 at z 200 on the middle line.
            case 3:
                touchpad.setColor(Color.WHITE);
                touchpad.setTouchable(Touchable.enabled);

                // The listener removes itself through the shared listener field, so that field
                // must still point to it when it fires.
                listener=new InputListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        touchpad.removeListener(listener);

                        img_hand.clearActions();
                        img_hand.setVisible(false);

                        game.getCurrentStage().addAction(Actions.delay(1.2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                game.setUserData(3);
                                game.showDialog(DialogHelp.class);

                                createOneProp(10,new Vector3(mapSizeMax*0.5f, 0, 200));
                            }
                        })));
                        return true;
                    }
                };

                touchpad.addListener(listener);

                // Align.center takes the touchpad's centre, and the hand's top-left corner
                // is pinned there.
                img_hand.setPosition(touchpad.getX(Align.center)
                        ,touchpad.getY(Align.center)
                        ,Align.topLeft);
                // Hand loop: press, slide 10 right and 80 up to suggest a drag, hold, then return
                // to the stick centre.
                img_hand.addAction(forever(sequence(
                        Actions.scaleTo(1,1),
                        scaleTo(0.8f,0.8f,0.3f),
                        moveBy(10,80,0.3f),
                        delay(0.5f),
                        scaleTo(1,1,0.3f),
                        moveToAligned(touchpad.getX(Align.center)
                                ,touchpad.getY(Align.center)
                                ,Align.topLeft
                                ,0.3f)
                )));
                img_hand.addAction(forever(sequence(
                        Actions.color(Color.WHITE),
                        color(Color.LIGHT_GRAY,0.3f),
                        delay(0.8f),
                        color(Color.WHITE,0.3f),
                        delay(0.3f)
                )));
                img_hand.setVisible(true);

                break;
            case 4:
                // Step 4 polls every 0.1 s, pointing arrows at z 200, until the tank has spare
                // rounds. It then moves the hand to the reload icon and shows page 4.
                actions4=forever(delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        refushArrow(mapSizeMax*0.5f,200);
                        if(tank.reserveAmmo>0){
                            // finish() ends the repeat after this run, so the success branch fires
                            // once.
                            actions4.finish();

                            coloseArrow();

                            img_hand.setPosition(img_clipChange.getX(Align.center)
                                    ,img_clipChange.getY(Align.center)
                                    ,Align.topLeft);
                            clicFastActions(4.0f);

                            game.setUserData(4);
                            game.showDialog(DialogHelp.class);
                        }

                    }
                })));

                game.getCurrentStage().addAction(actions4);

                break;
            case 5:

                // Step 5 polls until the magazine holds rounds, that is, until a reload has
                // finished, then hides the hand and shows page 5.
                actions5=forever(delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if(tank.magazineAmmo>0){
                            actions5.finish();

                            img_hand.clearActions();
                            img_hand.setVisible(false);

                            game.setUserData(5);
                            game.showDialog(DialogHelp.class);
                        }

                    }
                })));

                game.getCurrentStage().addAction(actions5);
                break;
            case 6:
                // Step 6 waits for a touch on the invisible shoot area. After 1.2 s it shows page
                // 6 and undims the nitro button.
                listener=new InputListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        img_shoot_ext.removeListener(listener);

                        img_hand.clearActions();
                        img_hand.setVisible(false);

                        game.getCurrentStage().addAction(Actions.delay(1.2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                game.setUserData(6);
                                game.showDialog(DialogHelp.class);

                                img_speedUp.setColor(Color.WHITE);
                            }
                        })));
                        return true;
                    }
                };
                img_shoot_ext.addListener(listener);
                img_hand.setPosition(img_shoot.getX(Align.center)
                        ,img_shoot.getY(Align.center)
                        ,Align.topLeft);

                clicFastActions(0.3f);
                break;
            case 7:
                // Step 7 uses a gesture listener whose long press takes 2 s. As a fallback, any
                // touch queues a long press 5 s later on the hand's own actions, so a real long
                // press cancels it when it clears the hand's actions.
                listener=new ActorGestureListener(20, 0.4f, 2, 0.15f) {

                    @Override
                    public boolean longPress (Actor actor, float x, float y) {
                        img_hand.clearActions();
                        img_hand.addAction(sequence(Actions.moveToAligned(act_nitrogen.getX(Align.center)
                                        ,act_nitrogen.getY(Align.center)
                                        ,Align.topLeft,0.5f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        clicFastActions(0.3f);
                                    }
                                })));

                        img_speedUp.removeListener(listener);

                        game.setUserData(7);
                        game.showDialog(DialogHelp.class);
                        return false;
                    }

                    @Override
                    public void touchDown(InputEvent event, float x, float y, int pointer, int button){
                        // The fallback calls longPress with no actor, which the handler does not
                        // use.
                        img_hand.addAction(delay(5,Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                longPress(null,0,0);
                            }
                        })));
                    }
                };

                img_speedUp.addListener(listener);

                img_hand.setPosition(img_speedUp.getX(Align.center)
                        ,img_speedUp.getY(Align.center)
                        ,Align.topLeft);
                clicFastActions(2.0f);
                break;
            case 8:
                // Step 8 waits 0.3 s, hides the hand, drops nitro pickup 22 at z 800 and shows
                // page 8.
                game.getCurrentStage().addAction(delay(0.3f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        img_hand.clearActions();
                        img_hand.setVisible(false);

                        createOneProp(22,new Vector3(mapSizeMax*0.5f, 0, 800));

                        game.setUserData(8);
                        game.showDialog(DialogHelp.class);
                    }
                })));

                break;
            case 9:
                // Step 9 takes the current nitro as a baseline and polls with arrows toward z 800.
                // A rise above the last seen value drops pickup 29 at z 1000 and shows page 9; a
                // fall only moves the baseline.
                prefVaule=tank.nitro;
                actions9=forever(delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        refushArrow(mapSizeMax*0.5f,800);

                        if(tank.nitro>prefVaule){
                            actions9.finish();

                            coloseArrow();

                            createOneProp(29,new Vector3(mapSizeMax*0.5f, 0, 1000));



                            game.setUserData(9);
                            game.showDialog(DialogHelp.class);
                        }
                        else{
                            prefVaule=tank.nitro;
                        }
                    }
                })));

                game.getCurrentStage().addAction(actions9);


                break;
            case 10:

                // Step 10 points arrows toward z 1000 until the first prop slot holds something,
                // then undims both prop buttons and shows page 10.
                actions10=forever(delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        refushArrow(mapSizeMax*0.5f,1000);


                        if(icon_prop0.isHaveProp()){
                            coloseArrow();
                            actions10.finish();

                            btn_prop0.setColor(Color.WHITE);
                            btn_prop1.setColor(Color.WHITE);

                            game.setUserData(10);
                            game.showDialog(DialogHelp.class);
                        }
                    }
                })));
                game.getCurrentStage().addAction(actions10);

                break;
            case 11:
                // Step 11 points the hand at the first prop button and shows page 11 after 0.5 s.
                img_hand.setPosition(btn_prop0.getX(Align.center)
                        ,btn_prop0.getY(Align.center)
                        ,Align.topLeft);
                clicFastActions(0.3f);

                game.getCurrentStage().addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setUserData(11);
                        game.showDialog(DialogHelp.class);
                    }
                })));
                break;
            case 12:

                // Step 12 waits for a touch on the first prop button, then hides the hand and
                // shows page 12 after 1.2 s.
                listener=new InputListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        btn_prop0.removeListener(listener);

                        img_hand.clearActions();
                        img_hand.setVisible(false);

                        game.getCurrentStage().addAction(Actions.delay(1.2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                game.setUserData(12);
                                game.showDialog(DialogHelp.class);

                            }
                        })));
                        return true;
                    }
                };
                btn_prop0.addListener(listener);
                break;
            case 13:
                // Step 13 leaves the tutorial for the menu and clears the dialog stack before the
                // menu music starts.
                btn_skip.remove();
                game.setStage(StageMenu.class);
                game.stack.clear();

                game.playMusic(Assets.SoundAssets.headmusic);
                // After leaving the tutorial, music plays only while the music setting is on.
                if(game.isMusicOn()){
                    game.music.play();
                }
                break;
        }


    }

    /**
     * Builds the battle in an order where later steps read fields set by earlier ones. The cover
     * and loading dialog come first, then model and materials, lights, camera, names, terrain, the
     * delayed tanks and pickups, the controls, the contact listener and rank UI, startGame and
     * tutorial step 0.
     */
    @Override
    public void init() {
        setBackground(Color.BLACK);//背景色黑色

        isAndroid = Gdx.app.getType()== Application.ApplicationType.Android;
        //初始黑色透明
        ActorBuilder<Image> blackBuilder= game.colorImage(getFullWidth(),
                getFullHeight(), Color.BLACK);
        blackBuilder.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
        blackBuilder.touchOff();
        // The cover goes on the top layer so that it hides the scene and the HUD until createTanks
        // fades it.
        img_black = blackBuilder.addTo(game.topLayer() );

        game.setData("loadingText", StringKeys.creategame);
        dialog= game.showDialog(DialogLoading.class);

        // Must load before any pool or GameObject is made, since all of them build from this
        // model.
        model = game.getModel("model/model.g3db");

        //我坦克的轮子，玩家在屏幕右边
        isLeftHanded = game.prefs.getBoolean("ishabitleft", true);
        // Low quality changes the model's materials before the terrain instances are made, so
        // every later instance copies the small texture.
        boolean ishd = game.prefs.getBoolean("ishd", true);
        Array<Material> materials = model.materials;
        if (!ishd) {
            if(textureAttribute_mini==null){
                textureAttribute_mini = TextureAttribute.createDiffuse(
                        game.getTextureRegion(ModelAssets.model_mini).getTexture());
            }
            for (Material material : materials) {
                material.set(textureAttribute_mini);
            }
        }
        // The light and dimian materials skip depth testing, and all three blend. light uses one
        // minus the constant alpha, while alpha and dimian use the usual one minus source alpha.
        DepthTestAttribute depthTestAttribute1 = new DepthTestAttribute(GL20.GL_DEPTH_TEST, false);
        BlendingAttribute blendingAttribute = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_CONSTANT_ALPHA);
        BlendingAttribute blendingAttribute1 = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        model.getMaterial("light")
                .set(depthTestAttribute1, blendingAttribute);
        model.getMaterial("alpha")
                .set(blendingAttribute1);
        model.getMaterial("dimian")
                .set(depthTestAttribute1, blendingAttribute1);

        modelBatch = new ModelBatch();

        environment = new Environment();

        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1, 1, 1, 1));
        // Shadow map of 2048 by 2048 texels covering a 1024 by 1024 unit box from depth 0 to 800,
        // with a light colour of 0.9 pointing along (-1, -1, -1). Ambient light is full white.
        environment.add((shadowLight = new DirectionalShadowLight(2048, 2048,
                1024f, 1024f, 0, 800))
                .set(0.9f, 0.9f, 0.9f, -1f, -1f, -1f));
        environment.shadowMap = shadowLight;

        shadowBatch = new ModelBatch(new DepthShaderProvider());
        isShadow = game.prefs.getBoolean("isshadow", true);
        // With shadows off, one empty begin and end pass leaves the shadow map with nothing drawn
        // in it, so no object casts a shadow.
        if (!isShadow) {
            shadowLight.begin();
            shadowLight.end();
        }

        isDrawDrift = game.prefs
                .getBoolean("istrackmark", !isAndroid);

        // 67 degree view with near 1 and far 800. The starting pose is replaced by act once a tank
        // exists.
        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.near = 1f;
        camera.far = 800f;
        camera.position.set(0, 80, -80);
        camera.lookAt(0, 0, 0);
        camera.update();

        camController = new CameraInputController(camera);

        // Fills names now so that startGame can name AI tanks in mode 2.
        loadName();

        // The tutorial gets the fixed strip map; every other mode gets a random map.
        if(AppState.selectedIndex==0){
            createHelpMap();
        }else{
            createMap();
        }

        createTanks();
        startCreateProps();

        ActorBuilder am = game.createActor(ActorMaps.class);
        am.setPosition(getCutAndWidth(), getTop(), Align.right|Align.top);//右上角
        am.touchOff();
        actorMap = (ActorMaps) am.build();

        // The stick goes to the bottom corner on the player's chosen side, with a 40 px margin
        // only where that side has no inset.
        if (isLeftHanded) {
            //我坦克的轮子，玩家在屏幕右边
            ActorBuilder<Touchpad> ball = game.touchpad(
                    30f,//半径
                    ImageAssets.touchpad_bg,
                    ImageAssets.touchpad_center);
            ball.setPosition(getSafeLeft() > 0 ? getLeft() : getLeft() + 40,
                    getSafeBottom() > 0 ? getBottom() : getBottom() + 40);
            touchpad = ball.build();
        } else {
            //我坦克的轮子，玩家在屏幕左边
            ActorBuilder<Touchpad> ball = game.touchpad(
                    30f,//半径
                    ImageAssets.touchpad_bg,
                    ImageAssets.touchpad_center);
            ball.setPosition(getSafeRight() > 0 ? getRight() : getRight() - 40,
                    getSafeBottom() > 0 ? getBottom() : getBottom() + 40,
                    Align.right|Align.bottom);

            touchpad = ball.build();
        }

        // Stick touches steer through aimAt with knob percentages from -1 to 1, and lifting the
        // finger stops the tank.
        touchpad.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tank.aimAt(touchpad.getKnobPercentX(), touchpad.getKnobPercentY());
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                tank.aimAt(touchpad.getKnobPercentX(), touchpad.getKnobPercentY());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tank.stopMoving();
            }
        });
//换弹
        ActorBuilder<Image> im = game.image(ImageAssets.jiaohuan2);
        // The reload icon sits at half its own size at the top, just left of the mini map.
        im.setSize(self().getWidth()*0.5f, self().getHeight()*0.5f);
        im.setPosition(actorMap.getX(),
                getTop()-30,
                Align.top|Align.right
        );
        im.setOrigin(Align.center);
        img_clipChange = im.build();

        if(AppState.selectedIndex==0) {
            ActorBuilder<LocalizedTextButton> skipBuilder = game.localizedButton(StringKeys.quithelp, Color.BLACK);
            skipBuilder.setSize(150, 40);
            skipBuilder.setPosition(img_clipChange.getX() - 20, img_clipChange.getY(Align.center)
                    , Align.right);
            skipBuilder.addClickEffect();
            btn_skip = skipBuilder.addTo(game.topLayer());
            btn_skip.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // Skipping clears the top layer, which also removes the black cover and any
                    // dialogs there, before switching to the menu.
                    game.topLayer().clear();
                    btn_skip.remove();
                    game.stopMusic();
                    game.playMusic(SoundAssets.headmusic);
                    game.setStage(StageMenu.class);
                    game.platform.clearCache();
                }
            });
        }
//子弹数量
        ActorBuilder<EffectLabel> missileNumberBuilder=game.label(
                "[#cdad39]0"+"\n"+"[#2da436]0");
        // Two lines in two markup colours, each starting at 0, centred on the reload icon.
        missileNumberBuilder.setFontScale(0.6f);
        missileNumberBuilder.setPosition(img_clipChange.getX(Align.center),
                img_clipChange.getY(Align.center),
                Align.center);

        missileNumberBuilder.touchOff();
        missileNumberBuilder.setAlignment(Align.center);
        lab_missileNumber=missileNumberBuilder.build();

//wifi连接
        ActorBuilder<Image> iwifi=game.image(ImageAssets.wifi_png);
        iwifi.touchOff();
        iwifi.setPosition(img_clipChange.getX() - 20,
                img_clipChange.getTop(),
                Align.top|Align.right);
        iwifi.setColor(Color.ORANGE);
        img_wifi = iwifi.build();

        // Shows a random reading of 200 to 600 ms until the first ping replaces it; outside mode
        // 2, startGame hides it.
        ActorBuilder<EffectLabel> bwifi=game.label((MathUtils.random(200, 600) + "ms"));
        bwifi.setFontScale(0.6f);
        bwifi.touchOff();
        bwifi.setPosition(img_wifi.getX(Align.center),
                img_wifi.getY(),
                Align.top);
        bwifi.setAlignment(Align.center);
        bwifi.setColor(Color.CYAN);
        lab_wifi=bwifi.build();
        startPing();

//设置
        ActorBuilder<Image> settingBuilder=game.image(ImageAssets.setting);
        settingBuilder.addClickEffect();
        settingBuilder.setPosition(img_wifi.getX() - 20,
                img_clipChange.getY(Align.center),
                Align.right);
        img_setting = settingBuilder.build();
        // Settings open only before game over; the engine sound is stopped while the dialog is up.
        img_setting.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isGameOver) {
                    game.playSound(SoundAssets.button);

                    tank.engineSound.stop();
                    game.showDialog(DialogSet.class);
                }
            }
        });
//底部信息
        for (int i = 0; i < 5; i++) {
            // Five rows one label height apart from the bottom, fading by 0.15 per row upward,
            // from 0.8 down to 0.2.
            ActorBuilder<EffectLabel> messageBuilder=game.label("");
            messageBuilder.setFontScale(0.6f);
            messageBuilder.setPosition(getWidth()/2,
                    getBottom() + self().getHeight() * i,
                    Align.bottom);
            messageBuilder.setAlignment(Align.top);
            messageBuilder.touchOff();
            messageBuilder.setAlpha(0.8f - i * 0.15f);
            EffectLabel label = messageBuilder.build();
            lab_messeges.add(label);
        }

        // Reversed so index 0 is the top row and index 4 the bottom row, the order playMessege
        // relies on.
        lab_messeges.reverse();

        if (isLeftHanded) {
            ActorBuilder<Image> shootBuilder=game.image(ImageAssets.shoot);
            shootBuilder.setPosition(getSafeRight() > 0 ? getRight() - 20 : getRight() - 60,
                    getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60,
                    Align.bottom | Align.right);
            shootBuilder.setColor(AppState.accentColor);
            shootBuilder.touchOff();
            img_shoot = shootBuilder.getActor();

            // An invisible strip reaches from the shoot icon's left edge to the right cut edge and
            // from the bottom cut edge to the icon's top. It takes shoot touches, while the icon
            // itself takes none.
            ActorBuilder<Image> shootExtBuilder=game.colorImage(getCutAndWidth() - img_shoot.getX(),
                    img_shoot.getTop()+getCutHeight(), Color.WHITE);
            shootExtBuilder.setPosition(getCutAndWidth(),
                    -getCutHeight(),
                    Align.bottom | Align.right);
            shootExtBuilder.setAlpha(0);//完全透明
            img_shoot_ext = shootExtBuilder.build();

        }else {

            ActorBuilder<Image> shootBuilder=game.image(ImageAssets.shoot);
            shootBuilder.setPosition(getSafeLeft() > 0 ? getLeft() + 20 : getLeft() + 60,
                    getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60 );
            shootBuilder.setColor(AppState.accentColor);
            shootBuilder.touchOff();
            img_shoot = shootBuilder.getActor();

            ActorBuilder<Image> shootExtBuilder=game.colorImage(img_shoot.getRight() + getCutWidth(),
                    img_shoot.getTop()+getCutHeight(), Color.WHITE);
            shootExtBuilder.setPosition(img_shoot.getRight(),
                    -getCutHeight(),
                    Align.bottom | Align.right);
            shootExtBuilder.setAlpha(0);//完全透明
            img_shoot_ext = shootExtBuilder.build();
        }
        addActor(img_shoot);

        // While reloading, touches do not change the shoot icon's tint, so the accent colour from
        // the reload stays.
        img_shoot_ext.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tank.shoot(null);

                if (!tank.reloading) {
                    img_shoot.setColor(Color.DARK_GRAY);
                }

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!tank.reloading) {
                    img_shoot.setColor(Color.WHITE);
                }
            }
        });

        if (isLeftHanded) {
            ActorBuilder<Image> speedUpBuilder=game.image(ImageAssets.speedup_png);
            speedUpBuilder.setSize(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            speedUpBuilder.setPosition(img_shoot.getRight(),
                    img_shoot.getTop() + 40,
                    Align.bottom | Align.right);
            speedUpBuilder.addClickEffect();
            img_speedUp = speedUpBuilder.build();
        } else {
            ActorBuilder<Image> speedUpBuilder=game.image(ImageAssets.speedup_png);
            speedUpBuilder.setSize(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            speedUpBuilder.setPosition(img_shoot.getX(),
                    img_shoot.getTop() + 40);
            speedUpBuilder.addClickEffect();
            img_speedUp = speedUpBuilder.build();
        }
        // Nitro runs only while the button is held: touch down starts it and touch up stops it.
        img_speedUp.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                tank.startNitro();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                tank.stopNitro();
            }
        });

        if (isLeftHanded) {
            ActorBuilder<Button> propButtonBuilder=game.button(ImageAssets.btnprop);
            propButtonBuilder.setSize(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            propButtonBuilder.setPosition(img_shoot.getX()-40,
                    img_shoot.getY(),
                    Align.bottom | Align.right);
            propButtonBuilder.addClickEffect();
            btn_prop0 = propButtonBuilder.build();
        } else {
            ActorBuilder<Button> propButtonBuilder=game.button(ImageAssets.btnprop);
            propButtonBuilder.setSize(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            propButtonBuilder.setPosition(img_shoot.getRight()+40,
                    img_shoot.getY());
            propButtonBuilder.addClickEffect();
            btn_prop0 = propButtonBuilder.build();
        }
        ActorBuilder propIcon0Builder=game.createActor(ActorPropIcon.class);
        propIcon0Builder.touchOff();
        propIcon0Builder.setPosition(btn_prop0.getWidth()*0.5f, btn_prop0.getHeight()*0.5f,
                Align.center
        );
        // useProp tells the two slots apart by this name, and only a used propicon0 slot pulls the
        // second slot's prop forward.
        propIcon0Builder.setName("propicon0");
        icon_prop0 = (ActorPropIcon) propIcon0Builder.getActor();
        btn_prop0.addActor(icon_prop0);
        btn_prop0.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                useProp(tank, icon_prop0);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
            }
        });

        if (isLeftHanded) {
            ActorBuilder<Button> propButtonBuilder=game.button(ImageAssets.btnprop);
            propButtonBuilder.setSize(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            propButtonBuilder.setPosition(img_shoot.getX(),
                    img_shoot.getTop(),
                    Align.bottom | Align.right);
            propButtonBuilder.addClickEffect();
            btn_prop1 = propButtonBuilder.build();
        } else {
            ActorBuilder<Button> propButtonBuilder=game.button(ImageAssets.btnprop);
            propButtonBuilder.setSize(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            propButtonBuilder.setPosition(img_shoot.getRight(),
                    img_shoot.getTop());
            propButtonBuilder.addClickEffect();
            btn_prop1 = propButtonBuilder.build();
        }
        ActorBuilder propIcon1Builder=game.createActor(ActorPropIcon.class);
        propIcon1Builder.touchOff();
        propIcon1Builder.setPosition(btn_prop1.getWidth()*0.5f, btn_prop1.getHeight()*0.5f,
                Align.center
        );
        propIcon1Builder.setName("propicon1");
        icon_prop1 = (ActorPropIcon) propIcon1Builder.getActor();
        btn_prop1.addActor(icon_prop1);
        btn_prop1.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                useProp(tank, icon_prop1);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
            }
        });
        // A reload starts only when none is running, spare rounds exist and the magazine is not
        // full.
        img_clipChange.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (tank.reloading) return;
                if (tank.reserveAmmo > 0) {
                    if (tank.magazineAmmo < tank.magazineSize) {
                        btn_changeClip_clic();
                    }
                }
            }
        });
//碰撞事件接受处理
        new MyContactListener();

        // The rank UI also starts the match clock, so the clock starts here, at the end of init.
        createRankUI();

        // startGame places img_setting from img_wifi and img_clipChange, so both must already be
        // built.
        startGame();

        // Step 0 returns at once unless this is the tutorial.
        helpStep(0);
    }
//判断组建是否在摄像机框的范围内
    public boolean isVisible(GameObject instance) {
        // The box center is the position plus the center offset. The result is also stored in
        // instance.active as a side effect.
        tempPosition.set(instance.position).add(instance.center);
        instance.active = camera.frustum.boundsInFrustum(tempPosition,
                instance.dimensions);
        return instance.active;
    }

	@Override
	public boolean keyDown(int keycode) {
		// Keys 1 to 4 mirror the touch controls: the two prop slots, nitro unless its button is
		// untouchable, and fire. keyUp undoes the tints.
		switch (keycode) {
		case Keys.NUM_1:
			btn_prop0.setColor(Color.DARK_GRAY);
			useProp(tank, icon_prop0);
			break;
		case Keys.NUM_2:
			btn_prop1.setColor(Color.DARK_GRAY);
			useProp(tank, icon_prop1);
			break;
		case Keys.NUM_3:
			if (img_speedUp.getTouchable() != Touchable.disabled) {
				tank.startNitro();
				img_speedUp.setColor(Color.DARK_GRAY);
			}
			break;
		case Keys.NUM_4:
			tank.shoot(null);
			if (!tank.reloading) {
				img_shoot.setColor(Color.DARK_GRAY);
			}
			break;
		}
		// Every key also goes on to the base class, whether or not it was handled here.
		return super.keyDown(keycode);
	}

	@Override
	public boolean keyUp(int keycode) {
		switch (keycode) {
		case Keys.NUM_1:
			btn_prop0.setColor(Color.WHITE);
			break;
		case Keys.NUM_2:
			btn_prop1.setColor(Color.WHITE);
			break;
		case Keys.NUM_3:
			if (img_speedUp.getTouchable() != Touchable.disabled) {
				tank.stopNitro();
				img_speedUp.setColor(Color.WHITE);
			}
			break;
		case Keys.NUM_4:
			if (!tank.reloading) {
				img_shoot.setColor(Color.WHITE);
			}
			break;
		}
		return super.keyUp(keycode);
	}

	/**
	 * Reads one name per line from the internal names file, trimming each. The player's own
	 * nickname is skipped, so no AI tank copies it.
	 */
	public void loadName() {
		names.clear();
		String names_string = Gdx.files.internal(ModelAssets.user).readString();
		String player_name = game.prefs.getString("nicname", "You");
		String[] item_names = names_string.split("\n");
		for (String item_name : item_names) {
			if (!player_name.equals(item_name.trim())) {
				names.add(item_name.trim());
			}
		}
	}

	public void playFireworks(Matrix4 coord) {
		// Android bursts use 4 sparks and other platforms 8, each from the same transform.
		int i = isAndroid ? 4 : 8;
		while (i-- > 0) {
			createChip(coord, "star");
		}
	}

	/**
	 * Moves each line's text up one row, dropping the top one, then writes the new message on the
	 * bottom row, which fades in from alpha 0 to white over 0.5 s.
	 */
	public void playMessege(String messege) {
		EffectLabel e = lab_messeges.get(4);
		lab_messeges.get(0).setText(lab_messeges.get(1).getText());
		lab_messeges.get(1).setText(lab_messeges.get(2).getText());
		lab_messeges.get(2).setText(lab_messeges.get(3).getText());
		lab_messeges.get(3).setText(e.getText());
		e.clearActions();
		e.addAction(Actions.sequence(Actions.alpha(0), Actions.color(Color.WHITE, 0.5f)));
		e.setText(messege);
	}

	@Override
	public void reStart() {
		// Rereads the shadow and handedness preferences and moves the controls to the chosen side,
		// then reapplies startGame.
		isShadow = game.prefs.getBoolean("isshadow", true);
		if (!isShadow) {
			shadowLight.begin();
			shadowLight.end();
		}
		isLeftHanded = game.prefs.getBoolean("ishabitleft", true);
		if (isLeftHanded) {
			touchpad.setPosition(getSafeLeft() > 0 ? getLeft() : getLeft() + 40,
					getSafeBottom() > 0 ? getBottom() : getBottom() + 40);
			img_shoot.setPosition(getSafeRight() > 0 ? getRight() - 20 : getRight() - 60,
					getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60, Align.bottomRight);
			img_speedUp.setPosition(img_shoot.getRight(), img_shoot.getTop() + 40, Align.bottomRight);
			btn_prop0.setPosition(img_shoot.getX() - 40, img_shoot.getY(), Align.bottomRight);
			btn_prop1.setPosition(img_shoot.getX(), img_shoot.getTop(), Align.bottomRight);
		} else {
			touchpad.setPosition(getSafeRight() > 0 ? getRight() : getRight() - 40,
					getSafeBottom() > 0 ? getBottom() : getBottom() + 40, Align.bottomRight);
			img_shoot.setPosition(getSafeLeft() > 0 ? getLeft() + 20 : getLeft() + 60,
					getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60);
			img_speedUp.setPosition(img_shoot.getX(), img_shoot.getTop() + 40);
			btn_prop0.setPosition(img_shoot.getRight() + 40, img_shoot.getY());
			btn_prop1.setPosition(img_shoot.getRight(), img_shoot.getTop());
		}
		startGame();
	}

	/**
	 * Outside the tutorial, every 102nd call sorts arr_tanks with comp and writes the top ten
	 * rows. At least ten tanks must be in the array; createTanks adds nine AI tanks and the
	 * player's.
	 */
	public void refushRank() {
		if (AppState.selectedIndex == 0) {
			return;
		}
		if (def_rank-- < 0) {
			def_rank = 100;
			arr_tanks.sort(comp);
			for (int i = 0; i < 10; i++) {
				Tank item_tank = arr_tanks.get(i);
				EffectLabel label_name = (EffectLabel) grp_rank.findActor("rank_name" + i);
				label_name.setText(item_tank.nameLabel.getText());
				EffectLabel label_score = (EffectLabel) grp_rank
						.findActor("rank_score" + i);
				label_score.setText(item_tank.points + "");
				// Dead tanks show in red with the out text in place of a score.
				if (item_tank.isDead) {
					label_name.setColor(Color.RED);
					label_score.setColor(Color.RED);
					label_score.setText(StringKeys.getout);
				} else if (item_tank.isAi && !item_tank.debugMode) {
					// Plain AI tanks use the row's fade. The player's tank and tanks in debug mode
					// are yellow.
					label_name.setColor(1, 1, 1, 1 - i * 0.08f);
					label_score.setColor(label_name.getColor());
				} else {
					label_name.setColor(Color.YELLOW);
					label_score.setColor(Color.YELLOW);
				}
			}
		}
	}

	@Override
	public void resume() {
		// Rereads the display preferences, and the autokill preference for the tank. Controls are
		// moved only once init has built the touchpad.
		isShadow = game.prefs.getBoolean("isshadow", true);
		if (!isShadow) {
			shadowLight.begin();
			shadowLight.end();
		}
		if (tank != null) {
			tank.autoKill = game.prefs.getBoolean("isautokill", true);
		}
		isDrawDrift = game.prefs.getBoolean("istrackmark", !isAndroid);
		if (touchpad != null) {
			isLeftHanded = game.prefs.getBoolean("ishabitleft", true);
			if (isLeftHanded) {
				touchpad.setPosition(getSafeLeft() > 0 ? getLeft() : getLeft() + 40,
						getSafeBottom() > 0 ? getBottom() : getBottom() + 40);
				img_shoot.setPosition(getSafeRight() > 0 ? getRight() - 20 : getRight() - 60,
						getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60, Align.bottomRight);
				img_speedUp.setPosition(img_shoot.getRight(), img_shoot.getTop() + 40, Align.bottomRight);
				btn_prop0.setPosition(img_shoot.getX() - 40, img_shoot.getY(), Align.bottomRight);
				btn_prop1.setPosition(img_shoot.getX(), img_shoot.getTop(), Align.bottomRight);
				img_shoot_ext.setPosition(getCutAndWidth(), -getCutHeight(), Align.bottomRight);
			} else {
				touchpad.setPosition(getSafeRight() > 0 ? getRight() : getRight() - 40,
						getSafeBottom() > 0 ? getBottom() : getBottom() + 40, Align.bottomRight);
				img_shoot.setPosition(getSafeLeft() > 0 ? getLeft() + 20 : getLeft() + 60,
						getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60);
				img_speedUp.setPosition(img_shoot.getX(), img_shoot.getTop() + 40);
				btn_prop0.setPosition(img_shoot.getRight() + 40, img_shoot.getY());
				btn_prop1.setPosition(img_shoot.getRight(), img_shoot.getTop());
				img_shoot_ext.setPosition(img_shoot.getRight(), -getCutHeight(), Align.bottomRight);
			}
		}
	}

	/**
	 * Loads the image assets and creates a new Bullet world with the configured gravity and a
	 * debug drawer set to its maximum mode. Each call replaces the static world fields.
	 */
	@Override
	public void start() {
		game.loadAssets(new Class[]{ImageAssets.class});
		collisionConfig = new btDefaultCollisionConfiguration();
		dispatcher = new btCollisionDispatcher(collisionConfig);
		broadphase = new btDbvtBroadphase();
		constraintSolver = new btSequentialImpulseConstraintSolver();
		dynamicsWorld = new btDiscreteDynamicsWorld(dispatcher, broadphase, constraintSolver, collisionConfig);
		dynamicsWorld.setGravity(gravity);
		debugDrawer = new DebugDrawer();
		debugDrawer.setDebugMode(btIDebugDraw.DebugDrawModes.DBG_MAX_DEBUG_DRAW_MODE);
		dynamicsWorld.setDebugDrawer(debugDrawer);
	}

	@Override
	public void pause() {

	}

	@Override
	public void back() {

	}

	@Override
	public void changing(float percent, float delta) {

	}
	
	/**
	 * Spends the prop in a slot. 14 freezes the user; 24 lays item 26 30 units ahead on the
	 * ground; 27 starts a smoke bomb 20 above the tank and scores a point; 29 drops a bomb on the
	 * ground under the tank. An empty slot does nothing.
	 */
	public void useProp(Tank tank, ActorPropIcon icon) {
		if (!icon.isHaveProp()) {
			return;
		}
		switch (icon.id) {
		case 14:
			icon.id = 0;
			tank.freeze();
			tank.showSkill1Effect();
			break;
		case 24:
			icon.id = 0;
			Prop prop = new Prop(model, 26);
			prop.tank = tank;
			float dis = 30;
			// theta = PI/2 - yaw turns the yaw into the x and z direction below. Yaw 0 puts the
			// item 30 units along +z, and yaw PI/2 puts it 30 units along +x.
			float theta = MathUtils.PI / 2 - tank.yaw;
			float x = MathUtils.cos(theta) * dis;
			float z = MathUtils.sin(theta) * dis;
			Vector3 placedPosition = tank.position.cpy().add(x, 0, z);
			// When no ground is found below, the item keeps the tank's height.
			if (getLandY(new Vector3(placedPosition.x, mapSize, placedPosition.z), new Vector3(placedPosition.x, -mapSize, placedPosition.z))) {
				placedPosition.y = hitPoint.y;
			}
			prop.transform.setToTranslation(placedPosition).rotate(
					Vector3.Y, MathUtils.random(180));
			prop.transform.getTranslation(prop.position);
			prop.placeAboveGround();
			// Laid items go into arr_props, not props, so they are not counted as map pickups.
			arr_props.add(prop);
			allGameObject.put(prop.body, prop);
			if (getSoundVol(placedPosition) > 0) {
				game.playSound(SoundAssets.houzi);
			}
			tank.showSkill1Effect();
			break;
		case 27:
			icon.id = 0;
			SmokeBomb smokeBomb = new SmokeBomb(model);
			smokeBomb.tank = tank;
			smokeBomb.transform.setToTranslation(tank.position.x, tank.position.y + 20,
					tank.position.z).rotate(Vector3.Y,
					MathUtils.random(180));
			smokeBomb.transform.getTranslation(smokeBomb.position);
			smokes.add(smokeBomb);
			tank.points++;
			smokeBomb.start();
			tank.showSkill1Effect();
			break;
		case 29:
			playMessege(game.format("whoputbomb", tank.playerName));
			icon.id = 0;
			Bomb bomb = new Bomb(model);
			bomb.tank = tank;
			Vector3 bombPosition = tank.position.cpy();
			if (getLandY(new Vector3(bombPosition.x, mapSize, bombPosition.z), 
					new Vector3(bombPosition.x, -mapSize, bombPosition.z))) {
				bombPosition.y = hitPoint.y;
			}
			bomb.transform.setToTranslation(bombPosition).rotate(
					Vector3.Y, MathUtils.random(180));
			bomb.transform.getTranslation(bomb.position);
			smokes.add(bomb);
			tank.showSkill1Effect();
			float volume = getSoundVol(bombPosition);
			if (volume > 0) {
				game.playSound(SoundAssets.tita, volume);
			}
			break;
		}
		// For the player or a debug tank, the second slot slides into a used first slot and a
		// sound plays. Other AI tanks shift their own prop icons the same way.
		if (!tank.isAi || tank.debugMode) {
			if (icon.getName().equals("propicon0")) {
				icon.setPropId(icon_prop1.id);
				icon_prop1.setPropId(0);
			}
			game.playSound(SoundAssets.avatar, 0.5f);
		} else {
			if (icon.getName().equals("propicon0")) {
				icon.setPropId(tank.prop1Icon.id);
				tank.prop1Icon.setPropId(0);
			}
		}
	}

    /**
     * Turns Bullet contact start and end events into gameplay, choosing by the user value of each
     * body. init constructs one instance without keeping it, because the libGDX ContactListener
     * registers itself when it is created.
     */
    class MyContactListener extends ContactListener {
		/**
		 * Runs from the physics contact callback, so both branches defer the prop removal and slot
		 * changes through postRunnable to the render thread instead of changing the world while
		 * the callback is still running. The battle may be left in the same frame, so the posted
		 * work does nothing once dispose has nulled allGameObject.
		 */
		private void addProp(final Tank tank, final int propId,
				final btCollisionObject colObj) {
			if (tank.isAi && !tank.debugMode) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (allGameObject == null) return;
						removeProp(colObj, true);
						// Fills the first empty slot. When both are full, the second slot's prop
						// moves to the first and the new prop takes the second, so the old first
						// one is lost.
						if (!tank.prop0Icon.isHaveProp()) {
							tank.prop0Icon.setPropId(propId);
						} else if (!tank.prop1Icon.isHaveProp()) {
							tank.prop1Icon.setPropId(propId);
						} else {
							tank.prop0Icon.setPropId(tank.prop1Icon.id);
							tank.prop1Icon.setPropId(propId);
						}
					}
				});
			} else {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (allGameObject == null) return;
						ActorBuilder ab = game.createActor(ActorPropIcon.class, new Object[0]);
						ab.touchOff();
						ab.setPosition(tank.screenPosition.x, tank.screenPosition.y, Align.center);
						// The flying icon starts at the tank's screen position and lands on the
						// slot button in 0.8 s. The slot is hidden until it lands and then
						// flashes.
						final ActorPropIcon icon = (ActorPropIcon) ab.addTo(StageGame.this.getRoot());
						icon.setPropId(propId);
						removeProp(colObj, true);
						if (!icon_prop0.isHaveProp()) {
							icon_prop0.setVisible(false);
							icon_prop0.setPropId(propId);
							icon.addAction(Actions.sequence(Actions.moveToAligned(
									btn_prop0.getX(Align.center),
									btn_prop0.getY(Align.center), Align.center,
									0.8f, Interpolation.pow3), Actions.run(new Runnable() {
								public void run() {
									icon_prop0.setVisible(true);
									icon.remove();
									createPropLight(btn_prop0.getX(Align.center),
											btn_prop0.getY(Align.center));
								}
							})));
						} else if (!icon_prop1.isHaveProp()) {
							icon_prop1.setVisible(false);
							icon_prop1.setPropId(propId);
							icon.addAction(Actions.sequence(Actions.moveToAligned(
									btn_prop1.getX(Align.center),
									btn_prop1.getY(Align.center), Align.center,
									0.8f, Interpolation.pow3), Actions.run(new Runnable() {
								public void run() {
									icon_prop1.setVisible(true);
									icon.remove();
									createPropLight(btn_prop1.getX(Align.center),
											btn_prop1.getY(Align.center));
								}
							})));
						} else {
							icon_prop0.setPropId(icon_prop1.id);
							icon_prop1.setVisible(false);
							icon_prop1.setPropId(propId);
							icon.addAction(Actions.sequence(Actions.moveToAligned(
									btn_prop1.getX(Align.center),
									btn_prop1.getY(Align.center), Align.center,
									0.8f, Interpolation.pow3), Actions.run(new Runnable() {
								public void run() {
									icon_prop1.setVisible(true);
									icon.remove();
									createPropLight(btn_prop1.getX(Align.center),
											btn_prop1.getY(Align.center));
								}
							})));
						}
					}
				});
			}
		}
		
		/**
		 * o0 is the bomb and o1 is what it touched. Any tank but the owner takes a missile hit
		 * credited to the owner, an active tree gets an impact at angle PI, and an active wall
		 * takes damage at the touched body.
		 */
		private void bomb(btCollisionObject o0, btCollisionObject o1) {
			GameObject gameObj = allGameObject.get(o1);
			Bomb bomb = (Bomb) allGameObject.get(o0);
			if (gameObj instanceof Tank) {
				Tank tank = (Tank) gameObj;
				if (tank != bomb.tank) {
					tank.takeMissileHit(null, bomb.tank);
				}
			} else if (gameObj instanceof Tree) {
				Tree tree = (Tree) gameObj;
				if (tree.active) {
					tree.onImpact(MathUtils.PI);
				}
			} else if (gameObj instanceof Wall) {
				Wall wall = (Wall) gameObj;
				if (wall.active) {
					wall.damage((btRigidBody) o1);
				}
			}
		}

        /**
         * userValue is the tag of the struck object. Tag 0 removes the bullet and, when the
         * shooter has a drone, applies extra damage. Tag 3 only removes it. Tags 4 and 9 may leave
         * a hole and then remove it. Other tags leave the bullet alone.
         */
        private void bulletOnObject(Bullet2 bullet, int userValue, btCollisionObject hitObject) {
            switch (userValue) {
                case 0: {
                    // Bullet removal is posted to the next frame because this callback runs inside
                    // the physics step. Removing the body from the world here would change the
                    // world while Bullet is still walking its contacts. The removal does nothing
                    // once the battle is disposed, because dispose has removed every body.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (allGameObject == null) return;
                            allGameObject.remove(bullet.body);
                            dynamicsWorld.removeRigidBody(bullet.body);
                            bullets.removeValue(bullet, true);
                        }
                    });

                    // the shooter's drones add bonus damage
                    Tank hitTank = (Tank) allGameObject.get(hitObject);
                    // This is skipped when the struck tank is the bullet's owner, or when
                    // the bullet has no owner.
                    if (hitTank != bullet.owner && bullet.owner != null) {
                        if (bullet.owner.drone != null) {
                            // The amount passed is negative and scales with the shooter's drones.
                            // For example, 3 drones pass -6. A shooter with no drone adds
                            // nothing.
                            hitTank.takeDamage(bullet.owner, -bullet.owner.drone.droneNumber * 2);
                        }
                    }
                    break;
                }
                case 3:
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (allGameObject == null) return;
                            allGameObject.remove(bullet.body);
                            dynamicsWorld.removeRigidBody(bullet.body);
                            bullets.removeValue(bullet, true);
                        }
                    });
                    break;
                case 4:
                case 9:
                    // Holes come from the pool and start fading at the bullet's position.
                    if (bullet.leavesHole) {
                        BulletHole bulletHole = bulletHolePool.obtain();
                        bulletHole.transform.setToTranslation(bullet.position);
                        bulletHole.transform.getTranslation(bulletHole.position);
                        bulletHole.fade();
                        bulletHoles.add(bulletHole);
                    }
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (allGameObject == null) return;
                            allGameObject.remove(bullet.body);
                            dynamicsWorld.removeRigidBody(bullet.body);
                            bullets.removeValue(bullet, true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // spinning light over the player's health bar after a health pickup
        private void createPropLightHp() {
            ActorBuilder builder = game.wrap(new ImageLight(game.getTextureRegion(Assets.ImageAssets.yellowlight)));
            builder.setSize(150, 150);
            builder.setOrigin(Align.center);
            builder.setPosition(tank.rootGroup.getWidth() * 0.5f, tank.lifeFrame.getY(Align.center), Align.center);
            ((ImageLight) builder.addTo(tank.rootGroup))
                    .addAction(Actions.sequence(Actions.rotateTo(180, 1), Actions.removeActor()));
        }

        /**
         * Drops a pickup from the map, the world and props, then sends message 21 with it to every
         * tank. A body not in allGameObject is ignored, so a second removal of the same body does
         * nothing.
         */
        private void removeProp(btCollisionObject btc_prop, boolean effect) {
            Prop prop = (Prop) allGameObject.get(btc_prop);
            if(prop == null){
                return;
            }
            allGameObject.remove(btc_prop);
            dynamicsWorld.removeRigidBody(prop.body);
            props.removeValue(prop, true);
            for (Tank t : arr_tanks) {
                Telegram msg = new Telegram();
                msg.message = 21;
                msg.extraInfo = prop;
                t.handleMessage(msg);
            }

            // Fireworks use the prop's transform, which is still readable after its body left the
            // world.
            if (effect) {
                playFireworks(prop.transform);
            }
        }

        /**
         * bombObject is the smoke bomb and otherObject is what touched it. A tank other than the
         * bomb's tank loses all its nitro. Anything that is not a tank sets the fuse off, and that
         * includes an unmapped object that maps to null.
         */
        private void smokebomb(btCollisionObject bombObject, btCollisionObject otherObject) {
            GameObject other = allGameObject.get(otherObject);
            SmokeBomb smokeBomb = (SmokeBomb) allGameObject.get(bombObject);
            if (other instanceof Tank) {
                Tank t = (Tank) other;
                if (t != smokeBomb.tank) {
                    t.nitro = 0;
                    if (!t.isAi || t.debugMode) {
                        // Only the player's or a debug tank's gauge is zeroed here, because AI
                        // tanks have no gauge on screen.
                        act_nitrogen.setRate(0);
                    }
                }

            } else {
                smokeBomb.playFuse();
            }
        }

        /**
         * collisionObject0 is the tank and collisionObject1 is what it hit. userValue1 selects the
         * handler, and values with no case are ignored.
         */
        private void tankCollinObject(int userValue1, btCollisionObject collisionObject0, btCollisionObject collisionObject1) {
            // Every tank case reads the tank from collisionObject0 and the pickup or obstacle from
            // collisionObject1.
            switch (userValue1) {
                case 2:
                    tankMainTouchGrass(collisionObject0, collisionObject1);
                    break;
                case 6: {
                    // Driving into a tree sways it and plays a rustle scaled by distance. Player
                    // hits raise the achieve10 counter.
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    if (!tank.isAi) {
//                        成就：击毁树木
                        game.prefs.putInteger("achieve10", game.prefs.getInteger("achieve10") + 1);
                        game.prefs.flush();
                    }
                    Tree tree = (Tree) allGameObject.get(collisionObject1);
                    if (tree.active) {
                        tree.sway();
                    }
                    float caita_vol = getSoundVol(tree.position);
                    if (caita_vol > 0) {
                        game.playSound(MathUtils.randomBoolean() ? Assets.SoundAssets.caita1 : Assets.SoundAssets.caita2, caita_vol);
                    }
                    break;
                }
                // Ammo pickup. The player sees the icon fly to the ammo counter, and both the
                // player and AI tanks receive 24 spare rounds after about 0.8 s.
                case 10: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    if (tank.isAi && !tank.debugMode) {
                        ActorBuilder<Image> builder = game.image(Assets.ImageAssets.icon_missile);
                        builder.touchOff();
                        builder.setRotation(0);
                        Image icon_prop = builder.addTo(getRoot());
                        icon_prop.addAction(Actions.sequence(Actions.delay(0.8f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                tank.addReserveAmmo(24);
                                icon_prop.remove();

                            }
                        })));
                    } else {
                        ActorBuilder<Image> builder = game.image(Assets.ImageAssets.icon_missile);
                        builder.touchOff();
                        builder.setPosition(tank.screenPosition.x, tank.screenPosition.y, Align.center);
                        builder.setOrigin(Align.center);
                        Image icon_prop = builder.addTo(getRoot());
                        icon_prop.addAction(Actions.rotateTo(500, 0.79f));
                        icon_prop.addAction(
                                Actions.sequence(Actions.moveToAligned(lab_missileNumber.getX(Align.center), lab_missileNumber.getY(Align.center), Align.center, 0.8f, Interpolation.pow3), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        tank.addReserveAmmo(24);
                                        icon_prop.remove();
                                        createPropLight(lab_missileNumber.getX(Align.center), lab_missileNumber.getY(Align.center));

                                    }
                                })));
                    }
                    removeProp(collisionObject1, true);
                    tank.showSkill2Effect();
                    break;
                }
                // Ids 14, 29, 24 and 27 are stored in a slot through addProp for later use with
                // useProp.
                case 14: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    addProp(tank, 14, collisionObject1);
                    tank.showSkill2Effect();
                    break;
                }
                case 29: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    addProp(tank, 29, collisionObject1);
                    tank.showSkill2Effect();
                    break;
                }
                // Health pickup adds 50. The flash over the health bar shows only for tanks that
                // are not AI.
                case 16: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    tank.addHealth(50);
                    removeProp(collisionObject1, true);
                    if(!tank.isAi){
                        createPropLightHp();
                    }
                    tank.showSkill2Effect();
                    break;
                }
                // Pickup 17 turns on the tank's red line.
                case 17: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    tank.redLineVisible = true;
                    removeProp(collisionObject1, true);
                    tank.showSkill2Effect();
                    break;
                }
                // Coins count only for the player or a debug tank, and the coin is credited when
                // the flying icon lands. The pickup is removed without fireworks.
                case 31: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    if (!tank.isAi || tank.debugMode) {
                        ActorBuilder<Image> builder = game.image(Assets.ImageAssets.iconcoin_png);
                        builder.setPosition(tank.screenPosition.x, tank.screenPosition.y, Align.center);
                        builder.setOrigin(Align.center);
                        builder.setOrigin(Align.center);
                        builder.touchOff();
                        Image icon_prop = builder.addTo(getRoot());
                        icon_prop.addAction(Actions.rotateTo(500, 0.49f));
                        icon_prop.addAction(Actions.scaleTo(0.9f, 0.9f, 0.49f));
                        icon_prop.addAction(Actions.sequence(
                                Actions.moveToAligned(lab_coin.getX(Align.center), lab_coin.getY(Align.center), Align.center, 0.5f, Interpolation.pow3),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        icon_prop.remove();
                                        createPropLight(lab_coin.getX(Align.center), lab_coin.getY(Align.center));
                                        int_coin++;
                                        lab_coin.setText(int_coin + "");
                                        game.playSound(Assets.SoundAssets.usecoin);
                                    }
                                })
                        ));
                    }
                    removeProp(collisionObject1, false);
                    tank.showSkill2Effect();
                    break;
                }
                case 32: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    // The first drone pickup creates the drone. Later pickups only raise
                    // droneNumber on the existing drone.
                    if (tank.drone  == null) {
                        float svol = getSoundVol(tank.position);

                        if (svol > 0) {
                            game.playSound(Assets.SoundAssets.wurenji, svol);
                        }

                        Drone drone = new Drone(game, model, 0);
                        drone.setOwner(tank);
                        tank.drone = drone;
                        drone.transform.translate(tank.position.x, tank.position.y + 30, tank.position.z);
                        drone.placeAboveGround();
                        arr_drones.add(drone);
                        allGameObject.put(drone.body, drone);

                        removeProp(collisionObject1, true);
                    } else {

                        float svol = getSoundVol(tank.position);

                        if (svol > 0) {
                            game.playSound(Assets.SoundAssets.color, svol);
                        }
                        // droneNumber stops at 20; later pickups still play the sound and are
                        // removed. Player gains also update the achieve4 best.
                        if (tank.drone.droneNumber < 20) {
                            tank.drone.droneNumber++;
                            if (!tank.isAi) {
//                                成就：一次性获得的无人机数量的最高值。
                                int current_highest_score = game.prefs.getInteger("achieve4");
                                int current_score = tank.drone.droneNumber;
                                if (current_score > current_highest_score) {
                                    game.prefs.putInteger("achieve4", current_score);
                                    game.prefs.flush();
                                }
                            }
                        }
                        // The owner is set again on every pickup, even when the count did not
                        // rise.
                        tank.drone.setOwner(tank);
                        removeProp(collisionObject1, true);
                    }
                    tank.showSkill2Effect();
                    break;
                }
                // Nitro pickup. The player's tank gains 150 nitro only when the icon reaches the
                // gauge; for other AI tanks this case does not add any.
                case 22: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    removeProp(collisionObject1, true);
                    if (!tank.isAi || tank.debugMode) {
                        ActorBuilder<Image> builder = game.image(Assets.ImageAssets.icon_nitrogen);
                        builder.touchOff();
                        builder.setPosition(tank.screenPosition.x, tank.screenPosition.y, Align.center);
                        builder.setOrigin(Align.center);
                        Image icon_prop = builder.addTo(getRoot());
                        icon_prop.addAction(Actions.rotateTo(500, 0.79f));
                        icon_prop.addAction(
                                Actions.sequence(Actions.moveToAligned(act_nitrogen.getX(Align.center), act_nitrogen.getY(Align.center), Align.center, 0.8f, Interpolation.pow3), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        tank.addNitro(150);
                                        icon_prop.remove();
                                        createPropLight(act_nitrogen.getX(Align.center), act_nitrogen.getY(Align.center));
                                        game.playSound(Assets.SoundAssets.pubble);
                                    }
                                })));
                    }
                    tank.showSkill2Effect();
                    break;
                }
                // Every other tank spins out, and the message names the tank that took the pickup.
                case 23: {
                    Tank tank_ice = (Tank) allGameObject.get(collisionObject0);

                    playMessege(game.format("whostoptime", tank_ice.playerName));

                    for (Tank otherTank :
                            arr_tanks) {
                        if (otherTank != tank_ice) {
                            otherTank.startSpinOut();
                        }
                    }
                    removeProp(collisionObject1, true);
                    tank_ice.showSkill2Effect();

                    game.playSound(Assets.SoundAssets.ice);
                    break;
                }
                case 24: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    addProp(tank, 24, collisionObject1);
                    tank.showSkill2Effect();
                    break;
                }
                // Pickup 25 is removed with fireworks and has no other effect here.
                case 25: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    removeProp(collisionObject1, true);
                    tank.showSkill2Effect();
                    break;
                }
                case 26: {
                    // a tank runs over a banana placed by a tank
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    Prop banana = (Prop) allGameObject.get(collisionObject1);
                    Tank owner = banana.tank;
                    // The owner earns a point only when another tank slips, not when the owner
                    // slips on its own item.
                    if (tank != owner) {
                        owner.points++;
                    }
                    tank.slipAt(banana.position);
                    // The item leaves the world and arr_props directly, since laid items are not
                    // in props.
                    dynamicsWorld.removeRigidBody(banana.body);
                    arr_props.removeValue(banana, true);
                    allGameObject.remove(collisionObject1);
                    playMessege(game.format("whoonbanana", tank.playerName, banana.tank.playerName));
                    float svol = getSoundVol(tank.position);
                    if (svol > 0) {
                        game.playSound(Assets.SoundAssets.dahua, svol);
                    }
                    break;
                }
                case 27: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    addProp(tank, 27, collisionObject1);
                    tank.showSkill2Effect();
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Routes each new contact by tags. A body tagged 5 is handled as a missile: grass (2) only
         * rustles, tag 8 is ignored, and any other mapped body takes the hit before the missile
         * explodes. Without a missile, tank contacts go to tankCollinObject and then bullet (8),
         * bomb (30) and smoke bomb (33) contacts are checked.
         */
        @Override
        public void onContactStarted (btPersistentManifold manifold) {

            btCollisionObject obj0 = manifold.getBody0();
            btCollisionObject obj1 = manifold.getBody1();
            int id1 = obj0.getUserValue();
            int id2 = obj1.getUserValue();


            // The same rules apply with the missile on either side; the second branch swaps obj0
            // and obj1.
            if (id1 == 5) {
                //obj0 => missile
                if (id2 == 2) {
                    // The helper slows only tanks, so a missile touching grass just animates the
                    // grass and plays the sound.
                    tankMainTouchGrass(obj0, obj1);
                } else if (id2 == 8) {

                } else {
                    GameObject missileObject = allGameObject.get(obj0);
                    // An unmapped body on either side ends the contact with no explosion.
                    if (missileObject == null ) return;
                    Missile missile = (Missile)missileObject;
                    GameObject hitObject = allGameObject.get(obj1);
                    if (hitObject == null ) return;

                    if (id2 == 7) {
                        Drone d = ((Drone)hitObject);
                        d.destroy();
                    } else if (hitObject instanceof Tank) {
                        Tank tank = (Tank)hitObject;
                        // A missile touching its own shooter returns before explode, so it does
                        // not blow up on launch contact.
                        if (missile.shooter == tank) return;
                        tank.takeMissileHit(missile, missile.shooter);
                    } else if (hitObject instanceof Tree tree) {
                        if (tree.active) {
                            tree.onImpact(MathUtils.atan2(missile.velocity.x, missile.velocity.z));
                        }
                    } else if (hitObject instanceof Wall wall) {
                        if (wall.active) {
                            wall.damage((btRigidBody) obj1);
                        }

                        if (missile.shooter != null && !missile.shooter.isAi) {
                            game.prefs.putInteger("achieve11", game.prefs.getInteger("achieve11") + 1);
                            game.prefs.flush();
                        }
                    }  else if (hitObject instanceof Box box) {
                        if (box.active) {
                            box.breakApart();
                        }
                    }

                    Vector3 v3 = new Vector3();
                    obj0.getWorldTransform().getTranslation(v3);
                    // explode is reached for every mapped target that is not the shooter,
                    // including kinds with no branch above.
                    missile.explode(false);
                }
            }
            else if (id2 == 5) {
                //obj1 => missile
                if (id1 == 2) {
                    tankMainTouchGrass(obj1, obj0);
                } else if (id1 == 8) {

                } else {
                    GameObject missileObject = allGameObject.get(obj1);
                    if (missileObject == null) return;
                    Missile missile = (Missile) missileObject;
                    GameObject hitObject = allGameObject.get(obj0);
                    if (hitObject == null) return;

                    if (id1 == 7) {
                        Drone drone = ((Drone) hitObject);
                        drone.destroy();
                    } else if (hitObject instanceof Tank) {
                        Tank tank = (Tank) hitObject;
                        if (missile.shooter == tank) return;
                        tank.takeMissileHit(missile, missile.shooter);
                    } else if (hitObject instanceof Tree tree) {
                        if (tree.active) {
                            tree.onImpact(MathUtils.atan2(missile.velocity.x, missile.velocity.z));
                        }
                    } else if (hitObject instanceof Wall wall) {
                        if (wall.active) {
                            wall.damage((btRigidBody) obj0);
                        }

                        if (missile.shooter != null && !missile.shooter.isAi) {
                            game.prefs.putInteger("achieve11", game.prefs.getInteger("achieve11") + 1);
                            game.prefs.flush();
                        }
                    } else if (hitObject instanceof Box box) {
                        if (box.active) {
                            box.breakApart();
                        }
                    }

                    Vector3 v3 = new Vector3();
                    obj1.getWorldTransform().getTranslation(v3);
                    missile.explode(false);
                }
            }
            else {
                // A tank hit by a bullet passes through both blocks: tankCollinObject has no case
                // for tag 8 and ignores it, then bulletOnObject handles the bullet with tag 0.
                if (id1 == 0) {
                    //obj0 => tank
                    tankCollinObject(id2, obj0, obj1);
                } else if (id2 == 0) {
                    //obj1 => tank
                    tankCollinObject(id1, obj1, obj0);
                }

                // These checks are chained with else if, so one contact runs at most one of the
                // bullet, bomb and smoke bomb handlers.
                if (id1 == 8) {
                    Bullet2 bullet = (Bullet2) allGameObject.get(obj0);
                    if (bullet == null) return;
                    bulletOnObject(bullet, id2, obj1);

                } else if (id2 == 8) {
                    Bullet2 bullet = (Bullet2) allGameObject.get(obj1);
                    if (bullet == null) return;
                    bulletOnObject(bullet, id1, obj0);

                } else if (id1 == 30) {
                    bomb(obj0, obj1);
                } else if (id2 == 30) {
                    bomb(obj1, obj0);
                }else if (id1 == 33) {
                    smokebomb(obj0, obj1);
                } else if (id2 == 33) {
                    smokebomb(obj1, obj0);
                }
            }
        }

        /**
         * obj1 is the grass and obj0 is what touched it. Only tanks enter slow mode, and contacts
         * by tanks that are not AI raise the achieve12 counter.
         */
        private void tankMainTouchGrass(btCollisionObject obj0, btCollisionObject obj1) {
            Grass grass = (Grass) allGameObject.get(obj1);

            if (grass.active) {
                grass.startAnimation();
            }

            GameObject object = allGameObject.get(obj0);

            if (object instanceof Tank) {
                Tank tank = (Tank)object;

                tank.isSlowMode = true;

                if(!tank.isAi) {
                    game.prefs.putInteger("achieve12", game.prefs.getInteger("achieve12") + 1);
                    game.prefs.flush();
                }
            }

            // The rustle plays for any toucher, missiles included, scaled by distance from the
            // camera.
            float volumnSound = getSoundVol(grass.position);
            if (volumnSound > 0f) {
                game.playSound(MathUtils.randomBoolean() ? Assets.SoundAssets.caita1 : Assets.SoundAssets.caita2, volumnSound);
            }
        }


        /**
         * Only contacts with grass matter when they end; every other pair is ignored.
         */
        @Override
        public void onContactEnded (btPersistentManifold manifold) {
            btCollisionObject obj0 = manifold.getBody0();
            btCollisionObject obj1 = manifold.getBody1();
            int id1 = obj0.getUserValue();
            int id2 = obj1.getUserValue();
            if (id2 == 2) {
                //obj1 is grass
                tankMainWithOutGrass(obj0);
            } else if (id1 == 2) {
                //obj0 is grass
                tankMainWithOutGrass(obj1);
            }
        }


        /**
         * Ending any grass contact clears the tank's slow mode; bodies that are not tanks are
         * ignored.
         */
        private void tankMainWithOutGrass(btCollisionObject obj1) {
            GameObject object = allGameObject.get(obj1);
            if (object instanceof Tank) {
                ((Tank)object).isSlowMode = false;
            }
        }
    }

}
