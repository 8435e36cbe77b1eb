// Stand-in for the formula library's default context: an empty context.
package org.pentaho.reporting.libraries.formula;

public class DefaultFormulaContext implements FormulaContext {
}
