package com.bradera.svgandroid;

/**
 * Thrown when SVG data cannot be parsed. Unchecked, so callers may catch it or let it pass.
 */
public class SVGParseException extends RuntimeException {

    public SVGParseException(String s) {
        super(s);
    }

    public SVGParseException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
