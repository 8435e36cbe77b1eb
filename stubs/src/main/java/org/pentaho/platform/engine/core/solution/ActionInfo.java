// Stand-in for the host's action path parser: solution, folder path and action name of a path.
package org.pentaho.platform.engine.core.solution;

import java.util.ArrayList;
import java.util.List;

public class ActionInfo {

  private final String solutionName;
  private final String path;
  private final String actionName;

  public ActionInfo( String solutionName, String path, String actionName ) {
    this.solutionName = solutionName;
    this.path = path;
    this.actionName = actionName;
  }

  /** "/home/admin/sales" gives solution "home", path "admin", action "sales"; fewer than two segments give null. */
  public static ActionInfo parseActionString( String actionString ) {
    List<String> parts = segments( actionString );
    if ( parts.size() < 2 ) {
      return null;
    }
    String path = String.join( "/", parts.subList( 1, parts.size() - 1 ) );
    return new ActionInfo( parts.get( 0 ), path, parts.get( parts.size() - 1 ) );
  }

  /** Joins the non-empty parts with "/" after a leading "/"; all empty gives "/". */
  public static String buildSolutionPath( String solution, String path, String name ) {
    List<String> parts = new ArrayList<String>();
    for ( String part : new String[] { solution, path, name } ) {
      parts.addAll( segments( part ) );
    }
    return "/" + String.join( "/", parts );
  }

  private static List<String> segments( String text ) {
    List<String> parts = new ArrayList<String>();
    if ( text != null ) {
      for ( String part : text.split( "/" ) ) {
        if ( !part.isEmpty() ) {
          parts.add( part );
        }
      }
    }
    return parts;
  }

  public String getSolutionName() {
    return solutionName;
  }

  public String getPath() {
    return path;
  }

  public String getActionName() {
    return actionName;
  }
}
