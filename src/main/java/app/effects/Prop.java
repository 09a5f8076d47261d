/*
 * Spinning pickup prop whose model node is chosen from its integer kind, with a sensor box body
 * that carries that kind as its user value. For kind 31 the node only turns about Y at its
 * position. Other kinds are lifted, tilted and spun, and a second instance of the skill0 node
 * spins the opposite way at the same spot and is drawn by render.
 */
package app.effects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;

public class Prop extends GameObject {
    public Tank tank;
    public int kind;
    private int angle;
    private ModelInstance skillInstance;

    public Prop(Model model, int kind) {

        // The varargs constructor runs first, so the body already exists when its user value is
        // set. Only this constructor creates skillInstance.
        this(model, Prop.typeName(kind));

        this.kind = kind;
        // The body's user value is the kind number itself, for example 16 for a heartbox.
        body.setUserValue(kind);

        skillInstance = new ModelInstance(model, "skill0");

    }

    @Override
    public void placeAboveGround() {
        // The body is raised 1.5 bounds heights, matching the offset update uses for drawing.
        body.setWorldTransform(transform.cpy().translate(0, bounds.getHeight() * 1.5f, 0));
        body.activate(true);
    }

    @Override
    public void update() {
        if (kind != 31) {
            // angle steps 2 degrees per call and wraps at 360, so 358 becomes 0.
            angle += 2;
            angle %= 360;
            transform.setToTranslation(position.x, position.y + bounds.getHeight() * 1.5f, position.z)
                    .rotate(Vector3.Y, angle).rotate(Vector3.Z, 45).rotate(Vector3.X, 45);
            skillInstance.transform.setToTranslation(position.x,
                    position.y + bounds.getHeight() * 1.5f, position.z).rotate(Vector3.Y, -angle);

        } else {

            // The coin, kind 31, spins 5 degrees per call, without the lift or the tilt.
            angle += 5;
            angle %= 360;
            transform.setToTranslation(position).rotate(Vector3.Y, angle);

        }
    }

    @Override
    public void release() {
        super.release();
        tank = null;
    }


    // Maps a pickup type to the name of its model node
    private static String typeName(int type) {

        switch (type) {
            case 10:
                return "missilebox";
            case 17:
                return "infraredbox";
            case 14:
                return "protectionbox";
            case 16:
                return "heartbox";
            case 23:
                return "timebox";
            case 27:
                return "smokebombbox";
            case 28:
                return "smokebomb";
            case 29:
                return "bombbox";
            case 25:
                return "boombox";
            case 24:
                return "bananabox";
            case 26:
                return "banana";
            case 22:
                return "nitrogenbox";
            case 32:
                return "dronebox";
            case 31:
                return "coin";
        }

        // Any kind not listed maps to an empty node name.
        return "";
    }

    public Prop(Model model, String... nodes) {
        super(model, nodes);
        createBody(createBoxShape(1.0f), 0);
        // With no contact response, pickups are detected by overlap and never push other bodies.
        body.setCollisionFlags(btCollisionObject.CollisionFlags.CF_NO_CONTACT_RESPONSE);
    }


    public void render(ModelBatch batch) {
        batch.render(skillInstance);
    }
}
