package com.velrotra.rustbattle.stages;

import app.assets.ModelAssets;
import app.assets.Sounds;
import app.effects.BulletHole;
import app.effects.Box;
import app.effects.BurningGround;
import app.effects.Bullet2;
import app.effects.BlackSmoke;
import app.effects.Chip;
import app.effects.Drone;
import app.effects.GameObject;
import app.effects.Missile;
import app.effects.OilDrum;
import app.effects.Prop;
import app.effects.Smoke;
import app.effects.Tank;
import app.effects.Tree;
import app.effects.Wall;
import app.assets.ai.PathFinder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.velrotra.rustbattle.actors.ActorMaps;
import com.velrotra.rustbattle.actors.ImageKill;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import var3d.net.center.ActorBuilder;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class StageGame extends Dialog {
    public static btDynamicsWorld dynamicsWorld;
    public static Array<Vector3> zones = new Array<>();
    public ActorMaps actorMap;
    public PathFinder astar;
    private ClosestRayResultCallback callback;
    private CameraInputController camController;
    public PerspectiveCamera camera;
    public float cellSize;
    private Environment environment;
    private Future future;
    private Group grp_rank;
    public Vector3[] intersections;
    public EffectLabel lab_kill;
    public boolean[] map;
    public int mapHeight;
    public float mapSize;
    public int mapWidth;
    private Model model;
    private ModelBatch modelBatch;
    private ModelBatch shadowBatch;
    private DirectionalShadowLight shadowLight;
    public Tank tank;
    private TextureAttribute textureAttribute;
    private TextureAttribute textureAttribute_mini;
    public Array<Tank> arr_tanks = new Array<>();
    public Array<Drone> arr_drones = new Array<>();
    public Array<EffectLabel> lab_messeges = new Array<>();
    private Array<GameObject> maps = new Array<>();
    public Array<GameObject> tests = new Array<>();
    private Array<GameObject> grasses = new Array<>();
    public Array<Tree> trees = new Array<>();
    public Array<Wall> walls = new Array<>();
    public Array<OilDrum> oildrums = new Array<>();
    public Array<Box> boxs = new Array<>();
    public Array<Prop> props = new Array<>();
    public Array<Prop> arr_props = new Array<>();
    public Array<Missile> missiles = new Array<>();
    public Array<Bullet2> bullets = new Array<>();
    public Array<Smoke> smokes = new Array<>();
    /**
     * New pooled effects are built from model, so model must be set before the first obtain; after
     * dispose it is null.
     */
    public Pool<Smoke> smokePool = new Pool<Smoke>() {
        @Override
        protected Smoke newObject() {
            return new Smoke(StageGame.this.model);
        }
    };
    public Pool<BlackSmoke> smokeBlackPool = new Pool<BlackSmoke>() {
        @Override
        protected BlackSmoke newObject() {
            return new BlackSmoke(StageGame.this.model);
        }
    };
    public Array<BurningGround> burning_grounds = new Array<>();
    public Array<BulletHole> bulletHoles = new Array<>();
    public Pool<BulletHole> bulletHolePool = new Pool<BulletHole>() {
        @Override
        protected BulletHole newObject() {
            return new BulletHole(StageGame.this.model);
        }
    };
    public Array<Chip> chips = new Array<>();
    public HashMap<btRigidBody, GameObject> allGameObject = new HashMap<>();
    public Array<String> names = new Array<>();
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    public int subdivision = 20;
    private int[][] teildMaps;
    private Vector3 defEnd;
    private Vector3 defFrom;
    public Vector3 hitPoint;
    private Vector3 tempPosition;


    @Override
    public void dispose() {
        clear();
        super.dispose();


        // true interrupts the scheduled task if it is running, so it cannot touch the fields
        // nulled below.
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
            // Each object is released before its list is cleared and nulled; clearing alone would
            // drop the references without releasing them.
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
            btRigidBody key = entry.getKey();
            // dynamicsWorld is static and outlives this stage, so every body registered here must
            // be removed from it, or the world would keep stepping bodies whose owners are gone.
            dynamicsWorld.removeRigidBody(key);


        }
        allGameObject.clear();
        allGameObject = null;

        // Array
        names.clear();
        names = null;


        executorService = null;

        comp = null;


        map = null;
        intersections = null;
        if (astar != null) astar.dispose();
        // zones is static, so it is emptied rather than nulled; the next stage reuses the same
        // array.
        zones.clear();
        teildMaps = null;
        defEnd = null;
        defFrom = null;

        callback.dispose();

        hitPoint = null;

        tempPosition = null;
        // Drops the mesh records kept for this application so they are not held after the stage is
        // gone.
        Mesh.clearAllMeshes(Gdx.app);

        System.gc();
    }

    public void createKillLight() {
        ActorBuilder builder = game.actorBuilder(ImageKill.class);
        builder.clear();
        builder.setLayer(1);
        builder.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
        final ImageKill img_light = (ImageKill) builder.build();
        // Pops from scale 0 to 1.5 over 0.4s, settles to 1 over 0.2s, holds 0.5s, then flies to
        // the kill label over 1s: 2.1s in all before the run step.
        img_light.addAction(sequence(scaleTo(0, 0), scaleTo(1.5f, 1.5f, 0.4f), scaleTo(1f, 1f, 0.2f), delay(0.5f), moveToAligned(lab_kill.getX(Align.center), lab_kill.getY(Align.center),//
                Align.center, 1,//
                Interpolation.pow3//
                ), run(new Runnable() {
            @Override
            public void run() {
                img_light.remove();


                game.playSound(Sounds.iceit);
                createPropLight(lab_kill.getX(Align.center), lab_kill.getY(Align.center));
                // The label is updated only when the icon arrives, so the count changes in step
                // with the animation.
                lab_kill.setText(tank.kills + "");
            }
        })//
        ));
        game.playSound(Sounds.killone);
        // A missing key reads as 0, so the first kill stores 1; flush writes it out at once.
        game.prefs.putInteger("achieve5", game.prefs.getInteger("achieve5") + 1);
        game.prefs.flush();
    }


    /**
     * Each texture attribute is built on first use and cached, so switching back and forth loads
     * each texture only once.
     */
    public void changeHD(boolean hd) {
        TextureAttribute tex;
        if (hd) {
            if (textureAttribute == null) {
                textureAttribute = TextureAttribute.createDiffuse(game.loadTextureAsset(ModelAssets.model_png).getTexture());
            }
            tex = textureAttribute;
        } else {
            if (textureAttribute_mini == null) {
                textureAttribute_mini = TextureAttribute.createDiffuse(game.loadTextureAsset(ModelAssets.model_mini).getTexture());
            }
            tex = textureAttribute_mini;
        }
        // Model instances hold copies of the materials, so setting the model alone would not reach
        // objects already created; each list below is updated as well.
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


    public void createAstar() {
        mapWidth = subdivision * 20;
        mapHeight = subdivision * 20;
        cellSize = mapSize / subdivision;
        // Cells are stored row-major: index = y * mapWidth + x. Cells never visited below stay
        // false (blocked) and their intersections entry stays null.
        map = new boolean[mapWidth * mapHeight];

        intersections = new Vector3[map.length];

        // zones is static and shared, so it is emptied before refilling; otherwise a second call
        // would keep the previous map's spawn points.
        zones.clear();
        // cast a ray down through every inner cell to find walkable ground
        for (int y = 2; y < mapHeight - 2; ++y) {

            // The outer two rows and columns are skipped and stay blocked.
            for (int x = 2; x < mapWidth - 2; ++x) {
                final float pX = x * cellSize;
                final float pY = y * cellSize;

                // The ray runs vertically from +mapSize down to -mapSize, so ground is found at
                // any height within that range.
                final Vector3 from = new Vector3(pX, mapSize, pY);
                final Vector3 end = new Vector3(pX, -mapSize, pY);
                boolean hit = getLandY(from, end);
                map[y * mapWidth + x] = hit;
                // hitPoint is a single shared field, so each cell keeps its own copy. The copy is
                // stored even when hit is false.
                intersections[y * mapWidth + x] = hitPoint.cpy();
                // Only walkable cells more than 10 cells from every edge become zones. The y bound
                // uses mapWidth, which equals mapHeight because the grid is square.
                if (x > 10 && x < mapWidth - 10 && y > 10 && y < mapWidth - 10 && hit) {
                    zones.add(intersections[y * mapWidth + x]);
                }

            }
        }
        astar = new PathFinder(mapWidth, mapHeight) {
            @Override
            protected boolean isValid(int x, int y) {
                int index = x + (y * mapWidth);

                // Any flat index outside the array counts as not walkable, so the path finder
                // never reads past map.
                return (index >= map.length || index < 0) ? false : map[index];

            }
        };
    }

}
