// Stand-in for SQLibrary, over JDBC with the MariaDB driver.
package lib.PatPeter.SQLibrary;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class MySQL {
	private final String url, username, password;
	private Connection connection;
	
	/**
	 * The log and prefix arguments are ignored in this stub, while SQLibrary uses them to label
	 * its log messages.
	 */
	public MySQL(Logger log, String prefix, String hostname, String port, String database, String username, String password) {
		this.url = "jdbc:mariadb://" + hostname + ":" + port + "/" + database;
		this.username = username;
		this.password = password;
	}
	
	public void open() throws SQLException {
		connection = DriverManager.getConnection(url, username, password);
	}
	
	public boolean checkConnection() {
		try {
			return connection != null && connection.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}
	
	public void close() {
		try {
			connection.close();
		} catch (Exception e) {
		}
	}
	
	public Connection getConnection() {
		return connection;
	}
	
	public boolean checkTable(String table) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(
				"SELECT 1 FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name = ?");
		statement.setString(1, table);
		boolean exists = statement.executeQuery().next();
		statement.close();
		return exists;
	}
	
	public boolean createTable(String query) throws SQLException {
		query(query);
		return true;
	}
	
	public ResultSet query(String query) throws SQLException {
		Statement statement = connection.createStatement();
		statement.execute(query);
		return statement.getResultSet();
	}
}
