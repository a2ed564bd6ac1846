/*
 * Stand-in for the Oracle database server, which cannot be had here: a JDBC driver for URLs
 * starting with jdbc:pgstandin: that opens a PostgreSQL connection (jdbc:postgresql:...) and hands
 * every statement on to it. It only adapts what the project's SQL needs: :name binds become ?,
 * statements and result sets take the oracle.jdbc types the code casts to, and a
 * "BEGIN fn(?,...); END;" block runs as "SELECT fn(...)" with its IN parameters, the value being
 * its OUT parameter. Arrays whose elements are arrays hand their elements out as java.sql.Array.
 */
package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.internal.OracleCallableStatement;

public class StandInDriver implements Driver {
	private static final String PREFIX = "jdbc:pgstandin:";
	private static final Pattern BLOCK = Pattern.compile("\\s*BEGIN\\s+([\\w.]+)\\s*\\((.*)\\)\\s*;\\s*END\\s*;\\s*",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern BIND = Pattern.compile(":(\\w+)");

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Connection pg = DriverManager.getConnection("jdbc:postgresql:" + url.substring(PREFIX.length()), info);
		return (Connection) proxy(Connection.class, (p, m, a) -> {
			if (m.getName().equals("prepareStatement") || m.getName().equals("prepareCall"))
				return proxy(OracleCallableStatement.class, new Statement(pg, (String) a[0]));
			return call(m, pg, a);
		});
	}

	/** One statement: a plain statement with named binds, or a PL/SQL block run as a SELECT. */
	private static class Statement implements InvocationHandler {
		private final Connection pg;
		private final String function;
		private final int places;
		private final List<String> names = new ArrayList<String>();
		private final TreeMap<Integer, Object> in = new TreeMap<Integer, Object>();
		private final TreeMap<Integer, Object> out = new TreeMap<Integer, Object>();
		private PreparedStatement stmt;

		Statement(Connection pg, String sql) throws SQLException {
			this.pg = pg;
			Matcher block = BLOCK.matcher(sql);
			if (block.matches()) {
				function = block.group(1);
				places = block.group(2).split(",").length;
				return;
			}
			function = null;
			places = 0;
			Matcher bind = BIND.matcher(sql);
			while (bind.find())
				names.add(bind.group(1));
			stmt = pg.prepareStatement(bind.replaceAll("?"));
		}

		public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
			String name = m.getName();
			if (function != null)
				return invokeBlock(m, a);
			if (name.endsWith("AtName")) {
				Class<?>[] types = m.getParameterTypes().clone();
				types[0] = int.class;
				Method set = PreparedStatement.class.getMethod(name.substring(0, name.length() - 6), types);
				for (int i = 0; i < names.size(); i++)
					if (names.get(i).equals(a[0])) {
						a[0] = i + 1;
						set.invoke(stmt, a);
						a[0] = names.get(i);
					}
				return null;
			}
			Object result = call(m, stmt, a);
			return result instanceof ResultSet ? resultSet((ResultSet) result) : result;
		}

		private Object invokeBlock(Method m, Object[] a) throws Throwable {
			String name = m.getName();
			// This stub ignores the SQL type given to registerOutParameter, and every OUT index
			// takes the function's single returned array; in Oracle's driver each OUT parameter
			// gets its own value of the registered type.
			if (name.equals("registerOutParameter"))
				out.put((Integer) a[0], null);
			else if (name.startsWith("set") && a.length == 2 && a[0] instanceof Integer)
				in.put((Integer) a[0], a[1]);
			else if (name.equals("getArray"))
				return out.get(a[0]);
			else if (name.equals("execute")) {
				StringBuilder sql = new StringBuilder("SELECT ").append(function).append('(');
				for (int i = 1; i <= places; i++)
					if (!out.containsKey(i))
						sql.append(in.containsKey(i) ? "?," : "NULL,");
				sql.setCharAt(sql.length() - 1, ')');
				try (PreparedStatement select = pg.prepareStatement(sql.toString())) {
					int k = 1;
					for (Object value : in.values())
						select.setObject(k++, value);
					try (ResultSet rs = select.executeQuery()) {
						rs.next();
						Array value = rs.getArray(1);
						for (Integer i : out.keySet())
							out.put(i, array(value.getArray()));
					}
				}
				return false;
			}
			return null;
		}
	}

	/** An array handing out its value; elements that are arrays come out as arrays in turn. */
	private static Array array(Object value) {
		Object v = value;
		if (value instanceof Object[][]) {
			Object[] rows = (Object[]) value;
			Object[] elements = new Object[rows.length];
			for (int i = 0; i < rows.length; i++)
				elements[i] = array(rows[i]);
			v = elements;
		}
		final Object elements = v;
		return (Array) proxy(Array.class, (p, m, a) -> m.getName().equals("getArray") ? elements : null);
	}

	private static ResultSet resultSet(ResultSet rs) {
		return (ResultSet) proxy(OracleResultSet.class, (p, m, a) -> call(m, rs, a));
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
	}

	/** Hands a call on to the PostgreSQL object, through the java.sql method of that name. */
	private static Object call(Method m, Object target, Object[] a) throws Throwable {
		try {
			return (m.getDeclaringClass().isInstance(target) ? m : javaSql(m, target)).invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private static Method javaSql(Method m, Object target) throws NoSuchMethodException {
		Class<?> type = target instanceof ResultSet ? ResultSet.class
				: target instanceof Connection ? Connection.class : CallableStatement.class;
		return type.getMethod(m.getName(), m.getParameterTypes());
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return Logger.getLogger(StandInDriver.class.getName());
	}
}
