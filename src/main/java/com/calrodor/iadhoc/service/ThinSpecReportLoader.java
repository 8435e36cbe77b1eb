/*
 * Finds report templates on disk. It loads one by name for a thin specification, and lists the
 * .prpt templates in the templates folder with a display title, an optional preview image and a
 * default flag. Both lookups choose between two template paths depending on whether any consumers
 * are registered for this class in the consumer registry. Titles come from the bundle's Dublin
 * Core title, then the report name, then the file name. Templates whose title cannot be read are
 * left out of the list.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.commons.dsc.ConsumerRegistry;
import com.calrodor.commons.dsc.params.RParam;
import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.model.TemplateInfo;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.service.report.EmptyHandler;
import com.calrodor.iadhoc.service.report.ReportLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.libraries.base.util.FilesystemFilter;
import org.pentaho.reporting.libraries.docbundle.DocumentBundle;
import org.pentaho.reporting.libraries.resourceloader.Resource;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.pentaho.reporting.libraries.resourceloader.ResourceKey;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

public class ThinSpecReportLoader implements Serializable
{
	public static final ThinSpecReportLoader INSTANCE = new ThinSpecReportLoader();

	private static final long serialVersionUID = 5337834941282704175L;

	public static final String SETTINGS_FILE = "pentaho-interactive-reporting/settings.xml";
	private static final String DEFAULT_TEMPLATE_KEY = "default-template";

	public MasterReport loadReport(ThinSpecification thinSpec) throws ResourceException, IOException
	{
		MasterReport rpt = null;
		// A blank template name skips loading, so rpt stays null and the exception below is
		// thrown.
		if (!StringUtils.isBlank(thinSpec.getTemplateName()))
		{
			rpt = loadTemplate(thinSpec.getTemplateName());
		}

		if (rpt == null)
		{
			throw new ResourceException(
					LocalizedMessages.getMessage("InteractiveAdhocReportUtils.ERROR_0003_UNABLE_TO_LOAD_REPORT_TEMPLATE"));
		}

		// Records the template name on the report under the wizard attribute namespace.
		rpt.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "template",
				thinSpec.getTemplateName());

		return rpt;
	}

	public MasterReport loadTemplate(final String templateName) throws ResourceException, IOException
	{
		boolean shortPath = true;
		File path = null;

		// the full templates path is used when there are registered consumers
		try
		{
			// Any failure while querying the registry is swallowed, and the short path is kept.
			RParam param = new RParam(ThinSpecReportLoader.class);

			if (ConsumerRegistry.getConsumers(param).getConsumerAmount() > 0)
			{
				shortPath = false;
			}
		}
		catch (Exception ex)
		{
			EmptyHandler.noop();
		}

		path = new File(getTemplatesPath(shortPath));

		// FilenameUtils.getName keeps only the last path segment, so a name such as
		// "a/b/Sales.prpt" resolves to Sales.prpt inside the templates folder.
		File templateFile = new File(path, FilenameUtils.getName(templateName));

		if (templateFile.exists())
		{
			return ReportLoader.INSTANCE.load(templateFile);
		}

		// A missing file yields null, which loadReport turns into a ResourceException.
		return null;
	}

	public String getTemplatesPath(boolean shortName)
	{
		final String solutionRootPath = PentahoSystem.getApplicationContext().getSolutionRootPath();
		// The full path is the solution root followed by system, pentaho-interactive-reporting,
		// resources and templates, joined with the platform separator.
		String templateFolder = solutionRootPath + File.separator + "system" + File.separator
				+ "pentaho-interactive-reporting" + File.separator + "resources" + File.separator + "templates";
		if (shortName)
		{
			String targetPath = templateFolder.substring("pentaho-interactive-reporting".length(),
					templateFolder.length() - 37);
			return targetPath;
		}
		else
		{
			return templateFolder;
		}
	}

	public TemplateInfo[] listTemplates()
	{
		// The "default-template" setting names the default file. It is null when the setting is
		// absent, and then it matches no file.
		final String defaultTemplateName = PentahoSystem.getSystemSetting(SETTINGS_FILE, DEFAULT_TEMPLATE_KEY, null);
		File path = null;
		boolean shortPath = true;
		RParam param = new RParam(ThinSpecReportLoader.class);

		// Unlike in loadTemplate, a registry failure here is not caught and propagates to the
		// caller.
		if (ConsumerRegistry.getConsumers(param).getConsumerAmount() > 0)
		{
			shortPath = false;
		}

		path = new File(getTemplatesPath(shortPath));
		List<TemplateInfo> templateInfos = new ArrayList<TemplateInfo>();

		boolean isDefaultExists = false;

		// A missing folder yields an empty array.
		if (path.exists())
		{
			for (File file : path.listFiles(new FilesystemFilter(".prpt", ".prpt", false)))
			{
				final String prptName = file.getName();
				String imagePath = null;
				String displayName = readTemplateTitle(file);
				// null means the file could not be read as a resource, so the template is left
				// out.
				if (displayName == null)
				{
					continue;
				}
				else if ("".equals(displayName))
				{
					// An empty title falls back to the file name without its extension, found
					// case-insensitively, so "Sales.PRPT" becomes "Sales".
					displayName = prptName;
					final int suffixIdx = displayName.toLowerCase().lastIndexOf(".prpt");
					if (suffixIdx == -1)
					{
						continue;
					}
					displayName = displayName.substring(0, suffixIdx);
				}

				// The preview image is looked up case-sensitively. For "Sales.prpt" a sibling
				// "Sales.png" is used, while "Sales.PRPT" gets no image.
				final int suffixIdx = prptName.lastIndexOf(".prpt");
				if (suffixIdx != -1)
				{
					File imageFile = new File(path, prptName.substring(0, suffixIdx) + ".png");
					if (imageFile.exists())
					{
						imagePath = imageFile.getName();
					}
				}

				try
				{
					TemplateInfo ti = new TemplateInfo();
					ti.setId(file.getName());
					ti.setImagePath(imagePath);
					ti.setName(displayName);
					ti.setIsDefault(prptName.equals(defaultTemplateName));
					templateInfos.add(ti);
					// isDefaultExists records whether any listed template matched the configured
					// default file name exactly.
					isDefaultExists |= ti.getIsDefault();
				}
				catch (Exception ex)
				{
					// A template whose info cannot be built is dropped without notice.
					EmptyHandler.noop();
				}
			}
		}

		Collections.sort(templateInfos, new TemplateInfoNameComparator());

		// A single template is always marked default. With several and none matching the setting,
		// the first by display name is marked: for "Beta" and "Alpha", "Alpha" becomes the
		// default.
		if (templateInfos.size() == 1 || (!isDefaultExists && templateInfos.size() > 0))
		{
			// if there is only one, or there is no default, make the first one
			// alphabetically the default
			templateInfos.get(0).setIsDefault(true);
		}

		return templateInfos.toArray(new TemplateInfo[templateInfos.size()]);
	}

	// Uses the bundle title, falling back to the report name; "" when a readable template has neither
	public String readTemplateTitle(final File file)
	{
		try
		{
			final ResourceManager rm = new ResourceManager();
			rm.registerDefaults();
			final ResourceKey key = rm.createKey(file);

			// An empty or missing bundle title, or a failure reading the bundle, falls through to
			// the report name.
			final String bundleTitle = readBundleTitle(rm, key);
			if (org.pentaho.reporting.libraries.base.util.StringUtils.isEmpty(bundleTitle) == false)
			{
				return bundleTitle;
			}

			// readReportName returns "" for a report without a name and null when the report
			// cannot be loaded, so the latter case is left out of listings.
			return readReportName(rm, key);
		}
		catch (ResourceException e)
		{
			return null;
		}
	}

	private String readBundleTitle(final ResourceManager rm, final ResourceKey key)
	{
		try
		{
			final Resource data = rm.create(key, null, new Class[]{DocumentBundle.class});
			final DocumentBundle bundleResource = (DocumentBundle) data.getResource();
			// Reads the Dublin Core title attribute, and any non-null value is turned into text
			// with toString.
			final Object title = bundleResource.getMetaData().getBundleAttribute(
					"http://purl.org/dc/elements/1.1/", "title");
			if (title == null)
			{
				return null;
			}
			return title.toString();
		}
		catch (ResourceException e)
		{
			return null;
		}
	}

	private String readReportName(final ResourceManager rm, final ResourceKey key)
	{
		try
		{
			final Resource data = rm.create(key, null, new Class[]{MasterReport.class});
			final MasterReport report = (MasterReport) data.getResource();
			final String title = report.getName();
			// A report without a name gives "", which listTemplates replaces with the file name.
			if (title == null)
			{
				return "";
			}
			return title;
		}
		catch (ResourceException e)
		{
			return null;
		}
	}

}
