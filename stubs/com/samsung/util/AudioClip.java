package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the handset maker's sound API, which no registry serves. It opens the named
 * resource so a missing clip fails as on the phone, and plays nothing.
 */
public class AudioClip {

    public AudioClip(int type, String resourcePath) throws IOException {
        InputStream in = AudioClip.class.getResourceAsStream(resourcePath);
        if (in == null) {
            throw new IOException("no such clip: " + resourcePath);
        }
        in.close();
    }

    public void play(int loop, int volume) {
    }

    public void stop() {
    }
}
