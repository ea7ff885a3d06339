/*
 * Holds the Danish user-visible texts of a music player's UI as public static String fields,
 * grouped by name prefix. The UPD texts are update prompts, SYS texts are titles, warnings and
 * help pages, CM and SK texts are short command labels, LV, SV, PV and RV texts are view messages,
 * and the LIB, BUY, CHECK and ERROR_CODE texts report failures. A few int fields hold menu ids
 * instead of text. The class has no methods, and callers read the fields through the class name.
 * Since no field is final, any code can reassign a text at runtime, and every later read sees the
 * new value.
 */
package bwb.mp.ui;

/**
 * Stringtable with the user-visible texts
 */
public class StringTable {
	/**
	 * Update dialogs use this title with one of the four messages below. Which message fits
	 * depends on whether an update is forced, critical, optional or absent.
	 */
	public static String UPD_TITLE = "Opdaterer";
	public static String UPD_FORCE_UPDATE = "Du skal opdatere din 3Player inden du kan forts\u00E6tte";
	/**
	 * This is a yes/no question, unlike the forced text above, which gives the user no choice.
	 */
	public static String UPD_REQ_CRIT_UPDATE = "En vigtig opdatering af 3Playeren er tilg\u00E6ngelig. Vil du installere nu?";
	public static String UPD_REQ_UPDATE = "En ny version af 3Playeren er tilg\u00E6ngelig. Vil du installere nu?";
	public static String UPD_NO_UPDATE = "Der findes ingen nye opdateringer";
	
	/**
	 * The application title, also used as the first line of both help pages.
	 */
	public static String SYS_APPTITLE = "3Player";
	/**
	 * Category names for browsing the music library; the same words appear again as LV_INFO labels
	 * further down.
	 */
	public static String SYS_GENRE = "Genrer";
	public static String SYS_ARTISTS = "Kunstnere";
	public static String SYS_ALBUM = "Album";
	public static String SYS_SONGS = "Sange";
	public static String SYS_RECENT = "Nyeste sange";
	public static String SYS_LOCAL_SONGS = "Downloadede sange";
	/**
	 * This label does not match its field name, so search by value with care when changing it.
	 */
	public static String SYS_LICENCES = "3My Music";
	/**
	 * SYS_PLAYLIST and SYS_PLAYLIST_LOCAL hold the same text, so a user cannot tell them apart by
	 * label, while SYS_PLAYLIST_REMOTE adds an online prefix.
	 */
	public static String SYS_PLAYLIST = "3Playliste";
	public static String SYS_PLAYLIST_LOCAL = "3Playliste";
	public static String SYS_PLAYLIST_REMOTE = "Online 3Playliste";
	
	/**
	 * These two warnings explain mode switches: playing the offline playlist forces offline mode,
	 * and choosing online stops playback.
	 */
	public static String SYS_WARN_FORCE_OFFLINE = "N\u00E5r du afspiller en 3Playliste vil 3Playeren skifte til Offline";	
	public static String SYS_WARN_FORCE_STOP = "N\u00E5r du v\u00E6lger Online stopper 3Playeren";
	
	/**
	 * The channel section name and the label for the entry that lists all playlists.
	 */
	public static String SYS_ONAIR = "3OnAir";
	public static String SYS_ONAIR_ALL_LISTS = "Alle 3Playlister";
	/**
	 * One long legal text on cancelling add-on subscriptions, followed by the provider's contact
	 * details. It is a single literal with no line breaks, so the screen that shows it must wrap
	 * it.
	 */
	public static String SYS_DOWNLOAD_TERMS = "S\u00E5fremt du via portalen p\u00E5 3Mobilen har tilk\u00F8bt et till\u00E6gsabonnement som f.eks. Guld eller 3Musik, kan det/de p\u00E5g\u00E6ldende abonnementer opsiges med et varsel p\u00E5 30 dage. L\u00E6s mere om hvilket indhold, som indg\u00E5r till\u00E6gsabonnementerne p\u00E5 www.operator.example eller p\u00E5 3Mobilen. Udbyder: Example Telecom ApS (\"3\"), Eksempelvej 1, 1000 Eksempelby. Tlf.: +45 00 00 00 00. 3 Kundeservice: Postboks 1, 1000 Eksempelby, Tfl.: +45 00 000 000. 3 udbyder 3G-mobiltelefoni i Danmark.";
	
	/**
	 * The full help page, built by joining literals with +. Because every operand is a constant,
	 * the compiler folds them into one string. A single \n ends a heading and a blank line
	 * separates sections. A section added here should keep that pattern so headings still stand
	 * out.
	 */
	public static String SYS_HELP = "3Player\n3Playeren er en mp3-afspiller i din 3Mobil. " +
			"Her kan du afspille og streame din yndlingsmusik," +
			" men ogs\u00E5 lytte til 3\u2019s OnAir-kanaler. " +
			"Med et tryk p\u00E5 knappen kommer du fra 3Playeren til 3MusicStore. " +
			"Herfra kan du downloade og streame sange fra 3\u2019s musikarkiv. " +
			"Du har hundredetusindevis af sange at v\u00E6lge i mellem. " +
			"Det er ogs\u00E5 i 3MusicStore, at du finder din favoritkanal blandt 3OnAir-kanalerne.\n" +
			"\n" +
			"Betjening af 3Player\n" +
			"Den virtuelle knap som vises p\u00E5 sk\u00E6rmen repr\u00E6senterer de navigationsknapper, " +
			"som du har p\u00E5 din 3Mobil. " +
			"Valgmulighederne nederst p\u00E5 sk\u00E6rmen styres af de to knapper \u00F8verst oppe" +
			" p\u00E5 mobilen. (Herefter h\u00F8jre- og venstre valgknap) " +
			"Med pil op justerer du volumen, mens pil ned leder dig videre til aktuelle kampagnebannere og indgangen til 3MusicStore.\n" +
			"\n" +
			"Afspil sange\n" +
			"Med midterknappen kan du afspille sange fra playlister eller starte en af de mange 3OnAir-kanaler. " +
			"Du anvender samme knap for at \u201Dpause\u201D en sang.\n" +
			"\n" +
			"Skifte mellem sange\n" +
			"Med h\u00F8jreknapen skifter du til n\u00E6ste sang i din playliste og med venstreknappen " +
			"g\u00E5r du tilbage til forrige sang i din playliste.\n" +
			"\n" +
			"Juster volumen\n" +
			"Ved at trykke p\u00E5 op-knappen kan du justere volumen. " +
			"N\u00E5r volumstatus viser sig, skal du bruge venstreknappen for at skrue volumen ned og h\u00F8jreknappen for at skrue volumen op. \n" +
			"\n" +
			"Luk tjenesten\n" +
			"Hvis du \u00F8nsker at lukke 3Playeren trykker du p\u00E5 \u201DV\u00E6lg\u201D med venstre valgknap og v\u00E6lger herefter alternativet \u201DAfslut\u201D\n" +
			"\n" +
			"Hent sange i 3MusicStore\n" +
			"Hvis du ikke har nogen sange i din playliste kan du hente dem i 3MusicStore. " +
			"Den h\u00F8jre valgknap leder dig hen til 3MusicStore. " +
			"Her kan du se hvilke sange, som du kan k\u00F8be, samt dine allerede indk\u00F8bte sange.\n" +
			"\n" +
			"3MusicStore\n" +
			"N\u00E5r du er i din 3Player trykker du p\u00E5 h\u00F8jre valgknap for at komme til 3MusicStore.\n" +
			"\n" +
			"S\u00F8g\n" +
			"I 3MusicStore kan du s\u00F8ge p\u00E5 sange ved hj\u00E6lp af forskellige kategorivalg som fx: kunstner, album, genre eller direkte p\u00E5 sangtitler. " +
			"Du foretager valget ved at trykke p\u00E5 h\u00F8jrekanppen, n\u00E5r du st\u00E5r i kategorien. " +
			"N\u00E5r du skal v\u00E6lge indenfor en kategori, kan du benytte dig at mobilens bogstavtastatur. " +
			"Eksempelvis kan du trykke to gange p\u00E5 tasten med nummer 2 for at s\u00F8ge p\u00E5 bogstav B \u2013 pr\u00E6cis som n\u00E5r du skriver en SMS. " +
			"Du g\u00E5r ind p\u00E5 et valgfrit s\u00F8geresultat ved at trykke p\u00E5 h\u00F8jreknappen eller midterknappen.\n" +
			"\n" +
			"V\u00E6lg sang\n" +
			"N\u00E5r du finder en sang som du \u00F8nsker at downloade, trykker du p\u00E5 " +
			"midterknappen eller h\u00F8jreknappen. Her kan du v\u00E6lge om du vil downloade " +
			"sangen eller tilf\u00F8je den til din Online playliste (dvs. streame sangen). " +
			"For at downloade sangen trykker du p\u00E5 h\u00F8jreknappen eller midterknappen." +
			" Den pris, som du skal betale, er den som ikke st\u00E5r anf\u00F8rt i parantes. " +
			"N\u00E5r download er klar kan du v\u00E6lge at tilf\u00F8je sangen til din " +
			"lokale playliste (3Playlist Offline) ved at trykke p\u00E5 h\u00F8jre valgknap.\n" +
			"\n" +
			"\u00D8nsker du i stedet at tilf\u00F8je sangen til din playliste (3Playlist Online)" +
			" s\u00E5 kan du se dem ved at trykke p\u00E5 h\u00F8jre- eller midterknappen. " +
			"Du kan v\u00E6lge den specifikke liste ved igen at trykke p\u00E5 h\u00F8jre- eller midterknappen.\n" +
			"\n" +
			"Farvekoder\n" +
			"Kategorierne har forskellige farver alt efter hvor mange sange du har downloadet til din 3Mobil indenfor en specifik kategori. " +
			"Hvid betyder at du ikke ejer nogen sange i kategorien. " +
			"Bl\u00E5 betyder at du ejer nogle sange indenfor en given kategori. " +
			"Sort betyder at du ejer alle sangene i kategorien. " +
			"Sorte sange betyder at du allerede har downloadet dem og hvide sange betyder at du endnu ikke har downloadet dem.\n" +
			"\n" +
			"Playlister\n" +
			"I 3MusicStore finder du sange som du b\u00E5de kan downloade og streame. " +
			"Du kan v\u00E6lge at tilf\u00F8je hver sang i en Online Playlist eller en Offline Playlist.\n" +
			"Fra Online Playlisten kan du streame dine sange. Det er gratis at " +
			"tilf\u00F8je sange i disse playlister for 3Musik-abonnenter. \n" +
			"Du kan v\u00E6lge at tilf\u00F8je alle dine downloadede sange til din Offline Playliste." +
			" Denne Playliste kan afspilles selv n\u00E5r du ikke har 3G-d\u00E6kning, eksempelvis n\u00E5r du er i udlandet eller ombord p\u00E5 et fly. " +
			"I 3MusicStore finder du ogs\u00E5 3OnAir-kanalerne som streamer musik for enhver smag.";
	
	/**
	 * A shorter help page for streaming only. It covers the same controls but leaves out pausing,
	 * skipping tracks, downloading, colour codes and the offline playlist. It also ends with \n,
	 * which the full page does not.
	 */
	public static String SYS_HELP_STREAMING     = "3Player\n" +
			"Her kan du streame din yndlingsmusik men ogs\u00E5 " +
			"lytte til 3\u2019s mange On Air-kanaler. Med et tryk p\u00E5 knappen kommer" +
			" du fra 3Playeren til 3Music Store. Du har hundredetusindevis af sange" +
			" at v\u00E6lge i mellem. Det er ogs\u00E5 i 3MusicStore, at du finder din" +
			" favoritkanal blandt 3OnAir-kanalerne.\n" +
			"\n" +
			"Betjening af 3Player\n" +
			"Den virtuelle knap som vises p\u00E5 sk\u00E6rmen repr\u00E6senterer de navigationsknapper," +
			" som du har p\u00E5 din 3Mobil. " +
			"Valgmulighederne nederst p\u00E5 sk\u00E6rmen styres af de to knapper \u00F8verst oppe" +
			" p\u00E5 mobilen. (Herefter h\u00F8jre- og venstre valgknap) Med pil op justerer du" +
			" volumen, mens pil ned leder dig videre til aktuelle kampagnebannere" +
			" og indgangen til 3MusicStore.\n" +
			"\n" +
			"Afspil sange\n" +
			"Med midterknappen kan du afspille sange fra playlister eller starte" +
			" en af de mange 3OnAir-kanaler.\n" +
			"\n" +
			"Juster volumen\n" +
			"Ved at trykke p\u00E5 op-knappen kan du justere volumen. N\u00E5r volumstatus " +
			"viser sig, skal du bruge venstreknappen for at skrue volumen ned og h\u00F8jreknappen" +
			" for at skrue volumen op. \n" +
			"\n" +
			"Luk tjenesten\n" +
			"Hvis du \u00F8nsker at lukke 3Playeren trykker du p\u00E5 \u201DV\u00E6lg\u201D med venstre " +
			"valgknap og v\u00E6lger herefter alternativet \u201DLuk\u201D\n" +
			"\n" +
			"3MusicStore\n" +
			"N\u00E5r du er i din 3Player trykker du p\u00E5 h\u00F8jre valgknap for at komme til 3MusicStore.\n" +
			"\n" +
			"S\u00F8g\n" +
			"I 3MusicStore kan du s\u00F8ge p\u00E5 sange ved hj\u00E6lp af forskellige kategorivalg " +
			"som fx: kunstner, album, genre eller direkte p\u00E5 sangtitler. " +
			"Du foretager valget ved at trykke p\u00E5 h\u00F8jrekanppen, n\u00E5r du st\u00E5r " +
			"i kategorien. N\u00E5r du skal v\u00E6lge indenfor en kategori, kan du benytte " +
			"dig at mobilens bogstavtastatur. Eksempelvis kan du trykke to gange p\u00E5" +
			" tasten med nummer 2 for at s\u00F8ge p\u00E5 bogstav B \u2013 pr\u00E6cis som n\u00E5r du " +
			"skriver en SMS. Du g\u00E5r ind p\u00E5 et valgfrit s\u00F8geresultat ved at trykke p\u00E5 h\u00F8jre" +
			"knappen eller midterknappen.\n" +
			"\n" +
			"V\u00E6lg sang\n" +
			"\u00D8nsker du at tilf\u00F8je sangen til din playliste (3Playlist Online) s\u00E5 " +
			"kan du se dem ved at trykke p\u00E5 h\u00F8jre- eller midterknappen. Du kan v\u00E6lge " +
			"den specifikke liste ved igen at trykke p\u00E5 h\u00F8jre- eller midterknappen.\n" +
			"\n" +
			"Playlister\n" +
			"Fra Online Playlisten kan du streame dine sange. Det er gratis at " +
			"tilf\u00F8je sange i disse playlister for 3Musik-abonnenter. \n" +
			"I 3MusicStore finder du ogs\u00E5 3OnAir-kanalerne som streamer musik for enhver smag.\n";
			
	/**
	 * The title shown over either help page.
	 */
	public static String SYS_HELP_TITLE = "Hj\u00E6lp";
	
	public static String SYS_KEY_LOCK = "Tastaturl\u00E5s";
	
	/**
	 * A status pair showing the current play order; the SK_PLAYTYPE pair below names the action
	 * that switches between them.
	 */
	public static String SYS_PLAYLIST_SHUFFLED = "Shuffle er sl\u00E5et til";
	public static String SYS_PLAYLIST_ORDERED = "Sangenes r\u00E6kkef\u00F8lge";
	
	/**
	 * Generic dialog buttons. CM_CLOSE and CM_CANCEL share one text, so close and cancel look the
	 * same to the user.
	 */
	public static String CM_OK = "Ok";
	public static String CM_YES = "Ja";
	public static String CM_NO = "Nej";
	public static String CM_CLOSE = "Luk";
	public static String CM_CANCEL = "Luk";
	public static String CM_OPTIONS = "V\u00E6lg";
	/**
	 * The normal and streaming variants hold identical text, so both modes show the same store
	 * label.
	 */
	public static String CM_BROWSE = "3Music Store";
	public static String CM_BROWSE_STREAMING = "3Music Store";
	public static String CM_PLAYER = "3Player";
	
	public static String CM_UNLOCK="L\u00E5s op";
	
	/**
	 * SK_EXIT holds the same word as CM_CLOSE and CM_CANCEL.
	 */
	public static String SK_ABOUT = "Om";
	public static String SK_EXIT = "Luk";
	
	/**
	 * Playlist actions: play the whole list, open it, or toggle automatic updates.
	 */
	public static String SK_PLAY_PLAYLIST = "Afspil 3Playlisten";
	public static String SK_GOTO_PLAYLIST = "3Playliste";
	public static String SK_AUTO_UPDATE = "Automatisk opdatering";
	
	/**
	 * The escape in both sort labels is the last letter of the Danish alphabet, so the range
	 * covers the whole alphabet in either direction.
	 */
	public static String SK_ORDER_AZ = "Sorter A-\u00C5";
	public static String SK_ORDER_ZA = "Sorter \u00C5-A";
	
	public static String SK_INFO = "Info";
	public static String SK_PLAY = "Afspil";
	/**
	 * A pair of labels for leaving and entering online mode; a menu would show whichever applies
	 * to the current mode.
	 */
	public static String SK_GO_OFFLINE = "G\u00E5 offline";
	public static String SK_GO_ONLINE = "G\u00E5 online";
	
	/**
	 * Per-item actions for adding, buying, reordering and deleting songs in a playlist.
	 */
	public static String SK_ADDTOPLAYLIST = "Tilf\u00F8j til 3Playlisten";
	public static String SK_BUY = "K\u00F8b";
	public static String SK_MOVEUP = "Flyt op";
	public static String SK_MOVEDOWN = "Flyt ned";
	public static String SK_DELETE = "Slet"; 
	public static String SK_DELETE_ALL = "Slet alle";
	
	/**
	 * These stay in English in both texts.
	 */
	public static String SK_VOLUME = "Volume";
	public static String SK_SHUFFLE = "Shuffle";
	
	/**
	 * Deletes a whole personal playlist, unlike SK_DELETE and SK_DELETE_ALL, which act on songs.
	 */
	public static String SK_REMOVE_PERSONALLIST = "Slet 3Playliste";
	
	/**
	 * Each label names the action it performs, so the label reading "on" belongs to the ordered
	 * state and the other one to the shuffled state.
	 */
	public static String SK_PLAYTYPE_SHUFFLED = "Sl\u00E5 Shuffle til";
	public static String SK_PLAYTYPE_ORDERED = "Sl\u00E5 Shuffle fra";
	
	/**
	 * Menu entries that lead to the SYS_DOWNLOAD_TERMS text and the help pages.
	 */
	public static String SK_DOWNLOAD_TERMS = "Vilk\u00E5r for download";
	public static String SK_HELP = "Hj\u00E6lp";
	
	public static String SK_UPDATE_TRACK = "Opdater sange";
	
	/**
	 * Same text as SYS_KEY_LOCK; one acts as a menu label and the other as a title.
	 */
	public static String SK_KEY_LOCK = "Tastaturl\u00E5s";
	public static String SK_MINIMIZE = "Mimimer 3Player";
	
	/**
	 * Headings and entries of the song home menu.
	 */
	public static String SYS_SONGS_HOME_AUDIO = "Audio";
	public static String SYS_SONGS_HOME_BUY = "Download";
	
	public static String SYS_SONGS_HOME_ADDTOPLAYLIST = "Tilf\u00F8j til 3Playliste";
	public static String SYS_SONGS_HOME_PLAY = "Afspil";
	
	/**
	 * Unlike the rest, these are int ids. BUY, PLAY, ID_SYS_PLAYLIST_LOCAL and
	 * ADDTOPLAYLIST_ADDPLAYLIST all hold 1 and ADDTOPLAYLIST holds 2, so an id can only be
	 * compared with the others of its own menu.
	 */
	public static int ID_SYS_SONGS_HOME_BUY = 1;
	
	public static int ID_SYS_SONGS_HOME_PLAY = 1;
	
	public static int ID_SYS_SONGS_HOME_ADDTOPLAYLIST = 2;
	
	/**
	 * Choices offered when adding a song to a playlist: the offline list, a personal list, or the
	 * online list.
	 */
	public static String SYS_SONGS_HOME_ADDTOPLAYLIST_OFFLINEAUDIO = "Offline - audio";
	public static String SYS_SONGS_HOME_ADDTOPLAYLIST_ADDPLAYLIST = "Mine sange";
	
	public static String SYS_SONGS_HOME_ADDTOPLAYLIST_ONLINEAUDIO = "Online - audio";
	
	public static int ID_SYS_PLAYLIST_LOCAL = 1;
	
	public static int ID_SYS_SONGS_HOME_ADDTOPLAYLIST_ADDPLAYLIST = 1;
	
	
	
	/**
	 * Field labels for the info view of a library item. Only the song label is singular.
	 */
	public static String LV_INFO_GENRE = "Genrer";
	public static String LV_INFO_ARTIST = "Kunstnere";
	public static String LV_INFO_ALBUM = "Album";
	public static String LV_INFO_SONG = "Sang";
	
	/**
	 * Price label and currency suffix; the price is joined between them without a space unless the
	 * caller adds one.
	 */
	public static String LV_INFO_PRICE = "Pris";
	public static String LV_INFO_CURRENCY = "kr";
	
	/**
	 * Fallback names for an item whose genre, artist or album is unknown.
	 */
	public static String LV_NO_GENRE = "Ukendt genre";
	public static String LV_NO_ARTIST = "Ukendt kunstner";
	public static String LV_NO_ALBUM = "Ukendt album";
	
	/**
	 * A purchase confirmation with [%SONG%], [%ARTIST%] and [%PRICE%] tokens marking where the
	 * values go. A reworded version must keep the tokens spelled exactly the same. The text says
	 * that choosing yes waives the right of withdrawal, so it carries legal weight beyond plain
	 * wording.
	 */
	public static String LV_CONFIRM_BUY = 
			"\u00D8nsker du at k\u00F8be sangen \"[%SONG%]\"\n" 
			+" med \"[%ARTIST%]\" Pris [%PRICE%]kr. Ved download/klik p\u00E5 JA" 
			+" accepterer du levering, hvorved din fortrydelsesret bortfalder " 
			+"(jf. Forbrugeraftaleloven). " 
			+"For mere information klik p\u00E5 vilk\u00E5r.";
	/**
	 * Uses the same [%SONG%] token as the confirmation above, with a matching dialog title.
	 */
	public static String LV_DOWNLOAD_BUY = "Download \"[%SONG%]\"";
	public static String LV_DOWNLOAD_BUY_TITLE = "K\u00F8b sang";
	
	public static String LV_RADIOVIEW_BUY = "K\u00F8b";
	
	/**
	 * Asks whether to continue a search online.
	 */
	public static String LV_ASK_ONLINE = "Forts\u00E6t s\u00F8gning online?";
	public static String LV_EMPTY_PLAYLIST = "Din 3Playliste er tom";
	
	public static String LV_SELECT_ABC = "S\u00F8g alfabetisk";
	
	/**
	 * A roaming warning split over two literals; it contains a \n for line breaks and mentions
	 * that offline use has no data cost.
	 */
	public static String LV_ROAMING = "Da du ikke befinder dig indenfor 3's net vil du skulle beale for al data.\n Omkostningen afh\u00E6nger af datam\u00E6ngden og dit abonnement.\n" +
			"For sp\u00F8rgsm\u00E5l om prisen kontakt 3's Kundeservice. Du kan altid v\u00E6lge at g\u00E5 offline med din 3Player og bruge den uden dataomkostning.";
	public static String LV_SUBSCRIBE = "For afspilning kr\u00E6ves et 3Musik-abonnement. \u00D8nsker du at abonnere?";
	/**
	 * Holds two tokens, [%SONG%] and [%PLAYLIST%], each inside escaped quotes, so the inserted
	 * names appear quoted.
	 */
	public static String LV_PLAYLIST_ADDED = "\"[%SONG%]\" er nu tilf\u00F8jet til 3Playlisten \"[%PLAYLIST%]\"";
	
	public static String LV_CONNECTING    = "Forbinder\u2026";
	
	public static String SV_EMPTY_RESULTSET = "Din s\u00F8gning gav intet resultat. S\u00F8g igen.";
	
	/**
	 * Player view texts; PV_UPDATETRAKS asks, after a song is not found, whether to update the
	 * list, so it belongs to a yes/no dialog.
	 */
	public static String PV_PLAYER_ERROR = "Fejl i 3Playeren";
	public static String PV_SHUFFLING = "Shuffle";
	public static String PV_LOADING = "Henter...";
	public static String PV_UPDATETRAKS= "Sang ikke fundet. Vil du opdatere listen";

	public static String RV_LOADING = "Forbinder\u2026";
	
	/**
	 * Low-level failures from the connection and from parsing the reply.
	 */
	public static String LIB_HTTP_ERROR = "Fejl i forbindelsen";
	public static String LIB_PARSER_ERROR = "Det er ikke muligt at tilslutte";
	// Buy errors
	public static String BUY_DISK_SPACE_ERROR = "Hukommelsen er fuld";
	/**
	 * Purchase outcomes; only BUY_COMPLETED is a question, offering to add the bought song to the
	 * playlist.
	 */
	public static String BUY_GENERIC_ERROR = "Betalingsfejl";
	public static String BUY_NOT_AUTHORIZED_ERROR = "Det er ikke muligt at gennemf\u00F8re k\u00F8bet";
	public static String BUY_DOWNLOAD_ERROR = "Download mislykkedes";
	public static String BUY_COMPLETED = "K\u00F8bet er gennemf\u00F8rt. Tilf\u00F8j til 3Playlisten?";
	// Check songs errors
	public static String CHECK_SONGS_ERROR = "Opdatering af sang mislykkedes";
	
	/**
	 * Short names for the playlist types; SYS_PLAYLIST_PUBLIC and RV_TITLE_PUBLIC share one text.
	 */
	public static String SYS_PLAYLIST_OFFLINEAUDIO = "Offline";
	public static String SYS_PLAYLIST_ONLINEAUDIO = "Online";
	public static String SYS_PLAYLIST_PUBLIC = "Celebrity";
	
	/**
	 * Deletion confirmations for a whole list, one song or all songs, with a common title. The
	 * all-songs text starts with a space, and dialogs show it as part of the message.
	 */
	public static String LV_PLAYLIST_DELETE = "Dette vil slette din 3Playliste. Vil du forts\u00E6tte?";
	public static String LV_PLAYLIST_DELETE_ITEM = "Dette vil slette din sang fra 3Playlisten. Vil du forts\u00E6tte?";
	public static String LV_PLAYLIST_DELETE_ALL_ITEMS = " Dette vil slette alle dine sange fra 3Playlisten. Vil du forts\u00E6tte?";
	public static String LV_PLAYLIST_DELETE_TITLE = "Slet";
	public static String LV_PLAYLIST_SONG_ALREADY_IN = "Sangen findes allerede i din 3Playliste";
	
	/**
	 * Progress texts shown while a network request runs, one for each kind of request.
	 */
	public static String HTTP_CONNECTING_DEFAULT = "Tilslutter...";
	public static String HTTP_CONNECTING_LOAD_PERSONAL_LIST = "Henter 3Playlisten...";
	public static String HTTP_CONNECTING_ADD_SONG_TO_PERSONAL_LIST = "Tilf\u00F8jer...";
	public static String HTTP_CONNECTING_DELETE_PERSONAL_LIST= "Sletter...";
	
	/**
	 * Deleting a single media item and deleting a whole list show the same text.
	 */
	public static String HTTP_CONNECTING_LOAD_MEDIA_IN_PERSONAL_LIST = "Henter 3Playlisten...";		
	public static String HTTP_CONNECTING_DELETE_MEDIA_FROM_PERSONAL_LIST = "Sletter...";
	public static String HTTP_CONNECTING_DELETE_ALL_MEDIAS_FROM_PERSONAL_LIST = "Sletter alle...";
	
	/**
	 * Progress texts for a store search and for loading radio channels.
	 */
	public static String HTTP_CONNECTING_LOAD_SHOP_ITEMS = "S\u00F8ger...";
	public static String HTTP_CONNECTING_LOAD_RADIO_ITEMS = "Henter kanaler...";
	
	/**
	 * Titles for the online personal list, the public list, and a song that is still loading.
	 */
	public static String RV_TITLE_PERSONAL = "3Playliste Online";
	public static String RV_TITLE_PUBLIC = "Celebrity";
	public static String RV_TITLE_SONG_WAITING = "Loader";
	
	// Generic error
	public static String ERROR_CODE_100 = "General application error"; 
	/**
	 * Server error texts keyed by the number in the field name. There is no 106 entry, and the set
	 * mixes English and Danish texts.
	 */
	public static String ERROR_CODE_101 = "List not found";
	public static String ERROR_CODE_102 = "Operation not allowed for this list type";
	public static String ERROR_CODE_103 = "List not owned by Customer";
	public static String ERROR_CODE_104 = "3Playlisten er fuld"; 
	public static String ERROR_CODE_105 = "All media items were not added";
	public static String ERROR_CODE_107 = "3Playlisten er tom"; 
	public static String ERROR_CODE_108 = "Device type not supported";
	public static String ERROR_CODE_109 = "Subscription required";
	public static String ERROR_CODE_110 = "Missing information"; 
	public static String ERROR_CODE_111 = "Limit reached for max number of lists";
		
	// Specific error
	public static String ERROR_CODE_200 = " General infrastrukturel fejl ";
	public static String ERROR_CODE_201 = " Kunden kan ikke identificeres ";
	
	// Initial loading
	public static String INIT_SCANNING = "Indl\u00E6ser";
	
	public static String INIT_LOADING = "Loading...";
}
