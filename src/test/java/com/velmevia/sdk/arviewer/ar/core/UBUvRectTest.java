package com.velmevia.sdk.arviewer.ar.core;

import static org.junit.Assert.assertEquals;

import com.google.ar.sceneform.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The covering mesh of a surveyed outline: its triangles and texture coordinates. */
@RunWith(RobolectricTestRunner.class)
public class UBUvRectTest {
    @Test
    public void anLShapedOutlineIsCoveredByFourTrianglesWithMetreUvs() {
        // A 2 m square with its 1 m corner square cut out: 3 m².
        List<Vector3> outline = Arrays.asList(new Vector3(1f, 0f, 1f), new Vector3(3f, 0f, 1f), new Vector3(3f, 0f, 2f),
                new Vector3(2f, 0f, 2f), new Vector3(2f, 0f, 3f), new Vector3(1f, 0f, 3f));
        UBUvRect rect = new UBUvRect();
        rect.calculateUv(outline);
        rect.calculateTriangleIndices(outline);

        List<Integer> indices = rect.getTriangleIndices();
        assertEquals(12, indices.size());
        double area = 0;
        for (int i = 0; i < indices.size(); i += 3) {
            Vector3 a = outline.get(indices.get(i));
            Vector3 b = outline.get(indices.get(i + 1));
            Vector3 c = outline.get(indices.get(i + 2));
            area += Math.abs((b.x - a.x) * (c.z - a.z) - (c.x - a.x) * (b.z - a.z)) / 2;
        }
        assertEquals(3.0, area, 1e-6);

        // One texture repeat per metre from the outline's lower corner.
        assertEquals(6, rect.getUvVectorList().size());
        assertEquals(0f, rect.getUvVectorList().get(0).getUvCoord().x, 1e-6f);
        assertEquals(2f, rect.getUvVectorList().get(1).getUvCoord().x, 1e-6f);
        assertEquals(1f, rect.getUvVectorList().get(3).getUvCoord().y, 1e-6f);
    }
}
