/*
 * Background thread that queues sample ranges and uploads them one at a time through
 * URLTools.sendSamples. enqueue fills a 20-slot ring at wi and then increments the atomic pending
 * count. run wakes every 50 ms and, when pending is positive, sends the slot at ri, advances ri
 * and decrements the count.
 */
package sirius.biofeedback;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import sirius.tools.Log;

public class Send2ServerBuffer extends Thread
{

  private SendBufferStruct[] buffer=new SendBufferStruct[20];

  /**
   * Both indices wrap from 20 to 0; only enqueue moves wi, and only run moves ri.
   */
  private int wi=0;
  private int ri=0;


  private final AtomicInteger pending=new AtomicInteger();

  public void run()
  {
    running=false;
    while (true)
    {

    try
    {
      sleep(50);
    } catch (InterruptedException e)
    {
      e.printStackTrace();
    }

      if (pending.get()>0)
      {
        // These arrays come from the most recent enqueue call, not from the slot being sent.
        BfDataXY dataXY=this.dataXY;
        BfSampleStruct[] dataBuffer=this.dataBuffer;
        int from=(int) (buffer[ri].from.get());
        int to=buffer[ri].to.get();
        URLTools.sendSamples(dataXY, dataBuffer, from, to);
        busy=true;
        ri++;
        if (ri==20)
          ri=0;
        pending.decrementAndGet();
        busy=false;

      }
    }
  }

  private BfDataXY dataXY;
  private BfSampleStruct[] dataBuffer;
  private boolean running;

  public static void main(String[] args)
  {

  }


  private boolean busy=false;
  /**
   * Returns false without storing anything when all 20 slots are pending.
   */
  public final boolean enqueue(BfDataXY dataXY, BfSampleStruct[] dataBuffer, int from, int to, boolean enabled)
  {

    this.dataXY=dataXY;
    this.dataBuffer=dataBuffer;

    {
      { if (pending.get()>=20)
      return false; // no place in queue

      if (buffer[wi]==null)
        buffer[wi]=new SendBufferStruct(this);


      buffer[wi].enabled.set(enabled);
      buffer[wi].to.set(to);
       buffer[wi].from.set(from);
             int maxIter=10;
         // Waits at most 10 times 1 ms while run is marked busy, then logs and queues the entry
         // anyway.
         while (busy && maxIter>0)
         {
          try
          {
            sleep(1);
          } catch (InterruptedException e)
          {
            e.printStackTrace();
          }
          maxIter--;
         }
          if (maxIter==0)
           { Log.logger.log(Level.INFO,"Send2ServerBuffer - maxIter = 0!!");
           }


        wi++;
      if (wi==20)
        wi=0;
        pending.incrementAndGet();
      return true;
    }
    }
  }
}
