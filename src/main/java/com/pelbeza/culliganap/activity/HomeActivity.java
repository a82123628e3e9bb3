/*
 * Declares an empty class with no fields or methods.
 */
package com.pelbeza.culliganap.activity;

public class HomeActivity {
}
