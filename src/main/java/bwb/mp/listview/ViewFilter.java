/*
 * Holds the criteria for one list view: optional genre, artist, album, song, special page or radio
 * object, plus a name, a start/end range and a row cap. Callers fill the public fields directly,
 * and the constructors only preset the library or special-page criteria.
 */
package bwb.mp.listview;

import bwb.mp.library.MLAlbum;
import bwb.mp.library.MLArtist;
import bwb.mp.library.MLGenre;
import bwb.mp.library.MLSong;
import bwb.mp.library.MSPage;
import bwb.mp.library.RObject;

public class ViewFilter {
  public String name=""; public MLGenre genre; public MLArtist artist; public MLAlbum album; public MLSong song; public MSPage sPage;
  public RObject rObject;
  public StringBuffer start=new StringBuffer(); public String end;
  public int maxRows=40;  // might be less, this is our desired max
  
  /**
   * Static, so one value is shared by every filter.
   */
  public static int limitStartHttp=10;

  public ViewFilter() {
    super();
  }

  public ViewFilter(MLGenre genre, MLArtist artist, MLAlbum album, MLSong song) {
    super();
    this.genre = genre; this.artist = artist; this.album = album; this.song = song;
  }
  
  public ViewFilter(MSPage sPage) {
    super();
    this.sPage = sPage;
  }    
}
