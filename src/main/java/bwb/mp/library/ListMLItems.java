package bwb.mp.library;

import java.util.Vector;

/**
 * Lista di item ML (artisti, album, canzoni)
 */

public class ListMLItems {
  public MLItem selected;
  public Vector list;
  public int selectedIndex;
  
  public ListMLItems(Vector l, MLItem s) {
    list = l;
    selected = s;
  }
  
  public ListMLItems(Vector l, int selectedIndex) {
    list = l;
    this.selectedIndex = selectedIndex;
  }
}
