/*
 * Replacement for the controlP5 library (see ControlP5): one control of the panel, with its
 * name, place, labels and value.
 */
package controlP5;

import processing.core.PApplet;

public class Controller {

        static final int BACK = 0xFF002D5A;
        static final int FORE = 0xFF0074D9;

        final ControlP5 cp5;
        final String name;
        final int x, y, w, h;
        float value;
        final Label caption;
        final Label valueLabel = new Label("");

        Controller(ControlP5 cp5, String name, int x, int y, int w, int h) {
                this.cp5 = cp5;
                this.name = name;
                this.x = x;
                this.y = y;
                this.w = w;
                this.h = h;
                caption = new Label(name);
        }

        public Controller setLabel(String label) {
                caption.set(label);
                return this;
        }

        public Label captionLabel() {
                return caption;
        }

        public Label valueLabel() {
                return valueLabel;
        }

        boolean inside(int mx, int my) {
                return mx >= x && mx < x + w && my >= y && my < y + h;
        }

        /** Takes a new value and hands it on to the sketch when it changed. */
        void setValue(float v) {
                if (v != value) {
                        value = v;
                        cp5.broadcast(this);
                }
        }

        /** Returns true when the press is this control's. */
        boolean press(int mx, int my) {
                return false;
        }

        void drag(int mx, int my) {
        }

        void draw(PApplet p) {
        }
}
