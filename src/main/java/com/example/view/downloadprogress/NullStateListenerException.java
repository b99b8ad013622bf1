/*
 * Unchecked exception with no message or cause, so callers need not declare or catch it.
 */
package com.example.view.downloadprogress;

public class NullStateListenerException extends RuntimeException {}
