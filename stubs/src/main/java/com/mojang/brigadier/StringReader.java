// Stand-in for Brigadier's StringReader: a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** A quoted string (with backslash escapes) or an unquoted word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char q = peek();
        if (q != '"' && q != '\'') return readUnquotedString();
        skip();
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != q && c != '\\') {
                    cursor--;
                    throw new CommandSyntaxException("Invalid escape sequence '\\" + c + "' in quoted string", this);
                }
                sb.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == q) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string", this);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) cursor++;
        String number = string.substring(start, cursor);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException(number.isEmpty() ? "Expected integer" : "Invalid integer '" + number + "'", this);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) cursor++;
        String number = string.substring(start, cursor);
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException(number.isEmpty() ? "Expected double" : "Invalid double '" + number + "'", this);
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        // A quoted value fails here; Brigadier reads it with readString, so "\"true\"" is
        // accepted.
        String value = readUnquotedString();
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        cursor = start;
        throw new CommandSyntaxException(value.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + value + "'", this);
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) cursor++;
        String number = string.substring(start, cursor);
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException(number.isEmpty() ? "Expected float" : "Invalid float '" + number + "'", this);
        }
    }
}
