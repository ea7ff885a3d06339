/*
 * Genre item whose equality and ordering compare names regardless of case.
 */
package bwb.mp.library;

/**
 * Genere musicale
 */

public class MLGenre extends MLItem {
  public int id;
  
  public MLGenre(String name) {
	super();
    this.name = name;
  }
  
  public boolean equals(MLGenre genre) {
    if (name.equalsIgnoreCase(genre.name)) return true;
    return false;
  }
  
  public int compareTo(MLGenre genre) {
    int d = name.toUpperCase().compareTo(genre.name.toUpperCase());
    return d;
  }
}
