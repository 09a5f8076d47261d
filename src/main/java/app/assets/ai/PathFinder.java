/*
 * Finds a shortest route on a width by height grid with A*: getPath seeds a min-heap with the
 * start cell, pops the cell with the lowest priority until it reaches the target, and hands each
 * popped cell's up to eight neighbours to addNode, which skips cells a subclass's isValid rejects.
 * Straight steps cost 10 and diagonal ones 14. Cells are SearchNode objects cached in nodes and
 * reused across calls, and runID stamps mark which ones belong to the current search, so the array
 * is never cleared. The result is one reused IntArray of x, y pairs.
 */
package app.assets.ai;

import com.badlogic.gdx.utils.BinaryHeap;
import com.badlogic.gdx.utils.IntArray;

public class PathFinder {
    /**
     * Search counter stamped into openRun and closedRun; a node whose stamps differ from it counts
     * as untouched in the current search.
     */
    int runID;
    private int targetX;
    private int targetY;
    /**
     * Reused on every call, so the array returned by getPath is overwritten by the next search.
     */
    private IntArray path = new IntArray();
    private final int width;
    private final int height;
    private final BinaryHeap<SearchNode> open;
    /**
     * Indexed width * y + x, so (3, 2) on a 20-wide grid is slot 43; entries are created on first
     * visit and kept between searches.
     */
    private SearchNode[] nodes;

    public PathFinder(int width, int height) {
        this.width = width;
        this.height = height;
        // Initial capacity width * 4; false makes it a min-heap, so pop returns the lowest
        // priority.
        open = new BinaryHeap<SearchNode>(width * 4, false);
        nodes = new SearchNode[width * height];
    }

    /**
     * A node already opened in this run is updated only while still open and only when reached
     * more cheaply, and a closed one is left alone. A new node, or one stale from an earlier run,
     * is pushed with a fresh parent and cost.
     */
    private void addNode(SearchNode parentNode, int x, int y, int stepCost) {

        if (!isValid(x, y)) return;

        // The distance term counts one per cell while steps cost 10 or 14, so it weighs little
        // against cost: from (0, 0), the cell (5, 0) has cost 50 but adds only 5 more.
        int cost = parentNode.cost + stepCost;

        // Manhattan (L1) distance as heuristic
        float heuristic = cost + Math.abs(x - targetX) + Math.abs(y - targetY);

        int index = width * y + x;

        if (index >= nodes.length || index < 0) {
            return;
        }

        SearchNode node = nodes[index];
        if (node != null && node.openRun == runID) {
            if (node.closedRun != runID && cost < node.cost) {
                open.setValue(node, heuristic);
                node.parent = parentNode;
                node.cost = cost;
            }
            return;
        }
        if (node == null) {
            node = new SearchNode(0f);
            node.gridX = x;
            node.gridY = y;
            nodes[index] = node;
        }

        open.add(node, heuristic);
        node.openRun = runID;
        node.parent = parentNode;
        node.cost = cost;
    }

    /**
     * getPath must not be called afterwards, because nodes and path are then null.
     */
    public void dispose() {
        open.clear();
        nodes = null;
        path.clear();
        path = null;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the cells from the target back to the start, the start excluded, as x then y for
     * each. It is empty when the start index is out of range, no route exists or start equals
     * target.
     */
    public IntArray getPath(int startX, int startY, int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;

// Clear previous path
        path.clear();
        this.open.clear();

// Increment search ID
        runID++;
        // Keeps the stamp positive after overflow, so it never equals the zero stamps of freshly
        // created nodes.
        if (runID < 0) {
            runID = 1;
        }

        int index = width * startY + startX;
        if (index < 0 || index >= nodes.length) {
            return path;
        }

// Store start node and add to the open list
        SearchNode startNode = nodes[index];
        if (startNode == null) {
            startNode = new SearchNode(0f);
            startNode.gridX = startX;
            startNode.gridY = startY;
            nodes[index] = startNode;
        }
        // Reset because the cached node may still hold a parent and cost from an earlier search.
        startNode.parent = null;
        startNode.cost = 0;
        open.add(startNode, 0);

        int maxX = width - 1;
        int maxY = height - 1;


        while (open.size > 0) {

            SearchNode node = open.pop();

// Found the path
            if (node.gridX == this.targetX && node.gridY == this.targetY) {
                // Following parent links from the target puts the pairs in target-first order.
                while (node != startNode) {
                    path.add(node.gridX);
                    path.add(node.gridY);
                    node = node.parent;
                }
                break;
            }

// Finish node search and look around
            node.closedRun = runID;
            int gridX = node.gridX;
            int gridY = node.gridY;

            if (gridX < maxX) {
                addNode(node, gridX + 1, gridY, 10);
                if (gridY < maxY) {
                    addNode(node, gridX + 1, gridY + 1, 14);
                }

                if (gridY > 0) {
                    addNode(node, gridX + 1, gridY - 1, 14);
                }

            }
            if (gridX > 0) {
                addNode(node, gridX - 1, gridY, 10);
                if (gridY < maxY) {
                    addNode(node, gridX - 1, gridY + 1, 14);
                }

                if (gridY > 0) {
                    addNode(node, gridX - 1, gridY - 1, 14);
                }

            }
            if (gridY < maxY) {
                addNode(node, gridX, gridY + 1, 10);
            }
            if (gridY > 0) {
                addNode(node, gridX, gridY - 1, 10);
            }
        }

        return path;
    }

    public int getWidth() {
        return width;
    }

    // meant to be overridden by subclasses
    protected boolean isValid(int x, int y) {
        throw null;
    }

    private static class SearchNode extends BinaryHeap.Node {
        int gridX;
        int gridY;

        int openRun;
        int closedRun;

        int cost;
        SearchNode parent;

        public SearchNode(float value) {
            super(value);
        }
    }
}
