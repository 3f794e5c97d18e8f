/*
 * Declares an empty Task class in the notice package, with no fields or methods.
 */
package com.selnovan.thumei.Source.notice;

public class Task {
}
