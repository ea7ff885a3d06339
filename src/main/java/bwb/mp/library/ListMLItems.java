/*
 * Pairs a Vector of library items with the current selection, held either as an item or as an
 * index; each constructor leaves the other unset.
 */
package bwb.mp.library;

import java.util.Vector;

/**
 * Lista di item ML (artisti, album, canzoni)
 */

public class ListMLItems {
  public MLItem selected;
  public Vector list;
  public int selectedIndex;
  
  public ListMLItems(Vector list, MLItem selected) {
    this.list = list;
    this.selected = selected;
  }
  
  public ListMLItems(Vector list, int selectedIndex) {
    this.list = list;
    this.selectedIndex = selectedIndex;
  }
}
