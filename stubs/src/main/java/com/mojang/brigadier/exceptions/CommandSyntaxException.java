// Plain stand-in for Brigadier's CommandSyntaxException, written from the mod's calls; not the real class.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
