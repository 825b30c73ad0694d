package sirius.biofeedback;

public final class SampleData {
   public double minValue;
   public double maxValue;
   public double meanValue;
   public int sampleCount;
   public double deviation;
   public int level;
}
