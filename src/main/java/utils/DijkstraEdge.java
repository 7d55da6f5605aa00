/*
 * An edge for a shortest-path search. It records the gate it crosses, its weight, and the
 * container reached from a given location. Edges are ordered by weight.
 */
package utils;

import sim.pasture.AnimalContainer;
import sim.pasture.FieldGate;

public class DijkstraEdge implements Comparable {
  private static int count = 0;
  
  public int id;
  public AnimalContainer next;
  public FieldGate gate;
  public double weight;
  
  public DijkstraEdge(FieldGate gate, double weight, AnimalContainer location) {
    // A static counter gives each edge its own id, which breaks ties between edges of equal
    // weight.
    id = count++;
    this.gate = gate;
    this.weight = weight;
    next = gate.neighbour(location);
  }
  
  public int compareTo(Object obj) {
    if (obj instanceof DijkstraEdge) {
      if (weight == ((DijkstraEdge)obj).weight)
        return id - ((DijkstraEdge)obj).id;
      else if (weight > ((DijkstraEdge)obj).weight)
        return 1;
    }
    
    return -1;
  }
}
