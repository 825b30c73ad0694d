/*
 * The contract both serial link variants fulfil: connect, send through getWriter, announce the
 * expected reply with startRequest, poll checkTimeout until it is false, then read the parsed
 * value or isTimedOut.
 */
package pcmm;

import java.io.InputStream;

public interface PcmmLink {
  public CommandWriter getWriter();

  public InputStream getInput();

  /**
   * Skontroluje, či požiadavka na odoslanie/prijatie odpovedi nevypršala.
   */
  public boolean checkTimeout();

  public boolean isTimedOut();

  public void close();

  public void startRequest(PcmmRequest request);

  public PcmmRequest getRequest();

  public long getTimeValue();

  public void connect() throws PcmmException;

  public boolean isUnlocked();

  public boolean isOpen();

  public int getAdValue();

  public String getVersion();

  public StringBuffer getRawLog();

  public StringBuffer getWriteBuffer();

  public long getElapsed();

}
