/*
 * Grass tuft whose sway is a flipbook of node swaps. startAnimation rewinds to frame 0, and each
 * update puts the current frame's node in place of the previous one. Its body is a non-responding
 * box with user value 2.
 */
package app.effects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.utils.Array;

public class Grass extends GameObject {


    private Array<Node> frames;
    private boolean animating;
    private int frameIndex;
    private int lastFrame;
    private Node currentNode;
    private int holdCount;

    public Grass (Model model) {
        super(model, "grass_0");
        frames = new Array<Node>();
        animating = false;
        frameIndex = 0;
        // Index of the last of the 24 frames built below.
        lastFrame = 23;

        for (int i = 0; i < 8; i++) {
            frames.add(model.getNode("grass_" + i));
        }
        // Poses 7 down to 0 are each added twice, giving 8 forward frames plus 16 return frames,
        // indices 0 to 23. The return therefore plays at half speed.
        for (int i = 7; i > -1; i--) {
            frames.add(model.getNode("grass_" + i));
            frames.add(model.getNode("grass_" + i));
        }

        // This is the grass_0 node loaded by the super constructor, so the first swap in update
        // removes it.
        currentNode = nodes.get(0);

        createBody(createBoxShape(0.4f, 1.0f, 0.4f), 0);
        body.setUserValue(2);
        body.setCollisionFlags(btCollisionObject.CollisionFlags.CF_NO_CONTACT_RESPONSE);

    }

    @Override
    public void update() {
        if (animating) {
            nodes.removeValue(currentNode, true);
            currentNode = frames.get(frameIndex);
            nodes.add(currentNode);
            // Each frame is held for two calls before advancing
            if (holdCount++ > 0) {
                holdCount = 0;
                // Advancing from frame 23 ends the animation instead. A full run therefore takes
                // 48 update calls and leaves grass_0, the last frame, in place.
                if (frameIndex < lastFrame)
                frameIndex++;
                else animating = false;
            }
        }
    }

    @Override
    public void release() {
        super.release();
        frames.clear();
        frames = null;
        currentNode = null;
    }

    public void startAnimation() {
        this.animating = true;
        this.frameIndex = 0;
    }
}
