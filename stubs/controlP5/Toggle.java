/*
 * Replacement for the controlP5 library (see ControlP5): an on/off box, filled when on.
 */
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller {

        Toggle(ControlP5 cp5, String name, boolean value, int x, int y, int w, int h) {
                super(cp5, name, x, y, w, h);
                this.value = value ? 1 : 0;
        }

        boolean press(int mx, int my) {
                if (!inside(mx, my)) {
                        return false;
                }
                setValue(value == 0 ? 1 : 0);
                return true;
        }

        void draw(PApplet p) {
                p.noStroke();
                p.fill(value == 0 ? BACK : FORE);
                p.rect(x, y, w, h);
                p.fill(255);
                p.text(caption.toString(), x, y + h + 12);
        }
}
