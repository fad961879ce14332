/*
 * Declares a FileProvider subclass that adds no members and inherits all its behavior.
 */
package com.elriLin.global;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
