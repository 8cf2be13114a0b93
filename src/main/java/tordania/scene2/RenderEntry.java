package tordania.scene2;

import tordania.buffer.Attachable;
import tordania.transform.Transform;

/**
 * One member of a ModelGroup, with its place in the group's shared vertex and index buffers.
 */
class RenderEntry {
    
    public RenderEntry(){
        
    }
    
    public Attachable entity;
    public Transform camera;
    
    // key by which the entry is found on removal
    public int vertexOffset;
    
    // base index value to add to each index of the mesh
    public int baseIndex;
    
    // number of indices that the entry occupies in the buffer
    public int indexCount;
    // active part of index buffer
    public char[] indexBuffer;
}
