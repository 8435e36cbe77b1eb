// Stand-in for the licence library's licence content: a holder and a number of consumers.
package com.calrodor.commons.dsc;

public class PentahoDscContent {

  private final Object holder;
  private final int consumerAmount;

  public PentahoDscContent( Object holder, int consumerAmount ) {
    this.holder = holder;
    this.consumerAmount = consumerAmount;
  }

  public Object getHolder() {
    return holder;
  }

  public int getConsumerAmount() {
    return consumerAmount;
  }
}
