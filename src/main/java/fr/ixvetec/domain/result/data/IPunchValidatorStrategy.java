package fr.ixvetec.domain.result.data;

/**
 * Both arrays have one entry per reference code, in reference order.
 */
public interface IPunchValidatorStrategy
{

  /**
   *
   * @return each balise punch state: true for validated false for missed.
   */
  boolean[] getBalisePunchStates();

  /**
   *
   * @return each balise punch times in millisec. A value of -1 means the index is for a missed punch.
   */
  long[] getBalisePunchTimesInMs();

}
