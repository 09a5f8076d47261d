package com.velrotra.rustbattle.stages;

import app.assets.AppState;
import app.core.common.objects.GameObject;
import app.effects.Prop;
import app.core.common.objects.Tank;
import app.effects.Wall;
import app.assets.Assets;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.actors.ImageLight;
import java.util.HashMap;
import var3d.net.center.ActorBuilder;
import var3d.net.center.Dialog;

/**
 * Builds the tiled battle map, its border and props, and tracks tanks, walls and props for the
 * stage.
 */
public class StageGame extends Dialog {
  private Model model;
  public float mapSize;
  public float mapSizeMax;
  public float mapSizeMin;

  public Array<Tank> arr_tanks = new Array<>();
  
  private boolean isAndroid = false;

  private int[][] teildMaps;

  /**
   * Chooses and places one ground tile. Non-small tiles are land_1 for 1 roll in 31 (rand 15) and
   * land_2 for 3 rolls (0..2); the rest are flat land_0 tiles that may get a wall.
   */
  private void createLand(boolean _small, float _x, float _y, float _z) {
    int rand = MathUtils.random(30);
    String lname = "land_0_0";

    GameObject land;
    if (_small) {
      // random(20) gives 0..20, so variant 0 is chosen for 15 of 21 rolls (0 and 6..20), and 1..5
      // for one roll each.
      int i = MathUtils.random(20);
      if (i < 6) lname = "land_0_" + i;
      land = new GameObject(model, lname);
      land.transform.setTranslation(_x, _y, _z).rotate(Vector3.Y, MathUtils.random(0, 3) * 90);
      land.createBody(land.createBoxShape(1), 0);
      land.body.setUserValue(4);
      land.body.setCollisionFlags(1);
      land.placeAboveGround();
    } else {
      if (rand == 15) {
        int i = MathUtils.random(20);
        if (i < 6) lname = "land_1_" + i;
        else lname = "land_1_0";
        land = new GameObject(model, lname);
        land.transform.setTranslation(_x, _y, _z).rotate(Vector3.Y, MathUtils.random(0, 3) * 90);
        land.createBody(land.createMeshShape(1), 0);
        land.body.setUserValue(9);
        land.createCylinderShape(0);
      } else if (rand < 3) {
        int i = MathUtils.random(20);
        if (i < 6) lname = "land_2_" + i;
        else lname = "land_2_0";
        land = new GameObject(model, lname);
        land.transform.setTranslation(_x, _y, _z).rotate(Vector3.Y, MathUtils.random(0, 3) * 90);
        land.createBody(land.createMeshShape(1), 0);
        land.body.setUserValue(9);
        land.createCylinderShape(0);
      } else {
        int i = MathUtils.random(20);
        if (i < 6) lname = "land_0_" + i;
        land = new GameObject(model, lname);
        land.transform.setTranslation(_x, _y, _z).rotate(Vector3.Y, MathUtils.random(0, 3) * 90);
        land.createBody(land.createBoxShape(1), 0);
        land.body.setUserValue(4);
        land.body.setCollisionFlags(1);
        land.placeAboveGround();

        //墙
        if (MathUtils.random(5) == 0) {
          createWall(_x, _y, _z);
        }

      }
    }
    // Copies the final translation into position after placement.
    land.transform.getTranslation(land.position);

    maps.add(land);
  }

  private Array<GameObject> maps = new Array<>();

  /**
   * teildMaps must already be a square grid with an even side length, because cells are filled in
   * 2x2 blocks through index i + 1 and j + 1.
   */
  private void createMap() {
    ModelInstance map = new ModelInstance(model, "land_0_0");
    BoundingBox bbox = new BoundingBox();
    map.calculateBoundingBox(bbox);
    mapSize = bbox.getWidth();
    // Map extent uses tile width on both axes. For example, width 10 and 8 tiles per side give
    // 0..80.
    mapSizeMax = mapSize * teildMaps.length;
    mapSizeMin = 0;

    int len = teildMaps.length;
    for (int i = 0; i < len; i = i + 2) {
      for (int j = 0; j < len; j = j + 2) {
        // Each 2x2 block is either ground (0) or sunken (-1).
        int id = MathUtils.random(-1, 0);
        teildMaps[i][j] = id;
        teildMaps[i + 1][j] = id;
        teildMaps[i][j + 1] = id;
        teildMaps[i + 1][j + 1] = id;
      }
    }

    for (int i = 0; i < len; i++) {
      for (int j = 0; j < len; j++) {
        // A sunken cell next to ground becomes a slope code. The tens digit picks the model family
        // (1x is land_4, 2x is land_3, 3x is land_5) and the ones digit is passed to createSlope.
        // Right is tested before left, and the diagonals only when no edge neighbour is ground. A
        // cell with no ground around it stays -1.
        if (teildMaps[i][j] == -1) {
          int rid = getRightId(i, j);//0-1
          int lid = getLeftId(i, j);//1-0
          int did = getDownId(i, j);//0/1
          int uid = getUpId(i, j);//1\0
          if (rid == 0) {
            if (uid == 0) {
              teildMaps[i][j] = 10;
            } else if (did == 0) {
              teildMaps[i][j] = 13;
            } else {
              teildMaps[i][j] = 23;
            }
          } else if (lid == 0) {
            if (uid == 0) {
              teildMaps[i][j] = 11;
            } else if (did == 0) {
              teildMaps[i][j] = 12;
            } else {
              teildMaps[i][j] = 21;
            }
          } else if (uid == 0) {
            teildMaps[i][j] = 20;
          } else if (did == 0) {
            teildMaps[i][j] = 22;
          } else {
            rid = getRightUpId(i, j);//0-1
            if (rid == 0) {
              teildMaps[i][j] = 33;
            } else {
              rid = getRightDownId(i, j);
              if (rid == 0) {
                teildMaps[i][j] = 32;
              } else {
                rid = getLeftUpId(i, j);
                if (rid == 0) {
                  teildMaps[i][j] = 30;
                } else {
                  rid = getLeftDownId(i, j);
                  if (rid == 0) {
                    teildMaps[i][j] = 31;
                  }
                }
              }
            }
          }
        }
      }
    }

    //------------------------------------------------------
    //Slope
    //------------------------------------------------------
    int p;
    float x;
    float z;
    for (int i = 0; i < len; i++) {
      for (int j = 0; j < len; j++) {
        p = teildMaps[i][j];
        // Tile centres sit half a tile in, so with width 10, i = 2 gives x = 25.
        x = (i + 0.5f) * bbox.getWidth();
        z = bbox.getDepth() * (j + 0.5f);
        if (p == 0) {
          createLand(false, x, 0, z);
        } else if (p == -1) {
          // -1 lowers the tile by a quarter tile, the same height the slopes are placed at.
          createLand(false, x, p * mapSize * 0.25f, z);
        } else if (p < 20) {
          // random(10) gives 0..10, and anything above 2 falls back to 0, so variant 0 is used for
          // 8 of 11 rolls.
          int m = MathUtils.random(10);
          if (m > 2) m = 0;
          createSlope("land_4_" + m, x, -mapSize * 0.25f, z, p - 10);
        } else if (p < 30) {
          int m = MathUtils.random(10);
          if (m > 2) m = 0;
          createSlope("land_3_" + m, x, -mapSize * 0.25f, z, p - 20);
        } else if (p < 40) {
          int m = MathUtils.random(10);
          if (m > 2) m = 0;
          createSlope("land_5_" + m, x, -mapSize * 0.25f, z, p - 30);
        }

        //以下为边界墙
        if (i == 0) {
          createIronNet(x - mapSize * 0.5f, z, 0, 0, 5.0f);//左边
        } else if (i == len - 1) {
          createIronNet(x + mapSize * 0.5f, z, 0, 180, 5.0f);
        }

        if (j == 0) {//上方
          createIronNet(x, z - mapSize * 0.5f, 0, 90, -5);
          //山体
          GameObject land = new GameObject(model, "cliff");
          land.transform.setTranslation(x, 0, (float) (z - bbox.getWidth() * 0.5)).rotate(Vector3.Y, 90);
          land.transform.getTranslation(land.position);
          maps.add(land);
        } else if (j == len - 1) {
          createIronNet(x, z + mapSize * 0.5f, 0, 90, 5);
        }
      }
    }

    final Runnable createProp = new Runnable() {
      @Override
      public void run() {
        // Android gets half the trees and grass.
        int lmax = isAndroid?38:75;
        for (int i = 0; i < lmax; i++) {
          float x = MathUtils.random(mapSizeMin, mapSizeMax);
          float z = MathUtils.random(mapSizeMin, mapSizeMax);
          createTree(x, z);
        }

        lmax = isAndroid?150:300;
        for (int i = 0; i < lmax; i++) {
          float x = MathUtils.random(mapSizeMin, mapSizeMax);
          float z = MathUtils.random(mapSizeMin, mapSizeMax);
          createGrass(x, z);
        }
      }
    };

    final Runnable createAstar =new Runnable() {
      @Override
      public void run() {
        createAstar();
      }
    };

    // Props go in 0.1 s after the map, and createAstar runs a further 0.1 s later, so it comes
    // after the props.
    Action a = Actions.delay(0.1f, Actions.run(createProp));
    Action b = Actions.delay(0.1f);
    Action c = Actions.run(createAstar);
    game.getStage().addAction(Actions.sequence(a, b, c));
  }

  /**
   * Rigid bodies map back to their game objects. Every prop and wall is registered here.
   */
  public HashMap<btRigidBody, GameObject> allGameObject=new HashMap<>();
  private void createOneProp(int propid, Vector3 p) {
    Prop prop;
    prop = new Prop(model, propid);

    prop.transform.setToTranslation(p).rotate(Vector3.Y, MathUtils.random(180));
    prop.transform.getTranslation(prop.position);
    prop.placeAboveGround();

    props.add(prop);
    allGameObject.put(prop.body, prop);
  }

  private void createOneWall(float x, float y, float z) {
    Wall wall=new Wall(model);
    wall.transform.setToTranslation(x, y, z).rotate(Vector3.Y, 0);
    wall.transform.getTranslation(wall.position);
    wall.placeAboveGround();

    walls.add(wall);
    allGameObject.put(wall.body, wall);
  }

  public Array<Wall> walls=new Array<>();
  public Array<Prop> props=new Array<>();
  private Prop createProp() {
    Prop prop;
    // random(0, 42) gives 43 values. The thresholds weight the ids, for example id 10 on 10 rolls,
    // and id 31 is only possible when AppState.selectedIndex is 2.
    int i = MathUtils.random(0, 42);

    if (i < 10) {
      prop = new Prop(model, 10);
    } else if (i < 11) {
      prop = new Prop(model, 16);
    } else if (i < 15) {
      prop = new Prop(model, 14);
    } else if (i < 17) {
      prop = new Prop(model, 17);
    } else if (i < 22) {
      prop = new Prop(model, 22);
    } else if (i < 23) {
      // random(5) == 1 gives id 23 on about one roll in six, otherwise id 24.
      if (MathUtils.random(5) == 1)
        prop = new Prop(model, 23);
      else
        prop = new Prop(model, 24);
    } else if (i < 27) {
      prop = new Prop(model, 24);
    } else if (i < 31) {
      prop = new Prop(model, 27);
    } else if (i < 34) {
      prop = new Prop(model, 29);
    } else if (i < 38) {
      if (AppState.selectedIndex == 2) {
        prop = new Prop(model, 31);
      } else {
        prop = new Prop(model, 17);
      }
    } else if (i < 43) {
      prop = new Prop(model, 32);
    } else {
      prop = null;
    }

    //通知坦克有新道具
    for (int k = 0; k < arr_tanks.size; k++) {
      Tank t = arr_tanks.get(k);
      Telegram msg = new Telegram();
      msg.message = 15;
      msg.extraInfo = prop;
      t.handleMessage(msg);
    }
    Vector3 p = getBirthPoint();

    prop.transform.setToTranslation(p).rotate(Vector3.Y, MathUtils.random(180));
    prop.transform.getTranslation(prop.position);
    prop.placeAboveGround();

    props.add(prop);
    allGameObject.put(prop.body, prop);
    return prop;
  }

  private void createPropLight(float x, float y) {
    ActorBuilder light=game.addActor(new ImageLight(game.getTexture(Assets.yellowlight)));
    light.setSize(150, 150);
    light.setLayer(1);
    light.place(x,y,1);
    ((ImageLight) light.addTo(getRoot())).addAction(Actions.sequence(Actions.rotateTo(180,1),Actions.removeActor()));
  }

}
