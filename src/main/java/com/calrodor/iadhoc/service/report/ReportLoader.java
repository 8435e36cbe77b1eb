package com.calrodor.iadhoc.service.report;

import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.model.ThinDataSource;
import com.calrodor.iadhoc.model.ThinPmdDataSource;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.model.ThinSpecificationUtils;
import com.calrodor.iadhoc.service.InteractiveReportingConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.modules.parser.bundle.writer.BundleWriter;
import org.pentaho.reporting.engine.classic.core.modules.parser.bundle.writer.BundleWriterException;
import org.pentaho.reporting.libraries.docbundle.BundleUtilities;
import org.pentaho.reporting.libraries.docbundle.DocumentBundle;
import org.pentaho.reporting.libraries.docbundle.MemoryDocumentBundle;
import org.pentaho.reporting.libraries.repository.ContentIOException;
import org.pentaho.reporting.libraries.resourceloader.Resource;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * Wrapper for report loading/saving logic.
 */
public class ReportLoader {
  /**
   * Singleton. Consumers get a reference via {@code INSTANCE}
   */
  public static final ReportLoader INSTANCE = new ReportLoader();

  /**
   * Constructor. Prevents instantiation outside our singleton pattern usage.
   */
  protected ReportLoader() {
    // Prevent instantiation.
  }

  /**
   * Prepares a thin specification for saving: marks PMD data sources as not queryless, checks that an empty
   * specification has a complete default data source, and stamps the current version.
   * 
   * @param thinSpec report specification to be saved
   * @throws Exception if the specification cannot be saved
   */
  public void save(final ThinSpecification thinSpec) throws Exception {

    // Changes the passed spec in place. A null data source list is skipped rather than treated as
    // an error.
    if (thinSpec.getDataSources() != null) {
      for (ThinDataSource dSource : thinSpec.getDataSources()) {
        if (dSource instanceof ThinPmdDataSource) {
          ((ThinPmdDataSource) dSource).setQueryless(false);
        }
      }
    }

    // Make sure, at a minimum, that the default datasource is complete if this is a first-save.
    if (ThinSpecificationUtils.INSTANCE.isEmpty(thinSpec)) {
      // An empty spec means nothing else can describe the data, so the default PMD source must be
      // complete for the save to go ahead.
      ThinPmdDataSource defaultDataSource = ThinSpecificationUtils.INSTANCE.getDefaultDataSource(thinSpec);
      if (!isComplete(defaultDataSource)) {

        throw new ReportProcessingException(
            LocalizedMessages
                .getErrorMessage("InteractiveAdhocReportUtils.ERROR_0005_UNABLE_TO_SAVE_WITHOUT_DATASOURCE_INFORMATION"));
      }
    }

    // save the version stamp
    thinSpec.setVersion(InteractiveReportingConstants.VERSION);

  }

  /**
   * Null counts as incomplete. Domain id, model id, XMI and query must all be non-empty;
   * StringUtils.isEmpty treats both null and "" as empty.
   */
  private boolean isComplete(ThinPmdDataSource defaultSource) {
    if (defaultSource == null) {
      return false;
    }

    if (StringUtils.isEmpty(defaultSource.getDomainId()) || StringUtils.isEmpty(defaultSource.getModelId())
        || StringUtils.isEmpty(defaultSource.getXmi()) || StringUtils.isEmpty(defaultSource.getQuery())) {
      return false;
    }

    return true;
  }

  /**
   * Generates a byte array representing a serialized {@link MasterReport}, for saving to the repository.
   * 
   * @param report
   * @return
   * @throws BundleWriterException
   * @throws ContentIOException
   * @throws IOException
   */
  public byte[] toBytes(MasterReport report) throws BundleWriterException, ContentIOException, IOException {
    // The whole zipped bundle is held in memory before it is returned.
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    writeTo(report, baos);

    return baos.toByteArray();
  }

  /**
   * Loads a {@link MasterReport} from a file and gives it a fresh in-memory document bundle.
   * 
   * @param file the report file
   * @return a {@link MasterReport} object
   * @throws ResourceException indicates a problem with the underlying {@link MasterReport} object
   * @throws IOException indicates a problem reading the {@link MasterReport}
   */
  public MasterReport load(File file) throws ResourceException, IOException {

    // A new manager is made for each load, and its default factories are registered before
    // createDirectly so the report type can be resolved.
    ResourceManager resManager = new ResourceManager();
    resManager.registerDefaults();

    final Resource res;
    try {
      res = resManager.createDirectly(file, MasterReport.class);
    } catch (ResourceException re) {
      // Rethrows with a localized message and keeps the original exception as the cause.
      throw new ResourceException(
          LocalizedMessages.getErrorMessage("InteractiveAdhocReportUtils.ERROR_0003_UNABLE_TO_LOAD_REPORT_TEMPLATE"),
          re);
    }

    final MasterReport report = (MasterReport) res.getResource();
    final DocumentBundle originalBundle = report.getBundle();

    // Both branches attach a new in-memory bundle, so later edits and saves do not touch the
    // bundle read from the file. When a bundle exists, its sticky entries and metadata are carried
    // over. Resetting the content base after setBundle makes relative resources resolve against
    // the new bundle.
    if (originalBundle == null) {
      final MemoryDocumentBundle newBundle = new MemoryDocumentBundle(report.getContentBase());
      newBundle.getWriteableDocumentMetaData().setBundleType("application/vnd.pentaho.reporting.classic");
      report.setBundle(newBundle);
      report.setContentBase(newBundle.getBundleMainKey());
    } else {
      final MemoryDocumentBundle newBundle = new MemoryDocumentBundle(report.getContentBase());
      BundleUtilities.copyStickyInto(newBundle, originalBundle);
      BundleUtilities.copyMetaData(newBundle, originalBundle);
      report.setBundle(newBundle);
      report.setContentBase(newBundle.getBundleMainKey());
    }

    // Reads the bundle's "visible" metadata. Only the exact strings "true" and "false" are mapped
    // to a Boolean report attribute; any other value, or none, leaves the attribute as loaded.
    final Object visibleAttr = report.getBundle().getMetaData()
        .getBundleAttribute("http://reporting.pentaho.org/namespaces/engine/classic/metadata/1.0", "visible");
    if ("true".equals(visibleAttr)) {
      report.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/pentaho", "visible",
          Boolean.TRUE);
    } else if ("false".equals(visibleAttr)) {
      report.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/pentaho", "visible",
          Boolean.FALSE);
    }

    return report;
  }

  /**
   * Writes a {@link MasterReport} to an {@link OutputStream}.
   * 
   * @param report
   * @param outputStream
   * @throws IOException
   * @throws BundleWriterException
   * @throws ContentIOException
   */
  void writeTo(MasterReport report, OutputStream outputStream) throws IOException, BundleWriterException,
      ContentIOException {
    // Writes the report as a zipped bundle.
    BundleWriter.writeReportToZipStream(report, outputStream);
  }
}
