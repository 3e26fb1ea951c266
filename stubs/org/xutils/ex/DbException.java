// Stand-in for xUtils3's org.xutils.ex.DbException: checked error of the SQLite ORM (org.xutils.DbManager).
package org.xutils.ex;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
