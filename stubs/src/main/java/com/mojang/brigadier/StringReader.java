// Stand-in for Mojang brigadier (not served here): only what Better AI and the stand-in host call.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public int getCursor() {
        return cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /**
     * This stub stops only at a space, so quotes and symbols stay in the word. Brigadier's reader
     * also stops at any character other than letters, digits and _ - . +.
     */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            skip();
        }
        return string.substring(start, cursor);
    }

    public boolean readBoolean() throws CommandSyntaxException {
        String value = readUnquotedString();
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + value + "'");
    }

    public double readDouble() throws CommandSyntaxException {
        String value = readUnquotedString();
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + value + "'");
        }
    }
}
