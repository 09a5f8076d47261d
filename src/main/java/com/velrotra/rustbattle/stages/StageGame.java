package com.velrotra.rustbattle.stages;

import app.assets.ai.PathFinder;
import app.assets.AppState;
import app.assets.Assets;
import app.assets.GameApp;
import app.effects.BlackSmoke;
import app.effects.BulletHole;
import app.effects.Bullet2;
import app.effects.Box;
import app.effects.Chip;
import app.effects.Drone;
import app.game.core.effects.GameObject;
import app.effects.Grass;
import app.game.core.effects.Ground;
import app.effects.OilDrum;
import app.effects.Missile;
import app.effects.Prop;
import app.effects.Smoke;
import app.game.core.effects.Tank;
import app.effects.Tree;
import app.effects.Wall;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.DebugDrawer;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.physics.bullet.dynamics.btConstraintSolver;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.velrotra.rustbattle.actors.ActorMaps;
import com.velrotra.rustbattle.actors.ActorNitrogen;
import com.velrotra.rustbattle.actors.ActorPropIcon;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import var3d.net.center.BaseDialog;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

public class StageGame extends Dialog {

    public Vector3 hitPoint = new Vector3();
    private boolean isFrontDesk = false;
    
    private static btBroadphaseInterface broadphase;
    private static btCollisionConfiguration collisionConfig;
    public static btConstraintSolver constraintSolver;
    public static DebugDrawer debugDrawer;
    private static btDispatcher dispatcher;
    public static btDynamicsWorld dynamicsWorld;
    public static Vector3 gravity = new Vector3(0f, -500, 0f);
    public static Array<Vector3> zones = new Array<>();
    public ActorNitrogen act_nitrogen;
    private RepeatAction actions10;
    private RepeatAction actions4;
    private RepeatAction actions5;
    private RepeatAction actions9;
    public ActorMaps actorMap;
    public PathFinder astar;
    private Button btn_prop0;
    private Button btn_prop1;
    private TextButton btn_skip;
    private ClosestRayResultCallback callback;
    private CameraInputController camController;
    public PerspectiveCamera camera;
    public float cameraDist = 80f;
    public float cellSize;
    private float delta;
    private BaseDialog dialog;
    private BaseDialog dialogNotNetWorkForGameing;
    private Environment environment;
    private Future future;
    private Group grp_rank;
    public ActorPropIcon icon_prop0;
    public ActorPropIcon icon_prop1;
    public Image img_black;
    private Image img_centerBg;
    public Image img_clipChange;
    private Image img_hand;
    private Image img_setting;
    private Image img_shoot;
    private Image img_shoot_ext;
    public Image img_speedUp;
    private Image img_wifi;
    private int int_coin;
    private int int_time;
    public Vector3[] intersections;
    private boolean isShadow;
    public EffectLabel lab_beKill;
    public EffectLabel lab_coin;
    public EffectLabel lab_kill;
    public EffectLabel lab_missileNumber;
    public EffectLabel lab_time;
    private EffectLabel lab_wifi;
    private EventListener listener;
    public boolean[] map;
    public int mapHeight;
    public float mapSize;
    public float mapSizeMax;
    public float mapSizeMin;
    public int mapWidth;
    private Model model;
    private ModelBatch modelBatch;
    private float prefVaule;
    private ModelBatch shadowBatch;
    private DirectionalShadowLight shadowLight;
    public Tank tank;
    private TextureAttribute textureAttribute;
    private TextureAttribute textureAttribute_mini;
    private Touchpad touchpad;
    public Array<Tank> arr_tanks = new Array<Tank>();
    public Array<Tank> dead_tanks = new Array<Tank>();
    public Array<Drone> arr_drones = new Array<Drone>();
    public Array<EffectLabel> lab_messeges = new Array<EffectLabel>();
    private boolean isLeftHanded=true;
    private boolean isDrawDrift = true;
    private boolean isAndroid =false;
    private Array<GameObject> maps = new Array<GameObject>();
    public Array<GameObject> tests = new Array<GameObject>();
    public Array<GameObject> arrowArray=new Array<GameObject>();
    private Array<GameObject> grasses = new Array<GameObject>();
    public Array<Tree> trees = new Array<Tree>();
    public Array<Wall> walls = new Array<Wall>();
    public  Array<OilDrum> oildrums = new Array<OilDrum>();//汽油桶
    public  Array<Box> boxs = new Array<Box>();//木箱子
    public Array<Prop> props = new Array<Prop>();//道具
    public Array<Prop> arr_props = new Array<Prop>();//道具
    public Array<Missile> missiles = new Array<Missile>();
    public Array<Bullet2> bullets = new Array<Bullet2>();
    /**
     * newObject reads the model field only when the pool first needs a new object, so model must
     * be set before the first obtain().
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
    public Array<Ground> burning_grounds = new Array<Ground>();
    public Array<BulletHole> bulletHoles = new Array<BulletHole>();
    public Pool<BulletHole> bulletHolePool = new Pool<BulletHole>() {
        protected BulletHole newObject() {
            return new BulletHole(model);
    }};//弹孔
    public Array<Chip> chips = new Array<Chip>();
    public HashMap<btRigidBody, GameObject> allGameObject = new HashMap<btRigidBody, GameObject>();
    public Array<String> names = new Array<String>();
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    Comparator< Tank >comp = new Comparator<Tank>() {
        // Ranking order: dead tanks go to the end, and living tanks are ordered by points, highest
        // first. Two dead tanks, or two with equal points, compare equal.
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
    private int def_rank = 100;
    public int subdivision = 20;
    private int number = 0;
    /**
     * Tile grid for createHelpMap, indexed [x][y], with y laid out along world z.
     */
    private int teildMaps[][] = new int[10][10];//所有格子
    private Vector3 defEnd = new Vector3();
    private Vector3 defFrom = new Vector3();
    private float toCameraDist = 0;
    private float toPointy = 0;
    private boolean isBeAttacked = false;
    private int beAttackedPlayTime = 0;
    private Actor actorAtrrackedControl = new Actor();
    public boolean isGameOver = false;
    public boolean isStop = false;


    public StageGame(Game game) {
        super(game);
    }

    private void clicFastActions(final float secondTime) {
        // Clearing first keeps repeated calls from stacking more forever actions on the hand.
        img_hand.clearActions();
        // The scale and colour loops run side by side with the same timing: a 0.3 s press, a hold
        // of secondTime, then a 0.3 s release. For example, secondTime 0.4 gives a 1 s cycle.
        img_hand.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1, 1), Actions.scaleTo(0.8f, 0.8f, 0.3f), Actions.delay(secondTime), Actions.scaleTo(1, 1, 0.3f))));
        img_hand.addAction(Actions.forever(Actions.sequence(Actions.color(Color.WHITE), Actions.color(Color.LIGHT_GRAY, 0.3f), Actions.delay(secondTime), Actions.color(Color.WHITE, 0.3f))));
        img_hand.setVisible(true);
    }


    private void coloseArrow() {
        for (GameObject arrow : arrowArray)
            arrow.visible = false;
    }

    private Tank creatTank() {
        // Enemy level is the saved level plus or minus up to 10, clamped to 0..99. For example, a
        // saved 95 can roll 105, which is stored as 99.
        int level = game.preferences.getInteger("level") + MathUtils.random(-10,10);
        if (level < 0) {
            level = 0;
        } else if (level > 99) {
            level = 99;
        }
        int[][] price = ((GameApp) game).priceTable;

        IntArray arrl = new IntArray();
        for (int a = 0; a < price.length; a++) {
            if (level >= price[a][4]) {
                arrl.add(a);
            }
        }
        // random(3) is inclusive (0..3). One time in four any qualifying price row is picked;
        // otherwise peek gives the highest-index row the level allows. At least one row must have
        // price[a][4] <= level.
        int m = MathUtils.random(3);
        int id;
        if (m == 0) {
            id = arrl.random();
        } else {
            id = arrl.peek();
        }

        Tank newtank = new Tank(game, model, id, true);
        int exp = MathUtils.random(0, AppState.cellToPixel(level) - 1);
        newtank.setLevel(level, exp);
        Vector3 p = getBirthPoint();
        newtank.transform.setToTranslation(p);
        newtank.placeAboveGround();
        arr_tanks.add(newtank);
        // Keyed by its body, so a lookup from a btRigidBody finds this tank.
        allGameObject.put(newtank.body, newtank);

        // When selectedIndex is 2, playerName and the label are left as they are and the counter
        // does not advance, so the cpu numbers stay consecutive.
        if (AppState.selectedIndex != 2) {
            number++;
            String s2 = Assets.StringKeys.cpu + number;
            newtank.playerName = s2;
            newtank.nameLabel.setText(s2);
        }
        return newtank;
    }

    private void createGrass(float x, float z) {
        // The spot moves up to 0.45 of a tile each way; with mapSize 100 that is at most 45 units
        // on x and on z.
        float min = -mapSize * 0.45f;
        float max = mapSize * 0.45f;
        x += MathUtils.random(min, max);
        z += MathUtils.random(min, max);
        // The ray runs from mapSize above to mapSize below, and nothing is placed on a miss. On a
        // hit, the shared hitPoint is read right away, before another cast can overwrite it.
        if (getLandY(new Vector3(x, mapSize, z), new Vector3(x, -mapSize, z))) {
            // random(10) is inclusive (0..10): a box comes up 1 time in 11, an oil drum 1 in 11,
            // and grass the other 9.
            int m=MathUtils.random(10);
            if(m==0){//木箱子
                Box box= new Box(model);
                box.transform.setTranslation(hitPoint.cpy()).rotate(Vector3.Y, MathUtils.random(180));
                // Copies the translation into position so the two agree before placeAboveGround.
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

    private void createHelpMap() {//创建细分地图
        ModelInstance land = new ModelInstance(model, "land_0_0");
        BoundingBox bb = new BoundingBox();
        land.calculateBoundingBox(bb);
        // One tile is as wide as land_0_0. The map spans teildMaps.length tiles, from 0 to
        // mapSizeMax.
        mapSize = bb.getWidth();
        mapSizeMax = mapSize * teildMaps.length;
        mapSizeMin = 0;
        int size = teildMaps.length;
        for (int x = 0; x < size; x += 2) {
            for (int y = 0; y < size; y += 2) {
                int value = -1;
                // With size 10 this matches only x == 4, and the 2x2 writes below also set x == 5,
                // so flat land (0) fills the two middle columns x = 4 and 5 for every y, and all
                // other cells start at -1. The 2x2 writes need an even size.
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
                // Only cells still at -1 can become slopes, and a neighbour counts only when it is
                // exactly 0. Cells already turned into slope ids here never count as land, so the
                // scan order does not change the result.
                if (teildMaps[x][y] == -1) {
                    int right = getRightId(x, y);//获取右侧的地图id
                    int left = getLeftId(x, y);
                    int down = getDownId(x, y);
                    int up = getUpId(x, y);
                    // Slope ids: 10-13 are corners, 20-23 straight sides, and 30-33 cells that
                    // touch land only diagonally. A -1 cell with no land next to it stays -1.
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
                    // random(10) is inclusive (0..10), so variants 1 and 2 each come up 1 time in
                    // 11 and variant 0 the other 9 times.
                    int n = MathUtils.random(10);
                    if (n > 2)
                        n = 0;
                    // id minus the group base (10, 20 or 30) leaves 0..3, which picks the
                    // variant's turn.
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
                // Nets go on the west edge of x == 0 and of band column x == 4, and on the east
                // edge of x == 9 and of x == 5, turned 180 degrees. This fences both the flat band
                // and the outer border.
                if (x == 0)
                    createIronNet(posx-mapSize*0.5f, posz, 0, 0,5);
                else if (x == size / 2 - 1)
                    createIronNet(posx-mapSize*0.5f, posz, 0, 0,5);
                else if (x == size - 1)
                    createIronNet(posx+mapSize*0.5f, posz, 0, 180,5);
                else if (x == size / 2)
                    createIronNet(posx+mapSize*0.5f, posz, 0, 180,5);
                if (y == 0) {
                    createIronNet(posx, posz-mapSize*0.5f, 0, 90,-5);

                    // Unlike the nets, the cliff piece gets no physics body.
                    GameObject fangjin=new GameObject(model,"cliff");
                    fangjin.transform.setTranslation(posx,0,(float) (posz- bb.getWidth()*0.5)).rotate(Vector3.Y, 90);
                    fangjin.transform.getTranslation(fangjin.position);
                    maps.add(fangjin);
                }
                else if (y == size - 1)
                    createIronNet(posx, posz+mapSize*0.5f, 0, 90,5);
            }



        // 创建草地--------------------
        game.getRootGroup().addAction(Actions.sequence(Actions.delay(0.1f, Actions.run((new Runnable() {
            // Runs 0.1 s later from the root group's actions, after this method has returned.
            // There are 300 tries. createGrassOnly adds a further ±0.45 tile jitter, and only
            // spots whose downward ray hits get grass, so fewer than 300 may appear.
            @Override
            public void run() {
                for (int a = 0; a < 300; a++) {
                    float x = MathUtils.random(mapSizeMin, mapSizeMax);
                    float z = MathUtils.random(mapSizeMin, mapSizeMax);
                    createGrassOnly(x, z);
                }

            }
        })))));
    }

    private void createIronNet(float x, float z, float y, float angle, float roff) {
        GameObject tree = new GameObject(model, "ironnet");
        // Raises the net by half its height so its base rests at y.
        tree.transform.setTranslation(x, y+ tree.bounds.getHeight()*0.5f, z).rotate(Vector3.Y, angle);
        tree.transform.getTranslation(tree.position);
        maps.add(tree);
        tree.createBody(tree.createBoxShape(1,5,1), 0);
        tree.body.setUserValue(3);
        // static collision object
        tree.body.setCollisionFlags(1);
        // The body gets a copy, so translate does not move the visible net. The body sits roff
        // along the net's own rotated x axis and half a height up.
        Matrix4 mm=tree.transform.cpy();
        tree.body.setWorldTransform(mm.translate(roff, tree.bounds.getHeight()*0.5f, 0));
        tree.body.activate(true);
    }


    private Vector3 tempPosition = new Vector3();

}
