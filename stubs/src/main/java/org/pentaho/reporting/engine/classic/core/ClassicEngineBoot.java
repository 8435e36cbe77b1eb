// Stand-in for the reporting engine's boot class: its object factory and extended configuration.
package org.pentaho.reporting.engine.classic.core;

public final class ClassicEngineBoot {
  private static final ClassicEngineBoot INSTANCE = new ClassicEngineBoot();

  private final ModifiableConfiguration extendedConfig = new ModifiableConfiguration();
  private final ObjectFactory objectFactory = new ObjectFactory();

  public static ClassicEngineBoot getInstance() {
    return INSTANCE;
  }

  public ModifiableConfiguration getExtendedConfig() {
    return extendedConfig;
  }

  public ObjectFactory getObjectFactory() {
    return objectFactory;
  }

  /**
   * The stand-in engine registers no optional services (such as performance monitoring), so none is found.
   */
  public static final class ObjectFactory {
    public Object get( final Class<?> type ) {
      return null;
    }
  }
}
