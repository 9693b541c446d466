/*
 * Declares an empty public class with no fields or methods.
 */
package com.linecorp.linesdk;

public class MyClass {
}
