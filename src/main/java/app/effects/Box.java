/*
 * Breakable box whose body carries user value 11. breakApart takes it out of the physics world,
 * the stage's box list and the object map, then throws six chip bodies from its position.
 */
package app.effects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

public class Box extends GameObject {

    private Vector3 gravity;

    public Box(Model model) {
        super(model,"box");
        // Per-chip gravity of -150 on y, given to every chip this box spawns.
        gravity = new Vector3(0, -150f, 0);
        createBody(createBoxShape(1.0f), 0);
        body.setUserValue(11);
    }

    private void spawnChips(int num) {
        for (int i = 0; i < num; i++) {
            // random(0, 11) is inclusive, so names range from box_chip0 to box_chip11.
            spawnChip("box_chip" + MathUtils.random(0, 11));
        }
    }

    @Override
    public void release() {
        super.release();
        gravity = null;
    }

    public void breakApart() {
        dynamicsWorld.removeRigidBody(body);
        stageGame.boxs.removeValue(this, true);
        stageGame.allGameObject.remove(body);

        spawnChips(6);
    }

    private void spawnChip(String... names) {
        Chip debris = new Chip(model, names);
        debris.setKind(Chip.Kind.Yellow);
        debris.createBody(debris.createSphereShape(1f), 1);
        debris.body.setRestitution(0.99f);
        debris.body.setFrictionSolverType(1);
        debris.body.setGravity(gravity);
        debris.transform.set(transform);
        // Offsets are in the box's local frame: 10 to 15 units up, and up to 10 units either way
        // on x and z.
        debris.transform.translate(MathUtils.random(-10, 10), MathUtils.random(10, 15), MathUtils.random(-10, 10));
        debris.transform.getTranslation(debris.position);
        debris.placeAboveGround();
        stageGame.chips.add(debris);
        debris.launch();
    }
}
