/*
 * Checks whether a JDBC URL and optional credentials can open a database connection, and supplies
 * the help text shown next to the connection settings. test picks a driver class from the URL
 * prefix and loads it so DriverManager can find it. It then opens and closes one connection and
 * reports the outcome as a string: empty on success, otherwise a German message or the
 * SQLException text for display. No state is kept between calls.
 */
package de.valmevel.wais4.gui.settings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionTest {
    /**
     * HTML help shown in the status area of the DBMS settings panel before any test has run; it
     * lists the same five URL prefixes that test accepts.
     */
    public final  static String INFO = "<html>Bitte spezifizieren Sie direkt die Datenbank-URL, Benutzername und Passwort. Die URL muss mit <u>jdbc:postgresql</u>, <u>jdbc:mysql</u>, <u>jdbc:mariadb</u>, <u>jdbc:sqlserver</u> oder <u>jdbc:h2</u> " +
            "beginnen. Als Datenbanksysteme sind Microsoft SQL Server und Azure Cloud, PostgreSQL, MySQL/MariaDB oder H2 verwendbar. Bitte geben Sie die Verbindungs-URL direkt an. Sie können den Benutzernamen und das Passwort entweder getrennt," +
            " oder direkt in der Datenbank-URL spezifizieren.<br><br>Beispiel:<br><ul><li><b>SQL-Server / Azure Cloud:</b>" +
            "<br>jdbc:sqlserver://mysqlserverXXXX.database.windows.net:1433;<br>database=mySampleDatabase;user=azureuser@mysqlserverXXXX;" +
            "<br>password=[password];encrypt=true;trustServerCertificate=false;" +
            "<br>hostNameInCertificate=*.database.windows.net;loginTimeout=30;" +
            "</li><br><br>" +
            "<li><b>MySQL:</b>" +
            "<br>jdbc:mysql://localhost:3306/myDatabase</li><br><br><li><b>MariaDB:</b><br>jdbc:mariadb://localhost:3306/DB</li><br><br>" +
            "<li><b>PostgreSQL:</b><br>jdbc:postgresql://host:port/database</li><br><br>" +
            "<li><b>H2:</b><br>jdbc:h2:tcp://localhost/~/test</li>" +
            "</ul>" +
            "Bitte beachten Sie, dass für die externe Datenbank kein Support übernommen wird. Durch die Nutzung externer Dienste wie z. B. Cloud-Dienstleistungen können Datenschutzaspekte tangiert sein. Bitte überprüfen Sie die jeweiligen Lizenzbestimmungen.";
    public static String test(final String url, final String username, final String password)  {
        if(url.startsWith("jdbc:mysql") || url.startsWith("jdbc:mariadb")) {
            try {
                // Loading the class runs its static initializer, which registers the driver with
                // DriverManager before getConnection is called below.
                Class.forName("org.mariadb.jdbc.Driver");
            } catch (ClassNotFoundException e) {
                return "Der Verbindungstest war nicht erfolgreich. Der Datenbanktreiber wurde nicht gefunden";
            }
        } else if(url.startsWith("jdbc:postgresql")) {
            try {
                Class.forName("org.postgresql.Driver");
            } catch (ClassNotFoundException e) {
                return "Der Verbindungstest war nicht erfolgreich. Der Datenbanktreiber wurde nicht gefunden";
            }
        } else if(url.startsWith("jdbc:h2")) {
            try {
                Class.forName("org.h2.Driver");
            } catch (ClassNotFoundException e) {
                return "Der Verbindungstest war nicht erfolgreich. Der Datenbanktreiber wurde nicht gefunden";
            }
        } else if(url.startsWith("jdbc:sqlserver")) {
        	try {
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			} catch (ClassNotFoundException e) {
				return "Der Verbindungstest war nicht erfolgreich. Der Datenbanktreiber wurde nicht gefunden";
			}
        } else
            return "<html>Die Datenbank-URL ist ungültig. Sie muss mit <u>jdbc:postgresql</u>, <u>jdbc:mysql</u>, <u>jdbc:mariadb</u>, <u>jdbc:sqlserver</u> oder <u>jdbc:h2</u> " +
                    "beginnen. Als Datenbanksysteme sind Microsoft SQL Server und Azure Cloud, PostgreSQL, MySQL/MariaDB oder H2 verwendbar. Bitte geben Sie die Verbindungs-URL direkt an. Sie können den Benutzernamen und das Passwort entweder getrennt," +
                    " oder direkt in der Datenbank-URL spezifizieren.<br><br>Beispiel:<br><ul><li><b>SQL-Server / Azure Cloud:</b>" +
                    "<br>jdbc:sqlserver://mysqlserverXXXX.database.windows.net:1433;<br>database=mySampleDatabase;user=azureuser@mysqlserverXXXX;" +
                    "<br>password=[password];encrypt=true;trustServerCertificate=false;" +
                    "<br>hostNameInCertificate=*.database.windows.net;loginTimeout=30;" +
                    "</li><br><br>" +
                    "<li><b>MySQL:</b>" +
                    "<br>jdbc:mysql://localhost:3306/myDatabase</li><br><br><li><b>MariaDB:</b><br>jdbc:mariadb://localhost:3306/DB</li><br><br>" +
                    "<li><b>PostgreSQL:</b><br>jdbc:postgresql://host:port/database</li><br><br>" +
                    "<li><b>H2:</b><br>jdbc:h2:tcp://localhost/~/test</li>" +
                    "</ul>" +
                    "<br>";
        // Reached only after one of the four driver classes has loaded; any other prefix,
        // including an empty URL, has already returned the invalid-URL help text.
        try{
            Connection con;
            // Both parts must be non-empty to be passed separately. With user "x" and an empty
            // password, only the URL is used, so the credentials then have to be inside the URL.
            if(username.length() > 0 && password.length() > 0) {
                con = DriverManager.getConnection(url, username, password);
            } else con = DriverManager.getConnection(url);
            // A freshly returned connection that reports itself closed counts as a failure;
            // otherwise it is closed at once, since only reachability is being tested.
            if(con.isClosed())
                return "Der Verbindungstest war nicht erfolgreich. Es konnte keine Verbindung aufgebaut werden.";
            else con.close();
        } catch(SQLException e) {
            // The exception's class name and driver message become the result shown to the user.
            return e.toString();
        }
        // An empty string signals success.
        return "";
    }
}
