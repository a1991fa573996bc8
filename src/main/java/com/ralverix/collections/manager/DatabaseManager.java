package com.ralverix.collections.manager;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The HikariCP pool to the MariaDB/MySQL database of the config. setupHikari also creates the
 * tables the managers keep their data in.
 */
public class DatabaseManager {

    private HikariDataSource dataSource;

    public void setupHikari(String host, int port, String name, String user, String password, boolean ssl) {
        HikariConfig config = new HikariConfig();
        config.setPoolName("customcollections");
        config.setJdbcUrl("jdbc:mariadb://" + host + ":" + port + "/" + name + "?sslMode=" + (ssl ? "trust" : "disable"));
        config.setUsername(user);
        config.setPassword(password);
        dataSource = new HikariDataSource(config);

        try (Connection connection = getConnection(); Statement st = connection.createStatement()) {
            // Name, skin and completed-collection count of every player who joined.
            st.execute("CREATE TABLE IF NOT EXISTS collections_players (uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
                    + "name VARCHAR(64) NOT NULL, skin_value TEXT, skin_signature TEXT, completed INT NOT NULL DEFAULT 0)");
            // Each request of a collection a player caught; an empty aspect means none.
            st.execute("CREATE TABLE IF NOT EXISTS collections_caught (uuid VARCHAR(36) NOT NULL, collection VARCHAR(64) NOT NULL, "
                    + "specie VARCHAR(64) NOT NULL, aspect VARCHAR(64) NOT NULL, PRIMARY KEY (uuid, collection, specie, aspect))");
            st.execute("CREATE TABLE IF NOT EXISTS collections_claimed (uuid VARCHAR(36) NOT NULL, collection VARCHAR(64) NOT NULL, "
                    + "percentage DOUBLE NOT NULL, PRIMARY KEY (uuid, collection, percentage))");
            // Completion order per collection: position 1 is the first player to complete it.
            st.execute("CREATE TABLE IF NOT EXISTS collections_completions (collection VARCHAR(64) NOT NULL, uuid VARCHAR(36) NOT NULL, "
                    + "name VARCHAR(64) NOT NULL, position INT NOT NULL, PRIMARY KEY (collection, uuid))");
        } catch (SQLException e) {
            throw new IllegalStateException("No se pudieron crear las tablas", e);
        }
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /** Runs a query with its values as parameters and hands the result to reader. */
    public <T> T query(String sql, Reader<T> reader, Object... params) {
        try (Connection connection = getConnection(); PreparedStatement ps = prepare(connection, sql, params);
             ResultSet rs = ps.executeQuery()) {
            return reader.read(rs);
        } catch (SQLException e) {
            throw new IllegalStateException("Error de base de datos: " + sql, e);
        }
    }

    /** Runs an insert, update or delete with its values as parameters; the rows it changed. */
    public int update(String sql, Object... params) {
        try (Connection connection = getConnection(); PreparedStatement ps = prepare(connection, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Error de base de datos: " + sql, e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    public interface Reader<T> {
        T read(ResultSet rs) throws SQLException;
    }
}
