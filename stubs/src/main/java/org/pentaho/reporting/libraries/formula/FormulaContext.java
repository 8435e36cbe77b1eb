// Stand-in for the formula library's evaluation context: what a formula is initialized against.
package org.pentaho.reporting.libraries.formula;

public interface FormulaContext {
}
