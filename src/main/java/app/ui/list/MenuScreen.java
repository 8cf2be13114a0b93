/*
 * Scrollable menu that keeps a panel of widgets inside a scroll view, a separate list of stored
 * values, and the selected index shared by both. Events go through handleEvent or dispatchEvent,
 * which shift the request to the menu's position and pass it to layout. On layout it sizes the
 * scroll view, and on other events it forwards to the view and records the selection. While a
 * ComboBox is open, selectLayout and adjustToCombo restyle the menu as its drop-down. readState
 * and writeState must keep the same field order.
 */
package app.ui.list;

import Platform.Browser.C_Canvas;

import app.event.Event;
import app.event.EventWrapper;
import app.monitor.GameEngine;
import app.config.AppConstants;
import app.io.FormatException;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ObjectCodec;
import app.serial.Request;
import app.serial.Streamable;
import app.value.IntValue;
import app.graphics.Skin;
import app.graphics.Skins;
import app.ui.Component;
import app.ui.Widget;
import app.chat.ComboBox;
import app.chat.Control;
import app.ui.panel.Panel;
import app.ui.layout.ScrollView;
import app.ui.list.arrow.ArrowWidget;
import app.util.collection.WidgetList;

import java.io.IOException;
import java.util.Vector;

/*
 * Scrollable menu: a panel of items inside a scroll view, together with
 * a list of stored values and the selected index.
 */
public class MenuScreen extends SelectableItem {
	/**
	 * One broadcast UPDATE event shared by every menu; it is posted on release and wrapped as the
	 * action of the three arrow controls.
	 */
	static Event updateEvent = new Event('g', AppConstants.BROADCAST, AppConstants.UPDATE, null);
	static EventWrapper updateAction;
	static{
		updateAction = EventWrapper.wrap(updateEvent);
	}
	public int itemCount = 3;
	
	private int selectedIndex = 0;
	private final Panel scrollState;
	private final ScrollView scroller;
	private final Vector items;
	public WidgetList mainPanel;
	public boolean dirty = false; // when set, layout keeps the current scrollWidth
	private final Skin menuSkins[] = { Skins.MENU, Skins.MENU_SELECTED };
	private final Skin frameSkins[] = { Skins.MENU_FRAME, Skins.MENU_FRAME };
	ComboBox focusOwner = null; // set by readWithFocus, cleared on the next event with a view
	/**
	 * The three arrow widgets differ only in which of the first three constructor slots holds the
	 * control; createBottom picks one of them.
	 */
	ArrowWidget leftWidget = new ArrowWidget(
			new Control("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", updateAction),
			null,
			null,
			false
	);
	ArrowWidget centerWidget = new ArrowWidget(
			null,
			new Control("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", updateAction),
			null,
			false
	);
	ArrowWidget rightWidget = new ArrowWidget(
			null, 
			null, 
			new Control("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", updateAction),
			false
	);
	private int scrollWidth; // width given to the scroll view

	/**
	 * While an open ComboBox is in state 1 or 2, uses the drop-down or drop-up skin and moves the
	 * scroller back by the arrow size. Otherwise i selects the normal skin (0) or the selected
	 * skin (1), with no offset, so i must be 0 or 1.
	 */
	private void selectLayout(int i) {
		if(ComboBox.openedBox!=null){
			switch(ComboBox.openedBox.state){
			case 1:
				skin = ComboBox.dropDownSkin;
				scrollState.innerSkin = null;
				scrollState.frameSkin = ComboBox.frameSkin;
				scroller.offset = -ComboBox.openedBox.getArrowSize();
				return;
			case 2:
				skin = ComboBox.dropUpSkin;
				scrollState.innerSkin = null;
				scrollState.frameSkin = ComboBox.frameSkin;
				scroller.offset = -ComboBox.openedBox.getArrowSize();
				return;
			}
		}
		skin = menuSkins[i];
		scrollState.innerSkin = null;
		scrollState.frameSkin = frameSkins[i];
		scroller.offset = 0;
	}
	
	/**
	 * @return the larger screen side divided by 75
	 */
	public static int measureRows(){
		return Math.max(GameEngine.current.screenWidth, GameEngine.current.screenHeight)/75;
	}
	
	/**
	 * Makes mainPanel the panel's own list, so the list the constructor assigns is replaced. Also
	 * copies the selected index into the panel and marks nested panels as embedded.
	 */
	private void initLayout(){
		mainPanel = scrollState.list;
		mainPanel.setActive(true);
		scrollState.selectedIndex = selectedIndex;
		scrollState.setMargins(2, 2, 3, 3);
		selectLayout(0);
		for(int i=0;i<mainPanel.size();i++){
			if(mainPanel.get(i) instanceof Panel){
				((Panel)mainPanel.get(i)).embedded = true;
			}
		}
	}
	/**
	 * Clamps to the range 0..size-1. With no stored values, size-1 is -1, so any index of 0 or
	 * more sets -1.
	 */
	public void setSelectedIndex(int I){
		if(I<0) selectedIndex = 0; else
		if(I>=items.size())
			selectedIndex = items.size()-1;
		else
			selectedIndex = I;
	}
	
	/**
	 * The request is moved to the menu's origin and then moved back in finally, so children see
	 * local coordinates even if layout throws.
	 */
	public void handleEvent(Request pos) {
		super.attachTo(pos);
		pos.setLocation(x,y);
		
		try{
			if(pos.code==AppConstants.PAINT){
				selectLayout(1);
			}
			if(pos.code==AppConstants.LAYOUT){
				// Unless dirty, the scroll view gets half the view width; for example, a 320-wide
				// view gives 160.
				if(!dirty)
					scrollWidth = (int)(pos.view.width*0.5);
			}
			layout(pos);
			
			// Release posts the shared update event, except when the selected panel item is a
			// ComboBox.
			if(pos.code==AppConstants.RELEASE){
				if(!(mainPanel.get(selectedIndex) instanceof ComboBox))
					Request.local.post(updateEvent);
			}
		} finally {
			pos.setLocation(-x,-y);
		}
		
		// Runs after the request's location has been restored. Only the menu with the id coded
		// from "GT1LS", with stored value 7 selected, starts a DelayedRefresh thread.
		if(pos.code==AppConstants.RELEASE)
			if(id==AppConstants.codeOf("GT1LS")){
				Object value = items.elementAt(selectedIndex);
				if(value instanceof IntValue)
					if(((IntValue)(value)).value==7){
						new Thread(new DelayedRefresh(this)).start();
					}
			}
	}
	/**
	 * Only states 1 and 2 change anything. Nested panels get square cells, and the scroller gets
	 * steps of measureRows()/2; for example, 10 rows give 5. The margins are set from the box's
	 * drop height and arrow size.
	 */
	public void adjustToCombo(ComboBox b){
		switch(b.state){
		case 1:
		case 2:
			int all = mainPanel.size();
			int I = measureRows()/2;
			for(int i=0;i<all;i++){
				Widget component=mainPanel.get(i);
				if(component instanceof Panel){
					Panel P = (Panel)component;
					P.setCellWidth(I);
					P.setCellHeight(I);
				}
			}
			scroller.setStepX(I);
			scroller.setStepY(I);
			scrollState.setMargins(b.getDropHeight(),b.getArrowSize(), I, I);
			break;
		}
	}
	/**
	 * The focus owner is kept until layout next sees a request that has a view.
	 */
	public void readWithFocus(StreamReader reader, ComboBox comboBox) {
		readState(reader);
		focusOwner = comboBox;
	}
	
	/*
	 * Like handleEvent, but skips input events and gives the scroll view the full view width.
	 */
	public void dispatchEvent(Request pos) {
		// Input events are dropped here, so this path only paints and lays out. Painting uses the
		// normal skin, and the scroll view gets the full view width, ignoring dirty.
		if(
				(pos.code!=AppConstants.SELECT)&&
				(pos.code!=AppConstants.PRESS)&&
				(pos.code!=AppConstants.REPEAT)&&
				(pos.code!=AppConstants.DRAG)&&
				(pos.code!=AppConstants.RELEASE)
		)
		{
			pos.setLocation(x,y);
			
			try{
				if(pos.code==AppConstants.PAINT){
					selectLayout(0);
				}
				if(pos.code==AppConstants.LAYOUT){
					scrollWidth = pos.view.width;
				}
				layout(pos);
			} finally {
				pos.setLocation(-x,-y);
			}
		}
	}
	/**
	 * Indexes the panel's widgets, not the stored values.
	 */
	public Widget getSelectedItem() {
		return mainPanel.get(selectedIndex);
	}
	
	/**
	 * Reads in the same order writeState writes: superclass, panel, selected index, item count
	 * byte, value count, then each value. initLayout runs right after the index is read, so the
	 * panel gets the new selection.
	 */
	public void readState(StreamReader reader) {
		try {
			try{
				super.readState(reader);
				
				scrollState.readState(reader);
		
				selectedIndex = reader.readInt();
				initLayout();
				itemCount = reader.readByte();
		
				items.removeAllElements();
		
				int j = reader.readInt();
				for (int i = 0; i < j; i++) {
					Streamable v = ObjectCodec.read(reader);
					if (v != null) {
						items.addElement(v);
					} else {
						// A null value ends the read instead of leaving a gap in the list, which
						// would shift later indexes.
						throw new FormatException("vPrimitiveKey[" + i
								+ "]==null");
					}
				}
			} // drop partially read items
			catch (IOException e) {
				// On an IOException the panel and values are cleared, so a half-read list is not
				// kept before the exception is rethrown.
				clearItems();
				throw e;
			}
		} catch (Throwable thrown) {
			// Rethrows any Throwable unchanged, including checked ones, even though readState
			// declares none.
			throw sneakyThrow(thrown);
		}
	}

	public void writeState(StreamWriter writer) {
		super.writeState(writer);

		scrollState.writeState(writer);

		writer.writeInt(selectedIndex);
		writer.writeByte(itemCount);

		writer.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			ObjectCodec.write(writer, (Streamable) items.elementAt(i));
		}
	}

	/**
	 * Clears both the panel and the stored values, so the two lists stay empty together.
	 */
	public void clearItems() {
		scrollState.clear();
		items.removeAllElements();
	}
	/**
	 * Sizes the scroll view on layout, otherwise forwards the event to it
	 * (clipped and with the skin when painting) and picks up the selection.
	 * @param pos
	 */
	public void layout(Request pos) {
		// Whatever the event, focusOwner is dropped on the first request that has a view.
		if(focusOwner!=null)
			if(pos.view!=null){
				focusOwner=null;
			}
		// When a ComboBox is selected, the superclass does not see the event.
		if(!(mainPanel.get(selectedIndex) instanceof ComboBox))
			super.handleEvent(pos);
		
		if((pos.kind==id)||(pos.kind==AppConstants.BROADCAST)){
			// Finds the stored value equal to the request's value; if several match, the last one
			// wins. It then returns the selected stored value in pos.name, even when nothing
			// matched.
			if(pos.code==AppConstants.SELECT_VALUE){
				if(pos.value instanceof Streamable){
					Streamable value = (Streamable) pos.value;
					for(int i=0;i<items.size();i++){
						if(items.elementAt(i).equals(value)){
							setSelectedIndex(i);
						}
					}
				}
				pos.name = items.elementAt(selectedIndex);
			}
		}
		if(pos.code==AppConstants.LAYOUT){
			// The request is resized to scrollWidth only while the scroll view lays out; restore
			// runs in finally to put back the original size.
			Runnable restore = pos.setSize(scrollWidth, pos.view.height);
	
			try {
				scroller.width = width = scrollWidth;
				
				scroller.handleEvent(pos);
				
				// Starts at 7 and becomes the bottom of the last laid-out item plus 6. For
				// example, an item at y=40 with height 20 gives 66.
				height = 7;

				Component item;
				itemCount=40;
				// height reaches the bottom of the last item
				for (int i = 0; i < itemCount; i++) {

					if(i<mainPanel.size()){
						item = (Component)(mainPanel.get(i));
						int top = item.y;
						height = item.height + top + 6;
					}
				}
	
				// Capped at half the view height minus 10; for example, a 400-high view allows at
				// most 190.
				if(height>(pos.view.height/2-10)){
					height = (pos.view.height/2 - 10);
				}
				scroller.height=height;
				
			} finally {
				restore.run();
			}
		} else {
			
			if(pos.code == AppConstants.PAINT){
				
				if(skin!=null)
					pos.view.canvas.drawSkin(skin, this);
				
				// The clip leaves out twice the top and bottom margins, so items scroll only
				// inside the frame.
				pos.view.canvas.pushClip(
						0,
						scrollState.marginTop*2,
						width,
						height-(scrollState.marginTop+scrollState.marginBottom)*2
				);
			}
			
			
			try{
				scroller.handleEvent(pos);
			} finally{
				// popClip runs in finally, so the clip stack stays balanced if the scroller
				// throws.
				if(pos.code == AppConstants.PAINT){
					pos.view.canvas.popClip();
				}
			}
			
			if(pos.code==AppConstants.SELECT){
				// A list index of -1 (no selection) maps to 0 in both the panel and the menu.
				int i = scrollState.list.getSelectedIndex();
				scrollState.selectedIndex = (i==-1) ? 
						0:
						i;
				selectedIndex = i==-1 ? 
						0 : 
						i;
			}
		}
	}
	
	public Widget createTop(){
		return null;
	}
	/**
	 * The position test below sets the returned widget from x, compared with the canvas width
	 * minus the screen offset. The chosen widget's height is stored as bottomHeight.
	 */
	public Widget createBottom(){
		Widget right = null;
		switch(flagBits%4){
		case 1: right=leftWidget;
		case 2: right=rightWidget;
		case 3: right=centerWidget;
		}
		
		if(x+20<C_Canvas.instance.getWidth()-getScreenOffset())
			right = leftWidget;
		else if(x>C_Canvas.instance.getWidth()-getScreenOffset()+20)
			right = rightWidget;
		else
			right = centerWidget;
		bottomHeight = right.getPreferredHeight();
		return right;
	}
	
	
	public String toString(){
		return "CLASS{13}";
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * The panel and scroll view are created before initLayout, which needs both.
	 */
	public MenuScreen() {
		scrollState = new Panel();
		scroller = new ScrollView(scrollState);
		items = new Vector();
		mainPanel = new WidgetList();
		initLayout();
		level = 1;
	}
}
