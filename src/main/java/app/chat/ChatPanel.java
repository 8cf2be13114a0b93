/*
 * A scrolling chat view that keeps a capped list of message panels stacked upward above an input
 * bar and routes every event to both. buildPanel assembles the input bar (smiley, close and send
 * buttons around a single- or multi-line editor) unless a deserialized input panel is supplied,
 * and buildSmileys makes the smiley grid that is created lazily on the first SMILEY request.
 * handleEvent shifts the request into local coordinates and handles send, template, reset and
 * add-message codes. It forwards the request to the message items with the log's scroll offset,
 * eases the input bar toward its target position over time, and re-lays out the items when
 * measuring or when the eased position moved. readState must run before events arrive, because
 * content is only built there and handleEvent ignores everything while it is null.
 */
package app.chat;

import Platform.Browser.C_Canvas;

import app.config.AppConstants;
import app.event.Event;
import app.event.EventWrapper;
import app.feature.Feature;
import app.graphics.Drawable;
import app.graphics.PlainImage;
import app.graphics.ScaledImage;
import app.graphics.SpriteSheet;
import app.graphics.Texture;
import app.log.MessageLog;
import app.log.MessageLogImpl;
import app.monitor.GameEngine;
import app.serial.ObjectList;
import app.serial.ObjectMap;
import app.serial.Point;
import app.serial.Request;
import app.serial.Streamable;
import app.value.StringValue;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.ui.Container;
import app.graphics.BackgroundImage;
import app.ui.list.MapPanel;
import app.ui.panel.Panel;
import app.ui.content.ContentRenderer;
import app.ui.content.SmileyMap;

import java.util.ArrayList;

import Platform.Assets.SmileyNames;

public class ChatPanel extends Container {
    /**
     * Shared by every instance; when true, items receive no presses or touches, and scrollPos
     * eases toward freeSpace instead of bottomY.
     */
    public static boolean compactMode = false;
    /**
     * Shared by every instance and read only to derive freeSpace.
     */
    public static int viewHeight = 0;
    private static Integer nameKey = AppConstants.idOf("name");
    private static Integer msgKey = AppConstants.idOf("msg");
    /**
     * Read from state and sent along with each non-empty message text in the queued Request.
     */
    private int posX;
    private int posY;
    /**
     * Input bar built by readState; while it is null every request is ignored.
     */
    private Panel content;
    /**
     * Trimming happens only when the item count equals maxMessages - 2, so with the default of 40
     * the list holds at most 38 items.
     */
    private int maxMessages = 40;
    /**
     * Scroll state for the message items; a Y above 10 counts as scrolled away from the newest
     * messages.
     */
    MessageLog log = new MessageLogImpl();
    /**
     * Oldest first; layout walks it from the end so the newest item sits lowest.
     */
    ArrayList<Panel> visibleItems = new ArrayList<Panel>();
    /**
     * Items that arrived while scrolled away; their heights are added to the log position at the
     * next relayout so the visible messages do not jump.
     */
    ArrayList<Panel> pendingItems = new ArrayList<Panel>();
    /**
     * Copied once per ObjectMap message, so the template itself is never filled; SET_TEMPLATE
     * replaces it.
     */
    Panel messageTemplate = (Panel) new Panel().setTemplate("{?name}{?msg}").build();
    int freeSpace = 0;
    /**
     * Height minus content height: the y where the input bar rests and the bottom edge the items
     * are stacked from.
     */
    int bottomY = 0;
    /**
     * Eased y of the input bar; a difference from lastScrollPos triggers a relayout.
     */
    float scrollPos = 0;
    float lastScrollPos = 0;
    /**
     * One Drawable shared by every item built from the template.
     */
    Drawable background = new Texture("!smilies/backgroundReports.png");
    private MapPanel smilies = null;
    private Panel input = null;
    private MapPanel smileyPanel = null;
    private boolean visible = true;
    /**
     * Starts at 0, so the first easing step sees a huge deltaTime and scrollPos lands almost
     * exactly on its target.
     */
    long lastTime = 0;

    public ChatPanel(Feature feature) {
        super(feature);
    }

    /**
     * Returns content untouched when it is non-null; otherwise builds a bar whose smiley and send
     * actions target chat.id, so they come back to this panel's handleEvent as SMILEY and SEND,
     * while close goes to SYSTEM as RELEASE.
     */
    public static Panel buildPanel(Panel content, MapPanel smilies, boolean visible, ChatPanel chat) {
        Panel panel;
        if (content == null) {
            EventWrapper smileyButtonAction = EventWrapper.wrap(new Event('g', chat.id, AppConstants.SMILEY, null));
            EventWrapper closeButtonAction = EventWrapper.wrap(new Event('g', AppConstants.SYSTEM, AppConstants.RELEASE, null));
            EventWrapper sendButtonAction = EventWrapper.wrap(new Event('g', chat.id, AppConstants.SEND, null));

            ChatButtons buttons = new ChatButtons()
                    .setSmileyIcon(new ScaledImage("!chat/smile_button.png").scaledBy(0.11518716F))
                    .setSmileyActiveIcon(new ScaledImage("!chat/smile_button_active.png").scaledBy(0.11518716F))
                    .setCloseIcon(new ScaledImage("!chat/close_button.png").scaledBy(0.11518716F))
                    .setCloseActiveIcon(new ScaledImage("!chat/close_button_active.png").scaledBy(0.11518716F))
                    .setSmileyAction(smileyButtonAction)
                    .setCloseAction(closeButtonAction);

            Control send = new Control("", sendButtonAction);
            send.icon = new ScaledImage("!chat/tosend_button.png").scaledBy(0.11518716F);
            // The same active send icon object is also stored on the button row.
            send.activeIcon = buttons.sendActive = new ScaledImage("!chat/tosend_button_active.png").scaledBy(0.11518716F);
            Container edit;
            if (visible) {
                edit = new MultilineInput(chat.id);
            } else {
                edit = new SingleLineInput(chat.id);
            }
            // Repeats the visible choice because the idle and active image fields exist separately
            // on each editor type.
            if (edit instanceof MultilineInput) {
                ((MultilineInput) edit).idleImage = new PlainImage("!chat/input.png");
                ((MultilineInput) edit).activeImage = new PlainImage("!chat/input_active.png");
            } else {
                ((SingleLineInput) edit).idleImage = new PlainImage("!chat/input.png");
                ((SingleLineInput) edit).activeImage = new PlainImage("!chat/input_active.png");
            }

            panel = new Panel()
                    .setSeparator("-#-")
                    .add(buttons)
                    .add(edit)
                    .add(send);
            panel.gap = 12;
            panel.background = new PlainImage("!chat/bg_chat.png");
        } else {
            panel = content;
        }
        return panel;
    }

    /**
     * Builds one cell per entry in SmileyNames.names, keyed "{name}"; cell i sends SMILEY_SELECTED
     * back to this chat with a one-character string of code SMILEY_BASE + i, so index 2 sends
     * SMILEY_BASE + 2.
     */
    public static MapPanel buildSmileys(ChatPanel chat) {
        SmileyMap smilyMap = new SmileyMap();
        for (int i = 0; i < SmileyNames.names.length; i++) {
            EventWrapper action = EventWrapper.wrap(new Event('g', chat.id, AppConstants.SMILEY_SELECTED, new StringValue("" + (char) (ContentRenderer.SMILEY_BASE + i))));
            action.setFlags((byte) 0);
            smilyMap.put("{" + SmileyNames.names[i] + "}", action);
        }
        MapPanel panel = new MapPanel(smilyMap);
        panel.setCellSize(33);
        panel.columns = 3;
        panel.frame = new BackgroundImage(new SpriteSheet("!chat/smile_bubble.png", 0, 50, 12, 12, 50), 12, 12, 12, 50);
        panel.spacing = 8;
        return panel;
    }

    @Override
    public int getWidth() {
        return this.width;
    }


    public void setMaxMessages(int maxMessages) {
        this.maxMessages = maxMessages;
    }

    /**
     * Handles sending, the smiley popup, incoming messages, scrolling and layout of the chat.
     */
    @Override
    public void handleEvent(Request request) {
        // Nothing is handled until readState has built the input bar.
        if (content != null) {
            if (request.kind == AppConstants.FOCUS) {
                C_Canvas.nextChat = this;
            }
            super.handleEvent(request);
            // A RESET is complete once the log has scrolled back to 0.
            if (pendingClear && log.getY() == 0) {
                pendingClear = false;
            }
            // Fires INPUT_VALUE with null data and then reads go.data, so the text comes from
            // whichever handler filled it; non-empty text is queued and the editor is cleared with
            // an empty StringValue, while empty or non-string input calls sendEmpty.
            if (request.code == AppConstants.SEND) {
                fireEvent(new Event('g', id, AppConstants.RESET, null));
                Event go = new Event('g', this.id, AppConstants.INPUT_VALUE, null);
                fireEvent(go);
                Streamable value = go.data;
                if (value instanceof StringValue && !"".equals(((StringValue) value).getText())) {
                    Request.queue.enqueue(new Request(posX, posY, go.data));
                    fireEvent(new Event('g', this.id, AppConstants.INPUT_VALUE, new StringValue()));
                } else {
                    GameEngine.current.sendEmpty();
                }
            } else if (request.code == AppConstants.SMILEY) {
                // Deserialized smilies take precedence; the chosen grid is kept and reused on
                // every later SMILEY request.
                if (smileyPanel == null) {
                    if (smilies != null) {
                        smileyPanel = smilies;
                    } else {
                        smileyPanel = buildSmileys(this);
                    }
                }
                Request.dispatcher.dispatch(new Event('g', AppConstants.SYSTEM, AppConstants.SMILEYS, smileyPanel));
            } else {
                if (smileyPanel != null) {
                    // Keeps the smiley grid scrolled in step with the eased input bar.
                    smileyPanel.scrollY = -(int) (height - scrollPos);
                }
                // Moves into local coordinates; the outer finally moves back even if a handler
                // throws.
                request.setLocation(offsetX, offsetY);
                if (request.view != null && request.code == AppConstants.PAINT) {
                    request.view.painter.setClip(0, 0, getWidth(), getHeight());
                }
                try {
                    if (request.kind == id) {
                        // The input bar sees the code as SMILEY_RELAY; the original code is
                        // restored so the rest of this method and the caller still see
                        // SMILEY_SELECTED.
                        if (request.code == AppConstants.SMILEY_SELECTED) {
                            request.code = AppConstants.SMILEY_RELAY;
                            this.content.handleEvent(request);
                            request.code = AppConstants.SMILEY_SELECTED;
                        } else if (request.code == AppConstants.SET_TEMPLATE) {
                            if (request.value instanceof Panel) {
                                this.messageTemplate = (Panel) request.value;
                            }
                        } else if (request.code == AppConstants.RESET) {
                            log.setTargetY(0);
                            pendingClear = true;
                        } else if (request.code == AppConstants.ADD_MESSAGE) {
                            Panel item;
                            if (request.value instanceof ObjectMap) {
                                try {
                                    ObjectMap map = (ObjectMap) request.value;
                                    map.setEnabled(true);
                                    item = (Panel) ObjectMap.copyObject(messageTemplate);
                                    item.background = background;
                                    item.handleEvent(new Request(request.view, AppConstants.SYSTEM, AppConstants.MESSAGE_ADDED, map));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    item = null;
                                }
                            } else if (request.value instanceof Panel) {
                                item = (Panel) request.value;
                            } else if (request.value instanceof ObjectList) {
                                ObjectList list = (ObjectList) request.value;
                                if (list.size() >= 2) {
                                    Streamable panel = list.get(0);
                                    Streamable map = list.get(1);
                                    if (panel instanceof Panel && map instanceof ObjectMap) {
                                        item = (Panel) panel;
                                        item.handleEvent(new Request(request.view, AppConstants.SYSTEM, AppConstants.MESSAGE_ADDED, map));
                                    } else {
                                        item = null;
                                    }
                                } else {
                                    item = null;
                                }
                            } else {
                                item = null;
                            }
                            if (item != null) {
                                // Drops the oldest item before appending, keeping the count at
                                // maxMessages - 2.
                                if (visibleItems.size() == getMaxMessages() - 2) {
                                    visibleItems.remove(0);
                                }
                                visibleItems.add(item);
                                if (!pendingClear && log.getY() > 10) {
                                    pendingItems.add(item);
                                }
                            }
                            GameEngine.returnCode = 764;
                        }
                    }
                    // Height comes from the painter's text height, less this panel's offsetY and 5
                    // more pixels.
                    if (request.code == AppConstants.MEASURE) {
                        width = super.measure(request);
                        height = request.view.painter.getTextHeight() - offsetY - 5;
                    }
                    if (request.code == AppConstants.PAINT) log.startScroll();
                    if (request.code == AppConstants.TOUCH_END) log.stopScroll();
                    if (request.code == AppConstants.SCROLL)
                        log.setPosition(log.getX(), log.getY());
                    if (request.code == AppConstants.MOVE)
                        request.name = AppConstants.ALIGN_DONE;

                    // A Point with no name moves the log by that delta; ANCHOR_CENTER moves it so
                    // the pointer lands at the centre, e.g. width 300 and pointer x 100 add 50 to
                    // x. The position and ALIGN_DONE are set only when the result differs from the
                    // target.
                    if (request.code == AppConstants.ANCHOR) {

                        int x = log.getX();
                        int y = log.getY();

                        if (request.value instanceof Point) {
                            if (request.name == null) {
                                Point point = (Point) request.value;
                                x += point.posX;
                                y += point.posY;
                            } else if (request.name == AppConstants.ANCHOR_CENTER) {
                                x += this.width / 2 - request.pointerX();
                                y += this.height / 2 - request.pointerY();
                            }
                        }


                        if (!(y == log.getTargetY() && x == log.getTargetX())) {
                            log.setPosition(x, y);
                            request.name = AppConstants.ALIGN_DONE;
                        }
                    }
                    // Items only see touches above the input bar; the added shift makes them move
                    // with the bar as it eases, and the finally undoes exactly the same offset.
                    if (!(request.kind == AppConstants.TOUCH && request.pointerY() >= content.offsetY)) {
                        int shift = content.offsetY - bottomY;
                        request.setLocation(log.getX(), log.getY() + shift);
                        try {
                            if (!(request.code == AppConstants.PRESS && compactMode)) {
                                if (!(compactMode && request.kind == AppConstants.TOUCH)) {

                                    for (int i = 0; i < visibleItems.size(); i++) {
                                        visibleItems.get(i).handleEvent(request);
                                    }

                                }
                            }
                        } finally {
                            request.setLocation(-log.getX(), -log.getY() - shift);
                        }
                    }

                    // Exponential easing by elapsed time, skipped on PAINT: from scrollPos 0
                    // toward bottomY 100 with deltaTime 200 gives (0·200 + 100·200) / 400 = 50,
                    // halfway; deltaTime 0 leaves it unchanged.
                    if (request.code != AppConstants.PAINT) {
                        // eases the content toward its target position over elapsed time
                        long time = System.currentTimeMillis();
                        long deltaTime = time - lastTime;
                        if (!compactMode) {
                            scrollPos = (scrollPos * 200 + bottomY * deltaTime) / (deltaTime + 200.0F);
                        } else {
                            scrollPos = (scrollPos * 100 + freeSpace * deltaTime) / (deltaTime + 100.0F);
                        }
                        lastTime = time;
                        content.offsetY = (int) scrollPos;
                    }
                    // The input bar only sees touches below its top edge.
                    if (!(request.kind == AppConstants.TOUCH && request.pointerY() <= content.offsetY)) {
                        content.handleEvent(request);
                    }
                    freeSpace = viewHeight - offsetY - content.getHeight() - 2;
                    // In non-compact mode the easing is overridden here and the bar snaps to
                    // bottomY.
                    if (request.code == AppConstants.MEASURE || lastScrollPos != scrollPos) {
                        lastScrollPos = scrollPos;
                        bottomY = height - content.getHeight();
                        int startY;
                        if (!compactMode) {
                            scrollPos = bottomY;
                            content.offsetY = (int) scrollPos;
                            startY = bottomY;
                        } else {
                            startY = bottomY;
                        }
                        int y = startY;

                        // Stacks items upward from startY, newest first: with startY 500 and
                        // heights 60 (newest) and 40, the newest gets offsetY 440 and the older
                        // one 400.
                        for (int i = visibleItems.size() - 1; i >= 0; i--) {
                            Panel p = visibleItems.get(i);
                            y -= p.getHeight();
                            p.offsetY = y;
                        }
                        // y is the top of the stack; when it lies above the top (negative in
                        // non-compact mode) its magnitude becomes the log's fourth margin, e.g. y
                        // = -80 gives 80, and positive values clamp to 0.
                        int dh = (int) (y - (bottomY - scrollPos));
                        if (dh > 0) {
                            dh = 0;
                        }


                        log.setMargins(0, 0, 0, -dh);

                        // Adding the pending heights to both the current and the target Y keeps
                        // the same messages in view while scrolled away.
                        int additionalHeight = 0;
                        for (int i = 0; i < pendingItems.size(); i++) {
                            Panel p = pendingItems.get(i);
                            additionalHeight += p.getHeight();
                        }
                        pendingItems.clear();

                        log.setY(log.getY() + additionalHeight);
                        log.setTargetY(log.getTargetY() + additionalHeight);
                    }
                } finally {
                    // Flushes painting and undoes the local offset even when a handler throws.
                    if (request.view != null && request.code == AppConstants.PAINT) {
                        request.view.painter.flush();
                    }
                    request.setLocation(-offsetX, -offsetY);
                }
            }
        }
    }

    public void setInput(Panel input) {
        this.input = input;
    }

    public void setSmilies(MapPanel smilies) {
        this.smilies = smilies;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public MapPanel getSmilies() {
        return smilies;
    }

    @Override
    public void readState(StreamReader in) {
        super.readState(in);
        setMaxMessages(in.readNumber());
        posX = in.readInt();
        posY = in.readInt();
        boolean customInput = false;
        boolean customSmileys = false;
        boolean visibleInput = false;
        {
            int data = in.readByte();
            if ((data & 0x1) > 0) {
                customInput = true;
            }
            if ((data & 0x2) > 0) {
                customSmileys = true;
            }
            if ((data & 0x4) > 0) {
                visibleInput = true;
            }
        }
        if (customInput) {
            setInput(new Panel(defaultFeature));
            getInput().readState(in);
        }
        if (customSmileys) {
            setSmilies(new MapPanel());
            getSmilies().read(in);
        }
        setVisible(visibleInput);
        this.content = buildPanel(this.getInput(), this.getSmilies(), isVisible(), this);
    }

    @Override
    public void writeState(StreamWriter out) {
        // The flag byte is written before the optional parts so readState knows which of them
        // follow.
        super.writeState(out);
        out.writeNumber(getMaxMessages());
        out.writeInt(posX);
        out.writeInt(posY);
        out.writeByte(((getInput() != null) ? 0x1 : 0) | ((getSmilies() != null) ? 0x2 : 0) | (isVisible() ? 0x4 : 0));
        if (getInput() != null) {
            getInput().writeState(out);
        }
        if (getSmilies() != null) {
            getSmilies().write(out);
        }
    }

    public Panel getInput() {
        return this.input;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getMaxMessages() {
        return this.maxMessages;
    }

    /**
     * Set by RESET and cleared once the log's Y reaches 0.
     */
    boolean pendingClear = false;
}
