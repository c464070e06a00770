/*
 * Holds the int resource ID of the sttads_file_paths XML file.
 */
package com.evvitor;

public final class R$xml {
    public static final int sttads_file_paths = 2132017157;

    private R$xml() {
    }
}
