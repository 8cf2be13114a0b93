package Platform.widget;

import Platform.graphics.Image;

import app.serial.Request;
import app.event.Listener;
import app.monitor.GameEngine;
import app.config.AppConstants;

import media.image.ImageLoader;

/**
 * Horizontal slider that slides between position and maxValue on its own, showing a thumb image
 * chosen by sector.
 */
public class SliderWidget
{
	int position = 0;
	float minValue = Float.MAX_VALUE;
	int selectedSector = 0;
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
	int maxValue;

	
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
		lastUpdateTime = System.currentTimeMillis();
	}
	
	public void addDelta(int delta)
	{
		minValue+= delta;		
		// Past the midpoint of its range it heads toward maxValue, otherwise toward position.
		if(((maxValue + position) / 2F) > minValue)
		{
			direction = -1;
		}
		else
		{
			direction = 1;
		}
	}
	
	public void layout(int width, int height)
	{
		
		if(width < height)
		{
			// Portrait uses firstRatio, landscape secondRatio, both scaled by height.
			thumbWidth = (int)(height * firstRatio);
		}
		else
		{
			thumbWidth = (int)(height * secondRatio);
		}
		trackY = (int)((height - thumbWidth) * thumbRatio);
		trackLength = (int)(thumbWidth * spacingRatio);
		maxValue = width - (int)(trackLength * marginRatio);
		position = width - trackLength;
		
	}
	
	public void draw(Request o)
	{
		long clock = System.currentTimeMillis();
		
		if(!pressed)
		{
			// Moves one pixel per millisecond while not held, then is clamped; layout must run
			// first or the clamp bounds stay zero.
			minValue += (direction * (clock - lastUpdateTime));
		}
		lastUpdateTime = clock;
		if(minValue < position)
		{
			minValue = position;
		}
		if(minValue > maxValue)
		{
			minValue = maxValue;
		}
		String sector = null;
		if(selectedSector == 0)
		{
			// With no sector picked, resting at maxValue shows name 0, anywhere else the last
			// name.
			if(minValue == maxValue)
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
			sector = sectorNames[selectedSector];
		}
		Image image =  ImageLoader.cache.load(sector, true);
		if ( image != null) 
		{			
			o.view.canvas.drawImage(
				sector, 
				image, 				
				(int)minValue, 
				((int)trackY), 
				trackLength, 
				thumbWidth
				);
		}
		
	}
	
	public void setPressed(boolean value)
	{
		
		if(!value)
		{
			selectedSector = 0;
		}
		pressed = value;	
		
	}
	
	public boolean isPressed()
	{
		return pressed;
	}
	
	public boolean hitTest(int x, int y)
	{
		boolean s = true;
		if(x > (minValue + trackLength * marginRatio))
		{
			s = y >= trackY && y <= (trackY + thumbWidth);
		}
		else 
		{
			if((x < minValue) || (y < (trackY+(thumbWidth*leftRatio))) || (y > (trackY+(thumbWidth*rightRatio))))
			{
				s =false;
			}
		}
		if( s)
		{
			if(x - minValue > trackLength * marginRatio)
			{
				// Equal bands of thumbWidth split by id count, 1-based; integer division, so a
				// thumb narrower than the id count divides by zero.
				selectedSector = (y - trackY) /  (thumbWidth / sectorIds.length) + 1;
			}
		}
		return s;
	}
	
	public boolean release(int x, int y)
	{
		boolean s = true;
		if(x > (minValue + trackLength * marginRatio))
		{
			s = y >= trackY && y <= (trackY + thumbWidth);
		}
		else 
		{
			if((x < minValue) || (y < (trackY+(thumbWidth*leftRatio))) || (y > (trackY+(thumbWidth*rightRatio))))
			{
				s =false;
			}
		}
		if( s)
		{
			direction = -direction;
			
			if(x - minValue > trackLength * marginRatio)
			{
				selectedSector = (y - trackY) /  (thumbWidth / sectorIds.length) + 1;
			}
			// Only valid 1-based sectors fire; firing resets the slider to maxValue and moving
			// right.
			if((selectedSector > 0) && (selectedSector < (sectorIds.length + 1)))
			{
				listener.handleMessage(new Request(AppConstants.KIND_MAIN, sectorIds[selectedSector - 1],null));			
				direction = 1;
				minValue = maxValue;
				selectedSector = 0;
			}
			
			
		}
		return s;
	}
		
	
}
