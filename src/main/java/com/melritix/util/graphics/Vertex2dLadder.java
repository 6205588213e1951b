package com.melritix.util.graphics;

import java.util.ArrayList;

/**
 * Ordered rungs across a path, one per path point, as built by VertexList2d.GenerateLadder.
 */
public class Vertex2dLadder {
	
	public ArrayList<Vertex2dRung> Items;
	
	
	public Vertex2dLadder() {
		Items = new ArrayList<Vertex2dRung>();
	}
}
