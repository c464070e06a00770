package com.garralia.sdk.interfaces.common;

import androidx.core.content.FileProvider;

/**
 * Shares downloaded APKs with the installer (authority "&lt;package&gt;.stt.fileprovider", paths in
 * {@code res/xml/sttads_file_paths.xml}).
 */
public class STTFileProvider extends FileProvider {
}
