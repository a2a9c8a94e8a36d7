/*
 * Reads and writes the foreign-layer URLs kept per digest through MyBatis annotations; the H2
 * MERGE keyed on digest inserts a new row or overwrites the urls of an existing one.
 */
package org.sonatype.nexus.repository.docker.internal.datastore.store;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Foreign-layer URLs by digest in the Docker data store.
 */
public interface DockerForeignLayersDAO
{
  @Select("SELECT digest, urls FROM docker_foreign_layers WHERE digest = #{digest}")
  DockerForeignLayersData getForeignLayerUrls(String digest);

  @Update("MERGE INTO docker_foreign_layers (digest, urls) KEY (digest) VALUES (#{digest}, #{urls})")
  void updateForeignLayerUrls(DockerForeignLayersData data);
}
