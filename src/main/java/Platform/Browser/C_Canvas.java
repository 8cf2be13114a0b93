/*
 * Runs the game on a GLSurfaceView that is its own renderer, passing input from the UI thread to
 * the GL render thread. Touch and key handlers write into frontState under lock. Each onDrawFrame
 * swaps frontState and backState, adds key repeat, and hands backState to engine.render, then to
 * engine.prepare, then draws the loading screen and message lines. During render the engine fills
 * the static nextChat, nextMap, newMap and nextState slots, and the frame reads them back to
 * switch chats and maps. GL object deletes can be queued from any thread and run at the start of
 * the next frame on the GL thread.
 */
package Platform.Browser;

import Platform.graphics.Image;

import Platform.system.AppBootstrap;
import Platform.widget.CompassMapView;

import app.feature.FontStyle;
import app.monitor.GameEngine;
import app.monitor.ViewState;
import app.serial.ClipView;
import app.serial.Point;
import app.serial.Request;
import app.chat.ChatPanel;
import app.chat.Control;
import app.ui.list.MapPanel;

import media.image.ImageLoader;

import content.assets.Assets;

import tordania.core.FrameCounter;
import tordania.scene.Scene;

import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import start.MainActivity;

/**
 * GLSurfaceView that renders each frame through the {@link GameEngine}
 * and collects touch and key input into a double-buffered {@link ViewState}.
 */
public class C_Canvas extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Built once in onSurfaceChanged and kept across later surface changes; while it is null,
     * onTouchEvent ignores input.
     */
    private static GameEngine engine;
    /**
     * Each entry is drawn as one line per frame at x 4, with y stepping 40 px from 0; iteration
     * holds the Vector's own monitor.
     */
    private static final Vector messages = new Vector();
    public static Context appContext;
    private static int counter = 0;
    private static boolean ready = false;
    /**
     * Holds surface width in posX and height in posY, updated by resize on each surface change.
     */
    public static final Point screenSize = new Point(0, 0);
    /**
     * Horizontal movement between two sampled move events; set back to 0 on touch up.
     */
    public static int touchDeltaX;
    /**
     * Set to the view whose surface changed most recently.
     */
    public static C_Canvas instance;

    /**
     * Graphics facade. Null until the first surface change.
     */
    private static ClipView graphics = null;

    /**
     * Concurrent queue because the UI thread adds and other code may poll it from the render
     * thread.
     */
    public static ConcurrentLinkedQueue<MotionEvent> touchEvents = new ConcurrentLinkedQueue();
    /**
     * onDrawFrame sets this to null before engine.render and then compares it with currentChat, so
     * the engine must set it again on every frame to keep a chat.
     */
    public static ChatPanel nextChat = null;
    public static ChatPanel currentChat = null;
    /**
     * Set to null before each engine.render; whatever the engine leaves here becomes prevMap.
     */
    public static CompassMapView nextMap = null;
    /**
     * Map supplied on the last frame; onPause and onResume pause and resume its scene.
     */
    private static CompassMapView prevMap = null;
    /**
     * Set to null before each engine.render and copied into currentMap afterwards, so a frame in
     * which the engine sets nothing clears currentMap.
     */
    public static CompassMapView newMap = null;
    public static CompassMapView currentMap = null;
    /**
     * Set to null before each render; the value the engine leaves is copied to lastState.
     */
    public static Scene nextState = null;
    private static Scene lastState = null;
    static Vector<Control> queuedSprites = new Vector();
    public static long lastLoadTime = 0;
    /**
     * GL deletes must run on the thread that owns the context, so ids wait here until the start of
     * the next onDrawFrame.
     */
    private static ConcurrentLinkedQueue<Integer> framebufferDeletes = new ConcurrentLinkedQueue<Integer>();
    private static ConcurrentLinkedQueue<Integer> renderbufferDeletes = new ConcurrentLinkedQueue<Integer>();
    private static ConcurrentLinkedQueue<Integer> textureDeletes = new ConcurrentLinkedQueue<Integer>();

    /**
     *  Wall-clock timestamp of the current frame in ms.
     */
    public static long frameTime = System.currentTimeMillis();
    /**
     * Read in the constructor to create the frame counter, so it has to be set before construction
     * for the counter to exist.
     */
    public static boolean fenixEnabled = false;
    /**
     * Shorter screen side divided by 1500; a 1080x1920 surface gives 0.72.
     */
    public static float scale = 10.0f;

    // ── Input state ──────────────────────────────────────────────────────────
    private static boolean touchIdle = true;
    /**
     * X at the previous sampled move, used as the base for touchDeltaX.
     */
    private int lastTouchX;

    /**
     * May be called from any thread; the framebuffer is deleted when the next frame begins.
     */
    public static void queueFramebufferDelete(int id) {
        framebufferDeletes.add(id);
    }

    /**
     * Time (ms) of the last touch-down; move deltas are sampled only after 50 ms.
     */
    private long touchDownTime;

    /**
     * Needs graphics to be set first. tapSlop becomes the squared twenty-fourth of the shorter
     * side: 1080x1920 gives 45, so 2025.
     */
    private void resize(int w, int h) {
        GLES20.glViewport(0, 0, w, h);
        maxDimension = Math.max(w, h);
        screenSize.posX = w;
        screenSize.posY = h;
        tapSlop = Math.min(w, h) / 24;
        tapSlop *= tapSlop;
        C_Canvas.graphics.resize(w, h);
    }

    private int maxDimension;

    /**
     * Guards the frontState/backState swap, the key fields and the touch fields written by the
     * handlers.
     */
    private Object lock = new Object();
    /**
     * Written by input handlers; once swapped, it becomes backState and is handed to the engine.
     */
    private ViewState frontState = new ViewState();
    private ViewState backState = new ViewState();

    float offsetX = 0.0f;
    float offsetY = 0.0f;
    ByteBuffer pixelBuffer = null;

    /**
     * Draws the loading screen while the current map is still loading,
     * with a progress bar drawn by {@link MapPanel}.
     */
    private void drawLoading(Request request) {
        // Swallows every exception, so a loading screen that fails to draw does not stop the
        // frame.
        try {
            if (currentMap != null) {
                long now = System.currentTimeMillis();
                // Draws while progress is below 1, and for up to 200 ms after the last
                // lastLoadTime refresh once progress reaches 1.
                if (CompassMapView.loadProgress < 1f || now - lastLoadTime < 200L) {
                    // The centered wait image is used only when a scene is already loaded and at
                    // least 200 ms have passed since lastLoadTime.
                    if (CompassMapView.loadedScene != null && now - lastLoadTime >= 200L) {
                        graphics.clear();
                        int w = graphics.getWidth();
                        int h = graphics.getHeight();
                        Image loadWait = ImageLoader.instance.load("!load.png", false);
                        graphics.drawImage("!load.png", loadWait,
                                w / 2 - loadWait.getWidth() / 2, h / 2 - loadWait.getHeight() / 2);
                    } else {
                        if (CompassMapView.loadProgress < 1f) {
                            // Refreshed on each bar frame while loading, which keeps the next
                            // frames within 200 ms and so on the bar path.
                            lastLoadTime = now;
                        }
                        graphics.clear();
                        // Surfaces whose longer side is under 512 px get the smaller background
                        // image.
                        if (Math.max(screenSize.posX, screenSize.posY) < 512)
                            drawMessage("!LoadMap512.jpg");
                        else
                            drawMessage("!LoadMap.jpg");
                        // Progress goes in as a truncated percentage; 0.376 becomes 37.
                        MapPanel.drawLoadingScreen(request, (int) (CompassMapView.loadProgress * 100.0f), true, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GL drawing is on for every scene index except 2.
     */
    public static boolean isGlEnabled() {
        return Scene.getCurrentIndex()!=2;
    }


    public static void queueRenderbufferDelete(int id) {
        renderbufferDeletes.add(id);
    }

    public static boolean isReady()
    {
        return ready;
    }

    public static void queueTextureDelete(int id) {
        textureDeletes.add(id);
    }

    public static String getDeviceInfo() {
        return Build.BRAND + "  |  " + Build.MODEL + "  |  " + Build.VERSION.RELEASE;
    }

    public static CompassMapView getPaintMap() {
        return null;
    }

    public static boolean hasCamera() {
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isMobile() {
        return true;
    }

    public static String getVersionString() {
        return "Android | Client version " + MainActivity.version;
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static boolean isTouchIdle() {
        return touchIdle;
    }

    public void printError(Exception e, String s) {
        e.printStackTrace();
    }

    /**
     * Scales the image to a square the size of the longer side and centers it, cropping the
     * overflow. At 1080x1920 the offset is 420, so a 1920x1920 image is drawn at x -420.
     */
    public void drawMessage(String msg) {
        try {
            graphics.clear();
            int w = graphics.getWidth();
            int h = graphics.getHeight();
            if (h > w) {
                int offset = (h - w) / 2;
                Image titleW = ImageLoader.instance.load(msg, false);
                graphics.drawImage(msg, titleW, -offset, 0, h, h);
            } else {
                int offset = (w - h) / 2;
                Image titleW = ImageLoader.instance.load(msg, false);
                graphics.drawImage(msg, titleW, 0, -offset, w, w);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dirty mode draws only when a render is requested; continuous mode redraws without stopping.
     */
    public void setRenderOnDemand(boolean onDemand) {
        try {
            if (onDemand) {
                setRenderMode(RENDERMODE_WHEN_DIRTY);
            } else {
                setRenderMode(RENDERMODE_CONTINUOUSLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exits when the engine's display is closed and requests a redraw.
     */
    public boolean checkGameState() {
        try {
            if (GameEngine.current != null && GameEngine.current.display != null) {
                if (GameEngine.current.display.isClosed()) {
                    exitApp();
                }
                synchronized (lock) {
                    frontState.redraw = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int screenWidth() {
        return screenSize.posX;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int screenHeight() {
        return screenSize.posY;
    }

    public String getDeviceId() {
        return "null";
    }

    public ClipView getGraphics() {
        return graphics;
    }

    public String getPlatformId() {
        return "null";
    }

    public void resetGame() {
        try {
            if (!(engine == null || engine.display == null)) {
                // Has no effect until the engine and its display exist.
                engine.display.state = 153;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitApp() {
        // Ends the whole process at once, without the activity lifecycle.
        System.exit(0);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Stamped before any work so that everything in the frame reads one timestamp.
        frameTime = System.currentTimeMillis();
        try {
            // Each queue is drained fully, one id per GL call, before any drawing.
            while (!framebufferDeletes.isEmpty()) {
                GLES20.glDeleteFramebuffers(1, new int[]{framebufferDeletes.poll().intValue()}, 0);
            }
            while (!renderbufferDeletes.isEmpty()) {
                GLES20.glDeleteRenderbuffers(1, new int[]{renderbufferDeletes.poll().intValue()}, 0);
            }
            while (!textureDeletes.isEmpty()) {
                GLES20.glDeleteTextures(1, new int[]{textureDeletes.poll().intValue()}, 0);
            }
            // endFrame is in the finally block, so it still runs when render, prepare or the
            // overlays throw.
            graphics.beginFrame();
            try {
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                synchronized (lock) {
                    // After the swap, backState holds everything input wrote since the last frame.
                    // The new frontState is reset but keeps the last touch position, so the
                    // position lasts between touch events.
                    ViewState tempState = frontState;
                    frontState = backState;
                    backState = tempState;
                    frontState.reset();
                    frontState.touchX = backState.touchX;
                    frontState.touchY = backState.touchY;
                }
                // The engine draws through the shared ClipView that the state now carries.
                backState.graphics = graphics;
                // A fresh key press is delivered once; a held key repeats after 350 ms. The key
                // fields are read and cleared under the lock the key handlers write them under.
                synchronized (lock) {
                    // A pending press takes priority and is cleared after one frame; with no
                    // pending press, a held direction is reported only once 350 ms have passed
                    // since keyTime.
                    if (pendingKeyX == 0 && pendingKeyY == 0) {
                        if (!(keyX == 0 && keyY == 0)) {
                            long delta = System.currentTimeMillis() - keyTime;
                            if (delta > 350) {
                                backState.keyDeltaX = keyX;
                                backState.keyDeltaY = keyY;
                            }
                        }
                    } else {
                        backState.keyDeltaX = pendingKeyX;
                        backState.keyDeltaY = pendingKeyY;
                        pendingKeyX = 0;
                        pendingKeyY = 0;
                    }
                }
                // Cleared so that only the values the engine sets during this render count.
                nextChat = null;
                nextMap = null;
                newMap = null;
                nextState = null;
                engine.render(backState);
                prevMap = nextMap;
                // The old map's scene is paused when the engine switches to a different map or
                // supplies none.
                if (!(currentMap == newMap || currentMap == null || currentMap.scene == null)) {
                    currentMap.scene.onPause();
                }
                currentMap = newMap;
                lastState = nextState;
                // When the engine stops supplying a chat, its smilies are removed from the
                // display before the reference is dropped.
                if (currentChat != nextChat) {
                    if (nextChat == null && currentChat != null) {
                        GameEngine.current.display.removeScreen(currentChat.getSmilies());
                    }
                    currentChat = nextChat;
                }
                // The Request prepared from this frame's state tells drawLoading which loading
                // screen to draw.
                Request loadTarget = engine.prepare(backState);
                drawLoading(loadTarget);
                // Checked without the lock first so that frames with no messages skip the monitor.
                if (!messages.isEmpty()) {
                    synchronized (messages) {
                        graphics.setFont(font);
                        int y = 0;
                        for (int i = 0; i < messages.size(); i++) {
                            String s = (String) messages.elementAt(i);
                            graphics.drawString(s, 4, y);
                            y += 40;
                        }
                    }
                }
            } finally {
                graphics.endFrame();
            }
            // Ticked after endFrame, so the count includes the whole frame.
            if (fenixEnabled) {
                CompassMapView.frameCounter.tick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In touch mode the first arrow or center press only leaves touch mode; after a touch, the
        // first right press only clears touchIdle and a second sets keyX and pendingKeyX to 1.
        // Menu always sets menuPressed.
        boolean flag = false;
        try {
            synchronized (lock) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP /*19*/:
                        if (!touchIdle) {
                            keyTime = System.currentTimeMillis();
                            keyY = -1;
                            pendingKeyY = -1;
                            break;
                        } else {
                            touchIdle = false;
                            break;
                        }
                    case KeyEvent.KEYCODE_MENU /*82*/:
                        frontState.menuPressed = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER /*23*/:
                        if (touchIdle) {
                            touchIdle = false;
                            break;
                        } else {
                            frontState.selectPressed = true;
                            break;
                        }
                    case KeyEvent.KEYCODE_DPAD_DOWN /*20*/:
                        if (!touchIdle) {
                            keyTime = System.currentTimeMillis();
                            keyY = 1;
                            pendingKeyY = 1;
                            break;
                        } else {
                            touchIdle = false;
                            break;
                        }
                    case KeyEvent.KEYCODE_DPAD_LEFT /*21*/:
                        if (!touchIdle) {
                            keyTime = System.currentTimeMillis();
                            keyX = -1;
                            pendingKeyX = -1;
                            break;
                        } else {
                            touchIdle = false;
                            break;
                        }
                    case KeyEvent.KEYCODE_DPAD_RIGHT /*22*/:
                        if (!touchIdle) {
                            keyTime = System.currentTimeMillis();
                            keyX = 1;
                            pendingKeyX = 1;
                            break;
                        } else {
                            touchIdle = false;
                            break;
                        }
                }
            }
            // The platform handler runs for every key, whether or not it was used above.
            flag = super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Held direction, -1, 0 or 1, per axis; cleared on key up and repeated by onDrawFrame after
     * 350 ms.
     */
    private byte keyX;
    private byte keyY;
    /**
     * One-shot direction that the next frame delivers once and then clears.
     */
    private byte pendingKeyX;
    private byte pendingKeyY;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        try {
            synchronized (lock) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP /*19*/:
                    case KeyEvent.KEYCODE_DPAD_DOWN /*20*/:
                        keyY = 0;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT /*21*/:
                    case KeyEvent.KEYCODE_DPAD_RIGHT /*22*/:
                        keyX = 0;
                        break;
                }
            }
            flag = super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Requests a GLES 2 context and renders continuously with this view as the renderer.
     */
    public C_Canvas(Context context) {
        super(context);
        AppBootstrap.init(context);
        appContext = context;
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        setFocusable(true);
        if (fenixEnabled) {
            CompassMapView.frameCounter = new FrameCounter();
        }
    }

    /**
     * Only calls super, so the bootstrap, context and renderer setup of the other constructor does
     * not run here.
     */
    public C_Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            if (prevMap != null) {
                prevMap.pauseScene();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (prevMap != null) {
            prevMap.resumeScene();
        }
    }

    /**
     * Runs on every surface change. It reloads assets and restarts the engine each time, but
     * creates the ClipView and the engine only once.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        instance = this;
        try {
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
            Assets.load();
            scale = (float) Math.min(width, height) / 1500.0f;
            if (graphics == null) {
                // Sized from the longer side at first creation; later sizes reach it through
                // resize.
                graphics = new ClipView(Math.max(width, height));
            }
            graphics.setTarget(this);
            graphics.initialize();
            resize(width, height);
            if (engine == null) {
                engine = new GameEngine(this);
            }
            engine.start(graphics, true);
            if (fenixEnabled) {
                CompassMapView.frameCounter.resize(width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            if (fenixEnabled) {
                CompassMapView.frameCounter.create();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false until the engine exists, so early touches go unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean flag = false;
        if (engine != null) {
            MainActivity.gestureDetector.onTouchEvent(e);
            try {
                // While a map is shown, its scene takes a copy of each touch, with all pointers,
                // on the render thread.
                if (currentMap != null) touchEvents.add(MotionEvent.obtain(e));
                // Masking with ACTION_MASK drops the pointer index bits, so pointer down and up events
                // compare against the plain action codes.
                int eventAction = e.getAction() & MotionEvent.ACTION_MASK;
                if (eventAction == MotionEvent.ACTION_DOWN) Control.pressed = true;
                if (eventAction == MotionEvent.ACTION_UP) Control.pressed = false;
                // Cleared by the first touch that arrives once the current engine reports it is
                // loaded.
                if (loadPending && GameEngine.current.isLoaded()) {
                    loadPending = false;
                }
                // Any touch returns input to touch mode, so the next arrow or center press only
                // leaves it.
                touchIdle = true;
                synchronized (lock) {
                    // After masking, a second finger's down also matches, restarting the tap at
                    // pointer 0's coordinates.
                    if (eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_POINTER_1_DOWN) {
                        touchDownTime = System.currentTimeMillis();
                        downX = (int) e.getX();
                        downY = (int) e.getY();
                        lastTouchX = downX;
                        frontState.touchX = downX;
                        frontState.touchY = downY;
                        frontState.downPoint = new Point(frontState.touchX, frontState.touchY);
                        tapped = true;
                    } else if (eventAction == MotionEvent.ACTION_MOVE) {
                        long delta = System.currentTimeMillis() - touchDownTime;
                        // Moves within 50 ms of the down do not move lastTouchX. For a down at x
                        // 100 and a move to 130 at 80 ms, touchDeltaX is 30.
                        if (delta > 50L) {
                            int currentX = (int) e.getX();
                            touchDeltaX = currentX - lastTouchX;
                            lastTouchX = currentX;
                        }

                        int moveX = (int) e.getX();
                        int moveY = (int) e.getY();
                        frontState.movePoint = new Point(moveX, moveY);
                        // Moving past the slop on either axis cancels the tap.
                        int dx = moveX - downX;
                        int dy = moveY - downY;
                        // Comparing squares avoids a square root. With a slop of 2025, a move of
                        // 46 px on either axis cancels the tap.
                        if (dx * dx > tapSlop || dy * dy > tapSlop) {
                            tapped = false;
                        }
                    } else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_POINTER_1_UP) {
                        // Pointer up of a second finger also lands here after masking and reports
                        // pointer 0's position.
                        touchDeltaX = 0;
                        frontState.touchX = (int) e.getX();
                        frontState.touchY = (int) e.getY();
                        frontState.upPoint = new Point(frontState.touchX, frontState.touchY);
                        frontState.tapped = tapped;
                    }
                    flag = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Position of the last down, the origin for the tap slop test.
     */
    int downX, downY;

    private long startTime = System.currentTimeMillis();

    /**
     * Squared distance a touch may move and still count as a tap.
     */
    private int tapSlop = 100;
    /**
     * Set on down, cleared once a move passes the slop, and copied to frontState on up.
     */
    private boolean tapped = false;

    boolean loadPending = false;

    /**
     * Yellow font used for the message lines drawn each frame.
     */
    FontStyle font = new FontStyle("georgia.ttf", false, false, false, false, 0xFFFF00, (byte) 0, (byte) 0);

    /**
     * Time (ms) of the last arrow key press; a held key repeats after 350 ms.
     */
    private long keyTime = 0;

    int overlayX = -1;
    int overlayY = -1;
    int overlayZ = -1;

    long createTime = System.currentTimeMillis();

    @Override
    public String toString() {
        return "CLASS{79}";
    }
}
