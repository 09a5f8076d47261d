package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.assets.AppState;
import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.StringKeys;
import app.assets.ai.TankState;
import app.effects.Prop;
import app.effects.SmokeBomb;
import app.effects.Tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.velrotra.rustbattle.actors.ImageLight;
import com.velrotra.rustbattle.dialogs.DialogGameOver;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageMenu;

import java.lang.reflect.Field;

import org.junit.Test;

/** Battles played from the menu on the desktop stand-in. */
public class BattleTest extends GameHarness {

	@Test
	public void battleStartsInEachModeWithItsTanksMapAndHud() {
		run(() -> game.prefs.putInteger("selectsnake", 3));
		for (int mode = 1; mode <= 2; mode++) {
			StageGame s = battle(mode);
			assertEquals(mode, AppState.selectedIndex);
			assertEquals(10, (int) call(() -> s.arr_tanks.size));
			assertTrue(call(() -> !s.tank.isAi && s.arr_tanks.contains(s.tank, true)));
			// price row 3 of the selected tank: speed 3, magazine 8
			assertEquals(8, s.tank.magazineSize);
			assertEquals(101f, s.tank.maxSpeed, 0);
			int m = mode;
			assertTrue(call(() -> {
				int best = 0;
				for (Tank t : s.arr_tanks)
					if (t != s.tank) {
						if (!t.isAi || t.stateMachine == null || t.playerName.startsWith(StringKeys.cpu) != (m == 1))
							return false;
						best = Math.max(best, t.points);
					}
				return m == 1 ? best == 0 : best >= 100;
			}));
			assertTrue(call(() -> s.trees.size > 0 && s.walls.size > 0 && s.boxs.size > 0 && s.oildrums.size > 0 && s.props.size > 0));
			// the camera follows the player from behind
			assertTrue(call(() -> Math.abs(s.camera.position.x - s.tank.position.x) < 1 && s.camera.position.z < s.tank.position.z));
			assertTrue(call(() -> s.actorMap.hasParent() && s.act_nitrogen.hasParent() && s.icon_prop0.hasParent()
					&& s.icon_prop1.hasParent() && s.lab_kill.hasParent() && s.lab_coin.hasParent()));
			waitFor(() -> s.lab_time.getText().toString().startsWith("00:0") && !s.lab_time.getText().toString().equals("00:00"));
		}
	}

	@Test
	public void playerShotHitsAndDamagesTheTankInFront() {
		run(() -> game.prefs.putInteger("selectsnake", 0));
		StageGame s = battle(1);
		Tank me = s.tank;
		waitLong(() -> me.magazineAmmo > 0);
		int ammo = me.magazineAmmo;
		Tank target = fireAtAiInFront(s);
		waitLong(() -> target.health < 100);
		assertEquals(100 - (me.attackPower - target.armor), target.health);
		assertEquals(2, me.points);
		assertEquals(ammo - 1, me.magazineAmmo);
		assertTrue(target.isKnockedBack);
	}

	@Test
	public void propIsPickedUpByDrivingOverItAndUsedFromItsSlot() throws Exception {
		StageGame s = battle(1);
		Tank me = s.tank;
		run(() -> createOneProp(s, 27, me.position.cpy().add(0, 0, 20)));
		// the joystick pushed up drives the tank forward (+z at the start)
		Actor pad = find(a -> a instanceof Touchpad);
		run(() -> {
			Vector2 c = pad.localToScreenCoordinates(new Vector2(pad.getWidth() / 2, pad.getHeight() / 2));
			Vector2 up = pad.localToScreenCoordinates(new Vector2(pad.getWidth() / 2, pad.getHeight() * 0.9f));
			InputProcessor in = Gdx.input.getInputProcessor();
			in.touchDown((int) c.x, (int) c.y, 1, 0);
			in.touchDragged((int) up.x, (int) up.y, 1);
			// nitro held on its key
			in.keyDown(Keys.NUM_3);
		});
		// the picked prop flies into the first slot
		waitLong(() -> s.icon_prop0.id == 27 && s.icon_prop0.isVisible());
		run(() -> {
			Vector2 c = pad.localToScreenCoordinates(new Vector2(pad.getWidth() / 2, pad.getHeight() / 2));
			Gdx.input.getInputProcessor().touchUp((int) c.x, (int) c.y, 1, 0);
			Gdx.input.getInputProcessor().keyUp(Keys.NUM_3);
		});
		assertTrue(me.nitro < 400 && !me.nitroActive);
		// the light played over the slot on arrival takes touches until it is gone (1 s)
		waitLong(() -> noLight(s));
		int second = s.icon_prop1.id;
		press(find(a -> "propicon0".equals(a.getName())));
		// used: the second slot's prop (if any) moves up into the first
		assertEquals(second, s.icon_prop0.id);
		assertEquals(0, s.icon_prop1.id);
		assertTrue(call(() -> {
			for (Object o : s.smokes)
				if (o instanceof SmokeBomb && ((SmokeBomb) o).tank == me)
					return true;
			return false;
		}));
		assertEquals(1, me.points);
	}

	@Test
	public void aiTankWithoutAmmoChoosesAPropAndDrivesItsPathToIt() {
		StageGame s = battle(1);
		// without ammo an AI's next move (MOVE) makes for the nearest wanted prop (owner id 18); a
		// prop whose cell the path grid marks blocked cannot be reached, and it then heads elsewhere
		Vector2 end = new Vector2();
		Tank ai = call(() -> {
			for (int i = 0; i < 20; i++) {
				Tank t = s.arr_tanks.get(i % 10);
				if (!t.isAi)
					continue;
				t.stateMachine.changeState(TankState.MOVE);
				if (t.goalKind == 18 && t.waypoints.size > 0 && t.stateMachine.isInState(TankState.WALKSTEPS)) {
					end.set(t.waypoints.first());
					return t;
				}
			}
			return null;
		});
		Prop prop = (Prop) ai.goal;
		// the path's last waypoint is the corner of the prop's cell, stored (z, x)
		float cell = s.cellSize;
		assertEquals(new Vector2((int) (prop.position.z / cell) * cell, (int) (prop.position.x / cell) * cell), end);
		float d0 = Vector2.dst(ai.position.x, ai.position.z, prop.position.x, prop.position.z);
		waitLong(() -> !s.props.contains(prop, true)
				|| Vector2.dst(ai.position.x, ai.position.z, prop.position.x, prop.position.z) < d0 - 30);
	}

	@Test
	public void gameOverWritesResultsAndItsButtonsWork() throws Exception {
		run(() -> {
			game.prefs.putInteger("coin", 10);
			game.prefs.putInteger("bestScore", 1);
			game.prefs.putInteger("achieve8", 0);
			game.prefs.putInteger("selectsnake", 0);
		});
		StageGame s = battle(2);
		Tank me = s.tank;
		waitLong(() -> me.magazineAmmo > 0);
		fireAtAiInFront(s);
		waitLong(() -> me.points == 2);
		// a coin (ranked battles only) counts when its icon reaches the coin label
		run(() -> createOneProp(s, 31, me.position.cpy()));
		waitLong(() -> s.lab_coin.getText().toString().equals("1"));
		// the battle's own clock (the code offers no quicker end a player controls)
		Field time = StageGame.class.getDeclaredField("int_time");
		time.setAccessible(true);
		run(() -> {
			try {
				time.setInt(s, 600);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		waitLong(BattleTest::gameOverShown);
		// the results: AI hits after the 10 s spawn shield may have cost points since the shot
		int points = (Integer) game.getUserData(0);
		assertTrue(points <= 2);
		assertEquals(me.level, game.prefs.getInteger("level"));
		assertEquals(me.experience, game.prefs.getInteger("exp"));
		assertEquals(me.totalExperience, game.getUserData(1));
		assertTrue(me.totalExperience >= 10);
		assertEquals(11, game.prefs.getInteger("coin"));
		assertEquals(1, game.getUserData(2));
		assertEquals(1, game.prefs.getInteger("achieve8"));
		assertEquals(Math.max(1, points), game.prefs.getInteger("bestScore"));
		assertEquals(601, game.getUserData(5));
		Group dialog = (Group) find(a -> a instanceof DialogGameOver);
		waitLong(() -> shows(dialog, "10:01") && shows(dialog, "+" + me.totalExperience) && shows(dialog, "" + points));

		press(label(StringKeys.morescore));
		assertEquals(Math.max(1, 2 * points), game.prefs.getInteger("bestScore"));
		waitLong(() -> shows(dialog, "" + 2 * points));
		press(label(StringKeys.backmenu));
		waitLong(() -> game.getCurrentStage() instanceof StageMenu);
	}

	// --- helpers -------------------------------------------------------------------------------

	/** Enters a battle from the menu as a player does: the computer battle panel or the ranked one. */
	private static StageGame battle(int mode) {
		Gdx.app.postRunnable(() -> {
			game.prefs.putBoolean("notFirstLogin", true);
			// the player fires by the button only (no auto-aim shots)
			game.prefs.putBoolean("isautokill", false);
			game.prefs.flush();
			if (!(game.getCurrentStage() instanceof StageMenu))
				game.setStage(StageMenu.class);
		});
		waitLong(() -> game.getCurrentStage() instanceof StageMenu);
		press(image(mode == 1 ? ImagePartAssets.diannaoduizhan : ImagePartAssets.paiweisai));
		// ready when the black cover over the new battle has faded out and gone
		waitLong(() -> game.getCurrentStage() instanceof StageGame && ((StageGame) game.getCurrentStage()).img_black.getStage() == null);
		return (StageGame) game.getCurrentStage();
	}

	/**
	 * Puts an unhurt AI tank, stopped, on the ground 30 units in front of the player (who faces +z
	 * at the start) and presses the fire key in the same frame.
	 */
	private static Tank fireAtAiInFront(StageGame s) {
		return call(() -> {
			Tank t = null;
			for (Tank a : s.arr_tanks)
				if (a.isAi && a.health == a.maxHealth && a.points <= 10)
					t = a;
			// no computer tank fires meanwhile, so the only hit on the target is the player's
			for (Tank a : s.arr_tanks)
				if (a.isAi)
					a.magazineAmmo = a.reserveAmmo = 0;
			t.stateMachine.changeState(TankState.STOP);
			t.speed = 0;
			Vector3 p = s.tank.position.cpy().add(0, 0, 30);
			if (s.getLandY(p.cpy().add(0, s.mapSize, 0), p.cpy().add(0, -s.mapSize, 0)))
				p.y = s.hitPoint.y;
			t.transform.setToTranslation(p);
			t.position.set(p);
			t.placeAboveGround();
			Gdx.input.getInputProcessor().keyDown(Keys.NUM_4);
			Gdx.input.getInputProcessor().keyUp(Keys.NUM_4);
			return t;
		});
	}

	/** Whether DialogGameOver is open (checked on the render thread). */
	private static boolean gameOverShown() {
		for (Actor a : game.getRootGroup().getChildren())
			if (a instanceof DialogGameOver && a.isTouchable() && !a.hasActions())
				return true;
		return false;
	}

	private static boolean noLight(StageGame s) {
		for (Actor a : s.getRoot().getChildren())
			if (a instanceof ImageLight)
				return false;
		return true;
	}

	/** Whether a label in the group shows exactly the text. */
	private static boolean shows(Group group, String text) {
		for (Actor a : group.getChildren())
			if (a instanceof Label && ((Label) a).getText().toString().equals(text)
					|| a instanceof Group && shows((Group) a, text))
				return true;
		return false;
	}
}
