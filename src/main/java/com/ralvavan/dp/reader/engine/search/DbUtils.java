/*
 * Loads an SQL script as UTF-8 text, splits it into statements line by line and runs them in file
 * order on the given database. The script is looked up first in the app assets, then as a class
 * path resource. If execSQL throws, the statements after it are not run.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;

import org.sqlite.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SQL scripts that build the search databases.
 */
class DbUtils {

    private DbUtils() {
    }

    /**
     * Runs each statement of a script, read from the application assets or else from the class
     * path. Statements end with ';' at the end of a line; a trigger body runs to its "END;" line.
     * Lines starting with "--" are comments.
     */
    static void executeSqlScript(Context context, SQLiteDatabase db, String scriptPath) throws IOException {
        for (String statement : readStatements(openScript(context, scriptPath))) {
            db.execSQL(statement);
        }
    }

    /**
     * Any IOException from the assets, such as a missing file, moves the lookup to the class path.
     * If neither has the script, a FileNotFoundException names the path.
     */
    private static InputStream openScript(Context context, String scriptPath) throws IOException {
        try {
            return context.getAssets().open(scriptPath);
        } catch (IOException e) {
            InputStream stream = DbUtils.class.getClassLoader().getResourceAsStream(scriptPath);
            if (stream == null) {
                throw new FileNotFoundException(scriptPath);
            }
            return stream;
        }
    }

    private static List<String> readStatements(InputStream stream) throws IOException {
        // The whole script is read into memory before it is split; the stream is closed even when
        // reading fails.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            stream.close();
        }
        List<String> statements = new ArrayList<String>();
        StringBuilder statement = new StringBuilder();
        boolean inTrigger = false;
        // Both \n and \r\n line endings are accepted.
        for (String line : bytes.toString("UTF-8").split("\r?\n")) {
            String trimmed = line.trim();
            // Only whole lines starting with -- are dropped; a comment after SQL on the same line
            // stays in the statement.
            if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                continue;
            }
            // The line is kept as read, with its indentation, and the added newline keeps the
            // lines apart inside the statement.
            statement.append(line).append('\n');
            String upper = trimmed.toUpperCase();
            // Example: in CREATE TRIGGER ... BEGIN, then UPDATE t SET a = 1;, then END;, the
            // UPDATE line ends with ';' but does not close the statement. Only the END; line
            // closes it, so the whole trigger runs as one statement.
            if (upper.startsWith("CREATE TRIGGER")) {
                inTrigger = true;
            }
            // Outside a trigger, any line ending with ';' closes the statement. Inside one, only a
            // line that is exactly END; in any letter case closes it.
            if (trimmed.endsWith(";") && (!inTrigger || upper.equals("END;"))) {
                statements.add(statement.toString().trim());
                statement.setLength(0);
                inTrigger = false;
            }
        }
        // A last statement without a closing ';' is still run.
        if (statement.toString().trim().length() > 0) {
            statements.add(statement.toString().trim());
        }
        return statements;
    }
}
