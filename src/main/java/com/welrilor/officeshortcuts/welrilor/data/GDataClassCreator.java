/*
 * Declares an empty class with no fields or methods.
 */
package com.welrilor.officeshortcuts.welrilor.data;

public class GDataClassCreator {
    
}
