// Stand-in for customconnectionsdb's DatabaseManager: a real HikariCP pool to MariaDB on this
// machine. The setting is the system property customconnectionsdb.url (.user, .password) or the
// environment variable CUSTOMCONNECTIONSDB_URL (_USER, _PASSWORD); by default
// jdbc:mariadb://127.0.0.1:3306/hubextend as user hubextend, password hubextend.
package com.ralverix.customconnectionsdb.maanager;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

public class DatabaseManager {
    private final HikariDataSource dataSource;

    public DatabaseManager() {
        HikariConfig config = new HikariConfig();
        config.setPoolName("customconnectionsdb");
        config.setJdbcUrl(setting("url", "jdbc:mariadb://127.0.0.1:3306/hubextend"));
        config.setUsername(setting("user", "hubextend"));
        config.setPassword(setting("password", "hubextend"));
        dataSource = new HikariDataSource(config);
    }

    private static String setting(String key, String fallback) {
        String value = System.getProperty("customconnectionsdb." + key, System.getenv("CUSTOMCONNECTIONSDB_" + key.toUpperCase()));
        return value != null ? value : fallback;
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    public void close() {
        dataSource.close();
    }
}
