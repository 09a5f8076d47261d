/*
 * Draws a square scorch mark on the ground as a five-vertex mesh, fades it in and out with scene2d
 * actions, and can emit a run of black smoke puffs. The constructor builds the mesh flat around
 * the local origin and queues the fade. alignToGround then moves the transform to a ground point
 * and bends the four corners to the land height. Each frame, update() advances the action timeline
 * and copies its colour into this object's own material, and getRenderables() hands the mesh and
 * material over as one renderable. When the fade ends, the scorch removes itself from the stage's
 * burning_grounds list.
 */
package app.effects;

import app.assets.AppState;
import app.assets.GameApp;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;
import com.velrotra.rustbattle.stages.StageGame;

/**
 * 地面の焼け跡
 */
public class BurningGround extends GameObject{
    /**
     * Never added to a stage; it only runs actions when update() calls act(), and its colour is
     * the source of the scorch's tint and alpha.
     */
    private Actor timeline = new Actor();

    /**
     * Half the side of the square: corners lie 20 units from the centre on x and z.
     */
    private float size = 20;
    public Vector3 origin = new Vector3(0,0,0);
    private FloatArray vertexData = new FloatArray();
    private Mesh mesh;
    private int indexCount;
    public Material material;
    private Color color;
    private StageGame stage;
    /**
     * One-element buffer reused by setVertexHeight, so each corner update allocates nothing.
     */
    private float heightValue[] = new float[1];

    private GameApp services = (GameApp) AppState.gameInstance;

    public BurningGround(Model model) {
        super(model, "");
        stage = services.getStage(StageGame.class);
        material = services.trailMaterial.copy();
        // This is the diffuse Color object of the copied material, so writing it in update() tints
        // only this scorch and leaves trailMaterial as it was.
        color = ((ColorAttribute)material.get(ColorAttribute.Diffuse)).color;

        // Fades in over 2s, holds for 2s, fades out over 4s, then leaves stage.burning_grounds and
        // disposes its mesh.
        // That is 8s in all, counted only while update() is called.
        timeline.addAction(Actions.sequence(
                Actions.alpha(0f),
                Actions.alpha(1f, 2f),
                Actions.delay(2f),
                Actions.alpha(0f, 4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        stage.burning_grounds.removeValue(BurningGround.this, true);
                        mesh.dispose();
                    }
                })
        ));

        // Non-static, so updateVertices can rewrite corner heights later; there is room for 25
        // vertices and 18 indices, of which 5 and 12 are used.
        mesh = new Mesh(false, 25,18,
                VertexAttribute.Position(),
                VertexAttribute.TexCoords(0)
        );

        // Five floats per vertex (x, y, z, u, v): vertex 0 is the centre at texture 0.5,0.5, then
        // corners 1 to 4 go (-x,-z), (-x,+z), (+x,+z), (+x,-z).
        vertexData.add(origin.x);vertexData.add(origin.y);vertexData.add(origin.z);
        vertexData.add(0.5f);vertexData.add(0.5f);
        vertexData.add(origin.x - size);vertexData.add(origin.y);vertexData.add(origin.z - size);
        vertexData.add(1f);vertexData.add(1);
        vertexData.add(origin.x - size);vertexData.add(origin.y);vertexData.add(origin.z + size);
        vertexData.add(1f);vertexData.add(0);
        vertexData.add(origin.x + size);vertexData.add(origin.y);vertexData.add(origin.z + size);
        vertexData.add(0);vertexData.add(0);
        vertexData.add(origin.x + size);vertexData.add(origin.y);vertexData.add(origin.z - size);
        vertexData.add(0);vertexData.add(1);

        mesh.setVertices(vertexData.items, 0, vertexData.size);

        ShortArray indices = new ShortArray();
        // With 25 floats this is 75 >> 5 = 2, so the loop below runs once, for idx 0.
        indexCount = vertexData.size * 3 >> 5;
        // Four triangles fan from the centre vertex through the corners, covering the whole
        // square.
        for(int idx = 0; idx < indexCount; idx = idx + 8){
            // 0-1-2
            indices.add((short)(idx + 0));
            indices.add((short)(idx + 1));
            indices.add((short)(idx + 2));
            // 2-3-0
            indices.add((short)(idx + 2));
            indices.add((short)(idx + 3));
            indices.add((short)(idx + 0));
            // 0-3-4
            indices.add((short)(idx + 0));
            indices.add((short)(idx + 3));
            indices.add((short)(idx + 4));
            // 4-1-0
            indices.add((short)(idx + 4));
            indices.add((short)(idx + 1));
            indices.add((short)(idx + 0));
        }
        // The 12 indices just added, which is the count getRenderables draws.
        indexCount = indices.size;
        mesh.setIndices(indices.items, 0, indices.size);
    }
    @Override
    public void release() {
        super.release();
        mesh.dispose();
        timeline = null;
        color = null;
        stage = null;
    }

    public void spawnSmoke(){
        // Actions.sequence returns a SequenceAction, so each delay finishes before its spawn runs
        // and the puffs come one after another; the chain runs on timeline alongside the fade.
        ParallelAction parallelAction = Actions.sequence();
        int particleCount;
        float particleDelayMin;
        float particleDelayMax;
        // Android gets 8 puffs 0.2 to 0.25 s apart (about 1.6 to 2 s in all); other platforms get
        // 15 puffs 0.1 to 0.15 s apart (about 1.5 to 2.25 s).
        if (AppState.isAndroid) {
            particleCount = 8;
            particleDelayMin = 0.2f;
            particleDelayMax = 0.25f;
        } else {
            particleCount = 15;
            particleDelayMin = 0.1f;
            particleDelayMax = 0.15f;
        }
        for(int i = 0; i < particleCount; i ++){
            parallelAction.addAction(Actions.delay(MathUtils.random(particleDelayMin, particleDelayMax)));
            parallelAction.addAction(Actions.run(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Each puff takes a pooled smoke, starts it at this scorch's position
                            // at that moment and adds it to stage.smokes.
                            BlackSmoke smoke = stage.smokeBlackPool.obtain();
                            smoke.position.set(BurningGround.this.position);
                            smoke.start();
                            stage.smokes.add(smoke);
                        }
                    }
            ));
        }
        timeline.addAction(parallelAction);
    }

    @Override
    public void getRenderables(Array<Renderable> r, Pool<Renderable> pool) {
        Renderable renderable = pool.obtain();
        renderable.worldTransform.set(transform);
        renderable.material = material;
        renderable.environment = services.environment;
        renderable.meshPart.mesh = mesh;
        renderable.meshPart.offset = 0;
        renderable.meshPart.size = indexCount;
        renderable.meshPart.primitiveType = GL20.GL_TRIANGLES;
        r.add(renderable);
    }

    public void update(float delta){
        timeline.act(delta);
        // RGB comes from the actor colour, white unless changed, and alpha from the fade.
        color.set(timeline.getColor());
    }

    public void alignToGround(Vector3 position){
        // The centre vertex keeps local height 0, so it sits 1 unit above the given point.
        transform.setToTranslation(position.x, position.y + 1, position.z);
        // getLandY gets points 20 above and 20 below a corner, and its result is read from
        // stage.hitPoint, so each setVertexHeight must run right after its own call, before the
        // next call overwrites it.
        stage.getLandY(position.cpy().add(-size, 20f, -size), position.cpy().add(-size, -20f, -size));
        // Local height is hit y minus position.y plus 1; with position.y 5 and a hit at 6 that
        // gives 2, which puts the corner at world y 8 because the transform already adds 1.
        setVertexHeight(1, stage.hitPoint.y - position.y + 1);
        stage.getLandY(position.cpy().add(-size, 20f, size), position.cpy().add(-size, -20f, size));
        setVertexHeight(2, stage.hitPoint.y - position.y + 1);
        stage.getLandY(position.cpy().add(size, 20f, size), position.cpy().add(size, -20f, size));
        setVertexHeight(3, stage.hitPoint.y - position.y + 1);
        stage.getLandY(position.cpy().add(size, 20f, -size), position.cpy().add(size, -20f, -size));
        setVertexHeight(4, stage.hitPoint.y - position.y + 1);
    }

    private void setVertexHeight(int vertexIndex, float height) {
        heightValue[0] = height;
        // Offset vertexIndex*5+1 is the y float of that vertex, for example 16 for corner 3.
        this.mesh.updateVertices(vertexIndex * 5 + 1, heightValue);
    }
}
