// Stand-in for the repository-manager core: the data store (MyBatis over an H2 database) that hands out sessions.
package org.sonatype.nexus.datastore.api;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.sonatype.nexus.common.entity.EntityId;

public class DataSessionSupplier
{
  private final SqlSessionFactory factory;

  public DataSessionSupplier(final String jdbcUrl, final String... schemaResources) {
    PooledDataSource dataSource = new PooledDataSource("org.h2.Driver", jdbcUrl, "sa", "");
    Configuration configuration = new Configuration(
        new Environment("store", new JdbcTransactionFactory(), dataSource));
    configuration.getTypeHandlerRegistry().register(EntityId.class, new EntityIdTypeHandler());
    factory = new SqlSessionFactoryBuilder().build(configuration);
    try (Connection connection = dataSource.getConnection()) {
      ScriptRunner runner = new ScriptRunner(connection);
      runner.setLogWriter(null);
      runner.setStopOnError(true);
      for (String resource : schemaResources) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
          runner.runScript(reader);
        }
      }
    }
    catch (SQLException | java.io.IOException e) {
      throw new IllegalStateException("Cannot prepare data store " + jdbcUrl, e);
    }
  }

  /**
   * No store name is taken here, unlike the host's supplier, whose openSession names the data
   * store.
   */
  public DataSession<?> openSession() {
    return new DataSession<>(factory.openSession(false), this);
  }

  synchronized void register(final Class<?> daoType) {
    if (!factory.getConfiguration().hasMapper(daoType)) {
      factory.getConfiguration().addMapper(daoType);
    }
  }

  /**
   * Stores entity ids as their text value.
   */
  private static class EntityIdTypeHandler
      extends BaseTypeHandler<EntityId>
  {
    @Override
    public void setNonNullParameter(final java.sql.PreparedStatement ps, final int i, final EntityId parameter,
                                    final JdbcType jdbcType) throws SQLException
    {
      ps.setString(i, parameter.getValue());
    }

    @Override
    public EntityId getNullableResult(final java.sql.ResultSet rs, final String columnName) throws SQLException {
      return toEntityId(rs.getString(columnName));
    }

    @Override
    public EntityId getNullableResult(final java.sql.ResultSet rs, final int columnIndex) throws SQLException {
      return toEntityId(rs.getString(columnIndex));
    }

    @Override
    public EntityId getNullableResult(final java.sql.CallableStatement cs, final int columnIndex) throws SQLException {
      return toEntityId(cs.getString(columnIndex));
    }

    private static EntityId toEntityId(final String value) {
      return value == null ? null : new EntityId(value);
    }
  }
}
