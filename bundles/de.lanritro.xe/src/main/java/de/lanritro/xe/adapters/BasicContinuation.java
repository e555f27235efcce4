/*
 * Two fixed continuation answers: ALL always reports true and NONE always reports false.
 */
package de.lanritro.xe.adapters;

public enum BasicContinuation implements Continuation
{
  ALL
  {
    @Override
    public boolean isContinue()
    {
      return true;
    }
  },
  NONE
  {
    @Override
    public boolean isContinue()
    {
      return false;
    }
  }
}
