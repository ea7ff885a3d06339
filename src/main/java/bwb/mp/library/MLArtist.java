/*
 * Artist holding its albums in two Vectors, matched and ordered by name regardless of case.
 */
package bwb.mp.library;

import java.util.Vector;

/**
 * Autore
 */

public class MLArtist extends MLItem {
  public Vector albums;
  public Vector lalbums;
  
  public MLArtist() {
	  lalbums = new Vector();
	  albums = new Vector();
  }
  
  public MLArtist(String name) {
    this.name = name;
    albums = new Vector();
    lalbums = new Vector();
  }
  
  public boolean equals(MLArtist artist) {
    return name.equalsIgnoreCase(artist.name);
  }
  
  public int compareTo(MLArtist artist) {
    return name.toUpperCase().compareTo(artist.name.toUpperCase());
  }
  
  // ritorna le canzoni di tutti gli album (elencate linearmente)
  public Vector getSongs(boolean trace) {
    // Walks only albums, not lalbums, and keeps album order and then song order. The trace flag is
    // not read.
    Vector l = new Vector();
    for (int i = 0; i < albums.size(); i++) {
      MLAlbum album = (MLAlbum)(albums.elementAt(i));
      for (int j = 0; j < album.songs.size(); j++)
        l.addElement(album.songs.elementAt(j));
    }
    return l;
  }

}
