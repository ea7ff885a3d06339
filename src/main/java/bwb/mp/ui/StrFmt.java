/*
 * Provides string helpers. trim shortens text to fit a pixel width and adds "...", and replace
 * substitutes each non-overlapping occurrence of a pattern.
 */
package bwb.mp.ui;

import javax.microedition.lcdui.Font;

public class StrFmt {
	public static String trim(Font f,String t,int width){
		if(f.stringWidth(t)<=width)
			return t;
		// leave room for the "..." suffix
		width-=(f.charWidth('.')*3);
		// Removes one character at a time from the end until what is left fits in the width minus
		// three dot widths.
		do{
			t=t.substring(0,t.length()-1);
		}while(f.stringWidth(t)>width);
		return t+"...";
	}
	
	public static String replace(String str,String pattern,String replace) {	
		if(str==null)
			return null;
		String ret="";
		int i=0,j=0,start=0;
		for(i=0;i<str.length();i++){
			if(str.charAt(i)==pattern.charAt(0)){
				boolean match=true;
				for(j=1;j<pattern.length();j++){
					if(i+j>=str.length() || str.charAt(i+j)!=pattern.charAt(j)){
						match=false;
						break;
					}
				}
				if(match){
					ret+=str.substring(start,i);
					ret+=replace;
					start=i+j;
					// Resumes the scan just past the match, so matches never overlap; for example,
					// replacing "aa" with "x" in "aaa" gives "xa".
					i=start-1;
				}
			}
		}
		// Appends the text after the last match, since at this point i equals the string's length.
		if(i>start){
			ret+=str.substring(start,i);
		}
		return ret;
	}

}
