package tordania.scene2.animation;

import tordania.core.Engine;
import tordania.effect.SceneNode;
import tordania.transform.Color4;
import tordania.scene.CastleScreen;
import tordania.scene.Scene;
import tordania.worldmap.TilePositions;
import tordania.scene2.LayeredRenderer;
import tordania.scene2.RenderNode;
import app.serial.record.TaggedSlot;

public class AnimationBuilder {
	private static boolean debug;
	
	public static void init() {
		
	}

	
	public static boolean isDebug() {
		return debug;
	}
	
	
	public static LayeredRenderer build(TaggedSlot[] definitions, Scene m) {
		LayeredRenderer result = new LayeredRenderer(100, 
				 Engine.getInstance().getResource(1));
		// Four groups are opened. Index 0 holds the nodes of mode 22 with their own transforms,
		// and 1 to 4 take the other nodes in turn.
		result.startGroup();result.startGroup();result.startGroup();result.startGroup();
		
		boolean[] towers = new boolean[]{true,true,true,true};
		int z = 1;
		for(int i = 0;i < definitions.length;i ++) {
			if(definitions[i] == null) continue;
			final byte mode = definitions[i].mode; 
			
			// modes that place a node or an effect on the map
			if((1 <= mode && mode <= 40) || mode == 44 ||
			  mode == 46 || mode == 49 || mode == 52 || mode == 54 || mode == 55
			 || mode == 59 || mode == 74 || mode == 75 || mode == 96 || mode == 101 || mode == 102) {
				// Modes 10 and 49 create no node here. Modes 101 and 102 become the renderer's
				// effect instead of group members.
				if(definitions[i].mode == 49 || definitions[i].mode == 10  
						|| mode == 101 || mode == 102) {
					if(mode == 101 || mode == 102) {
						RenderNode em = m.mainModel.getNode(mode);
						em.setCamera(TilePositions.getPosition(i));
						em.getBounds().setIndexBase(i);	
						result.addChild(em);
					}
				} else {
					RenderNode em = m.mainModel.getNode(mode);
					em.setCamera(TilePositions.getPosition(i));
					em.getBounds().setIndexBase(i);
					
					if(definitions[i].mode == 22) {
						Color4 emcam = new Color4(0f, 0f, 0f, 0f);
						// The camera given to the node is a separate new instance, and emcam, set
						// to the tile position, goes only to group 0.
						em.setCamera(new Color4(0f, 0f, 0f, 0f));
						emcam.copyFrom(TilePositions.getPosition(i));
						result.groups.get(0).addNodeAt(em, emcam, i);
					} else {
						result.groups.get(z).addGroup(em, i);
					}
					// The counter also moves on for mode 22 nodes, so the 1 to 4 rotation skips a
					// group after each one.
					z ++;
					if(z >= 5) {
						z = 1;
					}
				}
				
				if(definitions[i].header.payload != null) {
					SceneNode m3 = new SceneNode(m.quality, m.density, i, definitions[i], m);
					m.loadQueue.add(m3);
					m.addDrawable(m3);
				}
			}
			
			// Mode 0 entries still get a scene node when a payload is present, but no render node.
			if(definitions[i].mode == 0 && definitions[i].header.payload != null) {
				SceneNode m2 = new SceneNode(m.quality, m.density, i, definitions[i], m);
				m.loadQueue.add(m2);
				m.addDrawable(m2);
			}
		}
		((CastleScreen)m).setTowersEnabled(towers);
		result.flushGroups();
		
		return result;
	}
}
