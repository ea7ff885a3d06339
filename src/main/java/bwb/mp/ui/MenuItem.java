/*
 * Pairs a display label with an integer code; code -1 marks a separator, and the shared SEPARATOR
 * instance carries that code.
 */
package bwb.mp.ui;

public class MenuItem {
	public String label;
	public int code;

	private static int SEPARATOR_CODE=-1;
	public static MenuItem SEPARATOR=new MenuItem("",SEPARATOR_CODE);

	public MenuItem(String label,int code){
		this.label=label;
		this.code=code;
	}

	public boolean isSeparator(){
		if(code==SEPARATOR_CODE)
			return true;
		else
			return false;
	}
	
	public String toString(){
		return label;
	}
}
