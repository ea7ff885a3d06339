package bwb.mp.library;

import java.util.Vector;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Elemento della libreria, album artista brano
 */

public class MLItem {
  /**
   * -1 means no id assigned.
   */
  public int id = -1;                              // id
  public Vector query = new Vector();              // query che ha generato questo MLItem
  public String name = "";                         // nome del brano, album o autore
  public int nSongs = 0;                             // numero di brani
  public int nLocalSongs = 0;
  public byte local = 0;                           // indica se l'elemento è in locale
  public boolean inMusicStore = false;
  public boolean noRemove = false;
  public byte colorCode = 0;                     // codice numerico per indicare quale colore usare
  public Vector genres = new Vector();                  // lista dei generi a cui appartiene questo brano
  public boolean noHttpRequest = false;         // impedisce successive richieste al server
  public boolean noHttpRequestGenre = false;
  /**
   * Only set through the constructors. Subclasses may override isLeaf instead, as MLSection does.
   */
  private boolean leaf = false;                    // -flag indicante se l'elemento è terminale (tipo canzone)
  public String extra = "";

  public MLItem() {
	
  }
  
  public MLItem(int id, String name, boolean leaf) {
    this.id= id;
    this.name = name;
    this.leaf = leaf;
  }
  public MLItem(int id, String name, boolean leaf, String extra) {
	    this.id= id;
	    this.name = name;
	    this.leaf = leaf;
	    this.extra = extra;
	  }
  
  public MLItem(String name) {
    this.name = name;
  }
  
  public MLItem(String name, byte colorCode) {
    this.name = name;
    this.colorCode = colorCode;
  }
  
  // (come visualizza il riferimento all'oggetto, printa il nome)
  public String toString() { 
      return name; 
  }
  
  /**
   * Dispatches on the argument's type and casts this to the same type, so mixing kinds throws
   * ClassCastException. Other kinds compare as 0.
   */
  public int compareTo(MLItem item) {
    if (item instanceof MLArtist) return ((MLArtist)this).compareTo((MLArtist)item);
    if (item instanceof MLAlbum) return ((MLAlbum)this).compareTo((MLAlbum)item);
    if (item instanceof MLSong) return ((MLSong)this).compareTo((MLSong)item);
    if (item instanceof MLGenre) return ((MLGenre)this).compareTo((MLGenre)item);
    return 0;
  }
  
  /**
   * This overloads rather than overrides Object.equals, so Vector.contains and indexOf do not use
   * it. Plain items fall back to comparing id.
   */
  public boolean equals(MLItem item) {
    if (item instanceof MLArtist) return ((MLArtist)this).equals((MLArtist)item);
    if (item instanceof MLAlbum) return ((MLAlbum)this).equals((MLAlbum)item);
    if (item instanceof MLSong) return ((MLSong)this).equals((MLSong)item);
    if (item instanceof MLGenre) return ((MLGenre)this).equals((MLGenre)item);
    if (id == item.id) return true;
    return false;
  }
  
  // terminale (usato per la composizione del treenode)
  public boolean isLeaf() {
    return leaf;
  }
  
  // Utility
  
  public static void addTextElement(Element parent, String tag, String value) {
    Element e = parent.createElement(null, tag);
    e.addChild(Node.TEXT, value);
    parent.addChild(Node.ELEMENT, e);
  }
  
  /**
   * Same as addTextElement, but value is stored as a CDATA section.
   */
  public static void addCdataElement(Element parent, String tag, String value) {
    Element e = parent.createElement(null, tag);
    e.addChild(Node.CDSECT, value);
    parent.addChild(Node.ELEMENT, e);
  }
}
