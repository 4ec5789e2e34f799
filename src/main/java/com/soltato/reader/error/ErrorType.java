package com.soltato.reader.error;

/**
 * Marker interface for error notifications
 */
public interface ErrorType {
}
