/*
 * Replacement for the controlP5 library (see ControlP5): a button that fires on each press.
 */
package controlP5;

import processing.core.PApplet;

public class Bang extends Controller {

        Bang(ControlP5 cp5, String name, int x, int y, int w, int h) {
                super(cp5, name, x, y, w, h);
        }

        boolean press(int mx, int my) {
                if (!inside(mx, my)) {
                        return false;
                }
                cp5.broadcast(this);
                return true;
        }

        void draw(PApplet p) {
                p.noStroke();
                p.fill(FORE);
                p.rect(x, y, w, h);
                p.fill(255);
                p.text(caption.toString(), x, y + h + 12);
        }
}
