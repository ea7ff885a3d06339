/*
 * Holds the update and client settings and moves them between a server fetched over HTTP, a single
 * XML record in the RMS store, and memory. getServerInstance and getClientInstance both parse the
 * same XML layout through parseConfig. parseConfig returns null when any expected element is
 * missing or not a number. write serializes the object back to that layout and replaces the whole
 * record store, so the data sits in record 1, where getClientInstance reads it.
 */
package bwb.mp.conf;

import bwb.mp.library.MLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.RecordStore;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class Configuration {

	public MidletInfo midletInfo = new MidletInfo();
	public ClientInfo clientInfo;
	public static boolean warnOnPlayNav = false;
	public static String RECORD_STORE = "MPConfigure";

	/**
	 * Base of the server URL; getServerInstance appends the phone and version segments.
	 */
	private static String autoUpdateUrl = MLibrary.URL_AUTOUPDATE;

	public Configuration(String version) {
		midletInfo.version = version;
		clientInfo = new ClientInfo();
	}


	public static Configuration getServerInstance(String version) {

		InputConnection connection = null;
		InputStream in = null;

		String phone ="SEK800I";

		try {
			// Builds base/phone/version/; for version 1.2 the URL ends in /1.2/.
			String url = autoUpdateUrl + "/" + phone  + "/" + version +"/";
			
			connection = (HttpConnection) Connector.open(url);
			
			setUserAgent((HttpConnection) connection);
			
			in = connection.openInputStream();
			// Server configurations carry no Counter or LastMode, so client is false here.
			return parseConfig(in, false);
		} catch (Exception e) {
			// Any network or parse failure ends in the null return below. The finally block closes
			// the stream before the connection.
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (connection != null) connection.close();
			} catch (Exception e) {
			}
		}

		return null;
	}

	public static void setUserAgent(HttpConnection connection) {
	}

	public static Configuration getClientInstance() {//loaded from RMS
		try {
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
			// An empty store means nothing has been written yet; null lets the caller build
			// defaults.
			if( store.getNumRecords() == 0) {
				store.closeRecordStore();
				return null;
			}

			// The whole configuration lives in record 1, as laid out by write.
			InputStream is = new ByteArrayInputStream(store.getRecord(1));
			store.closeRecordStore();
			return parseConfig(is, true);
		} catch (Exception e) {
		}

		// Reached on any store or parse error, which callers treat like a missing configuration.
		return null;
	}

	private static Configuration parseConfig(InputStream stream, boolean client) throws Exception {

		// Document parsing runs outside the try below, so malformed XML is thrown to the caller. A
		// missing element or bad number inside the try yields null instead.
		KXmlParser parser = new KXmlParser();
		parser.setInput(stream, "utf-8");
		Document doc = new Document();//kxml kdom Document
		doc.parse(parser);//parse
		Node rootElement = doc.getRootElement();


		try {
			Element midletInfo = rootElement.getElement(null, "MidletInfo");
			// The constructor also builds a fresh MidletInfo, which loads the bundled song and
			// payment lists.
			Configuration config = new Configuration(midletInfo.getAttributeValue(null, "Version"));

			config.midletInfo.version = midletInfo.getAttributeValue(null, "Version");

			Node elem = midletInfo.getElement(null, "Severity");
			// Each value is the element's first child taken as text; a missing element throws, and
			// the catch below returns null.
			config.midletInfo.severity = Integer.parseInt((String)elem.getChild(0));

			elem = midletInfo.getElement(null, "Wait");
			config.midletInfo.wait =  Integer.parseInt((String)elem.getChild(0));

			Node clientInfo = rootElement.getElement(null, "ClientInfo");
			elem = clientInfo.getElement(null, "CacheSize");
			config.clientInfo.cacheSize = Integer.parseInt((String)elem.getChild(0));

			elem = clientInfo.getElement(null, "DefaultMode");
			config.clientInfo.defaultMode = Integer.parseInt((String)elem.getChild(0));

			elem = midletInfo.getElement(null, "Url");//URL
			config.midletInfo.update_url = (String)elem.getChild(0);

			// Counter and LastMode exist only in the locally written copy.
			if (client) {
				elem = midletInfo.getElement(null, "Counter");
				config.midletInfo.counter = Integer.parseInt((String)elem.getChild(0));

				elem = clientInfo.getElement(null, "LastMode");
				config.clientInfo.lastMode = Integer.parseInt((String)elem.getChild(0));
			}
			return config;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}




	public void syncWithServer(Configuration online) {
		// The server's MidletInfo object replaces the local one entirely, so version, severity,
		// wait and url all come from the server.
		midletInfo = online.midletInfo;
		// Setting counter to wait makes the next non-critical check prompt at once: with wait 5,
		// the increment in checkUpdate makes counter 6, which is at least 5.
		midletInfo.counter = midletInfo.wait;
		// Only cache size and default mode are copied; the local lastMode is kept.
		clientInfo.cacheSize = online.clientInfo.cacheSize;
		clientInfo.defaultMode = online.clientInfo.defaultMode;		
	}


	public boolean write() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			KXmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(bos, "UTF-8");
			Document doc = new Document();
			Element rootElem = doc.createElement(null, "Client");
			doc.addChild(0, Node.ELEMENT, rootElem);

			Element midletInfo = doc.createElement(null, "MidletInfo");
			midletInfo.setAttribute(null, "Version", this.midletInfo.version);
			rootElem.addChild(Node.ELEMENT, midletInfo);

			// Severity is saved as 3 for any value above 1 and as 1 otherwise, so a 2 read back
			// later is handled by checkUpdate as a forced update.
			addTextElement(midletInfo, "Severity", String.valueOf(this.midletInfo.severity > 1 ? 3 : 1));
			addTextElement(midletInfo, "Wait", String.valueOf(this.midletInfo.wait));
			addTextElement(midletInfo, "Counter", String.valueOf(this.midletInfo.counter));
			// String.valueOf turns a null url into the text null.
			addTextElement(midletInfo, "Url", String.valueOf(this.midletInfo.update_url));

			Element clientInfo = doc.createElement(null, "ClientInfo");
			rootElem.addChild(Node.ELEMENT, clientInfo);

			addTextElement(clientInfo, "CacheSize", String.valueOf(this.clientInfo.cacheSize));
			addTextElement(clientInfo, "DefaultMode", String.valueOf(this.clientInfo.defaultMode));
			addTextElement(clientInfo, "LastMode", String.valueOf(this.clientInfo.lastMode));

			doc.write(serializer);
			byte[] data = bos.toByteArray();


			try{
				// Deleting first leaves a fresh store in which the single added record gets id 1.
				// The error thrown when the store does not exist yet is ignored.
				RecordStore.deleteRecordStore(RECORD_STORE);
			}catch(Exception de){
			}
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE,true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}



	public static void addTextElement(Element parent, String name, String text) {
		// Adds an element with a single text child, the layout parseConfig reads back through
		// getChild(0).
		Element elem = parent.createElement(null, name);
		elem.addChild(Node.TEXT, text);
		parent.addChild(Node.ELEMENT, elem);
	}

}
