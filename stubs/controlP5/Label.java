/*
 * Replacement for the controlP5 library (see ControlP5): the text shown with a control.
 */
package controlP5;

public class Label {

        /**
         * Only marginTop here; controlP5's style also has the other margins and paddings.
         */
        public static class Style {
                public int marginTop;
        }

        private final Style style = new Style();
        private String text;
        private boolean upperCase;

        Label(String text) {
                this.text = text;
        }

        public Label set(String text) {
                this.text = text;
                return this;
        }

        public Label toUpperCase(boolean upperCase) {
                this.upperCase = upperCase;
                return this;
        }

        public Style style() {
                return style;
        }

        public String toString() {
                return upperCase ? text.toUpperCase() : text;
        }
}
