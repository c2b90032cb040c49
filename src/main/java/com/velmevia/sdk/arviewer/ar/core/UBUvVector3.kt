/*
 * Holds one mesh vertex: its position, normal and texture coordinate.
 */
package com.velmevia.sdk.arviewer.ar.core

import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Vertex

class UBUvVector3(val position: Vector3, val normal: Vector3, val uvCoord:Vertex.UvCoordinate)
