// Stand-in for the maker's common library (com.kasitskyi.common): frames per second.
package com.kasitskyi.common;

public class FpsCounter {
    private final long start = System.nanoTime();
    private int frames;

    public float getFps() {
        final float seconds = (System.nanoTime() - start) / 1e9f;
        return seconds > 0 ? ++frames / seconds : 0;
    }
}
