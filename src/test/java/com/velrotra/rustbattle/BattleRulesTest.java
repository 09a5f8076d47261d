package com.velrotra.rustbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.assets.AppState;
import app.assets.Assets.ImagePartAssets;
import app.assets.Assets.StringKeys;
import app.assets.ai.PathFinder;
import app.assets.ai.TankState;
import app.effects.Bomb;
import app.effects.Box;
import app.effects.BurningGround;
import app.effects.Chip;
import app.effects.GameObject;
import app.effects.Prop;
import app.effects.Smoke;
import app.effects.Tank;
import app.effects.Tree;
import app.effects.Wall;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.velrotra.rustbattle.dialogs.DialogFindRoom;
import com.velrotra.rustbattle.dialogs.DialogGameOver;
import com.velrotra.rustbattle.stages.StageGame;
import com.velrotra.rustbattle.stages.StageMenu;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

/** The rules of a battle: path finding, damage, kills, levels, pickups, the end. */
public class BattleRulesTest extends GameHarness {

	// --- PathFinder (plain) ----------------------------------------------------------------------

	/** A 6 x 6 grid with a wall at x = 2 that is open only at y = 5. */
	private static PathFinder walledGrid() {
		return new PathFinder(6, 6) {
			@Override
			protected boolean isValid(int x, int y) {
				return x >= 0 && y >= 0 && x < 6 && y < 6 && !(x == 2 && y < 5);
			}
		};
	}

	@Test
	public void pathGoesTargetFirstAroundTheWallOnACheapestRoute() {
		IntArray path = walledGrid().getPath(0, 0, 4, 0);
		assertEquals(4, path.get(0));
		assertEquals(0, path.get(1));
		int cost = 0, x = 0, y = 0;
		for (int i = path.size - 2; i >= 0; i -= 2) {
			int nx = path.get(i), ny = path.get(i + 1);
			assertTrue(Math.abs(nx - x) <= 1 && Math.abs(ny - y) <= 1 && !(nx == 2 && ny < 5));
			cost += nx != x && ny != y ? 14 : 10;
			x = nx;
			y = ny;
		}
		// two legs of 2 diagonal + 3 straight steps through the gap at (2, 5)
		assertEquals(116, cost);
	}

	@Test
	public void pathFinderKeepsToItsGridEdges() {
		PathFinder finder = walledGrid();
		// from the last cell, and along the top edge
		assertEquals(new IntArray(new int[]{5, 0, 5, 1, 5, 2, 5, 3, 5, 4}), finder.getPath(5, 5, 5, 0));
		// a start one row past the grid (index == cell count) is outside: no path, no exception
		assertEquals(0, finder.getPath(0, 6, 0, 0).size);
		// a blocked target, and the start itself
		assertEquals(0, finder.getPath(0, 0, 2, 0).size);
		assertEquals(0, finder.getPath(3, 3, 3, 3).size);
		// searches reuse the nodes: a later search finds the same way as a fresh finder
		assertEquals(walledGrid().getPath(0, 0, 4, 0), finder.getPath(0, 0, 4, 0));
	}

	// --- rules in a running battle -----------------------------------------------------------------

	@Test
	public void missileDamageIsAttackLessArmorAndSkipsAFrozenTank() {
		StageGame s = battle();
		assertTrue(call(() -> {
			Tank me = s.tank, ai = ai(s, 0), other = ai(s, 1);
			ai.nitro = 100;
			ai.takeMissileHit(null, me);
			boolean hit = ai.health == 100 - (me.attackPower - ai.armor) && me.points == 2 && ai.points == 0
					&& ai.isKnockedBack && ai.nitro == 150;
			// no shooter: 20; an attack below the armor still takes 1
			other.takeMissileHit(null, null);
			boolean noShooter = other.health == 80;
			me.attackPower = other.armor - 5;
			other.takeMissileHit(null, me);
			boolean least = other.health == 79;
			// a frozen tank (the player for 10 s after joining) takes nothing
			me.takeMissileHit(null, ai);
			return hit && noShooter && least && me.health == 100 && me.isFrozen;
		}));
	}

	@Test
	public void aKillScoresForTheShooterAndTheDeadTankIsReplaced() {
		StageGame s = battle();
		Tank me = s.tank;
		Tank ai = call(() -> ai(s, 0));
		int kills = game.prefs.getInteger("achieve5");
		// checked in the same frame: the respawn tick may take it off the list soon after
		assertTrue(call(() -> {
			ai.health = 10;
			ai.takeMissileHit(null, me);
			return s.dead_tanks.contains(ai, true);
		}));
		assertTrue(ai.isDead);
		assertEquals(1, me.kills);
		assertEquals(22, me.points);
		label(game.format("whokillwho", me.playerName, ai.playerName));
		waitLong(() -> s.lab_kill.getText().toString().equals("1"));
		assertEquals(kills + 1, game.prefs.getInteger("achieve5"));
		// a dead tank is replaced (one tick in four each second) by a new one that joins frozen
		waitLong(() -> !s.arr_tanks.contains(ai, true));
		assertEquals(10, (int) call(() -> s.arr_tanks.size));
		assertTrue(call(() -> {
			for (Tank t : s.arr_tanks)
				if (t.isAi && t.isFrozen)
					return s.dead_tanks.size == 0;
			return false;
		}));
		// tanks join at spawn points 10 cells or more inside each edge of the map (the path grid reaches past it)
		assertTrue(call(() -> {
			float margin = 10 * s.cellSize, far = s.mapSizeMax - margin;
			for (Vector3 p : StageGame.zones)
				if (p.x <= margin || p.z <= margin || p.x >= far || p.z >= far)
					return false;
			return StageGame.zones.size > 0;
		}));
	}

	@Test
	public void experienceLevelsUpOnlyInRankedBattlesOnceItPassesTheThreshold() {
		StageGame s = battle();
		Tank me = s.tank;
		run(() -> {
			me.setLevel(3, 0);
			me.addExperience(500);
		});
		// the computer battle gives no experience
		assertEquals(0, me.experience);
		run(() -> {
			AppState.selectedIndex = 2;
			me.addExperience(AppState.experienceForLevel(3));
			AppState.selectedIndex = 1;
		});
		assertEquals(3, me.level);
		run(() -> {
			AppState.selectedIndex = 2;
			me.addExperience(5);
			AppState.selectedIndex = 1;
		});
		assertEquals(4, me.level);
		assertEquals(5, me.experience);
		assertEquals(AppState.experienceForLevel(4), me.experienceToNextLevel);
		assertEquals(225, me.totalExperience);
		assertTrue(me.levelUpActive);
		run(() -> {
			me.setLevel(99, 0);
			AppState.selectedIndex = 2;
			me.addExperience(AppState.experienceForLevel(99) + 40);
			AppState.selectedIndex = 1;
		});
		assertEquals(99, me.level);
		assertEquals(40, me.experience);
	}

	@Test
	public void pickupsApplyTheirEffectsOnContact() throws Exception {
		StageGame s = battle();
		Tank me = s.tank;
		// the first magazine is loaded from the reserve 3 s after joining
		waitLong(() -> me.magazineAmmo > 0);
		int reserve = me.reserveAmmo;
		run(() -> {
			me.health = 30;
			me.nitro = 100;
			for (int kind : new int[]{10, 16, 17, 22, 23, 32})
				createOneProp(s, kind, me.position.cpy());
		});
		// the time box spins every other tank out (its 4 s run on the frame time, unlike the stage's)
		waitLong(() -> {
			for (Tank t : s.arr_tanks)
				if (t != me && !t.isSpinningOut)
					return false;
			return true;
		});
		// the missile box and the nitrogen box count when their icons have flown to the HUD
		waitLong(() -> me.reserveAmmo == reserve + 24 && me.nitro == 250);
		assertEquals(80, me.health);
		assertTrue(me.redLineVisible);
		// (AI tanks may have drones of their own)
		assertTrue(me.drone != null && call(() -> s.arr_drones.contains(me.drone, true)));
		label(game.format("whostoptime", me.playerName));
		// the pickups' fireworks: light (0.1) stars, a sphere each, so alike about every axis wherever they fly
		Vector3 inertia = new Vector3();
		waitLong(() -> {
			for (Chip c : s.chips)
				if (c.body.getInvMass() > 5) {
					inertia.set(c.body.getInvInertiaDiagLocal());
					return true;
				}
			return false;
		});
		assertTrue("inverse inertia " + inertia, inertia.x > 0 && inertia.x == inertia.y && inertia.y == inertia.z);
	}

	@Test
	public void missilesBreakABoxAndDamageATreeAndAWallAndTheLastRoundReloads() {
		StageGame s = battle();
		Tank me = s.tank;
		waitLong(() -> me.magazineAmmo > 0 && !me.reloading);
		run(() -> {
			me.magazineAmmo = 3;
			me.reserveAmmo = 10;
		});
		Box box = call(() -> s.boxs.first());
		fireAt(s, box);
		waitLong(() -> !s.boxs.contains(box, true));
		// the blast left a scorch on the ground
		BurningGround scorch = call(() -> s.burning_grounds.peek());
		Tree tree = call(() -> s.trees.first());
		Vector3 treeAt = tree.position.cpy();
		String trunk = tree.getNode("tree_2").parts.first().meshPart.id;
		fireAt(s, tree);
		waitLong(() -> !trunk.equals(tree.getNode("tree_2").parts.first().meshPart.id));
		run(() -> place(tree, treeAt));
		Wall wall = call(() -> s.walls.first());
		String intact = meshes(wall);
		int wallHits = game.prefs.getInteger("achieve11");
		fireAt(s, wall);
		waitLong(() -> !intact.equals(meshes(wall)) && game.prefs.getInteger("achieve11") > wallHits);
		// the third round emptied the magazine: the reload spin (3 s) refills it from the reserve
		assertEquals(0, me.magazineAmmo);
		assertTrue(me.reloading);
		waitLong(() -> me.magazineAmmo == me.magazineSize && !me.reloading);
		assertEquals(10 - me.magazineSize, me.reserveAmmo);
		// the scorch fades out in 8 s and gives back its mesh
		waitLong(() -> !s.burning_grounds.contains(scorch, true));
		assertTrue(call(() -> !held(scorch)));
	}

	@Test
	public void anAiWithAmmoFiresAtATankInItsSights() {
		StageGame s = battle();
		Tank me = s.tank;
		Tank ai = call(() -> ai(s, 0));
		// an AI takes up ammunition and reloads its first magazine after the 3 s spin
		run(() -> ai.addReserveAmmo(24));
		waitLong(() -> ai.magazineAmmo > 0 && !ai.reloading);
		int loaded = ai.magazineAmmo;
		run(() -> {
			// 60 units behind the player, facing it (+z)
			place(ai, me.position.cpy().add(0, 0, -60));
			ai.stateMachine.changeState(TankState.STOP);
			ai.speed = 0;
			ai.yaw = ai.targetYaw = MathUtils.PI;
		});
		waitLong(() -> ai.magazineAmmo < loaded);
	}

	@Test
	public void aShieldFreezesItsUserAndABananaPeelTripsAnotherTankForItsOwner() {
		StageGame s = battle();
		Tank me = s.tank;
		Tank ai = call(() -> ai(s, 0));
		Tank other = call(() -> ai(s, 1));
		run(() -> {
			ai.prop0Icon.setPropId(14);
			ai.useProp();
		});
		assertTrue(ai.isFrozen);
		assertEquals(0, ai.prop0Icon.id);
		run(() -> {
			s.icon_prop0.setPropId(24);
			Gdx.input.getInputProcessor().keyDown(Keys.NUM_1);
			Gdx.input.getInputProcessor().keyUp(Keys.NUM_1);
		});
		Prop peel = call(() -> s.arr_props.peek());
		assertEquals(26, peel.kind);
		assertEquals(30, Vector2.dst(peel.position.x, peel.position.z, me.position.x, me.position.z), 0.5f);
		run(() -> place(other, peel.position));
		waitLong(() -> other.isKnockedBack && !s.arr_props.contains(peel, true));
		assertEquals(1, me.points);
		label(game.format("whoonbanana", other.playerName, me.playerName));
	}

	@Test
	public void aTimeBombBlastDamagesAWallBesideIt() {
		StageGame s = battle();
		Tank me = s.tank;
		Wall wall = call(() -> {
			Wall w = s.walls.first();
			w.transform.setToTranslation(me.position.cpy().add(0, 0, 25));
			w.transform.getTranslation(w.position);
			w.placeAboveGround();
			s.icon_prop0.setPropId(29);
			return w;
		});
		String intact = meshes(wall);
		run(() -> {
			Gdx.input.getInputProcessor().keyDown(Keys.NUM_1);
			Gdx.input.getInputProcessor().keyUp(Keys.NUM_1);
		});
		label(game.format("whoputbomb", me.playerName));
		// the fuse burns 1.6 s, then the blast swaps in damaged meshes
		waitLong(() -> !intact.equals(meshes(wall)));
	}

	@Test
	public void aTankMeetingTheBlastOfACleanedUpBombInTheSameFrameIsNotReported() {
		StageGame s = battle();
		run(() -> {
			s.icon_prop0.setPropId(29);
			Gdx.input.getInputProcessor().keyDown(Keys.NUM_1);
			Gdx.input.getInputProcessor().keyUp(Keys.NUM_1);
		});
		Bomb bomb = call(() -> {
			for (Smoke smoke : s.smokes)
				if (smoke instanceof Bomb)
					return (Bomb) smoke;
			throw new AssertionError("no bomb");
		});
		waitLong(() -> bomb.exploding);
		run(() -> {
			// the cleanup runs in a frame's smoke updates, after that frame's physics step
			while (s.smokes.contains(bomb, true))
				s.act();
			// a tank meets the blast's sphere, and the world steps again in the same frame, as a
			// replayed frame (frontDesk) does
			Tank ai = ai(s, 0);
			ai.transform.setToTranslation(bomb.body.getWorldTransform().getTranslation(new Vector3()));
			ai.placeAboveGround();
			for (float t = 0; t < 1 / 30f; t += Gdx.graphics.getDeltaTime())
				s.act();
		});
	}

	@Test
	public void aBattleLeftInTheFrameOfPickupsAndAHitSkipsTheWorkTheyPosted() {
		StageGame s = battle();
		Tank me = s.tank;
		run(() -> {
			Tank ai = ai(s, 0);
			createOneProp(s, 14, ai.position.cpy());
			for (int kind : new int[]{14, 32})
				createOneProp(s, kind, me.position.cpy());
			place(ai, ai.position);
			place(me, me.position);
			// the battle's frames step the world until both tanks have their pickups and the
			// player's drone has shot the computer tank, and the battle is left in that frame,
			// before the work that the contacts posted runs
			for (int i = 0; i < 100 && !(ai.skill2Active && me.skill2Active && me.drone != null); i++)
				s.act();
			int health = ai.health;
			ai.transform.setToTranslation(me.drone.position);
			ai.placeAboveGround();
			me.drone.fireBullet();
			for (int i = 0; i < 100 && ai.health == health; i++)
				s.act();
			assertTrue(ai.skill2Active && me.skill2Active && ai.health < health);
			game.setStage(StageMenu.class);
		});
		waitLong(() -> game.getCurrentStage() instanceof StageMenu);
	}

	@Test
	public void aiHuntingANearTankHeadsStraightForIt() {
		StageGame s = battle();
		Tank me = s.tank;
		Tank ai = call(() -> ai(s, 0));
		// the player is the weakest tank, so the one an AI picks to hunt
		run(() -> me.health = 50);
		int found = 0;
		for (int i = 0; i < 25 && found < 2; i++) {
			Float diff = call(() -> {
				float a = MathUtils.random(MathUtils.PI2);
				Vector3 p = me.position.cpy().add(120 * MathUtils.cos(a), 0, 120 * MathUtils.sin(a));
				ai.transform.setToTranslation(p);
				ai.position.set(p);
				ai.placeAboveGround();
				ai.reserveAmmo = 50;
				ai.lastAttacker = null;
				ai.stateMachine.changeState(TankState.MOVE);
				// only the branch that sets one waypoint at the hunted tank
				if (ai.lastAttacker != me || ai.goal != me.position || ai.waypoints.size != 0)
					return null;
				return headingError(ai, p, me.position);
			});
			if (diff != null) {
				found++;
				assertTrue("heads off by " + diff, diff < 0.001f);
			}
		}
		assertTrue(found > 0);
	}

	@Test
	public void aMovingAiThatHuntsNoTankTurnsOnANearOneAndHeadsStraightForIt() {
		StageGame s = battle();
		Tank me = s.tank;
		Tank ai = call(() -> ai(s, 0));
		float diff = call(() -> {
			place(ai, me.position.cpy().add(150, 0, 0));
			Vector3 p = ai.position.cpy();
			// it went for props: no hunted tank; a hard attack (a tick in 11) takes one within 1000
			ai.lastAttacker = null;
			ai.reserveAmmo = 50;
			ai.tickCount = 0;
			ai.tickBudget = 10000;
			for (int i = 0; i < 1000 && !ai.stateMachine.isInState(TankState.WALKSTEPS); i++)
				TankState.MOVE.update(ai);
			Tank t = ai.lastAttacker;
			assertTrue(t != null && t != ai && ai.goal == t.position && ai.stateMachine.isInState(TankState.WALKSTEPS));
			assertTrue(Vector2.dst(p.x, p.z, t.position.x, t.position.z) < 1000);
			return headingError(ai, p, t.position);
		});
		assertTrue("heads off by " + diff, diff < 0.001f);
	}

	@Test
	public void aStoppedAiOfLevelNinetyOrMoreMovesOnInARankedBattle() {
		StageGame s = battle();
		Tank ai = call(() -> ai(s, 0));
		assertTrue(call(() -> {
			ai.level = 95;
			AppState.selectedIndex = 2;
			for (int i = 0; i < 200 && ai.stateMachine.isInState(TankState.STOP); i++)
				TankState.STOP.update(ai);
			AppState.selectedIndex = 1;
			return !ai.stateMachine.isInState(TankState.STOP);
		}));
	}

	@Test
	public void theComputerBattleEndsWhenThePlayerDiesAndReplaySearchesARoom() {
		StageGame s = battle();
		Tank me = s.tank;
		// the player joins frozen for 10 s
		waitLong(() -> !me.isFrozen);
		run(() -> {
			Tank ai = ai(s, 0);
			for (int i = 0; i < 20 && !me.isDead; i++)
				me.takeMissileHit(null, ai);
		});
		assertTrue(me.isDead);
		waitLong(() -> shown(DialogGameOver.class));
		assertEquals(1, game.prefs.getInteger("achieve2"));
		assertEquals(0, game.prefs.getInteger("bestScore"));
		// no doubling and no rank button in a computer battle
		assertTrue(find(a -> a instanceof com.badlogic.gdx.scenes.scene2d.ui.Label
				&& ((com.badlogic.gdx.scenes.scene2d.ui.Label) a).getText().toString().contains(StringKeys.morescore)) == null);
		press(label(StringKeys.replay));
		waitLong(() -> game.getCurrentStage() instanceof StageMenu && shown(DialogFindRoom.class));
	}

	// --- helpers -------------------------------------------------------------------------------

	/** A fresh computer battle entered from the menu. */
	private static StageGame battle() {
		Gdx.app.postRunnable(() -> {
			game.prefs.putBoolean("notFirstLogin", true);
			game.prefs.putBoolean("isautokill", false);
			game.prefs.flush();
			game.setStage(StageMenu.class);
		});
		waitLong(() -> game.getCurrentStage() instanceof StageMenu);
		press(image(ImagePartAssets.diannaoduizhan));
		waitLong(() -> game.getCurrentStage() instanceof StageGame && ((StageGame) game.getCurrentStage()).img_black.getStage() == null);
		return (StageGame) game.getCurrentStage();
	}

	/** The n-th AI tank, stopped where it stands (call on the render thread). */
	private static Tank ai(StageGame s, int n) {
		for (Tank t : s.arr_tanks)
			if (t.isAi && n-- == 0) {
				t.stateMachine.changeState(TankState.STOP);
				t.speed = 0;
				return t;
			}
		throw new AssertionError("no AI tank");
	}

	/** Moves a game object and its body to the point, on the ground there (render thread). */
	private static void place(GameObject o, Vector3 at) {
		StageGame s = (StageGame) game.getCurrentStage();
		Vector3 p = at.cpy();
		if (s.getLandY(p.cpy().add(0, s.mapSize, 0), p.cpy().add(0, -s.mapSize, 0)))
			p.y = s.hitPoint.y;
		o.transform.setToTranslation(p);
		o.position.set(p);
		o.placeAboveGround();
	}

	/**
	 * Empties the computer tanks' guns and, once their missiles and earlier debris have gone (debris
	 * stops missiles too), puts the object 30 units in front of the player (facing +z) and, after a
	 * frame has drawn it there (only what is on screen breaks), presses the fire key.
	 */
	private static void fireAt(StageGame s, GameObject target) {
		run(() -> {
			for (Tank t : s.arr_tanks)
				if (t.isAi)
					t.magazineAmmo = t.reserveAmmo = 0;
		});
		waitLong(() -> {
			for (GameObject chip : s.chips)
				if (Math.abs(chip.position.x - s.tank.position.x) < 15 && Math.abs(chip.position.z - s.tank.position.z - 25) < 25)
					return false;
			return !s.tank.isFiring && s.missiles.size == 0;
		});
		run(() -> place(target, s.tank.position.cpy().add(0, 0, 30)));
		waitLong(() -> target.active);
		run(() -> {
			// the computer tanks spin out (4 s) so that none drives into the shot
			for (Tank t : s.arr_tanks)
				if (t.isAi && !t.isDead)
					t.startSpinOut();
			Gdx.input.getInputProcessor().keyDown(Keys.NUM_4);
			Gdx.input.getInputProcessor().keyUp(Keys.NUM_4);
		});
	}

	/** How far (radians) the tank at p turns from the straight way to the point. */
	private static float headingError(Tank ai, Vector3 p, Vector3 to) {
		float yaw = MathUtils.atan2(-(to.x - p.x), -(to.z - p.z));
		return Math.abs(((ai.targetYaw - yaw) % MathUtils.PI2 + MathUtils.PI2 * 1.5f) % MathUtils.PI2 - MathUtils.PI);
	}

	/** Whether the scorch's mesh is still held for the game, i.e. not disposed (render thread). */
	@SuppressWarnings("unchecked")
	private static boolean held(BurningGround scorch) throws ReflectiveOperationException {
		Field mesh = BurningGround.class.getDeclaredField("mesh");
		Field meshes = Mesh.class.getDeclaredField("meshes");
		mesh.setAccessible(true);
		meshes.setAccessible(true);
		Array<Mesh> held = ((Map<Application, Array<Mesh>>) meshes.get(null)).get(Gdx.app);
		return held != null && held.contains((Mesh) mesh.get(scorch), true);
	}

	/** The meshes a wall's segments show (a damaged segment shows another). */
	private static String meshes(Wall wall) {
		StringBuilder b = new StringBuilder();
		for (Node n : wall.nodes)
			b.append(n.parts.first().meshPart.id).append(' ');
		return b.toString();
	}
}
