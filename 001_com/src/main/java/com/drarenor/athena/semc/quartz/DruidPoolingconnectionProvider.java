package com.drarenor.athena.semc.quartz;

import com.drarenor.athena.appcore.util.SpringUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.quartz.utils.ConnectionProvider;

/**
 * 
 * @desc 连接池隔离
 */
public class DruidPoolingconnectionProvider  implements ConnectionProvider {
	
	private DataSource dataSource;

	/**
	 * 
	 * Called by the framework to initialize the implementation.
	 * 
	 * @throws SQLException
	 */
	public void initialize() throws SQLException{

		// Quartz borrows the application's Spring DataSource, so the Spring context must be ready
		// before Quartz calls initialize.
		dataSource = SpringUtil.getBean(DataSource.class);
		
	}

	/**
	 * 
	 * Called by the framework when it no longer needs the Connection instance.
	 * Allows the provider to perform any connection pool cleanup required.
	 */
	public void shutdown() {

	}

	/**
	 * shutdown does nothing because Spring owns the pool; closing a connection returns it there.
	 */
	public Connection getConnection() throws SQLException{
		
		return dataSource.getConnection();

	}
}
