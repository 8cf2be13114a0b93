/*
 * A drop-down selector that shows the selected item of a MenuScreen, or an extra panel in its
 * place, and opens that list as a popup on press: below the box when it sits in the upper half of
 * the screen, above it otherwise. PAINT records the box's screen position in clickX and clickY,
 * which PRESS then uses to place the popup. An arrow style, detected from the path of the
 * open-state skin image, draws image arrows and an item offset, while the other style draws a
 * filled triangle. openedBox, shared by all instances, marks the box whose list was opened last.
 * Requests not handled here go to the list.
 */
package app.chat;

import Platform.Browser.C_Canvas;

import app.ErrorReporter;
import app.config.AppConstants;
import app.feature.Features;
import app.feature.Feature;
import app.graphics.Drawable;
import app.graphics.NamedImage;
import app.graphics.NormalImage;
import app.graphics.PressedImage;
import app.graphics.PlainImage;
import app.graphics.Skin;
import app.graphics.Skins;
import app.graphics.StateImage;
import app.graphics.SpriteSheet;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.monitor.GameEngine;
import app.resource.ResourceLookup;
import app.serial.Request;
import app.ui.Widget;
import app.ui.Component;
import app.ui.list.MenuScreen;
import app.ui.panel.Panel;
import media.image.ImageLoader;

public class ComboBox extends Component {
    public static Drawable arrowImage = new PlainImage("!Style/ComboBox/select.png");
    public static Drawable topIdleImage = new StateImage(new NormalImage("!Style/ComboBox/ZZZtop0.png"), new NormalImage("!Style/ComboBox/top0.png"));
    public static Drawable bottomIdleImage = new StateImage(new PressedImage("!Style/ComboBox/ZZZbottom1.png"), new PressedImage("!Style/ComboBox/bottom1.png"));
    public static Drawable topOpenImage = new StateImage(new PressedImage("!Style/ComboBox/ZZZtop0.png"), new PressedImage("!Style/ComboBox/top0.png"));
    public static Drawable bottomOpenImage = new StateImage(new NormalImage("!Style/ComboBox/ZZZbottom1.png"), new NormalImage("!Style/ComboBox/bottom1.png"));
    /**
     * Shared by all instances; set by PRESS and compared during PAINT.
     */
    public static ComboBox openedBox = null;
    public static Skin dropDownSkin = new Skin(Skin.DROP_DOWN), dropUpSkin = new Skin(Skin.DROP_UP), frameSkin = Skins.MENU_FRAME;
    /**
     * Screen position recorded on each PAINT and used by the next PRESS to place the popup.
     */
    int clickX;
    int clickY;
    private final MenuScreen dropList = new MenuScreen();
    /**
     * When set, drawn and measured instead of the list's selected item.
     */
    public Panel extra = null;
    /**
     * Set by CLOSE_REQUEST and cleared by the next PAINT.
     */
    private boolean pendingOpen = false;

    /**
     * 1 when the list opens below the box, 2 when above, 0 when opened in the non-arrow style.
     */
    public byte state = 0;
    /**
     * Horizontal shift of the shown item in arrow style, from getDropHeight.
     */
    int dropOffset = 0;

    public ComboBox() {
        this(Features.COMBOBOX);
    }

    public ComboBox(Feature feature) {
        super(feature);
        dropList.dirty = true;
    }

    /**
     * Picks the image by screen half and draws it as a height-by-height square at the right end of
     * the box.
     */
    private void drawArrow(Request request) {
        if (request.getViewY() < C_Canvas.screenSize.posY / 2) {
            request.view.painter.drawImage("!Style/ComboBox/top2.png", ImageLoader.instance.load("!Style/ComboBox/top2.png", false), width - height, 0, height, height);
        } else {
            request.view.painter.drawImage("!Style/ComboBox/bottom2.png", ImageLoader.instance.load("!Style/ComboBox/bottom2.png", false), width - height, 0, height, height);
        }
    }

    @Override
    public void handleEvent(Request request) {
        // Returns before the offset shift, so a hidden box does nothing.
        if (request.code == AppConstants.HIDDEN) {
            return;
        }
        request.setLocation(offsetX, offsetY);
        try {
            if (request.code == AppConstants.MEASURE) {
                if (isArrowStyle(GameEngine.current.resources.lookup)) {
                    if (request.getViewY() < C_Canvas.screenSize.posY / 2) {
                        state = 1;
                    } else {
                        state = 2;
                    }
                }
                dropList.adjustToCombo(this);
            }
            // In the lower half the list is measured first so its height is known: with clickY 500
            // and a list 200 high the popup starts at y 300.
            if (request.code == AppConstants.CLOSE_REQUEST) {
                pendingOpen = true;
            } else if (request.code == AppConstants.PRESS) {
                openedBox = this;
                if (clickY < C_Canvas.screenSize.posY / 2) {
                    state = 1;
                    dropList.adjustToCombo(this);
                    GameEngine.showPopup(dropList, clickX, clickY + this.height);
                } else {
                    state = 2;
                    dropList.adjustToCombo(this);
                    dropList.handleEvent(new Request(request.view, AppConstants.SYSTEM, AppConstants.MEASURE, null));
                    GameEngine.showPopup(dropList, clickX, clickY - dropList.height);
                }
                openedBox = this;
            } else if (request.code == AppConstants.PAINT) {
                dropList.fontStyle = request.view.painter.font;
                clickX = request.getViewX();
                clickY = request.getViewY();
                boolean arrowStyle = isArrowStyle(GameEngine.current.resources.lookup);
                if (arrowStyle) {
                    dropOffset = getDropHeight();
                }

                // The first PAINT after CLOSE_REQUEST draws the open-state skin in arrow style or
                // while touch is idle, otherwise the closed state.
                if (pendingOpen) {
                    if (arrowStyle || C_Canvas.isTouchIdle()) {
                        request.view.painter.drawSkin(Skin.OPEN_STATE, this);
                    } else {
                        request.view.painter.drawSkin(Skin.CLOSED_STATE, this);
                    }
                    pendingOpen = false;
                } else if (GameEngine.current.input.isEnabled() && openedBox == this) {
                    if (arrowStyle) {
                        if (request.getViewY() < C_Canvas.screenSize.posY / 2) {
                            state = 1;
                            request.view.painter.drawSkin(topIdleImage, this);
                        } else {
                            state = 2;
                            request.view.painter.drawSkin(bottomOpenImage, this);
                        }
                    } else {
                        state = 0;
                        request.view.painter.drawSkin(Skin.CLOSED_STATE, this);
                    }
                } else {
                    request.view.painter.drawSkin(Skin.OPEN_STATE, this);
                }
                if (arrowStyle) {
                    drawArrow(request);
                }

                dropList.getSelectedItem();

                Widget item;
                if (extra == null) {
                    item = dropList.getSelectedItem();
                } else {
                    item = extra;
                }

                // The item's offsets are zeroed so it draws at the box origin shifted by
                // dropOffset and the row margin, then restored for its own layout.
                if (item != null) {

                    int px = item.offsetX;
                    int py = item.offsetY;
                    item.offsetX = 0;
                    item.offsetY = 0;
                    int margin = MenuScreen.measureRows();
                    request.setLocation(dropOffset, margin);
                    try {
                        item.handleEvent(request);
                    } finally {
                        request.setLocation(-dropOffset, -margin);
                    }
                    item.offsetX = px;
                    item.offsetY = py;
                }
                // The triangle width comes from the open skin's sprite cell size, or the box
                // height when none is found; it points down in the upper half and up in the lower,
                // e.g. size 40 gives a 20 by 20 triangle.
                if (!arrowStyle) {
                    int x = width;
                    int y = (height >>> 1) - 3;
                    int viewY = request.getViewY();
                    request.view.painter.setGraphicsContext(request.view.painter.skins.colorOf(ResourceLookup.ARROW_COLOR, 0));
                    int size;
                    if (Skin.OPEN_STATE instanceof Skin) {
                        Drawable image = request.view.painter.skins.find(((Skin) Skin.OPEN_STATE).imageKey);
                        if (image instanceof SpriteSheet) {
                            size = ((SpriteSheet) image).cellSize;
                        } else {
                            size = 0;
                        }
                    } else {
                        if (Skin.OPEN_STATE instanceof SpriteSheet) {
                            size = ((SpriteSheet) Skin.OPEN_STATE).cellSize;
                        } else {
                            size = 0;
                        }
                    }
                    if (size == 0) {
                        size = height;
                    }
                    x = x - size;
                    int qa = size / 4;
                    if (viewY < C_Canvas.screenSize.posY / 2) {
                        request.view.painter.fillTriangle(x + size / 2, y + qa, x + qa, y - qa, x + size - qa, y - qa);
                    } else {
                        request.view.painter.fillTriangle(x + size / 2, y - qa, x + qa, y + qa, x + size - qa, y + qa);
                    }

                }
            } else if (request.code == AppConstants.MEASURE) {
                if (request.view != null) {
                    width = measure(request);
                    // restore puts the request back after the list is measured at this width.
                    Runnable restore = request.setSize(width, request.view.clipHeight);

                    try {
                        dropList.dispatchEvent(request);
                    } finally {
                        restore.run();
                    }

                    if (extra == null) {
                        height = dropList.getSelectedItem() == null ? 0 : dropList.getSelectedItem().getHeight();
                    } else {
                        extra.handleEvent(request);
                        height = extra.height;
                    }
                    height += MenuScreen.measureRows() * 2;
                } else {
                    ErrorReporter.report(this, "xcP.cEB==null");
                }
            } else {
                // Every other code goes straight to the list.
                this.dropList.dispatchEvent(request);
            }
        } finally {
            request.setLocation(-offsetX, -offsetY);
        }
    }

    /**
     * A StateImage is unwrapped to its second image before the path comparison.
     */
    public boolean isArrowStyle( ResourceLookup lookup) {
        if (Skin.OPEN_STATE instanceof Skin) {
            Drawable image = lookup.find(((Skin) Skin.OPEN_STATE).imageKey);
            if (image instanceof StateImage) {
                image = ((StateImage) image).second;
            }
            if (image instanceof NamedImage && "!Style/ComboBox/a1.png".equals(((NamedImage) image).path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 7/1020 of the width in landscape, 7/620 in portrait; e.g. width 1020 in landscape gives 7.
     */
    public int getDropHeight() {
        return GameEngine.current.width > GameEngine.current.height ? (width * 7) / 1020 : (width * 7) / 620;
    }

    @Override
    public void readState(StreamReader in) {
        boolean hasExtra = in.readFlag();
        if (hasExtra) {
            extra = new Panel();
            extra.readState(in);
        } else {
            extra = null;
        }
        super.readState(in);
        dropList.readWithFocus(in, this);
    }

    @Override
    public void writeState(StreamWriter out) {
        if (extra == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            extra.writeState(out);
        }
        super.writeState(out);
        dropList.writeState(out);
    }

    /**
     * Same as getDropHeight in landscape, but 9/620 of the width in portrait.
     */
    public int getArrowSize() {
        return GameEngine.current.width > GameEngine.current.height ? (width * 7) / 1020 : (width * 9) / 620;
    }

    @Override
    public String toString() {
        return "CLASS{54k}";
    }


}
