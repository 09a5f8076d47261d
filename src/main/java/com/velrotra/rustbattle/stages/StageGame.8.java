package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.ImageAssets;
import app.assets.ModelAssets;
import app.assets.SoundAssets;
import app.assets.StringKeys;
import app.effects.GameObject;
import app.effects.Tank;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.actors.ActorMaps;
import com.velrotra.rustbattle.actors.ActorPropIcon;
import com.velrotra.rustbattle.dialogs.DialogLoading;
import com.velrotra.rustbattle.dialogs.DialogSet;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;
import var3d.net.center.LocalizedTextButton;

public class StageGame extends Dialog {

    private CameraInputController camController;
    public Array<EffectLabel> lab_messeges = new Array<>();
    public Tank tank;

    private Touchpad touchpad;

    private Model model;
    private TextureAttribute textureAttribute_mini;
    public Image img_clipChange;
    public EffectLabel lab_missileNumber;
    private Image img_shoot, img_shoot_ext;
    private Button btn_prop0, btn_prop1;
    public ActorPropIcon icon_prop0, icon_prop1;
    private Image img_setting;
    private TextButton btn_skip;

    public Image img_speedUp;
    private Image img_wifi;
    private EffectLabel lab_wifi;

    public PerspectiveCamera camera;
    private ModelBatch modelBatch;

    private Environment environment;
    private DirectionalShadowLight shadowLight;
    private ModelBatch shadowBatch;
    private boolean isShadow;

    private boolean isLeftHanded = true;
    private boolean isDrawDrift = true;

    public Image img_black;
    public ActorMaps actorMap;

    private boolean isAndroid = false;
    public boolean isGameOver;
    private Vector3 tempPosition;

    private BaseDialog dialog;

    @Override
    public void init() {
        setBackground(Color.BLACK);//背景色黑色

        // Track marks are off by default on Android.
        isAndroid = Gdx.app.getType()== Application.ApplicationType.Android;
        //初始黑色透明
        ActorBuilder<Image> a= game.colorImage(getFullWidth(),
                getFullHeight(), Color.BLACK);
        a.place(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
        // Touch is turned off so the black overlay never blocks input to the controls under it.
        a.touchOff();
        img_black = a.addTo(game.topLayer() );

        game.putData("loadingText", StringKeys.creategame);
        dialog= game.showDialog(DialogLoading.class);

        model = game.getModel("model/model.g3db");

        //我坦克的轮子，玩家在屏幕右边
        isLeftHanded = game.prefs.getBoolean("ishabitleft", true);
        boolean ishd = game.prefs.getBoolean("ishd", true);
        Array<Material> materials = model.materials;
        // In low-detail mode every material's diffuse texture is replaced by a single shared
        // texture. It is created once and reused on later calls to init.
        if (!ishd) {
            if(textureAttribute_mini==null){
                textureAttribute_mini = TextureAttribute.createDiffuse(
                        game.getRegion(ModelAssets.model_mini).getTexture());
            }
            for (Material material : materials) {
                material.set(textureAttribute_mini);
            }
        }
        // The false depth mask keeps the "light" and "dimian" materials from writing depth, so
        // things drawn after them are not hidden behind these blended surfaces. All three
        // materials are set after the low-detail texture swap, so they keep these settings in
        // either quality mode.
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
        // The light's far plane of 800 matches camera.far, so shadows reach as deep as the visible
        // scene.
        environment.add((shadowLight = new DirectionalShadowLight(2048, 2048,
                1024f, 1024f, 0, 800))
                .set(0.9f, 0.9f, 0.9f, -1f, -1f, -1f));
        environment.shadowMap = shadowLight;

        shadowBatch = new ModelBatch(new DepthShaderProvider());
        isShadow = game.prefs.getBoolean("isshadow", true);
        // With shadows off, the shadow map is still opened and closed once with nothing rendered.
        // This leaves it cleared, so environment.shadowMap can stay assigned without casting stale
        // shadows.
        if (!isShadow) {
            shadowLight.begin();
            shadowLight.end();
        }

        // Track marks default to off on Android and on elsewhere unless the stored preference says
        // otherwise.
        isDrawDrift = game.prefs
                .getBoolean("istrackmark", !isAndroid);

        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.near = 1f;
        camera.far = 800f;
        // The camera sits 80 up and 80 back, looking at the origin at a 45 degree downward angle.
        camera.position.set(0, 80, -80);
        camera.lookAt(0, 0, 0);
        camera.update();

        camController = new CameraInputController(camera);

        loadName();

        // Index 0 selects the help map, which also adds the skip button below.
        if(AppState.selectedIndex==0){
            createHelpMap();
        }else{
            createMap();
        }

        // Tanks are created after the map, and startGame runs only after every control that its
        // listeners rely on exists.
        createTanks();
        startCreateProps();

        ActorBuilder am = game.actor(ActorMaps.class);
        am.place(getCutAndWidth(), getTop(), Align.right|Align.top);//右上角
        am.touchOff();
        actorMap = (ActorMaps) am.show();

        if (isLeftHanded) {
            //我坦克的轮子，玩家在屏幕右边
            ActorBuilder<Touchpad> ball = game.touchpad(
                    30f,//半径
                    ImageAssets.touchpad_bg,
                    ImageAssets.touchpad_center);
            // With a nonzero safe-area inset the pad sits on the screen edge. Otherwise it is
            // moved 40 units in. The right-handed branch mirrors this on the right side.
            ball.moveTo(getSafeLeft() > 0 ? getLeft() : getLeft() + 40,
                    getSafeBottom() > 0 ? getBottom() : getBottom() + 40);
            touchpad = ball.show();
        } else {
            //我坦克的轮子，玩家在屏幕左边
            ActorBuilder<Touchpad> ball = game.touchpad(
                    30f,//半径
                    ImageAssets.touchpad_bg,
                    ImageAssets.touchpad_center);
            ball.place(getSafeLeft() > 0 ? getRight() : getRight() - 40,
                    getSafeBottom() > 0 ? getBottom() : getBottom() + 40,
                    Align.right|Align.bottom);

            touchpad = ball.show();
        }

        // touchDown must return true, or the touchpad would not receive the drag and up events
        // that keep steering and stop the tank.
        touchpad.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tank.move(touchpad.getKnobPercentX(), touchpad.getKnobPercentY());
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                tank.move(touchpad.getKnobPercentX(), touchpad.getKnobPercentY());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tank.stopMove();
            }
        });
//换弹
        ActorBuilder<Image> im = game.image(ImageAssets.jiaohuan2);
        im.size(self().getWidth()*0.5f, self().getHeight()*0.5f);
        // This is placed relative to actorMap, so the map actor must be created first. The skip,
        // ammo, wifi and settings widgets are then placed off this image.
        im.place(actorMap.getX(),
                getTop()-30,
                Align.top|Align.right
        );
        im.origin(Align.center);
        img_clipChange = im.show();

        if(AppState.selectedIndex==0) {
            ActorBuilder<LocalizedTextButton> a0 = game.textButton(StringKeys.quithelp, Color.BLACK);
            a0.size(150, 40);
            a0.place(img_clipChange.getX() - 20, img_clipChange.getY(Align.center)
                    , Align.right);
            a0.clickEffect();
            btn_skip = a0.addTo(game.topLayer());
            btn_skip.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // Clearing topLayer also removes img_black and anything else added there
                    // before switching to the menu stage.
                    game.topLayer().clear();
                    btn_skip.remove();
                    game.stopMusic();
                    game.playMusic(SoundAssets.headmusic);
                    game.setStage(StageMenu.class);
                    game.platform.refresh();
                }
            });
        }
//子弹数量
        ActorBuilder<EffectLabel> bbb=game.label(
                "[#cdad39]0"+"\n"+"[#2da436]0");
        bbb.fontScale(0.6f);
        bbb.place(img_clipChange.getX(Align.center),
                img_clipChange.getY(Align.center),
                Align.center);

        bbb.touchOff();
        bbb.textAlign(Align.center);
        lab_missileNumber=bbb.show();

//wifi连接
        ActorBuilder<Image> iwifi=game.image(ImageAssets.wifi_png);
        iwifi.touchOff();
        iwifi.place(img_clipChange.getX() - 20,
                img_clipChange.getTop(),
                Align.top|Align.right);
        iwifi.color(Color.ORANGE);
        img_wifi = iwifi.show();

        // MathUtils.random(int, int) includes both ends, so this starts between 200 and 600 ms.
        ActorBuilder<EffectLabel> bwifi=game.label(((int) (MathUtils.random(200, 600)) + "ms"));
        bwifi.fontScale(0.6f);
        bwifi.touchOff();
        bwifi.place(img_wifi.getX(Align.center),
                img_wifi.getY(),
                Align.top);
        bwifi.textAlign(Align.center);
        bwifi.color(Color.CYAN);
        lab_wifi=bwifi.show();
        startPing();

//设置
        ActorBuilder<Image> a7=game.image(ImageAssets.setting);
        a7.clickEffect();
        a7.place(img_wifi.getX() - 20,
                img_clipChange.getY(Align.center),
                Align.right);
        img_setting = a7.show();
        img_setting.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This is ignored after game over. The engine sound is stopped before the settings
                // dialog opens.
                if (!isGameOver) {
                    game.playSound(SoundAssets.button);

                    tank.engineSound.stop();
                    game.showDialog(DialogSet.class);
                }
            }
        });
//底部信息
        for (int i = 0; i < 5; i++) {
            ActorBuilder<EffectLabel> iii=game.label("");
            iii.fontScale(0.6f);
            iii.place(getWidth()/2,
                    getBottom() + self().getHeight() * i,
                    Align.bottom);
            iii.textAlign(Align.top);
            iii.touchOff();
            iii.alpha(0.8f - i * 0.15f);
            EffectLabel label = iii.show();
            lab_messeges.add(label);
        }

        // Labels were created bottom-up with alpha 0.8, 0.65, 0.5, 0.35, 0.2. After reversing,
        // index 0 is the faintest, top line and index 4 is the brightest, bottom line.
        lab_messeges.reverse();

        if (isLeftHanded) {
            ActorBuilder<Image> a2=game.image(ImageAssets.shoot);
            a2.place(getSafeRight() > 0 ? getRight() - 20 : getRight() - 60,
                    getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60,
                    Align.bottom | Align.right);
            a2.color(AppState.accentColor);
            a2.touchOff();
            img_shoot = a2.build();

            // This is an invisible hit area that stretches from the shoot image to the screen
            // corner, including the cutout margins. For example, with getCutAndWidth() of 1000 and
            // the shoot image at x=880, it is 120 wide. img_shoot has touch turned off and is
            // added only afterwards, so it draws on top while this area takes the touches.
            ActorBuilder<Image> a3=game.blankImage(getCutAndWidth() - img_shoot.getX(),
                    img_shoot.getTop()+getCutHeight());
            a3.place(getCutAndWidth(),
                    -getCutHeight(),
                    Align.bottom | Align.right);
            a3.alpha(0);//完全透明
            img_shoot_ext = a3.show();

        }else {

            ActorBuilder<Image> a2=game.image(ImageAssets.shoot);
            a2.moveTo(getSafeLeft() > 0 ? getLeft() + 20 : getLeft() + 60,
                    getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60 );
            a2.color(AppState.accentColor);
            a2.touchOff();
            img_shoot = a2.build();

            ActorBuilder<Image> a3=game.blankImage(img_shoot.getRight() + getCutWidth(),
                    img_shoot.getTop()+getCutHeight());
            a3.place(img_shoot.getRight(),
                    -getCutHeight(),
                    Align.bottom | Align.right);
            a3.alpha(0);//完全透明
            img_shoot_ext = a3.show();
        }
        // This is added after img_shoot_ext so the visible button draws above the transparent hit
        // area.
        addActor(img_shoot);

        // touchDown returns true so touchUp is delivered. The grey pressed tint is applied and
        // cleared only when the tank is not reloading.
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
            ActorBuilder<Image> a8=game.image(ImageAssets.speedup_png);
            a8.size(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            a8.place(img_shoot.getRight(),
                    img_shoot.getTop() + 40,
                    Align.bottom | Align.right);
            a8.clickEffect();
            img_speedUp = a8.show();
        } else {
            ActorBuilder<Image> a8=game.image(ImageAssets.speedup_png);
            a8.size(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            a8.moveTo(img_shoot.getX(),
                    img_shoot.getTop() + 40);
            a8.clickEffect();
            img_speedUp = a8.show();
        }
        // Speed-up lasts only while the button is held. touchDown returning true is what delivers
        // the matching touchUp.
        img_speedUp.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                tank.startSpeedUp();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                tank.stopSpeedUp();
            }
        });

        if (isLeftHanded) {
            ActorBuilder<Button> a10=game.button(ImageAssets.btnprop);
            a10.size(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            a10.place(img_shoot.getX()-40,
                    img_shoot.getY(),
                    Align.bottom | Align.right);
            a10.clickEffect();
            btn_prop0 = a10.show();
        } else {
            ActorBuilder<Button> a10=game.button(ImageAssets.btnprop);
            a10.size(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            a10.moveTo(img_shoot.getRight()+40,
                    img_shoot.getY());
            a10.clickEffect();
            btn_prop0 = a10.show();
        }
        ActorBuilder a11=game.actor(ActorPropIcon.class);
        a11.touchOff();
        // The icon is a child of the button, so these are button-local coordinates that center it
        // on the button.
        a11.place(btn_prop0.getWidth()*0.5f, btn_prop0.getHeight()*0.5f,
                Align.center
        );
        a11.name("propicon0");
        icon_prop0 = (ActorPropIcon) a11.build();
        btn_prop0.addActor(icon_prop0);
        btn_prop0.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                // The prop fires on press rather than on release.
                useProp(tank, icon_prop0);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
            }
        });

        if (isLeftHanded) {
            ActorBuilder<Button> a10=game.button(ImageAssets.btnprop);
            a10.size(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            a10.place(img_shoot.getX(),
                    img_shoot.getTop(),
                    Align.bottom | Align.right);
            a10.clickEffect();
            btn_prop1 = a10.show();
        } else {
            ActorBuilder<Button> a10=game.button(ImageAssets.btnprop);
            a10.size(self().getWidth() * 0.6f, self().getHeight() * 0.6f);
            a10.moveTo(img_shoot.getRight(),
                    img_shoot.getTop());
            a10.clickEffect();
            btn_prop1 = a10.show();
        }
        ActorBuilder b9=game.actor(ActorPropIcon.class);
        b9.touchOff();
        b9.place(btn_prop1.getWidth()*0.5f, btn_prop1.getHeight()*0.5f,
                Align.center
        );
        b9.name("propicon1");
        icon_prop1 = (ActorPropIcon) b9.build();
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
        // A manual reload is ignored while reloading, with no reserve ammo, or when the magazine
        // is already full.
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

        createRankUI();

        startGame();

        helpStep(0);
    }
//判断组建是否在摄像机框的范围内
    public boolean isVisible(GameObject instance) {
        // The box center is the position plus the center offset. The result is also stored in
        // instance.visible as a side effect.
        tempPosition.set(instance.position).add(instance.center);
        instance.visible = camera.frustum.boundsInFrustum(tempPosition,
                instance.dimensions);
        return instance.visible;
    }

}
