package bwb.mp.library;

import java.util.Date;

/**
 * cache delle richieste fatte al server + data della richiesta
 */

public class MLCache {
  /**
   * Pairs a server query with the time it was made.
   */
  public String query;
  // data in cui la query è stata fatta
  public Date lastRequest;
}
