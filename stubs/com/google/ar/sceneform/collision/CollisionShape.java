// Stand-in for Sceneform's CollisionShape (com.google.ar.sceneform.collision), which is not
// served: the shape a node is hit-tested against, in the node's local space.
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public abstract class CollisionShape {
    /**
     * Where origin + t * direction (both in this shape's space, direction not necessarily unit)
     * first meets the shape for t >= 0, or -1 when it misses.
     */
    public abstract float rayIntersection(Vector3 origin, Vector3 direction);

    public abstract CollisionShape makeCopy();
}
