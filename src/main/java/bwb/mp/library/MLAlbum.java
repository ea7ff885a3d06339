/*
 * Album holding its songs in two Vectors and a link to its artist. Equality and ordering ignore
 * case, comparing album names first and artist names only when the album names tie.
 */
package bwb.mp.library;

import java.util.Vector;

/**
 * Gruppo di canzoni con lo stesso album
 */

public class MLAlbum extends MLItem {
  public MLArtist artist = null;
  public Vector songs;
  public Vector lsongs;

  public MLAlbum() {
	songs = new Vector();
	lsongs = new Vector();
  }
  
  public MLAlbum(String name) {
    this.name = name;
    songs = new Vector();
    lsongs = new Vector();
  }
  
  /**
   * Both albums need a non-null artist, since the field starts as null and is read here.
   */
  public boolean equals(MLAlbum album) {
    if (name.equalsIgnoreCase(album.name) && artist.name.equalsIgnoreCase(album.artist.name)) return true;
    return false;
  }
  
  public int compareTo(MLAlbum album) {
    int d = name.toUpperCase().compareTo(album.name.toUpperCase());
    if (d == 0) 
      d = artist.name.toUpperCase().compareTo(album.artist.name.toUpperCase());
    return d;
  }
}
