package bwb.utils;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public class Cookies {
    
    // Hashtable has an entry per cookie, mapping name to value
   private Hashtable cookies = new Hashtable();
    
    public Cookies() {
    } // Constructor
    
    //==========================================================================
    // Called manually to add a cookie.
    //
    // @param cookie In the format "name=value"
    //==========================================================================
    public void addCookie(String cookie) {
        // A cookie without '=' makes indexOf return -1, and substring then throws. The value keeps
        // everything after the first '=', including any further '='. A repeated name replaces the
        // earlier value.
        int pos = cookie.indexOf("=");
        String name = cookie.substring(0, pos);
        String value = cookie.substring(pos + 1);

        cookies.put(name,value);
    } // addCookie
    //==========================================================================
    // Return hashtable with all cookies.
    //
    // @return Hashtable mapping cookie names to values.
    //==========================================================================
    public Hashtable getCookies() {
        return(cookies);
    } // getCookies
    
    //==========================================================================
    // Read all the cookies out of a HTTP header.
    //
    // @param httpConnection HTTP connection.
    //==========================================================================
    public void readCookiesFromHeader(HttpConnection httpConnection) {
        try {
            String cookie   = null;
            String key      = null;
            int    keycount = 0;
            
            // Loop through response header looking for cookies.
            while ((key = httpConnection.getHeaderFieldKey(keycount)) != null) {
                
                // Check for new cookie (sent server side as set-cookie).
                if (key.equalsIgnoreCase("set-cookie") == true) {
                    cookie = httpConnection.getHeaderField(keycount);
                    
                    // If not null process cookie.
                    if (cookie != null) {
                        boolean cookiesFound = false;
                        
                        // Each cookie appears as
                        // 'ASP.NET_SessionId=jevexi45vpddoves2o2mcc45; path=/'
                        // we just want the first part before the ';'.
                        int index1 = cookie.indexOf(";");
                        if (index1 != -1) {
                            cookiesFound = true;
                            String aCookie = cookie.substring(0, index1); // We are interested in what comes before the ';'
                            addCookie(aCookie);
                        }
                        
                        if (cookiesFound == false) addCookie(cookie); // No ';' just add the cookie
                    } // if
                } // if
                keycount++;
            } // while
        }
        catch (Exception e) {
            //  Ignore exceptions.
        }
    } // readCookiesFromHeader
    
    //==========================================================================
    // Read all the cookies and add to HTTP header.
    //
    // @param httpConnection HTTP connection.
    //==========================================================================
    public void addCookiesHeader(HttpConnection httpConnection) {
        
        // The header grows on each pass, so the final call sets the full list, for example "a=1;
        // b=2". The order follows the Hashtable's enumeration, not insertion order. An empty table
        // sets nothing.
        Enumeration names = cookies.keys();
        String header = "";

            while (names.hasMoreElements()) {

                String name = (String) names.nextElement();
                String value = (String) cookies.get(name);
                header += (header.length() > 0 ? "; " : "") + name + "=" + value;
                try {
                   httpConnection.setRequestProperty("Cookie", header);
                } catch (Exception e) {}
            }


    } // addCookiesHeader
} // Cookies
