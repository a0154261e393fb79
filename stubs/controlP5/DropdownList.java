/*
 * Replacement for the controlP5 library (see ControlP5): a bar that opens a list of items
 * below it; picking one closes the list, shows its name and sends a group event.
 */
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class DropdownList extends Controller {

        private final List<String> names = new ArrayList<String>();
        private final List<Integer> values = new ArrayList<Integer>();
        private int barHeight = 10;
        private int itemHeight = 10;
        private boolean open;
        private String picked;

        DropdownList(ControlP5 cp5, String name, int x, int y, int w, int h) {
                super(cp5, name, x, y, w, h);
        }

        public void setBarHeight(int barHeight) {
                this.barHeight = barHeight;
        }

        public void setItemHeight(int itemHeight) {
                this.itemHeight = itemHeight;
        }

        public void addItem(String name, int value) {
                names.add(name);
                values.add(value);
        }

        /** The name of the picked item. */
        public String stringValue() {
                return picked;
        }

        /** The items shown when open: those that fit in the height below the bar. */
        private int shown() {
                return Math.min(names.size(), (h - barHeight) / itemHeight);
        }

        boolean press(int mx, int my) {
                if (mx < x || mx >= x + w || my < y) {
                        return false;
                }
                if (my < y + barHeight) {
                        open = !open;
                        return true;
                }
                int item = (my - y - barHeight) / itemHeight;
                if (!open || item >= shown()) {
                        return false;
                }
                open = false;
                picked = names.get(item);
                value = values.get(item);
                caption.set(picked);
                cp5.controlEvent(new ControlEvent(this));
                return true;
        }

        void draw(PApplet p) {
                p.noStroke();
                p.fill(BACK);
                p.rect(x, y, w, barHeight);
                p.fill(255);
                p.text(caption.toString(), x + 3, y + caption.style().marginTop + 9);
                for (int i = 0; open && i < shown(); i++) {
                        int top = y + barHeight + i * itemHeight;
                        p.fill(i % 2 == 0 ? FORE : BACK);
                        p.rect(x, top, w, itemHeight - 1);
                        p.fill(255);
                        p.text(names.get(i), x + 3, top + valueLabel.style().marginTop + 9);
                }
        }
}
