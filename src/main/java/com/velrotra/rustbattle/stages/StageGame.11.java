package com.velrotra.rustbattle.stages;

import app.assets.Assets;
import app.effects.Box;
import app.effects.Bullet2;
import app.effects.Drone;
import app.game.core.effects.GameObject;
import app.effects.Grass;
import app.effects.Missile;
import app.game.core.effects.Tank;
import app.effects.Tree;
import app.effects.Wall;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.ContactListener;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btPersistentManifold;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import java.util.HashMap;

import var3d.net.center.Dialog;

/**
 * Game objects are keyed by their rigid body so contact callbacks can find the object behind each
 * body.
 */
public class StageGame extends Dialog {
    public HashMap<btRigidBody, GameObject> allGameObject = new HashMap<>();

    class MyContactListener  extends  ContactListener{

        @Override
        public void onContactStarted (btPersistentManifold manifold) {

            btCollisionObject obj0 = manifold.getBody0();
            btCollisionObject obj1 = manifold.getBody1();
            int id1 = obj0.getUserValue();
            int id2 = obj1.getUserValue();


            // User values tag body types: 5 is a missile, 2 grass, 0 a tank. Bullet doesn't fix
            // which body comes first, so each check is mirrored for the swapped order below.
            if (id1 == 5) {
                //obj0 => missile
                if (id2 == 2) {
                    // The helper slows only tanks, so a missile touching grass just releases the
                    // grass and plays the sound.
                    tankMainTouchGrass(obj0, obj1);
                } else if (id2 == 8) {

                } else {
                    GameObject missile2 = allGameObject.get(obj0);
                    // Contacts with bodies missing from allGameObject are ignored.
                    if (missile2 == null ) return;
                    Missile missile1 = (Missile)missile2;
                    GameObject o1 = allGameObject.get(obj1);
                    if (o1 == null ) return;

                    if (id2 == 7) {
                        Drone d = ((Drone)o1);
                        d.release();
                    } else if (o1 instanceof Tank) {
                        Tank tank = (Tank)o1;
                        // A missile never hurts its own shooter. Returning here also skips the
                        // explosion, so the missile keeps flying through it.
                        if (missile1.shooter == tank) return;
                        tank.takeMissileHit(missile1, missile1.shooter);
                    } else if (o1 instanceof Tree tree) {
                        if (tree.active) {
                            tree.onImpact(missile1.speed);
                        }
                    } else if (o1 instanceof Wall wall) {
                        if (wall.active) {
                            wall.damage((btRigidBody) obj1);
                        }

                        // Counts for player missiles on any wall, active or not, once per new
                        // contact.
                        if (missile1.shooter != null && !missile1.shooter.isAi) {
                            game.prefs.putInteger("achieve11", game.prefs.getInteger("achieve11") + 1);
                            game.prefs.flush();
                        }
                    }  else if (o1 instanceof Box box) {
                        if (box.active) {
                            box.release();
                        }
                    }

                    Vector3 v3 = new Vector3();
                    obj0.getWorldTransform().getTranslation(v3);
                    // Any registered object other than grass or a bullet ends the missile, even an
                    // inactive tree, wall or box or a type with no branch above.
                    missile1.explode(false);
                }
            }
            else if (id2 == 5) {
                //obj1 => missile
                if (id1 == 2) {
                    tankMainTouchGrass(obj1, obj0);
                } else if (id1 == 8) {

                } else {
                    GameObject missile2 = allGameObject.get(obj1);
                    if (missile2 == null) return;
                    Missile missile1 = (Missile) missile2;
                    GameObject o1 = allGameObject.get(obj0);
                    if (o1 == null) return;

                    if (id1 == 7) {
                        Drone drone = ((Drone) o1);
                        drone.release();
                    } else if (o1 instanceof Tank) {
                        Tank tank = (Tank) o1;
                        if (missile1.shooter == tank) return;
                        tank.takeMissileHit(missile1, missile1.shooter);
                    } else if (o1 instanceof Tree tree) {
                        if (tree.active) {
                            tree.onImpact(missile1.speed);
                        }
                    } else if (o1 instanceof Wall wall) {
                        if (wall.active) {
                            wall.damage((btRigidBody) obj0);
                        }

                        if (missile1.shooter != null && !missile1.shooter.isAi) {
                            game.prefs.putInteger("achieve11", game.prefs.getInteger("achieve11") + 1);
                            game.prefs.flush();
                        }
                    } else if (o1 instanceof Box box) {
                        if (box.active) {
                            box.release();
                        }
                    }

                    Vector3 v3 = new Vector3();
                    obj1.getWorldTransform().getTranslation(v3);
                    missile1.explode(false);
                }
            }
            else {
                // This is not exclusive with the checks below, so a tank hit by a bullet runs both
                // tankCollinObject and bulletOnObject.
                if (id1 == 0) {
                    //obj0 => tank
                    tankCollinObject(id2, obj0, obj1);
                } else if (id2 == 0) {
                    //obj1 => tank
                    tankCollinObject(id1, obj1, obj0);
                }

                if (id1 == 8) {
                    // The cast succeeds on null, so unregistered bullets still reach the null
                    // check.
                    Bullet2 bullet = (Bullet2) allGameObject.get(obj0);
                    if (bullet == null) return;
                    bulletOnObject(bullet, id2, obj1);

                } else if (id2 == 8) {
                    Bullet2 bullet = (Bullet2) allGameObject.get(obj1);
                    if (bullet == null) return;
                    bulletOnObject(bullet, id1, obj0);

                } else if (id1 == 30) {
                    bomb(obj0, obj1);
                } else if (id2 == 30) {
                    bomb(obj1, obj0);
                }else if (id1 == 33) {
                    smokebomb(obj0, obj1);
                } else if (id2 == 33) {
                    smokebomb(obj1, obj0);
                }
            }
        }

        private void tankMainTouchGrass(btCollisionObject obj0, btCollisionObject obj1) {
            // The grass body must be registered; its fields are read without a null check.
            Grass grass = (Grass) allGameObject.get(obj1);

            if (grass.active) {
                grass.release();
            }

            GameObject tank1 = allGameObject.get(obj0);

            if (tank1 instanceof Tank) {
                Tank tank = (Tank)tank1;

                // Slow mode stays on until onContactEnded sees this tank leave a grass body.
                tank.isSlowMode = true;

                if(!tank.isAi) {
                    game.prefs.putInteger("achieve12", game.prefs.getInteger("achieve12") + 1);
                    game.prefs.flush();
                }
            }

            float volumnSound = getSoundVol(grass.position);
            // A volume of zero or less plays no sound.
            if (volumnSound > 0f) {
                game.playSound(MathUtils.randomBoolean() ? Assets.Sound.caita1 : Assets.Sound.caita2, volumnSound);
            }
        }


        @Override
        public void onContactEnded (btPersistentManifold manifold) {
            btCollisionObject obj0 = manifold.getBody0();
            btCollisionObject obj1 = manifold.getBody1();
            int id1 = obj0.getUserValue();
            int id2 = obj1.getUserValue();
            // The end of any contact with grass clears slow mode on the other body.
            if (id2 == 2) {
                //obj1 is grass
                tankMainWithOutGrass(obj0);
            } else if (id1 == 2) {
                //obj0 is grass
                tankMainWithOutGrass(obj1);
            }
        }


        private void tankMainWithOutGrass(btCollisionObject obj1) {
            GameObject object = allGameObject.get(obj1);
            // instanceof is false for null, so unregistered and non-tank bodies are skipped.
            if (object instanceof Tank) {
                ((Tank)object).isSlowMode = false;
            }
        }
    }

}
