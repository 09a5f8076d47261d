package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.Assets;
import app.effects.Chip;
import app.base.core.effects.GameObject;
import app.base.core.effects.Tank;
import app.effects.Tree;
import app.effects.Wall;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.actors.ActorMaps;
import com.velrotra.rustbattle.actors.ActorNitrogen;
import com.velrotra.rustbattle.actors.TakeBack;
import java.util.HashMap;

import var3d.net.center.ActorBuilder;
import var3d.net.center.BaseDialog;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;

public class StageGame extends Dialog {
    public static Vector3 gravity = new Vector3(0.0F, -500.0F, 0.0F);
    public ActorNitrogen act_nitrogen;
    public ActorMaps actorMap;
    private BaseDialog dialog;
    private Group grp_rank;
    public Image img_black;
    private Image img_centerBg;
    private int int_time;
    public EffectLabel lab_beKill;
    public EffectLabel lab_coin;
    public EffectLabel lab_kill;
    public EffectLabel lab_time;
    public float mapSize;
    public float mapSizeMax;
    private Model model;
    public Tank tank;
    public Array<Tank> arr_tanks = new Array<>();
    private Array<GameObject> maps = new Array<>();
    public Array<Tree> trees = new Array<>();
    public Array<Wall> walls = new Array<>();
    public Array<Chip> chips = new Array<>();
    public HashMap<btRigidBody, GameObject> allGameObject = new HashMap<>();
    private int[][] teildMaps;
    public Vector3 hitPoint;

    private void createRankUI() {
        ActorBuilder<Image> builder = this.game.image(Assets.ImageAssets.rank_bg);
        builder.setColor(0.0F, 0.0F, 0.0F, 0.5F);
        builder.center();
        Image img_rank = (Image)builder.getActor();
        // The extra 305 px below the header holds the ten rows. The last row sits about 282 px
        // under the banner top (30 + 9 * 28).
        ActorBuilder<Group> rankBuilder = this.game.group(img_rank.getWidth(), img_rank.getHeight() + 305.0F);
        rankBuilder.center();
        this.grp_rank = (Group)rankBuilder.build();
        // Align 10 is top-left. The extra 20 px margin applies only when there is no right inset.
        this.grp_rank.setPosition(this.getSafeRight() > 0.0F ? this.getLeft() : this.getLeft() + 20.0F, this.getCutAndHeight() - 30.0F, 10);
        img_rank.setY(this.grp_rank.getHeight(), 2);
        this.grp_rank.addActor(img_rank);
        ActorBuilder thermometer;
        thermometer = this.game.create(ActorNitrogen.class);
        if (this.getSafeLeft() > 0.0F) {
            thermometer.place((-this.getCutWidth() + this.grp_rank.getX()) * 0.5F, this.grp_rank.getTop(), 2);
        } else {
            thermometer.place(this.grp_rank.getRight() + 10.0F, this.grp_rank.getTop(), 10);
        }

        this.act_nitrogen = (ActorNitrogen)thermometer.build();
        thermometer = this.game.create(TakeBack.class);
        thermometer.prepare();
        thermometer.place(this.grp_rank.getRight() - 10.0F, this.grp_rank.getTop() - img_rank.getHeight() * 0.5F, 16);
        final TakeBack img_takeBack = (TakeBack)thermometer.build();
        // Start positions are saved before any animation, so the show branch can move the toggle
        // and the meter back.
        final Vector2 takeBackPoint = new Vector2(img_takeBack.getX(), img_takeBack.getY());
        final Vector2 thermometerPoint = new Vector2(this.act_nitrogen.getX(), this.act_nitrogen.getY());
        // Toggles the rank panel: slides it out of view or back to its place
        img_takeBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                StageGame.this.game.playSound(Assets.SoundAssets.button);
                // Clicks are ignored while the 0.4 s slide is still running. This keeps the panel,
                // the toggle and the nitrogen meter from ending up at different targets.
                if (!StageGame.this.grp_rank.hasActions()) {
                    if (StageGame.this.grp_rank.isVisible()) {
                        StageGame.this.grp_rank.clearActions();
                        StageGame.this.grp_rank.addAction(Actions.sequence(Actions.moveToAligned(-StageGame.this.getCutWidth(), StageGame.this.grp_rank.getY(), 20, 0.4F, Interpolation.pow3), Actions.hide()));
                        img_takeBack.clearActions();
                        img_takeBack.addAction(Actions.parallel(Actions.rotateTo(180.0F, 0.4F, Interpolation.pow3), Actions.moveTo(-StageGame.this.getCutWidth() + 20.0F + StageGame.this.act_nitrogen.getWidth(), img_takeBack.getY(), 0.4F, Interpolation.pow3)));
                        // The nitrogen meter follows the panel only when there is no left inset.
                        // With an inset it is placed relative to the cut edge instead and stays
                        // put.
                        if (StageGame.this.getSafeLeft() == 0.0F) {
                            StageGame.this.act_nitrogen.clearActions();
                            StageGame.this.act_nitrogen.addAction(Actions.moveTo(-StageGame.this.getCutWidth() + 10.0F, StageGame.this.act_nitrogen.getY(), 0.4F, Interpolation.pow3));
                        }
                    } else {
                        StageGame.this.grp_rank.clearActions();
                        StageGame.this.grp_rank.addAction(Actions.sequence(Actions.show(), Actions.moveToAligned(StageGame.this.getSafeRight() > 0.0F ? StageGame.this.getLeft() : StageGame.this.getLeft() + 20.0F, StageGame.this.getCutAndHeight() - 30.0F, 10, 0.4F, Interpolation.pow3)));
                        img_takeBack.clearActions();
                        // Returns to the position captured when the toggle was built, not to a
                        // recomputed one.
                        img_takeBack.addAction(Actions.parallel(Actions.rotateTo(0.0F, 0.4F, Interpolation.pow3), Actions.moveTo(takeBackPoint.x, takeBackPoint.y, 0.4F, Interpolation.pow3)));
                        if (StageGame.this.getSafeLeft() == 0.0F) {
                            StageGame.this.act_nitrogen.clearActions();
                            StageGame.this.act_nitrogen.addAction(Actions.moveTo(thermometerPoint.x, thermometerPoint.y, 0.4F, Interpolation.pow3));
                        }
                    }

                }
            }
        });

        // In mode 0 the rank panel and its toggle are detached, although the click listener stays
        // attached to the toggle.
        if (AppState.selectedIndex == 0) {
            this.grp_rank.remove();
            img_takeBack.remove();
        }

        ActorBuilder<EffectLabel> labelBuilder = this.game.label(Assets.StringKeys.rank);
        labelBuilder.setScale(0.8F);
        labelBuilder.setColor(Color.WHITE);
        labelBuilder.place(img_rank.getX(1), img_rank.getY(1), 1);
        labelBuilder.center();
        labelBuilder.addTo(this.grp_rank);
        ActorBuilder<Image> bannerBuilder = this.game.wrap(new Image(this.game.image(Assets.ImageAssets.rank_bg, 10)));
        bannerBuilder.setWidth(300.0F);
        bannerBuilder.place(img_rank.getX(), img_rank.getY() - 5.0F, 10);
        bannerBuilder.setColor(img_rank.getColor());
        bannerBuilder.center();
        Image bg_banner = (Image)bannerBuilder.addTo(this.grp_rank);

        // Ten fixed rows, 28 px apart. Alpha fades by 0.08 per row, so row 0 is 1.0 and row 9 is
        // 0.28.
        for(int index = 0; index < 10; ++index) {
            float itemX = img_rank.getX() + 20.0F;
            float itemY = bg_banner.getTop() - 30.0F - index * 28;
            ActorBuilder iconBuilder;
            // The first three rows show an image instead of a number. Their size is 0.8 of the
            // builder's current actor.
            if (index < 3) {
                iconBuilder = this.game.image("imagepart/jinpai" + index + ".png");
                iconBuilder.setSize(this.self().getWidth() * 0.8F, this.self().getHeight() * 0.8F);
                iconBuilder.center();
                iconBuilder.place(itemX, itemY - 2.0F, 4);
                iconBuilder.addTo(this.grp_rank);
            } else {
                iconBuilder = this.game.label("" + (index + 1));
                iconBuilder.setScale(0.6F);
                iconBuilder.center();
                iconBuilder.setColor(Color.WHITE);
                iconBuilder.place(itemX, itemY, 4);
                iconBuilder.setAlignment(4);
                iconBuilder.setAlpha(1.0F - index * 0.08F);
                iconBuilder.addTo(this.grp_rank);
            }

            labelBuilder = this.game.label(Assets.StringKeys.loadinguser);
            labelBuilder.setScale(0.6F);
            labelBuilder.setColor(1.0F, 1.0F, 1.0F, 1.0F - index * 0.08F);
            labelBuilder.center();
            labelBuilder.setPosition(itemX + 25.0F, itemY);
            labelBuilder.setText("rank_name" + index);
            EffectLabel label_nicname = (EffectLabel)labelBuilder.addTo(this.grp_rank);
            label_nicname.setWidth(130.0F);
            label_nicname.setEllipsis(true);
            labelBuilder = this.game.label("");
            labelBuilder.setScale(0.7F);
            labelBuilder.setColor(Color.BLACK);
            labelBuilder.center();
            labelBuilder.setText("rank_score" + index);
            labelBuilder.place(bg_banner.getRight() - 10.0F, itemY, 20);
            EffectLabel label_score = (EffectLabel)labelBuilder.addTo(this.grp_rank);
            label_score.setAlignment(20);
        }

        ActorBuilder jsbg = this.game.image(Assets.ImageAssets.jsbg);
        jsbg.center();
        jsbg.place(this.getWidth() * 0.5F, this.grp_rank.getTop(), 2);
        this.img_centerBg = (Image)jsbg.build();
        labelBuilder = this.game.label("0");
        labelBuilder.setScale(0.65F);
        // The four counters share one background, at 0.17 (kill), 0.36 (beKill), 0.58 (coin) and
        // 0.8 (time) of its width. All use lab_coin's font scale.
        labelBuilder.place(this.img_centerBg.getX() + this.img_centerBg.getWidth() * 0.58F, this.img_centerBg.getY(1) - 2.0F, 1);
        labelBuilder.setColor(Color.YELLOW);
        labelBuilder.setAlignment(1);
        this.lab_coin = (EffectLabel)labelBuilder.build();
        labelBuilder = this.game.label("0");
        labelBuilder.setScale(this.lab_coin.getFontScaleX());
        labelBuilder.place(this.img_centerBg.getX() + this.img_centerBg.getWidth() * 0.17F, this.img_centerBg.getY(1) - 2.0F, 1);
        labelBuilder.setColor(Color.CYAN);
        labelBuilder.setAlignment(1);
        this.lab_kill = (EffectLabel)labelBuilder.build();
        labelBuilder = this.game.label("0");
        labelBuilder.setScale(this.lab_coin.getFontScaleX());
        labelBuilder.place(this.img_centerBg.getX() + this.img_centerBg.getWidth() * 0.36F, this.img_centerBg.getY(1) - 2.0F, 1);
        labelBuilder.setColor(Color.RED);
        labelBuilder.setAlignment(1);
        this.lab_beKill = (EffectLabel)labelBuilder.build();
        labelBuilder = this.game.label("0");
        labelBuilder.setScale(this.lab_coin.getFontScaleX());
        labelBuilder.place(this.img_centerBg.getX() + this.img_centerBg.getWidth() * 0.8F, this.img_centerBg.getY(1) - 2.0F, 1);
        labelBuilder.setColor(Color.GREEN);
        this.lab_time = (EffectLabel)labelBuilder.build();
        // Match clock: ticks every second, ends the game after 600 seconds
        this.lab_time.addAction(Actions.forever(Actions.delay(1.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                StageGame.this.int_time++;
                // Zero-padded mm:ss, for example int_time 75 gives "01:15" and 600 gives "10:00".
                int minute = StageGame.this.int_time / 60;
                int second = StageGame.this.int_time % 60;
                StageGame.this.lab_time.setText(new StringBuilder().append(minute < 10 ? "0" : "").append(minute).append(":").append(second < 10 ? "0" : "").append(second).toString());
                // The check is strictly greater than 600, so the game ends on tick 601, when the
                // label reads "10:01". Clearing the actions stops the forever loop, so gameOver(2)
                // runs only once.
                if (StageGame.this.int_time > 600) {
                    StageGame.this.lab_time.clearActions();
                    StageGame.this.game.showMessage(Assets.StringKeys.timeout, 2.0F);
                    StageGame.this.gameOver(2);
                }

            }
        }))));
    }

    /**
     * rotationTime counts quarter turns around Y. A mass of 0 makes the slope a static body.
     */
    private void createSlope(String name, float x, float y, float z, int rotationTime) {
        GameObject basic = new GameObject(this.model, name);
        basic.transform.setTranslation(x, y, z).rotate(Vector3.Y, rotationTime * 90);
        basic.createBody(basic.createBoxShape(1.0F), 0);
        basic.body.setUserValue(9);
        basic.setMass(0.0F);
        // position is synced from the transform after rotation, since other code reads position
        // rather than transform.
        basic.transform.getTranslation(basic.position);
        this.maps.add(basic);
    }

    private void createTanks() {
        // Tank creation waits 0.25 s on the stage, and the loading screen is hidden only at the
        // end of this runnable.
        this.game.getStage().addAction(Actions.delay(0.25F, Actions.run(new Runnable() {
            @Override
            public void run() {
                int snakeId;
                int healthmax;
                int i;
                Tank tank;
                // Every mode except 0 spawns 9 AI tanks before the player.
                if (AppState.selectedIndex != 0) {
                    snakeId = 0;

                    while(true) {
                        if (snakeId >= 9) {
                            break;
                        }

                        tank = StageGame.this.creatTank();
                        // In mode 2 the AI tanks get tiered stats. Tank 0 is strongest, tanks 1–2
                        // and 3–5 get lower ranges, and tanks 6–8 only get 0–10 points.
                        if (AppState.selectedIndex == 2) {
                            if (snakeId == 0) {
                                tank.points = MathUtils.random(100, 500);
                                tank.reserveAmmo = MathUtils.random(50, 100);
                                // A random extra of up to one magazine is added on top of the
                                // reserve.
                                i = MathUtils.random(0, tank.magazineSize);
                                tank.addReserveAmmo(i);
                                tank.health = MathUtils.random(50, 100);
                                tank.updateLifeBar();
                            } else if (snakeId < 3) {
                                tank.points = MathUtils.random(0, 100);
                                tank.reserveAmmo = MathUtils.random(20, 40);
                                i = MathUtils.random(0, tank.magazineSize);
                                tank.addReserveAmmo(i);
                                tank.health = MathUtils.random(10, 100);
                                tank.updateLifeBar();
                            } else if (snakeId < 6) {
                                tank.points = MathUtils.random(0, 50);
                                tank.reserveAmmo = MathUtils.random(10, 30);
                                i = MathUtils.random(0, tank.magazineSize);
                                tank.addReserveAmmo(i);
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
                    // The player's model id comes from preferences. Mode 0 always uses 6.
                    snakeId = StageGame.this.game.preferences.getInteger("selectsnake");
                } else {
                    snakeId = 6;
                }

                StageGame.this.tank = new Tank(StageGame.this.game, StageGame.this.model, snakeId, false);
                StageGame.this.tank.setLevel(StageGame.this.game.preferences.getInteger("level"), StageGame.this.game.preferences.getInteger("exp"));
                if (AppState.selectedIndex != 0) {
                    StageGame.this.tank.reserveAmmo = MathUtils.random(50, 100);
                    healthmax = StageGame.this.tank.magazineSize;
                    StageGame.this.tank.addReserveAmmo(healthmax);
                }

                // The player is appended after the AI tanks, so it is the last entry in arr_tanks.
                StageGame.this.arr_tanks.add(StageGame.this.tank);
                StageGame.this.tank.playerName = StageGame.this.game.preferences.getString("nicname", "You");
                StageGame.this.tank.nameLabel.setText(StageGame.this.tank.playerName);
                StageGame.this.playMessege(StageGame.this.game.language.translate("addbattle", StageGame.this.tank.playerName));
                StageGame.this.tank.nameLabel.setColor(Color.CYAN);
                Vector3 point;
                // Mode 0 uses a fixed spawn at half of mapSizeMax on X and 50 on Z. The other
                // modes use getBirthPoint().
                if (AppState.selectedIndex == 0) {
                    point = new Vector3(StageGame.this.mapSizeMax * 0.5F, 0.0F, 50.0F);
                } else {
                    point = StageGame.this.getBirthPoint();
                }

                StageGame.this.tank.transform.setToTranslation(point);
                StageGame.this.tank.placeAboveGround();
                StageGame.this.allGameObject.put(StageGame.this.tank.body, StageGame.this.tank);
                StageGame.this.actorMap.setMan(StageGame.this.tank);
                // Yaw and targetYaw are both set to π, so the tank starts turned half round
                // without an initial turn.
                StageGame.this.tank.yaw = 3.1415927F;
                StageGame.this.tank.targetYaw = 3.1415927F;
                // The player is frozen before the black overlay fades.
                StageGame.this.tank.freeze();
                StageGame.this.game.hideLoading();
                // The overlay fades over 1.2 s, then removes itself, so it no longer covers input.
                StageGame.this.img_black.addAction(Actions.sequence(Actions.fadeOut(1.2F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        StageGame.this.img_black.remove();
                        StageGame.this.game.playSound(Assets.SoundAssets.enter);
                    }
                })));
                StageGame.this.game.showDialog(StageGame.this.dialog);
            }
        })));
    }

    private void createTree(final float tx, final float ty) {
        // Trees scatter within ±45% of mapSize around (tx, ty), with ty used as the Z coordinate.
        float scope = this.mapSize * 0.45F;
        float randomX = tx + MathUtils.random(-scope, scope);
        float randomZ = ty + MathUtils.random(-scope, scope);
        // A vertical ray from +mapSize to -mapSize looks for ground. When it finds none, no tree
        // is made. hitPoint is read only after a hit and is copied before use.
        if (this.getLandY(new Vector3(randomX, this.mapSize, randomZ), new Vector3(randomX, -this.mapSize, randomZ))) {
            Tree tree = new Tree(this.model);
            tree.transform.setTranslation(this.hitPoint.cpy()).rotate(Vector3.Y, (float)MathUtils.random(360));
            tree.transform.getTranslation(tree.position);
            tree.placeAboveGround();
            this.trees.add(tree);
            this.allGameObject.put(tree.body, tree);
        }
    }

    private void createWall(float tx, float ty, float depth) {
        // Walls scatter within ±25% of mapSize. ty is the height and depth is Z. Unlike trees,
        // walls are not checked against the ground before placement.
        float scope = this.mapSize * 0.25F;
        float randomX = tx + MathUtils.random(-scope, scope);
        float randomZ = depth + MathUtils.random(-scope, scope);
        float rotate = (float)MathUtils.random(180);
        Wall wall = new Wall(this.model);
        wall.transform.setToTranslation(randomX, ty, randomZ).rotate(Vector3.Y, rotate);
        wall.transform.getTranslation(wall.position);
        wall.placeAboveGround();
        this.walls.add(wall);
        this.allGameObject.put(wall.body, wall);
    }

    private void getChip(Matrix4 matrix4, String... sparkName) {
        Chip chip = new Chip(this.model, sparkName);
        chip.createBody(chip.createSphereShape(1.0F), 1);
        // Restitution 0.99 makes chips bounce almost without losing energy.
        chip.body.setRestitution(0.99F);
        chip.body.setFrictionSolverType(1);
        // The shared static gravity of -500 on Y is set on each chip body.
        chip.body.setGravity(gravity);
        // The transform is set after the body is created, then position is synced from it before
        // placement and launch.
        chip.transform.set(matrix4);
        chip.transform.getTranslation(chip.position);
        chip.placeAboveGround();
        this.chips.add(chip);
        chip.launchFast();
    }

    /**
     * Any neighbour outside the grid reads as 0. Column bounds are checked against
     * teildMaps.length, the row count, so every row is expected to be that long.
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

    /**
     * Both indices are checked against teildMaps.length, so the grid is treated as square;
     * off-grid cells give 0.
     */
    private int getRightDownId(int i, int j) {
        return i + 1 <= this.teildMaps.length - 1 && j + 1 <= this.teildMaps.length - 1 ? this.teildMaps[i + 1][j + 1] : 0;
    }
}
