// Stand-in for the host's repository file description: id, name, path, title and flags.
package org.pentaho.platform.api.repository2.unified;

import java.io.Serializable;

/**
 * Keeps only id, name, path, title, description and the folder and versioned flags; unlike the
 * platform's class, it has no dates, owner, locale maps or hidden flag, and the description is
 * never read back per locale.
 */
public class RepositoryFile implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Serializable id;
  private final String name;
  private final String path;
  private final String title;
  private final String description;
  private final boolean folder;
  private final boolean versioned;

  private RepositoryFile( Builder b ) {
    id = b.id;
    name = b.name;
    path = b.path;
    title = b.title;
    description = b.description;
    folder = b.folder;
    versioned = b.versioned;
  }

  public Serializable getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public boolean isFolder() {
    return folder;
  }

  public boolean isVersioned() {
    return versioned;
  }

  public static class Builder {
    private Serializable id;
    private String name;
    private String path;
    private String title;
    private String description;
    private boolean folder;
    private boolean versioned;

    public Builder( String name ) {
      this.name = name;
    }

    public Builder( RepositoryFile other ) {
      id = other.id;
      name = other.name;
      path = other.path;
      title = other.title;
      description = other.description;
      folder = other.folder;
      versioned = other.versioned;
    }

    public Builder id( Serializable id ) {
      this.id = id;
      return this;
    }

    public Builder path( String path ) {
      this.path = path;
      return this;
    }

    public Builder folder( boolean folder ) {
      this.folder = folder;
      return this;
    }

    public Builder versioned( boolean versioned ) {
      this.versioned = versioned;
      return this;
    }

    /** One title is kept, whatever the locale. */
    public Builder title( String locale, String title ) {
      this.title = title;
      return this;
    }

    /** One description is kept, whatever the locale. */
    public Builder description( String locale, String description ) {
      this.description = description;
      return this;
    }

    public RepositoryFile build() {
      return new RepositoryFile( this );
    }
  }
}
