/*
 * Converts a List<String> column value to and from JSON text for MyBatis. Writes serialize the
 * list with Jackson and bind it as a string; reads fetch the string and parse it back. Jackson
 * failures in either direction are wrapped in SQLException, the only checked exception the handler
 * methods declare.
 */
package com.telralix.nexus.ahc.componentapplicationscan.datastore;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Stores a list of strings as JSON text; SQL NULL stays null and an empty list stays empty.
 */
public class StringListTypeHandler
    extends BaseTypeHandler<List<String>>
{
  /**
   * One shared mapper, used without further configuration; an ObjectMapper is thread-safe once set
   * up.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Keeps the String element type, so reading ["a","b"] gives a List<String> rather than a raw
   * list.
   */
  private static final TypeReference<List<String>> LIST = new TypeReference<List<String>>() { };

  /**
   * BaseTypeHandler calls this only for non-null lists and binds SQL NULL itself. Here ["a.*"]
   * becomes the text ["a.*"] and an empty list becomes [].
   */
  @Override
  public void setNonNullParameter(final PreparedStatement ps, final int i, final List<String> parameter,
                                  final JdbcType jdbcType) throws SQLException
  {
    try {
      ps.setString(i, MAPPER.writeValueAsString(parameter));
    }
    catch (JsonProcessingException e) {
      throw new SQLException(e);
    }
  }

  @Override
  public List<String> getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
    return fromJson(rs.getString(columnName));
  }

  @Override
  public List<String> getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
    return fromJson(rs.getString(columnIndex));
  }

  @Override
  public List<String> getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
    return fromJson(cs.getString(columnIndex));
  }

  private static List<String> fromJson(final String json) throws SQLException {
    try {
      // Text that is not a JSON array, such as {}, ends as an SQLException.
      return json == null ? null : MAPPER.readValue(json, LIST);
    }
    catch (JsonProcessingException e) {
      throw new SQLException(e);
    }
  }
}
