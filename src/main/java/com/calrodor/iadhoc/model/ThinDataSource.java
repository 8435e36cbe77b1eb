/*
 * Common contract for data source descriptions, exposing only a name.
 */
package com.calrodor.iadhoc.model;

public interface ThinDataSource {
  public String getName();
}
