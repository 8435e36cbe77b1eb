/*
 * ThinDataSource identified by a name, a domain id and a model id, with optional XMI text, an
 * optional query and a queryless flag. The argument constructors and the matching setters require
 * a non-null name, domain id and model id, and throw NullPointerException otherwise. setXmi also
 * rejects null, although the constructors accept a null XMI. queryless starts false and changes
 * only through setQueryless.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

/**
 * Holds information for a PMD data source
 * 
 */
public class ThinPmdDataSource implements ThinDataSource, Serializable {
  private static final long serialVersionUID = 4003013033169151871L;

  private String name;
  private String query;
  private String domainId;
  private String modelId;
  private String xmi;
  private boolean queryless;

  /**
   * Leaves name, domainId and modelId null, so an object built this way does not meet the non-null
   * rule the other constructors enforce.
   */
  @Deprecated
  public ThinPmdDataSource() {
  }

  public ThinPmdDataSource( String name, String domainId, String modelId ) {
    // Delegates with xmi and query both null.
    this( name, domainId, modelId, null, null );
  }

  public ThinPmdDataSource( String name, String domainId, String modelId, String xmi, String query ) {
    // All three required values are checked before any field is assigned.
    if ( name == null || domainId == null || modelId == null ) {
      throw new NullPointerException();
    }
    this.name = name;
    this.domainId = domainId;
    this.modelId = modelId;
    this.xmi = xmi;
    this.query = query;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getQuery() {
    return query;
  }

  public String getDomainId() {
    return domainId;
  }

  public String getModelId() {
    return modelId;
  }

  public String getXmi() {
    return xmi;
  }

  public boolean isQueryless() {
    return queryless;
  }

  public void setName( String name ) {
    if ( name == null ) {
      throw new NullPointerException();
    }
    this.name = name;
  }

  public void setQuery( String query ) {
    this.query = query;
  }

  public void setDomainId( String domainId ) {
    if ( domainId == null ) {
      throw new NullPointerException();
    }
    this.domainId = domainId;
  }

  public void setModelId( String modelId ) {
    if ( modelId == null ) {
      throw new NullPointerException();
    }
    this.modelId = modelId;
  }

  /**
   * Once an XMI value is set, this setter cannot reset it to null; setQuery has no such check.
   */
  public void setXmi( String xmi ) {
    if ( xmi == null ) {
      throw new NullPointerException();
    }
    this.xmi = xmi;
  }

  public void setQueryless( boolean queryless ) {
    this.queryless = queryless;
  }
}
