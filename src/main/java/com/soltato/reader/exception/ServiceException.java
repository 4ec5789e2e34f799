/*
 * Checked exception that adds no fields or constructors to Exception.
 */
package com.soltato.reader.exception;

public class ServiceException extends Exception {
}
