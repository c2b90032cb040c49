/*
 * Tests whether a point lies inside a polygon on the horizontal XZ plane, ignoring Y, using a
 * bounding-box reject followed by even-odd ray casting.
 */
package com.velmevia.sdk.arviewer.util

import com.google.ar.sceneform.math.Vector3

class UBMathUtils {
    companion object {
        fun isPointInPolygon(point: Vector3, vectorList: List<Vector3>): Boolean {
            // Fewer than three vertices enclose no area.
            if (vectorList.size <= 2) return false

            var minX: Float = vectorList.first().x
            var maxX: Float = vectorList.first().x
            var minZ: Float = vectorList.first().z
            var maxZ: Float = vectorList.first().z

            for (p in vectorList) {
                minX = minOf(p.x, minX)
                maxX = maxOf(p.x, maxX)
                minZ = minOf(p.z, minZ)
                maxZ = maxOf(p.z, maxZ)
            }

            // A point outside the vertices' X/Z bounds cannot be inside; points on the box edge go
            // on to the ray test.
            if (point.x < minX || point.x > maxX || point.z < minZ || point.z > maxZ) {
                return false
            }

            var inside = false
            var i = 0
            var j = vectorList.size - 1

            // Edge j→i flips inside when it straddles point.z and the crossing lies right of
            // point.x; the straddle check ensures the two z values differ, so the divisor is
            // nonzero. For square (0,0),(2,0),(2,2),(0,2) and point (1,1), only edge x=2 passes
            // both checks, giving true.
            while (i < vectorList.size) {
                if ((((vectorList.get(i).z) > point.z) != ((vectorList.get(j).z) > point.z)) &&
                    (point.x < ((vectorList.get(j).x) - (vectorList.get(i).x)) * (point.z - vectorList.get(i).z) / (vectorList.get(j).z - vectorList.get(i).z) + vectorList.get(i).x)) {
                    inside = !inside
                }
                j = i
                i++
            }

            return inside
        }
    }
}
