/*
 * A resolution result that can report its name; MediaSource supplies it from its source id.
 */
package com.naming.resolve;

/**
 * What a url was resolved to, under its name.
 */
public interface ResolvedName {
    String getName();
}
