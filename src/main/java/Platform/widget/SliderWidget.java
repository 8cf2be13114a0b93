/*
 * Moves its thumb by one pixel per elapsed millisecond in the current direction on every draw
 * unless pressed, clamped to minX..maxX. layout must run before drawing, since it derives the
 * thumb size, track position and range from the screen size and the ratios. hitTest and release
 * share one hit region and turn a y offset into a 1-based sector; a valid sector on release sends
 * a KIND_MAIN request with that sector's id to the listener.
 */
package Platform.widget;

import Platform.graphics.Image;

import app.serial.Request;
import app.event.Listener;
import app.monitor.GameEngine;
import app.config.AppConstants;

import media.image.ImageLoader;

/**
 * Horizontal slider that slides between minX and maxX on its own, showing a thumb image
 * chosen by sector.
 */
public class SliderWidget
{
	int minX = 0;
	/**
	 * Starts at Float.MAX_VALUE so the first draw clamps it to maxX.
	 */
	float thumbX = Float.MAX_VALUE;
	int selectedSector = 0;
	/**
	 * Either +1 or -1, in pixels per millisecond.
	 */
	float direction;
	boolean pressed = false;
	long lastUpdateTime;
	float firstRatio;
	float secondRatio;	
	float thumbRatio;
	float spacingRatio;
	float marginRatio;
	float leftRatio = 0.4f;
    float rightRatio = 0.6f;
	Listener listener;
	int[] sectorIds;
	String[] sectorNames;
	int trackY;
	int trackLength;
	int thumbWidth;
	int maxX;

	
	public SliderWidget(
			String[] sectorNames, 
			int[] sectorIds, 
			float firstRatio, 
			float secondRatio, 
			float thumbRatio, 
			float spacingRatio, 
			float marginRatio, 
			Listener listener,
			float leftRatio,
            float rightRatio
			)
	{		
		GameEngine.viewMode = 865;
		this.leftRatio = leftRatio;
	    this.rightRatio = rightRatio;		
		this.sectorIds = sectorIds;
		this.firstRatio = firstRatio;		
		this.secondRatio = secondRatio;
		this.thumbRatio = thumbRatio;
		this.spacingRatio = spacingRatio;
		this.marginRatio = marginRatio;
		this.listener = listener;
		this.sectorNames = sectorNames;
		this.direction = 1;
		// Starting the clock here keeps the first draw from moving the thumb by a huge step.
		lastUpdateTime = System.currentTimeMillis();
	}
	
	public void addDelta(int delta)
	{
		thumbX+= delta;		
		// Past the midpoint of its range it heads toward maxX, otherwise toward minX.
		if(((maxX + minX) / 2F) > thumbX)
		{
			direction = -1;
		}
		else
		{
			direction = 1;
		}
	}
	
	/**
	 * Example with width 1200, height 720 and the second, thumb, spacing and margin ratios all
	 * 0.5: thumbWidth 360, trackY 180, trackLength 180, maxX 1110, minX 1020. Portrait screens use
	 * firstRatio instead.
	 */
	public void layout(int width, int height)
	{
		
		if(width < height)
		{
			thumbWidth = (int)(height * firstRatio);
		}
		else
		{
			thumbWidth = (int)(height * secondRatio);
		}
		trackY = (int)((height - thumbWidth) * thumbRatio);
		trackLength = (int)(thumbWidth * spacingRatio);
		maxX = width - (int)(trackLength * marginRatio);
		minX = width - trackLength;
		
	}
	
	public void draw(Request o)
	{
		long clock = System.currentTimeMillis();
		
		if(!pressed)
		{
			thumbX += (direction * (clock - lastUpdateTime));
		}
		// lastUpdateTime advances even while pressed, so releasing does not jump the thumb by the
		// held time.
		lastUpdateTime = clock;
		if(thumbX < minX)
		{
			thumbX = minX;
		}
		if(thumbX > maxX)
		{
			thumbX = maxX;
		}
		String sector = null;
		if(selectedSector == 0)
		{
			// With no sector picked, resting at maxX shows name 0, anywhere else the last
			// name.
			if(thumbX == maxX)
			{
				sector = sectorNames[0];
			}
			else
			{
				sector = sectorNames[sectorNames.length - 1];	
			}
		}
		else
		{
			// Names are indexed by selectedSector itself, while ids use selectedSector - 1.
			sector = sectorNames[selectedSector];
		}
		Image image =  ImageLoader.cache.load(sector, true);
		if ( image != null) 
		{			
			o.view.canvas.drawImage(
				sector, 
				image, 				
				(int)thumbX, 
				trackY, 
				trackLength, 
				thumbWidth
				);
		}
		
	}
	
	public void setPressed(boolean value)
	{
		
		if(!value)
		{
			// Releasing the press also forgets the picked sector.
			selectedSector = 0;
		}
		pressed = value;	
		
	}
	
	public boolean isPressed()
	{
		return pressed;
	}
	
	/**
	 * Right of the margin line, the whole thumb height hits; left of it, only the band between
	 * leftRatio and rightRatio of thumbWidth hits, and nothing left of thumbX does. A hit right of
	 * the line also picks the sector: with thumbWidth 360 and three ids, y = trackY + 250 gives
	 * 250 / 120 + 1 = 3. thumbWidth must be at least the id count, or the division by zero throws.
	 */
	public boolean hitTest(int x, int y)
	{
		boolean s = true;
		if(x > (thumbX + trackLength * marginRatio))
		{
			s = y >= trackY && y <= (trackY + thumbWidth);
		}
		else 
		{
			if((x < thumbX) || (y < (trackY+(thumbWidth*leftRatio))) || (y > (trackY+(thumbWidth*rightRatio))))
			{
				s =false;
			}
		}
		if( s)
		{
			if(x - thumbX > trackLength * marginRatio)
			{
				selectedSector = (y - trackY) /  (thumbWidth / sectorIds.length) + 1;
			}
		}
		return s;
	}
	
	public boolean release(int x, int y)
	{
		boolean s = true;
		if(x > (thumbX + trackLength * marginRatio))
		{
			s = y >= trackY && y <= (trackY + thumbWidth);
		}
		else 
		{
			if((x < thumbX) || (y < (trackY+(thumbWidth*leftRatio))) || (y > (trackY+(thumbWidth*rightRatio))))
			{
				s =false;
			}
		}
		if( s)
		{
			// Any hit reverses the motion, even without a sector.
			direction = -direction;
			
			if(x - thumbX > trackLength * marginRatio)
			{
				selectedSector = (y - trackY) /  (thumbWidth / sectorIds.length) + 1;
			}
			// Only valid 1-based sectors fire; firing resets the slider to maxX and moving
			// right.
			if((selectedSector > 0) && (selectedSector < (sectorIds.length + 1)))
			{
				listener.handleMessage(new Request(AppConstants.KIND_MAIN, sectorIds[selectedSector - 1],null));			
				direction = 1;
				thumbX = maxX;
				selectedSector = 0;
			}
			
			
		}
		return s;
	}
		
	
}
