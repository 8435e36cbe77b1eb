/*
 * Orders TemplateInfo objects by name in natural, case-sensitive String order. The raw compare
 * casts both arguments, so any other type throws ClassCastException.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.iadhoc.model.TemplateInfo;

import java.io.Serializable;
import java.util.Comparator;

public class TemplateInfoNameComparator implements Serializable, Comparator
{
	private static final long serialVersionUID = 2311805864275433745L;

	public int compareNames(TemplateInfo o1, TemplateInfo o2)
	{
		return o1.getName().compareTo(o2.getName());
	}

	@Override
	public int compare(Object arg0, Object arg1)
	{
		return compareNames((TemplateInfo) arg0, (TemplateInfo) arg1);
	}
}
