/*
 * Serves the interactive report editor's data: report specifications loaded from the repository as
 * objects or JSON, a blank specification, page format and template lists, configured limits and
 * settings, SQL generated from a query, and formula checks. Most JSON is produced with flexjson's
 * deepSerialize. Specifications are converted with content obtained from DscContentValidator, so
 * content-validation failures either propagate or, in the JSON methods that catch them, become a
 * formatted localized error string.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.commons.dsc.DscContentValidator;
import com.calrodor.commons.dsc.InvalidDscException;
import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.commons.dsc.params.RParam;
import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.model.TemplateInfo;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.service.report.ReportSpecificationBuilder;
import com.calrodor.iadhoc.service.style.SpecificationJsonConverter;
import com.calrodor.plugin.core.ErrorMessageFormatter;

import flexjson.JSONSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.api.repository2.unified.UnifiedRepositoryException;
import org.pentaho.platform.engine.core.system.PentahoBase;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.pms.core.exception.PentahoMetadataException;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.libraries.formula.parser.FormulaParser;
import org.pentaho.reporting.libraries.formula.parser.ParseException;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.pentaho.reporting.platform.plugin.ReportCreator;

public class InteractiveAdhocService extends PentahoBase implements Serializable {

  /**
   * Serial version ID
   */
  private static final long serialVersionUID = -4177805845338851938L;

  /**
   * Default for search-list-limit, used when the setting is missing or not a number.
   */
  private static final String DEFAULT_SEARCH_LIMIT = "500";

  private static final String DEFAULT_AUTO_REFRESH = "true";


  /**
   * Gets the ThinSpecification for the given prpti fullpath
   *
   * @return thinSpecification Instance of {@link ThinSpecification}
   */
  public ThinSpecification getReportSpecificationXml( final String fullpath ) throws Exception {
    return getThinSpec( fullpath );
  }

  /**
   * Gets the ThinSpecification for the given prpti fullpath as JSON
   *
   * @return the specification serialized as JSON
   */
  public String getReportSpecificationJson( final String fullpath ) throws Exception {
    ThinSpecification thinSpecification;
    try {
      // A content-validation failure while loading becomes a formatted error string instead of an
      // exception.
      thinSpecification = getThinSpec( fullpath );
    } catch ( InvalidDscException invalidSpecEx ) {
      return ErrorMessageFormatter.formatError( LocalizedMessages.getMessage( "common.ERROR_0009_INVALID_ERROR_TITLE" ),
          LocalizedMessages.getMessage( "common.ERROR_0009_INVALID" ) );
    }

    // will not throw an exception if the user was "authorized"
    final PentahoDscContent dscContent
        = DscContentValidator.validate( new RParam( InteractiveAdhocService.class ) );

    return SpecificationJsonConverter.INSTANCE.toJson( thinSpecification, dscContent );
  }

  /**
   * Gets a new, empty ThinSpecification as JSON
   *
   * @return the specification serialized as JSON
   */
  public String getNewReportSpecificationJson() {
    // The blank specification is serialized with freshly validated content, just like a loaded
    // one.
    ThinSpecification thinSpecification = new ThinSpecification();

    final PentahoDscContent dscContent
        = DscContentValidator.validate( new RParam( InteractiveAdhocService.class ) );

    return SpecificationJsonConverter.INSTANCE.toJson( thinSpecification, dscContent );
  }

  /**
   * Builds and return the thin specification
   */
  private ThinSpecification getThinSpec( final String fullpath )
      throws ResourceException, ReportProcessingException, IOException, PentahoMetadataException, BeanException {
    final IPentahoSession session = PentahoSessionHolder.getSession();

    // Starts as the given path and is swapped for the repository file id when the file is found.
    String reportPath = fullpath;

    final PentahoDscContent dscContent
        = DscContentValidator.validate( new RParam( InteractiveAdhocService.class ) );

    try {
      // Repository errors during the lookup are ignored and the path is kept.
      IUnifiedRepository fileRepository = PentahoSystem.get( IUnifiedRepository.class, session );
      RepositoryFile repoFile = fileRepository.getFile( fullpath );
      if ( repoFile != null ) {
        reportPath = repoFile.getId().toString();
      }

    } catch ( UnifiedRepositoryException e ) {
      // fall back to using the path
      reportPath = fullpath;
    }

    MasterReport report = null;
    // try by ID
    try {
      // Loads by id when one was found, else by path; a ResourceException retries once with the
      // original path, and a second failure propagates.
      report = ReportCreator.createReport( reportPath );
    } catch ( ResourceException exception ) {
      // fall back to loading by path
      report = ReportCreator.createReport( fullpath );
    }

    // The specification is built from the loaded report with a null second argument and the
    // validated content.
    return ReportSpecificationBuilder.INSTANCE.buildSpecification( report, null, dscContent );
  }

  /**
   * Gets the list of available page formats
   */
  public String getPageFormatListJson() {
    final String[] formats = getPageFormats();
    JSONSerializer ser = new JSONSerializer();
    // Serializes the configured format names as a JSON array.
    return ser.deepSerialize( formats );
  }

  /**
   * Obtains the configured page formats into an array
   */
  public String[] getPageFormats() {
    return PageFormatHelper.getConfiguredPageFormats();
  }

  /**
   * Gets the list of available templates
   */
  public TemplateInfo[] getTemplatesList() throws Exception {
    final ThinSpecReportLoader loader = new ThinSpecReportLoader();
    return loader.listTemplates();
  }

  public String getTemplatesListJson() throws Exception {
    try {
      final TemplateInfo[] templates = getTemplatesList();
      JSONSerializer ser = new JSONSerializer();
      return ser.deepSerialize( templates );
    } catch ( InvalidDscException invalidSpecEx ) {
      return ErrorMessageFormatter.formatError( LocalizedMessages.getMessage( "common.ERROR_0009_INVALID_ERROR_TITLE" ),
          LocalizedMessages.getMessage( "common.ERROR_0009_INVALID" ) );
    }
  }

  @Override public Log getLogger() {
    return LogFactory.getLog( InteractiveAdhocService.class );
  }

  public Long getSearchListLimit() {

    String limit = PentahoSystem.getSystemSetting( "pentaho-interactive-reporting/settings.xml",
        "search-list-limit", DEFAULT_SEARCH_LIMIT );
    try {
      // A non-numeric setting such as "abc" logs a warning and yields 500; the final parse then
      // always succeeds on the default.
      return Long.parseLong( limit );
    } catch ( Exception e ) {
      // If we got an invalid setting, just reset it to our default
      getLogger().warn(
          LocalizedMessages.getErrorMessageWith2Args( "InteractiveAdhocService.ERROR_0001_INVALID_SEARCH_LIST_LIMIT",
              limit, DEFAULT_SEARCH_LIMIT ) );
      limit = DEFAULT_SEARCH_LIMIT;
    }
    return Long.parseLong( limit );
  }

  public String getSqlQuery( final String queryXml ) {
    return SqlQueryGenerator.INSTANCE.generateSql( queryXml );
  }

  public String getSqlQueryjson( final String queryXml ) {
    String sql = getSqlQuery( queryXml );
    // Wraps the generated SQL in a one-entry map so the result is a JSON object with an "sql" key.
    Map m = new HashMap();
    m.put( "sql", sql );
    JSONSerializer ser = new JSONSerializer();
    return ser.deepSerialize( m );
  }

  /**
   * @deprecated
   */
  @Deprecated
  public Boolean getDefaultAutoRefreshSetting() {
    String autoRefresh =
        PentahoSystem.getSystemSetting( "pentaho-interactive-reporting/settings.xml", "default-auto-refresh",
            DEFAULT_AUTO_REFRESH );
    try {
      // Any value other than "true" ignoring case yields false.
      return Boolean.parseBoolean( autoRefresh );
    } catch ( Exception e ) {
      // If we got an invalid setting, just reset it to our default
      getLogger().warn(
          LocalizedMessages.getErrorMessageWith2Args( "InteractiveAdhocService.ERROR_0004_INVALID_AUTO_REFRESH_SETTING",
              autoRefresh, DEFAULT_AUTO_REFRESH ) );
      autoRefresh = DEFAULT_AUTO_REFRESH;
    }
    return Boolean.parseBoolean( autoRefresh );
  }

  /**
   * @deprecated
   */
  @Deprecated
  public String validateMQLFormula( final String formula ) {
    try {
      // A formula that parses returns an OK status with "true"; a ParseException returns its class
      // name and message instead.
      new FormulaParser().parse( formula );
      return new StatusMessage( "OK", Boolean.TRUE.toString() ).toJSON();
    } catch ( ParseException e ) {
      return new StatusMessage( e.getClass().getName(), e.getMessage() ).toJSON();
    }
  }
}
