package com.velrotra.rustbattle.stages;
import app.assets.Assets;
import app.effects.BulletHole;
import app.effects.Prop;
import app.effects.Bullet2;
import app.effects.Tree;
import app.game.core.objects.Tank;
import app.effects.SmokeBomb;
import app.effects.PhysicsModelInstance;
import app.effects.Drone;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.bullet.collision.ContactListener;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.velrotra.rustbattle.actors.ActorNitrogen;
import com.velrotra.rustbattle.actors.ImageLight;
import java.util.HashMap;

import var3d.net.center.ActorBuilder;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;

public class StageGame extends Dialog {

    public static btDynamicsWorld dynamicsWorld;
    private Model model;
    public ActorNitrogen act_nitrogen;
    private int int_coin;
    public EffectLabel lab_coin, lab_missileNumber;

    public Tank tank;
    public Array<Tank> arr_tanks = new Array<>();
    public Array<Drone> arr_drones = new Array<>();
    public Array<Prop> props = new Array<>();
    public Array<Prop> arr_props = new Array<>();
    public Array<Bullet2> bullets = new Array<>();
    public Array<BulletHole> bulletHoles = new Array<>();
    /**
     * Every new hole shares the stage model, so model must be set before the first obtain.
     */
    public Pool<BulletHole> bulletHolePool = new Pool<BulletHole>() {
        @Override
        protected BulletHole newObject() {
            return new BulletHole(StageGame.this.model);
        }
    };
    /**
     * Contacts look bodies up by their btCollisionObject. An object that is not mapped yields
     * null.
     */
    public HashMap<btRigidBody, PhysicsModelInstance> allGameObject = new HashMap<>();

    class MyContactListener extends ContactListener {

        private void bulletOnObject(Bullet2 ob_a, int flag, btCollisionObject ob_c) {
            switch (flag) {
                case 0: {
                    // Bullet removal is posted to the next frame because this callback runs inside
                    // the physics step. Removing the body from the world here would change the
                    // world while Bullet is still walking its contacts.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            allGameObject.remove(ob_a.body);
                            dynamicsWorld.removeRigidBody(ob_a.body);
                            bullets.removeValue(ob_a, true);
                        }
                    });

                    // the shooter's drones add bonus damage
                    Tank tank_ = (Tank) allGameObject.get(ob_c);
                    // This is skipped when the struck tank is the bullet's own hitBody, or when
                    // the bullet has no hitBody.
                    if (tank_ != ob_a.hitBody && ob_a.hitBody != null) {
                        if (ob_a.hitBody.command != null) {
                            // The amount passed is negative and scales with the shooter's drones.
                            // For example, 3 drones pass -6. A shooter with no command adds
                            // nothing.
                            tank_.takeDamage(ob_a.hitBody, -ob_a.hitBody.command.droneNumber * 2);
                        }
                    }
                    break;
                }
                case 3:
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            allGameObject.remove(ob_a.body);
                            dynamicsWorld.removeRigidBody(ob_a.body);
                            bullets.removeValue(ob_a, true);
                        }
                    });
                    break;
                case 4:
                case 9:
                    if (ob_a.leavesHole) {
                        // Holes come from the pool and are placed right away, because they never
                        // touch the physics world. Only the bullet's body removal is deferred.
                        BulletHole bulletHole = bulletHolePool.obtain();
                        bulletHole.transform.setToTranslation(ob_a.position);
                        // The translation is read back from the transform so that position and
                        // transform agree.
                        bulletHole.transform.getTranslation(bulletHole.position);
                        bulletHole.place();
                        bulletHoles.add(bulletHole);
                    }
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            allGameObject.remove(ob_a.body);
                            dynamicsWorld.removeRigidBody(ob_a.body);
                            bullets.removeValue(ob_a, true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // spinning light over the player's health bar after a health pickup
        private void createPropLightHp() {
            // The light is 150 by 150 and centred on the health bar row of the player's info
            // group. It turns 180 degrees over 1 s and then removes itself.
            ActorBuilder builder = game.build(new ImageLight(game.getRegion(Assets.ImageAssets.yellowlight)));
            builder.setSize(150, 150);
            builder.setAlign(Align.center);
            builder.setPosition(tank.infoGroup.getWidth() * 0.5f, tank.hpBar.getY(Align.center), Align.center);
            ((ImageLight) builder.addTo(tank.infoGroup))
                    .addAction(Actions.sequence(Actions.rotateTo(180, 1), Actions.removeActor()));
        }

        /**
         * This returns early when the object is no longer mapped. A second contact with the same
         * prop, or one already taken, then does nothing.
         */
        private void removeProp(btCollisionObject btc_prop, boolean effect) {
            Prop prop = (Prop) allGameObject.get(btc_prop);
            if(prop == null){
                return;
            }
            allGameObject.remove(btc_prop);
            dynamicsWorld.removeRigidBody(prop.body);
            props.removeValue(prop, true);
            // Every tank, including the one that took the prop, gets message 21 with the prop as
            // extraInfo. A new Telegram is built for each tank.
            for (Tank tank_ : arr_tanks) {
                Telegram msg = new Telegram();
                msg.message = 21;
                msg.extraInfo = prop;
                tank_.handleMessage(msg);
            }

            if (effect) {
                playFireworks(prop.transform);
            }
        }

        /**
         * ob_b is the smoke bomb and ob_a is what touched it. A tank other than the bomb's fuse
         * loses all its nitro. Anything that is not a tank sets the fuse off, and that includes an
         * unmapped object that maps to null.
         */
        private void smokebomb(btCollisionObject ob_b, btCollisionObject ob_a) {
            PhysicsModelInstance tank_ = allGameObject.get(ob_a);
            SmokeBomb smokeBomb = (SmokeBomb) allGameObject.get(ob_b);
            if (tank_ instanceof Tank) {
                Tank t = (Tank) tank_;
                if (t != smokeBomb.fuse) {
                    t.nitro = 0;
                    // The on-screen nitro gauge is reset only for the player's tank or a tank in
                    // debug mode.
                    if (!t.isAi || t.debugMode) {
                        act_nitrogen.setRate(0);
                    }
                }

            } else {
                smokeBomb.playFuse();
            }
        }

        /**
         * collisionObject0 is the tank and collisionObject1 is what it hit. userValue0 selects the
         * handler, and values with no case are ignored.
         */
        private void tankCollinObject(int userValue0, btCollisionObject collisionObject0, btCollisionObject collisionObject1) {
            switch (userValue0) {
                case 2:
                    tankMainTouchGrass(collisionObject0, collisionObject1);
                    break;
                case 6: {
                    Tank tank = (Tank) allGameObject.get(collisionObject0);
                    // The counter rises on every tree contact by the player's tank, whether or not
                    // the tree is cuttable. It is also flushed to storage on every contact.
                    if (!tank.isAi) {
//                        成就：击毁树木
                        game.preferences.putInteger("achieve10", game.preferences.getInteger("achieve10") + 1);
                        game.preferences.flush();
                    }
                    Tree tree = (Tree) allGameObject.get(collisionObject1);
                    if (tree.cuttable) {
                        tree.cut();
                    }
                    // The sound is skipped when the volume for this position is zero or less.
                    float caita_vol = getSoundVol(tree.position);
                    if (caita_vol > 0) {
                        game.playSound(MathUtils.randomBoolean() ? Assets.SoundAssets.caita1 : Assets.SoundAssets.caita2, caita_vol);
                    }
                    break;
                }
                case 10: {
                    Tank tank1 = (Tank) allGameObject.get(collisionObject0);
                    // AI tanks outside debug mode get the same 0.8 s delay as the player's flying
                    // icon, but the icon has no placement. The 24 rounds arrive when the delay
                    // ends, while the prop is removed at once below.
                    if (tank1.isAi && !tank1.debugMode) {
                        ActorBuilder<Image> builder = game.buildImage(Assets.ImageAssets.icon_missile);
                        builder.reset();
                        builder.setRotation(0);
                        Image icon_prop = builder.addTo(getRoot());
                        icon_prop.addAction(Actions.sequence(Actions.delay(0.8f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                tank1.addReserveAmmo(24);
                                icon_prop.remove();

                            }
                        })));
                    } else {
                        ActorBuilder<Image> builder = game.buildImage(Assets.ImageAssets.icon_missile);
                        builder.reset();
                        builder.setPosition(tank1.screenPosition.x, tank1.screenPosition.y, Align.center);
                        builder.setAlign(Align.center);
                        Image icon_prop = builder.addTo(getRoot());
                        // The spin ends at 0.79 s, just before the 0.8 s move completes.
                        icon_prop.addAction(Actions.rotateTo(500, 0.79f));
                        icon_prop.addAction(
                                Actions.sequence(Actions.moveToAligned(lab_missileNumber.getX(Align.center), lab_missileNumber.getY(Align.center), Align.center, 0.8f, Interpolation.pow3), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        tank1.addReserveAmmo(24);
                                        icon_prop.remove();
                                        createPropLight(lab_missileNumber.getX(Align.center), lab_missileNumber.getY(Align.center));

                                    }
                                })));
                    }
                    removeProp(collisionObject1, true);
                    tank1.showSkill2Effect();
                    break;
                }
                case 14: {
                    Tank tank_ = (Tank) allGameObject.get(collisionObject0);
                    // addProp receives the case value and the prop's collision object.
                    addProp(tank_, 14, collisionObject1);
                    tank_.showSkill2Effect();
                    break;
                }
                case 29: {
                    Tank tank_ = (Tank) allGameObject.get(collisionObject0);
                    addProp(tank_, 29, collisionObject1);
                    tank_.showSkill2Effect();
                    break;
                }
                case 16: {
                    Tank tank_ = (Tank) allGameObject.get(collisionObject0);
                    tank_.addHealth(50);
                    removeProp(collisionObject1, true);
                    if(!tank_.isAi){
                        createPropLightHp();
                    }
                    tank_.showSkill2Effect();
                    break;
                }
                case 17: {
                    Tank tank1__ = (Tank) allGameObject.get(collisionObject0);
                    tank1__.redLineVisible = true;
                    removeProp(collisionObject1, true);
                    tank1__.showSkill2Effect();
                    break;
                }
                case 31: {
                    Tank tank_ = (Tank) allGameObject.get(collisionObject0);
                    // Only the player's tank or a debug tank adds to int_coin. An AI pickup still
                    // removes the coin, but nothing is counted.
                    if (!tank_.isAi || tank_.debugMode) {
                        ActorBuilder<Image> builder = game.buildImage(Assets.ImageAssets.iconcoin_png);
                        builder.setPosition(tank_.screenPosition.x, tank_.screenPosition.y, Align.center);
                        builder.setAlign(Align.center);
                        builder.setAlign(Align.center);
                        builder.reset();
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
                                        // The coin is counted when the icon reaches the label, 0.5
                                        // s after pickup, not at contact.
                                        int_coin++;
                                        lab_coin.setText(int_coin + "");
                                        game.playSound(Assets.SoundAssets.usecoin);
                                    }
                                })
                        ));
                    }
                    // false here means a coin pickup shows no fireworks.
                    removeProp(collisionObject1, false);
                    tank_.showSkill2Effect();
                    break;
                }
                case 32: {
                    Tank tank1___ = (Tank) allGameObject.get(collisionObject0);
                    // The first drone pickup creates the drone. Later pickups only raise
                    // droneNumber on the existing command.
                    if (tank1___.command  == null) {
                        float svol = getSoundVol(tank1___.position);

                        if (svol > 0) {
                            game.playSound(Assets.SoundAssets.wurenji, svol);
                        }

                        Drone drone_ = new Drone(game, model, 0);
                        drone_.setTarget(tank1___);
                        tank1___.command = drone_;
                        // The drone starts 30 units above the tank and is then set above the
                        // ground.
                        drone_.transform.translate(tank1___.position.x, tank1___.position.y + 30, tank1___.position.z);
                        drone_.placeAboveGround();
                        arr_drones.add(drone_);
                        // The drone is registered so that contacts on its body can be resolved.
                        allGameObject.put(drone_.body, drone_);

                        removeProp(collisionObject1, true);
                    } else {

                        float svol = getSoundVol(tank1___.position);

                        if (svol > 0) {
                            game.playSound(Assets.SoundAssets.color, svol);
                        }
                        // droneNumber is capped at 20. At the cap the pickup is still used up and
                        // the sound still plays.
                        if (tank1___.command.droneNumber < 20) {
                            tank1___.command.droneNumber++;
                            if (!tank1___.isAi) {
//                                成就：一次性获得的无人机数量的最高值。
                                int current_highest_score_ = game.preferences.getInteger("achieve4");
                                int current_score_ = tank1___.command.droneNumber;
                                // The achievement keeps only the highest drone count ever reached.
                                if (current_score_ > current_highest_score_) {
                                    game.preferences.putInteger("achieve4", current_score_);
                                    game.preferences.flush();
                                }
                            }
                        }
                        tank1___.command.setTarget(tank1___);
                        removeProp(collisionObject1, true);
                    }
                    tank1___.showSkill2Effect();
                    break;
                }
                case 22: {
                    Tank tank2 = (Tank) allGameObject.get(collisionObject0);
                    // The prop is removed at once, but the 150 nitro is added only after the 0.8 s
                    // flight. An AI tank outside debug mode gets none here.
                    removeProp(collisionObject1, true);
                    if (!tank2.isAi || tank2.debugMode) {
                        ActorBuilder<Image> builder = game.buildImage(Assets.ImageAssets.icon_nitrogen);
                        builder.reset();
                        builder.setPosition(tank2.screenPosition.x, tank2.screenPosition.y, Align.center);
                        builder.setAlign(Align.center);
                        Image icon_prop = builder.addTo(getRoot());
                        icon_prop.addAction(Actions.rotateTo(500, 0.79f));
                        icon_prop.addAction(
                                Actions.sequence(Actions.moveToAligned(act_nitrogen.getX(Align.center), act_nitrogen.getY(Align.center), Align.center, 0.8f, Interpolation.pow3), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        tank2.addNitro(150);
                                        icon_prop.remove();
                                        createPropLight(act_nitrogen.getX(Align.center), act_nitrogen.getY(Align.center));
                                        game.playSound(Assets.SoundAssets.pubble);
                                    }
                                })));
                    }
                    tank2.showSkill2Effect();
                    break;
                }
                case 23: {
                    Tank tank_ice = (Tank) allGameObject.get(collisionObject0);

                    playMessege(game.bundle.format("whostoptime", tank_ice.playerName));

                    for (Tank tank_ :
                            arr_tanks) {
                        // Every tank except the one that took the prop spins out.
                        if (tank_ != tank_ice) {
                            tank_.startSpinOut();
                        }
                    }
                    removeProp(collisionObject1, true);
                    tank_ice.showSkill2Effect();

                    game.playSound(Assets.SoundAssets.ice);
                    break;
                }
                case 24: {
                    Tank tank_ = (Tank) allGameObject.get(collisionObject0);
                    addProp(tank_, 24, collisionObject1);
                    tank_.showSkill2Effect();
                    break;
                }
                case 25: {
                    Tank tank_ = (Tank) allGameObject.get(collisionObject0);
                    removeProp(collisionObject1, true);
                    tank_.showSkill2Effect();
                    break;
                }
                case 26: {
                    // a tank runs over a banana placed by a tank
                    Tank tank_ = (Tank) allGameObject.get(collisionObject0);
                    Prop banana = (Prop) allGameObject.get(collisionObject1);
                    Tank owner = banana.owner;
                    // The owner is credited only when another tank slips. The owner's own banana
                    // still makes it slip.
                    if (tank_ != owner) {
                        owner.bananaHits++;
                    }
                    tank_.slipOnBanana(banana.position);
                    // A banana is removed directly, not through removeProp. Tanks get no message
                    // 21, no fireworks play, and it leaves arr_props rather than props.
                    dynamicsWorld.removeRigidBody(banana.body);
                    arr_props.removeValue(banana, true);
                    allGameObject.remove(collisionObject1);
                    playMessege(game.bundle.format("whoonbanana", tank_.playerName, banana.owner.playerName));
                    float svol = getSoundVol(tank_.position);
                    if (svol > 0) {
                        game.playSound(Assets.SoundAssets.dahua, svol);
                    }
                    break;
                }
                case 27: {
                    Tank tank1_ = (Tank) allGameObject.get(collisionObject0);
                    addProp(tank1_, 27, collisionObject1);
                    tank1_.showSkill2Effect();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
