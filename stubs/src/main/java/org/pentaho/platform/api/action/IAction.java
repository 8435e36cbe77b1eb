// Stand-in for the host's schedulable action: one execute call.
package org.pentaho.platform.api.action;

public interface IAction {

  void execute() throws Exception;
}
