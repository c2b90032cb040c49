/*
 * Turns a list of 3D points into a flat mesh on the XZ plane. calculateUv finds the points' XZ
 * bounding box and appends one vertex per point, each with an upward normal and UV coordinates
 * measured from the box's minimum corner. calculateTriangleIndices triangulates the same points
 * with poly2tri and appends their input positions as triangle indices. Results accumulate across
 * calls, and reorderVectorList depends on the corners that calculateUv records.
 */
package com.velmevia.sdk.arviewer.ar.core

import android.util.Log
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Vertex
import org.poly2tri.Poly2Tri
import org.poly2tri.geometry.polygon.Polygon
import org.poly2tri.geometry.polygon.PolygonPoint
import org.poly2tri.triangulation.delaunay.DelaunayTriangle

class UBUvRect() {

    private var bottomLeft: Vector3? = null
    private var bottomRight: Vector3? = null
    private var topLeft: Vector3? = null
    private var topRight: Vector3? = null
    private var width: Float? = null
    private var height: Float? = null
    /**
     * Bounding-box corners in top-left, top-right, bottom-right, bottom-left order, where top
     * means the largest z; each calculateUvRect call appends four more.
     */
    private var corners: ArrayList<Vector3> = arrayListOf()
    private var uScale: Float = 1F
    private var vScale: Float = 1F

    val uvVectorList = ArrayList<UBUvVector3>()
    /**
     * Three entries per triangle, each an index into the list given to calculateTriangleIndices.
     */
    val triangleIndices: ArrayList<Int> = ArrayList()

    /**
     * UVマップを計算します.
     */
    private fun addUvVectors(vector3ArrayList: ArrayList<Vector3>) {
        val left = bottomLeft?.x ?: 0f
        val right = topRight?.x ?: 0f
        val bottom = bottomLeft?.z ?: 0f
        val top = topRight?.z ?: 0f
        val w = right - left
        val h = top - bottom
        vector3ArrayList.forEach { originalVector ->
            val uCoord = (originalVector.x - left) / w * uScale
            val vCoord = (originalVector.z - bottom) / h * vScale

            // The +Y normal suits points that are already flattened to y = 0.
            uvVectorList.add(UBUvVector3(originalVector, Vector3.up(), Vertex.UvCoordinate(uCoord, vCoord)))
        }
    }

    private fun calculateUvRect(vector3ArrayList: List<Vector3>) {
        var minX: Float? = null
        var minZ: Float? = null
        var maxX: Float? = null
        var maxZ: Float? = null

        vector3ArrayList.forEach {
            if (minX != null) {
                if (minX!! > it.x) {
                    minX = it.x
                }
            } else {
                minX = it.x
            }

            if (maxX != null) {
                if (maxX!! < it.x) {
                    maxX = it.x
                }
            } else {
                maxX = it.x
            }

            if (minZ != null) {
                if (minZ!! > it.z) {
                    minZ = it.z
                }
            } else {
                minZ = it.z
            }

            if (maxZ != null) {
                if (maxZ!! < it.z) {
                    maxZ = it.z
                }
            } else {
                maxZ = it.z
            }
        }

        // An empty list leaves every bound null, which collapses the box to the origin.
        bottomLeft = Vector3(minX ?: 0f, 0f, minZ ?: 0f)
        bottomRight = Vector3(maxX ?: 0f, 0f, minZ ?: 0f)
        topLeft = Vector3(minX ?: 0f, 0f, maxZ ?: 0f)
        topRight = Vector3(maxX ?: 0f, 0f, maxZ ?: 0f)

        corners.add(topLeft ?: Vector3.zero())
        corners.add(topRight ?: Vector3.zero())
        corners.add(bottomRight ?: Vector3.zero())
        corners.add(bottomLeft ?: Vector3.zero())

        width = maxX?.minus(minX ?: 0f)
        height = maxZ?.minus(minZ ?: 0f)

        uScale = if (width != null) width!! / 1F else 1F
        vScale = if (height != null) height!! / 1F else 1F
    }

    /**
     * XZ平面に投影します
     */
    private fun calculateToXZPlane(vector3ArrayList: List<Vector3>): ArrayList<Vector3> {
        val xzPlane = ArrayList<Vector3>()

        vector3ArrayList.forEach { v ->
            xzPlane.add(Vector3(v.x, 0f, v.z))
        }

        return xzPlane
    }

    private fun isValid(vector3ArrayList: List<Vector3>): Boolean {
        // Fewer than three points enclose no area, so calculateUv rejects them and writes only a
        // debug log.
        return vector3ArrayList.size > 2
    }

    class UBPolygonPoint(val index: Int = -1, val polygonPoint: PolygonPoint)

    fun calculateTriangleIndices(vectorList: List<Vector3>) {
        val polygonPoints = ArrayList<PolygonPoint>()
        /**
         * Keyed by each point's string form so that triangle vertices can be matched back to input
         * positions; inputs with equal string forms keep the later index.
         */
        val polygonPointMap: HashMap<String, UBPolygonPoint> = HashMap()
        var index = 0
        vectorList.forEach { v ->
            val polygonPoint = PolygonPoint(v.x.toDouble(), v.z.toDouble(), 0.0)
            polygonPoints.add(polygonPoint)

            polygonPointMap[polygonPoint.toString()] = UBPolygonPoint(index, polygonPoint)

            ++index
        }

        val polygon = Polygon(polygonPoints)
        Poly2Tri.triangulate(polygon)

        val triangles: Iterable<DelaunayTriangle> = polygon.triangles
        /**
         * Each triangle appends its vertices' indices in poly2tri's order; a vertex with no
         * matching key appends nothing.
         */
        triangles.forEach { triangle ->
            val points = triangle.points
            points.forEach { point ->
                if(polygonPointMap.containsKey(point.toString())) {
                    polygonPointMap[point.toString()]?.let { this.triangleIndices.add(it.index) }
                }
            }
        }
    }

    fun calculateUv(vectorList: List<Vector3>) {
        if (isValid(vectorList)) {
            calculateUvRect(vectorList)
            addUvVectors(calculateToXZPlane(vectorList))
        } else {
            Log.d("ARViewer", "calculateUv failed. vectorList is invalid size")
        }
    }

    /**
     * Needs a non-empty list, since first() throws otherwise, and needs the corners from
     * calculateUv. Each slot starts as a zero-position placeholder with the first element's normal
     * and UV, and it keeps that placeholder if no point picks its corner.
     */
    fun reorderVectorList(vectorList: ArrayList<UBUvVector3>): ArrayList<UBUvVector3> {
        // 渡された各座標を、テクスチャの矩形の角のうち最も近いものに割り当てて順番を整えている
        var topLeftUvVector3 = UBUvVector3(Vector3.zero(), vectorList.first().normal, vectorList.first().uvCoord)
        var topRightUvVector3 = UBUvVector3(Vector3.zero(), vectorList.first().normal, vectorList.first().uvCoord)
        var bottomRightUvVector3 = UBUvVector3(Vector3.zero(), vectorList.first().normal, vectorList.first().uvCoord)
        var bottomLeftUvVector3 = UBUvVector3(Vector3.zero(), vectorList.first().normal, vectorList.first().uvCoord)

        vectorList.forEach {vector ->
            var length: Float
            // Corners 100 units or farther away never win, which leaves index at -1.
            var shortestLength = 100F
            var index: Int = -1

            corners.forEachIndexed { cornerIndex, corner ->
                length = Vector3.subtract(corner, vector.position).length()

                if(length < shortestLength) {
                    shortestLength = length
                    index = cornerIndex
                }
            }

            // Modulo 4 maps indices back to a corner even after corners has grown past four.
            // Because -1 % 4 is -1 in Kotlin, an unmatched point falls to bottom-left, and when
            // several points share a corner the last one wins.
            when(index % 4) {
                0 -> topLeftUvVector3 = vector
                1 -> topRightUvVector3 = vector
                2 -> bottomRightUvVector3 = vector
                else -> bottomLeftUvVector3 = vector
            }
        }

        return arrayListOf(topLeftUvVector3, topRightUvVector3, bottomRightUvVector3, bottomLeftUvVector3)
    }
}
