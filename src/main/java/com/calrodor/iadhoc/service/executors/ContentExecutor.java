/*
 * Fluent contract for configuring and running report content generation: each setter returns a
 * ContentExecutor so calls can be chained, and execute runs with whatever was set before it,
 * passing any failure to the caller.
 */
package com.calrodor.iadhoc.service.executors;

import com.calrodor.commons.dsc.PentahoDscContent;

import java.io.OutputStream;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;

public interface ContentExecutor {

  ContentExecutor rowLimit( Long rowLimit );

  ContentExecutor renderMode( ReportContentGenerator.RENDER_TYPE render );

  ContentExecutor outputStream( OutputStream reportOutputStream );

  ContentExecutor pentahoDscContent( PentahoDscContent content );

  ContentExecutor report( MasterReport report );

  ContentExecutor reportContentGenerator( ReportContentGenerator reportContentGenerator );

  ContentExecutor reportDefinitionPath( String reportDefinitionPath );

  void execute() throws Exception;
}
