/*
 * Pairs a file with a checked flag that starts out false.
 */
package com.welmerex.gaea.client.mam.html5;

import java.io.File;

public class MyFile {
    public File file;
    public boolean checked = false;
}
