// Stand-in for the servers the app can't reach here: the attraction open data and the trip backend.
// It serves the files of one folder (default stubs/data) and runs the backend's query, insert and
// update on an embedded H2 database holding table detail (sch_id, day, att_id).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    private final HttpServer server;
    private final Connection db;

    public StandInServer(int port, Path files) throws IOException, SQLException, ClassNotFoundException {
        Class.forName("org.h2.Driver");
        db = DriverManager.getConnection("jdbc:h2:mem:;MODE=MySQL;DATABASE_TO_LOWER=TRUE");
        db.createStatement().execute("CREATE TABLE detail (sch_id VARCHAR(64), `day` VARCHAR(64), att_id VARCHAR(4000))");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Path file = files.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) answer(exchange, 200, Files.readAllBytes(file));
            else answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/query", exchange -> run(exchange, StandInServer.this::query));
        server.createContext("/insert", exchange -> run(exchange, form ->
                change("INSERT INTO detail (att_id, sch_id, `day`) VALUES (?, ?, ?)", form)));
        server.createContext("/update", exchange -> run(exchange, form ->
                change("UPDATE detail SET att_id = ? WHERE sch_id = ? AND `day` = ?", form)));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() throws SQLException {
        server.stop(0);
        db.close();
    }

    /** The rows of query "sql", its ? bound to "1", "2", ..., as a JSON array of objects with lower-case keys, or "0 results". */
    private String query(Map<String, String> form) throws SQLException {
        StringBuilder json = new StringBuilder();
        PreparedStatement statement = db.prepareStatement(form.get("sql"));
        for (int i = 1; form.containsKey(String.valueOf(i)); i++) statement.setString(i, form.get(String.valueOf(i)));
        try (statement; ResultSet rows = statement.executeQuery()) {
            ResultSetMetaData columns = rows.getMetaData();
            while (rows.next()) {
                json.append(json.length() == 0 ? "[{" : ",{");
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    json.append(i > 1 ? "," : "").append(quote(columns.getColumnLabel(i).toLowerCase()))
                            .append(':').append(quote(rows.getString(i)));
                }
                json.append('}');
            }
        }
        return json.length() == 0 ? "0 results" : json.append(']').toString();
    }

    private String change(String sql, Map<String, String> form) throws SQLException {
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            statement.setString(1, form.get("att_id"));
            statement.setString(2, form.get("sch_id"));
            statement.setString(3, form.get("day"));
            return String.valueOf(statement.executeUpdate());
        }
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private interface Action {
        String apply(Map<String, String> form) throws SQLException;
    }

    private static void run(HttpExchange exchange, Action action) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        try {
            answer(exchange, 200, action.apply(form).getBytes(StandardCharsets.UTF_8));
        } catch (SQLException e) {
            answer(exchange, 500, e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: the port (default 8080) and the folder of files to serve (default stubs/data). */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("stand-in server on http://localhost:" + server.port() + "/");
    }
}
