/*
 * Declares an empty final class with no fields or methods.
 */
package com.dravanix.xuehanzi;

public final class UnusedHolder {
}
