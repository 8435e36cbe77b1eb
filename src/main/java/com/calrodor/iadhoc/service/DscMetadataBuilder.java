/*
 * Builds a metadata string for a report. The fluent setters collect the report, the parameter map
 * and the data-source content. build then turns these into a specification, serializes it to JSON,
 * HTML-encodes it and wraps it with the sequence number after a fixed marker. Each setter stores
 * its argument and returns the same builder, so calls chain. build needs the parameters to be set
 * first, because it reads the map directly.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.commons.dsc.PentahoDscContent;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.owasp.encoder.Encode;
import org.pentaho.reporting.engine.classic.core.MasterReport;

import com.calrodor.iadhoc.service.report.ReportSpecificationBuilder;
import com.calrodor.iadhoc.service.style.SpecificationJsonConverter;

public class DscMetadataBuilder
{
	private MasterReport report;
	private Map<String, Object> parameters;
	private PentahoDscContent dscContent;

	public static final DscMetadataBuilder create()
	{
		return new DscMetadataBuilder();
	}

	DscMetadataBuilder()
	{
	}

	public DscMetadataBuilder withReport(final MasterReport report)
	{
		this.report = report;

		return this;
	}

	public DscMetadataBuilder withParameters(final Map<String, Object> params)
	{
		this.parameters = params;

		return this;
	}

	public DscMetadataBuilder withDscContent(final PentahoDscContent dsc)
	{
		this.dscContent = dsc;

		return this;
	}

	public String build() throws Exception
	{
		// The same dscContent feeds both the specification and its JSON conversion.
		String specJson = SpecificationJsonConverter.INSTANCE.toJson(ReportSpecificationBuilder.INSTANCE.buildSpecification(
				report, parameters, dscContent), dscContent);

		specJson = Encode.forHtmlContent(specJson);

		Object sequenceNumber = parameters.get("sequenceNumber");
		// A missing sequenceNumber is written as null, so the block stays valid JSON.
		String sequenceNumberStr = sequenceNumber == null ? "null" : String.valueOf(sequenceNumber);
		sequenceNumberStr = StringEscapeUtils.escapeHtml(sequenceNumberStr);

		// For a sequenceNumber of 7, the result ends in ,"sequenceNumber":7} right after the
		// encoded spec.
		return "@@PIR_METADATA_BEGIN@@" + "{"
				+ "\"thinSpec\":" + specJson
				+ "," + "\"sequenceNumber\":" + sequenceNumberStr
				+ "}";
	}

}
