/*
 * Moves a bullet physics body at a constant velocity set from a heading angle, and each update
 * copies the body's position into the rendered transform and turns the model to face that heading.
 */
package app.effects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;

public class Bullet2 extends GameObject{
    private float speed = 300;
    public Vector3 velocity = new Vector3();
    private float angle ;
    public Tank owner;
    public boolean leavesHole = true;

    public Bullet2(Model model) {
        super(model, "bullet");
        createBody(createSphereShape(2f), 1);
        body.setGravity(Vector3.Zero);
        body.setUserValue(8);
        // 接触応答なし
        body.setCollisionFlags(btCollisionObject.CollisionFlags.CF_NO_CONTACT_RESPONSE);
    }

    @Override
    public void release() {
        super.release();
        velocity = null;
        owner = null;
    }

    public void setDirection(float angle){
        // Keeps degrees for the model rotation while the velocity uses the radian angle; angle 0
        // gives (0, -40, -300), straight along -z while sinking 40 units per second.
        this.angle = MathUtils.radiansToDegrees * angle;
        velocity.set(
        -speed * MathUtils.sin(angle),
                -40,
        -speed * MathUtils.cos(angle)
        );
    }

    public void update(float delta){
        body.setLinearVelocity(velocity);
        body.getWorldTransform().getTranslation(position);
        syncFromBody();
        transform.rotate(Vector3.Y, angle).rotate(Vector3.X, -5);
    }
}
