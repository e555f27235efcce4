/*
 * Allows continuing only while the heap the JVM has committed (totalMemory) stays under 40 percent
 * of maxMemory, read afresh on each call.
 */
package de.lanritro.xe.adapters;

public class HeapContinuation implements Continuation
{
  //units bytes
  private long currentHeap, maxHeap;
  
  @Override
  public boolean isContinue()
  {   
    currentHeap = Runtime.getRuntime().totalMemory();
    maxHeap = Runtime.getRuntime().maxMemory();
       
    if (currentHeap < 0.4 * maxHeap)
      return true;
    
    return false;
  }
}
