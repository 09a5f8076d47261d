/*
 * A destructible wall of five segment nodes, each with its own static box body registered in
 * stageGame.allGameObject under this wall. Four maps tie each node to its body, remaining hits and
 * row; damage(body) uses them to swap a segment to a more broken mesh, remove it, or, when the
 * base row is finished, remove every remaining body and the wall itself. placeAboveGround()
 * positions the bodies from offsets derived from the bounding box, and each hit on a segment
 * spawns Chip debris.
 */
package app.effects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

import java.util.HashMap;

public class Wall extends GameObject {

    public HashMap<Node, btRigidBody> bodyByNode = new HashMap<>();
    public HashMap<btRigidBody, Node> nodeByBody = new HashMap<>();
    private HashMap<Node, Integer> hitsByNode = new HashMap<>();
    public HashMap<Node, Integer> rowByNode = new HashMap<>();
    private Vector3 gravity = new Vector3(0, -200, 0);
    private float depthOffset;
    private float halfHeight;
    private float segmentOffsetY;
    private float segmentWidth;

    public Wall(Model model) {
        super(model, "wall_0_0", "wall_1_0", "wall_2_0", "wall_3_0", "wall_4_0");
        Node node = getNode("wall_4_0");
        // wall_4_0 is taken out while measuring so bounds covers rows 0 to 3 only; the offsets
        // below are derived from that box.
        nodes.removeValue(node, true);
        calculateBoundingBox(bounds);
        nodes.add(node);
        getNode("wall_0_0").addChild(model.getNode("wall_di").copy());
        // Bodies for rows 3, 2 and 1 (row = 3 - i), sharing one upright box size; each segment
        // starts with 2 hits.
        for (int i = 0; i < 3; i++) {
            btCollisionShape shape = createBoxShape(0.33f, 0.8f, 1);
            btRigidBody rb = createBody(shape, 0);
            rb.setUserValue(3);
            stageGame.allGameObject.put(rb, this);
            int row = 3 - i;
            Node ne = getNode("wall_" + row + "_0");
            nodeByBody.put(rb, ne);
            bodyByNode.put(ne, rb);
            hitsByNode.put(ne, 2);
            rowByNode.put(ne, row);
        }
        btCollisionShape shape1 = createBoxShape(0.14f, 0.5f, 0.5f);
        btRigidBody rb1 = createBody(shape1, 0);
        rb1.setUserValue(3);
        stageGame.allGameObject.put(rb1, this);
        Node ne1 = getNode("wall_4_0");
        nodeByBody.put(rb1, ne1);
        bodyByNode.put(ne1, rb1);
        hitsByNode.put(ne1, 2);
        rowByNode.put(ne1, 4);
        btCollisionShape shape2 = createBoxShape(1, 0.2f, 1);
        btRigidBody rb2 = createBody(shape2, 0);
        rb2.setUserValue(3);
        stageGame.allGameObject.put(rb2, this);
        Node ne2 = getNode("wall_0_0");
        nodeByBody.put(rb2, ne2);
        bodyByNode.put(ne2, rb2);
        hitsByNode.put(ne2, 2);
        rowByNode.put(ne2, 0);
        // Example: bounds 9 wide, 10 high, 4 deep gives segmentWidth 2.997, segmentOffsetY 1,
        // halfHeight 5, depthOffset 3.
        segmentWidth = bounds.getWidth() * 0.333f;
        segmentOffsetY = bounds.getHeight() * 0.1f;
        halfHeight = bounds.getHeight() * 0.5f;
        depthOffset = bounds.getDepth() * 0.75f;
    }

    @Override
    public void placeAboveGround() {
        // bodyByNode is null after release(), and would be null if reached from the superclass
        // constructor, since field initializers run only after super(...) returns.
        if (bodyByNode == null) {
            return;
        }
        btRigidBody rb;
        // Rows 1 and 3 sit one segment width either side of row 2 at half height; the base is
        // raised a tenth of the height; row 4 sits at quarter height, set back by depthOffset.
        // Null checks skip removed segments.
        rb = bodyByNode.get(getNode("wall_0_0"));
        if (rb != null) {
            rb.setWorldTransform(transform.cpy().translate(0, segmentOffsetY, 0));
        }
        rb = bodyByNode.get(getNode("wall_1_0"));
        if (rb != null) {
            rb.setWorldTransform(transform.cpy().translate(segmentWidth, halfHeight, 0));
        }
        rb = bodyByNode.get(getNode("wall_2_0"));
        if (rb != null) {
            rb.setWorldTransform(transform.cpy().translate(0, halfHeight, 0));
        }
        rb = bodyByNode.get(getNode("wall_3_0"));
        if (rb != null) {
            rb.setWorldTransform(transform.cpy().translate(-segmentWidth, halfHeight, 0));
        }
        rb = bodyByNode.get(getNode("wall_4_0"));
        if (rb != null) {
            rb.setWorldTransform(transform.cpy().translate(0, halfHeight * 0.5f, -depthOffset));
        }
    }


    public void damage(btRigidBody body) {
        Node node = nodeByBody.get(body);
        if (node == null) {
            return;
        }
        // hitsByNode is filled and emptied together with nodeByBody, so the unboxing finds a
        // value.
        int hl = hitsByNode.get(node);
        if (hl > 0) {
            spawnDebris(5, body.getWorldTransform());
            int row = rowByNode.get(node);
            // Picks the damage-stage mesh: hl 2 loads wall_<row>_1 and hl 1 loads wall_<row>_2, so
            // a segment takes two swaps and is removed on the third hit.
            node.parts = model.getNode("wall_" + row + "_" + (3 - hl)).copy().parts;
            hitsByNode.put(node, hl - 1);
        } else {
            if (rowByNode == null) {
                return;
            }
            int row = rowByNode.get(node);
            // An upper segment is removed alone: its body leaves the world, every map and the
            // render list.
            if (row > 0) {
                stageGame.allGameObject.remove(body);
                spawnDebris(6, body.getWorldTransform());
                nodes.removeValue(node, true);
                nodeByBody.remove(body);
                bodyByNode.remove(node);
                dynamicsWorld.removeRigidBody(body);
                hitsByNode.remove(node);
                rowByNode.remove(node);
            } else {
                // Losing the base row takes the whole wall down: each remaining body is removed
                // with 3 debris and the wall leaves stageGame.walls.
                for (btRigidBody b : nodeByBody.keySet()) {
                    stageGame.allGameObject.remove(b);
                    spawnDebris(3, b.getWorldTransform());
                    dynamicsWorld.removeRigidBody(b);
                }
                stageGame.walls.removeValue(this, true);
            }
        }
    }


    @Override
    public void release() {
        super.release();
        bodyByNode.clear();
        bodyByNode = null;
        nodeByBody.clear();
        nodeByBody = null;
        hitsByNode.clear();
        hitsByNode = null;
        rowByNode.clear();
        rowByNode = null;
        gravity = null;
    }

    private void spawnDebris(int count, Matrix4 matrix) {
        for (int i = 0; i < count; i++) {
            spawnChip(matrix, "wall_chip_" + MathUtils.random(0, 3));
        }
    }

    /**
     * Like the Tree chips but with restitution 1, gravity -200 and sideways offsets of -15..15 in
     * the segment body's local axes; matrix is copied into the chip's transform, so it is not
     * changed.
     */
    private void spawnChip(Matrix4 matrix, String... nodeIds) {
        Chip c = new Chip(model, nodeIds);
        c.setKind(Chip.Kind.Yellow);
        btCollisionShape chipShape = c.createSphereShape(1);
        c.createBody(chipShape, 1);
        c.body.setRestitution(1);
        c.body.setFrictionSolverType(1);
        c.body.setGravity(gravity);
        c.transform.set(matrix);
        c.transform.translate(MathUtils.random(-15, 15), MathUtils.random(10, 15), MathUtils.random(-15, 15));
        c.transform.getTranslation(c.position);
        c.placeAboveGround();
        stageGame.chips.add(c);
        c.launch();
    }
}
