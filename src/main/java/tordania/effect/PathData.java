package tordania.effect;

/**
 * Holds the eight waypoint routes and the order they are walked in. Every Y value is 0.18, so the
 * walker never moves vertically.
 */
public class PathData {
    private float[][][] waypoints;
    private int[] routeOrder;
    
    PathData() {
        // loop out along +X and back
        float[][] route1 = {
            {3.75f, 0.18f, -0.3f},
            {10.75f, 0.18f, -0.5f},
            {11.5f, 0.18f, -1.25f},
            {12.5f, 0.18f, -1.25f},
            {13.25f, 0.18f, -0.5f},
            {13.25f, 0.18f, 0.5f},
            {12.5f, 0.18f, 1.25f},
            {11.5f, 0.18f, 1.25f},
            {10.75f, 0.18f, 0.5f},
            {3.75f, 0.18f, 0.3f},
        };
        
        // loop out along +Z and back
        float[][] route2 = {
            {0.3f, 0.18f, 3.75f},
            {1f, 0.18f, 15f},
            {0.5f, 0.18f, 16.5f},
            {-0.5f, 0.18f, 16.5f},
            {-1f, 0.18f, 15f},
            {-0.3f, 0.18f, 3.75f}
        };

        // loop out along -X and back
        float[][] route3 = {
            {-3.75f, 0.18f, 0.3f},
            {-15f, 0.18f, 1f},
            {-16.5f, 0.18f, 0.5f},
            {-16.5f, 0.18f, -0.5f},
            {-15f, 0.18f, -1f},
            {-3.75f, 0.18f, -0.3f}
        };
        
        // loop out along -Z and back
        float[][] route4 = {
            {-0.3f, 0.18f, -3.75f},
            {-1f, 0.18f, -9f},
            {-0.5f, 0.18f, -10f},
            {0.5f, 0.18f, -10f},
            {1f, 0.18f, -9f},
            {0.3f, 0.18f, -3.75f}
        };
        
        // corner from +X to +Z
        float[][] route5 = {
            {3.75f, 0.18f, 0.3f},
            {3.1f, 0.18f, 2.5f},
            {2.5f, 0.18f, 3.1f},
            {0.3f, 0.18f, 3.75f}
        };
        
        // corner from +Z to -X
        float[][] route6 = {
            {-0.3f, 0.18f, 3.75f},
            {-2.5f, 0.18f, 3.1f},
            {-3.1f, 0.18f, 2.5f},
            {-3.75f, 0.18f, 0.3f}
        };
        
        // corner from -X to -Z
        float[][] route7 = {
            {-3.75f, 0.18f, -0.3f},
            {-3.1f, 0.18f, -2.5f},
            {-2.5f, 0.18f, -3.1f},
            {-0.3f, 0.18f, -3.75f}
        };
        
        // corner from -Z to +X
        float[][] route8 = {
            {0.3f, 0.18f, -3.75f},
            {2.5f, 0.18f, -3.1f},
            {3.1f, 0.18f, -2.5f},
            {3.75f, 0.18f, -0.3f}
        };
        
        // indices into waypoints, walked in this order
        waypoints = new float[][][] {route1, route2, route3, route4, route5, route6, 
                                            route7, route8};
        // Each route ends where the next listed route begins; for example, route1 ends at (3.75,
        // 0.18, 0.3) and route5 starts there. KingWalker skips each route's first point on entry,
        // so this chaining must hold, including the wrap from the last entry back to the first.
        routeOrder = new int[] {0, 4, 5, 6, 3, 7, 4, 5, 2, 6, 7, 4, 1, 5, 6, 7};
    }
    
    public float[][][] getWaypoints() {
        return waypoints;
    }
    
    public int[] getRouteOrder() {
        return routeOrder;
    }
}
