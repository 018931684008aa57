/*
 * Subclasses FileProvider without changes, so all behaviour is FileProvider's own.
 */
package com.lorsarix.mpc.mpc_app.share;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
