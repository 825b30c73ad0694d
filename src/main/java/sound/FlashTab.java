/*
 * Keeps flash times in two ring buffers. push appends a time to a 100000-entry history and to a
 * 50-entry queue, and dropUntil consumes queued times older than a given time. queued counts the
 * entries from readIndex up to ringWriteIndex.
 */
package sound;

import java.util.logging.Level;

import sirius.tools.Log;

public final class FlashTab
{
    private int writeIndex=0;
    public double[]   samples = new double[100000];
    int totalWritten = 0;
    public int sendIndex=0;
    public int sampleTotal=0;
    private int readIndex=0;
    private int ringWriteIndex=0;
    public   int queued = 0;
    private double[] times = new double[50];

    public FlashTab() {
        Log.logger.log(Level.INFO,"FlashTab::FlashTab");
    }

    public final void dropUntil( double time ){
        // Consumes entries in push order and stops at the first one not earlier than time; e.g.
        // queued 10.0, 10.5 and 11.0 with time 10.6 drops two entries and leaves 11.0.
        while(  queued> 0 && times[readIndex] < ( time ) ){
            queued--;
            if (++readIndex>=times.length)
                readIndex=0;
        }
    }

    public final void push( double time ){
        samples[writeIndex  ] = time;
        if(++writeIndex>= samples.length)
          writeIndex=0;
        totalWritten++;

        times[  ringWriteIndex++ ] = time;
        if( ringWriteIndex >= times.length )
            ringWriteIndex = 0;
        queued++;
    }

    /**
     * Only indices and counters are cleared; array contents and sendIndex are kept.
     */
    public final void reset() {
        writeIndex     = 0;
        totalWritten   = 0;
        sampleTotal = 0;
        queued         = 0;
        readIndex      = 0;
        ringWriteIndex = 0;
    }
}
