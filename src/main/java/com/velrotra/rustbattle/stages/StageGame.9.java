package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.assets.ImageAssets;
import app.assets.ModelAssets;
import app.game.core.assets.Sounds;
import app.assets.StringKeys;
import app.effects.Bomb;
import app.effects.PhysicsModelInstance;
import app.effects.Prop;
import app.effects.Smoke;
import app.effects.SmokeBomb;
import app.game.core.effects.Tank;
import app.effects.Tree;
import app.effects.Wall;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.DebugDrawer;
import com.badlogic.gdx.physics.bullet.collision.ContactListener;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.physics.bullet.dynamics.btConstraintSolver;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.actors.ActorPropIcon;
import java.util.HashMap;

import var3d.net.center.ActorBuilder;
import var3d.net.center.Dialog;
import var3d.net.center.EffectLabel;

public class StageGame extends Dialog {
	public Array<Tank> arr_tanks = new Array<Tank>();
	public Array<EffectLabel> lab_messeges = new Array<EffectLabel>();
	private Touchpad touchpad;
	private Button btn_prop0, btn_prop1;
	public Image img_speedUp;
	private boolean isLeftHanded = true, isDrawDrift = true;
	private Image img_shoot, img_shoot_ext;
	public ActorPropIcon icon_prop0, icon_prop1;
	private boolean isAndroid = false, isShadow;
	private Model model;
	private DirectionalShadowLight shadowLight;
	public float mapSize;
	public Array<Prop> arr_props = new Array<Prop>();
	public Array<Smoke> smokes = new Array<Smoke>();
	public HashMap<btRigidBody, PhysicsModelInstance> allGameObject = new HashMap<btRigidBody, PhysicsModelInstance>();
	public Array<String> names = new Array<String>();
	private int def_rank = 100;
	private Group grp_rank;
	public Tank tank;
	private static btBroadphaseInterface broadphase;
	private static btCollisionConfiguration collisionConfig;
	public static btConstraintSolver constraintSolver;
	private static btDispatcher dispatcher;
	public static Vector3 gravity = new Vector3(0, -500, 0);
	public static btDynamicsWorld dynamicsWorld;
	public static DebugDrawer debugDrawer;
	public Vector3 hitPoint;

	class MyContactListener extends ContactListener
	{
		/**
		 * Runs from the physics contact callback, so both branches defer the prop removal and slot
		 * changes through postRunnable to the render thread instead of changing the world while
		 * the callback is still running.
		 */
		private void addProp(final Tank tank, final int propId,
				final btCollisionObject colObj) {
			if (tank.isAi && !tank.debugMode) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						removeProp(colObj, true);
						if (!tank.prop0Icon.isHaveProp()) {
							tank.prop0Icon.setPropId(propId);
						} else if (!tank.prop1Icon.isHaveProp()) {
							tank.prop1Icon.setPropId(propId);
						} else {
							// Both slots full: the slot 1 prop moves into slot 0, the old slot 0
							// prop is lost, and the new one goes to slot 1.
							tank.prop0Icon.setPropId(tank.prop1Icon.id);
							tank.prop1Icon.setPropId(propId);
						}
					}
				});
			} else {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						ActorBuilder ab = game.buildActor(ActorPropIcon.class, new Object[0]);
						ab.prepare();
						ab.setPosition(tank.screenPosition.x, tank.screenPosition.y, Align.center);
						final ActorPropIcon icon = (ActorPropIcon) ab.show(StageGame.this.getRoot());
						icon.setPropId(propId);
						removeProp(colObj, true);
						// The slot id is set at once, but the slot icon stays hidden until the
						// flying copy lands 0.8 s later, so a second pickup during the flight
						// already sees this slot as taken.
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
		 * o0 must map to a Bomb in allGameObject or the cast fails; the bomb's own owner is never
		 * hit by it.
		 */
		private void bomb(btCollisionObject o0, btCollisionObject o1) {
			PhysicsModelInstance gameObj = allGameObject.get(o1);
			Bomb bomb = (Bomb) allGameObject.get(o0);
			if (gameObj instanceof Tank) {
				Tank tank = (Tank) gameObj;
				if (tank != bomb.owner) {
					tank.takeMissileHit(null, bomb.owner);
				}
			} else if (gameObj instanceof Tree) {
				Tree tree = (Tree) gameObj;
				if (tree.hittable) {
					tree.onImpact(MathUtils.PI);
				}
			} else if (gameObj instanceof Wall) {
				Wall wall = (Wall) gameObj;
				if (wall.hittable) {
					// o1 is cast to btRigidBody, so wall parts must be rigid bodies.
					wall.damage((btRigidBody) o1);
				}
			}
		}
	}

	@Override
	public boolean keyDown(int keycode) {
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
			// Nitro keys act only while the speed-up button is touchable, matching the on-screen
			// control.
			if (img_speedUp.getTouchable() != Touchable.disabled) {
				tank.startNitro();
				img_speedUp.setColor(Color.DARK_GRAY);
			}
			break;
		case Keys.NUM_4:
			tank.takeHit(null);
			// The shoot button darkens only when not reloading; keyUp restores it under the same
			// check.
			if (!tank.reloading) {
				img_shoot.setColor(Color.DARK_GRAY);
			}
			break;
		}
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

	public void loadName() {
		names.clear();
		String names_string = Gdx.files.internal(ModelAssets.user).readString();
		String player_name = game.preferences.getString("nicName", "You");
		// One name per line; a line equal to the player's stored nickname (default "You") is
		// skipped.
		String[] item_names = names_string.split("\n");
		for (String item_name : item_names) {
			if (!player_name.equals(item_name)) {
				names.add(item_name.trim());
			}
		}
	}

	public void playFireworks(Matrix4 coord) {
		// Half the chips on Android.
		int i = isAndroid ? 4 : 8;
		while (i-- > 0) {
			getChip(coord, "star");
		}
	}

	/**
	 * Needs at least five labels. Texts scroll from 4 toward 0, the oldest in label 0 is dropped,
	 * and label 4 fades in the new message from alpha 0 to white over 0.5 s.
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
		isShadow = game.preferences.getBoolean("isshadow", true);
		// With shadows off, one empty begin/end pass clears the shadow map, so no stale shadows
		// stay drawn.
		if (!isShadow) {
			shadowLight.begin();
			shadowLight.end();
		}
		isLeftHanded = game.preferences.getBoolean("ishabitleft", true);
		if (isLeftHanded) {
			// A positive safe inset means the edge is already moved in, so the 40/60 margins apply
			// only when there is no inset. This layout must stay in step with the copy in
			// resume().
			touchpad.setPosition(getSafeLeft() > 0 ? getLeft() : getLeft() + 40,
					getSafeBottom() > 0 ? getBottom() : getBottom() + 40);
			img_shoot.setPosition(getSafeRight() > 0 ? getRight() - 20 : getRight() - 60,
					getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60, Align.bottomRight);
			img_speedUp.setPosition(img_shoot.getRight(), img_shoot.getTop() + 40, Align.bottomRight);
			btn_prop0.setPosition(img_shoot.getX() - 40, img_shoot.getY(), Align.bottomRight);
			btn_prop1.setPosition(img_shoot.getX(), img_shoot.getTop(), Align.bottomRight);
		} else {
			touchpad.setPosition(getSafeLeft() > 0 ? getRight() : getRight() - 40,
					getSafeBottom() > 0 ? getBottom() : getBottom() + 40, Align.bottomRight);
			img_shoot.setPosition(getSafeLeft() > 0 ? getLeft() + 20 : getLeft() + 60,
					getSafeBottom() > 0 ? getBottom() + 20 : getBottom() + 60);
			img_speedUp.setPosition(img_shoot.getX(), img_shoot.getTop() + 40);
			btn_prop0.setPosition(img_shoot.getRight() + 40, img_shoot.getY());
			btn_prop1.setPosition(img_shoot.getRight(), img_shoot.getTop());
		}
		startGame();
	}

	public void refushRank() {
		if (AppState.selectedIndex == 0) {
			return;
		}
		// Post-decrement throttle: starting from 100 the table refreshes on the 102nd call, when
		// def_rank is already -1, then resets.
		if (def_rank-- < 0) {
			def_rank = 100;
			// Needs at least 10 tanks in arr_tanks and labels rank_name0..9 and rank_score0..9 in
			// grp_rank.
			arr_tanks.sort(comp);
			for (int i = 0; i < 10; i++) {
				Tank item_tank = arr_tanks.get(i);
				EffectLabel label_name = (EffectLabel) grp_rank.findActor("rank_name" + i);
				label_name.setText(item_tank.nameLabel.getText());
				EffectLabel label_score = (EffectLabel) grp_rank
						.findActor("rank_score" + i);
				label_score.setText(item_tank.points + "");
				if (item_tank.isDead) {
					label_name.setColor(Color.RED);
					label_score.setColor(Color.RED);
					label_score.setText(StringKeys.getout);
				} else if (item_tank.isAi && !item_tank.debugMode) {
					// AI rows fade by rank: row 0 is opaque, row 9 has alpha 1 - 9 * 0.08 = 0.28.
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
		isShadow = game.preferences.getBoolean("isshadow", true);
		if (!isShadow) {
			shadowLight.begin();
			shadowLight.end();
		}
		if (tank != null) {
			tank.autoKill = game.preferences.getBoolean("isautokill", true);
		}
		// Track marks default to off on Android.
		isDrawDrift = game.preferences.getBoolean("istrackmark", !isAndroid);
		// resume() can run before the controls exist; touchpad stands in for all of them.
		if (touchpad != null) {
			isLeftHanded = game.preferences.getBoolean("ishabitleft", true);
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
				touchpad.setPosition(getSafeLeft() > 0 ? getRight() : getRight() - 40,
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

	@Override
	public void start() {
		game.loadAssets(new Class[]{ImageAssets.class});
		collisionConfig = new btDefaultCollisionConfiguration();
		dispatcher = new btCollisionDispatcher(collisionConfig);
		broadphase = new btDbvtBroadphase();
		constraintSolver = new btSequentialImpulseConstraintSolver();
		// The world and its parts are static, so every StageGame shares one world and each call to
		// start() replaces it.
		dynamicsWorld = new btDiscreteDynamicsWorld(dispatcher, broadphase, constraintSolver, collisionConfig);
		dynamicsWorld.setGravity(gravity);
		debugDrawer = new DebugDrawer();
		debugDrawer.setDebugMode(32769);
		dynamicsWorld.setDebugDrawer(debugDrawer);
	}

	@Override
	public void pause() {

	}

	@Override
	public void back() {

	}

	@Override
	public void changing(float f, float f1) {

	}
	
	public void useProp(Tank tank, ActorPropIcon icon) {
		if (!icon.isHaveProp()) {
			return;
		}
		// Every handled id clears icon.id before acting, so the slot reads as empty for the
		// packing step below.
		switch (icon.id) {
		case 14:
			icon.id = 0;
			tank.freeze();
			tank.showSkill1Effect();
			break;
		case 24:
			icon.id = 0;
			Prop prop = new Prop(model, 26);
			prop.owner = tank;
			float dis = 30;
			// Places the prop 30 units ahead along the yaw: yaw 0 gives theta = PI/2, so x = 0 and
			// z = 30.
			float theta = MathUtils.PI / 2 - tank.yaw;
			float x = MathUtils.cos(theta) * dis;
			float z = MathUtils.sin(theta) * dis;
			Vector3 placedPosition = tank.position.cpy().add(x, 0, z);
			// Casts from +mapSize down to -mapSize; on a hit, hitPoint.y is the ground height.
			// Without a hit the tank's own y is kept.
			if (getLandY(new Vector3(placedPosition.x, mapSize, placedPosition.z), new Vector3(placedPosition.x, -mapSize, placedPosition.z))) {
				placedPosition.y = hitPoint.y;
			}
			prop.transform.setToTranslation(placedPosition).rotate(
					Vector3.Y, MathUtils.random(180));
			prop.transform.getTranslation(prop.position);
			prop.placeAboveGround();
			arr_props.add(prop);
			allGameObject.put(prop.body, prop);
			// The sound plays only when the spot is within hearing range.
			if (getSoundVol(placedPosition) > 0) {
				game.playSoundFull(Sounds.houzi);
			}
			tank.showSkill1Effect();
			break;
		case 27:
			icon.id = 0;
			SmokeBomb b = new SmokeBomb(model);
			b.transform.setToTranslation(tank.position.x, tank.position.y + 20,
					tank.position.z).rotate(Vector3.Y,
					MathUtils.random(180));
			b.transform.getTranslation(b.position);
			smokes.add(b);
			// A smoke bomb earns its user one point.
			tank.points++;
			b.activate();
			tank.showSkill1Effect();
			break;
		case 29:
			playMessege(game.bundle.format("whoputbomb", tank.nickName));
			icon.id = 0;
			Bomb b_b = new Bomb(model);
			b_b.owner = tank;
			// The bomb is dropped right under the tank, which is why bomb() skips the owner.
			Vector3 placedPosition_ = tank.position.cpy();
			if (getLandY(new Vector3(placedPosition_.x, mapSize, placedPosition_.z), 
					new Vector3(placedPosition_.x, -mapSize, placedPosition_.z))) {
				placedPosition_.y = hitPoint.y;
			}
			b_b.transform.setToTranslation(placedPosition_).rotate(
					Vector3.Y, MathUtils.random(180));
			b_b.transform.getTranslation(b_b.position);
			smokes.add(b_b);
			tank.showSkill1Effect();
			float vo = getSoundVol(placedPosition_);
			if (vo > 0) {
				game.playSound(Sounds.tita, vo);
			}
			break;
		}
		// After use, slot 1 moves into slot 0 and slot 1 is cleared, so props stay packed from
		// slot 0. The player uses the on-screen icons; AI tanks use their own prop icons and make
		// no sound.
		if (!tank.isAi || tank.debugMode) {
			if (icon.getName().equals("propicon0")) {
				icon.setPropId(icon_prop1.id);
				icon_prop1.setPropId(0);
			}
			game.playSound(Sounds.avatar, 0.5f);
		} else {
			if (icon.getName().equals("propicon0")) {
				icon.setPropId(tank.prop1Icon.id);
				tank.prop1Icon.setPropId(0);
			}
		}
	}
}
