/*
 * Contract for opening an SQLiteConnection by file name and reporting pooling.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

public interface ConnectionProvider {
  SQLiteConnection open(String fileName);

  boolean hasConnectionPool();
}
