/*
 * Plain mutable holder for time, frequency, sound level, sound, light and step values, with no
 * behavior of its own.
 */
package sirius.biofeedback;

public final class SampleData {
   public double time;
   public double frequency;
   public double soundLevel;
   public int sound;
   public double light;
   public int step;
}
