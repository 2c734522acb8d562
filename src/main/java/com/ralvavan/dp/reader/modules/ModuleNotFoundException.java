package com.ralvavan.dp.reader.modules;

/**
 * This exception his throw when a specific reader module is used but not found.
 */
public class ModuleNotFoundException extends RuntimeException {

    /**
     * Serial version id
     */
    private static final long serialVersionUID = -598330972247855722L;

    /**
     * Construct a ModuleNotFoundException with the specified detail message.
     * @param message : message
     */
    public ModuleNotFoundException(String message) {
        super(message);
    }
}
