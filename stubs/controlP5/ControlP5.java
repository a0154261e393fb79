/*
 * Replacement for the controlP5 library, which no registry here serves. Written for this
 * sketch from its calls alone: it keeps the panel's controls, draws them over each frame,
 * hands them the mouse, and calls the sketch's method of each control's name.
 */
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.MouseEvent;

public class ControlP5 {

        final PApplet applet;
        private final List<Controller> controllers = new ArrayList<Controller>();
        private Controller active;

        public ControlP5(PApplet applet) {
                this.applet = applet;
                applet.registerMethod("draw", this);
                applet.registerMethod("mouseEvent", this);
        }

        public Slider addSlider(String name, float min, float max, float value, int x, int y,
                        int w, int h) {
                return add(new Slider(this, name, min, max, value, x, y, w, h), true);
        }

        public Toggle addToggle(String name, boolean value, int x, int y, int w, int h) {
                return add(new Toggle(this, name, value, x, y, w, h), true);
        }

        public Bang addBang(String name, int x, int y, int w, int h) {
                return add(new Bang(this, name, x, y, w, h), false);
        }

        public DropdownList addDropdownList(String name, int x, int y, int w, int h) {
                return add(new DropdownList(this, name, x, y, w, h), false);
        }

        public Controller controller(String name) {
                for (Controller c : controllers) {
                        if (c.name.equals(name)) {
                                return c;
                        }
                }
                return null;
        }

        // Sliders and toggles hand on their start value, so the sketch starts in step with the panel.
        private <C extends Controller> C add(C c, boolean handOn) {
                controllers.add(c);
                if (handOn) {
                        broadcast(c);
                }
                return c;
        }

        /** Calls the sketch's method of the control's name with the value in its parameter type. */
        void broadcast(Controller c) {
                for (Method m : applet.getClass().getMethods()) {
                        Class<?>[] types = m.getParameterTypes();
                        if (!m.getName().equals(c.name) || types.length > 1) {
                                continue;
                        }
                        if (types.length == 0) {
                                invoke(m);
                        }
                        else if (types[0] == float.class) {
                                invoke(m, c.value);
                        }
                        else if (types[0] == int.class) {
                                invoke(m, (int) c.value);
                        }
                        else if (types[0] == boolean.class) {
                                invoke(m, c.value != 0);
                        }
                }
        }

        void controlEvent(ControlEvent event) {
                try {
                        invoke(applet.getClass().getMethod("controlEvent", ControlEvent.class), event);
                }
                catch (NoSuchMethodException e) {
                        // The sketch takes no events.
                }
        }

        private void invoke(Method m, Object... args) {
                try {
                        m.invoke(applet, args);
                }
                catch (InvocationTargetException e) {
                        e.getCause().printStackTrace();
                }
                catch (IllegalAccessException e) {
                        e.printStackTrace();
                }
        }

        /** Registered with the sketch: draws the panel flat over the finished frame. */
        public void draw() {
                applet.pushStyle();
                applet.hint(PConstants.DISABLE_DEPTH_TEST);
                applet.colorMode(PConstants.RGB, 255);
                for (Controller c : controllers) {
                        c.draw(applet);
                }
                applet.hint(PConstants.ENABLE_DEPTH_TEST);
                applet.popStyle();
        }

        /** Registered with the sketch: a press goes to the topmost control under the pointer. */
        public void mouseEvent(MouseEvent event) {
                int mx = event.getX();
                int my = event.getY();
                if (event.getAction() == MouseEvent.PRESS) {
                        active = null;
                        for (int i = controllers.size() - 1; i >= 0 && active == null; i--) {
                                if (controllers.get(i).press(mx, my)) {
                                        active = controllers.get(i);
                                }
                        }
                }
                else if (event.getAction() == MouseEvent.DRAG && active != null) {
                        active.drag(mx, my);
                }
                else if (event.getAction() == MouseEvent.RELEASE) {
                        active = null;
                }
        }
}
