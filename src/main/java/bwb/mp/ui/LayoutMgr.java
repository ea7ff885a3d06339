/*
 * Holds the fonts, colors and images that views share as static fields, plus static helpers for
 * placing text. Fonts and colors are set when the class loads. Images stay null until loadImages
 * is called on an instance, which reads each one from a fixed folder under /imgs and leaves null
 * any image that fails to load. The helpers center text within a box and cut a string to fit a
 * pixel width from either end.
 */
package bwb.mp.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class LayoutMgr {

	public static int lvRowH = 16;
	public static int lvNRow = 15;

	//Fonts
	public static Font ftListTitle = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public static Font ftCommandItem = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font ftMenuItem = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font ftListItem = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font ftListItemItalic = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_ITALIC,Font.SIZE_MEDIUM);	
	public static Font ftSectionItem = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public static Font ftSearch = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static Font ftAlert = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static Font ftPvTxt1 = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	public static Font ftPvTxt2 = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	public static Font ftPvTxt3 = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);

	public static Font ftAbout = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);

	/**
	 * Packed 0xRRGGBB integers.
	 */
	public static int pvTxtColor1 = 0xffffff;
	public static int pvTxtColor2 = 0xFFFFFF;
	public static int pvTxtColor3 = 0x554F4F;

	//Images
	public static Image img_bv_menubar = null;

	public static Image img_vc_default = null;

	public static Image img_vv_default = null;

	public static Image img_rvpv_default = null;
	public static Image img_rvpv_play = null;
	public static Image img_rvpv_pause = null;
	public static Image img_rvpv_nav_down = null;
	public static Image img_rvpv_nav_down_buy = null;
	public static Image img_rvpv_nav_down_buy_press = null;
	public static Image img_rvpv_nav_up = null;
	public static Image img_rvpv_down_p = null;
	public static Image img_rvpv_banner = null;

	public static Image img_rv_nav_right = null;
	public static Image img_rv_nav_left = null;
	public static Image img_rv_nav_fire = null;
	public static Image img_rv_nav_base = null;
	public static Image img_rv_stop = null;
	public static Image img_purchase_banner = null;

	public static Image img_pv_prog_r = null;
	public static Image img_pv_prog_l = null;
	public static Image img_pv_prog_bkg = null;

	public static Image img_pv_nav_right = null;
	public static Image img_pv_nav_left = null;
	public static Image img_pv_nav_fire = null;
	public static Image img_pv_nav_base = null;
	
	public static Image img_lv_arrow_up = null;
	public static Image img_lv_arrow_down = null;
	public static Image img_lv_arrow_left = null;
	public static Image img_lv_arrow_right = null;
	public static Image[] img_lv_conn = null;

	public static Image img_lv_header = null;
	public static Image img_lv_header_home = null;
	public static Image img_lv_header_playlist = null;

	public static Image img_lv_body = null;
	public static Image img_lv_highlight = null;

	public static Image img_lv_colorcode_all = null;
	public static Image img_lv_colorcode_some = null;
	public static Image img_lv_colorcode_no = null;
	public static Image img_lv_colorcode_onlylicence = null;
	
	public static Image img_form_list_left  = null;
	public static Image img_form_list_right  = null;
	public static  Image img_form_list_left_sel = null;
	public static  Image img_form_list_right_sel = null;

	/**
	 * Offset that centers a font's line within a box. Example: height 16 and font height 12 give
	 * (16 - 12) / 2 = 2; a font taller than the box gives a negative offset.
	 */
	public static int getTextVerticalAdj(Font font,int height) {
		return (height - font.getHeight())/2;
	}

	/**
	 * Returns the longest prefix narrower than maxWidth. It grows the prefix one character at a
	 * time, and at the first length i whose width reaches maxWidth it keeps i - 1 characters.
	 * Example: prefix widths 0, 5, 10, 15 and maxWidth 12 stop at i = 3 and return the first 2
	 * characters; a string that fits is returned whole.
	 */
	public static String cropStartFromLeft(Font f, String str, int maxWidth) {
		int width;
		for (int i = 0; i <= str.length(); i++) {
			width = f.substringWidth(str,0,i);
			if (width >= maxWidth)
				return str.substring(0,i-1);
		}

		return str;
	}

	/**
	 * Keeps the tail of str that fits. It widens a suffix from the right, adding 2 pixels of
	 * margin, and at the first start index i whose width reaches maxWidth it returns the
	 * characters after i. Example: "abcd" is measured as "abcM"; if "cM" plus 2 reaches maxWidth
	 * at i = 2, only "d" is returned. A string that fits is returned whole.
	 */
	public static String cropStartFromRight(Font f, String str, int maxWidth) {
		int width;
		// widths are measured with the last character replaced by a wide "M"
		String measured = str.length() == 0 ? str : str.substring(0,str.length() - 1) + "M";
		for (int i = str.length() - 1; i >= 0; i--) {
			width = f.substringWidth(measured,i,measured.length() - i) + 2;
			if (width >= maxWidth)
				return str.substring(i + 1,str.length());
		}

		return str;
	}
	
	public static int centerVert(Font font,int yloc,int height) {
		return yloc + getTextVerticalAdj(font,height);
	}

	/**
	 * Example: xleft 10, width 100 and a string 40 wide give 10 + 30 = 40; a string wider than the
	 * box starts left of xleft.
	 */
	public static int centerHorz(String str,Font font,int xleft,int width) {
		return xleft + (width - font.stringWidth(str))/2;
	}
	
	/**
	 * Instance method, so loadImages needs a LayoutMgr object; any failure, such as a missing
	 * resource, returns null.
	 */
	public Image loadImgResource(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Every path is "/imgs" + folder + file name; the static fields are overwritten, so a second
	 * call reloads every image.
	 */
	public void loadImages() {
		//Picture folder
		String folder = "/DK/SEK800I/";

		//BaseView Images
		img_bv_menubar = loadImgResource("/imgs" + folder + "bv_menubar.jpg");

		//Home View Images
		img_vc_default = loadImgResource("/imgs" + folder + "vc_default.png");

		//RVPV = record view play view
		img_rvpv_default = loadImgResource("/imgs" + folder + "rvpv_default.jpg");
		img_rvpv_play = loadImgResource("/imgs" + folder + "rvpv_play.png");
		img_rvpv_pause = loadImgResource("/imgs" + folder + "rvpv_pause.png");
		img_rvpv_nav_down = loadImgResource("/imgs" + folder + "rvpv_nav_down.png");
		img_rvpv_nav_down_buy = loadImgResource("/imgs" + folder + "rvpv_nav_down_buy.png");
		img_rvpv_nav_down_buy_press = loadImgResource("/imgs" + folder + "rvpv_nav_down_buy_press.png");
		img_rvpv_nav_up = loadImgResource("/imgs" + folder + "rvpv_nav_up.png");
		img_rvpv_down_p = loadImgResource("/imgs" + folder + "rvpv_down_p.png");
		img_rvpv_banner = loadImgResource("/imgs" + folder + "rvpv_banner.png");

		img_pv_prog_r = loadImgResource("/imgs" + folder + "pv_prog_r.jpg");
		img_pv_prog_l = loadImgResource("/imgs" + folder + "pv_prog_l.jpg");
		img_pv_prog_bkg = loadImgResource("/imgs" + folder + "pv_prog_bkg.gif");

		img_pv_nav_right = loadImgResource("/imgs" + folder + "pv_nav_right.png");
		img_pv_nav_left = loadImgResource("/imgs" + folder + "pv_nav_left.png");
		img_pv_nav_fire = loadImgResource("/imgs" + folder + "pv_nav_fire.png");
		img_pv_nav_base = loadImgResource("/imgs" + folder + "pv_nav_base.png");

		//RecordView Images
		img_rv_nav_right = loadImgResource("/imgs" + folder + "rv_nav_right.png");
		img_rv_nav_left = loadImgResource("/imgs" + folder + "rv_nav_left.png");
		img_rv_nav_fire = loadImgResource("/imgs" + folder + "rv_nav_fire.png");
		img_rv_nav_base = loadImgResource("/imgs" + folder + "rv_nav_base.png");

		img_purchase_banner = loadImgResource("/imgs" + folder + "purchase_banner.png");

		img_rv_stop = loadImgResource("/imgs" + folder + "rv_stop.png");
	

		//ListView Images
		img_lv_arrow_up = loadImgResource("/imgs" + folder + "lv_arrow_up.jpg");
		img_lv_arrow_down = loadImgResource("/imgs" + folder + "lv_arrow_down.jpg");
		img_lv_arrow_left = loadImgResource("/imgs" + folder + "lv_arrow_left.jpg");
		img_lv_arrow_right = loadImgResource("/imgs" + folder + "lv_arrow_right.jpg");
		
		// Loads lv_conn1.png and lv_conn2.png into indexes 0 and 1.
		img_lv_conn = new Image[2];
		for (int i = 0; i < img_lv_conn.length; i++)
			img_lv_conn[i] = loadImgResource("/imgs" + folder + "lv_conn" + (i + 1) + ".png");

		img_lv_header = loadImgResource("/imgs" + folder + "lv_header.jpg");
		img_lv_header_home = loadImgResource("/imgs" + folder + "lv_header_home.jpg");
		img_lv_header_playlist = loadImgResource("/imgs" + folder + "lv_header_playlist.jpg");

		img_lv_body = loadImgResource("/imgs" + folder + "lv_body.jpg");
		img_lv_highlight = loadImgResource("/imgs" + folder + "lv_highlight.png");

		img_lv_colorcode_all = loadImgResource("/imgs" + folder + "lv_colorcode_all.png");
		img_lv_colorcode_some = loadImgResource("/imgs" + folder + "lv_colorcode_some.png" );
		img_lv_colorcode_no = loadImgResource("/imgs" + folder + "lv_colorcode_no.png");
		img_lv_colorcode_onlylicence = loadImgResource("/imgs" + folder + "lv_colorcode_onlylicence.png");

		// Requests a garbage collection once, after every image has been loaded.
		System.gc();
	}
}
