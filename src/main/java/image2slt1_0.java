/*
 * Turns the brightness of a picture into a height field, shows it as a rotatable 3D mesh of quads
 * and exports it as STL. setup builds the ControlP5 panel and then loads and shrinks the image,
 * and checkPixels fills val from its pixels. Each draw frame eases the current angles toward their
 * targets, draws one quad per pixel cell from val and, once record is set and both angles reach 0,
 * calls rec to write the same quads. ControlP5 calls the handler methods named after each control,
 * and these change shared fields (hauteur, meshSize, inverse, img, filename) and then recompute
 * val.
 */
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.DropdownList;
import controlP5.Slider;

import java.io.File;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * Processing calls settings, setup, then draw once per frame, plus the key and mouse callbacks;
 * ControlP5 calls the methods whose names match the control names.
 */
public class image2slt1_0 extends PApplet {

        ControlP5 controlP5;
        PImage img;
        /**
         * record asks for an STL export at the next frontal frame; inverse flips which end of the
         * brightness range becomes the high ground.
         */
        boolean record, inverse;
        /**
         * rotY and rotX are the shown angles in degrees, while rotYT and rotXT are the targets
         * draw eases toward, so the first frames swing the yaw from 45 to 0 and the tilt from 0 to
         * 30.
         */
        float rotY = 45;
        float rotX = 0;
        float rotYT;
        float rotXT = 30;
        /**
         * Spacing of neighbouring vertices, in units per image pixel; checkPixels also multiplies
         * heights by it, so zoom scales the whole mesh.
         */
        int meshSize = 4;
        /**
         * Size of the resized image and of val; 0 means no picture, so the pixel loops run zero
         * times.
         */
        int resX, resY;
        /**
         * Height for each pixel, indexed [x][y].
         */
        float[][] val;
        boolean preloaded = false;
        /**
         * Height factor; the slider handler stores the slider value times 10.
         */
        float hauteur = 100;
        /**
         * Read by loadImage and reused as the start of the export name, e.g. example.png gives
         * example.png.stl.
         */
        String filename = "example.png";
        boolean showGrid = false;
        DropdownList menu;
        File dir;

        public void settings() {
                // Set Window size
                size(displayWidth, displayHeight, OPENGL);
        }

        public void setup() {
                // Make Controls
                makeControls();
                // Set draw mode of image
                imageMode(CENTER);
                // Load the image set for filename
                img = loadImage(filename);
                // loadImage gives null for a missing file and width -1 for one it cannot read.
                if (img != null && img.width > 0) {
                        preloaded = true;
                }
                else {
                        preloaded = false;
                }
                if (preloaded == true) {
                        // Scale the longer side to 160 pixels
                        if (img.width > img.height) {
                                // A 0 keeps the aspect ratio: 640x480 becomes 160x120, and 300x600
                                // becomes 80x160.
                                img.resize(160, 0);
                        }
                        else {
                                img.resize(0, 160);
                        }
                        resX = img.width;
                        resY = img.height;
                        
                        // Reallocated to the new size because checkPixels and draw index it up to
                        // resX and resY.
                        val = new float[resX][resY];
                        // Parse through image and store values from pixels, 
                        // convert values to height
                        checkPixels();
                }
        }

        public void draw() {
                background(0);
                // Smooth rotations to anchor values
                if (rotXT != rotX) {
                        // Moves a fifth of the remaining distance per frame: easing yaw from 45 to
                        // 0 gives 36, 28.8, 23.04 and so on.
                        rotX += ((rotXT - rotX) / 5);
                        // The snap makes the angle reach the target exactly, which the equality
                        // test for recording needs.
                        if (abs(rotX - rotXT) < 1)
                                rotX = rotXT;
                }
                if (rotYT != rotY) {
                        rotY += ((rotYT - rotY) / 5);
                        if (abs(rotY - rotYT) < 1)
                                rotY = rotYT;
                }
                // Check whether application is ready or not
                if (preloaded == true) {

                        // Export waits for the frontal view; Generate and BACKSPACE set both
                        // targets to 0, so it happens once easing finishes.
                        if (record == true) {
                                // Record when in frontal view
                                if (rotX == 0 && rotY == 0) {
                                        rec();
                                }
                        }
                        pushMatrix();
                        // Centred at five eighths of the width, clear of the control column, and
                        // pushed back by resX * meshSize (640 for 160 pixels at size 4) so the
                        // mesh fits on screen.
                        translate(5 * width / 8, height / 2, -resX
                                        * meshSize);
                        rotateY(radians(rotY));
                        rotateX(radians(rotX));

                        // Parse through pixel values and render shape in 3D
                        colorMode(HSB, 255);
                        // Cells span two neighbouring pixels, so the range stops one short: for
                        // resX 160, i runs -80..78, indices 0..158 and i + 1 reaches 159; for an
                        // odd resX such as 107 the last column, 106, is not drawn.
                        for (int i = -(resX / 2); i < (resX / 2) - 1; i++) {
                                for (int j = -(resY / 2); j < (resY / 2) - 1; j++) {
                                        beginShape();
                                        noFill();
                                        // Hue follows height, a quarter of the height value on the
                                        // 0..255 HSB scale.
                                        stroke(val[i + (resX / 2)][j + (resY / 2)] / 4, 255, 255);
                                        if (record == true) {
                                                if (rotX == 0 && rotY == 0) {
                                                        colorMode(HSB, 255);
                                                        fill(val[i + (resX / 2)][j + (resY / 2)] / 4, 255,
                                                                        255);
                                                }
                                        }
                                        // Corners go round the cell in order, each raised to its
                                        // own pixel's height, so CLOSE makes one quad.
                                        vertex(i * meshSize, j * meshSize,
                                                        val[i + (resX / 2)][j + (resY / 2)]);
                                        vertex(i * meshSize + meshSize, j * meshSize,
                                                        val[i + (resX / 2) + 1][j + (resY / 2)]);
                                        vertex(i * meshSize + meshSize, j * meshSize + meshSize,
                                                        val[i + (resX / 2) + 1][j + 1 + (resY / 2)]);
                                        vertex(i * meshSize, j * meshSize + meshSize,
                                                        val[i + (resX / 2)][j + 1 + (resY / 2)]);
                                        endShape(CLOSE);
                                }
                        }
                        // Render reference grid in the view
                        view();

                        popMatrix();
                }
                // Draw the interface labels
                hud();
        }

        public void view() {
                if (showGrid == true) {
                        stroke(255);
                        line(-1000, 0, 1000, 0);
                        // At meshSize 4 the lines run from -480 to 480, 80 apart.
                        for (int i = -120 * meshSize; i <= 120 * meshSize; i += 20
                                        * meshSize) {
                                line(i, -100 * meshSize, i, 100 * meshSize);
                        }
                        line(0, -1000, 0, +1000);
                        for (int i = -120 * meshSize; i <= 120 * meshSize; i += 20
                                        * meshSize) {
                                line(-100 * meshSize, i, 100 * meshSize, i);
                        }
                        pushMatrix();
                        // Turning 90 degrees about X lays this third set of lines in the plane at
                        // right angles to the mesh.
                        rotateX(radians(90));
                        line(0, 0, 0, 1000);
                        for (int i = 0; i <= 120 * meshSize; i += 20 * meshSize) {
                                line(-100 * meshSize, i, 100 * meshSize, i);
                        }
                        popMatrix();
                }

        }

        public void hud() {
                fill(255);
                // The label positions match the control positions in makeControls, each label
                // sitting just above its control.
                text("image2stl v1.0", 5.5f * width / 6, height - 50);
                text("DATA FOLDER :", 25, 95);
                stroke(255);
                line(18, 235, 18, 85);
                text("SHAPE CONTROLERS :", 25, 275);
                line(18, 265, 18, 345);
                text("VIEW CONTROLERS :", 25, 390);
                line(18, 380, 18, 460);
                text("GENERATE .STL :", 25, 505);
                line(18, 495, 18, 545);
        }

        public void keyPressed() {
                switch (keyCode) {
                // Arrow keys move only the targets, by 15 degrees, and draw eases the view there.
                case LEFT:
                        rotYT -= 15;
                        break;
                case RIGHT:
                        rotYT += 15;
                        break;
                case UP:
                        rotXT += 15;
                        break;
                case DOWN:
                        rotXT -= 15;

                        break;
                // Does the same as the Generate button.
                case BACKSPACE:
                        println("RECORD");
                        record = true;
                        rotXT = 0;
                        rotYT = 0;
                        break;
                }
        }

        public void checkPixels() {
                for (int i = 0; i < resX; i++) {
                        for (int j = 0; j < resY; j++) {
                                if (inverse == false) {
                                        // Dark pixels rise highest: brightness 0 with hauteur 100,
                                        // meshSize 4 and width 1920 gives 255 * 100 * 4 / 1920 =
                                        // 53.125, and white gives 0. Heights thus also depend on
                                        // window width.
                                        val[i][j] = (-brightness(img.get(i, j)) + 255)
                                                        * hauteur * meshSize / width;
                                }
                                else {
                                        // Inverted, white is high and black is flat.
                                        val[i][j] = (brightness(img.get(i, j)))
                                                        * hauteur * meshSize / width;
                                }
                        }
                }
        }

        public void rec() {
                // beginRaw loads the STL renderer by its class name and sends the shapes drawn
                // until endRaw to the file.
                beginRaw("unlekker.data.STL", filename + ".stl");
                println("begin");
                colorMode(HSB, 255);
                // Same cell loop and vertex order as draw, so the file holds the mesh on screen.
                for (int i = -(resX / 2); i < (resX / 2) - 1; i++) {
                        for (int j = -(resY / 2); j < (resY / 2) - 1; j++) {
                                beginShape();
                                noFill();
                                stroke(val[i + (resX / 2)][j + (resY / 2)] / 4, 255, 255);
                                if (record == true) {
                                        if (rotX == 0 && rotY == 0) {
                                                colorMode(HSB, 255);
                                                fill(val[i + (resX / 2)][j + (resY / 2)] / 4, 255, 255);
                                        }
                                }
                                vertex(i * meshSize, j * meshSize, val[i + (resX / 2)][j
                                                + (resY / 2)]);
                                vertex(i * meshSize + meshSize, j * meshSize, val[i
                                                + (resX / 2) + 1][j + (resY / 2)]);
                                vertex(i * meshSize + meshSize, j * meshSize + meshSize,
                                                val[i + (resX / 2) + 1][j + 1 + (resY / 2)]);
                                vertex(i * meshSize, j * meshSize + meshSize, val[i
                                                + (resX / 2)][j + 1 + (resY / 2)]);
                                endShape(CLOSE);
                        }
                }
                endRaw();
                // Clearing the flag makes the export happen once; otherwise every frontal frame
                // would write the file again.
                record = false;
        }

        public void mouseDragged() {
                // Drags over the control column, which ends at x 175, don't turn the view.
                if (mouseX > 200) {
                        if (pmouseX < mouseX) {
                                // Both branches add the horizontal movement to the yaw target.
                                rotYT += (mouseX - pmouseX);
                        }
                        else {
                                rotYT -= (pmouseX - mouseX);
                        }

                        if (pmouseY < mouseY) {
                                // Dragging down lowers the tilt target, dragging up raises it.
                                rotXT -= (mouseY - pmouseY);
                        }
                        else {
                                rotXT += (pmouseY - mouseY);
                        }
                }
        }

        /*--------------------------------------------------------------------------- 
         -----------------------------  UI CONTROLER  ----------------------------------
         -------------------------------------------------------------------------------*/

        public void makeControls() {
                controlP5 = new ControlP5(this);
                // Make Height slider
                controlP5.addSlider("hauteur", 0, 60, 10, 25, 285, 150, 15);
                Slider heightSlider = (Slider) controlP5.controller("hauteur");
                heightSlider.setLabel("height ( mm )");
                // 61 marks over 0..60 give whole-number steps.
                heightSlider.setNumberOfTickMarks(61);

                // Invert Toggle
                controlP5.addToggle("invert", false, 25, 315, 15, 15);

                // Border Toggle
                controlP5.addToggle("border", false, 75, 315, 15, 15);

                // Zoom Slider
                controlP5.addSlider("zoom", 1, 10, 6, 25, 400, 150, 15);
                Slider zoomSlider = (Slider) controlP5.controller("zoom");
                // 10 marks over 1..10 give whole-number zoom steps.
                zoomSlider.setNumberOfTickMarks(10);

                // Grid toggle
                controlP5.addToggle("grid", false, 25, 430, 15, 15);

                // Create Button for record action
                controlP5.addBang("Generate", 25, 515, 15, 15);
                // Create Menu for File Folder
                menu = controlP5.addDropdownList("myList", 25, 120, 150, 120);
                menu.setItemHeight(18);
                menu.setBarHeight(15);
                menu.captionLabel().toUpperCase(true);
                menu.captionLabel().set("SOMETHING ELSE ...");
                menu.captionLabel().style().marginTop = 3;
                menu.valueLabel().style().marginTop = 3;
                // Load menu items
                createFolderMenu();
        }

        // Event Controls
        public void hauteur(float newHauteur) {
                // A slider value of 10 gives 100, the field's starting value.
                hauteur = (newHauteur * 10);
                checkPixels();
                println("Setting Height to " + newHauteur);
        }

        public void zoom(int newZoom) {
                // meshSize scales both spacing and height, so heights are recomputed.
                meshSize = newZoom;
                checkPixels();
                println("Setting Zoom to " + newZoom);
        }

        public void controlEvent(ControlEvent theEvent) {

                // DropdownList is of type ControlGroup, first check if event is
                // from a controlGroup
                if (theEvent.isGroup()) {
                        // check if the Event was triggered from a ControlGroup
                        println(theEvent.group().stringValue() + " from ");
                        // The picked item's string value becomes the file to load and the base of
                        // the export name.
                        filename = theEvent.group().stringValue();
                        img = loadImage(filename);
                        if (img != null && img.width > 0) {
                                preloaded = true;
                        }
                        else {
                                preloaded = false;
                                // No picture: as at a start without one, checkPixels reads nothing.
                                resX = 0;
                                resY = 0;
                        }
                        if (preloaded == true) {
                                // Scale the longer side to 160 pixels
                                imageMode(CENTER);
                                if (img.width > img.height) {
                                        img.resize(160, 0);
                                }
                                else {
                                        img.resize(0, 160);
                                }
                                resX = img.width;
                                resY = img.height;
                                // val must match the new size before checkPixels fills it.
                                val = new float[resX][resY];
                                checkPixels();
                        }
                }
        }

        public void invert(boolean theFlag) {
                if (theFlag == true) {
                        inverse = true;
                }
                else {
                        inverse = false;
                }
                // Heights are recomputed at once so the view shows the new mapping.
                checkPixels();
                println("Invert Colors");
        }

        public void grid(boolean theFlag) {
                if (theFlag == true) {
                        showGrid = true;
                }
                else {
                        showGrid = false;
                }
        }

        public void border(boolean theFlag) {
                // With no picture loaded there is nothing to frame.
                if (theFlag == true && preloaded == false)
                        return;
                // Paints a one-pixel black frame: with width 160, index 0..159 is the top row, i %
                // 160 == 0 the left edge, i > length - 160 the bottom row, and i - 1 at each row
                // start the right edge of the row above. Black means brightness 0, the highest rim
                // in normal mode and a flat one when inverted.
                if (theFlag == true) {
                        img.loadPixels();
                        for (int i = 0; i < img.pixels.length; i++) {
                                if (i % img.width == 0) {
                                        img.pixels[i] = color(0, 0, 0);
                                }
                                if (i < img.width) {
                                        img.pixels[i] = color(0, 0, 0);
                                }
                                if (i > img.pixels.length - img.width) {
                                        img.pixels[i] = color(0, 0, 0);
                                }
                                if (i % img.width == 0 && i > 0) {
                                        img.pixels[i - 1] = color(0, 0, 0);
                                }
                        }
                        // Pixels are written back before checkPixels reads them with get.
                        img.updatePixels();
                        checkPixels();
                }
                else {
                        // Turning it off reloads the file to drop the painted frame, then resizes
                        // the same way setup does.
                        img = loadImage(filename);
                        if (img != null && img.width > 0) {
                                preloaded = true;
                        }
                        else {
                                preloaded = false;
                                resX = 0;
                                resY = 0;
                        }

                        if (preloaded == true) {
                                // Scale the longer side to 160 pixels
                                if (img.width > img.height) {
                                        img.resize(160, 0);
                                }
                                else {
                                        img.resize(0, 160);
                                }
                                resX = img.width;
                                resY = img.height;
                                val = new float[resX][resY];
                                checkPixels();
                        }
                }
                println("Set Borders");
        }

        public void Generate() {
                println("Start Recording");
                // Only sets the request; draw does the export once both angles have eased to 0.
                record = true;
                rotXT = 0;
                rotYT = 0;
        }

        /*--------------------------------------------------------------------------- 
         ----------------------------------  DATA FOLDER --------------------------------
         -------------------------------------------------------------------------------*/

        String[] children = {};

        public void createFolderMenu() {
                // Lists the data folder under the sketch path; list gives null if that is not a
                // readable directory, and then the menu stays empty.
                dir = new File(sketchPath() + "/data");
                String[] contents = dir.list();
                if (contents != null) {
                        for (int i = 0; i < contents.length; i++) {
                                String filename = contents[i];
                                // Only the part between the first and second dot is compared,
                                // case-sensitively: photo.png is listed, but photo.PNG and a.b.png
                                // are not.
                                String[] fileSplit = split(filename, ".");
                                if (fileSplit.length > 1) {
                                        if ((fileSplit[1].equals("jpg"))
                                                        || (fileSplit[1].equals("jpeg"))
                                                        || fileSplit[1].equals("png")) {
                                                // The item value is the file's place in the listing,
                                                // so skipped files leave gaps in the numbers.
                                                menu.addItem(filename, i);
                                        }
                                }
                        }
                }
        }

        static public void main(String args[]) {
                // Runs the sketch in present mode with a black background and black stop button,
                // naming the class to start.
                PApplet.main(new String[] { "--present", "--bgcolor=#000000",
                                "--stop-color=#000000", "image2slt1_0" });
        }
}
