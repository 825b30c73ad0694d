/*
 * Stand-in for the PCMM light-glasses module (a device these machines don't have). It sits on the
 * far end of a socat pseudo-terminal pair, answers the commands the pcmm and sound code sends and
 * writes what it understood to a log file:
 *   java -cp target/classes stubs.module.PcmmModule FAR_END [VERSION [LOG]]
 */
package stubs.module;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one command byte at a time from the port and either answers in ASCII or only logs what it
 * took; unlike the module, nothing here drives any lights, and both readings it sends, the clock
 * ticks and the skin value, are computed from the host's System.nanoTime since start or the last
 * 's'.
 */
public final class PcmmModule implements Runnable {
  /** Clock ticks per second (pcmm.SerialTerminal.timeScale). */
  static final double TICKS = 9765.625;

  private final InputStream in;
  private final OutputStream out;
  private final PrintWriter log;
  private int version;
  private long start = System.nanoTime();
  private boolean bootLoader = false;
  private int syncs;
  private int display = '0';

  public PcmmModule(InputStream in, OutputStream out, PrintWriter log, int version) {
    this.in = new BufferedInputStream(in);
    this.out = out;
    this.log = log;
    this.version = version;
  }

  public static void main(String[] args) throws IOException {
    PrintWriter log = args.length > 2 ? new PrintWriter(new FileWriter(args[2], true), true) : new PrintWriter(System.out, true);
    int version = args.length > 1 ? Integer.parseInt(args[1]) : 11;
    new PcmmModule(new FileInputStream(args[0]), new FileOutputStream(args[0]), log, version).run();
  }

  /** Serves until the port is closed. */
  public void run() {
    log("module pcmm v" + version + " ready");
    try {
      while (true) {
        command(next());
      }
    } catch (EOFException e) {
      log("port closed");
    } catch (IOException e) {
      log("port closed: " + e.getMessage());
    }
  }

  private int next() throws IOException {
    int b = in.read();
    if (b < 0) {
      throw new EOFException();
    }
    return b;
  }

  private long number(int bytes) throws IOException {
    long value = 0;
    for (int i = 0; i < bytes; i++) {
      value = value << 8 | next();
    }
    return value;
  }

  private void reply(String text) throws IOException {
    out.write(text.getBytes("US-ASCII"));
    out.flush();
  }

  private double clock() {
    return (System.nanoTime() - start) / 1e9;
  }

  private void command(int c) throws IOException {
    if (bootLoader) {
      // after a reset the boot loader counts 'i' syncs; 'f' starts flashing, anything else boots
      if (c == 'i') {
        syncs++;
        return;
      }
      bootLoader = false;
      if (syncs > 0) {
        log("boot loader: " + syncs + " sync bytes");
      }
      if (c == 'f') {
        flash();
        return;
      }
    }
    switch (c) {
    case 'L':
      log("L");
      break;
    case 'l':
      long key = number(3);
      int end = next();
      boolean ok = key == 0x01F145 && end == 'C';
      reply(ok ? "1" : "0");
      log(String.format(Locale.ROOT, "unlock %06X %c: %s", key, (char) end, ok ? "unlocked" : "refused"));
      break;
    case '6':
      log("6");
      break;
    case 'i':
      String v = String.format(Locale.ROOT, "pcmm v%02d", version);
      reply(v + "\n");
      log("version asked: " + v);
      break;
    case 'g':
      long ticks = (long) (clock() * TICKS);
      reply(ticks + "\n");
      log(String.format(Locale.ROOT, "clock asked: %d ticks (%.3f s)", ticks, clock()));
      break;
    case 'w':
    case 'W':
      // a skin reading that drifts between 30 and 920 over 40 s
      int ad = (int) (475 + 445 * Math.sin(2 * Math.PI * clock() / 40));
      reply(ad + "\n");
      log("AD asked (" + (char) c + "): " + ad);
      break;
    case 'n':
    case 'm':
      long t = number(4);
      log(String.format(Locale.ROOT, "flash %c at %.3f s (%d ticks), clock %.3f s", (char) c, t / TICKS, t, clock()));
      break;
    case 'p':
      log("focus " + number(2));
      break;
    case 'c':
      log("config " + next() + " " + next() + " " + next());
      break;
    case 's':
      start = System.nanoTime();
      log("start (clock reset)");
      break;
    case 'S':
      log("stop");
      break;
    case 'r':
      bootLoader = true;
      syncs = 0;
      log("reset");
      break;
    case 'X':
    case 'x':
      log("mode " + (char) c);
      break;
    case '5':
      log("ping");
      break;
    case '0':
    case '1':
      display = c;
      break;
    case 'P':
      log("display state " + (char) display);
      break;
    default:
      log("unknown byte " + c);
    }
  }

  /** Takes S-records up to the count or end record, checking each record's checksum. */
  private void flash() throws IOException {
    log("flashing");
    int records = 0, good = 0, data = 0;
    // Flashing programs nothing: the data bytes of the S1 to S3 records are only gathered as text,
    // so that a "pcmm v" number found in them becomes the version the later 'i' commands report.
    StringBuilder image = new StringBuilder();
    StringBuilder line = new StringBuilder();
    while (true) {
      int c = next();
      if (c == '\r') {
        continue;
      }
      if (c != '\n') {
        line.append((char) c);
        continue;
      }
      String rec = line.toString();
      line.setLength(0);
      records++;
      byte[] bytes = record(rec);
      int sum = 0;
      for (byte b : bytes) {
        sum += b & 0xFF;
      }
      // the count byte covers address, data and checksum; all bytes sum to 0xFF
      boolean ok = bytes.length > 1 && (bytes[0] & 0xFF) == bytes.length - 1 && (sum & 0xFF) == 0xFF;
      if (ok) {
        good++;
      } else {
        log("record " + records + " checksum wrong: " + rec);
      }
      char type = rec.length() > 1 ? rec.charAt(1) : '?';
      if (type >= '1' && type <= '3') {
        data++;
        int address = type - '0' + 1;
        for (int i = 1 + address; i < bytes.length - 1; i++) {
          image.append((char) (bytes[i] & 0xFF));
        }
      }
      if (type == '5') {
        log("count record: " + (bytes.length > 2 ? (bytes[1] & 0xFF) << 8 | bytes[2] & 0xFF : -1) + " data records, received " + data);
      }
      if (type >= '5' && type <= '9') {
        break;
      }
    }
    Matcher m = Pattern.compile("pcmm v(\\d+)").matcher(image);
    if (m.find()) {
      version = Integer.parseInt(m.group(1));
    }
    log("flashed " + records + " records, " + good + " checksums held, " + (records - good) + " wrong; version now " + version);
  }

  private static byte[] record(String rec) {
    int n = Math.max(0, (rec.length() - 2) / 2);
    byte[] bytes = new byte[n];
    try {
      for (int i = 0; i < n; i++) {
        bytes[i] = (byte) Integer.parseInt(rec.substring(2 + 2 * i, 4 + 2 * i), 16);
      }
    } catch (NumberFormatException e) {
      return new byte[0];
    }
    return bytes;
  }

  private void log(String text) {
    log.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + text);
  }
}
