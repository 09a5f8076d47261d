/*
 * Wraps a model instance in a Bullet rigid body whose collision shape is sized from the model's
 * bounding box, which the constructor measures once. A caller builds a shape with one of the
 * create methods and passes it to createBody. createBody adds the body to the stage's shared
 * dynamics world and maps the body back to this object. The caller then positions it with
 * placeAboveGround or placeAtHeight and copies the simulated pose back with syncFromBody.
 * placeAboveGround lifts the body half the box height above the instance transform, and
 * syncFromBody takes that same half height off again.
 */
package app.effects;

import app.assets.AppState;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.collision.btBoxShape;
import com.badlogic.gdx.physics.bullet.collision.btBvhTriangleMeshShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btCylinderShape;
import com.badlogic.gdx.physics.bullet.collision.btCylinderShapeZ;
import com.badlogic.gdx.physics.bullet.collision.btSphereShape;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.utils.Array;
import com.velrotra.rustbattle.stages.StageGame;

public class GameObject extends ModelInstance {
    public Vector3 center = new Vector3();
    public Vector3 position = new Vector3();
    public Vector3 dimensions = new Vector3();
    public BoundingBox bounds = new BoundingBox();
    public btRigidBody body;
    public btDynamicsWorld dynamicsWorld;
    public StageGame stageGame;
    public int sortKey;
    public boolean active;

    public GameObject(Model model, String... rootNodeIds) {
        super(model, rootNodeIds);
        calculateBoundingBox(bounds);
        bounds.getCenter(center);
        bounds.getDimensions(dimensions);
        // dimensions ends up as twice the box size, so a 4 x 2 x 6 box gives 8 x 4 x 12.
        dimensions.scl(2);
        stageGame = AppState.gameInstance.getStage(StageGame.class);
        // dynamicsWorld is read from a static field on StageGame, so every GameObject adds its
        // body to the same world.
        dynamicsWorld = StageGame.dynamicsWorld;
    }

    /**
     * Bullet takes half extents, so each box side is halved, and radiusScale changes only width
     * and depth: a 4 x 2 x 6 box at 0.5 gives (1, 1, 1.5).
     */
    public btCylinderShape createCylinderShape(float radiusScale) {
        float radius = bounds.getWidth() * 0.5f * radiusScale;
        float length = bounds.getHeight() * 0.5f;
        float width = bounds.getDepth() * 0.5f * radiusScale;
        return new btCylinderShape(new Vector3(radius, length, width));
    }

    /**
     * The three arguments are reused as per-axis scale factors on the halved box sides, and the Z
     * variant lays the cylinder's axis along Z instead of Y.
     */
    public btCylinderShapeZ createCylinderShape(float radius, float length, float width) {
        radius = bounds.getWidth() * 0.5f * radius;
        length = bounds.getHeight() * 0.5f * length;
        width = bounds.getDepth() * 0.5f * width;
        return new btCylinderShapeZ(new Vector3(radius, length, width));
    }

    /**
     * As with the cylinder, scale applies to width and depth only, and the half height stays
     * unscaled.
     */
    public btBoxShape createBoxShape(float scale) {
        Vector3 v = new Vector3(bounds.getWidth() * 0.5f * scale, bounds.getHeight() * 0.5f, bounds.getDepth() * 0.5f * scale);
        return new btBoxShape(v);
    }

    public btBoxShape createBoxShape(float x, float y, float z) {
        Vector3 v = new Vector3(bounds.getWidth() * 0.5f * x, bounds.getHeight() * 0.5f * y, bounds.getDepth() * 0.5f * z);
        return new btBoxShape(v);
    }

    /**
     * Radius is half the box height times scale, ignoring width and depth.
     */
    public btSphereShape createSphereShape(float scale) {
        return new btSphereShape(bounds.getHeight() * 0.5f * scale);
    }

    public btBvhTriangleMeshShape createMeshShape(float scale) {
        return createMeshShape(scale, this.nodes);
    }

    /**
     * Each node part's mesh is copied and its vertices baked with a move to the part centre, a -90
     * degree turn about X and the node scale times scale, so the triangle shape holds finished
     * geometry. scl changes the copied node's scale in place.
     */
    public btBvhTriangleMeshShape createMeshShape(float scale, Array<Node> newNodes) {
        Array<MeshPart> list = new Array<>();
        for (Node node : newNodes) {
            Node cpy = node.copy();
            for (NodePart np : cpy.parts) {
                MeshPart mp = np.meshPart;
                Mesh mesh = mp.mesh.copy(true);
                Matrix4 tran = new Matrix4(mp.center, new Quaternion(Vector3.X, -90), cpy.scale.scl(scale));
                mesh.transform(tran);
                mp.mesh = mesh;
                list.add(mp);
            }
        }
        return new btBvhTriangleMeshShape(list);
    }

    public btRigidBody createBody(btCollisionShape shape, int mass) {
        // With a null motion state the body pose is read and written only through the explicit
        // transform calls below, and mass 0 makes the body static in Bullet.
        body = new btRigidBody(mass, null, shape);
        body.setRestitution(0.3f);
        // The custom material callback flag makes Bullet run the world's contact-added callback
        // for this body.
        body.setCollisionFlags(body.getCollisionFlags() | btCollisionObject.CollisionFlags.CF_CUSTOM_MATERIAL_CALLBACK);
        body.setCollisionShape(shape);
        dynamicsWorld.addRigidBody(body);
        // Mapping the body to this object lets collision code turn a Bullet body back into its
        // GameObject.
        stageGame.allGameObject.put(body, this);
        return body;
    }

    public void placeAboveGround() {
        // translate works in the instance's local frame, so a 2 unit tall box is raised 1 unit
        // along its own up axis, which puts the bottom of a shape centred on the body origin at
        // the instance origin. activate(true) wakes a sleeping body so the new pose takes effect.
        body.setWorldTransform(transform.cpy().translate(0, bounds.getHeight() * 0.5f, 0));
        body.activate(true);
    }

    public void placeAtHeight(float y) {
        body.setWorldTransform(transform.cpy().translate(0, y, 0));
        body.activate(true);
    }

    public void syncFromBody() {
        body.getWorldTransform(transform);
        // Takes off the half height lift so the model is drawn with its origin at the shape's
        // bottom.
        transform.translate(0, -bounds.getHeight() * 0.5f, 0);
    }

    /**
     * After this the shape and placement methods reach null fields, so it has to be the last call
     * on the object.
     */
    public void release() {
        nodes.clear();
        center = null;
        position = null;
        dimensions = null;
        bounds = null;
        dynamicsWorld = null;
        stageGame = null;
    }

    /**
     * Empty here, and subclasses may override it.
     */
    public void update() {
    }
}
