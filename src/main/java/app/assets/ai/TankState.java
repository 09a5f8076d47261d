/*
 * Drives an AI tank as a libGDX state machine whose four states share fields on Tank. START and
 * STOP wait for random ticks, with STOP also halting the tank and then handing over to MOVE.
 * MOVE's enter chooses a goal (a tank to hunt, a prop or the stage's birth point), asks the tank
 * for a path and switches to WALKSTEPS. WALKSTEPS pops one waypoint per entry, aims the tank and
 * sets a tick budget, re-entering itself when the budget runs out and falling back to STOP when
 * waypoints run out, the tank is stuck or it has a clear shot.
 */
package app.assets.ai;

import app.assets.AppState;
import app.effects.GameObject;
import app.effects.Prop;
import app.effects.Tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.stages.StageGame;

import java.util.Comparator;

public enum TankState implements State<Tank> {

    START() {
        @Override
        public void enter(Tank tank) {

        }

        @Override
        public void update(Tank tank) {
            // Random tick checks
            if (AppState.selectedIndex == 2) {
                // random(n) is inclusive, so with selectedIndex 2 this is a 1 in (31 - level/10)
                // chance per tick: level 50 gives random(25), 1 in 26, and level 99 gives 1 in 22.
                if (MathUtils.random(30 - tank.level / 10) == 10) {
                    tank.stateMachine.changeState(TankState.STOP);
                }
            } else {
                // Otherwise a fixed 1 in 61 chance per tick.
                if (MathUtils.random(60) == 10) {
                    tank.stateMachine.changeState(TankState.STOP);

                }
            }

        }

        @Override
        public void exit(Tank tank) {

        }


        @Override
        public boolean onMessage(Tank tank, Telegram telegram) {
            return false;
        }
    },
    STOP() {
        @Override
        public void enter(Tank tank) {
            // Clearing the flag and both move components makes the tank stand still for as long as
            // it stays in STOP.
            tank.isMovingToTarget = false;
            tank.moveZ = 0;
            tank.moveX = 0;
        }

        @Override
        public void update(Tank tank) {
            if (AppState.selectedIndex == 2) {
                // A 1 in (11 - level/10) chance that rises with level. Level 50 gives random(5), a
                // 1 in 6 chance, and levels 90 to 99 (the highest an AI tank gets) a 1 in 2.
                if (MathUtils.random(10 - tank.level / 10) == 0) {
                    tank.stateMachine.changeState(TankState.MOVE);
                }
            } else {
                // Fixed 1 in 61 chance per tick when selectedIndex is not 2.
                if (MathUtils.random(60) == 2) {
                    tank.stateMachine.changeState(TankState.MOVE);
                }
            }

        }

        @Override
        public void exit(Tank tank) {

        }


        @Override
        public boolean onMessage(Tank tank, Telegram telegram) {
            return false;
        }


    },
    MOVE() {
        // An enum constant is a single instance, so this list and both comparators are shared by
        // every tank in MOVE; the list is cleared before each use.
        private Array<GameObject> candidates = new Array<>();

        // Sorts on sortKey, which holds the squared distance written just before sorting. It is
        // descending, so pop() yields the nearest.
        private Comparator<GameObject> byDistance = new Comparator<GameObject>() {
            @Override
            public int compare(GameObject a, GameObject b) {
                int dist1 = a.sortKey;
                int dist2 = b.sortKey;
                // descending, so the nearest object ends up last
                return dist1 > dist2 ? -1 : dist1 < dist2 ? 1 : 0;
            }
        };
        // After this sort, peek returns the tank with the lowest score, which is how enter picks
        // its target.
        private Comparator<Tank> byScore = new Comparator<Tank>() {
            @Override
            public int compare(Tank a, Tank b) {
                int score1 = a.score;
                int score2 = b.score;
                // descending, so the lowest score ends up last
                return score1 > score2 ? -1 : score1 < score2 ? 1 : 0;
            }
        };


        @Override
        public void enter(Tank tank) {


            Vector3 pointTo;


            // random(2) returns 0, 1 or 2, so hunting runs with a 2 in 3 chance, and only with
            // reserveAmmo above 20 and a health ratio above 0.4; otherwise the tank looks at
            // props.
            StageGame stage = tank.stage;
            // determine next goal to move to
            if (MathUtils.random(2) < 2 && tank.reserveAmmo > 20 && tank.getHealthRatio() > 0.4f) {
                // hunt another tank

                if (tank.lastAttacker != null) {
                    // A dead target is dropped, and one below y -200 is itself marked dead, so
                    // every later pass that filters on isDead skips it.
                    if (tank.lastAttacker.isDead) {
                        // the hunted tank is gone
                        tank.lastAttacker = null;
                        // goalKind 19 goes with a birth point goal, 20 with a hunted tank and 18
                        // with a prop; goal holds the matching point or object.
                        pointTo = stage.getBirthPoint();
                        tank.goalKind = 19;
                        tank.goal = pointTo;
                    } else if (tank.lastAttacker.position.y < -200 * 1) {
                        // the hunted tank fell off the map
                        tank.lastAttacker.isDead = true;
                        pointTo = stage.getBirthPoint();
                        tank.goalKind = 19;
                        tank.goal = pointTo;
                    } else if (tank.lastAttacker.getHealthRatio() > 0.5f && MathUtils.randomBoolean()) {
                        // switch to another target
                        Array<Tank> targets = new Array<Tank>();
                        // Collects every living tank except this one.
                        for (int i = 0; i < stage.arr_tanks.size; i++) {
                            Tank t = stage.arr_tanks.get(i);
                            if (t != tank && !t.isDead) {

                                targets.add(t);
                            }
                        }
                        if (targets.size > 0) {
                            // Score is health * 10 plus the ground-plane distance divided by 1000
                            // in integer arithmetic, so health dominates: health 50 at distance
                            // 3000 scores 500 + 3 = 503. With no other living tank, lastAttacker
                            // stays as it was.
                            for (Tank t : targets)
                                t.score = t.health * 10 + ((int) Vector2.dst(tank.position.x,
                                        tank.position.z, t.position.x, t.position.z) / 1000);
                            targets.sort(byScore);
                            tank.lastAttacker = targets.peek();

                        }
                        // With more than 10 waypoints the goal is a random spot on the target's
                        // own route; otherwise goal is the target's position object itself, not a
                        // copy.
                        if (tank.lastAttacker.waypoints.size > 10) {
                            // go to a random waypoint of the target
                            Vector2 waypoint = tank.lastAttacker.waypoints.random();
                            // Waypoints hold (z, x) in a Vector2, so y maps to x and height is set
                            // to 0.
                            pointTo = new Vector3(waypoint.y, 0, waypoint.x);
                            tank.goalKind = 20;
                            tank.goal = pointTo;
                        } else {
                            // go to the target's current position
                            pointTo = tank.lastAttacker.position;
                            tank.goalKind = 20;
                            tank.goal = pointTo;
                        }
                    } else {
                        // keep hunting the current target
                        if (tank.lastAttacker.waypoints.size > 10) {
                            // go to a random waypoint of the target
                            Vector2 waypoint = tank.lastAttacker.waypoints.random();
                            pointTo = new Vector3(waypoint.y, 0, waypoint.x);
                            tank.goalKind = 20;
                            tank.goal = pointTo;
                        } else {
                            // go to the target's current position
                            pointTo = tank.lastAttacker.position;
                            tank.goalKind = 20;
                            tank.goal = pointTo;
                        }
                    }
                } else if (!MathUtils.randomBoolean()) {
                    // pick a new target

                    Array<Tank> targets = new Array<Tank>();
                    for (int i = 0; i < stage.arr_tanks.size; i++) {
                        Tank t = stage.arr_tanks.get(i);
                        if (t != tank && !t.isDead) {

                            targets.add(t);
                        }
                    }
                    if (targets.size > 0) {

                        for (Tank t : targets)
                            t.score = t.health * 10 + ((int) Vector2.dst(tank.position.x,
                                    tank.position.z, t.position.x, t.position.z) / 1000);
                        targets.sort(byScore);
                        tank.lastAttacker = targets.peek();

                    }


                    // lastAttacker is still null only when no other tank is alive, and the tank
                    // then heads for the birth point.
                    if (tank.lastAttacker != null) {


                        Vector3 center = tank.position;
                        Vector3 attackCenter = tank.lastAttacker.position;

                        // close enough: head straight for the target
                        if (Vector2.dst2(center.x, center.z, attackCenter.x, attackCenter.z) < 1000 * 1000) {

                            // 1 in 21 chance of nitro.
                            if (MathUtils.random(20) == 0)
                                tank.startNitro();

                            // Within 1000 units the tank skips path finding: one waypoint on the
                            // target, stored (z, x) and offset by half a cell, which WALKSTEPS
                            // subtracts again. enter returns right after the switch.
                            tank.waypoints.clear();
                            tank.waypoints.add(new Vector2(tank.lastAttacker.position.z + stage.cellSize * 0.5f,
                                    tank.lastAttacker.position.x + stage.cellSize * 0.5f));
                            tank.stateMachine.changeState(WALKSTEPS);
                            pointTo = tank.lastAttacker.position;
                            tank.goalKind = 20;
                            tank.goal = pointTo;

                            return;


                        }
                        // Farther targets go through findPathTo below.
                        pointTo = tank.lastAttacker.position;
                        tank.goalKind = 20;
                        tank.goal = pointTo;

                    } else {

                        pointTo = stage.getBirthPoint();
                        tank.goalKind = 19;
                        tank.goal = pointTo;
                    }

                } else {
                    // The tank returns to the birth point whether or not props exist.
                    pointTo = stage.getBirthPoint();
                    if (stage.props.size == 0) {
                        tank.goalKind = 19;
                        tank.goal = pointTo;
                    } else {

                        tank.goalKind = 19;
                        tank.goal = pointTo;
                    }
                }
            } else {

                // Prop search, taken whenever the hunting conditions fail.
                if (stage.props.size > 0) {

                    candidates.clear();

                    for (int p = 0; p < stage.props.size; p++) {
                        Prop prop = stage.props.get(p);
                        // With reserveAmmo under 20, type 10 props are always kept and others with
                        // a 50% chance. Below 30% health the same applies to type 16. Type 17 is
                        // skipped while redLineVisible.
                        if (tank.reserveAmmo < 20) {
                            if (prop.kind == 10) {
                                candidates.add(prop);

                            } else if (MathUtils.randomBoolean()) {
                                if (!(prop.kind == 17 && tank.redLineVisible)) {
                                    candidates.add(prop);
                                }
                            }
                        } else if (tank.health < tank.maxHealth * 0.3f) {
                            if (prop.kind == 16) {
                                candidates.add(prop);

                            } else if (MathUtils.randomBoolean()) {
                                if (!(prop.kind == 17 && tank.redLineVisible)) {
                                    candidates.add(prop);
                                }
                            }
                        } else {
                            if (!(prop.kind == 17 && tank.redLineVisible)) {
                                candidates.add(prop);
                            }
                        }
                    }
                    // dst2 is a float and the int cast caps at Integer.MAX_VALUE, so props farther
                    // than about 46341 units all share one key.
                    for (GameObject o : candidates) {
                        // squared distance is stored as the sort key
                        o.sortKey = (int) Vector2.dst2(tank.position.x, tank.position.z, o.position.x, o.position.z);

                    }


                    candidates.sort(byDistance);
                    if (candidates.size > 0) {
                        // pop takes the last element, the nearest after the descending sort; here
                        // goal is the Prop itself rather than a point.
                        Prop nearest = (Prop) candidates.pop();
                        pointTo = nearest.position;
                        tank.goalKind = 18;
                        tank.goal = nearest;
                    } else {
                        pointTo = stage.getBirthPoint();
                        tank.goalKind = 19;
                        tank.goal = pointTo;
                    }


                } else {

                    pointTo = stage.getBirthPoint();
                    tank.goalKind = 19;
                    tank.goal = pointTo;
                }
            }
            // findPathTo gets the goal's (x, z). enter then reads tank.waypoints, so it relies on
            // the path being stored there.
            tank.findPathTo(new Vector2(pointTo.x, pointTo.z));


            if (tank.waypoints.size < 1) {
                // nowhere to walk from here...
                Vector3 spawnpoint = stage.getBirthPoint();
                // The fallback waypoint is stored (z, x) with the half-cell offset, like every
                // waypoint set directly in this state.
                tank.waypoints.add(new Vector2(spawnpoint.z + stage.cellSize * 0.5f,
                        spawnpoint.x + stage.cellSize * 0.5f));
                tank.goalKind = 19;
                tank.goal = spawnpoint;
            } else {
                // Half the time the tank uses a prop before walking.
                if (MathUtils.randomBoolean()) {
                    tank.useProp();

                }
            }
            // Both ways out of enter request WALKSTEPS.
            tank.stateMachine.changeState(WALKSTEPS);


        }

        @Override
        public void update(Tank tank) {
            // While the tank is knocked back neither the attack check nor the tick count runs, so
            // its budget is paused.
            if (tank.isKnockedBack) {
                // knocked back: do nothing
            } else {
                if (tank.reserveAmmo > 20) {
                    Gdx.app.log("aaaaaa", "打算执行硬攻击");
                    // A 1 in 11 chance per tick, and only when reserveAmmo exceeds 20.
                    if (MathUtils.random(10) == 1) {
                        Gdx.app.log("aaaaaa", "打算执行硬攻击");
                        StageGame stage = tank.stage;


                        Array<Tank> targets = new Array<Tank>();
                        for (int i = 0; i < stage.arr_tanks.size; i++) {
                            Tank t = stage.arr_tanks.get(i);
                            if (t != tank && !t.isDead) {

                                targets.add(t);
                            }
                        }
                        if (targets.size > 0) {
                            // Tanks are checked in arr_tanks order, and the first one within 1000
                            // units (squared distance under 1000000) is charged, not necessarily
                            // the nearest.
                            for (Tank t : targets) {
                                Gdx.app.log("aaaaaa", "硬攻击=" + Vector2.dst2(tank.position.x,
                                        tank.position.z, t.position.x, t.position.z));
                                if (Vector2.dst2(tank.position.x,
                                        tank.position.z, t.position.x, t.position.z) < 1000000) {
                                    // 1 in 21 chance of nitro.
                                    if (MathUtils.random(20) == 0)
                                        tank.startNitro();
                                    Gdx.app.log("aaaaaa", "硬攻击");
                                    // A single waypoint leads straight at t, stored (z, x) like
                                    // the one in enter; t becomes the hunted tank.
                                    tank.waypoints.clear();
                                    tank.waypoints.add(new Vector2(t.position.z + stage.cellSize * 0.5f,
                                            t.position.x + stage.cellSize * 0.5f));
                                    tank.stateMachine.changeState(WALKSTEPS);
                                    tank.goalKind = 20;
                                    tank.goal = t.position;
                                    tank.lastAttacker = t;
                                    return;
                                }
                            }
                        }
                    }


                }


                // tickCount counts ticks against tickBudget. Post-increment
                // compares the old value, so the state ends after budget + 2 ticks.
                if (tank.tickCount++ > tank.tickBudget) {
                    tank.stateMachine.changeState(TankState.STOP);


                }
            }
        }

        @Override
        public void exit(Tank tank) {

        }

        @Override
        public boolean onMessage(Tank tank, Telegram telegram) {
            return false;
        }
    },
    WALKSTEPS() {

        @Override
        public void enter(Tank tank) {
            // waypoints is used as a stack: each entry pops the last one, so the list is walked
            // from its end.
            int steps = tank.waypoints.size;

            if (steps < 1) {
                // no waypoints left, stand still
                tank.stateMachine.changeState(STOP);
                return;
            }
            // Routes of more than 10 waypoints get a 1 in 51 chance of nitro per entry.
            if (steps > 10) {
                if (MathUtils.random(50) == 0) {
                    tank.startNitro();
                }

            }
            // With selectedIndex 2, a 1 in 4 chance per entry compares the position with walkFrom,
            // saved at the last such check; under 4 units of travel counts as stuck and stops the
            // tank.
            if (AppState.selectedIndex == 2) {
                if (MathUtils.random(3) == 1) {

                    // barely moved since the last saved position: stop
                    if (Vector2.dst(tank.walkFrom.x, tank.walkFrom.z, tank.position.x, tank.position.z) < 4) {
                        tank.stateMachine.changeState(STOP);
                        return;
                    } else {
                        tank.walkFrom.set(tank.position);
                    }
                }
            }
            tank.targetPoint.set(tank.waypoints.pop());
            // targetPoint.y is measured against world x and targetPoint.x against world z, each
            // shifted back by half a cell (a path waypoint is a cell centre; MOVE adds half a cell
            // to a world point it sets directly).
            float distance = Vector2.dst(tank.targetPoint.y - tank.stage.cellSize * 0.5f,
                    tank.targetPoint.x - tank.stage.cellSize * 0.5f, tank.position.x, tank.position.z);


            // atan2 of (target z - z) over (x - target x), plus a quarter turn, gives the yaw
            // toward the waypoint, with the same half-cell shift as distance.
            tank.targetYaw = MathUtils.atan2(
                    tank.targetPoint.x - tank.stage.cellSize * 0.5f - tank.position.z,
                    tank.position.x - (tank.targetPoint.y - tank.stage.cellSize * 0.5f)) + (float) Math.PI / 2;
            // delta is about 1 at 60 frames per second (60 * 0.0167 = 1.002), so the budget grows
            // with frame rate.
            float delta = Gdx.graphics.getFramesPerSecond() * 0.0167f;
            // The budget is 30 ticks per distance/maxSpeed unit, or 5 with nitro: distance 200 at
            // maxSpeed 10 gives 200 / 10 * 30 * 1.002 = 601 ticks, or 100 with nitro.
            if (!tank.nitroActive) {

                tank.tickBudget = (int) (distance / tank.maxSpeed * 30 * delta);


            } else {
                tank.tickBudget = (int) (distance / tank.maxSpeed * 5 * delta);

            }
            // Restarting the count lets the update methods measure this step alone.
            tank.tickCount = 0;
            tank.isMovingToTarget = true;

        }

        @Override
        public void update(Tank tank) {
            // A clear shot ends the walk at once; otherwise the budget is counted as in MOVE.
            if (tank.hasClearShot()) {
                tank.stateMachine.changeState(STOP);

            } else {
                // step time is up: move on to the next waypoint
                if (tank.tickCount++ > tank.tickBudget) {
                    // Changing to the same state runs enter again, which pops the next waypoint or
                    // stops the tank when none are left.
                    tank.stateMachine.changeState(WALKSTEPS);
                }
            }

        }

        @Override
        public void exit(Tank tank) {

        }

        @Override
        public boolean onMessage(Tank tank, Telegram telegram) {
            return false;
        }
    };


}
