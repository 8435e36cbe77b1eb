// Stand-in for the reporting plug-in's query-less metadata data factory: marks a data source as query-less.
package org.pentaho.reporting.platform.plugin.datasources;

import org.pentaho.reporting.engine.classic.extensions.datasources.pmd.PmdDataFactory;

public class QuerylessDataFactory extends PmdDataFactory {
}
