/*
 * Draws a circular progress outline as a polyline through ShapeRenderer, pausing the stage batch
 * around it. A radius constructor precomputes the points of a full circle, running clockwise from
 * the top. setRate picks how many of their coordinates are drawn.
 */
package com.velrotra.rustbattle.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorSchedule extends Actor {
    private ShapeRenderer rend;
    private float[] vertices;
    private float rate;
    private int count;

    public ActorSchedule() {
        rend = new ShapeRenderer();
    }

    public void dispose() {
        rend.dispose();
        vertices = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Fewer than four floats is under two points, which is too few for a line.
        if (count < 4)
            return;

        // The batch must end before the shape renderer begins, and it restarts afterward so later
        // actors can draw.
        batch.end();
        rend.setProjectionMatrix(batch.getProjectionMatrix());
        rend.setTransformMatrix(batch.getTransformMatrix());
        rend.begin(ShapeRenderer.ShapeType.Line);
        rend.translate(getX(), getY(), 0);
        rend.setColor(getColor());
        rend.polyline(vertices, 0, count);
        rend.end();
        batch.begin();
    }

    public float getRate() {
        return rate;
    }

    /**
     * Needs a radius constructor, because the no-argument one leaves vertices null. For example,
     * 50 floats at rate 0.5 gives 25, which is raised to 26, or 13 points.
     */
    public void setRate(float rate) {
        this.rate = rate;
        count = (int) (vertices.length * rate);
        //保证count值偶数
        if (count % 2 != 0)
            count += 1;
        if (count > vertices.length)
            count = vertices.length;
    }

    /**
     * @param radius 半径
     */
    public ActorSchedule(float radius) {
        // For radius 27 the cube root is 3, giving 24 * 2 = 48 as segment.
        this(radius, Math.max(2, (int) ((float) Math.cbrt(radius) * 8) * 2));
    }

    /**
     * @param radius 半径
     * @param segment 顶点坐标数(不含闭合点)
     */
    public ActorSchedule(float radius, int segment) {
        this();
        setSize(radius * 2, radius * 2);
        vertices = new float[segment + 2];
        count = vertices.length;
        // For segment 48 this is 15 degrees and pointCount is 25, so the points run from 0 to 360
        // degrees and the last repeats the first. Using sin for x and cos for y starts the circle
        // at the top and moves clockwise.
        float deltaAngle = 360 * 2f / segment;
        int pointCount = segment / 2 + 1;
        //共 segment / 2 + 1 个点绕圆一周, 填充vertices数组
        for (int i = 0; i < pointCount; i++) {
            float radians = i * deltaAngle * MathUtils.degreesToRadians;
            float x = MathUtils.sin(radians) * radius + radius;
            float y = MathUtils.cos(radians) * radius + radius;
            vertices[i * 2] = x;
            vertices[i * 2 + 1] = y;
        }
    }
}
