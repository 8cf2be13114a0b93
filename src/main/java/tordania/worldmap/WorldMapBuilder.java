package tordania.worldmap;

import tordania.core.Engine;
import tordania.buffer.SceneBuilder;
import tordania.scene.Scene;
import tordania.scene.CastleScreen;
import tordania.scene2.animation.AnimationBuilder;
import tordania.effect.SceneNode;
import tordania.scene2.LayeredRenderer;
import tordania.scene2.MultiRenderer;
import tordania.scene2.RenderNode;
import tordania.bounds.Bounds2;
import tordania.transform.Color4;
import tordania.math.Axis;
import tordania.math.Vector3;
import tordania.picking.MapGrid;
import tordania.shader.manager.ShaderType;
import app.serial.record.TaggedSlot;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class WorldMapBuilder {

	/** Builds the meshes placed at the fixed tile positions and queues their scene nodes. */
	public static MultiRenderer buildEntities(TaggedSlot[] aP, Scene scene) {
				    
		// Reset for each tile to the height of the last mesh placed, which lifts the following
		// scene node above it. It stays 3 if no mesh has been placed yet.
		float spacing = 3f;
		// Array index i is used both as the slot index and as the TilePositions index, so any
		// non-null aP[i] that gets a mesh needs i below 49.
		MultiRenderer entities = new MultiRenderer(aP.length);
		
		for(int i=0;i<aP.length;i++) {
			
				if(aP[i] != null) {
			
					//load meshes		
					if((aP[i].mode >= 1 && aP[i].mode <= 40) || aP[i].mode == 44
							|| aP[i].mode == 46 || aP[i].mode==49 || aP[i].mode == 52
							|| aP[i].mode == 54 || aP[i].mode == 55	|| aP[i].mode == 59
							|| aP[i].mode == 74 || aP[i].mode == 75 
							|| aP[i].mode == 96 || aP[i].mode == 101 || aP[i].mode == 102) {
                        
						// Modes 49 and 10 get no mesh here. Modes 101 and 102 are placed just like
						// the other modes.
						if(aP[i].mode == 49 || aP[i].mode == 10
								|| aP[i].mode == 101 || aP[i].mode == 102) 
						{
							if(aP[i].mode == 101 || aP[i].mode == 102) {
								
								RenderNode mesh = scene.mainModel.getNode(aP[i].mode);
								Bounds2 bounds = new Bounds2(TilePositions.getPosition(i).getValues(), 1);			 						
								entities.setAt(i, mesh,TilePositions.getPosition(i), bounds);	
								spacing = mesh.getBounds().getScale();
								
							}
							
						} else {
							
						RenderNode mesh = scene.mainModel.getNode(aP[i].mode);					
						Bounds2 bounds = new Bounds2(TilePositions.getPosition(i).getValues(), 1);			 						
						entities.setAt(i, mesh,TilePositions.getPosition(i), bounds);	
                        spacing = mesh.getBounds().getScale();
						if(aP[i].mode == 11 ) {
						}
						
						}
						
						// A scene node is queued only while progress is unfinished. With a null
						// progress, no scene node is queued.
						if(aP[i].header.payload != null && aP[i].header.payload.left < aP[i].header.payload.top) {
							SceneNode sN = new SceneNode(scene.quality, scene.density, i, aP[i], scene, 
									spacing + TilePositions.getPosition(i).getPosition(Axis.Y));
							scene.loadQueue.add(sN);
						}
					}
								
					// mode 0 tiles get a scene node as well
					if(aP[i].mode == 0 
							&& aP[i].header.payload != null && aP[i].header.payload.left < aP[i].header.payload.top) {
						SceneNode sN = new SceneNode(scene.quality, scene.density, i, aP[i], scene);
						scene.loadQueue.add(sN);
					}
				}//end not null
								 	
		}
		
		return entities;
		
	}
	
	public static LayeredRenderer buildBuildings(int worldDepth, float worldSpacing
			, TaggedSlot[] aP, ArrayList<SceneNode> entity, SceneBuilder sB, Scene scene) {
		
		// Groups hold up to 25 tiles, matching the 5x5 block walked below.
		LayeredRenderer map = new LayeredRenderer(25, scene.mainModel.getHandle(2));
		
		int tiles = 0;
		int index = 0;	
		Vector3 p = new Vector3();
		Color4 origin = new Color4(0,0,0,0);
		
		for(int k=0;k<3;k++) {
			for(int l=0;l<3;l++) {
				for(int i=0;i<5;i++) {
					for(int j=0;j<5;j++) {		
						// A new group starts after every 25 visited tiles, so each group takes its
						// entries from a single 5x5 block.
						if(tiles == 25) {
							tiles = 0;
							map.startGroup();
						}
						// 3x3 blocks of 5x5 tiles on a grid 15 tiles wide
						index = (k * 75) + (l * 5) + (i * 15) + (j);
						
						if(aP[index] != null) {
								if((aP[index].mode >= 1 && aP[index].mode <= 40) || aP[index].mode == 44
										|| aP[index].mode == 46 || aP[index].mode==49 || aP[index].mode == 52
										|| aP[index].mode == 54 || aP[index].mode == 55	|| aP[index].mode == 59
										|| aP[index].mode == 74 || aP[index].mode == 75 || aP[index].mode == 96) {
									
								// Modes 49 and 10 count toward the group but add no mesh.
								if(aP[index].mode != 49 && aP[index].mode != 10) {
									
									RenderNode node = scene.mainModel.getNode(aP[index].mode);
									Vector3 rD = MapGrid.indexToPosition(index, worldDepth, worldSpacing);
									rD.y = 0.11f;
									
									if( aP[index].mode == 37) { 
										// Mode 37 gets a random rotation between 0 and 180 and a
										// lower height, 0.095 instead of 0.11.
										float rotation = (float)(Math.random() * 180);
										node.setCamera(new Color4(rD.x, 0.095f, rD.z, rotation));										
									} else {
										node.setCamera(new Color4(rD.x, rD.y, rD.z, 0));
									}	
									
									node.getBounds().setIndexBase(index);
																		
									map.addGroup(node, index);
								}
								
								
								// Unlike in buildEntities, completed progress is still added here.
								// Only a null progress is skipped.
								if(aP[index].header.payload != null) {
									entity.add(new SceneNode(worldDepth, worldSpacing, index, aP[index], scene));									
								}	
							}
							
							// Tiles of modes outside the list count too, so each group keeps to its
							// block.
							tiles += 1;
						} else {
							tiles += 1;
						}
						
						
					}	
				}
			}
		}	
		
		// Closes the last, partly filled group, which has no 25-tile trigger of its own.
		map.flushGroups();
		
		for(int i=0;i<map.groups.size();i++) {
			map.groups.get(i).getBounds().setName("buildings " + i);
		}
		
		return map;
	}
	
	public static LayeredRenderer buildMapTiles(int worldDepth, float worldSpacing
			, TaggedSlot[] aP
			, SceneBuilder sB, Scene scene) {
	
		int index = 0;	
		LayeredRenderer base = new LayeredRenderer(150, sB.getHandle(3));
		base.groups.get(0).getRenderData().isStatic = true;
		RenderNode node;

		
		// Walks a worldDepth × worldDepth grid centred on 0, taken row by row, so aP needs at
		// least worldDepth² entries. For worldDepth = 5, k and l run from -2 to 2. An even
		// worldDepth gives a grid one cell smaller than worldDepth.
		for(int k=-(worldDepth-1) / 2;k<(worldDepth-1) / 2 + 1;k++) {
			for(int l=-(worldDepth-1) / 2;l<(worldDepth-1) / 2 + 1;l++) {					
				if(aP[index] != null) {
						if(aP[index].mode >= 56 && aP[index].mode <= 59
								|| aP[index].mode >= 91 && aP[index].mode <= 95
										|| aP[index].mode >= 97 && aP[index].mode <= 100
												|| aP[index].mode >= 108 && aP[index].mode <= 116) 
						{
								node = sB.getNode(aP[index].mode);
			
								node.setCamera(new Color4( l * worldSpacing, 0, k * worldSpacing, 180));
								
								node.getBounds().setIndexBase(index); 
								
								base.addGroup(node, index);		
								
						} else {
							
							// Modes 103 to 107 become children, not groups, and sit slightly
							// raised at y 0.18.
							if(aP[index].mode >= 103 && aP[index].mode <= 107) {
								node = sB.getNode(aP[index].mode);
								
								node.setCamera(new Color4( l * worldSpacing, 0.18f, k * worldSpacing, 180));
								node.getBounds().setIndexBase(index);	
								base.addChild(node);
							} 
					}
					
					index++;
				} else {
					index++;
				}
				
				
				}
				
		}
		
	base.setCamera(new Color4(0,0.18f,0,0));
	base.flushGroups();
	
	for(int i=0;i<base.groups.size();i++) {
		base.groups.get(i).getBounds().setName("WorldMapBuildings"+i);
		base.groups.get(i).getBounds().setShaderName("etcalpha");
		
		// Groups left empty are disabled rather than removed.
		if(base.groups.get(i).getBounds().getOffset() == 0) {
			base.groups.get(i).getBounds().setEnabled(false);
		}
	}
	// Markers are built on the same grid, so their indices match these tiles.
	base.addChild(buildPolarityMarkers(worldDepth, worldSpacing, aP, sB, scene));
	
	return base; 
	}
	
	
	
	
	private static LayeredRenderer buildPolarityMarkers(int worldDepth
			, float worldSpacing
			, TaggedSlot[] aP, SceneBuilder sB, Scene scene) {
	
		int index = 0;	
		LayeredRenderer polarity = new LayeredRenderer(150,sB.getHandle(4));
		polarity.groups.get(0).getRenderData().isStatic = true;
		RenderNode node;

		for(int k=-(worldDepth-1) / 2;k<(worldDepth-1) / 2 + 1;k++) {
			for(int l=-(worldDepth-1) / 2;l<(worldDepth-1) / 2 + 1;l++) {					
				if(aP[index] != null) {
						// Modes 110, 113 and 116 get red markers; 109, 112 and 115 get blue ones.
						// The same named node is fetched each time, so whether every tile gets its
						// own marker depends on getNamed.
						if(aP[index].mode == 110 || aP[index].mode == 113
								|| aP[index].mode == 116) 
						{
														
								node = (RenderNode) sB.getNamed("polarityred");
			
								node.setCamera(new Color4( l * worldSpacing, 0, k * worldSpacing, 180));
								
								node.getBounds().setIndexBase(index); 
								
								polarity.addGroup(node, index);		
								
						} else {
							
							
							if(aP[index].mode == 109 || aP[index].mode == 112
								|| aP[index].mode == 115) {
								node = (RenderNode) sB.getNamed("polarityblue");
								
								node.setCamera(new Color4( l * worldSpacing, 0, k * worldSpacing, 180));
								node.getBounds().setIndexBase(index);	
								polarity.addGroup(node, index);
						} 
					}
					
					index++;
				} else {
					index++;
				}
				
				
				}
				
		}
	
	
	polarity.setCamera(new Color4(0,0.18f,0,0));
	polarity.flushGroups();
	
	for(int i=0;i<polarity.groups.size();i++) {
		polarity.groups.get(i).getBounds().setName("WorldMapBuildingsPolarity"+i);	
		polarity.groups.get(i).getBounds().shader = ShaderType.PerVertexTexturedShader.getId();
	}
	
	
	return polarity; 
	}
	
	public static LayeredRenderer buildEntityLayer(TaggedSlot[] aP, Scene scene) {
		
		// In debug mode the whole normal build is skipped, including setting the tower flags.
		if(AnimationBuilder.isDebug()) {

			return AnimationBuilder.build(aP, scene);
			
		} else {

		LayeredRenderer entity = new LayeredRenderer(100, Engine.getSceneBuilder().getHandle(1));
		// Every flag is true and none is changed before it is passed on.
		boolean[] towerStatus = new boolean[] {true,true,true,true};

			for(int i=0;i < aP.length;i++) {
				
				if(aP[i] != null) {
								
					//load meshes		
					if((aP[i].mode >= 1 && aP[i].mode <= 40) || aP[i].mode == 44
							|| aP[i].mode == 46 || aP[i].mode==49 || aP[i].mode == 52
							|| aP[i].mode == 54 || aP[i].mode == 55	|| aP[i].mode == 59
							|| aP[i].mode == 74 || aP[i].mode == 75
							|| aP[i].mode == 96 || aP[i].mode == 101 || aP[i].mode == 102) 
					{
				
						
						// Modes 49 and 10 get no node. Modes 101 and 102 become children instead
						// of groups.
						if(aP[i].mode != 49 && aP[i].mode != 10
								&& aP[i].mode != 101 && aP[i].mode != 102) 
						{
							
							RenderNode node = scene.mainModel.getNode(aP[i].mode);
							node.setCamera(TilePositions.getPosition(i));
						
							node.getBounds().setIndexBase(i);

							entity.addGroup(node, i);
							

						} else {
								if(aP[i].mode == 101 || aP[i].mode == 102) {
									

									RenderNode node = scene.mainModel.getNode(aP[i].mode);										
								 	node.setCamera(TilePositions.getPosition(i));
								 	node.getBounds().setIndexBase(i);
								 	entity.addChild(node);
									
								}
						}
						
						// Here any non-null progress queues a node, even when it is finished,
						// unlike in buildEntities.
						if(aP[i].header.payload != null) {
							SceneNode sN = new SceneNode(scene.quality, scene.density, i, aP[i], scene);
							scene.loadQueue.add(sN);
						}
					}
						
					// mode 0 tiles get a scene node as well
					if(aP[i].mode == 0 && aP[i].header.payload != null) {
							SceneNode sN = new SceneNode(scene.quality, scene.density, i, aP[i], scene);
							scene.loadQueue.add(sN);
							
					}
								 	
				}
							
			}		
			
			if(scene instanceof CastleScreen)
				((CastleScreen)scene).setTowersEnabled(towerStatus);
		
			
			entity.flushGroups();
				
			
		return entity;
		
		}
		
	}
	
	
}
