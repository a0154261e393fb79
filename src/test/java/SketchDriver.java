import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Starts the sketch full screen in a sketch folder and reaches it as a user does, by events. */
class SketchDriver {

        final image2slt1_0 sketch = new image2slt1_0();
        final File folder;

        SketchDriver(File folder) {
                this.folder = folder;
                PApplet.runSketch(new String[] { "--present", "--sketch-path=" + folder, "image2slt1_0" },
                                sketch);
                frames(3);
        }

        /** Writes a picture of w by h pixels, grey level g, black left of x = black. */
        static void picture(File file, String format, int w, int h, int g, int black) throws IOException {
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < w; x++) {
                        for (int y = 0; y < h; y++) {
                                img.setRGB(x, y, x < black ? 0 : new Color(g, g, g).getRGB());
                        }
                }
                file.getParentFile().mkdirs();
                ImageIO.write(img, format, file);
        }

        /** Waits until n more frames have been drawn, so that events posted before are handled. */
        void frames(int n) {
                int target = sketch.frameCount + n;
                long end = System.currentTimeMillis() + 60000;
                while (sketch.frameCount < target) {
                        assertTrue(System.currentTimeMillis() < end, "the sketch stopped drawing");
                        sleep(20);
                }
        }

        static void sleep(long ms) {
                try {
                        Thread.sleep(ms);
                }
                catch (InterruptedException e) {
                        throw new RuntimeException(e);
                }
        }

        void mouse(int action, int x, int y) {
                sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y,
                                PConstants.LEFT, 1));
        }

        /** A press and release at (x, y). */
        void click(int x, int y) {
                mouse(MouseEvent.PRESS, x, y);
                mouse(MouseEvent.RELEASE, x, y);
                frames(2);
        }

        /** The pointer moves to (x0, y0), is pressed and dragged to (x1, y1). */
        void drag(int x0, int y0, int x1, int y1) {
                mouse(MouseEvent.MOVE, x0, y0);
                mouse(MouseEvent.PRESS, x0, y0);
                mouse(MouseEvent.DRAG, x1, y1);
                frames(2);
        }

        void key(char key, int keyCode) {
                sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key,
                                keyCode, false));
                frames(2);
        }

        /** Opens the DATA FOLDER menu and clicks its entry in slot k; returns the file name then. */
        String pick(int k) {
                click(60, 127);
                click(60, 135 + 18 * k + 9);
                return sketch.filename;
        }

        /** Picks the menu entry of that name. */
        void pick(String name) {
                for (int k = 0; k < 5 && !pick(k).equals(name); k++) {
                }
                assertEquals(name, sketch.filename);
        }
}
