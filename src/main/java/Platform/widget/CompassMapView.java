/*
 * Shows a map scene chosen from serialized map data and, in compass mode, draws a rotatable
 * compass and an optional sector slider over it. read fills the fields, loads the table asset
 * through loadAsset and readTable, waits for the engine to flag the variant ready, then builds the
 * scene. handleMessage is the single entry point for later messages: it routes each one first to
 * the attached panel, then to the compass and slider, and last to the scene. A PAINT publishes
 * this view in static fields, which lets the static sendSelection build requests from the sorted
 * table of the current variant.
 */
package Platform.widget;

import Platform.Browser.C_Canvas;
import Platform.Files;
import Platform.graphics.Image;

import app.ErrorReporter;
import app.buffer.Buffers;
import app.serial.ByteBlob;
import app.serial.ObjectList;
import app.serial.Point;
import app.serial.Request;
import app.serial.Streamable;
import app.serial.record.BlockSet;
import app.serial.record.TaggedSlot;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.StringValue;
import app.monitor.GameEngine;
import app.config.AppConstants;
import app.event.Listener;
import app.feature.Feature;
import app.feature.Features;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.ui.UiTable;
import app.ui.panel.Panel;

import android.opengl.GLES20;
import android.util.FloatMath;

import tordania.core.Engine;
import tordania.core.FrameCounter;
import tordania.picking.ButtonListener;
import tordania.scene.CastleScreen;
import tordania.scene.LoginScene;
import tordania.scene.OrbitCameraScene;
import tordania.scene.OrbitScene2;
import tordania.scene.OrbitScene;
import tordania.scene.OrbitView;
import tordania.scene.RobotScene;
import tordania.scene.Scene;

import java.io.InputStream;

import lombok.SneakyThrows;

import media.control.Gate;
import media.image.ImageLoader;

import content.assets.Assets;

public class CompassMapView extends UiTable implements Streamable, Listener
{

	private static Listener sender;
	private static CompassMapView activeMap;
	/**
	 * Centre of the compass on screen; static, so shared by every instance and recomputed on each
	 * compass-mode PAINT.
	 */
	static float compassLeft = 100, compassTop = 100;
	static private int pendingSelection = 0;
	/**
	 * Compass radius in pixels; presses farther than this from the centre are ignored.
	 */
	static float compassRadius = 70;
	static private long lastSelectTime = 0;
	public boolean editing = false;
	public int cursorX = 0;
	public int cursorY = 0;
	public int originX;
	public int originY;
	public String assetPath;
	public int sceneId;
	public int mapType;
	public int mapRow;
	public int mapColumn;
	public int mapHeight;
	/**
	 * Compass rotation in radians, added to the fixed angle offsets used by both the press test
	 * and the drawing.
	 */
	public float heading = 0;
	public int mapLevel = AppConstants.DEFAULT_MODE;
	public BlockSet mapData = null;
	/**
	 * Set to 0, 1 or 2 from mapType in read; selects the part of mapData, the sortedTable row and,
	 * for 2, compass mode.
	 */
	public int variant;
	public static boolean initialized = false;
	public static Scene loadedScene = null;
	/**
	 * Progress of the scene at the last PAINT; the compass is only drawn once it reaches 1.
	 */
	public static float loadProgress = 0F;	
	public static FrameCounter frameCounter	;
	/**
	 * Compass faces indexed by aimSector: 0 for no sector, 1 to 4 for the pressed quarter.
	 */
	private final static String[] compassHeadFrames = { 
			"!compass0.png", 
			"!compass1.png",
			"!compass2.png", 
			"!compass3.png",
			"!compass4.png"	};
	/**
	 * Eight animation frames shown in turn while idle.
	 */
	private static final String[] compassNeedleFrames = { "!compass0_1.png",
			"!compass0_2.png", 
			"!compass0_3.png",
			"!compass0_4.png", 
			"!compass0_5.png",
			"!compass0_6.png", 
			"!compass0_7.png",
			"!compass0_8.png", 
		};
	Panel eventHandler = null;
	public Scene scene;
	/**
	 * Four tables filled by readTable format 1 and indexed by variant; a table read with length 0
	 * stays null.
	 */
	SortKey sortedTable[][] = new SortKey[4][];	
	/**
	 * Quarter of the compass under the last press, 1 to 4, or 0 when none is held.
	 */
	int aimSector = 0;
	boolean idle = true;
	/**
	 * Sector kept from the last release, sent on the next drag and then cleared.
	 */
	int savedAim = 0;
	int spareCounter = 0;

	
	public static void sendSelection(int sector)
	{
		// Example: a send at 1000 ms sets lastSelectTime to 1000; a call at 1300 is dropped (300 ≤
		// 400) and one at 1450 is sent, because the time is only updated when a request goes out.
		long clock = System.currentTimeMillis();
		if(clock - lastSelectTime > 400) {
			lastSelectTime = clock;
			// Rate-limited to one request per 400 ms; later calls inside the window are dropped.
			// Depends on a PAINT having run first so sender and activeMap are set, and on
			// sortedTable[variant] holding at least sector+1 entries.
			sender.handleMessage(new Request(activeMap.sceneId, activeMap.mapHeight, new Point(activeMap.sortedTable[activeMap.variant][sector].value , activeMap.sortedTable[activeMap.variant][sector].id) ) );
		}
	}
	
	
	/**
	 * Handles every message in a fixed order: attached panel, FOCUS and READ, slider setup and
	 * slider input, then one branch of the layout, map-update, compass-input and paint chain, then
	 * the scene, and last the name rewrite. An exception that escapes any step disables the depth
	 * test, unloads assets and is printed rather than rethrown.
	 */
	@Override
	public synchronized void handleMessage(Request o) {
		
		try {
			
			if (eventHandler != null)
			{
				
				if((o.view != null) &&(o.view.canvas != null))
				{
					// Move the view into panel coordinates while the panel handles the message
					float offsetX = o.view.canvas.offsetX(); 
					float offsetY = o.view.canvas.offsetY() - GameEngine.engine.headerHeight() + 1; 
					// extraWidth is how far the view is wider than the screen; taking it off width
					// while the panel runs makes the view exactly screen-wide. For example, a
					// 1300-wide view on a 1200 screen is cut by 100.
					int extraWidth = o.view.width - C_Canvas.screenSize.posX   ;
					int contentAreaHeight = GameEngine.contentHeight - GameEngine.engine.headerHeight();					
					o.view.canvas.translate( - offsetX, - offsetY);
					o.view.width -= extraWidth; 
					try
					{
						// Messages of any kind but KIND_ALL always go through; KIND_ALL ones pass
						// only when the content area fits in the panel's height and the pointer
						// lies within the panel's width from baseX.
						if( (o.kind != AppConstants.KIND_ALL) || ((contentAreaHeight <= eventHandler.height()) && ( o.pointerX() - o.baseX() <=  eventHandler.width() )) )
						{
							eventHandler.handleMessage( o);							
						}
					}
					finally {
						// Restored in finally so the caller's view is unchanged even if the panel
						// throws.
						o.view.width += extraWidth; 
						o.view.canvas.translate(offsetX, offsetY);						
					}
				}
				else
				{
					eventHandler.handleMessage( o);
				}
			}

			if(o.code == AppConstants.FOCUS)	
			{
				// FOCUS marks this view as the canvas's next map.
				C_Canvas.nextMap = this;
			}
			
			if(o.code == AppConstants.READ)	
			{
				// A failed scene load is printed and does not stop the steps below.
				try
				{
					byte[] data = ((ByteBlob)o.value).data;
					scene.load(data);
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
			}

			// Slider setup is accepted from the main kind or from the kind held in extraFlags; the
			// list holds the labels, the sector ids and then float ratios.
			if(((o.kind == AppConstants.KIND_MAIN) || (o.kind == extraFlags)) && (o.code == AppConstants.SLIDER_SETUP))	
			{
				ObjectList frameList = (ObjectList)o.value;
				ObjectList stringList = (ObjectList)frameList.get(0);
				ObjectList intList = (ObjectList)frameList.get(1);
				String[] labels = new String[stringList.size()];
				for(int i = 0; i < stringList.size(); i++)
				{
					labels[i] = ((StringValue)stringList.get(i)).value;
				}
				int[] values = new int[intList.size()];
				for(int i = 0; i < intList.size(); i++)
				{
					values[i] = ((IntValue)intList.get(i)).value;
				}
				// With six entries, the float at index 2 serves as both first and second ratio,
				// and the left and right ratios default to 0.4 and 0.6. Seven entries use floats 2
				// to 6 with the same defaults. Any other size must have at least nine entries,
				// with 7 and 8 as the left and right ratios.
				if(frameList.size()==6)
				{
					sectorSlider =  new SliderWidget (labels, values, ((FloatValue)frameList.get(2)).value, ((FloatValue)frameList.get(2)).value, ((FloatValue)frameList.get(3)).value, ((FloatValue)frameList.get(4)).value, ((FloatValue)frameList.get(5)).value, Request.dispatcher, 0.4f, 0.6f);
				}
				else if(frameList.size()==7)
				{					
					sectorSlider =  new SliderWidget (labels, values, ((FloatValue)frameList.get(2)).value, ((FloatValue)frameList.get(3)).value, ((FloatValue)frameList.get(4)).value, ((FloatValue)frameList.get(5)).value, ((FloatValue)frameList.get(6)).value, Request.dispatcher, 0.4f, 0.6f);
				}
				else
				{					
					sectorSlider =  new SliderWidget (labels, values, ((FloatValue)frameList.get(2)).value, ((FloatValue)frameList.get(3)).value, ((FloatValue)frameList.get(4)).value, ((FloatValue)frameList.get(5)).value, ((FloatValue)frameList.get(6)).value, Request.dispatcher, ((FloatValue)frameList.get(7)).value, ((FloatValue)frameList.get(8)).value);					
				}
				
			}

			if(sectorSlider != null)
			{
				if(o.code == AppConstants.CMD_PRESS)
				{
					// Slider tests use absolute coordinates, base plus pointer.
					int x = o.baseX() + o.pointerX();
					int y = o.baseY() + o.pointerY();
					if(sectorSlider.hitTest(x, y))
					{
						sectorSlider.setPressed(true);
					}
				}
				else if(o.code == AppConstants.CMD_RELEASE)
				{
					sectorSlider.setPressed(false);
				}
				else if(o.code == AppConstants.CMD_DRAG)
				{
					int x = o.baseX() + o.pointerX();
					int y = o.baseY() + o.pointerY();
					// A drag runs release, which can fire the sector under the pointer and reset
					// the slider.
					sectorSlider.release(x, y);
				}
				else if((o.code == AppConstants.CMD_VALUE) && sectorSlider.isPressed() && ( o.value instanceof Point) && (o.name ==null))
				{
					// Value messages nudge the thumb by the point's x, but only while the slider
					// is pressed and the message has no name.
					Point v = ((Point)o.value);
					sectorSlider.addDelta(v.posX);
				}
			}
			
			// From here an else-if chain runs, so a message whose code equals mapType never
			// reaches the press, drag, release or paint branches.
			if(o.code == AppConstants.LAYOUT)	
			{
				// The slider is laid out against the whole engine canvas, not this view.
				if(sectorSlider != null)					
					sectorSlider.layout(
						GameEngine.engine.canvas.width(), 
						GameEngine.engine.canvas.height());
				   
				if(o.view != null)
				{
					pendingKeyX = absoluteX(o) + 30;
					pendingKeyY = absoluteY(o) - 2;
				}
			}
			else if(o.code == mapType)	
			{
				try
				{
					// In editing mode the set code is read and nothing else changes.
					if(editing && (o.value instanceof ObjectList))
					{
						ObjectList ocells = (ObjectList)o.value;
						IntValue setCode = (IntValue)ocells.get(0);
					}
					else if(!editing && (o.value instanceof ObjectList))
					{
						// The expected list is a TaggedSlot, then a part index, then an item
						// index. The slot replaces that item and the tiles are rebuilt from the
						// current variant's part; for example, [slot, 2, 5] writes
						// parts[2].items[5].
						ObjectList ocells = (ObjectList)o.value;
						Streamable set = ocells.get(0);
						if(set instanceof TaggedSlot)
						{
							IntValue selx = (IntValue)ocells.get(1);
							IntValue sely = (IntValue)ocells.get(2);
							mapData.parts[selx.value].items[sely.value] = (TaggedSlot)set;
							scene.setTiles( mapData.parts[variant].items, mapData.active); 
							GameEngine.engine.refresh();
						}
						else
						{
							ErrorReporter.report(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ");
						}
					}
					else if(!editing && (o.value instanceof BlockSet))
					{
						// A whole BlockSet replaces mapData and the tiles are redrawn from the
						// current variant.
						mapData = (BlockSet)o.value;
						scene.setTiles( mapData.parts[variant].items, mapData.active); 
						GameEngine.engine.refresh();
					}
					else
					{
						ErrorReporter.report(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd [D_Int;D_MapSector] \ufffd\ufffd\ufffd D_MapSector. cParametres=" + ErrorReporter.describe(o.value));
					}
	
				}
				catch(Exception e)
				{	 
					ErrorReporter.reportError(this, e, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.");
				}
	
			}
			else if(o.code == AppConstants.CMD_PRESS)
			{
				if(isCompassMode())
				{
					// Pick the compass sector under the pointer
					float idX = (compassLeft) - (o.baseX() + o.pointerX());
					float idY = (compassTop) - (o.baseY() + o.pointerY());
					if(( idX * idX + idY * idY) <= compassRadius*compassRadius)
					{
						// Rotating by heading plus π/4 splits the disc into four quarters by the
						// signs of two projections. Example with heading 0, centre (100,100),
						// pointer (140,130): idX = -40 and idY = -30, so 2500 ≤ 4900 for radius
						// 70. The first projection is 0.707·(-70) < 0 and ewp is 0.707·10 > 0,
						// giving aimSector = 4.
						float realHeading = (float)(Math.PI / 4) + heading;
						float ss = FloatMath.sin(realHeading);
						float cc = FloatMath.cos(realHeading);
						float ewp = idY * cc - idX * ss;
						if(ss * idY + cc * idX > 0)
						{
							if(ewp  > 0)
							{
								aimSector = 1;
							}
							else
							{
								aimSector = 2;
							}
						}
						else
						{
							if(ewp  > 0)
							{
								aimSector = 4;
							}
							else
							{
								aimSector = 3;
							}
						}
						idle = false;
						
					}
				}
				
			}
			else if(o.code == AppConstants.CMD_DRAG)
			{
				if(isCompassMode())
				{
					// A sector is sent only on the drag after a release: a press sets aimSector,
					// the release moves it to savedAim, and the next drag sends savedAim - 1 once
					// and clears it.
					if(savedAim > 0)
						sendDirection( savedAim - 1);
					savedAim = 0;
				}
				
			}
			else if(o.code == AppConstants.CMD_RELEASE)
			{
				if(isCompassMode())
				{
					savedAim = aimSector;
					aimSector= 0;
				}
			}
			else if(o.code == AppConstants.PAINT)
			{
			
				try
				{
					C_Canvas.newMap = this;
					if(scene != null)
					{
						try {
							scene.update( frameCounter.frame);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// While this scene loads, the previously loaded scene keeps updating; once
						// progress reaches 1, this scene becomes the loaded one.
						loadProgress = scene.progress();
						if(loadProgress < 1F)
						{
							if(loadedScene != null)
							{
								try {
									loadedScene.update( frameCounter.frame);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						else
						{
							loadedScene = scene;
						}
						Assets.unload();
					}
				}
				catch(Exception e)
				{					
					// A failed update still disables the depth test and unloads assets, and the
					// overlay drawing below goes on.
					GLES20.glDisable(GLES20.GL_DEPTH_TEST);
					Assets.unload();
					e.printStackTrace();
				}

				// The overlay is drawn in absolute coordinates with the gate closed; both are
				// restored in finally.
				float l = o.view.canvas.offsetX();
				float t = o.view.canvas.offsetY();
				o.view.canvas.translate( - l, - t);
				Gate.open = false;
				try
				{
					if (sectorSlider != null)			
						sectorSlider.draw(o);
					
					if(isCompassMode() && (loadProgress >= 1F))
					{
						// Example: on a 1200 by 720 engine the radius is 120 and the centre x is
						// 1200 - 132 = 1068, moved further left by the slider's distance from the
						// right edge. The centre y is 720 - 132, less the footer.
						compassRadius = Math.min( GameEngine.engine.width , GameEngine.engine.height )/6;
						compassLeft = GameEngine.engine.width-compassRadius*1.1f;
						if(sectorSlider  != null)
							compassLeft -= ( GameEngine.engine.width - sectorSlider.thumbX);
						compassTop = GameEngine.engine.height-compassRadius*1.1f-GameEngine.engine.footerHeight();
						// aimSector picks the face. While idle, the face is only preloaded, and
						// the drawn image becomes the needle frame for the current 100 ms step of
						// an 8-step cycle; all needle frames are kept loaded.
						String iconName = compassHeadFrames[aimSector];
						if(idle )
						{
							ImageLoader.cache.load(iconName, false);
							o.view.canvas.retain(iconName);
							
							int idx = (int)((System.currentTimeMillis() / 100) % 8);
							iconName = compassNeedleFrames[ idx];
							for(int i = 0; i < 8; i++)
							{
								ImageLoader.cache.load(compassNeedleFrames[i], false);
								o.view.canvas.retain(compassNeedleFrames[i]);
							}
						}
						Image icon = ImageLoader.cache.load(iconName, false);
						// Corners of the compass square, rotated by the heading
						float realHeading = heading + (float)(Math.PI / 4) * 5;
						float fd = FloatMath.sqrt(compassRadius*compassRadius + compassRadius*compassRadius);
						o.view.canvas.drawQuad(iconName, icon,
							compassLeft + (float)Math.cos(realHeading) * fd , compassTop + (float)Math.sin(realHeading)*fd , 
							compassLeft + (float)Math.cos(realHeading + Math.PI/2 * 1) * fd, compassTop + (float)Math.sin(realHeading + Math.PI/2 * 1)*fd , 
							compassLeft + (float)Math.cos(realHeading + Math.PI/2 * 3) * fd, compassTop + (float)Math.sin(realHeading + Math.PI/2 * 3)*fd , 
							compassLeft + (float)Math.cos(realHeading + Math.PI/2 * 2) * fd, compassTop + (float)Math.sin(realHeading + Math.PI/2 * 2)*fd );	
					}
					
					// Publishing these at the end of a paint is what makes sendSelection usable.
					sender = Request.instance;			
					
					activeMap = this;
				}
				finally
				{
					Gate.open = true;
					o.view.canvas.translate(l, t);
				}
				
				
			}

			// Every message reaches the scene after this view's own handling.
			scene.handleMessage(o);
	
			// The name is reset only after the scene has seen the message.
			if(o.code == AppConstants.CMD_VALUE)
			{
				o.name = AppConstants.DEFAULT_NAME;
			}
	
			if(o.code == AppConstants.CMD_SEND)
			{
				o.name = AppConstants.DEFAULT_NAME;
			}
		
		}
		catch  (Exception e)
		{
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			Assets.unload();
			e.printStackTrace();
		}
		
		
	}
	
	public SliderWidget sectorSlider; 

	/**
	 * Attaching a panel also switches the engine's view mode; passing null leaves the mode as it
	 * is.
	 */
	public void setEventHandler(Panel eventHandler)
	{
		this.eventHandler = eventHandler;
		if(eventHandler != null)
			GameEngine.viewMode = 753;
	}
	
	
	/**
	 * Reads a format byte, then a table. Formats 0 and 2 are skipped over: format 2 first reads
	 * the superclass state, then a char holds rows in its high byte and columns in its low byte,
	 * so 0x0305 skips 15 chars. Format 1 skips one char and reads four sorted tables. Any other
	 * format reads nothing more.
	 */
	public void readTable(StreamReader input)
	{
		synchronized (this) {
			byte format = input.readByte();
			
			if((format == 0) || (format == 2)) 
			{
				if(format == 2)
					super.read(input);
				char extent  = input.readChar();
				int rows = extent >> 8;
				int columns = extent & 0xFF;
				for(int j = 0; j < columns; j++)				
					for(int i = 0; i < rows; i++)					
						input.readChar();
			}	
			else if(format == 1)
			{
				input.readChar();
				
				for(int k = 0; k <  4; k++)			
				{
					char extent  = input.readChar();			
					if(extent != 0)
					{
						sortedTable[k] = new SortKey[extent];
						
						for(char i = 0; i < extent; i++)		
						{					
							// The high byte becomes value and the low byte id; offset records the
							// entry's read position so it survives the sort.
							char word = input.readChar();				
							sortedTable[k][i] = new SortKey((byte)(word >> 8), (byte)(word & 0xFF), i);		
						}  
					}
					else
						sortedTable[k] = null;
				}
							
				// Sort each table by (id << 8) + value
				for(int k = 0; k <  4; k++)			
				{
					SortKey table[] = sortedTable[k];			
					if(table != null)
					{
						int range = table.length;				
						for(int i = 0; i < range; i++)
						{					
							// A swap-based selection sort: table[i] ends up holding the smallest
							// key of the remaining entries. Bytes are signed, so negative ids sort
							// first.
							int mi = (table[i].id << 8) + (table[i].value);
							for(int j = i + 1; j < range; j++)
							{							
								int mj = (table[j].id << 8) + (table[j].value);				
								if(mj  < mi)					
								{						
									SortKey free = table[i];						
									table[i] = table[j];						
									table[j] = free;						
									mi = mj;					
								}				
							} 
						}
					}
				}
			}
		}
		
	}

	public CompassMapView()
	{
		// Uses the default feature set.
		this(Features.DEFAULT);
	}
	
	
	public CompassMapView(Feature o)
	{
		super(o);
		
		// Frame, then content, are set up before the shared initialized flag is raised.
		setupFrame();
		setupContent();
		initialized = true;
		ImageLoader.log("i6496");
					
	}
	
	/**
	 * Holds the engine, maps sector index 0–3 to direction 0, 2, 3, 1, marks the OrbitView scene
	 * as swap pending, and sends the direction under sceneId and mapLevel. Example: a release on
	 * sector 3 later sends index 2, which goes out as 3. The cast needs scene to be an OrbitView,
	 * which is what compass mode builds.
	 */
	public void sendDirection(int direction)
	{
		GameEngine.engine.hold();	
		// Map the compass sector to the direction code sent to the map
		switch(direction)
		{			
			case 0: direction = 0; break;
			case 1: direction = 2; break;			
			case 2: direction = 3; break;
			case 3: direction = 1; break;
		}
		((OrbitView)scene).swapPending = true;
		Request.instance.handleMessage(new Request(sceneId, mapLevel, new IntValue(direction)));
	}
	
	/** A login sign's listener: sends the page's request with the sign's value, as sendDirection sends a direction */
	private ButtonListener signListener(final int value)
	{
		return new ButtonListener() {
			@Override
			public void onClick() {
				Request.instance.handleMessage(new Request(sceneId, mapLevel, new IntValue(value)));
			}
		};
	}
	
	public void pauseScene()
	{
		if(scene != null) scene.pause();					
	}
	
	public void resumeScene()
	{
		if(scene != null) scene.resume();					
	}
	
	/**
	 * From version 33 the superclass state comes first; versions 25 to 32 carry only extraFlags;
	 * older streams have neither.
	 */
	@Override
	public void read(StreamReader input) {
		if(input.version >= 33)
		{
			super.read(input);
		}
		else if(input.version >= 25)
		{
			extraFlags = input.readInt();
		}
		editing = input.readBoolean();
		// Shorts are shifted by 32768 into 0..65535, so a stored -32768 becomes 0 and a stored 0
		// becomes 32768.
		cursorX = input.readShort() + 32768;
		cursorY = input.readShort() + 32768;
		originX = input.readShort() + 32768;
		originY = input.readShort() + 32768;
		assetPath = input.readString();
		sceneId = input.readInt();
		mapType = input.readInt();
		mapRow = input.readInt();
		mapColumn = input.readInt();
		mapHeight = input.readInt();
		mapLevel = input.readInt();
		// The sorted tables are loaded from assetPath before any map data is read.
		loadAsset();
				
		if(input.readBoolean())
		{
			mapData = new BlockSet();
			mapData.read(input);
			// variant stays 0 for any mapType other than GT1ST1 and GT1ST3.
			variant = 0;
			if(mapType == AppConstants.codeOf("GT1ST0"))
				variant = 0;
			if(mapType == AppConstants.codeOf("GT1ST1"))
				variant = 1;
			if(mapType == AppConstants.codeOf("GT1ST3"))
				variant = 2;
			
			// Wait until the engine flags this variant as ready
			while(!Engine.get().loaded[variant+1])
		try 
		{
				// Polls every 10 ms; an interrupt is printed and the wait goes on, so the reading
				// thread blocks until the flag is set.
				Thread.sleep(10);
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}			
			
			switch(variant)
			{
				case 0:
					scene = new CastleScreen(mapData.parts[variant].items, mapData.active);
					break;
				case 1:
					scene = new OrbitScene(mapData.parts[variant].items);
					break;
				case 2:
					scene = new OrbitView(mapData.parts[variant].items);
					((OrbitView)scene).setSelectionListener(this);
					break;
			}
			// These codes replace the variant's scene afterwards and leave variant untouched, so
			// GT1ST2 reads part 0.
			if(mapType == AppConstants.codeOf("GT1ST2"))
				scene = new OrbitCameraScene(mapData.parts[variant].items, mapData.active);
			if(mapType == AppConstants.codeOf("GT1LOGIN"))
			{
				// The login scene's two buttons send the values 0 and 1.
				scene = new LoginScene();
				((LoginScene)scene).setButtonListeners(signListener(0), signListener(1));
			}
			if(mapType == AppConstants.codeOf("GT1ROBOT"))
				scene = new RobotScene();
			if(mapType == AppConstants.codeOf("GT1TEST"))
				scene = new OrbitScene2();
		}
	}

	@Override
	public void write(StreamWriter output)
	{
	}
	@Override
	public String toString() {
		return "CLASS{" + 40 + "}";
	}
	
	public Panel getEventHandler() {
		return eventHandler;
	}
	
	@SneakyThrows
	public void loadAsset()
	{
		// The first character of assetPath is swapped for a slash, so "xmaps/a" opens "/maps/a";
		// SneakyThrows lets I/O errors pass unchecked.
		InputStream file = Files.open( "/" + assetPath.substring(1));
		readTable(new StreamReader(file, Buffers.defaultSize()));
		file.close();
	}
	
	public boolean isCompassMode()
	{
		// True only for GT1ST3 maps, which build an OrbitView.
		return variant == 2;
	}
	
}
