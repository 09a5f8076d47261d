/*
 * Builds a ground track as a triangle strip: each addPoint appends two vertices on either side of
 * the given point, and extendToLast appends a pair far below with a clear color to close the
 * current run. Vertex data is four floats per vertex (x, y, z, packed color), and the whole mesh
 * is uploaded again after each change. getRenderables submits one renderable that draws every
 * index in the strip with the "dimian" material under full white ambient light.
 */
package app.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;
import var3d.net.center.Game;

import java.nio.Buffer;

/**
 * 移動の跡
 */
public class Trail extends GameObject {
    private Mesh mesh;
    private int nextIndex;
    public Material material;
    private float lastX, lastZ;
    private float startColor = Color.BLACK.toFloatBits();
    private float endColor = Color.CLEAR.toFloatBits();
    private boolean empty = true;
    /**
     * A quarter turn each way from the heading puts the two vertices side by side across the
     * direction of travel.
     */
    private float angleSpread = MathUtils.PI / 2;
    private float trailRadius = 2.1f;
    public Vector3 offset = new Vector3(0, 0, 0);
    private FloatArray vertexData = new FloatArray();
    private ShortArray indexData = new ShortArray();
    private Environment environment;

    public Trail(Game game) {
        super(game.getModel("model/model.g3db"), "");
        material = model.getMaterial("dimian");
        // Room for 2048 vertices and 512 indices; the trims in addPoint and extendToLast keep the
        // index list at no more than 302 entries.
        mesh = new Mesh(
                false,
                2048,
                512,
                VertexAttribute.Position(),
                VertexAttribute.ColorPacked()
        );
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1.0f, 1.0f, 1.0f, 1f));
    }

    public void addPoint(float x, float z, float rotateY) {
        if (empty) {
            lastX = x;
            // The z argument is the ground z coordinate.
            lastZ = z;
            extendToLast();
        }
        empty = false;
        lastX = x;
        lastZ = z;

        // Once over 300 indices, drops two indices from the end of the list and the first eight
        // floats (two vertices) of vertex data before a new pair is added, so the buffers stay
        // bounded.
        if (indexData.size > 300) {
            indexData.removeRange(indexData.size - 2, indexData.size - 1);
            nextIndex -= 2;
            vertexData.removeRange(0, 7);
        }

        indexData.add(nextIndex++);
        indexData.add(nextIndex++);


        // Example: rotateY 0 gives angle1 = -PI/2, so x1 = x - 2.1, z1 = z and x2 = x + 2.1, z2 =
        // z, a strip 4.2 wide across a heading along z.
        var angle1 = rotateY - angleSpread;
        var angle2 = rotateY + angleSpread;
        var x1 = x + MathUtils.sin(angle1) * trailRadius;
        var z1 = z + MathUtils.cos(angle1) * trailRadius;

        var x2 = x + MathUtils.sin(angle2) * trailRadius;
        var z2 = z + MathUtils.cos(angle2) * trailRadius;

        vertexData.add(offset.x + x1);
        vertexData.add(offset.y + 0.1f);
        vertexData.add(offset.z + z1);
        vertexData.add(startColor);
        vertexData.add(offset.x + x2);
        vertexData.add(offset.y + 0.1f);
        vertexData.add(offset.z + z2);
        vertexData.add(startColor);

        ((Buffer) mesh.getIndicesBuffer()).clear();
        ((Buffer) mesh.getVerticesBuffer()).clear();
        mesh.setVertices(vertexData.items, 0, vertexData.size);
        mesh.setIndices(indexData.items, 0, indexData.size);
    }

    @Override
    public void release() {
        super.release();
        ((Buffer) mesh.getIndicesBuffer()).clear();
        ((Buffer) mesh.getVerticesBuffer()).clear();
        mesh.dispose();
        offset = null;
        vertexData.clear();
        vertexData = null;
        indexData.clear();
        indexData = null;
        environment.clear();
        environment = null;
    }

    public void extendToLast() {
        // The trail starts empty and this flag is set again at the end, so repeated calls add
        // nothing until addPoint runs.
        if (empty) return; // No previous points.
        // Limit max rendered points.
        if (indexData.size > 200) {
            indexData.removeRange(indexData.size - 2, indexData.size - 1);
            nextIndex -= 2;
            vertexData.removeRange(0, 7);
        }

        indexData.add(nextIndex++);
        indexData.add(nextIndex++);

        vertexData.add(lastX);
        // Both vertices sit at the last point, 100 units down, with a clear color, so the strip's
        // link from the previous pair drops away and fades to transparent.
        vertexData.add(-100f);
        vertexData.add(lastZ);
        vertexData.add(endColor);
        vertexData.add(lastX);
        vertexData.add(-100f);
        vertexData.add(lastZ);
        vertexData.add(endColor);

        ((Buffer) mesh.getIndicesBuffer()).clear();
        ((Buffer) mesh.getVerticesBuffer()).clear();
        mesh.setVertices(vertexData.items, 0, vertexData.size);
        mesh.setIndices(indexData.items, 0, indexData.size);

        empty = true;
    }

    @Override
    public void getRenderables(Array<Renderable> r, Pool<Renderable> pool) {
        Renderable renderable = pool.obtain();
        renderable.worldTransform.set(transform);
        renderable.material = material;
        renderable.environment = environment;
        renderable.meshPart.mesh = mesh;
        renderable.meshPart.offset = 0;
        // Draws only the indices in use, not the mesh's full 512 capacity.
        renderable.meshPart.size = indexData.size;
        renderable.meshPart.primitiveType = GL30.GL_TRIANGLE_STRIP;
        r.add(renderable);
    }
}
