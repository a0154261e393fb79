/*
 * Replacement for the controlP5 library (see ControlP5): a horizontal slider from min to max.
 */
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller {

        final float min, max;
        private int tickMarks;

        Slider(ControlP5 cp5, String name, float min, float max, float value, int x, int y, int w,
                        int h) {
                super(cp5, name, x, y, w, h);
                this.min = min;
                this.max = max;
                this.value = value;
        }

        /** From now on the value snaps to n evenly spaced marks, the current one too. */
        public Slider setNumberOfTickMarks(int n) {
                tickMarks = n;
                setValue(value);
                return this;
        }

        void setValue(float v) {
                v = PApplet.constrain(v, min, max);
                if (tickMarks > 1) {
                        float step = (max - min) / (tickMarks - 1);
                        v = min + Math.round((v - min) / step) * step;
                }
                super.setValue(v);
        }

        boolean press(int mx, int my) {
                if (!inside(mx, my)) {
                        return false;
                }
                drag(mx, my);
                return true;
        }

        void drag(int mx, int my) {
                setValue(min + (mx - x) * (max - min) / w);
        }

        void draw(PApplet p) {
                p.noStroke();
                p.fill(BACK);
                p.rect(x, y, w, h);
                p.fill(FORE);
                p.rect(x, y, (value - min) / (max - min) * w, h);
                p.fill(255);
                p.text(PApplet.nf(value, 0, 2), x + 3, y + h - 4);
                p.text(caption.toString(), x + w + 5, y + h - 4);
                p.stroke(255);
                for (int i = 0; tickMarks > 1 && i < tickMarks; i++) {
                        float tx = x + i * w / (float) (tickMarks - 1);
                        p.line(tx, y + h + 1, tx, y + h + 4);
                }
        }
}
