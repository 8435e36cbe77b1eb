/*
 * Stateless lookups over a ThinSpecification: finding a data source by name and optionally by
 * type, and checking whether the specification has any fields or groups.
 */
package com.calrodor.iadhoc.model;

public final class ThinSpecificationUtils {

  public static final String DEFAULT_DATA_SOURCE_NAME = "default";

  public static final ThinSpecificationUtils INSTANCE = new ThinSpecificationUtils();

  public ThinDataSource getDataSourceByName( ThinSpecification thinSpec, String name ) {
    return getDataSourceByName( thinSpec, name, null );
  }

  /**
   * Scans in array order and returns the first entry whose name equals name and, when clazz is
   * given, whose class is clazz or a subtype; a null clazz accepts any type. A null array or no
   * match gives null.
   */
  @SuppressWarnings( "unchecked" )
  public <T extends ThinDataSource> T getDataSourceByName( ThinSpecification thinSpec, String name,
      Class<T> clazz ) {
    if ( thinSpec.getDataSources() != null ) {
      for ( ThinDataSource thinDataSource : thinSpec.getDataSources() ) {
        if ( ( clazz == null || clazz.isAssignableFrom( thinDataSource.getClass() ) )
            && thinDataSource.getName().equals( name ) ) {
          return clazz == null ? (T) thinDataSource : clazz.cast( thinDataSource );
        }
      }
    }
    return null;
  }

  public ThinPmdDataSource getDefaultDataSource( ThinSpecification thinSpec ) {
    return getDataSourceByName( thinSpec, DEFAULT_DATA_SOURCE_NAME, ThinPmdDataSource.class );
  }

  /**
   * Only fields and groups count; a specification with labels, filters or data sources but neither
   * of these is still empty.
   */
  public boolean isEmpty( ThinSpecification thinSpec ) {
    return ( thinSpec.getFields() == null || thinSpec.getFields().length == 0 )
        && ( thinSpec.getGroups() == null || thinSpec.getGroups().length == 0 );
  }
}
