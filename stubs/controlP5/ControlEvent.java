/*
 * Replacement for the controlP5 library (see ControlP5): the event of a pick in a dropdown list.
 * Only the lists' picks are sent as events, so each one comes from a group.
 */
package controlP5;

public class ControlEvent {

        private final DropdownList group;

        ControlEvent(DropdownList group) {
                this.group = group;
        }

        public boolean isGroup() {
                return true;
        }

        public DropdownList group() {
                return group;
        }
}
