/*
 * A list row that extends MLItem, built in one of four ways: a plain row from an image, name,
 * level, page selector and section; a row wrapping a special page; a name-only row; or a
 * select-group row carrying a next level and a start/end range. isSpecial, isBanner and
 * isSelectGroup classify a row by which of those fields was set. equals and sameNameAndId compare
 * rows by their data, not by reference.
 */
package bwb.mp.listview;

import bwb.mp.library.MLItem;
import bwb.mp.library.MSPage;

import javax.microedition.lcdui.Image;

public class PObject extends MLItem {
  
  /**
   * A non-null image is all it takes for isBanner to return true, whichever constructor set it.
   */
  public Image image=null;  // image for special page
  public MSPage specialPage=null;  // kept for comodity 

// identifier, taken from the special page
  public String id;
  
  public int level;   // list row defining attribute
  public int pageSelect; // list row defining attribute
  public int section; // the view section where this pobj belongs to

// following attributes are set for select group rows
  public int nextLevel; 
  public String start; 
  public String end;

  public PObject(Image image, String name, int level, int pageSelect, int section) {
    super();
    init(image, name, level, pageSelect, section);
  }
  
  private void init(Image image, String name, int level, int pageSelect, int section) {
    this.image = image;
    this.name = name;
    this.level = level;
    this.pageSelect = pageSelect;
    this.section = section;
  }
  
  /**
   * The store flag picks both the image variant and the section. Store pages become top-level rows
   * and others song-level rows, and both are marked BR_SPECIAL.
   */
  public PObject(MSPage sp) {
    super();
    byte useImage;
    int section;
    if(sp.inMS) {
      useImage = MSPage.IN_MUSIC_STORE;
      section = LvDataMgr.SC_STORE;
    } else {
      useImage = MSPage.IN_HOME;
      section = LvDataMgr.SC_DEFAULT;
    }
    init(sp.getImage(useImage), sp.title, sp.inMS ? LvDataMgr.LEVEL_TOP : LvDataMgr.LEVEL_SONG, LvDataMgr.BR_SPECIAL, section);
    specialPage = sp;
    id = sp.id;
  }
  
  public PObject(String name) {
    super();
    this.name = name;
  }

  public PObject(String name, int nextLevel, String start, String end) {
    super();
    this.name = name;
    this.nextLevel = nextLevel;
    this.start = start;
    this.end = end;
    // Forcing this level is what makes isSelectGroup true. The other three constructors never set
    // LEVEL_SELECT_GROUP themselves.
    this.level = LvDataMgr.LEVEL_SELECT_GROUP;
  }

	public boolean isSpecial() {
		if(specialPage==null) return false;
		return true;
	}

  public boolean isBanner() {
    if(image==null) return false;
    return true;
  }

  public boolean isSelectGroup() {
    if(level==LvDataMgr.LEVEL_SELECT_GROUP) return true;
    return false;
  }
  
  public MSPage getSpecialPage() {
    return specialPage;
  }

  public boolean equals(Object other) {
  	if(this==other) return true;  // same reference
  	// compare data
  	if(other instanceof PObject) {
  		PObject pob = (PObject)other;
  		// Rows match on name, level, pageSelect and section.
  		boolean eq = name.equals(pob.name) && level==pob.level && pageSelect==pob.pageSelect && section==pob.section;
  		// The id counts only when this row has one, so a row without an id can equal a row that
  		// has one, but not the other way round.
  		if(id!=null) eq = eq && id.equals(pob.id);
  		return eq;
  	}
  	return false;
  }

  public boolean sameNameAndId(PObject other) {
  	if(this.name.equals(other.name)) {
  		// A row without an id matches any row of the same name, whatever that row's id is.
  		if(id==null) return true;
  		if(id!=null && id.equals(other.id)) return true;
  	}
  	return false;
  }

}
