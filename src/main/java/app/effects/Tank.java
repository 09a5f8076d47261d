/*
 * Runs one tank through a battle, for the player or an AI. The constructor copies the model's
 * track, barrel and cockpit nodes into arrays that can be swapped for animation. It also builds a
 * Bullet sphere body and a screen-space HUD group, and for AI tanks a state machine and prop
 * icons. Each update turns speed, yaw and nitro into body velocity, steps the track and recoil
 * frames, and rebuilds the muzzle and aim offsets that fireMissile and fireMissileAt read.
 * renderTrails probes the ground to set pitch, roll and trails, and render draws the hull and any
 * marker or effect. Damage enters through takeMissileHit and takeDamage and can end in explode;
 * release tears the tank down once.
 */
package app.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.ClosestNotMeRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btSphereShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.velrotra.rustbattle.actors.ActorPropIcon;
import com.velrotra.rustbattle.actors.ActorSchedule;
import com.velrotra.rustbattle.actors.ImageLight;
import com.velrotra.rustbattle.stages.StageGame;
import app.assets.AppState;
import app.assets.Assets;
import app.assets.GameApp;
import app.assets.ai.TankState;
import var3d.net.center.ActorBuilder;
import var3d.net.center.EffectLabel;
import var3d.net.center.Game;

/**
 * A player or AI tank. It owns its physics body, the animated model nodes, the screen-space life
 * bar group and the missile firing. Tank index 0..7 picks the model prefix, the chip row and, via
 * index / 2, the track and turret tables. update runs once per frame and render once per drawn
 * frame.
 */
public class Tank extends GameObject
{
    /**
     * Off-stage tween holder for the knockback and slip spin; update applies its rotation, in
     * degrees, about upVector, and slipAt copies it into yaw when the slip ends.
     */
    private Actor spinActor;
    private Color tint;
    /**
     * One copy per track frame; update shows exactly one of them at a time, picked from
     * trackIndex.
     */
    private Array<Node> trackNodes;
    /**
     * Ten barrel copies, copy i pushed i × 0.8 along local z, so stepping through them during a
     * shot draws the recoil.
     */
    private Array<Node> barrelNodes;
    /**
     * Ten cockpit copies, copy i pushed i × 0.3 along local z, stepped in lockstep with
     * barrelNodes while firing.
     */
    public Array<Node> cockpitNodes;
    /**
     * Track frame count per tank type (index / 2).
     */
    private int[] trackCounts;
    /**
     * Per tank type, y is the muzzle height and z the muzzle distance; update negates z so the
     * muzzle lies along local -z.
     */
    private Vector3[] turretOffsets;
    public String playerName;
    /**
     * Damage handlers can push this below zero; getHealthRatio clamps the ratio it reports to
     * 0..1.
     */
    public int health;
    public int maxHealth;
    public int experience;
    public int experienceToNextLevel;
    public int level;
    public int totalExperience;
    public int magazineSize;
    public int attackPower;
    public int armor;
    /**
     * Rounds outside the magazine; reloadMagazine moves them into magazineAmmo up to magazineSize.
     */
    public int reserveAmmo;
    /**
     * shoot spends one per shot and refuses to fire at zero.
     */
    public int magazineAmmo;
    /**
     * targetYaw minus yaw from the last updateMovement, used as the first Euler angle of the
     * barrel, cockpit and light nodes.
     */
    public float angleDelta;
    public boolean redLineVisible;
    public ModelInstance redLine;
    /**
     * Degrees; updateTrackAngles moves it one degree per call toward targetRoll.
     */
    public float roll;
    private float probeX;
    private float probeZ;
    public float targetRoll;
    public float pitch;
    /**
     * Radians, kept in -π..π by updateMovement; 0 faces -z.
     */
    public float yaw;
    public float targetYaw;
    public float targetPitch;
    public ModelInstance skill1Model;
    public ModelInstance skill2Model;
    public ModelInstance lightModel;
    public int score;
    public int kills;
    public int hitCount;
    private Actor skill2Actor;
    public int tickBudget;
    /**
     * Screen point above the hull where the HUD group is anchored.
     */
    public Vector3 screenPosition;
    private Vector3 upVector;
    /**
     * One row per tank index 0..7 listing the chip node suffixes explode spawns; a repeated suffix
     * spawns that piece more than once.
     */
    private int[][] chipIndices;
    public float speed;
    public float maxSpeed;
    public boolean isSlowMode;
    public boolean isSpinningOut;
    /**
     * Gravity given to debris chips, separate from the tank body's gravity.
     */
    private Vector3 gravity;
    public GameObject aimIndicator;
    private boolean showTarget;
    public Vector3 rayFrom;
    private Vector3 rayTo;
    /**
     * Written by rayHit on a hit and read by updateTrackAngles.
     */
    private Vector3 hitPoint;
    public Array<Vector2> waypoints;
    public Vector2 targetPoint;
    /** Where the last mode 2 stuck check in TankState.WALKSTEPS found this tank. */
    public Vector3 walkFrom;
    /**
     * Counts 0..trackCount-1 and wraps to 0.
     */
    private int trackIndex;
    /**
     * Runs 0..10 during a firing cycle; reaching 10 ends the cycle in update.
     */
    private int barrelIndex;
    /**
     * Nitro flame length in steps of 0.5 units along local z, 0..32.
     */
    private int fireOffset;
    /**
     * Lets the tracks advance only every second frame at normal speed.
     */
    private int stepCounter;
    private Vector3 velocity;
    /**
     * Vector from position to the muzzle, rebuilt each update from turretOffset, roll, pitch and
     * targetYaw.
     */
    public Vector3 muzzleOffset;
    /**
     * Like muzzleOffset but ten times longer along -z, so position + aimOffset is a point far
     * ahead of the barrel.
     */
    private Vector3 aimOffset;
    public float acceleration;
    public boolean isMovingToTarget;
    public boolean isKnockedBack;
    public boolean isFrozen;
    private Vector2 aimTarget;
    /**
     * Render calls since chooseTarget last showed the marker.
     */
    private int markerTimer;
    private int spinAngle;
    private int levelUpAngle;
    private int tankIndex;
    public boolean reloading;
    public boolean skill2Active;
    public boolean isAi;
    private Game app;
    public StageGame stage;
    private PerspectiveCamera camera;
    private Array<String> names;
    /**
     * HUD anchor height above position: 1.5 × model height, e.g. a height of 10 gives 15.
     */
    private int labelHeight;
    /**
     * Distance from the centre to each ground probe: 0.45 × model width.
     */
    private float halfWidth;
    private int trackCount;
    /**
     * index rounded down to even, so tanks 2k and 2k+1 share track, light and fire nodes.
     */
    private int trackTankIndex;
    private Node firstTrackNode;
    private Node barrelNode;
    private Node cockpitNode;
    private Trail leftTrail;
    private Trail rightTrail;
    private Node fireNode;
    private Vector3 turretOffset;
    private ModelInstance targetMarker;
    private ModelInstance protectModel;
    public boolean isDead;
    /**
     * Ray callback built with this tank's body so ground and aim rays skip the own hull.
     */
    private ClosestNotMeRayResultCallback rayCallback;
    private Node lightNode;
    public StateMachine<Tank, TankState> stateMachine;
    public boolean autoKill;
    public boolean paused;
    public boolean debugMode;
    public ActorPropIcon prop0Icon;
    public ActorPropIcon prop1Icon;
    public int nitro;
    public Group rootGroup;
    public Image lifeFrame;
    public Image lifeFill;
    public Image lifeBackground;
    private ActorSchedule nitroGauge;
    private Image reloadIcon;
    private Group clockGroup;
    private Image pointer;
    private ImageLight levelUpImage;
    private Color skill1Color;
    private Color skill2Color;
    private Color lightColor;
    public Sound engineSound;
    /**
     * Id of the looping engine sound started in aimAt; volume and pitch changes target this id.
     */
    private long engineSoundId;
    public int maxNitro;
    private boolean skill1Active;
    private Actor skill1Actor;
    private boolean disposed;
    public EffectLabel nameLabel;
    public EffectLabel levelLabel;
    public boolean isFiring;
    public float moveX;
    public float moveZ;
    public Object goal;

    /**
     * handleMessage compares it with 18 before stopping at goal.
     */
    public int goalKind;
    public Drone drone;

    public boolean levelUpActive;

    public boolean nitroActive;
    public Tank lastAttacker;
    public int tickCount;
    public int points;

    /**
     * index must be 0..7: chipIndices has eight rows and trackCounts four entries indexed by index
     * / 2. isAi picks the name, colours, marker, state machine, prop icons and engine sound.
     */
    public Tank(Game app, Model model, int index, boolean isAi)
    {
        // nodes.removeIndex(0) further down drops the first entry this call puts in nodes, before
        // the animated copies are added.
        super(model, "tank" + index, "tank" + index + "_cockpit");
        tint = Color.CYAN;
        trackNodes = new Array<>();
        barrelNodes = new Array<>();
        cockpitNodes = new Array<>();
        // Example: index 5 gives type 2, so nine track frames.
        trackCounts = new int[] {4, 4, 9, 5};
        // Entry 1 sits two units lower than the others.
        turretOffsets = new Vector3[] { new Vector3(0f, 13f, 20f),
                new Vector3(0f, 11f, 20f), new Vector3(0f, 13f, 20f), new Vector3(0f, 13f, 20f)};
        speed = 0f;
        maxSpeed = 100;
        acceleration = 1;
        reloading = true;
        skill2Active = false;
        isSpinningOut = false;
        autoKill = false;
        debugMode = false;
        playerName = "Var3D";
        spinActor = new Actor();
        health = 100;
        maxHealth = 100;
        experience = 0;
        experienceToNextLevel = 10;
        level = 1;
        magazineSize = 5;
        attackPower = 20;
        armor = 0;
        redLine = new ModelInstance(model, "redline");
        skill1Model = new ModelInstance(model, "skill1");
        skill2Model = new ModelInstance(model, "skill2");
        lightModel = new ModelInstance(model, "uselight");
        skill2Actor = new Actor();
        screenPosition = new Vector3();
        upVector = new Vector3();
        // Rows are chosen by tank index, not by type; row 0 spawns eleven pieces, rows 5 to 7
        // seven each.
        chipIndices = new int[][] {{0, 0, 1, 1, 2, 3, 4, 5, 6, 7, 7}, {0, 0, 1, 2, 3, 4, 5, 6, 6},
                {0, 1, 2, 3, 4, 5, 6, 6}, {0, 1, 2, 3, 4, 4, 5}, {0, 0, 1, 2, 3, 4, 4, 4, 4},
                {0, 1, 2, 3, 3, 3, 3}, {0, 1, 2, 3, 3, 3, 3}, {0, 1, 2, 3, 3, 3, 3}};
        // -200 on y, so chips fall fast.
        gravity = new Vector3( 0, -200, 0 );
        showTarget = false;
        rayFrom = new Vector3();
        rayTo = new Vector3();
        hitPoint = new Vector3();
        waypoints = new Array<>();
        targetPoint = new Vector2();
        walkFrom = new Vector3();
        trackIndex = 0;
        barrelIndex = 0;
        fireOffset = 0;
        stepCounter = 0;
        velocity = new Vector3();
        muzzleOffset = new Vector3();
        aimOffset = new Vector3();
        angleDelta = 0;
        aimTarget = new Vector2();
        markerTimer = 0;
        spinAngle = 0;
        levelUpAngle = 0;
        skill1Active = false;
        skill1Actor = new Actor();
        disposed = false;
        aimIndicator = new GroundMarker(app);
        this.tankIndex = index;
        this.isAi = isAi;
        // Removes the first node the super call placed, before the track, barrel and cockpit
        // copies are added to nodes.
        nodes.removeIndex(0);
        this.app = app;
        this.stage = app.getStage(StageGame.class);
        this.camera = stage.camera;
        names = stage.names;
        // Height and width come from bounds, which must already be set by the super call.
        labelHeight = (int) (bounds.getHeight() * 1.5d);
        halfWidth = bounds.getWidth() * 0.45f;
        autoKill = app.prefs.getBoolean("isautokill", true);
        ((ColorAttribute) redLine.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Color.WHITE);
        // Names are drawn without replacement from the stage's shared list; it is refilled with
        // loadName when fewer than ten remain, so removeIndex never sees an empty list.
        if(isAi)
        {
            if(names.size < 10)
            {
                stage.loadName();
            }

            // random(size - 1) is inclusive, so any entry can be picked.
            playerName = names.removeIndex(MathUtils.random(names.size - 1));
            tint = Color.RED;
        }
        else
        {
            // Only the player sets active here; update shows the HUD group only while active is
            // true.
            active = true;
        }

        // Example: index 5 gives tankType 2, trackCount 9 and trackTankIndex 4, so it uses tank4's
        // track, light and fire nodes.
        int tankType = index / 2;
        trackCount = trackCounts[tankType];
        trackTankIndex = index;
        if(index % 2 > 0)
        {
            --trackTankIndex;
        }

        // Track copies are taken from trackTankIndex, the even partner, while barrel and cockpit
        // below use index itself.
        for(int i = 0; i < trackCount; ++i)
        {
            Node n = model.getNode("tank" + trackTankIndex + "_track_" + i).copy();
            trackNodes.add(n);
        }

        firstTrackNode = trackNodes.first();
        nodes.add(firstTrackNode);
        // calculateTransforms(true) bakes each shifted translation; copy 9 sits 7.2 units back.
        for(int i = 0; i < 10; ++i)
        {
            Node n = model.getNode("tank" + index + "_barrel").copy();
            n.translation.add(0, 0, i * 0.8f);
            n.calculateTransforms(true);
            barrelNodes.add(n);
        }

        barrelNode = barrelNodes.first();
        nodes.add(barrelNode);
        // Cockpit copies step by 0.3, so copy 9 sits 2.7 units back.
        for(int i = 0; i < 10; ++i)
        {
            Node n = model.getNode("tank" + index + "_cockpit").copy();
            n.translation.add(0, 0, i * 0.3f);
            n.calculateTransforms(true);
            cockpitNodes.add(n);
        }

        cockpitNode = cockpitNodes.first();
        nodes.add(cockpitNode);
        // The 1.8 radius is replaced right away by half the model height, e.g. height 10 gives
        // radius 5.
        final btSphereShape shape = createSphereShape(1.8f);
        shape.setUnscaledRadius(bounds.getHeight() * 0.5f);
        createBody(shape, 1);
        body.setRestitution(0.1f);
        body.setUserValue(0);
        // This callback ignores the own body, so probes from inside the hull report the ground
        // instead.
        rayCallback = new ClosestNotMeRayResultCallback(body);
        // lightNode and fireNode are kept outside nodes until shoot or startNitro adds them.
        lightNode = model.getNode("tank" + trackTankIndex + "_light").copy();
        leftTrail = new Trail(app);
        rightTrail = new Trail(app);
        fireNode = model.getNode("tank" + trackTankIndex + "_fire").copy();
        turretOffset = turretOffsets[tankType];
        // The marker drawn over this tank when another tank targets it: red on the player, cyan on
        // AI tanks.
        if(!isAi)
        {
            targetMarker = new ModelInstance(model, "target_red");
        }
        else
        {
            targetMarker = new ModelInstance(model, "target_cyan");
            // Only AI tanks get a state machine; every call to it in this class is reached only
            // with isAi set.
            stateMachine = new DefaultStateMachine<>(this, TankState.START);

            ActorBuilder prop0Builder = app.createActor(ActorPropIcon.class);
            prop0Builder.touchOff();
            prop0Builder.setName("propicon0");
            prop0Icon = (ActorPropIcon) prop0Builder.getActor();

            ActorBuilder prop1Builder = app.createActor(ActorPropIcon.class);
            prop1Builder.touchOff();
            prop1Builder.setName("propicon1");
            prop1Icon = (ActorPropIcon) prop1Builder.getActor();
        }
        // The same value is restored in no other method here; addNitro clamps to maxNitro.
        maxNitro = 400;
        nitro = 400;
        protectModel = new ModelInstance(model, "protect");
        // The group spans the whole stage so children can be placed in its own coordinates;
        // updateLifeBarPosition moves and scales it each render.
        ActorBuilder<Group> rootBuilder = app.group(100, 100);
        rootBuilder.touchOff();
        rootBuilder.setVisible(true);
        rootBuilder.setSize(this.stage.getFullWidth(), this.stage.getFullHeight());
        rootGroup = rootBuilder.addTo(this.stage);
        // Bottom origin makes scaling pivot on the anchor point below the bar.
        rootGroup.setTransform(false);
        rootGroup.setOrigin(Align.bottom);
        ActorBuilder<Image> lifeFrameBuilder = app.image(Assets.ImageAssets.tank_life01);
        lifeFrameBuilder.setPosition(rootGroup.getWidth() / 2f, 0f, Align.bottom);
        lifeFrame = lifeFrameBuilder.addTo(rootGroup);
        ActorBuilder<Image> lifeFillBuilder = app.image(Assets.ImageAssets.tank_life02);
        lifeFillBuilder.setPosition(rootGroup.getWidth() / 2f, 0f, Align.bottom);
        lifeFill = lifeFillBuilder.addTo(rootGroup);
        ActorBuilder<Image> lifeBackgroundBuilder = app.image(Assets.ImageAssets.tank_levlebg);
        lifeBackgroundBuilder.setPosition(lifeFrame.getX(), lifeFrame.getY(Align.center), Align.right);
        lifeBackground = lifeBackgroundBuilder.addTo(rootGroup);
        // Origin x 0 makes setScaleX shrink the fill toward its left end.
        lifeFill.setOrigin(0, lifeFrame.getOriginY());
        ActorBuilder<EffectLabel> nameBuilder = app.label(playerName);
        nameBuilder.setColor(tint);
        nameLabel = nameBuilder.addTo(rootGroup);
        nameLabel.setFontScale(0.5f);
        nameLabel.setAlignment(Align.bottom);
        nameLabel.setPosition(lifeFrame.getX(Align.center), lifeFrame.getTop(), Align.bottom);
        // Shows the experience ratio: setLevel and addExperience set its rate, and it sits centred
        // on the level badge.
        ActorBuilder gaugeBuilder = app.wrap(new ActorSchedule(13));
        gaugeBuilder.setPosition(lifeBackground.getX(Align.center), lifeBackground.getY(Align.center), Align.center);
        gaugeBuilder.setColor(tint);
        gaugeBuilder.touchOff();
        nitroGauge = (ActorSchedule) gaugeBuilder.addTo(rootGroup);
        // Starts empty; experience is 0.
        nitroGauge.setRate(0);
        ActorBuilder<EffectLabel> levelBuilder = app.label("1");
        levelBuilder.setColor(tint);
        levelLabel = levelBuilder.addTo(rootGroup);
        levelLabel.setFontScale(0.6f);
        levelLabel.setSize(levelLabel.getPrefWidth(), levelLabel.getPrefHeight());
        levelLabel.setAlignment(Align.center);
        levelLabel.setPosition(lifeBackground.getX(Align.center), lifeBackground.getY(Align.center), Align.center);
        ActorBuilder<Image> reloadBuilder = app.image(Assets.ImageAssets.changeclip);
        reloadBuilder.setColor(AppState.accentColor);
        reloadBuilder.setPosition(nitroGauge);
        reloadBuilder.setPosition(nitroGauge.getX(Align.center), nitroGauge.getY(Align.center), Align.center);
        reloadBuilder.touchOff();
        reloadBuilder.setOrigin(Align.center);
        reloadBuilder.setVisible(false);
        reloadIcon = reloadBuilder.addTo(rootGroup);
        ActorBuilder<Group> clockBuilder = app.group(200, 120);
        clockBuilder.setPosition(lifeFrame.getX(Align.center), lifeFrame.getY(Align.center), Align.center);
        clockBuilder.touchOff();
        clockBuilder.setVisible(false);
        clockGroup = clockBuilder.addTo(rootGroup);
        clockGroup.setTransform(false);
        ActorBuilder<Image> clockImageBuilder = app.image(Assets.ImageAssets.clock);
        clockImageBuilder.touchOff();
        clockImageBuilder.setPosition(clockGroup.getWidth() * 0.5f, clockGroup.getHeight() - 5, Align.top);
        Image clockImage = clockImageBuilder.addTo(clockGroup);
        ActorBuilder<Image> pointerBuilder = app.image(Assets.ImageAssets.pointer);
        pointerBuilder.touchOff();
        pointerBuilder.setPosition(clockImage);
        pointerBuilder.setOrigin(Align.center);
        pointer = pointerBuilder.addTo(clockGroup);
        ActorBuilder<EffectLabel> freezeBuilder = app.label(Assets.StringKeys.freeze);
        freezeBuilder.setAlpha(0.8f);
        freezeBuilder.setPosition(clockGroup.getWidth() * 0.5f, 5, Align.bottom);
        freezeBuilder.touchOff();
        freezeBuilder.addTo(clockGroup).setBackground(app.createBackground(1, 1, new Color(0f, 0f, 0f, 0.5f)));
        // Built now, but only added to rootGroup by showLevelUp.
        ActorBuilder levelUpBuilder = app.createActor(ImageLight.class, app, Assets.ImageAssets.levelup_png);
        levelUpBuilder.setOrigin(Align.center);
        levelUpImage = (ImageLight) levelUpBuilder.getActor();
        // These are the material's own diffuse colours, so render recolours the skill and light
        // models by setting them.
        skill1Color = ((ColorAttribute) skill1Model.materials.first().get(ColorAttribute.Diffuse)).color;
        skill2Color = ((ColorAttribute) skill2Model.materials.first().get(ColorAttribute.Diffuse)).color;
        // Transparent until showSkill2Effect fades it in.
        skill2Actor.setColor(1, 1, 1, 0);
        lightColor = ((ColorAttribute) lightModel.materials.first().get(ColorAttribute.Diffuse)).color;

        // Only the player loads the engine sound; each use below is guarded by !isAi or a null
        // check.
        if(!isAi)
        {
            engineSound = app.loadSound(Assets.SoundAssets.movetank);
        }
    }

    /**
     * The ammo label on the stage is shared, so only the player or a debug tank writes it.
     */
    private void updateAmmoLabel()
    {
        if(!isAi || debugMode)
        {
            // replaceAll removes every comma the formatted text contains.
            stage.lab_missileNumber.setText(app.format("missilenumber", magazineAmmo, reserveAmmo).replaceAll(",", ""));
        }
    }

    /** Probes the ground at both tracks, the front and the rear to tilt the hull. */
    private void updateTrackAngles()
    {
        // 0.9424779 rad is 54°, so the side probes sit at yaw ± 54° from the heading.
        float sideAngle = 0.9424779f;
        float leftYaw = yaw - sideAngle;
        float rightYaw = yaw + sideAngle;
        float leftX = position.x + MathUtils.sin(leftYaw) * halfWidth;
        float leftZ = position.z + MathUtils.cos(leftYaw) * halfWidth;
        float rightX = position.x + MathUtils.sin(rightYaw) * halfWidth;
        float rightZ = position.z + MathUtils.cos(rightYaw) * halfWidth;
        probeX = position.x + MathUtils.sin(yaw) * halfWidth;
        probeZ = position.z + MathUtils.cos(yaw) * halfWidth;
        float rearX = position.x + MathUtils.sin(yaw + MathUtils.PI) * halfWidth;
        float rearZ = position.z + MathUtils.cos(yaw + MathUtils.PI) * halfWidth;
        // Heights for probes that miss default to five units below the hull.
        float probeY = position.y;
        float rearY = probeY - 5f;
        float leftY = probeY - 5f;
        float rightY = probeY - 5f;
        // While knocked back the side probes are skipped, leftY and rightY both stay at probeY -
        // 5, and atan2(-halfWidth, 0) + π/2 is 0, so pitch eases back to level.
        if(!isKnockedBack)
        {
            // Each probe casts straight down from four units above to four units below the hull.
            rayFrom.set(leftX, position.y + 4f, leftZ);
            rayTo.set(leftX, position.y - 4f, leftZ);
            if(rayHit())
            {
                leftY = hitPoint.y;
                // The trail rides 0.5 above the hit so it is drawn over the ground.
                leftTrail.offset.y = leftY + 0.5f;
                leftTrail.addPoint(leftX, leftZ, yaw);
            }
            else
            {
                // A miss stretches the trail to its last point instead of adding one.
                leftTrail.extendToLast();
            }

            rayFrom.set(rightX, position.y + 4f, rightZ);
            rayTo.set(rightX, position.y - 4f, rightZ);
            if(rayHit())
            {
                rightY = hitPoint.y;
                rightTrail.offset.y = rightY + 0.5f;
                rightTrail.addPoint(rightX, rightZ, yaw);
            }
            else
            {
                rightTrail.extendToLast();
            }
        }

        // probeX and probeZ are fields, so the front probe's ground spot stays readable after this
        // call.
        rayFrom.set(probeX, position.y + 4f, probeZ);
        rayTo.set(probeX, position.y - 4f, probeZ);
        if(rayHit())
        {
            probeY = hitPoint.y;
        }
        else
        {
            // A miss leaves the front at five below, same as the side defaults.
            probeY -= 5f;
        }

        rayFrom.set(rearX, position.y + 4f, rearZ);
        rayTo.set(rearX, position.y - 4f, rearZ);
        if(rayHit())
        {
            rearY = hitPoint.y;
        }

        // Flat ground gives atan2(-h, 0) + π/2 = 0°. With halfWidth 10 and rightY 10 above leftY,
        // atan2(-10, 10) + π/2 = 45°, clamped to 20.
        targetPitch = ((float) Math.atan2(-halfWidth, rightY - leftY) + MathUtils.HALF_PI) * MathUtils.radiansToDegrees;
        if( targetPitch > 20)
            targetPitch = 20;
        else if( targetPitch < -20)
            targetPitch = -20;
        // Moves one degree per call and snaps once within 1.1, so a 20° change takes about 20
        // calls.
        if( Math.abs(pitch - targetPitch) < 1.1)
            pitch = targetPitch;
        else if( pitch < targetPitch)
            pitch ++;
        else
            pitch --;
        // Same formula on the rear-minus-front height difference, giving the nose-up or nose-down
        // tilt.
        targetRoll = ((float) Math.atan2(-halfWidth, rearY - probeY) + MathUtils.HALF_PI) * MathUtils.radiansToDegrees;
        if(targetRoll > 20)
            targetRoll = 20;
        else if( targetRoll < -20)
            targetRoll = -20;
        if(Math.abs(roll - targetRoll) < 1.1)
            roll = targetRoll;
        else if(roll < targetRoll)
            roll++;
        else
            roll--;
    }

    /**
     * Does nothing unless moving; otherwise zeroes both the stored velocity and the body's.
     */
    public void stopMoving()
    {
        if(isMovingToTarget)
        {
            isMovingToTarget = false;
            velocity.set(0, 0, 0);
            body.setLinearVelocity(velocity);
        }
    }

    /**
     * Adds fireNode so the flame is drawn; update grows it while nitro lasts and removes it once
     * it has retracted to zero.
     */
    public void startNitro()
    {
        nitroActive = true;
        nodes.add(fireNode);
        fireOffset = 0;
    }

    /**
     * playReloadAnimation only starts a reload when the magazine is empty.
     */
    public void addReserveAmmo(int amount)
    {
        reserveAmmo += amount;
        updateAmmoLabel();
        playReloadAnimation();
    }

    /**
     * The image rises 150 over 3 seconds; its alpha runs 0.2 + 2.3 + 0.5 = 3.0 seconds before the
     * run step removes it and clears levelUpActive, which stops render drawing the level-up ring.
     */
    public void showLevelUp()
    {
        levelUpActive = true;
        levelUpImage.setPosition(rootGroup.getWidth() * 0.5f, 0, Align.top);
        rootGroup.addActor(levelUpImage);
        levelUpImage.clearActions();
        // The three actions run in parallel on the image.
        levelUpImage.addAction(Actions.moveBy(0, 150, 3));
        levelUpImage.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.3f),
                Actions.scaleTo(0.8f, 0.8f, 0.7f)
        ));
        levelUpImage.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.2f),
                Actions.delay(2.3f),
                Actions.alpha(0, 0.5f),
                Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        levelUpImage.remove();
                        levelUpActive = false;
                    }
                })
        ));

        // A volume of zero, as returned for far-off tanks or muted sound, skips the sound.
        float vol = stage.getSoundVol(position);
        if(vol > 0f)
            app.playSound(Assets.SoundAssets.levelup, vol);
    }

    /**
     * updateLifeBar caps health at maxHealth, so large heals stop there.
     */
    public void addHealth(int amount)
    {
        health += amount;
        updateLifeBar();
    }

    /**
     * Casts rayFrom to rayTo through the world with the own-body filter and copies the nearest hit
     * into hitPoint. A dead tank reports a hit without casting, and hitPoint keeps its last value.
     */
    public boolean rayHit()
    {
        if(isDead)
            return true;

        // The callback is reused, so its hit object and closest fraction are reset before each
        // test; a stale fraction below 1 would hide farther hits.
        rayCallback.setCollisionObject(null);
        rayCallback.setClosestHitFraction(1f);
        rayCallback.setRayFromWorld(rayFrom);
        rayCallback.setRayToWorld(rayTo);
        dynamicsWorld.rayTest(rayFrom, rayTo, rayCallback);
        if(rayCallback.hasHit())
        {
            rayCallback.getHitPointWorld(hitPoint);
            return true;
        }

        return false;
    }

    /**
     * Called every update. It casts from the muzzle to the aim point; if a tank is hit, that tank
     * runs chooseTarget with this one as shooter, and this tank fires back at it.
     */
    public void fireAtTarget()
    {
        if(isDead)
            return;

        // In mode 2 the cast runs every frame; elsewhere random(3) == 0 lets it run on one frame
        // in four.
        if(AppState.selectedIndex == 2 || MathUtils.random(3) == 0)
        {
            rayFrom.set(position).add(muzzleOffset);
            rayTo.set(position).add(aimOffset);
            rayCallback.setCollisionObject(null);
            rayCallback.setClosestHitFraction(1f);
            rayCallback.setRayFromWorld(rayFrom);
            rayCallback.setRayToWorld(rayTo);
            dynamicsWorld.rayTest(rayFrom, rayTo, rayCallback);
            if(rayCallback.hasHit())
            {
                btCollisionObject obj = rayCallback.getCollisionObject();
                // allGameObject maps Bullet objects back to game objects; non-tank hits are
                // ignored.
                Object go = stage.allGameObject.get(obj);
                if(go instanceof Tank)
                {
                    Tank t = (Tank) go;
                    t.chooseTarget(this);
                    // AI tanks queue 1 to 5 shots; the player queues one only when autoKill is on.
                    if(isAi)
                    {
                        hitRepeatedly(t, MathUtils.random(1, 5));
                    }
                    else if(autoKill)
                    {
                        hitRepeatedly(t, 1);
                    }
                }
            }
        }
    }

    /**
     * skill2Actor is added to rootGroup so the group's acting drives its tweens; render copies its
     * colour and y scale onto skill2Model for 0.8 seconds.
     */
    public void showSkill2Effect()
    {
        skill2Active = true;
        rootGroup.addActor(skill2Actor);
        skill2Actor.clearActions();
        skill2Actor.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1.2f, 0.3f), Actions.scaleTo(0, 0, 0.5f)));
        skill2Actor.addAction(
                Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.3f), Actions.alpha(0, 0.5f), Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        skill2Actor.remove();
                        skill2Active = false;
                    }
                })
                ));
        // Same volume rule as showLevelUp.
        float vol = stage.getSoundVol(position);
        if(vol > 0f)
            app.playSound(Assets.SoundAssets.crow, vol);
    }

    /**
     * Example: health -15 of 100 gives -0.15, clamped to 0; health 120 of 100 gives 1.
     */
    public float getHealthRatio()
    {
        float ratio = (float) health / (float) maxHealth;
        if(ratio < 0f)
            ratio = 0f;
        if(ratio > 1f)
            ratio = 1f;
        return ratio;
    }

    /**
     * Projects the point labelHeight above the tank into the full stage, offset by the cut
     * margins, and scales the group by 150 / distance, e.g. 0.5 at distance 300.
     */
    public void updateLifeBarPosition()
    {
        screenPosition.set(position.x, position.y + labelHeight, position.z);
        // project writes into screenPosition and returns it.
        screenPosition = camera.project(screenPosition, -stage.getCutWidth(), -stage.getCutHeight(), stage.getFullWidth(), stage.getFullHeight());
        float distance = Vector3.len(position.x - camera.position.x, camera.position.y - position.y, position.z - camera.position.z);
        // The group is anchored by its bottom centre at the projected point.
        rootGroup.setScale(150 / distance);
        rootGroup.setPosition(screenPosition.x, screenPosition.y, Align.bottom);
    }

    /**
     * add changes aimOffset in place, so after this call it holds the firing direction. update
     * sets it back to the aim point on the next frame.
     */
    public void fireMissile()
    {
        // Missiles come from the stage pool and join stage.missiles, which moves them.
        Missile m = stage.missilePool.obtain();
        m.launch(this);
        // The spawn point is the muzzle, rotated like the red aim line.
        m.transform.setToTranslation(position.cpy().add(muzzleOffset)).rotate(redLine.transform.getRotation(new Quaternion()));
        // aimOffset minus muzzleOffset points from the muzzle to the aim point; nor makes it unit
        // length.
        Vector3 direction = aimOffset.add(-muzzleOffset.x, -muzzleOffset.y, -muzzleOffset.z);
        m.setVelocity(direction.nor());
        m.placeAboveGround();
        stage.missiles.add(m);
    }

    /**
     * Casts from the centre at muzzle height to the muzzle and returns rayHit's answer: true when
     * that segment hits something or the tank is dead.
     */
    public boolean hasClearShot()
    {
        // Only the muzzle's height is kept for the start point, so the ray runs horizontally out
        // to the muzzle.
        rayFrom.set(position).add(0, muzzleOffset.y, 0);
        rayTo.set(position).add(muzzleOffset);
        if(rayHit())
        {
            return true;
        }

        return false;
    }

    /**
     * Clamps overhealing and resizes the fill to the health ratio.
     */
    public void updateLifeBar()
    {
        if(health > maxHealth)
        {
            health = maxHealth;
        }

        float percent = getHealthRatio();
        lifeFill.setScaleX(percent);
    }

    /**
     * Turns yaw toward targetYaw and raises speed by acceleration until it reaches maxSpeed, then
     * derives moveX and moveZ. Speed is raised on each call, moving or not.
     */
    public void updateMovement()
    {
        // Snaps once within 0.1 rad, so yaw never oscillates around the target.
        angleDelta = targetYaw - yaw;
        if(Math.abs(angleDelta) < 0.1f)
        {
            yaw = targetYaw;
        }
        else
        {
            // Wraps targetYaw into -π..π before comparing.
            if(targetYaw > Math.PI)
            {
                targetYaw -= MathUtils.PI2;
            }
            else if(targetYaw < -Math.PI)
            {
                targetYaw += MathUtils.PI2;
            }

            int direction = 1;
            // When yaw × targetYaw falls below AppState.negSquaredHalfPi, the step direction is
            // reversed from the plain comparison below.
            if(yaw * targetYaw < AppState.negSquaredHalfPi)
            {
                direction = -1;
            }

            // Frame rate scaling: at 60 fps dt is 1 and yaw turns 0.06 rad per call; at 30 fps dt
            // is 2 and it turns 0.12.
            float dt = 60f / Gdx.graphics.getFramesPerSecond();
            if(yaw < targetYaw)
            {
                yaw += direction * 0.06f * dt;
            }
            else
            {
                yaw -= direction * 0.06f * dt;
            }

            if(yaw > Math.PI)
            {
                yaw -= MathUtils.PI2;
            }
            else if(yaw < -Math.PI)
            {
                yaw += MathUtils.PI2;
            }
        }

        // Example: acceleration 1 takes speed from 0 to 100 in 100 calls.
        if(speed < maxSpeed)
        {
            speed += acceleration;
        }

        // At yaw 0, sin is 0 and cos is 1, so the tank moves along -z.
        moveX = -MathUtils.sin(yaw) * speed;
        moveZ = -MathUtils.cos(yaw) * speed;
        if(!isAi || debugMode)
        {
            // The minimap arrow shows the steering target, not the current heading.
            stage.actorMap.setArrowRotation(targetYaw * MathUtils.radiansToDegrees);
        }
    }

    /**
     * The actor spins 120° per second and fades over 0.3 + 0.5 + 0.3 seconds, then the run step
     * removes it; render copies its colour and rotation onto lightModel.
     */
    public void showSkill1Effect()
    {
        skill1Active = true;
        skill1Actor.clearActions();
        rootGroup.addActor(skill1Actor);
        // The forever rotation only stops advancing once the actor is removed from rootGroup.
        skill1Actor.addAction(Actions.forever(Actions.rotateBy(120, 1)));
        skill1Actor.addAction(
                Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.3f), Actions.delay(0.5f), Actions.alpha(0, 0.3f), Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        skill1Actor.remove();
                        skill1Active = false;
                    }
                })
                ));
    }

    /**
     * While isFrozen, takeMissileHit ignores hits and render draws the protect model.
     */
    public void freeze()
    {
        isFrozen = true;
        // The timer lives on nameLabel, so a second freeze clears the first timer and restarts the
        // ten seconds.
        nameLabel.clearActions();
        nameLabel.addAction(Actions.delay(10, Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                isFrozen = false;
            }
        })));
    }

    /**
     * Debug tanks use the stage's own prop icon; AI tanks use their prop0Icon.
     */
    public void useProp()
    {
        if(debugMode)
        {
            stage.useProp(this, stage.icon_prop0);
        }
        else
        {
            stage.useProp(this, prop0Icon);
        }
    }

    /**
     * Only handled in game mode 2, and only by AI tanks (the player has no stateMachine). For
     * message 15 a unit closer than √25000 ≈ 158 units on the ground plane triggers a new path.
     */
    public void handleMessage(Telegram msg)
    {
        if(AppState.selectedIndex == 2 && isAi)
        {
            switch(msg.message)
            {
                case 15:
                {
                    // extraInfo is cast to GameObject without a check.
                    GameObject unit = (GameObject) msg.extraInfo;
                    if(Vector2.dst2(unit.position.x, unit.position.z, position.x, position.z) < 25000f)
                    {
                        Vector3 p = unit.position;
                        // Keeps the current route so it can be restored if the new search finds
                        // nothing.
                        Array<Vector2> oldWaypoints = new Array<>();
                        oldWaypoints.addAll(waypoints);
                        waypoints.clear();
                        findPathTo(new Vector2(p.x, p.z));
                        if(waypoints.size > 0)
                        {
                            stateMachine.changeState(TankState.WALKSTEPS);
                        }
                        else
                        {
                            // findPathTo found no path, so the old route is put back and the state
                            // is left unchanged.
                            waypoints.addAll(oldWaypoints);
                        }
                    }
                    break;
                }
                case 21:
                {
                    GameObject unit = (GameObject) msg.extraInfo;
                    // The tank stops only when goalKind is 18 and the message names its current
                    // goal.
                    if(goalKind == 18)
                    {
                        if(goal == unit)
                        {
                            stateMachine.changeState(TankState.STOP);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Ends the tank without debris: HUD and body go, but it is not added to stage.dead_tanks as
     * explode does.
     */
    public void die()
    {
        if(isDead)
        {
            return;
        }

        health = 0;
        updateLifeBar();
        isDead = true;
        rootGroup.remove();
        // Removing the body stops it colliding and being hit by rays.
        dynamicsWorld.removeCollisionObject(body);
        if(!isAi || debugMode)
            stage.gameOver(5);
    }

    /**
     * Example: nitro 380 plus 50 is clamped to maxNitro 400.
     */
    public void addNitro(int amount)
    {
        nitro += amount;
        if(nitro > maxNitro)
            nitro = maxNitro;
        if(!isAi || debugMode)
        {
            stage.act_nitrogen.setRate(nitro / (float) maxNitro);
            stage.img_speedUp.setColor(Color.WHITE);
            stage.img_speedUp.setTouchable(Touchable.enabled);
        }
    }

    /**
     * Restarts the reload display when the magazine is empty and reserve rounds remain; AI tanks
     * also refill the magazine when the spin ends.
     */
    public void playReloadAnimation()
    {
        // In mode 2 an AI tank starts nitro one call in three.
        if(AppState.selectedIndex == 2 && isAi && MathUtils.random(2) == 0)
        {
            startNitro();
        }

        // Nothing happens with rounds left in the magazine or an empty reserve.
        if(magazineAmmo == 0 && reserveAmmo > 0)
        {
            reloadIcon.clearActions();
            reloadIcon.setVisible(true);

            // For AI tanks the 3-second, 720° spin ends by clearing reloading and filling the
            // magazine.
            if(isAi && !debugMode)
            {
                reloadIcon.addAction(Actions.sequence(Actions.rotateTo(0), Actions.rotateTo(720, 3), Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        reloading = false;
                        reloadMagazine();
                        reloadIcon.setVisible(false);
                    }
                })));
            }
            else
            {
                // The player branch plays the sound and calls the stage's reload button handler;
                // its spin only hides the icon afterwards.
                float vol = stage.getSoundVol(position);
                if(vol > 0f)
                    app.playSound(Assets.SoundAssets.huandanjia, vol);
                stage.btn_changeClip_clic();
                reloadIcon.addAction(Actions.sequence(Actions.rotateTo(0), Actions.rotateTo(720, 3), Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        reloadIcon.setVisible(false);
                    }
                })));
            }
        }
    }

    /**
     * Tops up the magazine from reserve. Examples with magazineSize 5: empty magazine and reserve
     * 3 gives 3 and 0; two in the magazine and reserve 10 needs 3, giving 5 and 7.
     */
    public void reloadMagazine()
    {
        // Both branches leave the label unchanged when reserveAmmo is 0 and the magazine empty.
        if(magazineAmmo == 0)
        {
            if(reserveAmmo >= magazineSize)
            {
                magazineAmmo = magazineSize;
                reserveAmmo -= magazineSize;
                updateAmmoLabel();
            }
            else if(reserveAmmo > 0)
            {
                magazineAmmo = reserveAmmo;
                reserveAmmo = 0;
                updateAmmoLabel();
            }
        }
        else
        {
            // A full magazine needs 0, so it stays full and reserve is unchanged.
            int need = magazineSize - magazineAmmo;
            if(reserveAmmo >= need)
            {
                magazineAmmo = magazineSize;
                reserveAmmo -= need;
                updateAmmoLabel();
            }
            else
            {
                magazineAmmo += reserveAmmo;
                reserveAmmo = 0;
                updateAmmoLabel();
            }
        }
    }

    /**
     * Does nothing once dead; otherwise removes the body, spawns the debris of its row, hides the
     * HUD and queues the tank in stage.dead_tanks.
     */
    public void explode()
    {
        if(isDead)
        {
            return;
        }

        dynamicsWorld.removeCollisionObject(body);
        // Each chip name has the form tankN_chip_M, with M taken from the row.
        for(int i = 0, len = chipIndices[tankIndex].length; i < len; ++i)
        {
            spawnChips("tank" + tankIndex + "_chip_" + chipIndices[tankIndex][i]);
        }

        isDead = true;
        rootGroup.remove();
        // stage.dead_tanks receives this tank here and not in die.
        stage.dead_tanks.add(this);
        if(!isAi)
            engineSound.stop(engineSoundId);
    }

    /**
     * For four seconds the tank hangs still: no velocity, no gravity, the clock visible and the
     * pointer sweeping -360°.
     */
    public void startSpinOut()
    {
        isSpinningOut = true;
        body.setLinearVelocity(Vector3.Zero);
        // Gravity comes back as StageGame.gravity when the pointer finishes.
        body.setGravity(Vector3.Zero);
        pointer.clearActions();
        pointer.setRotation(0);
        clockGroup.setVisible(true);
        // update returns right after acting the pointer while spinning out, so this tween only
        // advances through update.
        pointer.addAction(Actions.sequence(Actions.rotateTo(-360, 4), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                clockGroup.setVisible(false);
                isSpinningOut = false;
                body.setGravity(StageGame.gravity);
            }
        })));
        // Stops every instance of the loop; aimAt starts a fresh one when the player moves again.
        if(!isAi)
            engineSound.stop();
    }

    /**
     * Only clears the flag; update retracts the flame and removes fireNode once fireOffset reaches
     * 0.
     */
    public void stopNitro()
    {
        nitroActive = false;
    }

    /**
     * Makes this tank fire one round. It does nothing while dead,
     * reloading, out of magazine ammo or still inside a firing cycle. The cycle ends in
     * update after the barrel has stepped through all 10 copies.
     */
    public void shoot(Tank target)
    {
        if(isDead)
        {
            return;
        }

        // reloading starts true in the constructor. In this class only the AI reload callback
        // clears it, so a tank that has never finished an AI reload cannot fire here.
        if(reloading)
        {
            return;
        }

        if(magazineAmmo <= 0)
            return;

        if(isFiring)
        {
            return;
        }

        // The magazine is decremented before playReloadAnimation, so the last round starts the
        // reload right away.
        --magazineAmmo;
        updateAmmoLabel();
        // Firing the last round counts as an empty magazine here.
        playReloadAnimation();
        // Restarts the recoil; update steps barrelIndex from 0 to 10 over the following frames.
        barrelIndex = 0;
        // lightNode is drawn for the length of the cycle and removed when it ends.
        nodes.add(lightNode);
        if(lightNode != null)
        {
            lightNode.rotation.setEulerAnglesRad(angleDelta, -MathUtils.HALF_PI, 0);
            lightNode.calculateTransforms(true);
        }

        isFiring = true;
        if(stage == null)
        {
            stage = app.getStage(StageGame.class);
        }

        // A null target, as from update's random AI shot, always fires straight.
        if(target == null)
        {
            fireMissile();
        }
        else if(isAi)
        {
            // random(10) covers 0..10, so an AI tank homes on 1 shot in 11; the player homes on
            // half its shots.
            if(MathUtils.random(10) == 1)
            {
                fireMissileAt(target);
            }
            else
            {
                fireMissile();
            }
        }
        else
        {
            if(MathUtils.randomBoolean())
            {
                fireMissileAt(target);
            }
            else
            {
                fireMissile();
            }
        }

        // AI shots play a sound only half the time; the file is one of three numbered variants.
        if(!isAi || MathUtils.randomBoolean())
        {
            float vol = stage.getSoundVol(position);
            if(vol > 0f)
                app.playSound("music/sou" + MathUtils.random(1, 3) + ".mp3", vol);
        }
    }

    /**
     * Same launch as fireMissile plus homing on target; it also leaves aimOffset changed until the
     * next update.
     */
    public void fireMissileAt(Tank target)
    {
        Missile m = stage.missilePool.obtain();
        m.launch(this);
        m.enableHoming(target);
        m.transform.setToTranslation(position.cpy().add(muzzleOffset)).rotate(redLine.transform.getRotation(new Quaternion()));
        Vector3 direction = aimOffset.add(-muzzleOffset.x, -muzzleOffset.y, -muzzleOffset.z);
        m.setVelocity(direction.nor());
        m.placeAboveGround();
        stage.missiles.add(m);
    }

    /**
     * Knocks the tank aside after it drives onto something at pos. It gets a random horizontal
     * drift of up to 50 per axis and a 720-800° spin over two seconds, then stops with yaw set to
     * where the spin ended.
     */
    public void slipAt(Vector3 pos)
    {
        isKnockedBack = true;
        isMovingToTarget = false;
        // No vertical part: update keeps the body's own y velocity during knockback.
        velocity.set(MathUtils.random(-50, 50), 0, MathUtils.random(-50, 50));
        upVector.set(0, 1, 0);
        // pow3Out makes the spin fast at first and slow at the end.
        spinActor.addAction(Actions.sequence(Actions.rotateTo(0), Actions.rotateBy(MathUtils.random(720, 800), 2, Interpolation.pow3Out), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                speed = 0;
                // getRotation is degrees, converted to radians so the tank keeps facing where it
                // stopped.
                targetYaw = yaw = spinActor.getRotation() * MathUtils.degreesToRadians;
                isKnockedBack = false;
                if(isAi)
                {
                    stateMachine.changeState(TankState.MOVE);
                }
                else
                {
                    // The player's slip count is persisted in prefs under achieve9.
                    app.prefs.putInteger("achieve9", app.prefs.getInteger("achieve9") + 1);
                    app.prefs.flush();
                }
            }
        })));
        // Spawns a box chip at pos that falls over, instead of the exploding sphere chips.
        spawnChipsAt(pos, "bananablack");
    }

    /**
     * Applies a missile hit. It is ignored while dead, spinning out or frozen. Otherwise it costs
     * the victim a point and health, pays the shooter points, experience and on a kill the kill,
     * and throws the tank up into a knockback spin.
     */
    public void takeMissileHit(Missile missile, Tank shooter)
    {
        if(isDead)
        {
            return;
        }

        if(isSpinningOut)
        {
            return;
        }

        if(isFrozen)
        {
            return;
        }


        // Setting isKnockedBack first makes update take the knockback branch from the next frame
        // on.
        isKnockedBack = true;
        redLineVisible = false;
        ++hitCount;
        --points;
        if(points < 0)
        {
            points = 0;
        }
        leftTrail.extendToLast();
        rightTrail.extendToLast();
        isMovingToTarget = false;
        // Example: attackPower 20, armor 5 gives 15; armor 30 gives -10, raised to the minimum 1;
        // a null shooter deals a flat 20.
        int power;
        if(shooter != null)
            power = shooter.attackPower - armor;
        else
            power = 20;
        if(power < 1)
            power = 1;
        health -= power;
        // Shooter gains 2 points and 10 to 50 experience per hit.
        if(shooter != null)
        {
            shooter.points += 2;
            shooter.addExperience(MathUtils.random(10, 50));
        }

        // The victim gains 50 nitro per hit.
        addNitro(50);

        float percent = getHealthRatio();
        lifeFill.setScaleX(percent);
        // A kill adds 20 points on top of the 2 for the hit.
        if(percent <= 0)
        {
            explode();
            if(shooter != null)
            {
                shooter.kills++;
                shooter.points += 20;
                stage.playMessege(app.format("whokillwho", shooter.playerName, playerName));
                if(!shooter.isAi)
                    stage.createKillLight();
            }
            if(!isAi || debugMode)
                stage.gameOver(5);
        }

        // Clearing first drops the end callback of any earlier spin, so only this hit's callback
        // runs.
        spinActor.clearActions();
        // An AI victim picks the shooter as lastAttacker and starts nitro one time in three;
        // player or debug victims trigger the stage's attacked handler.
        if(isAi && !debugMode)
        {
            if(MathUtils.random(2) == 0)
            {
                lastAttacker = shooter;
                startNitro();
            }
        }
        else
            stage.beAttracked();
        // The kick is 30% of the missile's velocity plus 200 to 250 upward and 10 to 50 on x and
        // z.
        if(missile != null)
            velocity.set(missile.velocity.scl(0.3f)).add(MathUtils.random(10, 50), MathUtils.random(200, 250), MathUtils.random(10, 50));
        else
            velocity.set(0,0, 0).add(MathUtils.random(10, 50), MathUtils.random(200, 250), MathUtils.random(10, 50));
        // Random spin axis; the spin below rotates the hull about it.
        upVector.set(MathUtils.random(1f), MathUtils.random(1f), MathUtils.random(1f));
        body.setLinearVelocity(velocity);
        spinActor.addAction(Actions.sequence(Actions.rotateTo(0), Actions.rotateBy(720, 1, Interpolation.pow3Out), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                isKnockedBack = false;
                if(isAi)
                {
                    stateMachine.changeState(TankState.MOVE);
                }
            }
        })));
    }

    /**
     * Actions.sequence returns a SequenceAction, which extends ParallelAction, so the declared
     * type fits. Each queued shot calls shoot(t) on this tank and passes the guards again, so
     * shots made while the magazine is empty or a cycle is running are dropped. times = 0 queues
     * an empty sequence.
     */
    public void hitRepeatedly(final Tank t, int times)
    {
        // Example: times 3 gives shot, 0.3 s, shot, 0.3 s, shot, 0.3 s.
        ParallelAction action = Actions.sequence();
        for(int i = 0; i < times; ++i)
        {
            action.addAction(Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    shoot(t);
                }
            }));
            action.addAction(Actions.delay(0.3f));
        }

        // Runs on the app's top layer, so the shots keep coming after this tank's HUD group is
        // removed.
        app.topLayer().addAction(action);
    }

    @Override
    public void release()
    {
        // The flag makes repeat calls do nothing.
        if(disposed)
        {
            return;
        }

        disposed = true;
        super.release();
        stage = null;
        camera = null;
        tint = null;
        // names refers to stage.names, so this empties the stage's shared name list.
        names.clear();
        names = null;
        trackNodes.clear();
        trackNodes = null;
        barrelNodes.clear();
        barrelNodes = null;
        cockpitNodes.clear();
        cockpitNodes = null;
        firstTrackNode = null;
        barrelNode = null;
        cockpitNode = null;
        lightNode = null;
        fireNode = null;
        targetMarker = null;
        protectModel = null;
        trackCounts = null;
        turretOffsets = null;
        turretOffset = null;
        // Trails, the experience gauge, the ray callback and the engine sound are released here;
        // the remaining fields are only set to null.
        leftTrail.release();
        rightTrail.release();
        rootGroup.clear();
        rootGroup = null;
        nitroGauge.dispose();
        stateMachine = null;
        lastAttacker = null;
        goal = null;
        aimIndicator = null;
        redLine = null;
        screenPosition = null;
        upVector = null;
        gravity = null;
        rayFrom = null;
        rayTo = null;
        rayCallback.dispose();
        hitPoint = null;
        waypoints.clear();
        waypoints = null;
        targetPoint = null;
        velocity = null;
        muzzleOffset = null;
        aimOffset = null;
        aimTarget = null;
        if(engineSound != null)
        {
            engineSound.stop();
            engineSound.dispose();
        }
    }

    /**
     * Applies direct damage from attacker. The attacker gains 1 point per hit and 30 more plus a
     * kill when this tank dies.
     */
    public void takeDamage(Tank attacker, int amount)
    {
        if(isDead)
        {
            return;
        }

        // amount is negated first, so a value of -30 becomes 30 before armor; with armor 5 that
        // takes 25 health.
        amount = -amount;
        int power = amount - armor;
        if(power < 1)
            power = 1;
        health -= power;
        float percent = getHealthRatio();
        lifeFill.setScaleX(percent);
        if(points < 0)
        {
            points = 0;
        }

        // attacker may be null; the hit still counts but no points go anywhere.
        if(attacker != null)
            attacker.points += 1;
        // percent is clamped, so any health at or below zero counts as a kill.
        if(percent <= 0)
        {
            explode();
            if(attacker != null)
            {
                attacker.kills++;
                attacker.points += 30;
                stage.playMessege(app.format("whokillwho", attacker.playerName, playerName));
                if(!attacker.isAi)
                    stage.createKillLight();
            }
            if(!isAi || debugMode)
                stage.gameOver(5);
        }
    }

    /**
     * Sets level n with e experience and loads stats from the price table row for this tank index.
     * Slots 5, 1, 2 and 3 give magazine size, speed bonus, attack bonus and armor.
     */
    public void setLevel(int n, int e)
    {
        level = n;
        experience = e;
        // gameTimes is read from prefs; a missing key gives 0, which takes the first-game branch
        // below.
        int gameTimes = app.prefs.getInteger("gametimes");
        levelLabel.setText("" + level);
        experienceToNextLevel = AppState.experienceForLevel(n);
        nitroGauge.setRate(e / (float) experienceToNextLevel);

        // Example: a speed entry of 2 gives maxSpeed 100.
        int[] info = ((GameApp) app).priceTable[tankIndex];
        magazineSize = info[5];
        maxSpeed = info[1] + 98;
        if(isAi)
        {
            attackPower = info[2] + 20;
            armor = info[3];
        }
        else
        {
            // Example with an attack entry of 2: first game 2 × 30 + 20 = 80, games 1 to 19
            // between 22 and 60, later 22.
            if(gameTimes < 1)
            {
                attackPower = info[2] * 30 + 20;
                armor = info[3];
            }
            else if(gameTimes < 20)
            {
                attackPower = info[2] * MathUtils.random(1, 20) + 20;
                armor = info[3];
            }
            else
            {
                attackPower = info[2] + 20;
                armor = info[3];
            }
        }
    }

    /**
     * Adds experience in mode 2 only and rolls the surplus into a level up, raising at most one
     * level per call.
     */
    public void addExperience(int amount)
    {
        if(isDead)
        {
            return;
        }

        // Outside mode 2 experience and levels never change through this method.
        if(AppState.selectedIndex != 2)
        {
            return;
        }

        experience += amount;
        totalExperience += amount;
        // Needs strictly more than the threshold. Example: 8 of 10 plus 15 is 23, leaving 13 and
        // level +1, even if 13 already exceeds the new threshold.
        if(experience > experienceToNextLevel)
        {
            experience -= experienceToNextLevel;
            // At level 99 the surplus is still subtracted, but the level and its popup stay put.
            if(level < 99)
            {
                ++level;
                showLevelUp();
            }

            levelLabel.setText("" + level);
            experienceToNextLevel = AppState.experienceForLevel(level);
        }

        // The gauge shows progress within the current level.
        nitroGauge.setRate(experience / (float) experienceToNextLevel);
    }

    private void spawnChips(String... nodeIds)
    {
        // Each chip is a separate physics body with its own sphere, bounce 0.99 and the strong
        // chip gravity, starting at the tank's full transform.
        final Chip chip = new Chip(model, nodeIds);
        final btSphereShape shape = chip.createSphereShape(1f);
        chip.createBody(shape, 1);
        chip.body.setRestitution(0.99f);
        chip.body.setFrictionSolverType(1);
        chip.body.setGravity(gravity);
        chip.transform.set(transform);
        chip.transform.getTranslation(chip.position);
        chip.placeAboveGround();
        stage.chips.add(chip);
        chip.launch();
    }

    private void spawnChipsAt(Vector3 pos, String... nodeIds)
    {
        final Chip chip = new Chip(model, nodeIds);
        // Box shape and a plain translation to pos, unlike the sphere chips spawned at the tank's
        // transform.
        chip.createBody(chip.createBoxShape(1f), 1);
        chip.body.setRestitution(0.99f);
        chip.body.setFrictionSolverType(1);
        chip.body.setGravity(gravity);
        chip.transform.setToTranslation(pos);
        chip.transform.getTranslation(chip.position);
        chip.placeAboveGround();
        stage.chips.add(chip);
        chip.fallOver();
    }

    /**
     * Called on the tank that another tank's aim ray just hit, with that tank as shooter. It
     * restarts the 12-frame marker and, for AI tanks not already showing it, decides whether to
     * flee, counterattack or use a prop.
     */
    public void chooseTarget(Tank shooter)
    {
        markerTimer = 0;
        // A tank targeted every frame keeps showTarget set, so it decides once and then only
        // refreshes the marker.
        if(!showTarget && isAi)
        {
            if(MathUtils.randomBoolean())
            {
                useProp();
            }
            // A new choice is made when there is no lastAttacker or it still has over 70% health;
            // otherwise the tank flees if the shooter has more than 2 reserve rounds.
            if(lastAttacker == null || lastAttacker.getHealthRatio() > 0.7f)
            {
                if(shooter.reserveAmmo < 10)
                {
                    lastAttacker = shooter;
                }
                else
                {
                    // Weaker than the shooter: random(10) < 7 is 7 in 11, fleeing into MOVE, with
                    // nitro half the time; otherwise it targets the shooter.
                    if(health < shooter.health)
                    {
                        if(MathUtils.random(10) < 7)
                        {
                            stateMachine.changeState(TankState.MOVE);
                            if(MathUtils.random(1) == 0)
                            {
                                startNitro();
                            }
                        }
                        else
                        {
                            lastAttacker = shooter;
                        }
                    }
                    else
                    {
                        // Not weaker: 3 in 11 moves, with nitro 1 in 4, and the shooter becomes
                        // lastAttacker either way.
                        if(MathUtils.random(10) < 3)
                        {
                            stateMachine.changeState(TankState.MOVE);
                            if(MathUtils.random(3) == 0)
                            {
                                startNitro();
                            }
                        }
                        lastAttacker = shooter;
                    }
                }
            }
            else
            {
                // lastAttacker is at or below 70% health, so the old target is kept.
                if(shooter.reserveAmmo > 2)
                {
                    stateMachine.changeState(TankState.MOVE);
                }
            }
        }

        showTarget = true;
    }

    public void findPathTo(Vector2 end)
    {
        // At a low frame rate an AI tank can start moving before createAstar has built the grid;
        // it then walks to the birth point (TankState.MOVE's fallback).
        if(isDead || stage.astar == null)
            return;
        float x = position.x;
        float z = position.z;
        float cellSize = stage.cellSize;
        // Cells come from truncating world position by cellSize, e.g. x 55 with cellSize 20 gives
        // cell 2.
        int startX = (int) (x / cellSize);
        int startZ = (int) (z / cellSize);
        int endX = (int) (end.x / cellSize);
        int endZ = (int) (end.y / cellSize);
        // The path is a flat list of cell x, z pairs.
        IntArray path = stage.astar.getPath(startX, startZ, endX, endZ);
        waypoints.clear();
        if(debugMode)
            stage.tests.clear();
        // Each cell is turned into its centre, (cell + 0.5) × cellSize, e.g. cell 2 of 20 gives
        // 50.
        for(int j = 0; j < path.size; j += 2)
        {
            float worldX = (path.get(j + 0) + 0.5f) * stage.cellSize;
            float worldZ = (path.get(j + 1) + 0.5f) * stage.cellSize;
            waypoints.add(new Vector2(worldZ, worldX));
            if(debugMode)
            {
                GameObject go = new GameObject(model, "test");
                ((ColorAttribute) go.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Color.BLACK);
                go.transform.setToTranslation(getIntersection(path, j));
                go.transform.getTranslation(go.position);
                stage.tests.add(go);
            }
        }

        if(waypoints.size > 0)
        {
            waypoints.insert(0, new Vector2(endZ * (cellSize = stage.cellSize), endX * cellSize));
        }
    }

    private Vector3 getIntersection(IntArray path, int index)
    {
        // Row-major lookup: x + z × mapWidth.
        return stage.intersections[path.get(index) + path.get(index + 1) * stage.mapWidth];
    }

    @Override
    public void update()
    {
        if(isDead)
        {
            return;
        }

        // dt only feeds the pointer and spin tweens; movement uses per-frame steps.
        float dt = Gdx.graphics.getDeltaTime();
        if(isSpinningOut)
        {
            pointer.act(dt);
            return;
        }

        // Keeps the HUD hidden for tanks that are not active.
        rootGroup.setVisible(active);
        if(isAi)
        {
            // AI decisions run first, so state changes made this frame affect the movement below.
            stateMachine.update();
            if(nitroActive)
            {
                // Nitro on an AI tank ends on a random frame, about one in 31.
                if(MathUtils.random(30) == 0)
                {
                    stopNitro();
                }
            }
        }

        if(isKnockedBack)
        {
            // Horizontal velocity comes from the knockback kick while the body's own y velocity is
            // kept, so gravity still pulls the tank down.
            body.setLinearVelocity(new Vector3(velocity.x, body.getLinearVelocity().y, velocity.z));
            body.activate(true);
            syncFromBody();
            position.set(transform.getTranslation(position));
            // spinActor is never added to a stage here. Its tween only advances through this
            // call, so knockback spin and its end callback only progress while isKnockedBack is
            // set.
            spinActor.act(dt);
            transform.rotate(upVector, spinActor.getRotation());
            // The muzzle flash is hidden while the tank tumbles.
            nodes.removeValue(lightNode, true);
        }
        else
        {
            // While paused, velocity keeps its previous value and is still applied further down.
            if(!paused)
            {
                // Nitro burns one unit per frame, e.g. 400 lasts 400 frames.
                if(nitroActive && nitro > 0)
                {
                    --nitro;
                    if(!isAi || debugMode)
                    {
                        stage.act_nitrogen.setRate(nitro / (float) maxNitro);
                        // Example: speed 100 of maxSpeed 100 gives volume 0.5; under nitro the
                        // pitch is volume + 1, otherwise + 0.5.
                        float sound = speed / maxSpeed * 0.5f;
                        if(sound < 0.1f)
                            sound = 0.1f;
                        else if(sound > 0.99f)
                            sound = 0.99f;
                        if(!isAi)
                        {
                            engineSound.setVolume(engineSoundId, sound);
                            engineSound.setPitch(engineSoundId, sound + 1f);
                        }
                    }

                    // Under nitro the tracks advance every frame.
                    if(trackIndex < trackCount - 1)
                    {
                        ++trackIndex;
                    }
                    else
                    {
                        trackIndex = 0;
                    }

                    // Nitro doubles speed, or gives 1.6× in slow mode, while keeping the body's y
                    // velocity.
                    if(isSlowMode)
                    {
                        velocity.set(moveX * 1.6f, body.getLinearVelocity().y, moveZ * 1.6f);
                    }
                    else
                    {
                        velocity.set(moveX * 2f, body.getLinearVelocity().y, moveZ * 2f);
                    }

                    // The flame grows to 32 steps (16 units), then flickers between 25 and 32.
                    if(fireOffset < 32)
                    {
                        fireNode.translation.set(0, 0, ++fireOffset * 0.5f);
                        fireNode.calculateTransforms(true);
                    }
                    else
                    {
                        fireOffset = MathUtils.random(25, 32);
                        fireNode.translation.set(0, 0, fireOffset * 0.5f);
                        fireNode.calculateTransforms(true);
                    }
                }
                else
                {
                    if(isMovingToTarget)
                    {
                        if(!isAi)
                        {
                            float sound = speed / maxSpeed * 0.5f;
                            if(sound < 0.1f)
                                sound = 0.1f;
                            else if(sound > 0.99f)
                                sound = 0.99f;
                            engineSound.setVolume(engineSoundId, sound);
                            engineSound.setPitch(engineSoundId, sound + 0.5f);
                        }
                        // Reached once nitro has run out while the flag is still set: the flag
                        // clears and the player's boost button turns red and stops taking input.
                        if(nitro <= 0)
                        {
                            nitro = 0;
                            stopNitro();
                            if(!isAi || debugMode)
                            {
                                stage.img_speedUp.setTouchable(Touchable.disabled);
                                stage.img_speedUp.setColor(Color.RED);
                            }
                        }
                        // Post-increment: the first frame sees 0 and skips, the second sees 1 and
                        // advances.
                        if(stepCounter++ > 0)
                        {
                            stepCounter = 0;
                            if(trackIndex < trackCount - 1)
                            {
                                ++trackIndex;
                            }
                            else
                            {
                                trackIndex = 0;
                            }
                        }

                        if(isSlowMode)
                        {
                            velocity.set(moveX * 0.8f, body.getLinearVelocity().y, moveZ * 0.8f);
                        }
                        else
                        {
                            velocity.set(moveX, body.getLinearVelocity().y, moveZ);
                        }

                        if(fireOffset > 0)
                        {
                            fireNode.translation.set(0, 0, --fireOffset * 0.5f);
                            fireNode.calculateTransforms(true);
                        }
                        else
                        {
                            fireOffset = 0;
                            nodes.removeValue(fireNode, true);
                        }
                    }
                    else
                    {
                        // Coasting brakes by twice the acceleration; updateMovement then adds
                        // acceleration back. Example with acceleration 1: speed 50 drops to 48,
                        // velocity uses 48, and updateMovement leaves 49.
                        if(speed > 0)
                        {
                            speed -= acceleration * 2;
                            if(!isAi)
                            {
                                float sound = speed / maxSpeed * 0.5f;
                                if(sound < 0.1f)
                                    sound = 0.1f;
                                else if(sound > 0.99f)
                                    sound = 0.99f;
                                engineSound.setVolume(engineSoundId, sound);
                                engineSound.setPitch(engineSoundId, sound + 0.5f);
                            }
                        }
                        else
                        {
                            speed = 0;
                        }

                        // speed may dip below zero by up to 2 × acceleration for one frame before
                        // it is reset to 0.
                        moveX = -MathUtils.sin(yaw) * speed;
                        moveZ = -MathUtils.cos(yaw) * speed;
                        velocity.set(moveX, body.getLinearVelocity().y, moveZ);
                        if(fireOffset > 0)
                        {
                            fireNode.translation.set(0, 0, --fireOffset * 0.5f);
                            fireNode.calculateTransforms(true);
                        }
                        else
                        {
                            fireOffset = 0;
                            nodes.removeValue(fireNode, true);
                        }
                    }
                }
            }

            // Runs before the velocity is applied, so moveX and moveZ are ready for the next
            // frame.
            updateMovement();
            body.setLinearVelocity(velocity);
            body.activate(true);
            // Swaps the visible track frame, counting from the end: trackIndex 0 shows the last
            // copy.
            nodes.removeValue(firstTrackNode, true);
            // With 4 frames, trackIndex 1 shows copy 2.
            firstTrackNode = trackNodes.get(trackCount - 1 - trackIndex);
            nodes.add(firstTrackNode);
            // The body's transform is the base; yaw, pitch and roll are then applied in degrees,
            // in that order.
            syncFromBody();
            position.set(transform.getTranslation(position));
            // yaw is radians and is converted before rotating.
            transform.rotate(Vector3.Y, yaw * MathUtils.radiansToDegrees);
            transform.rotate(Vector3.Z, pitch);
            transform.rotate(Vector3.X, roll);
            float x = position.x;
            float z = position.z;
            // Built with targetYaw, not yaw, so the muzzle, red line and aim point face the
            // steering target while the hull is still turning.
            muzzleOffset.set(0, turretOffset.y, -turretOffset.z).rotate(Vector3.X, roll).rotate(Vector3.Z, pitch).rotate(Vector3.Y, targetYaw * MathUtils.radiansToDegrees);
            redLine.transform.setToTranslation(position.cpy().add(muzzleOffset)).rotate(Vector3.Y, targetYaw * MathUtils.radiansToDegrees).rotate(Vector3.Z, pitch).rotate(Vector3.X, roll);
            // Example with turret offset (0, 13, 20) on level ground: the aim point lies 200 units
            // ahead at height 13.
            aimOffset.set(0, turretOffset.y, -turretOffset.z * 10f).rotate(Vector3.X, roll).rotate(Vector3.Z, pitch).rotate(Vector3.Y, targetYaw * MathUtils.radiansToDegrees);
            aimIndicator.transform.setToTranslation(position.cpy().add(aimOffset));

            if(isAi || debugMode)
            {
                // random(1000) gives 0..1000, so a prop is used with chance 2 in 1001 and a
                // straight shot fires with chance 1 in 1001 per frame.
                int r = MathUtils.random(1000);
                if(r < 2)
                {
                    if(debugMode)
                    {
                        useProp();
                    }
                    else
                    {
                        stage.useProp(this, prop0Icon);
                    }
                }
                else if(r == 200)
                {
                    shoot(null);
                }
            }

            // One barrel and cockpit copy per frame for ten frames, then the eleventh frame puts
            // back copy 0 and ends the cycle.
            if(isFiring)
            {
                if(barrelIndex < 10)
                {
                    nodes.removeValue(barrelNode, true);
                    barrelNode = barrelNodes.get(barrelIndex);
                    nodes.add(barrelNode);
                    nodes.removeValue(cockpitNode, true);
                    cockpitNode = cockpitNodes.get(barrelIndex);
                    nodes.add(cockpitNode);
                    ++barrelIndex;
                    lightNode.rotation.setEulerAnglesRad(angleDelta, -MathUtils.HALF_PI, 0);
                    lightNode.calculateTransforms(true);
                }
                else
                {
                    // Clearing isFiring here is what lets shoot fire again.
                    isFiring = false;
                    nodes.removeValue(barrelNode, true);
                    barrelNode = barrelNodes.first();
                    nodes.add(barrelNode);
                    nodes.removeValue(cockpitNode, true);
                    cockpitNode = cockpitNodes.first();
                    nodes.add(cockpitNode);
                    nodes.removeValue(lightNode, true);
                }
            }

            // Runs after the offsets are rebuilt this frame.
            fireAtTarget();
            // Barrel and cockpit turn by the remaining yaw gap, so they lead the hull during
            // turns.
            barrelNode.rotation.setEulerAnglesRad(angleDelta, -MathUtils.HALF_PI, 0);
            barrelNode.calculateTransforms(true);
            cockpitNode.rotation.setEulerAnglesRad(angleDelta, -MathUtils.HALF_PI, 0);
            cockpitNode.calculateTransforms(true);
        }

    }

    public void aimAt(float x, float y)
    {
        // The player's engine loop is restarted only when a move begins; continued aiming keeps
        // the same loop.
        if(!isMovingToTarget && !isAi)
        {
            engineSound.stop(engineSoundId);
            if(app.isSoundOn())
                engineSoundId = engineSound.loop(0.5f);
        }

        isMovingToTarget = true;
        // Example: stick (0, -1) gives atan2(0, 1) = 0, facing -z; (1, 0) gives π/2.
        targetYaw = (float) Math.atan2(x, -y);
    }

    public void renderTrails(ModelBatch modelBatch, boolean drawTrails)
    {
        // Probing runs even when trails are not drawn, so pitch and roll stay current.
        updateTrackAngles();
        if(drawTrails)
        {
            modelBatch.render(leftTrail);
            modelBatch.render(rightTrail);
        }
    }

    /**
     * Returns a point 30 units from the tank for the given drone role. The same Vector2 is
     * returned each call, so a later call overwrites an earlier result.
     */
    public Vector2 getOrderTarget(Drone.DroneRole order)
    {
        switch(order)
        {
            case Scout:
            {
                aimTarget.set(position.x + 30, position.z);
                break;
            }
            case Attack:
            {
                aimTarget.set(position.x - 30, position.z);
                break;
            }
            case Collect:
            {
                aimTarget.set(position.x, position.z + 30);
                break;
            }
            case Defense:
            {
                aimTarget.set(position.x, position.z - 30);
                break;
            }
        }
        // Roles without a case return the previous point unchanged.
        return aimTarget;
    }

    public void render(ModelBatch modelBatch, Environment environment)
    {
        if(isDead)
        {
            return;
        }

        // The HUD follows the tank only while it is drawn.
        modelBatch.render(this, environment);
        updateLifeBarPosition();
        if(showTarget)
        {
            // chooseTarget resets markerTimer to 0, so the marker is drawn on 12 render calls before
            // showTarget turns off.
            if(markerTimer++ > 10)
            {
                showTarget = false;
            }

            // The marker sits on the tank's position, not above it.
            targetMarker.transform.setToTranslation(position);
            modelBatch.render(targetMarker);
        }

        if(isFrozen)
        {
            // Turns 5° per render call.
            spinAngle += 5f;
            if(spinAngle > 360)
            {
                spinAngle -= 360;
            }
            protectModel.transform.setToTranslation(position).rotate(Vector3.Y, spinAngle);
            modelBatch.render(protectModel);
        }

        if(levelUpActive)
        {
            // The ring turns 4° the other way per render call.
            levelUpAngle -= 4f;
            if(levelUpAngle > 360)
            {
                levelUpAngle -= 360;
            }

            // Copying the popup image's colour makes the ring fade together with it.
            skill1Color.set(levelUpImage.getColor());
            skill1Model.transform.setToTranslation(position.x, position.y + 2, position.z).rotate(Vector3.Y, levelUpAngle);
            modelBatch.render(skill1Model);
        }
        if(skill2Active)
        {
            // The model's height follows the actor's y scale, e.g. 1.2 at the peak of the effect.
            skill2Color.set(skill2Actor.getColor());
            skill2Model.transform.setToTranslationAndScaling(position.x, position.y + 2, position.z, 1, skill2Actor.getScaleY(), 1);
            modelBatch.render(skill2Model);
        }
        if(skill1Active)
        {
            lightColor.set(skill1Actor.getColor());
            lightModel.transform.setToTranslation(position.x, position.y + 2, position.z).rotate(Vector3.Y, skill1Actor.getRotation());
            modelBatch.render(lightModel);
        }

        // takeMissileHit clears redLineVisible; it is set true only from outside this class.
        if(redLineVisible && !isKnockedBack)
        {
            modelBatch.render(redLine);
        }
    }
}
