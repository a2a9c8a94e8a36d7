// Stand-in for the repository-manager core: a named OrientDB database, here an in-memory one (memory:<name>).
package org.sonatype.nexus.orient;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;

public class DatabaseInstance
{
  private final String name;

  public DatabaseInstance(final String name) {
    this.name = name;
  }

  /**
   * Opens a connection as admin, creating the database on first use.
   */
  @SuppressWarnings("deprecation")
  public synchronized ODatabaseDocumentTx connect() {
    ODatabaseDocumentTx db = new ODatabaseDocumentTx("memory:" + name);
    if (!db.exists()) {
      db.create();
      return db;
    }
    return db.open("admin", "admin");
  }
}
