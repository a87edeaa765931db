/*
 * Turns CSV text into rows of fields by reading one character at a time. The flag inQuotes tracks
 * whether a quoted field is open, and lineStarted tracks whether the current line has produced
 * anything yet. A separator closes a field and a line break closes a row. A one-character mark and
 * reset looks ahead to tell a doubled quote from a closing one, and \r\n from a lone \r.
 */
package app.importer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads UTF-8 CSV text. A field in quotes may hold the separator, line breaks and doubled quotes
 * (each standing for one quote). Lines end with \n, \r\n or \r; empty lines give no row. The stream
 * is left open.
 */
public class CsvParser {

    public static List<List<String>> parse(InputStream input, char separator, char quote) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        boolean lineStarted = false;
        int c;
        while ((c = reader.read()) != -1) {
            char ch = (char) c;
            if (inQuotes) {
                if (ch != quote) {
                    field.append(ch);
                } else {
                    // Look one character ahead: a second quote adds one literal quote, anything
                    // else is pushed back and closes the quotes, so "a""b" gives a"b.
                    reader.mark(1);
                    if (reader.read() == quote) {
                        field.append(quote);
                    } else {
                        reader.reset();
                        inQuotes = false;
                    }
                }
            } else if (ch == quote) {
                // A quote in the middle of a field also opens quotes, so a"b"c gives abc; setting
                // lineStarted lets a line holding only "" still give one empty field.
                inQuotes = true;
                lineStarted = true;
            } else if (ch == separator) {
                row.add(field.toString());
                field.setLength(0);
                lineStarted = true;
            } else if (ch == '\n' || ch == '\r') {
                if (ch == '\r') {
                    reader.mark(1);
                    if (reader.read() != '\n') {
                        reader.reset();
                    }
                }
                // A blank line never set lineStarted, so it adds no empty row.
                if (lineStarted) {
                    row.add(field.toString());
                    rows.add(row);
                    row = new ArrayList<>();
                    field.setLength(0);
                    lineStarted = false;
                }
            } else {
                field.append(ch);
                lineStarted = true;
            }
        }
        // A last line with no line break is still kept as a row.
        if (lineStarted) {
            row.add(field.toString());
            rows.add(row);
        }
        return rows;
    }
}
