// Stand-in for the maker's common library (com.kasitskyi.common): JNI base class and the exception native code throws.
package com.kasitskyi.common;

public class JniCommon {
    public static class JniException extends RuntimeException {
        public JniException(String message) {
            super(message);
        }
    }
}
