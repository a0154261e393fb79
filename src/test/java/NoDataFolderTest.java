import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A sketch folder with no data folder: no picture, an empty menu, and the sketch still draws. */
class NoDataFolderTest {

        @Test
        void startsWithoutPictureAndWithAnEmptyMenu(@TempDir File folder) {
                SketchDriver d = new SketchDriver(folder);
                assertFalse(d.sketch.preloaded);
                assertNull(d.sketch.img);
                assertEquals("example.png", d.pick(0));
                d.sketch.dispose();
        }
}
