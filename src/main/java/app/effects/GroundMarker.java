/*
 * Draws a flat square of five vertices centred on origin, 40 units wide at the default extent,
 * using the scene's trail material and environment in place of the loaded model's own nodes. The
 * constructor builds the mesh once, and getRenderables hands the same mesh out on every call.
 */
package app.effects;

import app.assets.GameApp;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;

import var3d.net.center.Game;

public class GroundMarker extends GameObject {
    private float extent = 20;
    private GameApp scene;
    private Mesh mesh;
    private int indexCount;
    public Vector3 origin = new Vector3(0, 0, 0);
    private FloatArray vertexData = new FloatArray();

    public GroundMarker(Game game) {
        super(game.getModel("model/model.g3db"), "");
        scene = (GameApp) game;
        // Room is reserved for 25 vertices and 18 indices, but only 5 vertices and 12 indices are
        // filled below.
        mesh = new Mesh(false, 5 * 5, 18, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        // The centre vertex comes first (UV 0.5, 0.5), then four corners at plus or minus extent,
        // each five floats: x, y, z, u, v. The mesh is built once from origin, so later changes
        // to origin do not move it.
        vertexData.add(origin.x);
        vertexData.add(origin.y);
        vertexData.add(origin.z);
        vertexData.add(.5f);
        vertexData.add(.5f);
        vertexData.add(origin.x - extent);
        vertexData.add(origin.y);
        vertexData.add(origin.z - extent);
        vertexData.add(1);
        vertexData.add(1);
        vertexData.add(origin.x - extent);
        vertexData.add(origin.y);
        vertexData.add(origin.z + extent);
        vertexData.add(1);
        vertexData.add(0);
        vertexData.add(origin.x + extent);
        vertexData.add(origin.y);
        vertexData.add(origin.z + extent);
        vertexData.add(0);
        vertexData.add(0);
        vertexData.add(origin.x + extent);
        vertexData.add(origin.y);
        vertexData.add(origin.z - extent);
        vertexData.add(0);
        vertexData.add(1);
        mesh.setVertices(vertexData.items, 0, vertexData.size);
        ShortArray indices = new ShortArray();
        // With 25 floats this gives 75 >> 5 = 2, so the loop body runs once, for i = 0.
        indexCount = vertexData.size * 3 >> 5;
        // The twelve indices form four triangles that fan around centre vertex 0, namely (0,1,2),
        // (2,3,0), (0,3,4) and (4,1,0), which together cover the square.
        for (int i = 0; i < indexCount; i += 8) {
            indices.add((short) (i + 0));
            indices.add((short) (i + 1));
            indices.add((short) (i + 2));
            indices.add((short) (i + 2));
            indices.add((short) (i + 3));
            indices.add((short) (i + 0));
            indices.add((short) (i + 0));
            indices.add((short) (i + 3));
            indices.add((short) (i + 4));
            indices.add((short) (i + 4));
            indices.add((short) (i + 1));
            indices.add((short) (i + 0));
        }
        // indexCount is reset to the real index count, 12, which getRenderables uses as the part
        // size.
        indexCount = indices.size;
        mesh.setIndices(indices.items, 0, indexCount);
    }

    @Override
    public void getRenderables(Array<Renderable> renderables, Pool<Renderable> pool) {
        Renderable renderable = pool.obtain();
        renderable.worldTransform.set(transform);
        renderable.material = scene.trailMaterial;
        renderable.environment = scene.environment;
        // Every mesh part field is set because a pooled renderable may still hold values from an
        // earlier use.
        MeshPart meshPart = renderable.meshPart;
        meshPart.mesh = mesh;
        meshPart.offset = 0;
        meshPart.size = indexCount;
        meshPart.primitiveType = GL20.GL_TRIANGLES;
        renderables.add(renderable);
    }
}
