/*
 * Turns metadata queries given as XML into SQL text. The query is parsed against the session's
 * metadata domain repository. Its SQL physical model is converted to a legacy database
 * description, and a connection is opened through a subclass of the platform's metadata query
 * executor. A SQL generator from the platform, or a newly made one, then produces the statement.
 * INSTANCE is one shared instance.
 */
package com.calrodor.iadhoc.service;

import java.io.Serializable;
import java.util.Map;

import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.metadata.model.SqlPhysicalModel;
import org.pentaho.metadata.query.impl.sql.SqlGenerator;
import org.pentaho.metadata.query.model.Query;
import org.pentaho.metadata.query.model.util.QueryXmlHelper;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.metadata.util.ThinModelConverter;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.plugin.services.connections.metadata.sql.SqlMetadataQueryExec;
import org.pentaho.platform.plugin.services.connections.sql.SQLConnection;
import org.pentaho.platform.util.messages.LocaleHelper;
import org.pentaho.pms.core.exception.PentahoMetadataException;

public class SqlQueryGenerator implements Serializable
{
	private static final long serialVersionUID = 6363865628645806266L;

	/**
	 * Parses a metadata query from its XML form.
	 */
	public Query parseQuery(String xml) throws PentahoMetadataException
	{
		// The repository is looked up for the current session, so parsing depends on the caller's
		// session.
		IMetadataDomainRepository repo = PentahoSystem.get(
				IMetadataDomainRepository.class, PentahoSessionHolder.getSession());
		QueryXmlHelper helper = new QueryXmlHelper();
		return helper.fromXML(repo, xml);
	}

	private SqlGenerator createSqlGenerator() throws Exception
	{
		// Looks up a bean named "sqlGenerator" with no session. When none is registered, it falls
		// back to creating the stock generator class by reflection through its public no-argument
		// constructor.
		SqlGenerator sqlGenerator = PentahoSystem.get(SqlGenerator.class, "sqlGenerator", null);

		// fallback if nothing was in the system
		if (sqlGenerator == null)
		{
			sqlGenerator = (SqlGenerator) Class.forName("org.pentaho.metadata.query.impl.sql.SqlGenerator").getConstructor()
					.newInstance();
		}

		return sqlGenerator;
	}

	/**
	 * Generates the SQL for a metadata query given as XML.
	 * 
	 * @return the SQL, null if no connection is available, or the error message on failure
	 */
	public String generateSql(final String queryXml)
	{
		SQLConnection conn = null;
		MetadataQueryExecutor exec = new MetadataQueryExecutor();
		try
		{
			IMetadataDomainRepository repo = PentahoSystem.get(
					IMetadataDomainRepository.class, PentahoSessionHolder.getSession());
			QueryXmlHelper helper = new QueryXmlHelper();
			Query query = helper.fromXML(repo, queryXml);

			// The cast fails for a non-SQL physical model, and the catch below turns that into a
			// returned message.
			SqlPhysicalModel model = (SqlPhysicalModel) query.getLogicalModel().getPhysicalModel();

			DatabaseMeta dbMeta = ThinModelConverter.convertToLegacy(model.getId(), model.getDatasource());
			DatabaseMeta activeDatabaseMeta = exec.getActiveDatabaseMeta(dbMeta);

			conn = exec.openConnection(activeDatabaseMeta);

			// A missing or uninitialized connection yields null rather than an error message.
			if ((conn == null) || (!conn.initialized()))
			{
				return null;
			}

			SqlGenerator sqlGenerator = createSqlGenerator();

			// Uses the current locale and the executor's repository and parameters, and returns
			// only the query text of the generated result.
			return sqlGenerator.generateSql(query, LocaleHelper.getLocale().toString(), exec.getMetadataDomainRepository(),
					activeDatabaseMeta, exec.getParameters(), true).getQuery();
		}
		catch (Exception ex)
		{
			// Parse, lookup, cast, connection and generation failures all end here and are
			// returned as text in place of SQL.
			return ex.getLocalizedMessage();
		}
		finally
		{
			// The connection is closed on every path once it was opened, including the early null
			// return for an uninitialized one.
			if (conn != null)
				conn.close();
		}

	}

	/**
	 * Widens access to the inherited executor: openConnection calls its getConnection, and
	 * getParameters returns its parameters field.
	 */
	protected static class MetadataQueryExecutor extends SqlMetadataQueryExec
	{
		public MetadataQueryExecutor()
		{
			super();
		}

		@Override
		public DatabaseMeta getActiveDatabaseMeta(DatabaseMeta databaseMeta)
		{
			return super.getActiveDatabaseMeta(databaseMeta);
		}

		public SQLConnection openConnection(DatabaseMeta meta)
		{
			return getConnection(meta);
		}

		public Map<String, Object> getParameters()
		{
			return parameters;
		}
	}

	public static final SqlQueryGenerator INSTANCE = new SqlQueryGenerator();

}
