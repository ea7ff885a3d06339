package bwb.mp.listview;

import bwb.bootstrap.MPMidlet;
import bwb.mp.library.MLAlbum;
import bwb.mp.library.MLArtist;
import bwb.mp.library.MLGenre;
import bwb.mp.library.MLItem;
import bwb.mp.library.MLSection;
import bwb.mp.library.MLSong;
import bwb.mp.library.MLibrary;
import bwb.mp.library.RObject;
import bwb.mp.playerview.AbstractPlayView;
import bwb.mp.ui.BaseView;
import bwb.mp.ui.LayoutMgr;
import bwb.mp.ui.Options;
import bwb.mp.ui.Point;
import bwb.mp.ui.Rect;
import bwb.mp.ui.StrFmt;
import bwb.mp.ui.StringTable;

import java.util.Date;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * "Contenitore" visuale che implementa i componenti comuni per la
 * navigazione gerarchica tra i dati
 * e includere e gestire i componenti aggiuntivi (aree di ricerca, player,
 * comandi ecc.)
 */
public class LvFrame extends BaseView implements CommandListener, Runnable
{
	private MLItem pendingItem = null;

	private static int maxFilterLength = 5;
	private Command playerCommand;
	private Command yesCommand;

	// Thread di supporto per funzionalità di auto-refresh
	private Thread refreshThread;
	
	// Tempo di inattività in millisecondi dopo una navigazione oltre il quale
	// i dati vengono aggiornati
	private long refreshIntervalMs=3000;
	
	// Timestamp dell'ultima navigazione
	public long lastNavigationTime=-1;
	
	// Gestione ricerca lettere a pulsanti
	private Date timestamp = new Date();
	private long lastKeyTime = timestamp.getTime();
	
	private int repeatIndex = -1; // indice di lettera con ripetizioni dello
	// stesso pulsante

	private int lastKey=0; // codice dell'ultimo pulsante
	
	private boolean filterDirty;		// indica che il filtro tastiera è cambiato ma
	// deve ancora essere effettuata la ricerca

	private static int KEY_REPEAT_MS = 1000; // Periodo di tempo entro il
	// quale ritenere indicare una ripetizione dello
	// stesso pulsante

	private static String[] keyLetters = {
		" 0",
		"1",
		"ABC2\u00C5\u00C4",
		"DEF3",
		"GHI4",
		"JKL5",
		"MNO6\u00D6",
		"PQRS7",
		"TUV8",
		"WXYZ9"
	};

	// Intestazioni e aree di scorrimento
	private static int highlightColor = 0xB8B9BB;			// colore colonna di scorrimento
	private static int scrollbarWidth = 16; 				// larghezza ascensore scorrimento
	private static Point arrowInset = new Point(6,6);		// posizione freccia indietro
	public Rect bodyRect;									// area dati
	
	// aree di rendering
	public int titleMaxWidth;	// 	lunghezza massima titolo lv  

	public int subtitleMaxWidth;	// lunghezza massima sottotitolo lv
	
	private Point titlePos; 
	private Point subtitlePos ;

	private Font titleFont;

	private int headerHeight;		// altezza intestazione
	private int rowHeight;			// altezza riga lv

	// area per effetto di selezione di riga
	public static int selectInsetLeft = 3;				
	public static int selectInsetRight = 1;

	public int arrowX;  	// posizione x freccia open

	// Colori per i testi degli item, indicizzati per color code
	public static int[] normalColors = {
		0,
		0,
		0x517CDA,
		0xFFFFFF
	};

	// Colori per i testi degli item selezionati, indicizzati per color code
	public static int[] selectedColors = {
		0,
		0,
		0x517CDA,
		0xFFFFFF
	};

	// Colori di evidenziazione della riga selezionata, indicizzati per color code
	public static int[] colorCodeColors = {
		0x517CDA,
		0x517CDA,
		0x000080,
		0x517CDA
	};
	
	// Data manager correnti
	private Vector dataMgrNames;
	public LvDataMgr actView;
	public Stack history;
	
	// items di tipo playlist forniti dai gestori dati
	public Vector playlistItems;

	/**
	 * Crea il frame della lista: imposta comandi e aree di rendering e avvia
	 * il thread di aggiornamento automatico
	 * @param midlet - midlet di appartenenza
	 */
	public LvFrame( MPMidlet midlet )
	{
		super();
		
		this.filterDirty = false;
		
		dataMgrNames = new Vector();
		playlistItems = new Vector();
		
		titleFont = LayoutMgr.ftListTitle;
		titlePos = new Point(18, 3);
		subtitlePos = new Point(18, 17);

		headerHeight=35;
		rowHeight = LayoutMgr.lvRowH;
		
		// titoli 
		titlePos.x += 8;
		titlePos.y += 3;
		subtitlePos.x += 8;
		subtitlePos.y += 10;		

		super.midlet = midlet;
		
		// comandi
		this.playerCommand = new Command(StringTable.CM_PLAYER, Command.ITEM, 2);    
		this.yesCommand = new Command(StringTable.CM_YES, Command.SCREEN, 1);    

		addCommand(playerCommand);
		addCommand(cmOpzioni);
		setCommandListener(this);		

		// The header height comes from the header image. This value, not 35, sets the body top and
		// the row count.
		headerHeight = LayoutMgr.img_lv_header.getHeight();
		
		// area di scrolling con altezza multipla dell'altezza di riga
		bodyRect = new Rect(
			0, 
			headerHeight, 
			getWidth() - scrollbarWidth, 
			((getHeight() - headerHeight)/rowHeight) * rowHeight
		);
			
		// lo sfrutta un po' di più a scapito dell'ombra sotto
		bodyRect.y -=1;

		// ottiene area disponibile del canvas
	    sizeChanged(getWidth(), getHeight());		
	    titleMaxWidth = (getWidth() - titlePos.x) - 20;
	    subtitleMaxWidth = (getWidth() - subtitlePos.x) - 20;
	    history = new Stack();
	    
	    // avvia thread per la funzionalità di aggiornamento automatico
	    this.refreshThread = new Thread(this);
	    // The thread starts last, after the vectors and history exist. actView is still null until
	    // a view is set, and the refresh check tests for that.
	    refreshThread.setPriority(Thread.MIN_PRIORITY );
	    refreshThread.start();	       
	}

	/**
	 * Aggiunge a questo oggetto una dei nomi gestori dati 
	 * Gli elementi di una vista sono items omogenei (a parte tutto)
	 * @param dataMgrName
	 */
	public void addDataManager( String dataMgrName ) 
	{
		LvDataMgr dataMgr;
    	MLItem playlistItem;

		dataMgrNames.addElement(dataMgrName);
		dataMgr = LvDataMgr.getInstance(dataMgrName, this);
		if( (playlistItem = dataMgr.getPlaylistItem()) != null )
		{
			playlistItems.addElement(playlistItem);
		}
	}
	
	/**
	 * Ottiene i top items dei gestori dati escluso il primo, che rappresenta
	 * la home page
	 * @return
	 */
	public Vector getSiblingTopItems()
	{
		Vector items = new Vector();
		
		// Index 0 is the home manager and is skipped.
		for( int i=1; i<dataMgrNames.size(); i++)
		{
			mergeVectors(
				items, 
				LvDataMgr.getInstance(dataMgrNames.elementAt(i).toString(),
					this).getTopItems()
			);
		}
		
		return items;		
	}
	
	/**
	 * Ottiene le viste player dei gestori dati
	 * @return
	 */
	public Vector getPlayViews()
	{
		Vector playViews = new Vector();
		LvDataMgr m;
		AbstractPlayView pv;
		
		for( int i=0; i<dataMgrNames.size(); i++)
		{
			m = LvDataMgr.getInstance(dataMgrNames.elementAt(i).toString(), this);
			if( (pv = m.getPlayView()) != null )
			{
				playViews.addElement(pv);
			}
		}
		
		return playViews;
	}
	
	/**
	 * Appends source elements to dest in order, keeping duplicates. A null source is ignored; dest
	 * must not be null.
	 */
	public static void mergeVectors( Vector dest, Vector source )
	{
		if( source==null )
			return;
		
		for( int i=0; i<source.size(); i++)
		{
			dest.addElement(source.elementAt(i));
		}
		
	}

	public MPMidlet getMidlet()
	{
		return midlet;
	}

    public String getName()
    {
        return "MusicListView";
    }

    public void sizeChanged(int w, int h) 
    {
	    // The body height stays a whole multiple of rowHeight. With a 320 px canvas, a 35 px
	    // header and 30 px rows, this gives (285/30)*30 = 270. bodyRect must already exist, which
	    // is why the constructor builds it before calling this.
	    bodyRect.height = ((getHeight() - headerHeight)/rowHeight) * rowHeight;
	    bodyRect.width = w - scrollbarWidth;
	    // The open arrow is right-aligned 2 px inside the body.
	    arrowX = bodyRect.x + bodyRect.width - LayoutMgr.img_lv_arrow_right.getWidth() - 2;
	}
			
	/**
	 * Determina se la vista è in corso di acquisizione dati via http
	 * @return
	 */
	public final boolean isHttpInProgress()
	{
		if( actView!=null )
			return actView.httpInProgress();
			
		return false;
	}
	
	/**
	 * Determina se l'applicazione è in stato online
	 */
	public boolean isOnline()
	{
		return (midlet.isOnline());
	}

	public void paint(Graphics g) 
	{
		// The home header is drawn when there is no view, or at the top level of the default
		// section. && binds tighter than ||, so the null test alone is enough to take this branch.
		String[] hl;
		
		// Disegna titolo
		if( actView==null || actView.level==LvDataMgr.LEVEL_TOP && 
			actView.section==LvDataMgr.SC_DEFAULT )
		{
			g.drawImage(LayoutMgr.img_lv_header_home, 0, 0, 0);
		}
		else
		{
			if( actView.level==LvDataMgr.LEVEL_SELECT_PLAYLIST )
			{
				g.drawImage(LayoutMgr.img_lv_header_playlist, 0, 0, 0);			
			}
			else
			{
				g.drawImage(LayoutMgr.img_lv_header, 0, 0, 0);			
				g.drawImage(LayoutMgr.img_lv_arrow_left, arrowInset.x, arrowInset.y, 0);				
			}
				
			g.setFont(titleFont);
			g.setColor(0xFFFFFF);			

			// corpo titolo
			hl = null; 

			if( actView!=null && 
					(actView.level==LvDataMgr.LEVEL_SONG_HOME || actView.level==LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST))
			{
				// This cast assumes the song levels are only ever reached through an LvShopMgr.
				hl = getSongLines(((LvShopMgr)actView).filter.song);
			}
			else
			{
				hl = getHeaderLines();
			}
			
			g.drawString(StrFmt.trim(g.getFont(), hl[0], titleMaxWidth), titlePos.x, titlePos.y, Graphics.TOP|Graphics.LEFT);
			if( hl.length>1 )
				g.drawString(StrFmt.trim(g.getFont(), hl[1], subtitleMaxWidth), subtitlePos.x, subtitlePos.y, Graphics.TOP|Graphics.LEFT);

			// intestazione con stringa di ricerca
			g.setFont(LayoutMgr.ftSearch); 
			g.setColor(0xFFFFFF);			
			String fs = actView.getFilterStringBuffer().toString();
			// The filter text is right-aligned 6 px from the edge, on the subtitle row.
			g.drawString(fs, getWidth()-6-g.getFont().stringWidth(fs), subtitlePos.y, Graphics.TOP|Graphics.LEFT);
		}		
		
		// Disegna sfondo
		g.drawImage(LayoutMgr.img_lv_body, 0, headerHeight, 0);
		
		// Disegna componenti lv
		paintGrid(g);
		paintData(g);

		// Disegna ombreggiatura sotto la coda
		g.setColor(highlightColor);
		g.fillRect(bodyRect.width+1, headerHeight, scrollbarWidth-3, rowHeight*LayoutMgr.lvNRow-1);

		// Bordo destro
		g.setColor(0xFFFFFF);
		g.fillRect(getWidth()-2, headerHeight, 2, getHeight());
				
		// Disegna freccia up
		g.drawImage(LayoutMgr.img_lv_arrow_up, bodyRect.width+3, headerHeight+1, 0);

		// Disegna freccia down
		g.drawImage(
			LayoutMgr.img_lv_arrow_down, 
			bodyRect.width+3, 
			headerHeight+rowHeight*LayoutMgr.lvNRow-1-LayoutMgr.img_lv_arrow_down.getHeight()-2, 
			0
		);
		
		//Draw bottom line
		g.setColor(0xFFFFFF);
		g.fillRect(0, headerHeight+rowHeight*LayoutMgr.lvNRow, getWidth(), 20);
	    
	    // The base view paints last, so its overlays sit above the list.
	    super.paint(g);
	}
		
	/**
	 * Ottiene righe di un item per riempire il titolo di un brano
	 * @param song - brano di cui si chiedono le righe del titolo
	 * @return
	 */
	public final String[] getSongLines( MLSong song )
	{
		String[] songLines = new String[2];
		
		songLines[0] = StrFmt.trim(titleFont, song.artist.name, titleMaxWidth);
		songLines[1] = StrFmt.trim(titleFont, song.name, subtitleMaxWidth);
		 
		return songLines;
	}
	
	/**
	 * Ottiene righe per riempire l'intestazione del grid
	 * @return
	 */
	public final String[] getHeaderLines( )
	{
		Vector headerLines = new Vector();

		// Playlist selection shows two empty title lines over its own header image.
		if (actView.level == LvDataMgr.LEVEL_SELECT_PLAYLIST) {
			headerLines.addElement("");
			headerLines.addElement("");

		}else {
			if (actView.level == LvDataMgr.LEVEL_MEDIA) {
				headerLines.addElement(actView.getTitle());
				String extra;
				if (actView.getItemCount() > 0)
					extra = ((LvShopMgr) actView).getFilter().rObject.name + " (" + (actView.getItemCount() - 1) + ")";
				else
					extra = ((LvShopMgr) actView).getFilter().rObject.name;
				headerLines.addElement(extra);

			} else {

				LvDataMgr mgr;
				// Inserisce contesti dei percorsi di drill down
				for (int i = 1; i < history.size(); i++) {
					mgr = (LvDataMgr) (history.elementAt(i));
					if (mgr.showInHistory())
						headerLines.addElement(mgr.getParentItem().name);
				}

				// Inserisce titolo vera e propria
				String name = actView.getTitle();
				if (actView.pageSelect == LvDataMgr.BR_PLAYLIST && actView.level == LvDataMgr.LEVEL_SONG)
					name = name + " (" + midlet.mlibrary.getPlayList().size() + ")";
				headerLines.addElement(name);

			}
		}
		
		// Rimuove progressivamente gli item finché il numero di linee è
		// accettabile
		while( headerLines.size()>3 )
			headerLines.removeElementAt(0);  
			
		// Costruisce vettori localmente da minimizzare oppure che contiene la
		// versione concatenata in due righe
		if( headerLines.size()<3 )
		{
	    	String[] name = new String[headerLines.size()];
    	
	    	headerLines.copyInto(name);
	    	return name;
		}
		else
		{
			// With three lines, the first is trimmed to half the width and joined to the second
			// with "/". The second row is then the view's title field.
			String[] headerArray = new String[2];
    	
			// ridistribuisce per 2 linee
			headerArray[0] = StrFmt.trim(titleFont, (String)headerLines.elementAt(0), titleMaxWidth/2);
			headerArray[0] = StrFmt.trim(titleFont, headerArray[0]+"/"+(String)headerLines.elementAt(1), titleMaxWidth);
			headerArray[1] = actView.title;

			return headerArray;
		}
	}

	public void doKeyPressed(int code)
	{    
		int game;
	    
		try
		{
			// getGameAction can throw for codes that map to no key. Such codes count as game
			// action 0, so they fall through to the numeric/search handling.
			game = getGameAction(code);
		}
		catch( Exception e )
		{
			game = 0;
		}

		// Codes -100 to -102 go straight to the player view and never reach list navigation or the
		// search filter.
		if( code>=-102 && code<=-100)
		{
			// Comunica al player il movimento dei pulsanti
			midlet.getPlayView().doKeyPressed(code);
			return;
		}
		
		// tasti di navigazione
		if( (code>=-5 && code<=-1) || code==-19 )
	    {
			if( game==UP )
			{
				actView.selectPrev();
				// This timestamp starts the countdown for the automatic refresh in run.
				lastNavigationTime = new Date().getTime();
			}
			else if( game==DOWN)
			{
				actView.selectNext();
				lastNavigationTime = new Date().getTime();
			}
			else if( game==FIRE || game==RIGHT )
			{
				MLItem item = actView.getSelectedItem(); 
				
				if( item==null )
					return;
					  
				if( item.isLeaf() ||
					(actView.level==LvDataMgr.LEVEL_SONG
					&& actView.pageSelect==LvDataMgr.BR_PLAYLIST) )
				{
					// RIGHT on a playable item does nothing; only FIRE plays it.
					if( game!=FIRE )	// il play avviene solo con FIRE
						return;
						  
					// Play di brano
					midlet.mlibrary.resetReqLastID();
					actView.processItem(item);
				}
				else
				{
					// In selezione playlist FIRE avvia la playlist,
					// altrimenti drill-down
					if( actView.level==LvDataMgr.LEVEL_SELECT_PLAYLIST )
					{
						// In playlist selection, FIRE plays the playlist and RIGHT opens it.
						if( game==FIRE )
							optionsActionPerformed(Options.OP_PLAY_PLAYLIST);
						else
							drillDown(item);
					}
					else
					{
						// Drill-down
						drillDown(item);
					}						  
				}
			}
			// Back
			else if( game==LEFT || code==-19)
			{	  
				goBack();
			}
			else
					return;
	
			// serviceRepaints forces navigation results to paint at once, while search keys only
			// queue a repaint.
			repaint();
			serviceRepaints(); 
	    }
	    else if( actView.searchStringSupported() )
	    {
	    	Date timestamp 	= new Date();
			long currentTime= timestamp.getTime();
			timestamp 		= null;

	  		StringBuffer sb = actView.getFilterStringBuffer();
	  		
	  		if( (code>=BaseView.KEY_NUM0 && code<=BaseView.KEY_NUM9))
	      	{
	  			// se è ripetuto un pulsante incrementala visita delle lettere
	  			if( currentTime - lastKeyTime <= KEY_REPEAT_MS &&
		  				lastKey==code )
	  			{
	  				// The same key pressed again within KEY_REPEAT_MS replaces the last filter
	  				// character instead of appending one. Three quick presses of 2 give 'A', then
	  				// 'B', then 'C', and after the last letter it wraps back to index 0.
	  				repeatIndex++;
			    	if (repeatIndex>=keyLetters[code-KEY_NUM0].length())
			    		repeatIndex=0;
			    	sb.setCharAt(sb.length() - 1,
			    		keyLetters[code-KEY_NUM0].charAt(repeatIndex));		    	  
	  			}
	  			else
	  			{
			    	// The filter never grows beyond maxFilterLength. With "ABCDE" full, a new
			    	// press of 7 drops 'E' and appends 'P', giving "ABCDP".
			    	if( sb.length() == maxFilterLength )
			    		sb = sb.deleteCharAt(maxFilterLength-1); // rimuove l'ultima
		    		repeatIndex = 0;
		    		sb.append(keyLetters[code-KEY_NUM0].charAt(repeatIndex));
	  			}
	      	}
	      	else if( (code==BaseView.KEY_STAR || code==BaseView.KEY_CANCEL) &&
	      		sb.length() > 0 )
	      	{
	      		// Star and cancel delete one character and do nothing on an empty filter.
	      		sb.deleteCharAt(sb.length()-1);	// rimuove l'ultimo carattere
	      	}
			
			// Any key reaching this branch, even one that changed nothing, restarts the repeat
			// window and marks the filter dirty. The refresh thread runs the search only after
			// more than 1000 ms without keys.
			lastKeyTime = currentTime;
			lastKey = code;
			filterDirty = true;
		
			// Aggiorna
      		repaint();
	    }		
	}	
	
	/**
	 * Standard run method. Se lo scorrimento è abilitato nel data manager
	 * corrente, resta in attesa di un determinato periodo di tempo di  
	 * inattività 
	 */
	public void run()
	{
		while (true)
		{
			try
			{
				Date timestamp	= new Date();

				long currentTime	= timestamp.getTime();
				timestamp	= null;
				
				// Filtro cambiato e tastiera inattiva da più di un secondo
				if (filterDirty && currentTime-lastKeyTime > 1000)
				{
					// aggiorna dati: a key typed meanwhile marks the filter dirty again
					filterDirty = false;
					actView.autoInitData(true);
					
					repaint();
				}
				
				// A reload happens only while online, when the view supports it, and once more
				// than refreshIntervalMs (3000 ms) have passed since the last UP/DOWN. The reset
				// to -1 makes it fire once per navigation burst.
				if (actView!=null && actView.refreshOnScrollSupported() && isOnline() 
					&& getLastNavigationTime()>0 && currentTime - getLastNavigationTime() > refreshIntervalMs)
				{
					
					actView.refreshData(false);
					resetLastNavigationTime();
				}
				
				// Polling every 500 ms means the deferred search and refresh can start up to half
				// a second late.
				Thread.sleep(500);
			}			
			catch (Exception e)
			{
				// Exceptions are only printed, so one failing reload does not end the thread.
				e.printStackTrace();
			}
		}
	}
	
	public void resetLastNavigationTime()
	{
		lastNavigationTime = -1;
	}
	
	/**
	 * Gestione dei comandi e delle opzioni
	 */	
	public void optionsActionPerformed(int code)
	{
		if( code == Options.OP_AUTO_UPDATE )
		{
			midlet.um.onlineUpdate( midlet );
		}
		else if( code == Options.OP_VOLUME_CONTROL )
		{
			showVolumeControl();
		}
		else
		{
			// passa alle singole liste l'evento su elemento selezionato
			actView.optionsActionPerformed( code, actView.getSelectedItem() );				
		}
		
		repaint();
	}	

	/**
	 * Gestisce comandi lead to player
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c == cmOpzioni || c == cmAnnulla) 
		{
			super.commandAction(c, d);
		}
		else if (c == playerCommand) 
		{
			if( optionsMenuON() )
				hideOptionsMenu();

			midlet.setLastPlayView();
		}
		else if (c==yesCommand) 
		{
			midlet.mlibrary.setOnline(true);				
			// The user confirmed going online, so the item saved by confirmOnline is retried.
			drillDown(pendingItem);
		}
		else
		{
			if( c == cmInfoOk  || c.getCommandType() == Command.CANCEL )
			{ 
				midlet.setView(this);
			}
		}
	}

	/**
	 * Seleziona un item avente un determinato nome nel data manager
	 * corrente e provoca la chiamata a drillDown en corrispondenza dell'item 
	 * selezionato (se uno è stato trovato)
	 * @param name
	 * @return
	 */
	public int drillDownToNamedItem(String name)
	{
		int idx = actView.indexOf(name);

		if( idx>=0 )
		{
			actView.selectItemAt(idx);
			drillDown(actView.getItemAt(idx));				
		}		
		
		return idx;
	}
  
	/**
	 * Avvisa l'utente che necessita andare online e chiede conferma mentre si è fuori linea
	 * Qualora l'utente confermi utilizza gli altri metodi per provvedere
	 */
	private void confirmOnline(MLItem item)
	{
		// Only one item can be pending. A second request before confirmation replaces the first.
		pendingItem = item;
		midlet.confirm(StringTable.LV_ASK_ONLINE, this.yesCommand, this);
	}

	// Esplode l'item, chiedendo di andare online se necessario
	public void drillDown(MLItem subItem)
	{
		// Special PObjects and RObjects need to be online; if offline, the user is asked first and
		// nothing opens yet. Any other item drills down directly.
		if( subItem instanceof PObject )
		{   
			PObject po = (PObject)subItem;
			if( po.isSpecial() )
			{
				// I comandi speciali devono necessariamente andare online
				if( !isOnline() )
				{
					confirmOnline(subItem);
					return;
				}
				
				openSpecial(po, true, false);
				return;
			}
		}
		else if( subItem instanceof RObject )
		{
			if( !isOnline() )
			{
				confirmOnline(subItem);
				return;
			}
		}
		
		drillDownItem(subItem); 
    }
	
	// Esplode l'item con il gestore corrente o, in mancanza, con un altro
	// gestore dati
	private void drillDownItem(MLItem subItem)
	{
		// If the current manager cannot open the item, each other manager is tried, fresh at the
		// top level, and the first non-null result wins. Managers are matched by class name, so
		// registered names must be class names. When every manager returns null, nothing changes.
		LvDataMgr aview = actView.drillDown(subItem);
		
		if( aview==null )
		{
			String dn;
			
			// cerca un gestore dati, diverso da quello corrente, in grado
			// di esplodere l'item
			for( int i=0; i<dataMgrNames.size(); i++ )
			{
				dn = (String)dataMgrNames.elementAt(i);
				if( !dn.equals(actView.getClass().getName()) )
				{
					aview = LvDataMgr.getInstance(dn, this, LvDataMgr.LEVEL_TOP, 0, LvDataMgr.SC_DEFAULT).drillDown(subItem);
					
					if( aview!=null )
						break;
				}
			}			
		}
		
		if( aview!=null )
		{
			pushAndShow(aview);
		}
	}

	/**
	 * Va ad uno stato particolare interpretando l'item passato
	 * @param po
	 */
	public void gotoSpecial(PObject po)
	{
		openSpecial(po, false, true);
	}
	
	/**
	 * Apre uno stato particolare interpretando l'item passato
	 * @param po
	 * @param openRef se false si torna prima alla home
	 * @param searchItem se true cerca l'item tra quelli della vista corrente,
	 * lo seleziona e lo apre, altrimenti lo apre in modo diretto
	 */
	private void openSpecial(PObject po, boolean openRef, boolean searchItem)
	{
		// Without openRef, the history is cleared and the home view becomes current before the
		// search.
		if( !openRef )
			gotoHome();

		goOnlineState(true);
				
		if( searchItem )
		{
			// Cerca l'elemento cella di tipo speciale corrispondente
			// (non per forza è lo stesso oggetto di po)
			MLItem item;
			PObject row;					 
			// The current items are scanned at most twice, or once for SC_MSTORE. A row matches by
			// identity or by name and id, and the first match is selected and opened. With no
			// match, nothing opens.
			int iterations = 2;

			if( MPMidlet.SC_MSTORE.equals(po.name) )
				iterations = 1;
		
			for(int i=0; i<iterations; i++)
			{
				for( int j=0; j<actView.getItemCount (); j++ )
				{
					item = actView.getItemAt(j);
					
					if( !(item instanceof PObject) )
						continue;
					  
				    row = (PObject)item;
				    
				    if( row.isSpecial() || row.isBanner() )
				    {
				    	if( row == po || row.sameNameAndId(po) )
				    	{
							// quando lo trova lo seleziona e opera conseguentemente
							actView.selectItemAt(j);
							
							drillDownItem(row);
							return;
				    	}
				    }
				}
			}
		}
		else
		{
			drillDownItem(po);
		}
	}
  
	public boolean isDefaultDataMgr(String dataMgrName)
	{
		if( dataMgrNames.size() > 0 )
		{
			// The default manager is whichever was added first.
			return (dataMgrName.equals(dataMgrNames.elementAt(0).toString()));
		}
		
		return false;
	}
	
	public boolean hasDataManager(String dataMgrName)
	{
		for( int i=0; i<dataMgrNames.size(); i++)
		{
			if( dataMgrName.equals(dataMgrNames.elementAt(i))  )
				return true;
		}
		
		return false;
	}
	
	public int getDataMgrCount()
	{
		return dataMgrNames.size();
	}
	
	public final void setActView( LvDataMgr view )
	{
		// The new view initializes before becoming current, so painting keeps using the old view
		// until then.
		view.autoInitData(false);
		
		actView = view;

	    repaint();
	}
	
	/**
	 * The current view is pushed before switching, so goBack returns to it.
	 */
	public final void pushAndShow( LvDataMgr view )
	{
		// history per spostamenti da listView a listView
	    history.push(actView);
		setActView(view);
	}
	
	public final void goBack()
	{
   		// The pending callback is reset even when history is empty.
   		midlet.mlibrary.resetReqLastID();	// elimina gestione callback per
   											// l'oggetto eventualmente in corso
											// di download
										
		if ( history.empty() )
	    {
	      return;
	    }
	    else
	    {
	      // A popped view is not reinitialized through setActView. It only gets its async listener
	      // back and refreshes its data, and the caller repaints.
	      actView = (LvDataMgr)history.pop();
	      
	      actView.runAddLibraryHttpAsyncListener();
	      
	      actView.refreshData(false);
	    }
	}

	public void goOffline(boolean httpSuspended, boolean pending)
	{
		actView.goOffline(httpSuspended, pending);
	}
	
	private void goOnlineState(boolean recover)
	{
		actView.goOnline(recover);
	}

	public void gotoHome()
	{
		// History is cleared even when no manager is registered, in which case actView stays
		// unchanged.
		history.removeAllElements();				
		
		if( dataMgrNames.size() > 0 )
		{
			setActView( 
				LvDataMgr.getInstance(
					dataMgrNames.elementAt(0).toString(), // nome dataMgr 
					this,
					LvDataMgr.LEVEL_TOP,
					0, 
					LvDataMgr.SC_DEFAULT 
				) 
			); 		
		}		
	}	
	
	public AbstractPlayView getPlayView()
	{
		AbstractPlayView pv = null;
		
		if( actView!=null )
			pv = actView.getPlayView();
		
		return pv;
	}
	
	/**
	 * Ottiene le voci del menu contestuale relative all'oggetto correntemente 
	 * selezionato 
	 * @return
	 */
	public Vector getContextMenuItems()
	{
		return actView.getContextMenuItems();
	}
	
	/**
	 * Implementato nelle descendenti per effettuare la chiamata http di recupero dati 
	 */
	public void httpRequest()
	{
		
	}

	/**
	 * Paint of "rows"
	 */
	public void paintGrid(Graphics g)
	{
	    g.setColor(0xFFFFFF);	    
	    
	    // The frame spans lvNRow rows and each row gets a bottom line, so the last line coincides
	    // with the frame's bottom edge.
	    int y = bodyRect.y;
	    
	    // Rettangolo
	    g.drawRect(bodyRect.x, y, bodyRect.width, rowHeight*LayoutMgr.lvNRow);
	    
	    // Linee di separazione
	    for (int i = 1; i <= LayoutMgr.lvNRow; i++)
	    {
	      y+=rowHeight;
	      g.drawLine(bodyRect.x, y, bodyRect.x+bodyRect.width, y); 
	    }	    
	}

	public void paintData(Graphics g)
	{
		int ypos = bodyRect.y ;		
		
		// Painting starts at topIndex and stops at the last item or when a row would pass the
		// canvas bottom. Banners advance by two rows.
		for (int j=actView.topIndex; 
			j>=0 && j<actView.getItemCount() &&
			ypos+rowHeight<=getHeight();
			j++ )
		{
			ypos += paintItem(j, g, ypos);
		}
	}

	/**
	 * Ottiene il numero di righe di un item
	 * @param item
	 * @return
	 */
	public int getItemRowSpan(MLItem item)
	{
		// This must match paintItem, which gives banners rowHeight*2.
		if( item instanceof PObject  && ((PObject)item).isBanner() )
		{
			return 2;
		}
		
		return 1;
	}
	
	private int paintItem(int itemIndex, Graphics g, int ypos)
	{
		MLItem aItem = actView.getItemAt(itemIndex);
		
		// Tratta  bandierine
		if( aItem instanceof PObject && ((PObject)aItem).isBanner() )
		{
			g.drawImage(((PObject)aItem).image, bodyRect.x+4, ypos+2, 0);

			if( actView.isSelected(aItem) )
			{
				// Evidenzia riga
				g.drawImage(LayoutMgr.img_lv_highlight, bodyRect.x+4, ypos+2, 0);		
			}
			
			return rowHeight*2;	// Riga piu' alta per la bandierina
		}
		
		g.setFont(
				aItem instanceof MLSection ? 
						LayoutMgr.ftSectionItem : LayoutMgr.ftListItem); 
		
		int ybase = LayoutMgr.getTextVerticalAdj(g.getFont(), rowHeight);
		int colorIndex = 0;
		Image img = null;
		
		// Offline, every row uses color index 0. Online, colorCode must be 0..3 to index the color
		// arrays.
		if( isOnline() )
		{
			colorIndex = aItem.colorCode;
		}
		
	    if( actView.isSelected(aItem) ) 
	    {
			// Evidenzia riga
	    	g.setColor(colorCodeColors[colorIndex]);
			g.fillRect(bodyRect.x+selectInsetLeft, ypos+1, bodyRect.width-selectInsetLeft-selectInsetRight, rowHeight-1);

			// The open arrow is drawn for non-leaf items and in playlist selection. It is not
			// drawn on sections or on playlist song rows.
			if( !(aItem instanceof MLSection) && 
				(actView.level!=LvDataMgr.LEVEL_SONG || 
						actView.pageSelect!=LvDataMgr.BR_PLAYLIST) )
			{
				if( aItem.isLeaf() && 
						actView.level!=LvDataMgr.LEVEL_SELECT_PLAYLIST )
				{
					
				}
				else
				{
					g.drawImage(LayoutMgr.img_lv_arrow_right, arrowX, ypos+(rowHeight-LayoutMgr.img_lv_arrow_right.getHeight())/2, 0);
				}
			}
				
			// I colori sono indicizzati dal color code
	    	g.setColor(selectedColors[colorIndex]);
	    }
	    else
	    {
			if( !(aItem instanceof MLSection) && 
					(actView.level!=LvDataMgr.LEVEL_SONG || 
							actView.pageSelect!=LvDataMgr.BR_PLAYLIST) )
			{
				if( aItem.isLeaf() && 
					actView.level!=LvDataMgr.LEVEL_SELECT_PLAYLIST  )
				{
					
				}
				else
				{
					g.drawImage(LayoutMgr.img_lv_arrow_right, arrowX, ypos+(rowHeight-LayoutMgr.img_lv_arrow_right.getHeight())/2, 0);
				}
			}

			g.setColor(normalColors[colorIndex]);
	    }
	    
	    // sottotitolo qui per velocità
	   	if( aItem instanceof MLItem && aItem.name.equals(StringTable.SYS_SONGS_HOME_BUY) )
	    {
			String priceString = aItem.extra+" "+StringTable.LV_INFO_CURRENCY;
			// The price is right-aligned 2 px inside the body.
			int pxs = bodyRect.width-2-g.getFont().stringWidth(priceString);
	   		g.drawString(priceString, pxs, ypos+ybase, Graphics.TOP|Graphics.LEFT);
	    }
	   	
	    // tratta casi specifici per insertre il color code dove serve
		if( aItem instanceof MLSong && actView.level!=LvDataMgr.LEVEL_LICENSES )
		{
			// immagine cella
			int leftIconY = (LayoutMgr.lvRowH-LayoutMgr.img_lv_colorcode_all.getHeight())/2;
			
			MLSong song = ((MLSong)aItem);
			
			if( song.colorCode==MLibrary.COLORCODE_ALL )
    			img = LayoutMgr.img_lv_colorcode_all;
			else if( song.colorCode==MLibrary.COLORCODE_NONE && 
					song.subscriptionConsuptions>0 && 
					actView.level==LvDataMgr.LEVEL_LICENSES )
				img = LayoutMgr.img_lv_colorcode_onlylicence;
	    	else  
	    		img = LayoutMgr.img_lv_colorcode_no;

	  		g.drawImage(img, bodyRect.x+6, ypos+leftIconY, 0);
				
	    	// nome della cell
	  		g.drawString(
	  			StrFmt.trim(g.getFont(), aItem.name, bodyRect.width-bodyRect.x-34), 
	  			bodyRect.x+20, 
	  			ypos+ybase, 
	  			Graphics.TOP|Graphics.LEFT
	  		);			
		}
		else if( aItem instanceof MLGenre || aItem instanceof MLArtist || aItem instanceof MLAlbum )
		{
			// immagine cella
			int leftIconY = (LayoutMgr.lvRowH-LayoutMgr.img_lv_colorcode_all.getHeight())/2;
			leftIconY += 2;
			if( aItem.colorCode==MLibrary.COLORCODE_ALL )
				img = LayoutMgr.img_lv_colorcode_all;
			else if( aItem.colorCode==MLibrary.COLORCODE_SOME )
				img = LayoutMgr.img_lv_colorcode_some;
	    	else  
	    		img = LayoutMgr.img_lv_colorcode_no;

	  		g.drawImage(img, bodyRect.x+6, ypos+leftIconY, 0);
				
	    	// nome della cella
	  		g.drawString(
	  			StrFmt.trim(g.getFont(), aItem.name, bodyRect.width-bodyRect.x-34), 
	  			bodyRect.x+20, 
	  			ypos+ybase, 
	  			Graphics.TOP|Graphics.LEFT
	  		);			
		}
		else
		{
			RObject robj;

			if( actView.level==LvDataMgr.LEVEL_MEDIA )
			{
				// At media level, parentItem must be an RObject; its play type picks the italic
				// font for shuffled playlists.
				robj = (RObject)actView.parentItem;

				// cambia font in caso di playlist shuffled
				g.setFont(
					aItem instanceof MLSection ? 
						LayoutMgr.ftSectionItem : (robj.playType==RObject.PLAYTYPE_SHUFFLED) ? 
							LayoutMgr.ftListItemItalic 
							: LayoutMgr.ftListItem);  			
			}

			// This row's label follows the parent's play type, not its own name.
			if (aItem.name.equals(StringTable.SYS_PLAYLIST_SHUFFLED ))
			{
				
				robj = (RObject)actView.parentItem;
				
		  		g.drawString(
		  			StrFmt.trim(
		  				g.getFont(), 
		  				robj.playType==RObject.PLAYTYPE_SHUFFLED?
		  					StringTable.SYS_PLAYLIST_SHUFFLED :
		  					StringTable.SYS_PLAYLIST_ORDERED, 
		  				bodyRect.width-bodyRect.x-24
		  			), 
		  			bodyRect.x+10, 
		  			ypos+ybase, 
		  			Graphics.TOP|Graphics.LEFT
		  		);
			}
		  	else
		  	{
		  		g.drawString(
		  			StrFmt.trim(g.getFont(), aItem.name, bodyRect.width-bodyRect.x-24), 
		  			bodyRect.x+10, 
		  			ypos+ybase, 
		  			Graphics.TOP|Graphics.LEFT
		  		);
		  	}
		}
		
	  	return rowHeight;  
	}
	
	public final int getVisibleRowCount()
	{
		return bodyRect.height / rowHeight;
	}

	public void hideNotify()
	{
	}

	public long getLastNavigationTime()
	{
		return lastNavigationTime;
	}
}
