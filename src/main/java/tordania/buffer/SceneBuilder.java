/*
 * Loads and caches scene meshes and textures stage by stage, then hands them out by name or by
 * numeric id. loadStage fills three static maps that every instance shares: namedObjects by string
 * key, nodesById for building meshes loaded as "b" plus the id, and handlesById with the texture
 * id registered for each building set. getNamed loads and caches a name on a miss, getNode sends
 * ids above 100 to createSpecial, and getHandle registers a building texture set on demand. A
 * stage must run before its names and ids can be looked up; loadAll runs stages 0 to 3 in that
 * order.
 */
package tordania.buffer;

import tordania.core.Clock;
import tordania.core.Engine;
import tordania.scene2.ModelGroup;
import tordania.scene2.RenderNode;
import tordania.effect.CloudEffect;
import tordania.effect.EnergySplash;
import tordania.effect.EnergyTower;
import tordania.effect.EnergyWell;
import tordania.effect.FlameEffect;
import tordania.effect.FountainEffect;
import tordania.effect.KingWalker;
import tordania.effect.MapTile;
import tordania.effect.Mill;
import tordania.effect.Parchment;
import tordania.effect.StrokeAnimation;
import tordania.effect.VariantSet;
import tordania.effect.Wall;
import tordania.graphics.shape.Plane;
import tordania.loader.EffectLoader;
import tordania.transform.Color4;
import tordania.texture.BitmapTexture;
import tordania.texture.EtcTexture;
import tordania.texture.GroupTexture;
import tordania.texture.MaskedTexture;

import java.util.HashMap;

public class SceneBuilder {

    /**
     * Keys 1, 2 and 3 hold the castle, land and world building textures, and key 4 holds the
     * polarity group texture; the values are texture manager ids.
     */
    private static final HashMap<Integer, Integer> handlesById = new HashMap<>();
    /**
     * The castle, land and world id arrays share no ids, so the stages never overwrite each
     * other's entries here.
     */
    private static final HashMap<Integer, RenderNode> nodesById = new HashMap<>();
    private static final HashMap<String, Attachable> namedObjects = new HashMap<>();

    /**
     * Ids 101 to 107 build a new node on every call and pass the id on as a byte. Ids 108 to 116
     * return the cached world node 57, 58 or 59, which is null until stage 3 has loaded. Any other
     * id returns null. For example, 111 gives nodesById.get(58).
     */
    private RenderNode createSpecial(int id) {
        RenderNode element = null;

        switch (id) {
            case 101:
                element = new EnergyTower((byte) 101);
                break;
            case 102:
                element = new EnergyTower((byte) 102);
                break;

            case 103:
                element = new EnergySplash((byte) 103);
                break;
            case 104:
                element = new EnergySplash((byte) 104);
                break;
            case 105:
                element = new EnergyWell((byte) 105);
                break;
            case 106:
                element = new EnergyWell((byte) 106);
                break;
            case 107:
                element = new EnergyWell((byte) 107);
                break;

            case 108:
                // Ids 108, 109 and 110 return the same object, not copies, so a change made
                // through one affects all three.
                element = nodesById.get(57);
                break;
            case 109:
                element = nodesById.get(57);
                break;
            case 110:
                element = nodesById.get(57);
                break;

            case 111:
                element = nodesById.get(58);
                break;
            case 112:
                element = nodesById.get(58);
                break;
            case 113:
                element = nodesById.get(58);
                break;

            case 114:
                element = nodesById.get(59);
                break;
            case 115:
                element = nodesById.get(59);
                break;
            case 116:
                element = nodesById.get(59);
                break;
        }

        return element;
    }

    /**
     * Once a name is in the map it is returned from there, so a null stored by a failed load is
     * returned again and not reloaded.
     */
    public Attachable getNamed(String name) {
        if (namedObjects.containsKey(name)) {
            return namedObjects.get(name);
        } else {
            // not cached yet: load it through the model loader
            RenderNode renderNode = new EffectLoader().load(name);
            // The result is stored before it is returned, so a second call with the same name hits
            // the cache.
            namedObjects.put(name, renderNode);
            return namedObjects.get(name);
        }
    }

    /**
     * Entries 1 to 3 are set when the stage of the same number finishes; entry 0 is set partway
     * through stage 1, and stage 0 itself loads nothing.
     */
    public boolean[] stageLoaded = {false, false, false, false};

    /**
     * Each call uses its own EffectLoader. An id with no case does nothing, and running a stage
     * again reloads its objects and replaces their map entries.
     */
    public void loadStage(int id) {
        EffectLoader loader = new EffectLoader();

        switch (id) {
            case 0:
                break;

            case 2: {
                RenderNode landPlane = loader.load("landbox", false);
                landPlane.getBounds().setTexture(new EtcTexture("landbox", false, 11));
                landPlane.getRenderData().build();
                namedObjects.put("landplane", landPlane);

                RenderNode landGrass = loader.load("landgrass", false);
                landGrass.getBounds().setTexture(new EtcTexture("landgrass", true, 11));
                landGrass.getRenderData().build();
                namedObjects.put("landgrass", landGrass);

                //buildings
                //landIds
                int[] ids = landIds;
                // All land building meshes share one texture; the extra-mip flag is set before
                // register so the registered texture carries it.
                EtcTexture etcTexture = new EtcTexture("landsbuildings", true, 12);
                if (Engine.getTextureManager().extraMips) {
                    etcTexture.setExtraMip(true);
                }
                int handle = Engine.getTextureManager().register(etcTexture);


                for (int i = 0; i < ids.length; i++) {
                    // Loads the mesh named "b" plus the id, so 26 loads "b26"; keepData and
                    // sourceData are cleared, and the mesh points at the shared handle.
                    RenderNode element = loader.load("b" + ids[i], false, true);
                    element.getRenderData().keepData = false;
                    element.getRenderData().sourceData = null;
                    element.getBounds().setTextureId(handle);

                    nodesById.put(ids[i], element);
                }
                // getHandle(2) reads this entry.
                handlesById.put(2, handle);

                stageLoaded[2] = true;

                break;
            }
            case 1: {
                //MODELS
                VariantSet willager = new VariantSet("willager", 8, new EtcTexture("willager0", false, 9));
                namedObjects.put("willager", willager);

                RenderNode demontage = loader.load("progressdestroy", false);
                demontage.getBounds().setTexture(new EtcTexture("progressdestroy", false, 9));
                namedObjects.put("demontage", demontage);

                RenderNode stroika = loader.load("progressbuild", false);
                stroika.getBounds().setTexture(new EtcTexture("progressbuild", false, 9));
                namedObjects.put("stroika", stroika);

                VariantSet builder = new VariantSet("builder", 7, new EtcTexture("willager0", false, 9));
                builder.setThreshold(0.2f);
                namedObjects.put("builder", builder);

                namedObjects.put("wall", new Wall());

                RenderNode hill = loader.load("hill", false);
                hill.getBounds().setTexture(new EtcTexture("hill", false, 10));
                hill.getRenderData().build();
                namedObjects.put("hill", hill);

                RenderNode castleGrid = loader.load("castlegrid");
                castleGrid.getRenderData().build();
                namedObjects.put("castlegrid", castleGrid);

                RenderNode castlePlane = loader.load("castleplane", false);
                castlePlane.getBounds().setTexture(new MaskedTexture("castlemask", "castlemaskblack", "castlemaskwhite", 0, 11, 11));
                castlePlane.getRenderData().build();
                namedObjects.put("castleplane", castlePlane);

                RenderNode skySphere = loader.load("skysphere", false);
                skySphere.getBounds().setTexture(new EtcTexture("skysphere", false, 11));
                skySphere.getRenderData().build();
                namedObjects.put("skysphere", skySphere);

                RenderNode castleGrass = loader.load("castlegrass", false);
                castleGrass.getBounds().setTexture(new EtcTexture("castlegrass", false, 11));
                castleGrass.getRenderData().build();
                namedObjects.put("castlegrass", castleGrass);

                RenderNode trees = loader.load("trees", false);
                trees.getBounds().setTexture(new EtcTexture("trees", false, 9));
                // The id is read after setTexture so that firtree can reuse the same texture.
                int treesTextureId = trees.getBounds().getTextureId();
                trees.getRenderData().build();
                namedObjects.put("trees", trees);

                RenderNode firTree = loader.load("firtree", false);
                firTree.getBounds().setTextureId(treesTextureId);
                // firtree draws with the shader the manager returns for "fog".
                firTree.getBounds().shader = Engine.getShaderManager().getShaderId("fog");
                firTree.getRenderData().build();
                namedObjects.put("firtree", firTree);

                //Clouds
                namedObjects.put("clouds", new CloudEffect());

                //Mill
                Mill mill = new Mill();
                // millbase reuses the texture id that Mill sets up for itself.
                int millHandle = mill.getBounds().getTextureId();
                namedObjects.put("mill", mill);

                RenderNode millBase = loader.load("millbase", false);
                millBase.getBounds().setTextureId(millHandle);
                millBase.getRenderData().build();
                namedObjects.put("millbase", millBase);
                namedObjects.put("fountain", new FountainEffect());
                //king
                namedObjects.put("king", new KingWalker());

                stageLoaded[0] = true;

                RenderNode progressW = loader.load("progressw", false);
                progressW.getRenderData().build();
                namedObjects.put("progress", progressW);

                // Loads progress0, progress1 and progress2 under the same keys.
                for (int i = 0; i < 3; i++) {
                    RenderNode el = loader.load("progress" + i, false);
                    el.getRenderData().build();
                    namedObjects.put("progress" + i, el);
                }

                RenderNode molot = loader.load("molot", false);
                molot.getRenderData().build();
                namedObjects.put("molot", molot);

                RenderNode topor = loader.load("topor", false);
                topor.getRenderData().build();
                namedObjects.put("topor", topor);

                RenderNode progressarrow = loader.load("progressarrow", false);
                progressarrow.getRenderData().build();
                namedObjects.put("progressarrow", progressarrow);

                //buildings
                //castleIds
                int[] ids = castleIds;

                EtcTexture buildingsTexture = new EtcTexture("castlebuildings", true, 12);
                if (Engine.getTextureManager().extraMips) {
                    buildingsTexture.setExtraMip(true);
                }
                int handle = Engine.getTextureManager().register(buildingsTexture);

                for (int i = 0; i < ids.length; i++) {
                    RenderNode element = loader.load("b" + ids[i], false, true);
                    // the castle draws these meshes and the orbit camera merges them later: they keep their data
                    element.getRenderData().sourceData = null;
                    element.getBounds().setTextureId(handle);
                    nodesById.put(ids[i], element);
                }
                // getHandle(1) reads this entry.
                handlesById.put(1, handle);

                stageLoaded[1] = true;
                break;
            }
            case 3: {
                RenderNode roomInterior = loader.load("room");
                roomInterior.getRenderData().build();

                namedObjects.put("room", roomInterior);

                //astrobook
                ModelGroup modelGroup = new ModelGroup(Engine.getTextureManager().register(new BitmapTexture("book")));
                modelGroup.getRenderData().keepData = true;

                RenderNode book = loader.load("book", false);
                book.getRenderData().keepData = true;
                // book and astro are added with the same Color4 values.
                modelGroup.addNodeAt(book, new Color4(-9f, 0f, -43f, 275f), -1);

                RenderNode astro = loader.load("astro", false);
                astro.getRenderData().keepData = true;
                modelGroup.addNodeAt(astro, new Color4(-9f, 0f, -43f, 275f), -1);

                // flush runs after every addNodeAt and before the group's build.
                modelGroup.flush();
                modelGroup.getRenderData().build();
                astro.getRenderData().build();
                book.getRenderData().build();

                namedObjects.put("maptile", new MapTile(31.5f, 31.5f));
                namedObjects.put("picksquare", new StrokeAnimation(4f, 4f, true));

                //astrobook complete
                namedObjects.put("astrobook", modelGroup);

                RenderNode inkpot = loader.load("inkpot");
                inkpot.getRenderData().build();
                namedObjects.put("inkpot", inkpot);
                //Flames
                namedObjects.put("flame", new FlameEffect(2, 4, true));

                Parchment parchment = new Parchment();
                namedObjects.put("parchment", parchment);

                RenderNode candle = loader.load("candle", false);
                candle.getRenderData().build();

                // The candle borrows the parchment's texture id and shader, so Parchment must be
                // created first.
                candle.getBounds().setTextureId(parchment.getBounds().getTextureId());
                candle.getBounds().shader = parchment.getBounds().shader;
                namedObjects.put("candle", candle);

                //worldIds
                int[] ids = worldIds;
                // The world texture gets no extra-mip setting and is registered only after the
                // loop; the world meshes get no texture id in this stage.
                EtcTexture worldMaterial = new EtcTexture("worldbuildings", true, 11);

                for (int i = 0; i < ids.length; i++) {
                    // The third load argument is false here, unlike in the castle and land loops.
                    RenderNode element = loader.load("b" + ids[i], false, false);
                    element.getRenderData().keepData = false;
                    element.getRenderData().sourceData = null;
                    nodesById.put(ids[i], element);
                }
                handlesById.put(3, Engine.getTextureManager().register(worldMaterial));

                // Both planes are added as regions of a 512 by 256 GroupTexture before it is
                // registered under key 4.
                GroupTexture colorMaterial = new GroupTexture(512, 256);

                Plane polarityRed = new Plane(3.5f, 3.5f, 1.0f, 1.0f, null, true, true);
                polarityRed.getBounds().setTextureName("polarityred");
                colorMaterial.addRegion(polarityRed);

                Plane polarityBlue = new Plane(3.5f, 3.5f, 1.0f, 1.0f, null, true, true);
                polarityBlue.getBounds().setTextureName("polarityblue");
                colorMaterial.addRegion(polarityBlue);

                namedObjects.put("polarityred", polarityRed);
                namedObjects.put("polarityblue", polarityBlue);

                handlesById.put(4, Engine.getTextureManager().register(colorMaterial));

                stageLoaded[3] = true;
                break;
            }
        }
    }

    //Only id's

    private int[] castleIds = {
            1, 2, 3, 4,
            11, 12, 13,
            15, 17, 18, 19, 20, 21, 22, 23, 24, 25,
            38, 39, 40,
            44,
            46,
            74, 75, 96
    };

    /**
     * The three id lists are instance fields, while the maps they fill are static.
     */
    private int[] landIds = {
            5, 6, 7, 8, 9,
            14,
            16, 26, 27, 28, 29,
            30, 31, 32, 33, 34, 35, 36, 37, 52,
            54, 55
    };

    private int[] worldIds = {
            56, 57, 58, 59,
            91, 92, 93, 94, 95, 97, 98, 99, 100
    };

    /**
     * The live array is returned without a copy, so writes to it change which ids a later
     * loadStage(1) loads.
     */
    public int[] getCastleIds() {
        return castleIds;
    }

    public int getHandle(int id) {
        try {
            // For an absent key get returns null, and unboxing it to int throws
            // NullPointerException, which the catch below handles.
            return handlesById.get(id);
        } catch (Exception ex) {
            EtcTexture handle;
            String bitmapName;
            // Only ids 1 and 2 can be built on demand; any other id missing from the map,
            // including 3 and 4 before stage 3, returns -1.
            if (id == 1) {
                bitmapName = "castlebuildings";
            } else if (id == 2) {
                bitmapName = "landsbuildings";
            } else {
                return -1;
            }
            handle = new EtcTexture(bitmapName, true, 12);
            int textureId = Engine.getTextureManager().register(handle);
            if (Engine.getTextureManager().extraMips) {
                handle.setExtraMip(true);
            }
            // Once cached, later calls return from the map. For example, getHandle(2) before stage
            // 2 registers landsbuildings once and returns that id from then on.
            handlesById.put(id, textureId);
            // The stack trace is printed even though a valid id is returned.
            ex.printStackTrace();
            return textureId;
        }
    }

    public void loadAll() {
        try {
            loadStage(0);
            loadStage(1);
            loadStage(2);
            loadStage(3);
        } catch (Exception ex) {
            // An exception stops the remaining stages, and whatever earlier stages put in the maps
            // stays there.
            ex.printStackTrace();
        }
    }

    /**
     * Ids up to 100 come straight from nodesById and give null if their stage has not loaded.
     */
    public RenderNode getNode(int id) {
        return id > 100 ? createSpecial(id) : nodesById.get(id);
    }
}
