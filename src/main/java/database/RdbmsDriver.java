/*
 * Fixed set of supported databases, each pairing a driver name with its default schema name, plus
 * one process-wide current selection.
 */
package database;

public class RdbmsDriver {

  public static final RdbmsDriver DERBY = new RdbmsDriver("derby", "APP");

  public static final RdbmsDriver H2 = new RdbmsDriver("h2", "PUBLIC");

  public static final RdbmsDriver POSTGRESQL = new RdbmsDriver("postgresql", "PUBLIC");

  /**
   * Can be set at most once: a second setCurrent call throws, even when it passes the same driver.
   */
  private static RdbmsDriver current;

  public final String name;
  public final String schema;

  private RdbmsDriver(final String name, final String schema) {
    this.name = name;
    this.schema = schema;    
  }

  public static void setCurrent(final RdbmsDriver rdbms) {
    if(current != null){
      throw new RuntimeException("Rdbs already set");
    }
    current = rdbms;
  }

}
