/*
 * Runs one sketch for the whole class and tests it through SketchDriver's posted mouse and key
 * events, reading the sketch's fields (the val heights, rotations, hauteur, meshSize, filename) to
 * check the results. start builds the data folder before the sketch starts, and stop disposes the
 * sketch after the last test. The static folder, d and s are shared by every test, so a test that
 * moves a slider, flips a toggle or picks another file sets it back before it ends.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import processing.core.PConstants;

/**
 * What the sketch offers, tried on one running sketch, whose data folder holds example.png (320 by
 * 160, black left half, white right half), square.png, shot.jpg and names the menu passes over.
 * Each test leaves the sketch as it found it.
 */
class SketchTest {

        @TempDir
        static File folder;
        static SketchDriver d;
        static image2slt1_0 s;

        @BeforeAll
        static void start() throws IOException {
                File data = new File(folder, "data");
                // 320 by 160 in white (grey 255), with every column x < 160 black, so the left
                // half is black and the right half is white.
                SketchDriver.picture(new File(data, "example.png"), "png", 320, 160, 255, 160);
                SketchDriver.picture(new File(data, "square.png"), "png", 100, 100, 128, 0);
                SketchDriver.picture(new File(data, "shot.jpg"), "jpg", 50, 30, 128, 0);
                // These three names stay out of the menu, as the pick(3) check below expects.
                SketchDriver.picture(new File(data, "PHOTO.PNG"), "png", 10, 10, 128, 0);
                SketchDriver.picture(new File(data, "a.b.png"), "png", 10, 10, 128, 0);
                Files.writeString(new File(data, "notes.txt").toPath(), "not a picture");
                d = new SketchDriver(folder);
                s = d.sketch;
        }

        @AfterAll
        static void stop() {
                s.dispose();
        }

        /** The height of a pixel of brightness b, as the sketch stands now. */
        static float height(float b) {
                // For example, with hauteur 100, meshSize 6 and a 1920-pixel-wide window, black
                // gives 255 * 100 * 6 / 1920 = 79.6875 and white gives 0.
                return (255 - b) * s.hauteur * s.meshSize / s.width;
        }

        static void assertHeights(float left, float right) {
                // Column 10 of the 160 mesh columns lies in the black half of the picture and
                // column 150 in the white half; row 40 is mid-height.
                assertEquals(left, s.val[10][40], 0.01f);
                assertEquals(right, s.val[150][40], 0.01f);
        }

        @Test
        void startShowsTheExampleFullScreen() {
                assertEquals(s.displayWidth, s.width);
                assertEquals(s.displayHeight, s.height);
                assertTrue(s.preloaded);
                assertEquals(160, s.img.width);
                assertEquals(80, s.img.height);
                // The panel hands on its start values: height 10, zoom 6.
                assertEquals(100, s.hauteur, 0.001f);
                assertEquals(6, s.meshSize);
        }

        @Test
        void darkPixelsStandTallest() {
                assertEquals(160, s.val.length);
                assertEquals(80, s.val[0].length);
                // Black stands at height(0) and white at 0; the next line makes sure height(0) is
                // not itself zero.
                assertHeights(height(0), 0);
                assertTrue(s.val[10][40] > 0);
        }

        @Test
        void arrowKeysAndDragsTurnTheView() {
                float x = s.rotXT, y = s.rotYT;
                // LEFT lowers rotYT by 15 and UP raises rotXT by 15; the two keys must not undo
                // each other.
                d.key((char) PConstants.CODED, PConstants.LEFT);
                d.key((char) PConstants.CODED, PConstants.UP);
                assertEquals(y - 15, s.rotYT);
                assertEquals(x + 15, s.rotXT);
                // The pointer moves by dx = +10 and dy = -5, so rotYT goes from y - 15 to y - 5
                // and rotXT from x + 15 to x + 20.
                d.drag(600, 500, 610, 495);
                assertEquals(y - 5, s.rotYT);
                assertEquals(x + 20, s.rotXT);
                // Drags over the controls leave the view alone.
                d.drag(100, 600, 150, 640);
                // The 30 frames give rotX and rotY time to reach their targets, rotXT and rotYT.
                d.frames(30);
                assertEquals(y - 5, s.rotYT);
                assertEquals(s.rotYT, s.rotY);
                assertEquals(s.rotXT, s.rotX);
        }

        @Test
        void heightSliderScalesTheRelief() {
                // height() reads the current hauteur, so the same assertHeights check passes at
                // 300 as it did at 100.
                d.click(100, 292);
                assertEquals(300, s.hauteur, 0.001f);
                assertHeights(height(0), 0);
                d.click(50, 292);
                assertEquals(100, s.hauteur, 0.001f);
        }

        @Test
        void invertRaisesBrightPixels() {
                d.click(30, 320);
                // With invert on, black sits at 0 and white stands at the height that black had
                // before.
                assertHeights(0, 255 * s.hauteur * s.meshSize / s.width);
                d.click(30, 320);
                assertHeights(height(0), 0);
        }

        @Test
        void borderFramesThePictureOnePixelWide() {
                // The loop over i only checks columns 90 to 158 in the white half, because black
                // columns are already at top height with or without a border.
                float top = height(0);
                d.click(80, 320);
                for (int i = 90; i < 159; i++) {
                        assertEquals(top, s.val[i][0], 0.01f);
                        assertEquals(top, s.val[i][79], 0.01f);
                        assertEquals(0, s.val[i][1], 0.01f);
                        assertEquals(0, s.val[i][78], 0.01f);
                }
                for (int j = 0; j < 80; j++) {
                        assertEquals(top, s.val[159][j], 0.01f);
                        assertEquals(top, s.val[0][j], 0.01f);
                }
                // The ring just inside the border keeps its white height of 0.
                assertEquals(0, s.val[158][40], 0.01f);
                // Off again reloads the picture from disk.
                d.click(80, 320);
                // These were border cells in the white half, so they are back at 0 only if the
                // picture was read again.
                assertEquals(0, s.val[159][40], 0.01f);
                assertEquals(0, s.val[100][0], 0.01f);
        }

        @Test
        void zoomSliderSetsTheMeshSize() {
                // A press at x = 25 gives the slider's lowest mark (1) and one at 174 its highest
                // (10); the heights still match height(0) because height() includes meshSize.
                d.click(25, 407);
                assertEquals(1, s.meshSize);
                assertHeights(height(0), 0);
                d.click(174, 407);
                assertEquals(10, s.meshSize);
                assertHeights(height(0), 0);
                d.click(100, 407);
                assertEquals(6, s.meshSize);
        }

        @Test
        void gridToggleShowsTheGrid() {
                d.click(30, 435);
                assertTrue(s.showGrid);
                d.click(30, 435);
                assertFalse(s.showGrid);
        }

        /** Waits for the STL file of one request, checks it and removes it. */
        static void awaitStl() throws IOException {
                File stl = new File(folder, "example.png.stl");
                // Waits for at most 300 frames.
                for (int i = 0; i < 300 && !stl.exists(); i++) {
                        d.frames(1);
                }
                // The five extra frames let the recording finish; the export is then expected to
                // leave record off and the rotations at 0.
                d.frames(5);
                assertFalse(s.record);
                assertEquals(0, s.rotX);
                assertEquals(0, s.rotY);
                // A binary STL is little-endian, and its facet count sits at byte 80, after the
                // 80-byte header.
                ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(stl.toPath())).order(ByteOrder.LITTLE_ENDIAN);
                int facets = b.getInt(80);
                // Two triangles for each of the 159 by 79 cells of the 160 by 80 mesh: 25122
                // facets.
                assertEquals(2 * 159 * 79, facets);
                // 84 bytes of header and count, then 50 bytes for each facet (12 floats and a
                // 2-byte attribute): 84 + 50 * 25122 = 1256184.
                assertEquals(84 + 50 * facets, b.capacity());
                assertTrue(stl.delete());
                d.frames(10);
                assertFalse(stl.exists(), "one request writes one file");
        }

        @Test
        void generateWritesTheMeshAsStl() throws IOException {
                // Turning the view first makes the check that rotX and rotY are 0 after the export
                // mean something.
                d.key((char) PConstants.CODED, PConstants.LEFT);
                d.click(30, 520);
                awaitStl();
                d.key((char) PConstants.CODED, PConstants.UP);
                // The export is asked for a second way here, by BACKSPACE after the UP key has
                // turned the view again.
                d.key((char) PConstants.BACKSPACE, PConstants.BACKSPACE);
                awaitStl();
        }

        @Test
        void dataFolderMenuListsAndLoadsPictures() {
                Set<String> listed = new HashSet<String>();
                for (int k = 0; k < 3; k++) {
                        listed.add(d.pick(k));
                        assertTrue(s.preloaded);
                        // Each picture's longer side is brought to 160 pixels: example.png goes
                        // from 320 by 160 to 160 by 80, and square.png from 100 to 160 both ways.
                        assertEquals(160, Math.max(s.resX, s.resY));
                        if (s.filename.equals("square.png")) {
                                assertEquals(160, s.resY);
                                assertEquals(160, s.val[0].length);
                        }
                }
                assertEquals(Set.of("example.png", "square.png", "shot.jpg"), listed);
                String last = s.filename;
                // Slot 3 holds no entry, so the click below the last entry changes nothing and the
                // filename stays the same.
                assertEquals(last, d.pick(3), "PHOTO.PNG, a.b.png and notes.txt are passed over");
                // The empty pick left the list open, so this click on the bar closes it; otherwise
                // the next pick's bar click would close it instead of opening it.
                d.click(60, 127);
                d.pick("example.png");
                assertEquals(80, s.resY);
        }

        @Test
        void missingOrBadPictureLeavesTheMeshOut() throws IOException {
                // The menu keeps shot.jpg after the file is gone.
                File shot = new File(folder, "data/shot.jpg");
                byte[] bytes = Files.readAllBytes(shot.toPath());
                assertTrue(shot.delete());
                d.pick("shot.jpg");
                assertFalse(s.preloaded);
                // The panel's calls with no picture loaded: the height slider, the border toggle.
                s.hauteur(10);
                s.border(true);
                Files.writeString(shot.toPath(), "not a picture");
                d.pick("shot.jpg");
                assertFalse(s.preloaded, "a file that is no picture is not loaded");
                // Putting the bytes back and picking example.png returns the folder and the sketch
                // to the state the other tests expect.
                Files.write(shot.toPath(), bytes);
                d.pick("example.png");
                assertTrue(s.preloaded);
        }
}
