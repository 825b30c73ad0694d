/*
 * Reply kinds a link can wait for after startRequest. Each one selects how serialEvent parses
 * incoming bytes.
 */
package pcmm;

public enum PcmmRequest {
  UNLOCK, YESNO, TIME, VERSION, ON_TIME, OFF_TIME, AD
}
