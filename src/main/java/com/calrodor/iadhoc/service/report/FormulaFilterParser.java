/*
 * Parses an OpenFormula filter string and flattens its AND/OR structure into a list of
 * ThinFilterExpression nodes for the client. parseFilter builds and initializes a Formula, then
 * collectExpressions walks the parsed tree recursively. The walk emits a COMBINATION node for each
 * AND or OR function and an EXPRESSION leaf for each non-logical argument of one, linking every
 * node to its enclosing combination through setParent. isLogicalCombination only answers whether
 * the root of the formula is such an AND or OR call.
 */
package com.calrodor.iadhoc.service.report;

import com.calrodor.iadhoc.model.ThinFilterExpression;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.metadata.messages.Messages;
import org.pentaho.pms.core.exception.PentahoMetadataException;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.libraries.formula.DefaultFormulaContext;
import org.pentaho.reporting.libraries.formula.EvaluationException;
import org.pentaho.reporting.libraries.formula.Formula;
import org.pentaho.reporting.libraries.formula.lvalues.ContextLookup;
import org.pentaho.reporting.libraries.formula.lvalues.FormulaFunction;
import org.pentaho.reporting.libraries.formula.lvalues.PrefixTerm;
import org.pentaho.reporting.libraries.formula.lvalues.StaticValue;
import org.pentaho.reporting.libraries.formula.lvalues.Term;
import org.pentaho.reporting.libraries.formula.operators.InfixOperator;
import org.pentaho.reporting.libraries.formula.parser.ParseException;

public class FormulaFilterParser {

  public static boolean isLogicalCombination(final String query)
      throws ParseException, EvaluationException {

    final Formula formula = new Formula(query);
    formula.initialize(new DefaultFormulaContext());

    // True only when the outermost element is an AND or OR function, matched ignoring case; a
    // formula whose root is anything else, such as a plain comparison, gives false. Parse and
    // evaluation failures propagate to the caller.
    if (((formula.getRootReference()) instanceof FormulaFunction)
        && isLogicalOperator((formula.getRootReference()))) {
      return true;
    }
    return false;
  }

  public static List<ThinFilterExpression> parseFilter(final String query) throws Exception {
    List<ThinFilterExpression> results = new ArrayList<ThinFilterExpression>();
    // Any failure, from a parse error to an unsupported node type, is rethrown as
    // ReportProcessingException carrying the query text; the original exception is not attached as
    // cause.
    try {
      Formula formula = new Formula(query);
      formula.initialize(new DefaultFormulaContext());

      collectExpressions(formula.getRootReference(), results, null);
    } catch (Exception e) {
      throw new ReportProcessingException("Invalid MQL Expression: "+query);
    }
    return results;
  }

  /**
   * Accepts any object so it can test child values directly; non-functions and functions with
   * other names give false.
   */
  private static boolean isLogicalOperator (final Object obj) {
    if (obj instanceof FormulaFunction) {
      FormulaFunction function = (FormulaFunction) obj;
      return function.getFunctionName().equalsIgnoreCase("AND") //$NON-NLS-1$
      || function.getFunctionName().equalsIgnoreCase("OR"); //$NON-NLS-1$
    }
    return false;
  }

  /**
   * Results are appended in post-order, so a combination's leaves and nested combinations come
   * before the combination itself. For AND([a]=1;OR([b]=2;[c]=3)) the list is: the leaf for [a]=1
   * (parent AND), the leaves for [b]=2 and [c]=3 (parent OR), the OR node (parent AND), then the
   * AND node (parent null).
   */
  private static void collectExpressions(final Object ref,
      final List<ThinFilterExpression> list, final ThinFilterExpression expression)
      throws PentahoMetadataException {
    if (ref instanceof Term) {
      final Term term = (Term) ref;
      //  collect operands of head value
      final Object headValue = term.getHeadValue();

      // Parts of a term are visited with a null parent, so a combination reached through a term is
      // not linked to any enclosing combination.
      collectExpressions(headValue, list, null);

      //  collect pairs of operators/operands 
      final Object[] operator = term.getOperators();
      final Object[] operand = term.getOperands();
      for (int i = 0; i < operator.length; i++) {
        collectExpressions(operator[i], list, null);
        collectExpressions(operand[i], list, null);
      }

    } else if (ref instanceof ContextLookup) {
      //  this is a reference lookup 
      EmptyHandler.noop();
    } else if (ref instanceof FormulaFunction) {
      //  a formula function.
      final FormulaFunction function = (FormulaFunction) ref;
      ThinFilterExpression thinFilterExp = null;

      // Non-logical functions produce no node of their own; their arguments are still walked, with
      // a null parent.
      if (isLogicalOperator(function)) {
        thinFilterExp = new ThinFilterExpression();
        thinFilterExp.setType(ThinFilterExpression.ExpressionType.COMBINATION);
        thinFilterExp.setValue(function.getFunctionName());
        thinFilterExp.setParent(expression);
      }

      if (function.getChildValues() != null && function.getChildValues().length > 0) {
        collectExpressions(function.getChildValues()[0], list, thinFilterExp);
        for (int i=1; i < function.getChildValues().length; i++) {
          // The first argument's leaf is emitted on the i == 1 pass, after the first argument has
          // been walked, so it stays ahead of the second; an AND or OR with a single argument
          // therefore gets no leaf for it.
          if (i == 1 && thinFilterExp != null) {
            if (!isLogicalOperator(function.getChildValues()[0])) {
              ThinFilterExpression childExp = new ThinFilterExpression();
              childExp.setType(ThinFilterExpression.ExpressionType.EXPRESSION);
              childExp.setValue(function.getChildValues()[0].toString());
              list.add(childExp);
              childExp.setParent(thinFilterExp);
            }
          }
          collectExpressions(function.getChildValues()[i], list, thinFilterExp);
          if (thinFilterExp != null) {
            // Arguments that are themselves AND/OR calls get no leaf, because the recursive call
            // has already emitted their COMBINATION node; a leaf's value is the argument's
            // toString text.
            if (!isLogicalOperator(function.getChildValues()[i])) {
              ThinFilterExpression childExp = new ThinFilterExpression();
              childExp.setType(ThinFilterExpression.ExpressionType.EXPRESSION);
              childExp.setValue(function.getChildValues()[i].toString());
              list.add(childExp);
              childExp.setParent(thinFilterExp);
            }
          }
        }
      }

      // The combination is added only after all its descendants.
      if (thinFilterExp != null) {
        list.add(thinFilterExp);
      }
    } else if (ref instanceof StaticValue) {
      //  a formula static value.
      return;
    } else if (ref instanceof InfixOperator) {
      return;
    } else if (ref instanceof PrefixTerm) {
      return;
    } else {
      // Static values, infix operators and prefix terms are skipped, as are context lookups above.
      // Any other node type aborts the walk with PentahoMetadataException, which parseFilter turns
      // into ReportProcessingException.
      throw new PentahoMetadataException(Messages.getErrorString(
          "SqlOpenFormula.ERROR_0016_CLASS_TYPE_NOT_SUPPORTED", new Object[] { ref.getClass().toString() })); //$NON-NLS-1$
    }
  }

}
