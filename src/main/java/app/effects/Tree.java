/*
 * A breakable tree with a static cylinder body: each takeHit() lowers a hit counter, spawns Chip
 * debris launched from around the tree and swaps or removes the trunk mesh, and the third hit
 * removes the tree from physics and the stage lists. sway() and onImpact() queue a decaying
 * three-swing rotation on a scene2d Actor, and update() turns that rotation into the trunk node's
 * pitch while actions remain.
 */
package app.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class Tree extends GameObject {

    /**
     * Counts down 2, 1, 0, then negative; takeHit switches on the value after decrementing.
     */
    private int hitsLeft = 2;
    private float swayDuration = 0.3f;
    private float swayAngle = 9.0f;
    private float yawDegrees;

    private Color tint;
    private Node trunkNode;
    private Vector3 gravity = new Vector3(0, -150, 0);
    private Actor swayActor = new Actor();

    public Tree(Model model) {
        super(model, "tree_bottom", "tree_2");
        btCollisionShape shape = createCylinderShape(1);
        createBody(shape, 0);
        placeAboveGround();
        body.setUserValue(6);
        this.trunkNode=getNode("tree_2");
        this.tint = ((ColorAttribute) materials.get(0).get(ColorAttribute.Diffuse)).color;

    }

    private void spawnMidChips(int count) {
        for (int i = 0; i < count; i++) {
            spawnChip("tree_chip_1_" + MathUtils.random(0, 2));
        }
    }

    private void spawnBottomChips(int count) {
        for (int i = 0; i < count; i++) {
            spawnChip("tree_chip_0_" + MathUtils.random(0, 1));
        }
    }

    private void spawnTopChips(int count) {
        for (int i = 0; i < count; i++) {
            spawnChip("tree_chip_2_" + MathUtils.random(0, 2));
        }
    }

    /**
     * Gentle sway: 9 degrees and three swings of 4 x 0.3 = 1.2 s at 100%, 60% and 30% amplitude,
     * 3.6 s in all; yawDegrees keeps its last value, 0 before any impact.
     */
    public void sway() {
        swayDuration = 0.3f;
        swayAngle = 9.0f;
        swayActor.clearActions();
        swayActor.addAction(Actions.sequence(
                Actions.rotateTo(swayAngle, swayDuration),
                Actions.rotateTo(-swayAngle, 2 * swayDuration),
                Actions.rotateTo(0, swayDuration),

                Actions.rotateTo(swayAngle * 0.6f, swayDuration),
                Actions.rotateTo(-swayAngle * 0.6f, 2 * swayDuration),
                Actions.rotateTo(0, swayDuration),

                Actions.rotateTo(swayAngle * 0.3f, swayDuration),
                Actions.rotateTo(-swayAngle * 0.3f, 2 * swayDuration),
                Actions.rotateTo(0, swayDuration)
        ));
    }

    public void onImpact(float heading) {
        takeHit();
        // heading is in radians and PI adds half a turn, e.g. heading 0 gives yawDegrees 180.
        yawDegrees = (MathUtils.PI + heading) * MathUtils.radiansToDegrees;
        // Stronger sway: 21 degrees, 0.8 s swings, 2.4 s in all.
        swayDuration = 0.2f;
        swayAngle = 21.0f;
        swayActor.clearActions();
        swayActor.addAction(Actions.sequence(
                Actions.rotateTo(swayAngle, swayDuration),
                Actions.rotateTo(-swayAngle, 2 * swayDuration),
                Actions.rotateTo(0, swayDuration),

                Actions.rotateTo(swayAngle * 0.6f, swayDuration),
                Actions.rotateTo(-swayAngle * 0.6f, 2 * swayDuration),
                Actions.rotateTo(0, swayDuration),

                Actions.rotateTo(swayAngle * 0.3f, swayDuration),
                Actions.rotateTo(-swayAngle * 0.3f, 2 * swayDuration),
                Actions.rotateTo(0, swayDuration)
        ));
    }

    public void takeHit() {
        hitsLeft--;
        // First hit (2 to 1): 6 chips, the trunk mesh is replaced by the tree_1 mesh and the tint
        // darkens. Second hit (1 to 0): 8 chips and the trunk node leaves the render list. Third
        // hit (-1): body and list entries are removed and 6 more chips fly.
        switch (hitsLeft) {
            case 1:
                spawnBottomChips(2);
                spawnTopChips(2);
                spawnMidChips(2);
                trunkNode.parts.first().meshPart = model.getNode("tree_1").copy().parts.first().meshPart;
                tint.set(Color.DARK_GRAY);
                break;
            case 0:
                spawnBottomChips(2);
                spawnTopChips(3);
                spawnMidChips(3);
                nodes.removeValue(trunkNode, true);
                tint.set(0.2f, 0.2f, 0.2f, 1);
                break;
            default:
                if (hitsLeft < 0) {
                    dynamicsWorld.removeRigidBody(body);
                    stageGame.trees.removeValue(this, true);
                    stageGame.allGameObject.remove(body);
                    spawnMidChips(6);
                }
                break;
        }
    }

    /**
     * Chips share this tree's model; the node ids pick the chip mesh each one shows.
     */
    private void spawnChip(String... nodeIds) {
        Chip c = new Chip(model, nodeIds);
        c.setKind(Chip.Kind.Yellow);
        btCollisionShape chipShape = c.createSphereShape(1);
        c.createBody(chipShape, 1);
        c.body.setRestitution(0.99f);
        c.body.setFrictionSolverType(1);
        c.body.setGravity(gravity);
        // translate post-multiplies, so the random offset (x and z in -10..10, y 10..15) is in the
        // tree's local axes.
        c.transform.set(transform);
        c.transform.translate(MathUtils.random(-10, 10), MathUtils.random(10, 15), MathUtils.random(-10, 10));
        c.transform.getTranslation(c.position);
        // Syncs the body to the spawn point before launch() pushes it.
        c.placeAboveGround();
        stageGame.chips.add(c);
        c.launch();
    }

    @Override
    public void release() {
        super.release();
        gravity = null;
        tint = null;
        trunkNode = null;
        swayActor = null;
    }

    public void update(float delta) {
        // The frame that completes the last rotateTo(0) still runs here, so the trunk ends exactly
        // at rest.
        if (swayActor.hasActions()) {
            swayActor.act(delta);
            // The -90 pitch offset is the trunk's rest pose; the sway angle adds to it.
            trunkNode.rotation.setEulerAngles(yawDegrees, swayActor.getRotation() + -90, yawDegrees);
            trunkNode.calculateTransforms(true);
        }
    }
}
