package com.gallato.benegold.mssql;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens connections to the bank's SQL Server. Each setting is a system property whose default is
 * the production server through jTDS.
 */
public class SqlManager {

    private static final String DRIVER = System.getProperty("benegold.sql.driver", "net.sourceforge.jtds.jdbc.Driver");
    private static final String URL = System.getProperty("benegold.sql.url", "jdbc:jtds:sqlserver://db-server.example:1433/loandb");
    private static final String USER = System.getProperty("benegold.sql.user", "YOUR_DB_USER");
    private static final String PASSWORD = System.getProperty("benegold.sql.password", "YOUR_DB_PASSWORD");

    /**
     * A new connection, or null when none can be had. The driver class is loaded by name first, so
     * that DriverManager knows it in this class loader.
     */
    public Connection getSQLConnection() {
        try {
            Class.forName(DRIVER);
            return DriverManager.getConnection(URL, USER, PASSWORD);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
