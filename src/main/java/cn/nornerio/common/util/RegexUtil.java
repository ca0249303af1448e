package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular-expression based checks and a light SQL scanner for table names.
 */
@KeepPublic
public class RegexUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private static final String NAME_PART = "(?:`[^`]*`|\"[^\"]*\"|\\[[^\\]]*\\]|[\\w$#@]+)";

    private static final Pattern NAME = Pattern.compile(NAME_PART + "(?:\\." + NAME_PART + ")*");

    /** Comments, string literals, (dotted, quoted) names, single symbols. */
    private static final Pattern SQL_TOKEN = Pattern.compile(
            "--[^\\r\\n]*|/\\*.*?\\*/|'(?:[^']|'')*'|(" + NAME_PART + "(?:\\." + NAME_PART + ")*)|\\S",
            Pattern.DOTALL);

    /** Keywords after which table names follow. */
    private static final Set<String> TABLE_KEYWORDS = new HashSet<>(Arrays.asList(
            "FROM", "JOIN", "INTO", "UPDATE", "USING"));

    /** Keywords that end a table reference, so they are never taken as a table or an alias. */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "SELECT", "FROM", "WHERE", "ON", "USING", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER",
            "CROSS", "NATURAL", "STRAIGHT_JOIN", "LATERAL", "GROUP", "ORDER", "HAVING", "UNION", "EXCEPT",
            "INTERSECT", "MINUS", "LIMIT", "OFFSET", "FETCH", "FOR", "SET", "VALUES", "VALUE", "WITH",
            "WINDOW", "START", "CONNECT", "PARTITION", "AS", "INTO", "UPDATE", "RETURNING", "WHEN", "AND",
            "OR", "NOT", "IN", "EXISTS", "ALL", "ANY", "SOME", "CASE", "THEN", "ELSE", "END", "BY",
            "DEFAULT", "TABLE", "ONLY", "KEY", "DUPLICATE", "OF", "NOWAIT", "SKIP", "WAIT"));

    /**
     * True only for a dotted-quad IPv4 address with octets 0-255.
     */
    public static boolean isIp(String s) {
        return s != null && IPV4.matcher(s).matches();
    }

    /**
     * The table names of a SQL statement in order of appearance (duplicates kept), read after
     * FROM (including comma lists), JOIN, INTO, UPDATE and USING. Derived tables, aliases and
     * FROM inside function calls are skipped; quotes are removed. Never null.
     */
    public static List<String> getTableName(String sql) {
        List<String> tables = new ArrayList<>();
        if (sql == null) {
            return tables;
        }
        List<String> tokens = tokenize(sql);
        Deque<Paren> parens = new ArrayDeque<>();
        // True when the next "(" opens a derived table in a FROM list.
        boolean fromItem = false;
        int i = 0;
        while (i < tokens.size()) {
            String token = tokens.get(i);
            String prev = i > 0 ? tokens.get(i - 1) : null;
            i++;
            if ("(".equals(token)) {
                parens.push(fromItem ? Paren.FROM_ITEM
                        : isName(prev) && !KEYWORDS.contains(prev.toUpperCase()) ? Paren.FUNCTION : Paren.GROUP);
                fromItem = false;
            } else if (")".equals(token)) {
                // After a derived table, skip its alias; a comma continues the FROM list.
                if (parens.poll() == Paren.FROM_ITEM) {
                    i = skipAlias(tokens, i);
                    if (i < tokens.size() && ",".equals(tokens.get(i))) {
                        i = readTables(tokens, i + 1, true, tables);
                        fromItem = i < tokens.size() && "(".equals(tokens.get(i));
                    }
                }
            } else if (parens.peek() != Paren.FUNCTION && isTableKeyword(token, prev)) {
                boolean list = "FROM".equalsIgnoreCase(token);
                i = readTables(tokens, i, list, tables);
                fromItem = list && i < tokens.size() && "(".equals(tokens.get(i));
            }
        }
        return tables;
    }

    /** What an open parenthesis belongs to. */
    private enum Paren {
        GROUP, FUNCTION, FROM_ITEM
    }

    /**
     * FROM, JOIN, INTO, USING, and UPDATE except in "FOR UPDATE" and "ON DUPLICATE KEY UPDATE".
     */
    private static boolean isTableKeyword(String token, String prev) {
        String keyword = token.toUpperCase();
        if ("UPDATE".equals(keyword) && prev != null
                && ("FOR".equalsIgnoreCase(prev) || "KEY".equalsIgnoreCase(prev))) {
            return false;
        }
        return TABLE_KEYWORDS.contains(keyword);
    }

    /**
     * Reads "name [[AS] alias] [, ...]" from index i and returns the index after it; a derived
     * table "(" ends the reading.
     */
    private static int readTables(List<String> tokens, int i, boolean list, List<String> tables) {
        while (i < tokens.size() && isTableName(tokens.get(i))) {
            tables.add(unquote(tokens.get(i)));
            i = skipAlias(tokens, i + 1);
            if (!list || i >= tokens.size() || !",".equals(tokens.get(i))) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Skips "[AS] alias" from index i and returns the index after it.
     */
    private static int skipAlias(List<String> tokens, int i) {
        if (i < tokens.size() && "AS".equalsIgnoreCase(tokens.get(i))) {
            i++;
        }
        if (i < tokens.size() && isTableName(tokens.get(i))) {
            i++;
        }
        return i;
    }

    private static List<String> tokenize(String sql) {
        List<String> tokens = new ArrayList<>();
        Matcher m = SQL_TOKEN.matcher(sql);
        while (m.find()) {
            String token = m.group();
            if (token.startsWith("--") || token.startsWith("/*")) {
                continue;
            }
            tokens.add(token);
        }
        return tokens;
    }

    private static boolean isName(String token) {
        return token != null && NAME.matcher(token).matches();
    }

    private static boolean isTableName(String token) {
        return isName(token) && !KEYWORDS.contains(token.toUpperCase()) && !Character.isDigit(token.charAt(0));
    }

    private static String unquote(String name) {
        return name.replaceAll("[`\"\\[\\]]", "");
    }
}
