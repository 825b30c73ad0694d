package pcmm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes commands through to the port and records each byte sent in the status buffer, as a
 * decimal value with a comma like the links' rawLog, e.g. 'g' becomes "103,".
 */
public final class CommandWriter extends OutputStream {
  private OutputStream out;

  private StringBuffer sent;

  public CommandWriter(OutputStream out, StringBuffer sent) {
    this.out = out;
    this.sent = sent;
  }

  /**
   * Only the low 8 bits are sent and recorded, e.g. 497 goes out as 241.
   */
  @Override
  public final void write(int b) throws IOException {
    out.write(b);
    sent.append((b & 0xFF) + ",");
  }

  @Override
  public final void flush() throws IOException {
    out.flush();
  }

  @Override
  public final void close() throws IOException {
    out.close();
  }
}
