/*
 * Library section that holds albums in two Vectors. It reports itself as a leaf whatever the
 * inherited flag says.
 */
package bwb.mp.library;

import java.util.Vector;

/**
 * Sezione della libreria
 */

public class MLSection extends MLItem {
  public Vector albums;
  public Vector lalbums;
  
  public MLSection() {
    super();
    albums = new Vector();
    lalbums = new Vector();
  }
  
  public MLSection(String name) {
    super(name);
    albums = new Vector();
    lalbums = new Vector();
  }
  
  /**
   * Sets the inherited id and name directly after the no-argument super constructor.
   */
  public MLSection(int id, String name) {
    super();
    this.id = id;
    this.name = name;
    albums = new Vector();
    lalbums = new Vector();
  }
  
  // terminale (usato per la composizione del treenode)
  public boolean isLeaf() {
    return true;
  }
}
