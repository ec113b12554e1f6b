/*
 * Picks the relational database from the "db.driver" configuration property and can install it as
 * the process-wide current driver. selectDriver only reads and logs the choice, while applyDriver
 * also writes the shared RdbmsDriver state, which can be done once.
 */
package database;

import app.core.CoreRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseSelector {

  private static final Logger log = LoggerFactory.getLogger(DatabaseSelector.class);
  private CoreRegistry config;

  public DatabaseSelector(final CoreRegistry core) {
    config = core;
  }

  public void applyDriver() {
    RdbmsDriver.setCurrent(selectDriver());
  }

  public RdbmsDriver selectDriver() {
    // Derby is the fallback for a missing or unknown value. The match is exact and case-sensitive,
    // so "H2" falls back to Derby and only "h2" selects H2.
    RdbmsDriver result = RdbmsDriver.DERBY;
    final String dbDriver = config.getProperty("db.driver");
    if (RdbmsDriver.H2.name.equals(dbDriver)) {
      result = RdbmsDriver.H2; 
    }
    if (RdbmsDriver.POSTGRESQL.name.equals(dbDriver)) {
      result = RdbmsDriver.POSTGRESQL; 
    }
    log.info("Rdbms driver [{}]", result.name);
    return result;
  }

}
