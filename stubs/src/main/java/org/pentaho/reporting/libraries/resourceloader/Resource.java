// Stand-in for the resource library's loaded resource.
package org.pentaho.reporting.libraries.resourceloader;

public class Resource {
  private final Object resource;

  public Resource( final Object resource ) {
    this.resource = resource;
  }

  public Object getResource() {
    return resource;
  }
}
