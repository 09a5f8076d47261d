/*
 * Static map prop: an oildrum node with a cylinder body of mass zero, which Bullet treats as
 * static.
 */
package app.effects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;

public class OilDrum extends GameObject {

    public OilDrum(Model model) {
        super(model, "oildrum");
        btCollisionShape shape=createCylinderShape(1);
        createBody(shape, 0);
        body.setUserValue(12);
    }
}
