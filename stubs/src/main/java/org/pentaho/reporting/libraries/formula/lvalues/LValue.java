// Stand-in for the formula library's value node; toString() gives the node's formula text.
package org.pentaho.reporting.libraries.formula.lvalues;

import java.io.Serializable;

public interface LValue extends Serializable {
}
