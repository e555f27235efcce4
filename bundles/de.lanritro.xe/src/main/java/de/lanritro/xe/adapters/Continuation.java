/*
 * A single yes-or-no query that callers poll to decide whether to keep going.
 */
package de.lanritro.xe.adapters;

public interface Continuation
{
  boolean isContinue();
}
