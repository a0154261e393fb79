/*
 * Replacement for unlekker.data.STL, which no registry here serves. Written for this sketch from
 * its one call, beginRaw("unlekker.data.STL", file): a 3D recorder that collects the triangles
 * handed to it, passes over the other shapes, and writes them to its path as a binary STL file
 * when the recording ends.
 */
package unlekker.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import processing.core.PGraphics;
import processing.data.FloatList;

public class STL extends PGraphics {

        private final FloatList coords = new FloatList();
        private boolean triangles;

        public STL() {
        }

        public boolean is3D() {
                return true;
        }

        public void beginShape(int kind) {
                triangles = kind == TRIANGLES;
        }

        public void vertex(float x, float y, float z) {
                if (triangles) {
                        coords.append(new float[] { x, y, z });
                }
        }

        public void endShape(int mode) {
                triangles = false;
        }

        /**
         * Writes an 80-byte header, the facet count, then for each facet its normal, its three
         * vertices and a zero attribute, all little-endian.
         */
        public void endDraw() {
                float[] c = coords.array();
                int facets = c.length / 9;
                ByteBuffer out = ByteBuffer.allocate(84 + facets * 50).order(ByteOrder.LITTLE_ENDIAN);
                out.put("binary STL".getBytes(), 0, 10).position(80);
                out.putInt(facets);
                for (int f = 0; f < facets * 9; f += 9) {
                        float ux = c[f + 3] - c[f], uy = c[f + 4] - c[f + 1], uz = c[f + 5] - c[f + 2];
                        float vx = c[f + 6] - c[f], vy = c[f + 7] - c[f + 1], vz = c[f + 8] - c[f + 2];
                        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
                        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                        if (len > 0) {
                                nx /= len;
                                ny /= len;
                                nz /= len;
                        }
                        out.putFloat(nx).putFloat(ny).putFloat(nz);
                        for (int i = 0; i < 9; i++) {
                                out.putFloat(c[f + i]);
                        }
                        out.putShort((short) 0);
                }
                try {
                        Files.write(Paths.get(path), out.array());
                }
                catch (IOException e) {
                        throw new RuntimeException("Could not write " + path, e);
                }
        }
}
