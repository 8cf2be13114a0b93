/*
 * A toggle control that flips on each press, answers INPUT_VALUE and VALUE_SET requests with its
 * state, and draws either a narrow checked image or, when the checked skin resolves to a
 * particular image, full box images sized from the screen. Measurement grows the height to the box
 * size, and centerOffset then shifts the request during superclass handling to keep the label
 * vertically centred.
 */
package app.chat;

import app.config.AppConstants;
import app.feature.Feature;
import app.feature.FontStyle;
import app.feature.Features;
import app.graphics.Drawable;
import app.graphics.NamedImage;
import app.graphics.Skin;
import app.event.Listener;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.monitor.GameEngine;
import app.value.BooleanValue;
import app.serial.Rect2;
import app.serial.Request;
import media.image.ImageLoader;

import Platform.graphics.Image;

public class CheckBox extends Control implements Listener {
    public boolean checked = false;
    int centerOffset = 0;
    FontStyle font = new FontStyle("georgia.ttf", false, true, false, false, 0x3F190E, (byte) 0, (byte) 0);

    protected Drawable image;
    protected Drawable checkedImage;

    public CheckBox() {
        this(Features.CHECKBOX);
    }

    public CheckBox(Feature feature) {
        super(feature);
        fontStyle = font;
        autoWidth = true;
        fontStyle = Features.CHECKBOX_FONT;
        setPadding(22);
        background = icon = Skin.DEFAULT_BACKGROUND;
        idleIcon = Skin.DEFAULT_ICON;
        activeIcon = Skin.DEFAULT_ACTIVE;
        image = Skin.DEFAULT_IMAGE;
        checkedImage = Skin.DEFAULT_CHECKED;
    }

    /**
     * 11% of the smaller screen dimension, e.g. 66 on an 800×600 screen.
     */
    public static int getBoxSize() {
        return (int) (Math.min(GameEngine.current.width, GameEngine.current.height) * 0.11f);
    }

    /**
     * True only when the checked skin resolves to a NamedImage with exactly that path.
     */
    private boolean isCheckedStyle(Request request) {
        if (checkedImage instanceof Skin) {
            Drawable image = request.view.painter.skins.find(((Skin) checkedImage).imageKey);
            if (image instanceof NamedImage && "!Style/CheckBox/a5.png".equals(((NamedImage) image).path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleEvent(Request request) {
        // A BooleanValue in the request sets the state; the current state is always returned in
        // request.name.
        if ((request.kind == id || request.kind == AppConstants.ANY_SOURCE) && (request.code == AppConstants.INPUT_VALUE || request.code == AppConstants.VALUE_SET)) {
            if (request.value instanceof BooleanValue) {
                checked = ((BooleanValue) request.value).value;
            }
            request.name = new BooleanValue(checked);
        }
        // Toggles before super handling, so the superclass already sees the new state.
        if (request.code == AppConstants.PRESS) {
            checked = !checked;
        }
        request.setLocation(0, centerOffset);
        try {
            super.handleEvent(request);
        } finally {
            request.setLocation(0, -centerOffset);
        }


        // The box style re-measures with padding of 1.2 box widths; a shorter control is raised to
        // the box size and centred, e.g. height 40 with box 66 gives centerOffset 13.
        if (request.code == AppConstants.MEASURE) {
            if (isCheckedStyle(request)) {
                setPadding((int) (getBoxSize() * 1.2f));
                super.handleEvent(request);
            }
            centerOffset = 0;
            if (this.height < getBoxSize()) {
                centerOffset = (getBoxSize() - this.height) / 2;
                this.height = getBoxSize();
            }
        }
        if (request.code == AppConstants.PAINT) {
            if (!isCheckedStyle(request)) {
                if (checked) {
                    request.view.painter.drawImage(checkedImage, new Rect2(offsetX, offsetY, 18, height + 1));
                }
            } else {
                String style;
                if (checked) {
                    style = "!Style/CheckBox/a4.png";
                } else {
                    style = "!Style/CheckBox/a5.png";
                }
                Image image = ImageLoader.instance.load(style, false);
                int size = getBoxSize();
                request.view.painter.drawImage(style, image, offsetX, offsetY + (height - size) / 2, size, size);
            }
        }
    }

    @Override
    public void readState(StreamReader in) {
        super.readState(in);
        this.checked = in.readFlag();
        setTextColor(0x3F190E);
    }

    @Override
    public void writeState(StreamWriter out) {
        super.writeState(out);
        out.writeBoolean(this.checked);
    }

    @Override
    public String toString() {
        return "CLASS{58}";
    }

}
