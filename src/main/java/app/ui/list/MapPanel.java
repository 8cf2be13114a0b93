/*
 * Window-like list item that shows Content through a ContentRenderer, with optional top and bottom
 * panels and orientation-specific backgrounds. While its content is active and resources are still
 * loading, the DRAW_BACKGROUND pass paints a splash image and progress bar instead.
 * computeProgress counts loaded images, listed URLs, engine metrics and the loader queue into
 * static counters shared by all instances within a frame. paint dispatches on the request code, so
 * one method handles layout, URL collection, content changes, font activation and drawing. read
 * and write persist the item with version-gated fields that must stay in the same order.
 */
package app.ui.list;

import Platform.Browser.C_Canvas;

import app.image.ShadowImage;
import app.graphics.StateImage;
import app.graphics.PlainImage;
import app.graphics.NamedImage;
import app.ErrorReporter;
import app.serial.Streamable;
import app.serial.ObjectCodec;
import app.serial.ObjectList;
import app.serial.Request;
import app.value.StringValue;
import app.feature.FontStyle;
import app.feature.Edge;
import app.feature.Features;
import app.feature.TextLink;
import app.chat.ListLayout;
import app.monitor.GameEngine;
import app.config.AppConstants;
import app.ui.Widget;
import app.ui.content.Content;
import app.ui.content.ContentRenderer;
import app.ui.content.SmileyMap;
import app.ui.widget.TextWidget;
import app.graphics.BackgroundImage;
import app.text.font.FontCache;
import app.metrics.Metrics;
import app.metrics.MetricSource;
import app.io.StreamReader;
import app.io.StreamWriter;
import media.image.ImageLoader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MapPanel extends SelectableItem implements Streamable{
	/**
	 * Frame stamp shared by all instances; when a new frame starts, the static hits and misses
	 * counters are zeroed so each frame's count starts fresh.
	 */
	private static long lastTick = 0;
	static int hits = 0, misses = 0;
	/**
	 * Last computed percentage, static so a panel whose per-frame cache hits returns the value
	 * from the latest computation by any instance.
	 */
	static int progress = 0;
	/**
	 * Progress bar shared by every instance and repositioned by drawLoadingScreen on each call.
	 */
	public final static ListLayout layout = new ListLayout();
	private static FontStyle windowStyle = new FontStyle(true, false, false, 0xffffff, (byte)2, (byte)0);
	static{
		layout.indeterminate = false;
		layout.max = 100; windowStyle.borderColor = 0x292929;
		windowStyle.borderWidth = 3; windowStyle.color = 0xEDD7A1;
		windowStyle.shadowColor = 0x856747; windowStyle.edge = Edge.OUTER;
	}

	public Widget bottomPanel, topPanel;
	private Content content;

	/**
	 * Label shared by all instances; drawLoadingScreen centres it horizontally and places it 5
	 * pixels above the bar.
	 */
	private static TextWidget loadingLabel = new TextWidget("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd...", windowStyle);
	private final ContentRenderer contentRenderer = new ContentRenderer();
	/**
	 * Default background; paint may replace it with the landscape or portrait variant, and read
	 * may replace or refill it.
	 */
	public BackgroundImage background = new BackgroundImage(new StateImage(new PlainImage("!Style/WindowSample.png"), new ShadowImage("!Style/WindowSampleShadow.png")), 0, 0, 0, 0);
	public BackgroundImage landscapeBackground = null;
	public BackgroundImage portraitBackground = null;

	private final FontCache fontCache = new FontCache();
	boolean enabled = true;
	/**
	 * Image URLs counted by computeProgress; filled by read and merged from COLLECT_URLS requests,
	 * so never null.
	 */
	private String[] loadedUrls = new String[0];
	boolean allLoaded = false;
	private long lastTime = 0;
	/**
	 * When set, DRAW_CONTENT in landscape sizes the panel with swapX and swapY installed as the
	 * active swap offsets.
	 */
	private boolean swapAxes = false;
	private int swapX = 0;
	private int swapY = 0;
	/**
	 * Passed to backgroundFor for the splash image and selects portrait dimensions for the loading
	 * screen; when false landscape dimensions are used.
	 */
	boolean centered = true;
	long startTime = System.currentTimeMillis();

	public MapPanel(){
		width = height = 100;
	}
	public MapPanel(SmileyMap sm){
		this();
		setContentData(sm);
	}
	public MapPanel(String html){
		this();
		setContentFromString(html);
	}
	/**
	 * Lays out the shared bar and label for the given view and paints both, first as DRAW_CONTENT
	 * and then as DRAW_BACKGROUND, leaving rd.code set to DRAW_BACKGROUND. With noinfo the bar is
	 * indeterminate with max -1 and progress is ignored.
	 */
	public static void drawLoadingScreen(Request rd, int progress, boolean landscape, boolean noinfo){
		if(landscape){
			layout.areaWidth = GameEngine.screen.landscapeWidth(); layout.areaHeight = GameEngine.screen.landscapeHeight();
		}else{
			layout.areaWidth = GameEngine.screen.portraitWidth(); layout.areaHeight = GameEngine.screen.portraitHeight();
		}
		if(!noinfo){
			layout.max = 100;
			layout.value = progress;
			layout.indeterminate = false;
		}else{
			layout.max = -1;
			layout.indeterminate = true;
		}
		layout.posX = 5;
		// The bar sits at 87.53% of view height, e.g. a 600 pixel view gives (int)525.18 = 525.
		layout.posY = (int)(rd.view.height * 0.8753);
		loadingLabel.posX = (rd.view.width-loadingLabel.getWidth())/2;
		loadingLabel.posY = layout.posY-loadingLabel.getHeight()-5;
		rd.code = AppConstants.DRAW_CONTENT;
		layout.paint(rd);
		loadingLabel.paint(rd);
		// The bar width is set only before the second pass, so the first pass uses the width from
		// the previous call; the label is recentred in case its size changed.
		layout.width = rd.view.width-10;
		loadingLabel.posX = (rd.view.width-loadingLabel.getWidth())/2;
		loadingLabel.posY = layout.posY-loadingLabel.getHeight()-5;
		rd.code = AppConstants.DRAW_BACKGROUND;
		layout.paint(rd);
		loadingLabel.paint(rd);
	}

	// Counts loaded and pending resources once per frame and maps them to a 10..100 percentage.
	private int computeProgress(){
		// Caches the result per frame, so calling this several times in one paint pass
		// (createTop, createBottom, paint) counts each resource only once.
		if(lastTime == C_Canvas.frameTime)
			return progress;
		lastTime = C_Canvas.frameTime;
		// The first instance to count in a new frame zeroes the shared counters; later instances
		// in that frame add to them.
		if(lastTick != lastTime){
			lastTick = lastTime;
			hits = misses = 0;
		}
		if(background != null){
			if(background.image != null){
				if(ImageLoader.isLoaded(background.image))
					hits++;
				else
					misses++;
			}
			if(background.overlay != null){
				if(ImageLoader.isLoaded(background.overlay))
					hits++;
				else
					misses++;
			}
		}
		for(int i = 0; i < loadedUrls.length; i++)
			if(ImageLoader.isLoaded(loadedUrls[i]))
				hits++;
			else
				misses++;
		// Reflects only the misses counted so far this frame, before engine metrics and the loader
		// queue are added.
		allLoaded = misses == 0;
		// Metrics from the engine resource at extraIndex count as loaded only while the display
		// still holds that index; otherwise every measured item is a miss.
		Metrics metrics = ((MetricSource)GameEngine.display.resources.get(extraIndex)).measure();
		if(GameEngine.display.resources.contains(extraIndex)){
			hits += metrics.hitCount; misses += metrics.missCount;
		} else
			misses += metrics.hitCount + metrics.missCount;
		misses += ImageLoader.queue.size();
		// Scales to 10..100 with one extra hit on both sides so empty counts give 100: hits 3 and
		// misses 1 give 90*4/5+10 = 82, hits 0 and misses 9 give 90/10+10 = 19, and no misses
		// always give 100.
		progress = 90*(hits+1) / (hits+misses+1) + 10;
		// Once complete, content is deactivated so later background passes skip the loading screen
		// and createTop and createBottom stop waiting.
		if(progress == 100)
			content.setActive(false);
		return progress;
    }

	@Override public void paint(Request fee){
		boolean landscape = true;
		if(fee.view != null){
			// Switching backgrounds replaces the background field itself, so a square view keeps
			// whichever was chosen last.
			if(fee.view.width > fee.view.height && landscapeBackground != null)
				background = landscapeBackground;
			if(fee.view.width < fee.view.height && portraitBackground != null)
				background = portraitBackground;
		}
		// On layout change the top and bottom widgets are rebuilt, which also recomputes the
		// renderer insets, and painted before the rest.
		if(fee.code == AppConstants.LAYOUT_CHANGED){
		    Widget w = createTop();
			if(w != null)
				w.paint(fee);
			w = createBottom();
			if(w != null)
				w.paint(fee);
		}
		fee.setLocation(0, 0);
		try{
			if(fee.code == AppConstants.LAYOUT_CHANGED || fee.code == AppConstants.VALIDATE)
				allLoaded = false;
			// The loading screen is drawn in place of everything else until progress reaches 100.
			if(fee.code == AppConstants.DRAW_BACKGROUND && content != null && content.isActive()){
				int progress = computeProgress();
				if(progress != 100){
					// still loading: draw the splash image and progress bar instead of the content
					int maxSize = Math.max(fee.view.width, fee.view.height);
					fee.view.clip.drawImage(GameEngine.screen.backgroundFor(centered), (fee.view.width-maxSize)/2, (fee.view.height-maxSize)/2, maxSize, maxSize);
					// landscape is always true here, so centered selects portrait dimensions and
					// otherwise landscape ones are used.
					drawLoadingScreen(fee, progress, centered ? false : landscape, false);
					return;
				}
			}
			super.paint(fee);
			// Passes the content height without the background's vertical insets through flags.
			fee.flags = getHeight();
			if(background != null)
				fee.flags -= background.insetTop+background.insetBottom;
			// Merges the current URLs with string items from the list through a set, dropping
			// duplicates and ignoring other item types; the resulting order follows the set's
			// iteration.
			if(fee.code == AppConstants.COLLECT_URLS && fee.value instanceof ObjectList){
				ObjectList list = ((ObjectList)fee.value);
				Set hashSet = new HashSet();
				for(int i = 0; i < loadedUrls.length; i++)
					hashSet.add(loadedUrls[i]);
				for(int i = 0; i < list.size(); i++){
					Streamable item = list.get(i);
					if(item instanceof StringValue)
						hashSet.add(((StringValue)item).value);
				}
				loadedUrls = new String[hashSet.size()];
				Iterator iterator = hashSet.iterator();
				for(int i = 0; iterator.hasNext();){
					String url = (String)iterator.next();
					loadedUrls[i++] = url;
				}
				allLoaded = false;
			}
			// Content changes are accepted from commands or from requests of this item's forced
			// kind; a value that is neither string nor SmileyMap throws, and that exception
			// escapes paint since only the inner block catches.
			if((fee.kind == forcedKind || fee.kind == AppConstants.KIND_COMMAND) && fee.code == AppConstants.SET_CONTENT){
				if(fee.value instanceof StringValue){
					setContentFromString(((StringValue)fee.value).value);
					return;
				}else if(fee.value instanceof SmileyMap){
					setContentData((SmileyMap)fee.value);
					return;
				}
				throw new RuntimeException("window.value(\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd);");
			}
			fee.font = fontCache;
			super.attachTo(fee);
			// ACTIVATE and DEACTIVATE push and pop the font cache and stop there, so they must
			// come in pairs to keep the cache stack balanced.
			if(fee.code == AppConstants.ACTIVATE){
				fontCache.push();
				return;
			}
			if(fee.code == AppConstants.DEACTIVATE){
				fontCache.pop();
				return;
			}
			if(contentRenderer == null || content == null)
				return;
			// Shifts the origin by this item's position; the matching finally shifts it back with
			// the negated offsets.
			fee.setLocation(posX, posY);
			try{
				if(fee.code == AppConstants.DRAW_CONTENT){
					if(fee.view != null){
						int savedX = activeSwapX;
						int savedY = activeSwapY;
						// In landscape with swapAxes, the stored swap offsets are installed only
						// for the size computation and the previous ones restored right after.
						if(swapAxes && fee.view.width > fee.view.height){
							activeSwapX = swapX;
							activeSwapY = swapY;
							width = computeWidth(fee);
							height = computeHeight(fee);
							activeSwapX = savedX;
							activeSwapY = savedY;
						}else{
							width = computeWidth(fee);
							height = computeHeight(fee);
						}
						// The renderer gets the area inside the background insets: a 200x100 panel
						// with insets of 10 on every side renders in 180x80 at (10, 10).
						int left = 0, right = 0, top = 0, bottom = 0;
						if(background != null){
							left = background.insetLeft; right = background.insetRight;
							top = background.insetTop; bottom = background.insetBottom;
						}
						// The runnable returned by setSize undoes the resize and runs in finally, so
						// the request is restored even if the renderer throws.
						Runnable runnable = fee.setSize(width-left-right, height-top-bottom);
						try{
							contentRenderer.posX = left;
							contentRenderer.posY = top;
							contentRenderer.paint(fee);
						}finally{
							runnable.run();
						}
					}else
						ErrorReporter.report(this, "cEB==null");
				}else{
					if(fee.code == AppConstants.DRAW_BACKGROUND){
						// For SmileyMap data the background is drawn only when the map is empty;
						// other data always gets it.
						boolean nowLoading = true;
						if(content.getData() instanceof SmileyMap)
							nowLoading = !isLoading();
						if(background != null && nowLoading){
							// Portrait or square panels use image, wider ones use overlay.
							if(width <= height){
								if(background.image != null)
									fee.view.clip.drawBackground(background.image, this);
							}else{
								if(background.overlay != null)
									fee.view.clip.drawBackground(background.overlay, this);
							}
						}
					}else if(fee.code == AppConstants.CLEAR_ACTIVE)
						TextLink.clearActive();
					else if(fee.code == AppConstants.SET_TEXT && fee.value instanceof StringValue)
						setContentFromString(((StringValue)fee.value).value);
					// Every code other than DRAW_CONTENT, including DRAW_BACKGROUND, also reaches
					// the renderer after the handling above.
					contentRenderer.paint(fee);
				}
			}catch(Exception e){
				// Renderer errors are reported, not rethrown, and the finally still restores the
				// origin.
				ErrorReporter.report(this, e, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+fee);
			}finally{
				fee.setLocation(-posX, -posY);
			}
		}finally{
			fee.setLocation(-0, 0);
		}
	}

	/**
	 * Every content change goes through here so the renderer's source stays the same object as
	 * content.
	 */
	public void setContent(Content con){
		content = con; contentRenderer.setSource(content);
	}
	public void setContentData(SmileyMap sm){
		Content con = new Content();
		con.setData(sm);
		setContent(con);
	}
	/**
	 * The '^' case dispatches an open request for the rest of the string and leaves the current
	 * content unchanged.
	 */
	public void setContentFromString(String html){
		Content con = new Content(Features.DEFAULT);
		// a leading '^' opens the named target instead of showing the text
		if(html.startsWith("^"))
			Request.dispatcher.dispatch(new Request(AppConstants.KIND_COMMAND, AppConstants.CODE_OPEN, new StringValue(html.substring(1))));
		else{
			con.setText(html);
			setContent(con);
		}
	}

	/**
	 * Must read fields in exactly the order write emits them for the same version. Before version
	 * 52 one flag says whether the existing background object is refilled; from 52 a bitmask with
	 * bits 1, 2 and 4 selects background, landscape and portrait, and absent bits leave those
	 * fields as they were.
	 */
	public void read(StreamReader qq){
		super.read(qq);
		if(qq.version < 52){
			boolean hasBackground = qq.readBoolean(); //поставить фон окну
			if(hasBackground)
				background.read(qq);
		}else{
			int bitmask = qq.readByte();
			if((bitmask & 1) != 0)
				background = new BackgroundImage(qq);
			if((bitmask & 2) != 0)
				landscapeBackground = new BackgroundImage(qq);
			if((bitmask & 4) != 0)
				portraitBackground = new BackgroundImage(qq);
		}
		// Panels and content follow, then swap data from version 34, URLs from 35 and centered
		// from 37.
		bottomPanel = (Widget)ObjectCodec.read(qq);
		topPanel = (Widget)ObjectCodec.read(qq);
		boolean hasContent = qq.readBoolean();
		if(hasContent){
			Content con = new Content();
			con.read(qq);
			setContent(con);
		}
		if(qq.version >= 34){
			swapAxes = qq.readBoolean();
			if(swapAxes){
				swapX = qq.readShort();
				swapY = qq.readShort();
			}
			if(qq.version >= 35){
				int count = qq.readInt();
				loadedUrls = new String[count];
				for(int i = 0; i < count; i++)
					loadedUrls[i] = qq.readString();
				if(qq.version >= 37)
					centered = qq.readBoolean();
			}
		}
	}
	/**
	 * Mirror of read: any field added here needs the same position and version check there.
	 * Example: background and portrait present give bitmask 1|4 = 5.
	 */
	public void write(StreamWriter qq){
		super.write(qq);
		if(qq.version < 52){
			if(background != null){
				qq.writeBoolean(true); //поставить фон окну
				background.write(qq);
			}else
				qq.writeBoolean(false);
		}else{
			int bitmask = 0;
			if(background != null)
				bitmask |= 1;
			if(landscapeBackground != null)
				bitmask |= 2;
			if(portraitBackground != null)
				bitmask |= 4;
			qq.writeByte(bitmask);
			if(background != null)
				background.write(qq);
			if(landscapeBackground != null)
				landscapeBackground.write(qq);
			if(portraitBackground != null)
				portraitBackground.write(qq);
		}
		ObjectCodec.write(qq, bottomPanel);
		ObjectCodec.write(qq, topPanel);
		if(content == null)
			qq.writeBoolean(false);
		else{
			qq.writeBoolean(true);
			content.write(qq);
		}
		if(qq.version >= 34){
			qq.writeBoolean(swapAxes);
			if(swapAxes){
				qq.writeShort(swapX);
				qq.writeShort(swapY);
			}
			if(qq.version >= 35){
				// The URL count is written first so read can size its array.
				qq.writeInt(loadedUrls.length);
				for(int i = 0; i < loadedUrls.length; i++)
					qq.writeString(loadedUrls[i]);
				if(qq.version >= 37)
					qq.writeBoolean(centered);
			}
		}
	}
	/**
	 * True when the content holds a non-empty map; any non-null data is cast to SmileyMap.
	 */
	public boolean isLoading(){
		boolean loading = false;
		if(content != null){
			Streamable data = content.getData();
			if(data != null)
				loading = !((SmileyMap)data).isEmpty();
		}
		return loading;
	}
	public boolean showsLoadMap(){
		// True only for a named background image at one of the two load map paths.
		if(background != null && background.image instanceof NamedImage){
			String url = ((NamedImage)background.image).path;
			return "!LoadMap.jpg".equals(url) || "!LoadMap512.jpg".equals(url);
		}
		return false;
	}

    @Override
    public Widget createTop(){
        Widget w = null;
        Platform.widget.CompassMapView paintMap = C_Canvas.getPaintMap();
        // In paint map variant 2 the top panel is suppressed and the top inset is reset.
        if(paintMap != null && paintMap.variant == 2){
            contentRenderer.setTopInset(0);
            return w;
        }
        // Widgets are produced only when there is no active content or loading has finished;
        // during loading null is returned and insets are left unchanged.
        if(content == null || !content.isActive() || computeProgress() == 100){
            w = content == null ? null : content.getTop();
            if(w == null)
                w = topPanel;
            if(w == null)
                return w;
            // The inset is the part of the panel hidden above the top edge: height 40 at posY 15
            // gives 25, posY 50 gives 0, and posY 0 or less gives the full 40.
            topHeight = w.getHeight();
            if(posY > 0){
                if(posY > topHeight)
                    contentRenderer.setTopInset(0);
                else
                    contentRenderer.setTopInset(topHeight-posY);
            }else
                contentRenderer.setTopInset(topHeight);
        }
        return w;
    }
    @Override
    public Widget createBottom(){
        Widget w = null;
        if(content == null || !content.isActive() || computeProgress() == 100){
            w = content == null ? null : content.getBottom();
            if(w == null)
                w = bottomPanel;
            if(w == null)
                return null;
            bottomHeight = w.getHeight();
            // Space left below the panel in the display clip, e.g. clip 600, posY 100 and height
            // 450 leave 50, so an 80 pixel panel gives inset 30; no space gives the full height.
            int spaceBelow = GameEngine.display.clip.getHeight()-posY-height;
            if(spaceBelow > 0){
                if(spaceBelow > bottomHeight)
                    contentRenderer.setBottomInset(0);
                else
                    contentRenderer.setBottomInset(bottomHeight-spaceBelow);
            }else
                contentRenderer.setBottomInset(bottomHeight);
        }
        return w;
    }
	@Override public int cellCount(){
		// Counts map entries only when the data is a SmileyMap; otherwise 0.
		return content != null && content.getData() instanceof SmileyMap ? ((SmileyMap)content.getData()).size() : 0;
	}
	@Override public int getSkinIndex(){
		int index = AppConstants.DEFAULT_VALUE;
		if(content != null){
			index = content.getSkin();
		}
		// A forced kind other than the default overrides the content's skin.
		if(forcedKind != AppConstants.DEFAULT_VALUE)
			index = forcedKind;
		return index;
	}

    @Override
    public String toString(){ return "CLASS{21}"; }
}
