/*
 * Empty FileProvider subclass; all behaviour comes from FileProvider.
 */
package com.allania.stickstat;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
