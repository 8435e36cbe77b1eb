/*
 * Handles a save request for an ad hoc report. It reads a target path, a JSON state and a replace
 * flag from the request, turns the JSON into a specification, builds a report from it and writes
 * the serialized report into the unified repository. createContent does the checks and report
 * building, then hands the bytes to saveReport, which picks a converter and mime type and either
 * updates the existing file or creates a new one under its parent folder. The response body is
 * plain text: SAVE_SUCCESSFUL, a localized error message, or an HTML-escaped exception message.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.commons.dsc.DscContentValidator;
import com.calrodor.commons.dsc.InvalidDscException;
import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.commons.dsc.params.RParam;
import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.service.report.ReportLoader;
import com.calrodor.iadhoc.service.report.AdhocReportBuilder;
import com.calrodor.iadhoc.service.style.SpecificationJsonConverter;
import com.calrodor.plugin.core.ErrorMessageFormatter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository2.unified.Converter;
import org.pentaho.platform.api.repository2.unified.IRepositoryContentConverterHandler;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.api.repository2.unified.UnifiedRepositoryException;
import org.pentaho.platform.engine.core.solution.ActionInfo;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.services.solution.SimpleContentGenerator;
import org.pentaho.platform.plugin.services.importer.NameBaseMimeResolver;
import org.pentaho.platform.repository.RepositoryFilenameUtils;
import org.pentaho.platform.util.messages.LocaleHelper;
import org.pentaho.reporting.engine.classic.core.MasterReport;

public class AdhocSaveContentGenerator extends SimpleContentGenerator implements Serializable {

  private static final long serialVersionUID = 8445693289282403228L;

  /**
   * Extension added to every saved file name that lacks it, and used as the converter key when the
   * repository path yields no extension.
   */
  private static final String PRPTI_EXTENSION = "prpti";

  @Override
  public void createContent( final OutputStream out ) throws Exception {
    // When the kiosk-mode system setting is "true" in any letter case, the feature-disabled
    // message is written and nothing is read or saved.
    if ( "true".equalsIgnoreCase( PentahoSystem.getSystemSetting( "kiosk-mode", "false" ) ) ) {
      out.write( LocalizedMessages.getErrorMessage(
          "AdhocSaveContentGenerator.ERROR_0007_FEATURE_DISABLED" ).getBytes() );
      return;
    }
    try {
      final IParameterProvider requestParams = this.parameterProviders.get( "request" );

      // The file path is checked before the content validation below, so a request without it gets
      // the no-filepath message whatever the validation would decide.
      final String action = requestParams.getStringParameter( "filepath", null );
      if ( action == null ) {
        errorMessage( LocalizedMessages.getErrorMessage(
            "AdhocSaveContentGenerator.ERROR_0001_NO_FILEPATH" ), out );
        return;
      }

      // will throw an exception if security is violated
      final PentahoDscContent dscContent = DscContentValidator.validate( new RParam( AdhocSaveContentGenerator.class ) );

      final String jsonSpec = requestParams.getStringParameter( "json", null );
      if ( jsonSpec == null ) {
        errorMessage( LocalizedMessages.getErrorMessage(
            "AdhocSaveContentGenerator.ERROR_0002_NO_STATE" ), out );
        return;
      }
      // Only a value equal to "true" ignoring case turns replacement on; a missing parameter
      // defaults to "false".
      final String replace = requestParams.getStringParameter( "replace", "false" );
      final boolean replaceExisting = replace.toLowerCase().equals( "true" );

      ActionInfo actionInfo = ActionInfo.parseActionString( action );
      if ( actionInfo == null ) {
        errorMessage( LocalizedMessages.getErrorMessageWith1Arg(
            "AdhocSaveContentGenerator.ERROR_0003_BAD_PATH", action ), out );
        return;
      }

      final String fileName;
      final String actionName = actionInfo.getActionName();
      // Ensures the name ends in .prpti, e.g. "sales" becomes "sales.prpti" while "sales.prpti"
      // stays as it is.
      if ( !actionName.endsWith( "." + PRPTI_EXTENSION ) ) {
        fileName = actionName + "." + PRPTI_EXTENSION;
      } else {
        fileName = actionName;
      }

      IUnifiedRepository repository = PentahoSystem.get( IUnifiedRepository.class, this.userSession );
      // The content validated above is passed to the JSON conversion together with the raw state.
      final ThinSpecification specification = SpecificationJsonConverter.INSTANCE.fromJson( jsonSpec, dscContent );

      ReportLoader.INSTANCE.save( specification );

      final MasterReport report = AdhocReportBuilder.INSTANCE.buildReport( specification, this.userSession );

      // Use the file name without extension as the report title
      AdhocWizardProcessorUtil.INSTANCE.setReportTitle( report, fileName.substring( 0, fileName.indexOf( "." + PRPTI_EXTENSION ) ) );

      // Strips the ReportWizardHelper pre-processors so the stored definition no longer carries
      // them.
      AdhocWizardProcessorUtil.INSTANCE.removeWizardPreProcessors( report );

      // Sets the HTML table output BodyFragment property to false in the configuration of the
      // report that gets saved.
      report.getReportConfiguration().setConfigProperty
          ( "org.pentaho.reporting.engine.classic" + ".core.modules.output.table.html.BodyFragment", "false" );

      final byte[] reportDefBits = ReportLoader.INSTANCE.toBytes( report );
      // The folder is built from the solution and path parts; if it already ends with the file
      // name that tail is cut off, e.g. "/home/admin/sales.prpti" becomes "/home/admin/".
      String dir = "/" + actionInfo.getSolutionName() + "/" + actionInfo.getPath();
      if ( dir.endsWith( fileName ) ) {
        dir = dir.substring( 0, dir.lastIndexOf( fileName ) );
      }
      saveReport( fileName, reportDefBits, repository, dir, replaceExisting );
      // Only reached when saveReport returned without throwing.
      out.write( "SAVE_SUCCESSFUL".getBytes() );
    } catch ( InvalidDscException invalidSpecEx ) {
      // Content validation failures get a formatted, localized error body in UTF-8 instead of the
      // exception text.
      out.write( ErrorMessageFormatter.formatError( LocalizedMessages.getMessage( "common.ERROR_0009_INVALID_ERROR_TITLE" ),
          LocalizedMessages.getMessage( "common.ERROR_0009_INVALID" ) ).getBytes( "UTF-8" ) );
      out.flush();
    } catch ( Exception e ) {
      // Falls back to the exception class name when there is no message, so the log entry and
      // response are never blank.
      String exceptionMessage;
      if ( e.getMessage() == null ) {
        exceptionMessage = e.getClass().getName();
      } else {
        exceptionMessage = e.getMessage();
      }
      getLogger().error( exceptionMessage, e );

      // A null stream turns the failure into an IllegalArgumentException instead of a written
      // message.
      if ( out == null ) {
        throw new IllegalArgumentException();
      }
      out.write( StringEscapeUtils.escapeHtml( exceptionMessage ).getBytes( "UTF-8" ) );
      out.flush();
    }
  }

  /**
   * Saves the report definition
   *
   * @param fileName         the filename of report
   * @param reportDefBits    report def file bits
   * @param unifiedRepository unified repository object
   * @param directory        to which report needs to be saved
   * @param replaceExisting  should the existing report be replaced?
   */
  private void saveReport( final String fileName, final byte[] reportDefBits,
                           final IUnifiedRepository unifiedRepository, final String directory,
                           final boolean replaceExisting )
      throws Exception {
    // Create a temp file and delete it when the save ends
    final File tempFile = File.createTempFile( "pir_prefix", null );
    tempFile.deleteOnExit();

    try {
      // Joins folder and name with a single slash, e.g. "/home/admin/" plus "sales.prpti" gives
      // "/home/admin/sales.prpti", and "/home/admin" gets the slash added.
      final String fileRepositoryFilePath = directory + ( ( !directory.endsWith( "/" ) ) ? "/" : "" ) + fileName;

      // The extension selects the content converter; an empty one falls back to prpti.
      String extension = RepositoryFilenameUtils.getExtension( fileRepositoryFilePath );
      if ( StringUtils.isEmpty( extension ) ) {
        extension = PRPTI_EXTENSION;
      }

      Converter converter =
          PentahoSystem.get( IRepositoryContentConverterHandler.class ).getConverter( extension );

      // The mime type is resolved from the bare file name and later passed to the converter with
      // the system encoding.
      String mimeTypeStr =
          PentahoSystem.get( NameBaseMimeResolver.class ).resolveMimeTypeForFileName( fileName ).getName();

      // A non-null lookup means the file exists: without the replace flag the save fails with
      // ERROR_0009, otherwise its content is updated in place.
      final RepositoryFile thisFile = unifiedRepository.getFile( fileRepositoryFilePath );
      if ( thisFile != null ) {
        if ( replaceExisting == false ) {
          throw new RuntimeException( LocalizedMessages.getErrorMessageWith1Arg(
              "AdhocSaveContentGenerator.ERROR_0009_UNABLE_TO_SAVE", fileRepositoryFilePath ) );
        } else {
          // we are updating the content
          final RepositoryFile
              updatedFile =
              unifiedRepository.updateFile( thisFile,
                  converter.convert( new ByteArrayInputStream( reportDefBits ),
                      LocaleHelper.getSystemEncoding(), mimeTypeStr ), "Updating existing file" );

          // A null result from the repository is treated as a failed save.
          if ( updatedFile == null ) {
            throw new RuntimeException( LocalizedMessages.getErrorMessageWith1Arg(
                "AdhocSaveContentGenerator.ERROR_0008_UNABLE_TO_SAVE", fileRepositoryFilePath ) );
          }
        }
      } else {

        // we are saving file for first time here..
        RepositoryFile thisReportFile =
            new RepositoryFile.Builder( fileName ).versioned( false )
                .title( "default", fileName.substring( 0, fileName.lastIndexOf( "." ) ) )
                .description( "default", fileName ).build();

        // New files are built unversioned, titled with the name before its last dot ("sales") and
        // described by the full name, then created under the id of the target folder.
        RepositoryFile
            newlyCreatedFile =
            unifiedRepository.createFile( getParentId( directory, unifiedRepository ), thisReportFile,
                converter.convert( new ByteArrayInputStream( reportDefBits ),
                    LocaleHelper.getSystemEncoding(), mimeTypeStr ),
                "Initial Checkin" );

        if ( newlyCreatedFile == null ) {
          throw new RuntimeException( LocalizedMessages.getErrorMessageWith1Arg(
              "AdhocSaveContentGenerator.ERROR_0008_UNABLE_TO_SAVE", fileRepositoryFilePath ) );
        }
      }
    } catch ( final UnifiedRepositoryException e ) {
      // Repository errors are rewrapped with their localized message; other exceptions pass
      // through unchanged to the caller's catch, which writes their message to the response.
      throw new RuntimeException( LocalizedMessages.getErrorMessageWith1Arg(
          "AdhocSaveContentGenerator.ERROR_0010_UNABLE_TO_SAVE",
          e.getLocalizedMessage() ) );
    } finally {
      tempFile.delete();
    }
  }

  /**
   * Looks up the folder by path and returns its id; the folder must already exist, since a null
   * lookup fails on getId.
   */
  private Serializable getParentId( final String directory, final IUnifiedRepository unifiedRepository )
      throws UnsupportedEncodingException {
    return unifiedRepository.getFile( directory ).getId();
  }

  /**
   * Writes the message with the platform default charset and also logs it as an error.
   */
  protected void errorMessage( final String message, final OutputStream out ) throws IOException {
    out.write( message.getBytes() );
    error( message );
  }

  @Override
  public Log getLogger() {
    return LogFactory.getLog( AdhocSaveContentGenerator.class );
  }

  @Override
  public String getMimeType() {
    return "text/text";
  }

}
