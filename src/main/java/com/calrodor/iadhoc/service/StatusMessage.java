package com.calrodor.iadhoc.service;

import java.io.Serializable;

import flexjson.JSONSerializer;

/**
 * A status code with its message, as carried in a specification and returned by the service.
 */
public class StatusMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private String message;

  public StatusMessage() {
  }

  public StatusMessage( String code, String message ) {
    this.code = code;
    this.message = message;
  }

  /**
   * Excluding "class" leaves only code and message in the JSON.
   */
  public String toJSON() {
    return new JSONSerializer().exclude( "class" ).serialize( this );
  }

  public String getCode() {
    return code;
  }

  public void setCode( String code ) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage( String message ) {
    this.message = message;
  }
}
