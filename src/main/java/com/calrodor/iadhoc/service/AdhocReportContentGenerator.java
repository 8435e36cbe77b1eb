package com.calrodor.iadhoc.service;

import com.calrodor.commons.dsc.DscException;
import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.commons.dsc.PentahoDscContentFactory;
import com.calrodor.commons.dsc.params.RParam;
import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.model.ThinFilter;
import com.calrodor.iadhoc.model.ThinFilterExpression;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.service.executors.ContentExecutor;
import com.calrodor.iadhoc.service.executors.DefaultExecutorFactory;
import com.calrodor.iadhoc.service.executors.ExecutorFactory;
import com.calrodor.iadhoc.service.executors.ExecutionMode;
import com.calrodor.iadhoc.service.report.AdhocReportBuilder;
import com.calrodor.iadhoc.service.report.EmptyHandler;
import com.calrodor.iadhoc.service.report.ReportDataBinder;
import com.calrodor.iadhoc.service.report.ReportSpecificationBuilder;
import com.calrodor.iadhoc.service.style.SpecificationJsonConverter;
import com.calrodor.plugin.core.PluginMessages;

import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.owasp.encoder.Encode;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.engine.core.solution.ActionInfo;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.UUIDUtil;
import org.pentaho.platform.util.messages.LocaleHelper;
import org.pentaho.reporting.engine.classic.core.CompoundDataFactory;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.libraries.xmlns.parser.Base64;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;
import org.pentaho.reporting.platform.plugin.ReportCreator;
import org.pentaho.reporting.platform.plugin.async.IJobIdGenerator;

/**
 * Report content generator that builds a report from a JSON interactive report specification and runs it.
 */
public class AdhocReportContentGenerator extends ReportContentGenerator implements Serializable {

    private static final long serialVersionUID = 6447051946789184329L;

    private static final Log logger = LogFactory.getLog( AdhocReportContentGenerator.class );

    private static final String reservedIdParam = "reservedId";

    /**
     * Returns a report set up just far enough to support its parameters.
     */
    public MasterReport getPartialReport( ThinSpecification requestedSpecification ) throws Exception {
        // Grab the report.
        MasterReport mReport = ThinSpecReportLoader.INSTANCE.loadReport(requestedSpecification);

        // Bind the data factories for the specification.
        CompoundDataFactory dataFactory = ReportDataBinder.INSTANCE.bindDataFactories(requestedSpecification, mReport, userSession );

        // Set the specification into the wizard helper and process the report.
        ReportWizardHelper wizardHelper = new ReportWizardHelper();
        wizardHelper.setSpecification(requestedSpecification);

        MasterReport processedReport = AdhocWizardProcessorUtil.INSTANCE.processReport(mReport, wizardHelper );

        processedReport.setParameterDefinition(
                AdhocReportBuilder.INSTANCE.createParameterDefinition( requestedSpecification, processedReport, dataFactory ) );

        processedReport.setAttribute(
                "http://reporting.pentaho.org/namespaces/engine/attributes/core",
                "lock-preferred-output-type", Boolean.TRUE );

        return processedReport;
    }

    public MasterReport getReport( ThinSpecification requestedSpecification ) throws Exception {
        return AdhocReportBuilder.INSTANCE.buildReport(requestedSpecification, userSession );
    }

    public void createContent( final OutputStream outputStream ) {
        executeCreateContentRequest( outputStream, new DefaultExecutorFactory() );
    }

    protected <T extends ContentExecutor> T executeCreateContentRequest( final OutputStream outputStream, ExecutorFactory<T> executorFactory ) {

        // Each request gets a fresh instance id.
        setInstanceId( UUIDUtil.getUUIDAsString() );
        T executor = null;
        IParameterProvider requestParams = getRequestParameters();
        String solutionPath = null;
        String solution = null;
        String path = null;
        String name = null;

        try {
            // A path parameter takes priority over the solution/path/name request parameters. If
            // decoding fails, the code logs the error and falls back to those request parameters.
            if ( getPathParameters().getStringParameter( "path", null ) != null ) {
                solutionPath =
                        URLDecoder.decode( getPathParameters().getStringParameter( "path", null ), LocaleHelper
                                .getSystemEncoding() );
            }
        } catch ( UnsupportedEncodingException ex ) {
            error( "ERROR_0010_BAD_ENCODING", ex );
        }

        if ( solutionPath == null ) {
            try {
                solution = requestParams.getStringParameter( "solution", "" );
                path = requestParams.getStringParameter( "path", "" );
                // The "name" parameter falls back to "action", and that falls back to an empty
                // string.
                name = requestParams.getStringParameter( "name", requestParams.getStringParameter( "action", "" ) );
            } catch ( Exception e ) {
                error( "ERROR_0010_BAD_ENCODING", e );
            }
            solutionPath = ActionInfo.buildSolutionPath( solution, path, name );
        }

        final String json = requestParams.getStringParameter( "json", null );
        // -1 means no row limit was given in the request.
        Long requestRowLimit = requestParams.getLongParameter( "rowLimit", -1L );

        final String noSpecification = "{}";
        PentahoDscContent pentahoDscContent = null;

        String jsonSpecification = json;

        // If the license has no consumers, or the check fails for any reason other than a
        // DscException, the request is replaced with the empty spec "{}" and a blank report is
        // built. A DscException instead writes a localized error and returns null.
        try { // Check the status of our DSC license
            pentahoDscContent = PentahoDscContentFactory.create( new RParam( AdhocReportContentGenerator.class ) );
            if ( pentahoDscContent.getConsumerAmount() <= 0 ) { // not a valid license
                jsonSpecification = noSpecification; // zap the json - force the blank report
            }
        } catch ( DscException dscException ) { // license errors
            final String errorMessage = PluginMessages.combine( LocalizedMessages.getMessage( "common.ERROR_0009_INVALID_ERROR_TITLE" ), LocalizedMessages.getMessage( "common.ERROR_0009_INVALID" ) );
            try {
                outputStream.write( errorMessage.getBytes( "UTF-8" ) );
                outputStream.flush();
            } catch ( Exception ex ) { // inability to write to the output stream
                EmptyHandler.noop();
            }
            return null;
        } catch ( Exception ignored ) { // force the blank report
            jsonSpecification = noSpecification;
        }

        // renderMode is upper-cased before valueOf. An unknown value throws
        // IllegalArgumentException here, before the try block, so it never reaches
        // writeErrorOutputStream.
        final RENDER_TYPE renderMode =
                RENDER_TYPE.valueOf( requestParams.getStringParameter( "renderMode", RENDER_TYPE.REPORT.toString() ).toUpperCase() );

        try {
            UUID reservedId = getReservedId();
            if ( jsonSpecification != null ) {
                ThinSpecification thinSpec = SpecificationJsonConverter.INSTANCE.fromJson( jsonSpecification, requestParams );
                MasterReport mReport = null;

                // A path of length 0 or 1 means there is no saved report, so the report is built
                // only from the spec.
                if ( solutionPath.length() <= 1 ) {
                    if ( renderMode.equals( RENDER_TYPE.PARAMETER ) ) {
                        mReport = getPartialReport( thinSpec );
                    } else {
                        mReport = getReport( thinSpec );
                    }
                } else {
                    // In parameter mode, a view command without showParameters=true loads the
                    // saved report by its path. Every other case uses the partial report, which is
                    // only built far enough to support its parameters.
                    if ( renderMode.equals( RENDER_TYPE.PARAMETER ) ) {
                        final String showParameters = requestParams.getStringParameter( "showParameters", null );
                        if ( showParameters != null && Boolean.parseBoolean( showParameters ) ) {
                            mReport = getPartialReport( thinSpec );
                        } else {
                            final String command = requestParams.getStringParameter( "command", null );
                            if ( StringUtils.equalsIgnoreCase( command, "view" ) ) {
                                mReport = ReportCreator.createReportByName( solutionPath );
                            } else {
                                mReport = getPartialReport( thinSpec );
                            }
                        }
                    } else {
                        mReport = getReport( thinSpec );
                    }
                }

                //create a cache key
                ThinSpecification thinSpecCopy =
                        getThinSpecificationWithDefinedStyles( thinSpec, mReport );

                String contentCacheKey = createKey( thinSpecCopy );

                // if we have a null cache key, then disable the cache.
                if ( contentCacheKey == null ) {
                    mReport.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/pentaho", "dynamic-report-cache",
                            Boolean.FALSE );
                }

                mReport.setContentCacheKey( contentCacheKey );

                executor = executorFactory.getExecutor( ExecutionMode.ADHOC_REPORT, reservedId );

                // The output is buffered and copied to the caller's stream only after execute
                // succeeds. A failure therefore writes only the error text, never partial report
                // output.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                executor.
                        pentahoDscContent( pentahoDscContent ).
                        reportDefinitionPath( solutionPath ).
                        rowLimit( requestRowLimit ).
                        renderMode( renderMode ).
                        outputStream( baos ).
                        report( mReport ).
                        reportContentGenerator( this );
                executor.execute();
                IOUtils.write( baos.toByteArray(), outputStream );
            } else {
                // With no json parameter, the saved report at solutionPath is run directly into
                // the output stream.
                executor = executorFactory.getExecutor( ExecutionMode.REPORT, reservedId );
                executor.
                        outputStream( outputStream ).
                        reportDefinitionPath( solutionPath ).
                        reportContentGenerator( this );
                executor.execute();
            }
        } catch ( Exception e ) {
            // Without a stream the error cannot be written, so it is thrown instead.
            if ( outputStream == null ) { // can't write to the output stream; toss an exception
                throw new IllegalArgumentException();
            }

            writeErrorOutputStream( outputStream, e );
            // Returning null tells callers that execution failed.
            executor = null;
        }

        return executor;
    }

    /**
     * Uses the client's reservedId only when it is a valid UUID and the job id generator acquires
     * it for this session. Otherwise a server-generated random UUID is returned.
     */
    protected UUID getReservedId() throws IllegalStateException {
        // get Job generator component
        IJobIdGenerator jobIdGenerator = PentahoSystem.get( IJobIdGenerator.class );
        UUID generatedKey = UUID.randomUUID();
        String clientReservedId = getRequestParameters().getStringParameter( reservedIdParam, generatedKey.toString() );
        UUID reservedId = generatedKey;
        try {
            reservedId = UUID.fromString( clientReservedId );
        } catch ( IllegalArgumentException ex ) {
            logger.warn( "Wrong uuid came from client side: ", ex );
            //use the key generated on service side
            return generatedKey;
        }

        if ( jobIdGenerator != null && jobIdGenerator.acquire( userSession, reservedId ) ) {
            // key is acquired, return it
            return reservedId;
        }
        // the client key could not be acquired, use the generated one
        return generatedKey;
    }

    protected void writeErrorOutputStream( final OutputStream outputStream, final Exception ex ) {
        // Falls back to the exception class name when there is no message, so the error text is
        // never empty.
        String errorMessage = ( ( ex.getMessage() != null ) ?
                LocalizedMessages.getErrorMessageWith1Arg( "InteractiveAdhocReportUtils.ERROR_0007_GENERAL_ERROR", ex.getMessage() ) :
                LocalizedMessages.getErrorMessageWith1Arg( "InteractiveAdhocReportUtils.ERROR_0007_GENERAL_ERROR", ex.getClass().getName() ) );

        logger.error( errorMessage, ex );

        try { // write the error to the output stream to display in the report
            // The message is HTML-encoded because it is shown inside HTML output.
            errorMessage = Encode.forHtml( errorMessage );
            outputStream.write( errorMessage.getBytes( "UTF-8" ) );
            outputStream.flush();
        } catch ( Exception innerException ) { // inability to write to the output stream
            EmptyHandler.noop();
        }
    }

    @Override
    public String getMimeType() {
        final IParameterProvider parameterProviders = getRequestParameters();
        final String outputType = parameterProviders.getStringParameter( "output-type", null );
        // An explicit output-type parameter overrides everything else. Otherwise a json parameter
        // implies text/html.
        if ( outputType != null ) {
            return outputType;
        }

        if ( parameterProviders.getStringParameter( "json", null ) != null ) {
            // JSON specifications are returned as HTML
            return "text/html";
        }

        return super.getMimeType();
    }

    /**
     * Gets the query limit to apply: the requested row limit, capped by the system query limit when one is set.
     *
     * @see QueryLimitSettings#getQueryLimit()
     * @see QueryLimitSettings#hasQueryLimit()
     */
    public int getQueryLimitToApply( Long requestRowLimit ) {
        // Non-positive limits mean no request limit. Example: a request limit of 5000 with a
        // system limit of 1000 gives 1000, and a request limit of -1 gives 1000.
        int rowLimit = requestRowLimit != null ? requestRowLimit.intValue() : -1;

        if ( QueryLimitSettings.hasQueryLimit() ) {
            if ( rowLimit > 0 ) {
                rowLimit = Math.min( rowLimit, QueryLimitSettings.getQueryLimit().intValue() );
            } else {
                rowLimit = QueryLimitSettings.getQueryLimit();
            }
        }
        return rowLimit;
    }

    /**
     * Generates a cache key for this report.  The key must remain the same for the same report, so filter IDs are
     * cleared before it is computed.
     *
     * @param thinSpecification report specification to generate the key for
     * @return the cache key for the report, or null if none could be made
     */
    protected static String createKey( ThinSpecification thinSpecification ) {
        // to keep our cache manageable - do NOT include context related info.
        if ( thinSpecification == null || thinSpecification.getFilters() == null ) { // report not valid
            return null; // just say no to cache
        }

        // force the filter context IDs to 'null' to keep it from effecting the context value in the cache key.
        for ( ThinFilter tf : thinSpecification.getFilters() ) {
            tf.setId( null );
            tf.setParentId( null );
            ThinFilterExpression tfe = tf.getExpression();
            if ( tfe != null ) {
                tfe.setId( null );
                tfe.setParent( null );
            }
        }

        PentahoDscContent pentahoDscContent = PentahoDscContentFactory.create( new RParam( AdhocReportContentGenerator.class ) );
        final String fullSpecification = SpecificationJsonConverter.INSTANCE.toJson( thinSpecification, pentahoDscContent );
        try {
            // The key is the Base64 of a SHA-256 over the UTF-8 JSON of the spec.
            MessageDigest md = MessageDigest.getInstance( "SHA-256" );
            md.update( fullSpecification.getBytes( "UTF-8" ) );
            byte[] byteData = md.digest();
            return new String( Base64.encode( byteData ) );
        } catch ( Exception ex ) { // ignore and return null
            final String m = ( ( ex.getMessage() != null ) ? ex.getMessage() : ex.getClass().getName() );
            logger.error( m, ex );
            return null;
        }
    }

    /**
     * Rebuilds the specification from the report when the first field's header has no font size, keeping the
     * original source report and query limit; otherwise returns the original specification.
     */
    protected ThinSpecification getThinSpecificationWithDefinedStyles( final ThinSpecification originalSpecification, final MasterReport report ) throws Exception {
        ThinSpecification thinSpecification = originalSpecification;

        // if no font size is defined, take the styles from the report instead.
        if ( originalSpecification.getFields().length > 0 &&
                originalSpecification.getFields()[0].getHeaderFormat() != null &&
                originalSpecification.getFields()[0].getHeaderFormat().getFontSize() == null ) {

            thinSpecification =
                    getSpecificationBuilder().buildSpecification(
                            report,
                            createInputs(),
                            PentahoDscContentFactory.create( new RParam( AdhocReportContentGenerator.class ) ) );
            // The rebuilt spec would lose these values, so they are copied back from the original.
            thinSpecification.setSourceReport( originalSpecification.getSourceReport() );
            thinSpecification.setQueryLimit( originalSpecification.getQueryLimit() );
        }

        return thinSpecification;
    }

    /**
     * Kept as a method so that subclasses can supply a different builder.
     */
    protected ReportSpecificationBuilder getSpecificationBuilder() {
        return ReportSpecificationBuilder.INSTANCE;
    }

}
