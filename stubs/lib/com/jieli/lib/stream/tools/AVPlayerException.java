// Replacement of the device SDK's stream-player exception (com.jieli.lib.stream).
package com.jieli.lib.stream.tools;

public class AVPlayerException extends Exception {
    public AVPlayerException(String message) {
        super(message);
    }
}
